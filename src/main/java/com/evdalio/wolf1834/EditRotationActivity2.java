/*
 * Lets the user edit a rotation program (name, TPD, direction and delay in hours) and send it to
 * the connected winder over Bluetooth. onCreate seeds working strings from WinderSettingContent
 * and builds one digit-picker dialog each for TPD, direction and delay. Every wheel change
 * rebuilds the matching working string, and the dialog's Return button copies that string into the
 * screen field. The Load button offers three options, and each one snapshots the four fields into
 * the saved* values, passes them to BluetoothTxCommand.cmd_WinderSetProgram with its own flag
 * pair, and finishes with those values in a RESULT_OK intent. MyCustomAdapter and getViewHelper
 * can lay the same form out as a seven-row list, and they reassign the shared editText_* fields to
 * the row views they bind.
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
import android.text.InputType;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EditRotationActivity2 extends AppCompatActivity {

    ImageView                   mainBackgroundImageView;

    /**
     * True means the about panel is hidden, because showAboutPage hides it for true and shows it
     * for false. onCreate starts with true, and the about button flips the value on each press.
     */
    boolean                     displayAboutPageflag = false;
    private LinearLayout        linearLayout_aboutPage;
    Button                      backButton, loadButton, aboutButton;

    /**
     * onCreate copies these from the application's BluetoothConnection once, and they are passed
     * unchanged to cmd_WinderSetProgram when a load option is picked.
     */
    private BluetoothConnection bluetoothConnection;
    private BluetoothDevice     bluetoothDevice;
    private BluetoothGatt       bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private int                 passcode = 0;
    Dialog                      dialog;

    /**
     * These are working values for the picker dialogs. onCreate seeds them and the wheel listeners
     * overwrite them, and the text fields only receive them when Return is pressed in a dialog.
     * programNameString is used only to seed the name field.
     */
    String                      programNameString = "", tpdString = "", directionString = "", delayString = "";
    /**
     * Each dialog is built once by its setup*NumberPicker method and reused every time its field
     * is clicked. It keeps its picker view, so the wheel positions carry over from one opening to
     * the next.
     */
    AlertDialog                 tpdAlertDialog;
    AlertDialog                 directionAlertDialog;
    AlertDialog                 delayAlertDialog;

    private static final int LIST_ITEM_COUNT = 7;

    /**
     * Must match the value returned by getViewTypeCount, because ListView keeps a separate recycle
     * pool for each view type.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 5;
    // LIST_ITEM_TYPE range should be integer within [0, LIST_ITEM_TYPE_COUNT-1]
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD = 1;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER = 2;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER = 3;
    private static final int LIST_ITEM_TYPE_FOOTER = 4;

    private ListView            listView;
    /**
     * getCount reports this row count. Positions 0 to 6 are, in order: name, name footer, TPD, TPD
     * footer, direction, delay, and delay footer.
     */
    private static int          C_maxRow = 7;
    private MyCustomAdapter     mAdapter;
    /**
     * onCreate reads these from dimension resources and applies them to labels, fields and footers
     * through setTextSize with COMPLEX_UNIT_DIP.
     */
    private static float        textSize = 0, editTextSize = 0, footerTextSize = 0;
    private static final int    C_tpd_editText_MaxLength = 4;
    /**
     * An InputFilter applies this length limit to the name field, matching the footer text.
     * LengthFilter truncates longer typed or pasted input to 7 characters.
     */
    private static final int    C_name_editText_MaxLength = 7;
    private static int          C_previousViewFocus_Unknow = -1;
    /**
     * Set to the list position when the name field gains focus, and stays at -1 until that
     * happens.
     */
    int                         previousViewFocus = C_previousViewFocus_Unknow;
    /**
     * The setup*Section methods assign these from the activity layout, and getViewHelper reassigns
     * them whenever the adapter binds a row. They therefore point at whichever views were assigned
     * last, and updateVariable reads its values from those views.
     */
    KeyboardEditText            editText_ProgramName, editText_TPD, editText_Direction, editText_Delay;
    TextView                    editRotation2_textView, editRotation2_textView2, editRotation2_textView3, editRotation2_textView4;
    TextView                    editRotationFooter_textView, editRotationFooter_textView2;

    /**
     * updateVariable fills these with a snapshot of the four field texts. The values are then sent
     * to the device and returned in the result intent by prepareSegue. Until updateVariable runs
     * they are empty strings.
     */
    private String              savedRotationProgramName = "";
    private String              savedTpd = "";
    private String              savedDirection = "";
    private String              savedDelay = "";

    /**
     * Attached to each row as its tag. getView creates a new holder on every call rather than
     * reading the old one back.
     */
    public static class ViewHolder
    {
        public TextView textView;
    }



    /**
     * Adapter for the seven-row form. Each position has a fixed layout type, and getView hands the
     * label text, colours and field wiring for a row to getViewHelper.
     */
    private class MyCustomAdapter extends BaseAdapter
    {
        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        /**
         * Stores a string and refreshes the list. getCount and getView ignore these strings; only
         * getItem returns them.
         */
        public void addItem(final String item)
        {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * Always reports C_maxRow, however many items addItem has stored.
         */
        @Override
        public int getCount() {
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
            // Maps fixed positions to layouts: 0 is name, 2 is TPD, 4 is direction and 5 is delay.
            // Every other position falls to the default, which here means 1, 3 and 6 are footers.
            int type = LIST_ITEM_TYPE_FOOTER;

            switch (position)
            {
                case 0:
                {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD;
                }
                break;

                case 2:
                {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD;
                }
                break;

                case 4:
                {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER;
                }
                break;

                case 5:
                {
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER;
                }
                break;

                default:
                {
                    type = LIST_ITEM_TYPE_FOOTER;
                }
                break;
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        public MyCustomAdapter(){
            // Uses the enclosing activity's getSystemService to obtain the inflater that getView
            // uses for every row layout.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Because the type depends only on the position, the recycled convertView ListView
            // supplies always comes from the same type pool, so an inflated layout is reused only
            // for rows of its own kind.
            int type = getItemViewType(position);
            ViewHolder holder = new ViewHolder();
            switch(type)
            {
            	// Label = Name, EditText Type = English Keyboard
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_KEYBOARD:
                {
                    // A view is inflated only when there is nothing to recycle. In both cases
                    // getViewHelper then re-applies the text, colours and listeners, because a
                    // recycled row still carries whatever an earlier bind left on it.
                    if (convertView == null)
                    {
                        // Inflated without a parent, so the layout parameters declared on the row
                        // XML root are not resolved against the list.
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text, null);
                    }

                    holder.textView = getViewHelper(position, convertView, MyCustomAdapter.this);
                }
                break;

                // Label = TPD, EditText Type = Number Pad
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMPAD:
                {
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text2, null);
                    }

                    holder.textView = getViewHelper(position, convertView, MyCustomAdapter.this);
                }
                break;

                // Label = Direction, EditText Type = English Spinner
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__ENGLISH_SPINNER:
                {
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text3, null);
                    }

                    holder.textView = getViewHelper(position, convertView, MyCustomAdapter.this);
                }
                break;

                // Label = Delay in Hours, EditText Type = Number Spinner (0 ~ 255) Hours
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__NUMBER_SPINNER:
                {
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_label_with_edit_text4, null);
                    }

                    holder.textView = getViewHelper(position, convertView, MyCustomAdapter.this);
                }
                break;

                case LIST_ITEM_TYPE_FOOTER:
                {
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    }

                    holder.textView = getViewHelper(position, convertView, MyCustomAdapter.this);
                }
                break;
            }



            // The tag is overwritten on every bind, and nothing in this class reads it back.
            convertView.setTag(holder);

            return convertView;
        }//getView

    }//MyCustomAdapter

    // Return string representation of tpd given the position of all Number Pickers
    public String getTpdString(int numberPicker3_Position, int numberPicker2_Position, int numberPicker1_Position, int numberPicker0_Position)
    {
        // Builds decimal text from four digits, most significant first, skipping leading zeros.
        // For example, (0,1,2,3) gives "123", (1,9,9,9) gives "1999", and (0,0,0,7) gives "7".
        String result = "";
        // The first two branches both return only the last digit, so an all-zero entry gives "0"
        // rather than an empty string.
        if (numberPicker3_Position == 0 && numberPicker2_Position == 0 && numberPicker1_Position == 0  && numberPicker0_Position == 0)
        {
            result = "" + numberPicker0_Position;
        }
        else if(numberPicker3_Position == 0 && numberPicker2_Position == 0 && numberPicker1_Position == 0)
        {
            result = "" + numberPicker0_Position;
        }
        else if(numberPicker3_Position == 0 && numberPicker2_Position == 0)
        {
            result = "" + numberPicker1_Position + numberPicker0_Position;
        }
        else if (numberPicker3_Position == 0)
        {
            // Zeros are dropped only before the first non-zero digit. For example, (0,1,0,5)
            // reaches this branch and gives "105", keeping the inner zero.
            result = "" + numberPicker2_Position + numberPicker1_Position + numberPicker0_Position;
        }
        else
        {
            result = "" + numberPicker3_Position + numberPicker2_Position + numberPicker1_Position + numberPicker0_Position;
        }

        return result;
    }

    // Return string representation of delay given the position of all Number Pickers
    public String getDelayString(int numberPicker2_Position, int numberPicker1_Position, int numberPicker0_Position)
    {
        // Follows the same leading-zero rule as getTpdString for three digits, then caps the
        // result at 255. For example, (0,4,2) gives "42", and (2,9,9) builds "299" but returns
        // "255".
        String result = "";
        if (numberPicker2_Position == 0 && numberPicker1_Position == 0 && numberPicker0_Position == 0)
        {
            result = "" + numberPicker0_Position;
        }
        else if(numberPicker2_Position == 0 && numberPicker1_Position == 0)
        {
            result = "" + numberPicker0_Position;
        }
        else if(numberPicker2_Position == 0)
        {
            result = "" + numberPicker1_Position + numberPicker0_Position;
        }
        else
        {
            result = "" + numberPicker2_Position + numberPicker1_Position + numberPicker0_Position;
        }

        // Parses the built text back to an integer only to compare it with 255. Below the cap, the
        // text is returned exactly as built.
        int intResult = Integer.valueOf(result);
        if (intResult > 255)
        {
            result = "255";
        }
        return result;
    }

    /**
     * Builds the direction dialog: a three-position wheel labelled by
     * Message.C_Direction_String_Array, starting at the stored direction index. directionString
     * changes only when the wheel moves, so returning without moving it keeps the label that
     * onCreate set.
     */
    public void setupDirectionNumberPicker(){
        // The stored direction must be a decimal integer or parseInt throws NumberFormatException.
        // The picker range is 0 to 2, one position per label.
        final int directionIndex = Integer.parseInt(WinderSettingContent.direction);
        View alertView = getLayoutInflater().inflate(R.layout.direction_number_picker, null);
        final android.widget.NumberPicker directionNumberPicker = (android.widget.NumberPicker) alertView.findViewById(R.id.direction_number_picker0);
        directionNumberPicker.setMinValue(0);
        directionNumberPicker.setMaxValue(2);
        directionNumberPicker.setDisplayedValues(Message.C_Direction_String_Array);
        // No wrapping, so scrolling stops at the first and last direction instead of cycling
        // round.
        directionNumberPicker.setWrapSelectorWheel(false);
        directionNumberPicker.setValue(directionIndex);

        directionNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker0_TPD: " + newVal);
                // Takes the label at the new index from the picker's displayed values, which is
                // the same array onCreate used to seed directionString.
                directionString = directionNumberPicker.getDisplayedValues()[newVal];
            }
        });
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setView(alertView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleDirectionAlertDialogOK();
                    }
                });

        // Created now but shown only when the direction field is clicked. Its Return button writes
        // directionString into that field.
        directionAlertDialog = alertBuilder.create();
        directionAlertDialog.setTitle("Direction:");
        // Tapping outside the dialog does not close it.
        directionAlertDialog.setCanceledOnTouchOutside(false);
        directionAlertDialog.hide();
        // NOTE: we need set this, so that keyboard doesn't get pop-up when alert dialog is shown
        directionAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Splits the current tpdString into four digit wheels and gives each wheel a listener that
     * rebuilds tpdString from all four positions through getTpdString.
     */
    public void setupTpdNumberPicker()
    {
        // tpdString must already hold a decimal integer, which onCreate copies from
        // WinderSettingContent.tpd. Empty or non-numeric text makes parseInt throw.
        final int tpdValue = Integer.parseInt(tpdString);
        // Splits the value into digits, thousands first. For example, 1234 gives 1, 2, 3 and 4,
        // and 57 gives 0, 0, 5 and 7.
        final int numberPicker3_Value = tpdValue / 1000;
        final int numberPicker2_Value = tpdValue % 1000 / 100;
        final int numberPicker1_Value = tpdValue % 1000 % 100 / 10;
        final int numberPicker0_Value = tpdValue % 1000 % 100 % 10;

        View alertView = getLayoutInflater().inflate(R.layout.tpd_number_picker, null);
        final android.widget.NumberPicker numberPicker0_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.tpd_number_picker0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(numberPicker0_Value);

        final android.widget.NumberPicker numberPicker1_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.tpd_number_picker1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(numberPicker1_Value);

        final android.widget.NumberPicker numberPicker2_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.tpd_number_picker2);
        numberPicker2_TPD.setMinValue(0);
        numberPicker2_TPD.setMaxValue(9);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(numberPicker2_Value);

        final android.widget.NumberPicker numberPicker3_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.tpd_number_picker3);
        numberPicker3_TPD.setMinValue(0);
        // The thousands wheel spans only 0 and 1, so the dialog can express at most 1999, which
        // matches the TPD footer.
        numberPicker3_TPD.setMaxValue(1);
        numberPicker3_TPD.setWrapSelectorWheel(true);
        numberPicker3_TPD.setValue(numberPicker3_Value);

        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker0_TPD: " + newVal);
                // Each listener passes its own newVal and reads the other three wheels, so
                // tpdString reflects all four current positions. The TPD field itself changes only
                // when Return is pressed.
                tpdString = getTpdString(numberPicker3_TPD.getValue(), numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), newVal);
            }
        });

        numberPicker1_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker1_TPD: " + newVal);
                tpdString = getTpdString(numberPicker3_TPD.getValue(), numberPicker2_TPD.getValue(), newVal, numberPicker0_TPD.getValue());
            }
        });

        numberPicker2_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker2_TPD: " + newVal);
                tpdString = getTpdString(numberPicker3_TPD.getValue(), newVal, numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());
            }
        });

        numberPicker3_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker3_TPD: " + newVal);
                tpdString = getTpdString(newVal, numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());
            }
        });



        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setView(alertView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleAlertDialogOK();
                    }
                });

        // Created now but shown only when the TPD field is clicked. Return writes tpdString into
        // the field through handleAlertDialogOK.
        tpdAlertDialog = alertBuilder.create();
        tpdAlertDialog.setTitle("TPD:");
        tpdAlertDialog.setCanceledOnTouchOutside(false);
        // hide is called before the dialog is first shown, so it starts out not visible until a
        // field click calls show.
        tpdAlertDialog.hide();
        // NOTE: we need set this, so that keyboard doesn't get pop-up when alert dialog is shown
        tpdAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Follows the same pattern as the TPD dialog, but with three digits and a cap of 255. Every
     * wheel change rebuilds delayString, and when the result is capped to "255" the wheels are
     * moved to 2, 5, 5 so they show the stored value.
     */
    public void setupDelayNumberPicker(){
        // delayString must parse as an integer, and 123 splits into 1, 2 and 3. The hundreds wheel
        // spans 0 to 2, so the wheels can read up to 299 before the cap applies.
        final int delayValue = Integer.parseInt(delayString);
        final int numberPicker2_Value = delayValue / 100;
        final int numberPicker1_Value = delayValue % 100 / 10;
        final int numberPicker0_Value = delayValue % 100 % 10;

        View alertView = getLayoutInflater().inflate(R.layout.delay_number_picker, null);
        final android.widget.NumberPicker numberPicker0_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.delay_number_picker0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(numberPicker0_Value);

        final android.widget.NumberPicker numberPicker1_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.delay_number_picker1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(numberPicker1_Value);

        final android.widget.NumberPicker numberPicker2_TPD = (android.widget.NumberPicker) alertView.findViewById(R.id.delay_number_picker2);
        numberPicker2_TPD.setMinValue(0);
        numberPicker2_TPD.setMaxValue(2);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(numberPicker2_Value);


        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker0_TPD: " + newVal);

                // For example, with the hundreds and tens wheels at 2 and 5, moving the units
                // wheel to 9 builds 259. getDelayString returns "255", and all three wheels are
                // reset to 2, 5, 5.
                delayString = getDelayString(numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), newVal);
                if (delayString.compareTo("255") == 0)
                {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }
        });

        numberPicker1_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker1_TPD: " + newVal);

                delayString = getDelayString(numberPicker2_TPD.getValue(), newVal, numberPicker0_TPD.getValue());
                // The same cap-and-reset applies when the tens wheel moves. For example, 2 with
                // tens at 6 builds 26x, which is capped.
                if (delayString.compareTo("255") == 0)
                {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }
        });

        numberPicker2_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                Log.d("DEBUG", "result = " + "current numberPicker2_TPD: " + newVal);

                delayString = getDelayString(newVal, numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue());
                // Moving the hundreds wheel to 2 while tens and units read 9 and 9 gives 299,
                // which is capped to 255 the same way.
                if (delayString.compareTo("255") == 0)
                {
                    numberPicker2_TPD.setValue(2);
                    numberPicker1_TPD.setValue(5);
                    numberPicker0_TPD.setValue(5);
                }
            }
        });

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setView(alertView)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleDelayAlertDialogOK();
                    }
                });
        // Shown only from the delay field's click listener. Return passes delayString through
        // handleDelayAlertDialogOK before it reaches the field.
        delayAlertDialog = alertBuilder.create();
        delayAlertDialog.setTitle("Delay:");
        delayAlertDialog.setCanceledOnTouchOutside(false);
        delayAlertDialog.hide();
        // NOTE: we need set this, so that keyboard doesn't get pop-up when alert dialog is shown
        delayAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The working strings must be seeded before the picker setups parse them, and the dialogs
        // must exist before any field can be tapped. The about panel must be looked up before
        // showAboutPage uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_rotation2);


        // Casts the application object to BluetoothConnectionManager, so the app's application
        // class must be that type or the cast throws ClassCastException.
        bluetoothConnection = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        programNameString   = WinderSettingContent.rotationProgramName;
        tpdString           = WinderSettingContent.tpd;
        // Direction is stored as an index string and turned into its display label here.
        // setupDirectionNumberPicker parses the same stored value to get its starting wheel
        // position.
        directionString     = Message.C_Direction_String_Array[Integer.parseInt(WinderSettingContent.direction)];
        delayString         = WinderSettingContent.delay;

        // The screen size is only written to the log. Text sizes come from the dimension resources
        // below.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        //
        // Get Label and EditText size based on device screen
        //
        textSize = getApplicationContext().getResources().getDimension(R.dimen.editRotation2_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.editRotation2_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.editRotation2_footerTextSize);


        //
        // Setup all Number pickers
        //
        setupTpdNumberPicker();
        // The direction and delay dialogs are built in the same way, and each keeps the working
        // string for its own field.
        setupDirectionNumberPicker();
        setupDelayNumberPicker();


        //
        // Setup sections
        //
        setupProgramNameSection();

        // The name section does not open a dialog, and its field is seeded only while it is still
        // empty.
        setupTpdSection();

        setupDirectionSection();

        setupDelaySection();


        // Assigns the three button fields, which setAllButtonOnClickListener and the setTextSize
        // calls below depend on.
        createButton();
        setAllButtonOnClickListener();

        ((TextView) findViewById(R.id.editRotation2_toolbar_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation2_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation2_toolbar_buttonTextSize));
        loadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation2_buttonTextSize));


        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_edit_rotation_background_image_view);
        // Loads the background drawable scaled to fill the view, centre-cropped, and without the
        // fade-in animation.
        Picasso.get().load(R.drawable.background_7).placeholder(R.drawable.background_7).fit().centerCrop().noFade().into(mainBackgroundImageView);

        setupAboutPage();
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.bluetoothScan_linearLayout_about);
        // Setting the flag to true makes the panel start hidden, and the about button then toggles
        // it from that state.
        displayAboutPageflag  = true;
        showAboutPage(displayAboutPageflag);
    }

    @Override
    public void onBackPressed() {
        // Ignore the system back button
    }

    public void showAboutPage(boolean displayAboutPageflag){
        // The parameter hides the field of the same name, so this applies the value passed in and
        // does not read or change the field. True hides the panel and sets the collapsed glyph;
        // false shows it.
        if(displayAboutPageflag)
        {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else
        {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel's heading and value text views, and wires the three contact entries to
     * Utils helpers that are given the application context.
     */
    public void setupAboutPage(){
        TextView tv = (TextView) findViewById(R.id.textView_email_heading);
        tv.setText("EAMIL:");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv = (TextView) findViewById(R.id.textView_email);
        tv.setText("contact@winder.example");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        tv = (TextView) findViewById(R.id.textView_phone_heading);
        tv.setText("CALL:");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv = (TextView) findViewById(R.id.textView_phone);
        tv.setText("+1 555 010 0000");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        tv = (TextView) findViewById(R.id.textView_website_heading);
        tv.setText("VISIT:");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv = (TextView) findViewById(R.id.textView_website);
        tv.setText("winder.example");

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        tv = (TextView) findViewById(R.id.textView_version);
        tv.setText("APP Ver: 1.2.4");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        tv = (TextView) findViewById(R.id.textView_serial_number);
        // The serial line is the two stored parts joined directly after a "0x" prefix, with no
        // separator between them.
        tv.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        tv = (TextView) findViewById(R.id.textView_firmware_version);
        // Shows the firmware text held in WinderMessage at the time the screen is created. It is
        // not refreshed later.
        tv.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    private void handleAlertDialogOK()
    {
        // Dialog button callbacks already run on the UI thread, and there runOnUiThread executes
        // the action at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                editText_TPD.setText(tpdString);
            }
        });
    }

    private void handleDirectionAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Writes whichever label the wheel last reported, or the starting label if the
                // wheel never moved.
                editText_Direction.setText(directionString);
            }
        });
    }

    private void handleDelayAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (delayString == "")
                {
                    delayString = "0";
                }

                // Integer.valueOf throws NumberFormatException on non-numeric text. The delay
                // listeners produce only digit strings, already capped at 255, so this check
                // repeats the cap.
                if (Integer.valueOf(delayString) > 255)
                {
                    delayString = "255";
                }

                editText_Delay.setText(delayString);
            }
        });
    }

    /**
     * Binds the name label and field from the activity layout, seeds the field from
     * programNameString only if it is empty, and limits its length. Unlike the other fields, it
     * keeps a normal keyboard.
     */
    public void setupProgramNameSection()
    {
        // Setup TextView
        editRotation2_textView = (TextView) findViewById(R.id.edit_rotation_text_view);
        editRotation2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Setup keyboard editText
        editText_ProgramName = (KeyboardEditText) findViewById(R.id.edit_rotation_edit_text);
        editText_ProgramName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        // Only set edit text to default value once
        if (editText_ProgramName.getText().length() == 0) {
            editText_ProgramName.setText(programNameString);
        }

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(C_name_editText_MaxLength);
        // setFilters replaces any filters already on the field, so after this the length filter is
        // its only filter.
        editText_ProgramName.setFilters(FilterArray);

        editRotationFooter_textView = (TextView) findViewById(R.id.edit_rotation_footer_text_view);
        editRotationFooter_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * Binds the TPD label and field. The field accepts no keyboard input and opens tpdAlertDialog
     * when clicked.
     */
    public void setupTpdSection()
    {
        // Setup TextView
        editRotation2_textView2 = (TextView) findViewById(R.id.edit_rotation_text_view2);
        editRotation2_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Setup keyboard editText
        editText_TPD = (KeyboardEditText) findViewById(R.id.edit_rotation_edit_text2);
        editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        // Disable keyboard
        editText_TPD.setInputType(InputType.TYPE_NULL);
        // This click listener is reached through performClick in the touch listener below, because
        // that listener consumes every touch event.
        editText_TPD.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                tpdAlertDialog.show();
            }
        });

        editText_TPD.setText(tpdString);


        // ACTION_DOWN makes the field focusable and focused, and ACTION_UP calls performClick to
        // open the dialog. Returning true for every event stops the default EditText handling from
        // opening the keyboard.
        editText_TPD.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_TPD.setFocusable(true);
                        editText_TPD.requestFocus();
                    }

                    break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    {
                        // User released the touch
                        view.performClick();
                    }

                    break;

                    default:
                        break;
                }

                // return true so that it does not pop-up keyboard
                return true;
            }
        });


        // The TPD footer gets the same size as the name footer, taken from footerTextSize.
        editRotationFooter_textView2 = (TextView) findViewById(R.id.edit_rotation_footer_text_view2);
        editRotationFooter_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }


    /**
     * Uses the same wiring as the TPD section but opens directionAlertDialog and shows
     * directionString. No footer view is set up for this section.
     */
    public void setupDirectionSection(){
        // Setup TextView
        editRotation2_textView3 = (TextView) findViewById(R.id.edit_rotation_text_view3);
        editRotation2_textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Setup keyboard editText
        editText_Direction = (KeyboardEditText) findViewById(R.id.edit_rotation_edit_text3);
        editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        // Disable keyboard
        editText_Direction.setInputType(InputType.TYPE_NULL);
        editText_Direction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                directionAlertDialog.show();
            }
        });

        editText_Direction.setText(directionString);


        editText_Direction.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_Direction.setFocusable(true);
                        editText_Direction.requestFocus();
                    }

                    break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    {
                        // User released the touch
                        view.performClick();
                    }

                    break;

                    default:
                        break;
                }

                // return true so that it does not pop-up keyboard
                return true;
            }
        });
    }


    /**
     * Uses the same wiring again, opening delayAlertDialog and showing delayString. No footer view
     * is set up here either.
     */
    public void setupDelaySection(){
        // Setup TextView
        editRotation2_textView4 = (TextView) findViewById(R.id.edit_rotation_text_view4);
        editRotation2_textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Setup keyboard editText
        editText_Delay = (KeyboardEditText) findViewById(R.id.edit_rotation_edit_text4);
        editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        // Disable keyboard
        editText_Delay.setInputType(InputType.TYPE_NULL);
        editText_Delay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                delayAlertDialog.show();
            }
        });

        editText_Delay.setText(delayString);


        editText_Delay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_Delay.setFocusable(true);
                        editText_Delay.requestFocus();
                    }

                    break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    {
                        // User released the touch
                        view.performClick();
                    }

                    break;

                    default:
                        break;
                }

                // return true so that it does not pop-up keyboard
                return true;
            }
        });
    }

    public TextView getViewHelper(final int position, View convertView, MyCustomAdapter myCustomAdapter)
    {
        // Fills one list row for MyCustomAdapter according to its position. It sets the label or
        // footer text, size and colours, and for field rows it reassigns the matching editText_*
        // field to the row's view and rewires it. Returns that label or footer view, or null for a
        // position outside 0 to 6.
        TextView ret = null;

        switch (position)
        {
            // Label = Name
            case (0):
            {
                ret = (TextView) convertView.findViewById(R.id.edit_rotation_text_view);
                ret.setText("Name:");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                ret.setTextColor(Color.BLACK);
                // Field rows get a white background with black labels, while footer rows use grey
                // with white text, so the two kinds stand apart.
                convertView.setBackgroundColor(Color.WHITE);


                editText_ProgramName = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text);
                editText_ProgramName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Only set edit text to default value once
                if (editText_ProgramName.getText().length() == 0)
                {
                    // A recycled row that already has text keeps it, so only an empty field is
                    // given the starting name.
                    editText_ProgramName.setText(programNameString);
                }

                // On gaining focus, records this row's position in previousViewFocus; on losing
                // focus, clears focus from the field.
                editText_ProgramName.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // gained focus
                            previousViewFocus = position;
                            Log.d("DEBUG", "previousViewFocus: " + previousViewFocus);
                        } else {
                            // lost focus
                            Log.d("DEBUG", "previousViewFocus: lost focus");
                            editText_ProgramName.clearFocus();
                        }
                    }
                });



                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(C_name_editText_MaxLength);
                editText_ProgramName.setFilters(FilterArray);
            }
            break;

            // Footer "Name can only be 7 Characters or less."
            case (1):
            {
                // Every footer row looks up the same text view id, because all three footers
                // inflate the same footer layout.
                ret = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                ret.setText("Name can only be 7 Characters or less.");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                ret.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
            }
            break;

            // Label = TPD
            case (2):
            {
                ret = (TextView) convertView.findViewById(R.id.edit_rotation_text_view2);
                ret.setText("TPD:");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                ret.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                // Setup keyboard editText
                editText_TPD = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text2);
                editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Disable keyboard
                editText_TPD.setInputType(InputType.TYPE_NULL);
                // Unlike setupTpdSection, no touch listener is attached to this row's field, so
                // only this click listener opens the dialog.
                editText_TPD.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        tpdAlertDialog.show();
                    }
                });

                // Shows the current working string. A TPD change made on the wheels but not
                // confirmed with Return appears here the next time the row is bound.
                editText_TPD.setText(tpdString);
            }
            break;

            // Footer = "TPD = turns per day, which cannot be more than 1999."
            case (3):
            {
                ret = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                ret.setText("TPD = turns per day, whcih cannot be more than 1999.");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                ret.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
            }
            break;

            // Label = Direction
            case (4):
            {
                ret = (TextView) convertView.findViewById(R.id.edit_rotation_text_view3);
                ret.setText("Direction:");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                ret.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

               // Setup keyboard editText
                editText_Direction = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text3);
                editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Disable keyboard
                editText_Direction.setInputType(InputType.TYPE_NULL);
                editText_Direction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        directionAlertDialog.show();
                    }
                });

                // As with TPD, the row shows the working directionString, not a saved value.
                editText_Direction.setText(directionString);
            }
            break;

            // Label = Delay (in Hours)
            case (5):
            {
                ret = (TextView) convertView.findViewById(R.id.edit_rotation_text_view4);
                ret.setText("Delay (in Hours):");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                ret.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                // Setup keyboard editText
                editText_Delay = (KeyboardEditText) convertView.findViewById(R.id.edit_rotation_edit_text4);
                editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // Disable keyboard
                editText_Delay.setInputType(InputType.TYPE_NULL);
                editText_Delay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        delayAlertDialog.show();
                    }
                });

                // As with the other picker rows, the row shows the working delayString.
                editText_Delay.setText(delayString);
           }
            break;

            // Footer = "Delay cannot be more than 255 hours."
            case (6):
            {
                ret = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                ret.setText("Delay cannot be more than 255 hours.");
                ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                ret.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
            }
            break;
        }

        return ret;
    }

    /**
     * All four values are read from their fields. The picker fields only change when Return is
     * pressed in their dialog. The direction is interned, because cmd_WinderSetProgram compares
     * it with the Message constants by identity. This must run before
     * cmd_WinderSetProgram, which reads the saved values.
     */
    public void updateVariable(){
        savedTpd = editText_TPD.getText().toString();
        savedDelay = editText_Delay.getText().toString();
        savedDirection = editText_Direction.getText().toString().intern();
        savedRotationProgramName = editText_ProgramName.getText().toString();
    }

    public void prepareSegue(){
        // Packs the four saved values into the result under keys named after their fields, sets
        // RESULT_OK and closes the screen. updateVariable must run first, or the result carries
        // empty strings.
        Intent intent = new Intent();
        intent.putExtra("savedTpd", savedTpd);
        intent.putExtra("savedDelay", savedDelay);
        intent.putExtra("savedDirection", savedDirection);
        intent.putExtra("savedRotationProgramName", savedRotationProgramName);

        setResult(RESULT_OK, intent);
        finish();
    }

    public void createButton(){
        // Looks up the load button and the two toolbar buttons. Only the about button's text size
        // is set here; onCreate sizes the other two.
        loadButton =  (Button) findViewById(R.id.editRotation2_load_button);
        backButton =  (Button) findViewById(R.id.editRotation2_toolbar_back_button);
        aboutButton =  (Button) findViewById(R.id.editRotation2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editRotation2_toolbar_buttonTextSize));
    }

    public void setAllButtonOnClickListener(){
        aboutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Flips the flag and applies it, so each press alternates the about panel between
                // hidden and shown.
                displayAboutPageflag  = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Returns an empty intent with RESULT_CANCELED, so the caller receives none of the
                // edited values and nothing is sent.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The option list cannot be dismissed by cancelling. It closes only when one of
                // the three entries or the Cancel button is chosen.
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditRotationActivity2.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EditRotationActivity2.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Stop and Load");
                arrayAdapter.add("Load and Start");
                arrayAdapter.add("Load and Start with Delay");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        Log.d("DEBUG", "which: " + which);

                        // which is the index in the adapter. Entry 0 sends flags false and false,
                        // entry 1 sends true and false, and entry 2 sends true and true. In each
                        // case updateVariable must run before the send and prepareSegue, because
                        // both read the saved fields.
                        switch (which)
                        {
                            case 0: {
                                Log.d("DEBUG", "Stop and Load");
                                updateVariable();
                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic,
                                        passcode, false, false, savedTpd, savedDelay, savedDirection, savedRotationProgramName,
                                        WinderSettingContent.isSingleMaster);
                                prepareSegue();
                            }
                            break;

                            case 1: {
                                Log.d("DEBUG", "Load and Start");
                                updateVariable();
                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic,
                                        passcode, true, false, savedTpd, savedDelay, savedDirection, savedRotationProgramName,
                                        WinderSettingContent.isSingleMaster);
                                prepareSegue();
                            }
                            break;

                            case 2: {
                                Log.d("DEBUG", "Load and Start with Delay");
                                updateVariable();
                                BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic,
                                        passcode, true, true, savedTpd, savedDelay, savedDirection, savedRotationProgramName,
                                        WinderSettingContent.isSingleMaster);
                                prepareSegue();
                            }
                            break;

                            default:
                                break;
                        }
                    }
                });

                // Cancel only dismisses the option list; nothing is saved or sent.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });


                builder.show();
            }
        });
    }

    /**
     * Runs the normal dispatch first. Then, if the view focused before the event was an EditText,
     * it hides the soft keyboard when the touch ends outside the view focused after dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // All touch events will trigger this
        View view1 = getCurrentFocus();
        Log.d("DEBUG","dispatchTouchEvent: " + view1.toString());

        boolean ret = super.dispatchTouchEvent(event);

        if (view1 instanceof EditText)
        {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For
            // example, for a view at screen x 100 with left 20 and right 220, a touch at raw x 350
            // gives x = 350 + 20 - 100 = 270, which is at or beyond right, so the touch counts as
            // outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the soft keyboard when the touch is released outside the focused EditText
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) )
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Passes the token of the window's current focus to the input method manager,
                // which closes the keyboard for that window.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

        }

        return ret;
    }

}
