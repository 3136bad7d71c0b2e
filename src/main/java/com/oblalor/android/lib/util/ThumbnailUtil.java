package com.oblalor.android.lib.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ThumbnailUtil {

    /**
     * Decodes the picture so that it fits in maxWidth x maxHeight, keeping its aspect ratio: it is
     * first decoded at a power-of-two reduction and then scaled down the rest of the way. The
     * bitmap's density is set from the screen density (e.g. 1.5f gives 240 dpi). Returns null
     * when the uri can't be opened or decoded.
     */
    public static Bitmap scaleBitmap(Uri uri, ContentResolver resolver, int maxWidth, int maxHeight,
            float density) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. No pixels are allocated and the returned bitmap
            // is null, so its result is ignored.
            options.inJustDecodeBounds = true;
            // Each decode opens a fresh stream, because the first pass has already consumed the
            // previous one.
            decode(uri, resolver, options);
            options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth, options.outHeight,
                    maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, resolver, options);
            if (bitmap == null) {
                return null;
            }
            // This finishes what the power-of-two step left. For example, a 1000x800 decode with a
            // 400x400 limit gives min(0.4, 0.5) = 0.4, so the result is 400x320.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                // Math.max keeps a very thin image from rounding a side down to 0, which
                // createScaledBitmap rejects.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap may hand back the source itself, and recycling it would then
                // free the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            // For example, 160 * 1.5f = 240 dpi.
            bitmap.setDensity((int) (DisplayMetrics.DENSITY_DEFAULT * density));
            return bitmap;
        } catch (FileNotFoundException e) {
            DLog.e("ThumbnailUtil", e);
            return null;
        }
    }

    private static Bitmap decode(Uri uri, ContentResolver resolver, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream is = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            StreamUtil.closeStream(is);
        }
    }

    /**
     * Encodes the bitmap in the format and quality and returns the bytes as a stream.
     */
    public static ByteArrayInputStream compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(source, width, height, options);
    }
}
