// Stand-in for the face SDK's face filter: tracks faces across frames and judges whether a
// tracked face is fit (size and angles) to be identified.
package com.baidu.aip.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.aip.FaceDetector;
import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceFilter {

    public enum Event { OnEnter, OnUpdate, OnLeave }

    public interface OnTrackListener {
        void onTrack(TrackedModel model);
    }

    private int angle = 30;
    private OnTrackListener onTrackListener;
    private List<TrackedModel> tracks = new ArrayList<TrackedModel>();

    /** Largest accepted |yaw|, |pitch| and |roll| in degrees for meetCriteria(). */
    public void setAngle(int angle) { this.angle = angle; }

    public void setOnTrackListener(OnTrackListener listener) { this.onTrackListener = listener; }

    /** Forgets all tracks, without callbacks. */
    void reset() {
        tracks = new ArrayList<TrackedModel>();
    }

    /**
     * A face whose box overlaps a track's last box (largest overlap wins) continues that track
     * (OnUpdate); any other face starts a new one (OnEnter); a track no face continued ends
     * (OnLeave, reported once, with its last box and frame). onTrack is called for the
     * entered/updated tracks in face order, then for the left ones.
     */
    void filter(FaceInfo[] faces, ImageFrame frame) {
        List<TrackedModel> lost = new ArrayList<TrackedModel>(tracks);
        List<TrackedModel> current = new ArrayList<TrackedModel>();
        for (int i = 0; faces != null && i < faces.length; i++) {
            TrackedModel best = null;
            long bestOverlap = 0;
            for (TrackedModel t : lost) {
                long overlap = t.overlap(faces[i]);
                if (overlap > bestOverlap) {
                    bestOverlap = overlap;
                    best = t;
                }
            }
            if (best != null) {
                lost.remove(best);
                best.event = Event.OnUpdate;
            } else {
                best = new TrackedModel();
                best.event = Event.OnEnter;
            }
            best.info = faces[i];
            best.frame = frame;
            current.add(best);
        }
        for (TrackedModel t : lost) {
            t.event = Event.OnLeave;
        }
        tracks = new ArrayList<TrackedModel>(current);
        current.addAll(lost);
        OnTrackListener listener = onTrackListener;
        for (int i = 0; listener != null && i < current.size(); i++) {
            listener.onTrack(current.get(i));
        }
    }

    /** One tracked face; the same object is reported for every frame of its track. */
    public class TrackedModel {
        private Event event;
        private FaceInfo info;
        private ImageFrame frame;

        long overlap(FaceInfo o) {
            long w = Math.min(info.getLeft() + info.getWidth(), o.getLeft() + o.getWidth())
                    - Math.max(info.getLeft(), o.getLeft());
            long h = Math.min(info.getTop() + info.getHeight(), o.getTop() + o.getHeight())
                    - Math.max(info.getTop(), o.getTop());
            return w > 0 && h > 0 ? w * h : 0;
        }

        public Event getEvent() { return event; }

        /** The frame the face was last seen in. */
        public ImageFrame getImageFrame() { return frame; }

        /** The face box in frame pixels (right and bottom exclusive). */
        public Rect getFaceRect() {
            return new Rect(info.getLeft(), info.getTop(),
                    info.getLeft() + info.getWidth(), info.getTop() + info.getHeight());
        }

        /**
         * True when the smaller side of the face box is at least the detector's minimum face
         * size and |yaw|, |pitch|, |roll| are within setAngle() and the detector's Euler thresholds.
         */
        public boolean meetCriteria() {
            FaceDetector d = FaceDetector.getInstance();
            return Math.min(info.getWidth(), info.getHeight()) >= d.getMinFaceSize()
                    && within(info.getYaw(), d.getYawThreshold())
                    && within(info.getPitch(), d.getPitchThreshold())
                    && within(info.getRoll(), d.getRollThreshold());
        }

        private boolean within(float value, int threshold) {
            return Math.abs(value) <= angle && Math.abs(value) <= threshold;
        }

        /** The face cut from its frame with a 10% margin on each side, clipped to the frame. */
        public Bitmap cropFace() {
            int fw = frame.getWidth();
            int left = Math.max(0, info.getLeft() - info.getWidth() / 10);
            int top = Math.max(0, info.getTop() - info.getHeight() / 10);
            int right = Math.min(fw, info.getLeft() + info.getWidth() + info.getWidth() / 10);
            int bottom = Math.min(frame.getHeight(), info.getTop() + info.getHeight() + info.getHeight() / 10);
            if (right <= left || bottom <= top) {
                return null;
            }
            return Bitmap.createBitmap(frame.getArgb(), top * fw + left, fw,
                    right - left, bottom - top, Bitmap.Config.ARGB_8888);
        }
    }
}
