/*
 * Tests the password-and-warranty screens. RegistrationActivity2 is built from the extras a single
 * control screen passes, and RegistrationActivity from a multi-winder screen's extras. The last
 * three tests go through a whole control screen attached with StandInWinderRadio, so the saved
 * password can be seen arriving at the winder object. Helpers from AccountSteps type text, tap
 * save and pick the first option, read dialog and alert text, and hand a result back to the
 * caller. setUp fills the static fields a single winder's first frame would leave, and each test
 * instance gets its own random e-mail address.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

import static com.evdalio.wolf1834.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class RegistrationTest {

    /**
     * The first eight characters of a UUID are hex digits, so the address differs for each test
     * instance.
     */
    private final String email = "owner." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";

    @Before
    public void setUp() {
        // Picasso's provider is registered so that Picasso calls made by the screens have a
        // context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // what a single winder's first frame leaves behind on the control screen
        WinderMessage.firmwareVersion_Message = "4";
        // Eight random hex digits followed by 0102 make twelve hex digits, which is 48 bits and
        // fits the long parsed in the first test.
        WinderSettingContent.serialNumber = UUID.randomUUID().toString().substring(0, 8);
        WinderSettingContent.sequenceNumber = "0102";
        WinderSettingContent.isSingleMaster = true;
    }

    /** Single2.intentToRegistrationActivity's extras, for a logged-in winder with password 1234. */
    private RegistrationActivity2 openFromSingle(String storedEmail) {
        // The stored setting holds password 1234 and the passcode generatePasscode derives from
        // it, so typing 1234 as the old password matches.
        UserSetting stored = new UserSetting("AA:BB:CC:DD:EE:01", 1, 1234, "First pet?", "Rex",
                new PasswordUtils().generatePasscode(1234), 2, "", storedEmail);
        Intent intent = new Intent().putExtra("userSetting", stored)
                .putExtra("parentVC", "From_Activity_SingleWinderControlActivity");
        // setup() runs the lifecycle through resume, so the views exist before anything is typed.
        return Robolectric.buildActivity(RegistrationActivity2.class, intent).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void rightOldPasswordShowsStoredAnswersAndSaveReturnsNewPassword() {
        // The account is linked to the winder's number, made by joining serial and sequence and
        // reading them as hex; serial 1a2b3c4d gives 0x1a2b3c4d0102.
        verifiedAccount(email);
        linkInDatabase(email, Long.parseLong(WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber, 16), true);
        RegistrationActivity2 screen = openFromSingle(email);
        // Typing the right old password is what fills the question, answer and e-mail fields,
        // which are checked straight after.
        type(field(screen, R.id.registration2_current_password_editText), "1234");
        assertEquals("First pet?", field(screen, R.id.registration2_security_question_editText).getText().toString());
        assertEquals("Rex", field(screen, R.id.registration2_answer_to_security_question_editText).getText().toString());
        assertEquals(email, field(screen, R.id.registration2_email2_editText).getText().toString());

        type(field(screen, R.id.registration2_new_password_editText), "5678");
        type(field(screen, R.id.registration2_confirm_password_editText), "5678");
        field(screen, R.id.registration2_security_question_editText).setText("Home town?");
        field(screen, R.id.registration2_answer_to_security_question_editText).setText("Ghent");
        // Save asks first, and the first option confirms; the Saved alert must be dismissed before
        // the result is read.
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Saved", alertMessage());
        tapAlertOk();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserSetting saved = (UserSetting) shadowOf(screen).getResultIntent().getSerializableExtra("userSetting");
        // The returned setting holds the new password and its generatePasscode value, which the
        // single screens use.
        assertEquals(5678, saved.password);
        assertEquals(new PasswordUtils().generatePasscode(5678), saved.passcode);
        assertEquals("Home town?", saved.securityQuestion);
        assertEquals("Ghent", saved.securityQuestionAnswer);
        assertEquals(email, saved.email);
    }

    @Test
    public void saveRefusesMissingOrMismatchedFieldsWithTheirMessages() {
        RegistrationActivity2 screen = openFromSingle(email);
        EditText old = field(screen, R.id.registration2_current_password_editText);
        EditText question = field(screen, R.id.registration2_security_question_editText);
        // Each step fixes the last error and causes the next one. The order of messages therefore
        // shows the order of the checks: old length, old value, new length, confirm length,
        // mismatch, empty question, empty answer and e-mail.
        type(old, "12");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Old Password must be 4 digits long!", dialogText(screen.dialog));
        // type appends, so 12 followed by 35 gives 1235: four digits, but the wrong password.
        type(old, "35");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Incorrect Old Password!", dialogText(screen.dialog));
        // Cleared before retyping, because type appends.
        old.setText("");
        type(old, "1234");
        type(field(screen, R.id.registration2_new_password_editText), "567");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("New Password must be 4 digits long!", dialogText(screen.dialog));
        // 567 plus 8 makes 5678, so the next failure is the empty confirm field.
        type(field(screen, R.id.registration2_new_password_editText), "8");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Confirm Password must be 4 digits long!", dialogText(screen.dialog));
        type(field(screen, R.id.registration2_confirm_password_editText), "5679");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("New Password mismatch!", dialogText(screen.dialog));
        EditText confirm = field(screen, R.id.registration2_confirm_password_editText);
        confirm.setText("");
        type(confirm, "5678");
        question.setText("");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Empty question!", dialogText(screen.dialog));
        question.setText("Home town?");
        field(screen, R.id.registration2_answer_to_security_question_editText).setText("");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        assertEquals("Empty answer!", dialogText(screen.dialog));
        field(screen, R.id.registration2_answer_to_security_question_editText).setText("Ghent");
        field(screen, R.id.registration2_email2_editText).setText("not-an-address");
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        // The e-mail error comes as an alert rather than through screen.dialog, and the screen
        // stays open.
        assertEquals("Invalid Email Address!", alertMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void warrantyButtonsOpenTheWarrantyPage() {
        RegistrationActivity2 screen = openFromSingle(email);
        screen.findViewById(R.id.registration2_register_button).performClick();
        // The register button opens the warranty page as an ACTION_VIEW intent with a fixed
        // address.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.winder-company.example/contact/warranty", page.getDataString());
    }

    @Test
    @Config(qualifiers = "h1200dp") // its list must show all nine rows: the password row fills rows 4 and 6
    public void firstScreenChecksFieldsThenReturnsNewPasswordForCabinet() {
        // MultiWinderControlActivity.intentToRegistrationActivity's extras
        UserSetting stored = new UserSetting("AA:BB:CC:DD:EE:02", 1, 1234, "First pet?", "Rex", 1234, 2, "", "");
        Intent intent = new Intent().putExtra("userSetting", stored)
                .putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // Idling lets the list lay out its rows before getChildAt reads them.
        idle(100);
        // Rows by position: 0 old password, 2 new, 3 confirm, 4 question, 6 answer and 8 the
        // register button; the indices follow the adapter's order.
        ListView rows = screen.findViewById(R.id.registration_list);
        type(rows.getChildAt(0).findViewById(R.id.imode_edit_text2), "1234");
        EditText question = rows.getChildAt(4).findViewById(R.id.multi_line_edit_text2);
        assertEquals("First pet?", question.getText().toString());
        assertEquals("Rex", ((EditText) rows.getChildAt(6).findViewById(R.id.multi_line_edit_text)).getText().toString());

        type(rows.getChildAt(2).findViewById(R.id.imode_edit_text2), "5678");
        type(rows.getChildAt(3).findViewById(R.id.imode_edit_text2), "5670");
        question.setText("Home town?");
        tapAndChooseFirstOption(screen, R.id.registration_toolbar_save_button);
        // The mismatch stops the save, and the screen does not finish.
        assertEquals("New Password mismatch!", dialogText(screen.dialog));
        assertFalse(screen.isFinishing());

        EditText confirm = rows.getChildAt(3).findViewById(R.id.imode_edit_text2);
        confirm.setText("");
        type(confirm, "5678");
        tapAndChooseFirstOption(screen, R.id.registration_toolbar_save_button);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserSetting saved = (UserSetting) shadowOf(screen).getResultIntent().getSerializableExtra("userSetting");
        assertEquals(5678, saved.password);
        // This screen saves the generatePasscode2 value, unlike RegistrationActivity2, which uses
        // generatePasscode.
        assertEquals(new PasswordUtils().generatePasscode2(5678), saved.passcode);
        assertEquals("Home town?", saved.securityQuestion);
        // The answer field was left alone, so the stored Rex comes back.
        assertEquals("Rex", saved.securityQuestionAnswer);

        // Row 8's register button opens a different warranty address from RegistrationActivity2's.
        rows.getChildAt(8).findViewById(R.id.registration_register_button).performClick();
        assertEquals("https://www.watch-winder.example/contact/warranty", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** Opens Password & Warranty on a logged-in control screen, saves password 5678 with a new e-mail, returns the result. */
    private void saveNewPasswordFrom(Activity control, int passwordWarrantyButton) {
        control.findViewById(passwordWarrantyButton).performClick();
        Intent request = shadowOf(control).getNextStartedActivity();
        // The screen is built from the intent the control screen really started, so it gets that
        // screen's extras.
        RegistrationActivity2 screen = Robolectric.buildActivity(RegistrationActivity2.class, request).setup().get();
        type(field(screen, R.id.registration2_current_password_editText), "1234");
        type(field(screen, R.id.registration2_new_password_editText), "5678");
        type(field(screen, R.id.registration2_confirm_password_editText), "5678");
        field(screen, R.id.registration2_security_question_editText).setText("Home town?");
        field(screen, R.id.registration2_answer_to_security_question_editText).setText("Ghent");
        field(screen, R.id.registration2_email2_editText).setText(email);
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
        tapAlertOk();
        // The result is handed back, and the wait gives the control screen a second to act on it
        // before the winder is checked.
        returnTo(control, request, screen);
        idle(1000);
    }

    @Test
    public void singleScreenSendsTheSavedPasswordToTheWinder() throws Exception {
        StandInWinder winder = StandInWinder.single("Bedroom");
        Activity control = openControlScreen(StandInWinderRadio.attach(winder, "AA:BB:CC:DD:EE:11"));
        logIn(control, "1234");
        saveNewPasswordFrom(control, R.id.single_winder_control2_password_and_warranty_button);
        // The single winder ends with the generatePasscode value of 5678.
        assertEquals(new PasswordUtils().generatePasscode(5678), winder.passcode);
        // The saved setting is also stored through Utils as the first entry.
        UserSetting stored = Utils.loadUserSettings(control.getApplicationContext()).get(0);
        assertEquals("Home town?", stored.securityQuestion);
        assertEquals(email, stored.email);
    }

    @Test
    public void cabinetScreenSendsTheSavedPasswordToTheWinder() throws Exception {
        StandInWinder winder = StandInWinder.cabinet("Cabinet", 2, 3);
        Activity control = openControlScreen(StandInWinderRadio.attach(winder, "AA:BB:CC:DD:EE:12"));
        logIn(control, "1234");
        saveNewPasswordFrom(control, R.id.passwordWarranty);
        // The cabinet winder receives 5678 as it is, not a derived passcode.
        assertEquals(5678, winder.passcode);
        // The stored setting keeps the plain new password.
        assertEquals(5678, Utils.loadUserSettings(control.getApplicationContext()).get(0).password);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void firstSingleScreenSendsTheSavedPasswordToTheWinder() throws Exception {
        StandInWinder winder = StandInWinder.single("Bedroom");
        // The first-generation single control screen, opened through BluetoothScanActivity.
        Activity control = openControlScreen(BluetoothScanActivity.class, StandInWinderRadio.attach(winder, "AA:BB:CC:DD:EE:13"));
        control.findViewById(R.id.single_winder_control_password_and_warranty_button).performClick(); // asks for the passcode
        logIn(control, "1234");
        // The second click, made after login, opens the registration screen.
        control.findViewById(R.id.single_winder_control_password_and_warranty_button).performClick();
        Intent request = shadowOf(control).getNextStartedActivity();
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, request).setup().get();
        idle(100);
        ListView rows = screen.findViewById(R.id.registration_list);
        // Same row positions as on the cabinet's first screen.
        type(rows.getChildAt(0).findViewById(R.id.imode_edit_text2), "1234");
        type(rows.getChildAt(2).findViewById(R.id.imode_edit_text2), "5678");
        type(rows.getChildAt(3).findViewById(R.id.imode_edit_text2), "5678");
        ((EditText) rows.getChildAt(4).findViewById(R.id.multi_line_edit_text2)).setText("Home town?");
        ((EditText) rows.getChildAt(6).findViewById(R.id.multi_line_edit_text)).setText("Ghent");
        tapAndChooseFirstOption(screen, R.id.registration_toolbar_save_button);
        returnTo(control, request, screen);
        idle(1000);
        // The first-generation single screen leaves the winder with the same generatePasscode
        // value as the newer one.
        assertEquals(new PasswordUtils().generatePasscode(5678), winder.passcode);
    }
}
