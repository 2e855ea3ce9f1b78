/*
 * Robolectric tests that drive both generations of the cabinet control screen against a CabinetRig
 * of 3 rows by 4 columns. Each test checks the on-screen text and the command bytes the rig
 * records. A test opens its screen through the rig and moves the clock forward with idle. It reads
 * or breaks the link through the screen's current Bluetooth GATT shadow, so it can follow connect,
 * login, Start/Stop All, rename, reconnect and back.
 */
package com.evdalio.wolf1834;

import static com.evdalio.wolf1834.CabinetRig.idle;
import static com.evdalio.wolf1834.CabinetRig.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The cabinet control screens: connect, log in, start-up, Start/Stop All, rename, links, reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class CabinetControlTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh rig; the 3 and 4 match
     * the rows and columns the screens report, 12 modules in all.
     */
    private final CabinetRig rig = new CabinetRig(3, 4);

    @After
    public void zone() {
        // Passing null restores the JVM's initial default time zone, so a zone set during one test
        // cannot shift the clock comparison in another.
        TimeZone.setDefault(null);
    }

    @Test
    public void connectShowsCabinetThenLoginRunsStartUpSequence() {
        ArrayList<UserSetting> stored = new ArrayList<>();
        // Saved before connecting; the check below shows the stored login state reads 0 once the
        // cabinet screen has opened.
        stored.add(new UserSetting(CabinetRig.ADDRESS, 1, CabinetRig.PASSWORD, "", "", CabinetRig.PASSWORD, 2, "", ""));
        Utils.saveUserSettings(context, stored);
        // One head switched on beforehand is why the first screen reports one active module rather
        // than zero.
        rig.winder.heads[5].on = true;
        WinderSession.afternoon();
        ActivityController<MultiWinderControlActivity2> multi = rig.openFromScan(BluetoothScanActivity2.class, MultiWinderControlActivity2.class);
        idle(1500);
        // The four labels are joined with spaces by texts, and 12 is the 3 rows times 4 columns of
        // the rig.
        assertEquals("Total Number of Modules: 12 Number of Columns: 4 Number of Rows: 3 Number of Active Modules: 1",
                texts(multi.get(), R.id.totalNumberOfModules, R.id.numberOfColumns, R.id.numberOfRows, R.id.numberOfActiveModules));
        assertEquals(0, Utils.loadUserSettings(context).get(0).loginState);        // stored setting: logged out
        assertEquals("Watch0", Utils.loadWinderPrograms(context).get(0).rotationProgramName);   // seeded
        assertEquals(10, Utils.loadWinderPrograms(context).size());

        CabinetRig.logIn(multi, CabinetRig.PASSWORD);                   // the passcode screen opened by itself
        // Six seconds is enough for login and the whole start-up sequence; the expected order is
        // two passcode commands, test mode on and off, then the clock.
        idle(6000);
        // set passcode (login, then start-up), test mode on, off, set the clock
        assertEquals(Arrays.asList(0x90, 0x90, 0x93, 0x93, 0x8F), rig.commands());
        assertFalse(rig.winder.testMode);
        Calendar now = Calendar.getInstance();
        // Adding 1440 keeps the difference positive across midnight: phone at 00:00 and winder at
        // 23:59 gives (0 - 1439 + 1440) % 1440 = 1, which passes, while a winder a minute ahead
        // gives 1439 and fails.
        int minutesOff = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - rig.winder.hour * 60 - rig.winder.minute + 1440) % 1440;
        assertTrue("clock off by " + minutesOff, minutesOff <= 1);
        assertEquals("S/N: 0x123456780102 FMW Ver: 4", texts(multi.get(), R.id.textView_serial_number, R.id.textView_firmware_version));
        // Full opacity marks Start All as usable after login; compare the 0.2 alpha left by a
        // wrong passcode.
        assertEquals(1.0f, multi.get().findViewById(R.id.startAll).getAlpha(), 0);
    }

    @Test
    public void startAllAndStopAllRunEveryModule() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        multi.get().findViewById(R.id.startAll).performClick();
        idle(2000);
        assertEquals("Number of Active Modules: 12", texts(multi.get(), R.id.numberOfActiveModules));
        multi.get().findViewById(R.id.stopAll).performClick();
        idle(2000);
        assertEquals("Number of Active Modules: 0", texts(multi.get(), R.id.numberOfActiveModules));
        // The first five recorded commands are skipped, the same count the start-up sequence sends
        // in the first test, so indices 5 and 6 are the Start All and Stop All commands.
        assertEquals(Arrays.asList(0x8B, 0x8A), rig.commands().subList(5, 7));
    }

    @Test
    public void wrongPasswordLeavesEveryButtonAskingForThePasscode() {
        ActivityController<MultiWinderControlActivity2> multi = rig.openFromScan(BluetoothScanActivity2.class, MultiWinderControlActivity2.class);
        idle(1500);
        Activity passcode = CabinetRig.logIn(multi, 4321);
        assertFalse(passcode.isFinishing());
        passcode.findViewById(R.id.passcode2_toolbar_back_button).performClick();
        CabinetRig.back(multi, passcode);

        multi.get().findViewById(R.id.startAll).performClick();
        // Without a login, Start All opens the passcode screen instead, and the next check shows
        // it sends no start command.
        assertEquals(PasscodeActivity2.class.getName(), shadowOf(multi.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(rig.commands().contains(0x8B));
        assertEquals(0.2f, multi.get().findViewById(R.id.startAll).getAlpha(), 0);
    }

    @Test
    public void renameSendsNameThenReconnectsUnderIt() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        EditWinderNameActivity2 screen = CabinetRig.open(multi, R.id.editWinderName, EditWinderNameActivity2.class).get();
        EditText name = screen.findViewById(R.id.edit_winder_name_edit_text);
        assertEquals("Cabinet", name.getText().toString());
        name.setText("Hallway");
        CabinetRig.saveAndConfirm(screen, R.id.editWinderName2_toolbar_save_button);
        CabinetRig.back(multi, screen);
        assertEquals("Hallway", Utils.getPlainWinderName(rig.winder.name));
        assertEquals(2, rig.winder.name[12]);                           // picture code kept

        // Time here is cumulative from the save: 6.5 s is just past the drop.
        idle(6500);                                                     // dropped at 6 s
        assertFalse(gatt(multi.get()).isConnected());
        // 6.5 s plus 15 s reaches 21.5 s, past the rescan, so the screen has built a new
        // connection.
        idle(15000);                                                    // rescan at 20 s, connected again
        assertTrue(gatt(multi.get()).isConnected());
        // The title comes back from the reconnected cabinet, so it shows the new name.
        assertEquals("Hallway", texts(multi.get(), R.id.multiWinderControl_toolbar_title));
        multi.get().findViewById(R.id.stopAll).performClick();
        // The last recorded command proves that Stop All reaches the cabinet over the new
        // connection.
        assertEquals(0x8A, (int) rig.commands().get(rig.commands().size() - 1));
    }

    @Test
    public void supportLinkAboutPanelAndBack() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        MultiWinderControlActivity2 screen = multi.get();
        screen.findViewById(R.id.customerSupport).performClick();
        // The support button starts a view intent for the contact page rather than opening an
        // activity of the app.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.winder.example/contact/", web.getDataString());

        View about = screen.findViewById(R.id.multiCtrl_linearLayout_about);
        // The about panel starts hidden, and each tap of the toolbar button toggles it.
        assertEquals(View.INVISIBLE, about.getVisibility());
        screen.findViewById(R.id.multiWinderControl_toolbar_about_button).performClick();
        assertEquals(View.VISIBLE, about.getVisibility());
        screen.findViewById(R.id.multiWinderControl_toolbar_about_button).performClick();
        assertEquals(View.INVISIBLE, about.getVisibility());

        ShadowBluetoothGatt gatt = gatt(screen);
        // The GATT count is taken before leaving, so the check 25 s later, past the 20 s rescan,
        // can show that no new connection was opened.
        int connections = shadowOf(rig.radio.device).getBluetoothGatts().size();
        screen.findViewById(R.id.multiWinderControl_toolbar_back_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(gatt.isClosed());
        assertTrue(Global.requestToRestartActivity);                    // the scan screen starts afresh
        idle(25000);
        assertEquals(connections, shadowOf(rig.radio.device).getBluetoothGatts().size());   // no reconnect
    }

    @Test
    public void droppedConnectionReconnectsOrGivesUpAfterTwentySeconds() {
        ActivityController<MultiWinderControlActivity2> multi = rig.multi2();
        // Simulates the cabinet dropping the link without the screen asking for it.
        gatt(multi.get()).notifyDisconnection(CabinetRig.ADDRESS);
        idle(100);
        assertEquals("Reconnecting...", texts(ShadowDialog.getLatestDialog(), R.id.textView_1));
        idle(3000);
        assertTrue(gatt(multi.get()).isConnected());
        multi.get().findViewById(R.id.startAll).performClick();
        // The click takes effect straight away, so the login survives the reconnect without a new
        // passcode.
        assertTrue(rig.winder.heads[0].on);

        rig.radio.answering = false;                                    // still heard, but no longer connects
        gatt(multi.get()).notifyDisconnection(CabinetRig.ADDRESS);
        // After 19 s the screen is still waiting; by 23 s it has given up, so the limit lies
        // between those two times.
        idle(19000);
        assertFalse(multi.get().isFinishing());
        idle(4000);
        assertEquals("Unable to reconnect. Returning to device list...", texts(ShadowDialog.getLatestDialog(), R.id.textView_1));
        assertTrue(multi.get().isFinishing());
    }

    @Test
    public void firstControlScreenAsksPasscodeOnFirstTapThenStartsAndStopsAll() {
        // The first-generation screen runs its start-up on connect without a login, so only the
        // clock and test-mode commands appear.
        ActivityController<MultiWinderControlActivity> multi = rig.openFromScan(BluetoothScanActivity.class, MultiWinderControlActivity.class);
        idle(5000);
        assertEquals("Total Number of Modules: 12 Number of Columns: 4 Number of Rows: 3 Number of Active Modules: 0",
                texts(multi.get(), R.id.totalNumberOfModules, R.id.numberOfColumns, R.id.numberOfRows, R.id.numberOfActiveModules));
        assertEquals(Arrays.asList(0x8F, 0x93, 0x93), rig.commands());  // clock, test mode on and off
        assertFalse(rig.winder.testMode);

        multi.get().findViewById(R.id.startAll).performClick();         // not logged in: nothing sent
        CabinetRig.logIn(multi, CabinetRig.PASSWORD);
        // This screen sends one passcode command on login, where the second screen sends two.
        assertEquals(Arrays.asList(0x8F, 0x93, 0x93, 0x90), rig.commands());
        multi.get().findViewById(R.id.startAll).performClick();
        idle(2000);
        assertEquals("Number of Active Modules: 12", texts(multi.get(), R.id.numberOfActiveModules));
        multi.get().findViewById(R.id.stopAll).performClick();
        idle(2000);
        assertEquals("Number of Active Modules: 0", texts(multi.get(), R.id.numberOfActiveModules));
    }

    @Test
    public void firstControlScreenRenamesShowsNewNameAfterReconnectAndGoesBack() {
        ActivityController<MultiWinderControlActivity> multi = rig.multi1(R.id.editWinderName);
        EditWinderNameActivity screen = CabinetRig.open(multi, R.id.editWinderName, EditWinderNameActivity.class).get();
        ((EditText) screen.findViewById(R.id.edit_winder_name_edit_text)).setText("Hallway");
        CabinetRig.saveAndConfirm(screen, R.id.editWinderName_toolbar_save_button);
        CabinetRig.back(multi, screen);
        assertEquals("Hallway", Utils.getPlainWinderName(rig.winder.name));
        // This screen keeps the old title after a rename until the link is rebuilt.
        assertEquals("Cabinet", texts(multi.get(), R.id.multiWinderControl_toolbar_title));

        gatt(multi.get()).notifyDisconnection(CabinetRig.ADDRESS);
        idle(3000);
        assertTrue(gatt(multi.get()).isConnected());
        // After the forced drop and three seconds, the title comes from the reconnected cabinet.
        assertEquals("Hallway", texts(multi.get(), R.id.multiWinderControl_toolbar_title));

        multi.get().findViewById(R.id.multiWinderControl_toolbar_back_button).performClick();
        assertTrue(multi.get().isFinishing());
        // Leaving through the back button closes the GATT instead of only disconnecting it.
        assertTrue(gatt(multi.get()).isClosed());
    }

    /**
     * The field is read again on every call, so after a reconnect the shadow belongs to the
     * current GATT object and not to one cached earlier.
     */
    private static ShadowBluetoothGatt gatt(MultiWinderControlActivity2 screen) {
        return Shadow.extract(screen.bluetoothGatt);
    }

    /**
     * This is a separate overload because the first-generation activity is its own type with its
     * own bluetoothGatt field.
     */
    private static ShadowBluetoothGatt gatt(MultiWinderControlActivity screen) {
        return Shadow.extract(screen.bluetoothGatt);
    }
}
