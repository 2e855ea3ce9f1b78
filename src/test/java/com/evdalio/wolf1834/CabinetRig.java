/*
 * Builds a Robolectric scene around a StandInWinder cabinet joined to a StandInWinderRadio, then
 * drives screens by hand the way the system would. The constructor resets process-wide state and
 * prepares the winder. openFromScan, multi1 and multi2 walk from a scan screen to a logged-in
 * control screen. open, child, logIn and back copy the activity stack: a parent is stopped while
 * its child runs, and gets the child's result when the child ends. Time moves only through idle,
 * so posted replies and delayed steps run only during the helpers' fixed pauses. commands reads
 * the frames the radio recorded.
 */
package com.evdalio.wolf1834;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's way to a stand-in cabinet (rows x cols modules, password 1234): a scan screen lists it,
 * a tap opens the control screen (MultiWinderControlActivity2 from BluetoothScanActivity2, or
 * MultiWinderControlActivity from BluetoothScanActivity), the passcode screen logs in. Screens a
 * control screen opens are built from the intent it started; the opener is stopped meanwhile and
 * gets the result when the screen finishes, as the system does. For Robolectric tests with
 * {@code @Config(sdk = 35, application = BluetoothConnectionManager.class)}.
 */
final class CabinetRig {
    /**
     * The address the radio is attached under, which the scan screen lists.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    /**
     * Set on the winder and typed by logIn in multi1 and multi2, so those logins always succeed.
     */
    static final int PASSWORD = 1234;

    /**
     * Tests change its fields, such as heads, iMode and testMode, before or between screen steps
     * and read them back afterwards.
     */
    final StandInWinder winder;
    /**
     * Its written list keeps every frame the app sent, in order; commands and the tests read it.
     */
    final StandInWinderRadio radio;

    CabinetRig(int rows, int cols) {
        // Robolectric does not start content providers on its own, so Picasso's provider is
        // registered here for any screen that calls into Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Bluetooth is prepared the same way single-winder tests prepare it, before any screen
        // starts.
        WinderSession.bluetoothReady();
        Global.requestToRestartActivity = false;            // process-wide flags as a fresh start has them
        // Static fields outlive a test in the same JVM, so a request value left by an earlier test
        // is cleared here.
        WinderBluetoothRequest.request = 0;
        winder = StandInWinder.cabinet("Cabinet", rows, cols);
        winder.usePassword(PASSWORD);
        // Attached last, once the cabinet already holds its password.
        radio = StandInWinderRadio.attach(winder, ADDRESS);
    }

    /** Scan screen lists the cabinet, a tap connects; the control screen it opens about 1 s later. */
    <T extends Activity> ActivityController<T> openFromScan(Class<? extends Activity> scanScreen, Class<T> control) {
        // setup() runs create, start and resume, so the scan begins at once.
        Activity scan = Robolectric.buildActivity(scanScreen).setup().get();
        // One second of looper time lets the scan report the cabinet before its grid cell is
        // tapped.
        idle(1000);
        ((GridView) scan.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // Three seconds cover the connection and the delayed start of the control screen, so the
        // intent is already recorded when child reads it.
        idle(3000);
        // child fails unless the last started screen is of class control.
        return child(scan, control);
    }

    /** MultiWinderControlActivity2 logged in on the passcode screen it opens, start-up sequence run. */
    ActivityController<MultiWinderControlActivity2> multi2() {
        ActivityController<MultiWinderControlActivity2> multi = openFromScan(BluetoothScanActivity2.class, MultiWinderControlActivity2.class);
        // Gives the control screen time to start the passcode screen before logIn looks for it.
        idle(1500);
        logIn(multi, PASSWORD);
        // Six seconds after the passcode result let the control screen's start-up exchange with
        // the cabinet finish.
        idle(6000);
        return multi;
    }

    /** MultiWinderControlActivity after its start-up reads; the first tap on button asks for the passcode. */
    ActivityController<MultiWinderControlActivity> multi1(int button) {
        ActivityController<MultiWinderControlActivity> multi = openFromScan(BluetoothScanActivity.class, MultiWinderControlActivity.class);
        // The first control screen does its start-up reads before any button asks for the
        // passcode.
        idle(5000);
        // This first tap on the button does not open its page; it starts the passcode screen that
        // logIn then handles.
        multi.get().findViewById(button).performClick();
        logIn(multi, PASSWORD);
        // The tests open the button's page themselves afterwards with open, by a second tap.
        idle(1000);
        return multi;
    }

    /** On the passcode screen parent has opened: password typed, result back to parent. */
    static Activity logIn(ActivityController<? extends Activity> parent, int password) {
        // The parent is stopped first, as it would be once a screen covered it, so back can
        // restart it later.
        parent.pause().stop();
        // getNextStartedActivity removes the intent it returns, so a later child call sees only
        // screens started after this one.
        Intent asked = shadowOf(parent.get()).getNextStartedActivity();
        // Each generation of control screen has its own passcode screen, and each passcode screen
        // has its own button ids.
        Class<? extends Activity> screen = parent.get() instanceof MultiWinderControlActivity2 ? PasscodeActivity2.class : PasscodeActivity.class;
        if (asked == null || !screen.getName().equals(asked.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + asked);
        }
        // The screen is built from the started intent, so it sees the parent's extras and its
        // result can be matched to the parent's request.
        Activity passcode = Robolectric.buildActivity(screen, asked).setup().get();
        String prefix = passcode instanceof PasscodeActivity2 ? "passcode2_button_" : "passcode_button_";
        // The password is zero-padded to four digits: 1234 taps buttons 1, 2, 3, 4, and 7 would
        // tap 0, 0, 0, 7.
        for (char digit : String.format("%04d", password).toCharArray()) {
            passcode.findViewById(passcode.getResources().getIdentifier(prefix + digit, "id", passcode.getPackageName())).performClick();
        }
        // One second lets the screen check the code and finish.
        idle(1000);
        // The result is handed back only when the screen finished; after a wrong code the parent
        // stays stopped and the returned screen can still be inspected.
        if (passcode.isFinishing()) {
            back(parent, passcode);
        }
        return passcode;
    }

    /** Parent's button opens a screen: parent stopped, the screen built from the intent it started. */
    static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> parent, int button, Class<T> screen) {
        // The click comes before the stop, as on a device, so the parent starts the screen while
        // it is still resumed.
        parent.get().findViewById(button).performClick();
        parent.pause().stop();
        return child(parent.get(), screen);
    }

    /** The screen parent started last, which must be expected, created and resumed. */
    static <T extends Activity> ActivityController<T> child(Activity parent, Class<T> expected) {
        // The newest recorded start is taken and removed; a tap that opened nothing gives null and
        // fails with the message below.
        Intent next = shadowOf(parent).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        // Returns the controller, so tests can drive the child's lifecycle themselves, such as
        // pause, stop and restart.
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** child has finished: parent comes back to the front and gets child's result. */
    static void back(ActivityController<? extends Activity> parent, Activity child) {
        // restart moves the stopped parent back to started, so the result arrives before onResume,
        // in the same order the system uses.
        parent.restart();
        // Robolectric matches the child's starting intent to the parent's request, then calls the
        // parent's onActivityResult with the child's code and data.
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    /** Taps save, then Confirm, the only entry of the dialog it opens; the screen finishes. */
    static void saveAndConfirm(Activity screen, int saveButton) {
        screen.findViewById(saveButton).performClick();
        // The save tap must open an AlertDialog as the latest dialog; any other dialog type fails
        // the cast.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 0 must read Confirm, so a changed option list fails here and not at some later
        // assertion.
        if (!"Confirm".equals(options.getAdapter().getItem(0))) {
            throw new AssertionError("no Confirm entry");
        }
        options.performItemClick(null, 0, 0);
        // Confirm must finish the screen straight away, with no looper time, before back hands its
        // result to the parent.
        if (!screen.isFinishing()) {
            throw new AssertionError(screen.getClass().getSimpleName() + " stays after Confirm");
        }
    }

    /** Command codes (byte 2 of each non-direct frame) the cabinet got, oldest first. */
    List<Integer> commands() {
        // An empty list means the radio recorded no frames.
        List<Integer> codes = new ArrayList<>();
        for (byte[] frame : radio.written) {
            // The & 0xFF turns the signed byte into 0 to 255: a byte of -109 gives 147, which is
            // 0x93.
            codes.add(frame[2] & 0xFF);
        }
        return codes;
    }

    /** The texts of the views with these ids in an activity, dialog or view, joined by spaces. */
    static String texts(Object screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Anything that is not an Activity or a Dialog is cast to View, so a list row can be
            // passed in; any other object throws ClassCastException.
            View view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                    : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
            // A space goes only between texts: "9:30 PM" and "11:15 PM" give "9:30 PM 11:15 PM".
            // Every id must name a TextView.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) view).getText());
        }
        return texts.toString();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due;
        // idle(0) runs only the tasks due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
