/*
 * Lets the user pick one of the stored winder programs and edit its name, turns-per-day, direction
 * and delay. It then saves the program locally and can also send it to the connected winder over
 * Bluetooth. onCreate loads the program list, matches the winder's current program name against
 * it, builds the three picker dialogs and wires the on-screen fields. The pickers and text
 * watchers write into shared string fields and currentWinderProgramsIdx, which the save/load
 * chooser reads when it stores the edited program and optionally calls cmd_WinderSetProgram. The
 * list adapter and getViewHelper fill the same fields row by row, in the way the setup*Section
 * methods do.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Activity whose setup order matters: the picker dialogs, text sizes and buttons are all created
 * in onCreate before any listener or the about-page toggle can use them.
 */
public class SelectProgramsActivity2 extends AppCompatActivity
{
    /**
     * Label text size read from dimens in onCreate; being static it is shared by every instance,
     * and each setup*Section and getViewHelper call reads it after onCreate assigns it.
     */
    private static float textSize;
    private static float editTextSize;
    private static float footerTextSize;
    private static float messageDialogTextSize;

    /**
     * Longest program name the name field's LengthFilter accepts; the footer text in getViewHelper
     * states the same limit of 7.
     */
    private static final int C_name_editText_MaxLength = 7;
    /**
     * TPD field length limit; together with the watcher that trims a fourth digit unless the first
     * is 0 or 1, typed values stay at or below 1999.
     */
    private static final int C_tpd_editText_MaxLength = 4;

    /**
     * Number of list rows: program, name, name footer, TPD, TPD footer, direction and delay, at
     * positions 0 to 6.
     */
    private static final int LIST_ITEM_COUNT = 7;

    /**
     * Returned by getViewTypeCount; it must cover every value getItemViewType returns, here 0
     * through 5.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 6;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD = 1;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD = 2;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER = 3;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER = 4;

    /**
     * Type shared by both footer rows (positions 2 and 4) and by any position getItemViewType does
     * not list.
     */
    private static final int LIST_ITEM_TYPE_FOOTER = 5;

    /**
     * Row count returned by getCount, independent of how many strings were added to the adapter.
     */
    private static int C_maxRow = LIST_ITEM_COUNT;

    private ListView listView;
    private MyCustomAdapter mAdapter;

    Button backButton;
    Button saveLoadButton;
    Button aboutButton;

    TextView selectPrograms_textView;
    TextView selectPrograms_textView2;
    TextView selectPrograms_textView3;
    TextView selectPrograms_textView4;
    TextView selectPrograms_textView5;

    TextView selectProgramsFooter_textView2;
    TextView selectProgramsFooter_textView3;

    KeyboardEditText editText_Program;
    KeyboardEditText editText_Name;
    KeyboardEditText editText_TPD;
    KeyboardEditText editText_Direction;
    KeyboardEditText editText_Delay;

    /////////////////////////////////////////
    // about page components
    /////////////////////////////////////////
    ImageView mainBackgroundImageView;
    /**
     * Panel holding the contact and version rows; showAboutPage toggles its visibility.
     */
    private LinearLayout linearLayout_aboutPage;
    boolean displayAboutPageflag = false;

    /////////////////////////////////////////
    // for bluetooth connection
    /////////////////////////////////////////
    private BluetoothConnection bluetoothConnection;
    /**
     * Taken from the application-wide BluetoothConnection in onCreate; the GATT handle and
     * characteristic are passed to every cmd_WinderSetProgram call.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    /**
     * Read once in onCreate and sent with each program command.
     */
    private int passcode = 0;

    /////////////////////////////////////////
    // for various edit text on winder
    /////////////////////////////////////////
    String programString;
    /**
     * Working values for the edited fields. They start from the winder's current settings, are
     * overwritten by picker listeners and text watchers as the user edits, and are what the save
     * options store and transmit; programString is only displayed, while the saved name comes from
     * nameString.
     */
    String nameString;
    String tpdString;
    String directionString;
    String delayString;

    // variables for number picker
    AlertDialog programAlertDialog;
    /**
     * Stored programs loaded in onCreate; setupProgramPicker reads indices 0 to 9 directly, so the
     * list must hold at least ten entries.
     */
    ArrayList<WinderProgram> winderPrograms;
    /**
     * Position in winderPrograms of the program being edited. The save replaces this entry,
     * duplicateNameCheck skips it, and it stays 0 when the winder's program name matches none.
     */
    int currentWinderProgramsIdx = 0;

    AlertDialog tpdAlertDialog;

    AlertDialog directionAlertDialog;

    AlertDialog delayAlertDialog;

    /////////////////////////////////////////
    // for dialog (pop up) message
    /////////////////////////////////////////
    Dialog messageDialog;

    /////////////////////////////////////////
    // a handler
    /////////////////////////////////////////
    private Handler handler1 = new Handler();

    /**
     * The steps must keep this order: the string fields are filled before the pickers read them,
     * the dimension sizes before the sections apply them, and createButton before the listeners
     * and showAboutPage touch aboutButton.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_programs2);

        // The Application object is cast to BluetoothConnectionManager, so the cast throws
        // ClassCastException unless the app's application class is that type.
        bluetoothConnection = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();
        bluetoothDevice = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic = bluetoothConnection.getBluetoothGattCharacteristic();

        passcode = bluetoothConnection.getPasscode();



        //////////////////////////////////////////
        // retrieve data
        //////////////////////////////////////////
        winderPrograms = Utils.loadWinderPrograms(getApplicationContext());



        /////////////////////////////////////////
        // get raw data for edit text on winder
        /////////////////////////////////////////
        programString = Utils.getPlainProgramName(WinderSettingContent.rotationProgramName);
        // Program and name both start as the winder's program name after
        // Utils.getPlainProgramName.
        nameString = Utils.getPlainProgramName(WinderSettingContent.rotationProgramName);
        tpdString = WinderSettingContent.tpd;
        // The winder stores direction as a number string that indexes C_Direction_String_Array, so
        // "1" selects the array's second entry; a non-numeric value makes parseInt throw.
        directionString = Message.C_Direction_String_Array[Integer.parseInt(WinderSettingContent.direction)];
        delayString = WinderSettingContent.delay;

        // Looks for the stored program whose name exactly equals the winder's; compareTo returns 0
        // only for equal strings, case included.
        boolean match = false;
        for (int i = 0; i < winderPrograms.size(); i++)
        {
            String test = winderPrograms.get(i).rotationProgramName;
            int compareInt = programString.compareTo(test);

            if (compareInt == 0)
            {
                currentWinderProgramsIdx = i;
                match = true;
                break;
            }
        }

        // With no match the index stays 0 and every field is replaced by the first stored program,
        // so the screen always starts on an entry from the list.
        if (match == false)
        {
            programString = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
            nameString = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
            tpdString = winderPrograms.get(currentWinderProgramsIdx).tpd;
            directionString = winderPrograms.get(currentWinderProgramsIdx).direction;
            delayString = winderPrograms.get(currentWinderProgramsIdx).delay;
        }

        // The screen width is later used to size the message dialog in createDialogHelper.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);
        
        // The pickers are built here because setupDirectionPicker and setupDelayNumberPicker read
        // directionString and delayString, which must already be set above, and the section click
        // listeners show these dialogs.
        setupProgramPicker();
        setupDirectionPicker();
        setupDelayNumberPicker();

        // set text size
        textSize = getApplicationContext().getResources().getDimension(R.dimen.selectPrograms2_labelTextSize);
        // These four sizes must be set before the setup*Section calls below, which apply them.
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.selectPrograms2_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.selectPrograms2_footerTextSize);
        messageDialogTextSize = getApplicationContext().getResources().getDimension(R.dimen.selectPrograms2_dialogTextSize);


        ////////////////////////////////////////
        // set up components on the layout
        ////////////////////////////////////////
        setupProgramSection();
        setupNameSection();
        setupTpdSection();
        setupDirectionSection();
        setupDelaySection();

        // The returned dialog replaces the field; it starts hidden and only displayDialog shows
        // it.
        messageDialog = createDialogHelper(messageDialog, deviceScreenWidth);

        // create button
        createButton();

        // set button onclick listener
        setAllButtonOnClickListener();

        /////////////
        // setup titles
        /////////////
        TextView topTitle_TextView = (TextView) findViewById(R.id.selectProgarm2_toolbar_title);
        topTitle_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms2_toolbar_labelTextSize));

        /////////////
        // set up buttons
        /////////////
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms2_toolbar_buttonTextSize));
        saveLoadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms2_buttonTextSize));

        /////////////
        // set up background image view
        /////////////
        mainBackgroundImageView = (ImageView)findViewById(R.id.activity_select_program_background_image_view);

        // Picasso scales the background to fill the view, crops the overflow and skips the fade-in
        // animation.
        Picasso.get()
                .load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);



        ////////////////////////////////////////////////////////////////////////
        // set up about page
        ////////////////////////////////////////////////////////////////////////
        setupAboutPage();
        // The panel is looked up after setupAboutPage fills it and before showAboutPage, which
        // needs it non-null.
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.selectProgram2_linearLayout_about);
        // True means hidden here: showAboutPage(true) makes the panel invisible, so the screen
        // opens with it closed.
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
    }

    /////////////////////////////////////////////////
    // a function to setup program section
    /////////////////////////////////////////////////
    public void setupProgramSection()
    {
        // Program row: the field is display-only, and a tap opens the program picker.
        selectPrograms_textView = (TextView)findViewById(R.id.select_programs_text_view);
        selectPrograms_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        editText_Program = (KeyboardEditText)findViewById(R.id.select_programs_edit_text);
        editText_Program.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        // TYPE_NULL keeps the soft keyboard from opening for this field.
        editText_Program.setInputType(InputType.TYPE_NULL);

        editText_Program.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                programAlertDialog.show();
            }
        });

        editText_Program.setText(programString);

        // Handling the raw touch lets a single tap both focus the field and open the dialog.
        // Returning true consumes every event, so the EditText's own cursor and keyboard handling
        // never run, and performClick on release fires the click listener above.
        editText_Program.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_Program.setFocusable(true);
                        editText_Program.requestFocus();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        v.performClick();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Name row; setupNameTextView attaches the watcher and the length filter.
     * handleProgramAlertDialogOK calls this again to show the newly picked program's name.
     */
    public void setupNameSection()
    {
        selectPrograms_textView2 = (TextView)findViewById(R.id.select_programs_text_view2);
        selectPrograms_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        editText_Name = (KeyboardEditText)findViewById(R.id.select_programs_edit_text2);
        editText_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_Name = setupNameTextView(editText_Name);

        selectProgramsFooter_textView2 = (TextView)findViewById(R.id.select_programs_footer_text_view2);
        selectProgramsFooter_textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * TPD row, typed on the number keyboard and checked by a watcher; it is also re-run after a
     * program is picked, to load that program's TPD.
     */
    public void setupTpdSection ()
    {
        selectPrograms_textView3 = ((TextView)findViewById(R.id.select_programs_text_view3));
        selectPrograms_textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);


        editText_TPD = (KeyboardEditText)findViewById(R.id.select_programs_edit_text3);
        editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        // The number input class restricts the keyboard to digits.
        editText_TPD.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText_TPD.setText(tpdString);
        // Returning false from onCreateActionMode blocks the selection menu, so text cannot be
        // cut, copied or pasted in this field.
        editText_TPD.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) {  }
        });

        TextWatcher tpdWatcher = new TextWatcher()
        {
            // The watcher removes itself before editing s, because clear and append would
            // otherwise call afterTextChanged again from inside itself.
            public void afterTextChanged(Editable s)
            {
                Log.d("DEBUG", "editText_TPD.getText(): " + editText_TPD.getText());
                editText_TPD.removeTextChangedListener(this);

                // a 4-digit TPD may only start with 0 or 1 (max 1999)
                if ((s.length() > 0) && (s.length() == 4) && (s.charAt(0) != '0') && (s.charAt(0) != '1'))
                {
                    // Drops the last typed digit: typing 2, 3, 4, 5 leaves "234", while "1999" and
                    // "0500" are kept unchanged.
                    CharSequence modifiedS = s.subSequence(0, s.length() - 1);
                    s.clear();
                    s.append(modifiedS);
                }
                // tpdString holds the text after any trimming.
                tpdString = s.toString();

                // Editing the buffer can move the cursor, so it is put back at the end before the
                // watcher is reattached.
                editText_TPD.setSelection(editText_TPD.getText().length());
                editText_TPD.addTextChangedListener(this);
                Log.d("DEBUG", "editText_TPD.getText() after: " + editText_TPD.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };

        editText_TPD.addTextChangedListener(tpdWatcher);

        // Replaces any existing filters with one that caps input at four characters, so the
        // watcher only sees lengths 0 to 4.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(C_tpd_editText_MaxLength);
        editText_TPD.setFilters(FilterArray);

        selectProgramsFooter_textView3 = (TextView)findViewById(R.id.select_programs_footer_text_view3);
        selectProgramsFooter_textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
    }

    /**
     * Direction row: read-only, and a tap opens the direction picker; re-run after a program is
     * picked.
     */
    public void setupDirectionSection ()
    {
        selectPrograms_textView4 = (TextView)findViewById(R.id.select_programs_text_view4);
        selectPrograms_textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);


        editText_Direction = (KeyboardEditText)findViewById(R.id.select_programs_edit_text4);
        editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_Direction.setInputType(InputType.TYPE_NULL);

        editText_Direction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                directionAlertDialog.show();
            }
        });

        editText_Direction.setText(directionString);

        // Same touch handling as the program field: focus on press, click on release, every event
        // consumed.
        editText_Direction.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_Direction.setFocusable(true);
                        editText_Direction.requestFocus();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        v.performClick();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Delay row, built like the direction row but opening the three-digit delay picker.
     */
    public void setupDelaySection ()
    {
        selectPrograms_textView5= (TextView)findViewById(R.id.select_programs_text_view5);
        selectPrograms_textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);


        editText_Delay = (KeyboardEditText)findViewById(R.id.select_programs_edit_text5);
        editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        editText_Delay.setInputType(InputType.TYPE_NULL);

        editText_Delay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delayAlertDialog.show();
            }
        });

        editText_Delay.setText(delayString);

        editText_Delay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        editText_Delay.setFocusable(true);
                        editText_Delay.requestFocus();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        v.performClick();
                        break;
                    }
                }
                return true;
            }
        });
    }

    //////////////////////////////////
    // a function to display about page
    //////////////////////////////////
    public void showAboutPage(boolean displayAboutPage)
    {
        // True sets one glyph on the toolbar button and hides the panel; false sets the other
        // glyph and reveals it.
        if (displayAboutPage == true)
        {
            aboutButton.setText("⋮");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else
        {
            aboutButton.setText("∷");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel: three contact rows whose taps call the matching Utils helpers, plus
     * app version, serial number and firmware version text.
     */
    public void setupAboutPage()
    {
        TextView textView0 = (TextView) findViewById(R.id.textView_email_heading);
        textView0.setText("EAMIL:");
        textView0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView1 = (TextView) findViewById(R.id.textView_email);
        textView1.setText("inquiry@winder-support.example");
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The application context, not this activity, is what the helper receives.
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView2 = (TextView) findViewById(R.id.textView_phone_heading);
        textView2.setText("CALL:");
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView3 = (TextView) findViewById(R.id.textView_phone);
        textView3.setText("+1 555 010 0199");
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView3.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });



        TextView textView4 = (TextView) findViewById(R.id.textView_website_heading);
        textView4.setText("VISIT:");
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView5 = (TextView) findViewById(R.id.textView_website);
        textView5.setText("winder-support.example");
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        /////////////
        // get app version
        /////////////
        TextView appVersionTextView = (TextView) findViewById(R.id.textView_version);
        String appVersionString = "1.2.4";
        appVersionTextView.setText("APP Ver: " + appVersionString);
        appVersionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        /////////////
        // get serial number
        /////////////
        TextView serialNumTextView = (TextView) findViewById(R.id.textView_serial_number);
        // The serial text comes from two WinderSettingContent fields joined with +, and is shown
        // after a 0x prefix.
        String serialNumString = WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber;
        serialNumTextView.setText("S/N: 0x" + serialNumString);
        serialNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        /////////////
        // get firmware version
        /////////////
        TextView firmwareVersionTextView = (TextView) findViewById(R.id.textView_firmware_version);
        // The firmware text is whatever WinderMessage.firmwareVersion_Message holds when the panel
        // is built; nothing here refreshes it later.
        String firmwareVersionString = WinderMessage.firmwareVersion_Message;
        firmwareVersionTextView.setText("FMW Ver: " + firmwareVersionString);
        firmwareVersionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    ///////////////////////////////////////
    // a function to create button on the layout
    ///////////////////////////////////////
    public void createButton()
    {
        // create button
        saveLoadButton = (Button)findViewById(R.id.selectPrograms2_save_load_button);
        backButton = (Button)findViewById(R.id.selectPrograms2_toolbar_back_button);
        aboutButton = (Button)findViewById(R.id.selectPrograms2_toolbar_about_button);
        // Only the about button gets its size here; onCreate sets the back and save/load sizes.
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms2_toolbar_buttonTextSize));
    }

    /**
     * Builds a program from the current name, TPD, direction and delay strings, puts it in place
     * of the entry at currentWinderProgramsIdx, and writes the whole list back through Utils. The
     * list size is unchanged, so the ten picker slots stay in step with the stored entries.
     */
    public void saveWinderSettingsHelper()
    {
        WinderProgram userWinderProgram = new WinderProgram(nameString, tpdString, directionString, delayString);

        winderPrograms.set(currentWinderProgramsIdx, userWinderProgram);
        Utils.saveWinderPrograms(getApplicationContext(), winderPrograms);
    }

    /**
     * Returns true when a program other than the one at currentWinderProgramsIdx has exactly the
     * given name, case-sensitive. With names A, B and C and index 0, "B" gives true while "A"
     * gives false, so a program may keep its own name.
     */
    public boolean duplicateNameCheck(ArrayList<WinderProgram> winderPrograms, String newRotationProgramName)
    {
        boolean duplicateAccount = false;
        for (int i = 0; i < winderPrograms.size(); i++)
        {
            // Skipping the edited slot is what lets an unchanged name pass.
            if (i != currentWinderProgramsIdx)
            {
                String winderProgramName = winderPrograms.get(i).rotationProgramName;

                int compareResult = winderProgramName.compareTo(newRotationProgramName);
                if (compareResult == 0)
                {
                    duplicateAccount = true;
                    break;
                }
            }
        }
        return duplicateAccount;
    }

    public void setAllButtonOnClickListener()
    {
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flipping the flag on each tap alternates hidden and shown.
                displayAboutPageflag = ! displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        // enable back or cancel button
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Cancelling returns RESULT_CANCELED with an empty intent, and nothing is saved.
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        // enable save / load button
        saveLoadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The chooser is built fresh on every tap and cannot be cancelled by back or an
                // outside touch, only closed by an option or by Cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectProgramsActivity2.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SelectProgramsActivity2.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Save Only");
                arrayAdapter.add("Save & Stop & Load");
                arrayAdapter.add("Save & Load & Start");
                arrayAdapter.add("Save & Load & Start with Delay");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("DEBUG", "which: " + which);
                        Log.d("DEBUG", "programString: " + programString);
                        Log.d("DEBUG", "nameString: " + nameString);
                        Log.d("DEBUG", "tpdString: " + tpdString);
                        Log.d("DEBUG", "directionString: " + directionString);
                        Log.d("DEBUG", "delayString: " + delayString);


                        // The values to send are captured before the save steps run.
                        String cmd_WinderSetProgram_tpd = tpdString;
                        String cmd_WinderSetProgram_delay = delayString;
                        String cmd_WinderSetProgram_direction_String = directionString;
                        String cmd_WinderSetProgram_name = nameString;

                        // A duplicate name blocks every option, including Save Only. The message
                        // hides itself after 2500 ms, and the activity stays open so the user can
                        // try again.
                        if (duplicateNameCheck(winderPrograms, nameString))
                        {
                            displayDialog(messageDialog, "Duplicate name not allowed.");
                            // handler1 was created along with the activity, so the delayed hide
                            // runs on the main thread.
                            handler1.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    messageDialog.hide();
                                }
                            }, 2500);
                        }
                        else
                        {
                            // which is the tapped row's index in the adapter, 0 to 3 in the order
                            // the options were added above.
                            switch (which)
                            {
                                // Save Only
                                case 0:
                                {
                                    Log.d("DEBUG", "Save Only");

                                    // Each option saves the program locally before any command is
                                    // sent.
                                    updateVariable();
                                    saveWinderSettingsHelper();

                                    prepareSegue();
                                    break;
                                }
                                // Save & Stop & Load
                                case 1:
                                {
                                    Log.d("DEBUG", "Save & Stop & Load");

                                    updateVariable();
                                    saveWinderSettingsHelper();

                                    // The two booleans after passcode differ by option:
                                    // false,false here, true,false for Save & Load & Start and
                                    // true,true for the delayed start, while Save Only sends
                                    // nothing.
                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, false, false, cmd_WinderSetProgram_tpd, cmd_WinderSetProgram_delay, cmd_WinderSetProgram_direction_String, cmd_WinderSetProgram_name, WinderSettingContent.isSingleMaster);

                                    // prepareSegue finishes the activity as soon as the command
                                    // call returns.
                                    prepareSegue();
                                    break;
                                }
                                // Save & Load & Start
                                case 2:
                                {
                                    Log.d("DEBUG", "Save & Load & Start");

                                    updateVariable();
                                    saveWinderSettingsHelper();

                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, false, cmd_WinderSetProgram_tpd, cmd_WinderSetProgram_delay, cmd_WinderSetProgram_direction_String, cmd_WinderSetProgram_name, WinderSettingContent.isSingleMaster);

                                    prepareSegue();
                                    break;
                                }
                                // Save & Load & Start with Delay
                                case 3:
                                {
                                    Log.d("DEBUG", "Save & Load & Start with Delay");

                                    updateVariable();
                                    saveWinderSettingsHelper();

                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, true, cmd_WinderSetProgram_tpd, cmd_WinderSetProgram_delay, cmd_WinderSetProgram_direction_String, cmd_WinderSetProgram_name, WinderSettingContent.isSingleMaster);

                                    prepareSegue();
                                    break;
                                }
                            }
                        }
                    }

                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();
            }
        });
    }

    /**
     * Ends the screen with RESULT_OK and an empty intent; no data is carried, so the changes live
     * only in the saved list and on the winder.
     */
    public void prepareSegue()
    {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    // the hardware back button is disabled on this screen
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Configures a name field and returns the same object: it loads nameString, clears focus,
     * blocks the selection menu, mirrors every edit into nameString and limits input to seven
     * characters.
     */
    public KeyboardEditText setupNameTextView(KeyboardEditText keyboardEditText)
    {
        keyboardEditText.setText(nameString);
        keyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

        keyboardEditText.clearFocus();

        // The click listener does nothing extra on a tap.
        keyboardEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        keyboardEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) {  }
        });

        // Each call adds a new watcher, and each one copies the full text into nameString.
        keyboardEditText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                nameString = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Setting filters replaces any earlier ones, and input past seven characters is dropped.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(C_name_editText_MaxLength);
        keyboardEditText.setFilters(FilterArray);
        return keyboardEditText;
    }

    /**
     * Called before every save; its body is empty, so what gets saved is the fields as the
     * listeners last set them.
     */
    public void updateVariable()
    {
    }

    /**
     * Fills a list row by position and returns its label. Rows 0, 1, 3, 5 and 6 get a label and a
     * field wired like the setup*Section methods, while rows 2 and 4 get grey footer text. Each
     * row's field is also stored in the matching editText_* field, so that field points at the
     * last row bound.
     */
    public TextView getViewHelper(int position, View convertView, MyCustomAdapter mAdapter)
    {
        TextView textView = null;

        // Positions must match getItemViewType, because the layout inflated for a position decides
        // which ids findViewById can reach here.
        switch (position)
        {
            // program name (spinner)
            case 0:
                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view);
                textView.setText("Program:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Program = (KeyboardEditText)convertView.findViewById(R.id.select_programs_edit_text);
                editText_Program.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText_Program.setInputType(InputType.TYPE_NULL);

                editText_Program.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        programAlertDialog.show();
                    }
                });

                editText_Program.setText(programString);
                break;
            // program name (keyboard)
            case 1:
                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view2);
                textView.setText("Name:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Name = (KeyboardEditText)convertView.findViewById(R.id.select_programs_edit_text2);
                editText_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                editText_Name = setupNameTextView(editText_Name);
                break;
            // footer for program Name
            case 2:
                // Both footer rows use one layout and id, so a recycled footer view can hold
                // either footer's text.
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("Program name can only be 7 characters or less.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;
            // tpd (keyboard)
            case 3:

                textView = ((TextView)convertView.findViewById(R.id.select_programs_text_view3));
                textView.setText("TPD:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_TPD = (KeyboardEditText)convertView.findViewById(R.id.select_programs_edit_text3);
                editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);

                editText_TPD.setInputType(InputType.TYPE_CLASS_NUMBER);

                editText_TPD.setText(tpdString);
                editText_TPD.setCustomSelectionActionModeCallback(new ActionMode.Callback()
                {
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
                    public void onDestroyActionMode(ActionMode mode) {  }
                });

                TextWatcher tpdWatcher = new TextWatcher()
                {
                    public void afterTextChanged(Editable s)
                    {
                        Log.d("DEBUG", "editText_TPD.getText(): " + editText_TPD.getText());
                        editText_TPD.removeTextChangedListener(this);

                        // a 4-digit TPD may only start with 0 or 1 (max 1999)
                        if ((s.length() > 0) && (s.length() == 4) && (s.charAt(0) != '0') && (s.charAt(0) != '1'))
                        {
                            CharSequence modifiedS = s.subSequence(0, s.length() - 1);
                            s.clear();
                            s.append(modifiedS);
                        }
                        tpdString = s.toString();

                        editText_TPD.setSelection(editText_TPD.getText().length());
                        editText_TPD.addTextChangedListener(this);
                        Log.d("DEBUG", "editText_TPD.getText() after: " + editText_TPD.getText());
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                };

                editText_TPD.addTextChangedListener(tpdWatcher);

                InputFilter[] FilterArray2 = new InputFilter[1];
                FilterArray2[0] = new InputFilter.LengthFilter(C_tpd_editText_MaxLength);
                editText_TPD.setFilters(FilterArray2);
                break;
            // footer for TPD
            case 4:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("TPD = turns per day, whcih cannot be more than 1999.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;
            // direction (spinner)
            case 5:
                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view4);
                textView.setText("Direction:");
                textView.setTextSize(textSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Direction = (KeyboardEditText)convertView.findViewById(R.id.select_programs_edit_text4);
                editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText_Direction.setInputType(InputType.TYPE_NULL);

                editText_Direction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        directionAlertDialog.show();
                    }
                });

                editText_Direction.setText(directionString);
                break;
            // Delay (spinner)
            case 6:
                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view5);
                textView.setText("Delay (in Hours):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Delay = (KeyboardEditText)convertView.findViewById(R.id.select_programs_edit_text5);
                editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText_Delay.setInputType(InputType.TYPE_NULL);

                editText_Delay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        delayAlertDialog.show();
                    }
                });

                editText_Delay.setText(delayString);
                break;
        }
        // Returns null for positions outside 0 to 6.
        return textView;
    }

    /**
     * Adapter for a fixed seven-row list; each row's content comes from getViewHelper, not from
     * mData.
     */
    private class MyCustomAdapter extends BaseAdapter
    {
        /**
         * Filled only through addItem; getItem reads it, but getView does not.
         */
        private ArrayList<String> mData = new ArrayList<String>();
        /**
         * The inflater comes from the activity's system service and is created together with the
         * adapter.
         */
        private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyCustomAdapter()
        {
            // do nothing
        }

        public void addItem(final String item)
        {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position)
        {
            // register type
            int type = 0;
            // Position 4, for example, falls to default and becomes a footer, so positions 2 and 4
            // share recycled footer views.
            switch (position)
            {
                case 0:
                    // Program section (with spinner)
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER;
                    break;
                case 1:
                    // Name section (with keyboard)
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD;
                    break;
                case 3:
                    // tpd section (with Keypad)
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD;
                    break;
                case 5:
                    // Direction (with edit spinner)
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER;
                    break;
                case 6:
                    // Delay (with contact book like spinner)
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER;
                    break;
                default:
                    // Footers
                    type = LIST_ITEM_TYPE_FOOTER;
                    break;
            }
            return type;
        }

        /**
         * ListView keeps a separate recycle pool for each type, so this count must exceed the
         * largest type value.
         */
        @Override
        public int getViewTypeCount()
        {
            // the number of LIST_ITEM_TYPE
            return LIST_ITEM_TYPE_COUNT;
        }

        /**
         * Reports C_maxRow rows, whatever mData holds.
         */
        @Override
        public int getCount()
        {
            // returns the number of rows to be displayed
            return C_maxRow;
        }

        @Override
        public String getItem(int position)
        {
            // returns data at the specified position
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // returns to which id the data position corresponds
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new holder is made on every call and replaces the view's tag, so a tag only
            // carries the label from the last binding.
            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();

            int type = getItemViewType(position);

            // Since each type has its own pool, a reused convertView already has that type's
            // layout and only needs filling.
            switch (type)
            {
                // for program section
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER:
                    // for fast rendering of elements when scrolling, provide inflater
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text, null);
                    }
                    // Every branch hands the row to getViewHelper, which picks the content by
                    // position rather than by type.
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
                // for name section
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD:
                    // for fast rendering of elements when scrolling, provide inflater
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text2, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
                // footer
                case LIST_ITEM_TYPE_FOOTER:
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
                // for tpd section
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD:
                    // for fast rendering of elements when scrolling, provide inflater
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text3, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER:
                    // for fast rendering of elements when scrolling, provide inflater
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text4, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER:
                    // for fast rendering of elements when scrolling, provide inflater
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text5, null);
                    }
                    holder.textView = getViewHelper(position, convertView, this);
                    break;
            }
            // convertView is non-null here for every type getItemViewType returns, since each
            // branch inflates when given null.
            convertView.setTag(holder);
            EditRotationActivity.ViewHolder result = (EditRotationActivity.ViewHolder) convertView.getTag();
            return convertView;
        }
    }

    /**
     * Holds one label view per row.
     */
    public static class ViewHolder
    {
        public TextView textView;
    }

    /**
     * Strips leading zeros: "" stays "", "000" becomes "0", "0045" becomes "45" and "120" is
     * unchanged. Only '0' is tested, so the first character of any other kind starts the result.
     */
    public String procressTpdString(String rawString)
    {
        int rawStringLengh = rawString.length();
        if (rawStringLengh == 0)
        {
            return "";
        }
        else
        {
            boolean allZerosFlag = true;
            // Index of the first non-zero character; it is read only when allZerosFlag is false,
            // and by then it has been set.
            int locationIdx = -1;
            // test if it is 000
            for (int i = 0; i < rawStringLengh; i++)
            {
                char c = rawString.charAt(i);
                if (c == '0')
                {
                    // do nothing
                }
                else
                {
                    locationIdx = i;
                    allZerosFlag = false;
                    break;
                }
            }

            if (allZerosFlag == true)
            {
                return "0";
            }
            else
            {
                return rawString.substring(locationIdx, rawStringLengh);
            }
        }
    }

    /**
     * Builds the program dialog: a wheel over the first ten stored names that starts on the
     * current program and, as it turns, loads that program's values into the working strings;
     * Return then refreshes the screen.
     */
    public void setupProgramPicker ()
    {
        View NumberPicker_dialogView = getLayoutInflater().inflate(R.layout.program_name_picker, null);

        // Indices 0 to 9 are read directly, so fewer than ten stored programs make this throw
        // IndexOutOfBoundsException.
        final String[] winderProgramNames = new String[]
        {
            winderPrograms.get(0).rotationProgramName,
            winderPrograms.get(1).rotationProgramName,
            winderPrograms.get(2).rotationProgramName,
            winderPrograms.get(3).rotationProgramName,
            winderPrograms.get(4).rotationProgramName,
            winderPrograms.get(5).rotationProgramName,
            winderPrograms.get(6).rotationProgramName,
            winderPrograms.get(7).rotationProgramName,
            winderPrograms.get(8).rotationProgramName,
            winderPrograms.get(9).rotationProgramName
        };

        // numberPicker0_TPD
        NumberPicker numberPicker0_TPD = (NumberPicker)NumberPicker_dialogView.findViewById(R.id.program_name_picker);
        numberPicker0_TPD.setMinValue(0);
        // The range 0 to 9 matches the ten displayed names one to one.
        numberPicker0_TPD.setMaxValue(0 + 9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setDisplayedValues(winderProgramNames);
        // The wheel starts on the program being edited.
        numberPicker0_TPD.setValue(currentWinderProgramsIdx);

        // when value changes
        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);

                // The working values follow the wheel as it turns, even before Return is pressed.
                currentWinderProgramsIdx = newVal;
                programString = winderProgramNames[currentWinderProgramsIdx];
                // Name, TPD, direction and delay are reloaded from the picked program, which
                // discards unsaved edits to the previous one.
                nameString = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
                tpdString = winderPrograms.get(currentWinderProgramsIdx).tpd;
                directionString = winderPrograms.get(currentWinderProgramsIdx).direction;
                delayString = winderPrograms.get(currentWinderProgramsIdx).delay;
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(NumberPicker_dialogView).setPositiveButton("Return", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handleProgramAlertDialogOK();
            }
        });
        // Built once and reused: each tap on the program field shows this same dialog.
        programAlertDialog = dialogBuilder.create();
        programAlertDialog.setTitle("Program:");
        // Outside taps do not close it, which leaves Return as the way out.
        programAlertDialog.setCanceledOnTouchOutside(false);
        programAlertDialog.hide();
        // Keeps the soft keyboard hidden whenever this dialog's window has focus.
        programAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Applies the pick to the screen. The direction and delay pickers are rebuilt so their wheels
     * start at the new program's values, and the sections are re-run to show its name, TPD,
     * direction and delay. Rebuilding replaces directionAlertDialog and delayAlertDialog, so later
     * taps show the new dialogs.
     */
    private void handleProgramAlertDialogOK()
    {
        // Dialog button callbacks already run on the main thread, in which case runOnUiThread runs
        // the block at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // programString already holds the picked name, set by the wheel listener.
                editText_Program.setText(programString);
                nameString = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
                tpdString = winderPrograms.get(currentWinderProgramsIdx).tpd;
                directionString = winderPrograms.get(currentWinderProgramsIdx).direction;
                delayString = winderPrograms.get(currentWinderProgramsIdx).delay;

                // The rebuild relies on delayString being set just above, since
                // setupDelayNumberPicker parses it.
                setupDirectionPicker();
                setupDelayNumberPicker();
                setupNameSection();
                setupTpdSection();
                setupDirectionSection();
                setupDelaySection();
            }
        });
    }

    /**
     * Builds the direction dialog: a three-position wheel over C_Direction_String_Array that
     * starts on the entry equal to directionString.
     */
    public void setupDirectionPicker ()
    {
        // numberPicker0_TPD
        View NumberPicker_dialogView = getLayoutInflater().inflate(R.layout.direction_picker, null);

        final String[] directionValues = Message.C_Direction_String_Array;

        NumberPicker numberPicker0_TPD = (NumberPicker)NumberPicker_dialogView.findViewById(R.id.direction_picker);
        numberPicker0_TPD.setMinValue(0);
        // Range 0 to 2 gives three positions, so setDisplayedValues needs at least three strings
        // in the array.
        numberPicker0_TPD.setMaxValue(0 + 2);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setDisplayedValues(directionValues);
        numberPicker0_TPD.setValue(currentWinderProgramsIdx);

        // find the correct index of directionString
        for (int i = 0; i < directionValues.length; i++)
        {
            // An exact match selects that position; if none matches, the wheel keeps the value set
            // just before.
            int compareResult = directionString.compareTo(directionValues[i]);
            if (compareResult == 0)
            {
                numberPicker0_TPD.setValue(i);
                break;
            }
        }

        // when value changes
        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);
                // directionString follows the wheel, while the edit text only changes on Return.
                directionString = directionValues[newVal];
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(NumberPicker_dialogView).setPositiveButton("Return", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handleDirectionAlertDialogOK();
            }
        });
        directionAlertDialog = dialogBuilder.create();
        directionAlertDialog.setTitle("Direction:");
        directionAlertDialog.setCanceledOnTouchOutside(false);
        directionAlertDialog.hide();
        directionAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Copies the chosen direction into its field when Return is pressed.
     */
    private void handleDirectionAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                editText_Direction.setText(directionString);
            }
        });
    }

    ///////////////////////////////
    // setup delay number picker
    ///////////////////////////////
    public void setupDelayNumberPicker ()
    {
        // split the delay into its digits
        int delayInt = Integer.parseInt(delayString);

        // Splits the delay into digits: 137 gives hundreds 1, remainder 37, tens 3 and ones 7.
        // delayString must be a whole number, or parseInt above throws.
        int hundreds = delayInt / 100;
        int remainder = delayInt % 100;
        int tens = remainder / 10;
        int ones = remainder % 10;

        // numberPicker0_TPD
        View NumberPicker_dialogView2 = getLayoutInflater().inflate(R.layout.delay_number_picker2, null);

        // Three wheels, for ones, tens and hundreds, matched to the layout's picker ids ending in
        // 0, 1 and 2.
        final NumberPicker numberPicker0_TPD = (NumberPicker)NumberPicker_dialogView2.findViewById(R.id.delay_number_picker2_0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(0 + 9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(ones);

        final NumberPicker numberPicker1_TPD = (NumberPicker)NumberPicker_dialogView2.findViewById(R.id.delay_number_picker2_1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(0 + 9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(tens);

        final NumberPicker numberPicker2_TPD = (NumberPicker)NumberPicker_dialogView2.findViewById(R.id.delay_number_picker2_2);
        numberPicker2_TPD.setMinValue(0);
        // Hundreds only go from 0 to 2, and getDelayString caps the rest, so the delay stays at or
        // below 255.
        numberPicker2_TPD.setMaxValue(0 + 2);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(hundreds);

        // ones digit select listener
        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);

                // Each listener reads the other two wheels and passes the moved wheel's new value,
                // always in hundreds, tens, ones order.
                int result_0 = numberPicker2_TPD.getValue();
                int result_1 = numberPicker1_TPD.getValue();
                int result_2 = newVal;

                delayString = getDelayString(result_0, result_1, result_2, numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);
            }
        });

        // tens digit select listener
        numberPicker1_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker1_TPD: " + newVal);

                int result_0 = numberPicker2_TPD.getValue();
                int result_1 = newVal;
                int result_2 = numberPicker0_TPD.getValue();

                delayString = getDelayString(result_0, result_1, result_2, numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);
            }
        });

        // hundreds digit select listener
        numberPicker2_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker2_TPD: " + newVal);

                int result_0 = newVal;
                int result_1 = numberPicker1_TPD.getValue();
                int result_2 = numberPicker0_TPD.getValue();

                delayString = getDelayString(result_0, result_1, result_2, numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);
            }
        });


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(NumberPicker_dialogView2).setPositiveButton("Return", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handleDelayAlertDialogOK();
            }
        });
        // Built once per call; handleProgramAlertDialogOK rebuilds it after a new program is
        // picked.
        delayAlertDialog = dialogBuilder.create();
        delayAlertDialog.setTitle("Delay (in Hours):");
        delayAlertDialog.setCanceledOnTouchOutside(false);
        delayAlertDialog.hide();
        delayAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Turns three digits into delay text without leading zeros and caps the value at 255, moving
     * the wheels back when it clamps. Examples: 0,0,7 gives "7"; 0,3,0 gives "30"; 1,0,5 gives
     * "105"; 2,4,9 gives "249"; 2,5,3 gives "253"; and 2,7,8 sets tens and ones to 5 and gives
     * "255".
     */
    public String getDelayString(int hundreds, int tens, int ones, NumberPicker numberPicker2_TPD, NumberPicker numberPicker1_TPD, NumberPicker numberPicker0_TPD)
    {
        // This local shadows the field; the callers assign the returned value to the field.
        String delayString = "";

        // With both leading digits zero only the ones digit remains, so 0,0,0 gives "0".
        if (hundreds == 0 && tens == 0)
        {
            delayString = "" + ones;
        }
        else if (hundreds == 0)
        {
            delayString = "" + tens + ones;
        }
        // max value for customer input
        else if (hundreds == 2 && tens >= 5)
        {
            // Setting the wheels here keeps what they show in line with the clamped number.
            numberPicker1_TPD.setValue(5);
            tens = 5;
            if (ones >= 5)
            {
                numberPicker0_TPD.setValue(5);

                ones = 5;
            }
            delayString = hundreds + "" + tens + "" + ones;
        }
        else
        {
            delayString = hundreds + "" + tens + "" + ones;
        }

        return delayString;
    }

    /**
     * Copies the chosen delay into its field when Return is pressed.
     */
    private void handleDelayAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                editText_Delay.setText(delayString);
            }
        });
    }

    /////////////////////////////////////////////
    // for text cursor color
    /////////////////////////////////////////////
    public static void setCursorColor(EditText view, @ColorInt int color)
    {
        // Tints the text cursor by reading TextView's private cursor-resource and editor fields
        // through reflection, building a colour-filtered drawable and storing it twice in the
        // editor's cursor array. The field names depend on the platform's TextView, so a failed
        // lookup or access lands in the catch and leaves the cursor as it was.
        try
        {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(view);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableResId);
            // SRC_IN keeps the drawable's shape and replaces its colour with the given one.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        }
        catch (Exception ignored)
        {
            // Every exception is swallowed after a debug log, so callers get no failure signal.
            Log.d("DEBUG", "EXCEPTION");
        }
    }

    /**
     * Builds the message dialog sized from the screen width: height is width/(density*4) dp and
     * width is width/(density*2) dp, converted to pixels. A screen 1080 px wide at density 3 gives
     * 90 dp and 180 dp, so 270 by 540 px when the display metrics density is also 3.
     */
    public Dialog createDialogHelper(Dialog messageDialog, int deviceScreenWidth)
    {
        Dialog dialog = createDialog(SelectProgramsActivity2.this, R.style.Dialog);
        View layout = (View)dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)deviceScreenWidth/(Global.displayDensity * 4.0F), getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)deviceScreenWidth/(Global.displayDensity * 2.0F), getResources().getDisplayMetrics());
        layout.setLayoutParams(params);
        // It starts hidden and not cancelable, so only code, such as the delayed hide after the
        // duplicate-name message, closes it.
        dialog.hide();
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Writes the message into the dialog's textView_1 and shows it; the dialog must come from
     * createDialog so that this view exists.
     */
    public void displayDialog(Dialog dialog, String message)
    {
        TextView textView = (TextView)dialog.findViewById(R.id.textView_1);
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageDialogTextSize);
        dialog.show();
    }

    /**
     * Makes a dialog in the given style with R.layout.dialog as its content; the transparent
     * window background lets the layout's own background define the visible shape.
     */
    public static Dialog createDialog(Context context, int res)
    {
        Dialog dialog = new Dialog(context, res);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }
}
