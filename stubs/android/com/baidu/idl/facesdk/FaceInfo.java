// Stand-in for the face SDK's description of one found face.
package com.baidu.idl.facesdk;

/** A found face: its box in frame pixels, head angles in degrees and a score in [0, 1]. */
public class FaceInfo {
    private final int centerX, centerY, width, height;
    private final float yaw, pitch, roll, score;

    public FaceInfo(int centerX, int centerY, int width, int height,
                    float yaw, float pitch, float roll, float score) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.score = score;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Left edge; the box spans [left, left + width). */
    public int getLeft() { return centerX - width / 2; }

    /** Top edge; the box spans [top, top + height). */
    public int getTop() { return centerY - height / 2; }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }

    public float getRoll() { return roll; }

    public float getScore() { return score; }
}
