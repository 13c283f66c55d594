/*
 * Loads large local images scaled down by a power-of-two sample size, reads the EXIF orientation
 * as degrees, and rotates a bitmap. Callers can chain the three to show a photo upright at a
 * reduced size.
 */
package com.galnovex.sns.im.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 本地大图的缩放读取与旋转
 */
public class LocalBigImageUtil {

    /**
     * 按不超过给定宽高的2的幂缩小读取；读取失败时为null
     */
    public static Bitmap getBitmapFromFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while half of the current scaled size still reaches either limit. For example,
        // 4000x3000 with limits of 1000x1000: 2000≥1000 gives 2, 1000≥1000 gives 4, then 500 stops
        // the loop, and sample 4 yields 1000x750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 照片EXIF中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            // Only the three pure rotation tags map to degrees; flipped, transposed and missing
            // tags give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new bitmap through the matrix, and true turns on filtering; 90 or 270 degrees
        // swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
