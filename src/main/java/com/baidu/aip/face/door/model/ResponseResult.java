/*
 * Holds the fields every face API reply shares: an error code, its message and a log id. Each is a
 * plain property with a getter and a setter, and reads zero or null until it is set.
 */
package com.baidu.aip.face.door.model;

/**
 * Common part of a face API reply.
 */
public class ResponseResult {
    private int errorCode;
    private String errorMessage;
    private long logId;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }
}
