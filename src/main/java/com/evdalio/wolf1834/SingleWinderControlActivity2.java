/*
 * Drives one winder over Bluetooth LE. It shows the winder's status, sends start, stop and
 * passcode commands, and opens the settings screens. The parentVC extra picks one of two modes for
 * the life of the activity. Direct mode opens its own GATT connection through btleGattCallback and
 * parses each status notification in onCharacteristicChanged; after the first two reads, every
 * packet refreshes WinderSettingContent and BluetoothConnectionManager through
 * prepareToSwitchActivity for the next screen. Linked mode borrows the shared BluetoothConnection
 * and redraws its labels from WinderMessage on a 500 ms timer. A dropped direct connection starts
 * a scan of up to 30 seconds for the same address, then reconnects or returns to the scan screen.
 */
package com.evdalio.wolf1834;

import android.Manifest;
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
import android.graphics.Color;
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

public class SingleWinderControlActivity2 extends AppCompatActivity {

    /**
     * Alpha for buttons that look disabled. enableButtons changes only alpha, so a grayed button
     * still receives clicks; each click handler checks isLoggedIn itself instead.
     */
    public static final float C_grayOutAlpha = 0.2F;
    public static final float C_solidAlpha = 1.0F;

    /**
     * Holds the running activity, set in onCreate, so that getInstance can hand it out.
     */
    private static SingleWinderControlActivity2 instance = null;

    /**
     * dialog shows the reconnect message from requestToReconnectHelper2 and after a rename.
     * progressDialog shows the loading message and covers the screen during startup and while
     * rotation info is requested.
     */
    Dialog dialog;
    Dialog progressDialog;
    ImageButton startButton;
    ImageButton startWithDelayButton;
    ImageButton stopButton;
    ImageButton passwordWarrantyButton;
    ImageButton editRotationButton;
    ImageButton lightAndSpeedButton;
    ImageButton selectProgramsButton;
    ImageButton editWinderNameButton;
    ImageButton advanceSettingsButton;
    Button aboutButton;
    ImageView backgroundImageView;

    TextView partA_text1_textView;
    TextView partA_text2_textView;
    TextView partA_text3_textView;
    TextView partA_text4_textView;
    TextView partB_text1_textView;
    TextView partB_text2_textView;
    TextView partB_text3_textView;
    TextView partB_text4_textView;
    TextView partB_text5_textView;

    /**
     * Delays in milliseconds. After a rename the reconnect starts 6000 ms later and the reconnect
     * block lifts after 10000 ms. Buttons are re-enabled 6000 ms after services are discovered.
     */
    final int C_DELAY_Disconnect = 6000;
    final int C_DELAY_Reconnect = 10000;
    final int C_DELAY_EnableButtons = 6000;
    /**
     * True while the about panel is hidden. onCreate starts it at true and the about button flips
     * it.
     */
    boolean displayAboutPageflag = false;
    private LinearLayout linearLayout_aboutPage;

    Button backButton;
    /**
     * Connection objects for the current winder. Linked mode borrows them from the shared
     * BluetoothConnection. Direct mode opens them in setup and replaces them on every reconnect;
     * the write characteristic is taken in onServicesDiscovered.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    BluetoothTxBuffer bTxBuffer;
    BluetoothRxBuffer bRxBuffer;
    CRC8 crc8;
    TextView titleBarTextView;

    /**
     * Set once in onCreate from the parentVC extra, and it picks linked or direct behaviour
     * everywhere else: connection ownership, the timer, the grayed buttons and the back button.
     */
    boolean isFromMultiWinderControlActivity;
    /**
     * selectedRowIdx and selectedColIdx travel as bytes in the target start and stop commands.
     * rowNum and colNum choose the icon, the title and the link command.
     */
    int selectedRowIdx = 0;
    int selectedColIdx = 0;
    String parentVC;
    boolean isLoggedIn = false;
    /**
     * Stored per-device settings loaded in onCreate. checkUserSettingArray matches an entry to
     * this winder by comparing its deviceUUID with the device address.
     */
    ArrayList<UserSetting> userSettings = new ArrayList<>();
    ArrayList<WinderProgram> winderPrograms = new ArrayList<>();
    WinderProgram winderProgram;
    WinderSetting winderSetting;
    UserSetting userSetting;
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;

    /**
     * Passcode sent with every command. Linked mode takes it from the shared connection; direct
     * mode replaces it from each valid status packet. It is also replaced by the value that
     * cmd_WinderSetPasscode returns.
     */
    private int passcode = 0;
    final int C_winderControlStop = 0;
    final int C_winderControlStart = 1;
    int crc8Result;
    int[] i2cData = new int[]{2, 3, 4, 5};
    int[] crc8DataArray = new int[]{0, 0, 0, 0};
    int rowNum;
    int colNum;
    private static final long X_SECOND_MULTIPLIER = 30;
    /**
     * Lets a disconnect in direct mode start a reconnect scan. requestToReconnectHelper2, the back
     * button and onDestroy clear it, so a deliberate disconnect does not start another scan. A new
     * connection sets it again.
     */
    private boolean requestToReconnect;
    /**
     * Set for ten seconds after a rename, so that the disconnect the rename causes does not start
     * a second reconnect beside the one handler3 schedules.
     */
    boolean requestToReconnectDelayFlag = false;
    /**
     * The scan timeout is 30 * 1000 = 30000 ms. When it expires the scan stops and the activity
     * returns to the scan screen.
     */
    private static final long SCAN_PERIOD = X_SECOND_MULTIPLIER * 1000;
    /**
     * checkWinderError flips this flag on each battery-low check. The counter is reset as soon as
     * it reaches 1.
     */
    boolean showErrorUIBarButtonItem_Flag = false;
    int showErrorUIBarButtonItem_Cnt = 0;
    boolean requestToShowUIBarButtonItem = false;
    /**
     * In linked mode, holds label updates back for a few 500 ms ticks after a module position is
     * known. updateUILabel clears it and then asks for the buttons to be enabled.
     */
    boolean disableLableUpdate = true;
    /**
     * Tick limits for the 500 ms timer. With the winder on and paused it waits 4 ticks, which is 2
     * seconds; otherwise it waits 2 ticks, which is 1 second.
     */
    final int C_delayTimeCntMax = 4;
    final int C_delayTimeCntMax2 = 2;
    int delayTimeCnt = 0;
    /**
     * While no module position has been reported, the link command is resent every 4 ticks, which
     * is every 2 seconds.
     */
    final int C_waitingTimeCntMax = 4;
    int waitingTimeCnt = 0;
    boolean requestToEnableButton = false;
    /**
     * The error check runs on every fourth tick of the timer, once every 2 seconds.
     */
    final int checkErrorTimeCnt_Max = 4;
    int checkErrorTimeCnt = 0;
    int connectingCnt = 0;
    boolean requestToReconnectFlag = false;
    boolean isReconnectedFlag = false;
    /**
     * Becomes true when readCount reaches 2. Until then each valid status packet grays the
     * buttons, and it neither hides the progress dialog nor opens the passcode screen.
     */
    boolean isDoneTwoConsecutiveReadFlag = false;
    int readCount = 0;
    boolean firstRx = true;
    /**
     * True until the first valid status packet in single master mode. That packet sends the
     * phone's time and is otherwise skipped.
     */
    boolean setTimeFlag;
    /**
     * Makes sure the passcode screen opens only once, on the first packet after the two initial
     * reads.
     */
    boolean enableButtonsFlag;
    /**
     * The last TPD the winder reported. A packet that reports -1 keeps the previous value. While
     * this is still 0 and no value has come in, the label shows loading.
     */
    int program_TPD = 0;
    int systemTime_hour;
    int systemTime_minute;
    int systemTime_second;

    final int C_passcode_Requst_To_Register = 0;
    final int C_passcode_Registed = 1;

    String winderName;
    boolean requestToGetFirmwareVersion;

    String savedDelay;
    String savedDirection;
    String savedRotationProgramName;
    int savedAlertActionIdx = 0;
    String savedPassCode;

    String savedStatusLightControl_StatusControl;
    String savedStatusLightControl_LightMode;
    String savedStatusLightControl_FlashingFrequency;
    String savedStatusLightControl_FlashingPeriod;
    boolean savedStatusLightControl_maxLightIntensityFlag;
    boolean savedStatusLightControl_minLightIntensityFlag;
    String savedRotatingSpeeedControl_Speed;
    String savedProgramDuration_DurationInHours;
    String savedTurnsPerCycle_Turns;
    String savedCyclePausingTime_TimeInMinutes;

    String savedWinderName;
    String savedTpd;
    /**
     * The turn count shown during the delay before a program runs. It comes from
     * getTpdRemainDuringPause when that value is reported, and from getCurrentTpd while the
     * program runs, so a delay packet without a value shows the last running count.
     */
    int savedRemainingTurns = 0;

    /**
     * The timer loop for linked mode: handler1 reposts periodicRunnable1 every 500 ms. Each other
     * handler owns one delayed job. handler2 starts the loop, handler3 and handler4 drive the
     * reconnect after a rename, handler5 holds the scan timeout, and handler6 enables the buttons
     * after service discovery. They are made when the activity is constructed, so they use the
     * main looper and their jobs run on the UI thread.
     */
    private Runnable periodicRunnable1;
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    private Handler handler5 = new Handler();
    private Handler handler6 = new Handler();
    Boolean btScanning = false;
    int deviceIndex = 0;
    /**
     * Devices the scan callback accepted, in order. deviceIndex always equals the list size, so
     * deviceIndex - 1 is the newest entry.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();
    BluetoothDevice btDevice;
    public ArrayList<String> searchedWinderArrayList = new ArrayList<>();
    /**
     * Set after cmd_WinderSet_displayRotationInfoPage is sent. The next packet that reports
     * rotation info clears it, hides the progress dialog and enables the buttons.
     */
    boolean requestToShowRotationInfo = false;

    BluetoothConnection bluetoothConnection;

    /**
     * Turns automatic reconnect back on each time the screen returns to the foreground, because
     * the back button and the reconnect helper turn it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestToReconnect = true;
    }

    /**
     * Loads the background before the screen shows. It uses profile.jpeg from the app's private
     * imageDir directory if the file exists, and the bundled background_3 otherwise.
     * backgroundImageView is assigned at the end of onCreate, which runs before this.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File path = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File imgFile = new File(path, "profile.jpeg");
        Log.d("DEBUG", "getPath():\t" + imgFile.getPath());
        Log.d("DEBUG", "getAbsolutePath():\t" + imgFile.getAbsolutePath());
        if (imgFile.exists()) {
            // The file keeps the same path when it is replaced, so Picasso's cached copy for that
            // URI is dropped once, whenever the shared flag is set. The flag is cleared first, so
            // later starts reuse the cache.
            if (CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate) {
                CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = false;
                Picasso.get().invalidate("file:" + imgFile.getPath());
            }
            Picasso.get().load("file:" + imgFile.getPath()).fit().centerCrop().noFade().into(backgroundImageView);
        } else {
            // With no custom file there is no cached copy to invalidate, so the flag is simply
            // cleared.
            CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = false;
            Picasso.get().load(R.drawable.background_3).placeholder(R.drawable.background_3).fit().centerCrop().noFade().into(backgroundImageView);
        }
    }

    // Maps a grid position to the module number; the remapping depends on the row field
    public int winderIndexHandler(int row, int col, int maxRowNum, int maxColNum) {
        // Numbers the grid as if it were four cells wide, then closes the gaps for smaller grids.
        // Example: in a 3 by 3 grid with rowNum 1, column 2 gives 4*1+3 = 7, which becomes 6; with
        // rowNum 2, column 0 gives 9, which becomes 7. A grid whose cell count is not 4, 6 or 9
        // keeps the raw value.
        int resultNum = 4 * row + (col + 1);
        // Four cells: with rowNum 1, columns 0 and 1 give 5 and 6, which become 3 and 4, so a 2 by
        // 2 grid runs from 1 to 4.
        if (maxRowNum * maxColNum == 4) {
            if (rowNum > 0) {
                switch (rowNum) {
                    case 1:
                        switch (resultNum) {
                            case 5:
                                resultNum = 3;
                                break;
                            case 6:
                                resultNum = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Six cells: with rowNum 1, the raw values 5, 6 and 7 become 4, 5 and 6, the numbering of
        // a grid three cells wide.
        if (maxRowNum * maxColNum == 6) {
            if (rowNum > 0) {
                switch (rowNum) {
                    case 1:
                        switch (resultNum) {
                            case 5:
                                resultNum = 4;
                                break;
                            case 6:
                                resultNum = 5;
                                break;
                            case 7:
                                resultNum = 6;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Nine cells: rows 1 and 2 are renumbered to 4 through 6 and 7 through 9, so a 3 by 3 grid
        // runs from 1 to 9.
        if (maxRowNum * maxColNum == 9) {
            if (rowNum > 0) {
                switch (rowNum) {
                    case 1:
                        switch (resultNum) {
                            case 5:
                                resultNum = 4;
                                break;
                            case 6:
                                resultNum = 5;
                                break;
                            case 7:
                                resultNum = 6;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (resultNum) {
                            case 9:
                                resultNum = 7;
                                break;
                            case 10:
                                resultNum = 8;
                                break;
                            case 11:
                                resultNum = 9;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return resultNum;
    }

    public static SingleWinderControlActivity2 getInstance() {
        if (instance == null) {
            instance = new SingleWinderControlActivity2();
        }
        return instance;
    }

    /**
     * Order matters here. The mode and the Bluetooth fields come from the intent before setup,
     * because setup connects to bluetoothDevice in direct mode. The views are looked up before any
     * label, button or dialog call touches them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_winder_control2);

        titleBarTextView = findViewById(R.id.singleWinderControl2_toolbar_title);

        instance = this;
        requestToReconnect = true;
        requestToReconnectDelayFlag = false;

        // Check from parent activity
        isFromMultiWinderControlActivity = false;
        parentVC = getIntent().getStringExtra("parentVC");
        // Only the extra value From_Activity_LinkToModuleActivity selects linked mode. A missing
        // or different value selects direct mode.
        if (parentVC != null && parentVC.compareTo("From_Activity_LinkToModuleActivity") == 0) {
            isFromMultiWinderControlActivity = true;
            isLoggedIn = getIntent().getBooleanExtra("isLoggedIn", false);
            selectedRowIdx = getIntent().getIntExtra("selectedRowIdx", 0);
            selectedColIdx = getIntent().getIntExtra("selectedColIdx", 0);
            winderSetting = (WinderSetting) getIntent().getSerializableExtra("winderSetting");
            // Linked mode reuses the GATT connection and the passcode held by the application
            // object, which must be a BluetoothConnectionManager. No new connection is opened.
            bluetoothConnection = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();
            bluetoothDevice = bluetoothConnection.getBluetoothDevice();
            bluetoothGatt = bluetoothConnection.getBluetoothGatt();
            bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
            passcode = bluetoothConnection.getPasscode();
            // winderName is read now because setup later replaces winderSetting with a new, empty
            // object.
            winderName = winderSetting.winderName;

            rowNum = getIntent().getIntExtra("rowNum", 0);
            colNum = getIntent().getIntExtra("colNum", 0);

            String titleBarText = getResources().getString(R.string.System_Message_1);
            titleBarTextView.setText(titleBarText);
        } else {
            isLoggedIn = false;
            selectedRowIdx = 0;
            selectedColIdx = 0;
            winderSetting = (WinderSetting) getIntent().getSerializableExtra("winderSetting");
            // Direct mode needs the btDevice and winderName extras. winderName is used with
            // getBytes immediately to build the title.
            bluetoothDevice = (BluetoothDevice) getIntent().getExtras().getParcelable("btDevice");
            winderName = getIntent().getExtras().getString("winderName");

            String titleBarText = Utils.getPlainWinderName(winderName.getBytes());
            titleBarTextView.setText(titleBarText);

            // Direct mode always uses position 0,0, so winderIndexHandler yields 1 and the first
            // icon is shown.
            rowNum = 0;
            colNum = 0;
        }

        initWinderPrograms();

        // Defaults that prepareToSwitchActivity uses until a status packet supplies the program
        // duration or the turns per cycle.
        savedProgramDuration_DurationInHours = "1";
        savedTurnsPerCycle_Turns = "1";
        savedRemainingTurns = 0;
        setTimeFlag = true;
        enableButtonsFlag = false;

        // In direct mode setup starts the GATT connection, so from here on the status packets that
        // drive this screen arrive through btleGattCallback.
        setup("Loading");
        {
            boolean checkUserSetting = true;
            // A stored entry for this device address is reused with loginState reset to 0 and
            // saved, so every opening of the screen starts logged out. Without an entry, a blank
            // setting keyed by the address is created; it is stored only when registration
            // returns.
            if (Utils.loadUserSettings(getApplicationContext()).size() > 0) {
                userSettings = Utils.loadUserSettings(getApplicationContext());
                int index = checkUserSettingArray();

                if (index != -1) {
                    checkUserSetting = false;
                    userSetting = userSettings.get(index);
                    userSetting.loginState = 0;
                    userSettings.set(index, userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                }
            }
            if (checkUserSetting) {
                userSetting = new UserSetting(bluetoothDevice.getAddress(),
                        0,
                        0,
                        "",
                        "",
                        0,
                        0,
                        "",
                        ""
                );
            }
        }

        // The first status packet is read for the firmware version and the serial and sequence
        // numbers before the normal handling.
        requestToGetFirmwareVersion = true;
        int numberOfRows = WinderSettingContent.numberOfRows;
        int numberOfColumns = WinderSettingContent.numberOfColumns;
        createTextView();
        setupTextViewTextSize();
        setOpeningTextView();
        createButton();
        setupAllButtonTextSize();
        setAllButtonOnTouchListener();
        setAllButtonOnClickListener(isFromMultiWinderControlActivity);

        // Linked mode keeps the passcode-and-warranty and rename buttons grayed.
        // setAllButtonGrayOutAlpha repeats this after every change, and neither button gets a
        // click listener in this mode.
        if (isFromMultiWinderControlActivity) {
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            editWinderNameButton.setAlpha(C_grayOutAlpha);
        }
        //making flexible layout
        // Getting device screen size
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Both dialogs are built hidden and cannot be cancelled.
        dialog = createDialogHelper(dialog, deviceScreenWidth);

        progressDialog = createProgressDialogHelper(progressDialog, deviceScreenWidth);
        String text = getResources().getString(R.string.System_Message_1);
        // The text setter also calls show, so the loading dialog appears here. The block below
        // shows it again and grays the buttons.
        setProgressDialogTextView(progressDialog, text);

        // onCreate runs on the UI thread, so runOnUiThread runs this block at once instead of
        // queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButtons(false);
                progressDialog.show();
            }
        });
        /*
         * when page opened from Multiwinder control
         * */
        if (parentVC != null) {
            // In linked mode the 500 ms label loop starts two seconds after creation. In direct
            // mode it never starts.
            if (parentVC.compareTo("From_Activity_LinkToModuleActivity") == 0) {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enablePeriodicRunnable1();
                    }
                }, 2000);
            }
        }

        TextView titleBarTextView = (TextView) findViewById(R.id.singleWinderControl2_toolbar_title);
        titleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_toolbar_labelTextSize));

        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_toolbar_buttonTextSize));

        // The about panel is filled once here. Its serial and firmware lines are refreshed by
        // updateAboutLableHelper as packets arrive. The flag starts at true, so the panel starts
        // hidden.
        setupAboutPage();
        linearLayout_aboutPage = findViewById(R.id.singleWinderControl2_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);

        // The icon follows the remapped module number. A number outside 1 to 32 falls back to the
        // first icon.
        int imageNum = winderIndexHandler(rowNum, colNum, WinderSettingContent.numberOfRows, WinderSettingContent.numberOfColumns);
        ImageView winderIconImageView = findViewById(R.id.singleWinderControl2_winderIcon_imageView);
        winderIconImageView.setImageResource(getWinderIconPath(imageNum));
        Log.d("DEBUG", "[pc]rowNum 2:\t" + rowNum);
        Log.d("DEBUG", "[pc]colNum 2:\t" + colNum);
        Log.d("DEBUG", "[pc]imageNum 2:\t" + (4 * rowNum + (colNum + 1)));

        backgroundImageView = findViewById(R.id.single_winder_control_background_image_view);
    }

    /**
     * Both dialogs are dismissed when the screen leaves the foreground. Later calls show the same
     * Dialog objects again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Direct mode owns its connection, so it is released here. Linked mode shares it.
        if (!isFromMultiWinderControlActivity && bluetoothGatt != null) {
            requestToReconnect = false;
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        // The timer is stopped in both modes. In direct mode it never started, and removing a job
        // that was never posted does nothing.
        disablePeriodicRunnable1();
        super.onDestroy();
    }

    /**
     * Callbacks arrive on a Bluetooth binder thread, not the UI thread. That is why text and
     * dialog changes in here go through runOnUiThread or the label helpers.
     */
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        // Handles each status notification. Checks run in this order: firmware data from the first
        // packet, the CRC check, then early returns for non-single-master mode, for the one-time
        // clock set and for the rotation info request. Only after these are the labels and the
        // saved settings updated.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.d("DEBUG", "SingleWinderControlActivity2 onCharacteristicChanged");
            Log.d("DEBUG", "characteristic.getUuid().toString()" + characteristic.getUuid().toString());
            if (requestToReconnectFlag) {
                enableButtons(false);
                requestToReconnectFlag = false;
            }

            final byte[] data = characteristic.getValue();
            Log.d("DEBUG", "result = " + Utils.byteArrayToHex(data));
            // bRxBuffer is replaced for every packet, and prepareToSwitchActivity reads it later,
            // so the settings handed to the next screen come from the newest packet.
            bRxBuffer = new BluetoothRxBuffer(data);
            // Runs once per activity, on the first packet and before the CRC check. The firmware
            // version read here is passed to the serial and sequence number parsers.
            if (requestToGetFirmwareVersion == true) {
                requestToGetFirmwareVersion = false;

                WinderMessage.firmwareVersion_Message = Integer.toString(bRxBuffer.getSingleMasterFirmwareVersionCode());
                WinderSettingContent.serialNumber = bRxBuffer.getWinderStatus_SerialNumber(true, WinderMessage.firmwareVersion_Message);
                WinderSettingContent.sequenceNumber = bRxBuffer.getWinderStatus_SequenceNumber(true, WinderMessage.firmwareVersion_Message);
                SingleWinderControlActivity2.this.winderSetting.serialNumber = WinderSettingContent.serialNumber;
                SingleWinderControlActivity2.this.winderSetting.sequenceNumber = WinderSettingContent.sequenceNumber;

                Log.d("DEBUG", "winderSetting.serialNumber:\t" + SingleWinderControlActivity2.this.winderSetting.serialNumber);
                Log.d("DEBUG", "winderSetting.sequenceNumber:\t" + SingleWinderControlActivity2.this.winderSetting.sequenceNumber);
                Log.d("DEBUG", "Global.WinderViewController2_Message.firmwareVersion_Message:\t" + WinderMessage.firmwareVersion_Message);
                Log.d("DEBUG", "");
            }
            // The about lines and the title are refreshed for every packet, including one that
            // fails the CRC check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAboutLableHelper();
                }
            });

            final String tempWinderName = Utils.getPlainWinderName(winderName.getBytes());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleWinderControlActivity2.this.titleBarTextView.setText(tempWinderName);
                }
            });
            // A packet that fails the CRC8 check changes nothing beyond the refreshes above.
            if (bRxBuffer.validityCheckCRC8(BluetoothRxBuffer.C_checkSumType_CRC8) == true) {
                if (WinderSettingContent.isSingleMaster == false) {
                    Log.d("DEBUG", "In Single Master Mode");

                    showMessageView();
                    return;
                } else {
                    // The passcode the winder reports replaces the stored one, and later commands
                    // use it.
                    passcode = bRxBuffer.getWinderStatus_Passcode(WinderSettingContent.isSingleMaster);
                    // On the first valid packet the phone's clock is sent and the rest of the
                    // packet is skipped. If the stored email passes the basic address check,
                    // FirebaseUtils sign-in is also started with it in lower case.
                    if (setTimeFlag) {
                        winderSetTimerHelper();
                        setTimeFlag = false;

                        if (Utils.validateBasicEmailAddress(userSetting.email)) {
                            FirebaseUtils.autoSignInAndEmailVerifiation(
                                    SingleWinderControlActivity2.this,
                                    userSetting.email.toLowerCase(),
                                    "000000",
                                    backButton
                            );
                        }
                        return;
                    }

                    // Second half of the rotation info exchange started below. Once a packet
                    // reports rotation info, the progress dialog is hidden, the back button
                    // returns and the buttons are enabled.
                    if (requestToShowRotationInfo == true && bRxBuffer.getWinderStatus_isRotationInfo(WinderSettingContent.isSingleMaster) == true) {
                        requestToShowRotationInfo = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hide();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                        enableButtons(true);
                    }
                    // When the winder asks for its info page, the command is sent, the screen is
                    // blocked by the progress dialog with the back button hidden, and this packet
                    // is not shown.
                    boolean requestToDisplayRotationInfo = bRxBuffer.getWinderStatus_isWinderInfo(WinderSettingContent.isSingleMaster);
                    if (requestToDisplayRotationInfo == true) {
                        requestToShowRotationInfo = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                                backButton.setVisibility(View.INVISIBLE);
                            }
                        });
                        enableButtons(false);
                        BluetoothTxCommand.cmd_WinderSet_displayRotationInfoPage(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode
                        );
                        return;
                    }

                    checkWinderError(bRxBuffer.getWinderStatus_Error());

                    updateLabelText_programName(bRxBuffer.getWinderStatus_DeviceName(), 1);
                    Log.d("DEBUG", "bRxBuffer.getWinderStatus_DeviceName(): " + bRxBuffer.getWinderStatus_DeviceName());

                    Log.d("DEBUG", "");
                    // -1 means the packet carries no TPD, and the previous value is kept. Example:
                    // after 300 then -1 the label shows 300, while a new screen that has seen only
                    // -1 shows loading.
                    int checked_progam_TPD = bRxBuffer.getProgramTpd();
                    if (checked_progam_TPD != -1) {
                        program_TPD = checked_progam_TPD;
                    }

                    if (program_TPD == 0 && checked_progam_TPD == -1) {
                        updateLabelText_programTPD("loading...", 1);
                    } else {
                        updateLabelText_programTPD(program_TPD + "", 1);
                    }

                    updateLabelText_programDelay(bRxBuffer.getWinderStatus_DelayInHour() + " hr", 1);
                    // The direction, on/off and play/pause codes index fixed string arrays in
                    // Message, so each reported code must lie within its array.
                    updateLabelText_programDirection(Message.C_directionModeStringArray[bRxBuffer.getWinderStatus_DirectionMode()], 1);
                    updateLabelText_winderStatus(Message.C_onOffStringArray[bRxBuffer.getWinderStatus_OnOff()], 1);

                    // On/off code 1 shows the run details. Any other code clears the four lower
                    // labels on the UI thread.
                    if (bRxBuffer.getWinderStatus_OnOff() == 1) {
                        updateLabelText_remainingTime(Message.C_playPauseStringArray[bRxBuffer.getWinderStatus_PlayPause()], 1);

                        if (bRxBuffer.getWinderStatus_PlayPause() == 0) { //program on delay
                            // the count-down is reported in half seconds
                            int timeInSec = bRxBuffer.getDelayCountDown() / 2;
                            // Example: a countdown of 14650 half seconds is 7325 seconds. That
                            // splits into 2 hr with 125 seconds left, so the label reads 2 hr 2
                            // min 5 sec.
                            int hour = timeInSec / 3600;
                            int minute = (timeInSec % 3600) / 60;
                            int second = timeInSec % 60;
                            updateLabelText_currentDirection2(hour + " hr " + minute + " min " + second + " sec", 1);
                            // -1 means no value was reported, and the last remembered count is
                            // shown instead.
                            int checked_tpdRemainDuringPause = bRxBuffer.getTpdRemainDuringPause();
                            if (checked_tpdRemainDuringPause != -1) {
                                savedRemainingTurns = checked_tpdRemainDuringPause;
                            }
                            updateLabelText_currentTPD(savedRemainingTurns + "", 1);
                            updateLabelText_DirectionOfRotation(Message.C_currentDirectionStringArray[bRxBuffer.getWinderStatus_CurrentDirection()], 1, true);
                        } else {
                            updateLabelText_currentTPD(bRxBuffer.getCurrentTpd() + "", 1);
                            updateLabelText_DirectionOfRotation(Message.C_currentDirectionStringArray[bRxBuffer.getWinderStatus_CurrentDirection()], 1, false);
                            // The running count is remembered, so the delay view can show it when
                            // a packet has no remaining value.
                            savedRemainingTurns = bRxBuffer.getCurrentTpd();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                partB_text2_textView.setText("");
                                partB_text3_textView.setText("");
                                partB_text4_textView.setText("");
                                partB_text5_textView.setText("");
                            }
                        });
                    }
                    resizeLabelText();

                    // Kept as strings for winderSetting, which prepareToSwitchActivity fills from
                    // these fields.
                    savedStatusLightControl_maxLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMaxIntensity();
                    savedStatusLightControl_minLightIntensityFlag = bRxBuffer.getWinderStatus_isReachMinIntensity();
                    savedStatusLightControl_FlashingFrequency = bRxBuffer.getWinderStatus_FlashingFrequency() + "";
                    savedStatusLightControl_StatusControl = bRxBuffer.getWinderStatus_LightStatusControl() + "";
                    savedStatusLightControl_LightMode = bRxBuffer.getWinderStatus_LightMode() + "";
                    savedStatusLightControl_FlashingPeriod = bRxBuffer.getWinderStatus_FlashingFrequency() + "";
                    savedRotatingSpeeedControl_Speed = bRxBuffer.getWinderStatus_SpeedSetting() + "";

                    Log.d("DEBUG", "savedStatusLightControl_maxLightIntensityFlag: " + savedStatusLightControl_maxLightIntensityFlag);
                    Log.d("DEBUG", "savedStatusLightControl_minLightIntensityFlag: " + savedStatusLightControl_minLightIntensityFlag);
                    Log.d("DEBUG", "getWinderStatus_FlashingFrequency: " + savedStatusLightControl_FlashingFrequency);
                    Log.d("DEBUG", "savedStatusLightControl_StatusControl: " + savedStatusLightControl_StatusControl);
                    Log.d("DEBUG", "getWinderStatus_LightMode: " + savedStatusLightControl_LightMode);
                    Log.d("DEBUG", "getWinderStatus_PauseTimeInMinutes: " + savedStatusLightControl_FlashingPeriod);
                    Log.d("DEBUG", "savedRotatingSpeeedControl_Speed: " + savedRotatingSpeeedControl_Speed);

                    // One field holds either the program duration (mode 1) or the turns per cycle
                    // (any other mode). Only the matching saved value changes; the other keeps its
                    // previous value or the default 1 set in onCreate.
                    if (bRxBuffer.getWinderStatus_TpcOrProgramDurationMode() == 1) {
                        savedProgramDuration_DurationInHours = bRxBuffer.getWinderStatus_TpcOrProgramDuration() + "";
                    } else {
                        savedTurnsPerCycle_Turns = bRxBuffer.getWinderStatus_TpcOrProgramDuration() + "";
                    }
                    savedCyclePausingTime_TimeInMinutes = bRxBuffer.getWinderStatus_PauseTimeInMinutes() + "";

                    Log.d("DEBUG", "savedProgramDuration_DurationInHours: " + savedProgramDuration_DurationInHours);
                    Log.d("DEBUG", "savedTurnsPerCycle_Turns: " + savedTurnsPerCycle_Turns);
                    Log.d("DEBUG", "savedCyclePausingTime_TimeInMinutes: " + savedCyclePausingTime_TimeInMinutes);

                    // The intensity limit flags also go straight to WinderSettingContent, without
                    // waiting for prepareToSwitchActivity.
                    WinderSettingContent.statusLightControl_maxLightIntensityFlag = savedStatusLightControl_maxLightIntensityFlag;
                    WinderSettingContent.statusLightControl_minLightIntensityFlag = savedStatusLightControl_minLightIntensityFlag;
                    // The first two valid packets that reach this point keep the buttons gray.
                    // After the flag is set, readCount is no longer used.
                    if (isDoneTwoConsecutiveReadFlag == false) {
                        enableButtons(false);

                        readCount++;
                        if (readCount == 2) {
                            isDoneTwoConsecutiveReadFlag = true;
                        }
                    }
                    // After the two reads, each packet hides the loading dialog and refreshes the
                    // shared state, so any screen opened next sees current values. The passcode
                    // screen is opened only on the first of these packets.
                    if (isDoneTwoConsecutiveReadFlag == true) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hide();
                            }
                        });
                        if (enableButtonsFlag == false) {
                            enableButtonsFlag = true;
                            intentToPasscodeActivity();
                        }
                        prepareToSwitchActivity();
                    }
                    else {
                        loadingLabel();
                    }
                }
            }
        }


        // A disconnect in direct mode starts a reconnect scan, unless reconnect is off or a
        // rename's delayed reconnect is pending. A connection that comes up starts service
        // discovery, which continues in onServicesDiscovered. The status argument is not
        // consulted.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            Log.d("DEBUG", "[onConnectionStateChange]newState: "+newState);
            // In multi mode the connection belongs to the shared BluetoothConnection, so both
            // states are ignored here.
            switch (newState){
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("DEBUG", "device disconnected.");
                    // All three conditions must hold: direct mode, reconnect allowed, and no
                    // rename delay running.
                    if (!isFromMultiWinderControlActivity && requestToReconnect == true && requestToReconnectDelayFlag == false) {
                        requestToReconnectHelper();
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("DEBUG", "device connected.");
                    if (!isFromMultiWinderControlActivity) {
                        // Connecting turns reconnect back on, because requestToReconnectHelper2
                        // turned it off before scanning.
                        requestToReconnect = true;
                        bluetoothGatt.discoverServices();
                    }
                    break;
                default:
                    Log.d("DEBUG", "we encounterned an unknown state, uh oh.");
                    break;
            }
        }

        // when characteristic is discovered from bluetoothGatt.discoverServices() within onConnectionStateChange.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.d("DEBUG", "device services have been discovered.");
            displayGattServices(bluetoothGatt.getServices());

            // Only GATT_SUCCESS continues. Any other status schedules nothing, so the buttons stay
            // gray.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    // If there is characteristic for this service, it should be ready for communication now
                    Log.d("DEBUG", "onServicesDiscovered ");
                    bluetoothGatt = gatt;
                    // Commands are written to the write characteristic. Notifications come from a
                    // separate characteristic, which setNotification enables.
                    bluetoothGattCharacteristic = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID).getCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID);
                    setNotification(bluetoothGatt, true);
                    // Six seconds after discovery, the buttons return if the user is logged in,
                    // the reconnect dialog is hidden and the back button is shown. handler6 runs
                    // this on the UI thread.
                    handler6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableButtonsAndHideDialogHelper();
                        }
                    }, C_DELAY_EnableButtons);
                    break;
            }
        }

        // Turns notifications for the status characteristic on or off in two steps: locally with
        // setCharacteristicNotification, and on the winder by writing the enable or disable value
        // to its descriptor. If the service or the characteristic is missing, it only logs and
        // returns.
        public void setNotification(BluetoothGatt bluetoothGatt, boolean isEnabled) {
            BluetoothGattService service = bluetoothGatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
            if (service == null) {
                Log.d("DEBUG", "BluetoothGattService Service not found!");
                return;
            }

            BluetoothGattCharacteristic charEnergy = service.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
            if (charEnergy == null) {
                Log.d("DEBUG", "BluetoothGattCharacteristic not found!");
                return;
            }

            bluetoothGatt.setCharacteristicNotification(charEnergy, isEnabled);
            BluetoothGattDescriptor descriptor = charEnergy.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
            if (isEnabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            bluetoothGatt.writeDescriptor(descriptor);
        }

        // when read characterristic
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful read only prints the UUID through broadcastUpdate. Status data is
            // handled in onCharacteristicChanged, from notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }

        }

    };

    /**
     * true hides the about panel and false shows it. The about button's text switches between two
     * glyphs to match.
     */
    public void showAboutPage(boolean flag) {
        if (flag) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        } else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel once at startup. The contact lines open email, a phone call or the web
     * page through Utils helpers. The serial and firmware lines show whatever WinderSettingContent
     * and WinderMessage hold at that moment; updateAboutLableHelper refreshes them later.
     */
    public void setupAboutPage() {
        TextView textView_email_heading = (TextView) findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        TextView textView_email = (TextView) findViewById(R.id.textView_email);
        textView_email.setText("contact@watchwinder.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView_phone_heading = (TextView) findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        TextView textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0100");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView textView_website_heading = (TextView) findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        TextView textView_website = (TextView) findViewById(R.id.textView_website);
        textView_website.setText("WATCHWINDER.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        TextView textView_version = (TextView) findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: " + "1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_serial_number = (TextView) findViewById(R.id.textView_serial_number);
        // The serial and sequence numbers are joined directly after 0x, with no separator.
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_firmware_version = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Called on the UI thread for every status packet. These two lines are the only parts of the
     * about panel that change after startup.
     */
    public void updateAboutLableHelper() {
        TextView textView_serial_number = (TextView) findViewById(R.id.textView_serial_number);
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_firmware_version = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Creates a fresh handler, runs the first tick at once, and then each tick reposts itself 500
     * ms later. Call it only once per start: a second call replaces handler1, and
     * disablePeriodicRunnable1 then stops only the newer loop.
     */
    public void enablePeriodicRunnable1() {
        handler1 = new Handler();
        periodicRunnable1 = new Runnable() {
            @Override
            public void run() {
                periodicTask();
                handler1.postDelayed(periodicRunnable1, 500);
            }
        };
        periodicRunnable1.run();
    }

    /**
     * Removes the pending tick and sets handler1 to null. A later enablePeriodicRunnable1 creates
     * a new handler.
     */
    public void disablePeriodicRunnable1() {
        if (handler1 != null) {
            handler1.removeCallbacks(periodicRunnable1);
            handler1 = null;
        }
    }

    /**
     * Passes the inverse to setAllButtonGrayOutAlpha, so true means solid.
     */
    public void enableButtons(boolean status) {
        setAllButtonGrayOutAlpha(!status);
    }

    /**
     * In linked mode the passcode-and-warranty and rename buttons always end up gray, whatever
     * status is passed.
     */
    public void setAllButtonGrayOutAlpha(boolean status) {
        if (status) {
            startButton.setAlpha(C_grayOutAlpha);
            startWithDelayButton.setAlpha(C_grayOutAlpha);
            stopButton.setAlpha(C_grayOutAlpha);
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            editRotationButton.setAlpha(C_grayOutAlpha);
            lightAndSpeedButton.setAlpha(C_grayOutAlpha);
            selectProgramsButton.setAlpha(C_grayOutAlpha);
            editWinderNameButton.setAlpha(C_grayOutAlpha);
            advanceSettingsButton.setAlpha(C_grayOutAlpha);
        } else {
            startButton.setAlpha(C_solidAlpha);
            startWithDelayButton.setAlpha(C_solidAlpha);
            stopButton.setAlpha(C_solidAlpha);
            passwordWarrantyButton.setAlpha(C_solidAlpha);
            editRotationButton.setAlpha(C_solidAlpha);
            lightAndSpeedButton.setAlpha(C_solidAlpha);
            selectProgramsButton.setAlpha(C_solidAlpha);
            editWinderNameButton.setAlpha(C_solidAlpha);
            advanceSettingsButton.setAlpha(C_solidAlpha);
        }
        if (isFromMultiWinderControlActivity) {
            passwordWarrantyButton.setAlpha(C_grayOutAlpha);
            editWinderNameButton.setAlpha(C_grayOutAlpha);
        }
    }

    /**
     * Searches linearly for the first stored setting whose deviceUUID equals this device's
     * address, and returns its index, or -1 for an empty list or no match. Both sides are turned
     * into strings first, so a null deviceUUID compares as the text null and does not throw.
     */
    public int checkUserSettingArray() {
        if (!userSettings.isEmpty()) {
            if (userSettings.size() > 0) {
                for (int i = 0; i < userSettings.size(); i++) {
                    if ((userSettings.get(i).deviceUUID + "").compareTo(bluetoothDevice.getAddress() + "") == 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void loadingLabel() {
    }

    /**
     * Replaces winderSetting with a new object and clears any pending button enable. In linked
     * mode it zeroes the shared module position, which makes updateUILabel resend the link command
     * until a position arrives, and it restarts the label delay. In direct mode it opens the GATT
     * connection with autoConnect off.
     */
    public void setup(String peripheral) {
        winderSetting = new WinderSetting();

        requestToEnableButton = false;
        if (isFromMultiWinderControlActivity) {
            WinderSettingContent.linkedModuleColumnPosition = 0;
            WinderSettingContent.linkedModuleRowPosition = 0;
            disableLableUpdate = true;
            delayTimeCnt = 0;
        } else {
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
     * Repeats setup with the same argument. In direct mode this opens another GATT connection.
     */
    public void setup3() {
        setup("Loading");
    }

    /**
     * All the label helpers follow one pattern. Only the default branch exists, so label_status
     * has no effect. The text is set on the UI thread after a resource prefix and a space, so the
     * helpers may be called from the GATT callback thread.
     */
    public void updateLabelText_programName(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partA_text1_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_1) + " " + text);
                    }
                });
                break;
        }
    }


    public void updateLabelText_programTPD(final String text, final int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partA_text2_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_2) + " " + text);
                    }
                });
                break;
        }
    }

    public void updateLabelText_programDirection(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partA_text3_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_3) + " " + text);
                    }
                });
                break;
        }
    }

    public void updateLabelText_programDelay(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partA_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartA_Text_4) + " " + text);
                    }
                });
                break;
        }
    }

    public void updateLabelText_winderStatus(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partB_text1_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_1) + " " + text);
                    }
                });
                break;
        }
    }

    /**
     * Not paused: the text goes to the fourth lower line and the pause line is cleared. Paused:
     * only the pause line is set, and the fourth line keeps the countdown.
     */
    public void updateLabelText_DirectionOfRotation(final String text, int label_status, final boolean isPause) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPause) {
                            partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4) + " " + text);
                            partB_text5_textView.setText("");
                        } else {
                            partB_text5_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_5) + " " + text);
                        }
                    }
                });
                break;
        }
    }

    public void updateLabelText_currentTPD(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partB_text3_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_3) + " " + text);
                    }
                });
                break;
        }
    }

    /**
     * Writes the same label as updateLabelText_currentDirection2 with the Text_4 prefix. Whichever
     * runs last wins.
     */
    public void updateLabelText_currentDirection(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4) + " " + text);
                    }
                });
                break;
        }
    }

    /**
     * Uses the Text_4b prefix. onCharacteristicChanged uses it for the delay countdown.
     */
    public void updateLabelText_currentDirection2(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partB_text4_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_4b) + " " + text);
                    }
                });
                break;
        }
    }

    public void updateLabelText_remainingTime(final String text, int label_status) {
        switch (label_status) {
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partB_text2_textView.setText(getResources().getString(R.string.SingleCtrl_labelText_PartB_Text_2) + " " + text);
                    }
                });
                break;
        }
    }

    public void actPressedPlayPause(boolean isPause) {
    }

    /**
     * Calendar.HOUR_OF_DAY is the 24-hour field (0 to 23), so 15:05 is sent as 15:05.
     */
    public void winderSetTimerHelper() {
        // Calendar.getInstance uses the phone's default time zone, so the winder is given local
        // time.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        BluetoothTxCommand.cmd_WinderSetTime(
                bluetoothGatt,
                bluetoothGattCharacteristic,
                passcode,
                hour,
                minute,
                second,
                WinderSettingContent.isSingleMaster);
    }

    /**
     * Clears the email and login state of this device's stored setting and saves the whole list.
     * It does nothing if no entry matches the address.
     */
    public void removeEmailFromUserSetting() {
        int index = checkUserSettingArray();
        if (index != -1) {
            userSetting = userSettings.get(index);
            userSetting.loginState = 0;
            userSetting.email = "";
            userSettings.set(index, userSetting);
            Utils.saveUserSettings(getApplicationContext(), userSettings);
        }
    }

    /**
     * Runs on the UI thread through handler6. The buttons return only if the user has already
     * entered the passcode; the dialog is hidden and the back button shown either way.
     */
    public void enableButtonsAndHideDialogHelper() {
        if (isLoggedIn) {
            enableButtons(true);
        }
        dialog.hide();
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * The disconnect-driven path always scans after dropping the connection.
     */
    public void requestToReconnectHelper() {
        boolean callScan = true;
        requestToReconnectHelper2(callScan);
    }

    /**
     * Tears down the current connection and starts a new scan. requestToReconnect is cleared
     * first, so the disconnect this causes is not handled again; onConnectionStateChange sets it
     * once a new connection is up. The UI block is posted because the caller may be the GATT
     * callback thread.
     */
    public void requestToReconnectHelper2(boolean callScan) {
        requestToReconnect = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButtons(false);
                progressDialog.hide();
                displayDialog(dialog, getResources().getString(R.string.System_Message_4));
            }
        });
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        // setupBluetoothLE refreshes btScanner before startScanning uses it.
        setupBluetoothLE();
        if (callScan == true) {
            startScanning();
        }
        Log.d("DEBUG", "onConnectionStateChange: request connect cmd");
    }

    /**
     * Like requestToReconnectHelper2 but without the dialog or the scanner refresh. It relies on
     * btScanner from an earlier setupBluetoothLE, and startScanning skips the scan while btScanner
     * is null.
     */
    public void requestToDisconnectHelper() {
        requestToReconnect = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        startScanning();
    }

    /**
     * Gets the adapter and its LE scanner, asks the user to turn Bluetooth on if it is off, and
     * asks for coarse location access if that is not granted. The permission request is sent only
     * after the explanation dialog is dismissed.
     */
    public void setupBluetoothLE() {
        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        // Make sure we have access coarse location enabled, if not, prompt the user to enable it
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect peripherals.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            });
            builder.show();
        }
    }

    /**
     * Clears earlier results, starts the LE scan, and arms the 30 second timeout on handler5. If
     * the scan callback finds the same address, it cancels handler5 and connects. Otherwise the
     * timeout stops the scan and leaves the screen.
     */
    public void startScanning() {
        //Scan for all devices
        Log.d("DEBUG", "start scanning");
        btScanning = true;
        deviceIndex = 0;
        devicesDiscovered.clear();
        searchedWinderArrayList.clear();

        // AsyncTask.execute runs the scanner call on a background executor, off the UI thread.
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
     * btScanning is cleared at once; the stop itself runs on a background thread.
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
     * Connects to btDevice, which the scan callback set, using the same callback object. A
     * successful connect therefore goes through onConnectionStateChange and service discovery
     * again. bluetoothGatt is replaced by the new connection.
     */
    public void connectToDeviceSelected() {
        Log.d("DEBUG", "Trying to connect to device");
        bluetoothGatt = btDevice.connectGatt(this, false, btleGattCallback);
    }

    /**
     * Closes the connection, sets Global.requestToRestartActivity and finishes with
     * RESULT_CANCELED. The direct-mode back button and the scan timeout both use it. bluetoothGatt
     * must not be null here.
     */
    public void returnToBluetoothScanActivity() {

        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        Global.requestToRestartActivity = true;

        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Accepts only devices whose name is 14 characters long and whose last byte matches the CRC of
     * the first 13. Each name is recorded once. When an accepted device has the address of the
     * lost connection, scanning stops and a new connection is made.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            if (result.getDevice().getName() != null) {
                if (result.getDevice().getName().length() == 14) {

                    final String tempDevName = result.getScanRecord().getDeviceName();
                    Log.d("DEBUG", "tempDevName: "+tempDevName);

                    boolean checkExist = false;

                    // A name seen earlier in this scan is skipped. The check compares names, not
                    // addresses.
                    for (int i = 0; i < devicesDiscovered.size(); i++)

                        if (result.getDevice().getName().compareTo(devicesDiscovered.get(i).getName()) == 0) {
                            Log.d("DEBUG", "[Already Exist] Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");
                            checkExist = true;
                        }

                    if (!checkExist) {
                        // b holds the name's bytes in the platform's default charset. Its first 13
                        // bytes are checked against b[13].
                        byte[] b = result.getDevice().getName().getBytes();

                        Log.d("DEBUG", "test: " + result.getDevice().getName() + "");

                        // tempCharArray is filled only for the log lines.
                        char[] tempCharArray = new char[result.getDevice().getName().length()];

                        for(int m=0;m<tempCharArray.length;m++)
                        {
                            tempCharArray[m] = result.getDevice().getName().charAt(m);
                            Log.d("DEBUG", "tempIntArray["+m+"]: " + tempCharArray[m]);
                        }

                        // the 14th name byte holds a 7-bit CRC8 of the first 13 bytes (0 is sent as 1)
                        byte[] byArray = new byte[13];
                        for (int i = 0; i < 13; i++)
                            byArray[i] = b[i];


                        // The mask keeps 7 bits, so the value runs from 0 to 127. Example: a CRC
                        // of 0x80 masks to 0 and is then compared as 1.
                        byte crc8Result = (byte) (CRC8.calculateCRC(byArray) & 0x7F);

                        if (crc8Result == 0)
                            crc8Result = 1;
                        if (crc8Result == b[13]) {
                            Log.d("DEBUG", "[match2  b[13]: " + b[13] + " crc8Result: " + crc8Result);
                            Log.d("DEBUG", "[match2  result: " + Arrays.toString(b));
                            Log.d("DEBUG", "[match2  Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");

                            // The device is recorded even when its address is not the target, so
                            // devicesDiscovered lists every valid winder seen during this scan.
                            devicesDiscovered.add(result.getDevice());
                            deviceIndex++;
                            searchedWinderArrayList.add(result.getDevice().getName());
                            // bluetoothGatt still refers to the closed connection, whose address
                            // is the one to reconnect to.
                            if (bluetoothGatt.getDevice().getAddress().compareTo(result.getDevice().getAddress()) == 0) {
                                Log.d("DEBUG", "[match2 matched " + bluetoothGatt.getDevice().getAddress());
                                Log.d("DEBUG", "");
                                stopScanning();
                                // Cancels the 30 second timeout so that the screen does not close
                                // after a successful match.
                                if (handler5 != null)
                                    handler5.removeCallbacksAndMessages(null);

                                btDevice = devicesDiscovered.get(deviceIndex - 1);
                                connectToDeviceSelected();
                                // winderName becomes the name from the scan record, and the title
                                // shows its plain form.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        winderName = tempDevName;
                                        String titleBarText = Utils.getPlainWinderName(winderName.getBytes());
                                        titleBarTextView = findViewById(R.id.singleWinderControl2_toolbar_title);
                                        titleBarTextView.setText(titleBarText);
                                    }
                                });
                            }
                        } else {
                            Log.d("DEBUG", "[mismatch] b[13]: " + b[13] + " crc8Result: " + crc8Result);
                            Log.d("DEBUG", "[mismatch] result: " + Arrays.toString(b));
                            Log.d("DEBUG", "[mismatch] Index: " + deviceIndex + ", Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + "\n");

                        }

                    }
                }
            }
        }
    };


    /**
     * One 500 ms tick in linked mode. Link and label handling run on every tick; the battery check
     * runs on every fourth tick, using the shared WinderSettingContent.error.
     */
    public void periodicTask() {
        checkConnection();
        updateUILabel();

        checkErrorTimeCnt++;
        if (checkErrorTimeCnt >= checkErrorTimeCnt_Max) {
            checkErrorTimeCnt = 0;
            checkWinderError(WinderSettingContent.error);
        }
    }

    public void checkConnection() {
    }

    /**
     * Three phases, driven by the shared module position. While both positions are 0, the link
     * command is resent every 2 seconds with rowNum and colNum. Once a position is known, the
     * labels wait 1 or 2 seconds. After that, every tick copies the WinderMessage texts onto the
     * labels, and the first such tick enables the buttons. It runs on the UI thread, so calling
     * setText directly is allowed.
     */
    public void updateUILabel() {
        if (WinderSettingContent.linkedModuleColumnPosition == 0 && WinderSettingContent.linkedModuleRowPosition == 0) {
            waitingTimeCnt++;
            if (waitingTimeCnt >= C_waitingTimeCntMax) {
                waitingTimeCnt = 0;
                // Row and column are sent as single bytes; the cast keeps only the low 8 bits of
                // each.
                byte[] arg = new byte[]{(byte) rowNum, (byte) colNum};
                BluetoothTxCommand.cmd_WinderLinkToModule(
                        bluetoothGatt,
                        bluetoothGattCharacteristic,
                        passcode,
                        arg);
            }
        } else if (disableLableUpdate) {
            delayTimeCnt++;
            // Example: with the winder on and paused, delayTimeCnt must reach 4, which is 2
            // seconds; otherwise it must reach 2, which is 1 second.
            if (WinderMessage.winderStatus_Message == Message.C_onOffStringArray[1] && WinderMessage.winderPlayPause_Message == Message.C_playPauseStringArray[0]) {
                if (delayTimeCnt >= C_delayTimeCntMax) {
                    disableLableUpdate = false;
                    delayTimeCnt = 0;
                }
            } else {
                if (delayTimeCnt >= C_delayTimeCntMax2) {
                    disableLableUpdate = false;
                    delayTimeCnt = 0;
                }
            }
            // The buttons are enabled on the next tick, in the branch below.
            if (disableLableUpdate == false) {
                requestToEnableButton = true;
            }
        } else {

            if (requestToEnableButton) {
                progressDialog.hide();
                enableButtons(true);
                requestToEnableButton = false;
            }

            // The title becomes the word module followed by the remapped grid number. Example:
            // module 4 for rowNum 1, colNum 0 in a 3 by 3 grid.
            String module_index = winderIndexHandler(rowNum, colNum, WinderSettingContent.numberOfRows, WinderSettingContent.numberOfColumns) + "";
            String moduleTitle = "module " + module_index;
            titleBarTextView.setText(moduleTitle);

            updateLabelText_programName(WinderMessage.programName_Message, 1);
            updateLabelText_programTPD(WinderMessage.programTPD_Message, 1);
            updateLabelText_programDirection(WinderMessage.programDirection_Message, 1);
            updateLabelText_programDelay(WinderMessage.programDelay_Message, 1);
            updateLabelText_winderStatus(WinderMessage.winderStatus_Message, 1);
            if (WinderMessage.winderStatus_Message == Message.C_onOffStringArray[1]) {
                updateLabelText_remainingTime(WinderMessage.remainingTime_Message, 1);
                updateLabelText_currentTPD(WinderMessage.currentTPD_Message, 1);
                updateLabelText_currentDirection(WinderMessage.currentDirection_Message, 1);
                // Paused: the rotation direction goes to the pause line and the current direction
                // text goes to the fourth line with the 4b prefix.
                if (WinderMessage.winderPlayPause_Message == Message.C_playPauseStringArray[0]) {
                    updateLabelText_DirectionOfRotation(WinderMessage.directionOfRotation_Message, 1, true);
                    updateLabelText_currentDirection2(WinderMessage.currentDirection_Message, 1);
                } else {
                    updateLabelText_DirectionOfRotation(WinderMessage.directionOfRotation_Message, 1, false);
                }
            } else {
                partB_text2_textView.setText("");
                partB_text3_textView.setText("");
                partB_text4_textView.setText("");
                partB_text5_textView.setText("");
            }

        }


    }

    /**
     * Pulls every setting from WinderSettingContent into winderSetting, field by field, then
     * writes the same fields back.
     */
    public void updateWinderSetting() {
        winderSetting.winderName = WinderSettingContent.winderName;
        winderSetting.rotationProgramName = WinderSettingContent.rotationProgramName;
        winderSetting.tpd = WinderSettingContent.tpd;
        winderSetting.direction = WinderSettingContent.direction;
        winderSetting.delay = WinderSettingContent.delay;
        winderSetting.passCode = WinderSettingContent.passCode;
        winderSetting.statusLightControl_maxLightIntensityFlag = WinderSettingContent.statusLightControl_maxLightIntensityFlag;
        winderSetting.statusLightControl_minLightIntensityFlag = WinderSettingContent.statusLightControl_minLightIntensityFlag;
        winderSetting.statusLightControl_StatusControl = WinderSettingContent.statusLightControl_StatusControl;
        winderSetting.statusLightControl_LightMode = WinderSettingContent.statusLightControl_LightMode;
        winderSetting.statusLightControl_FlashingPeriod = WinderSettingContent.statusLightControl_FlashingPeriod;
        winderSetting.rotatingSpeeedControl_Speed = WinderSettingContent.rotatingSpeeedControl_Speed;
        winderSetting.programDuration = WinderSettingContent.programDuration;
        winderSetting.turnsPerCycle = WinderSettingContent.turnsPerCycle;
        winderSetting.cyclePausingTime = WinderSettingContent.cyclePausingTime;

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

    /**
     * Only the battery-low code counts. While it persists, each call flips
     * showErrorUIBarButtonItem_Flag, because the counter is reset to 0 whenever it reaches 1, so
     * the flag runs false, true, false and so on. Any other code leaves the flag as it is.
     */
    public void checkWinderError(int error) {
        if (error == BluetoothRxBuffer.C_getWinderStatus_Error_BatteryLow) {
            requestToShowUIBarButtonItem = true;
        } else {
            requestToShowUIBarButtonItem = false;
            actPressedPlayPause(false);
        }

        if (requestToShowUIBarButtonItem) {
            showErrorUIBarButtonItem_Cnt++;
            if (showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                actPressedPlayPause(true);
                showErrorUIBarButtonItem_Flag = false;
                showErrorUIBarButtonItem_Cnt = 0;
            } else if (!showErrorUIBarButtonItem_Flag && showErrorUIBarButtonItem_Cnt == 1) {
                actPressedPlayPause(false);
                showErrorUIBarButtonItem_Flag = true;
                showErrorUIBarButtonItem_Cnt = 0;
            }
        }
    }


    // when BLE services are discovered in onServicesDiscovered
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Only logs the UUID of each service and characteristic. A null list returns at once.
        if (gattServices == null) return;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            Log.d("DEBUG", "Service discovered: " + gattService.getUuid().toString());
            final List<BluetoothGattCharacteristic> gattCharacteristics =
                    new ArrayList<BluetoothGattCharacteristic>();
            // Loops through available Characteristics.
            for (final BluetoothGattCharacteristic gattCharacteristic :
                    gattService.getCharacteristics()) {
                Log.d("DEBUG", "Characteristic discovered for service: " + gattCharacteristic.getUuid().toString());
            }
        }
    }

    private void broadcastUpdate(String ACTION_DATA_AVAILABLE, BluetoothGattCharacteristic characteristic) {
        System.out.println(characteristic.getUuid());
    }

    /**
     * The system back key does nothing. Leaving goes through the toolbar back button, which first
     * releases the link or the connection.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Copies exactly the first ten stored programs, so a stored list must hold at least ten. When
     * nothing is stored, it creates ten defaults, Watch0 to Watch9 with TPD 100 to 1000 in steps
     * of 100, bidirectional with delay 0, and saves them.
     */
    public void initWinderPrograms() {
        Log.d("DEBUG", "after modification 2");
        {
            if (Utils.loadWinderPrograms(getApplicationContext()) != null && Utils.loadWinderPrograms(getApplicationContext()).size() != 0) {
                ArrayList<WinderProgram> winderPrograms_temp;
                winderPrograms_temp = Utils.loadWinderPrograms(getApplicationContext());

                Log.d("DEBUG", "not nil");
                winderPrograms.clear();
                for (int i = 0; i < 10; i++) {
                    Log.d("DEBUG", "---");
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).rotationProgramName);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).tpd);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).direction);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).delay);
                    winderPrograms.add(winderPrograms_temp.get(i));
                }
                // This second pass only logs the same ten entries.
                for (int i = 0; i < 10; i++) {
                    Log.d("DEBUG", "---");
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).rotationProgramName);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).tpd);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).direction);
                    Log.d("DEBUG", "" + winderPrograms_temp.get(i).delay);
                }
            } else {
                Log.d("DEBUG", "is nil");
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

    }

    /**
     * Binds the nine status labels. It must run before any label helper or setupTextViewTextSize.
     */
    public void createTextView() {
        partA_text1_textView = (TextView) findViewById(R.id.single_winder_control2_part_A_text_1);
        partA_text2_textView = (TextView) findViewById(R.id.single_winder_control2_part_A_text_2);
        partA_text3_textView = (TextView) findViewById(R.id.single_winder_control2_part_A_text_3);
        partA_text4_textView = (TextView) findViewById(R.id.single_winder_control2_part_A_text_4);
        partB_text1_textView = (TextView) findViewById(R.id.single_winder_control2_part_B_text_1);
        partB_text2_textView = (TextView) findViewById(R.id.single_winder_control2_part_B_text_2);
        partB_text3_textView = (TextView) findViewById(R.id.single_winder_control2_part_B_text_3);
        partB_text4_textView = (TextView) findViewById(R.id.single_winder_control2_part_B_text_4);
        partB_text5_textView = (TextView) findViewById(R.id.single_winder_control2_part_B_text_5);
    }

    public void setupTextViewTextSize() {
        partA_text1_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partA_text2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partA_text3_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partA_text4_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partB_text1_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partB_text2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partB_text3_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partB_text4_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
        partB_text5_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_labelTextSize));
    }

    /**
     * The first line of each part shows the loading message until data arrives; the other lines
     * start empty.
     */
    public void setOpeningTextView() {
        partA_text1_textView.setText(getResources().getString(R.string.System_Message_1));
        partA_text2_textView.setText("");
        partA_text3_textView.setText("");
        partA_text4_textView.setText("");
        partB_text1_textView.setText(getResources().getString(R.string.System_Message_1));
        partB_text2_textView.setText("");
        partB_text3_textView.setText("");
        partB_text4_textView.setText("");
        partB_text5_textView.setText("");
    }

    /**
     * Binds the nine command buttons and the two toolbar buttons. It must run before the listener,
     * alpha and text size calls in onCreate.
     */
    public void createButton() {
        startButton = (ImageButton) findViewById(R.id.single_winder_control2_start_button);
        startWithDelayButton = (ImageButton) findViewById(R.id.single_winder_control2_start_with_delay_button);
        stopButton = (ImageButton) findViewById(R.id.single_winder_control2_stop_button);
        passwordWarrantyButton = (ImageButton) findViewById(R.id.single_winder_control2_password_and_warranty_button);
        editRotationButton = (ImageButton) findViewById(R.id.single_winder_control2_edit_rotation_button);
        lightAndSpeedButton = (ImageButton) findViewById(R.id.single_winder_control2_light_and_speed_button);
        selectProgramsButton = (ImageButton) findViewById(R.id.single_winder_control2_select_program_button);
        editWinderNameButton = (ImageButton) findViewById(R.id.single_winder_control2_edit_winder_name_button);
        advanceSettingsButton = (ImageButton) findViewById(R.id.single_winder_control2_advance_settings_button);

        backButton = (Button) findViewById(R.id.singleWinderControl2_toolbar_back_button);
        aboutButton = (Button) findViewById(R.id.singleWinderControl2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_toolbar_buttonTextSize));
    }

    public void setAllButtonOnTouchListener() {
        startButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(startButton));
        startWithDelayButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(startWithDelayButton));
        stopButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(stopButton));
        passwordWarrantyButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(passwordWarrantyButton));
        editRotationButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(editRotationButton));
        lightAndSpeedButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(lightAndSpeedButton));
        selectProgramsButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(selectProgramsButton));
        editWinderNameButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(editWinderNameButton));
        advanceSettingsButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(advanceSettingsButton));
    }

    /**
     * The parameter shadows the field of the same name. Each command button checks isLoggedIn when
     * clicked: logged out opens the passcode screen, logged in sends the command or opens the
     * screen. In direct mode a screen is opened only after prepareToSwitchActivity, so it finds
     * current state in WinderSettingContent and BluetoothConnectionManager.
     */
    public void setAllButtonOnClickListener(boolean isFromMultiWinderControlActivity) {
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single master mode the start command goes to the winder itself. Otherwise a
                // target command carries the start code 1, then the selected row and column, each
                // as one byte.
                if (isLoggedIn) {
                    if (WinderSettingContent.isSingleMaster == true) {
                        BluetoothTxCommand.cmd_WinderStart(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                WinderSettingContent.isSingleMaster);
                    } else {
                        byte[] arg = new byte[]{C_winderControlStart, (byte) selectedRowIdx, (byte) selectedColIdx};
                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                arg);
                    }
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        startWithDelayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    //Start with Delay command
                    BluetoothTxCommand.cmd_WinderStartWithDelay(
                            bluetoothGatt,
                            bluetoothGattCharacteristic,
                            passcode,
                            WinderSettingContent.isSingleMaster);
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (WinderSettingContent.isSingleMaster == true) {
                        BluetoothTxCommand.cmd_WinderStop(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                WinderSettingContent.isSingleMaster);
                    } else {
                        // Uses the same target form as start, with the stop code 0.
                        byte[] arg = new byte[]{C_winderControlStop, (byte) selectedRowIdx, (byte) selectedColIdx};
                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                arg);
                    }
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        // In linked mode this button has no listener, so clicks do nothing.
        if (isFromMultiWinderControlActivity == false) {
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
        editRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (isFromMultiWinderControlActivity == false) {
                        prepareToSwitchActivity();
                    }
                    // Opened with request code 10, which onActivityResult only logs. The other
                    // screens use 11, 12 and 13, which it does not handle.
                    Intent editRotationScreen = new Intent(getApplicationContext(), EditRotationActivity2.class);
                    startActivityForResult(editRotationScreen, 10);
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        lightAndSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (isFromMultiWinderControlActivity == false) {
                        prepareToSwitchActivity();
                    }
                    Intent lightAndSpeedScreen = new Intent(getApplicationContext(), LightAndSpeedActivity2.class);
                    startActivityForResult(lightAndSpeedScreen, 13);
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        selectProgramsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (isFromMultiWinderControlActivity == false) {
                        prepareToSwitchActivity();
                    }
                    Intent selectProgramsScreen = new Intent(getApplicationContext(), SelectProgramsActivity2.class);
                    startActivityForResult(selectProgramsScreen, 12);
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        if (isFromMultiWinderControlActivity == false) {
            editWinderNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn) {
                        if (isFromMultiWinderControlActivity == false) {
                            prepareToSwitchActivity();
                        }
                        // The rename screen receives winderSetting and returns the new name under
                        // request code 16.
                        Intent editWinderNameScreen = new Intent(getApplicationContext(), EditWinderNameActivity2.class);
                        editWinderNameScreen.putExtra("winderSetting", winderSetting);
                        editWinderNameScreen.putExtra("parentVC", "From_Activity_MultiWinderControlActivity");
                        startActivityForResult(editWinderNameScreen, 16);
                    } else {
                        intentToPasscodeActivity();
                    }
                }
            });
        }

        advanceSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (isFromMultiWinderControlActivity == false) {
                        prepareToSwitchActivity();
                    }
                    Intent advanceSettingsScreen = new Intent(getApplicationContext(), AdvanceSettingsActivity2.class);
                    startActivityForResult(advanceSettingsScreen, 11);
                } else {
                    intentToPasscodeActivity();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnect is turned off first, so the disconnect that leaving causes does not
                // start a scan.
                requestToReconnect = false;
                if (isFromMultiWinderControlActivity) {
                    // Linked mode leaves the shared connection open. It releases the module on the
                    // winder, cancels any scan timeout and stops the timer before finishing.
                    BluetoothTxCommand.cmd_WinderReleaseLinkedModule(
                            bluetoothGatt,
                            bluetoothGattCharacteristic,
                            passcode);
                    if (handler5 != null)
                        handler5.removeCallbacksAndMessages(null);
                    disablePeriodicRunnable1();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                } else {
                    returnToBluetoothScanActivity();
                }
            }
        });
    }

    /**
     * Opens the passcode screen with request code 14 and passes the current winder and user
     * settings. A RESULT_OK from it logs the user in.
     */
    public void intentToPasscodeActivity() {
        if (isFromMultiWinderControlActivity == false) {
            prepareToSwitchActivity();
        }
        Intent passcode = new Intent(getApplicationContext(), PasscodeActivity2.class);
        passcode.putExtra("WinderSetting", winderSetting);
        passcode.putExtra("UserSetting", userSetting);
        passcode.putExtra("parentVC", "From_Activity_SingleWinderControlActivity");
        startActivityForResult(passcode, 14);
    }

    /**
     * Opens registration with request code 15. On return, the user setting is stored and its
     * passcode is sent to the winder.
     */
    public void intentToRegistrationActivity() {
        if (isFromMultiWinderControlActivity == false) {
            prepareToSwitchActivity();
        }
        Intent passWarranty = new Intent(getApplicationContext(), RegistrationActivity2.class);
        passWarranty.putExtra("userSetting", userSetting);
        passWarranty.putExtra("parentVC", "From_Activity_SingleWinderControlActivity");
        startActivityForResult(passWarranty, 15);
    }

    /**
     * Fields from bRxBuffer are skipped until a status packet has arrived. It builds winderSetting from
     * that packet and the saved fields, then copies it to WinderSettingContent. It also hands the
     * connection to BluetoothConnectionManager for the next screen.
     */
    public void prepareToSwitchActivity() {

        // This is the raw name, not the plain form the title shows. tpd stays 0 until a packet
        // reports one.
        winderSetting.winderName = winderName;
        if (bRxBuffer != null) {
            winderSetting.rotationProgramName = bRxBuffer.getWinderStatus_DeviceName();
        }
        winderSetting.tpd = Integer.toString(program_TPD);
        if (bRxBuffer != null) {
            winderSetting.direction = Integer.toString(bRxBuffer.getWinderStatus_DirectionMode());
            winderSetting.delay = Integer.toString(bRxBuffer.getWinderStatus_DelayInHour());
        }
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

        // These are static fields, so the next screen can read the connection without intent
        // extras. In linked mode they receive the connection borrowed in onCreate.
        BluetoothConnectionManager.bluetoothDevice = bluetoothDevice;
        BluetoothConnectionManager.bluetoothGatt = bluetoothGatt;
        BluetoothConnectionManager.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
        BluetoothConnectionManager.passcode = passcode;
    }

    /**
     * Acts on request codes 14 (passcode), 15 (registration) and 16 (rename); code 10 is only
     * logged. For 14 and 15, data must be present with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Log.d("DEBUG", "RESULT_OK");
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("DEBUG", "RESULT_CANCELED");
            }
        }
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Log.d("DEBUG", "RESULT_OK");
                // The returned passcode is sent to the winder, and the value cmd_WinderSetPasscode
                // returns becomes the passcode for later commands.
                parentVC = data.getStringExtra("parentVC");
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");

                savedPassCode = Integer.toString(userSetting.passcode);
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(
                        bluetoothGatt,
                        bluetoothGattCharacteristic,
                        passcode,
                        savedPassCode,
                        WinderSettingContent.isSingleMaster);
                // The login lasts for this activity only, because onCreate resets loginState in
                // storage each time the screen opens.
                isLoggedIn = true;
                enableButtons(true);
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("DEBUG", "RESULT_CANCELED");
            }
        } else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                // A rename is followed by a reconnect. The name is sent and the reconnect dialog
                // appears; six seconds later the connection is closed and a scan looks for the
                // device under its new advertised name. requestToReconnectDelayFlag keeps the
                // disconnect callback from reconnecting for ten seconds, so only this scheduled
                // reconnect runs.
                savedWinderName = ((WinderSetting) data.getSerializableExtra("winderSetting")).winderName;
                BluetoothTxCommand.cmd_WinderSetName(
                        bluetoothGatt,
                        bluetoothGattCharacteristic,
                        passcode,
                        savedWinderName,
                        WinderSettingContent.isSingleMaster,
                        1
                );

                requestToReconnect = true;
                backButton.setVisibility(View.INVISIBLE);
                enableButtons(false);
                progressDialog.hide();
                displayDialog(dialog, getResources().getString(R.string.System_Message_4));
                requestToReconnectDelayFlag = true;
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean callScan = true;
                        requestToReconnectHelper2(callScan);
                    }
                }, C_DELAY_Disconnect);
                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestToReconnectDelayFlag = false;
                    }
                }, C_DELAY_Reconnect);
            }

            if (resultCode == RESULT_CANCELED) {
                Log.d("DEBUG", "testing");
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                userSetting = (UserSetting) data.getSerializableExtra("userSetting");

                // Adds a new entry for this address or replaces the existing one, then saves the
                // whole list.
                int index = checkUserSettingArray();
                if (index == -1) {
                    userSettings.add(userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                } else {
                    userSettings.set(index, userSetting);
                    Utils.saveUserSettings(getApplicationContext(), userSettings);
                }
                savedPassCode = Integer.toString(userSetting.passcode);
                passcode = BluetoothTxCommand.cmd_WinderSetPasscode(
                        bluetoothGatt,
                        bluetoothGattCharacteristic,
                        passcode,
                        savedPassCode,
                        WinderSettingContent.isSingleMaster);
            }
        }
    }

    /**
     * Builds a dialog with the given theme, a transparent window background and the shared dialog
     * layout.
     */
    public static Dialog createDialog(Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Returns a new square dialog, hidden and not cancellable. Example: if Global.displayDensity
     * equals the display density, a screen 1080 px wide at density 3 gives 1080 / 12 = 90 dp,
     * which applyDimension turns into 270 px, a quarter of the width.
     */
    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth) {
        Dialog tempDialog = createDialog(this, R.style.Dialog);

        View RL_layout = tempDialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = RL_layout.getLayoutParams();

        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());

        RL_layout.setLayoutParams(params);

        tempDialog.hide();
        tempDialog.setCancelable(false);
        return tempDialog;
    }



    /**
     * Built the same way as createDialog under another name. onCreate calls the instance method of
     * the same name that takes a Dialog.
     */
    public static Dialog setProgressDialogTextView(Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Sized the same way as createDialogHelper; the result is used as the loading dialog.
     */
    public Dialog createProgressDialogHelper(Dialog dialog, int deviceScreenWidth) {
        Dialog tempDialog = createDialog(this, R.style.Dialog);

        View RL_layout = tempDialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = RL_layout.getLayoutParams();

        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());

        RL_layout.setLayoutParams(params);

        tempDialog.hide();
        tempDialog.setCancelable(false);
        return tempDialog;
    }

    /**
     * Sets the message and text size on textView_1 of the dialog layout and shows the dialog. It
     * must run on the UI thread, which is why its callers wrap it in runOnUiThread.
     */
    public void displayDialog(Dialog tempDialog, String text) {
        TextView textViewDialogHeader = (TextView) tempDialog.findViewById(R.id.textView_1);
        textViewDialogHeader.setText(text);
        textViewDialogHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_dialog_textSize));
        tempDialog.show();
    }

    /**
     * Works exactly like displayDialog: it shows the dialog as well as setting its text.
     */
    public void setProgressDialogTextView(Dialog tempDialog, String text) {
        TextView textViewDialogHeader = (TextView) tempDialog.findViewById(R.id.textView_1);
        textViewDialogHeader.setText(text);
        textViewDialogHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.singleWinderControl2_dialog_textSize));
        tempDialog.show();
    }

    public void resizeLabelText() {
    }

    public void setupAllButtonTextSize() {
    }

    /**
     * Maps module numbers 1 to 32 to icons winder_1 to winder_32. Any other number, including 0 or
     * a negative one, keeps winder_1.
     */
    public int getWinderIconPath(int imageNum) {
        int winderIconPath = R.drawable.winder_1;
        switch (imageNum) {
            case 1:
                winderIconPath = R.drawable.winder_1;
                break;
            case 2:
                winderIconPath = R.drawable.winder_2;
                break;
            case 3:
                winderIconPath = R.drawable.winder_3;
                break;
            case 4:
                winderIconPath = R.drawable.winder_4;
                break;
            case 5:
                winderIconPath = R.drawable.winder_5;
                break;
            case 6:
                winderIconPath = R.drawable.winder_6;
                break;
            case 7:
                winderIconPath = R.drawable.winder_7;
                break;
            case 8:
                winderIconPath = R.drawable.winder_8;
                break;
            case 9:
                winderIconPath = R.drawable.winder_9;
                break;
            case 10:
                winderIconPath = R.drawable.winder_10;
                break;
            case 11:
                winderIconPath = R.drawable.winder_11;
                break;
            case 12:
                winderIconPath = R.drawable.winder_12;
                break;
            case 13:
                winderIconPath = R.drawable.winder_13;
                break;
            case 14:
                winderIconPath = R.drawable.winder_14;
                break;
            case 15:
                winderIconPath = R.drawable.winder_15;
                break;
            case 16:
                winderIconPath = R.drawable.winder_16;
                break;
            case 17:
                winderIconPath = R.drawable.winder_17;
                break;
            case 18:
                winderIconPath = R.drawable.winder_18;
                break;
            case 19:
                winderIconPath = R.drawable.winder_19;
                break;
            case 20:
                winderIconPath = R.drawable.winder_20;
                break;
            case 21:
                winderIconPath = R.drawable.winder_21;
                break;
            case 22:
                winderIconPath = R.drawable.winder_22;
                break;
            case 23:
                winderIconPath = R.drawable.winder_23;
                break;
            case 24:
                winderIconPath = R.drawable.winder_24;
                break;
            case 25:
                winderIconPath = R.drawable.winder_25;
                break;
            case 26:
                winderIconPath = R.drawable.winder_26;
                break;
            case 27:
                winderIconPath = R.drawable.winder_27;
                break;
            case 28:
                winderIconPath = R.drawable.winder_28;
                break;
            case 29:
                winderIconPath = R.drawable.winder_29;
                break;
            case 30:
                winderIconPath = R.drawable.winder_30;
                break;
            case 31:
                winderIconPath = R.drawable.winder_31;
                break;
            case 32:
                winderIconPath = R.drawable.winder_32;
                break;
            default:
                break;
        }
        return winderIconPath;
    }

    public void showMessageView() {
    }
}
