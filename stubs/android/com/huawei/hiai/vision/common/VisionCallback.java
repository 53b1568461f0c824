// Stand-in for the Huawei NPU vision service's result callback.
package com.huawei.hiai.vision.common;

import org.json.JSONObject;

public interface VisionCallback {
    void onResult(JSONObject result);

    void onError(int errorCode);
}
