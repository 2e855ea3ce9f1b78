/*
 * Lets a user regain access by answering the security question held in the UserSetting from the
 * launching Intent, or hand off to a password reset screen. onCreate reads the extras, binds the
 * buttons and listeners, and fills the question field. It then builds two hidden dialogs, sets
 * text sizes, loads the background with Picasso and fills a contact panel that starts hidden. A
 * correct answer clears the stored failed-login count and restricted time at once, then after five
 * seconds resets the passcode fields and returns the UserSetting with RESULT_OK. The support
 * button opens ResetPasswordActivity, whose successful result is passed on to this screen's
 * caller.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ForgotPasswordActivity2 extends AppCompatActivity{

    /**
     * Passed unchanged to ResetPasswordActivity; this class does not read it otherwise.
     */
    String parentVC;
    Button submitButton, backButton;
    KeyboardEditText securityQuestionKeyboardEditText, answerKeyboardEditText;
    Button contactCustomerServiceButton;
    /**
     * dialog is the narrow box used for the wrong-answer message and longDialog the wider one used
     * for the success message; both stay hidden until displayDialog shows them.
     */
    Dialog dialog, longDialog;
    OneTimePasscodeSetting oneTimePasscodeSetting;

    /**
     * Comes from the "userSetting" extra and must be non-null, since createEditText and the submit
     * handler read it; onActivityResult replaces it with the copy ResetPasswordActivity returns.
     */
    public UserSetting userSetting;
    WinderSetting winderSetting;

    /**
     * The contact panel that aboutButton shows and hides; onCreate binds it after setupAboutPage
     * and before the first showAboutPage call.
     */
    private LinearLayout linearLayout_aboutPage;
    ImageView mainBackgroundImageView;
    Button aboutButton;
    /**
     * true means the panel is hidden; onCreate sets it to true and each tap on the about button
     * flips it.
     */
    boolean displayAboutPageflag = false;

    // Dialog auto dismiss
    private static final long X_SECOND_MULTIPLIER = 5;
    /**
     * 5 × 1000 = 5000 ms, the time a result dialog stays up before the posted task hides it.
     */
    private static final long C_Dismiss_Time = X_SECOND_MULTIPLIER * 1000;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread, where dialogs can be hidden and finish called.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password2);
        Utils.setSystemUiVisibility(this.getWindow());

        Intent intentGettingUserSetting = getIntent();
        // A missing key yields null, and the cast of null succeeds, so the failure only shows
        // where userSetting is first dereferenced.
        userSetting = (UserSetting) intentGettingUserSetting.getSerializableExtra("userSetting");
        winderSetting = (WinderSetting) intentGettingUserSetting.getSerializableExtra("WinderSetting");
        parentVC = getIntent().getStringExtra("parentVC");

        //Get device screen width and screen height
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = "+deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = "+deviceScreenWidth);

        // createButton must run first: the listener setup and the sizing below dereference the
        // buttons, including aboutButton, and createEditText needs userSetting read above.
        createButton();
        setAllButtonOnClickListener();
        createEditText();

        // Type 0 gives a square dialog and type 1 one four times as wide at the same height;
        // createDialogHelper shows the sizing.
        dialog = createDialogHelper(dialog, deviceScreenWidth, 0);
        longDialog = createDialogHelper(dialog, deviceScreenWidth, 1);

        TextView textView;
        float px;

        textView = (TextView) findViewById(R.id.forgotPassword2_toolbar_title);
        px = getResources().getDimension(R.dimen.forgotPassword2_toolbar_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword2_toolbar_buttonTextSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.forgotPassword2_security_question_text_view);
        px = getResources().getDimension(R.dimen.forgotPassword2_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.forgotPassword2_answer_to_security_question_text_view);
        px = getResources().getDimension(R.dimen.forgotPassword2_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword2_buttonTextSize);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword2_buttonTextSize);
        contactCustomerServiceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword2_labelTextSize);
        securityQuestionKeyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        px = getResources().getDimension(R.dimen.forgotPassword2_labelTextSize);
        answerKeyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_forgot_password_background_image_view);

        // Picasso decodes the drawable off the UI thread and scales it to the view's measured size
        // with fit and centerCrop. Using the same drawable as placeholder, together with noFade,
        // keeps the view from showing blank or fading in.
        Picasso.get().load(R.drawable.background_6).placeholder(R.drawable.background_6).fit().centerCrop().noFade().into(mainBackgroundImageView);


        // Only fills the panel's text views; the panel's visibility is set once
        // linearLayout_aboutPage is bound below.
        setupAboutPage();

        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.forgotPassword2_linearLayout_about);
        displayAboutPageflag = true;
        // The panel starts hidden, so the first tap on the about button shows it.
        showAboutPage(displayAboutPageflag);

    }

    /**
     * true hides the panel with INVISIBLE, which keeps its layout space, and puts one glyph on
     * aboutButton; false shows the panel and puts the other glyph. Both views must already be
     * bound.
     */
    public void showAboutPage(boolean flag){
        if(flag){
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else{
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills each heading and value view with fixed text at the shared about-label size. Tapping
     * the email, phone or website value calls the matching Utils helper with the application
     * context; the last rows show the app version and device data read from static fields.
     */
    public void setupAboutPage(){
        TextView textViewHeading;
        TextView textView;
        float px;

        textViewHeading = (TextView) findViewById(R.id.textView_email_heading);
        textViewHeading.setText("EAMIL:");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textViewHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.textView_email);
        textView.setText("inquiry@vendor.example");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        textViewHeading = (TextView) findViewById(R.id.textView_phone_heading);
        textViewHeading.setText("CALL:");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textViewHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.textView_phone);
        textView.setText("+1 555 010 0000");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        textViewHeading = (TextView) findViewById(R.id.textView_website_heading);
        textViewHeading.setText("VISIT:");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textViewHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.textView_website);
        textView.setText("VENDOR.example");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        textView = (TextView) findViewById(R.id.textView_version);
        textView.setText("APP Ver: 1.2.4");
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.textView_serial_number);
        // Joins the two static WinderSettingContent fields as strings after the "0x" prefix; their
        // values are read once here, so later changes do not show until setupAboutPage runs again.
        textView.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

        textView = (TextView) findViewById(R.id.textView_firmware_version);
        // Reads the firmware text from a static field once, when the panel is set up.
        textView.setText("FMW Ver: " +  WinderMessage.firmwareVersion_Message);
        px = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);

    }

    /**
     * Shows the stored question in its field and leaves the answer field as the layout creates it.
     */
    public void createEditText(){
        securityQuestionKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgotPassword2_security_question_edit_text);
        securityQuestionKeyboardEditText.setText(userSetting.securityQuestion);

        answerKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgotPassword2_answer_to_security_question_edit_text);
    }

    /**
     * Binds all four buttons and sizes only the about button here; the others get their sizes in
     * onCreate.
     */
    public void createButton(){
        submitButton = (Button) findViewById(R.id.forgotPassword2_submit_button);
        contactCustomerServiceButton = (Button) findViewById(R.id.forgotPassword2_contact_customer_service_button);
        backButton = (Button) findViewById(R.id.forgotPassword2_toolbar_back_button);
        aboutButton = (Button) findViewById(R.id.forgotPassword2_toolbar_about_button);

        float px = getResources().getDimension(R.dimen.forgotPassword2_toolbar_buttonTextSize);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);
    }

    /**
     * Handlers run only on later clicks, so views bound after this call, such as the edit texts
     * and linearLayout_aboutPage, are set by then.
     */
    public void setAllButtonOnClickListener(){
        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag before applying it, so taps alternate between showing and hiding
                // the panel.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check the answer to the security question
                securityQuestionKeyboardEditText.setText(userSetting.securityQuestion);

                // Looks up the answer field again on each tap, so the comparison reads the view
                // currently in the layout.
                answerKeyboardEditText = (KeyboardEditText) findViewById(R.id.forgotPassword2_answer_to_security_question_edit_text);

                // Both sides are trimmed and compared ignoring case, so an entry of " Blue "
                // matches a stored "blue"; any other difference goes to the wrong-answer branch.
                if (answerKeyboardEditText.getText().toString().trim().compareToIgnoreCase(userSetting.securityQuestionAnswer.trim()) == 0) {

                    // Dialog display "Your passcode reset to 0000"
                    displayDialog(longDialog, "Your passcode reset to 0000");
                    // These two saves happen at once, not in the delayed task, so the failed-login
                    // count and restricted time are cleared as soon as the answer matches.
                    Utils.saveIncorrectLogin(getApplicationContext(), 0);
                    Utils.saveRestrictedTime(getApplicationContext(), 0L);
                    // Each correct tap posts its own task. After 5000 ms it hides both dialogs,
                    // resets the account fields and closes the screen with the updated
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
                // UserSetting to ResetPasswordActivity; request code 23 lets onActivityResult pick
                // out its answer.
                oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());


                Intent newActivity = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                newActivity.putExtra("parentVC", parentVC);
                newActivity.putExtra("userSetting", userSetting);
                newActivity.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);

                startActivityForResult(newActivity, 23);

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

        // Only request 23 is handled. On RESULT_OK the returned UserSetting replaces this screen's
        // copy and is sent on to the caller in a new Intent before the screen closes. On
        // RESULT_CANCELED the screen stays open.
        if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                Log.d("Debug","C_requestCode_ForgotPasswordActivity_To_ResetPasswordActivity");

                userSetting = (UserSetting) data.getSerializableExtra("userSetting");

                Intent result = new Intent();
                result.putExtra("userSetting", userSetting);

                if (WinderSettingContent.isSingleMaster) {
                    setResult(RESULT_OK, result);
                }else {
                    setResult(RESULT_OK, result);
                }

                finish();
            }
            else if (resultCode == RESULT_CANCELED) {
                Log.d("DEBUG","testing");
            }
        }
    }

    /**
     * Builds a hidden dialog that cannot be cancelled and sizes its root view dialog_ll. The
     * screen width is divided by Global.displayDensity, then converted from dp back to pixels.
     * With a width of 720 and displayDensity 2, type 0 gives 720 / 8 = 90 dp per side, which is
     * 180 px when the display metrics density is also 2. Type 1 keeps that height and makes the
     * width 720 / 2 = 360 dp, or 720 px. Any other type sets both to 0.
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
     * Puts the message in textView_1 and applies the dialog text size on every call before
     * showing; hiding it is left to the caller's posted task.
     */
    public void displayDialog(Dialog dialog, String text){
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(text);
        float px = getResources().getDimension(R.dimen.forgotPassword2_dialog_textSize);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px);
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
