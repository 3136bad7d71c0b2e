package com.oblalor.android.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    private static final String TAG = "StreamUtil";

    /**
     * Reads the stream to its end as UTF-8 text and closes it. Closing a ByteArrayInputStream has
     * no effect, so a buffered response can still be rewound with reset() and read again.
     * Returns null for a null stream or when reading fails.
     */
    public static String getStringFromInputStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            // Bytes that aren't valid UTF-8 become replacement characters, not an IOException.
            return new String(readStream(is), "UTF-8");
        } catch (IOException e) {
            DLog.e(TAG, e);
            return null;
        } finally {
            // Runs on success and on failure alike.
            closeStream(is);
        }
    }

    /**
     * Copies the rest of the stream into memory, so the result can be marked and reset.
     */
    public static ByteArrayInputStream flushInputStream(InputStream is) throws IOException {
        // The whole rest is held in memory, and the given stream is left open.
        return new ByteArrayInputStream(readStream(is));
    }

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at the end of the stream; a short read just loops again.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static InputStream loadStreamFromFile(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    /**
     * Writes the rest of the stream to the file, replacing it, and closes both streams.
     */
    public static void saveStreamToFile(InputStream is, String path) throws IOException {
        // Opening the file empties it before anything is read. If opening throws, the exception
        // leaves before the try, and is stays open.
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Output closes first, then input; a close error is only logged.
            closeStream(out);
            closeStream(is);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; a write error is only logged.
     */
    public static void saveStringToFile(String text, String path) {
        try {
            // A null text throws NullPointerException, which this catch doesn't take.
            saveStreamToFile(new ByteArrayInputStream(text.getBytes("UTF-8")), path);
        } catch (IOException e) {
            DLog.e(TAG, e);
        }
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DLog.e(TAG, e);
            }
        }
    }
}
