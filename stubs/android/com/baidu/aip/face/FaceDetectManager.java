// Stand-in for the face SDK's detection manager: takes the frames of an image source, runs the
// detector and the face filter on each, and reports the results to the listeners.
package com.baidu.aip.face;

import com.baidu.aip.FaceDetector;
import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

public class FaceDetectManager {
    /** retCode of onDetectFace: a face was found / no face (infos is null). */
    public static final int RET_FACE_FOUND = 0, RET_NO_FACE = 1;

    public interface OnFaceDetectListener {
        /** @param infos the faces found, or null when there is none */
        void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame);
    }

    private final FaceFilter faceFilter = new FaceFilter();
    private CameraImageSource imageSource;
    private OnFaceDetectListener onFaceDetectListener;

    private final CameraImageSource.OnFrameAvailableListener frameListener =
            new CameraImageSource.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(ImageFrame frame) {
                    process(frame);
                }
            };

    public void setImageSource(CameraImageSource imageSource) { this.imageSource = imageSource; }

    public FaceFilter getFaceFilter() { return faceFilter; }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) { this.onFaceDetectListener = listener; }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) { faceFilter.setOnTrackListener(listener); }

    /** Starts the image source; each of its frames is then processed on the delivering thread. */
    public void start() {
        if (imageSource == null) {
            return;
        }
        faceFilter.reset();
        imageSource.setOnFrameAvailableListener(frameListener);
        imageSource.start();
    }

    /** Stops the image source and forgets the tracks (no OnLeave is reported for them). */
    public void stop() {
        if (imageSource != null) {
            imageSource.stop();
            imageSource.setOnFrameAvailableListener(null);
        }
        faceFilter.reset();
    }

    /** Per frame: detection, then the track callbacks, then onDetectFace. */
    private void process(ImageFrame frame) {
        FaceInfo[] infos = FaceDetector.getInstance().detect(frame.getArgb(), frame.getWidth(), frame.getHeight());
        faceFilter.filter(infos, frame);
        OnFaceDetectListener listener = onFaceDetectListener;
        if (listener != null) {
            listener.onDetectFace(infos != null ? RET_FACE_FOUND : RET_NO_FACE, infos, frame);
        }
    }
}
