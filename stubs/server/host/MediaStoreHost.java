/*
 * The device's media store, which Robolectric does not have: the images that the phone's media
 * scanner would list under the "media" authority, kept in an in-memory SQLite table with the
 * columns the album (GJImageDao) reads. It is the host's part, as the camera is Robolectric's own
 * shadow; a test installs it and adds the image files it made.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public class MediaStoreHost extends ContentProvider {

    private static MediaStoreHost installed;

    private SQLiteDatabase db;

    /** Registers an empty media store for this run, in place of the one an earlier run left. */
    public static MediaStoreHost install() {
        if (installed != null) {
            installed.db.close();
        }
        installed = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        return installed;
    }

    /** Lists the image file as the media scanner would, with its size and time. */
    public void add(File image) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, image.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, image.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, image.lastModified() / 1000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, "
                + "date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub ignores the uri, so an item or video uri still lists every image row, unlike
        // the platform media store, which selects rows by the uri.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
