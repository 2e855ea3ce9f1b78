package com.evdalio.wolf1834;

import android.Manifest;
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
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MultiWinderControlActivity2 extends AppCompatActivity {
    /**
     * Tick counter of the periodic runnable, which reposts itself every 500 ms and caps this value
     * near C_enablePeriodicRunnableCnt_Max. It is static, so every instance of this screen shares
     * it. It is set to 0 by onResume when it restarts the runnable, by disablePeriodicRunnable and
     * by requestToReconnectHelper2, which is what restarts the reconnect timeout window.
     */
    static int enablePeriodicRunnableCnt;
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    BluetoothDevice btDevice;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic btCharacteristic;
    Boolean btScanning = false;
    /**
     * While true, a STATE_DISCONNECTED callback starts requestToReconnectHelper.
     * requestToReconnectHelper2 clears it so that later disconnect callbacks cannot re-enter, and
     * returnToBluetoothScanActivity and onDestroy clear it before disconnecting on purpose.
     * onCreate, onResume and a successful connect set it back to true.
     */
    private boolean requestToReconnect;
    private Runnable periodicScanRunnable;
    private Handler scanHandler;
    final int C_ReconnectTimeLimit_Second = 20;
    /**
     * 40 ticks of the 500 ms periodic runnable come to about 20 seconds of waiting in stage 2 of
     * enableTimeout before the reconnect is given up.
     */
    final int C_enablePeriodicRunnableCnt_Max = 40;
    /**
     * Milliseconds between showing the reconnect-failed message and finishing this screen.
     */
    final int C_DELAY_RETURN_TO_BluttoothScanActivity = 2000;
    /**
     * After a rename, the connection is closed 6000 ms later and the scan starts at 20000 ms
     * (C_DELAY_Reconnect), so the winder has about 14 seconds off the link before the app looks
     * for it again.
     */
    final int C_DELAY_Disconnect = 6000;
    final int C_DELAY_Reconnect = 20000;
    /**
     * Stage of the reconnect timeout, read and advanced by the periodic runnable. onResume and
     * STATE_CONNECTED set it to 0, requestToReconnectHelper2 sets it to 1, and the scan callback
     * sets it to 1 only when it is still 0.
     */
    int enableTimeout = 0;
    int savedAlertActionIdx = 0;
    /**
     * Last known remaining turn count. It is kept when a paused-state packet reports -1, so the
     * screen does not flash an empty value.
     */
    int savedRemainingTurns = 0;
    /**
     * Program turns per day from the last packet that carried a value; it stays 0 until then.
     * While it is 0 and the packet reports -1, the header shows "loading..." instead of a number.
     */
    int program_TPD = 0 ;

    ImageView batteryImageView;
    ImageView backgroundImageView;
    WinderSetting winderSetting;
    UserSetting userSetting;
    WinderProgram winderProgram;
    ArrayList <UserSetting> userSettings = new ArrayList<UserSetting>();
    ArrayList <WinderProgram> winderPrograms = new ArrayList<WinderProgram>();
    /**
     * Filled from the passcode activity's result extras.
     */
    String parentVC;

    // For reading shared data
    boolean isDoneTwoConsecutiveReadFlag = false;
    /**
     * onCreate starts this at 1, so the first notification that reaches the read-count step raises
     * it to 2 and sets isDoneTwoConsecutiveReadFlag.
     */
    int readCount = 0;
    /**
     * Shown from onCreate with the first system message while the winder data loads. It is hidden
     * once reads or the diagnostic sequence complete.
     */
    Dialog progressDialog;
    private boolean isdoneStartAll = false;
    /**
     * Set in onCreate so the phone's clock is sent to the winder once: either on the first
     * slave-mode notification or at diagnostic state 4 in master mode, whichever comes first.
     */
    private boolean setTimeFlag = false;
    /**
     * In master mode this guards the one-time automatic start of the diagnostic sequence. The
     * first time the read flag is set, it flips to true, diagnosticRequest is raised and the
     * passcode screen opens.
     */
    boolean enableButtonsFlag;
    boolean isDoneDiagnosticTest = false;
    /**
     * Only a RESULT_OK from the passcode activity (request code 0) sets it, and onCreate clears
     * it. Every button except back checks it and opens the passcode screen while it is false.
     */
    boolean isLoggedIn = false; // this is not actual login State. this flag may misleading.
    /**
     * Lets the master path show the progress dialog only once after login, while the diagnostic
     * state is still below 4.
     */
    boolean setOnce = true;

    // For the error indicator
    boolean showErrorUIBarButtonItem_Flag = false;
    /**
     * While the battery-low error is reported, each notification raises this count to 1 and then
     * resets it to 0. That toggles showErrorUIBarButtonItem_Flag, so actPressedPlayPause gets true
     * and false on alternate notifications.
     */
    int showErrorUIBarButtonItem_Cnt = 0;
    /**
     * Recomputed on every notification from the error field: true only while the error equals the
     * battery-low code.
     */
    boolean requestToShowUIBarButtonItem = false;

    // For UI items
    Button backButton;
    private ImageButton startAllButton ;
    private ImageButton stopAllButton ;
    private ImageButton onOffControlButton ;
    private ImageButton passwordWarrantyButton ;
    private ImageButton customerSupportButton ;
    private ImageButton setIModeButton ;
    private ImageButton chooseModuleButton ;
    private ImageButton editWinderNameButton ;
    private ImageButton diagnosticButton ;
    Button aboutButton;
    ImageView aboutImageView;
    Dialog dialog;
    TextView winderNameTextView;
    private TextView totalNumberOfModulesTextView;
    private TextView totalNumberOfColumnsTextView;
    private TextView numberOfRowsTextView;
    private TextView numberOfActiveModulesTextView;
    private LinearLayout linearLayout_aboutPage;
    private LinearLayout linearLayout_background;

    /**
     * Toggled by the about button and passed to showAboutPage, where true hides the page. onCreate
     * sets it to true, so the page starts hidden.
     */
    boolean displayAboutPageflag = false;
    /**
     * Alpha of a button that responds to the user; C_grayOutAlpha (0.2) marks a button whose
     * action is not yet available.
     */
    public static final float C_solidAlpha = 1.0f;
    public static final float C_grayOutAlpha = 0.2f;

    // For IModeSettingActivity
    boolean iMode_OnOffFlag ;
    /**
     * Master-mode packets that are neither on/off data nor test-mode data fill these iMode values.
     * intentToIModeSettingActivity passes them to the settings screen as the starting values.
     */
    int iMode_50PercentHour ;
    int iMode_50PercentMinute ;
    int iMode_OnHour ;
    int iMode_OnMinute ;
    int iMode_OffHour ;
    int iMode_OffMinute ;

    /**
     * Copies of the iMode values made by unwindToMultiWinderControlActivity from the settings
     * screen's result. Request code 3 builds the iMode command bytes from these, not from the
     * iMode_ fields above.
     */
    boolean savedIMode_OnOffFlag ;
    int savedIMode_50PercentHour ;
    int savedIMode_50PercentMinute ;
    int savedIMode_OnHour ;
    int savedIMode_OnMinute ;
    int savedIMode_OffHour ;
    int savedIMode_OffMinute ;

    // Previous setting values
    String savedWinderName ;
    /**
     * The saved* values come from slave-mode notifications and from
     * unwindToMultiWinderControlActivity. prepareToSwitchActivity and updateWinderSetting copy
     * them into winderSetting, so they are what child screens see.
     */
    String savedRotationProgramName ;
    String savedPassCode ;
    String savedTpd ;
    String savedDirection ;
    String savedDelay ;
    String savedSerialNumber ;
    String savedSequenceNumber ;
    boolean savedStatusLightControl_maxLightIntensityFlag ;
    boolean savedStatusLightControl_minLightIntensityFlag ;
    String savedStatusLightControl_FlashingFrequency ;
    String savedStatusLightControl_StatusControl ;
    String savedStatusLightControl_LightMode ;
    String savedStatusLightControl_FlashingPeriod ;
    String savedRotatingSpeeedControl_Speed ;
    String savedHomePosition ;
    String savedProgramDuration_DurationInHours ;
    String savedTurnsPerCycle_Turns ;
    String savedCyclePausingTime_TimeInMinutes ;

    /**
     * Points at the running screen, set in onCreate and returned by getInstance.
     */
    private static MultiWinderControlActivity2 instance;

    /**
     * Set in onCreate and cleared by the first notification. The firmware version is stored only
     * if that first packet is neither on/off data nor test-mode data; otherwise the version
     * message keeps its earlier value.
     */
    boolean requestToGetFirmwareVersion = false;
    /**
     * These handlers are created when the activity object is built on the main thread, so their
     * posted runnables run there. handler1 and handler2 time the rename reconnect, and handler6
     * times the return to the scan screen.
     */
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    private Handler handler6 = new Handler();
    /**
     * True from a rename until the scheduled scan at C_DELAY_Reconnect. While it is set, a
     * disconnect callback does not start the normal reconnect, so the timed handler1/handler2
     * sequence stays in control.
     */
    boolean requestToReconnectDelayFlag = false;


    /**
     * Finds the battery indicator, gives it the low-battery image and leaves it invisible.
     */
    public void setUpBatteryImageView(){

        batteryImageView = (ImageView) findViewById(R.id.battery_image);
        batteryImageView.requestLayout();
        batteryImageView.setImageResource(R.drawable.img_battery_low_24x24);
        batteryImageView.setVisibility(View.INVISIBLE);
        return;
    }

    // Used to release the past relationship between module and remote controller
    boolean requestToReleaseLinkedModule = false;
//===============================================================
    public void prepareToSwitchActivity(){
        // Copies the live values into winderSetting, publishes the open GATT objects and passcode
        // through the static BluetoothConnectionManager so the child screen can send on the same
        // connection, then stops the periodic timeout runnable. It reads bRxBuffer, so at least
        // one notification must have arrived before it runs. onResume restarts the runnable when
        // the child screen closes, because disablePeriodicRunnable leaves scanHandler null.
        winderSetting.winderName = winderName;
        winderSetting.rotationProgramName = bRxBuffer.getWinderStatus_DeviceName();

        // The TPD comes from program_TPD rather than the latest packet, so a packet that reported
        // -1 cannot blank it.
        winderSetting.tpd = Integer.toString(program_TPD);
        winderSetting.direction = Integer.toString(bRxBuffer.getWinderStatus_DirectionMode());
        winderSetting.delay = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour());
        winderSetting.passCode = Integer.toString(passcode);
        winderSetting.serialNumber = savedSerialNumber;
        winderSetting.sequenceNumber = savedSequenceNumber;
        winderSetting.statusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
        winderSetting.statusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
        winderSetting.statusLightControl_StatusControl = savedStatusLightControl_StatusControl;
        winderSetting.statusLightControl_LightMode = savedStatusLightControl_LightMode;
        winderSetting.statusLightControl_FlashingPeriod = savedStatusLightControl_FlashingPeriod;

        winderSetting.rotatingSpeeedControl_Speed = savedRotatingSpeeedControl_Speed;
        winderSetting.homePosition = savedHomePosition;
        winderSetting.programDuration = savedProgramDuration_DurationInHours;
        winderSetting.turnsPerCycle = savedTurnsPerCycle_Turns;
        winderSetting.cyclePausingTime = savedCyclePausingTime_TimeInMinutes;

        // Pass bluetooth resources thru static class
        BluetoothConnectionManager.bluetoothDevice = btDevice;
        BluetoothConnectionManager.bluetoothGatt = bluetoothGatt;
        BluetoothConnectionManager.bluetoothGattCharacteristic  = btCharacteristic;
        BluetoothConnectionManager.passcode = passcode;

        //pause background task
        disablePeriodicRunnable();
    }

    /**
     * Opens the passcode screen with request code 0; case 0 of onActivityResult handles the result
     * and sets isLoggedIn.
     */
    public void intentToPasscodeActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),PasscodeActivity2.class);
        //Create the bundle
        intent.putExtra("WinderSetting", winderSetting);
        intent.putExtra("UserSetting", userSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");

        this.startActivityForResult(intent, 0);
    }
    /**
     * Request code 3. The extras carry the iMode values last read from a master-mode packet; the
     * returned values are handled in case 3.
     */
    public void intentToIModeSettingActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),IModeSettingActivity2.class);
        intent.putExtra("iModeOnOffFlag", iMode_OnOffFlag);
        intent.putExtra("fiftyPerecent_hour", iMode_50PercentHour);
        intent.putExtra("fiftyPerecent_minute", iMode_50PercentMinute);
        intent.putExtra("onTime_hour", iMode_OnHour);
        intent.putExtra("onTime_minute", iMode_OnMinute);
        intent.putExtra("offTime_hour", iMode_OffHour);
        intent.putExtra("offTime_minute", iMode_OffMinute);
        this.startActivityForResult(intent, 3);
    }
    /**
     * Request code 6 has no case in onActivityResult, so that screen's result is not acted on
     * here.
     */
    public void intentToOnOffControlActivity(){
        prepareToSwitchActivity();
        startActivityForResult(new Intent(getApplicationContext(), OnOffControlActivity.class), 6);
    }
    /**
     * Request code 7, which also has no case in onActivityResult.
     */
    public void intentToDiagnosticActivity(){
        prepareToSwitchActivity();
        startActivityForResult(new Intent(getApplicationContext(), DiagnosticActivity2.class), 7);
    }
    /**
     * Request code 5; case 5 sends the returned name to the winder and runs the timed reconnect.
     */
    public void intentToEditWinderNameActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),EditWinderNameActivity2.class);
        //Create the bundle
        intent.putExtra("winderSetting", winderSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");

        this.startActivityForResult(intent, 5);
    }
    /**
     * Request code 8, which has no case in onActivityResult.
     */
    public void intentToLinkToModuleActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),LinkToModuleActivity.class);
        //Create the bundle
        intent.putExtra("userSetting", userSetting);
        intent.putExtra("winderSetting", winderSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");

        this.startActivityForResult(intent, 8);
    }
    /**
     * Request code 4; case 4 stores the returned UserSetting and resends its passcode.
     */
    public void intentToRegistrationActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),RegistrationActivity2.class);
        //Create the bundle
        intent.putExtra("userSetting", userSetting);
        intent.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");

        this.startActivityForResult(intent, 4);
    }
    /**
     * Started without a request code, so no result comes back here. The periodic runnable is still
     * paused by prepareToSwitchActivity.
     */
    public void intentToFortgotPasswordActivity(){
        prepareToSwitchActivity();
        Intent intent=new Intent(getApplicationContext(),ForgotPasswordActivity.class);
        this.startActivity(intent);
    }
    /**
     * Opens the support web page in a browser. Unlike the other navigation methods it does not
     * call prepareToSwitchActivity, so the periodic runnable keeps running.
     */
    public void intentToCustomerSupportActivity(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.winder.example/contact/"));
        startActivity(intent);
    }
    /**
     * Wires the nine image buttons so each runs its action when isLoggedIn is true and opens the
     * passcode screen otherwise. onCreate enables every button and enableButtons only changes
     * alpha, so grayed buttons still take taps and are routed to the passcode screen. Back is the
     * one button that works without login.
     */
    public void setAllButtonOnClickListener(){

        startAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    startAllButtonAction();
                }else {
                    intentToPasscodeActivity();
                }
            }
        });

        stopAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    stopAllButtonAction();
                }else {
                    intentToPasscodeActivity();
                }
            }
        });

        onOffControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToOnOffControlActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        passwordWarrantyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(isLoggedIn) {
                   intentToRegistrationActivity();
               }else {
                   intentToPasscodeActivity();
               }            }
        });

        customerSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToCustomerSupportActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        setIModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToIModeSettingActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        chooseModuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToLinkToModuleActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        editWinderNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToEditWinderNameActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        diagnosticButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn) {
                    intentToDiagnosticActivity();
                }else {
                    intentToPasscodeActivity();
                }            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToBluetoothScanActivity();
            }
        });
        return;
    }
    public void startAllButtonAction(){
        // Sends the start-all command on the current GATT and characteristic, using the passcode
        // last read from the winder or returned by cmd_WinderSetPasscode.
        BluetoothTxCommand.cmd_WinderStartAll(bluetoothGatt, btCharacteristic , passcode);
    }

    public void stopAllButtonAction(){
        BluetoothTxCommand.cmd_WinderStopAll(bluetoothGatt, btCharacteristic , passcode);
    }

    // Handles the results returned by the child activities
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        // Dispatches results by request code: 0 is passcode, 3 is iMode, 4 is registration and 5
        // is rename. Other codes, including 1 from the Bluetooth-enable request, fall through. The
        // result intent is read only under RESULT_OK. onResume runs after this, so a runnable
        // stopped by prepareToSwitchActivity restarts once handling is done.
        switch(requestCode) {
            case 0 : {
                if (resultCode == Activity.RESULT_OK) {
                    parentVC = intent.getStringExtra("parentVC");
                    userSetting = (UserSetting) intent.getSerializableExtra("userSetting");
                    // The passcode the user entered becomes savedPassCode. cmd_WinderSetPasscode's
                    // return value replaces passcode, which every later command then uses.
                    savedPassCode = Integer.toString(userSetting.passcode);
                    passcode   = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic , passcode, savedPassCode, WinderSettingContent.isSingleMaster);
                    isLoggedIn = true;
                    enableButtons(true);
                    // Diagnostic states below 4 mean the passcode-triggered diagnostic sequence is
                    // still under way, so the progress dialog goes back up until state 5 hides it.
                    if(WinderSettingContent.diagnosticState < 4) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    }

                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(DEBUG, "test");
                }
                break;

            }
            case 3 : {
                // I-Mode Control
                Log.d(DEBUG, "came from IModeSettingViewController");
                if (resultCode == Activity.RESULT_OK) {
                    //read user's input parameters
                    winderSetting.alertActionIdx = intent.getIntExtra("alertActionIdx", 0);
                    // Missing extras default to 0 or false. A cancelled settings screen never
                    // reaches here, so the winder keeps its iMode.
                    winderSetting.iMode_OnOffFlag = intent.getBooleanExtra("iMode_OnOffFlag", false);
                    winderSetting.iMode_50PercentHour = intent.getIntExtra("iMode_50PercentHour", 0);
                    winderSetting.iMode_50PercentMinute = intent.getIntExtra("iMode_50PercentMinute", 0);
                    winderSetting.iMode_OnHour = intent.getIntExtra("iMode_OnHour", 0);
                    winderSetting.iMode_OnMinute = intent.getIntExtra("iMode_OnMinute", 0);
                    winderSetting.iMode_OffHour = intent.getIntExtra("iMode_OffHour", 0);
                    winderSetting.iMode_OffMinute = intent.getIntExtra("iMode_OffMinute", 0);
                    // update values for later use when switch to another activity
                    unwindToMultiWinderControlActivity();
                    // unwindToMultiWinderControlActivity must run first, because the bytes are
                    // taken from the savedIMode_ fields it fills. The order is: on/off flag, 50%
                    // hour and minute, off hour and minute, then on hour and minute. For example,
                    // enabled with 50% at 12:00, off at 22:00 and on at 7:30 gives {1, 12, 0, 22,
                    // 0, 7, 30}.
                    byte[] byteArray = new byte[7];
                    if(savedIMode_OnOffFlag == true) {
                        byteArray[0] = (byte) 1;
                    }
                    else {
                        byteArray[0] = (byte) 0 ;
                    }
                    byteArray[1] = (byte) (savedIMode_50PercentHour    );
                    byteArray[2] = (byte) (savedIMode_50PercentMinute    );
                    byteArray[3] = (byte) (savedIMode_OffHour    );
                    byteArray[4] = (byte) (savedIMode_OffMinute    );
                    byteArray[5] = (byte) (savedIMode_OnHour    );
                    byteArray[6] = (byte) (savedIMode_OnMinute    );
                    BluetoothTxCommand.cmd_WinderIModeControl(bluetoothGatt, btCharacteristic , passcode, byteArray);

                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(DEBUG, "RESULT_CANCELED");
                }
                break;

            }
            case 4 : {
                if (resultCode == Activity.RESULT_OK) {
                    // read user setting array
                    userSetting = (UserSetting) intent.getSerializableExtra("userSetting");

                    // Looks up the stored setting by this device's address. -1 means the device is
                    // new, so the list grows; otherwise the entry at that index is replaced. Both
                    // branches save the whole list.
                    int checkUserSettingArray = checkUserSettingArray();
                    if (checkUserSettingArray == -1) {
                        // add new user setting
                        userSettings.add(userSetting);
                        Utils.saveUserSettings(getApplicationContext(), userSettings);
                    } else {
                        // if device uuid exists in the database

                        // Replace old user setting in the array
                        userSettings.set(checkUserSettingArray, userSetting);

                        //overwrite userSettings
                        Utils.saveUserSettings(getApplicationContext(), userSettings);
                    }
                    // Sends the passcode from the returned registration so the winder and the
                    // stored setting agree, keeping the returned passcode for later commands.
                    savedPassCode = Integer.toString(userSetting.passcode);
                    passcode   = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic , passcode, savedPassCode, WinderSettingContent.isSingleMaster);
                }
                break;
            }

            case 5 : {
                if (resultCode == Activity.RESULT_OK) {
                    // The returned object replaces winderSetting.
                    // unwindToMultiWinderControlActivity then copies its name into
                    // savedWinderName, which the next line sends.
                    winderSetting = (WinderSetting) intent.getSerializableExtra("winderSetting");

                    unwindToMultiWinderControlActivity();
                    Log.d(DEBUG, "testing");
                    // After the name command, buttons gray out and the reconnect message shows.
                    // Then requestToReconnectDelayFlag is raised so the coming disconnect does not
                    // trigger the usual reconnect. At 6 s handler1 closes the link without
                    // scanning and arms the timeout, and at 20 s handler2 clears the flag and
                    // starts the scan.
                    BluetoothTxCommand.cmd_WinderSetName(bluetoothGatt, btCharacteristic, passcode, savedWinderName, WinderSettingContent.isSingleMaster, 1);

                    //disable interaction
                    enableButtons(false);

                    //hide the created progressDialog
                    progressDialog.hide();

                    displayDialog(dialog, getResources().getString(R.string.System_Message_4));
                    requestToReconnectDelayFlag = true;
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            // Passing false skips the scan, so during the 6 to 20 s gap the
                            // connection is closed and nothing searches for the winder.
                            requestToReconnectHelper2(false);
                        }
                    }, C_DELAY_Disconnect);

                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            requestToReconnectDelayFlag = false;
                            startScanning();
                        }
                    }, C_DELAY_Reconnect);
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(DEBUG, "testing");
                }
                break;
            }
        }
    }
    @Override
    protected void onStart(){
        // Runs after onCreate, which has already assigned backgroundImageView. Each time the
        // screen becomes visible, the background is reloaded asynchronously by Picasso into that
        // view.
        super.onStart();

        //set background image view
        File docsImageDirsFolder = new ContextWrapper(getApplicationContext()).getDir("imageDir", MODE_PRIVATE);
        // The custom background is profile.jpeg in the app's private imageDir directory; without
        // it, the bundled background_3 drawable is used.
        File file =new File(docsImageDirsFolder,"profile.jpeg");
        Log.d(DEBUG, "getPath():\t"+file.getPath());
        Log.d(DEBUG, "getAbsolutePath():\t"+file.getAbsolutePath());

        if(file.exists()){
            // When the image file has been replaced, Picasso's cached copy of the same path is
            // invalidated once, so the new file is decoded instead of the cached bitmap.
            if(CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate == true)
            {
                CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = false;
                //pass the file path to image viewer using Picasso Library
                Picasso.get().invalidate("file:"+file.getPath());
            }

            //pass the file path to image viewer using Picasso Library
            Picasso.get().load("file:"+file.getPath()).fit().centerCrop().noFade().into(backgroundImageView);
        }
        else {
            // With no custom file the invalidate flag is cleared, so a stale request cannot carry
            // over to a later file.
            CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = false;
            Picasso.get().load(R.drawable.background_3)
                    .placeholder(R.drawable.background_3)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .into(backgroundImageView);
        }
        // Only after the first data read has finished: each later onStart, such as the return from
        // a child screen, resets the pending request and arms the release of the linked module.
        if (isDoneTwoConsecutiveReadFlag == true) {


            // In MultiWinderControlActivity
            if (WinderBluetoothRequest.request == 1) {

            } else if (WinderBluetoothRequest.request == 2) {

            }
            // The request is reset to 0 whichever value it held.
            WinderBluetoothRequest.request = 0;
            // The next slave-mode notification sends the release-linked-module command once and
            // returns without processing the rest of that packet. A master-mode notification
            // clears the request without sending anything.
            requestToReleaseLinkedModule = true;

        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system UI settings whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus)
        {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    protected void onResume() {
        super.onResume();
        // Returning to this screen resets the timeout to idle and allows automatic reconnects
        // again.
        enableTimeout = 0;
        requestToReconnect = true;

        //Activate Scanning
        if(scanHandler == null){
            enablePeriodicRunnableCnt = 0;
            enablePeriodicRunnable();
        }

    }
    public  void showAboutPage(boolean hidePage){
        // true hides the about page and false shows it; the button label changes with it.
        if(hidePage) {
            aboutButton.setText("\u22EE"); // vertical ellipsis
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else {
            aboutButton.setText("\u2237"); // 4 dots
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fills the about page with fixed contact labels, each tappable to open mail, the dialer or
     * the web page through Utils helpers. The serial and firmware lines use whatever
     * WinderSettingContent and WinderMessage hold at call time, and updateAboutLableHelper
     * refreshes them once the winder reports.
     */
    public void setupAboutPage(){
        TextView textView_email_heading = (TextView) findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );

        TextView textView_email = (TextView) findViewById(R.id.textView_email);
        textView_email.setText("inquiry@winder.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView_phone_heading = (TextView) findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
        TextView textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0199");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView textView_website_heading = (TextView) findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
        TextView textView_website = (TextView) findViewById(R.id.textView_website);
        textView_website.setText("winder.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        TextView textView_version = (TextView) findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );

        TextView textView_serial_number =(TextView) findViewById(R.id.textView_serial_number);
        // The serial text is "S/N: 0x" followed by the serial number and then the sequence number,
        // joined with no separator.
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber  + WinderSettingContent.sequenceNumber);
        textView_serial_number .setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );

        TextView textView_firmware_version = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message );
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );
    }
    /**
     * Rewrites the serial-number and firmware lines from the static values. The master path calls
     * it after the diagnostic sequence and after each packet that carries serial data.
     */
    public void updateAboutLableHelper(){
        TextView textView_serial_number =(TextView) findViewById(R.id.textView_serial_number);
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber  + WinderSettingContent.sequenceNumber);
        textView_serial_number .setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );

        TextView textView_firmware_version = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message );
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize) );

    }
    /**
     * Returns the screen set by onCreate.
     */
    public static MultiWinderControlActivity2 getInstance() {
        if(instance == null){
            instance = new MultiWinderControlActivity2();
        }
        return instance;
    }
    /**
     * Setup order matters. Static diagnostic state is reset, the winder name and device are read
     * from the extras (both must be present), the dialogs and buttons are built, and the GATT
     * connection starts. The stored user setting is then found or created, and the about page and
     * Bluetooth adapter are prepared. backgroundImageView is assigned last, but still before
     * onStart loads into it.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_winder_control2);
        // Lets getInstance hand out the running screen.
        instance = this;
        requestToReconnect = true;
        requestToReconnectDelayFlag = false;
        winderSetting = new WinderSetting();

        isDoneDiagnosticTest = false;
        isLoggedIn = false;
        // These are static, so a new screen must clear a previous session's state. Otherwise the
        // master path could resume a half-finished diagnostic sequence.
        WinderSettingContent.diagnosticRequest = false;
        WinderSettingContent.diagnosticState = 0;

        // Starting at 1 means one notification completes the read count (see readCount).
        readCount = 1;
        isDoneTwoConsecutiveReadFlag = false;

        requestToReleaseLinkedModule = false;
        savedAlertActionIdx = 0;
        // Commands sent before the first master-mode packet use passcode 0; each master packet
        // then overwrites it from the winder's status.
        passcode = 0;

        requestToReleaseLinkedModule = false;

        initWinderPrograms();
        // Defaults shown until a slave-mode packet reports duration or turns. Each packet updates
        // only one of the two, according to its mode flag.
        savedProgramDuration_DurationInHours = "1";
        savedTurnsPerCycle_Turns = "1";
        savedRemainingTurns = 0;

        // Arms the one-time clock sync (see setTimeFlag).
        setTimeFlag = true;
        enableButtonsFlag = false;

        //Try to read intent message
        Intent intent =getIntent();
        // The extras must hold "winderName" and "btDevice"; the name is used right away through
        // getBytes, and the device is used for the address and the connection.
        Bundle params = intent.getExtras();
        winderName = params.getString("winderName");

        //gets the winderName, remove junk charaters before displaying
        String newWinderName = Utils.getPlainWinderName(winderName.getBytes());

        winderNameTextView = (TextView) findViewById(R.id.multiWinderControl_toolbar_title) ;
        winderNameTextView.setText(newWinderName);
        winderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_toolbar_labelTextSize) );


        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d(DEBUG, "deviceScreenHeight = " + deviceScreenHeight);
        Log.d(DEBUG, "deviceScreenWidth = " + deviceScreenWidth);

        // Both dialogs come back hidden and non-cancelable; the helper arguments are replaced by
        // new Dialog objects.
        dialog  = createDialogHelper(dialog, deviceScreenWidth);

        progressDialog = createProgressDialogHelper(progressDialog, deviceScreenWidth);
        // This helper also shows the dialog, so the loading message is up before any data arrives.
        setProgressDialogTextView(progressDialog, getResources().getString(R.string.System_Message_1));
        // Show the progress dialog while the winder data is being read
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        // create setting text view
        createTextView();
        // The four module-count labels show the loading text until a master-mode packet replaces
        // them through boldPartialTextView.
        setupTextViewTextSize();
        setOpeningTextView();

        creatButton();

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        setupAllButtonTextSize();
        // Every button is enabled here and enableButtons(false) only grays them. Tap handling
        // relies on isLoggedIn, not on the enabled state.
        setAllButtonEnable(true);
        enableButtons(false);
        setAllButtonOnTouchListener();
        setAllButtonOnClickListener();

        btDevice = (BluetoothDevice) params.getParcelable("btDevice");
        Log.d(DEBUG, "address: " + btDevice.getAddress());

        // Connection starts here with autoConnect off, and the GATT callbacks may begin arriving
        // while the rest of onCreate runs.
        connectToDeviceSelected();

        //Setup userSettings object
        userSettings = Utils.loadUserSettings(getApplicationContext());
        // The do-while(false) block is a breakable block. If the device address is already stored,
        // its loginState is reset to 0 and the list is saved. If the list is empty or the address
        // is missing, a fresh UserSetting keyed by the address is created instead and is not saved
        // here.
        boolean createUserSetting = false;
        do {
            if (userSettings.size() > 0) {
                int checkUserSettingArray = checkUserSettingArray();
                if (checkUserSettingArray != -1) {
                    // Device exists in the database
                    userSetting = userSettings.get(checkUserSettingArray);
                    userSetting.loginState = 0;
                    userSettings.set(checkUserSettingArray, userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                } else {
                    createUserSetting = true;
                    break;
                }
            } else {
                createUserSetting = true;
                break;
            }
        }
        while(false);

        if(createUserSetting == true)
        {
            // A new setting holds only the device address, with zeros and empty strings for
            // everything else. An empty email fails the email check at diagnostic state 4, so no
            // automatic sign-in happens.
            userSetting = new UserSetting( btDevice.getAddress(),0,0,"","",0,0,"","" );
        }
        requestToGetFirmwareVersion = true;
        setupAboutPage();
        // Must be assigned before showAboutPage below, which changes this layout's visibility.
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.multiCtrl_linearLayout_about);

        // true hides the about page, so the screen opens without it.
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag );

        // Runs after the connection has started. If the adapter is off, it asks the user to enable
        // it, and if coarse location is not granted, it shows an explanation and then asks for it.
        setupBluetoothLE();

        backgroundImageView = (ImageView) findViewById(R.id.multi_winder_control_background_image_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses both dialogs so neither stays attached to the window while the screen is
        // paused or closing.
        if(dialog != null){ dialog.dismiss();}
        if(progressDialog != null){ progressDialog.dismiss();}
    }

    @Override
    protected void onDestroy() {
        // The screen owns its connection, so it is released here, and the timeout loop stops.
        if (bluetoothGatt != null) {
            // Cleared before disconnecting so the STATE_DISCONNECTED callback does not start a
            // reconnect and scan for a screen that is going away.
            requestToReconnect = false;
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        disablePeriodicRunnable();
        super.onDestroy();
    }

    /**
     * Linear search by device address, returning the first index whose deviceUUID equals it, or -1
     * for a null or empty list or no match. Prefixing with "" turns a null deviceUUID into the
     * text "null" instead of throwing. With duplicate addresses, the earliest entry wins.
     */
    public int checkUserSettingArray() {
        if(userSettings != null && userSettings.size()>0){
            for(int i=0; i< userSettings.size(); i++){

                if(("" + (userSettings.get(i)).deviceUUID).compareTo("" + btDevice.getAddress()) == 0){
                    // Device exists in the database
                    return i;
                }
            }
            return -1;
        }
        else {
            return -1;
        }
    }

    /**
     * The do-while(false) acts as a breakable block. If saved programs exist, the first ten are
     * copied into winderPrograms; the loop reads indices 0 to 9, so the saved list must hold at
     * least ten. Otherwise ten defaults, Watch0 to Watch9 with TPD 100 to 1000 in steps of 100,
     * are built and saved, so the next launch takes the first branch.
     */
    public void initWinderPrograms(){
        do {
            Log.d(DEBUG, "after modification 2");
            if (Utils.loadWinderPrograms(getApplicationContext()) != null &&
                    Utils.loadWinderPrograms(getApplicationContext()).size() != 0) {
                //Load winder programs from file
                ArrayList<WinderProgram> readWinderPrograms =  Utils.loadWinderPrograms(getApplicationContext());
                Log.d(DEBUG, "not nil");
                winderPrograms.clear();
                for(int i=0;i<10;i++) {
                    Log.d(DEBUG, "---");
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).rotationProgramName);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).tpd);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).direction);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).delay);

                    winderPrograms.add(readWinderPrograms.get(i));
                }

                for(int i=0;i<10;i++) {
                    Log.d(DEBUG, "---");
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).rotationProgramName);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).tpd);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).direction);
                    Log.d(DEBUG, "" + (readWinderPrograms.get(i)).delay);

                }
                break;
            }

            Log.d(DEBUG, "is nil");

            WinderProgram example1 = new WinderProgram("Watch0","100","Bidirection","0");
            WinderProgram example2 = new WinderProgram("Watch1","200","Bidirection","0");
            WinderProgram example3 = new WinderProgram("Watch2","300","Bidirection","0");
            WinderProgram example4 = new WinderProgram("Watch3","400","Bidirection","0");
            WinderProgram example5 = new WinderProgram("Watch4","500","Bidirection","0");
            WinderProgram example6 = new WinderProgram("Watch5","600","Bidirection","0");
            WinderProgram example7 = new WinderProgram("Watch6","700","Bidirection","0");
            WinderProgram example8 = new WinderProgram("Watch7","800","Bidirection","0");
            WinderProgram example9 = new WinderProgram("Watch8","900","Bidirection","0");
            WinderProgram example10 = new WinderProgram("Watch9","1000","Bidirection","0");

            winderPrograms.clear();
            winderPrograms.add(example1);
            winderPrograms.add(example2);
            winderPrograms.add(example3);
            winderPrograms.add(example4);
            winderPrograms.add(example5);
            winderPrograms.add(example6);
            winderPrograms.add(example7);
            winderPrograms.add(example8);
            winderPrograms.add(example9);
            winderPrograms.add(example10);

            //create files and write to file
            Utils.saveWinderPrograms(getApplicationContext(), winderPrograms);

        } while (false);
    }


    public void createTextView(){
        totalNumberOfModulesTextView = (TextView) findViewById(R.id.totalNumberOfModules);
        totalNumberOfColumnsTextView = (TextView) findViewById(R.id.numberOfColumns);
        numberOfRowsTextView = (TextView) findViewById(R.id.numberOfRows);
        numberOfActiveModulesTextView = (TextView) findViewById(R.id.numberOfActiveModules);
    }
    public void setupTextViewTextSize(){
        totalNumberOfModulesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_labelTextSize) );
        totalNumberOfColumnsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_labelTextSize) );
        numberOfRowsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_labelTextSize) );
        numberOfActiveModulesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_labelTextSize) );
    }
    /**
     * Puts the loading text in the first count label and clears the other three. The master path
     * calls this again while the read flag is still unset.
     */
    public void setOpeningTextView(){
        totalNumberOfModulesTextView .setText(getResources().getString(R.string.System_Message_1));
        totalNumberOfColumnsTextView.setText("");
        numberOfRowsTextView.setText("");
        numberOfActiveModulesTextView.setText("");
        return;
    }
    /**
     * These update_ methods look the label up again and append to it rather than replacing its
     * text.
     */
    public void update_totalNumberOfModulesTextView(String s){
        totalNumberOfModulesTextView = (TextView) findViewById(R.id.totalNumberOfModules);
        totalNumberOfModulesTextView.append(s);
        return;
    }
    public void update_totalNumberOfColumnsTextView(String s){
        totalNumberOfColumnsTextView = (TextView) findViewById(R.id.numberOfColumns);
        totalNumberOfColumnsTextView.append(s);
        return;
    }
    public void update_numberOfRowsTextView(String s){
        numberOfRowsTextView = (TextView) findViewById(R.id.numberOfRows);
        numberOfRowsTextView.append(s);
        return;
    }
    public void update_numberOfActiveModulesTextView(String s){
        numberOfActiveModulesTextView = (TextView) findViewById(R.id.numberOfActiveModules);
        numberOfActiveModulesTextView.append(s);
        return;
    }

    /**
     * Works on the view found by numId: s1 is set as plain text and s2 is appended in bold through
     * HTML. For example, s1 "Columns: " and s2 "4" give "Columns: " followed by a bold "4".
     */
    public void boldPartialTextView(TextView targetTextView, int numId, String s1, String s2){
        TextView textView = (TextView) findViewById(numId);
        textView.setText(s1);
        textView.append(Utils.fromHtml("<b>" + s2 + "</b>"));
        return;
    }

    // ---------------------------------------------------------------------------
    public void creatButton(){
        // Binds the nine image buttons and the two toolbar buttons. Every other button method
        // dereferences these fields, so this must run before them.
        startAllButton = (ImageButton) findViewById(R.id.startAll);
        stopAllButton = (ImageButton) findViewById(R.id.stopAll);
        onOffControlButton = (ImageButton) findViewById(R.id.onOffControl);
        passwordWarrantyButton = (ImageButton) findViewById(R.id.passwordWarranty);
        customerSupportButton = (ImageButton) findViewById(R.id.customerSupport);
        setIModeButton = (ImageButton) findViewById(R.id.setIMode);
        chooseModuleButton = (ImageButton) findViewById(R.id.chooseModule);
        editWinderNameButton = (ImageButton) findViewById(R.id.editWinderName);
        diagnosticButton = (ImageButton) findViewById(R.id.diagnostic);

        backButton = (Button) findViewById(R.id.multiWinderControl_toolbar_back_button);
        aboutButton = (Button) findViewById(R.id.multiWinderControl_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_toolbar_buttonTextSize));
    }
    public void setAllButtonOnTouchListener(){
        // Each button gets its own ButtonHighlighterOnTouchListener bound to that button.
        startAllButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(startAllButton));
        stopAllButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(stopAllButton));
        onOffControlButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(onOffControlButton));
        passwordWarrantyButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(passwordWarrantyButton));
        customerSupportButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(customerSupportButton));
        setIModeButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(setIModeButton));
        chooseModuleButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(chooseModuleButton));
        editWinderNameButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(editWinderNameButton));
        diagnosticButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(diagnosticButton));
    }
    public void setupAllButtonTextColor(int color){
    }
    public void setupAllButtonTextSize(){
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_toolbar_buttonTextSize));
    }
    /**
     * true makes all nine image buttons visible and false makes them invisible; the toolbar
     * buttons are not affected.
     */
    public void setAllButtonVisibility(boolean visible){

        if(visible == true) {
            startAllButton.setVisibility(View.VISIBLE);
            stopAllButton.setVisibility(View.VISIBLE);
            onOffControlButton.setVisibility(View.VISIBLE);
            passwordWarrantyButton.setVisibility(View.VISIBLE);
            customerSupportButton.setVisibility(View.VISIBLE);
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
            customerSupportButton.setVisibility(View.INVISIBLE);
            setIModeButton.setVisibility(View.INVISIBLE);
            chooseModuleButton.setVisibility(View.INVISIBLE);
            editWinderNameButton.setVisibility(View.INVISIBLE);
            diagnosticButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets all nine image buttons to C_grayOutAlpha when grayOut is true and to C_solidAlpha
     * otherwise.
     */
    public void setAllButtonGrayOutAlpha(boolean grayOut){
        if(grayOut == true) {
            startAllButton.setAlpha(C_grayOutAlpha);
            stopAllButton.setAlpha(C_grayOutAlpha);
            onOffControlButton.setAlpha(C_grayOutAlpha);
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            customerSupportButton.setAlpha(C_grayOutAlpha);
            setIModeButton.setAlpha(C_grayOutAlpha);
            chooseModuleButton.setAlpha(C_grayOutAlpha);
            editWinderNameButton.setAlpha(C_grayOutAlpha);
            diagnosticButton.setAlpha(C_grayOutAlpha);
        }else{
            startAllButton.setAlpha(C_solidAlpha);
            stopAllButton.setAlpha(C_solidAlpha);
            onOffControlButton.setAlpha(C_solidAlpha);
            passwordWarrantyButton.setAlpha(C_solidAlpha);
            customerSupportButton.setAlpha(C_solidAlpha);
            setIModeButton.setAlpha(C_solidAlpha);
            chooseModuleButton.setAlpha(C_solidAlpha);
            editWinderNameButton.setAlpha(C_solidAlpha);
            diagnosticButton.setAlpha(C_solidAlpha);
        }
    }
    public void setAllButtonEnable(boolean enable) {
        startAllButton.setEnabled(enable);
        stopAllButton.setEnabled(enable);
        onOffControlButton.setEnabled(enable);
        passwordWarrantyButton.setEnabled(enable);
        customerSupportButton.setEnabled(enable);
        setIModeButton.setEnabled(enable);
        chooseModuleButton.setEnabled(enable);
        editWinderNameButton.setEnabled(enable);
        diagnosticButton.setEnabled(enable);
    }

    /**
     * Only changes alpha: enable true gives 1.0 and false gives 0.2. The buttons keep their
     * enabled state, so this is a visual hint and the isLoggedIn checks decide what a tap does.
     */
    public void enableButtons(boolean enable){
        boolean grayOut = (!enable);
        setAllButtonGrayOutAlpha(grayOut);
    }
    /**
     * Copies every field of winderSetting, iMode values included, into the saved* fields. It runs
     * after a child screen returns a WinderSetting, so later commands and prepareToSwitchActivity
     * use the edited values.
     */
    public void unwindToMultiWinderControlActivity(){
        //save values for later use when switch to another activity
        savedAlertActionIdx = winderSetting.alertActionIdx;
        savedWinderName = winderSetting.winderName;
        savedRotationProgramName = winderSetting.rotationProgramName;
        savedPassCode = winderSetting.passCode;
        savedTpd = winderSetting.tpd;
        savedDirection = winderSetting.direction;
        savedDelay = winderSetting.delay;
        savedSerialNumber = winderSetting.serialNumber;
        savedSequenceNumber = winderSetting.sequenceNumber;
        savedStatusLightControl_maxLightIntensityFlag = winderSetting.statusLightControl_maxLightIntensityFlag;
        savedStatusLightControl_minLightIntensityFlag = winderSetting.statusLightControl_minLightIntensityFlag;
        savedStatusLightControl_StatusControl = winderSetting.statusLightControl_StatusControl;
        savedStatusLightControl_LightMode = winderSetting.statusLightControl_LightMode;
        savedStatusLightControl_FlashingPeriod = winderSetting.statusLightControl_FlashingPeriod;

        savedRotatingSpeeedControl_Speed = winderSetting.rotatingSpeeedControl_Speed ;
        savedHomePosition = winderSetting.homePosition ;
        savedTurnsPerCycle_Turns = winderSetting.turnsPerCycle ;
        savedCyclePausingTime_TimeInMinutes = winderSetting.cyclePausingTime ;
        savedProgramDuration_DurationInHours = winderSetting.programDuration ;

        savedIMode_OnOffFlag = winderSetting.iMode_OnOffFlag   ;
        savedIMode_50PercentHour = winderSetting.iMode_50PercentHour ;
        savedIMode_50PercentMinute = winderSetting.iMode_50PercentMinute ;
        savedIMode_OnHour = winderSetting.iMode_OnHour ;
        savedIMode_OnMinute = winderSetting.iMode_OnMinute ;
        savedIMode_OffHour = winderSetting.iMode_OffHour ;
        savedIMode_OffMinute = winderSetting.iMode_OffMinute ;

        Log.d(DEBUG,"savedAlertActionIdx: " + savedAlertActionIdx);
        Log.d(DEBUG,"savedWinderName: " + savedWinderName);
        Log.d(DEBUG,"savedRotationProgramName: " + savedRotationProgramName);
        // Logs "***" instead of the passcode, or null when none is set, so the code never reaches
        // the log.
        Log.d(DEBUG,"savedPassCode: " + (savedPassCode != null ? "***" : null));
        Log.d(DEBUG,"savedTpd: " + savedTpd);

        Log.d(DEBUG,"savedDirection: " + savedDirection);
        Log.d(DEBUG,"savedDelay: " + savedDelay);
        Log.d(DEBUG,"savedStatusLightControl_maxLightIntensityFlag: " + savedStatusLightControl_maxLightIntensityFlag);
        Log.d(DEBUG,"savedStatusLightControl_minLightIntensityFlag: " + savedStatusLightControl_minLightIntensityFlag);
        Log.d(DEBUG,"savedStatusLightControl_FlashingFrequency: " + savedStatusLightControl_FlashingFrequency);

        Log.d(DEBUG,"savedStatusLightControl_StatusControl: " + savedStatusLightControl_StatusControl);
        Log.d(DEBUG,"savedStatusLightControl_LightMode: " + savedStatusLightControl_LightMode);
        Log.d(DEBUG,"savedStatusLightControl_FlashingPeriod: " + savedStatusLightControl_FlashingPeriod);
        Log.d(DEBUG,"savedRotatingSpeeedControl_Speed: " + savedRotatingSpeeedControl_Speed);

        Log.d(DEBUG,"savedTurnsPerCycle_Turns: " + savedTurnsPerCycle_Turns);
        Log.d(DEBUG,"savedCyclePausingTime_TimeInMinutes: " + savedCyclePausingTime_TimeInMinutes);
        Log.d(DEBUG,"savedProgramDuration_DurationInHours: " + savedProgramDuration_DurationInHours);
    }
    // ---------------------------------------------------------------------------
    int passcode = 0 ;
    /**
     * Raw winder name from the launching intent. The scan callback replaces it with the advertised
     * name when it reconnects.
     */
    String winderName ;

    // ---------------------------------------------------------------------------

    public void onBackPressed() {}
//===============================================================

    public void cancelPeripheralConnection(){
        // Disconnects without closing the GATT, and the disconnect callback then reacts according
        // to requestToReconnect.
        bluetoothGatt.disconnect();
    }

    public void connectToDeviceSelected(){
        Log.d(DEBUG,"Trying to connect to device");
        // autoConnect false makes a direct connection attempt. Each call replaces bluetoothGatt,
        // so the previous GATT must already be closed, as requestToReconnectHelper2 does before
        // scanning.
        bluetoothGatt = btDevice.connectGatt(this, false, btleGattCallback);
    }

    public void winderSetTimerHelper(){
        // Sends the phone's current wall-clock time with the passcode.
        Calendar c = Calendar.getInstance();
        // Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23. At 15:30:10 the winder receives 15, 30, 10.
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        int currentSecond = c.get(Calendar.SECOND);
        BluetoothTxCommand.cmd_WinderSetTime(bluetoothGatt, btCharacteristic , passcode, currentHour, currentMinute, currentSecond, WinderSettingContent.isSingleMaster);
    }

    public void setPasscodeHelper() {
        // Skips the command while no passcode has been saved; otherwise keeps the passcode that
        // cmd_WinderSetPasscode returns.
        if(savedPassCode != null){
            passcode =  BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic , passcode, savedPassCode, WinderSettingContent.isSingleMaster);
        }
    }

    /**
     * Clears the stored email and login state for this device and saves the list. It does nothing
     * when the device has no stored entry.
     */
    public void removeEmailFromUserSetting(){
        int checkUserSettingArray = checkUserSettingArray();
        if(checkUserSettingArray != -1){
            // Device exists in the database
            userSetting = userSettings.get(checkUserSettingArray);
            userSetting.loginState = 0;
            userSetting.email = "";
            userSettings.set(checkUserSettingArray, userSetting);
            Utils.saveUserSettings(getApplicationContext(), userSettings);
        }
    }

    static final String DEBUG = "DEBUG";
    /**
     * Replaced by each notification and null until the first one arrives. UI-thread code such as
     * prepareToSwitchActivity and the label runnables reads whatever buffer is current.
     */
    public BluetoothRxBuffer bRxBuffer;
    public BluetoothTxBuffer bTxBuffer;

    /*--------------------------------------------------------------
     * Bluetooth related functions
     *--------------------------------------------------------------*/

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {

        // Only prints the characteristic's UUID to standard output.
        System.out.println( characteristic.getUuid());

    }

    /**
     * Logs the UUID of each discovered service and of each of its characteristics; a null list
     * returns at once.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();

            Log.d(DEBUG, "Service discovered: " + uuid);

            ArrayList<BluetoothGattCharacteristic> gattCharacteristics =
                      new ArrayList<BluetoothGattCharacteristic>();
            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                uuid = gattCharacteristic.getUuid().toString();
                Log.d(DEBUG, "Characteristic discovered for service: " + uuid);

            }
        }
    }

    /**
     * Receives the GATT events, which the platform delivers off the main thread. That is why
     * dialog and label changes are wrapped in runOnUiThread.
     */
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {
        // When reconnects are not wanted, this hides the dialog, disconnects and closes the GATT,
        // and leaves for the scan screen; when they are wanted it does nothing.
        private Runnable runnable3 = new Runnable() {
            @Override
            public void run() {
                if (requestToReconnect != true) {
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

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification is handled here: firmware version first, then the slave or master
            // path chosen by the module-position bit. Several master diagnostic states return
            // early, so one packet advances at most one diagnostic step.
            Log.d(DEBUG, "MultiWinderControlActivity onCharacteristicChanged");

            final byte[] characteristicChangedByteArray = characteristic.getValue();
            Log.d(DEBUG, "result = " + Utils.byteArrayToHex(characteristicChangedByteArray));

            // A new buffer wraps each packet's bytes, and the getters below decode fields from it.
            bRxBuffer = new BluetoothRxBuffer(characteristicChangedByteArray);
            bRxBuffer.getSharedData_ModulePosition();

            if(requestToGetFirmwareVersion == true){
                requestToGetFirmwareVersion = false;
                if((bRxBuffer.getSharedData_isOnOffData() == 0) && (bRxBuffer.getSharedData_testMode() == 0) ) {
                    // Only a packet that is neither on/off data nor test-mode data is taken to
                    // carry the firmware version.
                    WinderMessage.firmwareVersion_Message =  Integer.toString(bRxBuffer.getIModeData_FirmwareVersion());
                }
            }
            // The module-position byte is masked with the single-master bit: zero selects the
            // slave branch and any other value the master branch.
            if ( ( ((char) bRxBuffer.getSharedData_ModulePosition()) & BluetoothRxBuffer.C_ModulePosition_SingleMaster) == 0) {
                // Slave Mode
                Log.d(DEBUG, "In Slave Mode");

                // A release request from onStart is served here once. The command goes out and the
                // rest of the packet is skipped, so the read count and labels wait for the next
                // notification.
                if(requestToReleaseLinkedModule == true) {
                    requestToReleaseLinkedModule = false;
                    //send command
                    BluetoothTxCommand.cmd_WinderReleaseLinkedModule( gatt, characteristic , passcode);
                    return;
                }
                // Masking with 0xFF keeps the low byte of the version code; a value of 0x0123 is
                // shown as 35.
                WinderMessage.moduleFirmwareVersion_Message  = (String) Integer.toString (bRxBuffer.getWinderStatus_getSlaveVersionCode()  & 0xFF);
                Log.d(DEBUG, ">>>>>>>>" + "WinderViewController:" + " " + "moduleFirmwareVersionValue" + "\t" + WinderMessage.moduleFirmwareVersion_Message );

                // Sends the clock once, then clears the flag so later packets do not resend it.
                if(setTimeFlag == true) {
                    winderSetTimerHelper();
                    setTimeFlag = false;
                }

                // The error field equal to the battery-low code starts the alternating indicator
                // below; any other value stops it with actPressedPlayPause(false).
                if(bRxBuffer.getWinderStatus_Error() == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow) {
                    requestToShowUIBarButtonItem = true;
                }
                else {
                    requestToShowUIBarButtonItem = false;
                    actPressedPlayPause(false);
                }

                if(requestToShowUIBarButtonItem == true ) {
                    showErrorUIBarButtonItem_Cnt = showErrorUIBarButtonItem_Cnt + 1;

                    if((showErrorUIBarButtonItem_Flag == true) && (showErrorUIBarButtonItem_Cnt ==1)) {
                        actPressedPlayPause(true);
                        showErrorUIBarButtonItem_Flag = false;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                    else if((showErrorUIBarButtonItem_Flag == false) && (showErrorUIBarButtonItem_Cnt ==1)){

                        actPressedPlayPause(false);
                        showErrorUIBarButtonItem_Flag = true;
                        showErrorUIBarButtonItem_Cnt = 0;
                    }
                }

                // for header
                WinderMessage.programName_Message = bRxBuffer.getWinderStatus_DeviceName();
                Log.d(DEBUG,"bRxBuffer.getWinderStatus_DeviceName(): " + bRxBuffer.getWinderStatus_DeviceName());
                // -1 means the packet has no TPD. For example, readings of 350 and then -1 keep
                // program_TPD at 350, while -1 before any valid reading shows "loading...".
                int temp = bRxBuffer.getProgramTpd();
                if(temp != -1) {
                    program_TPD = temp;
                }
                if(program_TPD == 0 && temp == -1) {
                    WinderMessage.programTPD_Message =  "loading..." ;
                } else {
                    WinderMessage.programTPD_Message =  Integer.toString (program_TPD);
                }

                WinderMessage.programDelay_Message = Integer.toString (bRxBuffer.getWinderStatus_DelayInHour()) + " hr";
                // messageAt turns a code into its display text, and an out-of-range code gives an
                // empty string.
                WinderMessage.programDirection_Message = messageAt(Message.C_directionModeStringArray, bRxBuffer.getWinderStatus_DirectionMode());

                WinderMessage.winderStatus_Message = messageAt(Message.C_onOffStringArray, bRxBuffer.getWinderStatus_OnOff());
                WinderMessage.winderPlayPause_Message = messageAt(Message.C_playPauseStringArray, bRxBuffer.getWinderStatus_PlayPause());

                //Updating
                WinderSettingContent.linkedModuleColumnPosition = ((bRxBuffer.getSharedData_ModulePositionColumn() ));
                WinderSettingContent.linkedModuleRowPosition =  ((bRxBuffer.getSharedData_ModulePositionRow() ));

                // On/off 1 means the winder is on; within that, play/pause 0 is the paused state
                // that shows a countdown.
                if( bRxBuffer.getWinderStatus_OnOff() == 1){
                    WinderMessage.remainingTime_Message = messageAt(Message.C_playPauseStringArray, bRxBuffer.getWinderStatus_PlayPause());

                    //if Pause
                    if( bRxBuffer.getWinderStatus_PlayPause() == 0 ){
                        // The countdown value is halved and then split into hours, minutes and
                        // seconds. For example, 7322 becomes 3661, shown as 1 hr 1 min 1 sec.
                        int delayCountDown =  bRxBuffer.getDelayCountDown() /2;
                        int hours = delayCountDown / 3600;
                        int secondsRemaining = delayCountDown % 3600;
                        int minutes = secondsRemaining / 60;
                        int seconds = secondsRemaining % 60;
                        WinderMessage.currentDirection_Message = hours + " hr " + minutes + " min " + seconds + " sec";
                        // -1 keeps the previous remaining-turns value, as program_TPD does above.
                        temp = bRxBuffer.getTpdRemainDuringPause();
                        if( temp != -1) {
                            savedRemainingTurns = temp;
                        }
                        WinderMessage.currentTPD_Message =  Integer.toString (savedRemainingTurns);
                        WinderMessage.directionOfRotation_Message = messageAt(Message.C_currentDirectionStringArray, bRxBuffer.getWinderStatus_CurrentDirection());
                    }
                    else {
                        WinderMessage.currentTPD_Message =  Integer.toString (bRxBuffer.getCurrentTpd());
                        WinderMessage.directionOfRotation_Message = messageAt(Message.C_currentDirectionStringArray, bRxBuffer.getWinderStatus_CurrentDirection());
                        // While playing, the current TPD becomes the remaining turns, so a pause
                        // shows it until the pause packet reports its own value.
                        savedRemainingTurns = bRxBuffer.getCurrentTpd();
                    }
                }
                else {
                    // With the winder off, the running-status messages are blanked.
                    WinderMessage.remainingTime_Message = "";
                    WinderMessage.currentTPD_Message = "";
                    WinderMessage.directionOfRotation_Message = "";
                    WinderMessage.directionOfRotation_Message = "";
                }

                //Status information
                savedStatusLightControl_maxLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMaxIntensity();
                savedStatusLightControl_minLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMinIntensity();
                savedStatusLightControl_FlashingFrequency = Integer.toString (bRxBuffer.getWinderStatus_FlashingFrequency()); // light on off frequency
                savedStatusLightControl_StatusControl = Integer.toString (bRxBuffer.getWinderStatus_LightStatusControl());
                // Light mode is always stored as "0", and the flashing-period field takes the same
                // flashing-frequency reading as the line above.
                savedStatusLightControl_LightMode = Integer.toString (0);

                savedStatusLightControl_FlashingPeriod = Integer.toString (bRxBuffer.getWinderStatus_FlashingFrequency());
                savedRotatingSpeeedControl_Speed = Integer.toString(bRxBuffer.getWinderStatus_SpeedSetting());

                savedHomePosition = Integer.toString(bRxBuffer.getWinderStatus_HomePosition());

                Log.d(DEBUG,"savedStatusLightControl_maxLightIntensityFlag: " + savedStatusLightControl_maxLightIntensityFlag );
                Log.d(DEBUG,"savedStatusLightControl_minLightIntensityFlag: " + savedStatusLightControl_minLightIntensityFlag );
                Log.d(DEBUG,"getWinderStatus_FlashingFrequency: " + savedStatusLightControl_FlashingFrequency );
                Log.d(DEBUG,"savedStatusLightControl_StatusControl: " + savedStatusLightControl_StatusControl );
                Log.d(DEBUG,"getWinderStatus_LightMode: " + savedStatusLightControl_LightMode );
                Log.d(DEBUG,"getWinderStatus_PauseTimeInMinutes: " + savedStatusLightControl_FlashingPeriod );
                Log.d(DEBUG,"savedRotatingSpeeedControl_Speed: " + savedRotatingSpeeedControl_Speed );
                Log.d(DEBUG,"savedHomePosition: " + savedHomePosition );
                // -------------------------------------------------------------

                if(bRxBuffer.getWinderStatus_TpcOrProgramDurationMode() == 1) {
                    // The mode flag says which setting the shared field holds: 1 means program
                    // duration in hours, anything else turns per cycle. The other setting keeps
                    // its previous value.
                    savedProgramDuration_DurationInHours = Integer.toString (bRxBuffer.getWinderStatus_TpcOrProgramDuration());
                }
                else {
                    savedTurnsPerCycle_Turns = Integer.toString (bRxBuffer.getWinderStatus_TpcOrProgramDuration());
                }

                savedCyclePausingTime_TimeInMinutes = Integer.toString (bRxBuffer.getWinderStatus_PauseTimeInMinutes());


                Log.d(DEBUG,"savedProgramDuration_DurationInHours: " + savedProgramDuration_DurationInHours );
                Log.d(DEBUG,"savedTurnsPerCycle_Turns: " + savedTurnsPerCycle_Turns );
                Log.d(DEBUG,"savedCyclePausingTime_TimeInMinutes: " + savedCyclePausingTime_TimeInMinutes );

                // The error code is published for other screens.
                WinderSettingContent.error = bRxBuffer.getWinderStatus_Error();
                // -------------------------------------------------------------

                //Read twice consecutively before updating all fields
                if(isDoneTwoConsecutiveReadFlag == false) {

                    // Buttons stay gray until the read count completes.
                    enableButtons(false);

                    //Increase one after another
                    readCount++;

                    //If two consecutive reads are done, then set the two consecutive flag
                    if (readCount == 2) {
                        // With readCount starting at 1, this happens on the first packet that
                        // reaches this point.
                        isDoneTwoConsecutiveReadFlag = true;
                    }
                }
                // Once reads are complete, the progress dialog is hidden on the UI thread on every
                // packet; before that, it is shown.
                if(isDoneTwoConsecutiveReadFlag == true){
                    if(enableButtonsFlag == false) {
                        enableButtonsFlag = true;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                        }
                    });
                }
                // -------------------------------------------------------------

                else{
                    progressDialog.show();
                }

                // -------------------------------------------------------------

                updateWinderSetting();

            } else {
                // Master packets carry the module layout, the iMode settings, test-mode results
                // and the passcode, and they also drive the diagnostic sequence.
                Log.d(DEBUG, "In Master Mode");
                if(requestToReleaseLinkedModule == true){
                    requestToReleaseLinkedModule = false;
                }
                // The passcode is taken from every master packet, so later commands use the
                // winder's current code.
                passcode = bRxBuffer.getWinderStatus_Passcode(WinderSettingContent.isSingleMaster);
                //run on main thread
                if(WinderSettingContent.diagnosticState < 4){
                    // After login and while the diagnostic sequence is not yet at state 4, the
                    // progress dialog is shown once (setOnce).
                    if(isLoggedIn == true) {
                        if(setOnce == true) {
                            setOnce = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                        }
                    }
                }else{
                    Log.d(DEBUG, "done");
                }

                // Diagnostic steps, one per master packet. State 0 sends the passcode and goes to
                // 1. State 1 stores the serial and sequence numbers and enters test mode, going to
                // 2. States 2 and 3 read the module good/bad array, and state 3 also leaves test
                // mode, going to 4. State 4 syncs the clock and may sign in, going to 5. State 5
                // finishes and sets 6. States 0 to 4 each return early.
                if(WinderSettingContent.diagnosticRequest == true){
                    if(WinderSettingContent.diagnosticState == 0){
                        //set passcode just before running diagnostic tool
                        savedPassCode = Integer.toString(passcode);
                        // Resends the passcode the winder just reported, taking the returned value
                        // as the new passcode, before test mode begins.
                        passcode = BluetoothTxCommand.cmd_WinderSetPasscode(bluetoothGatt, btCharacteristic , passcode, savedPassCode, WinderSettingContent.isSingleMaster);
                        WinderSettingContent.diagnosticState = 1;
                        return;

                    }
                    if(WinderSettingContent.diagnosticState ==1){
                        WinderSettingContent.serialNumber = (String) bRxBuffer.getWinderStatus_SerialNumber(WinderSettingContent.isSingleMaster, WinderMessage.firmwareVersion_Message);
                        WinderSettingContent.sequenceNumber = (String) bRxBuffer.getWinderStatus_SequenceNumber(WinderSettingContent.isSingleMaster, WinderMessage.firmwareVersion_Message );

                        //save serial number and sequence number
                        winderSetting.serialNumber = WinderSettingContent.serialNumber;
                        winderSetting.sequenceNumber = WinderSettingContent.sequenceNumber;
                        Log.d(DEBUG, "WinderSettingContent.serialNumber: " + WinderSettingContent.serialNumber);
                        Log.d(DEBUG, "WinderSettingContent.sequenceNumber: " + WinderSettingContent.sequenceNumber);
                        // Test-mode argument 1 enters test mode; the packets that follow carry the
                        // good/bad data read in states 2 and 3.
                        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, btCharacteristic , passcode, (byte) 1);
                        WinderSettingContent.diagnosticState = 2;
                        return;
                    }
                    if(WinderSettingContent.diagnosticState ==2){
                        // The array is read in two successive states; the value from state 3
                        // overwrites the one from state 2.
                        bRxBuffer.getModuleTestModeData_winderGoodBadStatus();
                        WinderSettingContent.moduleGoodBadArray  = BluetoothRxBuffer.getCopyOfModuleGoodBadArray();
                        Log.d(DEBUG, "WinderSettingContent.moduleGoodBadArray: " + WinderSettingContent.moduleGoodBadArray);

                        WinderSettingContent.diagnosticState = 3;
                        return;
                    }
                    if(WinderSettingContent.diagnosticState ==3){
                        bRxBuffer.getModuleTestModeData_winderGoodBadStatus();
                        WinderSettingContent.moduleGoodBadArray  = BluetoothRxBuffer.getCopyOfModuleGoodBadArray();
                        Log.d(DEBUG, "WinderSettingContent.moduleGoodBadArray: " + WinderSettingContent.moduleGoodBadArray);

                        WinderSettingContent.diagnosticState = 4;
                        // Argument 0 leaves test mode after the second read.
                        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, btCharacteristic , passcode, (byte) 0);
                        return;
                    }
                    if(WinderSettingContent.diagnosticState ==4){
                        WinderSettingContent.diagnosticState = 5;
                        if(setTimeFlag == true) {
                            winderSetTimerHelper();
                            setTimeFlag = false;
                        }
                        // An automatic sign-in with the stored email, lowercased, is tried only
                        // when that email passes the basic format check; an empty email from a new
                        // UserSetting fails it.
                        boolean validEmailAddress = Utils.validateBasicEmailAddress(userSetting.email);
                        if(validEmailAddress == true) {
                            FirebaseUtils.autoSignInAndEmailVerifiation(MultiWinderControlActivity2.this, (userSetting.email).toLowerCase(), "000000", backButton);
                        }
                        return;
                    }
                    if(WinderSettingContent.diagnosticState ==5){
                        // Final step: buttons regain full alpha only if logged in, the request is
                        // cleared, and state 6 keeps later packets out of this block.
                        isDoneDiagnosticTest = true;
                        if(isLoggedIn == true) {
                            enableButtons(true);
                        }
                        WinderSettingContent.diagnosticRequest = false;
                        WinderSettingContent.diagnosticState = 6;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                progressDialog.hide();
                            }
                        });
                        updateAboutLableHelper();
                    }
                }

                // Same battery-low handling as the slave branch, written with nested ifs: each
                // qualifying packet flips the flag, so the indicator alternates.
                if(bRxBuffer.getWinderStatus_Error() == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow) {
                    requestToShowUIBarButtonItem = true;
                }
                else {
                    requestToShowUIBarButtonItem = false;
                    actPressedPlayPause(false);
                }

                if(requestToShowUIBarButtonItem) {
                    showErrorUIBarButtonItem_Cnt = showErrorUIBarButtonItem_Cnt + 1;

                    if(showErrorUIBarButtonItem_Flag) {
                        if(showErrorUIBarButtonItem_Cnt ==1) {
                            actPressedPlayPause(true);
                            showErrorUIBarButtonItem_Flag = false;
                            showErrorUIBarButtonItem_Cnt = 0;
                        }
                    }
                    else {
                        if(showErrorUIBarButtonItem_Cnt ==1) {
                            actPressedPlayPause(false);
                            showErrorUIBarButtonItem_Flag = true;
                            showErrorUIBarButtonItem_Cnt = 0;
                        }
                    }
                }

                // Total modules is columns times rows; for example, 3 columns and 4 rows make 12.
                final int tempNumOfCol = bRxBuffer.getSharedData_ModulePositionColumn();
                final int tempNumOfRow = bRxBuffer.getSharedData_ModulePositionRow();
                final int tempTotalNumOfModules = tempNumOfCol * tempNumOfRow;
                int tempNumOfActiveModules =  bRxBuffer.getNumberOfActiveModules();

                //Updating
                if((bRxBuffer.getSharedData_isOnOffData() == 0) && (bRxBuffer.getSharedData_testMode() == 0)) {
                    // Serial and sequence numbers and the four count labels are updated only from
                    // packets that are neither on/off data nor test-mode data. The labels and the
                    // hiding of the progress dialog run on the UI thread.
                    WinderSettingContent.serialNumber = (String) bRxBuffer.getWinderStatus_SerialNumber(WinderSettingContent.isSingleMaster, WinderMessage.firmwareVersion_Message);
                    WinderSettingContent.sequenceNumber = (String) bRxBuffer.getWinderStatus_SequenceNumber(WinderSettingContent.isSingleMaster, WinderMessage.firmwareVersion_Message);
                    winderSetting.serialNumber = WinderSettingContent.serialNumber;
                    winderSetting.sequenceNumber = WinderSettingContent.sequenceNumber;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                            boldPartialTextView(totalNumberOfModulesTextView
                                    , R.id.totalNumberOfModules
                                    , getResources().getString(R.string.MultiCtrl_labelText_totalNumberOfModules)
                                    , "" + tempTotalNumOfModules);
                            boldPartialTextView(totalNumberOfColumnsTextView
                                    , R.id.numberOfColumns
                                    , getResources().getString(R.string.MultiCtrl_labelText_numberOfColumns)
                                    , "" + tempNumOfCol);
                            boldPartialTextView(numberOfRowsTextView
                                    , R.id.numberOfRows
                                    , getResources().getString(R.string.MultiCtrl_labelText_numberOfRows)
                                    , "" + tempNumOfRow);
                            boldPartialTextView(numberOfActiveModulesTextView
                                    , R.id.numberOfActiveModules
                                    , getResources().getString(R.string.MultiCtrl_labelText_numberOfActiveModules)
                                    , "" + bRxBuffer.getIModeData_NumberOfActiveModules());
                        }
                    });

                    //update Serial Number and Firmware Version in About page
                    updateAboutLableHelper();

                }
                // Column and row counts are published from every master packet, whatever its type.
                WinderSettingContent.numberOfColumns = tempNumOfCol;
                WinderSettingContent.numberOfRows = tempNumOfRow;

                // A test-mode packet refreshes the module good/bad array. Otherwise, a packet that
                // is not on/off data refreshes the iMode values that the iMode settings screen
                // starts from.
                if (bRxBuffer.getSharedData_testMode() == 1) {
                    bRxBuffer.getModuleTestModeData_winderGoodBadStatus();
                    WinderSettingContent.moduleGoodBadArray  = BluetoothRxBuffer.getCopyOfModuleGoodBadArray();
                } else if(bRxBuffer.getSharedData_isOnOffData() == 0) {
                    if(  bRxBuffer.getSharedData_iModeOnOff() == 1  ) {
                        iMode_OnOffFlag = true;
                    }
                    else {
                        iMode_OnOffFlag = false;
                    }
                    iMode_50PercentHour = bRxBuffer.getIModeData_50PercentHour();
                    iMode_50PercentMinute = bRxBuffer.getIModeData_50PercentMinute();
                    iMode_OnHour = bRxBuffer.getIModeData_onHour();
                    iMode_OnMinute = bRxBuffer.getIModeData_onMinute();
                    iMode_OffHour = bRxBuffer.getIModeData_offHour() ;
                    iMode_OffMinute = bRxBuffer.getIModeData_offMinute();
                }

                // -------------------------------------------------------------

                //Read twice consecutively before updating all fields
                if(isDoneTwoConsecutiveReadFlag == false) {

                    // Same read counting as the slave branch.
                    enableButtons(false);

                    //Increase one after another
                    readCount++;

                    //If two consecutive reads are done, then set the two consecutive flag
                    if (readCount == 2) {
                        isDoneTwoConsecutiveReadFlag = true;
                    }
                }
                // The first time reads are complete, enableButtonsFlag makes the following run
                // once: diagnosticRequest is set and the passcode screen opens. A successful
                // passcode then lets the packets that follow step the diagnostic states.
                if(isDoneTwoConsecutiveReadFlag == true){
                    if(enableButtonsFlag == false) {
                        enableButtonsFlag = true;
                        // Automatically enter passcode mode to start the diagnostic test
                        WinderSettingContent.diagnosticRequest = true;

                        intentToPasscodeActivity(); // EnterPassCode Activity to start diagnosticState
                    }
                }
                // -------------------------------------------------------------

                else{
                    // Until reads are complete, the count labels are reset to the loading text.
                    setOpeningTextView();
                }

            }
        }
        // Rebuilds winderSetting from the latest slave-mode values, then copies it into the static
        // WinderSettingContent for other screens. Serial and sequence numbers are taken from
        // winderSetting, which the master path or a child screen's result fills.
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
            winderSetting.homePosition = savedHomePosition;
            winderSetting.programDuration = savedProgramDuration_DurationInHours;
            winderSetting.turnsPerCycle = savedTurnsPerCycle_Turns;
            winderSetting.cyclePausingTime = savedCyclePausingTime_TimeInMinutes ;

            WinderSettingContent.winderName = winderSetting.winderName;
            WinderSettingContent.rotationProgramName = winderSetting.rotationProgramName;
            WinderSettingContent.tpd = winderSetting.tpd;
            WinderSettingContent.direction = winderSetting.direction;
            WinderSettingContent.delay = winderSetting.delay;
            WinderSettingContent.passCode = winderSetting.passCode;
            WinderSettingContent.serialNumber = winderSetting.serialNumber ;
            WinderSettingContent.sequenceNumber = winderSetting.sequenceNumber;
            WinderSettingContent.statusLightControl_maxLightIntensityFlag = winderSetting.statusLightControl_maxLightIntensityFlag;
            WinderSettingContent.statusLightControl_minLightIntensityFlag = winderSetting.statusLightControl_minLightIntensityFlag;
            WinderSettingContent.statusLightControl_StatusControl = winderSetting.statusLightControl_StatusControl;
            WinderSettingContent.statusLightControl_LightMode = winderSetting.statusLightControl_LightMode;
            WinderSettingContent.statusLightControl_FlashingPeriod = winderSetting.statusLightControl_FlashingPeriod;

            WinderSettingContent.rotatingSpeeedControl_Speed = winderSetting.rotatingSpeeedControl_Speed;
            WinderSettingContent.homePosition = winderSetting.homePosition;
            WinderSettingContent.programDuration = winderSetting.programDuration;
            WinderSettingContent.turnsPerCycle = winderSetting.turnsPerCycle;
            WinderSettingContent.cyclePausingTime = winderSetting.cyclePausingTime ;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only newState is acted on; the status argument is not checked.
            Log.d(DEBUG, "onConnectionStateChange: newState: " + newState);

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d(DEBUG, "onConnectionStateChange: device connected.");
                    // A completed connection cancels any armed timeout and allows automatic
                    // reconnects again.
                    enableTimeout = 0;
                    requestToReconnect = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The connecting dialog is hidden, and buttons regain full alpha only
                            // for a logged-in user.
                            if(isLoggedIn == true) {
                                enableButtons(true);
                            }
                            dialog.hide();
                        }
                    });
                    // Service discovery leads to onServicesDiscovered, which sets up notifications
                    // and the write characteristic.
                    bluetoothGatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d(DEBUG, "onConnectionStateChange: device disconnected.");
                    // A disconnect starts the reconnect only when reconnects are allowed and no
                    // rename delay is pending. Both returnToBluetoothScanActivity and onDestroy
                    // clear requestToReconnect first, so their own disconnects fall through here.
                    if(requestToReconnect == true && requestToReconnectDelayFlag == false) {
                        requestToReconnectHelper();
                    }
                    break;

                default:
                    Log.d(DEBUG, "onConnectionStateChange: we encounterned an unknown state, uh oh.");
                    break;
            }
        }
        public void dummyFunc() {
            Log.d(DEBUG, "onConnectionStateChange: reconnect failed");
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Logs what was found, then on success enables notifications and keeps the write
            // characteristic that every command is sent on. Until this runs after a connection,
            // btCharacteristic is null or still refers to the previous connection.
            Log.d(DEBUG,"device services have been discovered.");

            displayGattServices(bluetoothGatt.getServices());

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(DEBUG, "onServicesDiscovered ");
                // Initiate notification
                enableNotification(gatt);
                bluetoothGatt = gatt;

                btCharacteristic = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID ).getCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID );
            }

        }

        // Both steps are needed: setCharacteristicNotification turns on local delivery, and
        // writing ENABLE_NOTIFICATION_VALUE to the descriptor asks the winder to send
        // notifications. A missing service or characteristic is logged and leaves notifications
        // off.
        public void enableNotification(BluetoothGatt gatt)
        {
            BluetoothGattService service = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
            if (service == null) {
                Log.d(DEBUG, "snorecoach Service not found!");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
            if (characteristic == null) {
                Log.d(DEBUG, "charateristic not found!");
                return;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read is passed to broadcastUpdate, which only prints the
                // characteristic's UUID.
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }
    };

    /**
     * Turns local notification delivery off for the notify characteristic and writes the value
     * shown to its descriptor; a missing service or characteristic only logs and returns.
     */
    private void disableNotification(BluetoothGatt gatt)
    {
        BluetoothGattService service = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
        if (service == null) {
            Log.d(DEBUG, "snorecoach Service not found!");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
        if (characteristic == null) {
            Log.d(DEBUG, "charateristic not found!");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Returns "" for a null array or an index outside it, so an unexpected code from the winder
     * shows as blank text. For example, index 2 in a two-element array gives "".
     */
    private static String messageAt(Object[] messages, int index) {
        if (messages == null || index < 0 || index >= messages.length) {
            return "";
        }
        return (String) messages[index];
    }

    public void showPeripheralState(){
        // Logs the current GATT and characteristic; both must be non-null when this is called.
        Log.d(DEBUG, ">>>>[showPeripheralState]bluetoothGatt: " + bluetoothGatt.toString() );
        Log.d(DEBUG, ">>>>[showPeripheralState]btCharacteristic: " + btCharacteristic.toString() );
    }


    // --------------------------------------------------------------------------------------------
    // Dialog helpers
    // --------------------------------------------------------------------------------------------

    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth){
        // create Dialog
        dialog = createDialog(this, R.style.Dialog);

        // The dialog box is made square. With deviceScreenWidth 1080 and Global.displayDensity 3,
        // the size is 1080 / 12 = 90 dp, which applyDimension turns into 270 pixels on a screen of
        // density 3.
        View view =(View) dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        int mHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth/(Global.displayDensity*4),getResources().getDisplayMetrics());
        int mWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth/ (Global.displayDensity*4), getResources().getDisplayMetrics());

        param.height = mHeight;//dp
        param.width = mWidth;//dp
        view.setLayoutParams(param);
        dialog.hide();
        // Non-cancelable, so back presses and outside taps cannot close the message; only code
        // hides it.
        dialog.setCancelable(false);


        return dialog;
    }

    /**
     * Sets the text and shows the dialog. Callers on GATT or handler threads wrap it in
     * runOnUiThread.
     */
    public void displayDialog(Dialog dialog, String str){
        TextView textView1 = (TextView)dialog.findViewById(R.id.textView_1);
        textView1.setText(str);

        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_dialog_textSize) );

        dialog.show();
        return;
    }
    // create Dialog
    public static Dialog createDialog(Context context, int theme) {
        // A transparent window background leaves only the dialog layout's own drawing visible.
        Dialog dialog = new Dialog(context,theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }
    //--------------------------------------------------------------------------------------------
    // Progress dialog helpers
    //--------------------------------------------------------------------------------------------
    public Dialog createProgressDialogHelper(Dialog progressDialog, int deviceScreenWidth){
        // create Dialog
        progressDialog = createProgressDialog(this, R.style.Dialog);

        // Sized and configured the same way as createDialogHelper.
        View view  = (View) progressDialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        int mHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth/(Global.displayDensity*4),getResources().getDisplayMetrics());
        int mWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth/(Global.displayDensity*4), getResources().getDisplayMetrics());

        param.height = mHeight;//dp
        param.width = mWidth;//dp
        view.setLayoutParams(param);
        progressDialog.hide();
        progressDialog.setCancelable(false);

        return progressDialog;
    }
    // create Dialog
    public static Dialog createProgressDialog(Context context, int theme) {
        // Uses the same layout as createDialog; only the text set later differs.
        Dialog dialog = new Dialog(context,theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Sets the text and also shows the dialog.
     */
    public void setProgressDialogTextView(Dialog progressDialog, String str){

        TextView textView1 = (TextView)progressDialog.findViewById(R.id.textView_1);
        textView1.setText(str);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_dialog_textSize) );

        progressDialog.show();
        return;
    }
    //--------------------------------------------------------------------------------------------
    // Bluetooth scanning
    //--------------------------------------------------------------------------------------------

    public void actPressedPlayPause(boolean pressed){
    }

    /**
     * Gets the adapter and the LE scanner used by startScanning. If Bluetooth is off, the enable
     * request uses request code 1, which onActivityResult does not handle. If coarse location is
     * missing, an explanation dialog asks for the permission when it is dismissed.
     */
    public void setupBluetoothLE(){
        // Initializes Bluetooth adapter.
        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();
        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        // Make sure we have access coarse location enabled, if not, prompt the user to enable it
        if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect peripherals.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }
            });
            builder.show();
        }
    }



    private static final long SCAN_PERIOD = 10000;
    private static final long X_SECOND_MULTIPLIER = 10;
    /**
     * Number of devices accepted in the current scan; after an add, deviceIndex - 1 is the device
     * just added.
     */
    int deviceIndex = 0;
    /**
     * Both lists are cleared at the start of each scan. Names in devicesDiscovered are used to
     * skip repeat results.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<BluetoothDevice>();
    public ArrayList<String> searchedWinderArrayList = new ArrayList<String>();

    // ---------------------------------------------------------------------------
    public void disablePeriodicRunnable(){
        // Resets the tick count, removes any pending tick and sets scanHandler to null. A tick
        // that is already running sees the null and does not repost, and onResume uses the null to
        // decide whether to restart.
        enablePeriodicRunnableCnt = 0;
        if(scanHandler != null) {
            scanHandler.removeCallbacks(periodicScanRunnable);
            scanHandler = null;
        }
    }
    /**
     * Creates the handler on the calling thread, which is the main thread from onResume, and runs
     * the first tick at once; each tick then reposts itself after 500 ms while scanHandler is set.
     * Trace from arming: stage 1 becomes 2 on the next tick. After about 40 ticks (about 20 s)
     * stage 3 is reached, one tick later the message shows, and the screen closes 2 s after that.
     */
    public void enablePeriodicRunnable(){
        scanHandler = new Handler();
        periodicScanRunnable = new Runnable() {
            @Override
            public void run() {

                // enableTimeout stages: 0 idle, 1 armed at the disconnect or in the scan callback, 2
                // waiting, 3 expired, 4 message shown and return scheduled. A successful connect
                // or onResume puts it back to 0. Once stage 4 is reached, the return posted on
                // handler6 is not cancelled by a later connect.
                if(enableTimeout == 1){
                    // Stage 1 moves to 2 on the next tick; requestToReconnectHelper2 has already
                    // set the count to 0, so the count for this wait starts here.
                    enableTimeout = 2;
                }
                else if(enableTimeout == 2) {
                    // Stage 2 waits until 40 ticks have passed, unless a connect sets the stage
                    // back to 0 first.
                    if(enablePeriodicRunnableCnt >= C_enablePeriodicRunnableCnt_Max) {
                        enableTimeout = 3;
                    }
                }
                else if(enableTimeout == 3){
                    // Stage 4 is terminal for this runnable, which then only keeps counting.
                    enableTimeout = 4;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            displayDialog(dialog,getResources().getString(R.string.System_Message_6));
                        }
                    });

                    //stop scanning
                    stopScanning();

                    //stop Actvity after certain seconds
                    handler6.postDelayed(new Runnable() {
                        // Runs on the main thread 2 s after the message, then closes the
                        // connection and finishes the screen.
                        public void run() {
                            dialog.hide();
                            returnToBluetoothScanActivity();
                        }
                    }, C_DELAY_RETURN_TO_BluttoothScanActivity );
                }

                // Capping before the increment keeps the counter at 40 before each increment and
                // 41 after, so it cannot overflow however long the screen stays open.
                if(enablePeriodicRunnableCnt >= C_enablePeriodicRunnableCnt_Max) {
                    enablePeriodicRunnableCnt = C_enablePeriodicRunnableCnt_Max;
                }

                if(scanHandler != null) {


                    // The counter advances only while the chain is alive.
                    enablePeriodicRunnableCnt ++;
                    scanHandler.postDelayed(periodicScanRunnable, 500);
                }
            }
        };
        // The first tick runs synchronously inside this call.
        periodicScanRunnable.run();
    }
    /**
     * Resets the per-scan lists and starts an unfiltered scan; leScanCallback filters the results.
     * It ends when the matching winder is found or when the timeout reaches stage 3.
     */
    public void startScanning() {
        Log.d(DEBUG, "start scanning");

        btScanning = true;
        deviceIndex = 0;
        devicesDiscovered.clear();
        searchedWinderArrayList.clear();

        btScanner.startScan(leScanCallback);
    }

    public void stopScanning() {
        Log.d(DEBUG, "stopping scanning");
        // The stop call runs on the AsyncTask executor; btScanning changes right away.
        btScanning = false;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.stopScan(leScanCallback);
            }
        });
    }
    int selectedDevice = 0;
    /**
     * Disconnects without closing; the disconnect callback then applies the reconnect rules.
     */
    public void disconnectDeviceSelected() {
        Log.d(DEBUG,"Disconnecting from device");
        bluetoothGatt.disconnect();
    }



    /**
     * Stops the timeout chain and clears requestToReconnect before disconnecting, so the
     * disconnect callback does not start a new scan. It then closes the GATT, sets
     * Global.requestToRestartActivity, returns RESULT_CANCELED and finishes. bluetoothGatt must be
     * non-null here.
     */
    public void returnToBluetoothScanActivity(){

        disablePeriodicRunnable();
        requestToReconnect = false;

        bluetoothGatt.disconnect();
        bluetoothGatt.close();

        Global.requestToRestartActivity = true;
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);

        //Terminate this Activity
        finish();

    }
    public void requestToReconnectHelper(){
        // The normal disconnect path: close the link and scan for the winder again.
        requestToReconnectHelper2(true);
    }

    public void requestToReconnectHelper2(boolean scan){

        // Restarts the timeout window: the count goes to 0 and the stage to 1, so the periodic
        // runnable gives up about 21 seconds later unless a connect resets it.
        enablePeriodicRunnableCnt = 0;
        enableTimeout = 1;
        // Cleared so repeated disconnect callbacks do not re-enter while this reconnect is under
        // way; STATE_CONNECTED sets it back.
        requestToReconnect = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButtons(false);
                progressDialog.hide();
                displayDialog(dialog,getResources().getString(R.string.System_Message_4));
            }
        });

        // The GATT is closed, not just disconnected, so the next connectGatt call from the scan
        // callback opens a fresh one.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        // True from a normal disconnect; false from the rename sequence, where handler2 starts the
        // scan later.
        if(scan == true) {
            startScanning();
        }

        Log.d(DEBUG, "onConnectionStateChange: request connect cmd");
    }

    private final static int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    // This is the new Android API to Scan for BLE
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Names must be exactly 14 characters long: 13 characters checked by a CRC, plus a
            // final check character. Results without a name are dropped.
            if (result.getDevice().getName() == null || result.getDevice().getName().length() != 14) {
                // Only devices with a 14-character name are considered
                return;
            }

            Log.d(DEBUG, "result: " + result);
            final String tempDevName = result.getScanRecord().getDeviceName();
            Log.d(DEBUG, "tempDevName: " +  tempDevName );

            boolean alreadyFound = false;

            for(int i = 0; i< devicesDiscovered.size(); i++){
                // A device whose name was already accepted in this scan is only logged, and the
                // rest of the processing is skipped.
                if(((result.getDevice()).getName()).compareTo(devicesDiscovered.get(i).getName()) == 0)
                {
                    Log.d(DEBUG, "[Already Exist] " + "Device Name: " + result.getDevice().getName() + " " + "rssi: " + result.getRssi() +
                            " " + "Address: " + result.getDevice().getAddress() + "\n");
                    alreadyFound = true;
                }
            }

            if(!alreadyFound) {
                byte[] b = result.getDevice().getName().getBytes();
                Log.d(DEBUG, "test: " + result.getDevice().getName() );

                byte[] result1 = result.getDevice().getName().getBytes();


                // The characters are copied only to log them one by one.
                char[] tempIntArray = new char[result.getDevice().getName().length()];
                for (int i = 0; i<tempIntArray.length; i++) {
                    tempIntArray[i] = result.getDevice().getName().charAt(i);
                    Log.d(DEBUG, "tempIntArray[" + i + "]: " +  tempIntArray[i]);
                }

                // The first 13 bytes are checked against the CRC8 in the last byte
                byte[] CRC8_input  = new byte[13];
                // b holds the encoded name, so for a 14-character name it has at least 14 bytes
                // and indices 0 to 13 exist.
                for(int num1 =0; num1<13; num1++){
                    CRC8_input[num1]  = b[num1];
                }

                // The CRC is masked to 7 bits and a result of 0 becomes 1, so the expected check
                // byte is between 1 and 127. For example, a CRC of 0xC5 gives 0x45, and a CRC of
                // 0x80 gives 0 and then 1.
                byte crc8Result = (byte) (CRC8.calculateCRC(CRC8_input) & 0x7F);
                if(crc8Result == 0){
                    crc8Result = 1;
                }

                // A matching check byte marks a valid winder name; it is recorded even when it is
                // not the device this screen reconnects to.
                if(b[13] == crc8Result ) {
                    Log.d(DEBUG, "[match2  " + "b[13]: " + b[13] + " " + "crc8Result: " + crc8Result);
                    Log.d(DEBUG, "[match2  " + "result: " + Arrays.toString(result1));
                    Log.d(DEBUG, "[match2  " + "Index: " +  deviceIndex +  ", Device Name: " + result.getDevice().getName() + " " + "rssi: " + result.getRssi() + " " + "Address: " + result.getDevice().getAddress() + "\n");

                    devicesDiscovered.add(result.getDevice());
                    deviceIndex++;
                    searchedWinderArrayList.add(result.getDevice().getName());

                    // The reconnect happens only when the address equals that of the device the
                    // previous bluetoothGatt was opened for; other valid winders are just listed.
                    if(   ((bluetoothGatt.getDevice().getAddress()).compareTo(result.getDevice().getAddress())) == 0  ) {
                        Log.d(DEBUG, "[match2 "  + "matched " + bluetoothGatt.getDevice().getAddress() );
                        Log.d(DEBUG, "");

                        //Stop scanning
                        stopScanning();

                        // enableTimeout moves from 0 to 1 here or at the disconnect, which arms the
                        // reconnect timeout in the periodic runnable. If a timeout sequence is
                        // already under way, its stage is left as it is.
                        if(enableTimeout == 0)
                        {
                            // A connection attempt is starting, so the timeout is armed (see the
                            // stage comment in enablePeriodicRunnable).
                            enableTimeout = 1 ;
                        }

                        // The device just added becomes btDevice, and connectGatt replaces
                        // bluetoothGatt with a new connection.
                        btDevice = devicesDiscovered.get(deviceIndex-1);
                        connectToDeviceSelected();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The name from the scan record replaces winderName, and the
                                // toolbar title is rebuilt from it on the UI thread.
                                winderName = tempDevName;
                                //gets the winderName, remove junk charaters before displaying
                                String newWinderName = Utils.getPlainWinderName(winderName.getBytes());
                                winderNameTextView = (TextView) findViewById(R.id.multiWinderControl_toolbar_title) ;
                                winderNameTextView.setText(newWinderName);
                                winderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.multiWinderControl_toolbar_labelTextSize) );
                            }
                        });
                    }
                }
                else {

                    // A name whose check byte does not match is only logged and is not added to
                    // the lists, so it is checked again on its next advertisement.
                    Log.d(DEBUG, "[mismatch] " +  "b[13]: " + b[13] + " " + "crc8Result: " + crc8Result);
                    Log.d(DEBUG, "[mismatch] " +  "result: " + Arrays.toString(result1));
                    Log.d(DEBUG, "[mismatch] " +  "Index: " +  deviceIndex +  ", Device Name: " + result.getDevice().getName() + " " + "rssi: " + result.getRssi() + "\n");
                }
            }
        }
    };

}
