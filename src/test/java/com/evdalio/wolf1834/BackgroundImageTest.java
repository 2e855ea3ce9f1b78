/*
 * Drives the background-image screens end to end under Robolectric. A tapped settings button opens
 * the picker, and a tapped grid cell opens the cropper. The cropper's save writes
 * imageDir/profile.jpeg and its reset deletes it, and the control screens load that file. setUp
 * registers Gallery under the MediaStore authority, and putInGallery fills it with JPEG files
 * whose bytes the resolver serves. Results travel from screen to screen only through returnResult.
 * The shared state is the background file and the two static invalidate flags, which setUp clears
 * before each test.
 */
package com.evdalio.wolf1834;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.PicassoProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom background image. The gallery is a MediaStore images table that the tests
 * fill with real JPEG files. A phone-sized screen (720 x 1280 px) makes Picasso read the cropper's
 * image itself, as on a phone; at Robolectric's default 320 x 470 it would ask for a MediaStore
 * thumbnail, which Robolectric serves only as one stub bitmap (used here for the picker's grid).
 * Robolectric's default graphics draw nothing, so saved images are checked by size, not pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class, qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundImageTest {

    /** MediaStore's images table (Robolectric has no media provider): rows by insert, in order. */
    public static class Gallery extends ContentProvider {
        /**
         * Column order matches the order inside each row array, so indexOf on a column name gives
         * that column's slot in a row.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE);
        /**
         * One array per inserted image, kept in insert order; its position plus one is the row's
         * _ID.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only DATA is read from the values; title, type and size are all derived from the
            // file at that path.
            String data = values.getAsString(MediaStore.Images.Media.DATA);
            // The _ID is the new list size, so the first image gets 1 and the second 2; the size
            // is read from the file now, so the file must be written before the insert.
            rows.add(new Object[] {rows.size() + 1, new File(data).getName(), data, "image/jpeg", new File(data).length()});
            // E.g. the second insert into EXTERNAL_CONTENT_URI returns .../media/2, which query
            // later matches by its last segment.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        /** All rows, or the one row of .../media/ID; columns outside the table read as null. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection means all five table columns, in table order.
            String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // The table URI ends in "media" and selects every row; an item URI ends in an _ID
                // and selects that row alone. Selection, its arguments and sort order are not
                // applied.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : columns) {
                        // E.g. a projection of _ID and a column the table lacks gives rows like
                        // [2, null].
                        builder.add(COLUMNS.contains(column) ? row[COLUMNS.indexOf(column)] : null);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is a JPEG, so every URI reports that type.
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Rows are never changed; the count reported is 0.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is removed; the count reported is 0.
            return 0;
        }
    }

    /**
     * The application Robolectric creates for the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file the cropper saves to and the control screens read; tests create it with
     * storeBackground and check whether it exists and what size it has.
     */
    private final File background = new File(context.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpeg");

    @Before
    public void setUp() {
        // Picasso obtains its context through this provider, so it must be set up before any
        // screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registered under the MediaStore authority so that resolver calls on media URIs reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The picker's grid cells ask for thumbnails, which Robolectric answers with this one 96 x
        // 96 bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        // The flags are static, so a value left by an earlier test could satisfy asserts that
        // expect true without this test having set them.
        CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = false;
        CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void pickerAsksForStorageThenListsTheGalleryAndATapOpensTheCropper() {
        // Gallery row 1.
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL);
        // Gallery row 2; its URI is what the cropper must receive.
        Uri second = putInGallery("dial.jpg", 30, 40, ExifInterface.ORIENTATION_NORMAL);
        AdvanceSettingsActivity2 settings = openAdvanceSettings();

        // The controller is kept so that the activity can be fetched again after the permission
        // result.
        ActivityController<AppBackgroundImageActivity> screen = pickerScreen(settings);
        AppBackgroundImageActivity picker = screen.get();
        // Without the permission, the picker requests it on creation and lists nothing until it is
        // granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, ((GridView) picker.findViewById(R.id.app_background_image_grid_view)).getAdapter().getCount());
        grantStorage();                                                   // the user allows
        // The granted result is handed in directly, as the system dialog would deliver it.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the gallery loading posted to the main looper.
        idle(10);
        picker = screen.get();                                            // the same screen, made anew
        GridView grid = picker.findViewById(R.id.app_background_image_grid_view);
        // Both rows are listed, and each cell gets a thumbnail delivered through Picasso.
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(shown((ImageView) grid.getChildAt(i).findViewById(R.id.app_background_image_activity_grid_image)));
        }
        // Position 1 is the second row, so the cropper's imageUri must be that row's URI.
        shadowOf(grid).performItemClick(1);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(AppBackgroundImageCropperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(second.toString(), crop.getStringExtra("imageUri"));
        picker.findViewById(R.id.appBackgroundImage_toolbar_back_button).performClick();
        // Back finishes the picker with no chosen image.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void cropperShowsTheTurnedImageZoomsPansAndSaveMakesItTheBackground() {
        // A 40 x 30 landscape JPEG whose EXIF marks a 90-degree turn.
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_ROTATE_90);
        grantStorage();
        AdvanceSettingsActivity2 settings = openAdvanceSettings();
        AppBackgroundImageActivity picker = openPicker(settings);
        AppBackgroundImageCropperActivity cropper = openCropper(picker, 0);
        PhotoView photoView = cropper.findViewById(R.id.app_background_image_cropper_activity_photo_view);

        // shown waits for the load and returns the bitmap first decoded from the file.
        Bitmap image = shown(photoView);
        assertEquals(40, image.getWidth());                               // the JPEG, turned upright
        // The drawable is portrait 3:4: the upright 30 x 40 image scaled by 24 to the screen's 720
        // px width gives 720 x 960.
        assertEquals(720, photoView.getDrawable().getIntrinsicWidth());
        assertEquals(960, photoView.getDrawable().getIntrinsicHeight());
        // The fingers spread from 200 to 600 px apart, so the image grows past the view on both
        // axes.
        pinch(photoView, 100, 300);
        RectF zoomed = photoView.getDisplayRect();
        assertTrue(zoomed.width() > photoView.getWidth() && zoomed.height() > photoView.getHeight());
        // Moving right and down raises the image's left and top edges while the zoom stays.
        drag(photoView, 150, 100);
        RectF panned = photoView.getDisplayRect();
        assertEquals(zoomed.width(), panned.width(), 0.5f);
        assertTrue(panned.left > zoomed.left && panned.top > zoomed.top);

        cropper.findViewById(R.id.appBackgroundImageCroper_save_button).performClick();
        // Saving leaves the displayed rectangle where the drag left it.
        assertEquals(panned, photoView.getDisplayRect());                 // saved as shown
        // The file is written at the view's size, whatever the zoom.
        assertSize(photoView.getWidth(), photoView.getHeight(), background);
        assertTrue(CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate);
        assertTrue(CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate);
        // The cropper finishes on save, the picker finishes on the cropper's result, and the
        // settings screen then finishes with RESULT_OK.
        returnResult(cropper, picker);
        assertTrue(picker.isFinishing());
        returnResult(picker, settings);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void resetDeletesTheStoredImageAndBackCancels() throws IOException {
        // The cropper needs an image to open on.
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL);
        grantStorage();
        // A background from an earlier save, for reset to delete.
        storeBackground(64, 48);
        AppBackgroundImageActivity picker = openPicker(openAdvanceSettings());

        AppBackgroundImageCropperActivity cropper = openCropper(picker, 0);
        // Reset removes the file and raises both flags so that the control screens reload.
        cropper.findViewById(R.id.appBackgroundImageCroper_reset_button).performClick();
        assertFalse(background.exists());
        assertTrue(CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate);
        assertTrue(CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Written again so that Back can be shown to leave the file alone.
        storeBackground(64, 48);
        cropper = openCropper(picker, 0);
        // Back reports RESULT_CANCELED and keeps the file.
        cropper.findViewById(R.id.appBackgroundImageCropper_toolbar_back_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        returnResult(cropper, picker);
        assertFalse(picker.isFinishing());                                // another image can be picked
        assertTrue(background.exists());
    }

    @Test
    public void controlScreensShowTheStoredBackgroundElseTheirOwn() throws IOException {
        // A single winder and a cabinet, each attached at its own device address.
        StandInWinderRadio single = StandInWinderRadio.attach(StandInWinder.single("Bedroom"), "AA:BB:CC:DD:EE:01");
        StandInWinderRadio cabinet = StandInWinderRadio.attach(StandInWinder.cabinet("Closet", 3, 4), "AA:BB:CC:DD:EE:02");

        // With no stored file, both screens fall back to the background_3 resource, which
        // Robolectric records as the bitmap's source.
        assertEquals(R.drawable.background_3, shadowOf(shown(singleBackground(single))).getCreatedFromResId());
        assertEquals(R.drawable.background_3, shadowOf(shown(multiBackground(cabinet))).getCreatedFromResId());

        // A 64-px-wide file that every screen built after this loads instead.
        storeBackground(64, 48);
        // singleBackground and multiBackground build a new screen on each call, so these reads see
        // the file just written.
        assertEquals(64, shown(singleBackground(single)).getWidth());
        assertEquals(64, shown(multiBackground(cabinet)).getWidth());
    }

    @Test
    public void showCroppedCameraRollAndTestScreensShowTheirImages() throws IOException {
        // Only dial.jpg is 24 px wide, so the camera-roll check below can tell which of the two
        // images it shows.
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL);
        putInGallery("dial.jpg", 24, 36, ExifInterface.ORIENTATION_NORMAL);
        storeBackground(64, 48);

        // dirPath is the directory holding profile.jpeg.
        Intent intent = new Intent(context, ShowCroppedImageActivity.class).putExtra("dirPath", background.getParent());
        ShowCroppedImageActivity cropped = Robolectric.buildActivity(ShowCroppedImageActivity.class, intent).setup().get();
        idle(10);
        assertEquals(64, ((BitmapDrawable) ((ImageView) cropped.findViewById(R.id.showCroppedImage_imageView)).getDrawable()).getBitmap().getWidth());

        ActivityController<AccessCameraRollTest> cameraRoll = Robolectric.buildActivity(AccessCameraRollTest.class).setup();
        grantStorage();                                                   // granted in the system dialog
        // Request code 1 and the granted result are handed to the screen directly.
        cameraRoll.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(10);
        // A width of 24 means the screen shows dial.jpg.
        assertEquals(24, shown(cameraRoll.get().findViewById(R.id.photo_view)).getWidth());

        PhotoViewTestActivity photoViewTest = Robolectric.buildActivity(PhotoViewTestActivity.class).setup().get();
        // PhotoViewTestActivity's bitmap comes straight from the background_3 resource.
        assertEquals(R.drawable.background_3, resourceOf(((ImageView) photoViewTest.findViewById(R.id.photo_view)).getDrawable()));
        PicassoTestActivity picassoTest = Robolectric.buildActivity(PicassoTestActivity.class).setup().get();
        assertEquals(R.drawable.background_3, shadowOf(shown(picassoTest.findViewById(R.id.test_image_view))).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ rules and branches

    /** The stored image keeps its file name: the flags make a control screen drop Picasso's copy once. */
    @Test
    public void aSavedBackgroundShowsWhenTheControlScreenComesBack() throws IOException {
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL);
        grantStorage();
        // The control screen opens on this 64-px file.
        storeBackground(64, 48);
        ActivityController<SingleWinderControlActivity2> single = singleScreen(
                StandInWinderRadio.attach(StandInWinder.single("Bedroom"), "AA:BB:CC:DD:EE:01"));
        ImageView view = single.get().findViewById(R.id.single_winder_control_background_image_view);
        assertEquals(64, shown(view).getWidth());
        // Stopped but not destroyed, so coming back goes through restart and resume.
        single.pause().stop();

        AppBackgroundImageCropperActivity cropper = openCropper(openPicker(openAdvanceSettings()), 0);
        // Waits until the cropper holds its image, so that save has something to draw.
        shown((ImageView) cropper.findViewById(R.id.app_background_image_cropper_activity_photo_view));
        cropper.findViewById(R.id.appBackgroundImageCroper_save_button).performClick();
        // On resume the single screen sees its raised flag, reloads the now 720-px-wide file and
        // clears its flag; the multi flag stays raised because no multi screen resumed.
        single.restart().start().resume();
        assertEquals(720, shown(view).getWidth());
        assertFalse(CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate);
        assertTrue(CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate);
    }

    /** Unzoomed, a landscape image is scaled to the view's height before saving, so it fills the view. */
    @Test
    public void saveFillsTheViewWithAnImageThatDoesNotCoverIt() {
        // A 40 x 30 landscape image in a portrait view.
        putInGallery("beach.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL);
        grantStorage();
        AppBackgroundImageCropperActivity cropper = openCropper(openPicker(openAdvanceSettings()), 0);
        PhotoView photoView = cropper.findViewById(R.id.app_background_image_cropper_activity_photo_view);
        shown(photoView);
        RectF fitted = photoView.getDisplayRect();
        // Fitted to the width, a 4:3 image is shorter than the view, which leaves bands above and
        // below it.
        assertTrue(fitted.height() < photoView.getHeight());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cropper);     // the screen turned off and on
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cropper);

        // Save first scales the image to the view's height: for a height H the image becomes 4H/3
        // wide, wider than the view, and it keeps its horizontal centre.
        cropper.findViewById(R.id.appBackgroundImageCroper_save_button).performClick();
        RectF saved = photoView.getDisplayRect();
        assertEquals(0, saved.top, 0.5f);
        assertEquals(photoView.getHeight(), saved.bottom, 0.5f);
        assertEquals(fitted.centerX(), saved.centerX(), 0.5f);
        // Written at the view's size, with no empty band.
        assertSize(photoView.getWidth(), photoView.getHeight(), background);
    }

    /** After an earlier refusal the picker explains first; its OK asks again. */
    @Test
    public void pickerExplainsBeforeAskingAgain() {
        // Marks the permission as refused before, so the picker shows its explanation instead of
        // requesting.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        AppBackgroundImageActivity picker = openPicker(openAdvanceSettings());
        assertNull(shadowOf(picker).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // OK on the explanation triggers the request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(picker).getLastRequestedPermission().requestedPermissions);
    }

    // ------------------------------------------------------------------ helpers

    /** A JPEG file of that size and EXIF orientation, listed in the gallery; returns its media URI. */
    private Uri putInGallery(String name, int width, int height, int orientation) {
        // One file per name: putting the same name twice overwrites the file and adds a second
        // row.
        File file = new File(context.getExternalFilesDir(null), name);
        try {
            // The bitmap is written first, and the orientation is then set on the written file,
            // since the bitmap carries none.
            writeJpeg(file, width, height);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            // Wrapped so that callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        ContentResolver resolver = context.getContentResolver();
        // Gallery records the path and returns the new row's URI.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the file's bytes as the image's content: a provider's file descriptor cannot be closed
        // under Robolectric on Java 17 without --add-opens java.base/java.io
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            try {
                // Each open of the URI gets a new stream on the file.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The URI that the picker later hands the cropper as imageUri.
        return uri;
    }

    /** A background saved earlier, as the cropper leaves it. */
    private void storeBackground(int width, int height) throws IOException {
        // Only the size matters here: the pixels are blank.
        writeJpeg(background, width, height);
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, compressed at JPEG quality 90; only its
            // dimensions are checked later.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void grantStorage() {
        // Granted on the application, so the activities' permission checks pass and no request is
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The settings a logged-in control screen opens; it reads what the winder reported. */
    private static AdvanceSettingsActivity2 openAdvanceSettings() {
        // These static fields must hold the winder's values before setup, because the screen reads
        // them while it is created.
        WinderSettingContent.turnsPerCycle = "25";
        WinderSettingContent.cyclePausingTime = "3";
        WinderSettingContent.programDuration = "6";
        return Robolectric.buildActivity(AdvanceSettingsActivity2.class).setup().get();
    }

    private static AppBackgroundImageActivity openPicker(AdvanceSettingsActivity2 settings) {
        // The picker activity built from the settings screen's request.
        return pickerScreen(settings).get();
    }

    private static ActivityController<AppBackgroundImageActivity> pickerScreen(AdvanceSettingsActivity2 settings) {
        // The tap starts the picker for a result; that intent is reused so the picker gets the
        // same extras and its result can later be matched.
        settings.findViewById(R.id.advanceSettings2_select_background_button).performClick();
        return Robolectric.buildActivity(AppBackgroundImageActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup();
    }

    private static AppBackgroundImageCropperActivity openCropper(AppBackgroundImageActivity picker, int position) {
        // Clicking a cell starts the cropper for a result, with that row's imageUri.
        shadowOf((GridView) picker.findViewById(R.id.app_background_image_grid_view)).performItemClick(position);
        return Robolectric.buildActivity(AppBackgroundImageCropperActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // A result is handed on only after the screen has finished.
        assertTrue(from.isFinishing());
        // Passing the screen's own starting intent lets Robolectric match it to the request code
        // it was started with.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The control screen as BluetoothScanActivity2 starts it for that winder. */
    private ActivityController<SingleWinderControlActivity2> singleScreen(StandInWinderRadio radio) {
        // The same extras the scan screen passes: origin, device and name.
        Intent intent = new Intent(context, SingleWinderControlActivity2.class)
                .putExtra("parentVC", "From_Activity_BluetoothScanActivity")
                .putExtra("btDevice", radio.device)
                .putExtra("winderName", radio.device.getName());
        // Built through create, start and resume, so the background load begins.
        return Robolectric.buildActivity(SingleWinderControlActivity2.class, intent).setup();
    }

    private ImageView singleBackground(StandInWinderRadio radio) {
        return singleScreen(radio).get().findViewById(R.id.single_winder_control_background_image_view);
    }

    private ImageView multiBackground(StandInWinderRadio radio) {
        // Unlike the single screen, no parentVC extra is given.
        Intent intent = new Intent(context, MultiWinderControlActivity2.class)
                .putExtra("btDevice", radio.device)
                .putExtra("winderName", radio.device.getName());
        return Robolectric.buildActivity(MultiWinderControlActivity2.class, intent).setup().get()
                .findViewById(R.id.multi_winder_control_background_image_view);
    }

    /** Waits for Picasso to deliver into the view; returns the bitmap it was made from. */
    private static Bitmap shown(ImageView view) {
        // Up to ten seconds of wall time, since Picasso decodes off the main thread.
        long deadline = System.currentTimeMillis() + 10_000;
        // Keeps waiting until the view holds Picasso's own drawable class, matched by name; an
        // empty view or a placeholder keeps the loop running.
        while ((view.getDrawable() == null || !view.getDrawable().getClass().getName().endsWith("PicassoDrawable"))
                && System.currentTimeMillis() < deadline) {
            // The real sleep lets Picasso's worker finish; idling the looper then runs the
            // delivery posted to the main thread.
            SystemClock.sleep(5);
            idle(10);
        }
        // If time ran out, this cast or the getBitmap call fails on whatever the view holds.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Robolectric records the source of each scaled or copied bitmap; walking back reaches the
        // first decode, e.g. the 40-px-wide JPEG behind a 720 x 960 display copy.
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        return bitmap;
    }

    private static int resourceOf(Drawable drawable) {
        // The resource id Robolectric recorded when the bitmap was decoded.
        return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    private static void assertSize(int width, int height, File jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the JPEG header; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        // Compared as "WxH" strings so that a failure shows both dimensions.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    /** Two fingers on the view's centre move apart from 2 x from to 2 x to pixels. */
    private static void pinch(View view, int from, int to) {
        // The view's centre, which both fingers straddle.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The first finger lands left of the centre at the starting half-span.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - from, y, 0));
        // The second finger, pointer index 1, lands mirrored right of the centre.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
        for (int step = 1; step <= 10; step++) {
            // The half-span grows in ten integer steps: for pinch(view, 100, 300) it goes 120, 140
            // and so on up to 300, so the fingers end 600 px apart.
            touch(view, down, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10);
        }
        // The second finger lifts first; the final up then ends the gesture at the full span.
        touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x - to, y, 0));
    }

    private static void touch(View view, long down, int action, float x, float y, int halfSpan) {
        // Two fingers with ids 0 and 1, placed symmetrically about (x, y).
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? x - halfSpan : x + halfSpan;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long time = SystemClock.uptimeMillis();
        // Two pointers with no meta or button state and a precision of 1; device, edge flags,
        // source and flags are all 0. The shared down time ties every event to one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger moves by (dx, dy) pixels. */
    private static void drag(View view, int dx, int dy) {
        // The drag starts at the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, each a tenth of the way; e.g. drag(view, 150, 100) first
            // moves 15 px right and 10 px down from the centre.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        // The finger lifts at the end point, 120 ms after touching down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void idle(long millis) {
        // Advances Robolectric's main-looper clock, running each task that falls due within that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
