/*
 * Finds winders over Bluetooth LE, lists them in a grid, connects to the one the user taps, and
 * opens a single- or multi-winder control screen once the device sends its first notification.
 * enablePeriodicScanRunnable runs startScanning at once and then every 40 s. Each scan clears the
 * two device lists, runs the LE scanner for SCAN_PERIOD, and lets leScanCallback append the
 * devices whose names pass its checks. A tap stops scanning and opens a GATT connection whose
 * callbacks enable notifications and pick the next screen from isSingleMasterPictureCode. A 20 s
 * timeout shows a failure message and restarts scanning unless a connection cancels it first.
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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Handler fields are created while the activity is constructed, so they post to the main
 * looper. Runnables they post from the GATT callbacks therefore run on the UI thread.
 */
public class BluetoothScanActivity2 extends AppCompatActivity {
    BluetoothLeScanner btScanner;
    ImageView mainBackgroundImageView;
    Boolean btScanning = false;
    /**
     * Counts the devices accepted in the current scan. startScanning resets it to 0, and it is
     * read only in log lines.
     */
    int deviceIndex = 0;
    /**
     * Indexed by grid position, so it must stay in step with searchedWinderArrayList. Every append
     * in leScanCallback adds to both lists, and startScanning clears both.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    /**
     * The current connection. It is disconnected and closed before each rescan, on resume, on the
     * back button and in onActivityResult.
     */
    BluetoothGatt bluetoothGatt;
    GridView gridView;
    BluetoothGattCharacteristic btCharacteristic;
    BluetoothDevice btDevice;
    /**
     * mHandler ends each scan window after SCAN_PERIOD. handler4 and handler5 run the connection
     * timeout and the rescan that follows it. handler2 and handler3 delay the move to a control
     * screen.
     */
    private Handler mHandler = new Handler();
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    private Handler handler5 = new Handler();
    public BluetoothRxBuffer bRxBuffer;
    private Handler scanHandler;
    private Runnable periodicScanRunnable;
    /**
     * Grid labels, one per entry of devicesDiscovered. The click handlers read byte 12 of an entry
     * to choose the single or multi path.
     */
    public ArrayList<String> searchedWinderArrayList = new ArrayList<>();
    /**
     * Set at tap time from the picture code of the tapped entry. Read in onCharacteristicChanged
     * to pick the next screen.
     */
    boolean isSingleMasterPictureCode = false;
    /**
     * Inverted meaning: true hides the about page and false shows it (see showAboutPage).
     */
    boolean displayAboutPageflag = false;
    private LinearLayout linearLayout_aboutPage;

    Dialog dialog;
    /**
     * Static, so it is shared by every instance of this activity. It lets only the first
     * notification after a connection start a screen change, and it is reset to false in onCreate
     * and in the restart path of onResume.
     */
    private static boolean isDone = false;

    int selectedDevice = 0;

    /**
     * Milliseconds allowed for a connection before handler4 shows the failure message.
     */
    private static final long C_CONNECTION_TIMEOUT = 20000;
    /**
     * Milliseconds the failure message stays up before the dialog hides and periodic scanning
     * restarts.
     */
    private static final long C_DELAY_RESCAN_PERIOD = 2000;
    private static final long SCAN_PERIOD = 30000; // stops scanning after 30 seconds.
    private static final long X_SECOND_MULTIPLIER = 30;

    ImageButton scanButton;
    TextView scanButtonTextView;
    Button backButton;
    Button aboutButton;

    /**
     * Dims the button and its label to 20% and blocks taps. Called when a scan starts and when a
     * connection begins.
     */
    private void disableScanButton()
    {
        scanButton.setAlpha(0.2f);
        scanButton.setEnabled(false);
        scanButtonTextView.setAlpha(0.2f);
    }
    /**
     * Called when a scan window ends (from mHandler) and in the restart path of onResume.
     */
    private void enableScanButton()
    {
        scanButton.setAlpha(1.0f);
        scanButton.setEnabled(true);
        scanButtonTextView.setAlpha(1.0f);
    }

    /**
     * Accepts two kinds of advertisers: the name Constants.C_WinderNameException without a
     * checksum, and any 14-character name whose last byte matches a checksum of the first 13.
     * Repeats are detected by name, not address, so two devices with the same name show as one
     * entry.
     */
    private ScanCallback leScanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, final ScanResult result)
        {
            boolean existed = false;
            ScanRecord leScanRecord = result.getScanRecord();
            // Name from the advertisement payload. It may be null, and it is used below as the
            // displayed name when it is longer than 12 bytes.
            String tempDevName = leScanRecord.getDeviceName();
            Log.d("DEBUG", "tempDevName: " + tempDevName);

            if(result.getDevice().getName() != null && result.getDevice().getName().equals(Constants.C_WinderNameException))
            {
                existed = false;
                // A linear search over the names collected so far. Devices advertise repeatedly,
                // so without it each one would be added many times.
                for(int i = 0; i < devicesDiscovered.size(); i++)
                {
                    if(result.getDevice().getName().compareTo(devicesDiscovered.get(i).getName()) == 0)
                    {
                        existed = true;
                        Log.d("DEBUG", "[Already Exist] " + "Device Name: " + result.getDevice().getName() + " rssi: " +
                                result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");
                    }
                }

                if(!existed)
                {
                    devicesDiscovered.add(result.getDevice());
                    // Both lists grow together here, keeping grid positions valid as indices into
                    // devicesDiscovered.
                    deviceIndex += 1;

                    searchedWinderArrayList.add(result.getDevice().getName());
                    setAdapterAndInvalidateView();
                }
            }
            else if(result.getDevice().getName() != null && ((result.getDevice().getName().length() == 14)))
            {
                // Names of exactly 14 characters are checked against the checksum before being
                // accepted.
                existed = false;
                for(int i = 0; i < devicesDiscovered.size(); i++) {
                    if (result.getDevice().getName().compareTo(devicesDiscovered.get(i).getName()) == 0){
                        existed = true;
                        Log.d("DEBUG", "[Already Exist] " + "Device Name: " + result.getDevice().getName() + " rssi: " +
                                result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");
                    }
                }

                if(!existed)
                {
                    // Converted with the platform default charset. Indices 12 and 13 below assume
                    // one byte per character, as for ASCII names.
                    byte[] tempByteArray = result.getDevice().getName().getBytes();
                    Log.d("DEBUG", "test: " + result.getDevice().getName());
                    // This character copy feeds only the log line inside the loop.
                    char[] tempIntArray = new char[result.getDevice().getName().length()];

                    for(int i=0; i< tempIntArray.length; i++){
                        tempIntArray[i] = result.getDevice().getName().charAt(i);
                        Log.d("DEBUG", "tempIntArray[" + i + "]: " + tempIntArray[i]);
                    }

                    //  crc8 check over the first 13 bytes; byte 13 carries the expected value.
                    byte[] tempByteArray2 = new byte[13];
                    byte crc8Result = 0; // computed crc8 value.
                    for(int j=0; j<tempByteArray2.length; j++)
                    {
                        tempByteArray2[j] = tempByteArray[j];
                    }

                    // The checksum covers bytes 0 to 12 only. Byte 13 holds the value it must
                    // equal.
                    crc8Result = (byte) CRC8.calculateCRC(tempByteArray2);
                    // Clearing the top bit keeps the result in 0..127, and a result of 0 becomes
                    // 1. For example, a CRC of 0xC5 masks to 0x45, while 0x80 masks to 0 and is
                    // then set to 1.
                    crc8Result = (byte)(crc8Result & 0x7f);
                    if(crc8Result == 0)
                    {
                        crc8Result = 1;
                    }

                    // For example, a masked result of 0x45 accepts the name only if its 14th
                    // character is 'E' (0x45).
                    if(crc8Result == tempByteArray[13])
                    {
                        Log.d("DEBUG", "[match] " + "b[13]: " + tempByteArray[13] + " crc8Result: " + crc8Result);
                        Log.d("DEBUG", "[match] result: " + Arrays.toString(tempByteArray));
                        Log.d("DEBUG", "[match] Index: " + deviceIndex + ", " +
                                "Device Name: " + result.getDevice().getName() + " rssi: " +
                                result.getRssi() + " Address: " + result.getDevice().getAddress() + "\n");

                        // Appended in the same step as searchedWinderArrayList below so that grid
                        // positions map to devices.
                        devicesDiscovered.add(result.getDevice());
                        deviceIndex += 1;

                        // Adds the name from the scan record when it has at least 13 bytes, else
                        // the device name. Click handlers
                        // read byte 12 of this string, and the control activities receive it as
                        // winderName. It must be appended together with devicesDiscovered so that
                        // both lists share indices.
                        searchedWinderArrayList.add((tempDevName != null && tempDevName.getBytes().length > 12) ? tempDevName : result.getDevice().getName());
                        // Rebuilds the grid so that the new entry appears during the scan.
                        setAdapterAndInvalidateView();
                    }
                    else
                    {
                        // A rejected name is only logged. It is not stored, so each later
                        // advertisement from that device is checked again.
                        Log.d("DEBUG", "[mismatch] " + "b[13]: " + tempByteArray[13] + " crc8Result: " + crc8Result);
                        Log.d("DEBUG", "[mismatch] result: " + Arrays.toString(tempByteArray));
                        Log.d("DEBUG", "[mismatch] Index: " + deviceIndex + ", " +
                                "Device Name: " +result.getDevice().getName() + " rssi: " +
                                result.getRssi() + "\n");
                    }
                }
            }
        }
    };

    /**
     * Reapplies the system UI flags each time the window regains focus, since dialogs and other
     * activities can reset them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    /**
     * Closes any leftover connection on each resume. The full setup runs again only when
     * Global.requestToRestartActivity is set; that path repeats most of onCreate but installs its
     * own scan-button listener and skips the about page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(bluetoothGatt != null){
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        // The flag is cleared at once so that this setup runs once per request.
        if(true == Global.requestToRestartActivity)
        {
            if(bluetoothGatt != null){
                // System hasn't disconnected from connecting device yet, pour salt in it.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            Global.requestToRestartActivity = false;
            // Hides the connection dialog left from the previous attempt, then re-enables
            // scanning.
            dialog.hide();
            enableScanButton();

            Utils.setSystemUiVisibility(getWindow());
            // Passes the device's Settings.Secure ANDROID_ID to Utils.
            Utils.setAndroidUUID(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            // Reset so that the next connection can trigger a screen change.
            isDone = false;

            int deviceScreenHeight = Utils.getScreenHeight();
            int deviceScreenWidth = Utils.getScreenWidth();

            Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
            Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);


            // Initializes Bluetooth adapter.
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            btAdapter = btManager.getAdapter();
            btScanner = btAdapter.getBluetoothLeScanner();

            // Asks the user to turn Bluetooth on, with request code 1. onActivityResult handles
            // the reply.
            if (btAdapter != null && !btAdapter.isEnabled())
            {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }

// This Android device needs to ask for location permission to use the Bluetooth library.
            if(this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Explains the request first; the system permission prompt opens only when this
                // dialog is dismissed, and it cannot be cancelled without pressing OK.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect peripherals.");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }

// Layout management.
            Toolbar toolbar = (Toolbar) findViewById(R.id.bluetoothScan_toolbar);
            toolbar.setTitle("");
            // Set the toolbar as the application bar
            setSupportActionBar(toolbar);
            TextView toolbarTextView = (TextView) findViewById(R.id.bluetoothScan_toolbar_title);
            toolbarTextView.setText("Winder List");

            scanButton = (ImageButton) findViewById(R.id.bluetoothScan_scan_button);
            // Unlike the onCreate listener, this one also closes any GATT connection before
            // restarting periodic scanning.
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bluetoothGatt != null){
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                    }

                    disablePeriodicScanRunnable();
                    enablePeriodicScanRunnable();

                }
            });
            // Stays disabled until the first scan window ends.
            disableScanButton();

            gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(new BluetoothScanActivityImageAdapter2(BluetoothScanActivity2.this,deviceScreenWidth,searchedWinderArrayList));

            // Reads the tapped entry's picture code (the exception name counts as code 1) to set
            // isSingleMasterPictureCode before connecting.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int selectedPosition, long arg3) {

                    Log.d("DEBUG","Clicked position = " + selectedPosition);

                    byte[] tempByte = searchedWinderArrayList.get(selectedPosition).getBytes();
                    byte tempImageIdx;
                    boolean tempBool = searchedWinderArrayList.get(selectedPosition).equals(Constants.C_WinderNameException);
                    if(tempBool)
                    {
                        tempImageIdx = 1;
                        Log.d("DEBUG","tempImageIdx: " + tempImageIdx);
                    }
                    else
                    {
                        // The 13th byte of the name is taken as the picture code.
                        tempImageIdx = tempByte[12];
                        Log.d("DEBUG","tempByte[12]: " + tempByte[12]);
                        Log.d("DEBUG","(int)(tempByte[12]): " + (int)(tempByte[12]));
                        Log.d("DEBUG","tempImageIdx: " + tempImageIdx);
                    }

                    isSingleMasterPictureCode = false;
                    if((char)tempImageIdx == Constants.C_SingleHeadWinderPictureCode)
                    {
                        isSingleMasterPictureCode = true;
                    }

                    selectedDevice = selectedPosition;
                    connectToDeviceSelected(selectedDevice);
                }
            });

            // Replaces the dialog field with a newly created, hidden dialog.
            dialog = createDialogHelper(dialog, deviceScreenWidth);

            // Starts the first scan at once and schedules the next ones.
            enablePeriodicScanRunnable();

        }
    }

    /**
     * Assigns the button fields. It must run before setAllButtonOnClickListener, which
     * dereferences them.
     */
    public void creatButton()
    {
        scanButton = (ImageButton) findViewById(R.id.bluetoothScan_scan_button);
        backButton = (Button) findViewById(R.id.bluetoothScan_toolbar_back_button);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_toolbar_buttonTextSize));
        aboutButton = (Button) findViewById(R.id.bluetoothScan_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_toolbar_buttonTextSize));
    }

    /**
     * Installs the scan, about and back listeners used after onCreate.
     */
    public void setAllButtonOnClickListener()
    {
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                disablePeriodicScanRunnable(); // cancel pending auto scan to prevent conflicts when manually pressing the button
                enablePeriodicScanRunnable();

            }
        });

        // Flips the flag and redraws, so each press switches between showing and hiding the about
        // page.
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        // The back button is the way out of this screen, since onBackPressed is overridden to do
        // nothing. It returns RESULT_CANCELED to the caller.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the next automatic scan before finishing so that no scan is posted for a
                // closed activity.
                disablePeriodicScanRunnable(); // cancel pending auto scan
                if(bluetoothGatt != null){
                    // System hasn't disconnected from connecting device yet, pour salt in it.
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }

                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();

            }
        });
    }

    /**
     * The parameter shadows the field of the same name. Callers pass the field's current value.
     */
    public void showAboutPage(boolean displayAboutPageflag)
    {
        // true means hide about page, invoke if about button is pressed and about page is being displayed.
        if(displayAboutPageflag)
        {
            // Changes the button glyph to show which state comes next.
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else // false means show about page, invoke if about button is pressed and about page is not being displayed.
        {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the contact and version labels. Tapping a contact label hands the action to a Utils
     * helper with the application context.
     */
    public void setupAboutPage()
    {
        TextView textView_email_heading = findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_email = findViewById(R.id.textView_email);
        textView_email.setText("inquiry@company.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView_phone_heading = findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_phone = findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0000");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView textView_website_heading = findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_website = findViewById(R.id.textView_website);
        textView_website.setText("COMPANY.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        TextView textView_version = findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_serial_number = findViewById(R.id.textView_serial_number);
        // Joins the two static values after a "0x" prefix. It shows whatever WinderSettingContent
        // holds when this runs.
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_firmware_version = findViewById(R.id.textView_firmware_version);
        // Shows the firmware version string held in WinderMessage.
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * The order matters: the display density must be stored before createDialogHelper uses it, and
     * linearLayout_aboutPage must be found before showAboutPage uses it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_scan3);

        isSingleMasterPictureCode = false;

        // The result of this first call is discarded; the next line reads the density.
        getResources().getDisplayMetrics();
        // Stored globally; createDialogHelper divides by it to size the dialog.
        Global.displayDensity = getResources().getDisplayMetrics().density;

        Utils.setSystemUiVisibility(getWindow());
        Utils.setAndroidUUID(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Clears the static guard so that this activity can move to a control screen after its
        // first connection.
        isDone = false;

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Set background image.
        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_bluetooth_scan_background_image_view);
        // Loads the background into the view, scaled with fit and centerCrop, with no fade on
        // load.
        Picasso.get()
                .load(R.drawable.background_2)
                .placeholder(R.drawable.background_2)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);



        // Initializes Bluetooth adapter.
        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        // The same enable request as in onResume, with request code 1.
        if (btAdapter != null && !btAdapter.isEnabled())
        {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }

// This Android device needs to ask for location permission to use the Bluetooth library.
        if(this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect peripherals.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            });
            builder.show();
        }

// Layout management.
        Toolbar toolbar = (Toolbar) findViewById(R.id.bluetoothScan_toolbar);
        toolbar.setTitle("");
        // Set the toolbar as the application bar
        setSupportActionBar(toolbar);
        TextView toolbarTextView = (TextView) findViewById(R.id.bluetoothScan_toolbar_title);
        toolbarTextView.setText("Winder List");
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_toolbar_labelTextSize));

        scanButtonTextView = (TextView) findViewById(R.id.bluetoothScan_scan_text_view);
        scanButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_dialog_textSize));

        // creatButton must come first because setAllButtonOnClickListener uses the fields it
        // assigns.
        creatButton();
        setAllButtonOnClickListener();

        // Dimmed and disabled until the first scan window ends.
        disableScanButton();

        gridView = (GridView) findViewById(R.id.gridView1);
        // The adapter holds a reference to searchedWinderArrayList, and the grid is refreshed
        // whenever that list changes.
        gridView.setAdapter(new BluetoothScanActivityImageAdapter2(BluetoothScanActivity2.this, deviceScreenWidth, searchedWinderArrayList));

        // Same selection logic as the listener installed in onResume: read the picture code, set
        // isSingleMasterPictureCode, then connect.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int selectedPos, long l)
            {
                Log.d("DEBUG","Clicked position = " + selectedPos);

                byte[] tempByte = searchedWinderArrayList.get(selectedPos).getBytes();
                byte tempImageIdx;
                boolean tempBool = searchedWinderArrayList.get(selectedPos).equals(Constants.C_WinderNameException);
                if(tempBool)
                {
                    tempImageIdx = 1;
                    Log.d("DEBUG","tempImageIdx: " + tempImageIdx);
                }
                else
                {
                    tempImageIdx = tempByte[12];
                    Log.d("DEBUG","tempByte[12]: " + tempByte[12]);
                    Log.d("DEBUG","(int)(tempByte[12]): " + (int)(tempByte[12]));
                    Log.d("DEBUG","tempImageIdx: " + tempImageIdx);

                }

                isSingleMasterPictureCode = false;

                if((char)tempImageIdx == Constants.C_SingleHeadWinderPictureCode)
                {
                    isSingleMasterPictureCode = true;
                }

                selectedDevice = selectedPos;
                connectToDeviceSelected(selectedDevice);
            }
        });

        // Must follow the density assignment above, because the dialog size divides by
        // Global.displayDensity.
        dialog = createDialogHelper(dialog, deviceScreenWidth);
        setupAboutPage();
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.bluetoothScan_linearLayout_about);

        // Init aboutButton pressed state
        displayAboutPageflag = true;
        // Passing true hides the about page, and the next line removes the button, so the page
        // stays hidden on this path.
        showAboutPage(displayAboutPageflag);
        // Hide about button after unveiling the about page.
        aboutButton.setVisibility(View.GONE);

        // The first scan starts at the end of onCreate, after the grid and dialog exist.
        enablePeriodicScanRunnable();
    }

    /**
     * The incoming tDialog value is ignored and replaced. The square view's side is
     * width/(density*4) dp, which applyDimension turns back into width/4 pixels. For example,
     * width 1080 and density 3 give 90 dp, which is 270 px.
     */
    public Dialog createDialogHelper(Dialog tDialog, int width)
    {
        tDialog = createDialog(this, R.style.Dialog);
        final View view = tDialog.findViewById(R.id.dialog_ll);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) width/(Global.displayDensity*4),getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) width/(Global.displayDensity*4),getResources().getDisplayMetrics());
        view.setLayoutParams(params);

        // Kept hidden until displayDialog. It is not cancelable, so the user cannot dismiss it
        // while a connection is in progress.
        tDialog.hide();
        tDialog.setCancelable(false);

        return tDialog;
    }

    /**
     * Must run on the UI thread; the GATT callback reaches it through runOnUiThread.
     */
    public void displayDialog(Dialog tDialog, String msg_str)
    {
        TextView textView = (TextView) tDialog.findViewById(R.id.textView_1);
        textView.setText(msg_str);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_dialog_textSize));
        tDialog.show();
    }

    /**
     * show() runs before the content is set, and a BadTokenException from a window that cannot be
     * shown is caught and ignored. The dialog is returned either way.
     */
    public static Dialog createDialog(Context context, int theme)
    {
        Dialog dialog = new Dialog(context, theme);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        // The transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);

        return dialog;
    }

    /**
     * Each call makes a new Handler and runs startScanning at once, on the calling thread. The
     * scan listeners call disablePeriodicScanRunnable first, so only one repeat chain is left
     * pending.
     */
    public void enablePeriodicScanRunnable()
    {
        scanHandler = new Handler();
        periodicScanRunnable = new Runnable() {
            @Override
            public void run() {
                startScanning();
                // Re-posts itself every 40 s. With a 30 s scan window, this leaves a 10 s pause
                // between scans.
                scanHandler.postDelayed(periodicScanRunnable, 40000); // rescan every 40 seconds.
            }
        };
        // Trigger the periodic scan runnable:
        periodicScanRunnable.run();
    }

    /**
     * scanHandler is set to null here; a call while it is already null does nothing.
     */
    public void disablePeriodicScanRunnable()
    {
        if (scanHandler == null) {
            return;
        }
        // Removes only the pending repeat. A scan already running, and the mHandler stop posted
        // with it, still go ahead.
        scanHandler.removeCallbacks(periodicScanRunnable);
        scanHandler = null;
    }

    /**
     * Builds a new adapter over the same list each time instead of notifying the existing one.
     */
    public void setAdapterAndInvalidateView()
    {
        gridView.setAdapter(new BluetoothScanActivityImageAdapter2(BluetoothScanActivity2.this, Utils.getScreenWidth(), searchedWinderArrayList));
        gridView.invalidateViews();
    }

    /**
     * Starts a fresh scan window. It closes any connection, empties both lists so grid positions
     * start again at 0, starts the scanner off the UI thread, and schedules the stop after
     * SCAN_PERIOD.
     */
    public void startScanning()
    {
        Log.d("DEBUG", "start scanning");
        disableScanButton();

            if(bluetoothGatt != null){
                // System hasn't disconnected from connecting device yet, pour salt in it.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }

            btScanning = true;
            deviceIndex = 0;
            // Both lists are cleared together to keep their indices aligned.
            devicesDiscovered.clear();

            searchedWinderArrayList.clear();

            gridView.setAdapter(new BluetoothScanActivityImageAdapter2(BluetoothScanActivity2.this, Utils.getScreenWidth(),searchedWinderArrayList));
            gridView.invalidateViews();

            // Fetched again on each scan. getBluetoothLeScanner returns null while Bluetooth is
            // off, so a scanner becomes available once the adapter is on.
            btScanner = btAdapter.getBluetoothLeScanner();
            final BluetoothLeScanner scanner = btScanner;
            // AsyncTask.execute uses the serial executor, so this start and the stop posted by
            // stopScanning run in the order they were queued.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (scanner != null) {
                        scanner.startScan(leScanCallback);
                    }
                }
            });

            // Ends the window after 30 s: the scan button comes back and the scanner stops. This
            // callback is never removed, so it also runs after a tap has started a connection.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableScanButton();
                    stopScanning();
                }
            }, SCAN_PERIOD);


    }

    /**
     * Only queues the stop. The scanner may still report results until the background task runs.
     */
    public void stopScanning() {
        Log.d("DEBUG", "stopping scanning");

        btScanning = false;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the task runs, not when it is queued.
                if (btScanner != null) {
                    btScanner.stopScan(leScanCallback);
                }
            }
        });

    }

    // When a device is selected, connect to it
    public void connectToDeviceSelected(int device_index)
    {

        // Scanning stops before connecting, so the lists stay stable while selectedDevice indexes
        // them during the connection.
        Log.d("DEBUG", "Trying to connect to device at index: " + device_index);
        disableScanButton();
        stopScanning();
        disablePeriodicScanRunnable();

        // The connecting message stays up until the connection callback or the timeout replaces
        // it.
        displayDialog(dialog, getResources().getString(R.string.System_Message_3));

        // A direct connection (autoConnect false). Its events go to btleGattCallback.
        bluetoothGatt = devicesDiscovered.get(device_index).connectGatt(this, false, btleGattCallback);
        btDevice = devicesDiscovered.get(device_index);

        // After 20 s, shows the failure message, waits 2 s, hides the dialog and restarts periodic
        // scanning. onConnectionStateChange cancels this when the device connects.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                displayDialog(dialog, getResources().getString(R.string.System_Message_5));


                handler5.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.hide();
                        enablePeriodicScanRunnable();

                    }
                }, C_DELAY_RESCAN_PERIOD);

            }
        }, C_CONNECTION_TIMEOUT); //20000
    }

    /**
     * Disconnects but does not close; the next rescan, resume, back press or activity result
     * closes it.
     */
    public void disconnectDeviceSelected() {
        Log.d("DEBUG", "Disconnecting from device");
        bluetoothGatt.disconnect();
    }

    /**
     * These callbacks run off the UI thread. UI work is sent back through runOnUiThread or through
     * the Handlers, which post to the main looper.
     */
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            Log.d("DEBUG", "BluetoothScanActivity onCharacteristicChanged");
            // THIS IS THE DATA THAT SHOWS IN THE LOG. IT CAN BE HEX OR BYTE

            byte[] result = characteristic.getValue();
            Log.d("DEBUG", "result = " + Utils.byteArrayToHex(result));

            // The module position is parsed only for logging. The single or multi choice comes
            // from the picture code read at tap time.
            bRxBuffer = new BluetoothRxBuffer(result);

            bRxBuffer.getSharedData_ModulePosition();
            Log.d("DEBUG", "bRxBuffer.getSharedData_ModulePosition(): " + bRxBuffer.getSharedData_ModulePosition());
            Log.d("DEBUG", "BluetoothRxBuffer.C_ModulePosition_SingleMaster: " + (int) BluetoothRxBuffer.C_ModulePosition_SingleMaster);
            // If the connected device is not of Single-Header-Master type, just assume it's Multi-Header-Master.
            if(!isSingleMasterPictureCode)
            {
                // The first notification after a connection starts the screen change. Later ones
                // find isDone true and are ignored.
                if(!isDone)
                {
                    isDone = true;
                    WinderSettingContent.isSingleMaster = false;
                    // Turns notifications off before leaving, so no more values arrive for this
                    // connection.
                    setNotification(bluetoothGatt, false);
                    // After 1.5 s, hides the dialog, disconnects and opens the multi-winder
                    // screen.
                    handler2.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.hide();
                            disconnectDeviceSelected();
                            intentToMultiWinderControlActivity();
                        }
                    }, 1500);

                }
            }
            // If the connected device is of Single-Header-Master type, go to winderControlActivity.
            else
            {
                // The single-master path disconnects at once and again after the 1.5 s delay,
                // before opening the single-winder screen.
                if(!isDone)
                {
                    isDone = true;
                    // A static flag read by other classes of the app; it records which kind of
                    // master was chosen.
                    WinderSettingContent.isSingleMaster = true;

                    // Disconnect only when we determine the connected device is of Single Header Master type.
                    disconnectDeviceSelected();

                    handler3.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.hide();
                            disconnectDeviceSelected();
                            intentToSingleWinderControlActivity();
                        }
                    }, 1500);
                }
            }
        }

        // Handles only the connected and disconnected states; any other state is only logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("DEBUG", "[onConnectionStateChange]newState: " + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("DEBUG", "device connected.");

                    if(handler4 != null)
                    {
                        // Cancels the pending connection timeout, so the failure message and
                        // rescan do not follow a successful connection.
                        handler4.removeCallbacksAndMessages(null);
                    }

                    // The dialog is a view, so it is updated on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            displayDialog(dialog, getResources().getString(R.string.System_Message_2));

                        }
                    });
                    // Attempts to discover services after successful connection.
                    bluetoothGatt.discoverServices();


                    break;
                // A disconnect is only logged here; the dialog and scanning are not changed.
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("DEBUG", "device disconnected.");
                    break;
                default:
                    Log.d("DEBUG", "we encounterned an unknown state, uh oh.");
                    break;
            }


        }

        // Logs every service and characteristic, then, on success, enables notifications on the
        // response characteristic.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("DEBUG", "device services have been discovered.");
            displayGattServices(bluetoothGatt.getServices());

            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Log.d("DEBUG", "onServicesDiscovered ");
                // Keeps the callback's gatt object in the field used by the other methods.
                bluetoothGatt = gatt;
                btCharacteristic = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID).getCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID);

                // The screen change waits for a notification, and none can arrive until this write
                // turns notifications on.
                setNotification(bluetoothGatt, true);

            }
        }

        // The winderName extra is the grid label at selectedDevice, so searchedWinderArrayList
        // must not have been cleared since the tap.
        public void intentToSingleWinderControlActivity()
        {
            Log.d("DEBUG", "intentToSingleWinderControlActivity");

            Intent intent = new Intent(BluetoothScanActivity2.this, SingleWinderControlActivity2.class);
            intent.putExtra("parentVC", "From_Activity_BluetoothScanActivity");
            intent.putExtra("btDevice", btDevice);
            intent.putExtra("winderName",searchedWinderArrayList.get(selectedDevice));
            startActivity(intent);
        }

        // Same as the single path, but without the parentVC extra.
        public void intentToMultiWinderControlActivity()
        {

            Log.d("DEBUG", "intentToMultiWinderControlActivity");

            Intent intent = new Intent(BluetoothScanActivity2.this, MultiWinderControlActivity2.class);
            intent.putExtra("btDevice", btDevice);
            intent.putExtra("winderName",searchedWinderArrayList.get(selectedDevice));
            startActivity(intent);
        }

        // Two steps are needed: setCharacteristicNotification enables local delivery, and the
        // descriptor write tells the device. It returns silently if the service or characteristic
        // is missing.
        public void setNotification(BluetoothGatt gatt, boolean enabled) {
            // If enabled is true, turn on notifications. Else turn off notifications for the given characteristic
            BluetoothGattService RxService = gatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
            if (RxService == null) {
                Log.d("DEBUG", "BluetoothGattService Service not found!");
                return;
            }

            BluetoothGattCharacteristic TxChar_RESPONSE = RxService.getCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID);
            if (TxChar_RESPONSE == null) {
                Log.d("DEBUG", "BluetoothGattCharacteristic not found!");
                return;
            }
            gatt.setCharacteristicNotification(TxChar_RESPONSE, enabled);

            BluetoothGattDescriptor descriptor_RESPONSE = TxChar_RESPONSE.getDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID);
            // If you want to turn on (not just enable) the notification you need to write a descriptor
            if (enabled)
                descriptor_RESPONSE.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            else
                descriptor_RESPONSE.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

            // The write completes asynchronously, and its outcome is not handled in this callback.
            gatt.writeDescriptor(descriptor_RESPONSE);
        }

        // A successful read only prints the characteristic UUID through broadcastUpdate.
        @Override
        // When reading, we just need the result right away, so no notification issues and so on
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

    };

    /**
     * Logs the UUID of each service and characteristic; it changes no state.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.d("DEBUG", "Service discovered: " + uuid);

            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<BluetoothGattCharacteristic>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            // Loops through available Characteristics.
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                Log.d("DEBUG", "Characteristic discovered for service: " + uuid);

            }
        }
    }

    /**
     * The action argument is not used; only the UUID is printed to standard output.
     */
    private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        System.out.println(characteristic.getUuid () );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Closes any connection after each result, including the reply to the enable-Bluetooth request
     * (code 1). Scanning is not restarted here.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DEBUG", "BluetoothScanActivity onActivityResult");
        if(bluetoothGatt != null){
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

    }

}
