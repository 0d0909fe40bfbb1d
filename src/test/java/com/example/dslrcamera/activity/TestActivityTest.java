/*
 * Drives the gallery screen, TestActivity, under Robolectric, with the "media" provider listing a
 * temporary folder. Each test writes real JPEG files with chosen sizes, dates and EXIF
 * orientation, opens the screen with a home option, then taps grid cells. Background tasks run
 * inline, so a tap's decode, scale and save finish before the crop intent is read. The crop screen
 * is then built and its result fed back, to check which screen receives the cropped picture. The
 * static scaling and orientation helpers are checked with worked sizes.
 */
package com.example.dslrcamera.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.example.dslrcamera.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Each test gets a fresh, empty pictures folder, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder pictures = new TemporaryFolder();

    @Before
    public void runBackgroundTasksAtOnce() throws ReflectiveOperationException {
        // Runs every AsyncTask's background work on the calling thread, so the work a tap starts
        // is done when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots in a static cache, which outlives each test's own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and has to be opened by reflection; a kept entry would map content
        // URIs to a previous test's deleted directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private TestActivity open(String option) {
        // Each open rebinds the "media" authority to this test's folder, so the gallery lists only
        // the files the test created.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").folder = pictures.getRoot();
        Intent intent = new Intent().putExtra("home_option", option);
        // visible() attaches the window, so the grid lays out its cells and
        // findViewHolderForAdapterPosition can return them.
        return Robolectric.buildActivity(TestActivity.class, intent).setup().visible().get();
    }

    /**
     * Writes a real blank JPEG of the given size and sets its modified time, which the provider
     * sorts on.
     */
    private File picture(String name, int width, int height, long modified) throws IOException {
        File file = pictures.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Rewrites only the EXIF orientation tag of the file in place and leaves the pixel data as
     * stored.
     */
    private static void orient(File file, int orientation) throws IOException {
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** Taps a cell of the grid and returns the crop screen's intent once the background task is done. */
    private Intent pick(TestActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The progress dialog must carry this message once the tap has been handled.
        assertEquals("Please wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        // 69 is UCrop.REQUEST_CROP, the code that UCrop.start passes to startActivityForResult.
        assertEquals(69, crop.requestCode);
        return crop.intent;
    }

    /**
     * Reads through the content resolver, so both content URIs from the app's FileProvider and
     * file URIs work.
     */
    private Bitmap read(Activity activity, Uri uri) throws IOException {
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
    }

    @Test
    public void galleryListsTheseTypesNewestFirstInTwoColumns() throws IOException {
        // Only these dates matter for order: B.PNG at 3000, c.jpeg at 2000 and a.jpg at 1000 give
        // the expected newest-first list.
        picture("a.jpg", 8, 8, 1000);
        picture("B.PNG", 8, 8, 3000);
        picture("c.jpeg", 8, 8, 2000);
        picture("d.gif", 8, 8, 4000);
        picture("e.Jpg", 8, 8, 5000);
        TestActivity gallery = open("blur");

        List<String> names = new ArrayList<>();
        for (Uri uri : gallery.images) {
            names.add(uri.getLastPathSegment());
        }
        // d.gif and e.Jpg are newest but are left out, while the all-capitals B.PNG is kept, so a
        // mixed-case extension is expected to be rejected.
        assertEquals(Arrays.asList("B.PNG", "c.jpeg", "a.jpg"), names);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // All three cells are laid out, because the window is visible and the cells are small.
        assertEquals(3, grid.getChildCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void backClosesAndCameraNeedsReadAccess() {
        TestActivity gallery = open("blur");
        gallery.findViewById(R.id.bt_camera).performClick();
        // Without the permission, the tap asks for it; Robolectric records the request as a
        // started activity with this action, under BaseActivity's code 111.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(gallery.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.bt_camera).performClick();
        // Once access is granted, the same tap goes straight to the camera screen.
        assertEquals(CameraActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        gallery.findViewById(R.id.btnBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pickScalesTurnsUprightAndStartsTheCrop() throws IOException {
        // tall.jpg is newer, so it sits at position 0. Its 1000 by 3000 pixels, turned by 90
        // degrees, become 3000 by 1000, and bounding the longer side to 1920 gives 1920 by 640.
        orient(picture("tall.jpg", 1000, 3000, 2000), ExifInterface.ORIENTATION_ROTATE_90);
        picture("small.jpg", 300, 200, 1000);
        TestActivity gallery = open("blur");

        Uri tall = pick(gallery, 0).getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The crop gets a new file served by the app's FileProvider, not the gallery file itself.
        assertTrue(tall.toString().startsWith("content://com.example.dslrcamera.provider/"));
        Bitmap saved = read(gallery, tall);
        assertEquals(1920, saved.getWidth());
        assertEquals(640, saved.getHeight());

        // At 300 by 200, both sides are under 1920, so the saved copy keeps its size and is not
        // enlarged.
        saved = read(gallery, (Uri) pick(gallery, 1).getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickOfAnUndecodablePictureClosesTheSpinnerAndStartsNoCrop() throws IOException {
        try (FileOutputStream out = new FileOutputStream(pictures.newFile("broken.jpg"))) {
            out.write("not a picture".getBytes());
        }
        TestActivity gallery = open("blur");
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the work posted to the main thread run, so the dialog has been dismissed before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());
    }

    /** Crops the first picture for the given home option and returns the screen it is handed to. */
    private Intent cropAndHandOn(String option) throws IOException {
        TestActivity gallery = open(option);
        Intent crop = pick(gallery, 0);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // Pressing Done writes the picture and sets the result; onClick never reads its view, so
        // null is enough.
        cropScreen.onClick(null);
        ShadowActivity cropShadow = shadowOf(cropScreen);
        // Delivers the crop screen's result to the gallery, as Android would, under the same
        // request.
        shadowOf(gallery).receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());

        Intent next = shadowOf(gallery).getNextStartedActivity();
        Uri cropped = Uri.parse(next.getStringExtra("ImageUri"));
        // The cropped picture is expected as a file directly in the app's cache directory.
        assertEquals(gallery.getCacheDir(), new File(cropped.getPath()).getParentFile());
        // 40 is a.jpg's own width, because this crop screen writes the picture whole.
        assertEquals(40, read(gallery, cropped).getWidth());
        return next;
    }

    @Test
    public void cropResultOpensTheScreenOfTheHomeOption() throws IOException {
        picture("a.jpg", 40, 30, 1000);
        Intent blur = cropAndHandOn("blur");
        assertEquals(MainActivity.class.getName(), blur.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, blur).setup().get();
        // Building MainActivity from the handed-on intent must load the cropped file into its
        // image view.
        assertNotNull(((ImageView) shown.findViewById(R.id.image)).getDrawable());

        // "shape" is not "blur", so the picture goes to ShapeBlurActivity.
        assertEquals(ShapeBlurActivity.class.getName(), cropAndHandOn("shape").getComponent().getClassName());
    }

    @Test
    public void cropErrorOpensNothingAndAMissingOutputShowsError() {
        TestActivity gallery = open("blur");
        // An error result from the crop starts no screen and shows no toast.
        gallery.onActivityResult(69, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IOException("bad")));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // An OK result whose intent has no output URI starts nothing and shows an "error" toast.
        gallery.onActivityResult(69, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scaleDownBoundsTheLongerSideAndScalePreserveRatioCentres() {
        // 4000 is the longer side, so the scale is 1920 / 4000 = 0.48, and 3000 * 0.48 gives 1440.
        Bitmap down = TestActivity.scaleDown(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1920f, true);
        assertEquals(1920, down.getWidth());
        assertEquals(1440, down.getHeight());

        Bitmap wide = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // 1000 by 500 fits 800 by 800 at scale 0.8, giving 800 by 400, centred with 200 empty rows
        // above and below. Row 150 is therefore transparent and row 250 is red.
        Bitmap boxed = TestActivity.scalePreserveRatio(wide, 800, 800);
        assertEquals(800, boxed.getHeight());
        assertEquals(0, boxed.getPixel(400, 150));
        assertEquals(Color.RED, boxed.getPixel(400, 250));

        Bitmap tall = Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // 500 by 1000 becomes 400 by 800 with 200 empty columns on each side, so column 150 is
        // transparent and column 250 is red.
        boxed = TestActivity.scalePreserveRatio(tall, 800, 800);
        assertEquals(0, boxed.getPixel(150, 400));
        assertEquals(Color.RED, boxed.getPixel(250, 400));

        // A zero target width gives back the same bitmap object, unscaled.
        assertSame(wide, TestActivity.scalePreserveRatio(wide, 0, 800));
    }

    @Test
    public void orientationIsTheExifRotationOrZero() throws IOException {
        File photo = picture("photo.jpg", 8, 8, 1000);
        // The rotation tags map to their degrees, and a flip counts as no rotation.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            orient(photo, c[0]);
            assertEquals(c[1], TestActivity.getCameraPhotoOrientation(photo.getPath()));
        }
        // A file that does not exist gives 0 rather than an error.
        assertEquals(0, TestActivity.getCameraPhotoOrientation(new File(pictures.getRoot(), "none.jpg").getPath()));
    }
}
