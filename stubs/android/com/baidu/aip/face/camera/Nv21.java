// Part of the stand-in for the face SDK's camera: converts NV21 preview frames to ARGB.
package com.baidu.aip.face.camera;

public final class Nv21 {
    private Nv21() {
    }

    /** Bytes in an NV21 frame: the Y plane, then interleaved V/U at half resolution. */
    public static int frameSize(int width, int height) {
        return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
    }

    /**
     * NV21 (BT.601, video range) to opaque ARGB, row by row.
     *
     * @return the pixels, or null when the data is shorter than one frame of that size
     */
    public static int[] toArgb(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < frameSize(width, height)) {
            return null;
        }
        int[] out = new int[width * height];
        int uvStride = 2 * ((width + 1) / 2);
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = ySize + (y >> 1) * uvStride;
            for (int x = 0; x < width; x++) {
                int uv = uvRow + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int l = (nv21[y * width + x] & 0xff) - 16;
                int c = 1192 * (l < 0 ? 0 : l);
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                out[y * width + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
