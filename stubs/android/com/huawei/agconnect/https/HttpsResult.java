// Stand-in for AppGallery Connect's HttpsResult (library not served by any registry).
package com.huawei.agconnect.https;

/** A 2xx reply: its status code and body text. */
public class HttpsResult {
    private final int code;
    private final String body;

    HttpsResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
