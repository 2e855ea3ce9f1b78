/*
 * Lets a user regain access by answering the security question stored in the UserSetting from the
 * launching Intent, or move on to a one-time passcode screen. onCreate reads the extras, binds the
 * buttons and their listeners, fills the question field, builds two hidden dialogs of fixed size
 * and sets text sizes from dimension resources. A correct answer shows the wide dialog. After a
 * five-second delay it zeroes the passcode and password, sets loginState and registration, and
 * returns the changed UserSetting with RESULT_OK. A wrong answer shows the narrow dialog for the
 * same delay and leaves the screen open.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ForgotPasswordActivity extends AppCompatActivity{

    /**
     * Passed unchanged to OneTimePasscodeActivity; this class does not read it otherwise.
     */
    String parentVC;
    Button submitButton, backButton;
    KeyboardEditText securityQuestionKeyboardEditText, answerKeyboardEditText;
    Button contactCustomerServiceButton;
    /**
     * dialog is the narrow box used for the wrong-answer message and longDialog the wider one used
     * for the success message; both stay hidden until displayDialog shows them and a posted task
     * hides them.
     */
    Dialog dialog, longDialog;
    OneTimePasscodeSetting oneTimePasscodeSetting;

    /**
     * Comes from the "userSetting" extra and must be non-null, since createEditText and the submit
     * handler dereference it; its reset fields are what the caller gets back.
     */
    public UserSetting userSetting;
    WinderSetting winderSetting;

    // Dialog auto dismiss
    private static final long X_SECOND_MULTIPLIER = 5;
    /**
     * 5 × 1000 = 5000 ms, the time a result dialog stays up before the posted task hides it.
     */
    private static final long C_Dismiss_Time = X_SECOND_MULTIPLIER * 1000;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread, where hiding dialogs and calling finish are allowed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Utils.setSystemUiVisibility(this.getWindow());

        Intent intentGettingUserSetting = getIntent();
        // A missing key yields null, and the cast of null succeeds, so a missing extra only fails
        // later where its fields are read.
        userSetting = (UserSetting) intentGettingUserSetting.getSerializableExtra("userSetting");
        winderSetting = (WinderSetting) intentGettingUserSetting.getSerializableExtra("WinderSetting");
        parentVC = getIntent().getStringExtra("parentVC");

        //Get device screen width and screen height
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = "+deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = "+deviceScreenWidth);

        // Order matters: createButton must come first because the listener setup and the text-size
        // calls below dereference the buttons, and createEditText needs userSetting, which is read
        // above.
        createButton();
        setAllButtonOnClickListener();
        createEditText();

        // Type 0 gives a square dialog and type 1 one four times as wide at the same height;
        // createDialogHelper shows the sizing.
        dialog = createDialogHelper(dialog, deviceScreenWidth, 0);
        longDialog = createDialogHelper(dialog, deviceScreenWidth, 1);

        TextView textView;
        float px;

        textView = (TextView) findViewById(R.id.forgotPassword_toolbar_title);
        px = getResources().getDimension(R.dimen.forgotPassword_toolbar_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword_toolbar_buttonTextSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.forgot_password_security_question_text_view);
        px = getResources().getDimension(R.dimen.forgotPassword_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.forgot_password_answer_text_view);
        px = getResources().getDimension(R.dimen.forgotPassword_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword_buttonTextSize);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword_buttonTextSize);
        contactCustomerServiceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword_labelTextSize);
        securityQuestionKeyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword_labelTextSize);
        answerKeyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

    }

    /**
     * Shows the stored question in its field and leaves the answer field as the layout creates it.
     */
    public void createEditText(){
        securityQuestionKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgot_password_security_question_edit_text);
        securityQuestionKeyboardEditText.setText(userSetting.securityQuestion);

        answerKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgot_password_answer_edit_text);
    }

    public void createButton(){
        submitButton = (Button) findViewById(R.id.forgot_password_submit_button);
        contactCustomerServiceButton = (Button) findViewById(R.id.forgot_password_contact_customer_service_button);
        backButton = (Button) findViewById(R.id.forgotPassword_toolbar_back_button);
    }

    /**
     * Handlers run only on later clicks, so the fields they read, such as the edit texts bound by
     * createEditText after this call, are set by then.
     */
    public void setAllButtonOnClickListener(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check the answer to the security question
                securityQuestionKeyboardEditText.setText(userSetting.securityQuestion);

                // Looks up the answer field again on each tap, so the comparison reads the view
                // currently in the layout.
                answerKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgot_password_answer_edit_text);

                // Both sides are trimmed and compared ignoring case, so an entry of " Blue "
                // matches a stored "blue"; any other difference goes to the wrong-answer branch.
                if (answerKeyboardEditText.getText().toString().trim().compareToIgnoreCase(userSetting.securityQuestionAnswer.trim()) == 0) {

                    // Dialog display "Your passcode reset to 0000"
                    displayDialog(longDialog, "Your passcode reset to 0000");
                    // Each correct tap posts its own task. After 5000 ms the task hides both
                    // dialogs, resets the account fields and closes the screen with the updated
                    // UserSetting.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            longDialog.hide();
                            // Reset passcode and password to zero
                            userSetting.passcode = 0;
                            userSetting.password = 0;
                            // loginState 2 and registration 1 are the values the caller receives
                            // along with the zeroed passcode and password.
                            userSetting.loginState = 2;
                            userSetting.registration = 1;

                            // Back to previous page
                            Intent result = new Intent();
                            result.putExtra("userSetting", userSetting);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }, C_Dismiss_Time);
                }
                else {

                    // Dialog display "Incorrect"
                    displayDialog(dialog, "Incorrect");
                    // Hides both dialogs although only the narrow one was shown, so a success
                    // dialog left up from an earlier tap is hidden too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            longDialog.hide();
                        }
                    }, C_Dismiss_Time);

                }
            }
        });

        contactCustomerServiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the stored one-time passcode settings, parentVC and the current
                // UserSetting to OneTimePasscodeActivity; request code 17 lets onActivityResult
                // pick out its answer.
                oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());

                Intent newActivity = new Intent(getApplicationContext(), OneTimePasscodeActivity.class);
                newActivity.putExtra("parentVC", parentVC);
                newActivity.putExtra("userSetting", userSetting);
                newActivity.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);
                startActivityForResult(newActivity, 17);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back to previous page
                Intent result = new Intent();
                // Returns an empty Intent, so no UserSetting goes back with the cancel.
                setResult(RESULT_CANCELED, result);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 17: OneTimePasscodeActivity reset the passcode; its userSetting goes on to this screen's caller
        if (requestCode == 17 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Builds a hidden dialog that cannot be cancelled and sizes its root view dialog_ll. The
     * screen width is divided by Global.displayDensity, then converted from dp back to pixels.
     * With a width of 1080 and displayDensity 3, type 0 gives 1080 / 12 = 90 dp per side, which is
     * 270 px when the display metrics density is also 3. Type 1 keeps that height and makes the
     * width 1080 / 3 = 360 dp, or 1080 px. Any other type sets both to 0.
     */
    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth, int type){
        Dialog dialogHelper = createDialog(this, R.style.Dialog);

        View dialog_ll = dialogHelper.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams dialogSize_params = dialog_ll.getLayoutParams();
        int dialogHeight, dialogWidth;

        switch (type){
            case 0:
                // Dialog display 1 line text case
                dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 4), getResources().getDisplayMetrics());

                dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 4), getResources().getDisplayMetrics());
                break;

            case 1:
                dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 4), getResources().getDisplayMetrics());
                // Dialog dispaly long text case
                dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 1), getResources().getDisplayMetrics());
                break;

            default:
                dialogHeight = 0;
                dialogWidth = 0;
                break;
        }

        dialogSize_params.height = dialogHeight;
        dialogSize_params.width = dialogWidth;
        dialog_ll.setLayoutParams(dialogSize_params);

        // With setCancelable(false), the back key and taps outside do not close it, so only the
        // posted hide calls do.
        dialogHelper.hide();
        dialogHelper.setCancelable(false);
        return dialogHelper;
    }
    /**
     * Puts the message in the dialog layout's textView_1 and shows the dialog; hiding it is left
     * to the caller's posted task.
     */
    public void displayDialog(Dialog dialog, String text){
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(text);
        dialog.show();
    }


    /**
     * Creates a themed dialog with a transparent window background, so only what R.layout.dialog
     * draws is visible; the content view is set here, which is why callers can find dialog_ll and
     * textView_1 right away.
     */
    public static Dialog createDialog(Context c, int theme) {

        Dialog dialog = new Dialog(c, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);

        return dialog;
    }
}
