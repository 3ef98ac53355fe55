/*
 * Turns a string into a black-and-white QR code Bitmap, sized from dp values converted to pixels
 * for the given context.
 */
package com.jallatec.hmi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 二维码生成工具类.
 */
public class QrCodeUtil {

    /**
     * 二维码生成.
     *
     * @param content    字符串内容
     * @param qrWidth    二维码宽度
     * @param qrHeight   二维码高度
     * @return 二维码图片
     * @throws WriterException 写的异常.
     */
    public static Bitmap createQrCode(Context context, String content, int qrWidth, int qrHeight)
            throws WriterException {

        // The requested width and height are in dp. encode may throw WriterException, which passes
        // to the caller, and the matrix it returns sets the final bitmap size.
        BitMatrix matrix = new MultiFormatWriter()
                .encode(content, BarcodeFormat.QR_CODE, AppUtil.dp2px(context, qrWidth),
                        AppUtil.dp2px(context, qrHeight));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Fills row-major ARGB pixels: opaque black for set modules and opaque white otherwise. In
        // a 200-wide matrix, (3,2) lands at index 2*200+3 = 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
