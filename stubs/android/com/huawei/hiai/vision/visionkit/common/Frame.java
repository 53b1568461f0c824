// Stand-in for the Huawei NPU vision service's input frame.
package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

public class Frame {
    /** The NPU is absent, so nothing reads the picture. */
    public void setBitmap(Bitmap bitmap) { }
}
