/*
 * Value object holding a weixin unionid and nickname, which can only be read through getters once
 * built.
 */
package com.baidu.aip.face.door.gfpay;

public class MsgBindApiWeixin {
    String unionid;
    String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public MsgBindApiWeixin(String unionid, String nickname) {
        this.unionid = unionid;
        this.nickname = nickname;
    }
}
