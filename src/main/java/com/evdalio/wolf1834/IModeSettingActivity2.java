/*
 * Shows and edits the settings for a timed light mode (an on/off flag plus three clock times,
 * labelled 50% Time, Off Time and On Time) and returns the edited values to the activity that
 * started it. onCreate reads the starting values from the launch intent and copies them into the
 * set* fields. It then wires toolbar buttons, an image toggle and three read-only time fields that
 * each open a 12-hour TimePickerDialog. Each picker writes its hour and minute into the set*
 * fields; Save, after a one-item confirm dialog, sends the on/off flag and those fields back with
 * RESULT_OK, while Back returns RESULT_CANCELED. An inner BaseAdapter can build an eight-row list
 * (switch, time rows and footers) through getViewHelper, and its row count follows the same on/off
 * flag.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Reads its starting state from intent extras keyed iModeOnOffFlag, fiftyPerecent_hour/minute,
 * onTime_hour/minute and offTime_hour/minute. A missing extra falls back to false or 0, so an
 * absent time shows as 12:00 AM.
 */
public class IModeSettingActivity2 extends AppCompatActivity {

    Button saveButton;
    Button backButton;
    Button aboutButton;
    ImageView mainBackgroundImageView;
    /**
     * Passed straight to showAboutPage, where true hides the about panel and false shows it.
     * onCreate sets it to true, so the panel starts hidden.
     */
    boolean displayAboutPageflag = false;

    /**
     * Image button whose icon mirrors imodeSwitchOn; its click handler flips that flag.
     */
    ImageButton iModeButton;

    // Boolean values
    private boolean iModeOnOffFlag = false;

    // Integer values
    private int fiftyPerecent_hour = 0; // initial value of iMode 50 percent hour
    private int fiftyPerecent_minute = 0; // initial value of iMode 50 percent minute
    private int onTime_hour = 0; // initial value of iMode on hour
    private int onTime_minute = 0; // initial value of iMode on minute
    private int offTime_hour = 0; //initial value of iMode off hour
    private int offTime_minute = 0; // initial value of iMode off minute

    /**
     * Row counts returned by the adapter's getCount: all eight rows when the mode is on, only the
     * switch row when it is off.
     */
    private static int C_maxRow = 8;
    private static int C_minRow = 1;



    // UI Objects
    TextView iModeTextView;
    TextView iModeFooterTextView;
    TextView fiftyPercentTime_textView;
    TextView fiftyPercentTime_footer_textView;
    EditText fiftyPercentTime_editText;
    TextView offTime_textView;
    TextView offTime_footer_textView;
    EditText offTime_editText;
    TextView onTime_textView;
    TextView onTime_footer_textView;
    EditText onTime_editText;

    /**
     * About panel that showAboutPage toggles between INVISIBLE and VISIBLE; INVISIBLE still takes
     * up its layout space.
     */
    private LinearLayout linearLayout_aboutPage;

    /**
     * Current on/off state, sent back as iMode_OnOffFlag on save. It starts from the launch extra
     * and is changed by iModeButton and by the list's switch row. It also decides the adapter row
     * count.
     */
    private boolean imodeSwitchOn;

    /**
     * Assigned only when getViewHelper builds row 0, so it stays null until that row is inflated.
     */
    SwitchCompat imodeSwitchCompat;

    /**
     * Shared scratch field: every time-set callback writes its padded minute text here just before
     * using it.
     */
    private String minuteString;

    /**
     * These are the values sent back on save. onCreate starts them at the times received, and
     * each picker's onTimeSet replaces its pair.
     */
    private int setFiftyPerecentHour = 0;
    private int setFiftyPerecentMinute = 0;
    private int setOnTimeHour = 0;
    private int setOnTimeMinute = 0;
    private int setOffTimeHour = 0;
    private int setOffTimeMinute = 0;

    // List view stuff

    private static final int LIST_ITEM_COUNT = 8;
    /**
     * View types the adapter returns: 0 for row 0, 2 for odd rows, 1 for rows 2, 4 and 6.
     */
    private static final int LIST_ITEM_TYPE_LABEL_WITH_SWITCH = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT = 1;
    private static final int LIST_ITEM_TYPE_FOOTER = 2;

    /**
     * Must equal the number of distinct values getItemViewType can return (0, 1 and 2); ListView
     * uses it to size its recycling pools.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 3;

    /**
     * Character cap for the LengthFilter applied to edit-text rows; a time such as "12:59 PM" is 8
     * characters, so it fits.
     */
    private static final int C_editText_MaxLength = 10;

    private ListView listView;
    private MyCustomAdapter mAdapter;

    /**
     * Static, so they are shared by every instance of this activity and overwritten by each
     * onCreate. getViewHelper reads them, so they must be set before any list row is built.
     */
    private static float textSize;
    private static float editTextSize;
    private static float footerTextSize;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imode_setting2);

        // Each extra falls back to false or 0 when absent. The hours are expected in 0..23, as
        // TimePickerDialog and createTimeString treat them.
        iModeOnOffFlag = getIntent().getBooleanExtra("iModeOnOffFlag", false);
        fiftyPerecent_hour = getIntent().getIntExtra("fiftyPerecent_hour", 0); //initial value of iMode 50 percent hour
        fiftyPerecent_minute = getIntent().getIntExtra("fiftyPerecent_minute", 0); // initial value of iMode 50 percent minute
        onTime_hour = getIntent().getIntExtra("onTime_hour", 0); // initial value of iMode on hour
        onTime_minute = getIntent().getIntExtra("onTime_minute", 0); // initial value of iMode on minute
        offTime_hour = getIntent().getIntExtra("offTime_hour", 0); //initial value of iMode off hour
        offTime_minute = getIntent().getIntExtra("offTime_minute", 0); // initial value of iMode off minute
        // The set* fields start equal to the received times, so saving without opening a picker
        // sends the original values back unchanged.
        setFiftyPerecentHour = fiftyPerecent_hour;
        setFiftyPerecentMinute = fiftyPerecent_minute;
        setOnTimeHour = onTime_hour;
        setOnTimeMinute = onTime_minute;
        setOffTimeHour = offTime_hour;
        setOffTimeMinute = offTime_minute;
        imodeSwitchOn = iModeOnOffFlag;

        // Loaded through the application context's resources; these pixel sizes are used later for
        // list row text.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting2_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting2_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting2_footerTextSize);

        // creatButton must run before setAllButtonOnClickListener, which attaches listeners to the
        // buttons it looks up. It must also run before showAboutPage, which writes to aboutButton.
        creatButton();
        setAllButtonOnClickListener();
        // toolbar title text view
        TextView tv = (TextView) findViewById(R.id.iModeSetting2_toolbar_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_toolbar_labelTextSize)); // set the size of the font
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_toolbar_buttonTextSize));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_buttonTextSize));

        // iMode text view
        iModeTextView = (TextView) findViewById(R.id.iModeSetting2_iMode_text_view);
        iModeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_labelTextSize));

        // iMode footer text view
        iModeFooterTextView= (TextView) findViewById(R.id.iModeSetting2_iMode_footer_text_view);
        iModeFooterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_footerTextSize));

        // 50 Percent Time text view
        fiftyPercentTime_textView = (TextView) findViewById(R.id.iModeSetting2_50PercentTime_text_view);
        fiftyPercentTime_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_labelTextSize));

        fiftyPercentTime_footer_textView = (TextView) findViewById(R.id.iModeSetting2_50PercentTime_footer_text_view);
        fiftyPercentTime_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_footerTextSize));

        fiftyPercentTime_editText = (EditText) findViewById(R.id.iModeSetting2_50PercentTime_edit_text);
        fiftyPercentTime_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_editTextSize));
        // The field shows the received time in 12-hour form, e.g. hour 0, minute 5 gives "12:05
        // AM".
        fiftyPercentTime_editText.setText(createTimeString(fiftyPerecent_hour, fiftyPerecent_minute));


        // off time text view
        offTime_textView = (TextView) findViewById(R.id.iModeSetting2_offTime_text_view);
        offTime_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_labelTextSize));

        offTime_footer_textView = (TextView) findViewById(R.id.iModeSetting2_offTime_footer_text_view);
        offTime_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_footerTextSize));

        offTime_editText = (EditText) findViewById(R.id.iModeSetting2_offTime_edit_text);
        offTime_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_editTextSize));
        offTime_editText.setText(createTimeString(offTime_hour, offTime_minute));

        // on time text view
        onTime_textView = (TextView) findViewById(R.id.iModeSetting2_onTime_text_view);
        onTime_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_labelTextSize));
        onTime_footer_textView = (TextView) findViewById(R.id.iModeSetting2_onTime_footer_text_view);
        onTime_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_footerTextSize));
        onTime_editText =  (EditText) findViewById(R.id.iModeSetting2_onTime_edit_text);
        onTime_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_editTextSize));
        onTime_editText.setText(createTimeString(onTime_hour, onTime_minute));

        // Looks up the same view again that creatButton already stored in this field.
        iModeButton = (ImageButton) findViewById(R.id.iModeSetting2_iMode_button);


        // setting all spinners (50 percent time, off time and on time)
        setupAllSpinner();

        // background image
        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_imode_setting_background_image_view);
        // fit() waits until the image view has been measured and then resizes the drawable to its
        // bounds. centerCrop fills those bounds, and noFade skips the fade-in. The placeholder is
        // the same drawable, so nothing else shows first.
        Picasso.get()
                .load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);


        // about page
        setupAboutPage();
        // Must be looked up before showAboutPage runs on the next lines, since that method sets
        // this layout's visibility.
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.bluetoothScan_linearLayout_about);
        displayAboutPageflag = true;
        // With the flag true, this leaves the about panel hidden and sets aboutButton to its
        // closed-state glyph.
        showAboutPage(displayAboutPageflag);
    }


    /**
     * Turns the three time EditTexts into picker launchers. Each field gets the same three steps:
     * no keyboard input, a touch listener that focuses on down and clicks on up, and a click
     * listener that opens a TimePickerDialog. This must be called after the three EditTexts are
     * looked up and after the received times are read, because it captures those times here.
     */
    public void setupAllSpinner() {
        // Input type 0 (no input class) keeps the soft keyboard from treating the field as text
        // entry; the text is only ever set from the picker.
        fiftyPercentTime_editText.setInputType(0);
        // Captured once, at setup time, from the received values. Every later open of this picker
        // starts at the received time, not at the last time picked.
        final int tempFiftyPercentHour = fiftyPerecent_hour;
        final int tempFiftyPercentMinute = fiftyPerecent_minute;

        // Returns true for every event, so the EditText's own touch handling (cursor placement,
        // text selection) never runs. A tap is a focus on ACTION_DOWN followed by performClick on
        // ACTION_UP, which fires the click listener below.
        fiftyPercentTime_editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        fiftyPercentTime_editText.setFocusable(true);
                        fiftyPercentTime_editText.requestFocus();

                        break;

                    case MotionEvent.ACTION_UP:

                        v.performClick();

                        break;
                }

                return true;
            }
        });


        // Builds a new dialog on every click, so each open starts from the captured time.
        fiftyPercentTime_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The final false asks for a 12-hour clock face; onTimeSet still receives
                // hourOfDay in 0..23.
                TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Holo_Dialog, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String AM_PM = "AM";

                        // Hours 12..23 are PM. For example, 12:30 stays hour 12 and becomes "12:30
                        // PM".
                        if (hourOfDay >= 12) {AM_PM = "PM";}

                        // Stores the 24-hour value before the display conversion below changes
                        // hourOfDay, so the saved result stays in 0..23.
                        setFiftyPerecentHour = hourOfDay;
                        setFiftyPerecentMinute = minute;

                        // Only hours 13..23 are reduced. For example, 13:07 becomes 1, giving
                        // "1:07 PM", while 12 is left as it is.
                        if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                        // Pads to two digits, so minute 5 displays as "05".
                        if (minute < 10) {minuteString = "0" + minute;}
                        else {minuteString = "" + minute;}

                        // Midnight is hour 0 with AM, so it is shown as 12. For example, 0:05
                        // gives "12:05 AM".
                        if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}
                        fiftyPercentTime_editText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                    }
                }, tempFiftyPercentHour, tempFiftyPercentMinute, false); // 12 hour time

                timePickerDialog.setTitle("50% Time:");
                // TimePickerDialog is its own button listener, and its positive-button handling
                // calls onTimeSet with the wheel's current time. Relabelling the positive button
                // keeps that behaviour.
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                // The negative button only exists once the dialog is shown, so it is hidden from
                // the show listener rather than before show().
                timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        c.setVisibility(View.GONE);
                    }
                });
                // With Cancel hidden and back/outside taps disabled, Return is the one way out,
                // and leaving always commits the shown time through onTimeSet.
                timePickerDialog.setCancelable(false);
                timePickerDialog.show();

            }
        });

        
        // Same steps as the 50% field, but writing setOffTimeHour/Minute and starting from the
        // received off time.
        offTime_editText.setInputType(0);
        final int tempOffTimeHour = offTime_hour;
        final int tempOffTimeMinute = offTime_minute;

        offTime_editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        offTime_editText.setFocusable(true);
                        offTime_editText.requestFocus();

                        break;

                    case MotionEvent.ACTION_UP:

                        v.performClick();

                        break;
                }

                return true;
            }
        });

        // Opens the Off Time picker; the conversion in onTimeSet matches the 50% picker's, step
        // for step.
        offTime_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Holo_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String AM_PM = "AM";

                        if (hourOfDay >= 12) {AM_PM = "PM";}

                        setOffTimeHour = hourOfDay;
                        setOffTimeMinute = minute;

                        if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                        if (minute < 10) {minuteString = "0" + minute;}
                        else {minuteString = "" + minute;}

                        if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}
                        offTime_editText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                    }
                }, tempOffTimeHour, tempOffTimeMinute, false); // 12 hour time

                timePickerDialog.setTitle("Off Time:");

                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        c.setVisibility(View.GONE);
                    }
                });
                timePickerDialog.setCancelable(false);
                timePickerDialog.show();

            }
        });


        // Same steps again for the On Time field, writing setOnTimeHour/Minute.
        onTime_editText.setInputType(0);
        final int tempOnTimeHour = onTime_hour;
        final int tempOnTimeMinute = onTime_minute;
        onTime_editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        onTime_editText.setFocusable(true);
                        onTime_editText.requestFocus();

                        break;

                    case MotionEvent.ACTION_UP:

                        v.performClick();

                        break;
                }

                return true;
            }
        });

        onTime_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Holo_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String AM_PM = "AM";

                        if (hourOfDay >= 12) {AM_PM = "PM";}

                        setOnTimeHour = hourOfDay;
                        setOnTimeMinute = minute;

                        if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                        if (minute < 10) {minuteString = "0" + minute;}
                        else {minuteString = "" + minute;}

                        if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}

                        onTime_editText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                    }
                }, tempOnTimeHour, tempOnTimeMinute, false); // 12 hour time

                timePickerDialog.setTitle("On Time:");
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        c.setVisibility(View.GONE);
                    }
                });
                timePickerDialog.setCancelable(false);
                timePickerDialog.show();

            }
        });

    }



    /**
     * The argument is inverted relative to its name: true hides the panel and shows the
     * closed-state glyph, while false shows it and switches the glyph.
     */
    public void showAboutPage(boolean display) {
        if (display) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the about panel's contact, version and device labels and their text sizes. The contact
     * labels hand off to Utils helpers, passing the application context.
     */
    public void setupAboutPage() {

        TextView tvEmailHeading = (TextView) findViewById(R.id.textView_email_heading);
        tvEmailHeading.setText("EAMIL:");
        tvEmailHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView tvEmail = (TextView) findViewById(R.id.textView_email);
        tvEmail.setText("inquiry@company.example");
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        // Tapping the address text delegates to Utils.sendEmailHelper; this activity does no
        // further handling.
        tvEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });


        TextView tvPhoneHeading = (TextView) findViewById(R.id.textView_phone_heading);
        tvPhoneHeading.setText("CALL:");
        tvPhoneHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView tvPhone = (TextView) findViewById(R.id.textView_phone);
        tvPhone.setText("+1 555 555 0100");
        tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tvPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView tvWebsiteHeading = (TextView) findViewById(R.id.textView_website_heading);
        tvWebsiteHeading.setText("VISIT:");
        tvWebsiteHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView tvWebsite = (TextView) findViewById(R.id.textView_website);
        tvWebsite.setText("COMPANY.example");
        tvWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tvWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        TextView tvVersion = (TextView) findViewById(R.id.textView_version);
        tvVersion.setText("APP Ver: 1.2.4");
        tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView tvSerialNumber = (TextView) findViewById(R.id.textView_serial_number);
        // Built by concatenating the two static values straight after the "0x" prefix, with no
        // separator between them.
        tvSerialNumber.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        tvSerialNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView tvFirmwareVersion = (TextView) findViewById(R.id.textView_firmware_version);
        // Reads the static firmware string as it stands when this runs in onCreate; later changes
        // are not reflected until the activity is recreated.
        tvFirmwareVersion.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        tvFirmwareVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

}

    /**
     * Looks up the toolbar and toggle buttons and sets the toggle's starting icon. imodeSwitchOn
     * must already hold the received flag, because this reads it.
     */
    public void creatButton() {


        // Define ImageButton Object
        iModeButton = (ImageButton) findViewById(R.id.iModeSetting2_iMode_button);

        // The on icon is used when the received flag is true; otherwise the plain switch image is
        // used.
        if (imodeSwitchOn) {
            iModeButton.setImageResource(R.drawable.button_switch_on);
        }
        else {
            iModeButton.setImageResource(R.drawable.button_switch);
        }

        // Define Button Object
        saveButton = (Button) findViewById(R.id.iModeSetting2_toolbar_save_button);
        backButton = (Button) findViewById(R.id.iModeSetting2_toolbar_back_button);

        aboutButton=(Button) findViewById(R.id.iModeSetting2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting2_toolbar_buttonTextSize));

    }

    /**
     * Attaches the click behaviour for the toggle, about, save and back buttons. The buttons must
     * already be assigned by creatButton.
     */
    public void setAllButtonOnClickListener() {


        /* i-Mode switch button */

        iModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag that is sent on save, then updates only this button's
                // icon; nothing else is refreshed here.
                imodeSwitchOn = !imodeSwitchOn;
                if (imodeSwitchOn) {

                    iModeButton.setImageResource(R.drawable.button_switch_on);
                } else {
                    iModeButton.setImageResource(R.drawable.button_switch);
                }
            }
        });

        /* about button in top of the page */
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap alternates the about panel between hidden and shown. The first tap
                // shows it, since the flag starts true.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        /* save button in top of the page */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the user must pick Confirm or Cancel to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(IModeSettingActivity2.this);

                // the confirm message
                builder.setCancelable(false);

                builder.setTitle("Choose Option");

                // The adapter holds a single entry, so Confirm is index 0 in the click callback.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(IModeSettingActivity2.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Confirm");

                // the action would be done when Confirm is selected
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: " + which);
                        // Only index 0 exists, so any list click is Confirm; the check keeps later
                        // additions to the list from triggering a save.
                        if (which == 0) {
                            Intent returnIntent = new Intent();

                            // set the messages and exit this activity
                            returnIntent.putExtra("alertActionIdx", which);
                            // The result keys differ from the launch keys (for example
                            // iMode_OnOffFlag versus iModeOnOffFlag), so the caller must read
                            // these names. The hours sent are 24-hour values.
                            returnIntent.putExtra("iMode_OnOffFlag", imodeSwitchOn);
                            returnIntent.putExtra("iMode_50PercentHour", setFiftyPerecentHour);
                            returnIntent.putExtra("iMode_50PercentMinute", setFiftyPerecentMinute);
                            returnIntent.putExtra("iMode_OnHour", setOnTimeHour);
                            returnIntent.putExtra("iMode_OnMinute", setOnTimeMinute);
                            returnIntent.putExtra("iMode_OffHour", setOffTimeHour);
                            returnIntent.putExtra("iMode_OffMinute", setOffTimeMinute);

                            // The result must be set before finish(), so it is delivered to the
                            // caller's activity-result callback.
                            IModeSettingActivity2.this.setResult(Activity.RESULT_OK, returnIntent);

                            IModeSettingActivity2.this.finish();
                        }
                    }
                });

                // An empty handler still gives the dialog a Cancel button; AlertDialog dismisses
                // itself when that button is clicked.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                // show the dialog
                builder.show();

            }
        });
        // Returns RESULT_CANCELED with no extras, so the caller receives none of the times picked
        // on this screen. This button and Save's Confirm are the two ways out, since the back key
        // handler does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                IModeSettingActivity2.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                IModeSettingActivity2.this.finish();
            }
        });
    }


    // the back key is disabled on this page
    @Override
    public void onBackPressed() {

        // Do nothing

    }

    /**
     * Hides the soft keyboard for the window that owns the given view; a null view is ignored.
     */
    private void hideKeyboard(Context context, View view){
        if (view != null){
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }



    //La classe Holder contient les éléments graphiques pour chaque cellule
    public static class ViewHolder {
        /**
         * Holds the TextView that getViewHelper returned for the row; getView stores the holder in
         * the row view's tag.
         */
        public TextView textView;
    }

    /**
     * Serves up to eight fixed rows whose layout depends only on position. getViewHelper fills
     * each row's text, colours and listeners, and getCount hides everything after row 0 while the
     * mode is off.
     */
    private class MyCustomAdapter extends BaseAdapter {

        /**
         * Filled only through addItem and read only by getItem; getView never uses it.
         */
        private ArrayList<String> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        public MyCustomAdapter() {

            // Uses the activity's inflater service, so rows are inflated with the activity's
            // theme.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends to mData and asks attached views to redraw; the row count itself comes from
         * getCount, not from this list's size.
         */
        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 1, 3, 5 and 7 are footers and 2, 4 and 6 are time fields. Position 0 and
            // any other value fall to the switch-row type.
            switch (position) {
                case 1:
                case 3:
                case 5:
                case 7:
                    return LIST_ITEM_TYPE_FOOTER;
                case 2:
                case 4:
                case 6:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                default:
                    return LIST_ITEM_TYPE_LABEL_WITH_SWITCH;
            }
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            // With imodeSwitchOn false only the switch row is shown. Flipping the switch in row 0
            // calls notifyDataSetChanged, so the list grows to 8 or shrinks to 1.
            if (imodeSwitchOn) return C_maxRow;
            else return C_minRow;
        }

        @Override
        public String getItem(int position) {
            // Throws IndexOutOfBoundsException unless addItem has already added more than position
            // items.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The view type chooses the layout to inflate. getViewHelper then picks the content by
            // the exact position.
            int type = getItemViewType(position);

            ViewHolder holder;

            // Content and listeners are bound only when a new row view is inflated. A recycled
            // view is returned as it is, keeping the text and listeners it got when first built.
            if (convertView == null) {

                holder = new ViewHolder();

                switch (type) {
                    case LIST_ITEM_TYPE_LABEL_WITH_SWITCH:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_toggle_switch, null);
                        // Binds the row's label, colours and any switch or picker listeners, and
                        // returns the label TextView for the holder.
                        holder.textView = getViewHelper(position, convertView, this);

                        break;
                    case LIST_ITEM_TYPE_LABEL_EDIT_TEXT:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_edit_text, null);
                        holder.textView = getViewHelper(position, convertView, this);
                        // The filter goes on the TextView that getViewHelper returns, the row's
                        // label, not on its EditText.
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(C_editText_MaxLength);
                        holder.textView.setFilters(filterArray);

                        break;
                    case LIST_ITEM_TYPE_FOOTER:
                        convertView = mInflater.inflate(R.layout.list_view_footer_label, null);
                        holder.textView = getViewHelper(position, convertView, this);

                        break;
                    default:
                }

                // Storing the holder lets the recycle branch fetch it from the reused view without
                // another lookup.
                convertView.setTag(holder);

            } else {
                //Récupération de tous les composants graphiques de la « ligne » mémorisé
                holder = (ViewHolder) convertView.getTag();
            }

            // Only returns a view for positions 0..7; getCount never asks for more.
            return convertView;
        }

    }

    /**
     * Fills the already-inflated row view for one position and returns that row's label TextView,
     * or null for a position outside 0..7. Positions 0, 2, 4 and 6 also attach listeners: the
     * switch updates imodeSwitchOn, and each time field opens a picker that writes to the same
     * set* fields the standalone fields use. The view must come from the layout matching the
     * position's type, or the findViewById lookups return null.
     */
    public TextView getViewHelper(final int position, View convertView, final MyCustomAdapter adpater) {


        TextView textView = null;

        // Odd positions use the footer layout's text id; even positions use the shared label id.
        switch (position) {
            case 0:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view);
                textView.setText("i-Mode:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.BLACK);

                // Kept in a field so the activity can reach the switch of the row last built for
                // position 0.
                imodeSwitchCompat = (SwitchCompat) convertView.findViewById(R.id.imode_switch);
                // setChecked runs before the listener is attached, so showing the current state
                // does not fire onCheckedChanged.
                imodeSwitchCompat.setChecked(imodeSwitchOn);
                imodeSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Updating the shared flag and then notifying the adapter makes getCount
                        // return 8 or 1 on the next layout, adding or removing the time rows.
                        imodeSwitchOn = isChecked;
                        adpater.notifyDataSetChanged();

                    }
                });
                break;
            case 1:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("i-Mode allows the intensity of the indicator light to be changed at different time periods.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);

                // Footer rows use white text on grey; label rows below use black on white.
                convertView.setBackgroundColor(Color.GRAY);
                break;
            case 2:

                textView = (TextView) convertView.findViewById(R.id.imode_text_view);
                textView.setText("50% Time:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                // Final so the time-set callback can write the picked time back into this row's
                // field.
                final EditText FiftyPercentEditText = (EditText) convertView.findViewById(R.id.imode_edit_text);
                FiftyPercentEditText.setText(createTimeString(fiftyPerecent_hour, fiftyPerecent_minute));
                FiftyPercentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Same no-keyboard setup as the standalone fields. Unlike those, no touch listener
                // is added here, so the EditText's normal touch handling runs before the click.
                FiftyPercentEditText.setInputType(0);
                // Captured from the received 50% time when the row is built, so the picker opens
                // there regardless of later picks.
                final int tempFiftyPercentHour = fiftyPerecent_hour;
                final int tempFiftyPercentMinute = fiftyPerecent_minute;


                FiftyPercentEditText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Uses a light Material alert theme here, while the standalone fields use
                        // the Holo dialog theme. Both pass false for a 12-hour face.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {



                                String AM_PM = "AM";

                                if (hourOfDay >= 12) {AM_PM = "PM";}

                                setFiftyPerecentHour = hourOfDay;
                                setFiftyPerecentMinute = minute;

                                if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                                if (minute < 10) {minuteString = "0" + minute;}
                                else {minuteString = "" + minute;}

                                if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}
                                FiftyPercentEditText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                            }
                        }, tempFiftyPercentHour, tempFiftyPercentMinute, false); // 12 hour time

                        timePickerDialog.setTitle("50% Time:");
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                c.setVisibility(View.GONE);
                            }
                        });
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();

                    }
                });




                break;
            case 3:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("50% Time is the time from which the indicator light's intensity will be reduced by 50%");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);


                break;
            case 4:

                textView = (TextView) convertView.findViewById(R.id.imode_text_view);
                textView.setText("Off Time:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                final EditText offTimeEditText = (EditText) convertView.findViewById(R.id.imode_edit_text);
                offTimeEditText.setText(createTimeString(offTime_hour, offTime_minute));
                offTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                offTimeEditText.setInputType(0);
                final int tempOffTimeHour = offTime_hour;
                final int tempOffTimeMinute = offTime_minute;

                offTimeEditText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String AM_PM = "AM";
                                if (hourOfDay >= 12) {AM_PM = "PM";}

                                setOffTimeHour = hourOfDay;
                                setOffTimeMinute = minute;

                                if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                                if (minute < 10) {minuteString = "0" + minute;}
                                else {minuteString = "" + minute;}

                                if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}
                                offTimeEditText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                            }
                        }, tempOffTimeHour, tempOffTimeMinute, false); // 12 hour time

                        timePickerDialog.setTitle("Off Time:");
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                c.setVisibility(View.GONE);
                            }
                        });
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();

                    }
                });
                break;
            case 5:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("Off Time is the time from which the indicator light will be turned off.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);
                break;
            case 6:

                textView = (TextView) convertView.findViewById(R.id.imode_text_view);
                textView.setText("On Time:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);


                final EditText onTimeEditText = (EditText) convertView.findViewById(R.id.imode_edit_text);
                onTimeEditText.setText(createTimeString(onTime_hour, onTime_minute));
                onTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                onTimeEditText.setInputType(0);
                final int tempOnTimeHour = onTime_hour;
                final int tempOnTimeMinute = onTime_minute;

                onTimeEditText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity2.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                String AM_PM = "AM";

                                if (hourOfDay >= 12) {AM_PM = "PM";}

                                setOnTimeHour = hourOfDay;
                                setOnTimeMinute = minute;

                                if (hourOfDay > 12) { hourOfDay = hourOfDay - 12;}

                                if (minute < 10) {minuteString = "0" + minute;}
                                else {minuteString = "" + minute;}

                                if((AM_PM.compareTo("AM") == 0) && (hourOfDay == 0)) { hourOfDay = 12;}

                                onTimeEditText.setText(hourOfDay + ":" + minuteString + " " + AM_PM);
                            }
                        }, tempOnTimeHour, tempOnTimeMinute, false); // 12 hour time

                        timePickerDialog.setTitle("On Time:");
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button c = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                c.setVisibility(View.GONE);
                            }
                        });
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();

                    }
                });
                break;
            case 7:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("On Time is the time from which the indicator light's intensity will be resumed to normal according to its setting.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);
                break;
            default:
        }
        return textView;
    }


    /**
     * Turns a 24-hour time into 12-hour text with AM/PM and a two-digit minute, e.g. (23, 59)
     * gives "11:59 PM" and (0, 0) gives "12:00 AM". There is no range check; hour 25 gives "13:xx
     * PM".
     */
    private String createTimeString(int hour, int minute) {
        String AM_PM = "AM";
        String minuteString;
        String hourString;

        // Noon is hour 12, which is PM but is not reduced by the next step, so (12, 0) gives
        // "12:00 PM".
        if (hour >= 12) {AM_PM = "PM";}

        if (hour > 12) { hour = hour - 12;}

        if (minute < 10) { minuteString = "0" + minute; }
        else { minuteString = "" + minute; }

        hourString = "" + hour;
        // Only hour 0 in the AM half is shown as 12; a converted 12 never reaches here as 0.
        if ((AM_PM.compareTo("AM") == 0) && (hour == 0)) { hourString = "12";}
        return hourString + ":" + minuteString + " " + AM_PM;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The focus is read before dispatch so the check below applies to a field that was focused
        // when the touch began.
        View view = getCurrentFocus();
        Log.d("DEBUG", "dispatchTouchEvent: " + String.valueOf(view));

        // The event is dispatched normally first and its result returned unchanged; keyboard
        // hiding is a side effect only.
        boolean ret = super.dispatchTouchEvent(ev);

        // Re-reads focus after dispatch, since the touch itself may have moved focus to another
        // view.
        if (view instanceof EditText) {
            View w = getCurrentFocus();

            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);

            // Converts screen coordinates into the focused view's parent coordinates. For example,
            // with the view on screen at x=100 and getLeft()=20, a touch at rawX=90 gives x =
            // 90+20-100 = 10, which is left of 20 and so outside the view.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Acts only when the finger lifts, and only if it lifts outside the focused field's
            // bounds. Taps inside the field leave the keyboard alone.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the window's current focus token; the keyboard is hidden but focus stays on
                // the field.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }


}
