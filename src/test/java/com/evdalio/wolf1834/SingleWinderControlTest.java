/*
 * Checks both single-winder control screens against a winder session: what they show on connect,
 * that they set the winder's clock, the commands their buttons write, the info-page exchange, the
 * about panel's intents, and how a dropped connection is handled. Paired tests run one shared
 * helper with the label table for each screen. The nine entries of LABELS_2 and LABELS_1 line up,
 * so index 4 onward is always the live status block. Frames sent to the winder are read from
 * s.radio.written, whose first two bytes are the passcode and the command. appStatics resets state
 * shared across the process after each test.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SingleWinderControlActivity2 and SingleWinderControlActivity against the stand-in winder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class SingleWinderControlTest {

    /**
     * The application context, used to read and write the stored user settings and programs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Program, TPD, direction, delay; status, state, turns, direction now or resumes-in, direction when paused. */
    private static final int[] LABELS_2 = {R.id.single_winder_control2_part_A_text_1, R.id.single_winder_control2_part_A_text_2,
            R.id.single_winder_control2_part_A_text_3, R.id.single_winder_control2_part_A_text_4,
            R.id.single_winder_control2_part_B_text_1, R.id.single_winder_control2_part_B_text_2,
            R.id.single_winder_control2_part_B_text_3, R.id.single_winder_control2_part_B_text_4,
            R.id.single_winder_control2_part_B_text_5};
    /**
     * Same order as LABELS_2, so the shared helpers can index both tables alike.
     */
    private static final int[] LABELS_1 = {R.id.single_winder_control_part_A_text_1, R.id.single_winder_control_part_A_text_2,
            R.id.single_winder_control_part_A_text_3, R.id.single_winder_control_part_A_text_4,
            R.id.single_winder_control_part_B_text_1, R.id.single_winder_control_part_B_text_2,
            R.id.single_winder_control_part_B_text_3, R.id.single_winder_control_part_B_text_4,
            R.id.single_winder_control_part_B_text_5};

    @After
    public void appStatics() {
        Global.requestToRestartActivity = false;                       // left set by the screens that returned to the scan screen
        // setDefault(null) restores the zone taken from the system, so a zone set during a test
        // does not carry into the next one.
        TimeZone.setDefault(null);
    }

    @Test
    public void onConnectTheScreenShowsTheWinderSetsItsClockAndLoadsTheStoredSettings() {
        ArrayList<UserSetting> stored = new ArrayList<>();
        // A stored setting for the session's address in the success login state, so the test can
        // see that opening the screen resets it.
        stored.add(new UserSetting(WinderSession.ADDRESS, 1, WinderSession.PASSWORD, "", "", 0, UserSetting.C_loginState_Success, "", ""));
        Utils.saveUserSettings(app, stored);
        WinderSession.afternoon();
        WinderSession s = WinderSession.newer();

        assertEquals("Daily Winder", text(s.control, R.id.singleWinderControl2_toolbar_title));
        assertEquals(Arrays.asList("Program: Daily", "TPD: 650", "Direction: Clockwise", "Delay: 0 hr", "Status: Off", "", "", "", ""),
                labels(s.control, LABELS_2));
        ImageView picture = s.control.findViewById(R.id.singleWinderControl2_winderIcon_imageView);
        // The shadow of the drawable records the resource it was created from, here the
        // single-winder picture.
        assertEquals(R.drawable.winder_1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("FMW Ver: 4", text(s.control, R.id.textView_firmware_version));
        assertClockSet(s);
        assertEquals(UserSetting.C_loginState_Unknown, Utils.loadUserSettings(app).get(0).loginState);   // each opening logs out
        assertEquals(10, Utils.loadWinderPrograms(app).size());                                            // none stored: the defaults
        assertEquals("Watch9", Utils.loadWinderPrograms(app).get(9).rotationProgramName);
    }

    @Test
    public void theOlderScreenShowsTheWinderAndSetsItsClock() {
        WinderSession.afternoon();
        WinderSession older = WinderSession.older();
        assertEquals("Daily Winder", text(older.control, R.id.singleWinderControl_toolbar_title));
        assertEquals(Arrays.asList("Program: Daily", "TPD: 650", "Direction: Clockwise", "Delay: 0 hr", "Status: Off", "", "", "", ""),
                labels(older.control, LABELS_1));
        assertClockSet(older);
    }

    private static void assertClockSet(WinderSession s) {
        Calendar now = Calendar.getInstance();
        // Both values are seconds since midnight. floorMod handles a wrap past midnight: sent
        // 86390 and then 5 give (5 - 86390) mod 86400 = 15, within the 60 s allowed.
        int sent = s.winder.hour * 3600 + s.winder.minute * 60 + s.winder.second;
        int then = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue("clock " + sent + " vs " + then, Math.floorMod(then - sent, 24 * 3600) < 60);
    }

    @Test
    public void startStopAndStartWithDelaySendTheirCommandsAndTheNextFramesShowTheWinder() {
        WinderSession s = WinderSession.newer();
        s.logIn();
        s.winder.heads[0].delayHours = 1;                              // the winder's program has a 1 h delay
        runStartStopAndDelay(s, R.id.single_winder_control2_start_button, R.id.single_winder_control2_start_with_delay_button,
                R.id.single_winder_control2_stop_button, LABELS_2);
    }

    @Test
    public void theOlderScreenStartsStopsAndStartsWithDelay() {
        WinderSession s = WinderSession.older();
        s.logIn();
        s.winder.heads[0].delayHours = 1;
        runStartStopAndDelay(s, R.id.single_winder_control_start_button, R.id.single_winder_control_start_with_delay_button,
                R.id.single_winder_control_stop_button, LABELS_1);
    }

    /**
     * Start, start-with-delay and stop are tested in sequence on one session, each followed by 1 s
     * for the winder's next frame to update the labels.
     */
    private static void runStartStopAndDelay(WinderSession s, int start, int startWithDelay, int stop, int[] ids) {
        s.control.findViewById(start).performClick();
        assertCommand(s, 0x0B);
        WinderSession.idle(1000);
        // Current TPD reads 1 after one second of rotating, while the header keeps the program's
        // values, including the 1 h delay.
        assertEquals(Arrays.asList("Program: Daily", "TPD: 650", "Direction: Clockwise", "Delay: 1 hr", "Status: On",
                "Current State: Rotating", "Current TPD: 1", "Direction of Rotation: Clockwise", ""), labels(s.control, ids));

        s.control.findViewById(startWithDelay).performClick();
        assertCommand(s, 0x0C);
        WinderSession.idle(1000);                                      // 7200 half seconds, one second gone
        // 3600 s less one elapsed second shows as 0 hr 59 min 59 sec. subList(4, 9) picks the five
        // status labels.
        assertEquals(Arrays.asList("Status: On", "Current State: Pause", "Current TPD: 650", "Resumes In: 0 hr 59 min 59 sec",
                "Direction of Rotation: Clockwise"), labels(s.control, ids).subList(4, 9));

        s.control.findViewById(stop).performClick();
        assertCommand(s, 0x0A);
        WinderSession.idle(1000);
        // After stop only the status label keeps text; the other four are cleared.
        assertEquals(Arrays.asList("Status: Off", "", "", "", ""), labels(s.control, ids).subList(4, 9));
    }

    /** The last frame written is a direct command: the passcode code the winder reported, then cmd. */
    private static void assertCommand(WinderSession s, int cmd) {
        byte[] last = s.radio.written.get(s.radio.written.size() - 1);
        // The passcode is narrowed to a byte as the frame stores it, and only the first two bytes
        // of the frame are compared.
        assertArrayEquals(new byte[] {(byte) s.winder.passcode, (byte) cmd}, Arrays.copyOf(last, 2));
    }

    @Test
    public void theWindersRequestForItsRotationInfoPageIsAnsweredAndTheScreenWaitsForIt() {
        WinderSession s = WinderSession.newer();
        View back = s.control.findViewById(R.id.singleWinderControl2_toolbar_back_button);
        s.winder.infoPage = true;                                      // the winder shows its info page and asks (byte 8 0x40)
        WinderSession.idle(1000);
        // The answer is the frame with command 0x19, and back is hidden while the screen waits.
        assertCommand(s, 0x19);
        assertEquals(View.INVISIBLE, back.getVisibility());
        // The wait is shown through the screen's field named progressDialog, read by reflection.
        Dialog progress = ReflectionHelpers.getField(s.control, "progressDialog");
        assertTrue(progress.isShowing());
        WinderSession.idle(1000);                                      // the next frame reports the rotation page (0x80)
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    @Test
    public void theAboutPanelsEmailPhoneAndWebRowsOpenTheirIntents() {
        WinderSession s = WinderSession.newer();
        View panel = s.control.findViewById(R.id.singleWinderControl2_linearLayout_about);
        // The about panel stays invisible until its toolbar button is pressed.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        s.control.findViewById(R.id.singleWinderControl2_toolbar_about_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        int[] rows = {R.id.textView_email, R.id.textView_phone, R.id.textView_website};
        // The expected action and data for each row, in the same order as rows.
        String[][] opens = {{Intent.ACTION_SENDTO, "mailto:" + Message.C_Wolf_Email},
                {Intent.ACTION_DIAL, "tel:" + Message.C_Wolf_Phone_For_Dial}, {Intent.ACTION_VIEW, Message.C_Wolf_Contact_URL}};
        for (int i = 0; i < rows.length; i++) {
            s.control.findViewById(rows[i]).performClick();
            // The intents are read from the application's shadow, where each row's click is
            // expected to start them.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opens[i][0], intent.getAction());
            assertEquals(opens[i][1], intent.getDataString());
        }
    }

    @Test
    public void aDroppedConnectionIsReconnectedByAddressAndBackLeavesForTheScanScreen() {
        WinderSession s = WinderSession.newer();
        dropAndReconnect(s, LABELS_2);
        leave(s, R.id.singleWinderControl2_toolbar_back_button);
    }

    @Test
    public void theOlderScreenReconnectsAfterADropAndLeavesOnBack() {
        WinderSession s = WinderSession.older();
        dropAndReconnect(s, LABELS_1);
        leave(s, R.id.singleWinderControl_toolbar_back_button);
    }

    @Test
    public void whenTheWinderIsOutOfReachAfterADropTheScreenReturnsToTheScanScreen() {
        WinderSession s = WinderSession.newer();
        // Out of reach means the radio neither advertises nor answers, so the reconnect scan finds
        // nothing.
        s.radio.advertising = false;
        s.radio.answering = false;
        shadowOf(BluetoothConnectionManager.bluetoothGatt).notifyDisconnection(WinderSession.ADDRESS);
        // At 29 s the screen is still scanning; by 31 s it has finished and set the flag that
        // restarts the scan screen.
        WinderSession.idle(29_000);
        assertFalse(s.control.isFinishing());                          // scanning for it for 30 s
        WinderSession.idle(2000);
        assertTrue(s.control.isFinishing());
        assertTrue(Global.requestToRestartActivity);
    }

    /** The gatt the screen handed to BluetoothConnectionManager loses its connection. */
    private static void dropAndReconnect(WinderSession s, int[] ids) {
        // The dropped gatt is kept so the test can check that it was closed and later replaced.
        BluetoothGatt dropped = BluetoothConnectionManager.bluetoothGatt;
        ShadowBluetoothGatt shadow = shadowOf(dropped);
        shadow.notifyDisconnection(WinderSession.ADDRESS);
        // 100 ms is enough for the screen to react to the drop with its reconnect message.
        WinderSession.idle(100);
        Dialog dialog = ReflectionHelpers.getField(s.control, "dialog");
        assertTrue(dialog.isShowing());
        assertEquals("Reconnecting...", ((TextView) dialog.findViewById(R.id.textView_1)).getText().toString());
        assertTrue(shadow.isClosed());
        WinderSession.idle(8000);                                      // scan, connect, services, 6 s until the buttons
        assertFalse(dialog.isShowing());
        s.winder.heads[0].on = true;                                   // frames of the new connection reach the screen
        WinderSession.idle(1000);
        assertEquals("Status: On", labels(s.control, ids).get(4));
        // The manager must now hold a different gatt object from the new connection.
        assertTrue(BluetoothConnectionManager.bluetoothGatt != dropped);
    }

    private static void leave(WinderSession s, int backButton) {
        // The gatt is captured before back, because the screen is expected to close it on leaving.
        BluetoothGatt gatt = BluetoothConnectionManager.bluetoothGatt;
        s.control.findViewById(backButton).performClick();
        assertTrue(s.control.isFinishing());
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(Global.requestToRestartActivity);                   // the scan screen below restarts its scan
        // No frame may be written in the 2 s after leaving, which shows that no reconnect was
        // attempted.
        int written = s.radio.written.size();
        WinderSession.idle(2000);
        assertEquals(written, s.radio.written.size());                 // and no reconnect
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The labels as shown; the program name cut at its padding, as Utils.getPlainProgramName reads it. */
    private static List<String> labels(Activity activity, int[] ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(Utils.getPlainProgramName(text(activity, id)));
        }
        return labels;
    }
}
