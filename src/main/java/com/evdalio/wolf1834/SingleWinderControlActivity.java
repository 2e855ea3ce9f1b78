/*
 * Shows and controls one watch winder over Bluetooth LE, in one of two modes picked from the
 * "parentVC" intent extra. In linked mode it borrows the connection held by the application's
 * BluetoothConnectionManager and redraws its labels every 500 ms from the shared WinderMessage and
 * WinderSettingContent statics. In direct mode it opens its own GATT connection to the device
 * passed in the intent. It decodes each notification with BluetoothRxBuffer in
 * onCharacteristicChanged, and after a drop it rescans for the same address for up to 30 s.
 * Buttons act only when isLoggedIn is true and otherwise open the passcode screen. In direct mode,
 * prepareToSwitchActivity copies the latest decoded state and connection into shared statics
 * before a child screen opens.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * GATT and scan callbacks run off the main thread, which is why every label helper posts its view
 * change through runOnUiThread instead of touching the views directly.
 */
public class SingleWinderControlActivity extends AppCompatActivity {

    // result code
    final int C_winderControlStop = 0;
    /**
     * Only the stop value is ever passed to setResult, by the back button in linked mode; its
     * value 0 is the same as Activity.RESULT_CANCELED.
     */
    final int C_winderControlStart = 1;
    /**
     * Comes from the intent in direct mode and from the passed WinderSetting in linked mode. It is
     * then overwritten with the device's current advertised name on every notification and again
     * when a rescan reconnects.
     */
    String winderName;

    /**
     * Alpha only changes how a button looks: listeners stay attached, so a grayed-out button still
     * fires and is held back only by the isLoggedIn checks inside each listener.
     */
    public static final float C_grayOutAlpha = 0.03f;
    public static final float C_solidAlpha = 1.0f;

    // BLE Connection
    private static final long SCAN_PERIOD = 30000;
    private static final long X_SECOND_MULTIPLIER = 30L;

    /**
     * Only savedWinderName is filled from the name-edit result; the other saved strings here are
     * read only by the debug logging in setup.
     */
    String savedWinderName;
    String savedTpd;
    String savedDirection;
    String savedDelay;

    String savedRotationProgramName;
    String savedPassCode;

    /**
     * Filled from each valid notification and copied into winderSetting by
     * prepareToSwitchActivity, so child screens see the values from the last frame received.
     */
    boolean savedStatusLightControl_maxLightIntensityFlag;
    boolean savedStatusLightControl_minLightIntensityFlag;
    String savedStatusLightControl_FlashingFrequency;
    String savedStatusLightControl_StatusControl;
    String savedStatusLightControl_LightMode;
    String savedStatusLightControl_FlashingPeriod;
    String savedRotatingSpeeedControl_Speed;
    /**
     * Both start as "1" in onCreate. Each frame refreshes only one of them, chosen by the
     * duration/turns mode flag, so the other keeps whatever value it last had.
     */
    String savedProgramDuration_DurationInHours;
    String savedTurnsPerCycle_Turns;
    String savedCyclePausingTime_TimeInMinutes;

    /**
     * Intent values in linked mode and 0 in direct mode; they become the row and column bytes of
     * the slave on/off command sent by Start and Stop.
     */
    int selectedRowIdx = 0;
    int selectedColIdx = 0;

    /**
     * Toggled by checkWinderError. Because the counter is reset to 0 each time it reaches 1, every
     * battery-low call flips the flag once.
     */
    boolean showErrorUIBarButtonItem_Flag = false;
    int showErrorUIBarButtonItem_Cnt = 0;
    boolean requestToShowUIBarButtonItem = false;

    /**
     * These drive the hold-off in updateUILabel after linking. Labels stay frozen for
     * C_delayTimeCntMax ticks (4 × 500 ms = 2 s) while the winder reports on and paused, otherwise
     * for C_delayTimeCntMax2 ticks (1 s).
     */
    int delayTimeCnt = 0;
    boolean disableLableUpdate = true;
    final int C_delayTimeCntMax = 4;
    final int C_delayTimeCntMax2 = 2;
    /**
     * While no module position is known, the link command is resent every C_waitingTimeCntMax
     * ticks, that is every 2 s.
     */
    int waitingTimeCnt = 0;
    final int C_waitingTimeCntMax = 4;

    /**
     * Set once when the hold-off ends. The next tick consumes it to hide the loading dialog and
     * un-gray the buttons a single time.
     */
    boolean requestToEnableButton = false;

    /**
     * Written into the two data bytes of the link-to-module command in updateUILabel.
     */
    int rowNum = 0;
    int colNum = 0;

    /**
     * periodicTask runs the error check on every fourth 500 ms tick, so WinderSettingContent.error
     * is acted on every 2 s.
     */
    int checkErrorTimeCnt = 0;
    final int checkErrorTimeCnt_Max = 4;

    /**
     * The loading dialog stays up until two valid frames have arrived. Through the first one the
     * buttons are kept grayed, and from the second onward the dialog is hidden on every frame.
     */
    boolean isDoneTwoConsecutiveReadFlag = false;
    int readCount = 0;

    /**
     * Keeps the last TPD a frame actually carried, because getProgramTpd returns -1 for frames
     * without one; prepareToSwitchActivity reports this kept value.
     */
    int program_TPD = 0;

    /**
     * Turn count shown while paused. It is taken from running frames and from pause frames that
     * carry a count, so a pause frame without one shows the previous figure.
     */
    int savedRemainingTurns = 0;
    boolean firstRx = true;

    // for passcode
    final int C_passcode_Requst_To_Register = 0;
    final int C_passcode_Registed = 1;

    // Viewcontroller
    String parentVC;
    /**
     * Sent with every command. It is replaced by the value in each valid frame and by whatever
     * cmd_WinderSetPasscode returns after a passcode or registration result.
     */
    private int passcode = 0;
    UserSetting userSetting;

    WinderSetting winderSetting;
    WinderProgram winderProgram;
    ArrayList <UserSetting> userSettings = new ArrayList<UserSetting>();
    ArrayList<WinderProgram>  winderPrograms = new ArrayList<WinderProgram>();
    boolean isLoggedIn = false;

    /**
     * True only when parentVC matches the link-to-module string; this flag selects linked or
     * direct behaviour throughout the class.
     */
    boolean isFromMultiWinderControlActivity;

    int connectingCnt = 0;
    boolean requestToReconnectFlag = false;
    boolean isReconnectedFlag = false;

    /**
     * Replaced on every notification. prepareToSwitchActivity reads it, so it must not run before
     * the first frame has arrived, while this field is still null.
     */
    BluetoothRxBuffer bRxBuffer;
    BluetoothTxBuffer bTxBuffer;
    CRC8 crc8;

    int[] i2cData = {2,3,4,5};
    int crc8Result;
    int[] crc8DataArray = {0,0,0, 0};

    int savedAlertActionIdx = 0;

    /**
     * Starts true in onCreate and is cleared after the first valid frame sends the phone's clock,
     * so the time is set once per activity instance.
     */
    boolean setTimeFlag;
    boolean enableButtonsFlag;

    int systemTime_hour;
    int systemTime_minute;
    int systemTime_second;

    // Label TextView
    TextView partA_text1_textView;
    TextView partA_text2_textView;
    TextView partA_text3_textView;
    TextView partA_text4_textView;

    TextView partB_text1_textView;
    TextView partB_text2_textView;
    TextView partB_text3_textView;
    TextView partB_text4_textView;
    TextView partB_text5_textView;

    TextView titleBarTextView;

    // Buttons
    Button startButton;
    Button startWithDelayButton;
    Button stopButton;
    Button passwordWarrantyButton;
    Button editRotationButton;
    Button lightAndSpeedButton;
    Button selectProgramsButton;
    Button editWinderNameButton;
    Button advanceSettingsButton;
    Button backButton;

    // BLE connection
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private BluetoothDevice bluetoothDevice;

    BluetoothConnection bluetoothConnection;

    /**
     * Filled by setupBluetoothLE just before a rescan; the scanner stays null if it was never set
     * up, and the scan tasks check for that.
     */
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    BluetoothManager btManager;

    /**
     * Both handlers are built when the activity is constructed on the main thread, so their posted
     * runnables run there. handler5 carries the scan timeout and handler2 the 2 s delayed start of
     * the periodic task.
     */
    private Handler handler5 = new Handler();
    private Handler handler2 = new Handler();

    /**
     * Set to the rediscovered device whose address matches the lost connection, then used by
     * connectToDeviceSelected.
     */
    BluetoothDevice btDevice;
    Boolean btScanning = false;

    /**
     * deviceIndex is bumped right after each add, so it always equals the list size and
     * deviceIndex - 1 is the device just added.
     */
    int deviceIndex = 0;
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<BluetoothDevice>();

    public ArrayList<String> searchedWinderArrayList = new ArrayList<String>();

    //Handle Init
    private Handler handler1 = new Handler();
    private Runnable periodicRunnable1;

    /**
     * dialog shows "Reconnecting..." during a rescan and progressDialog shows the loading text;
     * both are sized in onCreate and start hidden.
     */
    Dialog dialog;
    Dialog progressDialog;

    /**
     * Arms the reconnect in direct mode. The disconnect handler clears it so one drop starts only
     * one rescan, STATE_CONNECTED and onResume set it again, and the back button and onDestroy
     * clear it so a deliberate close does not scan.
     */
    private boolean requestToReconnect;

    @Override
    protected void onResume() {
        super.onResume();

        requestToReconnect = true;

    }

    @Override
    protected void onDestroy() {
        // Direct mode owns its connection, so it is released here. Linked mode shares it.
        if (!isFromMultiWinderControlActivity && bluetoothGatt != null) {
            // Cleared before disconnecting so the resulting STATE_DISCONNECTED callback does not
            // start a rescan on a finishing activity.
            requestToReconnect = false;
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        // Stops the 500 ms task so it cannot post label updates or link commands after the
        // activity is gone.
        disablePeriodicRunnable1();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_winder_control);

        titleBarTextView = (TextView) findViewById(R.id.singleWinderControl_toolbar_title);

        requestToReconnect = true;

        // Get extras from previous activity
        isFromMultiWinderControlActivity = false;

        parentVC = getIntent().getStringExtra("parentVC");
        // The null check must come first, since a direct launch may carry no parentVC; compareTo
        // returning 0 means the strings are equal.
        if(parentVC != null && parentVC.compareTo("From_Activity_LinkToModuleActivity") == 0) {
            isFromMultiWinderControlActivity = true;
            isLoggedIn = getIntent().getBooleanExtra("isLoggedIn", false);

            selectedRowIdx = getIntent().getIntExtra("selectedRowIdx", 0);
            selectedColIdx = getIntent().getIntExtra("selectedColIdx", 0);

            // setup later replaces winderSetting with a new empty object, so this deserialized
            // value serves only to supply winderName below.
            winderSetting = (WinderSetting) getIntent().getSerializableExtra("winderSetting");

            // Get the Ble bluetoothConnection
            BluetoothConnectionManager bluetoothConnectionManager = ((BluetoothConnectionManager) getApplicationContext());

            // The connection, characteristic and passcode are reused as they are. No connectGatt
            // or service discovery happens in linked mode, and onDestroy leaves this connection
            // open.
            bluetoothConnection = bluetoothConnectionManager.getBluetoothConnection();

            bluetoothDevice = bluetoothConnection.getBluetoothDevice();
            bluetoothGatt = bluetoothConnection.getBluetoothGatt();
            bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
            passcode = bluetoothConnection.getPasscode();

            winderName = winderSetting.winderName;

            // Update the smart phone screen with information
            titleBarTextView.setText(getResources().getString(R.string.System_Message_1)); // Loading

        }else{
            isLoggedIn = false;

            selectedRowIdx = 0;
            selectedColIdx = 0;

            winderSetting = (WinderSetting) getIntent().getSerializableExtra("winderSetting");
            // Direct mode needs the device object itself, because setup calls connectGatt on it.
            bluetoothDevice = (BluetoothDevice)getIntent().getExtras().getParcelable("btDevice");

            winderName = (String) getIntent().getExtras().getString("winderName");

            // The title shows the plain form of the advertised name built from its bytes; the raw
            // name is kept in winderName.
            String plainWinderName = Utils.getPlainWinderName(winderName.getBytes());

            // Update the smart phone screen with information
            titleBarTextView.setText(plainWinderName);
        }

        // load the winderprogram
        initWinderPrograms();

        // init varibale
        savedProgramDuration_DurationInHours = "1";
        savedTurnsPerCycle_Turns = "1";
        savedRemainingTurns = 0;
        setTimeFlag = true;
        enableButtonsFlag = false;

        // Setup
        setup("Loading");

        // create the userSetting
        boolean needToCreateGuest = false;

        // Loads the stored user list and looks for the record whose deviceUUID equals this
        // device's address.
        if (Utils.loadUserSettings(getApplicationContext()).size() > 0) {
            userSettings = Utils.loadUserSettings(getApplicationContext());

            int UserSettingArrayIdx = checkUserSettingArray();
            if(UserSettingArrayIdx != -1) {
                userSetting = userSettings.get(UserSettingArrayIdx);
                // Writing the request-to-register state back to storage means the passcode must be
                // entered again on every visit.
                userSetting.loginState = C_passcode_Requst_To_Register;
                userSettings.set(UserSettingArrayIdx, userSetting);
                Utils.saveUserSettings(getApplicationContext(), userSettings);
            }
            else{
                needToCreateGuest = true;
            }

        } else {
            needToCreateGuest = true;
        }

        if (needToCreateGuest == true) {
            // A guest record keyed by the device address. It is not saved here; it reaches storage
            // only if the registration screen returns it (request 15).
            userSetting = new UserSetting(bluetoothDevice.getAddress(), 0, 0, "", "", 0, C_passcode_Requst_To_Register, "", "");
        }

        // Single Windcontrol view
        // create TextView
        createTextView();

        // Setup TextView Size
        setupTextViewTextSize();

        setOpeningTextView();

        // create buttons
        creatButton();

        // Setup Buttons Text Size
        setupAllButtonTextSize();

        // Setup Button OnClickListener (Button Events)
        setAllButtonOnClickListener(isFromMultiWinderControlActivity);

        // These two buttons get no listeners in linked mode, so they are kept grayed from the
        // start.
        if(isFromMultiWinderControlActivity) {
            // Passward and Warranty Button
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            // Edit Winder Name Button
            editWinderNameButton.setAlpha(C_grayOutAlpha);
        }

        // Dialog Box of the animation
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        dialog = createDialogHelper(dialog, deviceScreenWidth);
        progressDialog = createProgressDialogHelper(progressDialog, deviceScreenWidth);

        // Display Loading
        setProgressDialogTextView(progressDialog, getResources().getString(R.string.System_Message_1));

        // Already on the main thread here, so this runs immediately; it grays all buttons while
        // the loading dialog shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButtons(false);
                progressDialog.show();
            }
        });

        // Periodic Task
        if(parentVC != null) {
            if (parentVC.compareTo("From_Activity_LinkToModuleActivity") == 0) {
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        enablePeriodicRunnable1();
                    }
                }, 2000);
            }
        }

        // Toolbar Title
        TextView toolbar_title = (TextView) findViewById(R.id.singleWinderControl_toolbar_title);
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_toolbar_labelTextSize));

        // Toolbar Back Button
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_toolbar_buttonTextSize));
    }

    public void checkConnection(){
    }


    /**
     * Creates the handler on the calling thread (the main thread via handler2), runs one tick at
     * once, then repeats every 500 ms. Calling it twice would start a second chain, because the
     * earlier posts are not removed.
     */
    public void enablePeriodicRunnable1(){
        // Periodic Task
        handler1 = new Handler();
        periodicRunnable1 = new Runnable() {
            public void run() {
                periodicTask();
                handler1.postDelayed(periodicRunnable1, 500); // major period = 500 ms
            }
        };

        periodicRunnable1.run();
    }

    /**
     * Removes the pending tick and drops the handler; a second call finds handler1 null and does
     * nothing, so the back button and onDestroy can both call it.
     */
    public void disablePeriodicRunnable1(){
        if(handler1 != null)
        {
            handler1.removeCallbacks(periodicRunnable1);
            handler1 = null;
        }

    }

    /**
     * true makes the buttons solid and false grays them; this only changes their appearance, as
     * setAllButtonGrayOutAlpha shows.
     */
    public void enableButtons(boolean mode)
    {
        if(mode) {
            setAllButtonGrayOutAlpha(false);
        }
        else{
            setAllButtonGrayOutAlpha(true);
        }
    }

    public void setAllButtonGrayOutAlpha(boolean flag)
    {
        if(flag == true) {
            startButton.setAlpha(C_grayOutAlpha);
            startWithDelayButton.setAlpha(C_grayOutAlpha);
            stopButton.setAlpha(C_grayOutAlpha);

            // Passward and Warranty Button
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);

            // Edit Rotation
            editRotationButton.setAlpha(C_grayOutAlpha);

            // Light and Speed
            lightAndSpeedButton.setAlpha(C_grayOutAlpha);

            // Select Programs
            selectProgramsButton.setAlpha(C_grayOutAlpha);

            // Edit Winder Name Button
            editWinderNameButton.setAlpha(C_grayOutAlpha);

            // Advance Settings
            advanceSettingsButton.setAlpha(C_grayOutAlpha);
        }
        else{
            startButton.setAlpha(C_solidAlpha);
            startWithDelayButton.setAlpha(C_solidAlpha);
            stopButton.setAlpha(C_solidAlpha);

            // Passward and Warranty Button
            passwordWarrantyButton.setAlpha(C_solidAlpha);

            // Edit Rotation
            editRotationButton.setAlpha(C_solidAlpha);

            // Light and Speed
            lightAndSpeedButton.setAlpha(C_solidAlpha);

            // Select Programs
            selectProgramsButton.setAlpha(C_solidAlpha);

            // Edit Winder Name Button
            editWinderNameButton.setAlpha(C_solidAlpha);

            // Advance Settings
            advanceSettingsButton.setAlpha(C_solidAlpha);
        }


        // Applied after either branch, so in linked mode these two buttons stay grayed even when
        // the rest are enabled.
        if(isFromMultiWinderControlActivity) {
            // Passward and Warranty Button
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            // Edit Winder Name Button
            editWinderNameButton.setAlpha(C_grayOutAlpha);
        }
    }

    /**
     * Linear search that returns the index of the first user record whose deviceUUID string equals
     * the device address, or -1. Appending "" turns a null on either side into the text "null"
     * instead of throwing.
     */
    public int checkUserSettingArray()
    {
        int idx = -1;

        if(!userSettings.isEmpty())
        {
            if(userSettings.size() > 0)
            {
                for(int i=0; i < userSettings.size(); i++)
                {
                    String str1 = userSettings.get(i).deviceUUID + "";
                    String str2 = bluetoothDevice.getAddress() + "";

                    if(str1.compareTo(str2) == 0)
                    {
                        idx = i;
                        break;
                    }
                }
            }
            else{
                idx = -1;
            }
        }
        else{
            idx = -1;
        }

        return idx;
    }

    /**
     * Same as setup("Loading").
     */
    public void setup3() {

        setup("Loading");
    }

    /**
     * Starts a connection cycle. winderSetting is replaced by a new object and the enable request
     * is cleared. Linked mode resets the shared module position to 0,0, which makes updateUILabel
     * send the link command, and restarts the label hold-off. Direct mode opens a fresh GATT
     * connection.
     */
    public void setup(String description_string){

        // Initialize
        winderSetting = new WinderSetting();

        requestToEnableButton = false;

        if (isFromMultiWinderControlActivity == true) {
            // Position 0,0 is the "not yet linked" state that updateUILabel tests for.
            WinderSettingContent.linkedModuleColumnPosition = 0;
            WinderSettingContent.linkedModuleRowPosition = 0;

            disableLableUpdate = true;
            delayTimeCnt = 0;

        } else {
            // autoConnect false makes a direct connection attempt; all of its events arrive in
            // btleGattCallback.
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, btleGattCallback);
        }

        Log.d("DEBUG", "[setup] peripheral: peripheral");
        Log.d("DEBUG", "peripheral.name: peripheral.name");

        Log.d("DEBUG", "savedAlertActionIdx: " + savedAlertActionIdx);
        Log.d("DEBUG", "savedWinderName: " + savedWinderName);
        Log.d("DEBUG", "savedRotationProgramName: " + savedRotationProgramName);
        Log.d("DEBUG", "savedPassCode set: " + (savedPassCode != null));
        Log.d("DEBUG", "savedTpd: " + savedTpd);
        Log.d("DEBUG", "savedDirection: " + savedDirection);
        Log.d("DEBUG", "savedDelay: " + savedDelay);
    }

    /**
     * Each label helper builds the resource prefix plus a space plus the text and posts it to the
     * UI thread. The port argument is not read by any of them.
     */
    public void updateLabelText_programName(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partA_text1_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_1) + " " + text); // Program: (Program Name)
            }
        });
    }

    public void updateLabelText_programTPD(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partA_text2_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_2) + " " + text); // TPD: (TPD Amount)
            }
        });
    }

    public void updateLabelText_programDirection(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partA_text3_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_3) + " " + text); // Direction: (Bidirectional/Unidirectional)
            }
        });
    }

    public void updateLabelText_programDelay(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partA_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_4) + " " + text); // Delay: (Delay Time)
            }
        });
    }

    public void updateLabelText_winderStatus(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partB_text1_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_1) + " " + text); // Status: (On/Off)
            }
        });
    }

    /**
     * With isPause false the text goes to row 4 and row 5 is cleared. With isPause true only row 5
     * is written, and row 4 keeps the countdown written by updateLabelText_currentDirection2.
     */
    public void updateLabelText_DirectionOfRotation(final String text, int port, final boolean isPause)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isPause == false) {
                    partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4) + " " + text); // Direction of Rotation: (Left/Right)
                    partB_text5_textView.setText("");
                }
                else{
                    partB_text5_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_5) + " " + text); // Direction of Rotation: (Left/Right)
                }

            }
        });
    }

    public void updateLabelText_currentTPD(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partB_text3_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_3) + " " + text); // Current TPD: (Current TPD Amount)
            }
        });
    }

    public void updateLabelText_currentDirection(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4) + " " + text); // Current Direction: (Left/Right)
            }
        });
    }

    /**
     * Uses a different prefix resource from updateLabelText_currentDirection; the pause paths call
     * it for the countdown or direction shown in row 4.
     */
    public void updateLabelText_currentDirection2(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4b) + " " + text);
            }
        });
    }



    public void updateLabelText_remainingTime(final String text, int port)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partB_text2_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_2) + " " + text); // Remaining Time: (Duration of Current Active Program)
            }
        });
    }

    public void actPressedPlayPause(boolean playpauseFlag) {}

    public void showMessageView()
    {
    }

    /**
     * Called once, from the first valid frame, so that the passcode just read from the frame is
     * the one sent with the time command.
     */
    public void winderSetTimerHelper()
    {
        // set clock to the current local time
        Calendar calendar = Calendar.getInstance();

        // Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so 15:30:05 is sent as 15, 30, 5. These locals
        // shadow the fields of the same names, and those fields stay unchanged.
        int systemTime_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int systemTime_minute = calendar.get(Calendar.MINUTE);
        int systemTime_second = calendar.get(Calendar.SECOND);

        BluetoothTxCommand.cmd_WinderSetTime(bluetoothGatt, bluetoothGattCharacteristic,
                passcode, systemTime_hour, systemTime_minute, systemTime_second, WinderSettingContent.isSingleMaster);
    }

    /**
     * Battery low sets the request, and every other code clears it and calls
     * actPressedPlayPause(false). Trace for battery low: flag false with count 0 gives count 1, so
     * the flag becomes true and the count resets to 0. The next call again makes the count 1, and
     * with the flag true it calls actPressedPlayPause(true) and clears the flag. Consecutive
     * battery-low calls therefore alternate the two calls.
     */
    public void checkWinderError(int errCode)
    {
        if(errCode == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow){
            requestToShowUIBarButtonItem = true;
        }
        else{
            requestToShowUIBarButtonItem = false;

            actPressedPlayPause(false);
        }

        if(requestToShowUIBarButtonItem)
        {
            showErrorUIBarButtonItem_Cnt++;

            if(showErrorUIBarButtonItem_Flag == true && showErrorUIBarButtonItem_Cnt == 1){

                actPressedPlayPause(true);
                showErrorUIBarButtonItem_Flag = false;
                showErrorUIBarButtonItem_Cnt = 0;
            }
            else if(showErrorUIBarButtonItem_Flag == false && showErrorUIBarButtonItem_Cnt == 1) {
                actPressedPlayPause(false);
                showErrorUIBarButtonItem_Flag = true;
                showErrorUIBarButtonItem_Cnt = 0;
            }
        }
    }

    // BLE ////////////////////////////////////////////////////////////////////////////////////////

    // Device connect call back
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            // this is the actual response
            Log.d("DEBUG", "SingleWinderControlActivity onCharacteristicChanged");
            Log.d("DEBUG", "characteristic.getUuid().toString()" + characteristic.getUuid().toString());
            final String charString;

            final byte[] result = characteristic.getValue();
            charString = Utils.byteArrayToHex(result);
            Log.d("DEBUG", "result = " + charString);

            // A new buffer for every frame, so prepareToSwitchActivity always reads the latest
            // one.
            bRxBuffer = new BluetoothRxBuffer(result);

            if(requestToReconnectFlag) {
                enableButtons(true);

                requestToReconnectFlag = false;
            }

            String name = bluetoothDevice.getName();

            winderName = name;
            // The title follows the device's current advertised name even for frames that are
            // later rejected.
            final String tempWinderName = Utils.getPlainWinderName(winderName.getBytes());

            runOnUiThread(new Runnable() {
                public void run() {
                    titleBarTextView.setText(tempWinderName);
                }
            });

            // A frame failing the CRC8 check changes nothing below, so no labels, passcode or read
            // count are updated from it.
            if(bRxBuffer.validityCheckCRC8(BluetoothRxBuffer.C_checkSumType_CRC8)) {

                // check the module position
                if(bRxBuffer.getSharedData_ModulePosition() != BluetoothRxBuffer.C_ModulePosition_SingleMaster)
                {
                    Log.d("DEBUG", "In Single Master Mode");
                    showMessageView();

                    return;
                }

                // Taking the passcode from every accepted frame keeps later commands in step with
                // what the winder reports.
                passcode = bRxBuffer.getWinderStatus_Passcode(WinderSettingContent.isSingleMaster);

                if(setTimeFlag)
                {
                    winderSetTimerHelper();
                    setTimeFlag = false;
                }

                checkWinderError(bRxBuffer.getWinderStatus_Error());

                updateLabelText_programName(bRxBuffer.getWinderStatus_DeviceName(), 1);
                Log.d("DEBUG", "bRxBuffer.getWinderStatus_DeviceName(): " + bRxBuffer.getWinderStatus_DeviceName());
                Log.d("DEBUG", "");

                // -1 means this frame carries no TPD. Example: the first frame gives -1 with
                // program_TPD 0 and shows "loading..."; a later frame with 300 stores and shows
                // 300, and following -1 frames keep showing 300.
                int tempTpd = bRxBuffer.getProgramTpd();

                if(tempTpd != -1) {
                    program_TPD = tempTpd;
                }

                if(program_TPD == 0 && tempTpd == -1){
                    updateLabelText_programTPD("loading...", 1);
                }
                else{
                    updateLabelText_programTPD("" + program_TPD, 1);
                }

                updateLabelText_programDelay(bRxBuffer.getWinderStatus_DelayInHour() + " hr", 1);

                // The decoded values index straight into the Message string arrays, so they must
                // lie within those arrays' bounds.
                updateLabelText_programDirection(Message.C_directionModeStringArray[bRxBuffer.getWinderStatus_DirectionMode()], 1);

                updateLabelText_winderStatus(Message.C_onOffStringArray[bRxBuffer.getWinderStatus_OnOff()], 1);

                // 1 means the winder is on; only then are the status rows filled, otherwise they
                // are cleared below.
                if(bRxBuffer.getWinderStatus_OnOff() == 1) {

                    updateLabelText_remainingTime(Message.C_playPauseStringArray[bRxBuffer.getWinderStatus_PlayPause()], 1);

                    // Play/pause value 0 is handled as paused, which is why the pause variants of
                    // the direction helpers are called.
                    if(bRxBuffer.getWinderStatus_PlayPause() == 0) {

                        // count down is reported in half seconds
                        int delayCountDown = bRxBuffer.getDelayCountDown() / 2;

                        int hours = delayCountDown / 3600;
                        int remainder = delayCountDown % 3600;
                        int minutes = remainder / 60;
                        int seconds = remainder % 60;

                        updateLabelText_currentDirection2(hours + " hr " + minutes + " min " + seconds + " sec",1);

                        int tpdRemainDuringPause = bRxBuffer.getTpdRemainDuringPause();
                        // A pause frame without a count (-1) keeps the turns saved while running,
                        // so the display does not jump.
                        if (tpdRemainDuringPause != -1) {
                            savedRemainingTurns = tpdRemainDuringPause;
                        }
                        updateLabelText_currentTPD("" + savedRemainingTurns, 1);
                        updateLabelText_DirectionOfRotation(Message.C_currentDirectionStringArray[bRxBuffer.getWinderStatus_CurrentDirection()], 1, true);
                    }
                    else{
                            // While running, the live turn count is shown and saved so the next
                            // pause frame can show it.
                            updateLabelText_currentTPD("" + bRxBuffer.getCurrentTpd(), 1);
                            updateLabelText_DirectionOfRotation(Message.C_currentDirectionStringArray[bRxBuffer.getWinderStatus_CurrentDirection()], 1, false);
                            savedRemainingTurns = bRxBuffer.getCurrentTpd();
                    }
                }
                else{

                    runOnUiThread(new Runnable() {
                        public void run() {
                            partB_text2_textView.setText("");
                            partB_text3_textView.setText("");
                            partB_text4_textView.setText("");
                            partB_text5_textView.setText("");
                        }
                    });

                }

                resizeLabelText();

                savedStatusLightControl_maxLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMaxIntensity();
                savedStatusLightControl_minLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMinIntensity();

                savedStatusLightControl_FlashingFrequency = "" + bRxBuffer.getWinderStatus_FlashingFrequency();
                savedStatusLightControl_StatusControl = "" + bRxBuffer.getWinderStatus_LightStatusControl();
                savedStatusLightControl_LightMode = "" + bRxBuffer.getWinderStatus_LightMode();

                savedStatusLightControl_FlashingPeriod = "" + bRxBuffer.getWinderStatus_FlashingFrequency();
                savedRotatingSpeeedControl_Speed = "" + bRxBuffer.getWinderStatus_SpeedSetting();

                Log.d("DEBUG", "savedStatusLightControl_maxLightIntensityFlag: " + savedStatusLightControl_maxLightIntensityFlag);
                Log.d("DEBUG", "savedStatusLightControl_minLightIntensityFlag: " + savedStatusLightControl_minLightIntensityFlag);
                Log.d("DEBUG", "getWinderStatus_FlashingFrequency: " + savedStatusLightControl_FlashingFrequency);
                Log.d("DEBUG", "savedStatusLightControl_StatusControl: " + savedStatusLightControl_StatusControl);
                Log.d("DEBUG", "getWinderStatus_LightMode: " + savedStatusLightControl_LightMode);
                Log.d("DEBUG", "getWinderStatus_PauseTimeInMinutes: " + savedStatusLightControl_FlashingPeriod);
                Log.d("DEBUG", "savedRotatingSpeeedControl_Speed: " + savedRotatingSpeeedControl_Speed);

                // Mode 1 means the shared field holds the program duration in hours; any other
                // value means turns per cycle.
                if(bRxBuffer.getWinderStatus_TpcOrProgramDurationMode() == 1)
                {
                    savedProgramDuration_DurationInHours = "" + bRxBuffer.getWinderStatus_TpcOrProgramDuration();
                }
                else{
                    savedTurnsPerCycle_Turns = "" + bRxBuffer.getWinderStatus_TpcOrProgramDuration();
                }
                savedCyclePausingTime_TimeInMinutes = "" + bRxBuffer.getWinderStatus_PauseTimeInMinutes();



                Log.d("DEBUG", "savedProgramDuration_DurationInHours: " + savedProgramDuration_DurationInHours);
                Log.d("DEBUG", "savedTurnsPerCycle_Turns: " + savedTurnsPerCycle_Turns);
                Log.d("DEBUG", "savedCyclePausingTime_TimeInMinutes: " + savedCyclePausingTime_TimeInMinutes);

                // Only the two intensity flags are published to the shared content here; the rest
                // waits for prepareToSwitchActivity.
                WinderSettingContent.statusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
                WinderSettingContent.statusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;

                // Trace: the first valid frame makes readCount 1 and keeps the buttons grayed, and
                // the second makes it 2 and sets the flag. From then on every frame hides the
                // dialog and republishes state through prepareToSwitchActivity.
                if(isDoneTwoConsecutiveReadFlag == false)
                {
                    enableButtons(false);

                    readCount = readCount + 1;

                    if(readCount == 2)
                    {
                        isDoneTwoConsecutiveReadFlag = true;
                    }
                }

                if(isDoneTwoConsecutiveReadFlag == true) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.hide();
                        }
                    });

                    // Only records that loading finished; this step does not un-gray the buttons.
                    // That happens in STATE_CONNECTED when logged in, or after a passcode result.
                    if(enableButtonsFlag == false) {
                        enableButtonsFlag = true;
                    }

                    prepareToSwitchActivity();
                }
                else{
                    loadingLabel();
                }
            }
        }

        @Override
        // Device connect call back
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Log.d("DEBUG", "[onConnectionStateChange]newState: "+newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("DEBUG", "device connected.");

                    if(false == isFromMultiWinderControlActivity) {

                        // A successful connect re-arms reconnection for the next drop.
                        requestToReconnect = true;

                        runOnUiThread(new Runnable() {
                            public void run() {

                                if(isLoggedIn) {
                                    enableButtons(true);
                                }

                                dialog.hide();
                            }
                        });


                        // Services must be discovered before the characteristic lookup and
                        // notification setup in onServicesDiscovered can work.
                        bluetoothGatt.discoverServices();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("DEBUG", "device disconnected.");
                    if(false == isFromMultiWinderControlActivity) {

                        // The flag is cleared at once, so another disconnect event before
                        // reconnecting does not start a second scan.
                        if(requestToReconnect) {
                            // Handle a disconnect event
                            setupBluetoothLE();

                            requestToReconnect = false;

                            // The old GATT is closed but still referenced. The scan callback
                            // compares found addresses against bluetoothGatt.getDevice(), so it
                            // marks which winder to look for until a match replaces it.
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();

                            // reconnect
                            startScanning();

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    enableButtons(false);
                                    displayDialog(dialog, "Reconnecting...");
                                }
                            });

                            Log.d("DEBUG", "onConnectionStateChange: request connect cmd");
                        }
                    }
                    break;
                default:
                    Log.d("DEBUG", "we encounterned an unknown state, uh oh.");
                    break;
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.d("DEBUG", "device services have been discovered.");
            displayGattServices(bluetoothGatt.getServices());

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("DEBUG", "onServicesDiscovered ");

                bluetoothGatt = gatt;

                bluetoothGattCharacteristic = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID).getCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID);
                // Enable notifications
                setNotification(bluetoothGatt, true);
            }
        }

        // Enable or disable notifications on the winder characteristic
        public void setNotification(BluetoothGatt gatt, boolean enable)
        {
            BluetoothGattService service = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID );

            if (service == null) {
                Log.d("DEBUG", "BluetoothGattService Service not found!");
                return;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);

            if (characteristic == null) {
                Log.d("DEBUG", "BluetoothGattCharacteristic not found!");
                return;
            }

            gatt.setCharacteristicNotification(characteristic, enable);

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID );

            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }
    };

    /**
     * Accepts only advertised names of exactly 14 characters whose last character matches a CRC8
     * of the first 13, and skips names already seen in this scan. Matching devices are listed, and
     * the one whose address equals the lost connection's is reconnected.
     */
    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    if(result.getDevice().getName() != null) {

                        if(result.getDevice().getName().length() == 14) {

                            boolean ExistAlready = false;

                            // The loop runs over the whole list without breaking; any name match
                            // marks the device as a duplicate.
                            for (int i = 0; i < devicesDiscovered.size(); i++) {

                                if (result.getDevice().getName().compareTo(devicesDiscovered.get(i).getName()) == 0) {

                                    Log.d("DEBUG", "[Already Exist] Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");
                                    ExistAlready = true;
                                }
                            }

                            if (ExistAlready == false) {

                                byte[] tempCharArray = result.getDevice().getName().getBytes();

                                Log.d("DEBUG", "test: " + result.getDevice().getName());

                                // This character copy is used only for logging.
                                char[] tempIntArray = new char[result.getDevice().getName().length()];
                                for (int j = 0; j < tempIntArray.length; j++) {
                                    tempIntArray[j] = result.getDevice().getName().charAt(j);
                                    Log.d("DEBUG", "tempIntArray[" + j + "]: " + tempIntArray[j]);
                                }

                                byte[] tempCharArray2 = new byte[13];

                                for (int k = 0; k < 13; k++) {
                                    tempCharArray2[k] = tempCharArray[k];
                                }

                                // the 14th character of the name is a CRC8 of the first 13
                                byte crc8Result = (byte) (CRC8.calculateCRC(tempCharArray2) & 0x7f);

                                if (crc8Result == 0) {
                                    crc8Result = 1;
                                }

                                if (crc8Result == tempCharArray[13]) {

                                    Log.d("DEBUG", "[match2  b[13]: " + tempCharArray[13] + " crc8Result: " + crc8Result);
                                    Log.d("DEBUG", "[match2  result: " + Arrays.toString(tempCharArray));
                                    Log.d("DEBUG", "[match2  Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");

                                    // Devices that pass the check are listed even when their
                                    // address does not match the one being reconnected.
                                    devicesDiscovered.add(result.getDevice());
                                    deviceIndex++;

                                    searchedWinderArrayList.add(result.getDevice().getName());

                                    // The match is by hardware address, so a renamed winder is
                                    // still found.
                                    if (bluetoothGatt.getDevice().getAddress().compareTo(result.getDevice().getAddress()) == 0) {

                                        Log.d("DEBUG", "[match2 matched " + bluetoothGatt.getDevice().getAddress());
                                        Log.d("DEBUG", "");

                                        // Stopping the scan and clearing handler5 cancels the 30 s
                                        // timeout, which would otherwise close this new connection
                                        // and leave the screen.
                                        stopScanning();

                                        if (handler5 != null) {
                                            handler5.removeCallbacksAndMessages(null);
                                        }

                                        btDevice = devicesDiscovered.get(deviceIndex - 1);

                                        connectToDeviceSelected();

                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                String name = btDevice.getName();
                                                winderName = name;

                                                String tempWinderName = Utils.getPlainWinderName(winderName.getBytes());
                                                titleBarTextView = (TextView) findViewById(R.id.singleWinderControl_toolbar_title);
                                                titleBarTextView.setText(tempWinderName);
                                            }
                                        });
                                    }
                                } else {
                                    Log.d("DEBUG", "[mismatch] b[13]: " + tempCharArray[13] + " crc8Result: " + crc8Result);
                                    Log.d("DEBUG", "[mismatch] result: " + Arrays.toString(tempCharArray));
                                    Log.d("DEBUG", "[mismatch] Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + "\n");
                                }
                            }
                        }
                    }
                }
            };

    // Ble method////////////////////////////////////////////////////////////////////////////////////
    public void setupBluetoothLE() {

        // Note that getBluetoothLeScanner returns null while Bluetooth is off, which the scan
        // tasks guard against.
        btManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        // Make sure we have access coarse location enabled, if not, prompt the user to enable it
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect peripherals.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            });
            builder.show();
        }
    }

    /**
     * Clears the previous results, starts the LE scan on a background executor, and arms a 30 s
     * timeout. If no match arrives in time, the scan stops and the activity returns to the scan
     * screen.
     */
    public void startScanning() {
        Log.d("DEBUG", "start scanning");

        btScanning = true;
        deviceIndex = 0;
        devicesDiscovered.clear();

        searchedWinderArrayList.clear();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (btScanner != null) {
                    btScanner.startScan(leScanCallback);
                }
            }
        });

        handler5.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();

                returnToBluetoothScanActivity();
            }
        }, SCAN_PERIOD);
    }

    /**
     * Only stops the scan; the timeout on handler5 has to be removed separately, as the match path
     * does.
     */
    public void stopScanning() {
        Log.d("DEBUG", "stopping scanning");

        btScanning = false;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (btScanner != null) {
                    btScanner.stopScan(leScanCallback);
                }
            }
        });

    }

    /**
     * Replaces bluetoothGatt with a new connection; its STATE_CONNECTED callback then runs service
     * discovery again.
     */
    public void connectToDeviceSelected() {
        Log.d("DEBUG", "Trying to connect to device");

        bluetoothGatt = btDevice.connectGatt(this, false, btleGattCallback);
    }

    /**
     * Closes the connection, sets Global.requestToRestartActivity and finishes with
     * RESULT_CANCELED.
     */
    public void returnToBluetoothScanActivity()
    {
        // Both the direct-mode back button and the 30 s scan timeout end here. On the timeout path
        // the reconnect flag was already cleared by the disconnect handler, so closing again
        // starts no new scan.
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        Global.requestToRestartActivity = true;
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * One 500 ms tick in linked mode: redraw the labels every tick and check the shared error code
     * every fourth tick.
     */
    public void periodicTask()
    {
        checkConnection();

        // update all the UI label based on WinderMessage
        updateUILabel();

        checkErrorTimeCnt = checkErrorTimeCnt + 1;
        if(checkErrorTimeCnt >= checkErrorTimeCnt_Max) {
            checkErrorTimeCnt = 0;

            checkWinderError(WinderSettingContent.error);
        }
    }

    /**
     * The title is "module " followed by the linked row and the column name from
     * Utils.getColumnName. Until a position is known (0,0), the link command is repeated. After
     * that, label updates wait through a short hold-off and then copy the WinderMessage strings
     * each tick.
     */
    public void updateUILabel()
    {
        String charColumnPostion = Utils.getColumnName(WinderSettingContent.linkedModuleColumnPosition);
        final String tempModuleName = "module " + WinderSettingContent.linkedModuleRowPosition + charColumnPostion;

        runOnUiThread(new Runnable() {
            public void run() {

                titleBarTextView.setText(tempModuleName);
            }
        });

        if(WinderSettingContent.linkedModuleColumnPosition == 0 && WinderSettingContent.linkedModuleRowPosition == 0)
        {
            waitingTimeCnt = waitingTimeCnt + 1;
            if (waitingTimeCnt >= C_waitingTimeCntMax) {
                waitingTimeCnt = 0;

                byte[] cData = new byte[2];

                cData[0] = (byte) rowNum;
                cData[1] = (byte) colNum;

                BluetoothTxCommand.cmd_WinderLinkToModule(bluetoothGatt, bluetoothGattCharacteristic, passcode, cData);

            }
        }
        else
        {
            if(disableLableUpdate)
            {
                delayTimeCnt = delayTimeCnt + 1;

                // == compares String references, so this matches only when WinderMessage holds the
                // very objects from the Message arrays; equal text built elsewhere would take the
                // other branch.
                if(WinderMessage.winderStatus_Message   == Message.C_onOffStringArray[1] &&
                   WinderMessage.winderPlayPause_Message == Message.C_playPauseStringArray[0])
                {
                    if(delayTimeCnt >= C_delayTimeCntMax) {
                        disableLableUpdate = false;
                        delayTimeCnt = 0;
                    }
                }
                else
                {
                    if(delayTimeCnt >= C_delayTimeCntMax2) {
                        disableLableUpdate = false;
                        delayTimeCnt = 0;
                    }
                }

                if(disableLableUpdate == false) {
                    requestToEnableButton = true;
                }
            }
            else{

                // The first tick after the hold-off hides the loading dialog and un-grays the
                // buttons, then clears the request so this happens once.
                if(requestToEnableButton)
                {
                    progressDialog.hide();
                    enableButtons(true);

                    requestToEnableButton = false;
                }

                updateLabelText_programName(WinderMessage.programName_Message,1);

                updateLabelText_programTPD(WinderMessage.programTPD_Message,1);

                updateLabelText_programDirection(WinderMessage.programDirection_Message,1);

                updateLabelText_programDelay(WinderMessage.programDelay_Message, 1);

                updateLabelText_winderStatus(WinderMessage.winderStatus_Message, 1);

                if(WinderMessage.winderStatus_Message   == Message.C_onOffStringArray[1]) {
                    updateLabelText_remainingTime(WinderMessage.remainingTime_Message, 1);

                    updateLabelText_currentTPD(WinderMessage.currentTPD_Message, 1);

                    updateLabelText_currentDirection(WinderMessage.currentDirection_Message, 1);

                    // The paused case writes direction to row 5 and then the countdown text to row
                    // 4; the running case writes direction to row 4 and clears row 5.
                    if(WinderMessage.winderPlayPause_Message   == Message.C_playPauseStringArray[0]) {
                        updateLabelText_DirectionOfRotation(WinderMessage.directionOfRotation_Message, 1, true);

                        updateLabelText_currentDirection2(WinderMessage.currentDirection_Message, 1);
                    }
                    else{
                        updateLabelText_DirectionOfRotation(WinderMessage.directionOfRotation_Message, 1, false);
                    }

                }
                else{
                    // This runs on the main thread through handler1, so the views are set directly
                    // here.
                    partB_text2_textView.setText("");
                    partB_text3_textView.setText("");
                    partB_text4_textView.setText("");
                    partB_text5_textView.setText("");
                }
            }

        }
    }

    /**
     * The first block copies the shared content into winderSetting. The second writes those same
     * values back, so WinderSettingContent ends up unchanged and only winderSetting is refreshed.
     */
    public void updateWinderSetting() {

        winderSetting.winderName			                    = WinderSettingContent.winderName;
        winderSetting.rotationProgramName                       = WinderSettingContent.rotationProgramName;
        winderSetting.tpd                                       = WinderSettingContent.tpd;
        winderSetting.direction                                 = WinderSettingContent.direction;
        winderSetting.delay                                     = WinderSettingContent.delay ;
        winderSetting.passCode			                        = WinderSettingContent.passCode;

        winderSetting.statusLightControl_maxLightIntensityFlag  = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
        winderSetting.statusLightControl_minLightIntensityFlag  = WinderSettingContent.statusLightControl_minLightIntensityFlag;
        winderSetting.statusLightControl_StatusControl          = WinderSettingContent.statusLightControl_StatusControl;
        winderSetting.statusLightControl_LightMode              = WinderSettingContent.statusLightControl_LightMode;
        winderSetting.statusLightControl_FlashingPeriod         = WinderSettingContent.statusLightControl_FlashingPeriod;

        winderSetting.rotatingSpeeedControl_Speed               = WinderSettingContent.rotatingSpeeedControl_Speed;

        winderSetting.programDuration                           = WinderSettingContent.programDuration;
        winderSetting.turnsPerCycle                             = WinderSettingContent.turnsPerCycle;
        winderSetting.cyclePausingTime                          = WinderSettingContent.cyclePausingTime;

        // Write the winder setting back to the winder setting content
        WinderSettingContent.winderName			                    = winderSetting.winderName;
        WinderSettingContent.rotationProgramName                 	= winderSetting.rotationProgramName;
        WinderSettingContent.tpd                                    = winderSetting.tpd;
        WinderSettingContent.direction                              = winderSetting.direction;
        WinderSettingContent.delay                                  = winderSetting.delay;
        WinderSettingContent.passCode			                    = winderSetting.passCode;

        WinderSettingContent.statusLightControl_maxLightIntensityFlag  = winderSetting.statusLightControl_maxLightIntensityFlag;
        WinderSettingContent.statusLightControl_minLightIntensityFlag  = winderSetting.statusLightControl_minLightIntensityFlag;
        WinderSettingContent.statusLightControl_StatusControl       = winderSetting.statusLightControl_StatusControl;
        WinderSettingContent.statusLightControl_LightMode           = winderSetting.statusLightControl_LightMode;
        WinderSettingContent.statusLightControl_FlashingPeriod      = winderSetting.statusLightControl_FlashingPeriod;

        WinderSettingContent.rotatingSpeeedControl_Speed              = winderSetting.rotatingSpeeedControl_Speed;

        WinderSettingContent.programDuration                        = winderSetting.programDuration;
        WinderSettingContent.turnsPerCycle                          = winderSetting.turnsPerCycle;
        WinderSettingContent.cyclePausingTime                       = winderSetting.cyclePausingTime;

    }

    /**
     * Logging only: it lists each service and characteristic UUID, and the local list stays empty.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {

        if (gattServices == null) return;

        // Loops through available GATT Services.

        for (BluetoothGattService gattService : gattServices) {

            Log.d("DEBUG", "Service discovered: " + gattService.getUuid().toString());

            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

            // Loops through available Characteristics.

            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {

                Log.d("DEBUG", "Characteristic discovered for service: " + gattCharacteristic.getUuid().toString());

            }

        }

    }

    /**
     * The action string is not used; only the characteristic UUID is printed.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {

        System.out.println(characteristic.getUuid());
    }

    /**
     * If storage holds programs, the first ten are copied in, so a stored list must have at least
     * ten entries or get(i) throws. Otherwise ten defaults are built and saved, so the next launch
     * takes the first branch.
     */
    public void initWinderPrograms()
    {
        Log.d("DEBUG", "after modification 2");

        if (Utils.loadWinderPrograms(getApplicationContext()) != null && Utils.loadWinderPrograms(getApplicationContext()).size() != 0) {
            ArrayList <WinderProgram> savedWinderPrograms = Utils.loadWinderPrograms(getApplicationContext());

            Log.d("DEBUG", "not nil");

            winderPrograms.clear();

            for(int i=0; i < 10; i++)
            {
                Log.d("DEBUG", "---");
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).rotationProgramName);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).tpd);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).direction);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).delay);
                winderPrograms.add(savedWinderPrograms.get(i));
            }

            for(int i=0; i < 10; i++)
            {
                Log.d("DEBUG", "---");
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).rotationProgramName);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).tpd);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).direction);
                Log.d("DEBUG", "" + savedWinderPrograms.get(i).delay);
            }

        }
        else { // Default Winder Programs
            Log.d("DEBUG", "is nil");

            // Defaults step TPD from 100 to 1000 in 100s, all bidirectional with zero delay.
            WinderProgram winderProgram0 = new WinderProgram("Watch0", "100", "Bidirection", "0");
            WinderProgram winderProgram1 = new WinderProgram("Watch1", "200", "Bidirection", "0");
            WinderProgram winderProgram2 = new WinderProgram("Watch2", "300", "Bidirection", "0");
            WinderProgram winderProgram3 = new WinderProgram("Watch3", "400", "Bidirection", "0");
            WinderProgram winderProgram4 = new WinderProgram("Watch4", "500", "Bidirection", "0");
            WinderProgram winderProgram5 = new WinderProgram("Watch5", "600", "Bidirection", "0");
            WinderProgram winderProgram6 = new WinderProgram("Watch6", "700", "Bidirection", "0");
            WinderProgram winderProgram7 = new WinderProgram("Watch7", "800", "Bidirection", "0");
            WinderProgram winderProgram8 = new WinderProgram("Watch8", "900", "Bidirection", "0");
            WinderProgram winderProgram9 = new WinderProgram("Watch9", "1000", "Bidirection", "0");

            winderPrograms.clear();

            winderPrograms.add(winderProgram0);
            winderPrograms.add(winderProgram1);
            winderPrograms.add(winderProgram2);
            winderPrograms.add(winderProgram3);
            winderPrograms.add(winderProgram4);
            winderPrograms.add(winderProgram5);
            winderPrograms.add(winderProgram6);
            winderPrograms.add(winderProgram7);
            winderPrograms.add(winderProgram8);
            winderPrograms.add(winderProgram9);

            Utils.saveWinderPrograms(getApplicationContext(), winderPrograms);
        }
    }

    /**
     * Must run before any label helper or setOpeningTextView, because they dereference these
     * fields.
     */
    public void createTextView() {

        //Overview
        partA_text1_textView = (TextView) findViewById(R.id.single_winder_control_part_A_text_1);
        partA_text2_textView = (TextView) findViewById(R.id.single_winder_control_part_A_text_2);
        partA_text3_textView = (TextView) findViewById(R.id.single_winder_control_part_A_text_3);
        partA_text4_textView = (TextView) findViewById(R.id.single_winder_control_part_A_text_4);

        partB_text1_textView = (TextView) findViewById(R.id.single_winder_control_part_B_text_1);
        partB_text2_textView = (TextView) findViewById(R.id.single_winder_control_part_B_text_2);
        partB_text3_textView = (TextView) findViewById(R.id.single_winder_control_part_B_text_3);
        partB_text4_textView = (TextView) findViewById(R.id.single_winder_control_part_B_text_4);
        partB_text5_textView = (TextView) findViewById(R.id.single_winder_control_part_B_text_5);
    }

    public void setupTextViewTextSize()
    {
        partA_text1_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partA_text2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partA_text3_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partA_text4_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));

        // Progress
        partB_text1_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partB_text2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partB_text3_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partB_text4_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
        partB_text5_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_labelTextSize));
    }

    public void resizeLabelText()
    {

    }

    /**
     * Both section headers show the loading text and the other rows are blank until the first
     * frame or linked tick fills them.
     */
    public void setOpeningTextView(){

        // Overview
        partA_text1_textView.setText(getResources().getString(R.string.System_Message_1)); // Loading
        partA_text2_textView.setText("");
        partA_text3_textView.setText("");
        partA_text4_textView.setText("");

        partB_text1_textView.setText(getResources().getString(R.string.System_Message_1)); // Loading
        partB_text2_textView.setText("");
        partB_text3_textView.setText("");
        partB_text4_textView.setText("");
        partB_text5_textView.setText("");

    }

    /**
     * Must run before setupAllButtonTextSize, setAllButtonOnClickListener and enableButtons, which
     * all use these fields.
     */
    public void creatButton()
    {
        // Start
        startButton = (Button) findViewById(R.id.single_winder_control_start_button);

        // Start With Delay
        startWithDelayButton = (Button) findViewById(R.id.single_winder_control_start_with_delay_button);

        // Stop
        stopButton = (Button) findViewById(R.id.single_winder_control_stop_button);

        // Passward and Warranty Button
        passwordWarrantyButton = (Button) findViewById(R.id.single_winder_control_password_and_warranty_button);

        // Edit Rotation
        editRotationButton = (Button) findViewById(R.id.single_winder_control_edit_rotation_button);

        // Light and Speed
        lightAndSpeedButton = (Button) findViewById(R.id.single_winder_control_light_and_speed_button);

        // Select Programs
        selectProgramsButton = (Button) findViewById(R.id.single_winder_control_select_program_button);

        // Edit Winder Name Button
        editWinderNameButton = (Button) findViewById(R.id.single_winder_control_edit_winder_name_button);

        // Advance Settings
        advanceSettingsButton = (Button) findViewById(R.id.single_winder_control_advance_settings_button);

        // Back Button
        backButton = (Button) findViewById(R.id.singleWinderControl_toolbar_back_button);
    }

    // Setup All Buttons
    public void setupAllButtonTextSize() {

        startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));
        startWithDelayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));
        stopButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Password and Warranty
        passwordWarrantyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Edit Rotation
        editRotationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Light and Speed
        lightAndSpeedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Select Programs
        selectProgramsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Edit Winder Name
        editWinderNameButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));

        // Advance Settings
        advanceSettingsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_buttonTextSize));
    }

    /**
     * The parameter has the same value as the field at its only call. Every button except Back
     * checks isLoggedIn and otherwise opens the passcode screen. Request codes: 10 rotation, 11
     * advanced, 12 programs, 13 light and speed, 14 passcode, 15 registration, 16 name.
     */
    public void setAllButtonOnClickListener(final boolean isFromMultiWinderControlActivity){

        // Start
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {

                    // A single master takes the plain start command. Otherwise the on/off command
                    // targets a slave with bytes {1, row, col}; for example row 2, column 3 sends
                    // {1, 2, 3}.
                    if(WinderSettingContent.isSingleMaster)
                    {
                        BluetoothTxCommand.cmd_WinderStart(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
                    }
                    else{
                        byte[] cmdData = new byte[3];
                        cmdData[0] = 1;
                        cmdData[1] = (byte) selectedRowIdx;
                        cmdData[2] = (byte) selectedColIdx;

                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(bluetoothGatt, bluetoothGattCharacteristic, passcode, cmdData);
                    }
                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Start with Delay
        startWithDelayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {
                    BluetoothTxCommand.cmd_WinderStartWithDelay(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Stop
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {

                    if(WinderSettingContent.isSingleMaster)
                    {
                        BluetoothTxCommand.cmd_WinderStop(bluetoothGatt, bluetoothGattCharacteristic, passcode, WinderSettingContent.isSingleMaster);
                    }
                    else{
                        // Same layout as Start, with first byte 0 meaning off: {0, row, col}.
                        byte[] cmdData = new byte[3];
                        cmdData[0] = 0;
                        cmdData[1] = (byte) selectedRowIdx;
                        cmdData[2] = (byte) selectedColIdx;

                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(bluetoothGatt, bluetoothGattCharacteristic, passcode, cmdData);
                    }
                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Passward and Warranty
        if(!isFromMultiWinderControlActivity) {
            passwordWarrantyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isLoggedIn) {
                        intentToRegistrationActivity();
                    } else {
                        intentToPasscodeActivity();
                    }
                }
            });
        }

        // Edit Rotation
        editRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {


                    // In direct mode the latest frame is published to the shared statics before
                    // the child screen opens; in linked mode the child reads what the shared
                    // content already holds.
                    if(!isFromMultiWinderControlActivity) {
                        prepareToSwitchActivity();
                    }

                    Intent intent = new Intent(getApplicationContext(), EditRotationActivity.class);
                    startActivityForResult(intent, 10);

                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Light and Speed
        lightAndSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {

                    if(!isFromMultiWinderControlActivity) {
                        prepareToSwitchActivity();
                    }

                    Intent intent = new Intent(getApplicationContext(), LightAndSpeedActivity.class);
                    startActivityForResult(intent, 13);
                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Select Programs
        selectProgramsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {

                    if(!isFromMultiWinderControlActivity) {
                        prepareToSwitchActivity();
                    }

                    Intent intent = new Intent(getApplicationContext(), SelectProgramsActivity.class);
                    startActivityForResult(intent, 12);

                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Edit Winder Name
        if(!isFromMultiWinderControlActivity) {
            editWinderNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isLoggedIn) {
                        if (!isFromMultiWinderControlActivity) {
                            prepareToSwitchActivity();
                        }

                        Intent intent = new Intent(getApplicationContext(), EditWinderNameActivity.class);
                        intent.putExtra("winderSetting", winderSetting);
                        // The child screen receives the current winderSetting, whose winderName
                        // was set by prepareToSwitchActivity just above.
                        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
                        startActivityForResult(intent, 16);
                    } else {
                        intentToPasscodeActivity();
                    }
                }
            });
        }

        // Advance Settings
        advanceSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLoggedIn) {


                    if(!isFromMultiWinderControlActivity) {
                        prepareToSwitchActivity();
                    }

                    Intent intent = new Intent(getApplicationContext(), AdvanceSettingsActivity.class);
                    startActivityForResult(intent, 11);
                }
                else{
                    intentToPasscodeActivity();
                }
            }
        });

        // Back Button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared first so the disconnect that follows does not start a rescan.
                requestToReconnect = false;

                if(isFromMultiWinderControlActivity) {
                    // Linked mode releases the module on the winder, cancels the scan timeout and
                    // the 500 ms task, and finishes with code 0. The shared connection stays open
                    // for the screen beneath.
                    BluetoothTxCommand.cmd_WinderReleaseLinkedModule(bluetoothGatt, bluetoothGattCharacteristic, passcode);

                    // stop the scan timeout handler
                    if(handler5 != null)
                    {
                        handler5.removeCallbacksAndMessages(null);
                    }

                    disablePeriodicRunnable1();

                    Intent intent = new Intent();

                    setResult(C_winderControlStop, intent);
                    finish();
                }else{
                    returnToBluetoothScanActivity();
                }
            }
        });
    }

    public void loadingLabel(){
    }


 	// intent Activity
    public void intentToPasscodeActivity(){

        if(!isFromMultiWinderControlActivity) {
            prepareToSwitchActivity();
        }

        Intent intent = new Intent(getApplicationContext(), PasscodeActivity.class);

        intent.putExtra("WinderSetting", winderSetting);
        intent.putExtra("UserSetting", userSetting);

        intent.putExtra("parentVC", "From_Activity_SingleWinderControlActivity");

        startActivityForResult(intent, 14);
    }

    // intent Activity
    public void intentToRegistrationActivity(){

        if(!isFromMultiWinderControlActivity) {
            prepareToSwitchActivity();
        }

        Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);

        intent.putExtra("userSetting", userSetting);
        intent.putExtra("parentVC", "From_Activity_SingleWinderControlActivity");

        startActivityForResult(intent, 15);
    }

    /**
     * Copies the latest frame's values and the saved fields into winderSetting, then into
     * WinderSettingContent, and publishes the connection objects and passcode to
     * BluetoothConnectionManager's static fields. It reads bRxBuffer, so it needs at least one
     * received frame.
     */
    public void prepareToSwitchActivity(){

        winderSetting.winderName = winderName;
        winderSetting.rotationProgramName = bRxBuffer.getWinderStatus_DeviceName();
        // Uses the kept TPD instead of the latest frame's value, so a frame without TPD (-1) does
        // not overwrite it.
        winderSetting.tpd = Integer.toString(program_TPD);
        winderSetting.direction = Integer.toString(bRxBuffer.getWinderStatus_DirectionMode());
        winderSetting.delay = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour()) ;
        winderSetting.passCode = Integer.toString(passcode);

        winderSetting.statusLightControl_maxLightIntensityFlag  = savedStatusLightControl_maxLightIntensityFlag;
        winderSetting.statusLightControl_minLightIntensityFlag  = savedStatusLightControl_minLightIntensityFlag;
        winderSetting.statusLightControl_StatusControl          = savedStatusLightControl_StatusControl;
        winderSetting.statusLightControl_LightMode              = savedStatusLightControl_LightMode;
        winderSetting.statusLightControl_FlashingPeriod         = savedStatusLightControl_FlashingPeriod;

        winderSetting.rotatingSpeeedControl_Speed              = savedRotatingSpeeedControl_Speed;

        winderSetting.programDuration                           = savedProgramDuration_DurationInHours;
        winderSetting.turnsPerCycle                             = savedTurnsPerCycle_Turns;
        winderSetting.cyclePausingTime                          = savedCyclePausingTime_TimeInMinutes;

        // Write the winder setting to the winder setting content
        WinderSettingContent.winderName			                    = winderSetting.winderName;
        WinderSettingContent.rotationProgramName                    = winderSetting.rotationProgramName;
        WinderSettingContent.tpd                                    = winderSetting.tpd;
        WinderSettingContent.direction                              = winderSetting.direction;
        WinderSettingContent.delay                                  = winderSetting.delay;
        WinderSettingContent.passCode			                    = winderSetting.passCode;

        WinderSettingContent.statusLightControl_maxLightIntensityFlag  = winderSetting.statusLightControl_maxLightIntensityFlag;
        WinderSettingContent.statusLightControl_minLightIntensityFlag  = winderSetting.statusLightControl_minLightIntensityFlag;
        WinderSettingContent.statusLightControl_StatusControl          = winderSetting.statusLightControl_StatusControl;
        WinderSettingContent.statusLightControl_LightMode              = winderSetting.statusLightControl_LightMode;
        WinderSettingContent.statusLightControl_FlashingPeriod         = winderSetting.statusLightControl_FlashingPeriod;

        WinderSettingContent.rotatingSpeeedControl_Speed              = winderSetting.rotatingSpeeedControl_Speed;

        WinderSettingContent.programDuration                           = winderSetting.programDuration;
        WinderSettingContent.turnsPerCycle                             = winderSetting.turnsPerCycle;
        WinderSettingContent.cyclePausingTime                          = winderSetting.cyclePausingTime;

        BluetoothConnectionManager.bluetoothDevice = bluetoothDevice;
        BluetoothConnectionManager.bluetoothGatt = bluetoothGatt;
        BluetoothConnectionManager.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
        BluetoothConnectionManager.passcode = passcode;
    }

    // Result Code
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d("DEBUG", "RESULT_OK");
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "RESULT_CANCELED");
            }
        }
        else if(requestCode == 14) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d("DEBUG", "RESULT_OK");

                parentVC = data.getStringExtra("parentVC");

                userSetting = (UserSetting) data.getSerializableExtra("userSetting");

                savedPassCode = Integer.toString(userSetting.passcode);
                // The value returned by the set-passcode command becomes the passcode used for all
                // later commands.
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, bluetoothGattCharacteristic, passcode, savedPassCode, WinderSettingContent.isSingleMaster);

                // Logging in here also un-grays the buttons; this is the only path in direct mode
                // that sets isLoggedIn.
                isLoggedIn = true;

                enableButtons(true);
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "RESULT_CANCELED");

            }

        } else if (requestCode == 16) {

            if (resultCode == Activity.RESULT_OK) {
                WinderSetting tempWinderSetting = (WinderSetting) data.getSerializableExtra("winderSetting");

                savedWinderName = tempWinderSetting.winderName;

                // Send the new winder name
                BluetoothTxCommand.cmd_WinderSetName(bluetoothGatt, bluetoothGattCharacteristic, passcode, savedWinderName, WinderSettingContent.isSingleMaster, 1);
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "testing");
            }
        }
        else if(requestCode == 15) {

            if (resultCode == Activity.RESULT_OK) {

                userSetting = (UserSetting) data.getSerializableExtra("userSetting");

                // Updates the record for this device's address in place, or appends it if none
                // exists, and persists the whole list either way.
                int UserSettingArrayIdx = checkUserSettingArray();
                if(UserSettingArrayIdx == -1) {
                    userSettings.add(userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                }else{
                    userSettings.set(UserSettingArrayIdx, userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                }

                savedPassCode = Integer.toString(userSetting.passcode);
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, bluetoothGattCharacteristic, passcode, savedPassCode, WinderSettingContent.isSingleMaster);
            }
        }
    }

    // DIALOG
    // DIALOG HELPER
    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth){

        Dialog loadingDialog = createDialog(this, R.style.Dialog);
        View dialogView = loadingDialog.findViewById(R.id.dialog_ll);

        ViewGroup.LayoutParams lp = dialogView.getLayoutParams();

        // Width
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics());

        // Height
        int dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics());

        lp.height = dialogHeight;
        lp.width = dialogWidth;

        dialogView.setLayoutParams(lp);

        // Starts hidden and not cancelable, so only code can dismiss it; displayDialog shows it.
        loadingDialog.hide();
        loadingDialog.setCancelable(false);

        return loadingDialog;
    }

    // Dialog
    public static Dialog createDialog(Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    // Dialog Display
    public void displayDialog(Dialog displayDialog, String displayString) {

        TextView dialogText;

        dialogText = (TextView)displayDialog.findViewById(R.id.textView_1);

        dialogText.setText(displayString);
        dialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_dialog_textSize));

        displayDialog.show();
    }

    // PROGRESS DIALOG
    // PROGRESS DIALOG HELPER
    public Dialog createProgressDialogHelper(Dialog dialog, int deviceScreenWidth){

        Dialog loadingDialog = createDialog(this, R.style.Dialog);
        View dialogView = loadingDialog.findViewById(R.id.dialog_ll);

        ViewGroup.LayoutParams lp = dialogView.getLayoutParams();

        // Width
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics());

        // Height
        int dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics());

        lp.height = dialogHeight;
        lp.width = dialogWidth;

        dialogView.setLayoutParams(lp);

        loadingDialog.hide();
        loadingDialog.setCancelable(false);

        return loadingDialog;
    }

    // Progress Dialog
    public static Dialog setProgressDialogTextView(Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    // Progress Dialog Display
    public void setProgressDialogTextView(Dialog displayDialog, String displayString) {

        TextView dialogText;

        dialogText = (TextView)displayDialog.findViewById(R.id.textView_1);

        dialogText.setText(displayString); // Loading
        dialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl_dialog_textSize));

        displayDialog.show();
    }

    /**
     * With the system back key ignored, leaving goes through the toolbar Back button, which
     * releases the linked module or closes the direct connection.
     */
    @Override
    public void onBackPressed() {

        // disable the back key
    }
}
