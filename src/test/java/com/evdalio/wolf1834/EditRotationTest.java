/*
 * Drives the two edit-rotation screens with WinderSession: the newer session opens
 * EditRotationActivity2, and the older one opens EditRotationActivity. Each test reads the fields
 * the screen starts with, changes name, TPD, direction and delay through picker dialogs, picks a
 * load option and then checks the control screen's labels. turn reaches into NumberPicker, so a
 * picker's change listener fires just as it would when a user turns the wheel. ret closes a picker
 * through its Return button. The static helpers below are shared with SelectProgramsTest.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.evdalio.wolf1834.WinderSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EditRotationActivity2 and EditRotationActivity against the stand-in single winder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class EditRotationTest {

    @Test
    public void editRotation2ShowsTheRunningProgramAndLoadsTheEditsToStartWithDelay() {
        WinderSession session = WinderSession.newer();
        // Logs in before the head is changed; the edit screen opened below shows these values.
        session.logIn();
        StandInWinder.Head head = session.winder.heads[0];
        head.tpd = 720;
        // Direction 2 shows as Bidirection, as the fields assert below.
        head.direction = 2;
        head.delayHours = 3;
        // One second of looper time before the edit screen opens.
        idle(1000);
        EditRotationActivity2 edit = open(session.control, R.id.single_winder_control2_edit_rotation_button, EditRotationActivity2.class);
        // The program name reads Daily although only TPD, direction and delay were set on the
        // head.
        assertFields(edit, "Daily", "720", "Bidirection", "3");

        ((EditText) edit.findViewById(R.id.edit_rotation_edit_text)).setText("Morning Star");
        Dialog tpd = picker(edit, R.id.edit_rotation_edit_text2);
        // The wheels set digit places: picker3 to 1, picker2 to 2 and picker1 to 0 turn 720 into
        // 1200, with picker0 left at 0.
        turn(tpd, R.id.tpd_number_picker3, 1);
        turn(tpd, R.id.tpd_number_picker2, 2);
        turn(tpd, R.id.tpd_number_picker1, 0);
        ret(tpd);
        Dialog direction = picker(edit, R.id.edit_rotation_edit_text3);
        // Wheel value 1 gives Anticlockwise, which the field check below confirms.
        turn(direction, R.id.direction_number_picker0, 1);
        ret(direction);
        Dialog delay = picker(edit, R.id.edit_rotation_edit_text4);
        // The delay of 3 becomes 203 once the hundreds wheel reads 2.
        turn(delay, R.id.delay_number_picker2, 2);
        turn(delay, R.id.delay_number_picker1, 6);                  // 263: over 255, the wheels snap to 2-5-5
        // The ones wheel is read from the dialog, since the clamp changes it without a turn.
        assertEquals(5, ((NumberPicker) delay.findViewById(R.id.delay_number_picker0)).getValue());
        ret(delay);
        tpd = picker(edit, R.id.edit_rotation_edit_text2);
        // A turn followed by cancel must leave the field at 1200; only Return takes a value.
        turn(tpd, R.id.tpd_number_picker3, 0);                      // turned, then closed with the back key
        tpd.cancel();
        // "Morning Star" is cut to the 7 bytes a name holds, so it shows as "Morning".
        assertFields(edit, "Morning", "1200", "Anticlockwise", "255");

        choose(edit, R.id.editRotation2_load_button, 2);            // Load and Start with Delay
        // The screen finishes on the choice itself, before any looper time passes.
        assertTrue(edit.isFinishing());
        idle(2000);
        // With a 255 hour delay the program is on but paused, and the control screen's labels show
        // the loaded values.
        assertLabels(session.control, R.id.single_winder_control2_part_A_text_1, "Program: Morning",
                R.id.single_winder_control2_part_A_text_3, "Direction: Anticlockwise",
                R.id.single_winder_control2_part_A_text_4, "Delay: 255 hr",
                R.id.single_winder_control2_part_B_text_1, "Status: On",
                R.id.single_winder_control2_part_B_text_2, "Current State: Pause",
                R.id.single_winder_control2_part_B_text_3, "Current TPD: 1200");
    }

    @Test
    public void editRotation1StopsAndLoadsThenShowsTheLoadedProgramAndLoadsToStart() {
        // The older session, whose edit screen starts from Daily, 650, Clockwise and 0.
        WinderSession session = WinderSession.older();
        session.logIn();
        EditRotationActivity edit = open(session.control, R.id.single_winder_control_edit_rotation_button, EditRotationActivity.class);
        assertFields(edit, "Daily", "650", "Clockwise", "0");
        ((EditText) edit.findViewById(R.id.edit_rotation_edit_text)).setText("Evening");
        Dialog tpd = picker(edit, R.id.edit_rotation_edit_text2);
        // The hundreds wheel at 8 turns 650 into 850.
        turn(tpd, R.id.tpd_number_picker2, 8);
        ret(tpd);
        Dialog direction = picker(edit, R.id.edit_rotation_edit_text3);
        turn(direction, R.id.direction_number_picker0, 2);
        ret(direction);
        Dialog delay = picker(edit, R.id.edit_rotation_edit_text4);
        // The ones wheel at 4 turns the delay of 0 into 4.
        turn(delay, R.id.delay_number_picker0, 4);
        ret(delay);
        choose(edit, R.id.editRotation_toolbar_load_button, 0);     // Stop and Load
        idle(2000);
        // Stop and Load leaves the program off but shows the loaded values.
        assertLabels(session.control, R.id.single_winder_control_part_A_text_1, "Program: Evening",
                R.id.single_winder_control_part_A_text_2, "TPD: 850",
                R.id.single_winder_control_part_A_text_3, "Direction: Bidirection",
                R.id.single_winder_control_part_A_text_4, "Delay: 4 hr",
                R.id.single_winder_control_part_B_text_1, "Status: Off");

        edit = open(session.control, R.id.single_winder_control_edit_rotation_button, EditRotationActivity.class);
        // Opened again, the screen starts from the program just loaded, not from the Daily
        // default.
        assertFields(edit, "Evening", "850", "Bidirection", "4");
        choose(edit, R.id.editRotation_toolbar_load_button, 1);     // Load and Start
        idle(2000);
        // Load and Start turns the program on, and it rotates at once because the delay is not
        // applied here.
        assertLabels(session.control, R.id.single_winder_control_part_B_text_1, "Status: On",
                R.id.single_winder_control_part_B_text_2, "Current State: Rotating");
    }

    private static void assertFields(Activity edit, String name, String tpd, String direction, String delay) {
        // The order of fields must match the order of values: name, TPD, direction, delay.
        int[] fields = {R.id.edit_rotation_edit_text, R.id.edit_rotation_edit_text2, R.id.edit_rotation_edit_text3, R.id.edit_rotation_edit_text4};
        String[] values = {name, tpd, direction, delay};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(edit, fields[i]));
        }
    }

    // ------------------------------------------------------------ also used by SelectProgramsTest

    /** Taps a button of the control screen and starts the screen it opens. */
    static <T extends Activity> T open(Activity control, int button, Class<T> screen) {
        // Unlike CabinetRig.open, the control screen is not paused or stopped here.
        control.findViewById(button).performClick();
        Intent intent = shadowOf(control).getNextStartedActivity();
        // A tap that started no screen gives a null intent, and the test fails with
        // NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return WinderSession.start(intent);
    }

    /** Taps a field whose value comes from a picker dialog; returns the dialog. */
    static Dialog picker(Activity screen, int field) {
        screen.findViewById(field).performClick();
        // The newest dialog is the one the tap opened; a field that opens none returns whatever
        // dialog came before it.
        return ShadowDialog.getLatestDialog();
    }

    /** What a wheel does when the user turns it: takes the value and tells its listener. */
    static void turn(Dialog picker, int wheel, int value) {
        // setValueInternal is private; its true argument makes the picker call its
        // OnValueChangeListener, which setValue alone does not.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker.findViewById(wheel), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** The picker dialog's Return button. */
    static void ret(Dialog picker) {
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the Return button posted, without moving the clock.
        idle(0);
    }

    /** Taps the load (save) button and picks an entry of its "Choose Option" list. */
    static void choose(Activity screen, int button, int option) {
        // The button's "Choose Option" dialog is then the latest dialog.
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    /**
     * Arguments come in pairs of id and expected text; an odd count throws
     * ArrayIndexOutOfBoundsException at the last id.
     */
    static void assertLabels(Activity control, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(control, (Integer) idsAndTexts[i]));
        }
    }

    /** A view's text without the NUL padding of 7-byte program names. */
    static String text(Activity screen, int id) {
        // A padded name such as "Morning" plus NUL bytes compares equal to "Morning".
        return ((TextView) screen.findViewById(id)).getText().toString().replace("\0", "");
    }
}
