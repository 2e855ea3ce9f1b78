/*
 * Shows and edits the light and rotation-speed settings of a connected device through a nine-row
 * ListView, and sends the full settings set over Bluetooth after each user change. onCreate copies
 * the current values from the static WinderSettingContent fields into local fields and connection
 * handles from the application's BluetoothConnection. MyCustomAdapter decides per row whether to
 * show a real layout or the null_item placeholder, and getViewHelper fills each row and wires its
 * switches and buttons. The +/- actions, switches and picker update the local fields and then call
 * cmd_winderSet_StatusLightControl_RotatingSpeedControl with every current value. A Handler task
 * polls WinderSettingContent every 500 ms and refreshes the list when the watched values move.
 */
package com.evdalio.wolf1834;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the editable settings as instance fields shared by the adapter, the row listeners and the
 * periodic task, all of which run on the main thread.
 */
public class LightAndSpeedActivity extends AppCompatActivity {

    /**
     * Row count that getCount returns, so the list always shows nine rows however many strings
     * mData holds.
     */
    private static int C_maxRow = 9;
    /**
     * Number of placeholder strings onCreate adds to the adapter; they are only returned by
     * getItem and never shown.
     */
    private static final int LIST_ITEM_COUNT = 9;
    private static final int LIST_ITEM_TYPE_COUNT = 9;

    /**
     * Each row type constant equals the list position of that row, so getItemViewType maps
     * position n to type n and getViewHelper can switch on the position directly.
     */
    private static final int LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER = 0;
    private static final int LIST_ITEM_TYPE_LABEL__SWITCH = 1;
    private static final int LIST_ITEM_TYPE_LABEL__PICKER = 2;
    private static final int LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH = 3;
    private static final int LIST_ITEM_TYPE_LABEL__FOOTER = 4;
    private static final int LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON = 5;
    private static final int LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON = 6;
    private static final int LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER = 7;
    private static final int LIST_ITEM_TYPE_LABEL__RPM_BUTTON = 8;
    /**
     * Picker labels indexed by lightSettingPickerIdx; index i is sent to the device as status
     * control i + 1, so "Flashing" (index 1) becomes "2".
     */
    private static final String[] lightSettingArray = {"Permanent On", "Flashing", "Flashing With Dimming"};

    /**
     * Sizes read once from dimension resources in onCreate and used by getViewHelper for every row
     * it binds.
     */
    private static float textSize, headerTextSize, footerTextSize, buttonTextSize;

    private ListView listView;
    private MyCustomAdapter mAdapter;
    /**
     * Copied from the connection in onCreate and passed unchanged in every settings command.
     */
    private int passcode = 0;

    private BluetoothConnection bluetoothConnection;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;

    /**
     * Latest max/min intensity flags, refreshed from WinderSettingContent by the periodic task;
     * the intensity row shows "Max" when the max flag is set, else "Min" when the min flag is set,
     * else no word.
     */
    boolean savedStatusLightControl_maxLightIntensityFlag;
    boolean savedStatusLightControl_minLightIntensityFlag;

    /**
     * Values seen on the previous poll, used only to decide whether the list needs redrawing.
     */
    boolean previous_savedStatusLightControl_maxLightIntensityFlag;
    boolean previous_savedStatusLightControl_minLightIntensityFlag;

    /**
     * Status control as a digit string: "0" means off and "1" to "3" match picker indexes 0 to 2.
     */
    String savedStatusLightControl_StatusControl;
    String savedStatusLightControl_LightMode;
    /**
     * Device value 0 to 7; the screen shows it plus 3.
     */
    String savedStatusLightControl_FlashingPeriod;    // 0~ 7 (+3)
    /**
     * Device value 0 to 7; the screen shows it plus 4.
     */
    String savedRotatingSpeeedControl_Speed;          // 0~ 7 (+4)

    /**
     * Strings seen on the previous poll, compared by the periodic task with the current
     * WinderSettingContent strings.
     */
    String previous_savedStatusLightControl_FlashingPeriod;
    String previous_savedRotatingSpeeedControl_Speed;

    /**
     * Current switch states; lightSwitchOn also controls which rows getView shows.
     */
    boolean iModeSwitchOn;
    boolean lightSwitchOn;
    /**
     * Selected picker index, 0 to 2; the periodic task watches it so a picker change redraws the
     * list and shows or hides the flashing-period row.
     */
    int lightSettingPickerIdx;
    int previous_lightSettingPickerIdx;
    /**
     * Intensity step sent to the device: 0 as the field starts, 0x02 after a "+" press and 0x01
     * after a "-" press.
     */
    int lightIntensity;
    /**
     * Numeric working copies the +/- actions step within 0 to 7 and send; parsed from the saved
     * strings in onCreate.
     */
    int flashingPeriod;
    int rpm;

    Button backButton;

    SwitchCompat lightSwitchCompat;
    SwitchCompat iModeSwitchCompat;
    Button lightIntensityIncButton;
    Button lightIntensityDecButton;
    Button flashingPeriodIncButton;
    Button flashingPeriodDecButton;
    Button rpmIncButton;
    Button rpmDecButton;

    /**
     * Replaced by a new Handler in enablePeriodicRunnable1 and set to null by
     * disablePeriodicRunnable1.
     */
    private Handler handler1 = new Handler();
    private Runnable periodicRunnable1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_and_speed);

        // The application object must be a BluetoothConnectionManager; the GATT handle,
        // characteristic and passcode taken here are reused by every command this screen sends.
        bluetoothConnection = ((BluetoothConnectionManager) this.getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        // Takes a snapshot of the shared settings and sets each previous_ copy to the same value,
        // so the first poll sees no change unless WinderSettingContent moved in between.
        savedStatusLightControl_maxLightIntensityFlag = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
        savedStatusLightControl_minLightIntensityFlag = WinderSettingContent.statusLightControl_minLightIntensityFlag;
        previous_savedStatusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
        previous_savedStatusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
        savedStatusLightControl_StatusControl = WinderSettingContent.statusLightControl_StatusControl;
        savedStatusLightControl_LightMode = WinderSettingContent.statusLightControl_LightMode;
        savedStatusLightControl_FlashingPeriod = WinderSettingContent.statusLightControl_FlashingPeriod;    // 0~ 7 (+3)
        savedRotatingSpeeedControl_Speed = WinderSettingContent.rotatingSpeeedControl_Speed;          // 0~ 7 (+4)
        previous_savedStatusLightControl_FlashingPeriod = savedStatusLightControl_FlashingPeriod;
        previous_savedRotatingSpeeedControl_Speed = savedRotatingSpeeedControl_Speed;
        // Integer.parseInt throws NumberFormatException if either saved string is not a plain
        // decimal integer.
        flashingPeriod = Integer.parseInt(savedStatusLightControl_FlashingPeriod);
        rpm = Integer.parseInt(savedRotatingSpeeedControl_Speed);

        // Light mode "1" turns i-Mode on; "0" or any other string leaves iModeSwitchOn false.
        if (savedStatusLightControl_LightMode.compareTo("0") == 0) {
            iModeSwitchOn = false;
        } else if (savedStatusLightControl_LightMode.compareTo("1") == 0) {
            iModeSwitchOn = true;
        }

        // Status "0" turns the light switch off and leaves the picker index at 0; "1" and "2" pick
        // index 0 and 1, and every other string picks index 2, so "3" maps to "Flashing With
        // Dimming".
        lightSwitchOn = true;
        if (savedStatusLightControl_StatusControl.compareTo("0") == 0) {
            lightSwitchOn = false;
        } else if (savedStatusLightControl_StatusControl.compareTo("1") == 0) {
            lightSettingPickerIdx = 0;
        } else if (savedStatusLightControl_StatusControl.compareTo("2") == 0) {
            lightSettingPickerIdx = 1;
        } else {
            lightSettingPickerIdx = 2;
        }
        // Starting the previous index equal to the current one keeps the first poll from counting
        // the initial value as a change.
        previous_lightSettingPickerIdx = lightSettingPickerIdx;

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // These static sizes must be set before the list is attached, because getView reads them
        // while binding rows.
        textSize = this.getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed_labelTextSize);
        headerTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed_headerTextSize);
        footerTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed_footerTextSize);
        buttonTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed_buttonTextSize);

        // The placeholder strings only fill mData; the row count comes from C_maxRow.
        mAdapter = new MyCustomAdapter();
        for (int i = 0; i < LIST_ITEM_COUNT; i++) {
            mAdapter.addItem("item #" + i);
        }

        listView = (ListView) findViewById(R.id.light_and_speed_list);
        listView.setAdapter(mAdapter);

        // The back button must be looked up before its listener is set and before its text size is
        // set at the end of onCreate.
        createButton();
        setAllButtonOnClickListener();

        // Starts polling now; the first run happens right away inside this call.
        enablePeriodicRunnable1();

        TextView headerTitleTextView = (TextView) findViewById(R.id.lightAndSpeed_toolbar_title);
        headerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed_toolbar_buttonTextSize));
    }

    /**
     * Builds a task that reads the shared flags and strings, calls notifyDataSetChanged if any
     * watched value differs from the copy kept on the previous run, stores the new copies and
     * reposts itself on handler1 after 500 ms. Example: the device sets the max flag, the next run
     * sees true against false, redraws, and the intensity row then reads "Light Intensity: Max".
     */
    public void enablePeriodicRunnable1() {
        handler1 = new Handler();
        periodicRunnable1 = new Runnable() {
            @Override
            public void run() {
                // Read into locals first so the comparison below and the stored previous_ values
                // use the same string objects.
                String runtimeSavedStatusLightControl_FlashingPeriod = WinderSettingContent.statusLightControl_FlashingPeriod;  // 0~ 7 (+3)
                String runtimeSavedRotatingSpeeedControl_Speed = WinderSettingContent.rotatingSpeeedControl_Speed;          // 0~ 7 (+4)
                savedStatusLightControl_maxLightIntensityFlag = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
                savedStatusLightControl_minLightIntensityFlag = WinderSettingContent.statusLightControl_minLightIntensityFlag;

                // The two strings are compared with !=, so a redraw is triggered when
                // WinderSettingContent holds a different String object than the one stored on the
                // previous run.
                if ((previous_savedStatusLightControl_maxLightIntensityFlag != savedStatusLightControl_maxLightIntensityFlag) ||
                        (previous_savedStatusLightControl_minLightIntensityFlag != savedStatusLightControl_minLightIntensityFlag) ||
                        (previous_savedStatusLightControl_FlashingPeriod != runtimeSavedStatusLightControl_FlashingPeriod) ||
                        (previous_savedRotatingSpeeedControl_Speed != runtimeSavedRotatingSpeeedControl_Speed) ||
                        (previous_lightSettingPickerIdx != lightSettingPickerIdx)) {
                    mAdapter.notifyDataSetChanged();
                }
                // Copies are updated on every run, changed or not, so each change causes one
                // redraw.
                previous_savedStatusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
                previous_savedStatusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
                previous_savedStatusLightControl_FlashingPeriod = runtimeSavedStatusLightControl_FlashingPeriod;
                previous_savedRotatingSpeeedControl_Speed = runtimeSavedRotatingSpeeedControl_Speed;
                previous_lightSettingPickerIdx = lightSettingPickerIdx;

                // Self-reposting keeps the loop going until disablePeriodicRunnable1 removes the
                // pending run.
                handler1.postDelayed(periodicRunnable1, 500);
            }
        };
        // The first run happens synchronously on the calling thread; later runs go through
        // handler1.
        periodicRunnable1.run();
    }

    @Override
    protected void onDestroy() {
        disablePeriodicRunnable1();
        super.onDestroy();
    }

    /**
     * Removes any pending run and drops the handler; the null check makes a second call, such as
     * onDestroy after the back button, do nothing.
     */
    public void disablePeriodicRunnable1() {
        if (handler1 != null) {
            handler1.removeCallbacks(periodicRunnable1);
            handler1 = null;
        }
    }

    public void createButton() {
        backButton = findViewById(R.id.lightAndSpeed_toolbar_back_button);
    }

    public void setAllButtonOnClickListener() {
        // Back stops polling, returns RESULT_CANCELED with an empty Intent to the caller and
        // closes the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disablePeriodicRunnable1();

                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
            }
        });
    }

    /**
     * Holds the label view of a row.
     */
    public static class ViewHolder {
        public TextView textView;
    }

    /**
     * Sets up the mode picker on a freshly inflated picker row: values 0 to 2 shown with
     * lightSettingArray labels, no wrap, starting at lightSettingPickerIdx. A change stores the
     * new index and sends the new status at once; the list is redrawn on the next poll.
     */
    public void setupLightSettingNumberPicker(View itemContainer) {
        // Setup light setting picker
        NumberPicker lightSettingNumberPicker = (NumberPicker) itemContainer.findViewById(R.id.light_and_speed_led_lighting_mode_picker);
        lightSettingNumberPicker.setMinValue(0);
        lightSettingNumberPicker.setMaxValue(lightSettingArray.length-1);
        lightSettingNumberPicker.setDisplayedValues(lightSettingArray);
        lightSettingNumberPicker.setWrapSelectorWheel(false);
        lightSettingNumberPicker.setValue(lightSettingPickerIdx);

        // The listener is typed with android.widget.NumberPicker, so the project's NumberPicker
        // must be usable through that type.
        lightSettingNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int result) {
                Log.d("DEBUG", "result = current lightSettingNumberPicker: " + result);
                lightSettingPickerIdx = result;

                // Index to status code: picking index 2 gives "3".
                savedStatusLightControl_StatusControl = "" + (result + 1);
                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                        bluetoothGattCharacteristic,
                        passcode,
                        lightIntensity,
                        savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                        savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                        flashingPeriod,
                        rpm,
                        WinderSettingContent.isSingleMaster);
            }
        });
    }

    /**
     * Fills the row at the given position with its text, size, colours and background, wires any
     * switch or buttons to the activity's fields, and returns the row's label view. The picker row
     * (position 2) has no case here, so null is returned for it. The switch and button fields are
     * replaced each time their row is bound.
     */
    public TextView getViewHelper(int position, View itemContainer, MyCustomAdapter adapter) {
        TextView textview = null;
        switch (position) {
            case LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_text_view_header);
                textview.setText("LIGHT SETTING");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);
                textview.setTextColor(Color.BLACK);
                itemContainer.setBackgroundColor(Color.GRAY);
                break;

            // Light switch row: turning it on restores status from the picker index (idx + 1, 1 to
            // 3), turning it off sends "0".
            case LIST_ITEM_TYPE_LABEL__SWITCH:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_list_view_text_view);
                textview.setText("Light:");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textview.setTextColor(Color.WHITE);
                itemContainer.setBackgroundColor(Color.BLACK);

                lightSwitchCompat = (SwitchCompat) itemContainer.findViewById(R.id.light_and_speed_list_view_switch);
                lightSwitchCompat.setChecked(lightSwitchOn);
                lightSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Switch state is stored before the redraw so getView sees the new value
                        // when deciding to show or hide the picker, intensity and flashing rows.
                        lightSwitchOn = isChecked;
                        if (lightSwitchOn == true) {
                            savedStatusLightControl_StatusControl = "" + (lightSettingPickerIdx + 1);        // value 1 ~ 3
                        } else {
                            savedStatusLightControl_StatusControl = "0";
                        }

                        // Redraws straight away rather than waiting for the poll, because
                        // lightSwitchOn is not one of the polled values.
                        adapter.notifyDataSetChanged();

                        BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                lightIntensity,
                                savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                                savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                                flashingPeriod,
                                rpm,
                                WinderSettingContent.isSingleMaster);
                    }
                });
                break;

            // i-Mode switch row: maps on to light mode "1" and off to "0" and sends the settings
            // at once.
            case LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_list_view_text_view);
                textview.setText("i-Mode:");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textview.setTextColor(Color.WHITE);
                itemContainer.setBackgroundColor(Color.BLACK);

                iModeSwitchCompat = (SwitchCompat) itemContainer.findViewById(R.id.light_and_speed_list_view_switch);
                iModeSwitchCompat.setChecked(iModeSwitchOn);
                iModeSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        iModeSwitchOn = isChecked;
                        if (iModeSwitchOn == true) {
                            savedStatusLightControl_LightMode = "1";
                        } else {
                            savedStatusLightControl_LightMode = "0";
                        }

                        // Redraws the list immediately after the mode changes, then sends.
                        adapter.notifyDataSetChanged();

                        BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                lightIntensity,
                                savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                                savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                                flashingPeriod,
                                rpm,
                                WinderSettingContent.isSingleMaster);
                    }
                });
                break;
            // Explanatory footer, shown by getView only when WinderSettingContent.isSingleMaster
            // is true.
            case LIST_ITEM_TYPE_LABEL__FOOTER:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_list_view_footer);
                textview.setText("i-Mode reduces light intensity by 50% after 10:00pm and turns off the light after mid-night; resume normal after 6:00am.");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textview.setTextColor(Color.WHITE);
                itemContainer.setBackgroundColor(Color.GRAY);
                break;

            // Intensity row: the label word comes from the polled flags, and the buttons call the
            // intensity actions, which check the shared flags themselves.
            case LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_label_text_view);
                String lightIntensityLabel = "";
                if (savedStatusLightControl_maxLightIntensityFlag == true) {
                    lightIntensityLabel = "Max";
                } else if (savedStatusLightControl_minLightIntensityFlag == true) {
                    lightIntensityLabel = "Min";
                }
                textview.setText("Light Intensity: " + lightIntensityLabel);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textview.setTextColor(Color.BLACK);
                itemContainer.setBackgroundColor(Color.WHITE);

                // Inc and dec buttons come from the shared label_with_button layout, so each
                // button row finds them by the same ids.
                lightIntensityIncButton = (Button) itemContainer.findViewById(R.id.light_and_speed_inc_button);
                lightIntensityIncButton.setText("+");
                lightIntensityIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                lightIntensityDecButton = (Button) itemContainer.findViewById(R.id.light_and_speed_dec_button);
                lightIntensityDecButton.setText("-");
                lightIntensityDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                lightIntensityIncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lightIntensityIncAction();
                    }
                });

                lightIntensityDecButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lightIntensityDecAction();
                    }
                });

                break;
            // Flashing row label adds 3 to the stored 0 to 7 value, so the screen shows 3 to 10;
            // example: stored 4 shows "Flashing Period: 7".
            case LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_label_text_view);
                textview.setText("Flashing Period: " + (flashingPeriod + 3));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textview.setTextColor(Color.BLACK);
                itemContainer.setBackgroundColor(Color.WHITE);

                flashingPeriodIncButton = (Button) itemContainer.findViewById(R.id.light_and_speed_inc_button);
                flashingPeriodIncButton.setText("+");
                flashingPeriodIncButton.setTextSize(buttonTextSize);
                flashingPeriodIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                flashingPeriodDecButton = (Button) itemContainer.findViewById(R.id.light_and_speed_dec_button);
                flashingPeriodDecButton.setText("-");
                flashingPeriodDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                // "+" and "-" step flashingPeriod within 0 to 7 and send it.
                flashingPeriodIncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flashingPeriodIncAction();
                    }
                });

                flashingPeriodDecButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flashingPeriodSDecAction();
                    }
                });

                break;
            // Header row for the rotation section; getView reuses a recycled row for it when one
            // is given.
            case LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_text_view_header);
                textview.setText("SPEED OF ROTATION SETTING");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);
                textview.setTextColor(Color.BLACK);
                itemContainer.setBackgroundColor(Color.GRAY);
                break;

            // RPM row label adds 4 to the stored 0 to 7 value, so the screen shows 4 to 11;
            // example: stored 0 shows "RPM: 4".
            case LIST_ITEM_TYPE_LABEL__RPM_BUTTON:
                textview = (TextView) itemContainer.findViewById(R.id.light_and_speed_label_text_view);
                textview.setText("RPM: " + (rpm + 4));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textview.setTextColor(Color.BLACK);
                itemContainer.setBackgroundColor(Color.WHITE);

                rpmIncButton = (Button) itemContainer.findViewById(R.id.light_and_speed_inc_button);
                rpmIncButton.setText("+");
                rpmIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                rpmDecButton = (Button) itemContainer.findViewById(R.id.light_and_speed_dec_button);
                rpmDecButton.setText("-");
                rpmDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                // "+" and "-" step rpm within 0 to 7 and send it.
                rpmIncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rpmIncAction();
                    }
                });

                rpmDecButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rpmDecAction();
                    }
                });

                break;
        }
        return textview;
    }

    public void updateLightIntensityLabel() {

    }

    public void updateFlashingPeriodLabel() {

    }

    public void updateRpmLabel() {

    }

    /**
     * Raises flashingPeriod by one and sends all current settings; at 7 nothing changes and
     * nothing is sent. The label catches up when the list is redrawn, for example when
     * WinderSettingContent reports the new period on a later poll.
     */
    public void flashingPeriodIncAction() {
        if (flashingPeriod < 7) {
            flashingPeriod += 1;
            updateFlashingPeriodLabel();

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Lowers flashingPeriod by one and sends; at 0 nothing changes and nothing is sent.
     */
    public void flashingPeriodSDecAction() {
        if (flashingPeriod > 0) {
            flashingPeriod -= 1;
            updateFlashingPeriodLabel();

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Sends intensity step 0x02 unless WinderSettingContent already reports the max flag, in which
     * case the press does nothing. The step is not stored as a level; the shown "Max"/"Min" word
     * changes only after the shared flags change and the poll redraws.
     */
    public void lightIntensityIncAction() {
        if (WinderSettingContent.statusLightControl_maxLightIntensityFlag == false) {
            lightIntensity = 0x02;
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Sends intensity step 0x01 unless WinderSettingContent already reports the min flag, in which
     * case the press does nothing.
     */
    public void lightIntensityDecAction() {
        if (WinderSettingContent.statusLightControl_minLightIntensityFlag == false) {
            lightIntensity = 0x01;
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Raises rpm by one, up to 7, and sends all settings; example: rpm 6 becomes 7 and the row
     * will read "RPM: 11" once redrawn.
     */
    public void rpmIncAction() {
        if (rpm < 7) {
            rpm += 1;
            updateRpmLabel();

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Lowers rpm by one, down to 0, and sends; at 0 the press does nothing.
     */
    public void rpmDecAction() {
        if (rpm > 0) {
            rpm -= 1;
            updateRpmLabel();

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    lightIntensity,
                    savedStatusLightControl_StatusControl,   // 0x00: off ; 0x01: solid on ; 0x02: flashing-on ; 0x03: dim flashing
                    savedStatusLightControl_LightMode,       // 0x00: normal ; 0x01: i-light ( Half light on from 10:00 ~ 6:00 next day; 0 light from 00:00 to 6:00 next day)
                    flashingPeriod,
                    rpm,
                    WinderSettingContent.isSingleMaster);
        }
    }

    public void prepareSegue() {
    }

    public void updateVariable() {

    }

    /**
     * Supplies the nine rows; position, view type and row kind are the same number, and rows that
     * must be hidden are given the null_item layout instead of their own.
     */
    private class MyCustomAdapter extends BaseAdapter {
        /**
         * Filled by addItem with placeholder strings; only getItem reads it.
         */
        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        /**
         * Uses the activity's inflater service, so the adapter must be created inside the running
         * activity, as onCreate does.
         */
        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Each add also notifies the list; onCreate adds all nine items before the adapter is
         * attached.
         */
        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * Always nine rows, whatever mData holds.
         */
        @Override
        public int getCount() {
            return C_maxRow;
        }

        /**
         * Throws IndexOutOfBoundsException if asked for a position beyond the strings added.
         */
        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Identity map from position to type; any position outside 0 to 8 falls to the default and
         * is treated as the light-setting header.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;
            switch (position) {
                default:
                case LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER:
                    viewType = LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER;
                    break;
                case LIST_ITEM_TYPE_LABEL__SWITCH:
                    viewType = LIST_ITEM_TYPE_LABEL__SWITCH;
                    break;
                case LIST_ITEM_TYPE_LABEL__PICKER:
                    viewType = LIST_ITEM_TYPE_LABEL__PICKER;
                    break;
                case LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH:
                    viewType = LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH;
                    break;
                case LIST_ITEM_TYPE_LABEL__FOOTER:
                    viewType = LIST_ITEM_TYPE_LABEL__FOOTER;
                    break;
                case LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON:
                    viewType = LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON;
                    break;
                case LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON:
                    viewType = LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON;
                    break;
                case LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER:
                    viewType = LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER;
                    break;
                case LIST_ITEM_TYPE_LABEL__RPM_BUTTON:
                    viewType = LIST_ITEM_TYPE_LABEL__RPM_BUTTON;
                    break;
            }
            return viewType;
        }

        /**
         * Nine types, matching the nine distinct positions.
         */
        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View itemContainer, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // A new holder is made for every call and attached to the returned view.
            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();

            switch (viewType) {
                default:
                case LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER:
                    // Inflating with a null parent means layout parameters from the row's root
                    // element are not applied.
                    if (itemContainer == null) {
                        itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_header, null);
                    }
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                case LIST_ITEM_TYPE_LABEL__SWITCH:
                    if (itemContainer == null) {
                        itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_with_toggle_switch, null);
                    }
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // Picker row: hidden while the light is off; otherwise a new picker is inflated
                // and set up on every redraw, so it always starts at lightSettingPickerIdx.
                case LIST_ITEM_TYPE_LABEL__PICKER:
                    if (lightSwitchOn == false) {
                        itemContainer = mInflater.inflate(R.layout.null_item, null);
                        break;
                    }

                    itemContainer = mInflater.inflate(R.layout.led_lighting_mode_picker, null);
                    setupLightSettingNumberPicker(itemContainer);
                    itemContainer.setBackgroundColor(Color.WHITE);
                    // getViewHelper has no case for this position, so the holder's text view stays
                    // null for the picker row.
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // i-Mode row is shown only when WinderSettingContent.isSingleMaster is true;
                // otherwise the placeholder takes its place.
                case LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH:
                    if (WinderSettingContent.isSingleMaster == false) {
                        itemContainer = mInflater.inflate(R.layout.null_item, null);
                        break;
                    }
                    itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_with_toggle_switch, null);
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // Footer follows the same single-master rule as the i-Mode row above it.
                case LIST_ITEM_TYPE_LABEL__FOOTER:
                    if (WinderSettingContent.isSingleMaster == false) {
                        itemContainer = mInflater.inflate(R.layout.null_item, null);
                        break;
                    }
                    itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_footer, null);
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // Intensity row is hidden while the light is off.
                case LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON:
                    if (lightSwitchOn == false) {
                        itemContainer = mInflater.inflate(R.layout.null_item, null);
                        break;
                    }
                    itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // Flashing row is hidden when the light is off or the picker is on index 0
                // ("Permanent On"); example: picker index 1 with the light on shows it.
                case LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON:
                    if ((lightSwitchOn == false) || (lightSettingPickerIdx == 0)) {
                        itemContainer = mInflater.inflate(R.layout.null_item, null);
                        break;
                    }
                    itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                // RPM row is always shown, whatever the light state.
                case LIST_ITEM_TYPE_LABEL__RPM_BUTTON:
                    if (itemContainer == null) {
                        itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                    }
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;

                case LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER:
                    if (itemContainer == null) {
                        itemContainer = mInflater.inflate(R.layout.light_and_speed_list_view_header, null);
                    }
                    holder.textView = getViewHelper(position, itemContainer, this);
                    break;
            }
            // Hidden rows carry a holder whose text view is null.
            itemContainer.setTag(holder);

            EditRotationActivity.ViewHolder tag = (EditRotationActivity.ViewHolder) itemContainer.getTag();

            return itemContainer;
        }
    }
}
