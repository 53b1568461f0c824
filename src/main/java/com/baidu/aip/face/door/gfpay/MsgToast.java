/*
 * Toast message whose text is fixed at construction, while its keep value can be changed later.
 */
package com.baidu.aip.face.door.gfpay;

public class MsgToast {
    final String msg;
    int keep;

    public String getMsg() {
        return msg;
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public MsgToast(String msg,int keep) {
        this.msg = msg;
        this.keep = keep;
    }
}
