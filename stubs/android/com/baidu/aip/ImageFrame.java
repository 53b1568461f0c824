// Stand-in for the face SDK's camera frame: one ARGB picture with a reference count.
package com.baidu.aip;

/** One frame as ARGB pixels, row by row (width * height ints). Frames are never pooled. */
public class ImageFrame {
    private final int[] argb;
    private final int width, height;
    private int refCount = 1;

    public ImageFrame(int[] argb, int width, int height) {
        this.argb = argb;
        this.width = width;
        this.height = height;
    }

    public int[] getArgb() { return argb; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public synchronized void retain() { refCount++; }

    public synchronized void release() { if (refCount > 0) refCount--; }
}
