/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 会员信息的跳转
 */
public class MsgCheckToShowMember {

    public MsgCheckToShowMember(){

    }
}
