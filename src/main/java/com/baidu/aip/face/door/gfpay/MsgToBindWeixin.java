/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 进行绑定微信
 */
public class MsgToBindWeixin {
    public MsgToBindWeixin(){

    }
}
