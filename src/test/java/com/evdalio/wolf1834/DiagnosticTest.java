/*
 * Checks the diagnostic page opened from both kinds of control screen, all through CabinetRig. The
 * first test follows test mode on the cabinet as the page is shown, stopped, resumed and left, and
 * checks that the back button appears only after a delay. The second test checks the frame the
 * first control screen sends when the page returns to it. Both set an error on one module head
 * before the page reads the modules. assertTiles then expects that one tile red and every other
 * tile green.
 */
package com.evdalio.wolf1834;

import static com.evdalio.wolf1834.CabinetRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Diagnostics: test mode on while the page shows, each module's tile good (green) or bad (red). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class DiagnosticTest {

    @Test
    public void tilesShowEachModuleGoodOrBadInTestMode() {
        // Three rows of four modules, so heads are indexed row * 4 + column.
        CabinetRig rig = new CabinetRig(3, 4);
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        // Index 1 * 4 + 2 = 6; it is set before the page opens, so the page's first read already
        // sees the error.
        rig.winder.heads[1 * 4 + 2].error = 1;                          // row 1, column 2: sensor error
        // open taps the diagnostic button and stops the control screen, the way the system does
        // when the page covers it.
        ActivityController<DiagnosticActivity2> diagnostic = CabinetRig.open(multi, R.id.diagnostic, DiagnosticActivity2.class);
        DiagnosticActivity2 screen = diagnostic.get();
        // Opening the page alone puts the cabinet in test mode.
        assertTrue(rig.winder.testMode);
        diagnostic.pause().stop();                                      // left with the home key: test mode off
        assertFalse(rig.winder.testMode);
        // Coming back to the front turns test mode on again.
        diagnostic.restart().resume();
        assertTrue(rig.winder.testMode);
        View back = screen.findViewById(R.id.diagnostic2_toolbar_back_button);
        // The back button is hidden until the module reads are done.
        assertEquals(View.INVISIBLE, back.getVisibility());

        // Three seconds let the page read every module and then show the back button.
        idle(3000);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTiles(screen, 3, 4, 1, 2);

        // Leaving through the back button ends test mode at once, before any looper time passes.
        back.performClick();
        assertFalse(rig.winder.testMode);
        // The page finishes only after this extra second, which it uses to close.
        idle(1000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstControlScreenOpensDiagnosticsAndLeavesTestModeOnReturn() {
        // Two rows of four modules, so heads are indexed row * 4 + column.
        CabinetRig rig = new CabinetRig(2, 4);
        // Index 0 * 4 + 3 = 3.
        rig.winder.heads[0 * 4 + 3].error = 2;                          // row 0, column 3: battery low
        // multi1's first tap on the diagnostic button only asks for the passcode; the page opens
        // on the tap made by open below.
        ActivityController<MultiWinderControlActivity> multi = rig.multi1(R.id.diagnostic);
        DiagnosticActivity2 screen = CabinetRig.open(multi, R.id.diagnostic, DiagnosticActivity2.class).get();
        idle(3000);
        assertTiles(screen, 2, 4, 0, 3);

        screen.findViewById(R.id.diagnostic2_toolbar_back_button).performClick();
        idle(1000);
        // The count is taken before the result comes back, so any frame sent in reply to it sits
        // at index sent.
        int sent = rig.radio.written.size();
        CabinetRig.back(multi, screen);
        assertEquals(sent + 1, rig.radio.written.size());               // the control screen closes test mode again
        // The one frame the control screen sent in onActivityResult.
        byte[] last = rig.radio.written.get(sent);
        // Byte 2 is the command code, which commands also reads; byte 3 must be zero.
        assertEquals(0x93, last[2] & 0xFF);
        assertEquals(0, last[3]);
    }

    /** Every tile of the rows x cols grid is green but the one at (badRow, badCol), which is red. */
    private static void assertTiles(Activity screen, int rows, int cols, int badRow, int badCol) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Tile ids are looked up by name, for example diagnostic2_ImageView_row1_col2, so
                // the loop covers any grid size the layout defines.
                int id = screen.getResources().getIdentifier("diagnostic2_ImageView_row" + r + "_col" + c, "id", screen.getPackageName());
                ImageView tile = screen.findViewById(id);
                int expected = r == badRow && c == badCol ? R.drawable.winder_red_selected : R.drawable.winder_green_selected;
                // The drawable is compared by the resource it was made from, and the message names
                // the row and column that failed.
                assertEquals("tile " + r + "," + c, expected, shadowOf(tile.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
