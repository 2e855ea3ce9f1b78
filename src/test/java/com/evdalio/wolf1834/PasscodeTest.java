/*
 * Robolectric tests of the two passcode screens, each reached through a WinderSession from newer()
 * or older() whose control activity starts the passcode screen for a result. A test takes the
 * started intent from the control's shadow, opens it with WinderSession.start, types with
 * WinderSession.type, lets time pass with WinderSession.idle and hands the result back with
 * receiveResult, which the control needs before its buttons act. Checks read the stored
 * incorrect-login count through Utils and the byte frames gathered in s.radio.written. The tests
 * expect "0000" to be refused and "1234" to be accepted.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PasscodeActivity2 (with its lockout) and PasscodeActivity, opened by the control screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class PasscodeTest {

    /**
     * Application context used for the Utils lookups of the stored incorrect-login count and for
     * inflating a layout without any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyControlButtonAsksForThePasscodeUntilTheRightOneIsTyped() {
        WinderSession s = WinderSession.newer();
        Intent asked = shadowOf(s.control).getNextStartedActivityForResult().intent;     // asked by itself after two frames
        PasscodeActivity2 passcode = WinderSession.start(asked);
        passcode.findViewById(R.id.passcode2_toolbar_back_button).performClick();
        // The result of the dismissed screen is delivered, so the control has been refused and the
        // loop below expects every button to ask again instead of acting.
        shadowOf(s.control).receiveResult(asked, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());

        int[] buttons = {R.id.single_winder_control2_start_button, R.id.single_winder_control2_start_with_delay_button,
                R.id.single_winder_control2_stop_button, R.id.single_winder_control2_password_and_warranty_button,
                R.id.single_winder_control2_edit_rotation_button, R.id.single_winder_control2_light_and_speed_button,
                R.id.single_winder_control2_select_program_button, R.id.single_winder_control2_edit_winder_name_button,
                R.id.single_winder_control2_advance_settings_button};
        // Each click must start exactly one new request, since getNextStartedActivityForResult
        // takes them in order; a click that started nothing makes the next call return null and
        // fails the test.
        for (int button : buttons) {
            s.control.findViewById(button).performClick();
            asked = shadowOf(s.control).getNextStartedActivityForResult().intent;
            assertEquals(PasscodeActivity2.class.getName(), asked.getComponent().getClassName());
        }
        assertEquals(1, s.radio.written.size());                                          // only the clock was set

        // Only the last request, from the advance-settings button, is answered; the earlier ones
        // stay pending.
        passcode = WinderSession.start(asked);
        WinderSession.type(passcode, "0000");
        // One second is enough for the entry check to finish; the lockout test shows the keys are
        // off at 600 ms and back by 1000 ms.
        WinderSession.idle(1000);
        assertFalse(passcode.isFinishing());
        assertEquals(1, Utils.loadIncorrectLogin(app).getIncorrectLoginCount());
        // A refused entry clears the typed digits, so the digit3 field is empty again.
        assertEquals("", ((TextView) passcode.findViewById(R.id.text_view_passcode2_digit3)).getText().toString());

        WinderSession.type(passcode, "1234");
        WinderSession.idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        shadowOf(s.control).receiveResult(asked, Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
        assertEquals(0, Utils.loadIncorrectLogin(app).getIncorrectLoginCount());
        // Only the first three bytes of the newest frame are compared: the winder's passcode byte,
        // 0x10, then the passcode byte again.
        assertArrayEquals(new byte[] {(byte) s.winder.passcode, 0x10, (byte) s.winder.passcode}, Arrays.copyOf(last(s), 3));
        // Full alpha on the start button shows the control now treats itself as unlocked after the
        // accepted result.
        assertEquals(1f, s.control.findViewById(R.id.single_winder_control2_start_button).getAlpha(), 0f);
        s.control.findViewById(R.id.single_winder_control2_start_button).performClick();
        // Once unlocked, the click writes a frame straight away instead of asking for the
        // passcode, and its second byte is checked.
        assertEquals(0x0B, last(s)[1]);
    }

    @Test
    public void fiveWrongPasscodesLockTheKeypadForFiveMinutesEvenAcrossARestart() {
        WinderSession s = WinderSession.newer();
        Intent asked = shadowOf(s.control).getNextStartedActivityForResult().intent;
        // Built with a controller rather than WinderSession.start so that this instance can later
        // be paused, stopped and destroyed to mimic a restart.
        ActivityController<PasscodeActivity2> screen = Robolectric.buildActivity(PasscodeActivity2.class, asked).setup();
        PasscodeActivity2 passcode = screen.get();
        // Four refusals: each disables the keys for longer than 600 ms and enables them again by
        // 1000 ms, and none of them locks yet.
        for (int i = 0; i < 4; i++) {
            WinderSession.type(passcode, "0000");
            WinderSession.idle(600);
            assertFalse(passcode.findViewById(R.id.passcode2_button_1).isEnabled());    // while the entry is checked
            WinderSession.idle(400);
            assertTrue(passcode.findViewById(R.id.passcode2_button_1).isEnabled());
        }
        // The fifth wrong entry triggers the lock.
        WinderSession.type(passcode, "0000");
        WinderSession.idle(1000);
        assertLocked(passcode);

        WinderSession.idle(1000);                                       // a second later the screen is closed and opened again
        screen.pause().stop().destroy();
        // A new instance from the same intent keeps nothing in memory from the destroyed one.
        PasscodeActivity2 again = WinderSession.start(asked);
        assertLocked(again);                                            // the stored deadline
        // a start goes no further than the passcode screen
        s.control.findViewById(R.id.single_winder_control2_start_button).performClick();
        assertEquals(PasscodeActivity2.class.getName(), shadowOf(s.control).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Counting 1000 ms after the fifth entry, 1000 ms before the restart and these 301000 ms
        // gives about 303 s, just past the five minutes (300 s).
        WinderSession.idle(301_000);                                    // five minutes later the keys come back
        assertTrue(again.findViewById(R.id.passcode2_button_1).isEnabled());
        WinderSession.type(again, "1234");
        WinderSession.idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** Keys off, no way back, "App login is disabled". */
    private static void assertLocked(PasscodeActivity2 passcode) {
        // Twelve keys, the ten digits plus backspace and cs, are found by resource name, so
        // renaming any of these ids breaks the lookup.
        for (String key : new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "backspace", "cs"}) {
            View button = passcode.findViewById(passcode.getResources().getIdentifier("passcode2_button_" + key, "id", passcode.getPackageName()));
            assertFalse(key, button.isEnabled());
        }
        assertEquals(View.GONE, passcode.findViewById(R.id.passcode2_toolbar_back_button).getVisibility());
        // longDialog is a private field read by reflection, so renaming it breaks this helper.
        Dialog dialog = ReflectionHelpers.getField(passcode, "longDialog");
        assertTrue(dialog.isShowing());
        assertEquals("App login is disabled", ((TextView) dialog.findViewById(R.id.textView_1)).getText().toString());
    }

    @Test
    public void theOlderScreenAsksForThePasscodeOnAButtonAndRefusesAWrongOne() {
        // In the older session nothing is asked on opening; the passcode screen appears only when
        // a button is clicked.
        WinderSession s = WinderSession.older();
        s.control.findViewById(R.id.single_winder_control_start_button).performClick();
        Intent asked = shadowOf(s.control).getNextStartedActivityForResult().intent;
        PasscodeActivity passcode = WinderSession.start(asked);
        WinderSession.type(passcode, "0000");
        WinderSession.idle(1000);
        assertFalse(passcode.isFinishing());
        // Clearing the log first limits the check below to what the correct entry logs.
        ShadowLog.clear();
        WinderSession.type(passcode, "1234");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {                 // the typed digits stay out of the log
            // Any log message holding a digit from 1 to 4 fails the test, even one unrelated to
            // the passcode.
            assertFalse(item.msg, item.msg.matches(".*[1-4].*"));
        }
        WinderSession.idle(1000);
        // Delivering the accepted result unlocks the control, so the next start click writes a
        // frame directly.
        shadowOf(s.control).receiveResult(asked, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        s.control.findViewById(R.id.single_winder_control_start_button).performClick();
        assertEquals(0x0B, last(s)[1]);
    }

    @Test
    public void theKeypadsShowAWordOnEachKeyAndTheWordLetsTapsThrough() {
        // The one-time keypad is inflated outside any activity, using the app theme, so its keys
        // can be checked without starting its screen.
        View oneTime = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.activity_one_time_passcode2, null);
        for (String key : new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "cs", "backspace"}) {
            assertWord(oneTime.findViewById(app.getResources().getIdentifier("one_time_passcode2_button_" + key, "id", app.getPackageName())));
        }
        WinderSession s = WinderSession.newer();
        PasscodeActivity2 passcode = WinderSession.start(shadowOf(s.control).getNextStartedActivityForResult().intent);
        for (String key : new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "backspace"}) {
            assertWord(passcode.findViewById(passcode.getResources().getIdentifier("passcode2_button_" + key, "id", passcode.getPackageName())));
        }
        // Idling lets layout run; before it the key's width and height are zero and the touch
        // would land at 0,0.
        WinderSession.idle(100);                                        // laid out
        // The touch goes to the key's parent frame, which also holds the word label, so the dot in
        // digit3 shows the tap got past the label to the key.
        View key5 = (View) passcode.findViewById(R.id.passcode2_button_5).getParent();   // a finger on the middle of key 5
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down then up at the frame's centre, with zero metaState, makes one tap.
            key5.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, key5.getWidth() / 2f, key5.getHeight() / 2f, 0));
        }
        WinderSession.idle(10);
        assertEquals("\u2022", ((TextView) passcode.findViewById(R.id.text_view_passcode2_digit3)).getText().toString());
    }

    /** The key sits in a frame with a label on top that shows the key's word. */
    private static void assertWord(View button) {
        // getChildAt(1) expects the label to be the frame's second child, after the button.
        TextView label = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(button.getContentDescription(), label.getText());
    }

    /**
     * Newest written frame; with nothing written, get(-1) throws IndexOutOfBoundsException.
     */
    private static byte[] last(WinderSession s) {
        return s.radio.written.get(s.radio.written.size() - 1);
    }
}
