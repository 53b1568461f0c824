package com.baidu.aip.face.door.exception;

/**
 * A failed face API call: a transport error, an error reply or a reply that can't be parsed.
 */
public class FaceError extends Exception {
    private final int errorCode;

    public FaceError() {
        this(0, null, null);
    }

    public FaceError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "FaceError " + errorCode + ": " + getMessage();
    }
}
