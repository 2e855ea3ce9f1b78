/*
 * Collects a four-digit passcode from a keypad, checks it against the passCode in the
 * WinderSetting passed by the launching intent, and returns an updated UserSetting to the caller
 * through setResult. onCreate binds the views, wires the listeners and prepares a hidden status
 * dialog. Each digit press stores one character in a digit field and advances passcodeDigitIdx,
 * and the fourth press triggers isValidPasscode. A match shows "Success" and finishes with
 * RESULT_OK one second later, while a mismatch shows "Failed" and resets the keypad. The help
 * button hands off to ForgotPasswordActivity or OneTimePasscodeActivity, and their OK result is
 * relayed back to this activity's caller.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PasscodeActivity extends AppCompatActivity {

    /**
     * Keypad buttons bound by createButton; they stay null until it runs, so enableButton,
     * resizeButtonText and setAllButtonOnClickListener must come after it.
     */
    private Button digit0Button;
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button deleteButton;
    private Button forgotPasswordButton;
    /**
     * Left out of enableButton, so it stays enabled while a result is pending.
     */
    private Button backButton;

    /**
     * Created on the thread that constructs the activity, the main thread, and used to run the
     * one-second delayed result actions posted by isValidPasscode.
     */
    private Handler handler = new Handler();

    /**
     * Read from the "WinderSetting" extra; its passCode string is parsed as an int and compared
     * with the encoded input.
     */
    WinderSetting winderSetting;
    /**
     * Received from the "UserSetting" extra, updated on a correct passcode and sent back under the
     * key "userSetting".
     */
    public UserSetting userSetting;

    boolean  isRegisted = false;

    /**
     * Concatenation of the four digit fields, rebuilt only when the fourth digit is entered.
     */
    String inputPasscodeString = "";
    /**
     * Count of digits entered so far, from 0 to 4; it also serves as the slot index passed to
     * updatePasscodeLabel for the next digit.
     */
    int passcodeDigitIdx;
    TextView passcodeDigit0Label;
    TextView passcodeDigit1Label;
    TextView passcodeDigit2Label;
    TextView passcodeDigit3Label;
    TextView footerLabel;
    /**
     * Caller tag from the "parentVC" extra; forwarded to the help screens and compared in
     * correctPasscode.
     */
    String parentVC;

    OneTimePasscodeSetting oneTimePasscodeSetting;

    /**
     * Entered digits, one character each, filled in reverse: slot 0 writes passcodeStringDigit3.
     * Typing 1, 2, 3, 4 gives Digit3="1", Digit2="2", Digit1="3", Digit0="4", so joining Digit3
     * down to Digit0 yields "1234" in typing order.
     */
    String passcodeStringDigit3 = "";
    String passcodeStringDigit2 = "";
    String passcodeStringDigit1 = "";
    String passcodeStringDigit0 = "";

    /**
     * One dialog created in onCreate and reused for both Success and Failed by changing its text.
     */
    Dialog statusView;

    /**
     * Looks up each keypad button in activity_passcode; it must run after setContentView or the
     * lookups return null.
     */
    public  void createButton()
    {
        digit0Button = (Button)findViewById(R.id.passcode_button_0);
        digit1Button = (Button)findViewById(R.id.passcode_button_1);
        digit2Button = (Button)findViewById(R.id.passcode_button_2);
        digit3Button = (Button)findViewById(R.id.passcode_button_3);
        digit4Button = (Button)findViewById(R.id.passcode_button_4);
        digit5Button = (Button)findViewById(R.id.passcode_button_5);
        digit6Button = (Button)findViewById(R.id.passcode_button_6);
        digit7Button = (Button)findViewById(R.id.passcode_button_7);
        digit8Button = (Button)findViewById(R.id.passcode_button_8);
        digit9Button = (Button)findViewById(R.id.passcode_button_9);
        deleteButton = (Button)findViewById(R.id.passcode_button_backspace);
        forgotPasswordButton =  (Button)findViewById(R.id.passcode_button_cs);
        backButton = (Button)findViewById(R.id.passcode_toolbar_back_button);
    }

    /**
     * Toggles every digit key, delete and the help button; isValidPasscode disables them during
     * the one-second result delay so no further digits can be typed.
     */
    public  void enableButton(boolean isEnable)
    {
        digit0Button.setEnabled(isEnable);
        digit1Button.setEnabled(isEnable);
        digit2Button.setEnabled(isEnable);
        digit3Button.setEnabled(isEnable);
        digit4Button.setEnabled(isEnable);
        digit5Button.setEnabled(isEnable);
        digit6Button.setEnabled(isEnable);
        digit7Button.setEnabled(isEnable);
        digit8Button.setEnabled(isEnable);
        digit9Button.setEnabled(isEnable);
        deleteButton.setEnabled(isEnable);
        forgotPasswordButton.setEnabled(isEnable);
    }

    /**
     * Shows the dialog first so that its window exists, then gives it a transparent background and
     * the dialog layout. A BadTokenException from show is caught and ignored, so setup still
     * continues.
     */
    public static Dialog createDialog(Context context, int theme) {

        final Dialog dialog = new Dialog(context, theme);

        try
        {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);

        return  dialog;
    }

    /**
     * Replaces the dialog argument with a fresh one and sizes dialog_ll as a square. The side is
     * screenWidth / (Global.displayDensity * 4) in dp, converted to pixels: with screenWidth 1080
     * and Global.displayDensity 3, 1080 / 12 = 90 dp. The dialog is then hidden and made
     * non-cancelable.
     */
    public Dialog createDialogHelper(Dialog dialog, int screenWidth)
    {
        dialog =  createDialog(this, R.style.Dialog);

        View myContentsView = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams layout=myContentsView.getLayoutParams();

        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((float)screenWidth/((float)Global.displayDensity*4f)), getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((float)screenWidth/((float)Global.displayDensity*4f)), getResources().getDisplayMetrics());

        layout.height= height;
        layout.width= width;

        myContentsView.setLayoutParams(layout);

        // Hidden right after createDialog showed it, so nothing is visible until displayDialog.
        dialog.hide();
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Sets the message text and size, then shows the dialog; onCreate hides it at once, and
     * incorrectPasscode hides it after the failure delay.
     */
    public void displayDialog(Dialog dialog, String alertMsg)
    {

        TextView txt = (TextView) dialog.findViewById(R.id.textView_1);
        txt.setText(alertMsg);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode_dialog_textSize));
        dialog.show();
    }

    // Reapply the system UI visibility whenever the window regains focus.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    /**
     * Empty override, so the system Back key does nothing; backButton is the way to leave with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        return ;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        Utils.setSystemUiVisibility(getWindow());

        // Incoming extras use capitalised keys, while result intents use the key "userSetting".
        userSetting = (UserSetting)getIntent().getSerializableExtra("UserSetting");
        winderSetting = (WinderSetting)getIntent().getSerializableExtra("WinderSetting");
        parentVC = getIntent().getStringExtra("parentVC");

        int deviceScreenHeight =  Utils.getScreenHeight();
        int deviceScreenWidth =  Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Must precede setAllButtonOnClickListener, enableButton and resizeButtonText, which
        // dereference the button fields.
        createButton();

        setAllButtonOnClickListener();

        // Building, showing and then hiding the dialog here leaves it ready with a Success message
        // and nothing on screen.
        statusView = createDialogHelper(statusView, deviceScreenWidth);
        displayDialog(statusView, "Success");
        statusView.hide();

        inputPasscodeString = "";

        // Uses the same test as the help button's listener, so the label matches the screen that
        // button opens.
        if (isRegisteredUser())
        {
            forgotPasswordButton.setText("Forgot\nPassword");
        }
        else
        {
            forgotPasswordButton.setText("Contact\nCustomer\n Service");
        }

        enableButton(true);

        // createLabel must run before clearAllPasscodeLabel and resizeLabelText, which use the
        // label fields.
        passcodeDigitIdx = 0;
        createLabel();
        clearAllPasscodeLabel();

        resizeButtonText();
        resizeLabelText();

        TextView toolBarLabel = (TextView) findViewById(R.id.passcode_toolbar_title);

        float toolBarLabelTextSize =  getResources().getDimension(R.dimen.passcode_toolbar_labelTextSize);
        toolBarLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toolBarLabelTextSize);
    }

    public void resizeButtonText()
    {
        float buttonTextSize = getResources().getDimension(R.dimen.passcode_buttonTextSize);

        digit0Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit4Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit5Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit6Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit7Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit8Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        digit9Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,   buttonTextSize);
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,    buttonTextSize);


        float buttonTextSize_CS_Service = getResources().getDimension(R.dimen.passcode_buttonTextSize_CS_Service);
        forgotPasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,    buttonTextSize_CS_Service);

        float buttonTextSize_back = getResources().getDimension(R.dimen.passcode_toolbar_buttonTextSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,    buttonTextSize_back);
    }

    public void resizeLabelText()
    {
        float labelTextSize = getResources().getDimension(R.dimen.passcode_labelTextSize);
        passcodeDigit3Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
        passcodeDigit2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
        passcodeDigit1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
        passcodeDigit0Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
    }

    public  void createLabel()
    {
        passcodeDigit0Label =  (TextView)findViewById(R.id.text_view_passcode_digit0);
        passcodeDigit1Label =  (TextView)findViewById(R.id.text_view_passcode_digit1);
        passcodeDigit2Label =  (TextView)findViewById(R.id.text_view_passcode_digit2);
        passcodeDigit3Label =  (TextView)findViewById(R.id.text_view_passcode_digit3);
        footerLabel =  (TextView)findViewById(R.id.text_view_footer);


    }

    /**
     * Clears both the labels and the stored digits but not passcodeDigitIdx, so callers reset the
     * index themselves, as incorrectPasscode does.
     */
    public void clearAllPasscodeLabel()
    {
 	    passcodeDigit3Label.setText("");
        passcodeDigit2Label.setText("");
        passcodeDigit1Label.setText("");
        passcodeDigit0Label.setText("");
        passcodeStringDigit3 = "";
        passcodeStringDigit2 = "";
        passcodeStringDigit1 = "";
        passcodeStringDigit0 = "";
    }

     /**
      * True only when registration is 1 and both securityQuestion and securityQuestionAnswer are
      * non-empty; a null question or answer throws here.
      */
     public  boolean isRegisteredUser()
    {
        if ((userSetting.registration == 1) && (userSetting.securityQuestion.length() != 0) && (userSetting.securityQuestionAnswer.length() != 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Maps a slot index to a digit field in reverse (0 to Digit3, 1 to Digit2, 2 to Digit1, 3 to
     * Digit0) and stores message there; an empty message erases that slot. Each branch sets the
     * label to empty text, so the typed digits are held only in the fields. Any other index only
     * logs.
     */
    public void updatePasscodeLabel(int passcodeLabelIdx, String message) {
        Log.d("DEBUG", "updatePasscodeLabel");

        switch (passcodeLabelIdx) {
            case 0: {
                passcodeStringDigit3 = message;
                if (message != "")  {
                    passcodeDigit3Label.setText("");
                }
                else {
                    passcodeDigit3Label.setText("");

                }
            }
            break;
            case 1: {
                passcodeStringDigit2 = message;
                if (message != "")  {
                    passcodeDigit2Label.setText("");
                }
                else {
                    passcodeDigit2Label.setText("");

                }
            }
            break;
            case 2: {
                passcodeStringDigit1 = message;
                if (message != "")  {
                    passcodeDigit1Label.setText("");
                }
                else {
                    passcodeDigit1Label.setText("");

                }
            }
            break;
            case 3: {
                passcodeStringDigit0 = message;
                if (message != "")  {
                    passcodeDigit0Label.setText("");
                }
                else {
                    passcodeDigit0Label.setText("");

                }
            }
            break;
            default :
            {
                Log.d("DEBUG", "");
            }

        }
    }

    public void incPasscodeDigitIdx()
    {
        // Caps the count at 4, so it never moves past the last slot.
        passcodeDigitIdx = (passcodeDigitIdx < 4) ? (passcodeDigitIdx + 1) : (passcodeDigitIdx);
    }

    public void decPasscodeDigitIdx()
    {
        // Stops at 0, so delete on an empty entry leaves the index at 0 and slot 0 is cleared
        // again.
        passcodeDigitIdx = ( passcodeDigitIdx != 0) ? (passcodeDigitIdx - 1): (passcodeDigitIdx);
    }

    /**
     * Acts only when passcodeLen is 4, right after the fourth digit. It joins the digits, disables
     * the keypad and encodes the number. It then compares the result with winderSetting.passCode
     * and posts correctPasscode or incorrectPasscode one second later while Success or Failed
     * shows.
     */
    public void isValidPasscode(int passcodeLen) {

        if (passcodeLen == 4)
        {
            inputPasscodeString = passcodeStringDigit3 + passcodeStringDigit2 + passcodeStringDigit1 + passcodeStringDigit0;
            Log.d("DEBUG", "isValidPasscode");

            enableButton(false);
            statusView.hide();

            // Leading zeros vanish in the parse: "0042" becomes 42, and that value is what gets
            // encoded and stored as password.
            int currentPasscode = Integer.parseInt(inputPasscodeString);
            int encodeCurrentPasscode = 0;

            PasswordUtils passwordUtils = new PasswordUtils();

            // With isSingleMaster the number goes through the CRC-based generatePasscode, so
            // passCode must hold that checksum; otherwise generatePasscode2 returns it unchanged
            // and passCode must equal the entered number.
            if (WinderSettingContent.isSingleMaster == true) {
                encodeCurrentPasscode = passwordUtils.generatePasscode(currentPasscode);
            }
            else {
                encodeCurrentPasscode = passwordUtils.generatePasscode2(currentPasscode);
            }

            // passCode is parsed on every check; a non-numeric string throws
            // NumberFormatException.
            if (Integer.parseInt(winderSetting.passCode) == encodeCurrentPasscode)
            {
                // On a match both the plain number and its encoded value are stored, loginState
                // becomes 2 and registration 1, and all of these go back in the result.
                userSetting.password = currentPasscode;
                userSetting.passcode = encodeCurrentPasscode;
                userSetting.loginState = 2;
                userSetting.registration = 1;

                displayDialog(statusView, "Success");

                Runnable stopThread = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        correctPasscode();

                    }
                };
                // The keypad stays disabled through the delay; the runnable then finishes the
                // activity.
                handler.postDelayed(stopThread, 1000);
            }
            else
            {
                displayDialog(statusView, "Failed");

                Runnable stopThread = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        incorrectPasscode();
                    }
                };
                // After the delay, incorrectPasscode hides the dialog and reopens the keypad for a
                // new attempt.
                handler.postDelayed(stopThread, 1000);
            }
        }
    }

    /**
     * Loads the one-time passcode setting, adds a newline character to CustomPRBS's random-number
     * index and saves that index. It then returns RESULT_OK with parentVC
     * "From_Activity_PasscodeActivity" and the updated userSetting; both branches of the parentVC
     * test build the same result.
     */
    public void correctPasscode(){

        Log.d("DEBUG", "parentVC: " + parentVC);
        Log.d("DEBUG", "Message.C_OriginIntent_0: From_Activity_MultiWinderControlActivity");

        oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());
        CustomPRBS.addValueToRandomNumberIndex('\n');
        Utils.saveOneTimePasscodeSetting(CustomPRBS.getRandomNumberIndex(), getApplicationContext());

        // Throws if the launching intent had no parentVC extra.
        if (parentVC.equals("From_Activity_MultiWinderControlActivity"))
        {
            Intent intent = new Intent();
            intent.putExtra("parentVC", "From_Activity_PasscodeActivity");
            intent.putExtra("userSetting", userSetting);

            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {
            Intent intent = new Intent();
            intent.putExtra("parentVC", "From_Activity_PasscodeActivity");
            intent.putExtra("userSetting", userSetting);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The index is reset here because clearAllPasscodeLabel leaves it alone, and the keypad is
     * re-enabled last, after the state is clean.
     */
    public void incorrectPasscode(){
        statusView.hide();
        clearAllPasscodeLabel();
        passcodeDigitIdx = 0;
        enableButton(true);
    }

    /**
     * Each digit listener ignores presses once four digits exist, writes its digit into the slot
     * at passcodeDigitIdx, advances the index and passes the new count to isValidPasscode, which
     * acts only at 4. Example: after three digits the index is 3; pressing 7 fills slot 3
     * (passcodeStringDigit0), the index becomes 4 and validation runs.
     */
    public void setAllButtonOnClickListener()
    {

        digit0Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"0");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"1");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"2");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"3");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"4");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"5");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"6");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"7");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"8");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (passcodeDigitIdx < 4) {
                    updatePasscodeLabel(passcodeDigitIdx,"9");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The index is never negative, so this runs on every press: step back one slot,
                // then empty it. With two digits entered the index goes from 2 to 1 and slot 1
                // (passcodeStringDigit2) is cleared.
                if (passcodeDigitIdx >=0) {
                    decPasscodeDigitIdx();
                    updatePasscodeLabel(passcodeDigitIdx,"");
                }


            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Registered users go to ForgotPasswordActivity with request code 18, and others
                // go to OneTimePasscodeActivity with request code 1; onActivityResult dispatches
                // on those codes.
                if (isRegisteredUser()) {
                    oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                    intent.putExtra("parentVC", parentVC);
                    intent.putExtra("userSetting", userSetting);
                    intent.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);

                    startActivityForResult(intent, 18);

                }
                else
                {
                    oneTimePasscodeSetting = Utils.loadOneTimePasscodeSettingHelper(getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(), OneTimePasscodeActivity.class);
                    intent.putExtra("parentVC", parentVC);
                    intent.putExtra("userSetting", userSetting);
                    intent.putExtra("oneTimePasscodeSetting", oneTimePasscodeSetting);

                    startActivityForResult(intent, 1);
                }


            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Returns an empty intent, so the caller gets no userSetting back.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

    }


    /**
     * For either request code, RESULT_OK copies the returned userSetting into a new intent and
     * finishes with RESULT_OK, so the help screen's outcome passes straight to this activity's
     * caller. Both isSingleMaster branches set the same result. A cancelled help screen only logs
     * and leaves the keypad open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1: returned from OneTimePasscodeActivity
        if ( requestCode == 1 )
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.d("Debug", "C_requestCode_PasscodeActivity_To_OneTimePasscodeActivity");

                userSetting = (UserSetting)data.getSerializableExtra("userSetting");
                Intent intent = new Intent();
                intent.putExtra("userSetting", userSetting);
                if (WinderSettingContent.isSingleMaster == true) {
                    setResult(Activity.RESULT_OK, intent);
                }
                else {
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
            if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.d("DEBUG", "testing");
            }

        }
        // 18: returned from ForgotPasswordActivity
        else if (requestCode == 18)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.d("Debug", "C_requestCode_PasscodeActivity_To_ForgotPasswordActivity");

                userSetting = (UserSetting)data.getSerializableExtra("userSetting");
                Intent intent = new Intent();
                intent.putExtra("userSetting", userSetting);
                if (WinderSettingContent.isSingleMaster == true) {
                    setResult(Activity.RESULT_OK, intent);
                }
                else {
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
            if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.d("DEBUG", "testing");
            }
        }
    }

}
