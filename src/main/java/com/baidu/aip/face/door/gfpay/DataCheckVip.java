package com.baidu.aip.face.door.gfpay;

/**
 * Reply of the member check: the account's state (expired) and the texts of the pay prompt.
 */
public class DataCheckVip {
    private int expired;
    private String title;
    private String detail;
    private String tobuy;
    private String tomember;

    public int getExpired() {
        return expired;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getTobuy() {
        return tobuy;
    }

    public String getTomember() {
        return tomember;
    }

    /** Every field, so that a missing one shows as "null" (GfMainActivity.savePayData). */
    @Override
    public String toString() {
        return "DataCheckVip{expired=" + expired + ", title=" + title + ", detail=" + detail
                + ", tobuy=" + tobuy + ", tomember=" + tomember + "}";
    }
}
