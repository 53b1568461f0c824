/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 点击删除用户
 */
public class MsgToDelUser {
    public MsgToDelUser(){

    }
}
