// Stand-in for XHttp2's ApiException (HTTP library, not served by any registry).
package com.xuexiang.xhttp2.exception;

/** A failed request: the service's own non-zero code, or one of the codes below. */
public class ApiException extends Exception {
    public static final int INVALID_URL = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int PARSE_ERROR = 1004;

    private final int code;

    public ApiException(String message, int code) {
        this(message, code, null);
    }

    public ApiException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
