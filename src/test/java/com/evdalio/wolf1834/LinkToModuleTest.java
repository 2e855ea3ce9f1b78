/*
 * Takes a 3 by 4 cabinet through both multi-winder control screens into LinkToModuleActivity and
 * links a module by its grid position. It checks that the cabinet records the link, that Start and
 * Stop switch only that head, and that backing out of both screens clears the link. A grid
 * position divided by 4 gives the cabinet row and the remainder gives the column, so position 6 is
 * row 1, column 2, titled "module 2C".
 */
package com.evdalio.wolf1834;

import static com.evdalio.wolf1834.CabinetRig.idle;
import static com.evdalio.wolf1834.CabinetRig.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Link to module: the grid shows the usable modules; a tap links one and opens the single control
 * screen in module mode, whose Start and Stop act on that module; leaving releases the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class LinkToModuleTest {

    /**
     * Three rows of four heads, at positions 0 to 11.
     */
    private final CabinetRig rig = new CabinetRig(3, 4);

    {
        // JUnit builds a new instance for each test, so every test starts with head 11 in error.
        rig.winder.heads[11].error = 1;          // found bad at start-up: crossed out
    }

    @Test
    public void tappedModuleOpensModuleModeWhereStartAndStopActOnIt() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        ActivityController<LinkToModuleActivity> link = CabinetRig.open(multi, R.id.chooseModule, LinkToModuleActivity.class);
        GridView grid = link.get().findViewById(R.id.choose_module_grid_view);
        idle(1000);
        assertEquals(View.INVISIBLE, grid.getChildAt(6).findViewById(R.id.link_to_module_activity_red_cross_image).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(11).findViewById(R.id.link_to_module_activity_red_cross_image).getVisibility());

        SingleWinderControlActivity single = linkModule(link, 6);              // row 1, column 2
        assertEquals("module 2C", texts(single, R.id.singleWinderControl_toolbar_title));
        single.findViewById(R.id.single_winder_control_start_button).performClick();
        // Start acts at once on head 6 alone; the status text follows only once the next frames
        // arrive.
        assertTrue(rig.winder.heads[6].on);
        idle(1000);
        assertEquals("Status: On", texts(single, R.id.single_winder_control_part_B_text_1));
        single.findViewById(R.id.single_winder_control_stop_button).performClick();
        assertFalse(rig.winder.heads[6].on);
        idle(1000);
        assertEquals("Status: Off", texts(single, R.id.single_winder_control_part_B_text_1));

        leave(multi, link, single);
    }

    @Test
    public void firstControlScreenLinksAModuleAndReleasesIt() {
        ActivityController<MultiWinderControlActivity> multi = rig.multi1(R.id.chooseModule);
        ActivityController<LinkToModuleActivity> link = CabinetRig.open(multi, R.id.chooseModule, LinkToModuleActivity.class);
        idle(1000);
        SingleWinderControlActivity single = linkModule(link, 1);              // row 0, column 1
        single.findViewById(R.id.single_winder_control_start_button).performClick();
        assertTrue(rig.winder.heads[1].on);
        leave(multi, link, single);
    }

    /** Taps the module's tile; the cabinet links it, the single control screen opens 1.5 s later. */
    private SingleWinderControlActivity linkModule(ActivityController<LinkToModuleActivity> link, int position) {
        GridView grid = link.get().findViewById(R.id.choose_module_grid_view);
        // The same position is passed as both the view position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(10);
        // The link is checked 10 ms after the tap, before the 1.5 s wait; position 1, for example,
        // gives "0,1".
        assertEquals(position / 4 + "," + position % 4, rig.winder.linkedRow + "," + rig.winder.linkedCol);
        idle(1500);
        // The link screen is paused and stopped by hand, because a Robolectric controller does not
        // move an activity on when that activity starts another.
        link.pause().stop();
        SingleWinderControlActivity single = CabinetRig.child(link.get(), SingleWinderControlActivity.class).get();
        idle(5000);                                                  // module shown, buttons on
        return single;
    }

    /** Back on the single screen releases the link, back on the grid closes the page. */
    private void leave(ActivityController<?> multi, ActivityController<LinkToModuleActivity> link, SingleWinderControlActivity single) {
        single.findViewById(R.id.singleWinderControl_toolbar_back_button).performClick();
        // The link is released as soon as back is pressed on the module screen, before any idle.
        assertNull(rig.winder.linked());
        assertTrue(single.isFinishing());
        CabinetRig.back(link, single);
        link.get().findViewById(R.id.linkToModule_toolbar_back_button).performClick();
        // Leaving the grid clears onOffPage at once, but the screen finishes only after the 2 s
        // wait.
        assertFalse(rig.winder.onOffPage);
        idle(2000);
        assertTrue(link.get().isFinishing());
        CabinetRig.back(multi, link.get());
        idle(2000);
        // Returning to the control screen does not link anything again.
        assertNull(rig.winder.linked());
    }
}
