package com.baidu.aip.face.door.gfpay;

/**
 * A blocking box whose only way out is to exit the app.
 */
public class MsgBoxBlock {
    private final String title;
    private final String detail;

    public MsgBoxBlock(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
