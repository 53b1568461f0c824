/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 弹起协议界面
 */
public class MsgXieYi {
    public MsgXieYi(){

    }
}
