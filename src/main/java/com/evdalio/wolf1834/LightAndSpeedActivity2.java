/*
 * Shows and edits a winder's light and rotation-speed settings over Bluetooth. onCreate copies the
 * device's current values from WinderSettingContent into string and int fields, decodes them into
 * switch flags and a picker index, and paints the buttons and labels to match. Each control's
 * handler updates those fields and then sends one combined command holding intensity, status code,
 * i-Mode code, flashing period and speed, so every send carries the whole state. A Handler polls
 * the shared settings every 500 ms and rewrites the three value labels when something differs; the
 * back button and onDestroy stop it. A list adapter can build the same controls as rows.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Activity that keeps all screen state in fields: the saved* strings hold device status codes, the
 * *SwitchOn booleans drive the button images, and the previous_* values are the last polling
 * snapshot.
 */
public class LightAndSpeedActivity2 extends AppCompatActivity {

    /**
     * Copied from the application-wide connection in onCreate; the GATT handle and characteristic
     * are passed to every BluetoothTxCommand call made here.
     */
    private BluetoothConnection bluetoothConnection;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;

    Button backButton;
    Button aboutButton;

    /**
     * Labels for picker indexes 0..2, in the same order as status codes "1".."3", so a label's
     * status code is its index plus one.
     */
    private static final String[] lightSettingArray = {"Permanent On",  "Flashing", "Flashing With Dimming"};
    // values: 0: permanent On, 1: flashing, 2: flashing with dimming
    int lightSettingPickerIdx;

    /**
     * Index read by setLightHelper to build the status code; setLightHelper2 fills it from the
     * saved code, and the i-Mode handler copies lightSettingPickerIdx into it before calling
     * setLightHelper.
     */
    int currentLightModePickerIdx = 0; // 0: permanentOn, 1: flashing, 2: flashingWithDimming

    ImageButton permanentOnImageButton;
    ImageButton flashingImageButton;
    ImageButton flashingWithDimmingImageButton;
    ImageButton homePositionButton;
    /**
     * Highlight flags for the three mode buttons; the mode handlers keep at most one of them true
     * by clearing the other two, and the light button repaints the buttons from them.
     */
    boolean permanentOnSwitchOn;
    boolean flashingSwitchOn;
    boolean flashingWithDimmingSwitchOn;
    boolean homePositionSwitchOn;
    /**
     * Home position code; onCreate treats "0" as off and anything else as on, and the click
     * handler writes "1" or "0".
     */
    String savedHomePosition;

    ImageButton lightButton;
    boolean lightSwitchOn;
    ImageButton iModeButton;
    boolean iModeSwitchOn;
    String savedStatusLightControl_StatusControl; // 0..3
    String savedStatusLightControl_LightMode;     // 0..1

    /**
     * Switches found in list rows 1 and 3 by getViewHelper.
     */
    SwitchCompat lightSwitchCompat;
    SwitchCompat iModeSwitchCompat;

    Button lightIntensityIncButton;
    Button lightIntensityDecButton;
    Button flashingPeriodIncButton;
    Button flashingPeriodDecButton;
    Button rpmIncButton;
    Button rpmDecButton;

    TextView light_textView;
    TextView light_footer_textView;
    TextView speed_textView;
    TextView iMode_textView;
    TextView homePostion_textView;
    TextView lightIntensity_textView;
    TextView flashingPeriod_textView;
    TextView rpm_textView;

    View lightAndSpeedHomePositionSeparatorView;

    /**
     * Alpha given to the three mode buttons while the light is off; the light button sets 255
     * again when the light comes back on.
     */
    private static final int C_transparent = 50;  // 0: transparent, 255: Opaque

    /**
     * True means the about panel is hidden; showAboutPage reads it and the about button flips it.
     */
    boolean displayAboutPageflag = false;
    private LinearLayout linearLayout_aboutPage;

    private MyCustomAdapter mAdapter;
    private ListView listView;

    /**
     * Row count the adapter reports, one row per list item type at positions 0..8.
     */
    private static int C_maxRow = 9;
    private static final int LIST_ITEM_COUNT = 9;
    /**
     * Must equal the number of distinct values getItemViewType returns, since a ListView expects
     * every type to lie below this count.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 9;
    /**
     * Each type constant equals the row position getItemViewType maps to it, 0 for the first row
     * through 8 for the last.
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
     * Intensity request sent with every command; it is 0 until a + or - press sets it to 2 or 1,
     * and it keeps that value for later sends.
     */
    int lightIntensity;
    int flashingPeriod; // 0 .. 7
    int rpm;            // 0 .. 7

    ImageView mainBackgroundImageView;

    /**
     * Text sizes read from dimension resources in onCreate; static so the adapter rows and the
     * helper methods share the same values.
     */
    private static float textSize;
    private static float headerTextSize;
    private static float footerTextSize;
    private static float buttonTextSize;

    /**
     * String forms of the device's flashing period and speed codes; flashingPeriod and rpm hold
     * their parsed ints.
     */
    String savedStatusLightControl_FlashingPeriod;
    String savedRotatingSpeeedControl_Speed;
    /**
     * Copies of the device's intensity limit flags, refreshed by each poll; the labels show Max or
     * Min from these, while the +/- actions test the WinderSettingContent flags directly.
     */
    boolean savedStatusLightControl_maxLightIntensityFlag;
    boolean savedStatusLightControl_minLightIntensityFlag;

    /**
     * Values seen by the previous poll; onCreate seeds them with the starting values so the first
     * poll finds no change.
     */
    String previous_savedStatusLightControl_FlashingPeriod;
    String previous_savedRotatingSpeeedControl_Speed;
    boolean previous_savedStatusLightControl_maxLightIntensityFlag;
    boolean previous_savedStatusLightControl_minLightIntensityFlag;
    int previous_lightSettingPickerIdx;

    /**
     * Polling task that reposts itself on handler1 every 500 ms until disablePeriodicRunnable1
     * removes it.
     */
    private Runnable periodicRunnable1;
    /**
     * Created while the activity is constructed on the main thread, so runs posted to it happen
     * there and may touch views; enablePeriodicRunnable1 replaces it with a new Handler.
     */
    private Handler handler1 = new Handler();

    boolean isMultiHeadWinder = false;  // MultiHead/ SingleHead Master

    /**
     * Taken from the shared connection and passed with every command sent from this screen.
     */
    private int passcode = 0;

    /**
     * Builds the screen in a fixed order: connection objects, a snapshot of the device settings,
     * decoding into flags, view lookup, listeners, images, visibility by winder type and firmware,
     * polling, labels, background and about panel. Any step that touches a button field must come
     * after createButton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_and_speed2);

        // The application object must be a BluetoothConnectionManager or this cast throws
        // ClassCastException; the connection it returns supplies the GATT handle, characteristic
        // and passcode used by every send.
        bluetoothConnection = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        // The intensity limit flags are copied and also stored as the previous poll values, so the
        // first poll run sees them unchanged.
        savedStatusLightControl_maxLightIntensityFlag = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
        savedStatusLightControl_minLightIntensityFlag = WinderSettingContent.statusLightControl_minLightIntensityFlag;

        previous_savedStatusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
        previous_savedStatusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;

        // Status code "0".."3" for light off or one of the three modes, and i-Mode code "0" or
        // "1".
        savedStatusLightControl_StatusControl = WinderSettingContent.statusLightControl_StatusControl;
        savedStatusLightControl_LightMode = WinderSettingContent.statusLightControl_LightMode;

        savedStatusLightControl_FlashingPeriod = WinderSettingContent.statusLightControl_FlashingPeriod;
        savedRotatingSpeeedControl_Speed = WinderSettingContent.rotatingSpeeedControl_Speed;
        savedHomePosition = WinderSettingContent.homePosition;

        previous_savedStatusLightControl_FlashingPeriod = savedStatusLightControl_FlashingPeriod;
        previous_savedRotatingSpeeedControl_Speed = savedRotatingSpeeedControl_Speed;

        // Integer.parseInt throws NumberFormatException if either saved string is null or not a
        // whole number, which would abort onCreate; for example "2" gives flashingPeriod 2, shown
        // as 5.
        flashingPeriod = Integer.parseInt(savedStatusLightControl_FlashingPeriod);
        rpm = Integer.parseInt(savedRotatingSpeeedControl_Speed);

        // get Current Light Mode Setting

        if (savedStatusLightControl_LightMode.compareTo("0") == 0) {
            // Only "0" and "1" are recognized; any other i-Mode code leaves iModeSwitchOn at its
            // default false.
            iModeSwitchOn = false;
        } else if (savedStatusLightControl_LightMode.compareTo("1") == 0) {
            iModeSwitchOn = true;
        }

        // Status code "0" turns the light off and leaves the picker index at its default 0; "1"
        // and "2" give index 0 and 1, and every other code, such as "3", gives index 2.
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

        // Seeds the poll's picker snapshot so the first run sees no change.
        previous_lightSettingPickerIdx = lightSettingPickerIdx;

        // Any value other than "0", null included, counts as on; "0".equals does not throw on a
        // null argument.
        if ("0".equals(savedHomePosition)) {
            homePositionSwitchOn = false;
        } else {
            homePositionSwitchOn = true;
        }

        // Screen size is only logged.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // These must be loaded here, before createButton applies buttonTextSize to the six step
        // buttons.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize);
        headerTextSize = getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed2_headerTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed2_footerTextSize);
        buttonTextSize = getApplicationContext().getResources().getDimension(R.dimen.lightAndSpeed2_buttonTextSize);

        // createButton must run first: the listener setup and setLightHelper2 call methods on the
        // button fields it fills, and would throw NullPointerException on unset fields.
        createButton();
        setAllButtonOnClickListener();

        // Paints the light switch and mode buttons from the saved status code.
        setLightHelper2();

       // With the light off, the picker index and permanent-on flag are forced, so switching the
       // light back on highlights permanent-on and sends code "1"; the mode buttons are disabled
       // and dimmed to alpha C_transparent.
       if (lightSwitchOn) {
            lightButton.setImageResource(R.drawable.button_switch_on);
       } else {
            lightButton.setImageResource(R.drawable.button_switch);
            lightSettingPickerIdx = 0;
            permanentOnSwitchOn = true;

            permanentOnImageButton.setEnabled(false);
            flashingImageButton.setEnabled(false);
            flashingWithDimmingImageButton.setEnabled(false);

            flashingImageButton.setImageResource(R.drawable.flashing);
            flashingImageButton.setImageAlpha(C_transparent);

            flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);
            flashingWithDimmingImageButton.setImageAlpha(C_transparent);

            permanentOnImageButton.setImageResource(R.drawable.permanent_on);
            permanentOnImageButton.setImageAlpha(C_transparent);
        }

        // Labels use the same label size resource as textSize, except the footer, which uses the
        // footer size.
        homePostion_textView = (TextView) this.findViewById(R.id.lightAndSpeed_homePosition_text_view);
        homePostion_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        light_textView = (TextView) this.findViewById(R.id.lightAndSpeed_light_text_view);
        light_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));
        iMode_textView = (TextView) this.findViewById(R.id.lightAndSpeed_imode_text_view);
        iMode_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        light_footer_textView = (TextView) this.findViewById(R.id.lightAndSpeed_footer_text_view);
        light_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_footerTextSize));

        speed_textView = (TextView) this.findViewById(R.id.lightAndSpeed_speed_text_view);
        speed_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        lightIntensity_textView = (TextView) this.findViewById(R.id.lightAndSpeed_lightIntensity_text_view);
        lightIntensity_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        flashingPeriod_textView = (TextView) this.findViewById(R.id.lightAndSpeed_flashingPeriod_text_view);
        flashingPeriod_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        rpm_textView = (TextView) this.findViewById(R.id.lightAndSpeed_RPM_text_view);
        rpm_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_labelTextSize));

        // A single master counts as single-head; every other winder counts as multi-head.
        isMultiHeadWinder = true;
        if (WinderSettingContent.isSingleMaster) {
            isMultiHeadWinder = false;
        }

        // A hidden i-Mode button is also disabled; for a single master the on image is set first
        // and setIModeHelper2 swaps it for the off image when the saved code is "0".
        if (isMultiHeadWinder) {
            iMode_textView.setVisibility(View.GONE);
            iModeButton.setVisibility(View.GONE);
            iModeButton.setEnabled(false);
        } else {
            iMode_textView.setVisibility(View.VISIBLE);
            iModeButton.setVisibility(View.VISIBLE);
            iModeButton.setEnabled(true);
            iModeButton.setImageResource(R.drawable.button_switch_on);
            setIModeHelper2();
        }

        lightAndSpeedHomePositionSeparatorView = findViewById(R.id.lightAndSpeed_homePositionSeparator_view);

        // Firmware versions are parsed only for a multi-head winder; a single master keeps both at
        // 0, so the home position control stays hidden.
        int tempFirmwareVersion = 0;
        int tempSlaveFirmwareVersion = 0;

        if (isMultiHeadWinder) {
            // parseInt throws NumberFormatException if either message is not a whole number.
            tempSlaveFirmwareVersion = Integer.parseInt(WinderMessage.moduleFirmwareVersion_Message);
            tempFirmwareVersion = Integer.parseInt(WinderMessage.firmwareVersion_Message);
        }

        Log.d("DEBUG", "tempFirmwareVersion: " + tempFirmwareVersion);
        Log.d("DEBUG", "tempSlaveFirmwareVersion: " + tempSlaveFirmwareVersion);

        // Home position is shown only when the main firmware is at least 4 and the module firmware
        // at least 1; for example 4 and 1 show it, 4 and 0 hide it. The on image is set first and
        // setHomePositionHelper swaps it for the off image when the saved value is "0".
        if (tempFirmwareVersion >= 4 && tempSlaveFirmwareVersion >= 1) {
            lightAndSpeedHomePositionSeparatorView.setBackgroundColor(Color.WHITE);
            homePostion_textView.setVisibility(View.VISIBLE);
            homePositionButton.setVisibility(View.VISIBLE);
            homePositionButton.setImageResource(R.drawable.button_switch_on);
            setHomePositionHelper();
        } else {
            // The separator takes the clear color while the home position row is hidden.
            lightAndSpeedHomePositionSeparatorView.setBackgroundColor(Constants.C_ColorClear);

            // lightAndSpeed_homePosition_image_button
            homePostion_textView.setVisibility(View.GONE);
            homePositionButton.setVisibility(View.GONE);
        }

        // The first run happens here and sees no change. Polling continues until the back button
        // or onDestroy stops it.
        enablePeriodicRunnable1();

        // Toolbar title and back button sizes come from toolbar-specific dimensions.
        TextView tv = (TextView) this.findViewById(R.id.lightAndSpeed_toolbar_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.lightAndSpeed2_toolbar_buttonTextSize));

        // The first poll found no change and wrote nothing, so the labels get their starting text
        // here.
        updateLightIntensityTextView();
        updateFlashingPeriodTextView();
        updateRpmTestView();

        // LOAD_BACKGROUND_IMAGE
        mainBackgroundImageView = (ImageView) this.findViewById(R.id.activity_light_and_speed_background_image_view);
        // Picasso's fit() waits until the ImageView is measured and scales to that size, which
        // centerCrop needs; the placeholder is the same drawable and noFade skips the fade-in.
        Picasso.get().load(R.drawable.background_7).placeholder(R.drawable.background_7).fit().centerCrop().noFade().into(mainBackgroundImageView);

        // LOAD_ABOUT_PAGE
        setupAboutPage();
        // The panel must be looked up before showAboutPage, which calls setVisibility on it; a
        // true flag starts the panel hidden.
        linearLayout_aboutPage = (LinearLayout) this.findViewById(R.id.lightAndSpeed_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
    }

    @Override
    protected void onDestroy() {
        // Stops polling before teardown so no run stays posted on the handler; if the back button
        // already stopped it, this call does nothing.
        disablePeriodicRunnable1();
        super.onDestroy();
    }

    // ------------------------(LIGHT_HELPER)------------------------
    public void setLightHelper2() {
        // Decodes savedStatusLightControl_StatusControl into the three highlight flags, their
        // images and currentLightModePickerIdx: "0" clears every highlight and the light switch,
        // "1" highlights permanent-on, "2" flashing, and every other code flashing with dimming.
        // For "0", currentLightModePickerIdx keeps its prior value.
        if ("0".equals(savedStatusLightControl_StatusControl)) {
            // Light Off
            lightSwitchOn = false;
            lightButton.setImageResource(R.drawable.button_switch);

            flashingSwitchOn = false;
            flashingImageButton.setImageResource(R.drawable.flashing);

            flashingWithDimmingSwitchOn = false;
            flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);

            permanentOnSwitchOn = false;
            permanentOnImageButton.setImageResource(R.drawable.permanent_on);
        } else if ("1".equals(savedStatusLightControl_StatusControl)) {
            // Permanent
            currentLightModePickerIdx = 0;

            flashingSwitchOn = false;
            flashingImageButton.setImageResource(R.drawable.flashing);

            flashingWithDimmingSwitchOn = false;
            flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);

            permanentOnSwitchOn = true;
            permanentOnImageButton.setImageResource(R.drawable.permanent_on_on);
        } else if ("2".equals(savedStatusLightControl_StatusControl)) {
            // Flashing
            currentLightModePickerIdx = 1;

            flashingSwitchOn = true;
            flashingImageButton.setImageResource(R.drawable.flashing_on);

            flashingWithDimmingSwitchOn = false;
            flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);

            permanentOnSwitchOn = false;
            permanentOnImageButton.setImageResource(R.drawable.permanent_on);
        } else { // 3
            // Flashing with dimming
            currentLightModePickerIdx = 2;

            flashingSwitchOn = false;
            flashingImageButton.setImageResource(R.drawable.flashing);

            flashingWithDimmingSwitchOn = true;
            flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming_on);

            permanentOnSwitchOn = false;
            permanentOnImageButton.setImageResource(R.drawable.permanent_on);
        }
    }

    // ------------------------(HOME_HELPER)------------------------
    public void setHomePositionHelper() {
        // Only "0" and "1" change anything; any other value keeps the current flag and image,
        // which onCreate set to on before calling this.
        if ("0".equals(savedHomePosition)) {
            // Home Postion Off
            homePositionSwitchOn = false;
            homePositionButton.setImageResource(R.drawable.button_switch);
        } else if ("1".equals(savedHomePosition)) {
            // Home Postion On
            homePositionSwitchOn = true;
            homePositionButton.setImageResource(R.drawable.button_switch_on);
        }
    }

    // ------------------------(IMODE_HELPER)------------------------
    public void setIModeHelper2() {
        // Only the image changes; iModeSwitchOn stays as onCreate decoded it, and codes other than
        // "0" or "1" keep the current image.
        if ("0".equals(savedStatusLightControl_LightMode)) {
            // iMode Off
            iModeButton.setImageResource(R.drawable.button_switch);
        } else if ("1".equals(savedStatusLightControl_LightMode)) {
            // iMode On
            iModeButton.setImageResource(R.drawable.button_switch_on);
        }
    }

    /**
     * True hides the panel and shows one toolbar glyph; false shows the panel and the other glyph.
     */
    public void showAboutPage(boolean displayAboutPage) {
        if (displayAboutPage) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        } else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel's fixed labels and wires the three contact entries to Utils helpers
     * that receive the application context. The serial line joins the serial and sequence numbers
     * after a "0x" prefix, and the firmware line shows the raw firmware message.
     */
    public void setupAboutPage() {

        TextView textView_email_heading = (TextView) this.findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_email = (TextView) this.findViewById(R.id.textView_email);
        textView_email.setText("inquiry@winders.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView_phone_heading = (TextView) this.findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_phone = (TextView) this.findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0199");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView textView_website_heading = (TextView) this.findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_website = (TextView) this.findViewById(R.id.textView_website);
        textView_website.setText("WINDERS.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        TextView textView_version = (TextView) this.findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_serial_number = (TextView) this.findViewById(R.id.textView_serial_number);
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_firmware_version = (TextView) this.findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

    }

    /**
     * Starts polling: it replaces handler1 and runs the task once right away, and each run reposts
     * itself for 500 ms later. Each run reads the device's flashing period, speed and intensity
     * flags from WinderSettingContent and, if any of them or lightSettingPickerIdx differs from
     * the last run, rewrites the three value labels; it then stores the current values for the
     * next comparison.
     */
    public void enablePeriodicRunnable1() {
        handler1 = new Handler();
        periodicRunnable1 = new Runnable() {
            public void run() {
                String tempSavedStatusLightControl_FlashingPeriod = WinderSettingContent.statusLightControl_FlashingPeriod;
                String tempSavedRotatingSpeeedControl_Speed = WinderSettingContent.rotatingSpeeedControl_Speed;

                savedStatusLightControl_maxLightIntensityFlag = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
                savedStatusLightControl_minLightIntensityFlag = WinderSettingContent.statusLightControl_minLightIntensityFlag;

                // Any change in a flag, a setting string or the picker index rewrites all three
                // labels, whose text is built from the activity's fields.
                if (previous_savedStatusLightControl_maxLightIntensityFlag != savedStatusLightControl_maxLightIntensityFlag ||
                        previous_savedStatusLightControl_minLightIntensityFlag != savedStatusLightControl_minLightIntensityFlag ||
                        previous_savedStatusLightControl_FlashingPeriod != tempSavedStatusLightControl_FlashingPeriod ||
                        previous_savedRotatingSpeeedControl_Speed != tempSavedRotatingSpeeedControl_Speed ||
                        previous_lightSettingPickerIdx != lightSettingPickerIdx) {
                    updateLightIntensityTextView();
                    updateFlashingPeriodTextView();
                    updateRpmTestView();
                }

                // The snapshot is taken after the comparison, whether or not anything changed.
                previous_savedStatusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
                previous_savedStatusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;

                previous_savedStatusLightControl_FlashingPeriod = tempSavedStatusLightControl_FlashingPeriod;
                previous_savedRotatingSpeeedControl_Speed = tempSavedRotatingSpeeedControl_Speed;
                previous_lightSettingPickerIdx = lightSettingPickerIdx;

                // Reposting at the end keeps a single pending run; disablePeriodicRunnable1
                // removes it.
                handler1.postDelayed(this, 500);
            }
        };
        // Runs synchronously on the caller's thread, the main thread when called from onCreate.
        periodicRunnable1.run();
    }

    /**
     * Removes the pending run and drops the handler; the null check makes a second call, such as
     * onDestroy after the back button, do nothing.
     */
    public void disablePeriodicRunnable1() {
        if (handler1 != null) {
            handler1.removeCallbacks(periodicRunnable1);
            handler1 = null;
        }
    }

    /**
     * Looks up the toolbar buttons, the mode and switch image buttons and the six step buttons,
     * then applies buttonTextSize to the step buttons; it needs setContentView to have run, since
     * findViewById returns null otherwise and the setTextSize calls would throw.
     */
    public void createButton() {

        aboutButton = (Button) findViewById(R.id.lightAndSpeed_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_toolbar_buttonTextSize));

        backButton = (Button) findViewById(R.id.lightAndSpeed_toolbar_back_button);

        permanentOnImageButton = (ImageButton) findViewById(R.id.lightAndSpeed_permanentOn_image_button);
        flashingImageButton = (ImageButton) findViewById(R.id.lightAndSpeed_flashing_image_button);
        flashingWithDimmingImageButton = (ImageButton) findViewById(R.id.lightAndSpeed_flashingWithDimming_image_button);

        homePositionButton = (ImageButton) findViewById(R.id.lightAndSpeed_homePosition_image_button);

        lightButton = (ImageButton) findViewById(R.id.lightAndSpeed_light_image_button);
        iModeButton = (ImageButton) findViewById(R.id.lightAndSpeed_imode_image_button);

        lightIntensityIncButton = (Button) findViewById(R.id.lightAndSpeed_lightIntensityInc_button);
        lightIntensityDecButton = (Button) findViewById(R.id.lightAndSpeed_lightIntensityDec_button);
        flashingPeriodIncButton = (Button) findViewById(R.id.lightAndSpeed_flashingPeriodInc_button);
        flashingPeriodDecButton = (Button) findViewById(R.id.lightAndSpeed_flashingPeriodDec_button);
        rpmIncButton = (Button) findViewById(R.id.lightAndSpeed_rpmInc_button);
        rpmDecButton = (Button) findViewById(R.id.lightAndSpeed_rpmDec_button);

        lightIntensityIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        lightIntensityDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        flashingPeriodIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        flashingPeriodDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        rpmIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        rpmDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
    }

    // ------------------------(LIGHT_HELPER)------------------------
    public void setLightHelper() {
        // Builds the status code from lightSwitchOn and currentLightModePickerIdx: off gives "0",
        // and on gives index plus one, with any index other than 0 or 1 treated as 2; for example
        // on with index 1 gives "2".
        if (lightSwitchOn) {
            if (currentLightModePickerIdx == 0) {
                savedStatusLightControl_StatusControl = "1"; // Permanent On
            } else if (currentLightModePickerIdx == 1) {
                savedStatusLightControl_StatusControl = "2"; // Flashing
            } else { // currentLightModePickerIdx == 2
                savedStatusLightControl_StatusControl = "3"; // Flashing with Dimming
            }
        } else {
            savedStatusLightControl_StatusControl = "0"; // Light off
        }
    }

    /**
     * Sets only the image; the caller owns homePositionSwitchOn.
     */
    public void homePositionButton_setButtonImage(boolean aHomePositionSwitchOn){
        if (aHomePositionSwitchOn) {
            homePositionButton.setImageResource(R.drawable.button_switch_on);
        } else {
            homePositionButton.setImageResource(R.drawable.button_switch);
        }
    }

    /**
     * Attaches click handlers to the activity's buttons. Each settings handler updates the fields
     * first and then sends the combined command with the current intensity, status code, i-Mode
     * code, flashing period and speed, so the device always receives the whole light and speed
     * state.
     */
    public void setAllButtonOnClickListener() {
        homePositionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the flag, repaints, stores the matching code and sends the dedicated
                // home position command with the new flag.
                homePositionSwitchOn = !homePositionSwitchOn;  // toggle switchOn/ switchOff
                Log.d("DEBUG", "[homePositionButton_Action] homePositionSwitchOn:\t" + homePositionSwitchOn);
                homePositionButton_setButtonImage(homePositionSwitchOn);

                if (homePositionSwitchOn) {
                    savedHomePosition = "1"; // Home position On
                } else {
                    savedHomePosition = "0"; // Home position Off
                }
                BluetoothTxCommand.cmd_WinderHomePosition(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster, homePositionSwitchOn);
            }
        });

        iModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the active mode index so setLightHelper rebuilds the status code from it;
                // the send then carries the light state together with the new i-Mode code.
                currentLightModePickerIdx = lightSettingPickerIdx;
                iModeSwitchOn = !iModeSwitchOn;

                if (iModeSwitchOn) {
                    iModeButton.setImageResource(R.drawable.button_switch_on);
                } else {
                    iModeButton.setImageResource(R.drawable.button_switch);
                }

                setLightHelper();

                if (iModeSwitchOn) {
                    savedStatusLightControl_LightMode = "1";    // iMode On
                } else {
                    savedStatusLightControl_LightMode = "0";    // iMode Off
                }

                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggling enables the mode buttons and restores them from their highlight flags,
                // or disables and dims them; it then sends status code picker index plus one, for
                // example index 2 gives "3", or "0" when off.
                lightSwitchOn = !lightSwitchOn;

                if (lightSwitchOn) {
                    lightButton.setImageResource(R.drawable.button_switch_on);
                } else {
                    lightButton.setImageResource(R.drawable.button_switch);
                }

                if (lightSwitchOn){
                    permanentOnImageButton.setEnabled(true);
                    flashingImageButton.setEnabled(true);
                    flashingWithDimmingImageButton.setEnabled(true);

                    // All three images are reset to unhighlighted first, then any flagged one gets
                    // its highlighted image.
                    permanentOnImageButton.setImageResource(R.drawable.permanent_on);
                    flashingImageButton.setImageResource(R.drawable.flashing);
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);
                    
                    if (permanentOnSwitchOn) {
                        permanentOnImageButton.setImageResource(R.drawable.permanent_on_on);
                    }
                    if (flashingWithDimmingSwitchOn) {
                        flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming_on);
                    }
                    if (flashingSwitchOn) {
                        flashingImageButton.setImageResource(R.drawable.flashing_on);
                    }

                    flashingImageButton.setImageAlpha(255);
                    flashingWithDimmingImageButton.setImageAlpha(255);
                    permanentOnImageButton.setImageAlpha(255);
                }
                else {
                    permanentOnImageButton.setEnabled(false);
                    flashingImageButton.setEnabled(false);
                    flashingWithDimmingImageButton.setEnabled(false);

                    permanentOnImageButton.setImageResource(R.drawable.permanent_on);
                    flashingImageButton.setImageResource(R.drawable.flashing);
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);

                    flashingImageButton.setImageAlpha(C_transparent);
                    flashingWithDimmingImageButton.setImageAlpha(C_transparent);
                    permanentOnImageButton.setImageAlpha(C_transparent);
                }

                if (lightSwitchOn) {
                    savedStatusLightControl_StatusControl = "" + (lightSettingPickerIdx + 1);    // 1: permanentOn, 2: flashing, 3: flashingWithDimming
                } else {
                    savedStatusLightControl_StatusControl = "0";    // 0: Light off
                }

                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });

        permanentOnImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Presses are ignored while the light is off, when the buttons are also disabled.
                if (!lightSwitchOn) {
                    return;
                }

                // Toggles this highlight and clears the other two flags; the index and code below
                // are assigned on every press, whichever way the highlight went.
                permanentOnSwitchOn = !permanentOnSwitchOn;

                flashingSwitchOn = false;
                flashingWithDimmingSwitchOn = false;

                if (permanentOnSwitchOn) {
                    permanentOnImageButton.setImageResource(R.drawable.permanent_on_on);
                    flashingImageButton.setImageResource(R.drawable.flashing);
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);
                } else {
                    permanentOnImageButton.setImageResource(R.drawable.permanent_on);
                }

                lightSettingPickerIdx = 0; // permanentOn
                savedStatusLightControl_StatusControl = "1";   // 1: permanentOn

                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });

        flashingImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!lightSwitchOn) {
                    return;
                }
                // Same pattern as permanent-on: toggle this flag, clear the others, then set index
                // 1 and code "2" on every press.
                flashingSwitchOn = !flashingSwitchOn;

                permanentOnSwitchOn = false;
                flashingWithDimmingSwitchOn = false;

                if (flashingSwitchOn) {
                    flashingImageButton.setImageResource(R.drawable.flashing_on);
                    permanentOnImageButton.setImageResource(R.drawable.permanent_on);
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);
                } else {
                    flashingImageButton.setImageResource(R.drawable.flashing);
                }

                lightSettingPickerIdx = 1; // flashing
                savedStatusLightControl_StatusControl = "2";   // 2: flashing

                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });

        flashingWithDimmingImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!lightSwitchOn) {
                    return;
                }
                // Same pattern, with index 2 and code "3".
                flashingWithDimmingSwitchOn = !flashingWithDimmingSwitchOn;

                permanentOnSwitchOn = false;
                flashingSwitchOn = false;

                if (flashingWithDimmingSwitchOn) {
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming_on);
                    permanentOnImageButton.setImageResource(R.drawable.permanent_on);
                    flashingImageButton.setImageResource(R.drawable.flashing);
                } else {
                    flashingWithDimmingImageButton.setImageResource(R.drawable.flashing_with_dimming);
                }
                lightSettingPickerIdx = 2; // flashing with dimming
                savedStatusLightControl_StatusControl = "3";  // 3: flashing with dimming
                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });

        // The step buttons delegate to the shared action methods, which the list rows use as well.
        lightIntensityIncButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lightIntensityIncAction();
            }
        });

        lightIntensityDecButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lightIntensityDecAction();
            }
        });

        flashingPeriodIncButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashingPeriodIncAction();
            }
        });

        flashingPeriodDecButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashingPeriodSDecAction();
            }
        });

        rpmIncButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rpmIncAction();
            }
        });

        rpmDecButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rpmDecAction();
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag; true hides the panel.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops polling before finishing so no run is left posted for the finished
                // activity, and returns RESULT_CANCELED with an empty intent.
                disablePeriodicRunnable1();

                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    /**
     * Configures the picker inside an adapter row: indexes 0..2 show lightSettingArray's labels,
     * wrapping is off so scrolling stops at either end, and the current index is preselected.
     * Choosing a value stores it as lightSettingPickerIdx and sends status code index plus one;
     * for example picking "Flashing", index 1, sends "2".
     */
    public void setupLightSettingNumberPicker(View view) {
        NumberPicker lightSettingNumberPicker = (NumberPicker) view.findViewById(R.id.light_and_speed_led_lighting_mode_picker);
        lightSettingNumberPicker.setMinValue(0);
        lightSettingNumberPicker.setMaxValue(2); // lightSettingArray.length -1
        lightSettingNumberPicker.setDisplayedValues(lightSettingArray);
        lightSettingNumberPicker.setWrapSelectorWheel(false);
        lightSettingNumberPicker.setValue(lightSettingPickerIdx);

        lightSettingNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                int result = newVal;
                Log.d("DEBUG", "result = current lightSettingNumberPicker: " + result);
                lightSettingPickerIdx = newVal;
                savedStatusLightControl_StatusControl = "" + (lightSettingPickerIdx + 1);   // 1: permanentOn, 2: Flashing, 3: Flashing with Dimming

                BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
            }
        });
    }

    // Adapter
   private class MyCustomAdapter extends BaseAdapter {

        /**
         * Adapter for a nine-row settings list: each position has its own view type, and getView
         * inflates that type's layout or a blank null_item row when the setting does not apply.
         * Items added through addItem go into mData, while getCount returns C_maxRow whatever
         * mData holds.
         */
        private ArrayList<String> mData = new ArrayList<>();
        /**
         * Inflater obtained from the activity when the adapter is constructed.
         */
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyCustomAdapter() {
            super();
        }

        /**
         * Appends the item and asks attached views to redraw.
         */
        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count does not depend on mData; getItem reads mData by position, so it needs at
            // least position plus one items added.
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
            // Each position maps to the type constant of the same value, positions 0..8 to types
            // 0..8; any other position falls back to the header type.
            switch (position) {
                case 0:
                    return LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER;
                case 1:
                    return LIST_ITEM_TYPE_LABEL__SWITCH;
                case 2:
                    return LIST_ITEM_TYPE_LABEL__PICKER;
                case 3:
                    return LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH;
                case 4:
                    return LIST_ITEM_TYPE_LABEL__FOOTER;
                case 5:
                    return LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON;
                case 6:
                    return LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON;
                case 7:
                    return LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER;
                case 8:
                    return LIST_ITEM_TYPE_LABEL__RPM_BUTTON;
                default:
            }
            return LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows whose layout never changes reuse convertView; rows that switch between a real
            // layout and null_item depending on lightSwitchOn, isSingleMaster or the picker index
            // always inflate fresh, since a recycled view of their type could hold either layout.
            View view = null;
            int type = getItemViewType(position);
            // A new holder is made per call and tagged onto the row; it keeps the label TextView
            // returned by getViewHelper.
            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();

            switch (type) {
                case LIST_ITEM_TYPE_LABEL__LIGHT_SETTING_HEADER:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_header, null);
                    } else {
                        view = convertView;
                    }
                    holder.textView = getViewHelper(position, view, this);
                    break;
                case LIST_ITEM_TYPE_LABEL__SWITCH:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_with_toggle_switch, null);
                    } else {
                        view = convertView;
                    }
                    holder.textView = getViewHelper(position, view, this);
                    break;
                case LIST_ITEM_TYPE_LABEL__PICKER:
                    // The picker row appears only while the light is on, on a white background.
                    if (lightSwitchOn) {
                        view = mInflater.inflate(R.layout.led_lighting_mode_picker, null);
                        setupLightSettingNumberPicker(view);
                        view.setBackgroundColor(Color.WHITE);
                        holder.textView = getViewHelper(position, view, this);
                    } else {
                        view = mInflater.inflate(R.layout.null_item, null);
                    }
                    break;
                case LIST_ITEM_TYPE_LABEL__I_MODE_SWITCH:
                    // The i-Mode switch and footer rows appear only for a single master.
                    if (WinderSettingContent.isSingleMaster) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_with_toggle_switch, null);
                        holder.textView = getViewHelper(position, view, this);
                    } else {  // MultiHead Master
                        view = mInflater.inflate(R.layout.null_item, null);
                    }
                    break;
                case LIST_ITEM_TYPE_LABEL__FOOTER:
                    if (WinderSettingContent.isSingleMaster) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_footer, null);
                        holder.textView = getViewHelper(position, view, this);
                    } else {  // MultiHead Master
                        view = mInflater.inflate(R.layout.null_item, null);
                    }
                    break;
                case LIST_ITEM_TYPE_LABEL__LIGHT_INTENSITY_BUTTON:
                    if (lightSwitchOn) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                        holder.textView = getViewHelper(position, view, this);
                    } else {
                        view = mInflater.inflate(R.layout.null_item, null);
                    }
                    break;
                case LIST_ITEM_TYPE_LABEL__FLASHING_PERIOD_BUTTON:
                    // Flashing period applies only to the flashing modes: with the light on and
                    // index 0, permanent-on, the row is blank, while index 1 or 2 shows it.
                    if (lightSwitchOn) {
                        if (lightSettingPickerIdx != 0) {
                            view = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                            holder.textView = getViewHelper(position, view, this);
                        } else {
                            view = mInflater.inflate(R.layout.null_item, null);
                        }
                    } else {
                        view = mInflater.inflate(R.layout.null_item, null);
                    }
                    break;
                case LIST_ITEM_TYPE_LABEL__SPEED_OF_ROTATION_SETTING_HEADER:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_header, null);
                    } else {
                        view = convertView;
                    }
                    holder.textView = getViewHelper(position, view, this);
                    break;
                case LIST_ITEM_TYPE_LABEL__RPM_BUTTON:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.light_and_speed_list_view_label_with_button, null);
                    } else {
                        view = convertView;
                    }
                    holder.textView = getViewHelper(position, view, this);
                    break;
                default:
                    view = convertView;
                    break;
            }
            view.setTag(holder);

            holder = (EditRotationActivity.ViewHolder) view.getTag();
            return view;
        }
    }

    /**
     * Binds the row at a position: sets its label text, size and colors and wires its controls.
     * Position 2 has no case here, so the picker row gets a null label back, and any position
     * without a case leaves the view untouched and returns null.
     */
    public TextView getViewHelper(int position, View inputView, MyCustomAdapter adapter) {
        TextView textView = null;

        switch (position) {
            case 0:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_text_view_header);
                textView.setText("LIGHT SETTING");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);
                textView.setTextColor(Color.BLACK);
                inputView.setBackgroundColor(Color.GRAY);
                break;
            case 1:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_list_view_text_view);
                textView.setText("Light:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.WHITE);
                inputView.setBackgroundColor(Color.BLACK);
                // The switch is set to the stored state before the new listener is attached. On
                // change it stores the state and status code, then notifyDataSetChanged rebuilds
                // the rows that depend on lightSwitchOn, such as the picker and intensity rows,
                // and the command is sent.
                lightSwitchCompat = (SwitchCompat) inputView.findViewById(R.id.light_and_speed_list_view_switch);
                lightSwitchCompat.setChecked(lightSwitchOn);
                lightSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        lightSwitchOn = isChecked;
                        if (lightSwitchOn) {
                            savedStatusLightControl_StatusControl = "" + (lightSettingPickerIdx + 1);   // 1: permanentOn, 2: Flashing, 3: Flashing with Dimming
                        } else {
                            savedStatusLightControl_StatusControl = "0";   // 0: off
                        }
                        adapter.notifyDataSetChanged();
                        BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
                    }
                });
                break;
            case 3:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_list_view_text_view);
                textView.setText("i-Mode:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.WHITE);
                inputView.setBackgroundColor(Color.BLACK);

                // Same pattern for i-Mode: the change stores code "1" or "0" and redraws the list
                // before sending.
                iModeSwitchCompat = (SwitchCompat) inputView.findViewById(R.id.light_and_speed_list_view_switch);
                iModeSwitchCompat.setChecked(iModeSwitchOn);
                iModeSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        iModeSwitchOn = isChecked;

                        if (iModeSwitchOn) {
                            savedStatusLightControl_LightMode = "1";    // iMode On
                        } else {
                            savedStatusLightControl_LightMode = "0";    // iMode Off
                        }
                        adapter.notifyDataSetChanged();
                        BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
                    }
                });
                break;
            case 4:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_list_view_footer);
                textView.setText("i-Mode reduces light intensity by 50% after 10:00pm and turns off the light after mid-night; resume normal after 6:00am.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                inputView.setBackgroundColor(Color.GRAY);
                break;
            case 5:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_label_text_view);
                final String lightIntensityString;
                // Max takes precedence when both limit flags are set; with neither set, nothing
                // follows the label.
                if (savedStatusLightControl_maxLightIntensityFlag) {
                    lightIntensityString = "Max";
                } else if (savedStatusLightControl_minLightIntensityFlag) {
                    lightIntensityString = "Min";
                } else {
                    lightIntensityString = "";
                }
                textView.setText("Light Intensity: " + lightIntensityString);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                inputView.setBackgroundColor(Color.WHITE);

                // Rebinds the activity's intensity button fields to this row's buttons, so from
                // here on those fields point into the list row instead of the layout buttons found
                // by createButton.
                lightIntensityIncButton = (Button) inputView.findViewById(R.id.light_and_speed_inc_button);
                lightIntensityIncButton.setText("+");
                lightIntensityIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                lightIntensityDecButton = (Button) inputView.findViewById(R.id.light_and_speed_dec_button);
                lightIntensityDecButton.setText("-");
                lightIntensityDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                lightIntensityIncButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        lightIntensityIncAction();
                    }
                });

                lightIntensityDecButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        lightIntensityDecAction();
                    }
                });
                break;
            case 6:
                // Shows flashingPeriod plus 3, so stored 0..7 appears as 3..10; for example 4
                // shows 7. The step button fields are rebound to this row like the intensity ones.
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_label_text_view);
                // Flashing Period: 3 .. 10
                textView.setText("Flashing Period: " + (flashingPeriod + 3));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                inputView.setBackgroundColor(Color.WHITE);
                flashingPeriodIncButton = (Button) inputView.findViewById(R.id.light_and_speed_inc_button);
                flashingPeriodIncButton.setText("+");
                flashingPeriodIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                flashingPeriodDecButton = (Button) inputView.findViewById(R.id.light_and_speed_dec_button);
                flashingPeriodDecButton.setText("-");
                flashingPeriodDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                flashingPeriodIncButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flashingPeriodIncAction();
                    }
                });

                flashingPeriodDecButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flashingPeriodSDecAction();
                    }
                });
                break;
            case 7:
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_text_view_header);
                textView.setText("SPEED OF ROTATION SETTING");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);
                textView.setTextColor(Color.BLACK);
                inputView.setBackgroundColor(Color.GRAY);
                break;
            case 8:
                // Shows rpm plus 4, so stored 0..7 appears as 4..11; for example 7 shows 11. The
                // rpm button fields are rebound to this row as well.
                textView = (TextView) inputView.findViewById(R.id.light_and_speed_label_text_view);
                // RPM: 4 .. 11
                textView.setText("RPM: " + (rpm + 4));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                inputView.setBackgroundColor(Color.WHITE);
                rpmIncButton = (Button) inputView.findViewById(R.id.light_and_speed_inc_button);
                rpmIncButton.setText("+");
                rpmIncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
                rpmDecButton = (Button) inputView.findViewById(R.id.light_and_speed_dec_button);
                rpmDecButton.setText("-");
                rpmDecButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

                rpmIncButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        rpmIncAction();
                    }
                });

                rpmDecButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        rpmDecAction();
                    }
                });
                break;
            default:
        }
        return textView;
    }

    /**
     * Same text rule as the list's intensity row: Max when the max flag is set, otherwise Min for
     * the min flag, otherwise nothing after the label.
     */
    public void updateLightIntensityTextView() {

        final String lightIntensityString;
        if (savedStatusLightControl_maxLightIntensityFlag) {
            lightIntensityString = "Max";
        } else if (savedStatusLightControl_minLightIntensityFlag) {
            lightIntensityString = "Min";
        } else {
            lightIntensityString = "";
        }
        lightIntensity_textView.setText("Light Intensity: " + lightIntensityString);
    }

    /**
     * For example flashingPeriod 0 shows 3 and 7 shows 10.
     */
    public void updateFlashingPeriodTextView() {
        // Flashing Period: 3 .. 10
        flashingPeriod_textView.setText("Flashing Period: " + (flashingPeriod + 3));
    }

    /**
     * For example rpm 0 shows 4 and 7 shows 11.
     */
    public void updateRpmTestView() {
        // RPM: 4 .. 11
        rpm_textView.setText("RPM: " + (rpm + 4));
    }

    /**
     * Steps within 0..7: a press at 7 changes nothing and sends nothing; otherwise the new value
     * is sent with the rest of the state.
     */
    public void flashingPeriodIncAction() {
        if (flashingPeriod < 7) {
            flashingPeriod++;

            updateFlashingPeriodLabel();
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Lower bound 0: a press at 0 changes nothing and sends nothing.
     */
    public void flashingPeriodSDecAction() {
        if (flashingPeriod > 0) {
            flashingPeriod--;

            updateFlashingPeriodLabel();
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Sends intensity 2 unless the device reports it is at its maximum; the value stays in
     * lightIntensity and goes out with every later command until a - press sets it to 1.
     */
    public void lightIntensityIncAction() {
        if ( WinderSettingContent.statusLightControl_maxLightIntensityFlag == false) {
            lightIntensity = 2;

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Sends intensity 1 unless the device reports it is at its minimum.
     */
    public void lightIntensityDecAction() {
        if ( WinderSettingContent.statusLightControl_minLightIntensityFlag == false) {
            lightIntensity = 1;

            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * rpm steps within 0..7 like the flashing period; a press at 7 sends nothing.
     */
    public void rpmIncAction() {
        if (rpm < 7) {
            rpm++;

            updateRpmLabel();
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Lower bound 0: a press at 0 sends nothing.
     */
    public void rpmDecAction() {
        if (rpm > 0) {
            rpm--;

            updateRpmLabel();
            BluetoothTxCommand.cmd_winderSet_StatusLightControl_RotatingSpeedControl(bluetoothGatt, bluetoothGattCharacteristic, passcode, lightIntensity, savedStatusLightControl_StatusControl, savedStatusLightControl_LightMode, flashingPeriod, rpm, WinderSettingContent.isSingleMaster);
        }
    }

    public void updateLightIntensityLabel () {
    }

    public void updateFlashingPeriodLabel() {
    }

    public void updateRpmLabel() {
    }

    public void prepareSegue() {
    }

    public void updateVariable() {
    }

    /**
     * Holder carrying a single row label TextView.
     */
    public static class ViewHolder {
        public TextView textView;
    }

}
