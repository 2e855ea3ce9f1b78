/*
 * Shows a grid of winder heads for a connected Bluetooth device and keeps it refreshed from shared
 * status data. onCreate takes the GATT connection and passcode from the application-wide
 * connection, shows a loading dialog, builds a 9 by 4 grid of blank, disabled cells, and schedules
 * polling two seconds later. onStart switches the device into winder test mode and onStop switches
 * it off, pausing the timers while the activity is hidden. A four-second poll waits until any head
 * reports status 1 or 2, then hides the dialog, reveals the back button and starts a one-second
 * redraw. The redraw picks a grid layout from the head count and colours each head from
 * WinderSettingContent.moduleGoodBadArray. The system back key is ignored, so the toolbar back
 * button is the way out: it stops the timers, turns test mode off and finishes with
 * RESULT_CANCELED a second later.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class DiagnosticActivity2 extends AppCompatActivity {
    /**
     * Delay in milliseconds before the first call to enablePeriodicRunnable. onCreate and onStart
     * both post with it on handler2, and onStart clears handler2 first, so only one such post is
     * pending at a time.
     */
    private static final long C_WAIT_PERIOD = 2000;
    private static final long X_SECOND_MULTIPLIER = 2;

    /**
     * Shared connection taken from the application context in onCreate. The device, GATT,
     * characteristic and passcode fields below are copied from it once there and are not refreshed
     * afterwards.
     */
    BluetoothConnection bluetoothConnection;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * The GATT handle and characteristic go, together with passcode, into every cmd_WinderTestMode
     * call. They are captured in onCreate, which runs before onStart and before any button tap can
     * send a command.
     */
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    /**
     * Made invisible in onCreate and made visible by updateButtonUI once any head reports status 1
     * or 2, so the user cannot leave before the device has answered.
     */
    Button backButton;

    /**
     * Thirty-six cells, rows 0 to 8 by columns 0 to 3, matching ids in activity_diagnostic2. Each
     * button carries the numbered head image, and the image view with the same row and column
     * carries the status colour for that head.
     */
    ImageButton row0_col0_button;
    ImageButton row0_col1_button;
    ImageButton row0_col2_button;
    ImageButton row0_col3_button;
    ImageButton row1_col0_button;
    ImageButton row1_col1_button;
    ImageButton row1_col2_button;
    ImageButton row1_col3_button;
    ImageButton row2_col0_button;
    ImageButton row2_col1_button;
    ImageButton row2_col2_button;
    ImageButton row2_col3_button;
    ImageButton row3_col0_button;
    ImageButton row3_col1_button;
    ImageButton row3_col2_button;
    ImageButton row3_col3_button;
    ImageButton row4_col0_button;
    ImageButton row4_col1_button;
    ImageButton row4_col2_button;
    ImageButton row4_col3_button;
    ImageButton row5_col0_button;
    ImageButton row5_col1_button;
    ImageButton row5_col2_button;
    ImageButton row5_col3_button;
    ImageButton row6_col0_button;
    ImageButton row6_col1_button;
    ImageButton row6_col2_button;
    ImageButton row6_col3_button;
    ImageButton row7_col0_button;
    ImageButton row7_col1_button;
    ImageButton row7_col2_button;
    ImageButton row7_col3_button;
    ImageButton row8_col0_button;
    ImageButton row8_col1_button;
    ImageButton row8_col2_button;
    ImageButton row8_col3_button;

    /**
     * Status layer of each cell. It starts transparent, is set to winder_grey_selected by a layout
     * method, and is then overwritten by the green or red drawable that getButtonBackgoundColor
     * picks on every redraw.
     */
    ImageView row0_col0_imageView;
    ImageView row0_col1_imageView;
    ImageView row0_col2_imageView;
    ImageView row0_col3_imageView;
    ImageView row1_col0_imageView;
    ImageView row1_col1_imageView;
    ImageView row1_col2_imageView;
    ImageView row1_col3_imageView;
    ImageView row2_col0_imageView;
    ImageView row2_col1_imageView;
    ImageView row2_col2_imageView;
    ImageView row2_col3_imageView;
    ImageView row3_col0_imageView;
    ImageView row3_col1_imageView;
    ImageView row3_col2_imageView;
    ImageView row3_col3_imageView;
    ImageView row4_col0_imageView;
    ImageView row4_col1_imageView;
    ImageView row4_col2_imageView;
    ImageView row4_col3_imageView;
    ImageView row5_col0_imageView;
    ImageView row5_col1_imageView;
    ImageView row5_col2_imageView;
    ImageView row5_col3_imageView;
    ImageView row6_col0_imageView;
    ImageView row6_col1_imageView;
    ImageView row6_col2_imageView;
    ImageView row6_col3_imageView;
    ImageView row7_col0_imageView;
    ImageView row7_col1_imageView;
    ImageView row7_col2_imageView;
    ImageView row7_col3_imageView;
    ImageView row8_col0_imageView;
    ImageView row8_col1_imageView;
    ImageView row8_col2_imageView;
    ImageView row8_col3_imageView;

    GridView gridView;
    String [] items;

    /**
     * Loading dialog built once in onCreate. It is non-cancelable, so it covers the grid until
     * updateButtonUI hides it on the first poll that finds status 1 or 2.
     */
    Dialog dialog;

    ImageView mainBackgroundImageView;
    /**
     * Refers to WinderSettingContent.moduleGoodBadArray and is indexed [row][col]. updateButtonUI
     * reassigns it on every poll, so the drawing code sees whatever array that shared field holds
     * at that moment.
     */
    private byte winderStatusArray[][];

    private LinearLayout linearLayout_aboutPage;
    /**
     * true means the about panel is hidden. onCreate starts it true, and each tap of aboutButton
     * flips it.
     */
    boolean displayAboutPageflag = false;
    Button aboutButton;

    /**
     * Rows times columns from WinderSettingContent, computed once in onCreate. updateButtonImage
     * uses it to choose the grid layout; for example, 3 rows by 4 columns gives 12.
     */
    int totalWinderHeads = 0;
    /**
     * While false, getButtonBackgoundColor returns the transparent drawable. onCreate sets it true
     * before any timer is scheduled, so redraws take the status-colour branch.
     */
    boolean isSetActualButtonBackgroundColor = false;

    /**
     * Sent with each test-mode command. It holds 0 until onCreate reads it from the shared
     * connection.
     */
    private int passcode = 0;
    /**
     * Reset to false in onCreate and set to true by updateButtonUI once a head reports status 1 or
     * 2.
     */
    boolean requestToEnableButton = false;
    /**
     * Handlers created here are built on the main thread, so they use the main looper and their
     * runnables may update views. handler1 drives the four-second status poll, handler2 the
     * initial two-second delay, handler3 the one-second redraw, and handler5 the delayed finish
     * after the back button.
     */
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler4 = new Handler();
    private Handler handler5 = new Handler();
    /**
     * Self-rescheduling runnables. periodicRunnable1 stays null until enablePeriodicRunnable first
     * runs, and onStart uses that null to tell a first start from a restart. periodicRunnable3
     * stays null until a head first reports status 1 or 2.
     */
    private Runnable periodicRunnable1;
    private Runnable periodicRunnable3;

    /**
     * Turns test mode on each time the activity becomes visible, then resumes polling. On the
     * first start, periodicRunnable1 is still null, so the delayed post from onCreate is cleared
     * and posted again. That leaves exactly one pending call to enablePeriodicRunnable; without
     * the clear, it would run twice and build two polling loops. On a restart after onStop, each
     * existing runnable is cancelled and run at once, which updates the screen immediately and
     * reschedules itself.
     */
    @Override
    protected void onStart(){
        super.onStart();
        Log.d("DEBUG", "DiagnosticViewController2 viewWillAppear");

        int onOrOff = 1;
        // Argument 1 switches test mode on. onStop and the back button send 0 with the same
        // connection values.
        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, bluetoothGattCharacteristic, passcode, (byte)onOrOff);

        // First start: drop the post made in onCreate and start the two-second delay again from
        // now.
        if(handler2 != null && periodicRunnable1 == null){
            handler2.removeCallbacksAndMessages(null);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enablePeriodicRunnable();
                }
            }, C_WAIT_PERIOD);
        }
        // Restart: removing before running keeps a single pending copy, because run() posts itself
        // again.
        if(handler1 != null && periodicRunnable1 != null){
            handler1.removeCallbacks(periodicRunnable1);
            periodicRunnable1.run();
        }
        // The redraw loop exists only once a head has reported status 1 or 2. Until then
        // periodicRunnable3 is null and this step is skipped.
        if(handler3 != null && periodicRunnable3 != null){
            handler3.removeCallbacks(periodicRunnable3);
            periodicRunnable3.run();
        }
    }

    /**
     * Cancels the pending delayed start and both loops so nothing polls or redraws while the
     * activity is hidden, then sends test mode off. The runnables are kept, which is what lets
     * onStart resume them. The null checks matter after the back button, which sets the handlers
     * to null.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(handler2 != null){
            handler2.removeCallbacksAndMessages(null);
        }
        if(handler1 != null){
            handler1.removeCallbacks(periodicRunnable1);
        }
        if(handler3 != null){
            handler3.removeCallbacks(periodicRunnable3);
        }
        int onOrOff = 0;
        BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, bluetoothGattCharacteristic, passcode, (byte)onOrOff);
    }

    /**
     * Order matters here. The Bluetooth fields are read before any command can be sent, and
     * createButton runs before backButton and aboutButton are styled. initButtonImage runs before
     * any redraw touches the grid fields, and the loading dialog is shown before polling starts,
     * so the grid stays covered until a head is active.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic2);
        // The application object is cast to BluetoothConnectionManager, and its connection getters
        // are called without a null check, so the shared connection has to be set up before this
        // screen opens.
        bluetoothConnection = ((BluetoothConnectionManager)getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode = bluetoothConnection.getPasscode();

        // Only the width is used, to size the dialog; the height is just logged.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth= Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // Set before the first redraw so getButtonBackgoundColor colours cells by status instead
        // of returning transparent.
        isSetActualButtonBackgroundColor = true;
        requestToEnableButton = false;
        dialog = createDialogHelper(dialog, deviceScreenWidth);
        displayDialog(dialog, "Loading...");

        // Example: 2 rows by 4 columns gives 8 heads, so each redraw calls setupButton_Winder8.
        totalWinderHeads = WinderSettingContent.numberOfColumns*WinderSettingContent.numberOfRows;
        // Takes the shared array now; updateButtonUI reads the field again on each poll.
        winderStatusArray = WinderSettingContent.moduleGoodBadArray;

        Log.d("DEBUG", "WinderSettingContent.numberOfColumns: " + WinderSettingContent.numberOfColumns);
        Log.d("DEBUG", "WinderSettingContent.numberOfRows: " + WinderSettingContent.numberOfRows);

        createButton();
        initButtonImage();
        setAllButtonOnClickListener();

        // Polling starts C_WAIT_PERIOD, 2000 ms, after creation. On the first start, onStart
        // clears and re-posts this, so in practice the delay counts from onStart.
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                enablePeriodicRunnable();
            }
        };
        handler2.postDelayed(runnable1, C_WAIT_PERIOD);

        final TextView toolbar_title_textView = (TextView) findViewById(R.id.diagnostic2_toolbar_title);
        // Text sizes come from dimension resources and are applied with the dp unit.
        toolbar_title_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.diagnostic2_toolbar_labelTextSize));

        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.diagnostic2_toolbar_buttonTextSize));
        // Invisible until updateButtonUI shows it, so the user cannot leave before a head reports
        // status 1 or 2.
        backButton.setVisibility(View.INVISIBLE);


        mainBackgroundImageView = (ImageView)findViewById(R.id.activity_diagnostic_background_image_view);
        // Picasso scales the background to the view with centerCrop. Using the same resource as
        // the placeholder, together with noFade, avoids a visible swap while the image loads.
        Picasso.get().load(R.drawable.background_8).placeholder(R.drawable.background_8).fit().centerCrop().noFade().into(mainBackgroundImageView);

        // setupAboutPage fills the panel's text first. The panel layout is then fetched so
        // showAboutPage can hide it, giving a hidden panel on first display.
        setupAboutPage();
        linearLayout_aboutPage = (LinearLayout)findViewById(R.id.diagnostic2_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
    }

    /**
     * The parameter shadows the field of the same name, and callers pass the field's value. true
     * hides the panel with INVISIBLE, which keeps its space in the layout, and shows one glyph on
     * aboutButton. false shows the panel and swaps to the other glyph. Requires aboutButton and
     * linearLayout_aboutPage to be assigned first.
     */
    public void showAboutPage(boolean displayAboutPageflag){
        if(displayAboutPageflag){
            aboutButton.setText("\u22ee");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }else{
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel with contact and version text and wires three taps to Utils helpers
     * for email, a phone call and a web page, each given the application context. Every label
     * takes its text size from the same dimension resource. The serial and firmware lines read
     * shared fields at the moment onCreate runs and are not refreshed later.
     */
    public void setupAboutPage(){
        //Email
        TextView email_heading_textView = (TextView)findViewById(R.id.textView_email_heading);
        email_heading_textView.setText("EAMIL:");
        email_heading_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView email_textView = (TextView)findViewById(R.id.textView_email);
        email_textView.setText("inquiry@vendor.example");
        email_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        // A tap on the address hands off to Utils.sendEmailHelper; this class does not build the
        // email itself.
        email_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        //Phone
        TextView phone_heading_textView = (TextView)findViewById(R.id.textView_phone_heading);
        phone_heading_textView.setText("CALL:");
        phone_heading_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView phone_textView = (TextView)findViewById(R.id.textView_phone);
        phone_textView.setText("+1 555 010 0123");
        phone_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        // A tap on the number hands off to Utils.makePhoneCallHelper with the application context.
        phone_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        //Website
        TextView website_heading_textView = (TextView)findViewById(R.id.textView_website_heading);
        website_heading_textView.setText("VISIT:");
        website_heading_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView website_textView = (TextView)findViewById(R.id.textView_website);
        website_textView.setText("vendor.example");
        website_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        // A tap on the site hands off to Utils.openCustomerServiceWebPageHelper.
        website_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        //Version
        TextView version_textView = (TextView)findViewById(R.id.textView_version);
        version_textView.setText("APP Ver: 1.2.4");
        version_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        //Serial number
        TextView serialNumber_textView = (TextView)findViewById(R.id.textView_serial_number);
        // String concatenation joins the two values with no separator. For example, if
        // serialNumber prints as 1A and sequenceNumber as 07, the line reads S/N: 0x1A07.
        serialNumber_textView.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        serialNumber_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        //Firmware version
        TextView firmwareVersion_textView = (TextView)findViewById(R.id.textView_firmware_version);
        // Shows WinderMessage.firmwareVersion_Message as it stands when onCreate runs.
        firmwareVersion_textView.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        firmwareVersion_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Builds a fresh handler1 and a runnable that calls updateButtonUI and then schedules itself
     * on handler1 every 4000 ms (2*2000). It runs the runnable once right away, so the first check
     * is not delayed. Each call replaces both fields, which is why onStart clears handler2 so that
     * this runs once per activity.
     */
    public void enablePeriodicRunnable(){
        handler1 = new Handler();
        periodicRunnable1 = new Runnable() {
            @Override
            public void run() {
                updateButtonUI();

                // Reschedules through the fields, so removeCallbacks on handler1 with
                // periodicRunnable1, as onStop and the back button do, stops the loop.
                handler1.postDelayed(periodicRunnable1, 2*2000);
            }
        };
        // The first check runs now; later ones follow at 4000 ms intervals.
        periodicRunnable1.run();
    }

    /**
     * Runs on each poll. It re-reads the shared status array, and once processWinderStatusArray
     * returns 1 it hides the loading dialog, shows the back button and starts the one-second
     * redraw loop if that loop does not exist yet. Later polls repeat the hide and show, which
     * changes nothing once done, while the null check on periodicRunnable3 keeps a single redraw
     * loop. If no head reaches status 1 or 2, the dialog stays up and the grid stays blank.
     */
    public void updateButtonUI(){
        winderStatusArray = WinderSettingContent.moduleGoodBadArray;

        int winderStatus = processWinderStatusArray(WinderSettingContent.numberOfRows, WinderSettingContent.numberOfColumns);
        // 1 means at least one cell in the rows and columns from WinderSettingContent holds status
        // 1 or 2.
        if(winderStatus==1){
            dialog.hide();
            backButton.setVisibility(View.VISIBLE);
            requestToEnableButton = true;
            if(periodicRunnable3 != null){
                Log.d("DEBUG", "updateButtonUITimer is valid");
            }else{
                Log.d("DEBUG", "updateButtonUITimer is invalid");
                enablePeriodicRunnable3();
            }
        }
    }

    /**
     * Creates handler3 and a runnable that redraws the grid through displayWinderIcon and re-posts
     * itself every 1000 ms; the first redraw happens immediately. updateButtonUI calls this only
     * while periodicRunnable3 is null, so the loop is built once.
     */
    public void enablePeriodicRunnable3(){
        handler3 = new Handler();
        periodicRunnable3 = new Runnable() {
            @Override
            public void run() {
                displayWinderIcon();
                // Each redraw reads the array referenced by winderStatusArray, which
                // updateButtonUI refreshes every 4000 ms.
                handler3.postDelayed(periodicRunnable3, 1000);
            }
        };
        periodicRunnable3.run();
    }

    /**
     * Cancels the redraw loop and drops handler3 but leaves periodicRunnable3 set. As a result,
     * onStart skips it because handler3 is null, and updateButtonUI does not rebuild it because
     * periodicRunnable3 is not null.
     */
    public void disablePeriodicRunnable3(){
        if(handler3  != null){
            handler3.removeCallbacks(periodicRunnable3);
            handler3  = null;
        }
    }

    /**
     * Each redraw passes the head count fixed in onCreate, so the layout stays the same after
     * start and only the status colours follow the array.
     */
    public void displayWinderIcon()
    {
        updateButtonImage(totalWinderHeads);
    }


    /**
     * Scans every cell of the numberOfRows by numberOfColumns block and logs each one, without
     * stopping early. Example: a 1 by 3 row {0, 3, 2} gives 1, and {0, 3, 3} gives 0. With zero
     * rows or columns the loops do not run and the result is 0. The array must be at least that
     * large, or ArrayIndexOutOfBoundsException is thrown; a null array throws
     * NullPointerException.
     */
    public int processWinderStatusArray(int numberOfRows, int numberOfColumns){
        int status = 0;

        // any winder in status 1 or 2 makes the result 1
        for(int row=0; row<numberOfRows; row++){
            for(int col=0; col<numberOfColumns; col++){

                Log.d("DEBUG", "winderStatusArray[" + row + "][" + col + "]: " + winderStatusArray[row][col]);

                // Bytes are compared directly, so any other value, negative bytes included, falls
                // to default and leaves the result unchanged.
                switch (winderStatusArray[row][col]){
                    case 1:
                    case 2:
                        status = 1;
                        break;

                    default:
                        Log.d("DEBUG", "");
                        break;
                }
            }
        }
        // 0 when no cell matched, including an empty grid.
        return status;
    }


    /**
     * The incoming dialog argument is replaced by a new one from createDialog, so callers must
     * keep the returned value, as onCreate does. The inner dialog_ll view is resized, and the
     * dialog is hidden and made non-cancelable before it is returned; displayDialog later shows
     * it.
     */
    public Dialog createDialogHelper(Dialog D, int deviceScreenWidth){
        D = this.createDialog(this, R.style.Dialog);
        View view = D.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Height and width use the same formula, so the box is square. The side is
        // deviceScreenWidth divided by Global.displayDensity times 4, in dp, which applyDimension
        // converts to pixels with the display metrics. Example: width 1080 px with a density of 3
        // in both places gives 1080/12 = 90 dp, which becomes 270 px, a quarter of the screen
        // width.
        int dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)deviceScreenWidth/(Global.displayDensity*4.0f), getResources().getDisplayMetrics());
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)deviceScreenWidth/(Global.displayDensity*4.0f), getResources().getDisplayMetrics());

        params.height = dialogHeight;
        params.width = dialogWidth;

        // Setting the params again makes the view pick up the changed size.
        view.setLayoutParams(params);
        // createDialog showed the dialog, so it is hidden here until displayDialog puts a message
        // in it.
        D.hide();
        D.setCancelable(false); //can't be dimissed by tapping outside of it
        return D;
    }


    /**
     * Requires a dialog built by createDialog, whose layout supplies textView_1. It sets the
     * message at the dialog text size and then shows the dialog.
     */
    public void displayDialog(Dialog D, String message){
        TextView text = (TextView) D.findViewById(R.id.textView_1);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.diagnostic2_dialog_textSize));

        // Showing the dialog that createDialogHelper hid makes it visible again with the new text.
        D.show();
    }

    /**
     * Static, so it needs only a context and a theme resource. The returned dialog carries
     * R.layout.dialog on a transparent window background, so only the layout's own drawing is
     * seen.
     */
    public static Dialog createDialog(Context c, int theme){
        Dialog D = new Dialog(c, theme);

        try{
            // Dialog.show throws WindowManager.BadTokenException when the context's window token
            // is not valid. The exception is swallowed here so the dialog is still configured and
            // returned.
            D.show();
        }
        catch(WindowManager.BadTokenException e){ }

        D.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // setContentView must come before any findViewById for dialog_ll or textView_1, which
        // createDialogHelper and displayDialog both rely on.
        D.setContentView(R.layout.dialog);

        return D;
    }


    /**
     * Finds the two toolbar buttons and sizes aboutButton's text. It must run before onCreate
     * styles backButton and before setAllButtonOnClickListener and showAboutPage use either
     * button.
     */
    public void createButton(){
        backButton = (Button) findViewById(R.id.diagnostic2_toolbar_back_button);

        aboutButton = (Button) findViewById(R.id.diagnostic2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.diagnostic2_toolbar_buttonTextSize));
    }

    public void setAllButtonOnClickListener(){
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then redraw from the new value, so each tap alternates hidden and
                // shown.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        // Leaves in a fixed order. The poll and redraw loops are cancelled and their handlers
        // dropped, the dialog is hidden and test mode is turned off. Then, after 1000 ms on
        // handler5, the request field is set, RESULT_CANCELED is returned with an empty intent,
        // and the activity finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else so a second tap cannot post a second delayed
                // finish.
                backButton.setEnabled(false);

                if(handler1  != null){
                    handler1.removeCallbacks(periodicRunnable1);
                    handler1  = null;
                }
                if(handler2  != null){
                    handler2  = null;
                }
                if(handler3  != null){
                    handler3.removeCallbacks(periodicRunnable3);
                    handler3  = null;
                }
                if(handler4  != null){
                    handler4  = null;
                }

                dialog.hide();
                int onOrOff = 0;
                // Same command onStop sends, issued now rather than waiting for the activity to
                // stop.
                BluetoothTxCommand.cmd_WinderTestMode(bluetoothGatt, bluetoothGattCharacteristic, passcode, (byte)onOrOff);

                Runnable runnable5 = new Runnable() {
                    @Override
                    public void run() {
                        // WinderBluetoothRequest.request is a shared static, and it is set to 2
                        // before finish so the value is in place once this activity closes.
                        WinderBluetoothRequest.request = 2;

                        Intent result_intent = new Intent();
                        setResult(RESULT_CANCELED, result_intent);
                        finish();

                    }
                };
                // Posted on handler5, which the steps above leave alone, so the finish still runs
                // after the other handlers have been dropped.
                handler5.postDelayed(runnable5, 1*1000);
            }
        });
    }

    /**
     * Overridden without calling super, so the system back key does nothing here; the toolbar back
     * button, with its test-mode-off and result steps, is the way out.
     */
    @Override
    public void onBackPressed(){
        //disable backPressed code here
    }

    public void segueHelper(){
    }

    public void timerFunctionHelper(){
    }


    /**
     * Finds all 36 image buttons and 36 image views by id, sets each to the transparent drawable
     * and disables the buttons. Cells not used by the chosen layout therefore stay blank and
     * cannot be tapped. This must run before the first redraw, which uses these fields without
     * null checks.
     */
    public void initButtonImage(){
        row0_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row0_col0);
        row0_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row0_col1);
        row0_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row0_col2);
        row0_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row0_col3);
        // A transparent image with a disabled button is the resting look for every cell a layout
        // does not use.
        row0_col0_button.setImageResource(R.drawable.transparent);
        row0_col1_button.setImageResource(R.drawable.transparent);
        row0_col2_button.setImageResource(R.drawable.transparent);
        row0_col3_button.setImageResource(R.drawable.transparent);
        row0_col0_button.setEnabled(false);
        row0_col1_button.setEnabled(false);
        row0_col2_button.setEnabled(false);
        row0_col3_button.setEnabled(false);

        row1_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row1_col0);
        row1_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row1_col1);
        row1_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row1_col2);
        row1_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row1_col3);
        row1_col0_button.setImageResource(R.drawable.transparent);
        row1_col1_button.setImageResource(R.drawable.transparent);
        row1_col2_button.setImageResource(R.drawable.transparent);
        row1_col3_button.setImageResource(R.drawable.transparent);
        row1_col0_button.setEnabled(false);
        row1_col1_button.setEnabled(false);
        row1_col2_button.setEnabled(false);
        row1_col3_button.setEnabled(false);

        row2_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row2_col0);
        row2_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row2_col1);
        row2_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row2_col2);
        row2_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row2_col3);
        row2_col0_button.setImageResource(R.drawable.transparent);
        row2_col1_button.setImageResource(R.drawable.transparent);
        row2_col2_button.setImageResource(R.drawable.transparent);
        row2_col3_button.setImageResource(R.drawable.transparent);
        row2_col0_button.setEnabled(false);
        row2_col1_button.setEnabled(false);
        row2_col2_button.setEnabled(false);
        row2_col3_button.setEnabled(false);

        row3_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row3_col0);
        row3_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row3_col1);
        row3_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row3_col2);
        row3_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row3_col3);
        row3_col0_button.setImageResource(R.drawable.transparent);
        row3_col1_button.setImageResource(R.drawable.transparent);
        row3_col2_button.setImageResource(R.drawable.transparent);
        row3_col3_button.setImageResource(R.drawable.transparent);
        row3_col0_button.setEnabled(false);
        row3_col1_button.setEnabled(false);
        row3_col2_button.setEnabled(false);
        row3_col3_button.setEnabled(false);

        row4_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row4_col0);
        row4_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row4_col1);
        row4_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row4_col2);
        row4_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row4_col3);
        row4_col0_button.setImageResource(R.drawable.transparent);
        row4_col1_button.setImageResource(R.drawable.transparent);
        row4_col2_button.setImageResource(R.drawable.transparent);
        row4_col3_button.setImageResource(R.drawable.transparent);
        row4_col0_button.setEnabled(false);
        row4_col1_button.setEnabled(false);
        row4_col2_button.setEnabled(false);
        row4_col3_button.setEnabled(false);

        row5_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row5_col0);
        row5_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row5_col1);
        row5_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row5_col2);
        row5_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row5_col3);
        row5_col0_button.setImageResource(R.drawable.transparent);
        row5_col1_button.setImageResource(R.drawable.transparent);
        row5_col2_button.setImageResource(R.drawable.transparent);
        row5_col3_button.setImageResource(R.drawable.transparent);
        row5_col0_button.setEnabled(false);
        row5_col1_button.setEnabled(false);
        row5_col2_button.setEnabled(false);
        row5_col3_button.setEnabled(false);

        row6_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row6_col0);
        row6_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row6_col1);
        row6_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row6_col2);
        row6_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row6_col3);
        row6_col0_button.setImageResource(R.drawable.transparent);
        row6_col1_button.setImageResource(R.drawable.transparent);
        row6_col2_button.setImageResource(R.drawable.transparent);
        row6_col3_button.setImageResource(R.drawable.transparent);
        row6_col0_button.setEnabled(false);
        row6_col1_button.setEnabled(false);
        row6_col2_button.setEnabled(false);
        row6_col3_button.setEnabled(false);

        row7_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row7_col0);
        row7_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row7_col1);
        row7_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row7_col2);
        row7_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row7_col3);
        row7_col0_button.setImageResource(R.drawable.transparent);
        row7_col1_button.setImageResource(R.drawable.transparent);
        row7_col2_button.setImageResource(R.drawable.transparent);
        row7_col3_button.setImageResource(R.drawable.transparent);
        row7_col0_button.setEnabled(false);
        row7_col1_button.setEnabled(false);
        row7_col2_button.setEnabled(false);
        row7_col3_button.setEnabled(false);

        row8_col0_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row8_col0);
        row8_col1_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row8_col1);
        row8_col2_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row8_col2);
        row8_col3_button = (ImageButton) findViewById(R.id.diagnostic2_ImageButton_row8_col3);
        row8_col0_button.setImageResource(R.drawable.transparent);
        row8_col1_button.setImageResource(R.drawable.transparent);
        row8_col2_button.setImageResource(R.drawable.transparent);
        row8_col3_button.setImageResource(R.drawable.transparent);
        row8_col0_button.setEnabled(false);
        row8_col1_button.setEnabled(false);
        row8_col2_button.setEnabled(false);
        row8_col3_button.setEnabled(false);

        // The image views share row and column naming with the buttons; each one is the status
        // layer for the button at the same place.
        row0_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row0_col0);
        row0_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row0_col1);
        row0_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row0_col2);
        row0_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row0_col3);
        row1_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row1_col0);
        row1_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row1_col1);
        row1_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row1_col2);
        row1_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row1_col3);
        row2_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row2_col0);
        row2_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row2_col1);
        row2_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row2_col2);
        row2_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row2_col3);
        row3_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row3_col0);
        row3_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row3_col1);
        row3_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row3_col2);
        row3_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row3_col3);
        row4_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row4_col0);
        row4_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row4_col1);
        row4_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row4_col2);
        row4_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row4_col3);
        row5_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row5_col0);
        row5_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row5_col1);
        row5_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row5_col2);
        row5_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row5_col3);
        row6_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row6_col0);
        row6_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row6_col1);
        row6_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row6_col2);
        row6_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row6_col3);
        row7_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row7_col0);
        row7_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row7_col1);
        row7_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row7_col2);
        row7_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row7_col3);
        row8_col0_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row8_col0);
        row8_col1_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row8_col1);
        row8_col2_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row8_col2);
        row8_col3_imageView = (ImageView) findViewById(R.id.diagnostic2_ImageView_row8_col3);
        // The status layer starts transparent; the chosen layout later fills only its own cells.
        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row2_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row3_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row3_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row3_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row3_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row4_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row4_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row4_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row4_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row5_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row5_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row5_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row5_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row6_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row6_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row6_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row6_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row7_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row7_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row7_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row7_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row8_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row8_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row8_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        row8_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));

    }



    /**
     * Picks a layout by the total head count. 2, 3, 4, 6, 8, 9, 12, 16, 24 and 32 each have their
     * own layout. Each layout writes its numbered images and then its status colours, and cells
     * outside it keep the transparent look from initButtonImage. The colour step reads status
     * cells by [row][col], so the shared array must cover every index the chosen layout uses.
     */
    public void updateButtonImage(int numberOfWinderHeads){
        switch (numberOfWinderHeads){
            case 2:
                setupButton_Winder2();
                break;
            case 3:
                setupButton_Winder3();
                break;
            case 4:
                setupButton_Winder4();
                break;
            case 6:
                setupButton_Winder6();
                break;
            case 8:
                setupButton_Winder8();
                break;
            case 9:
                setupButton_Winder9();
                break;
            case 12:
                setupButton_Winder12();
                break;
            case 16:
                setupButton_Winder16();
                break;
            case 24:
                setupButton_Winder24();
                break;
            case 32:
                setupButton_Winder32();
                break;
            // Any count without a layout of its own, 0 included, draws the 12-head grid. That
            // reads status rows 0 to 2 and columns 0 to 3, so the array must have at least that
            // shape.
            default:
                setupButton_Winder12();
                break;
        }
    }


    /**
     * Same pattern as the other setupButton methods: numbered images winder_1 onwards go left to
     * right, top to bottom, with a grey status drawable under each, and then the matching colour
     * method overwrites the grey. Both steps run in one call on the UI thread, so the grey is
     * replaced before the views next draw. Here two heads fill row 0, columns 0 and 1.
     */
    public void setupButton_Winder2(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder2();
    }

    /**
     * Three heads on row 0, columns 0 to 2.
     */
    public void setupButton_Winder3(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder3();
    }

    /**
     * Four heads as a 2 by 2 block: winder_1 and winder_2 on row 0, winder_3 and winder_4 on row
     * 1. Status cell [r][c] colours view cell r, c.
     */
    public void setupButton_Winder4(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row1_col0_button.setImageResource(R.drawable.winder_3);
        row1_col1_button.setImageResource(R.drawable.winder_4);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder4();
    }

    /**
     * Six heads as two rows of three, columns 0 to 2.
     */
    public void setupButton_Winder6(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row1_col0_button.setImageResource(R.drawable.winder_4);
        row1_col1_button.setImageResource(R.drawable.winder_5);
        row1_col2_button.setImageResource(R.drawable.winder_6);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder6();
    }

    /**
     * Eight heads as two full rows of four.
     */
    public void setupButton_Winder8(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row0_col3_button.setImageResource(R.drawable.winder_4);
        row1_col0_button.setImageResource(R.drawable.winder_5);
        row1_col1_button.setImageResource(R.drawable.winder_6);
        row1_col2_button.setImageResource(R.drawable.winder_7);
        row1_col3_button.setImageResource(R.drawable.winder_8);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder8();
    }

    /**
     * Nine heads as a 3 by 3 block, leaving column 3 blank.
     */
    public void setupButton_Winder9(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row1_col0_button.setImageResource(R.drawable.winder_4);
        row1_col1_button.setImageResource(R.drawable.winder_5);
        row1_col2_button.setImageResource(R.drawable.winder_6);
        row2_col0_button.setImageResource(R.drawable.winder_7);
        row2_col1_button.setImageResource(R.drawable.winder_8);
        row2_col2_button.setImageResource(R.drawable.winder_9);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder9();
    }

    /**
     * Twelve heads as three full rows. This is also the layout drawn for any head count without
     * its own layout.
     */
    public void setupButton_Winder12(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row0_col3_button.setImageResource(R.drawable.winder_4);
        row1_col0_button.setImageResource(R.drawable.winder_5);
        row1_col1_button.setImageResource(R.drawable.winder_6);
        row1_col2_button.setImageResource(R.drawable.winder_7);
        row1_col3_button.setImageResource(R.drawable.winder_8);
        row2_col0_button.setImageResource(R.drawable.winder_9);
        row2_col1_button.setImageResource(R.drawable.winder_10);
        row2_col2_button.setImageResource(R.drawable.winder_11);
        row2_col3_button.setImageResource(R.drawable.winder_12);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder12();
    }

    /**
     * Sixteen heads fill rows 0 to 3.
     */
    public void setupButton_Winder16(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row0_col3_button.setImageResource(R.drawable.winder_4);
        row1_col0_button.setImageResource(R.drawable.winder_5);
        row1_col1_button.setImageResource(R.drawable.winder_6);
        row1_col2_button.setImageResource(R.drawable.winder_7);
        row1_col3_button.setImageResource(R.drawable.winder_8);
        row2_col0_button.setImageResource(R.drawable.winder_9);
        row2_col1_button.setImageResource(R.drawable.winder_10);
        row2_col2_button.setImageResource(R.drawable.winder_11);
        row2_col3_button.setImageResource(R.drawable.winder_12);
        row3_col0_button.setImageResource(R.drawable.winder_13);
        row3_col1_button.setImageResource(R.drawable.winder_14);
        row3_col2_button.setImageResource(R.drawable.winder_15);
        row3_col3_button.setImageResource(R.drawable.winder_16);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder16();
    }

    /**
     * Twenty-four heads use view rows 0 to 2 and 4 to 6, leaving view row 3 blank as a gap, so
     * heads 13 to 24 sit one view row below their status row. Example: head 13 is drawn at view
     * row 4, column 0 and coloured from status cell [3][0].
     */
    public void setupButton_Winder24(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row0_col3_button.setImageResource(R.drawable.winder_4);
        row1_col0_button.setImageResource(R.drawable.winder_5);
        row1_col1_button.setImageResource(R.drawable.winder_6);
        row1_col2_button.setImageResource(R.drawable.winder_7);
        row1_col3_button.setImageResource(R.drawable.winder_8);
        row2_col0_button.setImageResource(R.drawable.winder_9);
        row2_col1_button.setImageResource(R.drawable.winder_10);
        row2_col2_button.setImageResource(R.drawable.winder_11);
        row2_col3_button.setImageResource(R.drawable.winder_12);
        // After the gap: winder_13 to winder_24 go on view rows 4 to 6.
        row4_col0_button.setImageResource(R.drawable.winder_13);
        row4_col1_button.setImageResource(R.drawable.winder_14);
        row4_col2_button.setImageResource(R.drawable.winder_15);
        row4_col3_button.setImageResource(R.drawable.winder_16);
        row5_col0_button.setImageResource(R.drawable.winder_17);
        row5_col1_button.setImageResource(R.drawable.winder_18);
        row5_col2_button.setImageResource(R.drawable.winder_19);
        row5_col3_button.setImageResource(R.drawable.winder_20);
        row6_col0_button.setImageResource(R.drawable.winder_21);
        row6_col1_button.setImageResource(R.drawable.winder_22);
        row6_col2_button.setImageResource(R.drawable.winder_23);
        row6_col3_button.setImageResource(R.drawable.winder_24);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        row4_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row4_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row4_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row4_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder24();
    }

    /**
     * Thirty-two heads use view rows 0 to 3 and 5 to 8, with view row 4 blank between the two
     * blocks of sixteen, so heads 17 to 32 sit one view row below their status row. Example: head
     * 32 is at view row 8, column 3 and is coloured from status cell [7][3], so the status array
     * needs 8 rows and 4 columns.
     */
    public void setupButton_Winder32(){
        row0_col0_button.setImageResource(R.drawable.winder_1);
        row0_col1_button.setImageResource(R.drawable.winder_2);
        row0_col2_button.setImageResource(R.drawable.winder_3);
        row0_col3_button.setImageResource(R.drawable.winder_4);
        row1_col0_button.setImageResource(R.drawable.winder_5);
        row1_col1_button.setImageResource(R.drawable.winder_6);
        row1_col2_button.setImageResource(R.drawable.winder_7);
        row1_col3_button.setImageResource(R.drawable.winder_8);
        row2_col0_button.setImageResource(R.drawable.winder_9);
        row2_col1_button.setImageResource(R.drawable.winder_10);
        row2_col2_button.setImageResource(R.drawable.winder_11);
        row2_col3_button.setImageResource(R.drawable.winder_12);
        row3_col0_button.setImageResource(R.drawable.winder_13);
        row3_col1_button.setImageResource(R.drawable.winder_14);
        row3_col2_button.setImageResource(R.drawable.winder_15);
        row3_col3_button.setImageResource(R.drawable.winder_16);
        // After the gap: winder_17 to winder_32 go on view rows 5 to 8.
        row5_col0_button.setImageResource(R.drawable.winder_17);
        row5_col1_button.setImageResource(R.drawable.winder_18);
        row5_col2_button.setImageResource(R.drawable.winder_19);
        row5_col3_button.setImageResource(R.drawable.winder_20);
        row6_col0_button.setImageResource(R.drawable.winder_21);
        row6_col1_button.setImageResource(R.drawable.winder_22);
        row6_col2_button.setImageResource(R.drawable.winder_23);
        row6_col3_button.setImageResource(R.drawable.winder_24);
        row7_col0_button.setImageResource(R.drawable.winder_25);
        row7_col1_button.setImageResource(R.drawable.winder_26);
        row7_col2_button.setImageResource(R.drawable.winder_27);
        row7_col3_button.setImageResource(R.drawable.winder_28);
        row8_col0_button.setImageResource(R.drawable.winder_29);
        row8_col1_button.setImageResource(R.drawable.winder_30);
        row8_col2_button.setImageResource(R.drawable.winder_31);
        row8_col3_button.setImageResource(R.drawable.winder_32);

        row0_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row0_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row1_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row2_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        row3_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row3_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row5_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row6_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row7_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row7_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row7_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row7_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row8_col0_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row8_col1_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row8_col2_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));
        row8_col3_imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winder_grey_selected));

        setupButtonBackgoundColor_Winder32();
    }




    /**
     * Each colour method sets the status layer of every used cell from getButtonBackgoundColor.
     * For layouts up to 16 heads, view position and status index are the same.
     */
    public void setupButtonBackgoundColor_Winder2(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
    }

    public void setupButtonBackgoundColor_Winder3(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
    }

    public void setupButtonBackgoundColor_Winder4(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
    }

    public void setupButtonBackgoundColor_Winder6(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
    }


    public void setupButtonBackgoundColor_Winder8(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row0_col3_imageView.setImageDrawable(getButtonBackgoundColor(0, 3));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row1_col3_imageView.setImageDrawable(getButtonBackgoundColor(1, 3));
    }

    public void setupButtonBackgoundColor_Winder9(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row2_col0_imageView.setImageDrawable(getButtonBackgoundColor(2, 0));
        row2_col1_imageView.setImageDrawable(getButtonBackgoundColor(2, 1));
        row2_col2_imageView.setImageDrawable(getButtonBackgoundColor(2, 2));
    }

    public void setupButtonBackgoundColor_Winder12(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row0_col3_imageView.setImageDrawable(getButtonBackgoundColor(0, 3));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row1_col3_imageView.setImageDrawable(getButtonBackgoundColor(1, 3));
        row2_col0_imageView.setImageDrawable(getButtonBackgoundColor(2, 0));
        row2_col1_imageView.setImageDrawable(getButtonBackgoundColor(2, 1));
        row2_col2_imageView.setImageDrawable(getButtonBackgoundColor(2, 2));
        row2_col3_imageView.setImageDrawable(getButtonBackgoundColor(2, 3));
    }

    public void setupButtonBackgoundColor_Winder16(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row0_col3_imageView.setImageDrawable(getButtonBackgoundColor(0, 3));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row1_col3_imageView.setImageDrawable(getButtonBackgoundColor(1, 3));
        row2_col0_imageView.setImageDrawable(getButtonBackgoundColor(2, 0));
        row2_col1_imageView.setImageDrawable(getButtonBackgoundColor(2, 1));
        row2_col2_imageView.setImageDrawable(getButtonBackgoundColor(2, 2));
        row2_col3_imageView.setImageDrawable(getButtonBackgoundColor(2, 3));
        row3_col0_imageView.setImageDrawable(getButtonBackgoundColor(3, 0));
        row3_col1_imageView.setImageDrawable(getButtonBackgoundColor(3, 1));
        row3_col2_imageView.setImageDrawable(getButtonBackgoundColor(3, 2));
        row3_col3_imageView.setImageDrawable(getButtonBackgoundColor(3, 3));
    }

    /**
     * View rows 4 to 6 read status rows 3 to 5, skipping back over the blank gap row, so the
     * status array stays a dense 6 by 4 block.
     */
    public void setupButtonBackgoundColor_Winder24(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row0_col3_imageView.setImageDrawable(getButtonBackgoundColor(0, 3));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row1_col3_imageView.setImageDrawable(getButtonBackgoundColor(1, 3));
        row2_col0_imageView.setImageDrawable(getButtonBackgoundColor(2, 0));
        row2_col1_imageView.setImageDrawable(getButtonBackgoundColor(2, 1));
        row2_col2_imageView.setImageDrawable(getButtonBackgoundColor(2, 2));
        row2_col3_imageView.setImageDrawable(getButtonBackgoundColor(2, 3));
        // First row after the gap: view row 4 is coloured from status row 3.
        row4_col0_imageView.setImageDrawable(getButtonBackgoundColor(3, 0));
        row4_col1_imageView.setImageDrawable(getButtonBackgoundColor(3, 1));
        row4_col2_imageView.setImageDrawable(getButtonBackgoundColor(3, 2));
        row4_col3_imageView.setImageDrawable(getButtonBackgoundColor(3, 3));
        row5_col0_imageView.setImageDrawable(getButtonBackgoundColor(4, 0));
        row5_col1_imageView.setImageDrawable(getButtonBackgoundColor(4, 1));
        row5_col2_imageView.setImageDrawable(getButtonBackgoundColor(4, 2));
        row5_col3_imageView.setImageDrawable(getButtonBackgoundColor(4, 3));
        row6_col0_imageView.setImageDrawable(getButtonBackgoundColor(5, 0));
        row6_col1_imageView.setImageDrawable(getButtonBackgoundColor(5, 1));
        row6_col2_imageView.setImageDrawable(getButtonBackgoundColor(5, 2));
        row6_col3_imageView.setImageDrawable(getButtonBackgoundColor(5, 3));

    }

    /**
     * View rows 5 to 8 read status rows 4 to 7, so the status array is a dense 8 by 4 block
     * despite the blank view row 4.
     */
    public void setupButtonBackgoundColor_Winder32(){
        row0_col0_imageView.setImageDrawable(getButtonBackgoundColor(0, 0));
        row0_col1_imageView.setImageDrawable(getButtonBackgoundColor(0, 1));
        row0_col2_imageView.setImageDrawable(getButtonBackgoundColor(0, 2));
        row0_col3_imageView.setImageDrawable(getButtonBackgoundColor(0, 3));
        row1_col0_imageView.setImageDrawable(getButtonBackgoundColor(1, 0));
        row1_col1_imageView.setImageDrawable(getButtonBackgoundColor(1, 1));
        row1_col2_imageView.setImageDrawable(getButtonBackgoundColor(1, 2));
        row1_col3_imageView.setImageDrawable(getButtonBackgoundColor(1, 3));
        row2_col0_imageView.setImageDrawable(getButtonBackgoundColor(2, 0));
        row2_col1_imageView.setImageDrawable(getButtonBackgoundColor(2, 1));
        row2_col2_imageView.setImageDrawable(getButtonBackgoundColor(2, 2));
        row2_col3_imageView.setImageDrawable(getButtonBackgoundColor(2, 3));
        row3_col0_imageView.setImageDrawable(getButtonBackgoundColor(3, 0));
        row3_col1_imageView.setImageDrawable(getButtonBackgoundColor(3, 1));
        row3_col2_imageView.setImageDrawable(getButtonBackgoundColor(3, 2));
        row3_col3_imageView.setImageDrawable(getButtonBackgoundColor(3, 3));
        // First row after the gap: view row 5 is coloured from status row 4.
        row5_col0_imageView.setImageDrawable(getButtonBackgoundColor(4, 0));
        row5_col1_imageView.setImageDrawable(getButtonBackgoundColor(4, 1));
        row5_col2_imageView.setImageDrawable(getButtonBackgoundColor(4, 2));
        row5_col3_imageView.setImageDrawable(getButtonBackgoundColor(4, 3));
        row6_col0_imageView.setImageDrawable(getButtonBackgoundColor(5, 0));
        row6_col1_imageView.setImageDrawable(getButtonBackgoundColor(5, 1));
        row6_col2_imageView.setImageDrawable(getButtonBackgoundColor(5, 2));
        row6_col3_imageView.setImageDrawable(getButtonBackgoundColor(5, 3));
        row7_col0_imageView.setImageDrawable(getButtonBackgoundColor(6, 0));
        row7_col1_imageView.setImageDrawable(getButtonBackgoundColor(6, 1));
        row7_col2_imageView.setImageDrawable(getButtonBackgoundColor(6, 2));
        row7_col3_imageView.setImageDrawable(getButtonBackgoundColor(6, 3));
        row8_col0_imageView.setImageDrawable(getButtonBackgoundColor(7, 0));
        row8_col1_imageView.setImageDrawable(getButtonBackgoundColor(7, 1));
        row8_col2_imageView.setImageDrawable(getButtonBackgoundColor(7, 2));
        row8_col3_imageView.setImageDrawable(getButtonBackgoundColor(7, 3));
    }



    /**
     * Maps one status cell to a drawable. Status 2 gives green, and 0, 3 or any other value gives
     * red. Status 1 gives green only when WinderSettingContent.moduleGoodBadArray holds 2 at the
     * same cell, and red otherwise. Until onCreate sets isSetActualButtonBackgroundColor, it
     * returns the transparent drawable instead. Indexes outside the array throw
     * ArrayIndexOutOfBoundsException.
     */
    public Drawable getButtonBackgoundColor(int row, int col){
        Drawable bgColor;

        if(isSetActualButtonBackgroundColor == false){
            bgColor = ContextCompat.getDrawable(this, R.drawable.transparent);
        }else{
            switch (winderStatusArray[row][col]){
                case 0: // nonexisting
                    bgColor = ContextCompat.getDrawable(this, R.drawable.winder_red_selected);
                    break;

                case 1: // stop
                    // Reads the shared field directly rather than winderStatusArray. The two refer
                    // to different arrays only when the shared field has been reassigned since the
                    // last poll.
                    if (WinderSettingContent.moduleGoodBadArray[row][col] == 2)
                    {
                        bgColor = ContextCompat.getDrawable(this, R.drawable.winder_green_selected);
                    }
                    else
                    {
                        bgColor = ContextCompat.getDrawable(this, R.drawable.winder_red_selected);
                    }
                    break;

                case 2: // start
                    bgColor = ContextCompat.getDrawable(this, R.drawable.winder_green_selected);
                    break;

                case 3: // error
                    bgColor = ContextCompat.getDrawable(this, R.drawable.winder_red_selected);
                    break;
                // Values outside 0 to 3 are shown red, the same as an error.
                default:
                    bgColor = ContextCompat.getDrawable(this, R.drawable.winder_red_selected);
                    break;
            }
        }


        return bgColor;
    }

    /**
     * Gives the enabled state a cell would have from its status: true for status 2, and for status
     * 1 only when the shared array holds 2 at the same cell; false for 0, 3 and anything else. It
     * returns true exactly where getButtonBackgoundColor, once colouring is on, returns green. It
     * logs the status name on each call and indexes the status array without bounds checks.
     */
    public boolean setupButtonState(int row, int col){
        switch (winderStatusArray[row][col]){
            case 0:
                Log.d("DEBUG", "Constants.C_winderStatus_Nonexisting");
                return false;

            case 1:
                Log.d("DEBUG", "Constants.C_winderStatus_Stop");
                // Same cross-check against the shared array as getButtonBackgoundColor uses for
                // status 1, so the button state and its colour agree.
                if (WinderSettingContent.moduleGoodBadArray[row][col] == 2)
                {
                    return true;
                }
                else
                {
                    return false;
                }

            case 2:
                Log.d("DEBUG", "Constants.C_winderStatus_Start");
                return true;

            case 3:
                Log.d("DEBUG", "Constants.C_winderStatus_Error");
                return false;

            default:
                Log.d("DEBUG", "default");
                return false;
        }
    }

}
