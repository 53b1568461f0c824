/*
 * Read-only member account: there are getters but no setters or constructor, so a value the reply
 * leaves out reads as null for text and 0 for numbers.
 */
package com.baidu.aip.face.door.gfpay;

/**
 * A member account as the member service returns it.
 */
public class User {
    private int userId;
    private String weixinuid;
    private String weixinnick;
    private String phone;
    /**
     * Kept as the service's text; nothing here parses it into a date.
     */
    private String expireTime;
    private String type;
    private int expired;
    private String specCode;

    public int getUserId() {
        return userId;
    }

    public String getWeixinuid() {
        return weixinuid;
    }

    public String getWeixinnick() {
        return weixinnick;
    }

    public String getPhone() {
        return phone;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getType() {
        return type;
    }

    public int getExpired() {
        return expired;
    }

    public String getSpecCode() {
        return specCode;
    }
}
