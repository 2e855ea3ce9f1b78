/*
 * Lets the user edit a winder's name and picture code, then hands the updated setting back to the
 * calling screen. onCreate reads a serialized WinderSetting and a parentVC string from the intent
 * and takes the picture index from the stored name. It fills the edit text with the plain name,
 * wires the toolbar buttons, builds a hidden warning dialog and hides the about panel. Save opens
 * a Confirm/Cancel list; Confirm either returns the setting through returnToPreviousActivityHelper
 * or shows the warning for DELAY_PERIOD. The toolbar back button returns RESULT_CANCELED, and the
 * hardware back key is ignored.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EditWinderNameActivity2 extends AppCompatActivity {
    
    /**
     * Milliseconds the "Invalid Name!" dialog stays visible after a failed save, before the
     * handler hides it.
     */
    private static final long DELAY_PERIOD = 2000;
    private static final long X_SECOND_MULTIPLIER = 2;
    
    // UI elements
    Button saveButton;
    Button backButton;
    Button aboutButton;
    KeyboardEditText editText;
    /**
     * Only isPassAllValidation reads this constant; the input filter and the save path use a
     * literal 12, so all three must change together.
     */
    private final int C_winder_name_editText_MaxLength = 12;
    GridView gridView;
    ImageView mainBackgroundImageView;
    
    /**
     * True means the about panel is hidden. The about button toggles it, and onCreate sets it to
     * true so the screen opens with the panel hidden.
     */
    boolean displayAboutPageflag = false;
    private LinearLayout linearLayout_aboutPage;
    
    // passed in from parent view controller
    WinderSetting winderSetting;
    
    // via intent or self
    String parentVC;
    
    public static final int C_pictureCode_Max = 4;
    public static final int C_highLightedItemIndex_Max = 5;
    /**
     * Zero-based picture index. It is saved as the character with code index + 1 after the padded
     * name, so index 2 is stored as character code 3.
     */
    int highLightedItemIndex = 0;
    
    boolean onceOnly = false;
    
    public static final int C_actionSheetButtonIdx_cancelAction = 0;
    public static final int C_actionSheetButtonIdx_confirmAction = 1;
    int actionSheetButtonIdx = 0;
    
    /**
     * Built once in onCreate and reused on every failed save, where it is shown and then hidden
     * after DELAY_PERIOD.
     */
    Dialog systemDialog;
    
    public ArrayList<Integer> iconNumberArrayList = new ArrayList<Integer>();
    
    /**
     * Accepts only names of 1 to 12 characters as counted by the edit text, matching the input
     * filter.
     */
    public boolean isPassAllValidation()
    {
        EditWinderNameActivity2 _this = EditWinderNameActivity2.this;
        
        // The LengthFilter stops typing past 12 characters, so in normal use the check that fails
        // is the empty name.
        int lengthOfTempWinderNameTextFieldText = editText.getText().length();
        
        // fail case: winderName is empty or longer than 12 characters
        if (lengthOfTempWinderNameTextFieldText == 0 ||
                lengthOfTempWinderNameTextFieldText > _this.C_winder_name_editText_MaxLength)
            return false;
        
        return true;
    }
    
    /**
     * Must run after setContentView, and before setAllButtonOnClickListener, which dereferences
     * these three fields.
     */
    public void createButton()
    {
        saveButton = this.findViewById(R.id.editWinderName2_toolbar_save_button);
        backButton = this.findViewById(R.id.editWinderName2_toolbar_back_button);
        aboutButton = this.findViewById(R.id.editWinderName2_toolbar_about_button);
        float scaledSizeInPixel = getResources().getDimension(R.dimen.editWinderName2_toolbar_buttonTextSize);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSizeInPixel);
    }
    
    public void setAllButtonOnClickListener()
    {
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, so the panel alternates between hidden (true) and shown
                // (false) on each tap.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The list holds a single "Confirm" item at index 0. The dialog cannot be
                // cancelled by touching outside it, so the user must pick Confirm or Cancel, and
                // Cancel only dismisses.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditWinderNameActivity2.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Choose Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EditWinderNameActivity2.this, android.R.layout.select_dialog_item);
                
                arrayAdapter.add("Confirm");
                
                alertDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: " + which);
                        // "Confirm" is the first adapter item
                        if (which != 0) {
                            return;
                        }
                        // validate input fields
                        if (isPassAllValidation()) {
                            returnToPreviousActivityHelper();
                        }
                        else {
                            // Shows the prebuilt warning. The delayed runnable below hides it
                            // after DELAY_PERIOD, so the user never has to dismiss it by hand.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    systemDialog.show();
                                }
                            });
                            
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    systemDialog.hide();
                                }
                            }, DELAY_PERIOD);
                        }
                    }
                });
                
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty result intent with RESULT_CANCELED tells the caller to keep its setting
                // unchanged.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }
    
    /**
     * Created when the activity is constructed. Its only use is posting the delayed hide of the
     * warning dialog.
     */
    private Handler handler = new Handler();
    
    /**
     * Encodes the name into the stored format and finishes with RESULT_OK. It acts only when
     * parentVC equals one of the two caller strings; for any other value nothing happens and the
     * activity stays open. For example, the name "Den" with index 0 becomes "Den", then nine "\r"
     * characters, then the character with code 1: 13 characters in all.
     */
    public void returnToPreviousActivityHelper()
    {
        if (parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0 ||
                parentVC.compareTo("From_Activity_SingleWinderControlActivity") == 0)
        {
            // truncate winderName if string length greater than 12
            if (editText.getText().length() > 12) {
                byte[] b = editText.getText().toString().getBytes();
                byte[] truncatedArray = new byte[12];
                for (int i = 0; i < 12; i++) {
                    truncatedArray[i] = b[i];
                }
                
                String truncatedString = new String(truncatedArray);
                editText.setText(truncatedString);
                
                Log.d("DEBUG", "truncated editText.getText().toString(): " + editText.getText().toString());
                Log.d("DEBUG", "");
            }
            
            String tempWinderName = editText.getText().toString();
            
            // append character to end, +1 to make it compatible with picture number
            char tempPictureCode = (char) (highLightedItemIndex + 1);
            Log.d("DEBUG", "tempPictureCode: " + tempPictureCode);
            
            // add returns if editText.getText().length() < 12
            int lengthOfTempWinderNameTextFieldText = editText.getText().length();
            Log.d("DEBUG", "lengthOfTempWinderNameTextFieldText: " + lengthOfTempWinderNameTextFieldText);
            // Appends one carriage return for each missing character, so a name of 12 or fewer
            // characters is padded to exactly 12 before the code character.
            for (int i = lengthOfTempWinderNameTextFieldText; i < 12; i++) {
                if (i < 12) {
                    tempWinderName += "\r";
                    Log.d("DEBUG", "return added");
                }
            }
            
            // The picture code becomes the 13th character, which is where onCreate reads it back.
            tempWinderName += Character.toString(tempPictureCode);
            // Modifies the setting object received through the intent, then returns that object as
            // the "winderSetting" extra.
            winderSetting.winderName = tempWinderName;
        
            Log.d("DEBUG", "winderSetting.winderName: " + winderSetting.winderName);
        
            Intent returnIntent = new Intent();
            returnIntent.putExtra("winderSetting", winderSetting);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else if (parentVC.compareTo("From_Activity_SingleWinderControlActivity") == 0) {
            
        }
    }
    
    /**
     * Needs the "winderSetting" and "parentVC" intent extras. winderSetting must be read before
     * the name is parsed and before the edit text is filled from it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_winder_name2);
        
        // get passed in WinderSettingActivities
        Intent intent = getIntent();
        winderSetting = (WinderSetting)(intent.getSerializableExtra("winderSetting"));
        
        // get passed in variable from upstream
        Bundle extras = getIntent().getExtras();
        parentVC = extras.getString("parentVC");
        
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);
        
        // setup dialog
        systemDialog = createDialogHelper(systemDialog, deviceScreenWidth);
        // displayDialog sets the message and shows the dialog, and the next line hides it at once.
        // The dialog keeps its text but stays out of sight until validation fails.
        displayDialog(systemDialog, "Invalid Name!");
        systemDialog.hide();
        
        // picture code is stored after the 12 name characters
        String tempWinderName = winderSetting.winderName;
        byte[] b = tempWinderName.getBytes();
        int lengthOfString = tempWinderName.length();
        Log.d("DEBUG", "" + lengthOfString);
        // The code is read only when the stored name is 13 or 14 characters. Byte 12 holds the
        // code, and subtracting 1 undoes the +1 added on save. Any other length leaves index 0.
        if (lengthOfString == 13 || lengthOfString == 14) {
            // For a stored 13-character name whose last character has code 3, b[12] is 3, so the
            // index becomes 2.
            highLightedItemIndex = (int)(b[12]);
            highLightedItemIndex -= (int)1;
        }
        
        Log.d("DEBUG", "highLightedItemIndex = " + highLightedItemIndex);
        
        // 0. label
        TextView label = findViewById(R.id.editWinderName2_text_view);
        float scaledSize = getResources().getDimension(R.dimen.editWinderName2_labelTextSize);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
        
        TextView footerLabel = findViewById(R.id.editWinderName2_footer_text_view);
        scaledSize = getResources().getDimension(R.dimen.editWinderName2_footerTextSize);
        footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
        
        // 1. winder name editText
        editText = setupEditWinderNameTextView(editText);
        
        // 3. buttons
        createButton();
        // Must follow createButton, since the listeners are attached to the buttons it looked up.
        setAllButtonOnClickListener();
        
        // 4. toolbar label
        TextView toolbarLabel = findViewById(R.id.editWinderName2_toolbar_title);
        scaledSize = getResources().getDimension(R.dimen.editWinderName2_toolbar_labelTextSize);
        toolbarLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
        
        // back button text size
        scaledSize = getResources().getDimension(R.dimen.editWinderName2_toolbar_buttonTextSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
        
        // save button text size
        scaledSize = getResources().getDimension(R.dimen.editWinderName2_buttonTextSize);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
        
        // 4. background image
        mainBackgroundImageView = findViewById(R.id.activity_edit_winder_name_background_image_view);
        // Scales the background image to the view's size and crops it centered. The same drawable
        // serves as placeholder, and noFade skips the fade-in.
        Picasso.get()
                .load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);
        
        // 6. About Page
        setupAboutPage();
        // Must be assigned before showAboutPage, which changes this layout's visibility. Passing
        // true hides the panel and sets the "⋮" glyph.
        linearLayout_aboutPage = findViewById(R.id.editWinderName2_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
    }
    
    /**
     * With the system back key ignored, the screen can only be left through the toolbar back
     * button or a confirmed valid save.
     */
    @Override
    public void onBackPressed()
    {
        // do nothing
    }
    
    /**
     * True hides the panel and shows "⋮"; false shows the panel and shows "∷". The glyph therefore
     * tells the user what the current state is.
     */
    public void showAboutPage(boolean state)
    {
        if (state) {
            // hide
            aboutButton.setText("⋮");
            linearLayout_aboutPage.setVisibility(LinearLayout.INVISIBLE);
        }
        else {
            // show
            aboutButton.setText("∷");
            linearLayout_aboutPage.setVisibility(LinearLayout.VISIBLE);
        }
    }
    
    /**
     * Fills the about panel with fixed labels that all use the same text size. The contact entries
     * start the Utils email, phone and web helpers with the application context. The serial line
     * joins WinderSettingContent.serialNumber and sequenceNumber after "0x", and the firmware line
     * reads WinderMessage.firmwareVersion_Message.
     */
    public void setupAboutPage()
    {
        TextView textView_email_heading = findViewById(R.id.textView_email_heading);
        textView_email_heading.setText("EAMIL:");
        float textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        TextView textView_email = findViewById(R.id.textView_email);
        textView_email.setText("inquiry@vendor.example");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(EditWinderNameActivity2.this.getApplicationContext());
            }
        });
        
        // phone
        TextView textView_phone_heading = findViewById(R.id.textView_phone_heading);
        textView_phone_heading.setText("CALL:");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        TextView textView_phone = findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0000");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(EditWinderNameActivity2.this.getApplicationContext());
            }
        });
        
        // website
        TextView textView_website_heading = findViewById(R.id.textView_website_heading);
        textView_website_heading.setText("VISIT:");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        TextView textView_website = findViewById(R.id.textView_website);
        textView_website.setText("VENDOR.example");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(EditWinderNameActivity2.this.getApplicationContext());
            }
        });
        
        // version
        TextView textView_version = findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        // serial number
        TextView textView_serial_number = findViewById(R.id.textView_serial_number);
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        // firmware version
        TextView textView_firmware_version = findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textFontSizeScaledSize = getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
    }
    
    /**
     * Ignores the value passed in and looks the view up by id. Utils.getPlainWinderName gets the
     * stored name's bytes and produces the displayed text, and the 12-character LengthFilter is
     * installed afterwards.
     */
    public KeyboardEditText setupEditWinderNameTextView(KeyboardEditText editText)
    {
        // set default text
        editText = findViewById(R.id.edit_winder_name_edit_text);
        editText.setText(Utils.getPlainWinderName(winderSetting.winderName.getBytes()));
    
        // customize textSize
        float textFontSizeScaledSize = getResources().getDimension(R.dimen.editWinderName2_editTextSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        
        // limit length to 12 characters
        editText.clearFocus();
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(12);
        editText.setFilters(FilterArray);
        
        return editText;
    }
    
    /**
     * Shows the dialog right away inside the try, so a BadTokenException is caught and ignored. It
     * then gives the window a fully transparent background and sets the R.layout.dialog content.
     */
    public static Dialog createDialog(Context context, int myStyle)
    {
        Dialog dialog = new Dialog(context,myStyle);
        
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        
        }
        
        // make dialog window transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog);
        
        return dialog;
    }
    
    /**
     * Ignores the dialog passed in and builds a new one. Its inner layout is sized to a quarter of
     * the screen width tall and half of it wide: each pixel width is divided by
     * Global.displayDensity to get dp, and applyDimension scales it back to pixels. At width 1080
     * with both densities 3, that is 90 dp → 270 px high and 180 dp → 540 px wide.
     */
    public Dialog createDialogHelper(Dialog dialog, int screenWidth)
    {
        int dialogHeight, dialogWidth;
        ViewGroup.LayoutParams linearLayoutParams;
        View linearLayout;
        
        // 1. System dialog for "Invalid Name" warning
        dialog = createDialog(this, R.style.Dialog);
        linearLayout = dialog.findViewById(R.id.dialog_ll);
        
        linearLayoutParams = linearLayout.getLayoutParams();
        float scaledHeight = screenWidth/(4 * Global.displayDensity);
        dialogHeight = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        scaledHeight, getResources().getDisplayMetrics());
        
        float scaledWidth = screenWidth/(2 * Global.displayDensity);
        dialogWidth = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        scaledWidth, getResources().getDisplayMetrics());
        
        linearLayoutParams.height = dialogHeight;
        linearLayoutParams.width = dialogWidth;
        linearLayout.setLayoutParams(linearLayoutParams);
        
        // Hidden and not cancelable, so it disappears only through explicit hide calls.
        dialog.hide();
        dialog.setCancelable(false);
        
        return dialog;
    }
    
    public void displayDialog(Dialog dialog, String message)
    {
        // Expects a TextView with id textView_1 inside R.layout.dialog. Setting the text and
        // showing are done together, so the caller hides the dialog afterwards if it should stay
        // invisible.
        TextView textView1 = dialog.findViewById(R.id.textView_1);
        textView1.setText(message);
        
        float textFontSizeScaledSize = getResources().getDimension(R.dimen.editWinderName2_dialog_textSize);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFontSizeScaledSize);
        dialog.show();
    }
}
