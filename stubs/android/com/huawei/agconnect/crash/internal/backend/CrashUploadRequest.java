// Stand-in for AppGallery Connect's crash report body (library not served by any registry).
package com.huawei.agconnect.crash.internal.backend;

/** One crash report, sent by CrashBackend as JSON. */
public class CrashUploadRequest {
    private final String appId;
    private final String packageName;
    private final String exceptionClass;
    private final String exceptionMessage;
    private final String stackTrace;
    private final long time;

    public CrashUploadRequest(String appId, String packageName, String exceptionClass,
                              String exceptionMessage, String stackTrace, long time) {
        this.appId = appId;
        this.packageName = packageName;
        this.exceptionClass = exceptionClass;
        this.exceptionMessage = exceptionMessage;
        this.stackTrace = stackTrace;
        this.time = time;
    }
}
