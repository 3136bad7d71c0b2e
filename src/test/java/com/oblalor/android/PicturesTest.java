/*
 * Robolectric tests that drive the picture-management screen end to end: JPEGs are written to
 * external storage and registered with a fresh MediaStoreHost, picked through the camera picker's
 * album, uploaded to the test server, then shown in a grid, opened in a viewer, described and
 * deleted. The helpers chain together: openPictures follows the profile tab into the pictures
 * activity, addFromAlbum walks picker and album and passes each result back with returnResult, and
 * openPicture clicks a grid cell. Grid cells exist only after the main looper idles, so cell lays
 * the screen out before reading a child.
 */
package com.oblalor.android;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalor.android.activities.PtImageViewActivity;
import com.oblalor.android.activities.PtPicturesActivity;
import com.oblalor.android.camera.CameraPicker;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import host.AppHost;
import host.MediaStoreHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service pictures of 图片管理: the grid, adding photos, a picture's description, deleting. */
public class PicturesTest extends AppTestCase {

    @Test
    public void addedPhotosAreShrunkUploadedShownDescribedAndDeleted() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        media.add(photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false));
        media.add(photo("DCIM/Camera/bath.jpg", 800, 600, false));
        Activity home = ProfileTest.profileTab(this, 1, FREELANCER);
        Activity pictures = openPictures(this, home);
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.pt_for_picture).getVisibility());

        addFromAlbum(this, pictures, 2);
        assertTrue(showedToast("上传完成！"));
        GridView grid = (GridView) pictures.findViewById(R.id.pt_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Widths are sorted because the grid's order is not asserted. The 1600-wide photo comes
        // back 1000 wide, and the 800-wide photo stays at 800.
        int[] widths = { width(grid, 0), width(grid, 1) };
        Arrays.sort(widths);
        assertEquals("[800, 1000]", Arrays.toString(widths));

        Activity viewer = openPicture(this, pictures, 1);
        // Position 1 is the second of the two pictures, so the title counts from 1.
        assertEquals("第2张  (共2张)", title(viewer));
        EditText description = (EditText) viewer.findViewById(R.id.pt_picture_desc);
        description.requestFocus();
        description.setText("厨房翻新");
        viewer.findViewById(R.id.pt_save_picture_desc).performClick();
        AppHost.settle();
        assertTrue(showedToast("图片描述保存成功！"));
        // Saving a description closes the viewer. returnResult then hands its result to the grid
        // activity.
        assertTrue(viewer.isFinishing());
        returnResult(viewer, pictures);

        // Deleting the first picture shows the next one with its own description.
        viewer = openPicture(this, pictures, 0);
        viewer.findViewById(R.id.btn_title_right).performClick();
        assertTrue(dialogTexts().contains("确定要删除这张照片?"));
        // The dialog's right button confirms the delete. AppHost.settle lets the delete request
        // finish before the toast is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.settle();
        assertTrue(showedToast("图片已经删除"));
        // The looper is idled so the viewer has redrawn the remaining picture before its title and
        // description are read.
        layout();
        assertEquals("第1张  (共1张)", title(viewer));
        description = (EditText) viewer.findViewById(R.id.pt_picture_desc);
        assertEquals("厨房翻新", description.getText().toString());
        // A description saved after the delete still tells the grid of the delete.
        description.setText("厨房翻新完工");
        viewer.findViewById(R.id.pt_save_picture_desc).performClick();
        AppHost.settle();
        returnResult(viewer, pictures);
        // The grid has dropped to one picture even though the last action in the viewer was a
        // description save rather than the delete.
        assertEquals(1, grid.getAdapter().getCount());
        viewer = openPicture(this, pictures, 0);
        assertEquals("厨房翻新完工", ((EditText) viewer.findViewById(R.id.pt_picture_desc)).getText().toString());

        // Back from 图片管理 returns to the profile tab, which counts the pictures again.
        pictures.findViewById(R.id.btn_title_left).performClick();
        assertTrue(pictures.isFinishing());
        returnResult(pictures, home);
        // The profile tab's count reflects the delete once the pictures activity's result is
        // returned.
        assertEquals("1张", ((TextView) home.findViewById(R.id.pt_pictures_amount)).getText().toString());
    }

    @Test
    public void aPhotoStillTooBigWhenShrunkIsSkippedAndTheOthersUploaded() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        // Random pixels compress badly, so this photo is still too big after shrinking. Only the
        // kitchen photo reaches the grid.
        media.add(photo("DCIM/Camera/noise.jpg", 1000, 1000, true));
        media.add(photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false));
        Activity pictures = openPictures(this);
        addFromAlbum(this, pictures, 2);
        assertTrue(showedToast("图片太大不能上传"));
        assertEquals(1, ((GridView) pictures.findViewById(R.id.pt_grid)).getAdapter().getCount());
    }

    @Test
    public void failedUploadsAreToldAndTheBatchStillEnds() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        media.add(photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false));
        media.add(photo("DCIM/Camera/bath.jpg", 800, 600, false));
        PtActivity pictures = (PtActivity) openPictures(this);
        // With the server stopped, every upload fails. Each failure is reported by its 1-based
        // place in the batch.
        server.stop();
        addFromAlbum(this, pictures, 2);
        assertTrue(showedToast("第1张上传失败"));
        assertTrue(showedToast("第2张上传失败"));
        // The loading flag is cleared even though no upload succeeded.
        assertFalse(pictures.loading);
    }

    @Test
    public void leavingThePickerKeepsTheGridAndDeletingTheOnlyPictureEmptiesIt() throws Exception {
        MediaStoreHost.install().add(photo("DCIM/Camera/kitchen.jpg", 1600, 1200, false));
        Activity pictures = openPictures(this);
        addFromAlbum(this, pictures, 1);
        GridView grid = (GridView) pictures.findViewById(R.id.pt_grid);

        pictures.findViewById(R.id.txt_title_right).performClick();
        Activity picker = follow(pictures, CameraPicker.class);
        // The back key asks too, and leaves the picker open until the question is answered.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogTexts().contains("确定放弃上传图片并返回吗?"));
        assertFalse(picker.isFinishing());
        // The picker's own back view asks the same question, and the dialog's right button
        // confirms leaving.
        picker.findViewById(R.id.back).performClick();
        assertTrue(dialogTexts().contains("确定放弃上传图片并返回吗?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(picker.isFinishing());
        returnResult(picker, pictures);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        Activity viewer = openPicture(this, pictures, 0);
        viewer.findViewById(R.id.btn_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.settle();
        assertTrue(viewer.isFinishing());
        returnResult(viewer, pictures);
        // Once the only picture is deleted, the grid is hidden and the placeholder view shows
        // again.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.pt_for_picture).getVisibility());
    }

    /** A freelancer with a service. */
    private static final String FREELANCER = "\"name\":\"王师傅\",\"big_category_id\":1,\"little_category\":["
            + "{\"lives_category_id\":101,\"category_name\":\"保洁\",\"status\":1}],\"base_profile\":{},\"service_area\":{}";

    /** The freelancer signs in earlier; his profile tab's 图片管理 opens his pictures. */
    static Activity openPictures(AppTestCase test) throws Exception {
        // Signs the freelancer in, opens tab 1 of his profile, and reuses that activity as the
        // home screen.
        return openPictures(test, ProfileTest.profileTab(test, 1, FREELANCER));
    }

    static Activity openPictures(AppTestCase test, Activity home) throws Exception {
        home.findViewById(R.id.pt_pictures_box).performClick();
        // follow returns the PtPicturesActivity that the click started.
        return test.follow(home, PtPicturesActivity.class);
    }

    /** 添加, the album, its first pictures checked, 确定 and 完成: the pictures then upload. */
    static void addFromAlbum(AppTestCase test, Activity pictures, int count) throws Exception {
        // The title's right text opens the camera picker, and its album is opened from there.
        pictures.findViewById(R.id.txt_title_right).performClick();
        Activity picker = test.follow(pictures, CameraPicker.class);
        Activity album = PhotoPickerTest.openAlbum(test, picker);
        for (int i = 0; i < count; i++) {
            // Checks the first count cells in grid order, so count must not exceed the number of
            // cells laid out.
            cell(album, R.id.myGrid, i).findViewById(R.id.checkbox).performClick();
        }
        album.findViewById(R.id.ok_button).performClick();
        // The album's result goes back to the picker. The complete button then sends the choice to
        // the pictures activity, which starts the uploads.
        test.returnResult(album, picker);
        picker.findViewById(R.id.id_complete_button).performClick();
        test.returnResult(picker, pictures);
    }

    static Activity openPicture(AppTestCase test, Activity pictures, int position) throws Exception {
        // The click lands on the cell's image_view, which opens the viewer on that position.
        cell(pictures, R.id.pt_grid, position).findViewById(R.id.image_view).performClick();
        return test.follow(pictures, PtImageViewActivity.class);
    }

    /** The grid's cell at the position, once the screen is laid out. */
    static View cell(Activity activity, int grid, int position) {
        layout();
        // getChildAt indexes only the children currently laid out, which are enough for the few
        // pictures used here.
        return ((GridView) activity.findViewById(grid)).getChildAt(position);
    }

    static void layout() {
        // Idles the main looper for one second, so posted layout and adapter work runs before
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String title(Activity activity) {
        // Collects the texts under center_text, and the first one is the title.
        return texts(activity.findViewById(R.id.center_text), new ArrayList<String>()).get(0);
    }

    /** The width of the picture as the backend serves it. */
    private static int width(GridView grid, int position) throws Exception {
        // The adapter's item is the picture's URL string. The image is fetched from the backend
        // and its width read.
        return ImageIO.read(new URL((String) grid.getAdapter().getItem(position))).getWidth();
    }

    /** A JPEG that the phone's camera made: a smooth gradient, or noise, which compresses badly. */
    static File photo(String path, int width, int height, boolean noise) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A diagonal gradient from orange to blue compresses well as JPEG.
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, width, height, Color.BLUE));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // The seed is fixed at 1, so the noise photo has the same pixels on every run.
        Random random = new Random(1);
        // Having noise in the loop condition skips the pixel overwrite entirely for smooth photos.
        for (int x = 0; noise && x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates folders such as DCIM/Camera under the external storage directory before ImageIO
        // writes the file.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
