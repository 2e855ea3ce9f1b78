/*
 * Lets the user edit three winder settings (turns per cycle, program duration and cycle pause
 * time) and send them over the shared Bluetooth GATT connection. onCreate reads the stored values
 * from WinderSettingContent and converts two of them from stored indexes to display numbers. It
 * then builds one hidden digit-wheel dialog per value and wires three read-only fields that open
 * those dialogs. Each wheel change rewrites the matching String field at once. The Edit toolbar
 * menu sends those strings as one settings command, schedules a stop or start command one second
 * later, and finishes with RESULT_OK. A toolbar button toggles an about panel, and another button
 * opens a background-picker screen for result.
 */
package com.evdalio.wolf1834;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Needs an Application whose context is a BluetoothConnectionManager. The toolbar back button
 * returns RESULT_CANCELED. Sending settings, or choosing a new background, returns RESULT_OK.
 */
public class AdvanceSettingsActivity2 extends AppCompatActivity {

    // Member Variables:
    boolean displayAboutPageflag                        = false;

    /**
     * Copied from the shared BluetoothConnection in onCreate. Every command this screen sends goes
     * through this GATT handle, the characteristic below and passcode.
     */
    private BluetoothDevice bluetoothDevice;
    private int passcode                                = 0;
    private BluetoothConnection bluetoothConnection;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;

    /**
     * Container of the about panel. showAboutPage flips its visibility, so it must be found before
     * the first showAboutPage call.
     */
    private LinearLayout linearLayout_aboutPage;

    Button editButton;
    Button backButton;
    Button aboutButton;
    ImageButton customBackgroundButton;

    TextView advanceSettingsActivity_textView;
    TextView advanceSettingsActivity_textView2;
    TextView advanceSettingsActivity_textView3;
    TextView advanceSettingsActivity_textView4;
    TextView advanceSettingsActivity_footer_textView;
    TextView advanceSettingsActivity_footer_textView2;
    TextView advanceSettingsActivity_footer_textView3;
    /**
     * Read-only value fields, first bound by the *Section methods. getViewHelper rebinds them to
     * list-row views, so the Return handlers write into whichever views were assigned last.
     */
    KeyboardEditText editText_TurnsPerCycle;
    KeyboardEditText editText_ProgramDuration;
    KeyboardEditText editText_CyclePauseTime;

    /**
     * Values as held in WinderSettingContent. Turns and pause are stored as indexes (display value
     * divided by 2 and 5); program duration is used as is. Before sending, the Edit menu
     * overwrites these with the display strings.
     */
    String turnsPerCycleIdxString;
    String programDurationIdxString;
    String cyclePauseTimeIdxString;

    /**
     * Display values driven by the digit wheels. They start empty and are filled in onCreate
     * before the picker setups parse them; an empty string would make Integer.parseInt throw.
     * These are the values the Edit menu sends.
     */
    String turnsPerCycleString                          = "";
    String programDurationString                        = "";
    String cyclePauseTimeString                         = "";

    /**
     * View-type ids for the list adapter: one per labeled row, plus one footer type shared by all
     * explanation rows. getItemViewType must return values from 0 to LIST_ITEM_TYPE_COUNT - 1.
     */
    private final static int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER    = 0;
    private final static int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER    = 1;
    private final static int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER    = 2;
    private final static int LIST_ITEM_TYPE_FOOTER                                               = 3;

    private final static int LIST_ITEM_TYPE_COUNT                                                = 4;

    /**
     * Six rows: each of the three labeled value rows at positions 0, 2 and 4 is followed by its
     * footer.
     */
    private final static int LIST_ITEM_COUNT                                                     = 6;

    /**
     * Pixel sizes read from dimension resources in onCreate. Being static, they are shared by
     * every instance and hold whatever the latest onCreate read.
     */
    private static float textSize;
    private static float editTextSize;
    private static float footerTextSize;

    /**
     * Each dialog is built once by its setup*NumberPicker method and shown each time its value
     * field is clicked.
     */
    AlertDialog programDurationAlertDialog;
    AlertDialog turnsPerCycleAlertDialog;
    AlertDialog cyclePauseTimeAlertDialog;

    ImageView mainBackgroundImageView;

    /**
     * Main-thread handler that delays the stop or start command by one second after the settings
     * command.
     */
    private Handler handler1 = new Handler();

    /**
     * Row count reported by the adapter, independent of how many items were added to it.
     */
    private static int C_maxRow = LIST_ITEM_COUNT;

    // THIS IS FOR THE CUSTOM LIST
    private MyCustomAdapter mAdapter;
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_settings2);

        // Casts the application context, so the app's Application class must be a
        // BluetoothConnectionManager, or this throws ClassCastException.
        bluetoothConnection = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();

        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        // Stored values. The converters below multiply by 2 and by 5: a stored turns index "25"
        // becomes "50", and a pause index "3" becomes "15". A non-numeric stored value makes
        // Integer.parseInt throw NumberFormatException here.
        turnsPerCycleIdxString = WinderSettingContent.turnsPerCycle;
        programDurationIdxString = WinderSettingContent.programDuration;
        cyclePauseTimeIdxString = WinderSettingContent.cyclePausingTime;

        turnsPerCycleString = getTurnsPerCycleString(turnsPerCycleIdxString);
        programDurationString = programDurationIdxString;
        cyclePauseTimeString = getCyclePauseTimeString(cyclePauseTimeIdxString);

        // Screen size is only logged and does not affect layout.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG","deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG","deviceScreenWidth = " + deviceScreenWidth);

        // Must run after the display strings are filled, since each setup splits its string into
        // hundreds, tens and units digits to position the wheels.
        setupTurnsPerCycleNumberPicker();
        setupProgramDurationNumberPicker();
        setupCyclePauseTimeNumberPicker();

        // Read before the section setups below, which apply these sizes to labels, fields and
        // footers.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.advanceSettings2_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.advanceSettings2_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.advanceSettings2_footerTextSize);

        createButton();

        // This connects the button to the feature that makes it clickable.
        setAllButtonOnClickListener();

        // Each section shows its current string, or a fallback when the string is empty, and wires
        // its field to the dialog built above.
        setTurnsPerCycleSection();

        setProgramDurationSection();

        setupCyclePauseTimeSection();

        // Toolbar title and button sizes come from their own dimension resources, not from the
        // label sizes.
        TextView textView2 = (TextView)findViewById(R.id.advanceSettings2_toolbar_title);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.advanceSettings2_toolbar_labelTextSize));

        // Toolbar Button(s):
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.advanceSettings2_toolbar_buttonTextSize));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.advanceSettings2_buttonTextSize));

        // Set custom background:
        advanceSettingsActivity_textView4 = (TextView)findViewById(R.id.advanceSettings2_select_background_text);
        // The background-selection caption uses the footer text size.
        advanceSettingsActivity_textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);

        // Set Main Background Image:
        mainBackgroundImageView = (ImageView)findViewById(R.id.activity_advance_setting_background_image_view);
        // Picasso scales the bundled image to the view's size with center cropping. It shows the
        // same drawable as the placeholder and disables the fade-in, so the background never
        // appears blank or animated.
        Picasso.get()
                .load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);

        // Fills the panel's texts before its visibility is set below.
        setupAboutPage();

        // Starting with the flag true keeps the about panel hidden until the about button is
        // pressed.
        linearLayout_aboutPage = (LinearLayout)findViewById(R.id.advanceSettings2_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
    }

    /**
     * true hides the panel with INVISIBLE, which keeps its layout space, and shows the
     * vertical-ellipsis glyph on the about button. false shows the panel and switches the button
     * to the other glyph.
     */
    public void showAboutPage(boolean flag) {
        if (flag == true) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel's labels with fixed contact text and device details, all at one text
     * size. The three contact entries become clickable, and each click is handed to a Utils helper
     * with the application context.
     */
    public void setupAboutPage() {
        // About Page:
        TextView aboutPageEmailHeadingView = (TextView)findViewById(R.id.textView_email_heading);
        aboutPageEmailHeadingView.setText("EAMIL:");
        aboutPageEmailHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        // About Page:
        TextView aboutPageEamilView = (TextView)findViewById(R.id.textView_email);
        aboutPageEamilView.setText("info@company.example");
        aboutPageEamilView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        aboutPageEamilView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(AdvanceSettingsActivity2.this.getApplicationContext());
            }
        });

        // About Page:
        TextView aboutPagePhoneHeadingView = (TextView)findViewById(R.id.textView_phone_heading);
        aboutPagePhoneHeadingView.setText("CALL:");
        aboutPagePhoneHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        // About Page:
        TextView aboutPagePhoneView = (TextView)findViewById(R.id.textView_phone);
        aboutPagePhoneView.setText("+1 555 010 0000");
        aboutPagePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        aboutPagePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(AdvanceSettingsActivity2.this.getApplicationContext());
            }
        });

        // About Page:
        TextView aboutPageWebsiteHeadingView = (TextView)findViewById(R.id.textView_website_heading);
        aboutPageWebsiteHeadingView.setText("VISIT:");
        aboutPageWebsiteHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        // About Page:
        TextView aboutPageWebsiteView = (TextView)findViewById(R.id.textView_website);
        aboutPageWebsiteView.setText("COMPANY.example");
        aboutPageWebsiteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        aboutPageWebsiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(AdvanceSettingsActivity2.this.getApplicationContext());
            }
        });

        // About Page:
        TextView aboutPageVersionView = (TextView)findViewById(R.id.textView_version);
        aboutPageVersionView.setText("APP Ver: " + "1.2.4");
        aboutPageVersionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        // About Page:
        TextView aboutPageSNView = (TextView)findViewById(R.id.textView_serial_number);
        // The serial line is "0x" followed by the serial number and sequence number, concatenated
        // with no separator.
        aboutPageSNView.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        aboutPageSNView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        // About Page:
        TextView aboutPageFWVersionView = (TextView)findViewById(R.id.textView_firmware_version);
        // The firmware text is read once, when the panel is built, so later changes to
        // WinderMessage do not show until the screen is recreated.
        aboutPageFWVersionView.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        aboutPageFWVersionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Finds the toolbar buttons and the custom background button in the layout.
     */

    public void createButton(){

        // Must run before setAllButtonOnClickListener and showAboutPage, which dereference these
        // buttons.
        editButton = (Button)findViewById(R.id.advanceSettings2_toolbar_edit_button);
        backButton = (Button)findViewById(R.id.advanceSettings2_toolbar_back_button);
        aboutButton = (Button)findViewById(R.id.advanceSettings2_toolbar_about_button);

        // The about button takes its size from the advanceSettings dimension, unlike the other
        // toolbar buttons sized in onCreate.
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.advanceSettings_toolbar_buttonTextSize));

        customBackgroundButton = (ImageButton)findViewById(R.id.advanceSettings2_select_background_button);
    }
    /**
     * This sets the button so that it will throw an event upon an onClick action
     */

    public void setAllButtonOnClickListener() {
        // Each press inverts the flag, so presses alternate between showing and hiding the panel.
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty intent with RESULT_CANCELED tells the caller that nothing was sent.
                Intent intent = new Intent();
                AdvanceSettingsActivity2.this.setResult(RESULT_CANCELED, intent);
                finish();

            }
        });

        customBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 must match the check in onActivityResult, or the picker's result
                // is ignored.
                Intent intent = new Intent(getApplicationContext(),AppBackgroundImageActivity.class);
                // Request code of the background image selection
                startActivityForResult(intent,21);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adds items
                AlertDialog.Builder builder = new AlertDialog.Builder(AdvanceSettingsActivity2.this);
                // Not cancelable, so the back key cannot close it; only choosing an option or
                // Cancel does.
                builder.setCancelable(false);
                builder.setTitle("Choose Option");
                // The order of the three entries fixes the `which` index handled in the switch
                // below: 0, 1 and 2.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AdvanceSettingsActivity2.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Stop and Load");
                arrayAdapter.add("Load and Start");
                arrayAdapter.add("Load and Start with Delay");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG","which: " + which);
                        // All three options follow the same sequence: send the three values in one
                        // settings command, post a follow-up command one second later, then close
                        // the screen.
                        switch (which) {
                            case 0: {
                                // Stop and Load
                                Log.d("DEBUG","Stop and Load");
                                updateVariable();

                                // The command receives the display strings produced by the wheels,
                                // copied into the Idx fields, not the stored index form.
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;

                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt,
                                        bluetoothGattCharacteristic,
                                        passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);

                                // The one-second delay places the stop after the settings command.
                                // The posted runnable is not removed when the activity finishes,
                                // so it still runs after prepareSegue.
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        winderStopHelper();
                                    }
                                }, 1000);

                                // Finishes right away with RESULT_OK, before the delayed command
                                // fires.
                                prepareSegue();
                                break;
                            }

                            case 1: {
                                // Load and Start
                                Log.d("DEBUG","Load and Start");
                                updateVariable();

                                // Same copy as the first option, so the start command follows the
                                // new settings.
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;

                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt,
                                        bluetoothGattCharacteristic,
                                        passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);

                                // Start one second after the settings command, by the same timing
                                // as the stop option.
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        winderStartHelper();
                                    }
                                }, 1000);

                                prepareSegue();
                                break;
                            }

                            case 2: {
                                // Load and Start with Delay
                                Log.d("DEBUG","Load and Start with Delay");
                                updateVariable();

                                // Same copy as the other options before the settings command.
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;

                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt,
                                        bluetoothGattCharacteristic,
                                        passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);

                                // Posts the delayed-start command one second after the settings.
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        winderStartWithDelayHelper();
                                    }
                                }, 1000);

                                prepareSegue();
                                break;
                            }
                        }
                    }
                });
                // The empty handler just lets the dialog close with nothing sent.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Each of the three helpers sends one command with the same GATT handle, characteristic,
     * passcode and master flag as the settings command.
     */
    public void winderStopHelper() {
        BluetoothTxCommand.cmd_WinderStop(bluetoothGatt,
                bluetoothGattCharacteristic,
                passcode,
                WinderSettingContent.isSingleMaster);
    }

    public void winderStartHelper() {
        BluetoothTxCommand.cmd_WinderStart(bluetoothGatt,
                bluetoothGattCharacteristic,
                passcode,
                WinderSettingContent.isSingleMaster);
    }

    public void winderStartWithDelayHelper() {
        BluetoothTxCommand.cmd_WinderStartWithDelay(bluetoothGatt,
                bluetoothGattCharacteristic,
                passcode,
                WinderSettingContent.isSingleMaster);
    }

    public void updateVariable() {

    }

    /**
     * Closes the screen with RESULT_OK and an empty intent; the Edit options call it after queuing
     * their commands.
     */
    public void prepareSegue() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stored turns index to display value, e.g. "25" becomes "50". A non-numeric argument throws
     * NumberFormatException.
     */
    public String getTurnsPerCycleString(String string) {
        int intValue = Integer.parseInt(string);

        return "" + intValue * 2;
    }

    /**
     * Stored pause index to display value in steps of five, e.g. "3" becomes "15".
     */
    public String getCyclePauseTimeString(String string) {
        int intValue = Integer.parseInt(string);

        return "" + intValue * 5;
    }

    /**
     * Inverse of the turns conversion. Integer division drops any remainder, so "51" gives "25".
     */
    public String getTurnsPerCycleIdxString(String string) {
        int intValue = Integer.parseInt(string);

        return "" + intValue / 2;
    }

    /**
     * Inverse of the pause conversion, e.g. "15" gives "3" and "17" also gives "3".
     */
    public String getCyclePauseTimeIdxString(String string) {
        int intValue = Integer.parseInt(string);

        return "" + intValue / 5;
    }

    /**
     * Builds the turns-per-cycle dialog with three wheels: hundreds 0 to 2, tens 0 to 9, and a
     * units wheel limited to even digits. Every wheel change recomputes turnsPerCycleString
     * through getTurnsPerCycleString, which also moves wheels back when the value exceeds its
     * range.
     */
    public void setupTurnsPerCycleNumberPicker() {
        int turnsPerCycleValue = Integer.parseInt(turnsPerCycleString);
        // Int Division
        int current_hdd = turnsPerCycleValue / 100;
        int current_tdd = (turnsPerCycleValue % 100) / 10;
        int current_ddd = (turnsPerCycleValue % 100) % 10;

        final AlertDialog.Builder alertDialogBuilder0 = new AlertDialog.Builder(AdvanceSettingsActivity2.this);
        View turnsPerCycleView = getLayoutInflater().inflate(R.layout.turns_per_cycle_number_picker, null);
        // Units wheel positions 0 to 4 display 2, 4, 6, 8 and 0, so a position and its digit
        // differ; the switches below translate between them.
        String[] values={"2","4","6","8","0"};
        final NumberPicker numberPicker0_TPC = (NumberPicker)turnsPerCycleView.findViewById(R.id.turns_per_cycle_number_picker0);
        numberPicker0_TPC.setMinValue(0);
        numberPicker0_TPC.setMaxValue(values.length-1);
        numberPicker0_TPC.setWrapSelectorWheel(true);
        numberPicker0_TPC.setDisplayedValues(values);
        // Maps the units digit to its wheel position, e.g. 6 goes to position 2 and 0 to position
        // 4. An odd digit matches no case and leaves the wheel where it was.
        switch (current_ddd) {
            case 0: {
                numberPicker0_TPC.setValue(4);
                break;
            }
            case 2: {
                numberPicker0_TPC.setValue(0);
                break;
            }
            case 4: {
                numberPicker0_TPC.setValue(1);
                break;
            }
            case 6: {
                numberPicker0_TPC.setValue(2);
                break;
            }
            case 8: {
                numberPicker0_TPC.setValue(3);
                break;
            }
        }

        final NumberPicker numberPicker1_TPC = (NumberPicker)turnsPerCycleView.findViewById(R.id.turns_per_cycle_number_picker1);
        numberPicker1_TPC.setMinValue(0);
        numberPicker1_TPC.setMaxValue(9);
        numberPicker1_TPC.setWrapSelectorWheel(true);
        numberPicker1_TPC.setValue(current_tdd);

        final NumberPicker numberPicker2_TPC = (NumberPicker)turnsPerCycleView.findViewById(R.id.turns_per_cycle_number_picker2);
        numberPicker2_TPC.setMinValue(0);
        // A hundreds wheel of 0 to 2 allows values up to 2xx; the helper clamps anything above
        // 254.
        numberPicker2_TPC.setMaxValue(2);
        numberPicker2_TPC.setWrapSelectorWheel(true);
        numberPicker2_TPC.setValue(current_hdd);

        // Each listener turns the units wheel position back into its digit (position 4 means 0).
        // It then rebuilds the string from the changed wheel's new value and the other wheels'
        // current values.
        numberPicker0_TPC.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker0_TPD: " + newVal);
                int ddd = 0;

                switch (newVal) {
                    case 0: {
                        ddd = 2;
                        break;
                    }
                    case 1: {
                        ddd = 4;
                        break;
                    }
                    case 2: {
                        ddd = 6;
                        break;
                    }
                    case 3: {
                        ddd = 8;
                        break;
                    }
                    case 4: {
                        ddd = 0;
                        break;
                    }
                }

                // The pickers are passed so the helper can move wheels when it adjusts the digits.
                turnsPerCycleString = getTurnsPerCycleString(numberPicker2_TPC.getValue(),
                        numberPicker1_TPC.getValue(),
                        ddd,
                        numberPicker2_TPC,
                        numberPicker1_TPC,
                        numberPicker0_TPC);
            }
        });

        numberPicker1_TPC.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker1_TPD: " + newVal);
                int ddd = 0;

                // This listener fires for the tens wheel, so the units digit comes from the units
                // wheel's current position.
                switch (numberPicker0_TPC.getValue()) {
                    case 0: {
                        ddd = 2;
                        break;
                    }
                    case 1: {
                        ddd = 4;
                        break;
                    }
                    case 2: {
                        ddd = 6;
                        break;
                    }
                    case 3: {
                        ddd = 8;
                        break;
                    }
                    case 4: {
                        ddd = 0;
                        break;
                    }
                }

                turnsPerCycleString = getTurnsPerCycleString(numberPicker2_TPC.getValue(),
                        newVal,
                        ddd,
                        numberPicker2_TPC,
                        numberPicker1_TPC,
                        numberPicker0_TPC);
            }
        });

        numberPicker2_TPC.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker2_TPD: " + newVal);
                int ddd = 0;

                // Same units translation, here for a hundreds-wheel change.
                switch (numberPicker0_TPC.getValue()) {
                    case 0: {
                        ddd = 2;
                        break;
                    }
                    case 1: {
                        ddd = 4;
                        break;
                    }
                    case 2: {
                        ddd = 6;
                        break;
                    }
                    case 3: {
                        ddd = 8;
                        break;
                    }
                    case 4: {
                        ddd = 0;
                        break;
                    }
                }

                turnsPerCycleString = getTurnsPerCycleString(newVal,
                        numberPicker1_TPC.getValue(),
                        ddd,
                        numberPicker2_TPC,
                        numberPicker1_TPC,
                        numberPicker0_TPC);
            }
        });

        // Return only copies turnsPerCycleString, already computed on each wheel change, into the
        // value field.
        alertDialogBuilder0.setView(turnsPerCycleView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleTurnsPerCycleAlertDialogOK();
                    }
                });

        // Created once and hidden at once; the field's click listener shows it later.
        turnsPerCycleAlertDialog = alertDialogBuilder0.create();
        turnsPerCycleAlertDialog.setTitle("Turns Per Cycle:");

        turnsPerCycleAlertDialog.setCanceledOnTouchOutside(false);

        turnsPerCycleAlertDialog.hide();

        // The dialog holds only wheels, so the soft keyboard is kept hidden.
        turnsPerCycleAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds the value by string concatenation, not arithmetic, dropping leading zeros. 0,0,0
     * gives "2" and moves the units wheel to its "2" position. 0,0,4 gives "4", 0,5,6 gives "56",
     * and 1,0,0 gives "100". With hundreds 2 and tens 5 or more, tens is clamped to 5 and any
     * units digit above 4 to 4, so 2,7,8 gives "254", the largest result, while 2,4,8 stays "248".
     */
    public String getTurnsPerCycleString(int hdd, int tdd, int ddd, NumberPicker numberPicker2_TPC, NumberPicker numberPicker1_TPC, NumberPicker numberPicker0_TPC) {
        String result = "";

        if ((hdd == 0) && (tdd == 0) && (ddd == 0)) {
            numberPicker0_TPC.setValue(0);

            result = result + 2;
        }
        else if ((hdd == 0) && (tdd == 0)) {

            result = result + ddd;
        }
        else if (hdd == 0) {
            result = result + tdd + ddd;
        }
        else {
            if ((hdd == 2) && (tdd >= 5)) {
                tdd = 5;

                // The wheels are moved to the clamped digits so the dialog shows what will be
                // sent. Units position 1 displays 4.
                numberPicker1_TPC.setValue(tdd);

                if (ddd > 4) {
                    ddd = 4;

                    numberPicker0_TPC.setValue(1);
                }
            }

            result = result + hdd + tdd + ddd;
        }

        return result;
    }

    /**
     * Dialog button callbacks arrive on the main thread, so runOnUiThread runs this at once.
     */
    private void handleTurnsPerCycleAlertDialogOK() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText_TurnsPerCycle.setText(turnsPerCycleString);
            }
        });
    }

    /**
     * Builds the program-duration dialog: hundreds 0 to 1, tens and units 0 to 9. Wheel positions
     * equal digits here, e.g. 24 gives hdd 0, tdd 2 and ddd 4.
     */
    public void setupProgramDurationNumberPicker() {
        int programDurationValue = Integer.parseInt(programDurationString);
        // Int Division
        int current_hdd = programDurationValue / 100;
        int current_tdd = (programDurationValue % 100) / 10;
        int current_ddd = (programDurationValue % 100) % 10;

        final AlertDialog.Builder alertDialogBuilder0 = new AlertDialog.Builder(AdvanceSettingsActivity2.this);
        View programDurationView = getLayoutInflater().inflate(R.layout.program_duration_number_picker, null);
        final NumberPicker numberPicker0_ProgramDuration = (NumberPicker)programDurationView.findViewById(R.id.program_duration_number_picker0);
        numberPicker0_ProgramDuration.setMinValue(0);
        numberPicker0_ProgramDuration.setMaxValue(9);
        numberPicker0_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker0_ProgramDuration.setValue(current_ddd);

        final NumberPicker numberPicker1_ProgramDuration = (NumberPicker)programDurationView.findViewById(R.id.program_duration_number_picker1);
        numberPicker1_ProgramDuration.setMinValue(0);
        numberPicker1_ProgramDuration.setMaxValue(9);
        numberPicker1_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker1_ProgramDuration.setValue(current_tdd);

        final NumberPicker numberPicker2_ProgramDuration = (NumberPicker)programDurationView.findViewById(R.id.program_duration_number_picker2);
        numberPicker2_ProgramDuration.setMinValue(0);
        numberPicker2_ProgramDuration.setMaxValue(1);
        numberPicker2_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker2_ProgramDuration.setValue(current_hdd);

        // Program-duration listeners need no digit translation. Each passes the changed wheel's
        // new value with the other two wheels' current values.
        numberPicker0_ProgramDuration.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker0_TPD: " + newVal);
                programDurationString = getProgramDurationString(numberPicker2_ProgramDuration.getValue(),
                        numberPicker1_ProgramDuration.getValue(),
                        newVal,
                        numberPicker2_ProgramDuration,
                        numberPicker1_ProgramDuration,
                        numberPicker0_ProgramDuration);
            }
        });

        numberPicker1_ProgramDuration.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker1_TPD: " + newVal);
                programDurationString = getProgramDurationString(numberPicker2_ProgramDuration.getValue(),
                        newVal,
                        numberPicker0_ProgramDuration.getValue(),
                        numberPicker2_ProgramDuration,
                        numberPicker1_ProgramDuration,
                        numberPicker0_ProgramDuration);
            }
        });

        numberPicker2_ProgramDuration.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker2_TPD: " + newVal);
                programDurationString = getProgramDurationString(newVal,
                        numberPicker1_ProgramDuration.getValue(),
                        numberPicker0_ProgramDuration.getValue(),
                        numberPicker2_ProgramDuration,
                        numberPicker1_ProgramDuration,
                        numberPicker0_ProgramDuration);
            }
        });

        alertDialogBuilder0.setView(programDurationView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the already-computed programDurationString into the value field.
                        handleProgramDurationAlertDialogOK();
                    }
                });

        // Built once and hidden at once, like the turns dialog.
        programDurationAlertDialog = alertDialogBuilder0.create();
        programDurationAlertDialog.setTitle("Program Duration:");

        programDurationAlertDialog.setCanceledOnTouchOutside(false);

        programDurationAlertDialog.hide();

        programDurationAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Concatenates digits as text. 0,0,0 gives "1" and sets the units wheel to 1, so zero is never
     * produced. 0,0,7 gives "7" and 0,4,2 gives "42". With hundreds 1 and tens 2 or more, tens
     * becomes 2 and units at most 7: 1,9,9 gives "127", the largest result, 1,3,5 gives "125", and
     * 1,1,9 stays "119".
     */
    public String getProgramDurationString(int hdd, int tdd, int ddd, NumberPicker numberPicker2_ProgramDuration, NumberPicker numberPicker1_ProgramDuration, NumberPicker numberPicker0_ProgramDuration) {
        String result = "";

        if ((hdd == 0) && (tdd == 0) && (ddd == 0)) {
            result = result + 1;

            numberPicker0_ProgramDuration.setValue(1);
        }
        else if ((hdd == 0) && (tdd == 0)) {

            result = result + ddd;
        }
        else if (hdd == 0) {
            result = result + tdd + ddd;
        }
        else {
            if ((hdd == 1) && (tdd >= 2)) {
                if (ddd > 7) {
                    ddd = 7;
                }

                numberPicker1_ProgramDuration.setValue(2);
                // Both wheels are rewritten whenever this branch runs, so the tens wheel jumps
                // back to 2 even when the units digit was not clamped.
                numberPicker0_ProgramDuration.setValue(ddd);

                tdd = 2;
            }

            result = result + hdd + tdd + ddd;
        }

        return result;
    }

    private void handleProgramDurationAlertDialogOK() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText_ProgramDuration.setText(programDurationString);
            }
        });
    }

    /**
     * Builds the cycle-pause dialog: hundreds 0 to 1, tens 0 to 9, and a units wheel offering only
     * 0 and 5. For example, 15 gives hdd 0, tdd 1 and units position 1.
     */
    public void setupCyclePauseTimeNumberPicker() {
        int cyclePauseTimeValue = Integer.parseInt(cyclePauseTimeString);
        // Int Division
        int current_hdd = cyclePauseTimeValue / 100;
        int current_tdd = (cyclePauseTimeValue % 100) / 10;
        int current_ddd = (cyclePauseTimeValue % 100) % 10;

        final AlertDialog.Builder alertDialogBuilder0 = new AlertDialog.Builder(AdvanceSettingsActivity2.this);
        View cyclePauseTimeView = getLayoutInflater().inflate(R.layout.cycle_pause_time_number_picker, null);
        String[] valuesCPT={"0","5"};
        final NumberPicker numberPicker0_CPT = (NumberPicker)cyclePauseTimeView.findViewById(R.id.cycle_pause_time_number_picker0);
        numberPicker0_CPT.setMinValue(0);
        numberPicker0_CPT.setMaxValue(1);
        numberPicker0_CPT.setWrapSelectorWheel(true);
        numberPicker0_CPT.setDisplayedValues(valuesCPT);
        // Any nonzero units digit selects the "5" position, so 3 also shows as 5.
        if (current_ddd == 0) {
            numberPicker0_CPT.setValue(0);
        } else {
            numberPicker0_CPT.setValue(1);
        }

        final NumberPicker numberPicker1_CPT = (NumberPicker)cyclePauseTimeView.findViewById(R.id.cycle_pause_time_number_picker1);
        numberPicker1_CPT.setMinValue(0);
        numberPicker1_CPT.setMaxValue(9);
        numberPicker1_CPT.setWrapSelectorWheel(true);
        numberPicker1_CPT.setValue(current_tdd);

        final NumberPicker numberPicker2_CPT = (NumberPicker)cyclePauseTimeView.findViewById(R.id.cycle_pause_time_number_picker2);
        numberPicker2_CPT.setMinValue(0);
        numberPicker2_CPT.setMaxValue(1);
        numberPicker2_CPT.setWrapSelectorWheel(true);
        numberPicker2_CPT.setValue(current_hdd);

        // Units position 0 means digit 0 and position 1 means digit 5; the other two listeners
        // read the same position from the units wheel.
        numberPicker0_CPT.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker0_TPD: " + newVal);
                int ddd = 0;

                switch (newVal) {
                    case 0: {
                        ddd = 0;
                        break;
                    }
                    case 1: {
                        ddd = 5;
                        break;
                    }
                }

                cyclePauseTimeString = getCyclePauseTimeString(numberPicker2_CPT.getValue(),
                        numberPicker1_CPT.getValue(),
                        ddd,
                        numberPicker2_CPT,
                        numberPicker1_CPT,
                        numberPicker0_CPT);
            }
        });

        numberPicker1_CPT.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker1_TPD: " + newVal);
                int ddd = 0;

                switch (numberPicker0_CPT.getValue()) {
                    case 0: {
                        ddd = 0;
                        break;
                    }
                    case 1: {
                        ddd = 5;
                        break;
                    }
                }

                cyclePauseTimeString = getCyclePauseTimeString(numberPicker2_CPT.getValue(),
                        newVal,
                        ddd,
                        numberPicker2_CPT,
                        numberPicker1_CPT,
                        numberPicker0_CPT);
            }
        });

        numberPicker2_CPT.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG","result = " + "current numberPicker2_TPD: " + newVal);
                int ddd = 0;

                switch (numberPicker0_CPT.getValue()) {
                    case 0: {
                        ddd = 0;
                        break;
                    }
                    case 1: {
                        ddd = 5;
                        break;
                    }
                }

                cyclePauseTimeString = getCyclePauseTimeString(newVal,
                        numberPicker1_CPT.getValue(),
                        ddd,
                        numberPicker2_CPT,
                        numberPicker1_CPT,
                        numberPicker0_CPT);
            }
        });

        alertDialogBuilder0.setView(cyclePauseTimeView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the already-computed cyclePauseTimeString into the value field.
                        handleCyclePauseTimeAlertDialogOK();
                    }
                });

        // Built once and hidden at once, like the other two dialogs.
        cyclePauseTimeAlertDialog = alertDialogBuilder0.create();
        cyclePauseTimeAlertDialog.setTitle("Cycle Pause Time:");

        cyclePauseTimeAlertDialog.setCanceledOnTouchOutside(false);

        cyclePauseTimeAlertDialog.hide();

        cyclePauseTimeAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Concatenates digits as text. Unlike the other two values, zero is allowed: 0,0,0 gives "0",
     * 0,0,5 gives "5" and 0,3,0 gives "30". With hundreds 1 and tens above 5, tens is clamped to 5
     * and its wheel moved, so 1,9,5 gives "155", the largest result. The units digit is never
     * clamped.
     */
    public String getCyclePauseTimeString(int hdd, int tdd, int ddd, NumberPicker numberPicker2_CPT, NumberPicker numberPicker1_CPT, NumberPicker numberPicker0_CPT) {
        String result = "";

        if ((hdd == 0) && (tdd == 0) && (ddd == 0)) {
            result = result + ddd;
        }
        else if ((hdd == 0) && (tdd == 0)) {

            result = result + ddd;
        }
        else if (hdd == 0) {
            result = result + tdd + ddd;
        }
        else {
            if ((hdd == 1) && (tdd > 5)) {
                tdd = 5;

                numberPicker1_CPT.setValue(tdd);
            }

            result = result + hdd + tdd + ddd;
        }

        return result;
    }

    private void handleCyclePauseTimeAlertDialogOK() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText_CyclePauseTime.setText(cyclePauseTimeString);
            }
        });
    }

    /**
     * Binds the label, read-only value field and footer from the activity layout. TYPE_NULL keeps
     * the soft keyboard from opening, so the dialog is the only way to change the value.
     */
    public void setTurnsPerCycleSection() {
        advanceSettingsActivity_textView = (TextView)findViewById(R.id.advance_settings_text_view);
        advanceSettingsActivity_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        editText_TurnsPerCycle = (KeyboardEditText)findViewById(R.id.advance_settings_edit_text_view);
        editText_TurnsPerCycle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_TurnsPerCycle.setInputType(InputType.TYPE_NULL);
        editText_TurnsPerCycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnsPerCycleAlertDialog.show();
            }
        });

        // An empty string falls back to "2", the value getTurnsPerCycleString returns for all-zero
        // wheels.
        if (turnsPerCycleString.compareTo("") == 0) {
            editText_TurnsPerCycle.setText("2");
        } else {
            editText_TurnsPerCycle.setText(turnsPerCycleString);
        }

        // Returning true consumes every touch, so normal text editing never sees it. ACTION_UP
        // calls performClick, which runs the click listener above and opens the dialog.
        editText_TurnsPerCycle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // finger touch
                        editText_TurnsPerCycle.setFocusable(true);
                        editText_TurnsPerCycle.requestFocus();
                        break;
                    case MotionEvent.ACTION_UP: // finger release
                        v.performClick();
                        break;
                }
                return true;
            }
        });

        advanceSettingsActivity_footer_textView = (TextView)findViewById(R.id.advance_settings_footer_text_view);
        advanceSettingsActivity_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * Same binding as the turns section, for program duration and its dialog.
     */
    public void setProgramDurationSection() {
        advanceSettingsActivity_textView2 = (TextView)findViewById(R.id.advance_settings_text_view2);
        advanceSettingsActivity_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        editText_ProgramDuration = (KeyboardEditText)findViewById(R.id.advance_settings_edit_text_view2);
        editText_ProgramDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_ProgramDuration.setInputType(InputType.TYPE_NULL);
        editText_ProgramDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programDurationAlertDialog.show();
            }
        });

        // An empty string falls back to "1", the all-zero result of getProgramDurationString.
        if (programDurationString.compareTo("") == 0) {
            editText_ProgramDuration.setText("1");
        } else {
            editText_ProgramDuration.setText(programDurationString);
        }

        // Consumes touches and turns finger release into a click, which opens the duration dialog.
        editText_ProgramDuration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // finger touch
                        editText_ProgramDuration.setFocusable(true);
                        editText_ProgramDuration.requestFocus();
                        break;
                    case MotionEvent.ACTION_UP: // finger release
                        v.performClick();
                        break;
                }
                return true;
            }
        });

        advanceSettingsActivity_footer_textView2 = (TextView) findViewById(R.id.advance_settings_footer_text_view2);
        advanceSettingsActivity_footer_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * Same binding as the turns section, for cycle pause time and its dialog.
     */
    public void setupCyclePauseTimeSection() {
        advanceSettingsActivity_textView3 = (TextView)findViewById(R.id.advance_settings_text_view3);
        advanceSettingsActivity_textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        editText_CyclePauseTime = (KeyboardEditText)findViewById(R.id.advance_settings_edit_text_view3);
        editText_CyclePauseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_CyclePauseTime.setInputType(InputType.TYPE_NULL);
        editText_CyclePauseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cyclePauseTimeAlertDialog.show();
            }
        });

        // An empty string falls back to "0", the all-zero result of getCyclePauseTimeString.
        if (cyclePauseTimeString.compareTo("") == 0) {
            editText_CyclePauseTime.setText("0");
        } else {
            editText_CyclePauseTime.setText(cyclePauseTimeString);
        }

        // Consumes touches and turns finger release into a click, which opens the pause dialog.
        editText_CyclePauseTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // finger touch
                        editText_CyclePauseTime.setFocusable(true);
                        editText_CyclePauseTime.requestFocus();
                        break;
                    case MotionEvent.ACTION_UP: // finger release
                        v.performClick();
                        break;
                }
                return true;
            }
        });

        advanceSettingsActivity_footer_textView3 = (TextView)findViewById(R.id.advance_settings_footer_text_view3);
        advanceSettingsActivity_footer_textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * Binds one list row by position. Even positions get a label, a white background and a
     * read-only value field wired to its dialog. Odd positions get the explanation footer in white
     * text on gray. Positions outside 0 to 5 return null.
     */
    public TextView getViewHelper(int position, View convertView, MyCustomAdapter myCustomAdapter) {
        TextView textView = null;

        // Rows alternate: a label with its edit text, then the footer describing it
        switch (position) {
            case 0: {
                textView = (TextView)convertView.findViewById(R.id.advance_settings_text_view);
                textView.setText("Turns Per Cycle:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
                // Reassigns the activity's field to this row's view, so later Return presses
                // update the list row rather than the view found in setTurnsPerCycleSection.
                editText_TurnsPerCycle = (KeyboardEditText)convertView.findViewById(R.id.advance_settings_edit_text);
                editText_TurnsPerCycle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                editText_TurnsPerCycle.setInputType(InputType.TYPE_NULL);
                editText_TurnsPerCycle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnsPerCycleAlertDialog.show();
                    }
                });

                if (turnsPerCycleString.compareTo("") == 0) {
                    editText_TurnsPerCycle.setText("2");
                } else {
                    editText_TurnsPerCycle.setText(turnsPerCycleString);
                }
                break;
            }
            case 1: {
                // All three footer rows use the same view id from the shared footer layout; only
                // the text differs by position.
                textView = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("TPC = turns per cycle, which is the number of rotation before it takes a short pause in order to let the internal spring of the watch to release its tension.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;
            }
            case 2: {
                textView = (TextView)convertView.findViewById(R.id.advance_settings_text_view2);
                textView.setText("Program Duration (Hr.):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
                // Reassigns the duration field to this row, as for turns per cycle.
                editText_ProgramDuration = (KeyboardEditText)convertView.findViewById(R.id.advance_settings_edit_text2);
                editText_ProgramDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                editText_ProgramDuration.setInputType(InputType.TYPE_NULL);
                editText_ProgramDuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        programDurationAlertDialog.show();
                    }
                });

                if (programDurationString.compareTo("") == 0) {
                    editText_ProgramDuration.setText("1");
                } else {
                    editText_ProgramDuration.setText(programDurationString);
                }
                break;
            }
            case 3: {
                textView = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("Program duration is the time between the start of consecutive TPDs.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;
            }
            case 4: {
                textView = (TextView)convertView.findViewById(R.id.advance_settings_text_view3);
                textView.setText("Cycle Pause Time (Min.):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
                // Reassigns the pause field to this row, as for the other two values.
                editText_CyclePauseTime = (KeyboardEditText)convertView.findViewById(R.id.advance_settings_edit_text3);
                editText_CyclePauseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                editText_CyclePauseTime.setInputType(InputType.TYPE_NULL);
                editText_CyclePauseTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cyclePauseTimeAlertDialog.show();
                    }
                });

                if (cyclePauseTimeString.compareTo("") == 0) {
                    editText_CyclePauseTime.setText("0");
                } else {
                    editText_CyclePauseTime.setText(cyclePauseTimeString);
                }

                break;
            }
            case 5: {
                textView = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("Cycle Pause Time is the time between two consecutive cycle rotations.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;
            }
        }

        return textView;
    }

    /**
     * The hardware back button is disabled on this screen.
     */

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 21 is the request code used when the background picker is started.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                // New background image has been chosen:
                Log.d("Debug","C_requestCode_AdvanceSettingsActivity_To_AppBackgroundImageActivity");
                // When a background is chosen, this screen reports RESULT_OK with an empty intent
                // and closes as well.
                Intent intent = new Intent();

                if (WinderSettingContent.isSingleMaster == true) {
                    setResult(RESULT_OK, intent);
                }
                else {
                    setResult(RESULT_OK, intent);
                }

                finish();
            }

            // Cancelling the picker only logs, and this screen stays open.
            if (resultCode == RESULT_CANCELED) {

                Log.d("DEBUG", "testing");
            }
        }
    }

    public static class ViewHolder {
        public TextView textView;
    }

    /**
     * Supplies the six fixed rows. The row count comes from C_maxRow, not from mData, and
     * getViewHelper produces all row content.
     */
    private class MyCustomAdapter extends BaseAdapter {

        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            // Gets the inflater from the enclosing activity.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * mData only backs getItem, and notifyDataSetChanged makes an attached list rebind its
         * rows.
         */
        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 2 and 4 get their own labeled types 0, 1 and 2; every other position,
            // e.g. 3, gets the footer type 3.
            int type = LIST_ITEM_TYPE_FOOTER;

            switch (position) {
                case 0: {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER;

                    break;
                }
                case 2: {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER;

                    break;
                }
                case 4: {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER;

                    break;
                }
            }

            return type;
        }

        @Override
        public int getCount() {
            return C_maxRow;
        }

        @Override
        public String getItem(int position) {
            // Throws IndexOutOfBoundsException unless addItem has added more than `position`
            // items, since getCount does not follow mData.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The type chooses the layout. A recycled convertView always has the same type,
            // because ListView recycles by getItemViewType within getViewTypeCount.
            int type = getItemViewType(position);

            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();

            //Calling the corresponding static class and comparing to the already created XML file in order to inflate
            //the proper layout
            switch (type) {
                case LIST_ITEM_TYPE_FOOTER: {
                    if (convertView == null) {
                        // The footer layout is inflated only when no row is recycled; a recycled
                        // row is rebound by getViewHelper.
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);

                    break;
                }
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER: {
                    if (convertView == null) {
                        // Each labeled row type has its own layout, because getViewHelper looks up
                        // type-specific view ids in it.
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);

                    break;
                }
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER: {
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text2, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);

                    break;
                }
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER: {
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text3, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);

                    break;
                }
            }

            // The new holder replaces any tag from an earlier binding of a recycled row.
            convertView.setTag(holder);

            EditRotationActivity.ViewHolder holderCheck = (EditRotationActivity.ViewHolder) convertView.getTag();

            return convertView;
        }

    }
}
