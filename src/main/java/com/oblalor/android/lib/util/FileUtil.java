package com.oblalor.android.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.oblalor.android.data.constant.DevConfigLib;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Folder for pictures taken with the camera, below the storage picked by PathType.
     */
    private static final String DIR_PHOTO = "photo";

    /**
     * SDCARD is the app folder on external storage, CACHE the app's cache folder.
     */
    public enum PathType {
        SDCARD, CACHE
    }

    public static boolean sdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the file, and any missing parent folders, if it doesn't exist yet.
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders can't be made, createNewFile below throws the IOException.
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The path of the folder dirName inside the app folder on external storage while it is
     * mounted, otherwise inside the app's files folder. The folder is not created.
     */
    public static String getPathSDCardFirst(Context context, String dirName) {
        if (sdcardAvailable()) {
            // Same layout as the SDCARD branch of createSavePath: with dirName "photo", both give
            // the same folder.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + DevConfigLib.DIR_GANJI + File.separator + dirName;
        }
        return context.getFilesDir().getAbsolutePath() + File.separator + dirName;
    }

    /**
     * The photo folder on the storage the path type names, created if missing.
     */
    public static String createSavePath(Context context, PathType pathType) {
        String path;
        if (pathType == PathType.SDCARD) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + DevConfigLib.DIR_GANJI + File.separator + DIR_PHOTO;
        } else {
            path = context.getCacheDir().getAbsolutePath() + File.separator + DIR_PHOTO;
        }
        // A failure of mkdirs isn't reported; the path is returned either way.
        createDir(path);
        return path;
    }

    /**
     * A new empty file in dir named by the resource type and the current time, e.g.
     * image_1300000000000.jpg for ext "jpg". The folder is created if missing.
     */
    public static File createTempFile(String dir, ResourceUtil.ResourceType type, String ext) throws IOException {
        createDir(dir);
        // Two calls in the same millisecond get the same name; createFile then leaves the existing
        // file as it is.
        File file = new File(dir, type.name() + "_" + System.currentTimeMillis() + "." + ext);
        createFile(file);
        return file;
    }

    /**
     * Size in bytes of the picture: type 1 reads it from the media store (album pictures), 2
     * from the file the uri names (camera pictures). 0 when unknown.
     */
    public static long getFileSize(Context context, Uri uri, int type) {
        if (type == 2) {
            // The uri path is taken as a file path; a missing file gives 0, as File.length does.
            return new File(uri.getPath()).length();
        }
        long size = 0;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.SIZE }, null, null, null);
        if (cursor != null) {
            // No row, e.g. an unknown uri, leaves the size at 0.
            if (cursor.moveToFirst()) {
                size = cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

    /**
     * The file path of a media store uri, the path itself for a file uri, or null when the media
     * store doesn't know it.
     */
    public static String getMediaRealPath(Context context, Uri uri) {
        // A file uri is not looked up in the media store; its path is used as is.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
