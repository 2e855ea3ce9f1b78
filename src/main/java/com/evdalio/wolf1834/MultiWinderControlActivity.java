/*
 * Connects over BLE GATT to the winder passed in the starting intent, turns on its status
 * notifications, and turns each notified packet into shared static state (WinderSettingContent,
 * WinderMessage), the on-screen module counts and the battery icon. Packets take one of two paths,
 * chosen by a module-position bit: a slave path that refreshes program and light settings, and a
 * master path that also runs a diagnostic sequence over several packets. Buttons open sub-screens
 * through startActivityForResult; prepareToSwitchActivity first publishes the live connection in
 * BluetoothConnectionManager, and onActivityResult turns the returned values into commands. On an
 * unexpected disconnect the activity rescans, reconnects to the same address, and a 500 ms ticker
 * sends it back to the scan screen if about 20 s pass without a connection.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MultiWinderControlActivity extends AppCompatActivity {

    /**
     * Alpha that enableButtons(false) applies. At 0.03 the buttons are nearly invisible, but their
     * enabled state is left unchanged, so taps still reach the listeners.
     */
    public static final float C_grayOutAlpha = 0.03f;

    public static final float C_solidAlpha   = 1.0f;

    /**
     * Passcode sent with every command. It is replaced by the value each master packet carries and
     * by the return value of cmd_WinderSetPasscode.
     */
    int passcode;

    /**
     * Stored per-device settings, loaded in onCreate and matched to btDevice by address through
     * checkUserSettingArray. They are saved back after a registration result (request 4).
     */
    ArrayList<UserSetting> userSettings = new ArrayList<>();

    /**
     * The ten rotation programs, filled by initWinderPrograms from storage or from built-in
     * defaults.
     */
    ArrayList<WinderProgram> winderPrograms = new ArrayList<>();

    UserSetting userSetting;

    /**
     * Settings snapshot handed to and returned from sub-screens. It is rewritten by
     * updateWinderSetting on slave packets and by prepareToSwitchActivity before each screen
     * switch, and replaced outright by the edit-name result.
     */
    WinderSetting winderSetting;

    /**
     * Becomes true only when the passcode screen returns RESULT_OK (request 0). Until then every
     * button except back opens the passcode screen instead of acting.
     */
    boolean isLoggedIn;

    Button backButton;

    TextView winderNameTextView;

    Dialog dialog;
    Dialog progressDialog;

    /**
     * True while a disconnect should start the rescan-and-reconnect path. It is cleared before
     * deliberate disconnects (onDestroy, returnToBluetoothScanActivity) and on the first
     * disconnect callback, so a repeated STATE_DISCONNECTED does not start a second scan.
     */
    private boolean requestToReconnect;

    private Runnable periodicScanRunnable;

    /**
     * State of the reconnect timeout run by enablePeriodicRunnable. It is set to 1 on disconnect
     * and reset to 0 on connect and in onResume.
     */
    int enableTimeout;

    /**
     * Static, so one tick count is shared by all instances of this activity. It is reset to 0 at
     * each disconnect and whenever the ticker is stopped, and clamped at
     * C_enablePeriodicRunnableCnt_Max.
     */
    static int enablePeriodicRunnableCnt;

    final int C_ReconnectTimeLimit_Second          = 20;
    /**
     * Tick limit for the reconnect timeout: 40 ticks of 500 ms give 20 s.
     */
    final int C_enablePeriodicRunnableCnt_Max      = 40;
    /**
     * Time the timeout message stays on screen before the activity finishes.
     */
    final int C_DELAY_RETURN_TO_BluttoothScanActivity = 2000; /* 2 seconds */

    /**
     * Parse of the most recent notification, rebuilt for every packet. prepareToSwitchActivity and
     * updateWinderSetting read from it, so a sub-screen always gets the values of the last packet
     * received.
     */
    public BluetoothRxBuffer bRxBuffer;
    public BluetoothTxBuffer bTxBuffer;

    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;

    BluetoothDevice btDevice;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic btCharacteristic;

    /**
     * The saved* fields mirror the latest packet, or values returned from a sub-screen, and are
     * copied into winderSetting whenever it is rebuilt.
     */
    String savedTpd;
    String savedDirection;
    String savedDelay;
    String savedWinderName;
    String savedRotationProgramName;
    String savedPassCode;

    String savedStatusLightControl_LightMode;
    String savedStatusLightControl_FlashingFrequency;
    String savedStatusLightControl_FlashingPeriod;
    String savedStatusLightControl_StatusControl;
    String savedRotatingSpeeedControl_Speed;
    String savedProgramDuration_DurationInHours;
    String savedTurnsPerCycle_Turns;
    String savedCyclePausingTime_TimeInMinutes;
    boolean savedStatusLightControl_maxLightIntensityFlag;
    boolean savedStatusLightControl_minLightIntensityFlag;

    WinderProgram winderProgram;
    String parentVC;
    int savedAlertActionIdx = 0;

    private TextView totalNumberOfModulesTextView;
    private TextView totalNumberOfColumnsTextView;
    private TextView numberOfRowsTextView;
    private TextView numberOfActiveModulesTextView;
    private Button setIModeButton;
    private Button chooseModuleButton;
    private Button editWinderNameButton;
    private Button startAllButton;
    private Button stopAllButton;
    private Button onOffControlButton;
    private Button passwordWarrantyButton;
    private Button emptyButton;
    private Button diagnosticButton;

    /**
     * Last known remaining-turns count. A pause packet whose value is -1 keeps showing this number
     * instead of a blank.
     */
    int savedRemainingTurns = 0;
    /**
     * Last TPD that was not -1. It stays 0 until the first real TPD arrives, which is when the TPD
     * message reads "loading...".
     */
    int program_TPD = 0;
    String winderName;

    /**
     * Set to 1 in onCreate. The first packet of either kind increments it to 2, which sets
     * isDoneTwoConsecutiveReadFlag.
     */
    int readCount;
    boolean isDoneTwoConsecutiveReadFlag = false;
    private boolean isdoneStartAll = false;
    private boolean setTimeFlag;
    private Handler scanHandler;
    boolean enableButtonsFlag;
    boolean isDoneDiagnosticTest = false;
    /**
     * Makes the master path show the progress dialog at most once after login while the diagnostic
     * is still running.
     */
    boolean setOnce = true; /* for diagnostic purpose */
    /**
     * Blink state for the battery icon. The flag chooses whether the next low-battery packet shows
     * or hides the icon, and the counter gates each flip.
     */
    boolean showErrorUIBarButtonItem_Flag = false;
    int showErrorUIBarButtonItem_Cnt = 0;
    boolean requestToShowUIBarButtonItem = false;
    int selectedDevice             = 0;
    /**
     * Scan state used only while reconnecting. The lists are cleared at each startScanning and
     * filled by leScanCallback.
     */
    Boolean btScanning             = false;
    int deviceIndex                = 0;
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();
    public ArrayList<String> searchedWinderArrayList = new ArrayList<>();
    ImageView batteryImageView;

    /**
     * i-Mode schedule as last reported by a master on/off packet. These values are sent to
     * IModeSettingActivity.
     */
    boolean iMode_OnOffFlag;
    int iMode_50PercentHour;
    int iMode_50PercentMinute;
    int iMode_OnHour;
    int iMode_OnMinute;
    int iMode_OffHour;
    int iMode_OffMinute;

    /**
     * i-Mode schedule as returned by IModeSettingActivity, copied in by
     * unwindToMultiWinderControlActivity. The cmd_WinderIModeControl bytes are built from these
     * fields.
     */
    boolean savedIMode_OnOffFlag;
    int savedIMode_50PercentHour;
    int savedIMode_50PercentMinute;
    int savedIMode_OnHour;
    int savedIMode_OnMinute;
    int savedIMode_OffHour;
    int savedIMode_OffMinute;

    private static final long X_SECOND_MULTIPLIER = 10;
    private static final long SCAN_PERIOD         = 1 * 1000 * X_SECOND_MULTIPLIER;

    /**
     * Set in onStart after returning from the on/off or test-mode page. The next slave packet
     * sends cmd_WinderReleaseLinkedModule and skips the rest of its processing; the next master
     * packet only clears the flag.
     */
    boolean requestToReleaseLinkedModule=false;

    /**
     * The icon starts hidden with the low-battery image. After this only its visibility changes,
     * through actPressedPlayPause.
     */
    public void setUpBatteryImageView(){
        batteryImageView = (ImageView) findViewById(R.id.battery_image);
        batteryImageView.requestLayout();
        batteryImageView.setImageResource(R.drawable.img_battery_low_24x24);
        batteryImageView.setVisibility(View.INVISIBLE);
    }


    /**
     * Request codes match the intentTo* launchers: 0 passcode, 3 i-Mode, 4 registration, 5 edit
     * name. Results for 6, 7, 8 and the Bluetooth enable request (1) fall through unhandled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                parentVC   = data.getStringExtra("parentVC");
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");
                savedPassCode = Integer.toString(userSetting.passcode);
                // The passcode the call returns becomes the one used for every later command.
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic, passcode, savedPassCode, WinderSettingContent.isSingleMaster);
                isLoggedIn = true;
                enableButtons(true);
                // A diagnosticState below 4 means the master diagnostic is unfinished. The
                // progress dialog stays up until state 3 hides it.
                if (WinderSettingContent.diagnosticState < 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    });
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "test");
            }
        }else if (requestCode == 3) {
            Log.d("DEBUG", "came from IModeSettingViewController");
            if (resultCode == Activity.RESULT_OK) {
                // The extras go into winderSetting first, and unwindToMultiWinderControlActivity
                // copies them into the savedIMode_* fields that the byte array below reads.
                // Swapping these steps would send the previous schedule.
                winderSetting.alertActionIdx = data.getIntExtra("alertActionIdx", 0);
                winderSetting.iMode_OnOffFlag = data.getBooleanExtra("iMode_OnOffFlag", false);
                winderSetting.iMode_50PercentHour = data.getIntExtra("iMode_50PercentHour", 0);
                winderSetting.iMode_50PercentMinute = data.getIntExtra("iMode_50PercentMinute", 0);
                winderSetting.iMode_OnHour = data.getIntExtra("iMode_OnHour", 0);
                winderSetting.iMode_OnMinute = data.getIntExtra("iMode_OnMinute", 0);
                winderSetting.iMode_OffHour = data.getIntExtra("iMode_OffHour", 0);
                winderSetting.iMode_OffMinute = data.getIntExtra("iMode_OffMinute", 0);
                unwindToMultiWinderControlActivity();
                // Byte layout: [0] on/off (1 or 0), [1..2] 50% hour and minute, [3..4] off hour
                // and minute, [5..6] on hour and minute, with off placed before on. For example,
                // on at 8:30 and off at 22:00 gives {1, h50, m50, 22, 0, 8, 30}. Hours 0..23 and
                // minutes 0..59 fit a byte unchanged.
                byte parameters[] = new byte[7];
                if (savedIMode_OnOffFlag) {
                    parameters[0] = (byte) 1;
                } else {
                    parameters[0] = (byte) 0;
                }
                parameters[1] = (byte) savedIMode_50PercentHour;
                parameters[2] = (byte) savedIMode_50PercentMinute;

                parameters[3] = (byte) savedIMode_OffHour;
                parameters[4] = (byte) savedIMode_OffMinute;

                parameters[5] = (byte) savedIMode_OnHour;
                parameters[6] = (byte) savedIMode_OnMinute;
                BluetoothTxCommand.cmd_WinderIModeControl(bluetoothGatt, btCharacteristic, passcode, parameters);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "RESULT_CANCELED");
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");
                // -1 means no stored entry has this device's address, so the setting is appended.
                // Otherwise it replaces the entry in place. Both branches persist the whole list.
                int i = checkUserSettingArray();
                if (i == -1) {
                    userSettings.add(userSetting);
                    Utils.saveUserSettings(getApplicationContext(),userSettings);
                } else {
                    userSettings.set(i, userSetting);
                    Utils.saveUserSettings(getApplicationContext(),userSettings);
                }
                savedPassCode = Integer.toString(userSetting.passcode);
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic, passcode, savedPassCode, WinderSettingContent.isSingleMaster);
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited copy replaces winderSetting whole. unwindToMultiWinderControlActivity
                // then sets savedWinderName, which the name command below sends.
                winderSetting = (WinderSetting) data.getSerializableExtra("winderSetting");
                unwindToMultiWinderControlActivity();
                Log.d("DEBUG", "testing");
                BluetoothTxCommand.cmd_WinderSetName(bluetoothGatt, btCharacteristic, passcode, savedWinderName, WinderSettingContent.isSingleMaster, 1);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "testing");
            }
        }

    }

    /**
     * Counterpart of enableNotification: it clears the local notification flag and writes the
     * disable value to the descriptor. It returns quietly if the service or characteristic is not
     * on the device.
     */
    private void disableNotification(BluetoothGatt gatt){
        BluetoothGattService gattService = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
        if (gattService == null) {
            Log.d("DEBUG", "snorecoach Service not found!");
            return;
        }
        BluetoothGattCharacteristic chara = gattService.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
        if (chara == null) {
            Log.d("DEBUG", "charateristic not found!");
            return;
        }
        gatt.setCharacteristicNotification(chara, false);
        BluetoothGattDescriptor descriptor = chara.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    // disconnect from the winder
    public void cancelPeripheralConnection(){
        // Only disconnects without closing. If requestToReconnect is still true, the disconnect
        // callback starts the rescan path.
        bluetoothGatt.disconnect();
    }

    // show peripheral link state
    public void showPeripheralState(){
        // Both bluetoothGatt and btCharacteristic must already be set, because toString is called
        // on each.
        Log.d("DEBUG", ">>>>[showPeripheralState]bluetoothGatt: " + bluetoothGatt.toString());
        Log.d("DEBUG", ">>>>[showPeripheralState]btCharacteristic: " + btCharacteristic.toString());
    }

    /**
     * On a return to this screen after the first packet, request 1 (on/off page) or 2 (test mode)
     * is ended by sending that page or mode with 0. The shared request is then cleared, and the
     * next packet releases the linked module.
     */
    @Override
    protected void onStart(){
        super.onStart();
        if (isDoneTwoConsecutiveReadFlag) {
            if (WinderBluetoothRequest.request == 1) {
                BluetoothTxCommand.cmd_WinderOnOffControlPage(bluetoothGatt, btCharacteristic, passcode, (byte)0);
            }
            else if (WinderBluetoothRequest.request == 2) {
                BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, btCharacteristic, passcode, (byte)0);
            }

            WinderBluetoothRequest.request = 0;
            requestToReleaseLinkedModule=true;
        }

        if (requestToReconnectFlag) {
            enableButtons(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Reapplies the system UI flags each time the window regains focus.
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    /**
     * Resets the timeout to idle and restarts the ticker only when none is running.
     * disablePeriodicRunnable nulls scanHandler when leaving for a sub-screen, so coming back
     * restarts it here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableTimeout = 0;
        requestToReconnect = true;
        if (scanHandler == null) {
            enablePeriodicRunnableCnt = 0;
            enablePeriodicRunnable();
        }

    }

    @Override
    protected void onDestroy() {
        // The screen owns its connection, so it is released here, and the timeout loop stops.
        if (bluetoothGatt != null) {
            // Cleared first so that the disconnect callback this causes does not start a rescan.
            requestToReconnect = false;
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        disablePeriodicRunnable();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_winder_control);

        // -------------------
        // initialize variable
        // -------------------
        requestToReconnect = true;

        // The diagnostic fields are static, so they are reset here; otherwise an earlier visit
        // would leave the sequence finished or half-run.
        winderSetting = new WinderSetting();
        isDoneDiagnosticTest = false;
        isLoggedIn = false;

        WinderSettingContent.diagnosticRequest = false;
        WinderSettingContent.diagnosticState = 0;
        readCount = 1;
        isDoneTwoConsecutiveReadFlag = false;
        requestToReleaseLinkedModule = false;

        savedAlertActionIdx = 0;
        passcode = 0;
        requestToReleaseLinkedModule=false;

        setUpBatteryImageView();
        initWinderPrograms();

        savedProgramDuration_DurationInHours = "1";
        savedTurnsPerCycle_Turns = "1";

        savedRemainingTurns=0;
        setTimeFlag = true;
        enableButtonsFlag = false;

        // The starting intent must carry "winderName" and "btDevice" extras; both are read without
        // a null check.
        winderName = getIntent().getExtras().getString("winderName");
        String displayWinderName =  Utils.getPlainWinderName( winderName.getBytes() );
        winderNameTextView = (TextView) findViewById(R.id.multiWinderControl_toolbar_title);
        winderNameTextView.setText(displayWinderName);
        winderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_toolbar_labelTextSize));

        int deviceScreenHeight      = Utils.getScreenHeight();
        int deviceScreenWidth       = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        /* device screen density setup */
        dialog = createDialogHelper( dialog, deviceScreenWidth );
        // Both dialogs are built before connectToDeviceSelected, because the GATT callbacks show
        // and hide them.
        progressDialog = createProgressDialogHelper( progressDialog, deviceScreenWidth );
        setProgressDialogTextView(progressDialog, getResources().getString(R.string.System_Message_1));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        createTextView();
        setupTextViewTextSize();
        setOpeningTextView();

        creatButton();
        setupAllButtonTextSize();
        setAllButtonEnable(true);
        // Buttons stay enabled but faded. The listeners gate actions on isLoggedIn.
        enableButtons(false);
        setAllButtonOnClickListener();

        btDevice = getIntent().getExtras().getParcelable("btDevice");
        Log.d("DEBUG", "address: " + btDevice.getAddress());

        /* connect to the device selected */
        connectToDeviceSelected();

        // If a stored entry matches this address, its loginState is reset to 0 and saved.
        // Otherwise a fresh UserSetting keyed by the address is used, and it is stored only when a
        // registration result comes back.
        boolean isUserSettingExist = true;
        userSettings = Utils.loadUserSettings(getApplicationContext());
        if (userSettings.size() > 0) {
            int i = checkUserSettingArray();
            if (i != -1) {
                userSetting = userSettings.get(i);
                userSetting.loginState = 0;
                userSettings.set(i, userSetting);
                Utils.saveUserSettings(getApplicationContext(),userSettings);
            }
            else {
                isUserSettingExist = false;
            }
        }
        else {
            isUserSettingExist = false;
        }
        if (!isUserSettingExist) {
            userSetting = new UserSetting( btDevice.getAddress(), 0, 0, "", "", 0, 0, "", "");
        }

        /*
         * Bluetooth Low Energy (BLE)
         */
        setupBluetoothLE();

    }

    /**
     * Linear search that returns the index of the first stored setting whose deviceUUID equals
     * btDevice's address, or -1 for a null or empty list or no match. The "" + prefix turns a null
     * deviceUUID into "null" instead of throwing.
     */
    public int checkUserSettingArray() {
        if (userSettings != null) {
            if (userSettings.size() > 0) {
                for (int i = 0; i < userSettings.size(); i++) {
                    String sampleString = "" + userSettings.get(i).deviceUUID;
                    String testAddress = "" + btDevice.getAddress();
                    if (sampleString.compareTo(testAddress) == 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A non-empty stored list has its first ten entries copied, so it must hold at least ten. A
     * null or empty store gets ten defaults, Watch0 to Watch9 with TPD 100 to 1000, which are
     * saved at once.
     */
    public void initWinderPrograms() {

        Log.d("DEBUG", "after modification 2");
        List<WinderProgram> tempWinderProgram = Utils.loadWinderPrograms(getApplicationContext());
        WinderProgram winderProg0 = new WinderProgram("Watch0", "100", "Bidirection", "0");
        WinderProgram winderProg1 = new WinderProgram("Watch1", "200", "Bidirection", "0");
        WinderProgram winderProg2 = new WinderProgram("Watch2", "300", "Bidirection", "0");
        WinderProgram winderProg3 = new WinderProgram("Watch3", "400", "Bidirection", "0");
        WinderProgram winderProg4 = new WinderProgram("Watch4", "500", "Bidirection", "0");
        WinderProgram winderProg5 = new WinderProgram("Watch5", "600", "Bidirection", "0");
        WinderProgram winderProg6 = new WinderProgram("Watch6", "700", "Bidirection", "0");
        WinderProgram winderProg7 = new WinderProgram("Watch7", "800", "Bidirection", "0");
        WinderProgram winderProg8 = new WinderProgram("Watch8", "900", "Bidirection", "0");
        WinderProgram winderProg9 = new WinderProgram("Watch9", "1000", "Bidirection", "0");
        if (tempWinderProgram != null) {
            if (tempWinderProgram.size() != 0) {
                List<WinderProgram> winderPrograms = Utils.loadWinderPrograms(getApplicationContext());
                Log.d("DEBUG", "not nil");

                this.winderPrograms.clear();
                for (int i = 0; i < 10; i++) {
                    Log.d("DEBUG", "---");
                    Log.d("DEBUG", "" + winderPrograms.get(i).rotationProgramName);
                    Log.d("DEBUG", "" + winderPrograms.get(i).tpd);
                    Log.d("DEBUG", "" + winderPrograms.get(i).direction);
                    Log.d("DEBUG", "" + winderPrograms.get(i).delay);
                    this.winderPrograms.add(winderPrograms.get(i));
                }
                // This second pass only logs the entries already copied.
                for (int i = 0; i < 10; i++) {
                    Log.d("DEBUG", "---");
                    Log.d("DEBUG", "" + winderPrograms.get(i).rotationProgramName);
                    Log.d("DEBUG", "" + winderPrograms.get(i).tpd);
                    Log.d("DEBUG", "" + winderPrograms.get(i).direction);
                    Log.d("DEBUG", "" + winderPrograms.get(i).delay);
                }
            }
            else {
                Log.d("DEBUG", "is nil");
                winderPrograms.clear();
                winderPrograms.add(winderProg0);
                winderPrograms.add(winderProg1);
                winderPrograms.add(winderProg2);
                winderPrograms.add(winderProg3);
                winderPrograms.add(winderProg4);
                winderPrograms.add(winderProg5);
                winderPrograms.add(winderProg6);
                winderPrograms.add(winderProg7);
                winderPrograms.add(winderProg8);
                winderPrograms.add(winderProg9);
                Utils.saveWinderPrograms(getApplicationContext(),winderPrograms);
            }
        }
        else {
            Log.d("DEBUG", "is nil");
            winderPrograms.clear();
            winderPrograms.add(winderProg0);
            winderPrograms.add(winderProg1);
            winderPrograms.add(winderProg2);
            winderPrograms.add(winderProg3);
            winderPrograms.add(winderProg4);
            winderPrograms.add(winderProg5);
            winderPrograms.add(winderProg6);
            winderPrograms.add(winderProg7);
            winderPrograms.add(winderProg8);
            winderPrograms.add(winderProg9);
            Utils.saveWinderPrograms(getApplicationContext(),winderPrograms);
        }


    }

    public void createTextView(){
        totalNumberOfModulesTextView = (TextView)findViewById(R.id.totalNumberOfModules);
        totalNumberOfColumnsTextView = (TextView)findViewById(R.id.numberOfColumns);
        numberOfRowsTextView = (TextView)findViewById(R.id.numberOfRows);
        numberOfActiveModulesTextView = (TextView)findViewById(R.id.numberOfActiveModules);
    }

    public void setupTextViewTextSize(){
        totalNumberOfModulesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_labelTextSize));
        totalNumberOfColumnsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_labelTextSize));
        numberOfRowsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_labelTextSize));
        numberOfActiveModulesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_labelTextSize));
    }

    /**
     * Shows the loading message in the first label and blanks the others until a master packet
     * fills them through boldPartialTextView.
     */
    public void setOpeningTextView(){
        totalNumberOfModulesTextView.setText(getResources().getString(R.string.System_Message_1));
        totalNumberOfColumnsTextView.setText("");
        numberOfRowsTextView.setText("");
        numberOfActiveModulesTextView.setText("");
    }

    /**
     * The update_* helpers append to the existing text rather than replacing it.
     */
    public void update_totalNumberOfModulesTextView(String text){
        totalNumberOfModulesTextView = (TextView)findViewById(R.id.totalNumberOfModules);
        totalNumberOfModulesTextView.append(text);
    }

    public void update_totalNumberOfColumnsTextView(String text){
        totalNumberOfColumnsTextView = (TextView)findViewById(R.id.numberOfColumns);
        totalNumberOfColumnsTextView.append(text);
    }
    public void update_numberOfRowsTextView(String text){
        numberOfRowsTextView = (TextView)findViewById(R.id.numberOfRows);
        numberOfRowsTextView.append(text);
    }

    public void update_numberOfActiveModulesTextView(String text){
        numberOfActiveModulesTextView = (TextView)findViewById(R.id.numberOfActiveModules);
        numberOfActiveModulesTextView.append(text);
    }

    /**
     * The view is looked up again by resourceID, so the field passed as tv is not reassigned.
     * text1 is set as plain text and text2 is appended in bold through HTML.
     */
    public void boldPartialTextView(TextView tv, int resourceID, String text1, String text2) {
        tv = (TextView) findViewById(resourceID);
        tv.setText(text1);
        tv.append(Utils.fromHtml("<b>"+text2+"</b>"));
    }

    /**
     * emptyButton is hidden here but still gets a text size and a click listener later.
     */
    public void creatButton(){
        startAllButton = (Button) findViewById(R.id.startAll);
        stopAllButton = (Button) findViewById(R.id.stopAll);
        onOffControlButton = (Button) findViewById(R.id.onOffControl);
        passwordWarrantyButton= (Button) findViewById(R.id.passwordWarranty);
        emptyButton= (Button) findViewById(R.id.empty);
        setIModeButton= (Button) findViewById(R.id.setIMode);
        chooseModuleButton= (Button) findViewById(R.id.chooseModule);
        editWinderNameButton= (Button) findViewById(R.id.editWinderName);
        diagnosticButton = (Button) findViewById(R.id.diagnostic);
        emptyButton.setVisibility(View.INVISIBLE);
        backButton = (Button) findViewById(R.id.multiWinderControl_toolbar_back_button);
    }

    public void setupAllButtonTextSize(){
        startAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        stopAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        onOffControlButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        passwordWarrantyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        emptyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        setIModeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        chooseModuleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        editWinderNameButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        diagnosticButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_buttonTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_toolbar_buttonTextSize));
    }

    /**
     * Covers the same nine buttons as setupAllButtonTextSize minus backButton.
     */
    public void setupAllButtonTextColor(int tempColorResId){
        startAllButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        stopAllButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        onOffControlButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        passwordWarrantyButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        emptyButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        setIModeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        chooseModuleButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        editWinderNameButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
        diagnosticButton.setTextColor(ContextCompat.getColor(getApplicationContext(), tempColorResId));
    }

    /**
     * Shows or hides the eight action buttons. emptyButton and backButton are left as they are.
     */
    public void setAllButtonVisibility (boolean tempVisibility){
        if (tempVisibility){
            startAllButton.setVisibility(View.VISIBLE);
            stopAllButton.setVisibility(View.VISIBLE);
            onOffControlButton.setVisibility(View.VISIBLE);
            passwordWarrantyButton.setVisibility(View.VISIBLE);
            setIModeButton.setVisibility(View.VISIBLE);
            chooseModuleButton.setVisibility(View.VISIBLE);
            editWinderNameButton.setVisibility(View.VISIBLE);
            diagnosticButton.setVisibility(View.VISIBLE);
        }
        else {
            startAllButton.setVisibility(View.INVISIBLE);
            stopAllButton.setVisibility(View.INVISIBLE);
            onOffControlButton.setVisibility(View.INVISIBLE);
            passwordWarrantyButton.setVisibility(View.INVISIBLE);
            setIModeButton.setVisibility(View.INVISIBLE);
            chooseModuleButton.setVisibility(View.INVISIBLE);
            editWinderNameButton.setVisibility(View.INVISIBLE);
            diagnosticButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies to the same eight action buttons; emptyButton stays hidden, and backButton is never
     * faded.
     */
    public void setAllButtonGrayOutAlpha (boolean bGrayOut) {
        if (bGrayOut) {
            startAllButton.setAlpha(C_grayOutAlpha);
            stopAllButton.setAlpha(C_grayOutAlpha);
            onOffControlButton.setAlpha(C_grayOutAlpha);
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            setIModeButton.setAlpha(C_grayOutAlpha);
            chooseModuleButton.setAlpha(C_grayOutAlpha);
            editWinderNameButton.setAlpha(C_grayOutAlpha);
            diagnosticButton.setAlpha(C_grayOutAlpha);
        }
        else{
            startAllButton.setAlpha(C_solidAlpha);
            stopAllButton.setAlpha(C_solidAlpha);
            onOffControlButton.setAlpha(C_solidAlpha);
            passwordWarrantyButton.setAlpha(C_solidAlpha);
            setIModeButton.setAlpha(C_solidAlpha);
            chooseModuleButton.setAlpha(C_solidAlpha);
            editWinderNameButton.setAlpha(C_solidAlpha);
            diagnosticButton.setAlpha(C_solidAlpha);
        }
    }

    public void setAllButtonEnable(boolean tempEnable){
        startAllButton.setEnabled(tempEnable);
        stopAllButton.setEnabled(tempEnable);
        onOffControlButton.setEnabled(tempEnable);
        passwordWarrantyButton.setEnabled(tempEnable);
        setIModeButton.setEnabled(tempEnable);
        chooseModuleButton.setEnabled(tempEnable);
        editWinderNameButton.setEnabled(tempEnable);
        diagnosticButton.setEnabled(tempEnable);
    }

    /**
     * Changes only alpha, never the enabled state, so a faded button can still be pressed.
     */
    public void enableButtons(boolean flag){

            setAllButtonGrayOutAlpha(!flag);

    }

    /**
     * Copies winderSetting into the saved* fields that command building and later snapshots read.
     * The flashing frequency is not copied, so the logged value is whatever the last packet set.
     */
    public void unwindToMultiWinderControlActivity(){
        savedAlertActionIdx = winderSetting.alertActionIdx;
        savedWinderName = winderSetting.winderName;
        savedRotationProgramName = winderSetting.rotationProgramName;
        savedPassCode = winderSetting.passCode;
        savedTpd = winderSetting.tpd;
        savedDirection = winderSetting.direction;
        savedDelay = winderSetting.delay;

        savedStatusLightControl_maxLightIntensityFlag = winderSetting.statusLightControl_maxLightIntensityFlag;
        savedStatusLightControl_minLightIntensityFlag = winderSetting.statusLightControl_minLightIntensityFlag;
        savedStatusLightControl_StatusControl = winderSetting.statusLightControl_StatusControl;

        savedStatusLightControl_LightMode = winderSetting.statusLightControl_LightMode;
        savedStatusLightControl_FlashingPeriod = winderSetting.statusLightControl_FlashingPeriod;
        savedRotatingSpeeedControl_Speed = winderSetting.rotatingSpeeedControl_Speed;
        savedTurnsPerCycle_Turns = winderSetting.turnsPerCycle;
        savedCyclePausingTime_TimeInMinutes = winderSetting.cyclePausingTime;
        savedProgramDuration_DurationInHours = winderSetting.programDuration;

        savedIMode_OnOffFlag = winderSetting.iMode_OnOffFlag;
        savedIMode_50PercentHour = winderSetting.iMode_50PercentHour;
        savedIMode_50PercentMinute = winderSetting.iMode_50PercentMinute;
        savedIMode_OnHour = winderSetting.iMode_OnHour;
        savedIMode_OnMinute = winderSetting.iMode_OnMinute;
        savedIMode_OffHour = winderSetting.iMode_OffHour;
        savedIMode_OffMinute = winderSetting.iMode_OffMinute;

        Log.d("DEBUG", "savedAlertActionIdx: "+savedAlertActionIdx);
        Log.d("DEBUG", "savedWinderName: "+savedWinderName);
        Log.d("DEBUG", "savedRotationProgramName: "+savedRotationProgramName);
        Log.d("DEBUG", "savedTpd: "+savedTpd);
        Log.d("DEBUG", "savedDirection: "+savedDirection);
        Log.d("DEBUG", "savedDelay: "+savedDelay);

        Log.d("DEBUG", "savedStatusLightControl_maxLightIntensityFlag: "+savedStatusLightControl_maxLightIntensityFlag);
        Log.d("DEBUG", "savedStatusLightControl_minLightIntensityFlag: "+savedStatusLightControl_minLightIntensityFlag);
        Log.d("DEBUG", "savedStatusLightControl_FlashingFrequency: "+savedStatusLightControl_FlashingFrequency);
        Log.d("DEBUG", "savedStatusLightControl_StatusControl: "+savedStatusLightControl_StatusControl);
        Log.d("DEBUG", "savedStatusLightControl_LightMode: "+savedStatusLightControl_LightMode);
        Log.d("DEBUG", "savedStatusLightControl_FlashingPeriod: "+savedStatusLightControl_FlashingPeriod);
        Log.d("DEBUG", "savedRotatingSpeeedControl_Speed: "+savedRotatingSpeeedControl_Speed);
        Log.d("DEBUG", "savedTurnsPerCycle_Turns: "+savedTurnsPerCycle_Turns);
        Log.d("DEBUG", "savedCyclePausingTime_TimeInMinutes: "+savedCyclePausingTime_TimeInMinutes);
        Log.d("DEBUG", "savedProgramDuration_DurationInHours: "+savedProgramDuration_DurationInHours);

        requestToReconnectFlag = false;
    }

    /**
     * Rebuilds winderSetting from the last packet and the saved* fields, publishes device, GATT,
     * write characteristic and passcode in static BluetoothConnectionManager so the next screen
     * can send commands on this connection, and stops the ticker so the timeout cannot fire while
     * away. onResume restarts the ticker.
     */
    public void prepareToSwitchActivity() {
        winderSetting.winderName = winderName;
        winderSetting.rotationProgramName = bRxBuffer.getWinderStatus_DeviceName();
        winderSetting.tpd = Integer.toString(program_TPD);
        winderSetting.direction = Integer.toString(bRxBuffer.getWinderStatus_DirectionMode());
        winderSetting.delay = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour());
        winderSetting.passCode = Integer.toString(passcode);

        winderSetting.statusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
        winderSetting.statusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
        winderSetting.statusLightControl_StatusControl = savedStatusLightControl_StatusControl;

        winderSetting.statusLightControl_LightMode = savedStatusLightControl_LightMode;
        winderSetting.statusLightControl_FlashingPeriod = savedStatusLightControl_FlashingPeriod;
        winderSetting.rotatingSpeeedControl_Speed = savedRotatingSpeeedControl_Speed;
        winderSetting.programDuration = savedProgramDuration_DurationInHours;
        winderSetting.turnsPerCycle = savedTurnsPerCycle_Turns;
        winderSetting.cyclePausingTime = savedCyclePausingTime_TimeInMinutes;

        BluetoothConnectionManager.bluetoothDevice = btDevice;
        BluetoothConnectionManager.bluetoothGatt = bluetoothGatt;
        BluetoothConnectionManager.bluetoothGattCharacteristic = btCharacteristic;
        BluetoothConnectionManager.passcode = passcode;

        disablePeriodicRunnable();
    }

    /**
     * Request code 0, whose OK result logs in and sets the passcode.
     */
    public void intentToPasscodeActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), PasscodeActivity.class);
        intent.putExtra("WinderSetting", winderSetting);
        intent.putExtra("UserSetting", userSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
        startActivityForResult(intent, 0);
    }

    /**
     * Sends the schedule last reported by the winder, not the savedIMode_* copy.
     */
    public void intentToIModeSettingActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), IModeSettingActivity.class);
        intent.putExtra("iModeOnOffFlag", iMode_OnOffFlag);
        intent.putExtra("fiftyPerecent_hour", iMode_50PercentHour);
        intent.putExtra("fiftyPerecent_minute", iMode_50PercentMinute);
        intent.putExtra("onTime_hour", iMode_OnHour);
        intent.putExtra("onTime_minute", iMode_OnMinute);
        intent.putExtra("offTime_hour", iMode_OffHour);
        intent.putExtra("offTime_minute", iMode_OffMinute);
        startActivityForResult(intent, 3);
    }

    /**
     * Request codes 6, 7 and 8 have no branch in onActivityResult.
     */
    public void intentToOnOffControlActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), OnOffControlActivity.class);
        startActivityForResult(intent, 6);
    }

    public void intentToDiagnosticActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), DiagnosticActivity2.class);
        startActivityForResult(intent, 7);
    }

    public void intentToEditWinderNameActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), EditWinderNameActivity.class);
        intent.putExtra("winderSetting", winderSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
        startActivityForResult(intent, 5);
    }

    public void intentToLinkToModuleActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), LinkToModuleActivity.class);
        intent.putExtra("userSetting", userSetting);
        intent.putExtra("winderSetting", winderSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
        startActivityForResult(intent, 8);
    }

    public void intentToRegistrationActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
        intent.putExtra("userSetting", userSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
        startActivityForResult(intent, 4);
    }

    /**
     * Started without a result, so nothing is sent when it closes.
     */
    public void intentToFortgotPasswordActivity() {
        prepareToSwitchActivity();
        Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Each action button runs its action only when logged in and otherwise opens the passcode
     * screen. The back button works in either state.
     */
    public void setAllButtonOnClickListener(){
        startAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    startAllButtonAction();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        stopAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    stopAllButtonAction();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        onOffControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToOnOffControlActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        passwordWarrantyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToRegistrationActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn) {
                    intentToPasscodeActivity();
                }
            }
        });
        setIModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToIModeSettingActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        chooseModuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToLinkToModuleActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        editWinderNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToEditWinderNameActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        diagnosticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    intentToDiagnosticActivity();
                }
                else {
                    intentToPasscodeActivity();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToBluetoothScanActivity();
            }
        });
    }

    /**
     * Start and stop go straight to the winder with the current passcode and wait for no reply
     * here.
     */
    public void startAllButtonAction(){
        BluetoothTxCommand.cmd_WinderStartAll(bluetoothGatt, btCharacteristic, passcode);
    }

    public void stopAllButtonAction(){
        BluetoothTxCommand.cmd_WinderStopAll(bluetoothGatt, btCharacteristic, passcode);
    }

    // the hardware back key is ignored; the toolbar back button leaves this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * autoConnect false makes a direct connection attempt. Each call replaces bluetoothGatt with a
     * new client, which the reconnect path relies on after closing the old one.
     */
    public void connectToDeviceSelected() {
        Log.d("DEBUG", "Trying to connect to device");

        bluetoothGatt = btDevice.connectGatt(this,false,btleGattCallback);
    }

    /**
     * Calendar.HOUR_OF_DAY is the 24-hour field (0..23), so 15:30 is sent as hour 15.
     */
    public void winderSetTimerHelper(){
        Calendar currentcal = Calendar.getInstance();
        int tTimeHour       = currentcal.get(Calendar.HOUR_OF_DAY);
        int tTimeMinute     = currentcal.get(Calendar.MINUTE);
        int tTimeSecond     = currentcal.get(Calendar.SECOND);
        // Sent once per activity instance, from the first packet, while setTimeFlag is still true.
        BluetoothTxCommand.cmd_WinderSetTime(bluetoothGatt, btCharacteristic, passcode, tTimeHour, tTimeMinute, tTimeSecond, WinderSettingContent.isSingleMaster);
    }

    /**
     * savedPassCode is null until a login, registration or sub-screen result has set it, and the
     * command is skipped until then.
     */
    public void setPasscodeHelper() {
        if (savedPassCode != null) {
            passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic, passcode, savedPassCode, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Changes the battery icon's visibility on the UI thread, since GATT callbacks run off the
     * main thread.
     */
    public void actPressedPlayPause(boolean bFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bFlag) {
                    MultiWinderControlActivity.this.batteryImageView.setVisibility(View.VISIBLE);
                }
                else {
                    MultiWinderControlActivity.this.batteryImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Bounds-safe array lookup. An index of 3 on a two-entry array, a negative index or a null
     * array gives "" instead of an exception.
     */
    private static String messageAt(String[] messages, int index) {
        if (messages == null || index < 0 || index >= messages.length) {
            return "";
        }
        return messages[index];
    }

    /**
     * Prints only the characteristic UUID; the action string is ignored.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        System.out.println(characteristic.getUuid());
    }

    /**
     * Logs each discovered service and its characteristics; it changes no state.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices) {

            Log.d("DEBUG","Service discovered: "+gattService.getUuid().toString());
            List<BluetoothGattCharacteristic> gattCharacteristics = new ArrayList<>();

            gattCharacteristics = gattService.getCharacteristics();

            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.d("DEBUG","Characteristic discovered for service: "+ gattCharacteristic.getUuid().toString());
            }
        }
    }

    /**
     * The dialog argument is ignored and a new one is returned. Its view is sized square at
     * screenWidth/(4*density) dp, which converts back to about a quarter of the screen width in
     * pixels: with 1080 px and density 3, that is 90 dp, or 270 px. It starts hidden and cannot be
     * cancelled by the user.
     */
    public Dialog createDialogHelper(Dialog dialog, int screenWidth){
        dialog = createDialog(this,R.style.Dialog);
        /* resize dialog */
        View v = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = v.getLayoutParams();

        int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth/(4*Global.displayDensity), getResources().getDisplayMetrics());
        int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth/(4*Global.displayDensity), getResources().getDisplayMetrics());


        params.height = newHeight;
        params.width = newWidth;

        v.setLayoutParams(params);

        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Sets the message and its size, then shows the dialog; callers off the UI thread wrap it in
     * runOnUiThread.
     */
    public void displayDialog(Dialog dialog, String text){
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(text);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_dialog_textSize));
        dialog.show();
    }

    /**
     * ColorDrawable(0) makes the window background fully transparent, so only the layout's own
     * drawing shows.
     */
    public static Dialog createDialog(Context context, int style) {

        Dialog dialog = new Dialog(context, style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    public Dialog createProgressDialogHelper(Dialog dialog, int screenWidth){
        dialog = createProgressDialog(this,R.style.Dialog);
        /* resize dialog */
        View v = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Same quarter-width square sizing as createDialogHelper.
        int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth/(4*Global.displayDensity), getResources().getDisplayMetrics());
        int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth/(4*Global.displayDensity), getResources().getDisplayMetrics());
        params.height = newHeight;
        params.width = newWidth;
        v.setLayoutParams(params);
        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, int style) {
        Dialog dialog = new Dialog(context, style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Besides setting the text, this also shows the dialog.
     */
    public void setProgressDialogTextView(Dialog dialog, String text){
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(text);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_dialog_textSize));
        dialog.show();
    }

    public void setupBluetoothLE() {
        // Initializes a Bluetooth adapter.
        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The scanner obtained here is used only by the reconnect scan.
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 has no branch in onActivityResult.
            startActivityForResult(enableIntent, 1);
        }

        // Make sure we have access coarse location enabled, if not, prompt the user to enable it
        if (this.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Explains the request first. Dismissing the dialog triggers the coarse location
            // permission request, which Android requires for BLE scan results on the API levels
            // that use it.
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
     * Checked in onStart and cleared by unwindToMultiWinderControlActivity.
     */
    boolean requestToReconnectFlag = false;

    //Device connect call back
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        private Runnable runnable3 = new Runnable() {
            @Override
            public void run() {
                if (!requestToReconnect) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                        }
                    });
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    returnToBluetoothScanActivity();
                }
            }
        };

        // Handles every status notification on a GATT binder thread, so UI changes go through
        // runOnUiThread. The module-position bit chooses the slave or master path.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // called whenever the winder notifies a new status packet
            Log.d("DEBUG", "MultiWinderControlActivity onCharacteristicChanged");
            final byte[] result = characteristic.getValue();
            Log.d("DEBUG", "result = " + Utils.byteArrayToHex(result));

            bRxBuffer = new BluetoothRxBuffer(result);
            int modulePosition = bRxBuffer.getSharedData_ModulePosition();
            // A clear SingleMaster bit selects the slave path below; a set bit selects the master
            // path.
            if ( ((char) modulePosition & BluetoothRxBuffer.C_ModulePosition_SingleMaster) == 0) { // slave mode
                Log.d("DEBUG", "In Slave Mode");

                // The release is sent once, and this packet's status is not processed.
                if (requestToReleaseLinkedModule) {
                    requestToReleaseLinkedModule=false;
                    BluetoothTxCommand.cmd_WinderReleaseLinkedModule(gatt,  characteristic, passcode);
                    return;
                }

                if (setTimeFlag) {
                    winderSetTimerHelper();
                    setTimeFlag = false;
                }

                // blink the battery-low icon while the battery is low
                if (bRxBuffer.getWinderStatus_Error() == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow) {
                    // While the battery is low, every packet raises the counter to 1, which always
                    // flips the icon and resets the counter, so it alternates: first packet
                    // hidden, next shown, next hidden. Any other error hides it at once.
                    requestToShowUIBarButtonItem = true;                    
                }
                else {
                    requestToShowUIBarButtonItem = false;
                    actPressedPlayPause(false);
                }
                if (requestToShowUIBarButtonItem) {
                    showErrorUIBarButtonItem_Cnt++;
                    if ( showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                        actPressedPlayPause(true);
                        showErrorUIBarButtonItem_Flag = false;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                    else if ( !showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                        actPressedPlayPause(false);
                        showErrorUIBarButtonItem_Flag = true;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                }

                // WinderMessage fields are static text for other screens; this path writes them on
                // every slave packet.
                WinderMessage.programName_Message = bRxBuffer.getWinderStatus_DeviceName();

                Log.d("DEBUG", "bRxBuffer.getWinderStatus_DeviceName(): " + bRxBuffer.getWinderStatus_DeviceName());

                // -1 marks a TPD value that has not been received yet
                int tpd = bRxBuffer.getProgramTpd();
                // For example, TPD 0 with a -1 packet shows "loading..."; once 300 arrives, later
                // -1 packets still show 300.
                if (tpd != -1)
                    program_TPD = tpd;

                if (program_TPD==0 && tpd== -1) {
                    WinderMessage.programTPD_Message = "loading...";
                }
                else {
                    WinderMessage.programTPD_Message = Integer.toString(program_TPD);
                }

                // Direction and on/off text come through messageAt, so an out-of-range code gives
                // an empty string.
                WinderMessage.programDelay_Message = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour()) + " hr";
                WinderMessage.programDirection_Message = messageAt(Message.C_directionModeStringArray, bRxBuffer.getWinderStatus_DirectionMode());

                WinderMessage.winderStatus_Message = messageAt(Message.C_onOffStringArray, bRxBuffer.getWinderStatus_OnOff());
                WinderMessage.winderPlayPause_Message = messageAt(Message.C_playPauseStringArray, bRxBuffer.getWinderStatus_PlayPause());

                // Stored for other screens; this path shows no row or column labels.
                WinderSettingContent.linkedModuleColumnPosition = bRxBuffer.getSharedData_ModulePositionColumn();
                WinderSettingContent.linkedModuleRowPosition = bRxBuffer.getSharedData_ModulePositionRow();

                /*------------------------- */

                if (bRxBuffer.getWinderStatus_OnOff() == 1) { // on

                    // Runs only while the winder reports on (1). In the off case below, the
                    // per-cycle messages are blanked.
                    WinderMessage.remainingTime_Message = messageAt(Message.C_playPauseStringArray, bRxBuffer.getWinderStatus_PlayPause());

                    if (bRxBuffer.getWinderStatus_PlayPause() == 0 ) // pause
                    {
                        // The countdown is halved and then split into hours, minutes and seconds.
                        // For example, 7384 gives 3692 s: 1 hr, 92 s left, so 1 min 32 sec. The
                        // result goes into currentDirection_Message.
                        int countDown_Time = bRxBuffer.getDelayCountDown() / 2;
                        int hour_t = (countDown_Time / 3600);
                        int hour_remain = countDown_Time % 3600;
                        int minute_t = hour_remain / 60;
                        int seconds_t = hour_remain % 60;
                        WinderMessage.currentDirection_Message = hour_t + " hr " + minute_t + " min " + seconds_t + " sec";

                        // -1 keeps the previous remaining-turns value.
                        int rt = bRxBuffer.getTpdRemainDuringPause();
                        if ( rt != -1)
                            savedRemainingTurns   = rt;

                        WinderMessage.currentTPD_Message = Integer.toString(savedRemainingTurns);
                        WinderMessage.directionOfRotation_Message = messageAt(Message.C_currentDirectionStringArray, bRxBuffer.getWinderStatus_CurrentDirection());

                    }
                    else
                    {// play
                        // During play the current TPD is shown and also kept, so a later pause
                        // packet carrying -1 shows this count.
                        WinderMessage.currentTPD_Message     = Integer.toString(bRxBuffer.getCurrentTpd());
                        WinderMessage.directionOfRotation_Message = messageAt(Message.C_currentDirectionStringArray, bRxBuffer.getWinderStatus_CurrentDirection());
                        savedRemainingTurns   = bRxBuffer.getCurrentTpd();
                    }
                }
                else // off
                {
                    WinderMessage.remainingTime_Message = "";
                    WinderMessage.currentTPD_Message = "";
                    WinderMessage.directionOfRotation_Message = "";
                    WinderMessage.directionOfRotation_Message = "";
                }
               
                //Winder Status and Light Control
                savedStatusLightControl_maxLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMaxIntensity();
                // These light and speed values feed winderSetting through updateWinderSetting
                // below.
                savedStatusLightControl_minLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMinIntensity();

                savedStatusLightControl_FlashingFrequency = Integer.toString(bRxBuffer.getWinderStatus_FlashingFrequency());
                savedStatusLightControl_StatusControl = Integer.toString(bRxBuffer.getWinderStatus_LightStatusControl());

                // Light mode is always recorded as 0, and the flashing period takes the flashing
                // frequency value.
                savedStatusLightControl_LightMode = Integer.toString(0);

                savedStatusLightControl_FlashingPeriod = Integer.toString(bRxBuffer.getWinderStatus_FlashingFrequency());
                savedRotatingSpeeedControl_Speed = Integer.toString(bRxBuffer.getWinderStatus_SpeedSetting());

                Log.d("DEBUG", "savedStatusLightControl_maxLightIntensityFlag: "+savedStatusLightControl_maxLightIntensityFlag);
                Log.d("DEBUG", "savedStatusLightControl_minLightIntensityFlag: "+savedStatusLightControl_minLightIntensityFlag);
                Log.d("DEBUG", "getWinderStatus_FlashingFrequency: "+savedStatusLightControl_FlashingFrequency);
                Log.d("DEBUG", "savedStatusLightControl_StatusControl: "+savedStatusLightControl_StatusControl);
                Log.d("DEBUG", "getWinderStatus_LightMode: "+savedStatusLightControl_LightMode);
                Log.d("DEBUG", "getWinderStatus_PauseTimeInMinutes: "+savedStatusLightControl_FlashingPeriod);
                Log.d("DEBUG", "savedRotatingSpeeedControl_Speed: "+savedRotatingSpeeedControl_Speed);

                // One shared field carries either value. Mode 1 means program duration in hours;
                // any other mode means turns per cycle. The field not chosen keeps its previous
                // value, which starts at "1" from onCreate.
                if (bRxBuffer.getWinderStatus_TpcOrProgramDurationMode() == 1) {
                    savedProgramDuration_DurationInHours = Integer.toString(bRxBuffer.getWinderStatus_TpcOrProgramDuration());
                }
                else {
                    savedTurnsPerCycle_Turns = Integer.toString(bRxBuffer.getWinderStatus_TpcOrProgramDuration());
                }
                savedCyclePausingTime_TimeInMinutes = Integer.toString(bRxBuffer.getWinderStatus_PauseTimeInMinutes());

                Log.d("DEBUG", "savedProgramDuration_DurationInHours: "+savedProgramDuration_DurationInHours); 
                Log.d("DEBUG", "savedTurnsPerCycle_Turns: "+savedTurnsPerCycle_Turns); 
                Log.d("DEBUG", "savedCyclePausingTime_TimeInMinutes: "+savedCyclePausingTime_TimeInMinutes); 

                // Error code published for other screens.
                WinderSettingContent.error = bRxBuffer.getWinderStatus_Error();

                /*------------------------- */

                if (isDoneTwoConsecutiveReadFlag == false) {
                    // Because readCount starts at 1, the first slave packet already sets the flag,
                    // and from then on each packet hides the progress dialog.
                    enableButtons(false);

                    readCount++;
                    if (readCount==2)
                        isDoneTwoConsecutiveReadFlag = true;
                }

                if (isDoneTwoConsecutiveReadFlag == true) {
                    if (enableButtonsFlag == false) {
                        enableButtonsFlag = true;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                        }
                    });
                }
                else {
                    progressDialog.show();
                }

                // Only the slave path refreshes winderSetting and WinderSettingContent per packet.
                updateWinderSetting();
                
            }
            else // master mode
            {
                Log.d("DEBUG", "In Master Mode");

                // In master mode the release flag is only cleared; no release command is sent.
                if (requestToReleaseLinkedModule) {

                    requestToReleaseLinkedModule=false;
                }

                /* process passcode */
                passcode = bRxBuffer.getWinderStatus_Passcode(WinderSettingContent.isSingleMaster);

                // The passcode is refreshed from every master packet before any command below uses
                // it. When logged in with the diagnostic unfinished, the progress dialog is shown
                // once.
                if (WinderSettingContent.diagnosticState < 4) { // diagnostic not finished yet
                    if (isLoggedIn) {
                        if (setOnce) {
                            setOnce = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                        }
                    }
                }
                else {
                    Log.d("DEBUG","done");
                }
                
                // do diagnostic_test for master mode
                if (WinderSettingContent.diagnosticRequest) {
                    
                    // Diagnostic sequence, one step per packet: 0 sends test mode on and goes to
                    // 1; 1 captures the good/bad array, sends test mode off and goes to 2; 2
                    // resends the passcode if logged in and goes to 3; 3 fades buttons in, clears
                    // the request, hides the dialog and goes to 4. Steps 0 to 2 return early and
                    // skip the rest of the packet.
                    if (WinderSettingContent.diagnosticState == 0 ) {
                        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, btCharacteristic, passcode, (byte) 1 );
                        WinderSettingContent.diagnosticState = 1;
                        return;
                    }
                    else if (WinderSettingContent.diagnosticState == 1 ) {
                        // The return value is ignored; the array is taken from the static
                        // getCopyOfModuleGoodBadArray.
                        bRxBuffer.getModuleTestModeData_winderGoodBadStatus();

                        WinderSettingContent.moduleGoodBadArray = BluetoothRxBuffer.getCopyOfModuleGoodBadArray();
                        Log.d("DEBUG","WinderSettingContent.moduleGoodBadArray: "+WinderSettingContent.moduleGoodBadArray);
                        WinderSettingContent.diagnosticState = 2;
                        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, btCharacteristic, passcode, (byte) 0 );
                        return;
                    }
                    else if (WinderSettingContent.diagnosticState == 2 ) {
                        // resend the passcode once logged in
                        if (isLoggedIn) {
                            // Sent only when logged in, since savedPassCode may still be null
                            // before that.
                            setPasscodeHelper();
                        }
                        WinderSettingContent.diagnosticState = 3;
                        return;
                    }
                    else if (WinderSettingContent.diagnosticState == 3 ) {

                        // Buttons are faded in only for a logged-in user. Otherwise they stay
                        // faded until the passcode result calls enableButtons(true).
                        isDoneDiagnosticTest = true;
                        if (isLoggedIn) {
                            enableButtons(true);
                        }

                        WinderSettingContent.diagnosticRequest = false;
                        WinderSettingContent.diagnosticState = 4;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hide();
                            }
                        });            
                        
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                        }
                    });            

                }

                // Master packets that reach here send the time once, like the slave path.
                if (setTimeFlag) {
                    winderSetTimerHelper();
                    setTimeFlag = false;
                }

                // blink the battery-low icon while the battery is low
                if (bRxBuffer.getWinderStatus_Error() == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow) {
                    requestToShowUIBarButtonItem = true;                    
                }
                else {
                    requestToShowUIBarButtonItem = false;
                    actPressedPlayPause(false);
                }
                // Same per-packet blink as in the slave path, sharing the same flag and counter.
                if (requestToShowUIBarButtonItem) {
                    showErrorUIBarButtonItem_Cnt++;
                    if ( showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                        actPressedPlayPause(true);
                        showErrorUIBarButtonItem_Flag = false;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                    else if ( !showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                        actPressedPlayPause(false);
                        showErrorUIBarButtonItem_Flag = true;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                }

                // Total modules is columns × rows, so 3 columns and 2 rows show 6. The standalone
                // getNumberOfActiveModules call's return value is ignored.
                int tempNumOfCol = bRxBuffer.getSharedData_ModulePositionColumn();
                int tempNumOfRow = bRxBuffer.getSharedData_ModulePositionRow();
                int tempTotalNumOfModules = tempNumOfCol * tempNumOfRow;
                bRxBuffer.getNumberOfActiveModules();

                // Labels change only for packets that carry neither on/off data nor test-mode
                // data. Other packet kinds leave the last counts on screen.
                if ( bRxBuffer.getSharedData_isOnOffData() == 0
                     && bRxBuffer.getSharedData_testMode() == 0 ) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.hide(); 

                            boldPartialTextView(totalNumberOfModulesTextView, R.id.totalNumberOfModules, getResources().getString(R.string.MultiCtrl_labelText_totalNumberOfModules),""+tempTotalNumOfModules);
                            boldPartialTextView(totalNumberOfColumnsTextView, R.id.numberOfColumns, getResources().getString(R.string.MultiCtrl_labelText_numberOfColumns),""+tempNumOfCol);
                            boldPartialTextView(numberOfRowsTextView, R.id.numberOfRows, getResources().getString(R.string.MultiCtrl_labelText_numberOfRows),""+tempNumOfRow);
                            boldPartialTextView(numberOfActiveModulesTextView, R.id.numberOfActiveModules, getResources().getString(R.string.MultiCtrl_labelText_numberOfActiveModules),""+bRxBuffer.getIModeData_NumberOfActiveModules());
                        }
                    });
                }

                // update shared data to global area storage
                WinderSettingContent.numberOfColumns = tempNumOfCol;
                // Grid size for other screens, stored on every master packet that gets this far.
                WinderSettingContent.numberOfRows    = tempNumOfRow;

                // A test-mode packet forces the diagnostic to state 2 and captures the good/bad
                // array, so a running sequence continues with the passcode step on the next
                // packet.
                if (bRxBuffer.getSharedData_testMode() == 1) { 
                    WinderSettingContent.diagnosticState = 2;
                    bRxBuffer.getModuleTestModeData_winderGoodBadStatus();
                    WinderSettingContent.moduleGoodBadArray = BluetoothRxBuffer.getCopyOfModuleGoodBadArray();
                }
                else {
                    
                    if (bRxBuffer.getSharedData_isOnOffData() == 0) { // on/off
                
                        // The i-Mode fields are read only from packets flagged 0 by
                        // getSharedData_isOnOffData.
                        if (bRxBuffer.getSharedData_iModeOnOff() == 1) {
                            iMode_OnOffFlag = true;
                        }
                        else {
                            iMode_OnOffFlag = false;                        
                        }
                        iMode_50PercentHour = bRxBuffer.getIModeData_50PercentHour();
                        iMode_50PercentMinute = bRxBuffer.getIModeData_50PercentMinute();
                        iMode_OnHour = bRxBuffer.getIModeData_onHour();
                        iMode_OnMinute = bRxBuffer.getIModeData_onMinute();
                        iMode_OffHour = bRxBuffer.getIModeData_offHour();
                        iMode_OffMinute = bRxBuffer.getIModeData_offMinute();
                    }
                }

                // Same first-packet counting as the slave path, sharing readCount.
                if (isDoneTwoConsecutiveReadFlag == false) {

                    enableButtons(false);


                    readCount++;
                    if (readCount==2)
                        isDoneTwoConsecutiveReadFlag = true;
                }
                
                if (isDoneTwoConsecutiveReadFlag == true) {
                    // start the diagnostic once the first two reads are done
                    if (enableButtonsFlag == false) {
                        // enableButtonsFlag makes this fire once per activity instance, so the
                        // diagnostic sequence starts with the next master packet.
                        enableButtonsFlag = true;
                        
                        WinderSettingContent.diagnosticRequest = true;
                    }
                }
                else {
                    setOpeningTextView();
                }
                
                
            }



        }

        // Rebuilds winderSetting from the last packet and the saved* fields, the same way
        // prepareToSwitchActivity does, then mirrors every field into static WinderSettingContent
        // for other screens.
        public void updateWinderSetting() {
            winderSetting.winderName = winderName;
            winderSetting.rotationProgramName = bRxBuffer.getWinderStatus_DeviceName();
            winderSetting.tpd = Integer.toString(program_TPD);
            winderSetting.direction = Integer.toString(bRxBuffer.getWinderStatus_DirectionMode());
            winderSetting.delay = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour());
            winderSetting.passCode = Integer.toString(passcode);

            winderSetting.statusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
            winderSetting.statusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
            winderSetting.statusLightControl_StatusControl = savedStatusLightControl_StatusControl;

            winderSetting.statusLightControl_LightMode = savedStatusLightControl_LightMode;
            winderSetting.statusLightControl_FlashingPeriod = savedStatusLightControl_FlashingPeriod;
            winderSetting.rotatingSpeeedControl_Speed = savedRotatingSpeeedControl_Speed;
            winderSetting.programDuration = savedProgramDuration_DurationInHours;
            winderSetting.turnsPerCycle = savedTurnsPerCycle_Turns;
            winderSetting.cyclePausingTime = savedCyclePausingTime_TimeInMinutes;

            WinderSettingContent.winderName = winderSetting.winderName;
            WinderSettingContent.rotationProgramName = winderSetting.rotationProgramName;
            WinderSettingContent.tpd = winderSetting.tpd;
            WinderSettingContent.direction = winderSetting.direction;
            WinderSettingContent.delay = winderSetting.delay;
            WinderSettingContent.passCode = winderSetting.passCode;

            WinderSettingContent.statusLightControl_maxLightIntensityFlag = winderSetting.statusLightControl_maxLightIntensityFlag;
            WinderSettingContent.statusLightControl_minLightIntensityFlag = winderSetting.statusLightControl_minLightIntensityFlag;
            WinderSettingContent.statusLightControl_StatusControl = winderSetting.statusLightControl_StatusControl;

            WinderSettingContent.statusLightControl_LightMode = winderSetting.statusLightControl_LightMode;
            WinderSettingContent.statusLightControl_FlashingPeriod = winderSetting.statusLightControl_FlashingPeriod;
            WinderSettingContent.rotatingSpeeedControl_Speed = winderSetting.rotatingSpeeedControl_Speed;
            WinderSettingContent.programDuration = winderSetting.programDuration;
            WinderSettingContent.turnsPerCycle = winderSetting.turnsPerCycle;
            WinderSettingContent.cyclePausingTime = winderSetting.cyclePausingTime;

        }


        // runs when the connection is established or lost
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Connected: the timeout goes back to idle, reconnect is re-armed, the dialog is
            // hidden and service discovery begins. Disconnected with requestToReconnect set: the
            // reconnect path runs once. Otherwise a disconnect does nothing here.
            Log.d("DEBUG", "onConnectionStateChange: newState: " + newState);

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("DEBUG", "onConnectionStateChange: device connected.");
                    enableTimeout = 0;
                    requestToReconnect = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoggedIn) {
                                enableButtons(true);
                            }
                            dialog.hide();
                        }
                    });
                    bluetoothGatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("DEBUG", "onConnectionStateChange: device disconnected.");
                    if (requestToReconnect) {
                        // Resetting the ticks here makes the 20 s timeout count from this
                        // disconnect. enableTimeout 1 arms it.
                        enablePeriodicRunnableCnt = 0;
                        enableTimeout = 1;
                        requestToReconnect = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableButtons(false);
                                progressDialog.hide();
                                displayDialog(dialog, getResources().getString(R.string.System_Message_4));
                            }
                        });
                        // The old client is closed because reconnecting creates a new one through
                        // connectGatt.
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                        }

                        /* initiate a scanning again for device reconnecting purpose */
                        startScanning();
                        Log.d("DEBUG", "onConnectionStateChange: request connect cmd");
                    }
                break;
                default:
                    Log.d("DEBUG", "onConnectionStateChange: we encounterned an unknown state, uh oh.");
                break;
            }
        }

        public void dummyFunc(){

            Log.d("DEBUG", "onConnectionStateChange: reconnect failed");
        }

        // once services are discovered, enable notifications and keep the write characteristic
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Notifications come from C_BLE_CHARACTERISTICS_UUID, while commands are written to
            // the C_BLE_WRITE_UUID characteristic kept here. On a failed status neither is set up.
            Log.d("DEBUG", "device services have been discovered.");
            displayGattServices(bluetoothGatt.getServices());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("DEBUG", "onServicesDiscovered ");
                enableNotification(gatt);


                bluetoothGatt = gatt;
                btCharacteristic = bluetoothGatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID).getCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID);

            }

        }

        // Two steps are both needed: the local flag routes notifications to
        // onCharacteristicChanged, and writing the client configuration descriptor asks the
        // peripheral to send them. It returns early if the service or characteristic is not found.
        public void enableNotification(BluetoothGatt gatt) {
            BluetoothGattService gattService = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
            if (gattService == null) {
                Log.d("DEBUG", "snorecoach Service not found!");
                return;
            }
            BluetoothGattCharacteristic chara = gattService.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
            if (chara == null) {
                Log.d("DEBUG", "charateristic not found!");
                return;
            }
            gatt.setCharacteristicNotification(chara, true);
            BluetoothGattDescriptor descriptor = chara.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        // Only successful reads are passed on, and that just prints the UUID.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
                        characteristic);
            }
        }
    };

    /**
     * Removes the pending tick and nulls scanHandler. The tick already running sees null and does
     * not repost, and onResume knows to start a new ticker.
     */
    public void disablePeriodicRunnable(){
        enablePeriodicRunnableCnt = 0;
        if (scanHandler != null) {
            scanHandler.removeCallbacks(periodicScanRunnable);
            scanHandler = null;
        }
    }


    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    private Handler handler5 = new Handler();
    /**
     * handler6 posts the delayed return to the scan screen after a timeout.
     */
    private Handler handler6 = new Handler();

    /**
     * Ticks every 500 ms and drives the reconnect timeout through enableTimeout. 0 is idle, 1
     * means the countdown was armed, 2 is waiting, 3 means time is up, 4 means leaving. 40 ticks
     * of 500 ms make 20 s, counted from the tick count reset at disconnect, not from the moment
     * the device was found.
     */
    public void enablePeriodicRunnable() {
        // The handler is created on the calling thread, the main thread from onResume, so every
        // tick runs there.
        scanHandler = new Handler();
        periodicScanRunnable = new Runnable() {
            @Override
            public void run() {
                // 1 moves to 2 on the next tick. This gap lets the count reset at disconnect take
                // effect before the limit check.
                if ( enableTimeout == 1) {
                    enableTimeout = 2;
                }
                else if ( enableTimeout == 2)
                {
                    // The count keeps rising while waiting. At 40 ticks, about 20 s after the
                    // disconnect, the timeout fires. A connect during this time sets enableTimeout
                    // to 0 and stops the countdown.
                    if ( enablePeriodicRunnableCnt >= C_enablePeriodicRunnableCnt_Max ) {
                        enableTimeout = 3;
                    }
                }
                else if ( enableTimeout == 3) {
                    // Moving to 4 before posting makes the message and the delayed return happen
                    // once. State 4 only keeps ticking until the activity finishes.
                    enableTimeout = 4;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayDialog(dialog, getResources().getString(R.string.System_Message_6));
                        }
                    });
                    stopScanning();
                    handler6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            returnToBluetoothScanActivity();
                        }
                    }, C_DELAY_RETURN_TO_BluttoothScanActivity);
                }

                // Clamping keeps the static counter bounded: it is held at 40 and then incremented
                // to 41 on each tick.
                if (enablePeriodicRunnableCnt >= C_enablePeriodicRunnableCnt_Max) {
                    enablePeriodicRunnableCnt = C_enablePeriodicRunnableCnt_Max;
                }
                Log.d("DEBUG", "enablePeriodicRunnable: " + enablePeriodicRunnableCnt);

                // Reposting depends on scanHandler, so nulling it in disablePeriodicRunnable ends
                // the loop after the current tick.
                if (scanHandler != null) {
                    enablePeriodicRunnableCnt++;
                    scanHandler.postDelayed(periodicScanRunnable, 500L);
                }
            }
        };
        // The first tick runs at once on the caller's thread; later ticks follow every 500 ms.
        periodicScanRunnable.run();
    }

    /**
     * Lists are cleared so every winder is judged afresh. Only the device whose address matches
     * the current GATT triggers a reconnect.
     */
    public void startScanning() {
        Log.d("DEBUG", "start scanning");
        btScanning = true;
        deviceIndex = 0;
        devicesDiscovered.clear();
        searchedWinderArrayList.clear();
        btScanner.startScan(leScanCallback);

    }

    public void stopScanning() {
        Log.d("DEBUG", "stopping scanning");
        btScanning = false;
        // The stop call runs on a background thread through AsyncTask.execute, so the caller does
        // not wait for it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.stopScan(leScanCallback);
            }
        });
    }

    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Only 14-character names are checked. A name already in devicesDiscovered is
                    // logged and skipped, so each winder is checked once per scan.
                    if ((result.getDevice().getName() != null)) {
                        // winder names are 13 bytes followed by a CRC8 byte
                        if (result.getDevice().getName().length() == 14) {
                            boolean alreadyExist = false;

                            for (int i=0; i<devicesDiscovered.size(); i++) {
                                if ( result.getDevice().getName().compareTo(devicesDiscovered.get(i).getName()) == 0) {
                                    alreadyExist = true;
                                    Log.d("DEBUG", "[Already Exist] Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");
                                }
                            }

                            if (!alreadyExist) {
                                // getBytes uses the default charset; for ASCII names this gives 14
                                // bytes, matching the 14-character check.
                                byte[] testByteArray = result.getDevice().getName().getBytes();
                                Log.d("DEBUG", "test: " + result.getDevice().getName());

                                // This char array is filled only for logging.
                                char[] tempCharArray = new char[testByteArray.length];

                                for (int i=0; i<tempCharArray.length && i<result.getDevice().getName().length(); i++) {
                                    tempCharArray[i] = result.getDevice().getName().charAt(i);
                                    Log.d("DEBUG", "tempIntArray["+i+"]: " + tempCharArray[i]);
                                }

                                // The first 13 name bytes go into CRC8. The result is masked to 7
                                // bits (0..127), and a result of 0 becomes 1. For example, a CRC
                                // of 0x80 masks to 0 and is compared as 1 with byte 13.
                                byte data[] = new byte[13];

                                for (int i=0; i<data.length; i++) {
                                    data[i] = testByteArray[i];
                                }

                                byte crc8Result = (byte)(CRC8.calculateCRC(data) & 0x7f);
                                if (crc8Result==0) crc8Result = 1;

                                if ( crc8Result == testByteArray[13] ) {

                                    Log.d("DEBUG",  "[match2  b[13]: " + testByteArray[13] + " crc8Result: " + crc8Result);
                                    Log.d("DEBUG",  "[match2  result: " + Arrays.toString(testByteArray));
                                    Log.d("DEBUG",  "[match2  Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");

                                    // Every device that passes the check is recorded, even when it
                                    // is not the one being reconnected.
                                    devicesDiscovered.add(result.getDevice());
                                    deviceIndex++;   

                                    searchedWinderArrayList.add(result.getDevice().getName());

                                    // Compares the address of the closed GATT's device with this
                                    // result. Only a match stops the scan and reconnects.
                                    if (bluetoothGatt.getDevice().getAddress().compareTo(result.getDevice().getAddress()) == 0) {
                                        Log.d("DEBUG",  "[match2 matched " + bluetoothGatt.getDevice().getAddress());
                                        Log.d("DEBUG", "");
                                        stopScanning();


                                        // Arms the timeout only from idle. While a disconnect
                                        // countdown is running, its state and tick count are left
                                        // as they are, and a successful connect resets them.
                                        if (enableTimeout==0)
                                            enableTimeout = 1;
                                        
                                        // deviceIndex-1 is the entry just added above.
                                        btDevice = devicesDiscovered.get(deviceIndex-1);

                                        connectToDeviceSelected(); 

                                        // Updates winderName as well as the title, so later
                                        // winderSetting snapshots carry the name of the device
                                        // actually reconnected.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String tempWinderName = btDevice.getName();
                                                winderName = tempWinderName;
                                                String displayWinderName =  Utils.getPlainWinderName( tempWinderName.getBytes() );
                                                winderNameTextView = (TextView) findViewById(R.id.multiWinderControl_toolbar_title);
                                                winderNameTextView.setText(displayWinderName); 
                                                winderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.multiWinderControl_toolbar_labelTextSize));

                                            }
                                        });
                                    }
                                }
                                else {
                                    Log.d("DEBUG",  "[mismatch] b[13]: " + testByteArray[13] + " crc8Result: " + crc8Result);
                                    Log.d("DEBUG",  "[mismatch] result: " + Arrays.toString(testByteArray));
                                    Log.d("DEBUG",  "[mismatch] Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + "\n");                                
                                }


                            }

                        }
                    }
                }
            };

    public void disconnectDeviceSelected() {
        Log.d("DEBUG", "Disconnecting from device");
        bluetoothGatt.disconnect();
    }

    /**
     * Stops the ticker and clears requestToReconnect before disconnecting, so the resulting
     * callback does not start a rescan. The GATT is then closed, and the global flag asks the
     * previous screen to restart before this one finishes with RESULT_CANCELED.
     */
    public void returnToBluetoothScanActivity() {

        disablePeriodicRunnable();
        requestToReconnect = false;
        bluetoothGatt.disconnect();
        bluetoothGatt.close();

        Global.requestToRestartActivity = true;

        Intent intent = new Intent(); 
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }

}
