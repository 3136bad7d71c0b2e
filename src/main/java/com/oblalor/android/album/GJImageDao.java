/*
 * Builds a per-directory index of local images from the MediaStore external images table and keeps
 * it in one process-wide instance. A scan queries every jpg/jpeg/png row, newest modified first,
 * and skips rows under 4096 bytes. It groups the rest by parent directory, with the first file
 * seen as the cover, deletes rows whose file no longer exists, and sorts directories by image
 * count. The lookup methods scan lazily when the index is empty or a path is missing, so callers
 * only ask for one directory or the whole list.
 */
package com.oblalor.android.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GJImageDao {
    private String mLocalExternalPath;
    private Context cr;
    private ContentResolver ct;
    /**
     * Single shared instance, created by instance and dropped by destroy, so a later instance call
     * builds a fresh one with empty lists.
     */
    private static GJImageDao dao = null;

    /**
     * Directories found by the last scan, each holding its cover and image paths; the list is
     * re-sorted by image count after every scan.
     */
    private List<GJImgDir> mImgDirsCover;  // 有cover的目录
    /**
     * MediaStore _ID values of rows whose path is empty or whose file is gone, collected during a
     * scan and deleted at its end.
     */
    private List<String> deleteList; // 要删除的数据
    /**
     * With the platform's DCIM name this is "/DCIM/"; getDefaultDir matches it anywhere inside a
     * directory path.
     */
    private final String _DCIM = "/" + Environment.DIRECTORY_DCIM + "/";

    private GJImageDao(Context cr) {
        mLocalExternalPath = Environment
                .getExternalStorageDirectory().getAbsoluteFile()
                .getAbsolutePath();
        mImgDirsCover = new ArrayList<GJImgDir>();
        deleteList = new ArrayList<String>();
        this.cr = cr;
        // The resolver is taken once here. setCr later changes only cr, which the scan uses for
        // its broadcast, while queries and deletes keep using this resolver.
        ct = getContentResolver();
    }

    /**
     * 实例化当前的资源管理器
     */
    public static GJImageDao instance(Context cr) {
        if (dao == null) {
            // 取context，防止传入进来的activity等对象，当activity退出后出现内存泄露
            dao = new GJImageDao(cr.getApplicationContext());
        }
        return dao;
    }

    /**
     * Empties both lists and drops the instance, so the next instance call starts with no index
     * and rescans on its first lookup.
     */
    public static void destroy() {
        if (dao != null) {
            dao.mImgDirsCover.clear();
            dao.deleteList.clear();
            dao = null;
            System.gc();
        }
    }
    public void setCr(Context cr) {
        this.cr = cr;
    }

    /**
     * 从当前指定的系统资源路径取资源信息
     */
    public ContentResolver getContentResolver() {
        if (cr == null)
            return null;
        return cr.getContentResolver();
    }

    /**
     * 根据本地文件夹名称获取具备封面的目录
     *
     * @param dirPath 目录的完整路径
     */
    public GJImgDir getImgListByDir(String dirPath) {
        // Rescans when nothing is indexed or the exact path is unknown (stored paths have no
        // trailing slash). The result can still be null if the directory holds no qualifying
        // image.
        if (mImgDirsCover.size() == 0 || getGJImgDirByPath(dirPath) == null) {
            scanLocalImageLib("");
        }
        return getGJImgDirByPath(dirPath);
    }

    /**
     * 根据本地sdcard路径获取所有具备封面的目录
     */
    public List<GJImgDir> loadAllImgDirs() {
        // Returns the live list itself, so a later rescan triggered by getImgListByDir clears and
        // refills the same object the caller holds.
        if (mImgDirsCover.size() == 0) {
            scanLocalImageLib("");
        }
        return mImgDirsCover;
    }

    /**
     * 扫描本地指定图片所在的文件夹 从前往后找
     *
     * @param keyword 目录关键字
     */
    private void scanLocalImageLib(String keyword) {
        // Reset per scan so ids gathered by an earlier scan are not deleted again and paths are
        // not appended twice.
        deleteList.clear();
        mImgDirsCover.clear();
        if (ct != null) {
            try {
                // The broadcast is best effort; a SecurityException is swallowed and the query
                // still runs.
                cr.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED,
                        Uri.parse("file://" + mLocalExternalPath)));
            } catch (SecurityException e) {
                // Protected broadcast on newer platforms; query what MediaStore already holds.
            }
            Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor shareMediaCursor = null;
            try {
                // keyword is a path prefix placed straight into the LIKE patterns. With "" any
                // DATA ending in jpg, jpeg or png matches, in all lower or all upper case; mixed
                // case such as ".Jpg" does not match.
                String where = "(" + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%jpg' OR "
                + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%jpeg' OR "
                + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%png' OR "
                + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%JPG' OR "
                + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%JPEG' OR "
                + MediaStore.Images.Media.DATA + " LIKE '" + keyword + "%PNG') AND "
                + MediaStore.Images.Media.DATA + " IS NOT NULL " ;
                // Newest modified comes first, so the first row met for a directory becomes its
                // cover and each dataList runs from newest to oldest.
                String orderby = MediaStore.Images.Media.DATE_MODIFIED
                        + " DESC " + " , " + MediaStore.Images.Media.DATE_ADDED
                        + " DESC " ;
                shareMediaCursor = ct.query(table, null, where,
                        null, orderby);

                if (shareMediaCursor != null && shareMediaCursor.moveToFirst()) {
                    do {
                        genImageByLocalData(shareMediaCursor);
                    } while (shareMediaCursor.moveToNext());
                }
            } finally {
                if (shareMediaCursor != null) {
                    shareMediaCursor.close();
                }
            }

            // Example: ids 5 and 9 give "_id in(5,9) OR _data IS NULL". The trailing comma left by
            // the loop is trimmed before the closing parenthesis.
            if (deleteList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                String where = MediaStore.Images.Media._ID + " in(";
                for (String id : deleteList) {
                    where += id + ",";
                }
                sb.append(where);
                if (sb.toString().endsWith(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(") OR " + MediaStore.Images.Media.DATA + " IS NULL ");
                ct.delete(table,
                        sb.toString(), null);
            }

            // Sorting runs after every row is grouped, so the order reflects the final counts.
            mySort();
        }
    }

    /**
     * /sdcard/.../**.png
     */
    private void genImageByLocalData(Cursor shareMediaCursor) {
        // Rows with no path, or whose file is no longer on disk, are queued for deletion instead
        // of being indexed.
        String fullName = shareMediaCursor.getString(shareMediaCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        if (TextUtils.isEmpty(fullName) || !new File(fullName).exists()) {
            deleteList.add(shareMediaCursor.getString(shareMediaCursor.getColumnIndex(MediaStore.Images.Media._ID)));
            return;
        }
        int picSize = shareMediaCursor.getInt(shareMediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        if (picSize < 4096) { // 小于4k的图片不要
            return;
        }
        // Example: "/sdcard/DCIM/Camera/a.jpg" gives dirPath "/sdcard/DCIM/Camera" and dirName
        // "Camera".
        int p = fullName.lastIndexOf("/");
        String dirPath = fullName.substring(0, p);
        String dirName = dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length());
        if (getGJImgDirByPath(dirPath) != null) {
            getGJImgDirByPath(dirPath).dataList.add(fullName);
        } else {
            // The first file seen for a directory becomes its cover and is also its first list
            // entry.
            GJImgDir dir = new GJImgDir(dirName, dirPath, fullName);
            dir.dataList.add(fullName);
            mImgDirsCover.add(dir);
        }
    }

    /**
     * 根据目录地址获取当前的目录信息
     *
     * @return GJImgDir
     */
    private GJImgDir getGJImgDirByPath(String dirPath) {
        // Linear search with exact string equality; a null dirPath never matches.
        for (int i = 0; i < mImgDirsCover.size(); i++) {
            GJImgDir dir = mImgDirsCover.get(i);
            if (dirPath != null && dirPath.equals(dir.dirPath)) {
                return dir;
            }
        }
        return null;
    }

    private void mySort() {
        Collections.sort(mImgDirsCover);
    }

    /**
     * Among directories whose path contains "/DCIM/", picks the one with the most images, and on a
     * tie the earlier one in the sorted list stays. "/sdcard/DCIM/Camera" qualifies, but
     * "/sdcard/DCIM" itself does not, since no slash follows DCIM; returns null if nothing
     * matches.
     */
    public GJImgDir getDefaultDir() {
        GJImgDir defaultDir = null;
        for (int i = 0; i < mImgDirsCover.size(); i++) {
            GJImgDir dir;
            if (mImgDirsCover.get(i).dirPath.contains(_DCIM)) {
                dir = mImgDirsCover.get(i);
                if (defaultDir == null || defaultDir.dataList.size() < dir.dataList.size()) {
                    defaultDir = dir;
                }
            }
        }
        return defaultDir;
    }

    /**
     * One image directory: its display name, its full path, the cover file path and every
     * qualifying image path found in it.
     */
    public static class GJImgDir implements Comparable<GJImgDir>{
        public String dirName;
        public String dirPath;
        public String coverPath;
        public final List<String> dataList = new ArrayList<String>();

        public GJImgDir(String dirName, String dirPath, String cover) {
            this.dirName = dirName;
            this.dirPath = dirPath;
            this.coverPath = cover;
        }

        @Override
        public String toString() {
            return "GJImgDir [dirName=" + dirName + ", dirPath=" + dirPath
                    + ", coverPath=" + coverPath + ", dataList=" + dataList + "]";
        }

        @Override
        public int compareTo(GJImgDir another) {
            // Puts larger directories first: 12 images against 5 gives 5-12 = -7, so the 12-image
            // directory sorts ahead. A null argument compares as equal.
            if(another!=null){
                return another.dataList.size()-this.dataList.size();
            }
            return 0;
        }
    }
}
