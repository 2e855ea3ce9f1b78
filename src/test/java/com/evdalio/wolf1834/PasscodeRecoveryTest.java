/*
 * Walks the passcode-recovery screens under Robolectric. A security answer, a confirmed e-mail
 * address or a customer-service one-time code each ends in a passcode of 0 that is handed back
 * screen by screen. setUp fills the static fields that earlier screens would have set: device id,
 * firmware version, serial and sequence number. Each test builds the next screen from the intent
 * the previous one started, and returns results through returnTo in the reverse order of the
 * starts. oneTimePasscodeFor computes customer service's answer from the shown code with a Random
 * seeded by the device id.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import static com.evdalio.wolf1834.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BluetoothConnectionManager.class)
public class PasscodeRecoveryTest {

    /**
     * The incorrect-login count, the user settings and the one-time passcode settings are all
     * saved through this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new address for each test, so that an account created by one test does not answer for
     * another.
     */
    private final String email = "owner." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    /**
     * The first eight characters of a random UUID are hex digits, so serial plus "0102" always
     * parses as a 48-bit hex number.
     */
    private final String serial = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // what the scan page and a single winder's first frame leave behind
        Utils.setAndroidUUID("0123456789abcdef");
        WinderMessage.firmwareVersion_Message = "4";
        WinderSettingContent.serialNumber = serial;
        // Appended to the serial to form the id that linkInDatabase receives, e.g. serial 1a2b3c4d
        // gives 0x1a2b3c4d0102.
        WinderSettingContent.sequenceNumber = "0102";
        WinderSettingContent.isSingleMaster = true;
    }

    private static UserSetting registered() {
        // A user with a security question and its answer set.
        return new UserSetting("AA:BB:CC:DD:EE:01", 1, 1234, "First pet?", "Rex", 0, 0, "", "");
    }

    private static UserSetting unregistered() {
        // With no answer set, PasscodeActivity2 opens the e-mail reset and PasscodeActivity opens
        // the one-time code screen, as the tests below show.
        return new UserSetting("AA:BB:CC:DD:EE:01", 0, 0, "", "", 0, 0, "", "");
    }

    /** The extras Single2.intentToPasscodeActivity and SingleWinderControlActivity's give the passcode screens. */
    private static Intent passcodeExtras(UserSetting user) {
        WinderSetting winder = new WinderSetting();
        // passCode holds the passcode generated from 1234, as a decimal string.
        winder.passCode = Integer.toString(new PasswordUtils().generatePasscode(1234));
        return new Intent().putExtra("WinderSetting", winder).putExtra("UserSetting", user)
                .putExtra("parentVC", "From_Activity_SingleWinderControlActivity");
    }

    private static UserSetting returned(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Asserts RESULT_OK before reading, so a cancelled screen fails here rather than yielding
        // null.
        return (UserSetting) shadowOf(screen).getResultIntent().getSerializableExtra("userSetting");
    }

    // ------------------------------------------------------------------------------ security question

    @Test
    public void rightSecurityAnswerResetsPasscodeToZeroWrongOneIsRefused() {
        // The second-generation passcode screen, opened for a registered user.
        PasscodeActivity2 passcode = Robolectric.buildActivity(PasscodeActivity2.class, passcodeExtras(registered())).setup().get();
        passcode.findViewById(R.id.passcode2_button_cs).performClick();
        Intent request = shadowOf(passcode).getNextStartedActivity();
        ForgotPasswordActivity2 forgot = Robolectric.buildActivity(ForgotPasswordActivity2.class, request).setup().get();
        // The question is shown from the user's setting.
        assertEquals("First pet?", ((TextView) forgot.findViewById(R.id.forgotPassword2_security_question_edit_text)).getText().toString());
        EditText answer = forgot.findViewById(R.id.forgotPassword2_answer_to_security_question_edit_text);

        answer.setText("Max");
        forgot.findViewById(R.id.forgotPassword2_submit_button).performClick();
        // A wrong answer shows "Incorrect"; five seconds later the dialog is gone and the screen
        // is still open.
        assertEquals("Incorrect", dialogText(forgot.dialog));
        idle(5000);
        assertNull(dialogText(forgot.dialog));
        assertFalse(forgot.isFinishing());

        // Three earlier failed logins, so the reset can be seen to clear the count.
        Utils.saveIncorrectLogin(context, 3);
        // Accepted despite the different case and the surrounding spaces.
        answer.setText(" rex ");
        forgot.findViewById(R.id.forgotPassword2_submit_button).performClick();
        assertEquals("Your passcode reset to 0000", dialogText(forgot.longDialog));
        assertEquals(0, Utils.loadIncorrectLogin(context).incorrectLoginCount);
        idle(5000);
        // After the long dialog's five seconds, the screen returns the user with passcode 0.
        assertEquals(0, returned(forgot).passcode);
        // The passcode screen then passes on a user with both password and passcode at 0.
        returnTo(passcode, request, forgot);
        UserSetting reset = returned(passcode);
        assertEquals(0, reset.password);
        assertEquals(0, reset.passcode);
    }

    @Test
    public void firstForgotScreenResetsPasscodeToZeroWrongAnswerIsRefused() {
        // The first-generation screens follow the same path with their own view ids.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, passcodeExtras(registered())).setup().get();
        passcode.findViewById(R.id.passcode_button_cs).performClick();
        Intent request = shadowOf(passcode).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, request).setup().get();
        EditText answer = forgot.findViewById(R.id.forgot_password_answer_edit_text);
        answer.setText("Max");
        forgot.findViewById(R.id.forgot_password_submit_button).performClick();
        assertEquals("Incorrect", dialogText(forgot.dialog));
        idle(5000);
        assertFalse(forgot.isFinishing());

        answer.setText("Rex");
        forgot.findViewById(R.id.forgot_password_submit_button).performClick();
        assertEquals("Your passcode reset to 0000", dialogText(forgot.longDialog));
        idle(5000);
        returnTo(passcode, request, forgot);
        assertEquals(0, returned(passcode).passcode);
    }

    @Test
    public void winderGetsPasscodeZeroAfterTheRightSecurityAnswer() throws Exception {
        StandInWinder winder = StandInWinder.single("Bedroom");
        ArrayList<UserSetting> settings = new ArrayList<>();
        settings.add(registered());
        // Saved so that the control screen finds this user for the device's address and asks for
        // the passcode.
        Utils.saveUserSettings(context, settings);
        Activity control = openControlScreen(StandInWinderRadio.attach(winder, registered().deviceUUID));
        Intent toPasscode = shadowOf(control).getNextStartedActivity();
        PasscodeActivity2 passcode = Robolectric.buildActivity(PasscodeActivity2.class, toPasscode).setup().get();
        passcode.findViewById(R.id.passcode2_button_cs).performClick();
        Intent toForgot = shadowOf(passcode).getNextStartedActivity();
        ForgotPasswordActivity2 forgot = Robolectric.buildActivity(ForgotPasswordActivity2.class, toForgot).setup().get();
        ((EditText) forgot.findViewById(R.id.forgotPassword2_answer_to_security_question_edit_text)).setText("Rex");
        forgot.findViewById(R.id.forgotPassword2_submit_button).performClick();
        idle(5000);
        returnTo(passcode, toForgot, forgot);
        // Results go back in reverse order: forgot to passcode, then passcode to the control
        // screen.
        returnTo(control, toPasscode, passcode);
        // A second for the control screen to send the new passcode to the winder.
        idle(1000);
        assertEquals(0, winder.passcode);
    }

    // ------------------------------------------------------------------------------ reset by e-mail

    private static void confirmReset(ResetPasswordActivity reset, String address) {
        ((EditText) reset.findViewById(R.id.resetPassword_emailAddress_edit_text)).setText(address);
        // Picks the first option of the confirmation that the save button brings up.
        tapAndChooseFirstOption(reset, R.id.resetPassword_toolbar_save_button);
    }

    @Test
    public void linkedVerifiedEmailResetsPasscodeThroughForgotScreen() {
        // An account whose address is verified.
        verifiedAccount(email);
        // Linked to this winder's serial and sequence number, e.g. serial 1a2b3c4d gives the id
        // 0x1a2b3c4d0102.
        linkInDatabase(email, Long.parseLong(serial + "0102", 16), true);
        PasscodeActivity2 passcode = Robolectric.buildActivity(PasscodeActivity2.class, passcodeExtras(registered())).setup().get();
        passcode.findViewById(R.id.passcode2_button_cs).performClick();
        Intent toForgot = shadowOf(passcode).getNextStartedActivity();
        ForgotPasswordActivity2 forgot = Robolectric.buildActivity(ForgotPasswordActivity2.class, toForgot).setup().get();
        // From the forgot screen, the customer-service button leads to the e-mail reset.
        forgot.findViewById(R.id.forgotPassword2_contact_customer_service_button).performClick();
        Intent toReset = shadowOf(forgot).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();

        confirmReset(reset, email);
        assertEquals("Your passcode reset to 0000", dialogText(reset.longDialog));
        idle(5000);
        assertEquals(0, returned(reset).passcode);
        // Three returns, in the reverse of the start order, carry passcode 0 back to the first
        // screen.
        returnTo(forgot, toReset, reset);
        returnTo(passcode, toForgot, forgot);
        assertEquals(0, returned(passcode).passcode);
    }

    @Test
    public void resetRefusesUnknownUnverifiedAndUnlinkedEmailsWithTheirMessages() {
        // For an unregistered user, PasscodeActivity2's button opens the e-mail reset directly.
        PasscodeActivity2 passcode = Robolectric.buildActivity(PasscodeActivity2.class, passcodeExtras(unregistered())).setup().get();
        passcode.findViewById(R.id.passcode2_button_cs).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(passcode).getNextStartedActivity()).setup().get();

        // No account exists yet.
        confirmReset(reset, email);
        assertEquals("Email Address Not Registered!", alertMessage());
        tapAlertOk();
        // The account now exists but is unverified.
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, FirebaseUtils.C_UserCommonPassword);
        confirmReset(reset, email);
        assertEquals("Email Address Not Verified!", alertMessage());
        tapAlertOk();
        // Verified, but linkInDatabase is passed false for this serial, so the address is refused
        // as invalid.
        com.google.firebase.auth.FirebaseAuth.getInstance().setEmailVerified(email, true);
        linkInDatabase(email, Long.parseLong(serial + "0102", 16), false);
        confirmReset(reset, email);
        assertEquals("Invalid Email Address!", alertMessage());
        tapAlertOk();
        idle(5000);
        // None of the three refusals closes the screen.
        assertFalse(reset.isFinishing());
    }

    // ------------------------------------------------------------------------------ customer-service code

    /** Customer service's side: reads the device id and PRBS index out of the code and answers with that index's PRBS value. */
    private static String oneTimePasscodeFor(String customerServiceCode, int expectedIndex) {
        return oneTimePasscodeFor(customerServiceCode, expectedIndex, expectedIndex);
    }

    /** The same, answered with the PRBS value of another index of the code's window. */
    private static String oneTimePasscodeFor(String customerServiceCode, int expectedIndex, int answeredIndex) {
        // The code's last 10 characters: eight hex digits holding four scrambled bytes, then two
        // hex digits choosing a row of C_randomNumberPatternArray.
        String code = customerServiceCode.substring(customerServiceCode.length() - 10);
        int[] pattern = CustomPRBS.C_randomNumberPatternArray[Integer.parseInt(code.substring(8), 16)];
        int[] bytes = new int[4];
        for (int k = 0; k < 4; k++) {
            // pattern[k] is the slot the k-th pair fills; a row like {2, 0, 3, 1} would put the
            // first pair in bytes[2].
            bytes[pattern[k]] = Integer.parseInt(code.substring(2 * k, 2 * k + 2), 16);
        }
        // Bytes 0 and 1 form the 16-bit device id, and bytes 2 and 3 the 16-bit index.
        int deviceId = bytes[0] << 8 | bytes[1];
        int index = bytes[2] << 8 | bytes[3];
        // E.g. 0x0123 + 0x4567 + 0x89ab + 0xcdef = 0x19E24, which kept to 16 bits is 0x9E24.
        assertEquals((0x0123 + 0x4567 + 0x89ab + 0xcdef) & 0xFFFF, deviceId);   // the four groups of ANDROID_ID
        assertEquals(expectedIndex, index);
        // Seeded with the device id so that the same sequence is reproduced here.
        Random prbs = new Random(deviceId);
        int value = 0;
        // The value for index n is the (n+1)-th draw, so index 0 is the first draw and 0xFFFF the
        // 65536th; each draw lies between 0 and 0xFFFE.
        for (int i = 0; i <= answeredIndex; i++) {
            value = prbs.nextInt(0xFFFF);
        }
        // Four upper-case hex digits, the characters tapKeys turns into button ids; e.g. 0xA3
        // gives 00A3.
        return String.format("%04X", value);
    }

    private static void tapKeys(Activity screen, String prefix, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key's button is found by name, e.g. the prefix plus 'A' names the button for A.
            int id = screen.getResources().getIdentifier(prefix + key, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void firstCodeScreenAcceptsCodeOfItsWindowAfterIndexWrapped() {
        // one login since installation moved the stored index from 0xFFF5 by 11 to 0
        Utils.saveOneTimePasscodeSetting((char) 0, context);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, passcodeExtras(unregistered())).setup().get();
        passcode.findViewById(R.id.passcode_button_cs).performClick();
        Intent request = shadowOf(passcode).getNextStartedActivity();
        OneTimePasscodeActivity screen = Robolectric.buildActivity(OneTimePasscodeActivity.class, request).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.text_view_customer_service_code)).getText().toString();
        assertTrue(shown.startsWith("Customer Service Code: "));
        // The shown index must be 0, the index as stored.
        String answer = oneTimePasscodeFor(shown, 0);

        // A code sure to differ from the right one: 0000, or 0001 when the answer is 0000.
        tapKeys(screen, "one_time_passcode_button_", answer.equals("0000") ? "0001" : "0000");
        assertEquals("Failed", dialogText(screen.statusView));
        idle(2000);
        assertFalse(screen.isFinishing());
        // Cleared so that only the logs from entering the right code are checked.
        ShadowLog.clear();
        tapKeys(screen, "one_time_passcode_button_", answer);
        assertTrue(screen.messageView.isShowing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {                 // the typed code stays out of the log
            // The typed value as a single char, the form searched for in each message.
            assertFalse(item.msg, item.msg.contains(String.valueOf((char) Integer.parseInt(answer, 16))));
        }
        idle(2000);
        assertEquals(0, returned(screen).passcode);
        returnTo(passcode, request, screen);
        assertEquals(0, returned(passcode).passcode);
    }

    /** Two places into the window the index wraps to zero: the two codes before it still count. */
    @Test
    public void firstCodeScreenAcceptsTheCodeJustBeforeTheWrap() {
        // Stored index 8.
        Utils.saveOneTimePasscodeSetting((char) 8, context);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, passcodeExtras(unregistered())).setup().get();
        passcode.findViewById(R.id.passcode_button_cs).performClick();
        OneTimePasscodeActivity screen = Robolectric.buildActivity(OneTimePasscodeActivity.class, shadowOf(passcode).getNextStartedActivity()).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.text_view_customer_service_code)).getText().toString();

        // The shown index is 8, but the answer is the value for 0xFFFF, the index just before 0
        // when counting wraps at 0x10000.
        tapKeys(screen, "one_time_passcode_button_", oneTimePasscodeFor(shown, 8, 0xFFFF));
        assertTrue(screen.messageView.isShowing());
    }

    @Test
    public void secondCodeScreenAcceptsOnlyCodeOfItsWindow() {
        // Index 0x1234 is saved and then read back for the intent's extra.
        Utils.saveOneTimePasscodeSetting((char) 0x1234, context);
        // nothing starts this screen: it gets the extras PasscodeActivity2 gives its recovery screens
        Intent intent = new Intent().putExtra("parentVC", "From_Activity_SingleWinderControlActivity")
                .putExtra("userSetting", unregistered())
                .putExtra("oneTimePasscodeSetting", Utils.loadOneTimePasscodeSettingHelper(context));
        OneTimePasscodeActivity2 screen = Robolectric.buildActivity(OneTimePasscodeActivity2.class, intent).setup().get();
        String answer = oneTimePasscodeFor(((TextView) screen.findViewById(R.id.text_view_customer_service_code)).getText().toString(), 0x1234);

        // Flipping the top bit always changes the code and keeps four digits, e.g. 1A2B becomes
        // 9A2B.
        tapKeys(screen, "one_time_passcode2_button_", String.format("%04X", Integer.parseInt(answer, 16) ^ 0x8000));
        assertEquals("Failed", dialogText(screen.statusView));
        idle(2000);
        assertFalse(screen.isFinishing());
        tapKeys(screen, "one_time_passcode2_button_", answer);
        assertTrue(screen.messageView.isShowing());
        idle(2000);
        assertEquals(0, returned(screen).passcode);
    }

    @Test
    public void firstForgotScreenHandsOnTheCustomerServiceReset() {
        Utils.saveOneTimePasscodeSetting((char) 0x1234, context);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, passcodeExtras(registered())).setup().get();
        passcode.findViewById(R.id.passcode_button_cs).performClick();
        Intent toForgot = shadowOf(passcode).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        // From the first forgot screen, customer service leads to the one-time code screen.
        forgot.findViewById(R.id.forgot_password_contact_customer_service_button).performClick();
        Intent toCode = shadowOf(forgot).getNextStartedActivity();
        OneTimePasscodeActivity screen = Robolectric.buildActivity(OneTimePasscodeActivity.class, toCode).setup().get();
        tapKeys(screen, "one_time_passcode_button_",
                oneTimePasscodeFor(((TextView) screen.findViewById(R.id.text_view_customer_service_code)).getText().toString(), 0x1234));
        idle(2000);
        // Two returns carry passcode 0 back through the forgot screen to the passcode screen.
        returnTo(forgot, toCode, screen);
        assertEquals(0, returned(forgot).passcode);
        returnTo(passcode, toForgot, forgot);
        assertEquals(0, returned(passcode).passcode);
    }
}
