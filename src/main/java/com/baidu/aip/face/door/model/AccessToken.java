package com.baidu.aip.face.door.model;

/**
 * A face API access token, or the licence server's reply text (HttpUtil.getGfJianQuan).
 */
public class AccessToken {
    private String json;
    private String accessToken;
    private int expiresIn;

    public void setJson(String json) {
        this.json = json;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
