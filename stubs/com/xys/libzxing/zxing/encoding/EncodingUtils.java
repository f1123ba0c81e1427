/*
 * Stand-in for the libzxing Android helper, which no registry serves: it hands the QR encoding to
 * zxing core and turns the bit matrix into a black-on-white Bitmap.
 */
package com.xys.libzxing.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodingUtils {
    /**
     * The QR code of content, widthPix x heightPix, with logo (when not null) in its middle fifth;
     * null when the content can't be encoded.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logo) {
        try {
            // Empty or null content throws here, unlike libzxing's helper, which returns null for
            // it.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logo != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(logo, widthPix / 5, heightPix / 5, true);
                new Canvas(bitmap).drawBitmap(scaled, (widthPix - scaled.getWidth()) / 2f,
                        (heightPix - scaled.getHeight()) / 2f, null);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
