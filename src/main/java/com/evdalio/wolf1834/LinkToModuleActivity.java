/*
 * Shows a grid of winder modules, sends a Bluetooth GATT link command for the module the user
 * taps, and then opens SingleWinderControlActivity for it. onCreate takes the shared connection
 * from the application object and sends the page-enter command with byte 1. It then reads the
 * module status array, picks the label set from rows × columns and builds the grid adapter. A tap
 * runs onItemClickHelper, then winderButtonHelper, then winderButtonAction, which sends the link
 * command once, dims the chosen cell and starts the child activity 1500 ms later. isSkipKeyPress
 * blocks further sends until the child returns RESULT_CANCELED, and the back button sends byte 0
 * before finishing.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class LinkToModuleActivity extends AppCompatActivity {

    /**
     * Milliseconds the startup dialog stays on screen before handler4 hides it.
     */
    private static final long
        C_WAIT_PERIOD =
        4000L;

    private static final long
        X_SECOND_MULTIPLIER =
        4;

    GridView
        gridView;

    public ArrayList<Integer>
        iconNumberArrayList =
        new ArrayList<>();

    Button
        backButton
    ;

    LinkToModuleActivityImageAdapter
        imageAdapter;

    String[]
        items;

    private Handler
        handler1;

    private Handler
        handler2;

    private Handler
        handler3;

    private Handler
        handler5;

    /**
     * Module status indexed [row][col], read from BluetoothRxBuffer in onCreate, on each tap, in
     * updateButtonUI and when the child activity returns canceled.
     */
    private byte[][]
        winderStatusArray;

    private Runnable
        periodicRunnable1;

    private BluetoothGatt
        bluetoothGatt;

    private BluetoothGattCharacteristic
        bluetoothGattCharacteristic;

    private BluetoothDevice
        bluetoothDevice
    ;

    /**
     * Taken from the shared connection and sent with every command this screen issues.
     */
    private int
        passcode =
        0;

    UserSetting
        userSetting;

    WinderSetting
        winderSetting;

    String
        parentVC;

    /**
     * winderButtonAction does nothing while this is false; onCreate sets it true before any tap
     * can arrive, and nothing sets it back to false.
     */
    boolean
        isHideMessageView =
        false;

    Dialog
        dialog;

    /**
     * Set when a link command is sent, so later taps send nothing until onActivityResult receives
     * RESULT_CANCELED and clears it.
     */
    boolean
        isSkipKeyPress =
        false;

    private Handler
        handler4 =
        new Handler();

    BluetoothConnection
        bluetoothConnection;

    // Row and column of the clicked module, sent with the link command
    byte[]
        dataArray =
        { 0, 0 };

    /**
     * Re-enables the grid, which winderButtonAction disables while linking, so taps work again
     * when this screen returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(gridView != null)
        {
            gridView.setEnabled(true);
        }
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_link_to_module );

        // Initialize
        handler1 =
            new Handler();

        handler2 =
            new Handler();

        handler3 =
            new Handler();

        handler5 =
            new Handler();

        // Get the shared bluetooth connection
        bluetoothConnection =
            ((BluetoothConnectionManager)getApplicationContext() )
                .getBluetoothConnection();

        // The device, GATT, characteristic and passcode are cached in fields so that every command
        // below can be sent without another lookup.
        bluetoothDevice =
            bluetoothConnection
                .getBluetoothDevice();

        bluetoothGatt =
            bluetoothConnection
                .getBluetoothGatt();

        bluetoothGattCharacteristic =
            bluetoothConnection
                .getBluetoothGattCharacteristic();

        passcode =
            bluetoothConnection
                .getPasscode();

        // Must run after the GATT, characteristic and passcode fields are assigned, because the
        // command is sent with them; byte 1 enters the page and the back button later sends byte
        // 0.
        enterWinderOnOffControlPageHelper();

        userSetting =
            (UserSetting)getIntent()
                .getSerializableExtra( "userSetting" );

        // winderSetting is forwarded to SingleWinderControlActivity in segueHelper.
        winderSetting =
            (WinderSetting) getIntent()
                .getSerializableExtra( "winderSetting" );

        parentVC =
            getIntent()
                .getStringExtra( "parentVC" )
        ;
        // Debug
        {
            {
                int    debugScreenHeightPx =  Utils.getScreenHeight();
                int    debugScreenWidthPx  =  Utils.getScreenWidth();

                Log.d( "DEBUG", "deviceScreenHeight = " + debugScreenHeightPx );
                Log.d( "DEBUG", "deviceScreenWidth = " + debugScreenWidthPx );
            }
        }

        isHideMessageView =
            false;

        showMessageView2();
        // From here on, taps reach the status switch in winderButtonAction.
        isHideMessageView =
            true;
        hideMessageView2();

        isSkipKeyPress =
            false;

        // Must be read before processWinderStatusArray and the adapter setup, which both index
        // into this array.
        winderStatusArray =
          BluetoothRxBuffer.getCopyOfModuleOnOffArray();

        // Debug
        {
            Log.d("DEBUG", "WinderSettingContent.numberOfColumns: " + WinderSettingContent.numberOfColumns);
            Log.d("DEBUG", "WinderSettingContent.numberOfRows: " + WinderSettingContent.numberOfRows);
        }

        {
            // Walks numberOfRows × numberOfColumns cells, so the status array and
            // moduleGoodBadArray must each be at least that large.
            processWinderStatusArray(
                WinderSettingContent.numberOfRows,
                WinderSettingContent.numberOfColumns
            );
        }

        {

            // The cell count picks the label array, and the adapter makes one cell per label. For
            // example, 8 rows × 4 columns gives 32 and the 32-head labels, while any product other
            // than 12, 24 or 32 falls back to the 12-head labels.
            int
                totalIcons =
                WinderSettingContent.numberOfRows *
                WinderSettingContent.numberOfColumns;

            switch( totalIcons )
            {
                case 12:
                    items =
                        Message.C_cabinetWinder_Array_12Heads;

                    break;

                case 24:
                    items =
                        Message.C_cabinetWinder_Array_24Heads;
                    break;

                case 32:
                    items =
                        Message.C_cabinetWinder_Array_32Heads;
                    break;

                default:
                    items =
                        Message.C_cabinetWinder_Array_12Heads;

                    break;
            }

        }
        int
            screenWidth =
            Utils.getScreenWidth()
        ;

        gridView =
            (GridView) findViewById(
                R.id.choose_module_grid_view
            );

        // The adapter is given screenWidth but measures the screen again itself when it sizes each
        // cell.
        imageAdapter =
            new
                LinkToModuleActivityImageAdapter(
                    this,
                    screenWidth,
                    items
                );

        // The adapter gets the array read at start-up; later reads in this activity replace only
        // this activity's field.
        imageAdapter
            .setWinderStatusArray(
                winderStatusArray
            );

        {

            gridView
                .setAdapter(
                    imageAdapter
                );
        }

        {
            gridView
                .setOnItemClickListener(

                    new AdapterView.OnItemClickListener()
                    {

                        @Override
                        public void onItemClick(
                            AdapterView<?> parent,
                            final View v,
                            final int position,
                            long id
                        )
                        {
                            {
                                Log.d(
                                    "DEBUG",
                                    "Clicked position = " + position
                                );
                            }

                            // The status is read again so the decision below uses the newest
                            // values received over Bluetooth, not the start-up copy.
                            winderStatusArray =
                                BluetoothRxBuffer.getCopyOfModuleOnOffArray();

                            onItemClickHelper(
                                position
                            );

                            // Redraws the cells so that any dimming set by the link step shows.
                            imageAdapter
                                .notifyDataSetChanged();
                        }

                    }

                );

        }

        // Must come before setAllButtonOnClickListener and the text-size code below, since both
        // use the backButton field that createButton assigns.
        createButton();

        setAllButtonOnClickListener();

        // Show the system message, then hide it after the wait period
        {
            // The dialog passed in is ignored, and the helper returns a new, hidden,
            // non-cancelable dialog that displayDialog then fills and shows.
            dialog =
                createDialogHelper(
                    dialog,
                    screenWidth
                );

            String
                message =
                getResources().getString(
                    R. string.System_Message_1
                );

            displayDialog(
                dialog,
                message
            );

            // Only this delayed hide or the back button closes the dialog, since it cannot be
            // cancelled by the user.
            handler4
                .postDelayed(

                    new Runnable() {

                        @Override
                        public void run()
                        {
                            dialog
                                .hide()
                            ;
                        }

                    },

                    C_WAIT_PERIOD
                )
            ;
        }

        // Adjust textSize
        float
            px1 =
            getResources().getDimension( R.dimen.linkToModule_toolbar_labelTextSize );

        float
            px2 =
            getResources().getDimension( R.dimen.linkToModule_toolbar_buttonTextSize );

        {
            ( (TextView)findViewById( R.id.linkToModule_toolbar_title ) )
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    px1
                )
            ;

            backButton
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    px2
                )
            ;
        }

    }

    /**
     * Builds a square dialog a quarter of the screen width on each side. Width and height use the
     * same formula: with screenWidth 1080 px and density 3.0, 1080 / (3.0 × 4) = 90 dp, which
     * applyDimension turns into 270 px when the display density is also 3.0.
     */
    public
        Dialog
        createDialogHelper(
            Dialog
                dialog,
            int
                screenWidth
        )
    {
        dialog =
            createDialog(
                this,
                R.style.Dialog
            );

        View
            view =
            dialog
                .findViewById(
                    R.id.dialog_ll
                )
            ;

        ViewGroup.LayoutParams
            layoutParams =
            view.getLayoutParams();

        int
            dialogHeight =
            (int) TypedValue.applyDimension
                (
                    TypedValue.COMPLEX_UNIT_DIP,
                    screenWidth / ( Global.displayDensity * (float)4.0f ),
                    getResources().getDisplayMetrics()
                )
            ;

        int
            dialogWidth =
            ( int ) TypedValue.applyDimension
                (
                    TypedValue.COMPLEX_UNIT_DIP,
                    screenWidth / ( Global.displayDensity * (float)4.0f ),
                    getResources().getDisplayMetrics()
                )
            ;

        layoutParams
            .height =
            dialogHeight;

        layoutParams
            .width =
            dialogWidth;

        view
            .setLayoutParams(
                layoutParams
            );

        // The dialog is returned hidden, so the caller decides when it appears through
        // displayDialog.
        dialog
            .hide();

        // Non-cancelable, so the back key and outside touches leave it open.
        dialog
            .setCancelable(
                false
            )
        ;

        return
            dialog;
    }

    /**
     * Looks up textView_1, so the dialog must carry the R.layout.dialog content that createDialog
     * sets.
     */
    public
        void
        displayDialog(
            Dialog
                dialog,
            String
                message
        )
    {
        TextView
            messageView =
            (TextView) dialog
                .findViewById(
                    R.id.textView_1
                )
            ;

        messageView
            .setText(
                message
            );

        float
            px =
            getResources().getDimension( R.dimen.linkToModule_dialog_textSize );

        messageView
            .setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                px
            )
        ;

        dialog
            .show();
    }

    /**
     * Gives the window a transparent background so that only the layout's own drawing is visible,
     * and sets the content view so that findViewById works on the returned dialog.
     */
    public
        static Dialog
        createDialog(
            Context
                context,
            int
                resourceId
        )
    {
        Dialog
            dialog =
            new Dialog(
                context,
                resourceId
            );

        dialog
            .getWindow()
            .setBackgroundDrawable(
                new ColorDrawable(
                    android.graphics.Color.TRANSPARENT
                )
            )
        ;

        dialog
            .setContentView(
                R.layout.dialog
            );


        return
            dialog
        ;
    }

    /**
     * Maps the grid position to a row and column at four cells per row, so position 6 gives row 1
     * and column 2. Status 1 passes only when moduleGoodBadArray holds 2 for that cell, status 2
     * always passes, and any other status sets the bypass flag.
     */
    public
        void
        onItemClickHelper(
            int
                position
        )
    {
        boolean
            flagBypass =
            false;

        // rowIdx and colIdx start from 0,0
        int
            rowIdx =
            position / 4;

        int
            colIdx =
            position % 4;

        // Debug
        {
            Log.d( "DEBUG", "rowIdx: " + rowIdx );
            Log.d( "DEBUG", "colIdx: " + colIdx );


            Log.d(
                "DEBUG",
                "winderStatusArray[rowIdx][colIdx]: " + winderStatusArray[rowIdx][colIdx]
            );
        }

        switch( winderStatusArray[rowIdx][colIdx] )
        {
            case 1:
                if (
                    WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx] == 2
                )
                {

                }
                else
                {
                    flagBypass =
                        true;
                }


                break;

            case 2:
                break;


            default:
                flagBypass =
                    true;
                break;

        }

        if( !flagBypass )
        {
            // Stored as bytes because dataArray is sent as the payload of the link command.
            dataArray[ 0 ] = (byte) rowIdx;
            dataArray[ 1 ] = (byte) colIdx;

            // A zero delay still posts the call to the message queue, so winderButtonHelper runs
            // after the current click handling returns.
            handler3
                .postDelayed(

                    new Runnable() {

                        @Override
                        public void run()
                        {
                            winderButtonHelper(
                                position
                            );
                        }

                    },

                    0
                );
        }
    }

    /**
     * Row and column of the module being linked, read by segueHelper when it builds the child
     * intent.
     */
    int
        selectedRowIdx =
        0
    ;

    int
        selectedColIdx =
        0
    ;

    /**
     * Copies the indices from dataArray into the selected fields, so segueHelper later reports the
     * same module that the link command names.
     */
    public
        void
        winderButtonHelper(
            int
                position
        )
    {
        selectedRowIdx =
            dataArray[0];

        selectedColIdx =
            dataArray[1];

        winderButtonAction(
            position,
            selectedRowIdx,
            selectedColIdx
        );
    }

    /**
     * Checks the cell's status again before acting. Status 1 or 2 with moduleGoodBadArray equal to
     * 2 disables the grid and, on the first pass only, sends the link command, dims the tapped
     * cell and schedules the switch to the child screen. Status 0, status 3 and any other value
     * only log.
     */
    public
        void
        winderButtonAction(
            int
                position,
            int
                rowIdx,
            int
                colIdx
        )
    {
        if( isHideMessageView )
        {
            {
                switch( winderStatusArray[rowIdx][colIdx] )
                {
                    case 0:
                        {
                            Log.d( "DEBUG", "" );
                        }

                        break;


                    case 1:
                        {
                            Log.d( "DEBUG", "" );
                        }

                        if (
                            WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx] == 2
                            )
                        {
                            // Disabled so no second tap can arrive while linking; onResume enables
                            // it again.
                            gridView
                                .setEnabled(
                                    false
                                );

                            if( !isSkipKeyPress )
                            {
                                // Set before sending, so repeated taps queued before the grid
                                // disable takes effect send nothing more.
                                isSkipKeyPress =
                                    true;

                                BluetoothTxCommand
                                    .cmd_WinderLinkToModule(

                                        bluetoothGatt,

                                        bluetoothGattCharacteristic,

                                        passcode,

                                        dataArray
                                    );

                                // Marks the tapped position so the adapter draws that cell at half
                                // opacity.
                                imageAdapter
                                    .setCurrentIconIdx(
                                        position
                                    );

                                imageAdapter
                                    .notifyDataSetChanged();

                                // Waits 1500 ms after sending the command before opening the child
                                // screen.
                                handler3
                                    .postDelayed(

                                        new Runnable()
                                        {

                                            public
                                                void
                                                run()
                                            {
                                                segueHelper();
                                            }

                                        },

                                        1500
                                    );
                            }

                        }


                        break;


                    case 2:
                        if( WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx] == 2 )
                        {
                            gridView
                                .setEnabled(
                                    false
                                );

                            if( !isSkipKeyPress )
                            {
                                isSkipKeyPress =
                                    true;

                                BluetoothTxCommand
                                    .cmd_WinderLinkToModule(

                                        bluetoothGatt,

                                        bluetoothGattCharacteristic,

                                        passcode,

                                        dataArray
                                    );

                                imageAdapter
                                    .setCurrentIconIdx(
                                        position
                                    );

                                imageAdapter
                                    .notifyDataSetChanged();

                                handler3
                                    .postDelayed(

                                        new Runnable()
                                        {

                                            public
                                                void
                                                run()
                                            {
                                                segueHelper();
                                            }

                                        },

                                        1500
                                    );
                            }
                        }

                        break;


                    case 3:
                        {
                            Log.d( "DEBUG", "" );
                        }

                        break;


                    default:
                        {
                            Log.d( "DEBUG", "" );
                        }

                        break;

                }

            }

        }

    }

    /**
     * Starts SingleWinderControlActivity with the settings, the chosen row and column, a caller
     * tag and a logged-in flag. Request code 9 is the value onActivityResult matches.
     */
    public
        void
        segueHelper()
    {
        Intent
            intent =
            new Intent(
                getApplicationContext(),
                SingleWinderControlActivity.class
            );

        intent.putExtra(
            "winderSetting",
            winderSetting
        );

        intent.putExtra(
            "parentVC",
            "From_Activity_LinkToModuleActivity"
        );

        intent.putExtra(
            "selectedRowIdx",
            selectedRowIdx
        );

        intent.putExtra(
            "selectedColIdx",
            selectedColIdx
        );

        intent.putExtra(
            "isLoggedIn",
            true
        );

        startActivityForResult(
            intent,
            9
        );

    }

    public
        void
    createButton()
    {

        backButton =
            (Button) findViewById(
                R.id.linkToModule_toolbar_back_button
            )
        ;

    }

    /**
     * The back button disables the grid and itself to block further input, drops the references to
     * handler1 to handler3 and hides the dialog. It then sends the page command with byte 0. After
     * 2000 ms it sets WinderBluetoothRequest.request to 1 and finishes with RESULT_CANCELED.
     */
    public
        void
    setAllButtonOnClickListener()
    {

        backButton
            .setOnClickListener(

                new View.OnClickListener()
                {

                    @Override
                    public
                        void
                    onClick(
                        View
                            view
                    )
                    {

                        gridView.setEnabled(false);
                        backButton
                            .setEnabled( false );

                        if( handler1 != null )
                        {
                            handler1 =
                                null;
                        }

                        if( handler2 != null )
                        {
                            handler2 =
                                null;
                        }

                        if( handler3 != null )
                        {
                            handler3 =
                                null;
                        }

                        dialog
                            .hide();

                        BluetoothTxCommand
                            .cmd_WinderOnOffControlPage(
                                bluetoothGatt,
                                bluetoothGattCharacteristic,
                                passcode,
                                (byte) 0
                            );


                        // handler5 is kept, so this delayed finish still runs after the other
                        // handler references are cleared.
                        handler5
                            .postDelayed(

                                new Runnable()
                                {

                                    public
                                        void
                                    run()
                                    {
                                        WinderBluetoothRequest
                                            .request =
                                            1;


                                        Intent
                                            intent =
                                            new Intent();

                                        setResult(
                                            RESULT_CANCELED,
                                            intent
                                        );

                                        finish();
                                    }

                                },

                                2000
                            )
                        ;

                    }

                }

            );

    }

    /**
     * Marks the message view as hidden and reads the module status again into the activity's
     * field.
     */
    public
        void
    updateButtonUI()
    {

        isHideMessageView =
            true;

        if( isHideMessageView )
        {
            hideMessageView2();
        }

        // Update the winder status (on/off & good/bad changes) here
        winderStatusArray =
          BluetoothRxBuffer.getCopyOfModuleOnOffArray();

    }

    /**
     * Sends the page command with byte 1; the back button sends the same command with byte 0 when
     * leaving.
     */
    public
        void
    enterWinderOnOffControlPageHelper()
    {
        {
            BluetoothTxCommand
                .cmd_WinderOnOffControlPage(
                    bluetoothGatt,
                    bluetoothGattCharacteristic,
                    passcode,
                    (byte) 1
                );
        }
    }

    /**
     * For each cell up to the given row and column counts, reads the moduleGoodBadArray value when
     * the status is 1; indices outside either array throw.
     */
    public
        void
    processWinderStatusArray(
        int
            numberOfRows,
        int
            numberOfColumns
    )
    {
        {
            for(int m = 0; m < numberOfRows; m++ )
            {
                for(int n = 0; n < numberOfColumns; n++)
                {
                    switch( winderStatusArray[m][n] )
                    {
                        case 1:
                        {
                            byte
                                moduleGoodBad =
                                WinderSettingContent.moduleGoodBadArray[m][n];

                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Acts only on request code 9 from segueHelper. RESULT_OK only logs. RESULT_CANCELED clears
     * isSkipKeyPress so a new link can be sent, reads the status again and removes the dimming
     * from the grid.
     */
    @Override
    protected
        void
    onActivityResult(
        int
            requestCode,
        int
            resultCode,
        Intent
            data
    )
    {

        if( requestCode == 9 )
        {

            if( resultCode == RESULT_OK )
            {
                {
                    Log.d( "Debug", "C_requestCode_LinkToModuleActivity_To_SingleWinderControlActivity" );
                }

            } else if( resultCode == RESULT_CANCELED )
            {
                Log.d( "DEBUG", "testing" );

                // Clear message box
                isHideMessageView =
                    true;

                isSkipKeyPress =
                    false;

                winderStatusArray =
                    BluetoothRxBuffer
                        .getCopyOfModuleOnOffArray();

                // Resetting to the default value of -1 makes every cell draw at full opacity
                // again.
                imageAdapter
                    .setCurrentIconIdx(
                        LinkToModuleActivityImageAdapter
                            .C_currentIconIdx_Default
                    );
                imageAdapter
                    .notifyDataSetChanged();

            }

        }

    }

    public
        void
    showMessageView2()
    {


    }

    public
        void
    hideMessageView2()
    {

    }

}
