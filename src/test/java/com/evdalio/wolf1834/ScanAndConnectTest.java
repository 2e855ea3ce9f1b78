/*
 * Runs both scan screens against winders attached to the Bluetooth radio in setUp, checking what
 * the user sees and where a tap leads. setUp readies Bluetooth and attaches a single winder and a
 * cabinet under two distinct addresses. Each test loops over SCREENS and indexes SCAN_BUTTONS and
 * the expected control screens in that same order. Time passes only through the main looper: idle
 * moves the clock by a duration, and idleUntil measures from a fixed start, so checks land at set
 * seconds of the periodic scan cycle. The grid helpers read labels through the adapter and
 * pictures from the laid-out cells.
 */
package com.evdalio.wolf1834;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both scan screens against the stand-in winders (stubs/test). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class ScanAndConnectTest {

    /** The two scan screens and their scan buttons. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(BluetoothScanActivity2.class, BluetoothScanActivity.class);
    /**
     * Parallel to SCREENS: index 0 is the button on BluetoothScanActivity2, index 1 the toolbar
     * button on BluetoothScanActivity.
     */
    private static final int[] SCAN_BUTTONS = {R.id.bluetoothScan_scan_button, R.id.bluetoothScan_toolbar_scan_button};

    /**
     * Attached anew before each test; tests rename these winders in place and rename them back, so
     * the next pass of a screen loop sees the original names.
     */
    private StandInWinderRadio single;
    private StandInWinderRadio cabinet;

    @Before
    public void setUp() {
        // Picasso initialises through its content provider, and the scan grid loads winder
        // pictures with it; picture() below waits on that loading.
        Robolectric.setupContentProvider(PicassoProvider.class);
        WinderSession.bluetoothReady();
        single = StandInWinderRadio.attach(StandInWinder.single("Bedroom"), "00:11:22:33:44:01");
        cabinet = StandInWinderRadio.attach(StandInWinder.cabinet("Closet", 3, 4), "00:11:22:33:44:02");
    }

    @Test
    public void withBluetoothOffAndNoLocationPermissionTheScreensAsk() {
        // Both refusals are set up together, so each screen must ask to enable Bluetooth and also
        // explain and request coarse location.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("This app needs location access", shadowOf(ask).getTitle().toString());
            // The permission request is only made after the positive button of the explanation
            // dialog is pressed and the looper has run.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(Duration.ofMillis(100));
            assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void periodicScanListsEachValidWinderOnceWithItsNameAndPicture() throws InterruptedException {
        // These extra winders exist only in this test; they sit beside the two from setUp so the
        // list shows that only valid ones appear.
        StandInWinderRadio broken = StandInWinderRadio.attach(StandInWinder.single("Broken"), "00:11:22:33:44:03");
        // For any byte the new value differs from the old: 5 becomes 6, 127 wraps to 1, and -1
        // becomes 0.
        broken.winder.name[13] = (byte) (broken.winder.name[13] % 127 + 1);   // name CRC no longer matches
        StandInWinderRadio.attach(StandInWinder.single("Café"), "00:11:22:33:44:04");   // more bytes than characters: not listed, no crash
        for (int s = 0; s < SCREENS.size(); s++) {
            // BluetoothScanActivity2 is reached through LandingActivity's scan button, using the
            // intent the landing screen started; the other screen is built directly.
            Activity activity = s == 0 ? openScan2FromLanding() : Robolectric.buildActivity(SCREENS.get(s)).setup().get();
            long start = SystemClock.uptimeMillis();   // scans now, stops at 30 s, scans again at 40 s
            // At 2 s the first scan has listed both valid winders.
            idleUntil(start, 2);
            assertEquals(Arrays.asList("Bedroom", "Closet"), listedSorted(activity));   // the broken one is not
            Map<String, Integer> pictures = pictures(activity);
            assertEquals(R.drawable.icon_1, (int) pictures.get("Bedroom"));
            assertEquals(R.drawable.icon_12, (int) pictures.get("Closet"));

            // a winder renamed after the scan shows in the next periodic scan
            idleUntil(start, 32);
            // The rename lands at 32 s, after the first scan stopped at 30 s. At 37 s the list
            // must still show the old name, and only the rescan at 40 s picks up Garage by 42 s.
            cabinet.winder.rename("Garage", cabinet.winder.name[12]);
            idleUntil(start, 37);
            assertEquals(Arrays.asList("Bedroom", "Closet"), listedSorted(activity));
            idleUntil(start, 42);
            assertEquals(Arrays.asList("Bedroom", "Garage"), listedSorted(activity));

            // the scan button, enabled once a scan is over, scans again
            idleUntil(start, 72);
            // Renamed back first, so the manual scan shows Closet and the next screen in the loop
            // starts from the setUp names.
            cabinet.winder.rename("Closet", cabinet.winder.name[12]);
            View scanButton = activity.findViewById(SCAN_BUTTONS[s]);
            assertTrue(scanButton.isEnabled());
            scanButton.performClick();
            idle(Duration.ofSeconds(1));
            assertEquals(Arrays.asList("Bedroom", "Closet"), listedSorted(activity));
        }
    }

    @Test
    public void tappingAWinderConnectsAndOpensItsControlScreen() {
        // Rows follow the order of SCREENS; column 0 is the screen for the single winder, column 1
        // the screen for the cabinet.
        Class<?>[][] opens = {
                {SingleWinderControlActivity2.class, MultiWinderControlActivity2.class},
                {SingleWinderControlActivity.class, MultiWinderControlActivity.class}};
        for (int s = 0; s < SCREENS.size(); s++) {
            Intent intent = tap(SCREENS.get(s), "Bedroom");
            assertEquals(opens[s][0].getName(), intent.getComponent().getClassName());
            // assertSame demands the very device object the radio was attached with, not merely an
            // equal one.
            assertSame(single.device, intent.getParcelableExtra("btDevice"));
            assertEquals(single.winder.advName(), intent.getStringExtra("winderName"));
            assertEquals("From_Activity_BluetoothScanActivity", intent.getStringExtra("parentVC"));

            intent = tap(SCREENS.get(s), "Closet");
            assertEquals(opens[s][1].getName(), intent.getComponent().getClassName());
            assertSame(cabinet.device, intent.getParcelableExtra("btDevice"));
            assertEquals(cabinet.winder.advName(), intent.getStringExtra("winderName"));
        }
        assertEquals(0, single.written.size() + cabinet.written.size());   // the scan screens send no command
    }

    @Test
    public void aWinderThatDoesNotAnswerGivesTheTimeoutMessageAndScanningGoesOn() {
        // The single winder stops answering, so tapping it can only end in a timeout.
        single.answering = false;
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            idle(Duration.ofSeconds(1));
            // Grid order is not fixed, so the position of Bedroom is looked up among the labels
            // before clicking.
            grid(activity).performItemClick(null, labels(activity).indexOf("Bedroom"), 0);
            cabinet.winder.rename("Garage", cabinet.winder.name[12]);       // shows only if scanning resumes
            // After 20 s the screen's dialog must show System_Message_5, whose text is compared
            // through getString rather than a literal.
            idle(Duration.ofSeconds(20));
            Dialog dialog = ReflectionHelpers.getField(activity, "dialog");
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.System_Message_5), ((TextView) dialog.findViewById(R.id.textView_1)).getText().toString());

            // 3 s later the message has closed and scanning has resumed, which the rename to
            // Garage made before the wait proves.
            idle(Duration.ofSeconds(3));
            assertFalse(dialog.isShowing());
            assertEquals(Arrays.asList("Bedroom", "Garage"), listedSorted(activity));
            // Restored so the second screen in the loop starts with Closet again.
            cabinet.winder.rename("Closet", cabinet.winder.name[12]);
        }
    }

    @Test
    public void theBackButtonLeavesTheScanScreen() {
        BluetoothScanActivity2 scan = openScan2FromLanding();
        // The toolbar back button must finish the screen with RESULT_CANCELED.
        scan.findViewById(R.id.bluetoothScan_toolbar_back_button).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    // ---------------------------------------------------------------- helpers

    private static void idle(Duration duration) {
        // Runs every task due on the main looper within the duration and advances the clock by it.
        shadowOf(getMainLooper()).idleFor(duration);
    }

    private static void idleUntil(long start, int seconds) {
        // Turns the absolute target start + seconds into the time still left; for example, start
        // 1000 ms, now 3000 ms and seconds 32 give 30000 ms. Callers therefore ask for increasing
        // targets.
        idle(Duration.ofMillis(start + seconds * 1000L - SystemClock.uptimeMillis()));
    }

    private static BluetoothScanActivity2 openScan2FromLanding() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.Landing_Button_Scan).performClick();
        return Robolectric.buildActivity(BluetoothScanActivity2.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    /** Taps the named winder on a new scan screen and returns the screen it starts. */
    private static Intent tap(Class<? extends Activity> screen, String name) {
        // Each tap uses a fresh screen: 1 s lets the first scan list the winders, then 3 s after
        // the tap lets the connection finish and the next screen start.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        idle(Duration.ofSeconds(1));
        grid(activity).performItemClick(null, labels(activity).indexOf(name), 0);
        idle(Duration.ofSeconds(3));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView1);
    }

    /** The labels the grid shows, in grid order. */
    private static List<String> labels(Activity activity) {
        GridView grid = grid(activity);
        List<String> labels = new ArrayList<>();
        // getView builds a fresh view for every adapter position, so the labels cover all items,
        // not just the cells on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label)).getText().toString());
        }
        return labels;
    }

    private static List<String> listedSorted(Activity activity) {
        List<String> labels = labels(activity);
        // sort(null) uses natural String order, making the comparison independent of grid order.
        labels.sort(null);
        return labels;
    }

    /** Label -> drawable of the picture, for every cell the grid shows. */
    private static Map<String, Integer> pictures(Activity activity) throws InterruptedException {
        // 20 ms of looper time lets the grid lay out its children; unlike labels(), only cells
        // that were laid out are read.
        idle(Duration.ofMillis(20));
        GridView grid = grid(activity);
        Map<String, Integer> cells = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            cells.put(((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString(),
                    picture(cell.findViewById(R.id.grid_item_image)));
        }
        return cells;
    }

    /** The drawable resource Picasso (on its own threads) decoded and put into the image. */
    private static int picture(ImageView image) throws InterruptedException {
        // Picasso decodes on its own threads, so each round sleeps 10 ms of real time and then
        // runs the looper for 20 ms to deliver the result, for at most 500 rounds.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(20));
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {           // fit() scaled the decoded bitmap
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        // The root bitmap of the chain records the drawable resource it was decoded from.
        return shadowOf(bitmap).getCreatedFromResId();
    }
}
