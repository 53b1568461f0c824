// Stand-in for AppGallery Connect's AGCServerException (library not served by any registry).
package com.huawei.agconnect.exception;

public class AGCServerException extends AGCException {
    public AGCServerException(String message, int code) {
        super(message, code);
    }
}
