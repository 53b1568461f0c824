// Part of the stand-in for the face SDK's camera: drives the device camera through the old
// android.hardware.Camera API (so that Robolectric's ShadowCamera can feed it preview frames).
package com.baidu.aip.face.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import com.baidu.aip.face.PreviewView;

@SuppressWarnings("deprecation")
public class CameraControl {
    private static final String TAG = "CameraControl";

    public interface OnPreviewFrameListener {
        /** One NV21 frame of width x height (the preview size in use). */
        void onPreviewFrame(byte[] nv21, int width, int height);
    }

    private static volatile Camera openedCamera;

    private final Context context;
    private final int wantedFacing;
    private int preferredWidth = 640, preferredHeight = 480;
    private int previewWidth, previewHeight;
    private int displayOrientation;
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    private OnPreviewFrameListener onPreviewFrameListener;
    private Camera camera;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            OnPreviewFrameListener listener = onPreviewFrameListener;
            if (camera != null && data != null && listener != null) {
                listener.onPreviewFrame(data, previewWidth, previewHeight);
            }
        }
    };

    /** @param cameraFacing 0 for the rear camera, any other value for the front camera */
    public CameraControl(Context context, int cameraFacing) {
        this.context = context;
        this.wantedFacing = cameraFacing == 0
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The camera a CameraControl has open now, or null; lets tests reach its ShadowCamera. */
    public static Camera getOpenedCamera() { return openedCamera; }

    /** Wanted preview size (default 640x480); the nearest supported size is used. */
    public void setPreferredPreviewSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
    }

    public void setPermissionCallback(PermissionCallback callback) { this.permissionCallback = callback; }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    public void setPreviewView(PreviewView previewView) { this.previewView = previewView; }

    public void setOnPreviewFrameListener(OnPreviewFrameListener listener) { this.onPreviewFrameListener = listener; }

    public boolean isOpened() { return camera != null; }

    public int getPreviewWidth() { return previewWidth; }

    public int getPreviewHeight() { return previewHeight; }

    /**
     * Opens the camera of the wanted facing (camera 0 when none has it) and starts the preview.
     * Without the CAMERA permission it calls the PermissionCallback and opens nothing.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onRequestPermission();
            }
            return;
        }
        Camera c = null;
        try {
            c = Camera.open(findCamera(wantedFacing));
            if (c == null) {
                return;
            }
            Camera.Parameters params = c.getParameters();
            Camera.Size best = null;
            if (params.getSupportedPreviewSizes() != null) {
                for (Camera.Size s : params.getSupportedPreviewSizes()) {
                    if (best == null || distance(s) < distance(best)) {
                        best = s;
                    }
                }
            }
            params.setPreviewSize(best != null ? best.width : preferredWidth, best != null ? best.height : preferredHeight);
            params.setPreviewFormat(ImageFormat.NV21);
            c.setParameters(params);
            Camera.Size actual = c.getParameters().getPreviewSize();
            previewWidth = actual.width;
            previewHeight = actual.height;
            c.setDisplayOrientation(displayOrientation);
            c.setPreviewCallback(previewCallback);
            camera = c;
            openedCamera = c;
            attachPreviewTexture();
            c.startPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start the camera", e);
            if (camera != null) {
                stop();
            } else if (c != null) {
                c.release();
            }
        }
    }

    /** Stops the preview, clears the frame callback and releases the camera. */
    public void stop() {
        Camera c = camera;
        camera = null;
        if (c == null) {
            return;
        }
        if (openedCamera == c) {
            openedCamera = null;
        }
        try {
            c.stopPreview();
            c.setPreviewCallback(null);
        } finally {
            c.release();
        }
    }

    private int distance(Camera.Size s) {
        return Math.abs(s.width - preferredWidth) + Math.abs(s.height - preferredHeight);
    }

    private void attachPreviewTexture() {
        TextureView view = previewView == null ? null : previewView.getTextureView();
        if (view == null) {
            return;
        }
        if (view.getSurfaceTexture() != null) {
            setPreviewTexture(view.getSurfaceTexture());
            return;
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setPreviewTexture(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void setPreviewTexture(SurfaceTexture texture) {
        try {
            if (camera != null) {
                camera.setPreviewTexture(texture);
            }
        } catch (Exception e) {
            Log.w(TAG, "setPreviewTexture failed", e);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            try {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    return id;
                }
            } catch (RuntimeException e) {
                // no description for this id
            }
        }
        return 0;
    }
}
