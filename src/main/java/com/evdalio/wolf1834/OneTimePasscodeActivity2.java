/*
 * Runs a screen where the user types a four-character hexadecimal code that is checked against
 * values prepared at startup; on a match it resets the passed-in user settings and returns them to
 * the caller. onCreate sets up the keypad, labels and two dialogs, then
 * generateCustomerServiceCode shows a random customer service code and makes a series of static
 * CustomPRBS calls. Each key press writes one character slot through updatePasscodeLabel and
 * advances passcodeDigitIdx. When the index reaches 4, isValidPasscode joins the slots, parses
 * them as hex and passes the value to CustomPRBS.searchPrbsArray. A two-second Handler delay then
 * either finishes with RESULT_OK or clears the slots for another try.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.security.SecureRandom;

/**
 * Expects "userSetting" and "oneTimePasscodeSetting" as serializable extras. It ends either with
 * RESULT_OK and the updated "userSetting" extra, or with RESULT_CANCELED from the toolbar back
 * button, because the hardware back key is swallowed.
 */
public class OneTimePasscodeActivity2 extends AppCompatActivity {


    private Button backButton;
    Button aboutButton;
    /**
     * Sixteen keys, 0–9 and A–F, one per hexadecimal character; each appends its own character
     * through the handlers in setAllButtonOnClickListener.
     */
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
    private ImageButton digitAButton;
    private ImageButton digitBButton;
    private ImageButton digitCButton;
    private ImageButton digitDButton;
    private ImageButton digitEButton;
    private ImageButton digitFButton;
    /**
     * Steps passcodeDigitIdx back one slot and blanks that slot; it is disabled together with the
     * keys while a full code is being checked.
     */
    private ImageButton deleteButton;
    /**
     * Made INVISIBLE in createButton and given no click listener, yet still enabled and disabled
     * along with the keypad by enableButton.
     */
    private ImageButton csButton;
    /**
     * Four masked slots: the first key press fills passcodeDigit3Label and the fourth fills
     * passcodeDigit0Label, so digit3 holds the most significant hex character.
     */
    TextView passcodeDigit3Label;
    TextView passcodeDigit2Label;
    TextView passcodeDigit1Label;
    TextView passcodeDigit0Label;
    TextView customerServiceCodeLabel;

    /**
     * True means the about panel is hidden; onCreate starts it at true and the about button flips
     * it.
     */
    boolean displayAboutPageflag = false;

    OneTimePasscodeSetting oneTimePasscodeSetting;
    /**
     * Read from the launching intent, changed in place by a successful check, and sent back in the
     * result intent by correctPasscode; it must be present, since the match path writes to it
     * without a null test.
     */
    UserSetting userSetting;

    /**
     * Created while the activity is being constructed on the main thread, so the delayed outcome
     * tasks posted in isValidPasscode run on the UI thread; handler serves the match path and
     * handler2 the mismatch path.
     */
    private Handler handler = new Handler();
    private Handler handler2 = new Handler();

    /**
     * statusView shows a single line and is used for the failure message; messageView shows fixed
     * two-line text after a match. Both are built once in onCreate and are only hidden and shown
     * afterwards.
     */
    Dialog statusView;
    Dialog messageView;

    String parentVC;

    /**
     * Reapplies Utils.setSystemUiVisibility each time the window regains focus, for example after
     * a dialog closes, so the setting made in onCreate is restored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    float labelFontSize = 0;
    float buttonFontSize = 0;
    ImageView mainBackgroundImageView;

    boolean isRegisted = false;

    /**
     * Order matters here: every label and button field is null until createLabel and createButton
     * run, so the listener, enable, clear and resize steps that use those fields must come after
     * the lookups.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one_time_passcode2);
        Utils.setSystemUiVisibility(getWindow());


        parentVC = getIntent().getStringExtra("parentVC");

        userSetting = (UserSetting) getIntent().getSerializableExtra("userSetting");
        oneTimePasscodeSetting = (OneTimePasscodeSetting) getIntent().getSerializableExtra("oneTimePasscodeSetting");


        // get display size
        int deviceScreenHeight = Utils.getScreenHeight();
        // The width is the only screen measure used below; both dialog helpers size their boxes
        // from it.
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);



        labelFontSize       = getLabelFontSize(WinderSettingContent.screenSizeType);
        buttonFontSize      = getButtonFontSize(WinderSettingContent.screenSizeType);

        // initial UI plabel and button font size
        initUILableFontSize(1.0f);
        initUIButtonFontSize(1.0f);

        // create label
        createLabel();

        // create button
        createButton();

        // set all button on touch listener
        setAllButtonOnTouchListener();

        // set all button on click listener
        setAllButtonOnClickListener();



        // generateCustomerServiceCode returns the text shown here and also makes the CustomPRBS
        // calls that isValidPasscode relies on later, so it has to run before any key can complete
        // a code.
        String customerServiceCode = generateCustomerServiceCode();
        customerServiceCodeLabel.setText("Customer Service Code: " + customerServiceCode );
        customerServiceCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_labelTextSize2));



        // Puts the entry state at its empty starting point: no characters, slot index 0, all keys
        // enabled and all four slots blank; incorrectPasscode returns to this same state.
        inputPasscodeString = "";
        enableButton(true);
        passcodeDigitIdx = 0;
        clearAllPasscodeLabel();

        // resize button text relative to the screen size
        resizeButtonText();
        resizeLabelText();


        // create dialogs
        statusView = createDialogHelper(statusView, deviceScreenWidth);
        // displayDialog always calls show(), so the hide() right after keeps the dialog off
        // screen. The success path never shows statusView; it appears only after the failure path
        // replaces its text with "Failed".
        displayDialog(statusView, "Success");
        statusView.hide();

        // create dialogs
        messageView = createDialogHelper2(messageView, deviceScreenWidth);
        // displayDialog2 writes its own two fixed lines, so messageView's text is settled here and
        // only its visibility changes later.
        displayDialog2(messageView, "Success");
        messageView.hide();

        TextView titleTextView = (TextView) findViewById(R.id.oneTimePasscode2_toolbar_title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.passcode2_toolbar_labelTextSize));



        Log.d("DEBUG", "");


        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_one_time_passcode_background_image_view);
        // Picasso's fit() waits until the ImageView has been measured, then scales the drawable to
        // its bounds. centerCrop fills those bounds by cropping, and noFade with the same drawable
        // as placeholder avoids a visible transition.
        Picasso.get().load(R.drawable.background_3).placeholder(R.drawable.background_3).fit().centerCrop().noFade().into(mainBackgroundImageView);


        // set up about page
        setupAboutPage();
        // Looked up after setupAboutPage and before showAboutPage, which dereferences it; calling
        // showAboutPage any earlier would throw a NullPointerException.
        linearLayout_aboutPage = (LinearLayout)findViewById(R.id.oneTimePasscode2_linearLayout_about);
        displayAboutPageflag = true;
        // Starting with the flag true leaves the about panel hidden when the screen opens.
        showAboutPage(displayAboutPageflag);



    }

    LinearLayout linearLayout_aboutPage;

    /**
     * True hides the about panel and false shows it; the about button's text switches between two
     * glyphs so it reflects the current state.
     */
    public void showAboutPage(boolean state) {

        if(state) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);

        } else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills in the about panel's texts and sizes. When tapped, the email, phone and website lines
     * each pass the application context to a Utils helper. It runs only from onCreate, so the
     * values shown are those present at that moment.
     */
    public void setupAboutPage() {

        // EMAIL
        TextView labelEmailHeading  = (TextView) findViewById(R.id.textView_email_heading);
        labelEmailHeading.setText("EAMIL:");
        labelEmailHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView labelEmail         = (TextView) findViewById(R.id.textView_email);
        labelEmail.setText("inquiry@vendor.example");
        labelEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        labelEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });



        // PHONE
        TextView labelPhoneHeading  = (TextView) findViewById(R.id.textView_phone_heading);
        labelPhoneHeading.setText("CALL:");
        labelPhoneHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView labelPhone         = (TextView) findViewById(R.id.textView_phone);
        labelPhone.setText("+1 555 010 0000");
        labelPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        labelPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });


        // WEBSITE
        TextView labelWebsiteHeading  = (TextView) findViewById(R.id.textView_website_heading);
        labelWebsiteHeading.setText("VISIT:");
        labelWebsiteHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView labelWebsite  = (TextView) findViewById(R.id.textView_website);
        labelWebsite.setText("vendor.example");
        labelWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        labelWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });


        // APP SoftWare Version
        TextView labelAppVersion = (TextView) findViewById(R.id.textView_version);
        labelAppVersion.setText("APP Ver: 1.2.4");
        labelAppVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));


        // Wolf Serial Number
        TextView labelSerialNumber = (TextView) findViewById(R.id.textView_serial_number);
        // Joins serialNumber and sequenceNumber as text with no separator after the 0x prefix, so
        // both values appear exactly as WinderSettingContent holds them.
        labelSerialNumber.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        labelSerialNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));


        // FirmWare Version
        TextView labelFWVersion = (TextView) findViewById(R.id.textView_firmware_version);
        // Shows whatever WinderMessage.firmwareVersion_Message holds when this runs; nothing in
        // this screen refreshes the line later.
        labelFWVersion.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        labelFWVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

    }

    /**
     * Returns the code to display and, as a side effect, passes CustomPRBS.C_prbsArray_Max values
     * to CustomPRBS.fillPrbsArray. Which branch builds those values depends on whether
     * CustomPRBS.randomNumberIndexArray is in ascending order. All state involved is static in
     * CustomPRBS, so calling this again makes a further round of fillPrbsArray calls.
     */
    public String generateCustomerServiceCode() {

        // The seed comes from SecureRandom and always lies in 0–15, so only sixteen distinct seeds
        // can reach generateUserCode.
        int localPasswordSeed = new SecureRandom().nextInt(16);

        // This string is the method's return value; nothing after this line alters it.
        String tempStr = CustomPRBS.generateUserCode(localPasswordSeed);


        // check if the randomNumberIndexArray is in ascending order
        CustomPRBS.fillRandomNumberIndexArray(CustomPRBS.getRandomNumberIndex());
        // Read only after fillRandomNumberIndexArray, which itself runs after generateUserCode;
        // the result picks one of the two branches below.
        boolean isAscending = CustomPRBS.isAscendingOrderArray(CustomPRBS.randomNumberIndexArray);

        Log.d("DEBUG", "isAscending: " + isAscending);

        if (isAscending == false) {

            // The split point is the first zero in randomNumberIndexArray_1, and the rest of
            // C_randomNumberIndexArray_Max is taken from randomNumberIndexArray_2. For example, if
            // the first zero sat at index 5 and the maximum were 16, five entries would come from
            // _1 and eleven from _2.
            int tempArray_1_count = CustomPRBS.firstZeroIndexInArray(CustomPRBS.randomNumberIndexArray_1);
            int tempArray_2_count = CustomPRBS.C_randomNumberIndexArray_Max - tempArray_1_count;

            // Each temporary array holds a prefix of its source: tArray_1 gets the first
            // tempArray_1_count entries of _1, and tArray_2 gets the first tempArray_2_count
            // entries of _2.
            char[] tArray_1 = new char[tempArray_1_count];
            char[] tArray_2 = new char[tempArray_2_count];

            Log.d("DEBUG", "tempArray_1_count: " + tempArray_1_count);
            Log.d("DEBUG", "tempArray_2_count: " + tempArray_2_count);


            // separate randomNumberArray into tArray_1 and tArray_2;
            for (int i=0; i<tempArray_1_count; i++) {

                tArray_1[i] = CustomPRBS.randomNumberIndexArray_1[i];

            }

            for (int i=0; i<tempArray_2_count; i++) {

                tArray_2[i] = CustomPRBS.randomNumberIndexArray_2[i];

            }

            Log.d("DEBUG", "tArray_1.length: " + tArray_1.length);
            Log.d("DEBUG", "tArray_2.length: " + tArray_2.length);


            // generate tArray_1_result
            char[] tArray_1_result = CustomPRBS.generateNextPRBS_2(tArray_1);
            // Each half goes through generateNextPRBS_2 on its own before the results are joined,
            // unlike the ascending branch, which passes the whole index array at once.
            char[] tArray_2_result = CustomPRBS.generateNextPRBS_2(tArray_2);
            // Sized to hold both results back to back: first all of tArray_1_result, then all of
            // tArray_2_result.
            char[] tArray_result = new char[tArray_1_result.length + tArray_2_result.length];

            // combine two tArray_result into tArray_result
            int tIndex = 0;
            for (int i = 0; i < tArray_1_result.length; i ++) {

                tArray_result[i] = tArray_1_result[i];
                tIndex = i;
            }

            // After the first loop tIndex holds the last index written, so adding one gives the
            // start of the second half. With a three-entry first result, tIndex ends at 2 and
            // becomes 3, and tArray_2_result[0] lands at tArray_result[3].
            tIndex = tIndex + 1;
            for (int i = 0; i < tArray_2_result.length; i ++) {

                tArray_result[i + tIndex] = tArray_2_result[i];

            }


            Log.d("DEBUG", "tArray_1: " + tArray_1.toString());
            Log.d("DEBUG", "tArray_2: " + tArray_2.toString());

            Log.d("DEBUG", "tArray_1_result: " + tArray_1_result.toString());
            Log.d("DEBUG", "tArray_2_result: " + tArray_2_result.toString());
            Log.d("DEBUG", "tArray_combine_result: " + tArray_result.toString());

            // store tArray_result into array_prbsArray
            for (int i = 0; i < CustomPRBS.C_prbsArray_Max; i ++) {

                // Only the first C_prbsArray_Max entries are passed on, one per fillPrbsArray call
                // in index order. tArray_result must hold at least that many entries, or this read
                // throws ArrayIndexOutOfBoundsException.
                char newValue = tArray_result[i];
                CustomPRBS.fillPrbsArray(newValue);

            }

        }
        else {

            // When the index array is already ascending, it is processed whole in a single
            // generateNextPRBS_2 call, with no split.
            char[] tArray_result = CustomPRBS.generateNextPRBS_2(CustomPRBS.randomNumberIndexArray);

            // store tArray_result into array_prbsArray
            for (int i = 0; i < CustomPRBS.C_prbsArray_Max; i ++) {

                // Same hand-off as the other branch: the first C_prbsArray_Max results go to
                // fillPrbsArray in order, and the result must be at least that long.
                char newValue = tArray_result[i];
                CustomPRBS.fillPrbsArray(newValue);

            }

        }


        Log.d("DEBUG", "done");


        // The returned code comes from generateUserCode alone; the branches above only make
        // CustomPRBS calls.
        return tempStr;

    }


    /**
     * Binds the four slot labels and the customer service code label; it must run before any
     * method that sets their text.
     */
    public void createLabel() {

        passcodeDigit0Label = (TextView) findViewById(R.id.text_view_one_time_passcode2_digit0);
        passcodeDigit1Label = (TextView) findViewById(R.id.text_view_one_time_passcode2_digit1);
        passcodeDigit2Label = (TextView) findViewById(R.id.text_view_one_time_passcode2_digit2);
        passcodeDigit3Label = (TextView) findViewById(R.id.text_view_one_time_passcode2_digit3);

        customerServiceCodeLabel = (TextView) findViewById(R.id.text_view_customer_service_code);

    }

    public void initUILableFontSize(float fontSize) {}


    public void resizeLabelText() {

        passcodeDigit0Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_labelTextSize));
        passcodeDigit1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_labelTextSize));
        passcodeDigit2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_labelTextSize));
        passcodeDigit3Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_labelTextSize));

    }


    /**
     * Binds every keypad and toolbar button and hides csButton. The about button gets its text
     * size here, while the back button's size is set later in resizeButtonText.
     */
    public void createButton() {

        digit0Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_0);
        digit1Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_1);
        digit2Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_2);
        digit3Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_3);
        digit4Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_4);
        digit5Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_5);
        digit6Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_6);
        digit7Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_7);
        digit8Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_8);
        digit9Button = (ImageButton) findViewById(R.id.one_time_passcode2_button_9);

        deleteButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_backspace);
        csButton    = (ImageButton) findViewById(R.id.one_time_passcode2_button_cs);


        digitAButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_A);
        digitBButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_B);
        digitCButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_C);
        digitDButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_D);
        digitEButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_E);
        digitFButton = (ImageButton) findViewById(R.id.one_time_passcode2_button_F);

        // hide button cs
        csButton.setVisibility(View.INVISIBLE);


        // create "back" button for oneTimePasscode2 page
        backButton = (Button) findViewById(R.id.oneTimePasscode2_toolbar_back_button);

        // create "about" button for oneTimePasscode2 page
        aboutButton = (Button) findViewById(R.id.oneTimePasscode2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_toolbar_buttonTextSize));



    }

    /**
     * Gives each keypad button its own ButtonHighlighterOnTouchListener bound to that button; the
     * click handlers installed separately in setAllButtonOnClickListener perform the actual entry.
     */
    public void setAllButtonOnTouchListener() {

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
        csButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(csButton));

        digitAButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitAButton));
        digitBButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitBButton));
        digitCButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitCButton));
        digitDButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitDButton));
        digitEButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitEButton));
        digitFButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(digitFButton));

    }



    public void initUIButtonFontSize(float fontSize) {}


    public void resizeButtonText() {

        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_toolbar_buttonTextSize));


    }


    /**
     * Enables or disables every keypad button, delete and csButton together. The toolbar back and
     * about buttons are left untouched, so the user can still leave while a check is pending.
     */
    public void enableButton(boolean state) {

        // passcode buttons
        digitAButton.setEnabled(state);
        digitBButton.setEnabled(state);
        digitCButton.setEnabled(state);
        digitDButton.setEnabled(state);
        digitEButton.setEnabled(state);
        digitFButton.setEnabled(state);

        digit0Button.setEnabled(state);
        digit1Button.setEnabled(state);
        digit2Button.setEnabled(state);
        digit3Button.setEnabled(state);
        digit4Button.setEnabled(state);
        digit5Button.setEnabled(state);
        digit6Button.setEnabled(state);
        digit7Button.setEnabled(state);
        digit8Button.setEnabled(state);
        digit9Button.setEnabled(state);

        deleteButton.setEnabled(state);
        csButton.setEnabled(state);


    }


    /**
     * Stores newStr in the string slot chosen by index and masks the matching label. Index 0 maps
     * to passcodeStringDigit3 and index 3 to passcodeStringDigit0, so typing 1, 2, 3, 4 leaves
     * digit3 = "1", digit2 = "2", digit1 = "3" and digit0 = "4".
     */
    public void updatePasscodeLabel(int index, String newStr) {

        String prefixStr = newStr;

        switch(index) {

            case 0 : {
                passcodeStringDigit3 = prefixStr;

                // The delete handler passes the literal empty string. Java interns string
                // literals, so this reference comparison matches it and blanks the label; any key
                // character shows a bullet instead of the character itself.
                if (prefixStr == "") {

                    passcodeDigit3Label.setText("");
                }
                else {

                    // use bullet (•)
                    passcodeDigit3Label.setText("\u2022");
                }


            }
            break;

            case 1 : {
                passcodeStringDigit2 = prefixStr;

                if (prefixStr == "") {

                    passcodeDigit2Label.setText("");
                }
                else {

                    // use bullet (•)
                    passcodeDigit2Label.setText("\u2022");
                }

            }
            break;

            case 2 : {

                passcodeStringDigit1 = prefixStr;

                if (prefixStr == "") {

                    passcodeDigit1Label.setText("");
                }
                else {

                    // use bullet (•)
                    passcodeDigit1Label.setText("\u2022");
                }


            }
            break;

            case 3 : {
                passcodeStringDigit0 = prefixStr;

                if (prefixStr == "") {

                    passcodeDigit0Label.setText("");
                }
                else {

                    // use bullet (•)
                    passcodeDigit0Label.setText("\u2022");
                }


            }
            break;

            // The shown callers pass only 0–3: key handlers stop at index 4, and delete decrements
            // before calling. So this branch only logs.
            default: {
                Log.d("DEBUG", "");
            }

        }


    }

    /**
     * Rebuilt from the four slot strings in isValidPasscode each time a fourth character arrives.
     */
    String inputPasscodeString = "";
    /**
     * Counts the characters entered so far and doubles as the next slot to fill;
     * incPasscodeDigitIdx and decPasscodeDigitIdx keep it within 0–4.
     */
    int passcodeDigitIdx = 0;
    /**
     * Each slot holds one hex character or is empty; digit3 is filled first and ends up leftmost
     * in inputPasscodeString.
     */
    String passcodeStringDigit3 = "";
    String passcodeStringDigit2 = "";
    String passcodeStringDigit1 = "";
    String passcodeStringDigit0 = "";





    /**
     * Blanks both the visible labels and the stored slot strings but leaves passcodeDigitIdx
     * alone, so callers reset the index themselves, as onCreate and incorrectPasscode do.
     */
    public void clearAllPasscodeLabel() {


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
     * Stops at 4, so the index never goes past one beyond the last slot.
     */
    public void incPasscodeDigitIdx() {

        if (passcodeDigitIdx < 4) {
            passcodeDigitIdx ++;
        }

    }

    /**
     * Stops at 0, so a delete with nothing entered leaves the index at 0 and just clears slot 0
     * again.
     */
    public void decPasscodeDigitIdx() {

        if (passcodeDigitIdx != 0) {
            passcodeDigitIdx --;
        }

    }

    /**
     * Does nothing until tempDigitIdx is 4. Then it joins the slots, disables the keypad, parses
     * the text as hexadecimal and passes the value to CustomPRBS.searchPrbsArray. It shows one
     * dialog at once and schedules the outcome two seconds later.
     */
    public void isValidPasscode(int tempDigitIdx) {


        if (tempDigitIdx == 4) {

            // concatenate all string buffer into inputPasscode
            inputPasscodeString = passcodeStringDigit3 + passcodeStringDigit2 + passcodeStringDigit1 + passcodeStringDigit0;


            // Disabled before the parse and search, so no further key or delete press can change
            // the slots while the outcome is pending. incorrectPasscode re-enables the keys;
            // correctPasscode finishes the activity instead.
            enableButton(false);

            Long.parseLong(inputPasscodeString, 16);
            // Digit3 comes first, so keys A, 1, 2, F give "A12F", which parses to 41263. Four hex
            // characters give at most 0xFFFF = 65535, which fits a char exactly.
            char inputPasscode = (char) Long.parseLong(inputPasscodeString, 16);

            // search prbsArray for inputPasscode
            boolean tempSearchResult = CustomPRBS.searchPrbsArray(inputPasscode);


            if (tempSearchResult == true) {

                Log.d("DEBUG", "tempSearchResult: " + tempSearchResult);

                // On a match, passcode and password are zeroed and loginState and registration are
                // set to 2 and 1, on the object that correctPasscode sends back.
                userSetting.passcode = 0;
                userSetting.password = 0;

                userSetting.loginState = 2;
                userSetting.registration = 1;

                // display success dialog with message view
                statusView.hide();
                // statusView is hidden so that only the message dialog, with its fixed text from
                // onCreate, is visible.
                messageView.show();

            } else {

                // display failed dialog
                displayDialog(statusView, "Failed");
                // displayDialog has already rewritten statusView's text to "Failed", and that text
                // stays for later attempts, since nothing sets it back.
                statusView.show();


                messageView.hide();

            }

            // The outcome is deferred by 2000 ms so the dialog stays readable. The keys are
            // disabled meanwhile, so nothing else can change the entry state; the two paths use
            // separate handlers.
            if (tempSearchResult == true) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //execute the task
                        correctPasscode();
                    }
                }, 2000//2 seconds

                );

            }
            else {

                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //execute the task
                        incorrectPasscode();
                    }
                }, 2000//2 seconds

                );

            }


        }


    }


    /**
     * Runs from the delayed task after a match: it hides both dialogs, returns the updated
     * userSetting under the "userSetting" key with RESULT_OK, and closes the activity.
     */
    public void correctPasscode() {

        statusView.hide();
        messageView.hide();

        final Intent intent = new Intent();

        intent.putExtra("userSetting", userSetting);

        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Runs from the delayed task after a mismatch and restores the starting entry state so the
     * user can type a new code. The CustomPRBS state and the displayed customer service code stay
     * the same.
     */
    public void incorrectPasscode() {

        statusView.hide();
        messageView.hide();

        // clear all Label
        clearAllPasscodeLabel();

        // reset passcodeDigitIdx to 0;
        passcodeDigitIdx = 0;

        // enable all button
        enableButton(true);
    }


    /**
     * Installs click handlers for the about toggle, the sixteen keys, delete and the toolbar back
     * button; every key handler follows the same write, advance, check sequence.
     */
    public void setAllButtonOnClickListener() {


        aboutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // toggle about page
                displayAboutPageflag = !displayAboutPageflag;

                // Each tap flips the flag and reapplies it, so the panel alternates between hidden
                // and shown, starting from hidden.
                showAboutPage(displayAboutPageflag);



            }
        });

        // button 0 setup
        digit0Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Guards against presses at index 4; normally this cannot happen, because
                // isValidPasscode disables the keys when the fourth character arrives.
                if (passcodeDigitIdx < 4) {

                    // display 0 on digit label
                    String prefixStr = "0";

                    // Writes to the current slot before advancing, so the first press fills slot
                    // 0, which is passcodeStringDigit3.
                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, validate the passcode
                    isValidPasscode(passcodeDigitIdx);






                }



            }
        });



        // button 1 setup
        digit1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Same sequence as key 0 with "1"; after the increment, isValidPasscode acts only
                // if this was the fourth character.
                if (passcodeDigitIdx < 4) {

                    // display 1 on digit label
                    String prefixStr = "1";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button 2 setup
        digit2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 2 on digit label
                    String prefixStr = "2";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button 3 setup
        digit3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 3 on digit label
                    String prefixStr = "3";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button 4 setup
        digit4Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 4 on digit label
                    String prefixStr = "4";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button 5 setup
        digit5Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 5 on digit label
                    String prefixStr = "5";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button 6 setup
        digit6Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 6 on digit label
                    String prefixStr = "6";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button 7 setup
        digit7Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 7 on digit label
                    String prefixStr = "7";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button 8 setup
        digit8Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 8 on digit label
                    String prefixStr = "8";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);

                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button 9 setup
        digit9Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display 9 on digit label
                    String prefixStr = "9";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button A setup
        digitAButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Letter keys behave exactly like digit keys; the capital letter becomes part of
                // the text parsed with radix 16.
                if (passcodeDigitIdx < 4) {

                    // display A on digit label
                    String prefixStr = "A";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);


                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button B setup
        digitBButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display B on digit label
                    String prefixStr = "B";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button C setup
        digitCButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display C on digit label
                    String prefixStr = "C";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button D setup
        digitDButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display D on digit label
                    String prefixStr = "D";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });

        // button E setup
        digitEButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display E on digit label
                    String prefixStr = "E";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // button F setup
        digitFButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {


                if (passcodeDigitIdx < 4) {

                    // display F on digit label
                    String prefixStr = "F";

                    // With F in all four slots the entry is "FFFF", the largest value, 65535, that
                    // the check can receive.
                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                    // passcodeDigitIdx ++
                    incPasscodeDigitIdx();

                    // if passcodeDigitIdx == 4, disable all button
                    isValidPasscode(passcodeDigitIdx);



                }



            }
        });


        // delete button setup
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {


                // Decrements first, then blanks the slot at the new index: with two characters
                // entered, the index goes from 2 to 1 and passcodeStringDigit2 is cleared. The
                // other slots keep their characters.
                if (passcodeDigitIdx >= 0) {


                    // passcodeDigitIdx --
                    decPasscodeDigitIdx();

                    // clear digit label
                    String prefixStr = "";

                    updatePasscodeLabel(passcodeDigitIdx, prefixStr);



                }



            }
        });


        // back button setup
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Leaves with RESULT_CANCELED and an intent carrying no extras, so the caller gets
                // no userSetting back.
                final Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();


            }
        });


    }

    /**
     * Left empty so the hardware back key does nothing; the toolbar back button is the only way
     * out without a match.
     */
    @Override
    public void onBackPressed() {
        // disable back button on keyboard

    }


    /**
     * Builds a transparent dialog with R.layout.dialog. show() is attempted before setContentView,
     * and a WindowManager.BadTokenException from it is ignored, so construction continues even if
     * the window cannot be attached.
     */
    public static Dialog createDialog(Context context, int theme) {

        Dialog customDialog = new Dialog(context, theme);
        try {
            customDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(R.layout.dialog);


        return customDialog;

    }

    /**
     * Wraps createDialog, resizes the dialog_ll view to a square, and hides the dialog again.
     */
    public Dialog createDialogHelper(Dialog tempDialog, int deviceScreenWidth) {

        final Dialog retDialog = createDialog(this, R.style.Dialog);

        // adjust dialog size proportional to screen size
        View currentView = retDialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();

        // Both sides use a quarter of the width: the value passed in is deviceScreenWidth /
        // (Global.displayDensity × 4) in dp, which applyDimension multiplies by the display
        // density. If Global.displayDensity equals that density, a 1080 px screen at density 3
        // gives 90 dp, or 270 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4f), this.getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4f), this.getResources().getDisplayMetrics());
        layoutParams.height = height;
        layoutParams.width = width;
        currentView.setLayoutParams(layoutParams);

        // createDialog left the dialog showing, so it is hidden here, and onCreate decides when it
        // first appears.
        retDialog.hide();

        return retDialog;

    }


    /**
     * Sets the single text line of a dialog built from R.layout.dialog, then shows the dialog.
     */
    public void displayDialog(Dialog tempDialog, String tempStr) {

        final TextView contentText = (TextView) tempDialog.findViewById(R.id.textView_1);
        contentText.setText(tempStr);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_dialog_textSize));

        tempDialog.show();

    }



    /**
     * Same as createDialog but with R.layout.dialog2, the two-line layout used for messageView.
     */
    public static Dialog createDialog2(Context context, int theme) {

        Dialog customDialog2 = new Dialog(context, theme);

        try {
            customDialog2.show();
        } catch (WindowManager.BadTokenException e) {

        }

        customDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog2.setContentView(R.layout.dialog2);

        return customDialog2;

    }

    public Dialog createDialogHelper2(Dialog tempDialog, int deviceScreenWidth) {

        final Dialog retDialog2 = createDialog2(this, R.style.Dialog);

        // adjust dialog size proportional to screen size
        View currentView = retDialog2.findViewById(R.id.dialog2_ll);
        ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();

        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4f), this.getResources().getDisplayMetrics());
        // Half the width and a quarter of it high: with a 1080 px screen and matching densities,
        // the box is 540 × 270 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 2f), this.getResources().getDisplayMetrics());
        layoutParams.height = height;
        layoutParams.width = width;
        currentView.setLayoutParams(layoutParams);

        retDialog2.hide();


        return retDialog2;

    }

    /**
     * Fills both text lines with fixed wording and shows the dialog. The second line states 0000,
     * matching the passcode set to 0 in isValidPasscode.
     */
    public void displayDialog2(Dialog tempDialog, String tempStr) {

        final TextView firstlineText = (TextView) tempDialog.findViewById(R.id.textView_1);
        firstlineText.setText("Your passcode reset to:");
        firstlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_dialog_textSize));

        final TextView secondlineText = (TextView) tempDialog.findViewById(R.id.textView_2);
        secondlineText.setText("0000");
        secondlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.oneTimePasscode2_dialog_textSize));


        tempDialog.show();

    }


    public float getLabelFontSize(int screenSizeType) {

        return 0f;


    }

    public float getHeaderLabelFontSize(int screenSizeType) {


        return 0f;
    }


    public float getButtonFontSize(int screenSizeType) {

        return 0f;


    }
}
