/*
 * Drives the camera picker end to end under Robolectric. openPicker reaches CameraPicker from the
 * pictures screen and raises its preview surface by hand. shoot then takes a picture, and
 * openAlbum opens the album for picks. Every screen a step starts is caught with follow and closed
 * with returnResult, in the same order as the real back stack, so a result always reaches the
 * screen below it. Photos come from files made by PicturesTest.photo and added to MediaStoreHost.
 * Each test ends by pressing complete and reading the picker's result through paths.
 */
package com.oblalor.android;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalor.android.album.FullImageActivity;
import com.oblalor.android.album.GJAlbumActivity;
import com.oblalor.android.album.GJImgDirsActivity;
import com.oblalor.android.album.GJPhotoBrowseActivity;
import com.oblalor.android.camera.CameraPicker;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.camera.CameraPreviewer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.MediaStoreHost;

import static com.oblalor.android.PicturesTest.cell;
import static com.oblalor.android.PicturesTest.photo;
import static com.oblalor.android.PicturesTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker: the camera, the album with its folders and preview. */
public class PhotoPickerTest extends AppTestCase {

    /**
     * One shot and one album pick come back together, the shot first. The album opens on Camera,
     * which holds two of the three photos, so the pick has to be made from Screenshots by way of
     * the folder grid.
     */
    @Test
    public void aShotAndAnAlbumPickComeBackAsPhotoUrisList() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        media.add(photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false));
        media.add(photo("DCIM/Camera/bath.jpg", 800, 600, false));
        File screenshot = photo("Pictures/Screenshots/price.jpg", 480, 800, false);
        media.add(screenshot);
        Activity picker = openPicker(this);
        shoot(picker);
        // A single shot gives exactly one thumbnail, and one photo is enough to enable the
        // complete button.
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.gallery_layout)).getChildCount());
        assertTrue(picker.findViewById(R.id.id_complete_button).isEnabled());

        Activity album = openAlbum(this, picker);
        assertEquals("Camera", title(album));
        assertEquals(2, ((GridView) album.findViewById(R.id.myGrid)).getAdapter().getCount());
        album.findViewById(R.id.txt_title_right).performClick();
        Activity folders = follow(album, GJImgDirsActivity.class);
        // The folder grid's texts alternate a name with its photo count, which matches the two
        // Camera files and one Screenshots file added above.
        assertEquals("[Camera, 2, Screenshots, 1]", texts(folders.findViewById(R.id.myGrid), new ArrayList<String>()).toString());
        GridView grid = (GridView) folders.findViewById(R.id.myGrid);
        // Position 1 is Screenshots, following the order asserted on the line before.
        grid.performItemClick(cell(folders, R.id.myGrid, 1), 1, 0);
        returnResult(folders, album);
        assertEquals("Screenshots", title(album));

        // Ticks the only photo in Screenshots, so the preview below has one photo to browse.
        cell(album, R.id.myGrid, 0).findViewById(R.id.checkbox).performClick();
        album.findViewById(R.id.preview_button).performClick();
        Activity browse = follow(album, GJPhotoBrowseActivity.class);
        // center_text shows the position among the ticked photos over their number, and count_info
        // shows how many are ticked.
        assertEquals("1/1", ((TextView) browse.findViewById(R.id.center_text)).getText().toString());
        assertEquals("1", ((TextView) browse.findViewById(R.id.count_info)).getText().toString());
        browse.findViewById(R.id.ok_button).performClick();
        returnResult(browse, album);
        // Confirming in the browser also finishes the album, so the album's own result still has
        // to be handed on to the picker.
        assertTrue(album.isFinishing());
        returnResult(album, picker);
        assertEquals(2, ((ViewGroup) picker.findViewById(R.id.gallery_layout)).getChildCount());

        picker.findViewById(R.id.id_complete_button).performClick();
        List<String> paths = paths(picker);
        assertEquals(2, paths.size());
        // The shot's file name is not known to the test, so it is checked only for a .jpg ending
        // and a non-empty file on disk.
        assertTrue(paths.get(0).endsWith(".jpg") && new File(paths.get(0)).length() > 0);
        assertEquals(screenshot.getAbsolutePath(), paths.get(1));
    }

    /**
     * The picker holds at most nine photos. After one shot the album accepts only eight ticks: the
     * ninth tick raises the app's toast and leaves the count at 8.
     */
    @Test
    public void atMostTheRemainingCountIsChosenWithTheAppsMessagePastIt() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        for (int i = 0; i < 10; i++) {
            media.add(photo("DCIM/Camera/job" + i + ".jpg", 640, 480, false));
        }
        Activity picker = openPicker(this);
        shoot(picker);
        Activity album = openAlbum(this, picker);
        // Nine ticks is one more than the eight free slots (nine in all minus the shot), so the
        // last tick is refused.
        for (int i = 0; i < 9; i++) {
            cell(album, R.id.myGrid, i).findViewById(R.id.checkbox).performClick();
        }
        assertTrue(showedToast("只能选择8张图片"));
        assertEquals("8", ((TextView) album.findViewById(R.id.count_info)).getText().toString());
        album.findViewById(R.id.ok_button).performClick();
        returnResult(album, picker);
        assertEquals(9, ((ViewGroup) picker.findViewById(R.id.gallery_layout)).getChildCount());

        // With nine photos listed, pressing the album button shows the limit toast and the button
        // ends up disabled.
        picker.findViewById(R.id.id_album_button).performClick();
        assertTrue(showedToast("照片数量已达上限，最多9张"));
        assertFalse(picker.findViewById(R.id.id_album_button).isEnabled());
        picker.findViewById(R.id.id_complete_button).performClick();
        assertEquals(9, paths(picker).size());
    }

    /**
     * The media store is installed but no photos are added, so the album's default folder is empty
     * from the start.
     */
    @Test
    public void anEmptyAlbumSendsToTheFoldersAndTheirBackLeavesTheAlbum() throws Exception {
        MediaStoreHost.install();
        Activity picker = openPicker(this);
        Activity album = openAlbum(this, picker);
        assertTrue(showedToast("默认目录没有图片，返回上级目录"));
        Activity folders = follow(album, GJImgDirsActivity.class);
        assertEquals(0, ((GridView) folders.findViewById(R.id.myGrid)).getAdapter().getCount());
        // Backing out of the folder screen finishes the album as well, and the picker stays empty
        // with complete still disabled.
        folders.findViewById(R.id.btn_title_left).performClick();
        returnResult(folders, album);
        assertTrue(album.isFinishing());
        assertFalse(picker.findViewById(R.id.id_complete_button).isEnabled());
    }

    /**
     * The reviewed photo is the shot at position 0. After it is deleted only the album pick
     * remains, so the result holds just the kitchen file.
     */
    @Test
    public void aListedPhotoCanBeReviewedAndDropped() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        File kitchen = photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false);
        media.add(kitchen);
        Activity picker = openPicker(this);
        shoot(picker);
        Activity album = openAlbum(this, picker);
        cell(album, R.id.myGrid, 0).findViewById(R.id.checkbox).performClick();
        album.findViewById(R.id.ok_button).performClick();
        returnResult(album, picker);

        ViewGroup gallery = (ViewGroup) picker.findViewById(R.id.gallery_layout);
        gallery.getChildAt(0).performClick();
        Activity full = follow(picker, FullImageActivity.class);
        // The full-image title gives the photo's position and the list's total, here the first of
        // two.
        assertEquals("第1张  (共2张)", title(full));
        full.findViewById(R.id.btn_title_right).performClick();
        // The delete is confirmed only by the toast, so pending work is settled before that toast
        // is checked.
        AppHost.settle();
        assertTrue(showedToast("删除成功！"));
        full.findViewById(R.id.btn_title_left).performClick();
        returnResult(full, picker);
        assertEquals(1, gallery.getChildCount());
        picker.findViewById(R.id.id_complete_button).performClick();
        assertEquals("[" + kitchen.getAbsolutePath() + "]", paths(picker).toString());
    }

    /** CameraPicker, reached through 图片管理's 添加, with the camera's preview surface up. */
    static Activity openPicker(AppTestCase test) throws Exception {
        // The right title button of the pictures screen is the way into the picker.
        Activity pictures = PicturesTest.openPictures(test);
        pictures.findViewById(R.id.txt_title_right).performClick();
        Activity picker = test.follow(pictures, CameraPicker.class);
        CameraPreviewer preview = (CameraPreviewer) picker.findViewById(R.id.id_cameralib_surfaceview);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface holder never fires its callbacks, so each registered callback gets
        // surfaceCreated and then surfaceChanged, as 480 by 640, in the order Android uses for a
        // new surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        }
        return picker;
    }

    static Activity openAlbum(AppTestCase test, Activity picker) throws Exception {
        picker.findViewById(R.id.id_album_button).performClick();
        return test.follow(picker, GJAlbumActivity.class);
    }

    /**
     * Presses the shutter; the camera focuses and takes the picture. Robolectric's camera calls
     * the shutter and the picture back at once, so the picker's "taking" state, which a device
     * shows between the two, comes after the picture here and stays.
     */
    static void shoot(Activity picker) throws Exception {
        // Only an ACTION_DOWN reaches the shutter, and no ACTION_UP follows it.
        long now = SystemClock.uptimeMillis();
        picker.findViewById(R.id.id_camera_imagebutton)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Runs the work the touch posted to the main looper, so an autofocus request is pending
        // before its callback is fired.
        shadowOf(Looper.getMainLooper()).idle();
        // The preview keeps its Camera in the private field mCamera, so the field is read by
        // reflection to reach the camera the picker opened.
        Camera camera = ReflectionHelpers.getField(picker.findViewById(R.id.id_cameralib_surfaceview), "mCamera");
        // Fires the pending autofocus callback as a success.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        AppHost.settle();
    }

    /** The paths of the photoUrisList that the picker hands back. */
    @SuppressWarnings("unchecked")
    private static List<String> paths(Activity picker) {
        // The picker sets its result only on finishing, so callers must press complete before
        // calling this.
        assertTrue(picker.isFinishing());
        List<String> paths = new ArrayList<String>();
        for (Uri uri : (ArrayList<Uri>) shadowOf(picker).getResultIntent().getSerializableExtra("photoUrisList")) {
            paths.add(uri.getPath().replace("file://", ""));
        }
        return paths;
    }
}
