/*
 * Checks the i-Mode setting screens against a CabinetRig cabinet whose i-Mode is on, with three
 * set times. The field initialiser and the instance block run for every test, because JUnit makes
 * a new instance per test method. Each test reads the times shown, changes some through
 * TimePickerDialog, and then saves with Confirm. back then returns the result to the control
 * screen, and the test checks the winder's stored mode and times. The newer screen has fixed time
 * fields; the older one puts them in list rows that vanish when i-Mode is switched off.
 */
package com.evdalio.wolf1834;

import static com.evdalio.wolf1834.CabinetRig.idle;
import static com.evdalio.wolf1834.CabinetRig.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** i-Mode: the setting screens show the cabinet's i-Mode, edit it with time pickers, Confirm sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class IModeTest {

    /**
     * Same order as the hour and minute pairs of iModeTimes: 50%, off, on.
     */
    private static final int[] TIMES2 = {R.id.iModeSetting2_50PercentTime_edit_text, R.id.iModeSetting2_offTime_edit_text,
            R.id.iModeSetting2_onTime_edit_text};

    /**
     * Three rows of four modules, as in the diagnostic tests.
     */
    private final CabinetRig rig = new CabinetRig(3, 4);

    {
        rig.winder.iMode = true;
        // Hour and minute pairs on a 24-hour clock; the screens show them in 12-hour form, so
        // 21:30 reads "9:30 PM".
        rig.winder.iModeTimes = new int[] {21, 30, 23, 15, 6, 45};   // 50% 21:30, off 23:15, on 6:45
    }

    @Test
    public void settingScreenShowsEditsAndSendsIMode() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        IModeSettingActivity2 screen = CabinetRig.open(multi, R.id.setIMode, IModeSettingActivity2.class).get();
        // Times shown in 12-hour form: 23:15 is "11:15 PM" and 6:45 is "6:45 AM".
        assertArrayEquals(new String[] {"9:30 PM", "11:15 PM", "6:45 AM"}, times(screen));
        ImageButton iModeSwitch = screen.findViewById(R.id.iModeSetting2_iMode_button);
        // The switch image reflects the cabinet's i-Mode flag, checked through the resource it was
        // made from.
        assertEquals(R.drawable.button_switch_on, shadowOf(iModeSwitch.getDrawable()).getCreatedFromResId());

        pick(screen.findViewById(TIMES2[0]), 20, 5);
        pick(screen.findViewById(TIMES2[1]), 22, 40);                   // on time left as it is
        CabinetRig.saveAndConfirm(screen, R.id.iModeSetting2_toolbar_save_button);
        // Sending happens when the result reaches the control screen, so the winder holds the new
        // times only after back.
        CabinetRig.back(multi, screen);
        // The on time keeps 6:45 because its field was not touched.
        assertArrayEquals(new int[] {20, 5, 22, 40, 6, 45}, rig.winder.iModeTimes);
        assertTrue(rig.winder.iMode);

        // Two seconds before the page is opened again from the control screen.
        idle(2000);
        screen = CabinetRig.open(multi, R.id.setIMode, IModeSettingActivity2.class).get();
        // A fresh screen reads the times back from the cabinet, so 20:05 shows as "8:05 PM".
        assertArrayEquals(new String[] {"8:05 PM", "10:40 PM", "6:45 AM"}, times(screen));
    }

    @Test
    public void firstSettingScreenListsIModeAndSwitchingItOffKeepsItsTimes() {
        // multi1's tap on setIMode only asks for the passcode; open taps it again to reach the
        // page.
        ActivityController<MultiWinderControlActivity> multi = rig.multi1(R.id.setIMode);
        IModeSettingActivity screen = CabinetRig.open(multi, R.id.setIMode, IModeSettingActivity.class).get();
        // Lets the list lay out its rows before children are read.
        idle(100);
        ListView rows = screen.findViewById(R.id.imode_list);
        // The three times sit in list rows 2, 4 and 6.
        assertEquals("9:30 PM 11:15 PM 6:45 AM", texts(rows.getChildAt(2), R.id.imode_edit_text)
                + " " + texts(rows.getChildAt(4), R.id.imode_edit_text)
                + " " + texts(rows.getChildAt(6), R.id.imode_edit_text));
        // Edited before i-Mode is switched off, so the new time must survive the switch.
        pick(rows.getChildAt(2).findViewById(R.id.imode_edit_text), 20, 5);

        rows.getChildAt(0).findViewById(R.id.imode_switch).performClick();     // i-Mode off: time rows fold away
        idle(100);
        // With i-Mode off, only the switch row is left.
        assertEquals(1, rows.getChildCount());
        CabinetRig.saveAndConfirm(screen, R.id.iModeSetting_toolbar_save_button);
        CabinetRig.back(multi, screen);
        assertFalse(rig.winder.iMode);
        // Only the 50% time changed, to 20:05; off and on keep 23:15 and 6:45 although their rows
        // were hidden.
        assertArrayEquals(new int[] {20, 5, 23, 15, 6, 45}, rig.winder.iModeTimes);
    }

    private static String[] times(Activity screen) {
        String[] times = new String[TIMES2.length];
        for (int i = 0; i < TIMES2.length; i++) {
            // texts on a single id returns that field's text with no separator.
            times[i] = texts(screen, TIMES2[i]);
        }
        return times;
    }

    /** Taps the time field, sets the picker it opens and leaves with its Return button. */
    private static void pick(TextView field, int hour, int minute) {
        // The tap opens a TimePickerDialog, which is then the latest dialog.
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker as a user would; nothing reaches the field until the positive
        // button is pressed.
        picker.updateTime(hour, minute);
        // The positive button hands the time to the listener that fills the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
