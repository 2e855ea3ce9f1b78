/*
 * Tests linking a winder's e-mail address through Firebase Auth and Firestore.
 * RegistrationActivity2 is started with the extras a single-winder control screen passes, and the
 * address is saved through it. Separate tests cover the connection path, where a control screen
 * signs in the stored address, and unlinking. setUp fills the static values a single winder's
 * first frame leaves on the control screen, and links() finds Firestore user documents by the
 * serial built from them. Each instance draws a random address and serial, so records from other
 * tests never match.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.UUID;

import static com.evdalio.wolf1834.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test method runs on a new instance, so email and serial are drawn again for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class EmailLinkTest {

    /** The Firebase stand-in lives as long as the test JVM: every test uses its own addresses and serial. */
    private final String email = "owner." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    /**
     * Eight hex digits, the first group of a random UUID, so serialInDatabase can parse it as hex.
     */
    private final String serial = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // what a single winder's first frame leaves behind on the control screen
        WinderMessage.firmwareVersion_Message = "4";
        // These statics are what the registration screen reads the serial from, so they match
        // serialInDatabase.
        WinderSettingContent.serialNumber = serial;
        WinderSettingContent.sequenceNumber = "0102";
        WinderSettingContent.isSingleMaster = true;
    }

    private long serialInDatabase() {
        // Serial and sequence are joined and read as hex: a serial of "00000001" gives
        // 0x000000010102, which is 65794; twelve hex digits always fit in a long.
        return Long.parseLong(serial + "0102", 16);
    }

    private QuerySnapshot links() {
        // Selects the Users documents whose serial field equals this test's serial, so a test sees
        // only its own links.
        return FirebaseFirestore.getInstance().collection(FirebaseUtils.C_CollectionName_Users)
                .whereEqualTo(FirebaseUtils.C_FieldName_SerialNumber, serialInDatabase()).get().getResult();
    }

    /** Single2's extras for a logged-in winder (password 1234, question set), then the right old password. */
    private RegistrationActivity2 openFromSingle(UserSetting stored) {
        // The extras a single-winder control screen passes, so the screen behaves as if opened
        // from there.
        Intent intent = new Intent().putExtra("userSetting", stored)
                .putExtra("parentVC", "From_Activity_SingleWinderControlActivity");
        RegistrationActivity2 screen = Robolectric.buildActivity(RegistrationActivity2.class, intent).setup().get();
        // The current password must match the stored 1234 before a save is accepted.
        type(screen.findViewById(R.id.registration2_current_password_editText), "1234");
        return screen;
    }

    private static UserSetting stored(String storedEmail) {
        // For a single winder the stored password passes through PasswordUtils.generatePasscode,
        // as in winderWithStoredEmail.
        return new UserSetting("AA:BB:CC:DD:EE:01", 1, 1234, "First pet?", "Rex",
                new PasswordUtils().generatePasscode(1234), 2, "", storedEmail);
    }

    /** Keeps password 1234, links the address typed in the e-mail field and taps Save. */
    private static void saveWithEmail(RegistrationActivity2 screen, String address) {
        type(screen.findViewById(R.id.registration2_new_password_editText), "1234");
        type(screen.findViewById(R.id.registration2_confirm_password_editText), "1234");
        ((EditText) screen.findViewById(R.id.registration2_email2_editText)).setText(address);
        // The save tap opens an option list; its first entry goes ahead with the save.
        tapAndChooseFirstOption(screen, R.id.registration2_save_button);
    }

    @Test
    public void newEmailGetsAccountAndMailThenVerifiedOneLinksSerial() {
        // No e-mail is stored yet, so this address is treated as new.
        RegistrationActivity2 screen = openFromSingle(stored(""));
        saveWithEmail(screen, email);
        assertEquals("Please tap on the link in the vertification email to verify your account before you can use the features in the app.", alertMessage());
        // Marked verified here so the second save, made with the same address, goes on to linking.
        assertTrue("a verification mail was sent", FirebaseAuth.getInstance().setEmailVerified(email, true));
        // An address that is not yet verified creates no link.
        assertEquals(0, links().size());
        tapAlertOk();
        // The result carries the updated settings; they are fed back in below, as a control screen
        // would do.
        UserSetting saved = (UserSetting) shadowOf(screen).getResultIntent().getSerializableExtra("userSetting");
        assertEquals(email, saved.email);

        screen = openFromSingle(saved);
        saveWithEmail(screen, email);
        assertEquals("Device was linked with the provided Email account.", alertMessage());
        tapAlertOk();
        // Linking ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        QueryDocumentSnapshot link = links().iterator().next();
        assertEquals(email, link.get(FirebaseUtils.C_FieldName_EmailAddress));
        // The link document holds the address and is marked valid.
        assertEquals(true, link.get(FirebaseUtils.C_FieldName_Validity));
    }

    @Test
    public void serialHeldByAnotherValidEmailIsRefused() {
        // Another verified address already holds a valid link for this serial.
        linkInDatabase("first." + email, serialInDatabase(), true);
        verifiedAccount(email);

        RegistrationActivity2 screen = openFromSingle(stored(""));
        saveWithEmail(screen, email);
        assertEquals("Device is already registered by another Email account!", alertMessage());
        tapAlertOk();
        // Refused, the screen stays open for another try, and no second link is written.
        assertFalse(screen.isFinishing());
        assertEquals(1, links().size());
    }

    @Test
    public void addressTypedWithCapitalsIsLinkedAsTheSameAccount() {
        String typed = "Owner." + email.substring(6, 14) + "@Mail.Example";
        verifiedAccount(typed);
        RegistrationActivity2 screen = openFromSingle(stored(""));
        saveWithEmail(screen, typed);
        assertEquals("Device was linked with the provided Email account.", alertMessage());
        tapAlertOk();

        // the link must serve the e-mail reset of the passcode screen
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("userSetting", stored(""))).setup().get();
        ((EditText) reset.findViewById(R.id.resetPassword_emailAddress_edit_text)).setText(typed);
        tapAndChooseFirstOption(reset, R.id.resetPassword_toolbar_save_button);
        // The reset, typed with the same capitals, finds the link and sets the passcode to 0000.
        assertEquals("Your passcode reset to 0000", dialogText(reset.longDialog));
    }

    /** A winder of this test's serial whose user settings, saved in an earlier session, hold the e-mail. */
    private StandInWinderRadio winderWithStoredEmail(StandInWinder winder, String address) {
        // The cabinet or single winder reports this test's serial, read as hex, so the link
        // written matches links().
        winder.serial = Long.parseLong(serial, 16);
        ArrayList<UserSetting> settings = new ArrayList<>();
        // The settings list is saved before the radio is attached, so the control screen finds the
        // address when it connects.
        settings.add(new UserSetting(address, 1, 1234, "First pet?", "Rex",
                winder.single ? new PasswordUtils().generatePasscode(1234) : 1234, 2, "", email));
        // Settings saved through Utils persist in the application, as if saved in an earlier
        // session.
        Utils.saveUserSettings(RuntimeEnvironment.getApplication(), settings);
        return StandInWinderRadio.attach(winder, address);
    }

    @Test
    public void connectionSignsInStoredVerifiedEmailAndLinksTheWinder() throws Exception {
        // Only a verified account is signed in and linked when the control screen connects.
        verifiedAccount(email);
        openControlScreen(winderWithStoredEmail(StandInWinder.single("Bedroom"), "AA:BB:CC:DD:EE:21"));
        // No login step is needed: opening the control screen alone is enough to write the link.
        QueryDocumentSnapshot link = links().iterator().next();
        assertEquals(email, link.get(FirebaseUtils.C_FieldName_EmailAddress));
        assertEquals(true, link.get(FirebaseUtils.C_FieldName_Validity));
    }

    @Test
    public void cabinetConnectionRemindsToVerifyStoredEmail() throws Exception {
        // The account exists but is never verified.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, FirebaseUtils.C_UserCommonPassword);
        Activity control = openControlScreen(winderWithStoredEmail(StandInWinder.cabinet("Cabinet", 2, 3), "AA:BB:CC:DD:EE:22"));
        logIn(control, "1234");
        idle(6000); // the start-up sequence, which ends with the sign-in
        assertEquals("Please tap on the link in the vertification email to verify your account before you can use the features in the app.", alertMessage());
        // The reminder is shown and no link is written.
        assertEquals(0, links().size());
    }

    @Test
    public void unlinkMarksTheLinkInvalidAndTheControlScreenDropsTheEmail() throws Exception {
        verifiedAccount(email);
        Activity control = openControlScreen(winderWithStoredEmail(StandInWinder.single("Bedroom"), "AA:BB:CC:DD:EE:23"));
        logIn(control, "1234");
        // The screen started here is built from the control screen's own intent, so its extras
        // carry the stored e-mail.
        control.findViewById(R.id.single_winder_control2_password_and_warranty_button).performClick();
        RegistrationActivity2 screen = Robolectric.buildActivity(RegistrationActivity2.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        type(screen.findViewById(R.id.registration2_current_password_editText), "1234");
        EditText linked = screen.findViewById(R.id.registration2_email_editText);
        // The linked address is filled in from the stored settings.
        assertEquals(email, linked.getText().toString());

        // An address that is not the linked one is refused, and the link stays valid.
        linked.setText("stranger." + email);
        screen.findViewById(R.id.registration2_email_unlink_button).performClick();
        idle(100);
        assertEquals("Email Address Not Registered!", alertMessage());
        tapAlertOk();
        linked.setText(email);
        screen.findViewById(R.id.registration2_email_unlink_button).performClick();
        idle(100);
        assertEquals("Unlinked", alertMessage());
        // Unlinking keeps the document but sets validity to false.
        assertEquals(false, links().iterator().next().get(FirebaseUtils.C_FieldName_Validity));
        // The locally saved settings drop the e-mail too.
        assertEquals("", Utils.loadUserSettings(control.getApplicationContext()).get(0).email);
    }
}
