/*
 * Opens OnOffControlActivity from either multi-winder control screen on a 3 by 4 cabinet where
 * head 0 starts on and head 11 is in error. It reads each tile's state from its cross and icon
 * alpha, taps tiles, and checks both the heads and the codes written. It then backs out and checks
 * the cabinet's on/off page flag. look() and tap() take grid positions, which match head indices.
 */
package com.evdalio.wolf1834;

import static com.evdalio.wolf1834.CabinetRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** On/off control: the grid shows each module on or off; a tap switches it; leaving tells the cabinet. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class OnOffControlTest {

    private final CabinetRig rig = new CabinetRig(3, 4);

    {
        // An instance initializer runs for each test before its body, so every test starts from
        // this state.
        rig.winder.heads[0].on = true;
        rig.winder.heads[11].error = 1;          // found bad at start-up: shown crossed, not switchable
    }

    @Test
    public void gridShowsAndSwitchesEachModule() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        ActivityController<OnOffControlActivity> screen = CabinetRig.open(multi, R.id.onOffControl, OnOffControlActivity.class);
        // The page flag is raised as soon as the screen opens.
        assertTrue(rig.winder.onOffPage);
        // Waits 2.6 s so the tiles are drawn from the cabinet's state before they are read.
        idle(2600);
        GridView grid = screen.get().findViewById(R.id.on_off_control_grid_view);
        assertEquals("on off crossed", look(grid, 0) + " " + look(grid, 1) + " " + look(grid, 11));

        // Head 1 goes on, head 0 goes off, and the crossed head 11 is tapped too.
        tap(grid, 1);
        tap(grid, 0);
        tap(grid, 11);
        assertEquals("on off", (rig.winder.heads[1].on ? "on" : "off") + " " + (rig.winder.heads[0].on ? "on" : "off"));
        // Exactly two 0x95 codes: one for each switched head and none for the crossed tile.
        assertEquals(2, rig.commands().stream().filter(code -> code == 0x95).count());
        idle(3000);
        // The tiles change only after the cabinet reports back.
        assertEquals("on off", look(grid, 1) + " " + look(grid, 0));

        leave(multi, screen);
    }

    @Test
    public void firstControlScreenOpensOnOffAndClosesThePageOnReturn() {
        ActivityController<MultiWinderControlActivity> multi = rig.multi1(R.id.onOffControl);
        ActivityController<OnOffControlActivity> screen = CabinetRig.open(multi, R.id.onOffControl, OnOffControlActivity.class);
        idle(2600);
        GridView grid = screen.get().findViewById(R.id.on_off_control_grid_view);
        tap(grid, 2);
        assertTrue(rig.winder.heads[2].on);

        leave(multi, screen);
        // Leaving ends the command log with two 0x94 codes.
        assertEquals(Arrays.asList(0x94, 0x94), rig.commands().subList(rig.commands().size() - 2, rig.commands().size()));
    }

    /** Back: the cabinet is told the page closes; 2 s later the control screen is back in front. */
    private void leave(ActivityController<?> multi, ActivityController<OnOffControlActivity> screen) {
        screen.get().findViewById(R.id.onOffControl_toolbar_back_button).performClick();
        assertFalse(rig.winder.onOffPage);
        idle(2000);
        assertTrue(screen.get().isFinishing());
        CabinetRig.back(multi, screen.get());
        assertFalse(rig.winder.onOffPage);
    }

    /** "on" full strength, "off" half, "crossed" with the red cross of a bad module. */
    private static String look(GridView grid, int position) {
        View tile = grid.getChildAt(position);
        // The cross is checked first, so a bad module reads "crossed" whatever alpha its icon has.
        if (tile.findViewById(R.id.on_off_control_activity_red_cross_image).getVisibility() == View.VISIBLE) {
            return "crossed";
        }
        return tile.findViewById(R.id.on_off_control_activity_winder_icon_grid_image).getAlpha() == 1.0f ? "on" : "off";
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // 10 ms lets the tap's frame be written before the next check.
        idle(10);
    }
}
