/*
 * Two static helpers: copyImgToSD puts a drawable into the media store and returns its URI string,
 * which showShare can take as the picture it shares with the text and link through the system
 * chooser.
 */
package com.baidu.aip.face.door.gfpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shares the app through the system share sheet.
 */
public class GfShare {

    public static void showShare(Context context, String title, String text, String url, String imageUri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        if (imageUri != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        } else {
            send.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(send, title));
    }

    /**
     * Copies a drawable into the shared pictures and returns its content URI, or null.
     */
    public static String copyImgToSD(Context context, int resId, String name) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
    }
}
