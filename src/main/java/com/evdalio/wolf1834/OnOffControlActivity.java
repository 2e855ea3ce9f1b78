/*
 * Drives a grid page that shows each winder head's status and lets the user toggle one over
 * Bluetooth. onCreate takes the shared connection from the application, sends the page command
 * with 1, copies the status table from BluetoothRxBuffer into the grid adapter, and starts a timer
 * that re-reads that table every 2500 ms and hides the loading dialog. A tap maps its cell to a
 * row and column, and winderButtonAction sends the target command, changes the local table and
 * restarts the timer. The back button stops the timer, sends the page command with 0 and finishes
 * after 2000 ms.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

public class OnOffControlActivity extends AppCompatActivity{
    BluetoothConnection bluetoothConnection;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private MultiWinderControlActivity multiWinderControlActivity;

    /**
     * Drives the 2500 ms refresh; enablePeriodicRunnable replaces it and disablePeriodicRunnable
     * sets it to null.
     */
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    /**
     * Queues winderButtonHelper after a grid tap.
     */
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    /**
     * Delays finishing the page by 2000 ms after the back button is pressed.
     */
    private Handler handler5 = new Handler();
    private Runnable periodicRunnable1;

    /**
     * Row-by-column status table; the same array object is handed to the adapter, so writes here
     * show on the next redraw.
     */
    private byte [][] winderStatusArray;
    public ArrayList<Integer> iconNumberArrayList = new ArrayList<>();
    /**
     * Replaced in onCreate by the connection's passcode and sent with every command on this page.
     */
    private int passcode = 0x0000;

    String[] items;

    OnOffControlActivityImageAdapter imageAdapter;
    GridView gridView;

    Button backButton;

    boolean isHideMessageView = false; // Set once the loading dialog has been hidden.
    boolean isEnableButtons = false; // To check/set if all buttons will be enabled.
    /**
     * While true, updateButtonUI keeps the local table instead of re-reading BluetoothRxBuffer;
     * only updateButtonUI2 sets it.
     */
    boolean isBlockUpdateButtonUI = false;
    /**
     * Row and column of the last accepted tap, handed from onItemClickHelper to
     * winderButtonHelper.
     */
    byte[] dataArray = new byte[] {0, 0};

    final int C_winderControlStop  = 0;
    final int C_winderControlStart = 1;

    Dialog dialog;

    public OnOffControlActivity() {
    }

    public void enterWinderOnOffControlPageHelper() {
        // Sends the page command with 1; the back button sends the same command with 0 before
        // leaving.
        BluetoothTxCommand.cmd_WinderOnOffControlPage(bluetoothGatt, bluetoothGattCharacteristic, passcode, (byte)1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_off_control);

        // The application object must be a BluetoothConnectionManager, otherwise this cast throws.
        bluetoothConnection = ((BluetoothConnectionManager)getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        enterWinderOnOffControlPageHelper();
        winderStatusArray = BluetoothRxBuffer.getCopyOfModuleOnOffArray();

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth  = Utils.getScreenWidth();

        Log.d("DEBUG","deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG","deviceScreenWidth = " + deviceScreenWidth);

        // Picks the cell labels by grid size, e.g. 6 rows of 4 columns gives 24 and the 24-head
        // array; any total other than 12, 24 or 32 falls back to the 12-head labels.
        int totalItemsInGridView = WinderSettingContent.numberOfColumns * WinderSettingContent.numberOfRows;
        switch(totalItemsInGridView) {
            case 12:
                items = Message.C_cabinetWinder_Array_12Heads;
                break;
            case 24:
                items = Message.C_cabinetWinder_Array_24Heads;
                break;
            case 32:
                items = Message.C_cabinetWinder_Array_32Heads;
                break;
            default:
                items = Message.C_cabinetWinder_Array_12Heads;
                break;
        }

        gridView = (GridView)findViewById(R.id.on_off_control_grid_view);

        imageAdapter = new OnOffControlActivityImageAdapter(this, Utils.getScreenWidth(), items);
        imageAdapter.setWinderStatusArray(winderStatusArray);
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d("DEBUG", "Clicked position = " + position);
                onItemClickHelper(position);
                // Redraws right after the tap; the toggle itself runs later from handler3, which
                // redraws again.
                imageAdapter.notifyDataSetChanged();
            }
        });

        createButton();
        setAllButtonOnClickListener();

        // The timer starts before the dialog exists, so its first immediate tick finds dialog null
        // and hides nothing; the Loading dialog shown below is hidden on the next tick about 2500
        // ms later.
        isEnableButtons = true;
        isBlockUpdateButtonUI = false;
        startUpdateButtonUITimer();

        dialog = createDialogHelper(dialog, deviceScreenWidth);
        displayDialog(dialog, "Loading...");

        // Set title-text fontsize for toolbar
        TextView titleTextView = (TextView) findViewById(R.id.onOffControl_toolbar_title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getDimension(R.dimen.onOffControl_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getDimension(R.dimen.onOffControl_toolbar_buttonTextSize));
    }

    // The back key is ignored on this page.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        disablePeriodicRunnable();
        super.onDestroy();
    }

    public void onItemClickHelper(int position) {
        // Cells are numbered row by row in groups of four, e.g. position 6 gives row 1, column 2.
        int rowIdx = position / 4;
        int colIdx = position % 4;

        Log.d("DEBUG","rowIdx: " + rowIdx);
        Log.d("DEBUG","colIdx: " + colIdx);
        Log.d("DEBUG","winderStatusArray[rowIdx][colIdx]: " + winderStatusArray[rowIdx][colIdx]);

        boolean isNOP;
        // Status 2 is always acted on, status 1 only when moduleGoodBadArray holds 2 for that
        // cell, and 0 or any other value is ignored.
        switch(winderStatusArray[rowIdx][colIdx]) {
            case 0:
                isNOP = true;
                break;
            case 1:
                if(WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx] == 2) {
                    // If the winder status is GOOD, then continue on winderButtonAction.
                    isNOP = false;
                } else {
                    // If the winder status is BAD, then do NOP.
                    isNOP = true;
                }
                break;
            case 2:
                isNOP = false;
                break;
            default:
                isNOP = true;
                break;
        }
        if(isNOP == false) {
            dataArray[0] = (byte) rowIdx;
            dataArray[1] = (byte) colIdx;

            // Posted with zero delay so the toggle runs after this click callback and its
            // notifyDataSetChanged have returned.
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    winderButtonHelper();
                }
            }, 0);
        }
    }

    public void createButton() {
        backButton = (Button) findViewById(R.id.onOffControl_toolbar_back_button);
    }

    public void setAllButtonOnClickListener() {
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Disables input first so no further tap or second back press can start
                        // work while the page is closing.
                        gridView.setEnabled(false);
                        backButton.setEnabled(false);

                        disablePeriodicRunnable();

                        if (handler2 != null) {
                            handler2 = null;
                        }
                        if (handler3 != null) {
                            handler3 = null;
                        }
                        if (handler4 != null) {
                            handler4 = null;
                        }

                        // Tells the device the page is being left, the counterpart of the value 1
                        // sent in onCreate.
                        BluetoothTxCommand.cmd_WinderOnOffControlPage(bluetoothGatt, bluetoothGattCharacteristic, passcode, (byte)0);

                        // Finishing is deferred 2000 ms after the leave command; the result is
                        // RESULT_CANCELED with an empty intent, after
                        // WinderBluetoothRequest.request is set to 1.
                        handler5.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WinderBluetoothRequest.request = 1;
                                Intent intent = new Intent();
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        }, 2000);
                    }
                }

        );

    }

    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth) {
        // Builds and returns a new dialog regardless of the argument, so callers must keep the
        // return value, as onCreate does.
        dialog = createDialog(OnOffControlActivity.this, R.style.Dialog);

        // Resize the dialog's content layout
        View viewDialogLl = dialog.findViewById(R.id.dialog_ll);

        ViewGroup.LayoutParams params = viewDialogLl.getLayoutParams();

        // Size is a quarter of the screen width, passed through dp and back to pixels: e.g. 1080
        // px at displayDensity 3.0 gives 90 dp, which applyDimension turns into 270 px when the
        // display metrics density is also 3.0.
        final int newDialogWidth  = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics() );
        // Height uses the same width-based value, so the dialog box is square.
        final int newDialogHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float) deviceScreenWidth / (Global.displayDensity * 4.0f), getResources().getDisplayMetrics() );
        params.height = newDialogHeight;
        params.width  = newDialogWidth;
        viewDialogLl.setLayoutParams(params);

        // createDialog has already shown the dialog, so it is hidden here until displayDialog
        // shows it; setCancelable(false) keeps the back key and outside taps from closing it.
        dialog.hide();
        dialog.setCancelable(false);

        return dialog;
    }

    public void displayDialog(Dialog dialog, String message) {
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView_1);
        textView1.setText(message);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getDimension(R.dimen.multiWinderControl_dialog_textSize));
        dialog.show();
    }

    public static Dialog createDialog(final Context context, final int theme) {
        // Create a new dialog
        Dialog dialog = new Dialog(context, theme);
        try {
            // A BadTokenException from show is swallowed, and the window background and layout are
            // still set afterwards.
            dialog.show();
        } catch (final WindowManager.BadTokenException e) {
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog);

        return dialog;
    }

    public void updateButtonUI() {
        // Each tick re-enables taps and marks the message view hidden, so the flag cleared by
        // winderButtonAction comes back on the next tick.
        isEnableButtons = true;

        isHideMessageView = true;

        if(isHideMessageView==true) {
            hideMessageView2();
        }

        // Re-reads the device status table and hands the new copy to the adapter, replacing any
        // local change made since the last tick.
        if(isBlockUpdateButtonUI==false) {
            winderStatusArray = BluetoothRxBuffer.getCopyOfModuleOnOffArray();

            imageAdapter.setWinderStatusArray(winderStatusArray);
            imageAdapter.notifyDataSetChanged();
        }
    }
    public void updateButtonUI2() {
        // Blocks tick refreshes for the length of processWinderStatusArray, then shows the locally
        // changed table without re-reading BluetoothRxBuffer.
        isBlockUpdateButtonUI = true;

        processWinderStatusArray(WinderSettingContent.numberOfRows, WinderSettingContent.numberOfColumns);
        isBlockUpdateButtonUI = false;

        imageAdapter.setWinderStatusArray(winderStatusArray);
        imageAdapter.notifyDataSetChanged();
    }

    public void hideMessageView2() {
        // The null check covers ticks that run before createDialogHelper has assigned the dialog.
        if(dialog != null) {
            dialog.hide();
        }
    }

    public void showMessageView2() {
        dialog.show();
    }
    public void processWinderStatusArray(int numberOfRows, int numberOfColumns) {
    }

    public void startUpdateButtonUITimer() {
        enablePeriodicRunnable();
    }

    /**
     * Restarting removes any pending tick and, through enablePeriodicRunnable, runs updateButtonUI
     * at once.
     */
    public void resetUpdateButtonUITimer() {
        disablePeriodicRunnable();
        enablePeriodicRunnable();
    }

    public void enablePeriodicRunnable() {
        handler1 = new Handler();

        // Each run refreshes the grid and re-posts itself after 2500 ms through whatever handler1
        // currently holds.
        periodicRunnable1 = new Runnable() {
            @Override
            public void run() {
                updateButtonUI();

                /* postDelayed(runnable, delay-time) */
                handler1.postDelayed(periodicRunnable1, 2500);
            }
        };
        // The first tick runs synchronously on the caller's thread rather than after a delay.
        periodicRunnable1.run();
    }

    public void disablePeriodicRunnable() {
        if (handler1 != null) {
            // Removing callbacks before dropping the handler ends the self-reposting loop; the
            // null check makes a second call do nothing.
            handler1.removeCallbacks(periodicRunnable1);
            handler1 = null;
        }
    }

    public void winderButtonHelper() {
        byte mRowIdx = dataArray[0];
        byte mColIdx = dataArray[1];

        winderButtonAction(mRowIdx, mColIdx);
    }

    /**
     * Here status is the row index and number the column index, as winderButtonHelper passes them;
     * the payload is {direction, row, column}.
     */
    public void winderButtonAction(byte status, byte number) {
        byte[] mCommandPacketPayload = new byte[] {0x01, status, number};

        if(isEnableButtons==false) {
            Log.d("DEBUG", "isEnableButtons==false");
        }

        // Taps act only after a tick has run and while no earlier toggle is waiting for the next
        // tick.
        if(isHideMessageView==true && isEnableButtons==true) {
            switch(winderStatusArray[status][number]) {
                case 1:
                    // Switch the winder from status 1 to status 2.
                    if(WinderSettingContent.moduleGoodBadArray[status][number]==2) {
                        winderStatusArray[status][number] = 2;
                        // 0x01 is sent when moving a cell from 1 to 2 and 0x00 for 2 to 1; e.g.
                        // tapping row 1, column 2 in state 1 sends {0x01, 1, 2}.
                        mCommandPacketPayload[0] = 0x01;

                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(bluetoothGatt, bluetoothGattCharacteristic,
                                passcode, mCommandPacketPayload);

                        // Blocks further toggles until updateButtonUI sets this back to true.
                        isEnableButtons = false;

                        winderStatusArray[status][number] = 2;

                        disablePeriodicRunnable();  // Stop OnOffControlActivity.periodicRunnable1's timer
                        // Shows the new local state before the timer restarts.
                        updateButtonUI2();
                    }
                    break;
                case 2:
                    // Switch the winder from status 2 to status 1.
                    if(WinderSettingContent.moduleGoodBadArray[status][number]==2) {
                        winderStatusArray[status][number] = 1;
                        mCommandPacketPayload[0] = 0x00;

                        BluetoothTxCommand.cmd_WinderOnOffTargetSlave(bluetoothGatt, bluetoothGattCharacteristic,
                                passcode, mCommandPacketPayload);

                        isEnableButtons = false;

                        winderStatusArray[status][number] = 1; // Update the winder-ON/OFF status into 'winderStatusArray'.

                        disablePeriodicRunnable();  // Stop OnOffControlActivity.periodicRunnable1's timer
                        updateButtonUI2();
                    }
                    break;
                default:
                    break;
            } // switch

            // Runs whenever the flags allowed the tap, even if the cell was unchanged; the
            // restart's immediate tick replaces winderStatusArray with a fresh copy from
            // BluetoothRxBuffer and re-enables taps.
            resetUpdateButtonUITimer();
        }
    }
}
