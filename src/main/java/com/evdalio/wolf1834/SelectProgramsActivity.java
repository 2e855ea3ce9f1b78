/*
 * Shows a seven-row list for picking one of the stored winder programs and editing its name, TPD,
 * direction and delay, then saves the list and can send the program over Bluetooth GATT. onCreate
 * reads the connection objects and the active settings, finds the matching stored program, builds
 * the program, direction and delay picker dialogs, and attaches the list adapter. The adapter
 * passes each row to getViewHelper, which ties the edit fields to five shared strings. Picker
 * listeners and text watchers write to those strings, and the save dialog reads them to build the
 * stored program and the Bluetooth command. The picker setup must run after winderPrograms and the
 * strings are loaded, because it indexes the list and parses delayString.
 */
package com.evdalio.wolf1834;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SelectProgramsActivity extends AppCompatActivity {

    /**
     * getCount returns this value rather than the size of mData, so the list always has seven
     * rows. That matches positions 0 to 6 in getViewHelper and getItemViewType.
     */
    private static int C_maxRow = 7;
    /**
     * View-type ids returned by getItemViewType. ListView needs every id to be below
     * getViewTypeCount, which returns LIST_ITEM_TYPE_COUNT (6), so ids 0 to 5 are valid.
     */
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER             = 0;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD            = 1;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD                       = 2;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER                = 3;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER             = 4;
    /**
     * Shared by both footer rows, positions 2 and 4, so they recycle each other's views. Both use
     * the footer layout and the same label id.
     */
    private static final int LIST_ITEM_TYPE_FOOTER         = 5;
    private static final int LIST_ITEM_TYPE_COUNT = 6;
    /**
     * Number of placeholder items that onCreate adds to the adapter. Rows are drawn from the
     * activity fields, not from these items.
     */
    private static final int LIST_ITEM_COUNT = 7;
    /**
     * These sizes are filled from dimension resources in onCreate before the adapter exists, so
     * every row bind reads values that are already set.
     */
    private static float textSize;
    private static float editTextSize;
    private static float footerTextSize;
    private static float messageDialogTextSize;
    /**
     * Enforced on the name field by a LengthFilter, which matches the seven-character limit stated
     * in the footer row.
     */
    private static final int C_name_editText_MaxLength = 7;
    /**
     * Lets TPD hold up to four digits. The TPD text watcher further limits four-digit values to
     * those starting with 0 or 1.
     */
    private static final int C_tpd_editText_MaxLength = 4;

    private BluetoothConnection     bluetoothConnection;
    /**
     * Copied from the connection in onCreate and passed unchanged to every cmd_WinderSetProgram
     * call.
     */
    private int                     passcode                = 0;
    private BluetoothDevice         bluetoothDevice;
    private BluetoothGatt           bluetoothGatt;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private MyCustomAdapter         mAdapter;
    /**
     * Reassigned each time getViewHelper binds a row. The picker Return handlers therefore write
     * into whichever view was bound last for that row.
     */
    KeyboardEditText                editText_Program, editText_Name, editText_TPD, editText_Direction, editText_Delay;
    ArrayList<WinderProgram>        winderPrograms;
    /**
     * Index into winderPrograms of the program being edited. The save step overwrites this slot,
     * the duplicate check skips it, and the program picker starts on it.
     */
    int                             currentWinderProgramsIdx = 0;

    /**
     * Current edited values shared by the list rows, the picker dialogs and the save step.
     * directionString holds display text from C_Direction_String_Array, not a numeric index.
     */
    String  programString, nameString, tpdString, directionString, delayString;
    /**
     * Used only to hide the duplicate-name message 2500 ms after it is shown.
     */
    private Handler handler1 = new Handler();
    AlertDialog     programAlertDialog, tpdAlertDialog, directionAlertDialog, delayAlertDialog;
    Button          saveLoadButton, backButton;
    Dialog          messageDialog;
    private ListView mListView;
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_programs);


        // bluetooth input:
        bluetoothConnection             = ((BluetoothConnectionManager) getApplicationContext()).getBluetoothConnection();
        bluetoothDevice                 = bluetoothConnection.getBluetoothDevice();
        bluetoothGatt                   = bluetoothConnection.getBluetoothGatt();
        bluetoothGattCharacteristic     = bluetoothConnection.getBluetoothGattCharacteristic();
        passcode                        = bluetoothConnection.getPasscode();
        // setupProgramPicker reads entries 0 to 9 of this list, so it must hold at least ten
        // programs.
        winderPrograms                  = Utils.loadWinderPrograms(getApplicationContext());
        // Both start from the active setting's name. programString labels the picker choice, while
        // nameString is the editable name that gets saved.
        programString                   = Utils.getPlainProgramName(WinderSettingContent.rotationProgramName);
        nameString                      = Utils.getPlainProgramName(WinderSettingContent.rotationProgramName);
        tpdString                       = WinderSettingContent.tpd;
        // The setting stores direction as a numeric string used as an index. For example "1"
        // selects element 1 of C_Direction_String_Array. A non-numeric value makes parseInt throw.
        directionString                 = Message.C_Direction_String_Array[Integer.parseInt(WinderSettingContent.direction)];
        delayString                     = WinderSettingContent.delay;


        // Looks for a stored program whose name exactly equals the active one (compareTo returning
        // 0), so that index becomes the one being edited.
        boolean programNameOk = false;
        for (int i = 0; i < winderPrograms.size(); i++)
        {
            if (programString.compareTo(winderPrograms.get(i).rotationProgramName) == 0)
            {
                programNameOk = true;
                currentWinderProgramsIdx = i;
                break;
            }
        }

        // When no stored name matches, currentWinderProgramsIdx is still 0. All five strings are
        // then replaced by the first stored program's values, which already hold direction as
        // text.
        if(!programNameOk)
        {
            programString                   = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
            nameString                      = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
            tpdString                       = winderPrograms.get(currentWinderProgramsIdx).tpd;
            directionString                 = winderPrograms.get(currentWinderProgramsIdx).direction;
            delayString                     = winderPrograms.get(currentWinderProgramsIdx).delay;
        }

        // Only the width is used further, to size the message dialog. Both values are also logged.
        int deviceScreenHeight                  = Utils.getScreenHeight();
        int deviceScreenWidth                   = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // This order matters. The direction picker matches directionString, and the delay picker
        // parses delayString, so both strings must be final before these calls.
        setupProgramPicker();
        setupDirectionPicker();
        setupDelayNumberPicker();
        // getDimension returns a float read from resources. These values are later passed to
        // setTextSize with the DIP unit.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.registration_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration_footerTextSize);
        messageDialogTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration_footerTextSize);

        // The placeholder strings only fill mData. getView ignores them and builds each row by
        // position.
        mAdapter = new MyCustomAdapter();
        for (int i = 0; i < LIST_ITEM_COUNT; i++)
        {
            mAdapter.addItem("item #" + i);
        }

        mListView = (ListView) findViewById(R.id.select_programs_list);
        mListView.setAdapter(mAdapter);

        // The field is still null when passed in. createDialogHelper builds a new hidden dialog,
        // and that return value is what gets stored.
        messageDialog = createDialogHelper(messageDialog, deviceScreenWidth);

        // The buttons must be looked up before their listeners and text sizes are set a few lines
        // below.
        createButton();
        setAllButtonOnClickListener();

        TextView selectProgroams_toolbar_title = (TextView)findViewById(R.id.selectProgroams_toolbar_title);
        selectProgroams_toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms_toolbar_buttonTextSize));
        saveLoadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.selectPrograms_toolbar_buttonTextSize));
    }

    //---------------------------------------------------------------------------------------------
    public void createButton()
    {
        saveLoadButton      = (Button) findViewById(R.id.selectPrograms_toolbar_save_load_button);
        backButton          = (Button) findViewById(R.id.selectPrograms_toolbar_back_button);
    }

    /**
     * Builds a WinderProgram from the current edited strings, replaces only the slot at
     * currentWinderProgramsIdx, and persists the whole list. For example, renaming program 3
     * rewrites slot 3 and leaves the other nine slots unchanged.
     */
    public void saveWinderSettingsHelper()
    {
        WinderProgram temp = new WinderProgram(nameString, tpdString, directionString, delayString);

        winderPrograms.set(currentWinderProgramsIdx, temp);
        Utils.saveWinderPrograms(getApplicationContext(), winderPrograms);
    }

    /**
     * Returns true when any slot other than the one being edited has exactly the same name
     * (case-sensitive). Skipping the current slot lets a program be saved under its unchanged
     * name. The parameter nameString hides the field of the same name.
     */
    public boolean duplicateNameCheck(ArrayList<WinderProgram> programs, String nameString)
    {
        boolean result = false;
        for(int i = 0; i<programs.size(); i++)
        {
            if(i != currentWinderProgramsIdx && programs.get(i).rotationProgramName.compareTo(nameString) == 0)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setAllButtonOnClickListener()
    {
        // Leaves with RESULT_CANCELED and saves nothing, so edits made on this screen are dropped.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        // Opens a non-cancelable chooser of four save actions. Only picking an item or pressing
        // Cancel closes it.
        saveLoadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(com.evdalio.wolf1834.SelectProgramsActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");

                final ArrayAdapter<String> m_adapter = new ArrayAdapter<String>(com.evdalio.wolf1834.SelectProgramsActivity.this, android.R.layout.select_dialog_item);
                m_adapter.add("Save Only");
                m_adapter.add("Save & Stop & Load");
                m_adapter.add("Save & Load & Start");
                m_adapter.add("Save & Load & Start with Delay");

                builder.setAdapter(m_adapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        /*
                        which:

                           0 = Save Only
                           1 = Save & Stop & Load
                           2 = Save & Load & Start
                           3 = Save & Load & Start with Delay
                         */
                        Log.d("DEBUG", "which: " + which);
                        Log.d("DEBUG", "programString: " + programString);
                        Log.d("DEBUG", "nameString: " + nameString);
                        Log.d("DEBUG", "tpdString: " + tpdString);
                        Log.d("DEBUG", "directionString: " + directionString);
                        Log.d("DEBUG", "delayString: " + delayString);

                        // These copies are taken before updateVariable and the save run, and the
                        // Bluetooth command is built from them. updateVariable has an empty body,
                        // so the copies equal the fields.
                        String  tempTPDString = tpdString;
                        String  temDelayString = delayString;
                        String  temDirectionString = directionString;
                        String  temNameString = nameString;
                        // Checked before anything is saved. On a duplicate, nothing is stored or
                        // sent and the activity stays open.
                        boolean duplicateNameCheck = duplicateNameCheck(winderPrograms, nameString);

                        if(duplicateNameCheck)
                        {
                            // The message dialog cannot be cancelled by the user, so this delayed
                            // runnable is what hides it.
                            displayDialog(messageDialog, "Duplicate name not allowed.");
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
                            // Each option saves first. Options 1 to 3 then send the program,
                            // passing the two booleans as false/false, true/false and true/true,
                            // which the log labels pair with stop, start and start with delay. All
                            // four options finish with RESULT_OK.
                            switch(which)
                            {
                                case 0:
                                    Log.d("DEBUG", "Save Only");
                                    updateVariable();
                                    saveWinderSettingsHelper();
                                    prepareSegue();
                                    break;

                                case 1:
                                    Log.d("DEBUG", "Save & Stop & Load");
                                    updateVariable();
                                    saveWinderSettingsHelper();
                                    // isSingleMaster is taken from the shared settings rather than
                                    // from this screen, so this screen never changes it.
                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, false, false, tempTPDString, temDelayString, temDirectionString, temNameString, WinderSettingContent.isSingleMaster);
                                    prepareSegue();
                                    break;

                                case 2:
                                    Log.d("DEBUG", "Save & Load & Start");
                                    updateVariable();
                                    saveWinderSettingsHelper();
                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, false, tempTPDString, temDelayString, temDirectionString, temNameString, WinderSettingContent.isSingleMaster);
                                    prepareSegue();
                                    break;

                                case 3:
                                    Log.d("DEBUG", "Save & Load & Start with Delay");
                                    updateVariable();
                                    saveWinderSettingsHelper();
                                    BluetoothTxCommand.cmd_WinderSetProgram(bluetoothGatt, bluetoothGattCharacteristic, passcode, true, true, tempTPDString, temDelayString, temDirectionString, temNameString, WinderSettingContent.isSingleMaster);
                                    prepareSegue();
                                    break;

                                default:
                                    //do nothing
                                    break;
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Finishes with RESULT_OK, so the calling activity can tell a completed save from the Back
     * button's RESULT_CANCELED.
     */
    public void prepareSegue()
    {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The text is set before this call adds its watcher, so loading the initial name does not run
     * that watcher. Afterwards, every edit is copied into nameString.
     */
    public KeyboardEditText setupNameTextView(KeyboardEditText KeyboardEditText)
    {
       KeyboardEditText.setText(nameString);
        KeyboardEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        KeyboardEditText.clearFocus();
        KeyboardEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        // Returning false from onCreateActionMode stops the selection action mode, so no copy or
        // paste menu appears on the name field.
        KeyboardEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        KeyboardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Keeps nameString in step with the field. This is the value that the duplicate
                // check and the save step read.
                nameString = editable.toString();


            }
        });
        // Limits typed names to seven characters. The filter is added after setText, so it does
        // not trim text already placed there.
        KeyboardEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(C_name_editText_MaxLength)});

        return KeyboardEditText;
    }

    /**
     * Fills the row at the given position and returns its label TextView, or null for an unknown
     * position. Each case looks up ids from its own layout, so convertView must be the layout that
     * getView inflated for that row's view type.
     */
    public TextView getViewHelper(int position, View convertView, MyCustomAdapter mAdapter)
    {
        TextView textView;

        switch(position)
        {
            case 0:
                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view);
                textView.setText("Program:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Program = (KeyboardEditText) convertView.findViewById(R.id.select_programs_edit_text);
                editText_Program.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                // TYPE_NULL keeps the soft keyboard from opening. Tapping the field opens the
                // program picker dialog instead.
                editText_Program.setInputType(InputType.TYPE_NULL);
                editText_Program.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        programAlertDialog.show();
                    }
                });

                // Read from programString on every bind, so notifyDataSetChanged after a pick
                // shows the new program's name.
                editText_Program.setText(programString);

                break;

            case 1:

                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view2);
                textView.setText("Name:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Name = (KeyboardEditText) convertView.findViewById(R.id.select_programs_edit_text2);
                editText_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText_Name = setupNameTextView(editText_Name);
                break;

            case 2:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                textView.setText("Program name can only be 7 characters or less.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;

            case 3:

                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view3);
                textView.setText("TPD:");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_TPD = (KeyboardEditText) convertView.findViewById(R.id.select_programs_edit_text3);
                editText_TPD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                // Opens a numeric keyboard. Digits only, with length limited by the filter set
                // below.
                editText_TPD.setInputType(InputType.TYPE_CLASS_NUMBER);

                editText_TPD.setText(tpdString);
                editText_TPD.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }
                    public void onDestroyActionMode(ActionMode mode) {
                    }
                });

                // Caps TPD at 1999. When a fourth digit arrives and the first digit is not 0 or 1,
                // the last digit is dropped. For example, typing 2500 leaves "250", while 1999 and
                // 0999 are kept.
                TextWatcher tpdTextWatcher = new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                        Log.d("DEBUG", "editText_TPD.getText(): " + editText_TPD.getText());
                        // The listener is removed while the text is rewritten, so clear and append
                        // do not call this watcher again recursively. It is added back after the
                        // cursor has been moved to the end.
                        editText_TPD.removeTextChangedListener(this);
                        if(editable.length() > 0)
                        {
                            if(editable.length() == 4)
                            {
                                if(editable.charAt(0) != '0' && editable.charAt(0) != '1')
                                {
                                    CharSequence tempSequence = editable.subSequence(0, editable.length()-1);
                                    editable.clear();
                                    editable.append(tempSequence);
                                }
                            }
                        }
                        // tpdString takes the text after any trimming, so a value cut back to
                        // three digits is the one that gets saved.
                        tpdString = editable.toString();
                        editText_TPD.setSelection(editText_TPD.getText().length());
                        editText_TPD.addTextChangedListener(this);
                        Log.d("DEBUG", "editText_TPD.getText() after: " + editText_TPD.getText());
                    }
                };

                editText_TPD.addTextChangedListener(tpdTextWatcher);

                InputFilter[] tpdFilterArray = new InputFilter[1];
                tpdFilterArray[0] = new InputFilter.LengthFilter(C_tpd_editText_MaxLength);
                editText_TPD.setFilters(tpdFilterArray);

                break;

            case 4:
                textView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                // Tells the user about the 1999 limit that the TPD watcher enforces.
                textView.setText("TPD = turns per day, whcih cannot be more than 1999.");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                textView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                break;

            case 5:

                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view4);
                textView.setText("Direction:");
                // Overridden straight away by the DIP-unit call on the next line.
                textView.setTextSize(textSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Direction = (KeyboardEditText) convertView.findViewById(R.id.select_programs_edit_text4);
                editText_Direction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                // No keyboard for this field. Tapping it opens the direction picker, whose Return
                // button writes directionString back into it.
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

            case 6:

                textView = (TextView) convertView.findViewById(R.id.select_programs_text_view5);
                textView.setText("Delay (in Hours):");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                textView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                editText_Delay = (KeyboardEditText) convertView.findViewById(R.id.select_programs_edit_text5);
                editText_Delay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                // No keyboard for this field. Tapping it opens the three-wheel delay picker.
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

            // getCount is fixed at 7, so only positions 0 to 6 reach this method, and each of them
            // has its own case.
            default:
                textView = null;
                break;
        }

        return textView;
    }

    //==============================================================================================
    // helper functions:


    public String procressTpdString(String tpdTempString)
    {
        // Strips leading zeros from a digit string. For example, "0045" becomes "45", "000"
        // becomes "0", "120" stays the same, and an empty input returns an empty string.
        String tpdDisplayString = "";

        int len = tpdTempString.length();
        if(len == 0)
        {
            return tpdDisplayString;
        }
        boolean numZeroFlag = false;
        int startingNumZeroIdx = 0;
        // Counts leading '0' characters. If the count reaches the length, the string is all zeros
        // and is shown as a single "0".
        for(int i = 0; i < len; i++)
        {
            if(tpdTempString.charAt(i) != '0')
            {
                break;
            }
            startingNumZeroIdx++;
        }
        if(startingNumZeroIdx == len)
        {
            numZeroFlag = true;
        }

        if(numZeroFlag)
        {
            tpdDisplayString = "0";
        }
        else
        {
            tpdDisplayString = tpdTempString.substring(startingNumZeroIdx, len);
        }

        return tpdDisplayString;
    }

    //-----------------

    public void setupProgramPicker()
    {
        // Builds the program chooser once. It lists the names of stored programs 0 to 9, so the
        // list must hold at least ten entries or this throws.
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.program_name_picker, null);
        final String[] programNames = {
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

        final NumberPicker numberPicker0 = (NumberPicker) view.findViewById(R.id.program_name_picker);
        numberPicker0.setMinValue(0);
        // A maximum of 9 with a minimum of 0 gives ten slots, matching the ten displayed names.
        // setDisplayedValues needs at least that many strings.
        numberPicker0.setMaxValue(9);
        numberPicker0.setWrapSelectorWheel(true);
        numberPicker0.setDisplayedValues(programNames);
        numberPicker0.setValue(currentWinderProgramsIdx);
        // Scrolling switches the edited program right away and reloads all five strings from the
        // stored entry, discarding unsaved edits. It then rebuilds the direction and delay dialogs
        // so their wheels start at the new program's values.
        numberPicker0.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);
                currentWinderProgramsIdx = newVal;
                programString = programNames[currentWinderProgramsIdx];
                nameString = winderPrograms.get(currentWinderProgramsIdx).rotationProgramName;
                tpdString = winderPrograms.get(currentWinderProgramsIdx).tpd;
                directionString = winderPrograms.get(currentWinderProgramsIdx).direction;
                delayString = winderPrograms.get(currentWinderProgramsIdx).delay;
                setupDirectionPicker();
                setupDelayNumberPicker();
            }
        });


        // Created once and hidden. Touching outside does not close it, so Return is the way out,
        // and the soft keyboard is kept hidden while it is open.
        programAlertDialog = new AlertDialog
        .Builder(this)
        .setView(view)
        .setPositiveButton("Return", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    handleProgramAlertDialogOK();
                }
            })
        .create();
        programAlertDialog.setTitle("Program:");
        programAlertDialog.setCanceledOnTouchOutside(false);
        programAlertDialog.hide();
        programAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    //---------------

    private void handleProgramAlertDialogOK()
    {
        // Sets the program field and tells the adapter that the data changed. Every row then
        // rebinds from the strings, which shows the new name, TPD, direction and delay together.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                editText_Program.setText(programString);

                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }

    //======================================================================
    public void setupDirectionPicker()
    {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.direction_picker, null);
        // The wheel runs from 0 to 2, so it shows the first three direction strings.
        final String[] directionValues = Message.C_Direction_String_Array;

        final NumberPicker numberPicker0 = (NumberPicker) view.findViewById(R.id.direction_picker);
        numberPicker0.setMinValue(0);
        numberPicker0.setMaxValue(2);
        numberPicker0.setWrapSelectorWheel(true);
        numberPicker0.setDisplayedValues(directionValues);
        // The program index is set first, then replaced by the index whose text matches
        // directionString. If nothing matches, the earlier value stays.
        numberPicker0.setValue(currentWinderProgramsIdx);
        for(int i = 0; i < directionValues.length; i++)
        {
            if(directionString.compareTo(directionValues[i]) == 0)
            {
                numberPicker0.setValue(i);
                break;
            }
        }
        numberPicker0.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);
                // directionString changes as soon as the wheel moves, even before Return is
                // pressed. Return only refreshes the visible field.
                directionString = directionValues[newVal];
            }
        });

        directionAlertDialog = new AlertDialog
        .Builder(this)
        .setView(view)
        .setPositiveButton("Return", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    handleDirectionAlertDialogOK();
                }
            })
        .create();
        directionAlertDialog.setTitle("Direction:");
        directionAlertDialog.setCanceledOnTouchOutside(false);
        directionAlertDialog.hide();
        directionAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



    /**
     * Copies the chosen direction into the direction field and redraws the list so the other rows
     * rebind as well.
     */
    private void handleDirectionAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                editText_Direction.setText(directionString);

                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }

    //======================================================================

    public void setupDelayNumberPicker()
    {
        // Splits the delay into hundreds, tens and units. For example, "125" gives temNum0 = 1,
        // temNum1 = 2 and temNum2 = 5. An empty or non-numeric delay makes parseInt throw.
        int delayStringInt = Integer.parseInt(delayString);
        int temNum0 = delayStringInt/100;
        delayStringInt = delayStringInt%100;
        int temNum1 = delayStringInt/10;
        delayStringInt = delayStringInt%10;
        int temNum2 = delayStringInt;

        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.delay_number_picker2, null);
        // Wheel 0 holds units, wheel 1 holds tens, and wheel 2 holds hundreds, limited to 0 to 2.
        final NumberPicker numberPicker0_TPD = (NumberPicker) view.findViewById(R.id.delay_number_picker2_0);
        numberPicker0_TPD.setMinValue(0);
        numberPicker0_TPD.setMaxValue(9);
        numberPicker0_TPD.setWrapSelectorWheel(true);
        numberPicker0_TPD.setValue(temNum2);
        final NumberPicker numberPicker1_TPD = (NumberPicker) view.findViewById(R.id.delay_number_picker2_1);
        numberPicker1_TPD.setMinValue(0);
        numberPicker1_TPD.setMaxValue(9);
        numberPicker1_TPD.setWrapSelectorWheel(true);
        numberPicker1_TPD.setValue(temNum1);
        final NumberPicker numberPicker2_TPD = (NumberPicker) view.findViewById(R.id.delay_number_picker2_2);
        numberPicker2_TPD.setMinValue(0);
        numberPicker2_TPD.setMaxValue(2);
        numberPicker2_TPD.setWrapSelectorWheel(true);
        numberPicker2_TPD.setValue(temNum0);

        // Each wheel's listener rebuilds delayString from all three wheels, using its own new
        // value in place of that wheel's current reading.
        numberPicker0_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker0_TPD: " + newVal);
                // Arguments go in hundreds, tens, units order, and the pickers are passed as
                // hundreds, tens, units. Inside getDelayString, numberPicker1_TPD is therefore the
                // tens wheel and numberPicker2_TPD is the units wheel.
                delayString = getDelayString(numberPicker2_TPD.getValue(), numberPicker1_TPD.getValue(), newVal, numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);

            }
        });
        numberPicker1_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker1_TPD: " + newVal);
                delayString = getDelayString(numberPicker2_TPD.getValue(), newVal, numberPicker0_TPD.getValue(), numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);
            }
        });
        numberPicker2_TPD.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener()
        {
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal)
            {
                Log.d("DEBUG", "result = current numberPicker2_TPD: " + newVal);
                delayString = getDelayString(newVal, numberPicker1_TPD.getValue(), numberPicker0_TPD.getValue(), numberPicker2_TPD, numberPicker1_TPD, numberPicker0_TPD);
            }
        });

        // Like the other picker dialogs, this one is built hidden, cannot be closed by touching
        // outside, and closes only through Return.
        delayAlertDialog = new AlertDialog
        .Builder(this)
        .setView(view)
        .setPositiveButton("Return", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    handleDelayAlertDialogOK();
                }
            })
        .create();
        delayAlertDialog.setTitle("Delay (in Hours):");
        delayAlertDialog.setCanceledOnTouchOutside(false);
        delayAlertDialog.hide();
        delayAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Joins hundreds, tens and units into a decimal string without leading zeros. For example,
     * (0,0,7) gives "7", (0,4,7) gives "47" and (1,0,3) gives "103". With hundreds at 2, the value
     * is capped near 255 and the wheels are moved to match.
     */
    public String getDelayString(int num0, int num1, int num2, NumberPicker numberPicker0_TPD, NumberPicker numberPicker1_TPD, NumberPicker numberPicker2_TPD)
    {
        String result;
        if(num0 == 0 && num1 == 0)
        {
            result = "" + num2;
        }
        else if(num0 == 0)
        {
            result = "" + num1 + num2;
        }
        else
        {
            // The cap applies only when tens is 5 or more. For example, (2,7,9) becomes "255" and
            // (2,5,3) stays "253", while (2,4,9) gives "249" untouched.
            if(num0 == 2 && num1 >= 5)
            {
                numberPicker1_TPD.setValue(5);
                num1 = 5;
                if(num2 >= 5)
                {
                    numberPicker2_TPD.setValue(5);
                    num2 = 5;
                }
            }
            result = "" + num0 + num1 + num2;
        }

        return result;
    }

    /**
     * Writes delayString into the delay field and redraws the list, as the other Return handlers
     * do.
     */
    private void handleDelayAlertDialogOK()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                editText_Delay.setText(delayString);

                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }

    //==============================================================================================

    public static void setCursorColor(EditText view, @ColorInt int color) {
        // Tints the text cursor through reflection on private fields of TextView and its editor.
        // It uses the same tinted drawable for both entries of the cursor array. If any lookup or
        // access throws, the exception is only logged and the cursor stays as it was.
        try {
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
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
            Log.d("DEBUG", "EXCEPTION");
        }
    }

    //==============================================================================================

    public static class ViewHolder
    {
        /**
         * Holds one label view for a list row.
         */
        public TextView     textView;
    }

    //----------------------------------------------------------------------------------------------

    private class MyCustomAdapter extends BaseAdapter
    {
        private ArrayList<String>   mData = new ArrayList<String>();
        /**
         * Obtained when the adapter is constructed, which happens in onCreate after
         * setContentView.
         */
        private LayoutInflater      mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyCustomAdapter()
        {
        }

        public void addItem(final String item)
        {
            mData.add(item);
            // Notifies after each addition. onCreate adds all seven items before the adapter is
            // attached to the list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return C_maxRow;
        }

        @Override
        public String getItem(int position)
        {
            // Indexes mData directly. After onCreate it holds seven items, matching getCount.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return LIST_ITEM_TYPE_COUNT;
        }

        // Maps a row position to its layout type; rows 2 and 4 are footers
        @Override
        public int getItemViewType(int position)
        {
            switch(position)
            {
                case 0:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER;
                case 1:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD;
                case 3:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD;
                case 5:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER;
                case 6:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER;
                default:
                    return LIST_ITEM_TYPE_FOOTER;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // When no view is recycled, the type decides which layout to inflate. ListView only
            // passes back views of the same type, so a recycled view already has the ids that
            // getViewHelper looks up.
            int type = getItemViewType(position);
            // A new holder is made on every call. The tag set below therefore always refers to the
            // label from the latest bind.
            EditRotationActivity.ViewHolder holder = new EditRotationActivity.ViewHolder();

            switch(type)
            {
                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__SPINNER:
                    if(convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);

                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__PROGRAM_NAME__KEYBOARD:
                    if(convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text2, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__TPD_NUM_PAD:
                    if(convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text3, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DIRECTION__SPINNER:
                    if(convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text4, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);
                    break;

                case LIST_ITEM_TYPE_LABEL_EDIT_TEXT__DELAY__NUMBER_SPINNER:
                    if(convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.select_programs_list_view_label_with_edit_text5, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);

                    break;

                default:
                    if(convertView == null)
                    {
                        // Footer rows 2 and 4 both inflate this layout, and getViewHelper fills it
                        // with different text for each position.
                        convertView = mInflater.inflate(R.layout.edit_rotation_list_view_footer, null);
                    }

                    holder.textView = getViewHelper(position, convertView, this);
                    break;
            }
            convertView.setTag(holder);
            EditRotationActivity.ViewHolder viewHolder = (EditRotationActivity.ViewHolder) convertView.getTag();

            return convertView;
        }

    }
    //=============================================================================================/
    public void updateVariable()
    {
    }

    /**
     * Without a call to super, the system Back key does nothing. Leaving needs the toolbar Back
     * button or one of the save options.
     */
    public void onBackPressed()
    {

    }

    //==============================================================================================/

    public Dialog createDialogHelper(Dialog messageDialog, int deviceScreenWidth)
    {
        // The dialog passed in is replaced by a new one built from the dialog layout, and only
        // that new dialog is returned.
        messageDialog           = createDialog(this, R.style.Dialog);

        View dialogView = (View)messageDialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        // Converts screen width to dp and applyDimension converts it back to pixels. When
        // Global.displayDensity matches the display density, the height is a quarter of the screen
        // width and the width is half. For example, width 1080 at density 3 gives 90 dp = 270 px
        // and 180 dp = 540 px.
        int dialogLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth/(4*Global.displayDensity), getResources().getDisplayMetrics());
        int dialogLayoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth/(2*Global.displayDensity), getResources().getDisplayMetrics());
        params.height           = dialogLayoutHeight;
        params.width            = dialogLayoutWidth;
        dialogView.setLayoutParams(params);

        // Starts hidden and cannot be cancelled by the user. displayDialog shows it, and the
        // caller's delayed runnable hides it.
        messageDialog.hide();
        messageDialog.setCancelable(false);
        return messageDialog;
    }

    public void displayDialog(Dialog messageDialog, String message)
    {
        // The dialog must already hold the dialog layout, which createDialog sets, or this lookup
        // finds no textView_1.
        TextView textView = (TextView)messageDialog.findViewById(R.id.textView_1);
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageDialogTextSize);
        messageDialog.show();
    }


    /**
     * Creates a themed dialog with a transparent window background (colour 0) so only the dialog
     * layout's own shape shows, then sets that layout as its content.
     */
    public static Dialog createDialog(Context context, int theme)
    {
        Dialog dialog           = new Dialog(context, theme);
        Window window           = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }
}
