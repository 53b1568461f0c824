/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

public class MsgInitJumpAskDlg {
    public MsgInitJumpAskDlg(){

    }
}
