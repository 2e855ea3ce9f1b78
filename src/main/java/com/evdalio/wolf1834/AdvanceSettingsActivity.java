/*
 * Shows an editable list of three winder settings (turns per cycle, program duration in hours,
 * cycle pause time in minutes) and sends them to the connected device over the shared Bluetooth
 * GATT connection. onCreate reads the stored values from WinderSettingContent and scales them into
 * display numbers. It then builds one hidden three-wheel picker dialog per setting and binds a
 * six-row ListView whose editor rows open those dialogs. Wheel changes rewrite the display strings
 * through clamping helpers, and a dialog's Return button copies the string into its row. The
 * toolbar Edit button sends the three values, schedules a stop, start or delayed-start command one
 * second later, and finishes with RESULT_OK; Back finishes with RESULT_CANCELED.
 */
package com.evdalio.wolf1834;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps the connection handles, the two sets of setting strings and the three dialogs as fields,
 * because the list rows, the picker listeners and the Edit dialog all read and write them from
 * separate callbacks.
 */
public class AdvanceSettingsActivity extends AppCompatActivity{

    /**
     * Application-wide connection object; the GATT, characteristic and passcode below are copied
     * out of it once in onCreate.
     */
    private BluetoothConnection bluetoothConnection;

    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    /**
     * Sent with every command this screen issues; stays 0 until onCreate reads it from the
     * connection.
     */
    private int passcode = 0;

    Button editButton;
    Button backButton;

    /**
     * Assigned by getViewHelper when the editor rows are bound; the dialog Return handlers write
     * the chosen value into them.
     */
    KeyboardEditText editText_TurnsPerCycle;
    KeyboardEditText editText_ProgramDuration;
    KeyboardEditText editText_CyclePauseTime;

    /**
     * Setting values in the form held by WinderSettingContent; the Edit options overwrite them
     * with the display strings just before sending.
     */
    String turnsPerCycleIdxString;
    String programDurationIdxString;
    String cyclePauseTimeIdxString;

    /**
     * Numbers shown in the rows and edited by the wheels: turns per cycle is twice its stored
     * value, cycle pause time five times its stored value, and program duration is taken
     * unchanged. An empty string makes getViewHelper show the setting's minimum instead.
     */
    String turnsPerCycleString = "";
    String programDurationString = "";
    String cyclePauseTimeString = "";


    private ListView listView;
    private MyCustomAdapter mAdapter;

    /**
     * Created once in onCreate and shown only when the matching row's edit text is tapped, so each
     * dialog keeps its wheel positions between openings.
     */
    AlertDialog turnsPerCycleAlertDialog;
    AlertDialog programDurationAlertDialog;
    AlertDialog cyclePauseTimeAlertDialog;

    /**
     * Six rows: three editor rows at even positions, each followed by a footer row explaining it.
     * LIST_ITEM_TYPE_COUNT must stay above the largest type constant, because ListView recycles
     * views only by type indexes below that count.
     */
    private static final int LIST_ITEM_COUNT = 6;
    private static final int LIST_ITEM_TYPE_COUNT = 4;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER = 1;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER = 2;
    private static final int LIST_ITEM_TYPE_FOOTER = 3;
    /**
     * Returned by getCount; kept equal to the number of items added in onCreate so getItem never
     * reads past mData.
     */
    private static int C_maxRow = LIST_ITEM_COUNT;
    /**
     * Static, so shared by every instance of the activity; onCreate rereads them from resources
     * before the list is bound.
     */
    private static float textSize;
    private static float editTextSize;
    private static float footerTextSize;

    /**
     * Created on the main thread, so the runnables the Edit options post run on the main looper;
     * nothing removes them when the activity finishes.
     */
    private Handler handler1 = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_settings);

        // Get the Bluetooth connection from the application
        bluetoothConnection = ((BluetoothConnectionManager)this.getApplicationContext()).getBluetoothConnection();
        // Read once here; every command sent from this screen uses these copies.
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        // turnsPerCycle, cyclePauseTime, and programDuration are the index values stored in WinderSettingContent.
        turnsPerCycleIdxString = WinderSettingContent.turnsPerCycle;
        programDurationIdxString = WinderSettingContent.programDuration;
        cyclePauseTimeIdxString = WinderSettingContent.cyclePausingTime;

        // Scales stored values into display numbers, e.g. a stored turns per cycle of "12" becomes
        // "24" and a stored cycle pause of "6" becomes "30". Integer.parseInt throws if a stored
        // value is empty or not a number, which ends onCreate.
        turnsPerCycleString = getTurnsPerCycleString(turnsPerCycleIdxString);
        programDurationString = programDurationIdxString;
        cyclePauseTimeString = getCyclePauseTimeString(cyclePauseTimeIdxString);

        // Screen size is only logged.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = "+deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = "+deviceScreenWidth);

        // Must run after the display strings are set, because each setup parses its string to
        // place the wheels, and before the list is bound, because the rows' click listeners show
        // these dialogs.
        setupTurnsPerCycleNumberPicker();
        setupProgramDurationNumberPicker();
        setupCyclePauseTimeNumberPicker();

        // Read before the adapter is attached so getViewHelper has sizes when the rows are first
        // drawn.
        textSize = this.getApplicationContext().getResources().getDimension(R.dimen.advanceSettings_labelTextSize);
        editTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.advanceSettings_editTextSize);
        footerTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.advanceSettings_footerTextSize);

        // setup the custom adapter
        mAdapter = new MyCustomAdapter();

        // filling the adapter with the default six rows
        for (int i = 0; i < LIST_ITEM_COUNT; i++) {
            // These strings are never displayed; row content comes from getViewHelper by position.
            mAdapter.addItem("item #" + i);
        }

        // getting the ListView reference from the layout, and associate it with the custom adapter
        listView = (ListView) findViewById(R.id.advance_settings_list);
        listView.setAdapter(mAdapter);

        // The buttons must be looked up before listeners and text sizes are applied to them below.
        createButton();
        setAllButtonOnClickListener();

        // Sets the text size for the toolbar label and buttons.
        TextView toolbarTextView = (TextView) findViewById(R.id.advanceSettings_toolbar_title);
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.advanceSettings_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.advanceSettings_toolbar_buttonTextSize));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.advanceSettings_toolbar_buttonTextSize));
    }

    /**
     * Swallows the system back key, so the screen closes only through the toolbar Back button or
     * an Edit option, each of which sets a result.
     */
    @Override
    public void onBackPressed() {
        //do nothing.
    }

    /**
     * Looks up both toolbar buttons; setAllButtonOnClickListener and onCreate dereference them
     * afterwards.
     */
    public void createButton()
    {
        editButton = (Button) findViewById(R.id.advanceSettings_toolbar_edit_button);
        backButton = (Button) findViewById(R.id.advanceSettings_toolbar_back_button);
    }

    /**
     * Back discards edits: it sends nothing and returns RESULT_CANCELED. Edit opens a list of
     * three options, and each of them writes the three values and then schedules one follow-up
     * command.
     */
    public void setAllButtonOnClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder( AdvanceSettingsActivity.this);
                // Not cancelable, so the back key and outside touches do nothing; only an option
                // or Cancel closes the list.
                builder.setCancelable(false);
                builder.setTitle("Choose Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AdvanceSettingsActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Stop and Load");
                arrayAdapter.add("Load and Start");
                arrayAdapter.add("Load and Start with Delay");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: "+which);
                        // which is the position in arrayAdapter: 0 stop, 1 start, 2 start with
                        // delay. All three branches run the same write-then-schedule sequence and
                        // differ only in the follow-up command.
                        switch (which){
                            case 0:
                                Log.d("DEBUG", "Stop and Load");
                                updateVariable();
                                // The display strings as shown in the rows are copied into the
                                // fields that are sent, e.g. a turns per cycle row showing "24"
                                // sends "24".
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;
                                // Sends all three settings in one command together with the
                                // passcode and WinderSettingContent.isSingleMaster.
                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt, bluetoothGattCharacteristic,  passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);
                                // Posts the follow-up command one second after the settings write,
                                // so the two writes are not issued back to back; the runnable
                                // stays queued after finish, so it still fires after this screen
                                // has closed.
                                handler1.postDelayed(new Runnable() {
                                    public void run() {
                                        winderStopHelper();
                                    }
                                }, 1000);
                                // Finishes at once with RESULT_OK, before the delayed command
                                // runs.
                                prepareSegue();
                                break;
                            // Same sequence as the stop branch, with a start command one second
                            // later.
                            case 1:
                                Log.d("DEBUG", "Load and Start");
                                updateVariable();
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;
                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt, bluetoothGattCharacteristic,  passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);
                                handler1.postDelayed(new Runnable() {
                                    public void run() {
                                        winderStartHelper();
                                    }
                                }, 1000);
                                prepareSegue();
                                break;
                            // Same sequence, with a delayed-start command one second later.
                            case 2:
                                Log.d("DEBUG", "Load and Start with Delay");
                                updateVariable();
                                turnsPerCycleIdxString = turnsPerCycleString;
                                cyclePauseTimeIdxString = cyclePauseTimeString;
                                programDurationIdxString = programDurationString;
                                BluetoothTxCommand.cmd_WinderSet_TurnsPerCycle_CyclePausingTime_ProgramDuration(bluetoothGatt, bluetoothGattCharacteristic,  passcode,
                                        turnsPerCycleIdxString,
                                        cyclePauseTimeIdxString,
                                        programDurationIdxString,
                                        WinderSettingContent.isSingleMaster);
                                handler1.postDelayed(new Runnable() {
                                    public void run() {
                                        winderStartWithDelayHelper();
                                    }
                                }, 1000);
                                prepareSegue();
                                break;
                        }
                    }

                });
                // Cancel has no action; the dialog closes on its own and nothing is sent.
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
     * Each helper sends one command with the handles and passcode copied in onCreate; they are
     * called from the runnables the Edit options post.
     */
    public void  winderStopHelper() {
        BluetoothTxCommand.cmd_WinderStop(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
    }

    public void winderStartHelper() {
        BluetoothTxCommand.cmd_WinderStart(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
    }

    public void winderStartWithDelayHelper() {
        BluetoothTxCommand.cmd_WinderStartWithDelay(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
    }

    public void updateVariable() {

    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller receives no values through it.
     */
    public void prepareSegue() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Converts a stored turns per cycle into the displayed number by doubling it, e.g. "12" gives
     * "24".
     */
    public String getTurnsPerCycleString(String turnsPerCycle) {
        int numVal = 2*Integer.parseInt(turnsPerCycle);
        return numVal + "";
    }

    /**
     * Converts a stored cycle pause time into the displayed number by multiplying by five, e.g.
     * "6" gives "30".
     */
    public String getCyclePauseTimeString(String locCyclePauseTimeIdxString) {
        int numVal = 5*Integer.parseInt(locCyclePauseTimeIdxString);
        return numVal + "";
    }

    public String getTurnsPerCycleIdxString(String numString) {
        int numVal = Integer.parseInt(numString)/2;
        return numVal + "";
    }

    public String getCyclePauseTimeIdxString(String numString) {
        int numVal = Integer.parseInt(numString)/5;
        return numVal + "";
    }

    /**
     * Splits turnsPerCycleString into decimal digits, e.g. 246 gives hundreds 2, tens 4, ones 6,
     * and places three wheels on them. The ones wheel shows only even digits, so its value is an
     * index into displayedValues0_TPC rather than the digit itself.
     */
    public void setupTurnsPerCycleNumberPicker() {
        int currentNumber = Integer.parseInt(turnsPerCycleString);
        int hundredsDigit = currentNumber/100;
        int tensDigit = (currentNumber%100)/10;
        int onesDigit = (currentNumber%100)%10;

        View v = getLayoutInflater().inflate(R.layout.turns_per_cycle_number_picker, null);

        // Index order 0 to 4 maps to 2, 4, 6, 8, 0; every mapping in this method and its listeners
        // must follow this order.
        final String[] displayedValues0_TPC = new String[] {"2","4","6","8","0"};
        final NumberPicker numberPicker0_TPC = (NumberPicker) v.findViewById(R.id.turns_per_cycle_number_picker0);
        numberPicker0_TPC.setMinValue(0);
        numberPicker0_TPC.setMaxValue(4);
        numberPicker0_TPC.setWrapSelectorWheel(true);
        numberPicker0_TPC.setDisplayedValues(displayedValues0_TPC);
        // Translates the ones digit into its wheel index; the display value is twice an integer,
        // so a non-negative value has an even ones digit and hits one case, e.g. 6 selects index
        // 2.
        switch (onesDigit) {
            case 2:
                numberPicker0_TPC.setValue(0);
                break;
            case 4:
                numberPicker0_TPC.setValue(1);
                break;
            case 6:
                numberPicker0_TPC.setValue(2);
                break;
            case 8:
                numberPicker0_TPC.setValue(3);
                break;
            case 0:
                numberPicker0_TPC.setValue(4);
                break;
            default:
                break;
        }

        final NumberPicker numberPicker1_TPC = (NumberPicker) v.findViewById(R.id.turns_per_cycle_number_picker1);
        numberPicker1_TPC.setMinValue(0);
        numberPicker1_TPC.setMaxValue(9);
        numberPicker1_TPC.setWrapSelectorWheel(true);
        numberPicker1_TPC.setValue(tensDigit);

        final NumberPicker numberPicker2_TPC = (NumberPicker) v.findViewById(R.id.turns_per_cycle_number_picker2);
        numberPicker2_TPC.setMinValue(0);
        // The hundreds wheel allows 0 to 2; getTurnsPerCycleString caps the full value at 254.
        numberPicker2_TPC.setMaxValue(2);
        numberPicker2_TPC.setWrapSelectorWheel(true);
        numberPicker2_TPC.setValue(hundredsDigit);

        // Each listener rebuilds the value from all three wheels, taking newVal for the wheel it
        // watches and reading the other two, and stores the result in turnsPerCycleString; the row
        // itself changes only when Return is pressed.
        android.widget.NumberPicker.OnValueChangeListener turnsPerCycle_NumberPickerListener0 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker0_TPD: "+newVal);
                int onesDigitValue = 0;
                // Index 4, shown as 0, reaches default and keeps ones digit 0.
                switch (newVal) {
                    case 0:
                        onesDigitValue = 2;
                        break;
                    case 1:
                        onesDigitValue = 4;
                        break;
                    case 2:
                        onesDigitValue = 6;
                        break;
                    case 3:
                        onesDigitValue = 8;
                        break;
                    default:
                        break;
                }
                turnsPerCycleString = getTurnsPerCycleString(numberPicker2_TPC.getValue(),numberPicker1_TPC.getValue(),onesDigitValue,numberPicker2_TPC,numberPicker1_TPC,numberPicker0_TPC);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener turnsPerCycle_NumberPickerListener1 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker1_TPD: "+newVal);
                int onesDigitValue = 0;
                // The ones wheel holds an index, so the listeners of the other wheels convert it
                // back to a digit the same way.
                switch (numberPicker0_TPC.getValue()) {
                    case 0:
                        onesDigitValue = 2;
                        break;
                    case 1:
                        onesDigitValue = 4;
                        break;
                    case 2:
                        onesDigitValue = 6;
                        break;
                    case 3:
                        onesDigitValue = 8;
                        break;
                    default:
                        break;
                }
                turnsPerCycleString = getTurnsPerCycleString(numberPicker2_TPC.getValue(),newVal,onesDigitValue,numberPicker2_TPC,numberPicker1_TPC,numberPicker0_TPC);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener turnsPerCycle_NumberPickerListener2 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker2_TPD: "+newVal);
                int onesDigitValue = 0;
                switch (numberPicker0_TPC.getValue()) {
                    case 0:
                        onesDigitValue = 2;
                        break;
                    case 1:
                        onesDigitValue = 4;
                        break;
                    case 2:
                        onesDigitValue = 6;
                        break;
                    case 3:
                        onesDigitValue = 8;
                        break;
                    default:
                        break;
                }
                turnsPerCycleString = getTurnsPerCycleString(newVal,numberPicker1_TPC.getValue(),onesDigitValue,numberPicker2_TPC,numberPicker1_TPC,numberPicker0_TPC);
            }
        };

        numberPicker0_TPC.setOnValueChangedListener(turnsPerCycle_NumberPickerListener0);
        numberPicker1_TPC.setOnValueChangedListener(turnsPerCycle_NumberPickerListener1);
        numberPicker2_TPC.setOnValueChangedListener(turnsPerCycle_NumberPickerListener2);

        // Return is the only button and copies the current string into the row; the dialog is
        // built here but not shown.
        turnsPerCycleAlertDialog = new AlertDialog.Builder(AdvanceSettingsActivity.this)
                .setView(v)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleTurnsPerCycleAlertDialogOK();
                    }
                }).create();
        turnsPerCycleAlertDialog.setTitle("Turns Per Cycle:");
        turnsPerCycleAlertDialog.setCanceledOnTouchOutside(false); // prevent dismissing the AlertDialog
        // Stays hidden until the row's edit text calls show().
        turnsPerCycleAlertDialog.hide();

        // keep the soft keyboard hidden
        turnsPerCycleAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static class ViewHolder { //ViewHolder class is a pattern for listviews
        public TextView textView;
    }

    /**
     * Builds the turns per cycle string from digits, keeping it within 2 to 254 and moving wheels
     * when it clamps. All zero gives "2" and snaps the ones wheel to index 0; a zero hundreds
     * digit drops leading zeros, e.g. 0,4,8 gives "48"; hundreds 2 with tens 5 or more forces tens
     * to 5 and caps ones at 4, e.g. 2,7,8 gives "254" with the ones wheel moved to index 1. Other
     * combinations are joined as they are, e.g. 1,0,0 gives "100".
     */
    public String getTurnsPerCycleString(int hundredsDigit, int tensDigit, int onesDigit, NumberPicker numberPicker2_TPC, NumberPicker numberPicker1_TPC, NumberPicker numberPicker0_TPC) {
        String result = "";
        if(hundredsDigit == 0 && tensDigit == 0 && onesDigit == 0) {
            numberPicker0_TPC.setValue(0);
            result = "" + 2;
        }
        else if(hundredsDigit == 0 && tensDigit == 0) {
            result = "" + onesDigit;
        }
        else if(hundredsDigit == 0) {
            result = "" + tensDigit + "" + onesDigit;
        }
        else if(hundredsDigit == 2 && tensDigit >= 5){
            tensDigit = 5;
            numberPicker1_TPC.setValue(5);
            if(onesDigit > 4) {
                onesDigit = 4;
                numberPicker0_TPC.setValue(1);
            }
            result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;
        }
        else result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;

        return result;
    }

    /**
     * Runs on Return; writes turnsPerCycleString into the row's edit text and rebinds the list.
     * editText_TurnsPerCycle is set by then, since the dialog can only be opened from that bound
     * edit text.
     */
    private void handleTurnsPerCycleAlertDialogOK() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                editText_TurnsPerCycle.setText(turnsPerCycleString);
                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    /**
     * Program duration is parsed as shown, e.g. 24 gives hundreds 0, tens 2, ones 4; the tens and
     * ones wheels run 0 to 9 and the hundreds wheel 0 to 1.
     */
    public void setupProgramDurationNumberPicker() {
        int currentNumber = Integer.parseInt(programDurationString);
        int hundredsDigit = currentNumber/100;
        int tensDigit = (currentNumber%100)/10;
        int onesDigit = (currentNumber%100)%10;

        View v = getLayoutInflater().inflate(R.layout.program_duration_number_picker, null);

        final NumberPicker numberPicker0_ProgramDuration = (NumberPicker) v.findViewById(R.id.program_duration_number_picker0);
        numberPicker0_ProgramDuration.setMinValue(0);
        numberPicker0_ProgramDuration.setMaxValue(9);
        numberPicker0_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker0_ProgramDuration.setValue(onesDigit);

        final NumberPicker numberPicker1_ProgramDuration = (NumberPicker) v.findViewById(R.id.program_duration_number_picker1);
        numberPicker1_ProgramDuration.setMinValue(0);
        numberPicker1_ProgramDuration.setMaxValue(9);
        numberPicker1_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker1_ProgramDuration.setValue(tensDigit);

        final NumberPicker numberPicker2_ProgramDuration = (NumberPicker) v.findViewById(R.id.program_duration_number_picker2);
        numberPicker2_ProgramDuration.setMinValue(0);
        numberPicker2_ProgramDuration.setMaxValue(1);
        numberPicker2_ProgramDuration.setWrapSelectorWheel(true);
        numberPicker2_ProgramDuration.setValue(hundredsDigit);

        // Each listener passes newVal for the wheel it watches, reads the other two wheels, and
        // stores the clamped result in programDurationString.
        android.widget.NumberPicker.OnValueChangeListener programDuration_NumberPickerListener0 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker0_TPD: "+newVal);
                programDurationString = getProgramDurationString(numberPicker2_ProgramDuration.getValue(),numberPicker1_ProgramDuration.getValue(),newVal,numberPicker2_ProgramDuration,numberPicker1_ProgramDuration,numberPicker0_ProgramDuration);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener programDuration_NumberPickerListener1 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker1_TPD: "+newVal);
                programDurationString = getProgramDurationString(numberPicker2_ProgramDuration.getValue(),newVal,numberPicker0_ProgramDuration.getValue(),numberPicker2_ProgramDuration,numberPicker1_ProgramDuration,numberPicker0_ProgramDuration);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener programDuration_NumberPickerListener2 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker2_TPD: "+newVal);
                programDurationString = getProgramDurationString(newVal,numberPicker1_ProgramDuration.getValue(),numberPicker0_ProgramDuration.getValue(),numberPicker2_ProgramDuration,numberPicker1_ProgramDuration,numberPicker0_ProgramDuration);
            }
        };

        numberPicker0_ProgramDuration.setOnValueChangedListener(programDuration_NumberPickerListener0);
        numberPicker1_ProgramDuration.setOnValueChangedListener(programDuration_NumberPickerListener1);
        numberPicker2_ProgramDuration.setOnValueChangedListener(programDuration_NumberPickerListener2);

        programDurationAlertDialog = new AlertDialog.Builder(AdvanceSettingsActivity.this)
                .setView(v)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleProgramDurationAlertDialogOK();
                    }
                }).create();
        programDurationAlertDialog.setTitle("Program Duration:");
        programDurationAlertDialog.setCanceledOnTouchOutside(false); // prevent dismissing the AlertDialog
        programDurationAlertDialog.hide();

        // keep the soft keyboard hidden
        programDurationAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds the program duration string within 1 to 127. All zero gives "1" and moves the ones
     * wheel to 1; a zero hundreds digit drops leading zeros, e.g. 0,0,7 gives "7"; hundreds 1 with
     * tens 2 or more forces tens to 2 and caps ones at 7, e.g. 1,5,9 gives "127" and both lower
     * wheels move to match. Other values are joined as they are, e.g. 1,1,9 gives "119".
     */
    public String getProgramDurationString(int hundredsDigit, int tensDigit, int onesDigit, NumberPicker numberPicker2_ProgramDuration, NumberPicker numberPicker1_ProgramDuration, NumberPicker numberPicker0_ProgramDuration) {
        String result;
        if(hundredsDigit == 0 && tensDigit == 0 && onesDigit == 0) {
            result = "" + 1;
            numberPicker0_ProgramDuration.setValue(1);
        }
        else if(hundredsDigit == 0 && tensDigit == 0) {
            result = "" + onesDigit;
        }
        else if(hundredsDigit == 0) {
            result = "" + tensDigit + "" + onesDigit;
        }
        else if(hundredsDigit == 1 && tensDigit >= 2){
            tensDigit = 2;
            numberPicker1_ProgramDuration.setValue(2);
            if(onesDigit > 7) {
                onesDigit = 7;
            }
            // Set even when no cap applied, so the ones wheel always matches the digit in the
            // result.
            numberPicker0_ProgramDuration.setValue(onesDigit);
            result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;
        }
        else result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;
        return result;
    }

    /**
     * Copies programDurationString into its row on Return and rebinds the list, like the turns per
     * cycle handler.
     */
    private void handleProgramDurationAlertDialogOK() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                editText_ProgramDuration.setText(programDurationString);
                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    /**
     * Cycle pause wheels: hundreds 0 or 1, tens 0 to 9, ones limited to 0 or 5 through an index.
     * The string is five times a stored value, so any non-zero ones digit selects index 1, e.g. 35
     * gives hundreds 0, tens 3, index 1.
     */
    public void setupCyclePauseTimeNumberPicker() {
        int currentNumber = Integer.parseInt(cyclePauseTimeString);
        int hundredsDigit = currentNumber/100;
        int tensDigit = (currentNumber%100)/10;
        int onesDigit = (currentNumber%100)%10;

        View v = getLayoutInflater().inflate(R.layout.cycle_pause_time_number_picker, null);

        final String[] displayedValues0_CPT = new String[] {"0","5"};
        final NumberPicker numberPicker0_CPT = (NumberPicker) v.findViewById(R.id.cycle_pause_time_number_picker0);
        numberPicker0_CPT.setMinValue(0);
        numberPicker0_CPT.setMaxValue(1);
        numberPicker0_CPT.setWrapSelectorWheel(true);
        numberPicker0_CPT.setDisplayedValues(displayedValues0_CPT);
        if (onesDigit == 0) numberPicker0_CPT.setValue(0);
        else numberPicker0_CPT.setValue(1);

        final NumberPicker numberPicker1_CPT = (NumberPicker) v.findViewById(R.id.cycle_pause_time_number_picker1);
        numberPicker1_CPT.setMinValue(0);
        numberPicker1_CPT.setMaxValue(9);
        numberPicker1_CPT.setWrapSelectorWheel(true);
        numberPicker1_CPT.setValue(tensDigit);

        final NumberPicker numberPicker2_CPT = (NumberPicker) v.findViewById(R.id.cycle_pause_time_number_picker2);
        numberPicker2_CPT.setMinValue(0);
        numberPicker2_CPT.setMaxValue(1);
        numberPicker2_CPT.setWrapSelectorWheel(true);
        numberPicker2_CPT.setValue(hundredsDigit);

        android.widget.NumberPicker.OnValueChangeListener cyclePauseTime_NumberPickerListener0 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker0_TPD: "+newVal);
                // Index 0 maps to 0 and index 1 to 5, matching displayedValues0_CPT.
                int onesDigitValue = 0;
                switch (newVal) {
                    case 0:
                        onesDigitValue = 0;
                        break;
                    case 1:
                        onesDigitValue = 5;
                        break;
                    default:
                        break;
                }
                cyclePauseTimeString = getCyclePauseTimeString(numberPicker2_CPT.getValue(),numberPicker1_CPT.getValue(),onesDigitValue,numberPicker2_CPT,numberPicker1_CPT,numberPicker0_CPT);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener cyclePauseTime_NumberPickerListener1 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker1_TPD: "+newVal);
                int onesDigitValue = 0;
                switch (numberPicker0_CPT.getValue()) {
                    case 0:
                        onesDigitValue = 0;
                        break;
                    case 1:
                        onesDigitValue = 5;
                        break;
                    default:
                        break;
                }
                cyclePauseTimeString = getCyclePauseTimeString(numberPicker2_CPT.getValue(),newVal,onesDigitValue,numberPicker2_CPT,numberPicker1_CPT,numberPicker0_CPT);
            }
        };

        android.widget.NumberPicker.OnValueChangeListener cyclePauseTime_NumberPickerListener2 = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal){
                Log.d("DEBUG", "result = current numberPicker2_TPD: "+newVal);
                int onesDigitValue = 0;
                switch (numberPicker0_CPT.getValue()) {
                    case 0:
                        onesDigitValue = 0;
                        break;
                    case 1:
                        onesDigitValue = 5;
                        break;
                    default:
                        break;
                }
                cyclePauseTimeString = getCyclePauseTimeString(newVal,numberPicker1_CPT.getValue(),onesDigitValue,numberPicker2_CPT,numberPicker1_CPT,numberPicker0_CPT);
            }
        };

        numberPicker0_CPT.setOnValueChangedListener(cyclePauseTime_NumberPickerListener0);
        numberPicker1_CPT.setOnValueChangedListener(cyclePauseTime_NumberPickerListener1);
        numberPicker2_CPT.setOnValueChangedListener(cyclePauseTime_NumberPickerListener2);

        cyclePauseTimeAlertDialog = new AlertDialog.Builder(AdvanceSettingsActivity.this)
                .setView(v)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleCyclePauseTimeAlertDialogOK();
                    }
                }).create();
        cyclePauseTimeAlertDialog.setTitle("Cycle Pause Time:");
        cyclePauseTimeAlertDialog.setCanceledOnTouchOutside(false); // prevent dismissing the AlertDialog
        cyclePauseTimeAlertDialog.hide();

        // keep the soft keyboard hidden
        cyclePauseTimeAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds the cycle pause string within 0 to 155; unlike the other two settings, all zero stays
     * "0" and no wheel moves. A zero hundreds digit drops leading zeros, e.g. 0,3,5 gives "35";
     * hundreds 1 with tens above 5 forces tens to 5 and moves that wheel, e.g. 1,8,5 gives "155".
     * Other values are joined as they are, e.g. 1,2,0 gives "120".
     */
    public String getCyclePauseTimeString(int hundredsDigit, int tensDigit, int onesDigit, NumberPicker numberPicker2_CPT, NumberPicker numberPicker1_CPT, NumberPicker numberPicker0_CPT) {
        String result;
        if(hundredsDigit == 0 && tensDigit == 0 && onesDigit == 0) {
            result = "" + onesDigit;
        }
        else if(hundredsDigit == 0 && tensDigit == 0) {
            result = "" + onesDigit;
        }
        else if(hundredsDigit == 0) {
            result = "" + tensDigit + "" + onesDigit;
        }
        else if(hundredsDigit == 1 && tensDigit > 5){
            tensDigit = 5;
            numberPicker1_CPT.setValue(5);
            result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;
        }
        else result = "" + hundredsDigit + "" + tensDigit + "" + onesDigit;

        return result;
    }

    /**
     * Copies cyclePauseTimeString into its row on Return and rebinds the list.
     */
    private void handleCyclePauseTimeAlertDialogOK() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                editText_CyclePauseTime.setText(cyclePauseTimeString);
                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    /**
     * Adapter for the six fixed rows; the row type comes from the position, and getViewHelper
     * writes each row's content on every bind, so a recycled view always shows the current
     * strings.
     */
    private class MyCustomAdapter extends BaseAdapter {
        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        /**
         * Takes the inflater from the activity's system services; as an inner class the adapter
         * also reads the activity's fields.
         */
        public MyCustomAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends a placeholder and notifies the list; these strings only back getItem.
         */
        public void addItem(final String item) {
            mData.add(item);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count is the fixed row number, not mData.size(); onCreate adds the same number
            // of items, so getItem stays in range.
            return C_maxRow;
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Maps each row position to its layout type.
        @Override
        public int getItemViewType(int position) {

            // Even positions get the three editor types and odd positions the footer; positions
            // outside 0 to 5 also fall back to the footer.
            switch (position) {
                case 0:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER;
                case 1:
                    return LIST_ITEM_TYPE_FOOTER;
                case 2:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER;
                case 3:
                    return LIST_ITEM_TYPE_FOOTER;
                case 4:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER;
                case 5:
                    return LIST_ITEM_TYPE_FOOTER;
            }

            return LIST_ITEM_TYPE_FOOTER;
        }

        // This function will determine the number of different view types that are used in ListView.
        @Override
        public int getViewTypeCount() {
            // Must be at least the highest type returned plus one; the four types here are 0 to 3.
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back a convertView only from a row of the same type, so the ids
            // looked up in getViewHelper exist in it.
            int type = getItemViewType(position);
            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();
            switch (type) {
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TURNS_PER_CYCLE__NUMBER_SPINNER: {
                    // Inflating with a null parent means the row's root layout attributes from XML
                    // are ignored and the list's default layout params apply.
                    if(convertView == null)
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text, null);
                    holder.textView = getViewHelper(position,convertView, this);
                    break;
                }
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_DURATION__NUMBER_SPINNER: {
                    if(convertView == null)
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text2, null);
                    holder.textView = getViewHelper(position,convertView,this);
                    break;
                }
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__CYCLE_PAUSE_TIME__NUMBER_SPINNER: {
                    if(convertView == null)
                        convertView = mInflater.inflate(R.layout.advance_settings_list_view_label_with_edit_text3, null);
                    holder.textView = getViewHelper(position,convertView,this);
                    break;
                }
                // All three footer rows share one layout; getViewHelper fills in their text by
                // position.
                case LIST_ITEM_TYPE_FOOTER: {
                    if (convertView == null)
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    holder.textView = getViewHelper(position,convertView,this);
                    break;
                }
                default:
            }
            convertView.setTag(holder); // attach the holder object to the row view
            holder = (EditRotationActivity.ViewHolder) convertView.getTag();

            return convertView;
        }
    } // end class myCustomAdapter

    /**
     * Fills a row by list position, sets its text, sizes and colors, and returns its label
     * TextView, or null for a position outside 0 to 5. For editor rows it also points the
     * activity's edit text field at the view just bound and reattaches the click listener that
     * shows the matching dialog.
     */
    public TextView getViewHelper(int position, View v, MyCustomAdapter adapter) {
        TextView textView;
        switch (position) {
            case 0: {
                textView = (TextView) v.findViewById(R.id.advance_settings_text_view); //text view contains the text that says Turns Per Cycle:
                textView.setText("Turns Per Cycle:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                textView.setTextColor(0xFF000000); // black
                v.setBackgroundColor(0xFFFFFFFF); // white
                // Overwritten on every bind, so the Return handler writes into the edit text
                // currently on screen.
                editText_TurnsPerCycle = (KeyboardEditText) v.findViewById(R.id.advance_settings_edit_text);
                editText_TurnsPerCycle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                editText_TurnsPerCycle.setInputType(InputType.TYPE_NULL); // prevent keyboard from popping up
                editText_TurnsPerCycle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnsPerCycleAlertDialog.show();
                    }
                });
                // An empty string falls back to "2", the turns per cycle minimum.
                if(turnsPerCycleString.compareTo("") == 0) editText_TurnsPerCycle.setText("2");
                else editText_TurnsPerCycle.setText(turnsPerCycleString);
                break;
            }
            case 1: {
                // Footer rows look up the shared footer id from the footer layout inflated in
                // getView.
                textView = (TextView) v.findViewById(R.id.imode_text_view_footer);
                textView.setText("TPC = turns per cycle, which is the number of rotation before it takes a short pause in order to " +
                        "let the internal spring of the watch to release its tension.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                textView.setTextColor(0xFFFFFFFF); // white
                v.setBackgroundColor(0xFF888888); // gray
                break;
            }
            case 2: {
                textView = (TextView) v.findViewById(R.id.advance_settings_text_view2); //text view contains the text that says Program Duration (Hr.):
                textView.setText("Program Duration (Hr.):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                textView.setTextColor(0xFF000000); // black
                v.setBackgroundColor(0xFFFFFFFF); // white
                editText_ProgramDuration = (KeyboardEditText) v.findViewById(R.id.advance_settings_edit_text2);

                editText_ProgramDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                editText_ProgramDuration.setInputType(InputType.TYPE_NULL); // prevent keyboard from popping up
                editText_ProgramDuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        programDurationAlertDialog.show();
                    }
                });
                // An empty string falls back to "1", the program duration minimum.
                if(programDurationString.compareTo("") == 0) editText_ProgramDuration.setText("1");
                else editText_ProgramDuration.setText(programDurationString);
                break;
            }
            case 3: {
                textView = (TextView) v.findViewById(R.id.imode_text_view_footer);
                textView.setText("Program duration is the time between the start of consecutive TPDs.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                textView.setTextColor(0xFFFFFFFF); // white
                v.setBackgroundColor(0xFF888888); // gray
                break;
            }
            case 4: {
                textView = (TextView) v.findViewById(R.id.advance_settings_text_view3); //text view contains the text that says Cycle Pause Time (Min.):
                textView.setText("Cycle Pause Time (Min.):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                textView.setTextColor(0xFF000000); // black
                v.setBackgroundColor(0xFFFFFFFF); // white
                editText_CyclePauseTime = (KeyboardEditText) v.findViewById(R.id.advance_settings_edit_text3);
                editText_CyclePauseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                editText_CyclePauseTime.setInputType(InputType.TYPE_NULL); // prevent keyboard from popping up
                editText_CyclePauseTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cyclePauseTimeAlertDialog.show();
                    }
                });
                // An empty string falls back to "0", the cycle pause minimum.
                if(cyclePauseTimeString.compareTo("") == 0) editText_CyclePauseTime.setText("0");
                else editText_CyclePauseTime.setText(cyclePauseTimeString);
                break;
            }
            case 5: {
                textView = (TextView) v.findViewById(R.id.imode_text_view_footer);
                textView.setText("Cycle Pause Time is the time between two consecutive cycle rotations.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                textView.setTextColor(0xFFFFFFFF); // white
                v.setBackgroundColor(0xFF888888); // gray
                break;
            }
            default:
                // Not reached while getCount returns six.
                textView = null;
                break;
        }
        return textView;
    }
}
