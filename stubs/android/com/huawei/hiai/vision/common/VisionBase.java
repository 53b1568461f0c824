// Stand-in for the Huawei NPU vision service, as on a device that has no such service.
package com.huawei.hiai.vision.common;

import android.content.Context;

public class VisionBase {
    private VisionBase() {
    }

    /** The service is never available here: the callback is told so at once (onServiceDisconnect). */
    public static void init(Context context, ConnectionCallback callback) {
        if (callback != null) {
            callback.onServiceDisconnect();
        }
    }

    public static void destroy() {
    }
}
