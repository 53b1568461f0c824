/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 弹出付费对话框
 */
public class MsgAlertToPay {
    public MsgAlertToPay() {

    }
}
