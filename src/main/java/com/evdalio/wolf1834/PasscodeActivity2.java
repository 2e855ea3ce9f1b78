/*
 * Collects a four-digit code from an on-screen keypad, masks each entered digit with a bullet, and
 * checks the full entry once the fourth digit arrives. The check passes the entry through
 * PasswordUtils and compares the result with winderSetting.passCode. A match updates userSetting
 * and returns it as RESULT_OK after a one-second delay. A mismatch raises a persisted
 * incorrect-login count; once the count reaches IncorrectLogin.C_incorrectLoginCountMax, input is
 * locked until a stored timestamp passes. A check of that timestamp runs at creation and every 500
 * ms on handler2, refreshing a countdown dialog. A delayed runnable on handler clears the lock.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The activity ends only through setResult and finish calls in the success, back-button and
 * child-result paths, because the hardware back key is ignored below.
 */
public class PasscodeActivity2 extends AppCompatActivity {

    /*************************************
     *      Brief description
     * ***********************************
     * PasscodeActivity2 is designed for entering passcode sequence. It also opens the "Forgot Password"
     * screen for registered users and the "Reset Password" screen for unregistered users.
     *
     */

    //Lock-up duration in seconds after too many incorrect attempts.
    private static double C_lockUpTimerInSecond = 300.0;

    //Shared Properties
    public UserSetting userSetting;
    /**
     * Supplies passCode, which is parsed as an int for the comparison in isValidPasscode; the
     * value "0" (any case) also keeps the hint text visible.
     */
    WinderSetting winderSetting;

    //Object
    Dialog dialog;
    /**
     * The two-line dialog (layout type 1) shows the lock-out countdown, while dialog (type 0)
     * shows the one-line "Success" and "Failed" results.
     */
    Dialog longDialog;

    /**
     * Loaded from storage before launching either recovery screen and again in correctPasscode;
     * the field keeps only the last loaded value.
     */
    OneTimePasscodeSetting oneTimePasscodeSetting;

    //Class Variable
    String parentVC;
    /**
     * True means the about panel is hidden; showAboutPage makes the panel visible only when it
     * receives false.
     */
    boolean displayAboutPageflag = false;

    //Variable
    private Handler handler1 = new Handler();
    /**
     * A null handler2 marks the periodic restricted-time check as stopped, and onStart relies on
     * that to decide whether to restart it.
     */
    private Handler handler2;
    /**
     * Reads the handler2 and periodicRunnable2 fields on every run, so replacing or nulling them
     * changes where the next repost goes.
     */
    private Runnable periodicRunnable2;
    /**
     * Carries the delayed unlock posted by blockHelper, while handler1 carries the one-second
     * follow-up after a full four-digit entry.
     */
    private Handler handler = new Handler();

    //Button
    private Button backButton;
    Button aboutButton;
    private ImageButton forgotPasswordButton;

    private ImageButton digit0Button;
    private ImageButton digit1Button;
    private ImageButton digit2Button;
    private ImageButton digit3Button;
    private ImageButton digit4Button;
    private ImageButton digit5Button;
    private ImageButton digit6Button;
    private ImageButton digit7Button;
    private ImageButton digit8Button;
    private ImageButton digit9Button;
    private ImageButton deleteButton;

    //Label
    TextView passcodeDigit3Label;
    TextView passcodeDigit2Label;
    TextView passcodeDigit1Label;
    TextView passcodeDigit0Label;

    TextView footerLabel;

    //LinearLayout
    private LinearLayout linearLayout_aboutPage;

    //variable
    boolean isRegisted = false;
    String inputPasscodeString = "";
    /**
     * Counts entered digits from 0 to 4 and is also the slot that the next digit fills; 4 means a
     * full entry is waiting for its delayed result.
     */
    int passcodeDigitIdx = 0;

    /**
     * Slot index 0 writes passcodeStringDigit3, so the first typed digit lands here, and
     * concatenating 3, 2, 1, 0 rebuilds the digits in typed order.
     */
    String passcodeStringDigit3 = "";
    String passcodeStringDigit2 = "";
    String passcodeStringDigit1 = "";
    String passcodeStringDigit0 = "";

    //Incorrect Passcode
    double blockTimeInSec = 0;

    //Image
    ImageView mainBackgroundImageView;

    //Class Methods

    public void createButton(){
        // Uses findViewById, so this must run after setContentView; every other method that
        // touches the buttons assumes these fields are already set.
        digit0Button = (ImageButton)findViewById(R.id.passcode2_button_0);
        digit1Button = (ImageButton)findViewById(R.id.passcode2_button_1);
        digit2Button = (ImageButton)findViewById(R.id.passcode2_button_2);
        digit3Button = (ImageButton)findViewById(R.id.passcode2_button_3);
        digit4Button = (ImageButton)findViewById(R.id.passcode2_button_4);
        digit5Button = (ImageButton)findViewById(R.id.passcode2_button_5);
        digit6Button = (ImageButton)findViewById(R.id.passcode2_button_6);
        digit7Button = (ImageButton)findViewById(R.id.passcode2_button_7);
        digit8Button = (ImageButton)findViewById(R.id.passcode2_button_8);
        digit9Button = (ImageButton)findViewById(R.id.passcode2_button_9);

        deleteButton = (ImageButton) findViewById(R.id.passcode2_button_backspace);

        forgotPasswordButton = (ImageButton)findViewById(R.id.passcode2_button_cs);

        aboutButton = (Button)findViewById(R.id.passcode2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_toolbar_buttonTextSize));

        backButton = (Button)findViewById(R.id.passcode2_toolbar_back_button);
    }

    /**
     * Adds the highlight touch listener to the keypad, delete and forgot-password buttons only;
     * the toolbar back and about buttons get no highlight.
     */
    public void setAllButtonOnTouchListener(){
        digit0Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit0Button));
        digit1Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit1Button));
        digit2Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit2Button));
        digit3Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit3Button));
        digit4Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit4Button));
        digit5Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit5Button));
        digit6Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit6Button));
        digit7Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit7Button));
        digit8Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit8Button));
        digit9Button.setOnTouchListener(new ButtonHighlighterOnTouchListener(digit9Button));

        deleteButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(deleteButton));

        forgotPasswordButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(forgotPasswordButton));
    }

    /**
     * Covers the keypad, delete and forgot-password buttons but not backButton, which callers
     * enable, disable, show or hide separately.
     */
    public void enableButton(boolean isEnabled){
        digit0Button.setEnabled(isEnabled);
        digit1Button.setEnabled(isEnabled);
        digit2Button.setEnabled(isEnabled);
        digit3Button.setEnabled(isEnabled);
        digit4Button.setEnabled(isEnabled);
        digit5Button.setEnabled(isEnabled);
        digit6Button.setEnabled(isEnabled);
        digit7Button.setEnabled(isEnabled);
        digit8Button.setEnabled(isEnabled);
        digit9Button.setEnabled(isEnabled);

        deleteButton.setEnabled(isEnabled);

        forgotPasswordButton.setEnabled(isEnabled);
    }

    /**
     * The incoming dialog argument is replaced, so the caller must assign the returned dialog.
     * With screenWidth 1080 and a density of 3.0 that matches the display metrics, 1080 / (4 × 3)
     * = 90 dip, and applyDimension turns that back into 270 px, a quarter of the screen.
     */
    public Dialog createDialogHelper(Dialog dialog, int screenWidth, int layoutTypeResourceId){
        switch (layoutTypeResourceId){
            case 0:{
                dialog = PasscodeActivity2.createDialog(PasscodeActivity2.this, R.style.Dialog);
                final View dialogLL = dialog.findViewById(R.id.dialog_ll);
                ViewGroup.LayoutParams dialogLLParams = dialogLL.getLayoutParams();
                int dialogHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (4.0f * Global.displayDensity), getResources().getDisplayMetrics());
                int dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (4.0f * Global.displayDensity), getResources().getDisplayMetrics());
                dialogLLParams.height = dialogHeight;
                dialogLLParams.width = dialogWidth;
                dialogLL.setLayoutParams(dialogLLParams);
                break;
            }
            case 1:{
                // Type 1 keeps the quarter-width height but divides by 1 instead of 4 for the
                // width, so on the same 1080 px screen the dialog is 1080 px wide and 270 px tall.
                dialog = PasscodeActivity2.createDialog2(PasscodeActivity2.this, R.style.Dialog, 1);
                final View dialogLL = dialog.findViewById(R.id.dialog3_ll);
                ViewGroup.LayoutParams dialogLLParams = dialogLL.getLayoutParams();
                int dialogHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (4.0f * Global.displayDensity), getResources().getDisplayMetrics());
                int dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (1.0f * Global.displayDensity), getResources().getDisplayMetrics());
                dialogLLParams.height = dialogHeight;
                dialogLLParams.width = dialogWidth;
                dialogLL.setLayoutParams(dialogLLParams);
                break;
            }
            // Any type other than 0 and 1 builds the same square one-line dialog as type 0.
            default:{
                dialog = PasscodeActivity2.createDialog(PasscodeActivity2.this, R.style.Dialog);
                final View dialogLL = dialog.findViewById(R.id.dialog_ll);
                ViewGroup.LayoutParams dialogLLParams = dialogLL.getLayoutParams();
                int dialogHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (4.0f * Global.displayDensity), getResources().getDisplayMetrics());
                int dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth / (4.0f * Global.displayDensity), getResources().getDisplayMetrics());
                dialogLLParams.height = dialogHeight;
                dialogLLParams.width = dialogWidth;
                dialogLL.setLayoutParams(dialogLLParams);
                break;
            }
        }
        // The new dialog is hidden and made non-cancelable, so it appears only through
        // displayDialog or displayDialog2 and closes only when the code hides it.
        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Sets the text and size of textView_1 and then shows the dialog; it is used with the one-line
     * dialog built from layout type 0.
     */
    public void displayDialog(Dialog dialog, String message){
        TextView textView_1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView_1.setText(message);
        textView_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.forgotPassword2_dialog_textSize));
        dialog.show();
    }

    /**
     * Needs a layout that contains both textView_1 and textView_2; it is used with longDialog, and
     * calling it on a dialog already showing only updates the text.
     */
    public void displayDialog2(Dialog dialog, String message1, String message2){
        TextView textView_1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView_1.setText(message1);
        textView_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.forgotPassword2_dialog_textSize));

        TextView textView_2 = (TextView) dialog.findViewById(R.id.textView_2);
        textView_2.setText(message2);
        textView_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.forgotPassword2_dialog_textSize));

        dialog.show();
    }

    public static Dialog createDialog(Context context, int resourceId) {
        // A shorthand for createDialog2 with layout type 0.
        return createDialog2(context, resourceId, 0);
    }

    /**
     * Gives the window a transparent background so only the inflated layout is drawn; a layout
     * type other than 0 or 1 sets no content view at all.
     */
    public static Dialog createDialog2(Context context, int resourceId, int layoutTypeResourceId) {
        Dialog dialog = new Dialog(context, resourceId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        switch(layoutTypeResourceId){
            case 0:{
                dialog.setContentView(R.layout.dialog);
                break;
            }
            case 1:{
                dialog.setContentView(R.layout.dialog3);
                break;
            }
        }
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // System UI visibility is applied again every time the window regains focus, for
            // example after a dialog closes.
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The handler fields are nulled in onStop and by the back button, so each one is recreated
        // here when the activity starts again.
        if (handler == null) {
            handler = new Handler();
        }
        if (this.handler1 == null) {
            handler1 = new Handler();
        }
        // After onCreate, handler2 is non-null only if blockHelper has already started the
        // periodic check; otherwise the check starts here. Either way, the check is running once
        // the activity has started.
        if (this.handler2 == null) {
            handler2 = new Handler();
            // enablePeriodicRunnable assigns its own new Handler, so the one created on the
            // previous line is replaced straight away.
            enablePeriodicRunnable();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode2);

        Utils.setSystemUiVisibility(getWindow());

        //Inject Parameter
        userSetting = (UserSetting) getIntent().getSerializableExtra("UserSetting");
        // The caller must supply both extras under the capitalised keys "UserSetting" and
        // "WinderSetting", while results are returned under "userSetting"; winderSetting is
        // dereferenced below with no null check.
        winderSetting = (WinderSetting) getIntent().getSerializableExtra("WinderSetting");
        parentVC = getIntent().getStringExtra("parentVC");

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Order matters here: the views must be found before listeners are attached or any method
        // reads the button fields.
        createButton();
        setAllButtonOnTouchListener();
        setAllButtonOnClickListener();

        //Dialog
        dialog = createDialogHelper(dialog, deviceScreenWidth, 0);
        // Showing the dialog once with placeholder text applies the text size to its label, and
        // hiding it at once keeps it ready for later results.
        displayDialog(dialog, "Success");
        dialog.hide();

        // Builds longDialog with layout type 1, filling its two labels once with placeholder text
        // before hiding it again.
        longDialog = createDialogHelper(longDialog, deviceScreenWidth, 1);
        displayDialog2(longDialog, "Success", "Success");
        longDialog.hide();

        inputPasscodeString = "";

        // Both branches set the same image; registration changes only which screen the
        // forgot-password button opens.
        if(isRegisteredUser()){
            forgotPasswordButton.setImageResource(R.drawable.forgot_password_no_outer_ring);
        }
        else{
            forgotPasswordButton.setImageResource(R.drawable.forgot_password_no_outer_ring);
        }

        enableButton(true);

        passcodeDigitIdx = 0;
        // The labels must be found before clearAllPasscodeLabel and resizeLabelText dereference
        // them.
        createLabel();

        clearAllPasscodeLabel();

        resizeButtonText();
        resizeLabelText();

        TextView toolbarTitleTextView = (TextView) findViewById(R.id.passcode2_toolbar_title);
        toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_toolbar_labelTextSize));

        TextView textView = (TextView) findViewById(R.id.passcode2_text_view);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_labelTextSize2));

        Log.d("DEBUG", "[pc]winderSetting.passCode loaded");
        // The hint text stays visible only when the stored passCode equals "0", compared without
        // regard to case.
        if(winderSetting.passCode.compareToIgnoreCase("0") != 0){
            textView.setVisibility(View.INVISIBLE);
        }

        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_passcode_background_image_view);
        // The background is scaled to the view's measured size and center-cropped; the same
        // drawable serves as the placeholder, and noFade skips the fade-in.
        Picasso.get()
                .load(R.drawable.background_6)
                .placeholder(R.drawable.background_6)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);

        //toolbar
        setupAboutPage();
        // The panel must be looked up before showAboutPage runs. Setting the flag to true leaves
        // the panel hidden at launch.
        linearLayout_aboutPage = (LinearLayout)findViewById(R.id.bluetoothScan_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);

        // Mode 0 means a lock still in force at launch calls blockHelper, which disables input,
        // schedules the unlock and starts the countdown.
        restrictedTimeDialogHandler(0);
    }

    public void restrictedTimeDialogHandler(int mode){
        //mode = 0 : first time creation
        //mode = 1 : repeating creation
        long tempCurrentTime = System.currentTimeMillis();
        // A missing RestrictedTime record leaves the timestamp at -1, which falls into the no-lock
        // branch. A stored 0, as written when a lock is cleared, still passes the check below, but
        // it is always earlier than the current time, so input is allowed.
        RestrictedTime restrictedTime = Utils.loadRestrictedTime(getApplicationContext());
        long loadRestrictedTimeStamp = -1;
        if(restrictedTime != null){
            loadRestrictedTimeStamp = restrictedTime.getRestrictedTime();
        }

        if(loadRestrictedTimeStamp > -1){
            Log.d("DEBUG", "not nil");
            Log.d("DEBUG", "loadRestrictedTimeStamp:\t" + loadRestrictedTimeStamp);

            if(tempCurrentTime < loadRestrictedTimeStamp){
                Log.d("DEBUG", "not allow");

                long tempTimerDuration = loadRestrictedTimeStamp - tempCurrentTime;
                // Adding one second rounds the countdown up. For example, 4500 ms remaining gives
                // 5.5 s, which is shown as 0 minutes and 5 seconds instead of 4.
                double tempTimerDurationInSecond = tempTimerDuration / 1000.0 + 1;
                // Only a remaining time within (0, 300000] ms counts as a real lock; a stored
                // timestamp further ahead than one lock-up period is discarded, and both the lock
                // and the incorrect-login count are reset.
                if((tempTimerDuration > 0) && (tempTimerDuration <= (1000 * (int) PasscodeActivity2.C_lockUpTimerInSecond))){
                    // At launch, the remaining time starts a full block; on periodic runs, it only
                    // refreshes the countdown text, so the unlock runnable is not scheduled twice.
                    if(mode == 0){
                        blockHelper(tempTimerDurationInSecond);
                    }
                    else{
                        updateRestrictedTimeDialogMessage(tempTimerDurationInSecond);
                    }
                }
                else{
                    Utils.saveRestrictedTime(getApplicationContext(), 0L);
                    Utils.saveIncorrectLogin(getApplicationContext(), 0);
                    enableButton(true);
                    backButton.setEnabled(true);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
            else{
                Log.d("DEBUG", "allow to access");

                // Input stays disabled while a four-digit entry awaits its delayed result.
                if(passcodeDigitIdx < 4){
                    enableButton(true);
                }
                // The back button is restored even while a full entry is waiting, so the user can
                // still leave during the one-second result delay.
                backButton.setEnabled(true);
                backButton.setVisibility(View.VISIBLE);
            }
        }
        else{
            Log.d("DEBUG", "is nil");

            enableButton(true);
            backButton.setEnabled(true);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first run happens synchronously inside this call, and each run then reposts itself after
     * 500 ms. Removing the callbacks and nulling handler2, as done in onStop, the back button and
     * incorrectInputHelper, stops the loop.
     */
    public void enablePeriodicRunnable(){
        handler2 = new Handler();

        periodicRunnable2 = new Runnable() {
            @Override
            public void run() {
                PasscodeActivity2.this.restrictedTimeDialogHandler(1);
                PasscodeActivity2.this.handler2.postDelayed(PasscodeActivity2.this.periodicRunnable2, 500);
            }
        };
        periodicRunnable2.run();
    }

    /**
     * The fraction is dropped first. For example, 125.4 s becomes 125, which is shown as 2 minutes
     * and 5 seconds.
     */
    public void updateRestrictedTimeDialogMessage(double timerInSecond){
        int timerInSecondInt = (int) timerInSecond;
        String timerMinuteString = (timerInSecondInt / 60) + "";
        String timerSecondString = (timerInSecondInt % 60) + "";

        displayDialog2(longDialog, "App login is disabled", "Try again in " + timerMinuteString + " minutes and " + timerSecondString + " seconds.");
    }

    /**
     * The back button is hidden and disabled along with the keypad, so during a lock the user
     * cannot enter digits or leave the screen. Passing 300 s posts incorrectInputHelper after
     * 300000 ms.
     */
    public void blockHelper(double blockTimeInSec){
        enableButton(false);
        backButton.setEnabled(false);
        backButton.setVisibility(View.GONE);

        this.blockTimeInSec = blockTimeInSec;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PasscodeActivity2.this.incorrectInputHelper();
            }
        }, (long)(this.blockTimeInSec * 1000));

        int blockTimeInSecInt = (int)blockTimeInSec;
        String timerMinuteString = (blockTimeInSecInt / 60) + "";
        String timerSecondString = (blockTimeInSecInt % 60) + "";
        displayDialog2(longDialog, "App login is disabled", "Try again in " + timerMinuteString + " minutes and " + timerSecondString + " seconds.");

        // The periodic check keeps refreshing the countdown every 500 ms while the unlock runnable
        // waits on handler.
        enablePeriodicRunnable();
    }

    /**
     * The persisted count and timestamp are cleared before input is re-enabled, so the next
     * periodic check sees no lock. The periodic check is then stopped, and onStart will restart it
     * because handler2 is null.
     */
    public void incorrectInputHelper(){
        Utils.saveIncorrectLogin(getApplicationContext(), 0);
        Utils.saveRestrictedTime(getApplicationContext(), 0L);
        dialog.hide();
        longDialog.hide();
        enableButton(true);
        if (this.handler2 != null) {
            handler2.removeCallbacks(periodicRunnable2);
            handler2 = null;
        }
        backButton.setEnabled(true);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the about button's glyph and the panel's visibility change; the panel content is filled
     * once by setupAboutPage.
     */
    public void showAboutPage(boolean showFlag){
        if(showFlag) {
            aboutButton.setText("⋮");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else{
            aboutButton.setText("∷");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel's static labels. Each tappable entry hands off to a Utils helper with
     * the application context instead of the activity.
     */
    public void setupAboutPage(){
        //Email
        TextView textView_email_heading = (TextView) findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_email = (TextView) findViewById(R.id.textView_email);
        textView_email.setText("inquiry@company.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        //phone
        TextView textView_phone_heading = (TextView) findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0000");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        //website
        TextView textView_website_heading = (TextView) findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_website = (TextView) findViewById(R.id.textView_website);
        textView_website.setText("COMPANY.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        //APP version
        TextView textView_version = (TextView) findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        //Serial Number
        TextView textView_serialNumber = (TextView) findViewById(R.id.textView_serial_number);
        // The serial and sequence numbers are joined with no separator after the "0x" prefix,
        // whatever form those static fields take.
        textView_serialNumber.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serialNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        //Firmware version
        TextView textView_firmwareVersion = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmwareVersion.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmwareVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Only the back button is resized here; the about button's text size is set in createButton.
     */
    public void resizeButtonText(){
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_toolbar_buttonTextSize));
    }

    public void resizeLabelText(){
        passcodeDigit3Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_labelTextSize));
        passcodeDigit2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_labelTextSize));
        passcodeDigit1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_labelTextSize));
        passcodeDigit0Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_labelTextSize));
    }

    /**
     * The label ids map to the fields in the same order as the string slots, so the digit3 label
     * shows the first typed digit.
     */
    public void createLabel(){
        passcodeDigit0Label = (TextView)findViewById(R.id.text_view_passcode2_digit0);
        passcodeDigit1Label = (TextView)findViewById(R.id.text_view_passcode2_digit1);
        passcodeDigit2Label = (TextView)findViewById(R.id.text_view_passcode2_digit2);
        passcodeDigit3Label = (TextView)findViewById(R.id.text_view_passcode2_digit3);
        footerLabel = (TextView) findViewById(R.id.text_view_footer);
    }

    /**
     * Clears both the visible bullets and the stored digit strings but leaves passcodeDigitIdx
     * alone; callers reset the index themselves.
     */
    public void clearAllPasscodeLabel(){
        passcodeDigit3Label.setText("");
        passcodeDigit2Label.setText("");
        passcodeDigit1Label.setText("");
        passcodeDigit0Label.setText("");

        passcodeStringDigit3 = "";
        passcodeStringDigit2 = "";
        passcodeStringDigit1 = "";
        passcodeStringDigit0 = "";
    }

    //A registered user has registration == 1 and a non-empty security question and answer.
    public boolean isRegisteredUser(){
        boolean retFlag = false;

        // Both security fields must be non-null, because length() is called on them directly.
        if(userSetting.registration == 1 && (userSetting.securityQuestion.length() != 0) && (userSetting.securityQuestionAnswer.length() != 0)){
            retFlag = true;
        }
        return retFlag;
    }

    /**
     * Slot 0 maps to the digit3 field and label, and slot 3 to digit0. Any other index only logs.
     * The check for an empty message compares references, which matches the "" literal passed by
     * the delete handler because identical string literals share one instance.
     */
    public void updatePasscodeLabel(int passcodeDigitIdx, String message){
        Log.d("DEBUG", "updatePasscodeLabel");
        switch (passcodeDigitIdx){
            case 0:{
                passcodeStringDigit3 = message;
                if(message == ""){
                    passcodeDigit3Label.setText("");
                }
                else{
                    passcodeDigit3Label.setText("•");
                }
                break;
            }
            case 1:{
                passcodeStringDigit2 = message;
                if(message == ""){
                    passcodeDigit2Label.setText("");
                }
                else{
                    passcodeDigit2Label.setText("•");
                }
                break;
            }
            case 2:{
                passcodeStringDigit1 = message;
                if(message == ""){
                    passcodeDigit1Label.setText("");
                }
                else{
                    passcodeDigit1Label.setText("•");
                }
                break;
            }
            case 3:{
                passcodeStringDigit0 = message;
                if(message == ""){
                    passcodeDigit0Label.setText("");
                }
                else{
                    passcodeDigit0Label.setText("•");
                }
                break;
            }
            default:{
                Log.d("DEBUG", "");
                break;
            }
        }
    }

    /**
     * The index is capped at 4, so it can never pass the slot count even if called again on a full
     * entry.
     */
    public void incPasscodeDigitIdx(){
        //Passcode input is only 4 digit.
        final int maxDigit = 4;
        if(passcodeDigitIdx < maxDigit){
            passcodeDigitIdx++;
        }
    }

    /**
     * The index floors at 0, so deleting on an empty entry keeps the index at 0 and just clears
     * slot 0 again.
     */
    public void decPasscodeDigitIdx(){
        if(passcodeDigitIdx != 0){
            passcodeDigitIdx--;
        }
    }

    /**
     * Does nothing until the index equals 4, so only the fourth digit triggers a check.
     */
    public void isValidPasscode(int passcodeDigitIdx){
        final int maxDigit = 4;
        if(passcodeDigitIdx == maxDigit){
            // Typing 1, 2, 3, 4 gives "1234", and parseInt yields 1234; leading zeros disappear,
            // so "0012" becomes 12.
            inputPasscodeString = passcodeStringDigit3 + passcodeStringDigit2 + passcodeStringDigit1 + passcodeStringDigit0;
            Log.d("DEBUG", "isValidPasscode");

            //validate inputPasscode
            enableButton(false);
            dialog.hide();
            longDialog.hide();

            int inputPasscodeInt = Integer.parseInt(inputPasscodeString);
            PasswordUtils password = new PasswordUtils();

            int generatedPasscodeInt = -1;
            // The generator is chosen by the static WinderSettingContent.isSingleMaster flag. The
            // entry is valid when its generated value, not the raw input, equals the stored
            // passCode.
            if(WinderSettingContent.isSingleMaster){
                generatedPasscodeInt = password.generatePasscode(inputPasscodeInt);
            }
            else{
                generatedPasscodeInt = password.generatePasscode2(inputPasscodeInt);
            }

            if(Integer.parseInt(winderSetting.passCode) == generatedPasscodeInt){
                userSetting.password = inputPasscodeInt;
                userSetting.passcode = generatedPasscodeInt;

                //Update the login state
                userSetting.loginState = 2;

                // The returned userSetting carries the typed value as password, the generated
                // value as passcode, login state 2 and registration 1.
                userSetting.registration = 1;

                displayDialog(dialog, "Success");
                //autoAdvancement after one second
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        PasscodeActivity2.this.correctPasscode();
                    }
                }, 1000);
                // A correct entry clears both the incorrect-login count and the lock timestamp.
                Utils.saveIncorrectLogin(getApplicationContext(), 0);
                Utils.saveRestrictedTime(getApplicationContext(), 0L);
            }
            else{
                //incorrectLoginCount
                if(Utils.loadIncorrectLogin(getApplicationContext()) != null){
                    // An existing count goes up by one, for example from 2 to 3. With no stored
                    // record, 0 is saved instead, so the first failure only creates the record.
                    int tempIncorrectLoginCount = Utils.loadIncorrectLogin(getApplicationContext()).getIncorrectLoginCount();
                    tempIncorrectLoginCount++;
                    Utils.saveIncorrectLogin(getApplicationContext(), tempIncorrectLoginCount);
                }
                else{
                    Utils.saveIncorrectLogin(getApplicationContext(), 0);
                }
                displayDialog(dialog, "Failed");
                // A restricted-time value is stored on every failure; incorrectPasscode replaces
                // it with a real unlock time only when the count reaches its maximum.
                Utils.saveRestrictedTime(getApplicationContext(), RestrictedTime.C_restrictedTimeMax);
                //autoAdvancement after one second
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        PasscodeActivity2.this.incorrectPasscode();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Runs one second after a correct entry. It advances the CustomPRBS index by a fixed value and
     * saves that index, then returns userSetting under "userSetting" with RESULT_OK.
     */
    public void correctPasscode(){
        Log.d("DEBUG", "parentVC: " + parentVC);
        Log.d("DEBUG", "Message.C_OriginIntent_0: " + "From_Activity_MultiWinderControlActivity");
        // Assigns the field, but the value saved on the following lines comes from CustomPRBS
        // instead of from this setting.
        oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());
        char[] oneTimePasscodeCharArray = {0x0a};
        CustomPRBS.addValueToRandomNumberIndex(oneTimePasscodeCharArray[0]);
        Utils.saveOneTimePasscodeSetting(CustomPRBS.getRandomNumberIndex(), getApplicationContext());
        // Both branches build the same result, so the caller's parentVC does not change what is
        // returned.
        if(parentVC.equals("From_Activity_MultiWinderControlActivity")) {
            Intent intent = new Intent();
            intent.putExtra("parentVC", "From_Activity_PasscodeActivity");

            intent.putExtra("userSetting", userSetting);
            setResult(RESULT_OK, intent);
            finish();
        }
        else{
            Intent intent = new Intent();
            intent.putExtra("parentVC", "From_Activity_PasscodeActivity");
            intent.putExtra("userSetting", userSetting);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs one second after a wrong entry. It resets the entry and, once the stored count reaches
     * its maximum, locks input for C_lockUpTimerInSecond.
     */
    public void incorrectPasscode(){
        //clean all passcode, reset passcode index, enableButton
        dialog.hide();
        clearAllPasscodeLabel();

        passcodeDigitIdx = 0;
        enableButton(true);

        // The incorrect-login record is read with no null check; this relies on isValidPasscode
        // having saved a record just before this runs.
        if(Utils.loadIncorrectLogin(getApplicationContext()).getIncorrectLoginCount() >= IncorrectLogin.C_incorrectLoginCountMax){
            //Recalculating Log In Timestamp
            Utils.saveIncorrectLogin(getApplicationContext(), 0);
            long tempCurrentTime = System.currentTimeMillis();
            long tempRestrictedTimeStamp = tempCurrentTime;
            // Here 300.0 becomes 300000 ms; for example, a current time of 1,000,000 ms stores an
            // unlock timestamp of 1,300,000 ms, and the count is reset to 0 for the next cycle.
            long tempRestrictedTimeDuration = (long) PasscodeActivity2.C_lockUpTimerInSecond * 1000L;
            long tempTime = tempRestrictedTimeStamp + tempRestrictedTimeDuration;
            Log.d("DEBUG", "currentTimeMillis:\t" + tempCurrentTime);
            Log.d("DEBUG", "tempRestrictedTimeStamp:\t" + tempRestrictedTimeStamp);
            Log.d("DEBUG", "tempRestrictedTimeDuration:\t" + tempRestrictedTimeDuration);
            Log.d("DEBUG", "tempTime:\t" + tempTime);
            Utils.saveRestrictedTime(getApplicationContext(), tempTime);

            //blockTimeInSec
            blockHelper(C_lockUpTimerInSecond);
        }
    }

    public void setAllButtonOnClickListener(){
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, so the about panel alternates between visible and
                // hidden.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        // Every digit button follows the same steps: fill the slot at the current index, advance
        // the index, then validate with the new index, so the fourth digit (index 3 to 4) starts
        // the check.
        digit0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "0");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "1");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "2");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "3");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "4");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "5");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "6");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "7");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "8");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        // Like the other digit buttons, the guard ignores taps once four digits are in.
        digit9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx < 4){
                    updatePasscodeLabel(passcodeDigitIdx, "9");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        // The index steps back before the slot is blanked, so with three digits entered (index 3)
        // slot 2 is cleared. Because the index is never negative, the guard always passes.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passcodeDigitIdx >= 0){
                    decPasscodeDigitIdx();
                    updatePasscodeLabel(passcodeDigitIdx, "");
                }
            }
        });

        // Request codes 18 and 22 must match the branches in onActivityResult. Registered users go
        // to ForgotPasswordActivity2, and all others go to ResetPasswordActivity; both receive the
        // caller's parentVC and the freshly loaded one-time passcode setting.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRegisteredUser()){
                    oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity2.class);
                    intent.putExtra("parentVC", parentVC);
                    intent.putExtra("userSetting", userSetting);
                    intent.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);
                    startActivityForResult(intent, 18);
                }
                else{
                    oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                    intent.putExtra("parentVC", parentVC);
                    intent.putExtra("userSetting", userSetting);
                    intent.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);
                    startActivityForResult(intent, 22);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulling the handler fields drops only the references; messages already posted on
                // the main looper, such as the one-second follow-up, stay queued. Only the
                // periodic check is actually removed.
                if (handler != null) {
                    handler = null;
                }
                if (handler1 != null) {
                    handler1 = null;
                }
                if (PasscodeActivity2.this.handler2 != null) {
                    handler2.removeCallbacks(periodicRunnable2);
                    handler2 = null;
                }
                Intent intent = new Intent();
                // Leaving through the back button reports RESULT_CANCELED with an empty intent, so
                // the caller gets no userSetting.
                setResult(RESULT_CANCELED, intent);

                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the back-button teardown; onStart recreates these handlers and restarts the
        // periodic check, since handler2 ends up null.
        if (handler != null) {
            handler = null;
        }
        if (handler1 != null) {
            handler1 = null;
        }
        if (PasscodeActivity2.this.handler2 != null) {
            handler2.removeCallbacks(periodicRunnable2);
            handler2 = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        //22: ResetPasswordActivity
        if(requestCode == 22){
            if(resultCode == RESULT_OK){
                Log.d("Debug", "C_requestCode_PasscodeActivity_To_ResetPasswordActivity");
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");
                Intent intent = new Intent();
                intent.putExtra("userSetting", userSetting);
                if(WinderSettingContent.isSingleMaster){
                    setResult(RESULT_OK, intent);
                }
                else{
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            // A cancelled child leaves this screen open with its entry state unchanged.
            if(resultCode == RESULT_CANCELED){
                Log.d("DEBUG", "testing");
            }
        }
        //18: ForgotPasswordActivity2
        else if(requestCode == 18){
            if(resultCode == RESULT_OK){
                Log.d("Debug", "C_requestCode_PasscodeActivity_To_ForgotPasswordActivity");
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");
                Intent intent = new Intent();
                intent.putExtra("userSetting", userSetting);
                if(WinderSettingContent.isSingleMaster){
                    setResult(RESULT_OK, intent);
                }
                else{
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            // As above, cancelling returns the user to the keypad.
            if(resultCode == RESULT_CANCELED){
                Log.d("DEBUG", "testing");
            }
        }
    }

    //Back Button
    @Override
    public void onBackPressed() {
        //disabled
    }
}
