/*
 * Lets the user rename a winder and pick one of four icons, then returns the edited WinderSetting
 * to the calling activity as a result. onCreate reads the "winderSetting" and "parentVC" extras
 * and recovers the current icon from byte 12 of the stored name. It then builds the icon grid, the
 * name field limited to 12 characters, a hidden error dialog and the toolbar buttons. Save opens a
 * confirm sheet. If the name passes isPassAllValidation, returnToPreviousActivityHelper packs the
 * name and icon into winderSetting and finishes with RESULT_OK; otherwise the error dialog shows
 * for two seconds. highLightedItemIndex is shared between grid clicks and saving, and editText,
 * winderSetting and parentVC must all be set in onCreate before any button is used.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class EditWinderNameActivity extends AppCompatActivity
{
    final public static int C_pictureCode_Max = 4;
    final public static int C_highLightedItemIndex_Max = 5;
    private final int C_winder_name_editText_MaxLength = 12;

    /**
     * Zero-based position of the chosen icon in the grid. Grid clicks and the decoded stored name
     * set it, and saving reads it as the picture code minus one.
     */
    int highLightedItemIndex = 0;
    boolean onceOnly = false;

    final public static int C_actionSheetButtonIdx_cancelAction = 0;
    /**
     * Row positions in the save sheet's list. Its adapter holds only "Confirm", so that row has
     * position 0.
     */
    final public static int C_actionSheetButtonIdx_confirmAction = 1;
    int actionSheetButtonIdx = C_actionSheetButtonIdx_cancelAction;

// Views
    GridView gridView;
    Button saveButton;
    Button backButton;
    KeyboardEditText editText;

    /**
     * DELAY_PERIOD is in milliseconds and sets how long the invalid-name dialog stays up before
     * the posted hide runs.
     */
    private static final long DELAY_PERIOD = 2000, X_SECOND_MULTIPLIER = 2;
    /**
     * Runs its posted Runnables on the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler();
    /**
     * Built once in onCreate and reused for every failed save, so it is only hidden and never
     * dismissed.
     */
    Dialog systemDialog;

    /**
     * A name is valid when it is non-empty and at most C_winder_name_editText_MaxLength long.
     */
    public boolean isPassAllValidation()
    {
        int lengthOfWinderNameTextFieldText = editText.getText().length();
        // Names of 1 to 12 characters pass, matching the input filter.
        if (lengthOfWinderNameTextFieldText == 0 || lengthOfWinderNameTextFieldText > C_winder_name_editText_MaxLength) // 12 is max length for winder name
        {
            return false;
        }

        return true;
    }

    /**
     * Must run before setAllButtonOnClickListener, which dereferences both button fields.
     */
    public void createButton()
    {
        saveButton = (Button)findViewById(R.id.editWinderName_toolbar_save_button);
        backButton = (Button)findViewById(R.id.editWinderName_toolbar_back_button);
    }

    public void setAllButtonOnClickListener()
    {
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sheet is not cancelable, so only the Confirm row or the Cancel button can
                // close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditWinderNameActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EditWinderNameActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Confirm");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("DEBUG", "which: " + which);
                        // Position 0 is the "Confirm" row, the only row the adapter contains.
                        if (which == C_actionSheetButtonIdx_cancelAction) // Confirm
                        {
                            if (isPassAllValidation())
                            {
                                returnToPreviousActivityHelper();
                            }
                            else
                            {
                                // show dialog
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        systemDialog.show();
                                    }
                                });
                                handler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        systemDialog.hide();
                                    }
                                }, DELAY_PERIOD);
                            }
                        }
                    }
                });

                // Left empty because an AlertDialog button already dismisses the dialog, so Cancel
                // just closes the sheet without saving.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                builder.setCancelable(false);

                builder.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes without a "winderSetting" extra, so the caller gets RESULT_CANCELED and
                // nothing to apply.
                Intent prevIntent = new Intent();

                // Set result and finish this Activity
                setResult(RESULT_CANCELED, prevIntent);
                finish();

            }
        });
    }

// Let Back Button do nothing as default
    @Override
    public void onBackPressed()
    {
        /* do nothing */
    }

    /**
     * Read from the "parentVC" extra. returnToPreviousActivityHelper saves and finishes only when
     * it equals one of the two "From_Activity_…" strings it checks.
     */
    String parentVC;
    WinderSetting winderSetting;
    /**
     * Builds the stored name as the text padded to 12 characters plus one picture-code character,
     * writes it into winderSetting, and finishes with RESULT_OK. For any other parentVC it returns
     * without setting a result or finishing.
     */
    public void returnToPreviousActivityHelper()
    {
        if (parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0 || parentVC.compareTo("From_Activity_SingleWinderControlActivity") == 0)
        {
            // The input filter normally keeps the text within 12 characters. If it is longer, it
            // is cut to the first 12 bytes of its default-charset encoding, so a 14-letter ASCII
            // name keeps its first 12 letters.
            if (editText.getText().length() > C_winder_name_editText_MaxLength)
            {
                byte[] tempByteArray = editText.getText().toString().getBytes();
                byte[] newTempByteArray = new byte[C_winder_name_editText_MaxLength];
                for (int i = 0; i < C_winder_name_editText_MaxLength; i++)
                {
                    newTempByteArray[i] = tempByteArray[i];
                }

                editText.setText(new String(newTempByteArray));
                Log.d("DEBUG", "truncated editText.getText().toString(): " + editText.getText().toString());
                Log.d("DEBUG", "");
            }


            String tempWinderName = editText.getText().toString();

            // The grid position is stored one-based as a character code: position 2 becomes the
            // char with value 3.
            char tempPictureCode = (char)(highLightedItemIndex + 1);

            Log.d("DEBUG", "tempPictureCode: " + tempPictureCode);
            int lengthOfTempWinderNameTextFieldText = editText.getText().length();
            Log.d("DEBUG", "lengthOfTempWinderNameTextFieldText: " + lengthOfTempWinderNameTextFieldText);
            int j = 0;
            // Adds one carriage return per missing character. A 3-character name such as "Den"
            // gets 9 of them, reaching 12, so the picture code always lands at index 12 of a
            // 13-character name.
            for (j = lengthOfTempWinderNameTextFieldText; j < 12; j++)
            {
                if (j < 12)
                {
                    tempWinderName = tempWinderName + "\r"; // adding return
                    Log.d("DEBUG", "return added");
                }
            }

            // onCreate reads this same layout back, taking byte 12 as the picture code.
            winderSetting.winderName = tempWinderName + Character.toString(tempPictureCode);
            Log.d("DEBUG", "winderSetting.winderName: " + winderSetting.winderName);

            // Create an Intent, prepare to put parameter objects to it
            Intent prevIntent = new Intent();
            // The caller reads the result under the same "winderSetting" key that onCreate reads
            // the input from.
            prevIntent.putExtra("winderSetting", winderSetting);

            // Set result and finish this Activity
            setResult(RESULT_OK, prevIntent);
            finish();
        }
        else
        {
            if (parentVC.compareTo("From_Activity_SingleWinderControlActivity") == 0) // Edit Single Winder Name
            {
                if (editText.getText().length() > C_winder_name_editText_MaxLength)
                {
                    byte[] tempByteArray = editText.getText().toString().getBytes();
                    byte[] newTempByteArray = new byte[C_winder_name_editText_MaxLength];
                    for (int i = 0; i < C_winder_name_editText_MaxLength; i++)
                    {
                        newTempByteArray[i] = tempByteArray[i];
                    }

                    editText.setText(new String(newTempByteArray));
                    Log.d("DEBUG", "truncated editText.getText().toString(): " + editText.getText().toString());
                    Log.d("DEBUG", "");
                }

                String tempWinderName = editText.getText().toString();
                char tempPictureCode = (char)(highLightedItemIndex + 1);

                Log.d("DEBUG", "tempPictureCode: " + tempPictureCode);
                int lengthOfTempWinderNameTextFieldText = editText.getText().length();
                Log.d("DEBUG", "lengthOfTempWinderNameTextFieldText: " + lengthOfTempWinderNameTextFieldText);
                int j = 0;
                for (j = lengthOfTempWinderNameTextFieldText; j < 12; j++)
                {
                    if (j < 12)
                    {
                        tempWinderName = tempWinderName + "\r"; // adding return
                        Log.d("DEBUG", "return added");
                    }
                }

                winderSetting.winderName = tempWinderName + Character.toString(tempPictureCode);
                Log.d("DEBUG", "winderSetting.winderName: " + winderSetting.winderName);

                // Create an Intent, prepare to put parameter objects to it
                Intent prevIntent = new Intent();
                prevIntent.putExtra("winderSetting", winderSetting);

                // Set result and finish this Activity
                setResult(RESULT_OK, prevIntent);
                finish();
            }
        }
    }


    public EditWinderNameActivity()
    {

    }

    /**
     * Filled in onCreate with the icon numbers 0 to 3 and handed to the grid adapter as its items.
     */
    public ArrayList<Integer> iconNumberArrayList = new  ArrayList<Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_winder_name);

        final Intent intent = getIntent();
        // getExtras() must be non-null, because the next line calls getString on it directly.
        winderSetting = (WinderSetting)intent.getSerializableExtra("winderSetting");
        parentVC = getIntent().getExtras().getString("parentVC");

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

// for debug
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);
// for debug

// Dialog
        systemDialog = createDialogHelper(systemDialog, deviceScreenWidth);
        // displayDialog sets the "Invalid Name!" text and shows the dialog. The hide that follows
        // leaves it prepared but invisible until a save fails.
        displayDialog(systemDialog, "Invalid Name!");
        systemDialog.hide();

// GridView
        gridView = (GridView)findViewById(R.id.edit_winder_name_grid_view);
        int tempImageIdx = 0;

        // Byte 12 of the stored winder name holds the 1-based picture code
        try
        {
            // For an ASCII name built by returnToPreviousActivityHelper, byte 12 is the picture
            // code. A value of 3 gives tempImageIdx 2, and a zero or negative byte keeps icon 0.
            // The catch covers UnsupportedEncodingException, an IOException subclass, and leaves
            // the index at 0.
            byte[] tempByteArray = winderSetting.winderName.getBytes("UTF-8");
            if(tempByteArray[12] > 0)
            {
                tempImageIdx = (int)(tempByteArray[12]) - 1;
            }

            highLightedItemIndex = tempImageIdx;

            Log.d("DEBUG", "tempByte[12]: " + (int)(tempByteArray[12]));
            Log.d("DEBUG", "(int)(tempByte[12]): " + (int)(tempByteArray[12]));
            Log.d("DEBUG", "tempImageIdx: " + tempImageIdx);
        }
        catch(IOException e2)
        {

        }

        // Adds 0, 1, 2 and 3, giving the grid four icons.
        for(int i = 1; i < 5; i++)
        {
            iconNumberArrayList.add(new Integer(i - 1));
        }

        // The adapter gets the screen width and the icon list, and is told which icon to highlight
        // before it is attached.
        final EditWinderNameActivityImageAdapter imageAdapter = new EditWinderNameActivityImageAdapter(EditWinderNameActivity.this, Utils.getScreenWidth(), iconNumberArrayList);
        imageAdapter.setCurrentIconIdx(tempImageIdx);
        gridView.setAdapter(imageAdapter);

        gridView.setSelection(highLightedItemIndex);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3)
            {
// for debug
                Log.d("DEBUG", "Clicked position = " + position);
// for debug

                highLightedItemIndex = position;

                // Changing the index alone does not redraw, so notifyDataSetChanged makes the grid
                // repaint with the new highlight.
                imageAdapter.setCurrentIconIdx(position);
                imageAdapter.notifyDataSetChanged();
            }
        });

// Labels
        TextView editWinderNameTextView = (TextView) findViewById(R.id.edit_winder_name_text_view);
        editWinderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_labelTextSize));

        TextView editWinderNameFooterTextView = (TextView) findViewById(R.id.edit_winder_name_footer_text_view);
        editWinderNameFooterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_footerTextSize));

        TextView chooseWinderImageTextView = (TextView) findViewById(R.id.edit_winder_name_choose_winder_image_text_view);
        chooseWinderImageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_labelTextSize));



        // Must come after winderSetting is read, because setup fills the field from
        // winderSetting.winderName.
        editText = setupEditWinderNameTextView(editText);

    // Create Buttons
        createButton();
        // Listeners are attached here, so editText, winderSetting and parentVC are already set
        // when a save can happen.
        setAllButtonOnClickListener();
        TextView editWinderNameLabel = (TextView) findViewById(R.id.editWinderName_toolbar_title);
        editWinderNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_toolbar_buttonTextSize));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_toolbar_buttonTextSize));
    }

    /**
     * Ignores the passed value, looks up the field by id, fills it from the stored name, caps
     * input at C_winder_name_editText_MaxLength characters, and returns the view for the caller to
     * store.
     */
    public KeyboardEditText setupEditWinderNameTextView(KeyboardEditText editWinderNameTextView)
    {
        // Set up label
        editWinderNameTextView = (KeyboardEditText) findViewById(R.id.edit_winder_name_edit_text);

        // Use contents passed from previous activity
        editWinderNameTextView.setText(Utils.getPlainWinderName(winderSetting.winderName.getBytes()));
        editWinderNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_editTextSize));

        // Leaves the field unfocused when the screen opens.
        editWinderNameTextView.clearFocus();

        InputFilter[] FilterArray = new InputFilter[1];
        // Typed or pasted text beyond 12 characters is dropped, matching the upper bound in
        // isPassAllValidation.
        FilterArray[0] = new InputFilter.LengthFilter(C_winder_name_editText_MaxLength);
        editWinderNameTextView.setFilters(FilterArray);

        return editWinderNameTextView;
    }


    /**
     * Shows the dialog before setting its transparent background and content layout. A
     * BadTokenException from show, thrown when the window cannot be added, is caught so creation
     * still finishes.
     */
    public static Dialog createDialog(Context context, int themeResId)
    {
        Dialog dialog = new Dialog(context, themeResId);

        try
        {
            dialog.show();
        }
        catch(WindowManager.BadTokenException e)
        {
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog);

        return dialog;
    }

    // Sets the dialog's height and width inside
    public Dialog createDialogHelper(Dialog systemDialog, int deviceScreenWidth)
    {
        // The passed-in dialog is replaced by a new one, and the caller must keep the return
        // value.
        systemDialog = createDialog(EditWinderNameActivity.this, R.style.Dialog);

        final View dialogContentView = systemDialog.findViewById(R.id.dialog_ll);
        final ViewGroup.LayoutParams lp = dialogContentView.getLayoutParams(); // For setting Layout

        float screenWidth = (float)deviceScreenWidth;

        // Height is screen width over four times Global.displayDensity, in dp. With a width of
        // 1080 and a density of 3.0 that gives 90 dp, and applyDimension multiplies that by the
        // display metrics density to get pixels. Width uses two instead of four, giving 180 dp.
        float valueInDp_dialogHeight = screenWidth / (Global.displayDensity * (float)4.0);
        int valueInPixels_dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp_dialogHeight, getResources().getDisplayMetrics());

        float valueInDp_dialogWidth = screenWidth / (Global.displayDensity * (float)2.0);
        int valueInPixels_dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp_dialogWidth, getResources().getDisplayMetrics());

        lp.height = valueInPixels_dialogHeight;
        lp.width = valueInPixels_dialogWidth;
        dialogContentView.setLayoutParams(lp);

        // Not cancelable, so back or outside touches cannot close it. Only the delayed hide posted
        // on a failed save removes it.
        systemDialog.hide();
        systemDialog.setCancelable(false);

        return systemDialog;
    }

    /**
     * Sets the message text and size on textView_1 from R.layout.dialog, then makes the dialog
     * visible.
     */
    public void displayDialog(Dialog systemDialog, String newDialogHeader)
    {
        final TextView textView_1 = (TextView) systemDialog.findViewById(R.id.textView_1);
        textView_1.setText(newDialogHeader);
        textView_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.editWinderName_dialog_textSize));
        systemDialog.show();
    }
}
