/*
 * Draws a barcode into a black-and-white Bitmap with ZXing. The mode picks QR, EAN-8, EAN-13 or
 * CODABAR. The matching writer encodes the text into a BitMatrix, which is copied pixel by pixel
 * into an RGB_565 bitmap. Encoding failures, as well as MODE_NON or any unknown mode, give null
 * instead of an exception.
 */
package com.baidu.aip.face.door.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BarCoder {
    /**
     * These are the mode codes generateBitmap accepts. MODE_11 maps to CODABAR.
     */
    public static final int MODE_NON = 0 ;
    public static final int MODE_EAN8 = 1 ;
    public static final int MODE_QR = 2 ;
    public static final int MODE_EAN13 = 3 ;
    public static final int MODE_11 = 4 ;

    /*支持生成各种条形码，码制由mode指定
    * @param msg 条形码要显示的内容
    * @param mode 码制 是QR 还是 EAN8
    * @param w 宽度，值不要小也不要比手机屏大
    * @param h 高度
    * @return 返回bit图
    *  */
    public Bitmap generateBitmap(String msg, int mode, int w, int h) {
        try {
            BitMatrix matrix = null ;

            if (MODE_QR == mode) { // 如果要求生成QR
                QRCodeWriter mQr = new QRCodeWriter();
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                // 设置编码字符集
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                matrix = mQr.encode(msg, BarcodeFormat.QR_CODE, w, w, hints); // QR一定是正方形
                // The height is forced to the width so the pixel loop covers the whole square
                // matrix. For example, w=300 and h=100 give a 300x300 bitmap.
                h = w ;
            } else if (MODE_EAN8 == mode) {
                int encodeW = Math.max(95, w) ;  // 限制最小长度95，不然会有exception
                matrix = new MultiFormatWriter().encode(msg, BarcodeFormat.EAN_8, encodeW, h, null);
            } else if (MODE_EAN13 == mode) {
                int encodeW = Math.max(95, w) ;  // 限制最小长度95，不然会有exception
                matrix = new MultiFormatWriter().encode(msg, BarcodeFormat.EAN_13, encodeW, h, null);
            } else if (MODE_11 == mode) {
                int encodeW = Math.max(95, w) ;  // 限制最小长度95，不然会有exception
                matrix = new MultiFormatWriter().encode(msg, BarcodeFormat.CODABAR, encodeW, h, null);
            }
            if (matrix == null) { // MODE_NON or a mode without a symbology: no barcode
                return null;
            }
            // The buffer is row-major with a stride of w. With w=300, the pixel at x=2, y=1 goes
            // to index 302.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0x00000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            // RGB_565 ignores alpha, so 0x00000000 shows as black for set modules and 0xffffffff
            // as white.
            return Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null ;
    }

    public static void main(String[] args) {
    }
}
