/*
 * Message that carries a type string, which defaults to "toShowVip" when built with no argument.
 */
package com.baidu.aip.face.door.gfpay;

public class MsgChooseLogin {
    String type;

    public MsgChooseLogin(String type) {
        this.type = type;
    }
    public MsgChooseLogin() {
        this.type = "toShowVip";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
