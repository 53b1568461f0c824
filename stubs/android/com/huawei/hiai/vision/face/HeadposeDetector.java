// Stand-in for the Huawei NPU head pose detector, as on a device without the NPU service.
package com.huawei.hiai.vision.face;

import android.content.Context;

import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;

import org.json.JSONObject;

public class HeadposeDetector {
    /** prepare() result: the service is not supported on this device (0 would mean ready). */
    public static final int NOT_SUPPORTED = -6;

    public HeadposeDetector(Context context) {
    }

    public int prepare() { return NOT_SUPPORTED; }

    /** No service: reports NOT_SUPPORTED to the callback, if any, and returns null. */
    public JSONObject detect(Frame frame, VisionCallback callback) {
        if (callback != null) {
            callback.onError(NOT_SUPPORTED);
        }
        return null;
    }

    /** The "headpose" field of the JSON, or null when there is none. */
    public HeadPoseResult convertResult(JSONObject json) {
        return json == null || !json.has("headpose") ? null : new HeadPoseResult(json.optInt("headpose"));
    }

    public void release() {
    }
}
