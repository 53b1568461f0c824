/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 检查会员
 */
public class MsgCheckMember {

    public  MsgCheckMember(){

    }
}
