/*
 * Runs a one-time passcode screen: it shows a customer service code and accepts a four-digit hex
 * passcode, which is checked against values that CustomPRBS holds. onCreate binds the views, sizes
 * the text and builds two hidden dialogs. It calls generateCustomerServiceCode, which fills
 * CustomPRBS's shared prbs array as a side effect. Each digit tap stores the digit in a slot and
 * advances passcodeDigitIdx. On the fourth digit, isValidPasscode parses the four digits and
 * searches that array. A match updates userSetting and returns it to the caller after a two-second
 * message. A miss shows "Failed" and clears the entry after two seconds.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.security.SecureRandom;

/**
 * Activity that reads userSetting from its launching intent and, only on a matching passcode,
 * hands a modified copy back through setResult; the back button cancels, and the hardware back key
 * does nothing.
 */
public class OneTimePasscodeActivity extends AppCompatActivity {

    /**
     * Reapplies Utils.setSystemUiVisibility each time this window regains focus, not only once in
     * onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    /**
     * Runs correctPasscode two seconds after a match; both handlers are created during
     * construction, so their callbacks run on the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * Runs incorrectPasscode two seconds after a mismatch.
     */
    private Handler handler2 = new Handler();

    // Input passcode 0~F char
    private Button digit0Button, digit1Button, digit2Button, digit3Button,digit4Button;
    private Button digit5Button, digit6Button, digit7Button, digit8Button, digit9Button;
    private Button digitAButton, digitBButton, digitCButton, digitDButton,digitEButton, digitFButton;
    /**
     * csButton is made invisible in createButton but is still enabled and disabled with the digit
     * keys.
     */
    private Button deleteButton, csButton;
    private Button backButton;

    // Font sizes
    float labelFontSize = 0;
    float buttonFontSize = 0;

    // Passcode label for show
    TextView passcodeDigit0Label, passcodeDigit1Label, passcodeDigit2Label, passcodeDigit3Label;
    /**
     * Shows the code returned by generateCustomerServiceCode, prefixed with "Customer Service
     * Code: ".
     */
    TextView customerServiceCodeLabel;

    boolean isRegisted = false;
    /**
     * Built only when the fourth digit arrives, by joining the four slot strings.
     */
    String inputPasscodeString = "";
    /**
     * Count of digits entered so far (0 to 4), which is also the slot the next digit goes into;
     * incPasscodeDigitIdx caps it at 4 and decPasscodeDigitIdx floors it at 0.
     */
    int passcodeDigitIdx = 0;

    // Input passcode string, 4 char
    String passcodeStringDigit3 = "";
    /**
     * Slots fill in reverse: entry index 0 writes passcodeStringDigit3 and index 3 writes
     * passcodeStringDigit0, and isValidPasscode joins them 3-2-1-0, so the first digit typed is
     * the most significant.
     */
    String passcodeStringDigit2 = "";
    String passcodeStringDigit1 = "";
    String passcodeStringDigit0 = "";

    /**
     * Read from the "userSetting" intent extra in onCreate; isValidPasscode writes its fields on a
     * match and correctPasscode returns it.
     */
    UserSetting userSetting;
    OneTimePasscodeSetting oneTimePasscodeSetting;

    String parentVC;
    /**
     * statusView shows the "Failed" text on a mismatch and messageView shows the reset message on
     * a match; both are built once in onCreate and then shown or hidden.
     */
    Dialog statusView, messageView;

    // Return the updated user setting to the caller
    public void correctPasscode()
    {
        statusView.hide();
        messageView.hide();
        Intent intent = new Intent();
        intent.putExtra("userSetting", userSetting);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Undoes one failed attempt: clears every slot and label, rewinds the entry index to 0 and
     * re-enables the keypad that isValidPasscode disabled, so the user can type a fresh four
     * digits.
     */
    public void incorrectPasscode()
    {
        statusView.hide();
        messageView.hide();
        clearAllPasscodeLabel();
        passcodeDigitIdx = 0;
        enableButton(true);
    }

    /**
     * Order matters here: createLabel and createButton must run before
     * setAllButtonOnClickListener, enableButton, clearAllPasscodeLabel and the resize calls, which
     * all dereference the view fields they set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_passcode);
        Utils.setSystemUiVisibility(this.getWindow());
        parentVC = getIntent().getStringExtra("parentVC");

        // userSetting must be present in the extras, because isValidPasscode writes its fields on
        // a match.
        userSetting = (UserSetting)getIntent().getSerializableExtra("userSetting");
        oneTimePasscodeSetting = (OneTimePasscodeSetting) getIntent().getSerializableExtra("oneTimePasscodeSetting");
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight );
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        labelFontSize = getLabelFontSize(WinderSettingContent.screenSizeType);
        buttonFontSize = getButtonFontSize(WinderSettingContent.screenSizeType);
        initUILableFontSize(1);
        initUIButtonFontSize(1);
        createLabel();
        createButton();
        setAllButtonOnClickListener();

        // Customer service code
        String liveCS_Code = generateCustomerServiceCode();
        customerServiceCodeLabel.setText("Customer Service Code: " + liveCS_Code);

        // Starts with an empty entry: all slots and labels blank, index 0 and the keypad enabled.
        inputPasscodeString = "";
        enableButton(true);
        passcodeDigitIdx = 0;
        clearAllPasscodeLabel();

        // Load and resize all text on buttons
        resizeButtonText();

        // Load and resize all text on labels
        resizeLabelText();

        // Each dialog is created, sized and shown once, then hidden; statusView's "Success" text
        // is replaced with "Failed" by displayDialog before each later show.
        statusView = createDialogHelper(statusView, deviceScreenWidth);
        displayDialog(statusView, "Success");
        statusView.hide();

        messageView = createDialogHelper2(messageView, deviceScreenWidth);
        displayDialog2(messageView, "Success");
        messageView.hide();

        TextView toolbarTextView = (TextView) findViewById(R.id.oneTimePasscode_toolbar_title);
        // Toolbar title size comes from its own dimension resource, separate from the digit
        // labels.
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode_toolbar_labelTextSize));

        Log.d("DEBUG", "");

    }

    /**
     * Draws a value from 0 to 15 with SecureRandom and gets the displayed code from
     * CustomPRBS.generateUserCode. It then rebuilds CustomPRBS's prbs array by passing
     * C_prbsArray_Max generated values to fillPrbsArray, one at a time and in order. Only the code
     * string is returned, but isValidPasscode later depends on that array. CustomPRBS members are
     * reached through the class name, so this state is static and shared.
     */
    public String generateCustomerServiceCode()
    {
        // Generate customer service code.
        SecureRandom r = new SecureRandom();
        // nextInt(16) gives 0 to 15 inclusive.
        int randomNumber = r.nextInt(16);
        String customerServiceCode = null;
        customerServiceCode = CustomPRBS.generateUserCode(randomNumber);

        CustomPRBS.fillRandomNumberIndexArray(CustomPRBS.getRandomNumberIndex());

        // Calculate target CS code
        boolean isAscending = CustomPRBS.isAscendingOrderArray(CustomPRBS.randomNumberIndexArray);
        Log.d("DEBUG", "isAscending: " + isAscending);
        char targetPRBS = 0;
        if(isAscending == false)
        {
            // Case 2
            int tempIdx = CustomPRBS.firstZeroIndexInArray(CustomPRBS.randomNumberIndexArray_1);
            int tempArray_1_count = tempIdx;
            int tempArray_2_count = CustomPRBS.C_randomNumberIndexArray_Max - tempIdx;
            char[] tempArray_1 = new char[tempArray_1_count];
            char[] tempArray_2 = new char[tempArray_2_count];

            Log.d("DEBUG", "tempArray_1_count: " + tempArray_1_count);
            Log.d("DEBUG", "tempArray_2_count: " + tempArray_2_count);
            for(int i=0; i<tempArray_1_count; i++)
            {
                tempArray_1[i] = CustomPRBS.randomNumberIndexArray_1[i];
            }
            for(int i=0; i<tempArray_2_count; i++)
            {
                tempArray_2[i] = CustomPRBS.randomNumberIndexArray_2[i];
            }
            Log.d("DEBUG", "tArray_1.length: " + tempArray_1.length);
            Log.d("DEBUG", "tArray_2.length: " + tempArray_2.length);

            // Each part goes through generateNextPRBS_2 on its own, and the two results are then
            // joined with the first part's result in front.
            char[] tArray_1_result = CustomPRBS.generateNextPRBS_2(tempArray_1);
            char[] tArray_2_result = CustomPRBS.generateNextPRBS_2(tempArray_2);
            char[] tArray_combine_result = new char[tArray_1_result.length + tArray_2_result.length];
            // After the first loop, count holds the last index written, so adding 1 gives the
            // first part's length. For example, a first result of length 3 leaves count at 2, and
            // then 3, so the second part lands at indexes 3, 4 and onward.
            int count = 0;
            for(int i=0; i<tArray_1_result.length; i++)
            {
                tArray_combine_result[i] = tArray_1_result[i];
                count = i;
            }
            count += 1;
            for(int i=0; i<tArray_2_result.length; i++)
            {
                tArray_combine_result[i+count] = tArray_2_result[i];
            }

            Log.d("DEBUG", "tArray_1: " + tempArray_1.toString());
            Log.d("DEBUG", "tArray_2: " + tempArray_2.toString());

            Log.d("DEBUG", "tArray_1_result: " + tArray_1_result.toString());
            Log.d("DEBUG", "tArray_2_result: " + tArray_2_result.toString());

            Log.d("DEBUG", "tArray_combine_result: " + tArray_combine_result.toString());

            // Reads the combined result at indexes 0 to C_prbsArray_Max - 1. The element at index
            // 10 is kept in targetPRBS, which is only logged.
            for(int i=0; i< CustomPRBS.C_prbsArray_Max; i++)
            {
                char tempPRBS = tArray_combine_result[i];
                if(i == 10)
                {
                    Log.d("DEBUG", "targetPRBS: " + tempPRBS);
                    targetPRBS = tempPRBS;
                }
                CustomPRBS.fillPrbsArray(tempPRBS);
            }
        }
        else
        {
            // Case 1
            char[] tArray = CustomPRBS.generateNextPRBS_2(CustomPRBS.randomNumberIndexArray);
            for(int i=0; i< CustomPRBS.C_prbsArray_Max; i++)
            {
                // Insert all PRBS array elements
                char tempPRBS = tArray[i];
                if(i == 10)
                {
                    Log.d("DEBUG", "targetPRBS: " + tempPRBS);
                    targetPRBS = tempPRBS;
                }
                CustomPRBS.fillPrbsArray(tempPRBS);
            }

        }
        Log.d("DEBUG", "targetPRBS in hex: " + Character.toString(targetPRBS));

        Log.d("DEBUG", "done");

        return  customerServiceCode;
    }


    /**
     * Binds the four digit labels and the customer service label; it must run before any method
     * that sets their text.
     */
    public void createLabel()
    {
        passcodeDigit0Label = (TextView) findViewById(R.id.text_view_one_time_passcode_digit0);

        passcodeDigit1Label = (TextView) findViewById(R.id.text_view_one_time_passcode_digit1);

        passcodeDigit2Label = (TextView) findViewById(R.id.text_view_one_time_passcode_digit2);

        passcodeDigit3Label = (TextView) findViewById(R.id.text_view_one_time_passcode_digit3);

        customerServiceCodeLabel = (TextView) findViewById(R.id.text_view_customer_service_code);

    }

    /**
     * Gives the four digit labels one shared dimension; the customer service label keeps its
     * layout size.
     */
    public void resizeLabelText()
    {
        passcodeDigit0Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_labelTextSize));
        passcodeDigit1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_labelTextSize));
        passcodeDigit2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_labelTextSize));
        passcodeDigit3Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_labelTextSize));
    }

    /**
     * Binds all keypad and toolbar buttons. csButton is set to INVISIBLE, so it keeps its layout
     * space but is not shown.
     */
    public void createButton()
    {
        digit0Button = (Button) findViewById(R.id.one_time_passcode_button_0);
        digit1Button = (Button) findViewById(R.id.one_time_passcode_button_1);
        digit2Button = (Button) findViewById(R.id.one_time_passcode_button_2);
        digit3Button = (Button) findViewById(R.id.one_time_passcode_button_3);
        digit4Button = (Button) findViewById(R.id.one_time_passcode_button_4);
        digit5Button = (Button) findViewById(R.id.one_time_passcode_button_5);
        digit6Button = (Button) findViewById(R.id.one_time_passcode_button_6);
        digit7Button = (Button) findViewById(R.id.one_time_passcode_button_7);
        digit8Button = (Button) findViewById(R.id.one_time_passcode_button_8);
        digit9Button = (Button) findViewById(R.id.one_time_passcode_button_9);
        deleteButton = (Button) findViewById(R.id.one_time_passcode_button_backspace);
        csButton = (Button) findViewById(R.id.one_time_passcode_button_cs);

        digitAButton = (Button) findViewById(R.id.one_time_passcode_button_A);
        digitBButton = (Button) findViewById(R.id.one_time_passcode_button_B);
        digitCButton = (Button) findViewById(R.id.one_time_passcode_button_C);
        digitDButton = (Button) findViewById(R.id.one_time_passcode_button_D);
        digitEButton = (Button) findViewById(R.id.one_time_passcode_button_E);
        digitFButton = (Button) findViewById(R.id.one_time_passcode_button_F);
        csButton.setVisibility(View.INVISIBLE);

        backButton = (Button) findViewById(R.id.oneTimePasscode_toolbar_back_button);
    }

    /**
     * The keypad keys share one dimension resource; the toolbar back button uses its own.
     */
    public void resizeButtonText()
    {
        // Resize button text size for current screen
        digit0Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit4Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit5Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit6Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit7Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit8Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digit9Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        csButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));

        digitAButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digitBButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digitCButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digitDButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digitEButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        digitFButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        csButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_buttonTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_toolbar_buttonTextSize));
    }

    /**
     * Toggles every keypad key but not backButton, so the user can still leave while a result
     * dialog is waiting to close.
     */
    public void enableButton(boolean switchTo)
    {
        digitAButton.setEnabled(switchTo);
        digitBButton.setEnabled(switchTo);
        digitCButton.setEnabled(switchTo);
        digitDButton.setEnabled(switchTo);
        digitEButton.setEnabled(switchTo);
        digitFButton.setEnabled(switchTo);

        digit0Button.setEnabled(switchTo);
        digit1Button.setEnabled(switchTo);
        digit2Button.setEnabled(switchTo);
        digit3Button.setEnabled(switchTo);
        digit4Button.setEnabled(switchTo);
        digit5Button.setEnabled(switchTo);
        digit6Button.setEnabled(switchTo);
        digit7Button.setEnabled(switchTo);
        digit8Button.setEnabled(switchTo);
        digit9Button.setEnabled(switchTo);
        deleteButton.setEnabled(switchTo);
        csButton.setEnabled(switchTo);
    }

    /**
     * Writes digitString into the slot for entry index digitIdx, following the reversed mapping,
     * and masks its label. An empty string, as passed by delete, blanks the label; any other
     * string shows a bullet. Indexes outside 0 to 3 only log.
     */
    public void updatePasscodeLabel(int digitIdx, String digitString)
    {
        switch(digitIdx)
        {
            case 0:
                passcodeStringDigit3 = digitString;
                if(digitString == "")
                    passcodeDigit3Label.setText("");
                else
                    passcodeDigit3Label.setText("•");
                break;
            case 1:
                passcodeStringDigit2 = digitString;
                if(digitString == "")
                    passcodeDigit2Label.setText("");
                else
                    passcodeDigit2Label.setText("•");
                break;
            case 2:
                passcodeStringDigit1 = digitString;
                if(digitString == "")
                    passcodeDigit1Label.setText("");
                else
                    passcodeDigit1Label.setText("•");
                break;
            case 3:
                passcodeStringDigit0 = digitString;
                if(digitString == "")
                    passcodeDigit0Label.setText("");
                else
                    passcodeDigit0Label.setText("•");
                break;
            default:
                Log.d("DEBUG", "");
        }
    }

    /**
     * Blanks all four labels and slot strings but leaves passcodeDigitIdx alone; callers reset the
     * index themselves.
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
     * Stops at 4, the slot count, so the index never goes past the last slot.
     */
    public void incPasscodeDigitIdx()
    {
        if(passcodeDigitIdx < 4)
            passcodeDigitIdx++;
    }

    /**
     * Stops at 0, so delete on an empty entry leaves the index at 0.
     */
    public void decPasscodeDigitIdx()
    {
        if(passcodeDigitIdx != 0)
            passcodeDigitIdx--;
    }

    /**
     * Called after every digit with the new count, and acts only at 4. The keypad is disabled
     * first, so no taps land during the two-second result delay. Four hex digits are at most
     * 0xFFFF and fit a 16-bit char. For example, typing 1, A, 0, F gives "1A0F", which is 6671.
     * That value is looked up with CustomPRBS.searchPrbsArray.
     */
    public void isValidPasscode(int digitCount)
    {
        if(digitCount == 4)
        {
            // this is passcode stored as string
            inputPasscodeString = passcodeStringDigit3 + passcodeStringDigit2 + passcodeStringDigit1 + passcodeStringDigit0;

            // Disable button
            enableButton(false);
            // Convert hex string to hex char
            Long tempLongType = Long.parseLong(inputPasscodeString, 16); // throws NumberFormatException
            char inputPasscode = (char) tempLongType.intValue();
            Log.d("DEBUG", "inputPasscode");

            // Check passcode is valid or not?
            boolean tempSearchResult = CustomPRBS.searchPrbsArray(inputPasscode);
            if(tempSearchResult == true)
            {
                // Congrats, user input valid passcode.
                tempSearchResult = true;
                Log.d("DEBUG", "tempSearchResult: " + tempSearchResult);

                // On a match, passcode and password become 0 and loginState and registration get
                // fixed values; these changes reach the caller only through correctPasscode.
                userSetting.passcode = 0;
                userSetting.password = 0;
                userSetting.loginState = 2;
                userSetting.registration = 1;

                statusView.hide();
                messageView.show();

                // messageView stays on screen for 2000 ms before correctPasscode returns the
                // result.
                int deleayTime = 2000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        correctPasscode();
                    }
                }, deleayTime);
            }
            else
            {
                // Invalid one-time passcode, please enter again.
                displayDialog(statusView, "Failed");
                statusView.show();
                messageView.hide();

                int deleayTime = 2000;
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        incorrectPasscode();
                    }
                }, deleayTime);
            }

        }
    }

    /**
     * Every digit key does the same three steps: store its character at the current index, advance
     * the index, then check for a complete passcode. The index < 4 guard and the disabled keypad
     * together stop a fifth digit from being stored.
     */
    public void setAllButtonOnClickListener()
    {
        digit0Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if(passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "0");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit1Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "1");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "2");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "3");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "4");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "5");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "6");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "7");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "8");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digit9Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "9");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitAButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "A");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitBButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "B");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitCButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "C");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitDButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "D");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitEButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "E");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });

        digitFButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if (passcodeDigitIdx < 4)
                {
                    updatePasscodeLabel(passcodeDigitIdx, "F");
                    incPasscodeDigitIdx();
                    isValidPasscode(passcodeDigitIdx);
                }
            }
        });


        // Decrements before clearing, because the index points at the next empty slot. For
        // example, after two digits the index is 2, becomes 1, and slot 1 (passcodeStringDigit2)
        // is cleared. At index 0 it stays 0 and clears the already empty slot 0.
        deleteButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Input digit idx: 3~0
                // Deleted digit idx: 0~3
                if(passcodeDigitIdx >= 0) {
                    decPasscodeDigitIdx();
                    updatePasscodeLabel(passcodeDigitIdx, "");
                }
            }
        });

        // Leaves with RESULT_CANCELED and an empty intent, so userSetting is not returned. This is
        // the only exit, because onBackPressed does nothing.
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }


    /**
     * Shows the new dialog before setting its background and content, and ignores a
     * BadTokenException from show so creation goes on. ColorDrawable(0) is fully transparent, so
     * only the content of the dialog layout is visible.
     */
    public static Dialog createDialog(final Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Sizes dialog_ll as a square whose side is screenWidth / (4 * Global.displayDensity) dp,
     * converted to pixels with the display metrics. For example, with width 1080 and both
     * densities 3, that is 1080 / 12 = 90 dp, which becomes 270 px, a quarter of the screen width.
     */
    public Dialog createDialogHelper(final Dialog dialog, int screenWidth) {
        Dialog dialogClone = createDialog(this, R.style.Dialog);

        // Change layout size
        View v = dialogClone.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = v.getLayoutParams();

        // Convert dp to pixel
        int layoutHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidth/(4*Global.displayDensity),
                getResources().getDisplayMetrics());

        int layoutWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidth/(4*Global.displayDensity),
                getResources().getDisplayMetrics());

        params.height = layoutHeight;
        params.width  = layoutWidth;
        v.setLayoutParams(params);
        // Hidden right after sizing, since createDialog left it showing.
        dialogClone.hide();

        return dialogClone;
    }

    /**
     * Sets textView_1 to message at the dialog text size, then shows the dialog.
     */
    public void displayDialog(Dialog dialog, String message)
    {
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(message);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_dialog_textSize));
        dialog.show();
    }

    /**
     * Same steps as createDialog, but with the dialog2 layout.
     */
    public static Dialog createDialog2(final Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog2);
        return dialog;
    }

    /**
     * Same conversion as createDialogHelper, but dialog2_ll is twice as wide as it is tall. With
     * width 1080 and both densities 3, that gives 540 px wide by 270 px high.
     */
    public Dialog createDialogHelper2(final Dialog dialog, int screenWidth) {
        Dialog dialogClone = createDialog2(this, R.style.Dialog);

        // Change layout size
        View v = dialogClone.findViewById(R.id.dialog2_ll);
        ViewGroup.LayoutParams params = v.getLayoutParams();

        // Convert dp to pixel
        int layoutHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidth/(4*Global.displayDensity),
                getResources().getDisplayMetrics());

        int layoutWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidth/(2*Global.displayDensity),
                getResources().getDisplayMetrics());

        params.height = layoutHeight;
        params.width  = layoutWidth;
        v.setLayoutParams(params);
        dialogClone.hide();

        return dialogClone;
    }

    /**
     * Puts fixed texts in textView_1 and textView_2 at the dialog text size, then shows the
     * dialog.
     */
    public void displayDialog2(Dialog dialog, String message)
    {
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText("Your passcode reset to:");
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_dialog_textSize));

        TextView textView2 = (TextView) dialog.findViewById(R.id.textView_2);
        textView2.setText("0000");
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode_dialog_textSize));

        dialog.show();
    }

    // Back key is ignored on this screen
    @Override
    public void onBackPressed()
    {
    }

    public float getLabelFontSize(int screenSizeType)
    {
        return 0;
    }

    public float getButtonFontSize(int screenSizeType)
    {
        return 0;
    }

    public float getHeaderLabelFontSize(int screenSizeType)
    {
        return 0;
    }

    public void initUILableFontSize(float scale)
    {

    }

    public void initUIButtonFontSize(float scale)
    {

    }

}
