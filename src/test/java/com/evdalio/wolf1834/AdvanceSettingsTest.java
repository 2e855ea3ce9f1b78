/*
 * Checks that both advance settings screens turn their wheel dialogs into edit-text values, send
 * those values to the winder, and then send the stop or start command of the chosen menu option.
 * The control screen must then show the winder's new state. Each row of TURNS, DURATION and PAUSE
 * holds (picker id, value) pairs for one set, and SHOWN and SENT are indexed by set while COMMANDS
 * and STATUS are indexed by option. setAndLoad does the input and the checks on the written
 * frames; winderShows checks the winder and WinderSettingContent.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdvanceSettingsActivity2 and AdvanceSettingsActivity against the stand-in winder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class AdvanceSettingsTest {

    /** Three sets of wheel turns, one per menu option (Stop and Load, Load and Start, ... with Delay). */
    private static final int[][] TURNS = {
            {R.id.turns_per_cycle_number_picker1, 5},
            {R.id.turns_per_cycle_number_picker1, 6},
            {R.id.turns_per_cycle_number_picker2, 2, R.id.turns_per_cycle_number_picker1, 9, R.id.turns_per_cycle_number_picker0, 3}};
    /**
     * Duration wheels per set: for set 0, picker1 at 1 and picker0 at 2 give "12" hours.
     */
    private static final int[][] DURATION = {
            {R.id.program_duration_number_picker1, 1, R.id.program_duration_number_picker0, 2},
            {R.id.program_duration_number_picker0, 3},
            {R.id.program_duration_number_picker2, 1, R.id.program_duration_number_picker1, 9, R.id.program_duration_number_picker0, 9}};
    private static final int[][] PAUSE = {
            {R.id.cycle_pause_time_number_picker0, 1, R.id.cycle_pause_time_number_picker1, 1},
            {R.id.cycle_pause_time_number_picker1, 2},
            {R.id.cycle_pause_time_number_picker2, 1, R.id.cycle_pause_time_number_picker1, 9}};
    /** What the edit texts then show: 2-9-8 turns stop at 254, 1-9-9 hours at 127, 1-9-5 minutes at 155. */
    private static final String[][] SHOWN = {{"50", "12", "15"}, {"60", "13", "25"}, {"254", "127", "155"}};
    /** Sent in 0x17 / 0x0F: turns / 2, minutes / 5, hours; the most the frame's status bytes carry. */
    private static final int[][] SENT = {{25, 3, 12}, {30, 5, 13}, {127, 31, 127}};
    /**
     * The command byte expected, indexed by option, at index at of the frame sent a second after
     * the settings.
     */
    private static final int[] COMMANDS = {0x0A, 0x0B, 0x0C};
    /**
     * Option 0 leaves the winder stopped; the other two start it.
     */
    private static final String[] STATUS = {"Status: Off", "Status: On", "Status: On"};

    @Test
    public void newerScreenLoadsTheWheelsSettingsThenStopsOrStarts() {
        WinderSession session = WinderSession.newer();
        session.logIn();
        // One session runs all three options in a row, so each pass reopens the settings screen
        // from the same control screen.
        for (int option = 0; option < 3; option++) {
            session.control.findViewById(R.id.single_winder_control2_advance_settings_button).performClick();
            // The intent the control screen has just started is built into a running screen.
            Activity screen = WinderSession.start(shadowOf(session.control).getNextStartedActivity());
            View[] editTexts = {screen.findViewById(R.id.advance_settings_edit_text_view),
                    screen.findViewById(R.id.advance_settings_edit_text_view2), screen.findViewById(R.id.advance_settings_edit_text_view3)};
            // The set and the option share one index here, so set v goes out followed by
            // COMMANDS[v]; at 1 is the byte position used for a single winder.
            setAndLoad(session.radio.written, 1, screen, editTexts, R.id.advanceSettings2_toolbar_edit_button, option, option);
            winderShows(session.winder.heads[0], option);
            assertEquals(STATUS[option], text(session.control, R.id.single_winder_control2_part_B_text_1));
        }
    }

    @Test
    public void olderScreenLoadsTheWheelsSettingsThenStopsOrStarts() {
        WinderSession session = WinderSession.older();
        session.logIn();
        for (int option = 0; option < 3; option++) {
            session.control.findViewById(R.id.single_winder_control_advance_settings_button).performClick();
            Activity screen = WinderSession.start(shadowOf(session.control).getNextStartedActivity());
            setAndLoad(session.radio.written, 1, screen, rows(screen), R.id.advanceSettings_toolbar_edit_button, option, option);
            winderShows(session.winder.heads[0], option);
            assertEquals(STATUS[option], text(session.control, R.id.single_winder_control_part_B_text_1));
        }
    }

    @Test
    public void olderScreenLoadsTheLinkedModuleOfACabinet() {
        ModuleSession session = new ModuleSession();
        session.control.findViewById(R.id.single_winder_control_advance_settings_button).performClick();
        Activity screen = WinderSession.start(shadowOf(session.control).getNextStartedActivity());
        // Set 0 with option 1: the module frame carries its command at index 2, and COMMANDS[1]
        // must follow.
        setAndLoad(session.radio.written, 2, screen, rows(screen), R.id.advanceSettings_toolbar_edit_button, 0, 1);
        winderShows(session.winder.heads[1], 0);
        assertEquals(0, session.winder.heads[0].turnsIndex);                   // only the linked module
        // Option 1 started only the linked module.
        assertTrue(session.winder.heads[1].on);
    }

    @Test
    public void newerScreensPictureButtonOpensTheBackgroundPictures() {
        WinderSession session = WinderSession.newer();
        session.logIn();
        session.control.findViewById(R.id.single_winder_control2_advance_settings_button).performClick();
        Activity screen = WinderSession.start(shadowOf(session.control).getNextStartedActivity());
        screen.findViewById(R.id.advanceSettings2_select_background_button).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AppBackgroundImageActivity.class.getName(), opened.intent.getComponent().getClassName());

        // RESULT_CANCELED from the picker leaves the screen open; RESULT_OK finishes it and passes
        // OK on.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(screen.isFinishing());                                     // no picture chosen: stays
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The older screen's edit texts, in the rows of its list. */
    private static View[] rows(Activity screen) {
        ListView list = screen.findViewById(R.id.advance_settings_list);
        // The edit texts sit in list rows 0, 2 and 4; getChildAt returns only children that have
        // been laid out.
        return new View[] {list.getChildAt(0).findViewById(R.id.advance_settings_edit_text),
                list.getChildAt(2).findViewById(R.id.advance_settings_edit_text2), list.getChildAt(4).findViewById(R.id.advance_settings_edit_text3)};
    }

    /**
     * Turns the wheels of set v, then chooses the option in the edit menu: the settings go out at
     * once (cmd at byte at), the stop or start command a second later; then two frames arrive.
     */
    private static void setAndLoad(List<byte[]> written, int at, Activity screen, View[] editTexts, int editButton, int v, int option) {
        // Each edit text opens its own wheel dialog in turn, and the dialog is confirmed before
        // the next one opens.
        wheels(editTexts[0], TURNS[v]);
        wheels(editTexts[1], DURATION[v]);
        wheels(editTexts[2], PAUSE[v]);
        for (int i = 0; i < 3; i++) {
            assertEquals(SHOWN[v][i], ((TextView) editTexts[i]).getText().toString());
        }
        screen.findViewById(editButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        assertTrue(screen.isFinishing());
        byte[] frame = written.get(written.size() - 1);
        // Worked for set 0 on a single winder: 50 turns, a 15-minute pause and 12 hours give
        // {0x17, 25, 3, 12}, starting at byte 1.
        byte[] expected = {(byte) (at == 1 ? 0x17 : 0x0F), (byte) SENT[v][0], (byte) SENT[v][1], (byte) SENT[v][2]};
        // The whole frame is printed in the failure message, so a shifted byte shows at once.
        assertArrayEquals(Arrays.toString(frame), expected, Arrays.copyOfRange(frame, at, at + 4));
        WinderSession.idle(1000);
        // A second later the newest frame must carry the option's command at the same index.
        assertEquals(COMMANDS[option], written.get(written.size() - 1)[at]);
        WinderSession.idle(2000);
    }

    /** The winder took set v, and its frames, as the control screen read them, show it. */
    private static void winderShows(StandInWinder.Head head, int v) {
        // Set 2 shows the limits: 254 turns go out as 127, and a 155-minute pause as 31.
        assertEquals(SENT[v][0], head.turnsIndex);             // the frames carry the duration instead
        // WinderSettingContent keeps the values as strings, so the numbers are compared as text.
        assertEquals(SENT[v][1] + "", WinderSettingContent.cyclePausingTime);
        assertEquals(SENT[v][2] + "", WinderSettingContent.programDuration);
    }

    /** Opens the edit text's wheel dialog, turns each (wheel, value) pair and returns. */
    static void wheels(View editText, int... wheelAndValue) {
        editText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < wheelAndValue.length; i += 2) {
            // Values are read two at a time, as (wheel, value) pairs; an odd count would index
            // past the end of the array.
            spin(dialog.findViewById(wheelAndValue[i]), wheelAndValue[i + 1]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WinderSession.idle(20);                                      // the dialog posts the click
    }

    /** Turns a wheel as a swipe does: the value changes and its listener hears it. */
    static void spin(View picker, int value) {
        // NumberPicker.setValue passes false for the notify flag and would not run the
        // value-change listener; calling setValueInternal with true does run it.
        ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
