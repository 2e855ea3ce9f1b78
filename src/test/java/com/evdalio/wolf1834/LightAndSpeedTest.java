/*
 * Drives the light-and-speed screens of a logged-in winder and checks, tap by tap, the command
 * frame that each change writes to the radio. It then lets the winder's answering frames arrive
 * and checks what WinderSettingContent and the labels show. direct() or toModule() sets the
 * written list and the command code once per test, and must run before any tap(), spin() or
 * refused(), because those all read the newest frame of that list. The newer screen has its own
 * button for each setting. The older screen is a ListView whose rows are found by position, and it
 * also serves a linked module of a cabinet, whose frames carry one data byte fewer.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LightAndSpeedActivity2 and LightAndSpeedActivity against the stand-in winder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class LightAndSpeedTest {

    /**
     * Frames written to the winder's radio, newest last; direct() or toModule() sets this before
     * any check.
     */
    private List<byte[]> written;
    /**
     * Chooses both the first expected byte and where it sits in a frame: sent() reads from offset
     * 1 for 0x16 and from offset 2 for 0x0E.
     */
    private int command;                                                // 0x16 direct, 0x0E to a module

    @Test
    public void newerScreenSendsEachChangeAndShowsTheWindersFrames() {
        // Logs in and opens light and speed from the newer control screen; the login frames are in
        // the same list, and only the newest frame is ever checked.
        WinderSession session = WinderSession.newer();
        session.logIn();
        session.control.findViewById(R.id.single_winder_control2_light_and_speed_button).performClick();
        Activity screen = WinderSession.start(shadowOf(session.control).getNextStartedActivity());
        // From here each change must write a 0x16 frame with five data bytes.
        direct(session.radio.written);

        // data: i-Mode, intensity step, light status, flashing period, speed
        tap(screen.findViewById(R.id.lightAndSpeed_light_image_button), 0, 0, 0, 0, 0);
        // WinderSettingContent holds the new value only after the winder answers and the screen's
        // poll reads the answer, hence the wait before the assert.
        frames();
        assertEquals("0", WinderSettingContent.statusLightControl_StatusControl);
        // A second tap on the light button sends status 1, so that button toggles between 0 and 1,
        // while the flashing buttons send 2 and 3.
        tap(screen.findViewById(R.id.lightAndSpeed_light_image_button), 0, 0, 1, 0, 0);
        tap(screen.findViewById(R.id.lightAndSpeed_flashing_image_button), 0, 0, 2, 0, 0);
        tap(screen.findViewById(R.id.lightAndSpeed_flashingWithDimming_image_button), 0, 0, 3, 0, 0);
        frames();
        assertEquals("3", WinderSettingContent.statusLightControl_StatusControl);
        tap(screen.findViewById(R.id.lightAndSpeed_imode_image_button), 1, 0, 3, 0, 0);     // i-Mode keeps the light mode
        tap(screen.findViewById(R.id.lightAndSpeed_imode_image_button), 0, 0, 3, 0, 0);
        // Permanent on brings the status back to 1, the same value the light button's second tap
        // sent.
        tap(screen.findViewById(R.id.lightAndSpeed_permanentOn_image_button), 0, 0, 1, 0, 0);
        tap(screen.findViewById(R.id.lightAndSpeed_imode_image_button), 1, 0, 1, 0, 0);
        frames();
        assertEquals("1", WinderSettingContent.statusLightControl_LightMode);
        tap(screen.findViewById(R.id.lightAndSpeed_imode_image_button), 0, 0, 1, 0, 0);

        refused(screen.findViewById(R.id.lightAndSpeed_flashingPeriodDec_button));      // 0 is the lowest
        refused(screen.findViewById(R.id.lightAndSpeed_rpmDec_button));
        // Each press raises the period by one and sends the new value, so press number n carries n
        // and the seventh carries 7.
        for (int step = 1; step <= 7; step++) {
            tap(screen.findViewById(R.id.lightAndSpeed_flashingPeriodInc_button), 0, 0, 1, step, 0);
        }
        refused(screen.findViewById(R.id.lightAndSpeed_flashingPeriodInc_button));      // 7 the highest
        // Speed climbs the same way while the period stays at the 7 just reached.
        for (int step = 1; step <= 7; step++) {
            tap(screen.findViewById(R.id.lightAndSpeed_rpmInc_button), 0, 0, 1, 7, step);
        }
        refused(screen.findViewById(R.id.lightAndSpeed_rpmInc_button));
        // One step down from the top sends 6, so the decrement works from the limit.
        tap(screen.findViewById(R.id.lightAndSpeed_rpmDec_button), 0, 0, 1, 7, 6);
        frames();
        assertEquals("7", WinderSettingContent.statusLightControl_FlashingPeriod);
        assertEquals("6", WinderSettingContent.rotatingSpeeedControl_Speed);
        // The labels show a figure derived from the step, not the step itself: period step 7 reads
        // 10, and speed step 6 also reads 10.
        assertEquals("Flashing Period: 10", text(screen, R.id.lightAndSpeed_flashingPeriod_text_view));
        assertEquals("RPM: 10", text(screen, R.id.lightAndSpeed_RPM_text_view));

        // brighter from the winder's middle step up to its max, then refused; dimmer down to its min
        tap(screen.findViewById(R.id.lightAndSpeed_lightIntensityInc_button), 0, 2, 1, 7, 6);
        // Every brighter tap sends intensity 2 and every dimmer tap sends 1, whatever the level,
        // and the label then follows the winder's frames; two brighter taps reach Max here.
        tap(screen.findViewById(R.id.lightAndSpeed_lightIntensityInc_button), 0, 2, 1, 7, 6);
        frames();
        assertEquals("Light Intensity: Max", text(screen, R.id.lightAndSpeed_lightIntensity_text_view));
        // At Max no frame is written at all, which refused() detects through the size of the list.
        refused(screen.findViewById(R.id.lightAndSpeed_lightIntensityInc_button));
        // Four dimmer taps lead from Max to Min, so the middle step lies two taps from each end.
        for (int i = 0; i < 4; i++) {
            tap(screen.findViewById(R.id.lightAndSpeed_lightIntensityDec_button), 0, 1, 1, 7, 6);
        }
        frames();
        assertEquals("Light Intensity: Min", text(screen, R.id.lightAndSpeed_lightIntensity_text_view));
        refused(screen.findViewById(R.id.lightAndSpeed_lightIntensityDec_button));

        // a single winder has no home position
        assertEquals(View.GONE, screen.findViewById(R.id.lightAndSpeed_homePosition_image_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1200dp")                                   // all nine rows of the list on screen
    public void olderScreenSendsEachChangeAndShowsTheWindersFrames() {
        // The rows used below are 1 light switch, 2 mode picker, 3 i-Mode switch, 5 intensity, 6
        // flashing period and 8 speed.
        WinderSession session = WinderSession.older();
        session.logIn();
        session.control.findViewById(R.id.single_winder_control_light_and_speed_button).performClick();
        ListView list = WinderSession.start(shadowOf(session.control).getNextStartedActivity()).findViewById(R.id.light_and_speed_list);
        direct(session.radio.written);

        tap(row(list, 1, R.id.light_and_speed_list_view_switch), 0, 0, 0, 0, 0);
        frames();
        assertEquals("0", WinderSettingContent.statusLightControl_StatusControl);
        assertNull(row(list, 2, R.id.light_and_speed_led_lighting_mode_picker));  // no mode, intensity,
        assertNull(row(list, 5, R.id.light_and_speed_inc_button));                // period while off
        // Turning the light on again sends status 1.
        tap(row(list, 1, R.id.light_and_speed_list_view_switch), 0, 0, 1, 0, 0);
        assertNull(row(list, 6, R.id.light_and_speed_inc_button));                // none for permanent on
        // Picker value 1 sends status 2 and value 2 sends status 3, one above the wheel position.
        spin(row(list, 2, R.id.light_and_speed_led_lighting_mode_picker), 1, 0, 0, 2, 0, 0);
        spin(row(list, 2, R.id.light_and_speed_led_lighting_mode_picker), 2, 0, 0, 3, 0, 0);
        // With status 3 the i-Mode switch sends 1 and leaves the status as it is.
        tap(row(list, 3, R.id.light_and_speed_list_view_switch), 1, 0, 3, 0, 0);
        frames();
        assertEquals("3", WinderSettingContent.statusLightControl_StatusControl);
        assertEquals("1", WinderSettingContent.statusLightControl_LightMode);
        tap(row(list, 3, R.id.light_and_speed_list_view_switch), 0, 0, 3, 0, 0);

        // Both lower limits hold on this screen too, since period and speed start at 0.
        refused(row(list, 6, R.id.light_and_speed_dec_button));
        refused(row(list, 8, R.id.light_and_speed_dec_button));
        for (int step = 1; step <= 7; step++) {
            tap(row(list, 6, R.id.light_and_speed_inc_button), 0, 0, 3, step, 0);
        }
        refused(row(list, 6, R.id.light_and_speed_inc_button));
        for (int step = 1; step <= 7; step++) {
            tap(row(list, 8, R.id.light_and_speed_inc_button), 0, 0, 3, 7, step);
        }
        refused(row(list, 8, R.id.light_and_speed_inc_button));
        tap(row(list, 8, R.id.light_and_speed_dec_button), 0, 0, 3, 7, 6);
        frames();
        assertEquals("7", WinderSettingContent.statusLightControl_FlashingPeriod);
        assertEquals("6", WinderSettingContent.rotatingSpeeedControl_Speed);
        // The same steps give the same labels as on the newer screen, read from each row's label
        // view.
        assertEquals("Flashing Period: 10", label(list, 6));
        assertEquals("RPM: 10", label(list, 8));

        // Intensity behaves as on the newer screen: 2 per brighter tap, 1 per dimmer tap, two taps
        // to Max and four to Min.
        tap(row(list, 5, R.id.light_and_speed_inc_button), 0, 2, 3, 7, 6);
        tap(row(list, 5, R.id.light_and_speed_inc_button), 0, 2, 3, 7, 6);
        frames();
        assertEquals("Light Intensity: Max", label(list, 5));
        refused(row(list, 5, R.id.light_and_speed_inc_button));
        for (int i = 0; i < 4; i++) {
            tap(row(list, 5, R.id.light_and_speed_dec_button), 0, 1, 3, 7, 6);
        }
        frames();
        assertEquals("Light Intensity: Min", label(list, 5));
        refused(row(list, 5, R.id.light_and_speed_dec_button));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void olderScreenSetsTheLinkedModuleOfACabinet() {
        // ModuleSession has already linked module 1B, which is heads[1], and opened its control
        // screen in module mode.
        ModuleSession session = new ModuleSession();
        session.control.findViewById(R.id.single_winder_control_light_and_speed_button).performClick();
        ListView list = WinderSession.start(shadowOf(session.control).getNextStartedActivity()).findViewById(R.id.light_and_speed_list);
        StandInWinder.Head module = session.winder.heads[1];
        // Module frames use 0x0E and start their data one byte later.
        toModule(session.radio.written);

        assertNull(row(list, 3, R.id.light_and_speed_list_view_switch));          // no i-Mode for a module
        // data: intensity step, light status, flashing period, speed
        tap(row(list, 1, R.id.light_and_speed_list_view_switch), 0, 0, 0, 0);
        frames();
        // The module head's own light status follows the frame, not only the app's copy.
        assertEquals(0, module.lightStatus);
        assertEquals("0", WinderSettingContent.statusLightControl_StatusControl);
        // With no i-Mode byte the intensity step comes first, so light on reads 0, 1, 0, 0.
        tap(row(list, 1, R.id.light_and_speed_list_view_switch), 0, 1, 0, 0);
        spin(row(list, 2, R.id.light_and_speed_led_lighting_mode_picker), 1, 0, 2, 0, 0);
        frames();                                                                 // its poll shows the period row
        // Each later frame repeats the current status 2 together with the period and speed already
        // set: period 1, then speed 1.
        tap(row(list, 6, R.id.light_and_speed_inc_button), 0, 2, 1, 0);
        tap(row(list, 8, R.id.light_and_speed_inc_button), 0, 2, 1, 1);
        // Brighter sends intensity 2 here too, and two taps reach Max.
        tap(row(list, 5, R.id.light_and_speed_inc_button), 2, 2, 1, 1);
        tap(row(list, 5, R.id.light_and_speed_inc_button), 2, 2, 1, 1);
        frames();
        assertEquals("2", WinderSettingContent.statusLightControl_StatusControl);
        // For a module, period step 1 reads 4 and speed step 1 reads 5.
        assertEquals("Flashing Period: 4", label(list, 6));
        assertEquals("RPM: 5", label(list, 8));
        assertEquals("Light Intensity: Max", label(list, 5));
        refused(row(list, 5, R.id.light_and_speed_inc_button));
        assertEquals(1, session.winder.master.lightStatus);                      // the cabinet's own light is untouched
    }

    @Test
    public void homePositionShowsAndWorksOnlyWhenMasterAndModuleFirmwareAllow() {
        ModuleSession session = new ModuleSession();
        // Nothing in the app opens SingleWinderControlActivity2 in module mode (MultiWinderControlActivity2
        // opens LinkToModuleActivity, which opens SingleWinderControlActivity): LinkToModuleActivity's
        // intent is sent to it here, as the LinkToModuleActivity2 the first commit names would.
        Activity control = WinderSession.start(new Intent(session.toModule).setClass(session.multi, SingleWinderControlActivity2.class));
        // Lets the winder's frames arrive before light and speed is opened; the end of this test
        // shows the button's visibility following what those frames report.
        WinderSession.idle(3000);
        control.findViewById(R.id.single_winder_control2_light_and_speed_button).performClick();
        Activity screen = WinderSession.start(shadowOf(control).getNextStartedActivity());
        View home = screen.findViewById(R.id.lightAndSpeed_homePosition_image_button);
        assertEquals(View.VISIBLE, home.getVisibility());                        // master firmware 4, module 1

        List<byte[]> written = session.radio.written;
        home.performClick();
        // Only bytes 2 and 3 of the newest frame are compared; the first press writes one pair and
        // the second press the other, so the button toggles.
        assertArrayEquals(new byte[] {0x10, (byte) 0xF0}, Arrays.copyOfRange(written.get(written.size() - 1), 2, 4));
        frames();
        // The module head records the change, and after the poll the app's homePosition copy reads
        // "1".
        assertTrue(session.winder.heads[1].home);
        assertEquals("1", WinderSettingContent.homePosition);
        home.performClick();
        assertArrayEquals(new byte[] {0x10, 0x0F}, Arrays.copyOfRange(written.get(written.size() - 1), 2, 4));
        frames();
        assertFalse(session.winder.heads[1].home);
        assertEquals("0", WinderSettingContent.homePosition);

        // Lowering the module firmware and polling again is enough to hide the button on a freshly
        // opened screen.
        session.winder.moduleFirmware = 0;
        frames();
        control.findViewById(R.id.single_winder_control2_light_and_speed_button).performClick();
        screen = WinderSession.start(shadowOf(control).getNextStartedActivity());
        assertEquals(View.GONE, screen.findViewById(R.id.lightAndSpeed_homePosition_image_button).getVisibility());
    }

    /**
     * Used for single winders: 0x16 frames with data from byte 1.
     */
    private void direct(List<byte[]> written) {
        this.written = written;
        command = 0x16;
    }

    /**
     * Used for a linked module: 0x0E frames with data from byte 2.
     */
    private void toModule(List<byte[]> written) {
        this.written = written;
        command = 0x0E;
    }

    /** Taps, checks the command's data bytes and lets a list redraw its rows. */
    private void tap(View view, int... data) {
        view.performClick();
        sent(data);
        WinderSession.idle(20);
    }

    /** Turns the wheel as a swipe does, then checks as tap() does. */
    private void spin(View picker, int value, int... data) {
        AdvanceSettingsTest.spin(picker, value);
        sent(data);
    }

    private void sent(int... data) {
        // Only the newest frame is read, so a tap that wrote nothing would be checked against an
        // earlier frame; refused() covers that case instead.
        byte[] frame = written.get(written.size() - 1);
        // Example: direct with data 0,0,1,0,0 expects {0x16,0,0,1,0,0} in frame bytes 1 to 6; a
        // module with data 0,1,0,0 expects {0x0E,0,1,0,0} in bytes 2 to 6. The whole frame is the
        // failure message.
        int at = command == 0x16 ? 1 : 2;
        byte[] expected = new byte[data.length + 1];
        expected[0] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            expected[i + 1] = (byte) data[i];
        }
        assertArrayEquals(Arrays.toString(frame), expected, Arrays.copyOfRange(frame, at, at + expected.length));
    }

    private void refused(View view) {
        // Counts frames rather than reading them, so a refused tap is caught even when the
        // previous frame held the same bytes.
        int before = written.size();
        view.performClick();
        assertEquals(before, written.size());
    }

    /** The winder's next frames arrive and the screen's 500 ms poll sees them. */
    private static void frames() {
        // 1500 ms spans three 500 ms polls, leaving room for the winder's answer to arrive before
        // one of them.
        WinderSession.idle(1500);
    }

    private static View row(ListView list, int position, int id) {
        // ListView numbers its children from the first visible row, so the offset turns a list
        // position into a child index. A row out of view has no child, which is why the older
        // tests run at h1200dp. The result is null when the row lacks that id, which the tests use
        // to check hidden controls.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static String label(ListView list, int position) {
        return ((TextView) row(list, position, R.id.light_and_speed_label_text_view)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
