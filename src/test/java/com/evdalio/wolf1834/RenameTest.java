/*
 * Drives the two rename screens from a logged-in control screen. A click on the rename button
 * starts the edit screen for a result, and the test builds that screen from the captured intent.
 * It then types a name and confirms through the save sheet. Finally it hands the edit screen's
 * result back to the control screen with receiveResult. The assertions cover the frame written to
 * the winder, the name bytes the winder now holds, and the control screen's title once the looper
 * has been advanced.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EditWinderNameActivity2 and EditWinderNameActivity (with its picture grid) from the control screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class RenameTest {

    @Test
    public void editWinderName2RenamesTheWinderAndTheScreenReconnectsUnderTheNewName() {
        WinderSession s = WinderSession.newer();
        s.logIn();
        s.control.findViewById(R.id.single_winder_control2_edit_winder_name_button).performClick();
        // The same intent object is handed back to receiveResult below, so the control screen can
        // match the reply to the request it started.
        Intent asked = shadowOf(s.control).getNextStartedActivityForResult().intent;
        EditWinderNameActivity2 edit = WinderSession.start(asked);
        // The edit field opens on the winder's current name, so this also checks what the intent
        // carried.
        assertEquals("Daily Winder", text(edit, R.id.edit_winder_name_edit_text));

        // An empty name must be refused: the edit screen shows its systemDialog, stays open, and
        // the dialog has closed after 2 s of looper time.
        save(edit, R.id.editWinderName2_toolbar_save_button, "");
        Dialog invalid = ReflectionHelpers.getField(edit, "systemDialog");
        assertTrue(invalid.isShowing());
        assertEquals("Invalid Name!", text(invalid.findViewById(R.id.textView_1)));
        assertFalse(edit.isFinishing());
        WinderSession.idle(2000);
        assertFalse(invalid.isShowing());

        save(edit, R.id.editWinderName2_toolbar_save_button, "Main Bedroom");      // 12 characters, the most allowed
        // Robolectric does not deliver the result to the starting screen, so the test passes the
        // edit screen's result code and intent on by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(s.control).receiveResult(asked, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Byte 1 of a frame is the command and byte 0 the passcode, as assertCommand in
        // SingleWinderControlTest checks; this reads the command of the newest frame.
        assertEquals(0x0E, s.radio.written.get(s.radio.written.size() - 1)[1]);
        // getPlainWinderName reads the text part of the name bytes, while byte 12 keeps the
        // picture code untouched by this screen.
        assertEquals("Main Bedroom", Utils.getPlainWinderName(s.winder.name));
        assertEquals(Constants.C_SingleHeadWinderPictureCode, s.winder.name[12]);       // still a single winder

        WinderSession.idle(6000);                                       // the screen closes the connection and scans
        // The control screen's dialog is read by reflection from its field named dialog, the same
        // field the reconnect message uses.
        Dialog dialog = ReflectionHelpers.getField(s.control, "dialog");
        assertEquals("Reconnecting...", text(dialog.findViewById(R.id.textView_1)));
        WinderSession.idle(8000);                                       // found by its address, connected again
        // The title is read only after the reconnect wait, so it reflects the name the winder
        // reports on the new connection.
        assertEquals("Main Bedroom", text(s.control, R.id.singleWinderControl2_toolbar_title));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editWinderNameAlsoLetsTheUserPickThePicture() {
        WinderSession s = WinderSession.older();
        s.logIn();
        s.control.findViewById(R.id.single_winder_control_edit_winder_name_button).performClick();
        Intent asked = shadowOf(s.control).getNextStartedActivityForResult().intent;
        EditWinderNameActivity edit = WinderSession.start(asked);

        GridView pictures = edit.findViewById(R.id.edit_winder_name_grid_view);
        // The picture grid offers four choices; clicking position 2 must end as picture code 3 in
        // byte 12.
        assertEquals(4, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 2, 2);
        assertNotNull(pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.winder_icon_grid_image2));   // highlighted
        save(edit, R.id.editWinderName_toolbar_save_button, "Study Corner");      // 12 characters, the most allowed
        // Unlike the first test, the result code is passed through as given rather than asserted
        // to be RESULT_OK.
        shadowOf(s.control).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Study Corner", Utils.getPlainWinderName(s.winder.name));
        assertEquals(3, s.winder.name[12]);                             // picture code: grid position + 1

        WinderSession.idle(1000);                                       // the title follows the advertised name
        assertEquals("Study Corner", text(s.control, R.id.singleWinderControl_toolbar_title));
    }

    /** Types the name, taps Save and the sheet's "Confirm". */
    private static void save(Activity edit, int saveButton, String name) {
        ((TextView) edit.findViewById(R.id.edit_winder_name_edit_text)).setText(name);
        // Saving goes through a sheet; item 0 of its list confirms, and 10 ms of looper time lets
        // the work posted by the tap run.
        edit.findViewById(saveButton).performClick();
        // The latest dialog is cast to the support AlertDialog, so the sheet must be the last
        // dialog shown when this runs.
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 0, 0);
        WinderSession.idle(10);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Both text helpers cast to TextView, so they throw ClassCastException when handed any other
     * kind of view.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
