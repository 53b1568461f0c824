// Stand-in for the Huawei NPU vision service's head pose result.
package com.huawei.hiai.vision.visionkit.face;

public class HeadPoseResult {
    private final int headpose;

    public HeadPoseResult(int headpose) {
        this.headpose = headpose;
    }

    public int getHeadpose() { return headpose; }
}
