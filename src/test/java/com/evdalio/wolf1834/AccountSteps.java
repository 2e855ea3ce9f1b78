/*
 * Helpers for the password and recovery tests: they drive app screens under Robolectric and put
 * accounts and user links into Firebase. Every wait goes through idle, which advances the main
 * looper's clock, so timed callbacks run without real delay. openControlScreen goes from the scan
 * page to a control screen. logIn must run after it, because it builds the passcode screen that
 * the control screen started and hands that screen's result back to the control screen.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens of the password and recovery tests, and what others left in Firebase. */
final class AccountSteps {

    /**
     * A private constructor, so no instances exist; every member is static.
     */
    private AccountSteps() {
    }

    /** Lets the main looper's clock run. */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types digits one key at a time, as the masked password fields expect. */
    static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            // Each append is a separate text change, so a watcher on the field runs once per
            // digit.
            field.append(String.valueOf(c));
        }
    }

    /** Taps the button, then the first entry ("Save", "Confirm") of the option list it opens. */
    static void tapAndChooseFirstOption(Activity screen, int button) {
        // The option list must be a support AlertDialog. Item 0 is clicked directly on its
        // ListView, and the 100 ms of looper time lets the posted handling finish.
        screen.findViewById(button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle(100);
    }

    /** The message of the newest alert (framework or support). */
    static String alertMessage() {
        // Framework and support alerts both use android.R.id.message for their text, so one lookup
        // serves both.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void tapAlertOk() {
        // button1 is an alert's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(100);
    }

    /** Hands a finished child's result back to the screen that started it for the given request. */
    static void returnTo(Activity parent, Intent request, Activity child) {
        // receiveResult matches the request against what the parent started for result and
        // delivers the child's code and data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The line a screen's own message dialog (layout "dialog") shows, or null when it is hidden. */
    static String dialogText(Dialog dialog) {
        // A hidden dialog gives null rather than its last text, so callers can assert that it was
        // dismissed.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.textView_1)).getText().toString() : null;
    }

    /** An account at the app's common password, its mail link tapped by its owner. */
    static void verifiedAccount(String address) {
        // Signing out right after creating the account leaves no current user when the screen
        // under test starts.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(address, FirebaseUtils.C_UserCommonPassword);
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().setEmailVerified(address, true);
    }

    /** A document of the "U" collection linking the address to a winder serial, as the app writes it. */
    static void linkInDatabase(String address, long serial, boolean valid) {
        // The field names come from FirebaseUtils, so the app's own queries find the document; the
        // firmware version is fixed at "4", and valid is stored in the validity field.
        Map<String, Object> link = new HashMap<>();
        link.put(FirebaseUtils.C_FieldName_EmailAddress, address);
        link.put(FirebaseUtils.C_FieldName_SerialNumber, serial);
        link.put(FirebaseUtils.C_FieldName_FirmwareVersion, "4");
        link.put(FirebaseUtils.C_FieldName_Validity, valid);
        FirebaseFirestore.getInstance().collection(FirebaseUtils.C_CollectionName_Users).add(link);
    }

    /**
     * Opens the control screen of a stand-in winder the way a user does: the scan page lists it, a
     * tap connects, and the scan page starts the winder's control screen, which connects again.
     */
    static Activity openControlScreen(StandInWinderRadio radio) throws Exception {
        return openControlScreen(BluetoothScanActivity2.class, radio);
    }

    static Activity openControlScreen(Class<? extends Activity> scanPage, StandInWinderRadio radio) throws Exception {
        WinderSession.bluetoothReady();
        Global.requestToRestartActivity = false;                      // a fresh start of the app
        // setup() runs create, start and resume, and the 600 ms idle lets the page list the winder
        // before item 0 is tapped.
        Activity scan = Robolectric.buildActivity(scanPage).setup().get();
        idle(600);
        ((GridView) scan.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        idle(3000);
        // The scan page's started intent names the control screen it chose, and it is built by
        // that class name, so one helper serves single-winder and multi-winder screens.
        Intent next = shadowOf(scan).getNextStartedActivity();
        Activity control = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The longer wait covers the control screen's own connection.
        idle(4000);
        return control;
    }

    /** Types the password on the passcode screen the control screen opened, and hands its result back. */
    static void logIn(Activity control, String password) throws Exception {
        Intent request = shadowOf(control).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
        Activity passcode = Robolectric.buildActivity(screen, request).setup().get();
        // Buttons are found by resource name; for example, password "12" on PasscodeActivity2
        // clicks passcode2_button_1 and then passcode2_button_2.
        String keys = screen == PasscodeActivity2.class ? "passcode2_button_" : "passcode_button_";
        for (char digit : password.toCharArray()) {
            passcode.findViewById(passcode.getResources().getIdentifier(keys + digit, "id", passcode.getPackageName())).performClick();
        }
        idle(1000);
        // The result goes back under the same request intent the control screen used to start the
        // passcode screen.
        returnTo(control, request, passcode);
        idle(1000);
    }
}
