// Stand-in for the face SDK's camera image source: wraps a device camera (android.hardware.Camera)
// and turns its NV21 preview frames into ARGB ImageFrames.
package com.baidu.aip.face;

import android.content.Context;

import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.camera.CameraControl;
import com.baidu.aip.face.camera.Nv21;

public class CameraImageSource {

    public interface OnFrameAvailableListener {
        void onFrameAvailable(ImageFrame frame);
    }

    private final CameraControl cameraControl;
    private PreviewView previewView;
    private OnFrameAvailableListener onFrameAvailableListener;

    /** @param cameraFacing 0 for the rear camera, any other value for the front camera */
    public CameraImageSource(Context context, int cameraFacing) {
        cameraControl = new CameraControl(context, cameraFacing);
        cameraControl.setOnPreviewFrameListener(new CameraControl.OnPreviewFrameListener() {
            @Override
            public void onPreviewFrame(byte[] nv21, int width, int height) {
                deliver(nv21, width, height);
            }
        });
    }

    public CameraControl getCameraControl() { return cameraControl; }

    public void setPreviewView(PreviewView previewView) {
        this.previewView = previewView;
        cameraControl.setPreviewView(previewView);
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) { this.onFrameAvailableListener = listener; }

    public void start() {
        cameraControl.start();
        if (previewView != null && cameraControl.isOpened()) {
            previewView.setFrameSize(cameraControl.getPreviewWidth(), cameraControl.getPreviewHeight());
        }
    }

    public void stop() {
        cameraControl.stop();
    }

    private void deliver(byte[] nv21, int width, int height) {
        int[] argb = Nv21.toArgb(nv21, width, height);
        if (argb == null) {
            return; // not a whole NV21 frame of the preview size
        }
        if (previewView != null) {
            previewView.setFrameSize(width, height);
        }
        OnFrameAvailableListener listener = onFrameAvailableListener;
        if (listener != null) {
            listener.onFrameAvailable(new ImageFrame(argb, width, height));
        }
    }
}
