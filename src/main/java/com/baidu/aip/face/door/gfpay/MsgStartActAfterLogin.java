/*
 * Message that carries a type string, which defaults to "toShowVip" when built without arguments
 * and can be changed afterwards.
 */
package com.baidu.aip.face.door.gfpay;

public class MsgStartActAfterLogin {
    String type;

    public MsgStartActAfterLogin(String type) {
        this.type = type;
    }
    public MsgStartActAfterLogin() {
        this.type = "toShowVip";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
