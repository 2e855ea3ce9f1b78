/*
 * Exercises both program-selection screens opened from a logged-in control screen, using the
 * picker, menu and label helpers from EditRotationTest. Each test edits the five fields (program
 * slot, name, TPD, direction and delay) and saves through one of the save menu's choices. It then
 * checks the fields on screen and the ten programs kept in storage through
 * Utils.loadWinderPrograms. It also counts the set-program frames sent to the winder and reads the
 * control screen's labels. Storage persists across reopenings within a test, so a second opening
 * sees what the first one saved.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.evdalio.wolf1834.EditRotationTest.assertLabels;
import static com.evdalio.wolf1834.EditRotationTest.choose;
import static com.evdalio.wolf1834.EditRotationTest.open;
import static com.evdalio.wolf1834.EditRotationTest.picker;
import static com.evdalio.wolf1834.EditRotationTest.ret;
import static com.evdalio.wolf1834.EditRotationTest.text;
import static com.evdalio.wolf1834.EditRotationTest.turn;
import static com.evdalio.wolf1834.WinderSession.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SelectProgramsActivity2 and SelectProgramsActivity against the stand-in single winder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class SelectProgramsTest {

    @Test
    public void selectPrograms2ListsTheTenProgramsSavesAnEditOnlyAndLoadsItAfterReopening() {
        WinderSession session = WinderSession.newer();
        session.logIn();
        SelectProgramsActivity2 select = open(session.control, R.id.single_winder_control2_select_program_button, SelectProgramsActivity2.class);
        assertFields(select, "Watch0", "Watch0", "100", "Bidirection", "0");     // the winder's program is not stored
        Dialog programs = picker(select, R.id.select_programs_edit_text);
        // With nothing stored, the ten slots carry the default names Watch0 to Watch9.
        assertArrayEquals(new String[] {"Watch0", "Watch1", "Watch2", "Watch3", "Watch4", "Watch5", "Watch6", "Watch7", "Watch8", "Watch9"},
                ((NumberPicker) programs.findViewById(R.id.program_name_picker)).getDisplayedValues());
        // Turning the slot picker to 3 and returning fills the other fields from that slot.
        // Default TPD rises 100 per slot: slot 0 has 100, slot 3 400, slot 4 500 and slot 5 600.
        turn(programs, R.id.program_name_picker, 3);
        ret(programs);
        assertFields(select, "Watch3", "Watch3", "400", "Bidirection", "0");

        ((EditText) select.findViewById(R.id.select_programs_edit_text2)).setText("Nightly1");
        ((EditText) select.findViewById(R.id.select_programs_edit_text3)).setText("2500");   // over 1999: the last digit goes
        Dialog direction = picker(select, R.id.select_programs_edit_text4);
        turn(direction, R.id.direction_picker, 0);
        ret(direction);
        Dialog delay = picker(select, R.id.select_programs_edit_text5);
        // delay_number_picker2_1 sets the tens digit and delay_number_picker2_0 the units, so 1
        // then 2 reads as 12.
        turn(delay, R.id.delay_number_picker2_1, 1);
        turn(delay, R.id.delay_number_picker2_0, 2);
        ret(delay);
        // The program field still shows Watch3 because only the name changed. Nightly1 is shown as
        // Nightly, seven characters, and 2500 as 250.
        assertFields(select, "Watch3", "Nightly", "250", "Clockwise", "12");
        choose(select, R.id.selectPrograms2_save_load_button, 0);                   // Save Only
        assertTrue(select.isFinishing());
        // Save Only stores the edit in slot 3 but writes no set-program frame to the winder.
        assertStored(3, "Nightly", "250", "Clockwise", "12");
        assertEquals(0, programsSent(session));

        // reopened, the screen lists what was stored; picked and loaded, the winder runs it
        select = open(session.control, R.id.single_winder_control2_select_program_button, SelectProgramsActivity2.class);
        programs = picker(select, R.id.select_programs_edit_text);
        // The reopened picker lists the stored name at the slot's index in place of its default.
        assertEquals("Nightly", ((NumberPicker) programs.findViewById(R.id.program_name_picker)).getDisplayedValues()[3]);
        turn(programs, R.id.program_name_picker, 3);
        ret(programs);
        assertFields(select, "Nightly", "Nightly", "250", "Clockwise", "12");
        choose(select, R.id.selectPrograms2_save_load_button, 2);                   // Save & Load & Start
        idle(2000);
        // Exactly one set-program frame is counted, the one written for this load.
        assertEquals(1, programsSent(session));
        assertLabels(session.control, R.id.single_winder_control2_part_A_text_1, "Program: Nightly",
                R.id.single_winder_control2_part_A_text_2, "TPD: 250",
                R.id.single_winder_control2_part_A_text_3, "Direction: Clockwise",
                R.id.single_winder_control2_part_A_text_4, "Delay: 12 hr",
                R.id.single_winder_control2_part_B_text_2, "Current State: Rotating");
    }

    /**
     * The same flow on the older screen, using the toolbar save button and menu choices 1 and 3.
     */
    @Test
    @Config(qualifiers = "h640dp")      // the seven rows of its list in one screen
    public void selectPrograms1SavesAndStopsAndLoadsThenReopensOnItAndLoadsItWithDelay() {
        WinderSession session = WinderSession.older();
        session.logIn();
        SelectProgramsActivity select = open(session.control, R.id.single_winder_control_select_program_button, SelectProgramsActivity.class);
        Dialog programs = picker(select, R.id.select_programs_edit_text);
        turn(programs, R.id.program_name_picker, 5);
        ret(programs);
        assertFields(select, "Watch5", "Watch5", "600", "Bidirection", "0");
        ((EditText) select.findViewById(R.id.select_programs_edit_text2)).setText("Weekend");
        ((EditText) select.findViewById(R.id.select_programs_edit_text3)).setText("1500");
        Dialog direction = picker(select, R.id.select_programs_edit_text4);
        turn(direction, R.id.direction_picker, 1);
        ret(direction);
        Dialog delay = picker(select, R.id.select_programs_edit_text5);
        turn(delay, R.id.delay_number_picker2_0, 1);
        ret(delay);
        choose(select, R.id.selectPrograms_toolbar_save_load_button, 1);            // Save & Stop & Load
        idle(2000);
        // 1500 is kept whole, being under the limit that cut 2500. Direction picker index 1 gives
        // Anticlockwise where index 0 gave Clockwise, and units picker 1 alone gives a delay of 1.
        assertStored(5, "Weekend", "1500", "Anticlockwise", "1");
        assertLabels(session.control, R.id.single_winder_control_part_A_text_1, "Program: Weekend",
                R.id.single_winder_control_part_A_text_2, "TPD: 1500",
                R.id.single_winder_control_part_A_text_3, "Direction: Anticlockwise",
                R.id.single_winder_control_part_A_text_4, "Delay: 1 hr",
                R.id.single_winder_control_part_B_text_1, "Status: Off");

        // reopened, the screen opens on the winder's program, now stored in slot 5
        select = open(session.control, R.id.single_winder_control_select_program_button, SelectProgramsActivity.class);
        // The reopened older screen fills its fields from the winder's program rather than from
        // slot 0.
        assertFields(select, "Weekend", "Weekend", "1500", "Anticlockwise", "1");
        programs = picker(select, R.id.select_programs_edit_text);
        assertEquals("Weekend", ((NumberPicker) programs.findViewById(R.id.program_name_picker)).getDisplayedValues()[5]);
        // Returning without turning keeps slot 5 selected.
        ret(programs);
        choose(select, R.id.selectPrograms_toolbar_save_load_button, 3);            // Save & Load & Start with Delay
        idle(2000);
        // The count covers the whole session, one frame for each of the two loads.
        assertEquals(2, programsSent(session));
        assertLabels(session.control, R.id.single_winder_control_part_B_text_1, "Status: On",
                R.id.single_winder_control_part_B_text_2, "Current State: Pause",
                R.id.single_winder_control_part_B_text_3, "Current TPD: 1500");
    }

    @Test
    public void aNameAnotherSlotHasIsRefusedAndBackSavesNothing() {
        WinderSession session = WinderSession.newer();
        session.logIn();
        SelectProgramsActivity2 select = open(session.control, R.id.single_winder_control2_select_program_button, SelectProgramsActivity2.class);
        ((EditText) select.findViewById(R.id.select_programs_edit_text2)).setText("Watch4");
        // Watch4 is the name of slot 4, so saving it into slot 0 must be refused with a message
        // while the screen stays open.
        choose(select, R.id.selectPrograms2_save_load_button, 2);                   // Save & Load & Start
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Duplicate name not allowed.", ((TextView) message.findViewById(R.id.textView_1)).getText().toString());
        assertFalse(select.isFinishing());
        // The message has closed after 2.5 s of looper time.
        idle(2500);
        assertFalse(message.isShowing());

        select.findViewById(R.id.selectPrograms2_toolbar_back_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        // Back after the refusal leaves both slots at their defaults, and nothing is sent.
        assertStored(0, "Watch0", "100", "Bidirection", "0");
        assertStored(4, "Watch4", "500", "Bidirection", "0");
        assertEquals(0, programsSent(session));
    }

    private static void assertFields(Activity select, String program, String name, String tpd, String direction, String delay) {
        // The field ids are in the same order as the values array below: slot, name, TPD,
        // direction, delay.
        int[] fields = {R.id.select_programs_edit_text, R.id.select_programs_edit_text2, R.id.select_programs_edit_text3,
                R.id.select_programs_edit_text4, R.id.select_programs_edit_text5};
        String[] values = {program, name, tpd, direction, delay};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(select, fields[i]));
        }
    }

    private static void assertStored(int slot, String name, String tpd, String direction, String delay) {
        ArrayList<WinderProgram> stored = Utils.loadWinderPrograms(RuntimeEnvironment.getApplication());
        // Storage always holds ten slots, whether defaults or saved edits.
        assertEquals(10, stored.size());
        WinderProgram program = stored.get(slot);
        assertArrayEquals(new String[] {name, tpd, direction, delay},
                new String[] {program.rotationProgramName, program.tpd, program.direction, program.delay});
    }

    /** Set-program (0x0D) frames the app wrote to the winder. */
    private static int programsSent(WinderSession session) {
        int count = 0;
        for (byte[] frame : session.radio.written) {
            // Byte 1 of each frame is the command, so only frames whose command byte is 0x0D are
            // counted.
            count += frame[1] == 0x0D ? 1 : 0;
        }
        return count;
    }
}
