/*
 * Renders text as a QR code bitmap with the ZXing library, one pixel for each matrix cell.
 */
package com.selvolio.chainup.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

    /** A black-on-white QR code of the text, width x height pixels; null when it cannot be made. */
    public static Bitmap generateBitmap(String content, int width, int height) {
        if (content == null || content.isEmpty()) return null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The quiet border is narrower than the library's default, so the code fills more of the
        // bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The writer scales the matrix to the requested size, so the matrix is read with the
            // same width and height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The index is row-major: with width 200, pixel (5, 2) goes to 2 * 200 + 5 =
                    // 405.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
