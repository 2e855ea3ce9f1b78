/*
 * Test helper that drives the app from the landing screen through scanning and connecting to a
 * single StandInWinder, then leaves the scan and control activities for a test to inspect. The
 * constructor does everything in a fixed order: Bluetooth and permission setup, the winder's
 * password, attaching the radio at ADDRESS, then taps with main-looper idling between them so the
 * winder's timed frames arrive. The static helpers start activities from intents, type digits and
 * advance the looper, and tests can also use them on their own.
 */
package com.evdalio.wolf1834;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's way to a stand-in single winder ("Daily Winder", password 1234): the app starts
 * (LandingActivity), the scan screen lists the winder, a tap connects and opens the control screen.
 * newer(): BluetoothScanActivity2 -> SingleWinderControlActivity2, which asks for the passcode by
 * itself; older(): BluetoothScanActivity -> SingleWinderControlActivity. logIn() types the
 * password on the passcode screen and hands its result back. For Robolectric tests with
 * {@code @Config(sdk = 35, application = BluetoothConnectionManager.class)}.
 */
final class WinderSession {

    static final String ADDRESS = "00:11:22:33:44:55";
    static final int PASSWORD = 1234;

    /** Sets the default zone to one where it is now 14:xx, so a 12-hour clock would read 2. Undo with TimeZone.setDefault(null). */
    static void afternoon() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For a UTC hour of 9 the format gives "GMT+5", so local time is 14:xx; since the UTC hour
        // is 0 to 23, the offset stays between GMT-9 and GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
    }

    final StandInWinder winder = StandInWinder.single("Daily Winder");
    final StandInWinderRadio radio;
    final Activity scan;
    final Activity control;

    static WinderSession newer() {
        return new WinderSession(false);
    }

    static WinderSession older() {
        return new WinderSession(true);
    }

    /** Returns about 5 s (winder time) after the tap: the control screen has shown two status frames. */
    private WinderSession(boolean older) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        bluetoothReady();
        Global.requestToRestartActivity = false;                      // a fresh start of the app
        winder.usePassword(PASSWORD);
        // The radio is attached before any activity starts, so the scan screen started below can
        // find the winder at ADDRESS.
        radio = StandInWinderRadio.attach(winder, ADDRESS);

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.Landing_Button_Scan).performClick();
        // The newer path uses the intent the Scan button actually started; for the older path the
        // intent is built by hand because the button does not open BluetoothScanActivity.
        Intent toScan = older ? new Intent(landing, BluetoothScanActivity.class) : shadowOf(landing).getNextStartedActivity();
        scan = start(toScan);
        idle(1000);                                                   // the winder is listed
        ((GridView) scan.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        idle(3000);                                                   // connected, first frame, 1.5 s
        // Robolectric only records started intents, so the control screen is launched here from
        // the intent the scan screen fired after connecting.
        control = start(shadowOf(scan).getNextStartedActivity());
        idle(4000);                                                   // info frame, two status frames
    }

    /** Bluetooth on, location granted, and scans (AsyncTask.execute) run on the main thread. */
    static void bluetoothReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // setDefaultExecutor is hidden from apps and is reached through reflection; with
        // Runnable::run every AsyncTask.execute runs at once on the calling thread.
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
                ClassParameter.from(Executor.class, (Executor) Runnable::run));
    }

    /** Types the right password on the passcode screen and hands its result back: logged in. */
    void logIn() {
        if (control instanceof SingleWinderControlActivity) {         // asks only when a button is pressed
            control.findViewById(R.id.single_winder_control_stop_button).performClick();
        }
        // The newer control screen has already requested the passcode by this point; the older one
        // only does so after the Stop press above.
        Intent asked = shadowOf(control).getNextStartedActivityForResult().intent;
        Activity passcode = start(asked);
        type(passcode, String.valueOf(PASSWORD));
        // Lets timed work posted by the key presses run before the passcode screen's result is
        // read.
        idle(1000);
        // Robolectric does not pass results between activities, so the passcode screen's result
        // code and intent are handed to the control screen's onActivityResult here.
        shadowOf(control).receiveResult(asked, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
    }

    /** Taps the digit keys of PasscodeActivity2 or PasscodeActivity. */
    static void type(Activity passcode, String digits) {
        // Key ids are looked up by name; for example, digit '1' on PasscodeActivity2 resolves the
        // id named passcode2_button_1.
        String prefix = passcode instanceof PasscodeActivity2 ? "passcode2_button_" : "passcode_button_";
        for (char digit : digits.toCharArray()) {
            passcode.findViewById(passcode.getResources().getIdentifier(prefix + digit, "id", passcode.getPackageName())).performClick();
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The class is loaded from the intent's component, so the intent must be explicit; an
            // implicit intent has no component and getClassName fails with a NullPointerException.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs, in order, every task that
        // falls due within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
