/*
 * Lets the user switch i-Mode on or off and pick three times of day (50% time, off time, on time),
 * then returns the choices to the calling activity as a result. onCreate copies the incoming
 * extras into two sets of fields. The received values seed each time picker. The working copies
 * are overwritten by the pickers and returned on save. A ListView backed by MyCustomAdapter shows
 * eight rows built by getViewHelper, but only the switch row while the switch is off, and toggling
 * the switch refreshes the adapter so the other rows appear or vanish. The toolbar Save button
 * returns RESULT_OK after a confirm dialog, Back returns RESULT_CANCELED, and the system back key
 * is ignored.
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
import android.text.InputType;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

public class IModeSettingActivity extends AppCompatActivity {

    /**
     * Label text size for the switch and time rows, read from resources in onCreate and applied by
     * getViewHelper; static, so it is shared by every instance and holds no value until onCreate
     * has run once.
     */
    private static float textSize;
    /**
     * Text size for the time field in rows 2, 4 and 6, loaded in onCreate like the label size.
     */
    private static float editTextSize;
    /**
     * Text size for the grey explanation rows at odd positions, loaded in onCreate.
     */
    private static float footerTextSize;
    /**
     * Live switch state: getCount reads it to choose how many rows to show, and the save path
     * returns it; it starts as the received flag.
     */
    private boolean imodeSwitchOn;
    SwitchCompat imodeSwitchCompat;
    Button saveButton, backButton;
    private MyCustomAdapter mAdapter;
    private ListView listView;
    /**
     * Number of placeholder strings put into the adapter; getItem indexes into them, so it needs
     * to stay at least C_maxRow.
     */
    private final static int LIST_ITEM_COUNT = 8;
    /**
     * Rows shown while the switch is on: all eight positions that getViewHelper and
     * getItemViewType handle.
     */
    private static int C_maxRow = 8;
    /**
     * Rows shown while the switch is off: only position 0, the switch row itself.
     */
    private static int C_minRow = 1;
    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to
     * LIST_ITEM_TYPE_COUNT - 1 because ListView uses them to choose which recycled view to hand
     * back.
     */
    private final static int LIST_ITEM_TYPE_LABEL_WITH_SWITCH   = 0;
    private final static int LIST_ITEM_TYPE_LABEL_EDIT_TEXT     = 1;
    private final static int LIST_ITEM_TYPE_FOOTER              = 2;
    private final static int LIST_ITEM_TYPE_COUNT               = 3;
    /**
     * Length limit applied through an InputFilter to the TextView that getViewHelper returns for
     * each time row.
     */
    private final static int C_editText_MaxLength      =     10;

    /**
     * Values received from the caller; the three time pickers use the hour and minute fields below
     * as their starting time.
     */
    private boolean iModeOnOffFlag = false;
    private int fiftyPerecent_hour = 0;
    private int fiftyPerecent_minute = 0;
    private int onTime_hour = 0;
    private int onTime_minute = 0;
    private int offTime_hour = 0;
    private int offTime_minute = 0;

    /**
     * Working copies returned on save; seeded from the received values in onCreate and overwritten
     * in 24-hour form by each picker's onTimeSet.
     */
    private int setFiftyPerecentHour = 0;
    private int setFiftyPerecentMinute = 0;
    private int setOnTimeHour = 0;
    private int setOnTimeMinute = 0;
    private int setOffTimeHour = 0;
    private int setOffTimeMinute = 0;
    /**
     * Zero-padded minute text shared as scratch space by the three onTimeSet callbacks.
     */
    private String minuteString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imode_setting);

        Intent intent = getIntent();
        // Missing extras default to off and 00:00, which createTimeString shows as 12:00 AM.
        iModeOnOffFlag = intent.getBooleanExtra("iModeOnOffFlag", false);
        fiftyPerecent_hour = getIntent().getIntExtra("fiftyPerecent_hour", 0);
        fiftyPerecent_minute = getIntent().getIntExtra("fiftyPerecent_minute", 0);
        onTime_hour = getIntent().getIntExtra("onTime_hour", 0);
        onTime_minute = getIntent().getIntExtra("onTime_minute", 0);
        offTime_hour = getIntent().getIntExtra("offTime_hour", 0);
        offTime_minute = getIntent().getIntExtra("offTime_minute", 0);
        // Working copies start equal to the received values, so Save with no edits returns exactly
        // what came in; this must happen before the adapter is attached, since getView reads them.
        setFiftyPerecentHour = fiftyPerecent_hour;
        setFiftyPerecentMinute = fiftyPerecent_minute;
        setOnTimeHour = onTime_hour;
        setOnTimeMinute = onTime_minute;
        setOffTimeHour = offTime_hour;
        setOffTimeMinute = offTime_minute;
        imodeSwitchOn = iModeOnOffFlag;

        // Sizes are loaded before the list is attached because getViewHelper applies them as rows
        // are built.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.iModeSetting_footerTextSize);

        // create the adapter to convert the array to views
        mAdapter = new MyCustomAdapter();
        // add Items to the adapter from the arraylist
        for (int i = 0; i < LIST_ITEM_COUNT; ++i) {
            // Placeholder data only: row content comes from getViewHelper by position, and each
            // addItem call also notifies the adapter.
            mAdapter.addItem("item #" + i);
        }

        listView = (ListView) findViewById(R.id.imode_list);
        listView.setAdapter(mAdapter);

        // The buttons must be looked up before listeners are attached and before their text size
        // is set below, or those calls hit null fields.
        creatButton();
        setAllButtonOnClickListener(); // activate all the buttons

        ///// Setting the font size for the toolbar
        TextView toolbar_title_TextView = (TextView) findViewById(R.id.iModeSetting_toolbar_title); // view for the title of toolbar
        toolbar_title_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting_toolbar_buttonTextSize));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.iModeSetting_toolbar_buttonTextSize));

    }

    public void creatButton() {
        saveButton = (Button) findViewById(R.id.iModeSetting_toolbar_save_button);
        backButton = (Button) findViewById(R.id.iModeSetting_toolbar_back_button);
    }
    public void setAllButtonOnClickListener(){

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers a single list item, Confirm, at index 0, plus a Cancel button;
                // setCancelable(false) also blocks the back key, so the user must choose one of
                // them.
                final AlertDialog.Builder builder = new AlertDialog.Builder(IModeSettingActivity.this);
                builder.setCancelable(false); // outside touch doesnt dismiss the dialog
                builder.setTitle("Choose Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(IModeSettingActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Confirm");
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d("DEBUG", "which: " + which);
                        // Index 0 is the only item. It packs the working values under keys that
                        // differ from the incoming extra names, so the caller must read the iMode_
                        // keys.
                        if (which == 0) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("alertActionIdx", which);
                            returnIntent.putExtra("iMode_OnOffFlag", imodeSwitchOn);
                            returnIntent.putExtra("iMode_50PercentHour", setFiftyPerecentHour);
                            returnIntent.putExtra("iMode_50PercentMinute", setFiftyPerecentMinute);
                            returnIntent.putExtra("iMode_OnHour", setOnTimeHour);
                            returnIntent.putExtra("iMode_OnMinute", setOnTimeMinute);
                            returnIntent.putExtra("iMode_OffHour", setOffTimeHour);
                            returnIntent.putExtra("iMode_OffMinute", setOffTimeMinute);
                            // Hours are returned in 0 to 23 as delivered by the picker; finish
                            // then closes the screen.
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });
                // Empty handler: the button press dismisses the dialog, and the screen stays open
                // with its edits kept.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with no extras, so every edit made on this screen is dropped.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                IModeSettingActivity.this.finish();
            }
        });
    }

    /**
     * Does nothing for a null view; otherwise it hides the soft keyboard attached to that view's
     * window.
     */
    private void hideKeyboard(Context cxt , View v){
        if (v != null){
            InputMethodManager imm = (InputMethodManager)cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Cached on each row through setTag; it holds the TextView that getViewHelper returns for that
     * row.
     */
    public static class ViewHolder {
        public TextView textView;
    }

    // sets up the row at the given position and returns its label
    public TextView getViewHelper(final int pos, View view, final MyCustomAdapter adapter) {

        // Stays null for positions outside 0 to 7, and the caller stores that null in the holder.
        // Each case expects the layout inflated for its view type, so this position-to-case
        // mapping must match getItemViewType.
        TextView tv_temp = null ;
        switch (pos) {
            case 0:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view);
                tv_temp.setText("i-Mode:");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tv_temp.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.BLACK);
                // The field is overwritten whenever row 0 is bound, so it refers to the switch
                // bound most recently.
                imodeSwitchCompat = (SwitchCompat) view.findViewById(R.id.imode_switch);
                // Restores the check from the live state, because a reused row view may still show
                // an earlier state.
                imodeSwitchCompat.setChecked(imodeSwitchOn);
                imodeSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        imodeSwitchOn = isChecked;
                        // Refreshing makes ListView call getCount again. Turning the switch on
                        // shows all eight rows, and turning it off shrinks the list to row 0.
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view_footer);
                tv_temp.setText("i-Mode allows the intensity of the indicator light to be changed at different time periods.");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                tv_temp.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.GRAY);
                break;
            case 2:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view);
                tv_temp.setText("50% Time:");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tv_temp.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
                final EditText fiftyPerecentTime = (EditText) view.findViewById(R.id.imode_edit_text);
                // Shows the working value, so a row that is rebuilt keeps a time picked earlier.
                fiftyPerecentTime.setText(createTimeString(setFiftyPerecentHour, setFiftyPerecentMinute));
                fiftyPerecentTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                // TYPE_NULL keeps the soft keyboard from opening, so the field changes only
                // through the picker.
                fiftyPerecentTime.setInputType(InputType.TYPE_NULL);
                // Final copies for the anonymous listener; the picker opens at the time received
                // from the caller.
                final int tempFiftyPercentHour = fiftyPerecent_hour;
                final int tempFiftyPercentMinute = fiftyPerecent_minute;
                // Toggle to show the clock widget for 50percent Time
                fiftyPerecentTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument, false, makes the picker use a 12-hour clock with
                        // AM/PM.
                        final TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                String[] timeOfDayString = {"AM","PM"};
                                String timeOfDay = timeOfDayString[0];
                                int newHour = 0;
                                newHour = selectedHour;
                                // Converts 24-hour input to 12-hour text. For example, 13:07 gives
                                // newHour 1, minute text 07 and PM, shown as 1:07 PM, while 12:30
                                // keeps hour 12 and is PM.
                                if(selectedHour >= 12 ){
                                    timeOfDay = timeOfDayString[1];
                                }
                                if (selectedHour > 12) {
                                    newHour = selectedHour - 12;
                                }
                                // Stored in 24-hour form, which is the form the save path returns.
                                setFiftyPerecentHour = selectedHour;
                                setFiftyPerecentMinute = selectedMinute;
                                if(selectedMinute < 10){
                                    minuteString = "0" + selectedMinute;
                                }else{
                                    minuteString = "" + selectedMinute;
                                }

                                // Hour 0 is shown as 12, so 0:05 becomes 12:05 AM.
                                if(timeOfDay.compareTo("AM") == 0 && newHour == 0){
                                    newHour = 12;
                                }
                                fiftyPerecentTime.setText((newHour) + ":" + minuteString + " " + timeOfDay);
                            }
                        }, tempFiftyPercentHour, tempFiftyPercentMinute, false);

                        timePickerDialog.setTitle("50% Time:");
                        // TimePickerDialog is itself the click listener, and its positive click
                        // delivers the chosen time to onTimeSet above.
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        // getButton returns a button only after the dialog is shown, so the
                        // negative button is hidden in onShow; that leaves Return as the only way
                        // out.
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button b = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                b.setVisibility(View.GONE);
                            }
                        });

                        // Disable user to press any option outside of the time picker dialog
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                });
                break;
            case 3:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view_footer);
                tv_temp.setText("50% Time is the time from which the indicator light's intensity will be reduced by 50%");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                tv_temp.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.GRAY);
                break;
            case 4:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view);
                tv_temp.setText("Off Time:");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tv_temp.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
                final EditText offTimeEditText = (EditText) view.findViewById(R.id.imode_edit_text);
                // Same flow as the 50% row, but this row reads and writes the off-time fields.
                offTimeEditText.setText(createTimeString(setOffTimeHour, setOffTimeMinute));
                offTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                offTimeEditText.setInputType(InputType.TYPE_NULL);
                final int tempOffTimeHour = offTime_hour;
                final int tempOffTimeMinute = offTime_minute;
                offTimeEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                String[] timeOfDayString = {"AM","PM"};
                                String timeOfDay = timeOfDayString[0];
                                int newHour = 0;
                                newHour = selectedHour;
                                if(selectedHour >= 12 ){
                                    timeOfDay = timeOfDayString[1];
                                }
                                if (selectedHour > 12) {
                                    newHour = selectedHour - 12;
                                }
                                // Off time kept in 24-hour form for the result intent.
                                setOffTimeHour = selectedHour;
                                setOffTimeMinute = selectedMinute;
                                if(selectedMinute < 10){
                                    minuteString = "0" + selectedMinute;
                                }else{
                                    minuteString = "" + selectedMinute;
                                }

                                if(timeOfDay.compareTo("AM") == 0 && newHour == 0){
                                    newHour = 12;
                                }
                                offTimeEditText.setText((newHour) + ":" + minuteString + " " + timeOfDay);
                            }
                        }, tempOffTimeHour, tempOffTimeMinute, false);
                        timePickerDialog.setTitle("Off Time:");
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button b = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                b.setVisibility(View.GONE);
                            }
                        });

                        // Disable user to press any option outside of the time picker dialog
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                });
                break;
            case 5:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view_footer);
                tv_temp.setText("Off Time is the time from which the indicator light will be turned off.");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                tv_temp.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.GRAY);
                break;
            case 6:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view);
                tv_temp.setText("On Time:");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tv_temp.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
                final EditText onTimeEditText = (EditText) view.findViewById(R.id.imode_edit_text);
                // Same flow as the other time rows, for the on-time fields.
                onTimeEditText.setText(createTimeString(setOnTimeHour, setOnTimeMinute));
                onTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                onTimeEditText.setInputType(InputType.TYPE_NULL);
                final int tempOnTimeHour = onTime_hour;
                final int tempOnTimeMinute = onTime_minute;
                // Toggle to show the clock widget for On Time
                onTimeEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TimePickerDialog timePickerDialog = new TimePickerDialog(IModeSettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                String[] timeOfDayString = {"AM", "PM"};
                                String timeOfDay = timeOfDayString[0];
                                int newHour = 0;
                                newHour = selectedHour;
                                if (selectedHour >= 12) {
                                    timeOfDay = timeOfDayString[1];
                                }
                                if (selectedHour > 12) {
                                    newHour = selectedHour - 12;
                                }
                                // On time kept in 24-hour form for the result intent.
                                setOnTimeHour = selectedHour;
                                setOnTimeMinute = selectedMinute;
                                if (selectedMinute < 10) {
                                    minuteString = "0" + selectedMinute;
                                } else {
                                    minuteString = "" + selectedMinute;
                                }

                                if (timeOfDay.compareTo("AM") == 0 && newHour == 0) {
                                    newHour = 12;
                                }
                                onTimeEditText.setText((newHour) + ":" + minuteString + " " + timeOfDay);
                            }
                        }, tempOnTimeHour, tempOnTimeMinute, false);
                        timePickerDialog.setTitle("On Time:");
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Return", timePickerDialog);
                        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button b = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                b.setVisibility(View.GONE);
                            }
                        });

                        // Disable user to press any option outside of the time picker dialog
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                });
                break;
            case 7:
                tv_temp =(TextView) view.findViewById(R.id.imode_text_view_footer);
                tv_temp.setText("On Time is the time from which the indicator light's intensity will be resumed to normal according to its setting.");
                tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                tv_temp.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.GRAY);
                break;
        }

        // For rows of the time and switch types this is the label, and for footer rows it is the
        // footer text.
        return tv_temp;
    }

    /**
     * Empty override: the system back key does nothing, so the screen closes only through Save
     * then Confirm, or through Back.
     */
    @Override
    public void onBackPressed() {
    } // disable back button

    /**
     * Adapter whose row count follows the switch state and whose row content is built by position
     * through getViewHelper, not from mData.
     */
    private class MyCustomAdapter extends BaseAdapter {

        private ArrayList<String> mData = new ArrayList<String>();

        private LayoutInflater mInflater;
        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } // class constructor


        // what is item? Item is the data that is appended into the listview

        public void addItem(final String item) {
            // Each call triggers a refresh, so the constructor loop in onCreate refreshes once per
            // item.
            mData.add(item);
            notifyDataSetChanged();
        } // when add the item, it will automatically show to the screen using the layout

        @Override
        public int getCount() {
            // Toggling the switch changes this count, and ListView asks only for positions below
            // it, so with the switch off only row 0 is ever built.
            if(imodeSwitchOn) {
                return C_maxRow;
            }else{
                return C_minRow;
            }

        } // how many items to display

        @Override
        public String getItem(int position) {
            // Returns the placeholder string; it throws if position is at or beyond the number of
            // items added.
            return mData.get(position);
        } // m data = "what is stored in the list"

        @Override
        public long getItemId(int position) {
            return position;
        } // the position "Value" based on the index

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
            // how many different view you have
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the switch row, positions 2, 4 and 6 are time rows, and odd positions
            // are footers; ListView hands back a recycled view only of the same type, which lets
            // getViewHelper assume the matching layout.
            switch (position) {
                case 0: return LIST_ITEM_TYPE_LABEL_WITH_SWITCH;
                case 2:
                case 4:
                case 6: return LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                case 1:
                case 3:
                case 5:
                case 7: return LIST_ITEM_TYPE_FOOTER;

            }
            // Positions past 7 fall back to the switch type.
            return LIST_ITEM_TYPE_LABEL_WITH_SWITCH;
        } // what type of view you have for each item

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type =  getItemViewType(position);
            final ViewHolder holder;
            // getViewHelper runs when a row is first inflated and again when a view is recycled,
            // so a reused row is set up for its new position, with its holder read from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case LIST_ITEM_TYPE_LABEL_WITH_SWITCH:
                        // Inflated with a null parent, so the layout parameters on the XML root
                        // are not resolved against the list.
                        convertView = mInflater.inflate(R.layout.list_view_label_with_toggle_switch, null);
                        holder.textView = getViewHelper(position, convertView,this);
                        break;
                    case LIST_ITEM_TYPE_LABEL_EDIT_TEXT:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_edit_text, null);
                        holder.textView = getViewHelper(position, convertView,this);
                        // Limits the TextView returned by getViewHelper for this row to
                        // C_editText_MaxLength characters; recycled rows keep the filter already
                        // set.
                        InputFilter[] filters = {new InputFilter.LengthFilter(C_editText_MaxLength)};
                        holder.textView.setFilters(filters);
                        break;
                    case LIST_ITEM_TYPE_FOOTER:
                        convertView = mInflater.inflate(R.layout.list_view_footer_label, null);
                        holder.textView = getViewHelper(position, convertView,this);
                        break;

                }
                // Storing the holder lets the recycled branch below find it without building a new
                // one.
                convertView.setTag(holder);

            } else {
                // A recycled row already has its holder, so the row is re-bound for its new
                // position and its listeners are replaced.
                holder = (ViewHolder) convertView.getTag();
                holder.textView = getViewHelper(position, convertView,this);
            }
            return convertView;
        } // view = which rows to display
    }

    /**
     * Formats a 24-hour time as 12-hour text with the same rules as the onTimeSet callbacks: 0:00
     * gives 12:00 AM, 12:30 gives 12:30 PM, and 23:09 gives 11:09 PM.
     */
    private String createTimeString(int hour, int minute){
        String[] timeOfDayString = {"AM","PM"};
        String timeOfDay = timeOfDayString[0];
        int newHour = hour;
        if(newHour >= 12 ){
            timeOfDay = timeOfDayString[1];
        }
        if (newHour > 12) {
            newHour = newHour - 12;
        }
        String minuteText;
        // Pads single-digit minutes, so 5 becomes 05.
        if(minute < 10){
            minuteText = "0" + minute;
        }else{
            minuteText = "" + minute;
        }
        String temp_1 = "" + newHour;
        // Only the AM case needs the swap, because PM hours of 12 stay 12 and hours above 12 are
        // already reduced to 1 to 11.
        if(timeOfDay.compareTo("AM") == 0 && newHour == 0){
            temp_1 = "12";
        }
        temp_1 = (temp_1) + ":" + minuteText + " " + timeOfDay;
        return temp_1;
    }

    // hides the keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the check below applies when an EditText had focus as
        // the touch arrived.
        View touchView = getCurrentFocus();
        Log.d("DEBUG", "dispatchTouchEvent: "+touchView);
        // The touch is dispatched first so it reaches its target normally; the keyboard handling
        // only adds to that, and the result is returned unchanged.
        boolean ret = super.dispatchTouchEvent( ev );
        if (touchView instanceof EditText) {
            // Focus is read again after dispatch, since the touch may have moved it.
            View currentEditText = getCurrentFocus();
            int[] tempLocation = {0, 0};                //this will store the screen position of the focused view
            currentEditText.getLocationOnScreen(tempLocation);

            // Converts the raw screen point into the coordinate space of the EditText's parent.
            // For example, a view at screen x 100 with left 20, touched at raw x 90, gives x 10,
            // which is left of 20 and so outside.
            float x = ev.getRawX() + currentEditText.getLeft() - tempLocation[0];
            float y = ev.getRawY() + currentEditText.getTop() - tempLocation[1];
            // x = outside the box of the mouse < left; outside the box x >= right;
            // y = outside the box of the mouse < top; outside the box y > bottom;
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < currentEditText.getLeft() || x >= currentEditText.getRight() ||
                            y < currentEditText.getTop() || y > currentEditText.getBottom())) {
                // The keyboard is hidden only when the finger lifts outside the field, so a drag
                // that starts outside but ends inside keeps it open.
                InputMethodManager keyboard = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                keyboard.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }
}
