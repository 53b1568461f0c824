// Stand-in for AppGallery Connect's HttpsException (library not served by any registry).
package com.huawei.agconnect.https;

/** A transport failure; hasRequest tells whether a request had been made. */
public class HttpsException extends Exception {
    private final boolean hasRequest;
    private final Exception exception;

    public HttpsException(boolean hasRequest, Exception exception) {
        super(exception);
        this.hasRequest = hasRequest;
        this.exception = exception;
    }

    public boolean hasRequest() {
        return hasRequest;
    }

    public Exception getException() {
        return exception;
    }
}
