/*
 * Scans for Bluetooth LE peripherals whose 14-character advertised name ends in a CRC8 check byte,
 * and lists the accepted names in a grid. When one is tapped, it connects over GATT and picks a
 * control screen. A self-reposting runnable drives scanning: each pass starts a scan, stops it
 * after SCAN_PERIOD, and the next pass follows 40 s after the previous one started. The scan
 * callback appends to devicesDiscovered and searchedWinderArrayList together, so a grid position
 * indexes both. After connecting, services are discovered and notifications enabled. The first
 * notification's module position selects the single or multi screen, and the static isDone flag
 * lets only one launch happen.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The scanning, connection and dialog state lives in instance fields, so the UI-thread handlers
 * and the GATT callback below all read and write the same values.
 */
public class BluetoothScanActivity extends AppCompatActivity {

    //region Member Constants
    private static final long SCAN_PERIOD = 30000;
    private static final long X_SECOND_MULTIPLIER = 30;

    /**
     * Delay in ms between showing the connection-failed message and hiding the dialog to restart
     * periodic scanning.
     */
    private static final long C_DELAY_RESCAN_PERIOD = 2000;
    /**
     * Time in ms after connectGatt before the failure message is shown, unless
     * onConnectionStateChange reports a connection first and clears handler4.
     */
    private static final long C_CONNECTION_TIMEOUT = 20000;

    //endregion

    //region Data Members
    BluetoothManager btManager;
    /**
     * Adapter and scanner are fetched in onCreate and again on the restart path of onResume;
     * startScanning also refreshes btScanner before each scan.
     */
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    /**
     * The device being connected to; it is passed as the "btDevice" extra to the next screen.
     */
    BluetoothDevice btDevice;
    /**
     * Holds the connection from connectGatt, later replaced by the gatt handed to
     * onServicesDiscovered; disconnected and closed in onResume, startScanning, the restart scan
     * button and onActivityResult.
     */
    BluetoothGatt bluetoothGatt; //android bluetooth le communication.
    /**
     * Set in onServicesDiscovered from the service and write UUIDs in BluetoothUUID.
     */
    BluetoothGattCharacteristic btCharacteristic;
    /**
     * Rebuilt from each notification's bytes; its module position decides which control screen
     * opens.
     */
    public BluetoothRxBuffer bRxBuffer;
    /**
     * periodicScanRunnable reposts itself on scanHandler, so a non-null scanHandler means the
     * periodic chain is live.
     */
    private Runnable periodicScanRunnable;
    private Handler scanHandler;

    Button scanButton;
    Dialog dialog;
    /**
     * Grid position of the tapped item; the same index selects the device in devicesDiscovered and
     * the name in searchedWinderArrayList.
     */
    int selectedDevice = 0;
    /**
     * Set true when a scan starts and false when it stops.
     */
    Boolean btScanning = false;
    /**
     * Counts devices accepted in the current scan; reset to 0 at each scan start and used in log
     * output.
     */
    int deviceIndex = 0;
    /**
     * Kept in step with searchedWinderArrayList: both are cleared together and appended together,
     * so position i in one matches position i in the other.
     */
    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();
    //endregion

    //region Handlers
    private Handler mHandler = new Handler();
    /**
     * Each of these handlers carries a single delayed step: handler2 and handler3 open the multi
     * or single screen, handler4 holds the connection timeout, handler5 the rescan after a
     * failure. Clearing handler4 wholesale is only safe because it holds nothing else.
     */
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    private Handler handler5 = new Handler();

    //endregion

    //region Android UI
    GridView gridView;
    /**
     * Static, so every instance of this activity shares it. It is reset to false in onCreate and
     * on the restart path, and set true by the first notification, which stops later notifications
     * from starting a second screen.
     */
    private static boolean isDone;
    //endregion

    //region Member Variables
    public ArrayList<String> searchedWinderArrayList = new ArrayList<>();
    //endregion


    //~`~`~`~ BLE Functions ~`~`~`~
    // Device scan callback.
    private ScanCallback leScanCallback = new ScanCallback() {
        // Accepts a result only if the device has a non-null 14-character name that is not already
        // listed and whose byte 13 matches a CRC8 over bytes 0 to 12. Repeated advertisements from
        // the same device are dropped by name.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            // Devices that advertise no name are ignored.
            if (result.getDevice().getName() != null) {
                // check if string is not null.

                if (result.getDevice().getName().length() == 14) {
                    // check if string length is the same as the module name length.

                    int index;
                    // Matching is by name, not by address, so two devices advertising the same
                    // name show up only once.
                    boolean duplicateFound = false;

                    // The loop does not break on a match; it scans the whole list and only sets
                    // the flag.
                    for(index=0; index<devicesDiscovered.size(); index++) {

                        if(result.getDevice().getName().compareTo(devicesDiscovered.get(index).getName
                                ()) == 0) {
                            // check if advertising BLE name is already in the list.

                            duplicateFound = true;
                            Log.d("DEBUG", "[Already Exist] Device Name: " + result.getDevice()
                                    .getName() + " rssi: " + result.getRssi() + " Address: " +
                                    result.getDevice().getAddress() + "\n");

                        }

                    }

                    // Only a name not yet listed goes through the checksum test.
                    if (!duplicateFound) {

                        // getBytes uses the platform default charset. For an ASCII name this
                        // yields 14 bytes, one per character, so index 13 is the last character.
                        byte nameBytes[] = result.getDevice().getName().getBytes();
                        Log.d("DEBUG", "test: " + result.getDevice().getName());
                        // Copies the name character by character only to log each one.
                        char tempIntArray[] = new char[result.getDevice().getName().length()];

                        for(index=0; index<tempIntArray.length; index++) {

                            tempIntArray[index] = result.getDevice().getName().charAt(index);
                            Log.d("DEBUG", "tempIntArray[" + index + "]: " + tempIntArray[index]);
                        }

                        // the first 13 bytes of the name are covered by the CRC8 in byte 13.
                        byte crc8ForVerifyModuleName[];
                        // The checksum input is the first 13 bytes; byte 13 is the expected check
                        // value.
                        crc8ForVerifyModuleName = new byte[13];

                        for(index=0; index<13; index++) {

                            crc8ForVerifyModuleName[index] = nameBytes[index];
                        }

                        // The mask keeps the low 7 bits, so the result lies in 0 to 127. For
                        // example, a CRC of 0xC5 becomes 0x45, and a CRC of 0x80 becomes 0x00.
                        byte crc8Result = (byte) (CRC8.calculateCRC(crc8ForVerifyModuleName) & 0x7F);
                        // A masked result of zero is mapped to 1, so the expected check byte
                        // always falls in 1 to 127. A CRC of 0x80 therefore must match a final
                        // byte of 0x01.
                        if (crc8Result == 0x00) {
                            crc8Result = 0x01;
                        }
                        // Compares the computed value with the name's 14th byte; only an exact
                        // match adds the device.
                        if (crc8Result == nameBytes[13]) {
                            Log.d("DEBUG", "[match] b[13]: " + (int) nameBytes[13] + " crc8Result: "
                                    + (int) crc8Result);
                            Log.d("DEBUG", "[match] result: " + Arrays.toString(nameBytes));
                            Log.d("DEBUG", "[match] Index: " + deviceIndex + ", Device Name: " +
                                    result.getDevice().getName() + " rssi: " + result.getRssi() +
                                    " Address: " + result.getDevice().getAddress() + "\n");
                            // The device and its name are appended in the same order, which keeps
                            // grid positions aligned with devicesDiscovered.
                            devicesDiscovered.add(result.getDevice());
                            deviceIndex++;
                            searchedWinderArrayList.add(result.getDevice().getName());
                            // Record down search result in the array list
                            // Update the View of the Screen for new search result.
                            setAdapterAndInvalidateView();
                        } else {

                            // On a mismatch the device is only logged and not added, so it can be
                            // tested again on its next advertisement.
                            Log.d("DEBUG", "[mismatch] b[13]: " + (int) nameBytes[13] + " crc8Result: "
                                    + (int) crc8Result);
                            Log.d("DEBUG", "[mismatch] result: " + Arrays.toString(nameBytes));
                            Log.d("DEBUG", "[mismatch] Index: " + deviceIndex + ", Device Name: " +
                                    result.getDevice().getName() + " rssi: " + result.getRssi()
                                    + "\n");
                        }
                    }
                }
            }
        }
    };

    /**
     * Dims the button to 10% opacity and blocks clicks while a scan or connection is in progress.
     */
    private void disableScanButton() {

        scanButton.setAlpha(0.1F);
        scanButton.setEnabled(false);
    }

    /**
     * Restores full opacity and clicks; called when the 30 s scan timer ends.
     */
    private void enableScanButton() {

        scanButton.setAlpha(1.0F);
        scanButton.setEnabled(true);
    }

    /**
     * Reapplies the system UI visibility whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.setSystemUiVisibility(getWindow());
        }
    }

    /**
     * Each resume closes any GATT connection left open, for example after returning from a control
     * screen. The full view setup is rebuilt only when Global.requestToRestartActivity is set.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Disconnect is followed by close so the connection's client resources are released, not
        // just the link.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        // The restart path repeats onCreate's setup: it clears the flag, hides the old dialog
        // before replacing it, rebuilds the toolbar, grid and dialog, and starts periodic scanning
        // again.
        if(Global.requestToRestartActivity) {

            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            Global.requestToRestartActivity = false;
            // Hides the previous dialog before createDialogHelper replaces the field at the end of
            // this block.
            dialog.hide();
            enableScanButton();
            Utils.setSystemUiVisibility(getWindow());

            Utils.setAndroidUUID(Settings.Secure.getString(getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID)); // retrieve device unique
            // ID and store it into a static variable on the Util file.

            isDone = false;
            // Screen width sizes the grid adapter and the dialog; height is only logged.
            int deviceScreenHeight = Utils.getScreenHeight();
            int deviceScreenWidth = Utils.getScreenWidth();

            Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
            Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

            // Fetches the adapter again, since Bluetooth may have been turned off while the
            // activity was away.
            btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            btAdapter = btManager.getAdapter();
            btScanner = btAdapter.getBluetoothLeScanner();

            // If Bluetooth is off, the system enable prompt is started with request code 1.
            if (btAdapter != null && !btAdapter.isEnabled()) {

                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }

            // Make sure we have access coarse location enabled, if not, prompt the user to
            // enable it
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                // A non-cancelable explanation dialog; the permission request itself runs from the
                // dismiss listener.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect peripherals.");
                builder.setPositiveButton(android.R.string.ok, null);
                // Dismissing with OK triggers the system request for coarse location, which
                // Android needs before a BLE scan returns results.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        requestPermissions(new String[]{Manifest.permission
                                .ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }

            Toolbar bluetoothScan_toolbar = findViewById(R.id.bluetoothScan_toolbar);
            bluetoothScan_toolbar.setTitle("");
            setSupportActionBar(bluetoothScan_toolbar);
            TextView bluetoothScan_toolbar_title = findViewById(R.id.bluetoothScan_toolbar_title);
            bluetoothScan_toolbar_title.setText("Winder List"); // update the title of the toolbar.
            scanButton = findViewById(R.id.bluetoothScan_toolbar_scan_button);

            // On this path the scan button also closes any open GATT connection before restarting
            // the periodic scan.
            scanButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                    }
                    // Disabling first removes the pending repost, so only one periodic chain is
                    // alive after enable creates a new handler.
                    disablePeriodicScanRunnable();
                    enablePeriodicScanRunnable();
                }
            });
            // The button stays disabled until the 30 s stop timer of the scan started below
            // re-enables it.
            disableScanButton();

            //region Restarting Component content to the screen.
            gridView = findViewById(R.id.gridView1);
            // The adapter reads searchedWinderArrayList, which the scan callback fills.
            gridView.setAdapter(new BluetoothScanActivityImageAdapter(this,
                    deviceScreenWidth, searchedWinderArrayList));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                    Log.d("DEBUG", "Clicked position = " + position);
                    // The clicked position indexes devicesDiscovered in connectToDeviceSelected.
                    selectedDevice = position;
                    connectToDeviceSelected(selectedDevice);

                }
            });

            // The returned dialog must be stored, because createDialogHelper builds a fresh one
            // and ignores the one passed in.
            dialog = createDialogHelper(dialog, deviceScreenWidth);

            // Runs the first scan right away, then every 40 s.
            enablePeriodicScanRunnable();

            //endregion
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);
        getResources().getDisplayMetrics();
        // Stores the display density globally; createDialogHelper divides by it, so it must be set
        // before that call.
        Global.displayDensity = getResources().getDisplayMetrics().density;
        Utils.setSystemUiVisibility(getWindow());

        // Stores Settings.Secure.ANDROID_ID through Utils for use elsewhere.
        Utils.setAndroidUUID(Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID)); // retrieve device unique
        // ID and store it into a static variable on the Util file.

        isDone = false;
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // The system Bluetooth service supplies the adapter, and the adapter supplies the LE
        // scanner used by startScanning and stopScanning.
        btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        // If Bluetooth is off, the system enable prompt is started with request code 1;
        // onActivityResult handles every result the same way.
        if (btAdapter != null && !btAdapter.isEnabled()) {

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        // Make sure we have access coarse location enabled, if not, prompt the user to enable
        // it
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("This app needs location access");
            builder.setMessage("Please grant location access so this app can detect peripherals.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            });
            builder.show();
        }

        Toolbar bluetoothScan_toolbar = findViewById(R.id.bluetoothScan_toolbar);
        bluetoothScan_toolbar.setTitle("");
        setSupportActionBar(bluetoothScan_toolbar);
        TextView bluetoothScan_toolbar_title = findViewById(R.id.bluetoothScan_toolbar_title);
        bluetoothScan_toolbar_title.setText("Winder List"); // update the title of the toolbar.
        // The label text size comes from a dimension resource and is applied in DIP units.
        bluetoothScan_toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getDimension(R.dimen
                        .bluetoothScan_toolbar_labelTextSize));
        scanButton = findViewById(R.id.bluetoothScan_toolbar_scan_button);

        scanButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getDimension(R.dimen.bluetoothScan_toolbar_buttonTextSize));
        // This click handler only restarts periodic scanning; startScanning itself closes any open
        // GATT connection.
        scanButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                disablePeriodicScanRunnable();
                enablePeriodicScanRunnable();
            }
        });
        // Disabled while the first scan runs; re-enabled when the scan stops 30 s later.
        disableScanButton();

        //region Setup Component content to the screen.
        gridView = findViewById(R.id.gridView1);

        // The grid is bound to searchedWinderArrayList; taps are mapped to devices by position.
        gridView.setAdapter(new BluetoothScanActivityImageAdapter(this,
                deviceScreenWidth, searchedWinderArrayList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                Log.d("DEBUG", "Clicked position = " + position);

                selectedDevice = position;

                connectToDeviceSelected(selectedDevice);
            }
        });

        // Builds the reusable progress dialog, hidden until displayDialog shows it.
        dialog = createDialogHelper(dialog, deviceScreenWidth);

        // Starts the first scan at once and schedules the following ones every 40 s.
        enablePeriodicScanRunnable();

        //endregion
    }

    /**
     * Builds a hidden, non-cancelable dialog whose content box is square and sized from screen
     * width. The dp value is width divided by density times 4, and applyDimension multiplies the
     * density back. For a width of 1080 at density 3.0 that gives 1080 / 12 = 90 dp, then 270 px,
     * a quarter of the width, truncated by the int cast.
     */
    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth) {

        dialog = createDialog(this, R.style.Dialog);
        View ll = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams ll_params = ll.getLayoutParams();

        float buttonHeight_dp = deviceScreenWidth / (Global.displayDensity * 4.0F);
        int buttonHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                buttonHeight_dp, getResources().getDisplayMetrics());
        float buttonWidth_dp = deviceScreenWidth / (Global.displayDensity * 4.0F);
        int buttonWidth_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                buttonWidth_dp, getResources().getDisplayMetrics());
        ll_params.height = buttonHeight_px;
        ll_params.width = buttonWidth_px;
        ll.setLayoutParams(ll_params);
        // createDialog shows the dialog to attach its window, so it is hidden again here until a
        // message is displayed.
        dialog.hide();
        // Non-cancelable, so back or an outside touch cannot dismiss the progress dialog; only
        // hide() calls do.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Sets the message and its text size, then shows the dialog. It touches views, so it must run
     * on the UI thread, which is why the GATT callback wraps its call in runOnUiThread.
     */
    public void displayDialog(Dialog dialog, String message) {

        TextView dialog_tv = dialog.findViewById(R.id.textView_1);
        dialog_tv.setText(message);
        dialog_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen
                .bluetoothScan_dialog_textSize));
        dialog.show();
    }

    /**
     * Shows the dialog before setting its content. A BadTokenException from show, which happens
     * when no valid window token is available, is swallowed so creation continues.
     */
    public static Dialog createDialog(Context context, int theme) {

        Dialog dialog = new Dialog(context, theme);

        try {

            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // A transparent window background lets only the layout's own content show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);

        return dialog;
    }

    /**
     * Creates a new handler and a runnable that scans and reposts itself every 40000 ms; the first
     * pass runs synchronously. Each scan stops after 30 s, leaving a 10 s pause before the next
     * one. Call disablePeriodicScanRunnable first, as the click handlers do, because only the
     * handler currently held in scanHandler can be cleared.
     */
    public void enablePeriodicScanRunnable() {

        scanHandler = new Handler();
        periodicScanRunnable = new Runnable() {
            @Override
            public void run() {

                startScanning();
                scanHandler.postDelayed(periodicScanRunnable, 40000L);
            }
        };
        periodicScanRunnable.run();
    }

    /**
     * scanHandler is set to null here; a call while it is already null does nothing.
     */
    public void disablePeriodicScanRunnable() {

        if (scanHandler == null) {
            return;
        }
        // Removes the pending repost; a scan already running still stops via its own mHandler
        // timer.
        scanHandler.removeCallbacks(periodicScanRunnable);
        scanHandler = null;
    }

    /**
     * Rebinding a new adapter over the same list makes the grid show names added by the scan
     * callback.
     */
    public void setAdapterAndInvalidateView() {

        gridView.setAdapter(new BluetoothScanActivityImageAdapter(this,
                Utils.getScreenWidth(), searchedWinderArrayList));
        gridView.invalidateViews();
    }

    /**
     * Closes any GATT connection and clears both device lists and the grid, then starts an LE scan
     * off the UI thread. A stop is scheduled SCAN_PERIOD later.
     */
    public void startScanning() {

        Log.d("DEBUG", "start scanning");
        disableScanButton();

        if (bluetoothGatt != null) {

            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        btScanning = true;
        // Both lists and the counter are reset together so grid positions match devicesDiscovered
        // for the new scan.
        deviceIndex = 0;
        devicesDiscovered.clear();

        searchedWinderArrayList.clear();

        gridView.setAdapter(new BluetoothScanActivityImageAdapter(this,
                Utils.getScreenWidth(), searchedWinderArrayList));
        gridView.invalidateViews();

        // Fetched again because getBluetoothLeScanner can return null while Bluetooth is off; the
        // null check in the task then skips the scan.
        btScanner = btAdapter.getBluetoothLeScanner();
        final BluetoothLeScanner scanner = btScanner;
        // The scanner is captured in a final local so the background task uses the same instance
        // even if the field changes.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                if (scanner != null) {
                    scanner.startScan(leScanCallback);
                }
            }
        });

        // This stop runs on mHandler, not scanHandler, so it fires 30 s after each scan start even
        // if periodic scanning was disabled in the meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                enableScanButton();
                stopScanning();
            }
        }, SCAN_PERIOD);
    }

    /**
     * Stops the scan started with the same leScanCallback, using the scanner held in btScanner at
     * the time of the call.
     */
    public void stopScanning() {

        Log.d("DEBUG", "stopping scanning");
        btScanning = false;
        final BluetoothLeScanner scanner = btScanner;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(leScanCallback);
                }
            }
        });
    }

    /**
     * Stops scanning and the periodic chain before connecting, shows a progress message and arms a
     * 20 s timeout. If the timeout fires, it shows a failure message and restarts scanning 2 s
     * later. The index must be valid in devicesDiscovered, which is only refilled by a new scan.
     */
    public void connectToDeviceSelected(int selectedDevice) {

        Log.d("DEBUG", "Trying to connect to device at index: " + selectedDevice);
        disableScanButton();
        stopScanning();
        disablePeriodicScanRunnable();
        displayDialog(dialog, getResources().getString(R.string.System_Message_3)); // connect to device.

        // autoConnect is false, so Android makes a direct connection attempt instead of waiting
        // for the device to appear.
        bluetoothGatt = devicesDiscovered.get(selectedDevice).connectGatt(this, false,
                btleGattCallback);

        btDevice = devicesDiscovered.get(selectedDevice);

        // Only the connected case of onConnectionStateChange cancels this timeout.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {

                displayDialog(dialog, getResources().getString(R.string
                        .System_Message_5)); // connection failed.
                // After the failure message has shown for C_DELAY_RESCAN_PERIOD, the dialog is
                // hidden and periodic scanning resumes.
                handler5.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();
                        enablePeriodicScanRunnable();
                    }
                }, C_DELAY_RESCAN_PERIOD);
            }
        }, C_CONNECTION_TIMEOUT);
    }

    /**
     * Only disconnects; close is done later in onResume, startScanning or onActivityResult.
     */
    public void disconnectDeviceSelected() {

        Log.d("DEBUG", "Disconnecting from device");
        bluetoothGatt.disconnect();
    }

    // Characteristic Notification Callback.
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        // The first notification after services are discovered decodes the module position and
        // chooses a screen. A single master is disconnected at once; otherwise notifications are
        // turned off. In both cases, 1.5 s later the dialog is hidden, the link dropped and the
        // chosen activity started.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic) {

            Log.d("DEBUG", "BluetoothScanActivity onCharacteristicChanged");

            // The notification payload is handed whole to BluetoothRxBuffer for decoding.
            final byte[] receivedData = characteristic.getValue();
            Log.d("DEBUG", "result = " + Utils.byteArrayToHex(receivedData));

            bRxBuffer = new BluetoothRxBuffer(receivedData); // Decoding received values.
            bRxBuffer.getSharedData_ModulePosition();

            Log.d("DEBUG", "bRxBuffer.getSharedData_ModulePosition(): " + bRxBuffer
                    .getSharedData_ModulePosition());
            Log.d("DEBUG", "BluetoothRxBuffer.C_ModulePosition_SingleMaster: " +
                    (int) BluetoothRxBuffer.C_ModulePosition_SingleMaster);

            // Check for Single Master, if yes intent to SingleWinderControlActivity.
            if (bRxBuffer.getSharedData_ModulePosition() == BluetoothRxBuffer
                    .C_ModulePosition_SingleMaster) {

                // intent to SingleWinderControlActivity

                if (!isDone) {

                    // Set before the delayed post, so notifications arriving during the 1.5 s wait
                    // post nothing more.
                    isDone = true;
                    // Records the mode in a shared static before the next screen starts.
                    WinderSettingContent.isSingleMaster = true;
                    // The disconnect is requested right away and again when the delayed step runs.
                    disconnectDeviceSelected();

                    // handler3 was created on the main thread, so the dialog and the new activity
                    // are handled there.
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dialog.hide();
                            disconnectDeviceSelected();
                            intentToSingleWinderControlActivity();
                        }
                    }, 1500);
                }
            }
            else {

                if (!isDone) {

                    isDone = true;
                    // For any other module position, the mode is recorded as not single master.
                    WinderSettingContent.isSingleMaster = false;
                    // Writes the disabled value to the notification descriptor, so no further
                    // notifications arrive before the disconnect.
                    setNotification(bluetoothGatt, false);

                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dialog.hide();
                            disconnectDeviceSelected();
                            intentToMultiWinderControlActivity();
                        }
                    }, 1500);
                }
            }
        }

        // If connected, cancel the connection timeout and discover services.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final
        int newState) {

            // Reacts only to newState; the status argument is logged neither here nor elsewhere.
            Log.d("DEBUG", "[onConnectionStateChange]newState: " + newState);

            switch(newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("DEBUG", "device connected.");

                    if (handler4 != null) {

                        // Clears every pending message on handler4, which removes the connection
                        // timeout armed in connectToDeviceSelected.
                        handler4.removeCallbacksAndMessages(null);
                    }

                    // GATT callbacks arrive off the main thread, so the dialog update is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayDialog(dialog, getResources().getString(R.string.System_Message_2));
                        }
                    });

                    // Service discovery finishes in onServicesDiscovered, which then enables
                    // notifications.
                    bluetoothGatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("DEBUG", "device disconnected.");
                    // Only logged; a drop after connecting does not restart scanning here.
                    break;

                default:
                    Log.d("DEBUG", "we encounterned an unknown state, uh oh.");
                    break;
            }
        }

        // Once connected, get GATT services once available and successful.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            // Logs every service and characteristic before checking status.
            Log.d("DEBUG", "device services have been discovered.");
            displayGattServices(bluetoothGatt.getServices());    // once the services has been
            // discovered, we want to
            // display the gatt services.

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.d("DEBUG", "onServicesDiscovered ");
                // now we can start talking with the device.
                bluetoothGatt = gatt;

                // Keeps the characteristic of the write UUID from the service UUID in
                // btCharacteristic.
                btCharacteristic =
                        bluetoothGatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID).getCharacteristic
                                (BluetoothUUID.C_BLE_WRITE_UUID);

                // Enabling notifications lets the peripheral send the data that
                // onCharacteristicChanged uses to pick the screen.
                setNotification(bluetoothGatt, true);
            }
        }

        // Passes a parentVC marker, the connected device and its listed name. The name is read at
        // selectedDevice, so the list must not have been cleared by a new scan since the tap.
        public void intentToSingleWinderControlActivity() {
            Log.d("DEBUG", "intentToSingleWinderControlActivity");

            Intent intent = new Intent(BluetoothScanActivity.this, SingleWinderControlActivity
                    .class);

            intent.putExtra("parentVC", "From_Activity_BluetoothScanActivity");
            intent.putExtra("btDevice", btDevice);
            intent.putExtra("winderName", searchedWinderArrayList.get(selectedDevice)); //
            // Add the name of winder together with the intent.
            startActivity(intent);

        }

        // Same extras as the single-master path except parentVC.
        public void intentToMultiWinderControlActivity() {

            Log.d("DEBUG", "intentToMultiWinderControlActivity");

            Intent intent = new Intent(BluetoothScanActivity.this, MultiWinderControlActivity
                    .class);

            intent.putExtra("btDevice", btDevice);
            intent.putExtra("winderName", searchedWinderArrayList.get(selectedDevice)); //
            // Add the name of winder together with the intent.
            startActivity(intent);

        }

        // Notifications need two steps: a local enable through setCharacteristicNotification, then
        // writing the descriptor on the peripheral. The method returns early, with only a log
        // line, if the service or characteristic is missing.
        public void setNotification(BluetoothGatt bluetoothGatt, boolean disableOrEnable) {

            BluetoothGattService UartService =
                    bluetoothGatt.getService(BluetoothUUID.C_BLE_SERVICE_UUID);
            if (UartService == null) {
                Log.d("DEBUG", "BluetoothGattService Service not found!");
                return;
            }

            BluetoothGattCharacteristic TxChar =
                    UartService.getCharacteristic(BluetoothUUID
                            .C_BLE_CHARACTERISTICS_UUID);
            if (TxChar == null) {
                Log.d("DEBUG", "BluetoothGattCharacteristic not found!");
                return;
            }

            // This switches local delivery only; the peripheral starts or stops sending once the
            // descriptor write below arrives.
            bluetoothGatt.setCharacteristicNotification(TxChar, disableOrEnable);

            BluetoothGattDescriptor descriptor = TxChar.getDescriptor(BluetoothUUID
                    .C_BLE_DESCRIPTOR_UUID);
            // true writes the enable value and false the disable value; the parameter name lists
            // the false meaning first.
            if (disableOrEnable) {
                descriptor.setValue(BluetoothGattDescriptor
                        .ENABLE_NOTIFICATION_VALUE);
            }
            else {
                descriptor.setValue(BluetoothGattDescriptor
                        .DISABLE_NOTIFICATION_VALUE);
            }
            // writeDescriptor is asynchronous; the call only queues the write.
            bluetoothGatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, final int status) {

            // Only successful reads are forwarded.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }
    };

    /**
     * Logs the UUID of each service and each of its characteristics; it returns at once on a null
     * list.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {

        if (gattServices == null) return;
        String uuid = null;

        for (BluetoothGattService gattService : gattServices) {

            uuid = gattService.getUuid().toString();
            Log.d("DEBUG", "Service discovered: " + uuid);
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                    new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                uuid = gattCharacteristic.getUuid().toString();
                Log.d("DEBUG", "Characteristic discovered for service: " + uuid);
            }
        }
    }

    /**
     * Prints the characteristic's UUID to standard output.
     */
    private void broadcastUpdate(String action,
                                 BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        System.out.println(uuid);

    }

    /**
     * Lifecycle hooks that only call through to the superclass.
     */
    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Whatever the request code or result, any open GATT connection is disconnected and closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUG", "BluetoothScanActivity onActivityResult");
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
    }

    //region Overriding Hardware Button for Android platform.
    @Override
    public void onBackPressed() {

        // do nothing.
    }
    //endregion
}
