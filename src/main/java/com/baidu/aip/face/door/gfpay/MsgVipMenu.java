/*
 * Message type that carries no data; only its class has meaning.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * 展示会员的菜单弹出对话框
 */
public class MsgVipMenu {
    public MsgVipMenu(){

    }
}
