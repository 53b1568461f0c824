/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 进行绑定手机号
 */
public class MsgToBindPhone {

    public MsgToBindPhone(){

    }
}
