// Stand-in for AppGallery Connect's AGCException (library not served by any registry).
package com.huawei.agconnect.exception;

public class AGCException extends Exception {
    private final int code;

    public AGCException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
