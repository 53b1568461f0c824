// Stand-in for the face SDK's detector singleton. No licence logic and no trained model:
// detect() applies a plain rule to the picture.
package com.baidu.aip;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;

public class FaceDetector {
    /** A pixel differs from the background when its grey level is further away than this. */
    static final int DIFF_THRESHOLD = 30;
    /** The differing region's box must cover at least this share of the frame. */
    static final float MIN_AREA_FRACTION = 0.03f;
    /** At least this share of that box must be differing pixels. */
    static final float MIN_FILL = 0.3f;

    private static final FaceDetector INSTANCE = new FaceDetector();

    private int minFaceSize = 80;
    private int yawThreshold = 45, pitchThreshold = 45, rollThreshold = 45;

    private FaceDetector() {
    }

    /** Nothing to set up: there is no licence check. */
    public static void init(Context context, String licenseID, String licenseFileName) {
    }

    /** The one detector; usable before init() too. */
    public static FaceDetector getInstance() { return INSTANCE; }

    public void setMinFaceSize(int minFaceSize) { this.minFaceSize = minFaceSize; }

    public int getMinFaceSize() { return minFaceSize; }

    /** Ignored: this stand-in has no quality model. */
    public void setCheckQuality(boolean checkQuality) {
    }

    /** Largest accepted |yaw|, |pitch|, |roll| in degrees (FaceFilter.TrackedModel.meetCriteria). */
    public void setEulerAngleThreshold(int yaw, int pitch, int roll) {
        yawThreshold = yaw;
        pitchThreshold = pitch;
        rollThreshold = roll;
    }

    public int getYawThreshold() { return yawThreshold; }

    public int getPitchThreshold() { return pitchThreshold; }

    public int getRollThreshold() { return rollThreshold; }

    /** Ignored: detection runs on the caller's thread. */
    public void setNumberOfThreads(int numberOfThreads) {
    }

    /**
     * Finds at most one face. The background is the median grey of the frame border; the face
     * box is the bounding box of the rows and columns that hold a few pixels whose grey differs
     * from it by more than DIFF_THRESHOLD. It is a face when that box covers at least
     * MIN_AREA_FRACTION of the frame and at least MIN_FILL of the box differs (the score is that
     * share). Angles are not estimated: yaw, pitch and roll are 0.
     *
     * @param argb width * height ARGB pixels, row by row
     * @return one FaceInfo, or null when there is none (e.g. a blank or uniform frame)
     */
    public FaceInfo[] detect(int[] argb, int width, int height) {
        if (argb == null || width < 3 || height < 3 || argb.length < width * height) {
            return null;
        }
        int n = width * height;
        int[] grey = new int[n];
        for (int i = 0; i < n; i++) {
            int p = argb[i];
            grey[i] = (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8;
        }
        int[] hist = new int[256];
        for (int x = 0; x < width; x++) {
            hist[grey[x]]++;
            hist[grey[n - width + x]]++;
        }
        for (int y = 1; y < height - 1; y++) {
            hist[grey[y * width]]++;
            hist[grey[y * width + width - 1]]++;
        }
        int border = 2 * width + 2 * (height - 2);
        int bg = 0;
        int acc = hist[0];
        while (acc * 2 < border) {
            acc += hist[++bg]; // up to the median
        }

        int[] rowCount = new int[height];
        int[] colCount = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(grey[y * width + x] - bg) > DIFF_THRESHOLD) {
                    rowCount[y]++;
                    colCount[x]++;
                }
            }
        }
        int minInRow = Math.max(2, width / 160);
        int minInCol = Math.max(2, height / 160);
        int top = first(rowCount, minInRow);
        int left = first(colCount, minInCol);
        if (top < 0 || left < 0) {
            return null;
        }
        int bw = last(colCount, minInCol) + 1 - left;
        int bh = last(rowCount, minInRow) + 1 - top;
        if ((long) bw * bh < MIN_AREA_FRACTION * n) {
            return null;
        }
        long count = 0;
        for (int y = top; y < top + bh; y++) {
            for (int x = left; x < left + bw; x++) {
                if (Math.abs(grey[y * width + x] - bg) > DIFF_THRESHOLD) {
                    count++;
                }
            }
        }
        float fill = (float) count / ((long) bw * bh);
        if (fill < MIN_FILL) {
            return null;
        }
        return new FaceInfo[]{new FaceInfo(left + bw / 2, top + bh / 2, bw, bh, 0f, 0f, 0f, fill)};
    }

    private static int first(int[] counts, int min) {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }

    private static int last(int[] counts, int min) {
        for (int i = counts.length - 1; i >= 0; i--) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }
}
