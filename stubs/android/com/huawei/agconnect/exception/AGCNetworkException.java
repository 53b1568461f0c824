// Stand-in for AppGallery Connect's AGCNetworkException (library not served by any registry).
package com.huawei.agconnect.exception;

public class AGCNetworkException extends AGCException {
    public AGCNetworkException(String message, int code) {
        super(message, code);
    }
}
