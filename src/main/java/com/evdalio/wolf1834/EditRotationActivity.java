/*
 * Lets the user edit a winder rotation program (name, TPD, direction and delay) and send it to the
 * device over Bluetooth. onCreate takes the shared Bluetooth connection from the application
 * context and the starting values from WinderSettingContent, builds three picker dialogs, and then
 * fills a seven-row ListView whose rows are bound by getViewHelper. The picker listeners rewrite
 * the shared tpdString, directionString and delayString fields, and each dialog's Return button
 * copies its field into the matching row's edit text. The Load button offers three options; each
 * one snapshots the fields through updateVariable, sends cmd_WinderSetProgram with its own pair of
 * flags, and then returns the values to the caller through prepareSegue. onCreate must assign
 * tpdString and delayString before the picker setup runs, because that setup parses them.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class EditRotationActivity extends AppCompatActivity {
    // Data size:
    private static final int C_name_editText_MaxLength = 7;
    private static final int C_tpd_editText_MaxLength = 4;

        /**
         * Value held by previousViewFocus until a row's edit text gains focus.
         */
        private static int C_previousViewFocus_Unknow = -1;
        /**
         * Number of list rows that getCount reports, whatever mData holds.
         */
        private static int C_maxRow = 7;

    // Multi Row List View:
    private static final int LIST_ITEM_COUNT = 7;
    /**
     * Row view types; getItemViewType maps each position to one of these, and every value must
     * stay below LIST_ITEM_TYPE_COUNT because ListView indexes its recycle bins by type.
     */
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD = 1;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER = 2;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER = 3;
    private static final int LIST_ITEM_TYPE_FOOTER = 4;
    /**
     * Returned by getViewTypeCount, so it must equal the number of distinct type constants above
     * (0 to 4).
     */
    private static final int LIST_ITEM_TYPE_COUNT = 5;

    /**
     * Holds the label TextView that getViewHelper returns for a row; getView stores it as the row
     * view's tag.
     */
    public static class ViewHolder {
        public TextView textView;
    }

    // Bluetooth:
    private BluetoothConnection bluetoothConnection;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private int passcode = 0;

    // Error Prevention:
    int previousViewFocus = C_previousViewFocus_Unknow;

    // UI:
    Dialog dialog;
    private ListView listView;
    private MyCustomAdapter mAdapter;

    // Alert Dialogs:
    AlertDialog tpdAlertDialog;
    AlertDialog directionAlertDialog;
    AlertDialog delayAlertDialog;

    // Buttons:
    Button backButton;
    Button loadButton;

    // Number Picker:
    String programNameString = "";
    /**
     * Live values rewritten by the picker listeners and pushed into rows 2, 4 and 5 on every bind,
     * so they stay the source of truth for those rows.
     */
    String tpdString = "";
    String directionString = "";
    String delayString = "";

    // Read Text:
    KeyboardEditText editText_ProgramName;
    KeyboardEditText editText_TPD;
    KeyboardEditText editText_Direction;
    KeyboardEditText editText_Delay;

    /**
     * Snapshot taken by updateVariable just before a load command; these are the values sent to
     * the device and returned as result extras.
     */
    private String savedRotationProgramName = "";
    private String savedTpd = "";
    private String savedDirection = "";
    private String savedDelay = "";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast below needs the app's Application object to be a BluetoothConnectionManager;
        // any other type throws ClassCastException.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_rotation);

        BluetoothConnectionManager blConnManager = (BluetoothConnectionManager) getApplicationContext();
        bluetoothConnection = blConnManager.getBluetoothConnection();

        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        programNameString = WinderSettingContent.rotationProgramName;
        tpdString = WinderSettingContent.tpd;
        // The direction setting is parsed as an index into the label array, so it must be numeric
        // and inside the array, or this line throws.
        directionString = Message.C_Direction_String_Array[Integer.parseInt(WinderSettingContent.direction)];
        delayString = WinderSettingContent.delay;

        // Getting Screen Information -----------------------------------------------------------------------------
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Static sizes read here, before the adapter is attached, so getViewHelper has them when
        // the first rows are bound.
        textSize            = getApplicationContext().getResources().getDimension(R.dimen.registration_labelTextSize);
        editTextSize        = getApplicationContext().getResources().getDimension(R.dimen.registration_editTextSize);
        footerTextSize      = getApplicationContext().getResources().getDimension(R.dimen.registration_footerTextSize);

        // The dialogs are built before the list is attached so that tapping the TPD, direction or
        // delay rows always finds a dialog to show; the TPD and delay setup parse the strings
        // assigned above.
        setupTpdNumberPicker();
        setupDirectionNumberPicker();
        setupDelayNumberPicker();

        // Main List View Setup:
        mAdapter = new MyCustomAdapter();
        // The items only fill mData; the row count comes from C_maxRow through getCount.
        for (int i = 0 ; i < LIST_ITEM_COUNT; i++) {
            mAdapter.addItem("item #" + i);
        }

        listView = (ListView) findViewById(R.id.edit_rotation_list);
        listView.setAdapter(mAdapter);

        createButton();
        setAllButtonOnClickListener();

        TextView titleTextView = (TextView) findViewById(R.id.editRotation_toolbar_title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.editRotation_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation_toolbar_buttonTextSize));
        loadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation_toolbar_buttonTextSize));
    }

    // NumberPicker Helper:

    public String getTpdString(int a, int b, int c, int d) {
        // Builds the decimal text of a four-digit value (a is thousands, d is units) with no
        // leading zeros; because the left operand is a String, each + appends a digit rather than
        // adding numbers. For example, 0,0,4,5 gives "45", 0,3,0,7 gives "307" (inner zeros kept),
        // and all zeros gives "0".
        String tpdString = "";

        // Both of the first two branches print only d; the first one catches the all-zero case and
        // yields "0".
        if ((a == 0) && (b == 0) && (c == 0) && (d == 0)) {
            tpdString = tpdString + d; // 0

        } else if ((a == 0) && (b == 0) && (c == 0)) {
            tpdString = tpdString + d;

        } else if ((a == 0) && (b == 0)) {
            tpdString = tpdString + c + d;

        } else if ((a == 0)) {
            tpdString = tpdString + b + c + d;

        } else {
            tpdString = tpdString + a + b + c + d;

        }

        return tpdString;
    }

    public String getDelayString(int a, int b, int c) {
        // Same digit-joining rule as getTpdString for three digits (a is hundreds), followed by a
        // clamp to 255.
        String result = "";

        if ((a == 0) && (b == 0) && (c == 0)) {
            result = result + c; // 0

        } else if ((a == 0) && (b == 0)) {
            result = result + c;

        } else if ((a == 0)) {
            result = result + b + c;

        } else {
            result = result + a + b + c;

        }

        // The pickers can reach 299 (hundreds 0–2), so values above 255 are cut down: 2,9,9 gives
        // "299" and then "255"; 2,5,5 passes through unchanged.
        if (Integer.valueOf(result) > 255) {
            result = "255";
        }

        return result;
    }

    public void setupDirectionNumberPicker() {
        // The saved direction index becomes the picker's starting position; an index outside 0–2
        // is not checked here.
        int directionIndex = Integer.parseInt(WinderSettingContent.direction);

        // Dialog Setup:
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.direction_number_picker, null);

        final NumberPicker directionNumberPicker = (NumberPicker) dialogView.findViewById(R.id.direction_number_picker0);
        // Range 0–2 with displayed labels, so the label array needs at least three entries, or
        // setDisplayedValues throws.
        directionNumberPicker.setMinValue(0);
        directionNumberPicker.setMaxValue(2);
        directionNumberPicker.setDisplayedValues((Message.C_Direction_String_Array));
        // Wrapping is off, so the wheel stops at the first and last direction instead of cycling.
        directionNumberPicker.setWrapSelectorWheel(false);
        directionNumberPicker.setValue(directionIndex);

        directionNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + j);

                // Stores the label shown at the new index j, not the index, so directionString
                // holds display text.
                directionString = directionNumberPicker.getDisplayedValues()[j];
            }

        });

        // Only the Return button updates the row; touching outside does not close the dialog.
        directionAlertDialog = new AlertDialog.Builder(EditRotationActivity.this)
                .setView(dialogView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleDirectionAlertDialogOK();
                    }
                })
                .create();
        directionAlertDialog.setTitle("Direction:");
        directionAlertDialog.setCanceledOnTouchOutside(false);

        directionAlertDialog.hide();
        // Keeps the soft keyboard hidden while the picker dialog is up.
        directionAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setupTpdNumberPicker() {
        // Splits the TPD into one digit per wheel, e.g. 1250 gives a=1, b=2, c=5, d=0; a
        // non-numeric tpdString throws here.
        int tpdInt = Integer.parseInt(tpdString);
        int a = tpdInt / 1000;
        int b = (tpdInt % 1000) / 100;
        int c = (tpdInt % 100) / 10;
        int d = tpdInt % 10;

        // Dialog Setup:
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.tpd_number_picker, null);

        // Wheel 0 holds the units digit, wheel 1 tens, wheel 2 hundreds and wheel 3 thousands.
        final NumberPicker numberPicker0_TPD = (NumberPicker) dialogView.findViewById(R.id.tpd_number_picker0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(d);

        final NumberPicker numberPicker1_TPD = (NumberPicker) dialogView.findViewById(R.id.tpd_number_picker1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(c);

        final NumberPicker numberPicker2_TPD = (NumberPicker) dialogView.findViewById(R.id.tpd_number_picker2);
        numberPicker2_TPD.setMinValue(0);
        numberPicker2_TPD.setMaxValue(9);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(b);

        final NumberPicker numberPicker3_TPD = (NumberPicker) dialogView.findViewById(R.id.tpd_number_picker3);
        numberPicker3_TPD.setMinValue(0);
        // The thousands wheel only allows 0 or 1, which caps the value the wheels can form at
        // 1999.
        numberPicker3_TPD.setMaxValue(1);
        numberPicker3_TPD.setWrapSelectorWheel(true);
        numberPicker3_TPD.setValue(a);

        // Each listener rebuilds tpdString from all four wheels, using the new value j for the
        // wheel that moved and the current values of the other three.
        numberPicker0_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + j);

                tpdString = getTpdString(numberPicker3_TPD.getValue(), numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), j);
            }

        });

        numberPicker1_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker1_TPD: " + j);

                tpdString = getTpdString(numberPicker3_TPD.getValue(), numberPicker2_TPD.getValue(), j, numberPicker0_TPD.getValue());
            }

        });

        numberPicker2_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker2_TPD: " + j);

                tpdString = getTpdString(numberPicker3_TPD.getValue(), j, numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());
            }

        });

        numberPicker3_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker3_TPD: " + j);

                tpdString = getTpdString(j, numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());
            }

        });

        // Return hands off to handleAlertDialogOK, which copies tpdString into the TPD row.
        tpdAlertDialog = new AlertDialog.Builder(EditRotationActivity.this)
                .setView(dialogView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleAlertDialogOK();
                    }
                })
                .create();
        tpdAlertDialog.setTitle("TPD:");
        tpdAlertDialog.setCanceledOnTouchOutside(false);

        tpdAlertDialog.hide();
        tpdAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setupDelayNumberPicker() {
        // Splits the delay into hundreds, tens and units for the three wheels, e.g. 120 gives a=1,
        // b=2, c=0.
        int delayInt = Integer.parseInt(delayString);
        int a = delayInt / 100;
        int b = (delayInt % 100) / 10;
        int c = delayInt % 10;

        // Dialog Setup:
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.delay_number_picker, null);

        // The wheel names follow the TPD ones, but here wheel 0 is units, wheel 1 tens and wheel 2
        // hundreds (0–2).
        final NumberPicker numberPicker0_TPD = (NumberPicker) dialogView.findViewById(R.id.delay_number_picker0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(c);

        final NumberPicker numberPicker1_TPD = (NumberPicker) dialogView.findViewById(R.id.delay_number_picker1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(b);

        final NumberPicker numberPicker2_TPD = (NumberPicker) dialogView.findViewById(R.id.delay_number_picker2);
        numberPicker2_TPD.setMinValue(0);
        numberPicker2_TPD.setMaxValue(2);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(a);


        // After the value is rebuilt and clamped, a result of "255" snaps all three wheels to
        // 2,5,5, so the wheels never show more than what is stored; e.g. moving to 2,6,0 gives
        // "260", which is clamped to "255".
        numberPicker0_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + j);

                delayString = getDelayString(numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), j);

                if (delayString.compareTo("255") == 0) {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }

        });

        numberPicker1_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker1_TPD: " + j);

                delayString = getDelayString(numberPicker2_TPD.getValue(), j, numberPicker0_TPD.getValue());

                if (delayString.compareTo("255") == 0) {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }

        });

        numberPicker2_TPD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                Log.d("DEBUG", "result = current numberPicker2_TPD: " + j);

                delayString = getDelayString(j, numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());

                if (delayString.compareTo("255") == 0) {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }

        });

        // Return hands off to handleDelayAlertDialogOK, which clamps delayString again before
        // showing it.
        delayAlertDialog = new AlertDialog.Builder(EditRotationActivity.this)
                .setView(dialogView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleDelayAlertDialogOK();
                    }
                })
                .create();
        delayAlertDialog.setTitle("Delay:");
        delayAlertDialog.setCanceledOnTouchOutside(false);

        delayAlertDialog.hide();
        delayAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Number Picker Dialog Ok
    private void handleAlertDialogOK() {
        // The dialog callback already runs on the UI thread, so the runnable runs at once;
        // notifyDataSetChanged rebinds the rows, and row 2 then takes tpdString again.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                editText_TPD.setText(tpdString);

                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    // Number Picker Dialog Ok
    private void handleDirectionAlertDialogOK() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                editText_Direction.setText(directionString);

                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    // Number Picker Dialog Ok
    private void handleDelayAlertDialogOK() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Fallbacks before display: an empty value becomes "0" and anything above 255 is
                // clamped, matching getDelayString.
                if (delayString == "") {
                    delayString = "0";
                }

                if (Integer.valueOf(delayString) > 255) {
                    delayString = "255";
                }

                editText_Delay.setText(delayString);

                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    // Custom Multi Row Design ListView:
    private class MyCustomAdapter extends BaseAdapter {
        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) EditRotationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Always seven rows; rows are built from position, not from mData.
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

        @Override
        public int getItemViewType(int position) {
            // Position-to-type map: 0 name, 2 TPD, 4 direction, 5 delay, and every other position
            // (1, 3, 6) a footer; e.g. position 3 gives LIST_ITEM_TYPE_FOOTER.
            int type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD;

            switch(position) {
                case 0:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD;
                    break;
                case 2:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD;
                    break;
                case 4:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER;
                    break;
                case 5:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER;
                    break;
                default:
                    type = LIST_ITEM_TYPE_FOOTER;
                    break;
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(position);

            switch (type) {
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text, null);
                    }

                    holder = new ViewHolder();

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text2, null);
                    }

                    holder = new ViewHolder();

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text3, null);
                    }

                    holder = new ViewHolder();

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text4, null);
                    }

                    holder = new ViewHolder();

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                // All three footer rows share one layout and its imode_text_view_footer id.
                case LIST_ITEM_TYPE_FOOTER:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    }

                    holder = new ViewHolder();

                    holder.textView = getViewHelper(position, convertView, this);
                    break;
            }

            // The holder is a new object on each bind, and the tag read back is that same holder.
            convertView.setTag(holder);
            holder = (ViewHolder) convertView.getTag();

            return convertView;
        }
    }

    // Design Specs:
    private static float textSize = 0;
    private static float editTextSize = 0;
    private static float footerTextSize = 0;

    /**
     * Binds one row by position: it sets the label text, size and colours, and for input rows it
     * also wires the edit text. It returns the label TextView, or null for a position outside 0–6.
     */
    public TextView getViewHelper(int position, View convertView, EditRotationActivity.MyCustomAdapter adapter) {
        // Final copy of the position so the focus listener below can record it.
        final int pos = position;
        TextView textView = null;
        String text = "";

        switch(position){
            case 0:
                textView = (TextView) convertView.findViewById(R.id.edit_rotation_text_view);
                text = "Name:";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_ProgramName = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text);

                editText_ProgramName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                // Only fills the name when the field is empty, so text the user typed survives the
                // rebinds that the dialog handlers cause.
                if (editText_ProgramName.getText().length() == 0) {
                    editText_ProgramName.setText(programNameString);
                }

                // On focus the row position is recorded; on losing focus the field drops focus
                // explicitly.
                editText_ProgramName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            previousViewFocus = pos;
                            Log.d("DEBUG", "previousViewFocus: " + previousViewFocus);

                        } else {
                            Log.d("DEBUG", "previousViewFocus: lost focus");
                            editText_ProgramName.clearFocus();
                        }
                    }
                });

                // Limits the name to C_name_editText_MaxLength (7) characters as it is typed or
                // pasted.
                InputFilter keyboardFilterArray[] = new InputFilter[1];
                keyboardFilterArray[0] = new InputFilter.LengthFilter(C_name_editText_MaxLength);
                editText_ProgramName.setFilters(keyboardFilterArray);

                break;

            case 1:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                text = "Name can only be " + C_name_editText_MaxLength + " Characters or less.";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);

                break;

            case 2:
                textView = (TextView) convertView.findViewById(R.id.edit_rotation_text_view2);
                text = "TPD:";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_TPD = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text2);
                editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Input type 0 stops the soft keyboard from opening, so the field can only be
                // changed through the TPD dialog that a click opens.
                editText_TPD.setInputType(0);
                editText_TPD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tpdAlertDialog.show();
                    }
                });

                // Reset from tpdString on every bind, so the row always shows the current picker
                // result.
                editText_TPD.setText(tpdString);
                break;

            case 3:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                text = "TPD = turns per day, whcih cannot be more than 1999.";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);

                break;

            case 4:
                textView = (TextView) convertView.findViewById(R.id.edit_rotation_text_view3);
                text = "Direction:";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Direction = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text3);
                editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Same pattern as TPD: no keyboard, and a click opens the direction dialog.
                editText_Direction.setInputType(0);
                editText_Direction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        directionAlertDialog.show();
                    }
                });

                editText_Direction.setText(directionString);
                break;

            case 5:
                textView = (TextView) convertView.findViewById(R.id.edit_rotation_text_view4);
                text = "Delay (in Hours):";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Delay = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text4);
                editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Same pattern again: no keyboard, and a click opens the delay dialog, whose
                // wheels cap the value at 255.
                editText_Delay.setInputType(0);
                editText_Delay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayAlertDialog.show();
                    }
                });

                editText_Delay.setText(delayString);
                break;

            case 6:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                text = "Delay cannot be more than 255 hours.";
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);

                break;


        }

        return textView;
    }

    /**
     * Copies the live values into the saved fields. The name comes from the row 0 edit text, so
     * that row must have been bound at least once, or editText_ProgramName is null.
     */
    public void updateVariable() {
        savedTpd = tpdString;
        savedDelay = delayString;
        savedDirection = directionString;
        savedRotationProgramName = editText_ProgramName.getText().toString();
    }

    public void prepareSegue() {
        // Returns the four saved values to the caller as RESULT_OK extras under these keys and
        // closes the activity; updateVariable must run first, or the extras are empty strings.
        Intent intent = new Intent();
        intent.putExtra("savedTpd", savedTpd);
        intent.putExtra("savedDelay", savedDelay);
        intent.putExtra("savedDirection", savedDirection);
        intent.putExtra("savedRotationProgramName", savedRotationProgramName);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void createButton() {
        loadButton   = (Button) findViewById(R.id.editRotation_toolbar_load_button);
        backButton      = (Button) findViewById(R.id.editRotation_toolbar_back_button);
    }

    public void setAllButtonOnClickListener() {
        // Back closes with RESULT_CANCELED and no extras, so nothing edited here reaches the
        // caller.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });


        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a non-cancelable list of three load options; choosing one sends the
                // program and closes the activity, while Cancel only closes the list.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(EditRotationActivity.this);
                builderSingle.setCancelable(false);

                builderSingle.setTitle("Choose Option");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EditRotationActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Stop and Load");
                arrayAdapter.add("Load and Start");
                arrayAdapter.add("Load and Start with Delay");

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: " + which);
                        switch(which) {
                            case 0:
                                Log.d("DEBUG", "Stop and Load");
                                // Each option runs the same steps (snapshot, send, return result)
                                // and differs only in the two booleans passed to
                                // cmd_WinderSetProgram: false,false for "Stop and Load",
                                // true,false for "Load and Start" and true,true for "Load and
                                // Start with Delay".
                                updateVariable();

                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, false, false, savedTpd, savedDelay, savedDirection, savedRotationProgramName, WinderSettingContent.isSingleMaster);

                                prepareSegue();

                                break;

                            case 1:
                                Log.d("DEBUG", "Load and Start");
                                updateVariable();

                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, false, savedTpd, savedDelay, savedDirection, savedRotationProgramName, WinderSettingContent.isSingleMaster);

                                prepareSegue();

                                break;

                            case 2:
                                Log.d("DEBUG", "Load and Start with Delay");
                                updateVariable();

                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, true, savedTpd, savedDelay, savedDirection, savedRotationProgramName, WinderSettingContent.isSingleMaster);

                                prepareSegue();

                                break;
                        }
                    }
                });

                builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
                builderSingle.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch event Override:
        View view = getCurrentFocus();
        Log.d("DEBUG", "dispatchTouchEvent: " + String.valueOf(view));

        // The normal dispatch runs first and its result is returned unchanged; the keyboard
        // handling only adds to it.
        boolean res = super.dispatchTouchEvent(event);

        //Touch event Override specially for EditText:
        if (view instanceof EditText) {
            // Focus is read again after dispatch. The raw screen point is moved into the view's
            // parent coordinates: with the view at screen x 100, getLeft 20 and rawX 50, x = 50 +
            // 20 - 100 = -30, which is left of 20 and so outside.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the focused field's bounds hides the soft keyboard;
            // touches inside it leave the keyboard alone.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return res;
    }
}
