package com.oblalor.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtil {

    /**
     * Decodes the image file at the largest power-of-two reduction that still leaves it at least
     * reqWidth x reqHeight. Returns null when the file is missing, isn't an image, or memory runs
     * out; imageUrl only names the image in the log.
     */
    public static Bitmap decodeSampledBitmapFromResource(String imageUrl, String filePath, int reqHeight,
            int reqWidth) {
        if (!new File(filePath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For a file that isn't an image, the sizes stay -1. The sample size then stays 1, and the
        // second decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        // The public method takes reqHeight before reqWidth; this call passes them in width,
        // height order.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            DLog.e("ImageUtil", "out of memory decoding " + imageUrl + " from " + filePath);
            return null;
        }
    }

    /**
     * The largest power of two that keeps width x height at least reqWidth x reqHeight; 1 when
     * either requested side is not positive.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // E.g. 4000x3000 for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give
            // 500x375, which is too small, so 4 is returned.
            while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
