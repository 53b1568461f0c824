package com.baidu.aip.face.door.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap, scaled down, as a JPEG file for upload.
 */
public class ImageUtil {

    /**
     * Scales the bitmap to fit inside maxWidth x maxHeight, keeping its proportions; a smaller
     * bitmap keeps its size.
     */
    public static void resize(Bitmap bitmap, File outputFile, int maxWidth, int maxHeight) throws IOException {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        writeJpeg(Bitmap.createScaledBitmap(bitmap, width, height, true), outputFile);
    }

    /**
     * Scales the bitmap to exactly width x height, the frame size the HiAI detector takes.
     */
    public static void resizeHuawei(Bitmap bitmap, File outputFile, int width, int height) throws IOException {
        writeJpeg(Bitmap.createScaledBitmap(bitmap, width, height, true), outputFile);
    }

    private static void writeJpeg(Bitmap bitmap, File outputFile) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
