/*
 * Hosts a screen where the user confirms the current four-digit password, chooses a new one twice,
 * and sets a security question and answer, then returns the updated UserSetting to the calling
 * activity. A ListView with nine fixed rows is filled by an inner BaseAdapter, which delegates
 * each row's contents and text watchers to getViewHelper by position. The watchers copy typed
 * digits into per-field string arrays and replace what is shown with asterisks. Saving runs the
 * validation chain, which reports the first failure through one shared Dialog that hides itself
 * after 2500 ms. onCreate must create the handler, dialog and toolbar buttons before any
 * validation or click can run.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The caller must start this activity with a Serializable "userSetting" extra and a "parentVC"
 * string extra; both are read in onCreate and used again at save time.
 */
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Fixed number of rows; getItemViewType and getViewHelper switch on positions 0 to 8, so a new
     * row needs a new case in both.
     */
    private static final int LIST_ITEM_COUNT =  9;

    /**
     * ListView requires every value from getItemViewType to lie in 0 to getViewTypeCount()-1; the
     * five type constants below are exactly 0 to 4.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 5;
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT = 0;
    private static final int LIST_ITEM_TYPE_FOOTER = 1;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT = 2;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_BUTTON = 3;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2 = 4;

    //text size
    private static float textSize = 0.0f;
    /**
     * Sizes are read from dimension resources in onCreate and are static, so rows built afterwards
     * by getViewHelper pick them up.
     */
    private static float editTextSize = 0.0f;
    private static float footerTextSize = 0.0f;
    private static float dialogTextSize = 0.0f;

    /**
     * Sentinel for previousViewFocus meaning no row has held focus yet.
     */
    private static int C_previousViewFocus_Unknow = -1;

    /**
     * These limits feed the InputFilter.LengthFilter on each field; the password limit of 4 also
     * caps the digit arrays' indices at 0 to 3.
     */
    private static final int C_secutiryQuestion_editText_MaxLength = 255;
    private static final int C_answerToSecutiryQuestion_editText_MaxLength = 50;
    private static final int C_password_editText_MaxLength = 4;

    /**
     * getCount returns this rather than the size of mData, so the list always shows nine rows
     * whatever addItem has stored.
     */
    private static int C_maxRow = LIST_ITEM_COUNT;

    /**
     * The list is filled once in onCreate; its rows are the only input fields on the screen.
     */
    private ListView listView;
    private MyCustomAdapter mAdapter;

    /**
     * imodeSwitchOn starts false and nothing shown here reads or changes it.
     */
    private boolean imodeSwitchOn = false;
    /**
     * Kept current by the afterTextChanged watcher on row 4; null until that row's text first
     * changes.
     */
    String questionString;
    /**
     * Kept current by the row 6 watcher; null until the answer field first changes.
     */
    String answerToQuestionString;
    /**
     * Deserialized from the starting intent; its password seeds userPasswordNumberStringArray and
     * its fields are overwritten on save before it is returned.
     */
    UserSetting userSetting;

    /**
     * Name of the launching screen; the save handler compares it with
     * "From_Activity_MultiWinderControlActivity" to choose between generatePasscode2 and
     * generatePasscode.
     */
    String parentVC;

    /**
     * Stored as the row view's tag; getView compares position so that a recycled view is reused
     * only for the row it was built for.
     */
    public static class ViewHolder{
        public TextView textView;
        public int position;
    }

    /**
     * Returns the text unchanged, so a field given this method shows its characters as typed while
     * still being a PasswordTransformationMethod.
     */
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Builds the nine rows; view type comes from the position alone, and getViewHelper fills in
     * labels, colours and listeners.
     */
    private class MyCustomAdapter extends BaseAdapter {

        /**
         * Holds one placeholder string per row; only getItem reads it, since getCount and getView
         * work from positions.
         */
        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        /**
         * The inflater comes from the enclosing activity's system services, so the adapter must be
         * created after the activity has a Context (inside onCreate).
         */
        public MyCustomAdapter(){
            mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Each call triggers notifyDataSetChanged, so the nine calls in onCreate each ask the list
         * to refresh.
         */
        public void addItem(final String item){
            mData.add(item);
            notifyDataSetChanged();
        }
        @Override
        public int getViewTypeCount(){
            return LIST_ITEM_TYPE_COUNT;
        }
        /**
         * Mapping: positions 1, 5 and 7 are grey footer notes; 4 is the question field, 6 the
         * answer field, 8 the label with a button; all other positions (0, 2, 3) use the
         * single-line password layout.
         */
        @Override
        public int getItemViewType(int position){
            switch(position){
                case 1:
                    return LIST_ITEM_TYPE_FOOTER;
                case 5:
                    return LIST_ITEM_TYPE_FOOTER;
                case 7:
                    return LIST_ITEM_TYPE_FOOTER;
                case 4:
                    return LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2;
                case 6:
                    return LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT;
                case 8:
                    return LIST_ITEM_TYPE_LABEL_WITH_BUTTON;
                default:
                    return LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
            }
        }
        /**
         * Nine rows whether or not mData has nine entries.
         */
        @Override
        public int getCount(){
            return C_maxRow;
        }
        @Override
        public String getItem(int position){
            return mData.get(position);
        }
        @Override
        public long getItemId(int position){
            return position;
        }
        /**
         * Inflating with a null parent means the layout's root layout params are not applied by
         * the inflater.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // Stays null only if convertView is reused; a freshly inflated row gets a holder whose
            // position lets a later call recognise it.
            ViewHolder viewHolder = null;
            final int type = getItemViewType(position);
            // A row is configured and its watchers attached only when it is inflated for its
            // position. A recycled view built for the same position is returned exactly as it was built.
            if(convertView == null || ((ViewHolder)convertView.getTag()).position != position){
                viewHolder = new ViewHolder();
                viewHolder.position = position;
                switch(type){
                    case LIST_ITEM_TYPE_LABEL_EDIT_TEXT:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_edit_text2, null);
                        viewHolder.textView = getViewHelper(position,convertView,this);
                        break;
                    case LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_multi_line_edit_text, null);
                        viewHolder.textView = getViewHelper(position,convertView,this);
                        break;
                    case LIST_ITEM_TYPE_FOOTER:
                        convertView = mInflater.inflate(R.layout.list_view_footer_label, null);
                        viewHolder.textView = getViewHelper(position,convertView,this);
                        break;
                    case LIST_ITEM_TYPE_LABEL_WITH_BUTTON:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_button, null);
                        viewHolder.textView = getViewHelper(position,convertView,this);
                        break;
                    case LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2:
                        convertView = mInflater.inflate(R.layout.list_view_label_with_multi_line_edit_text2, null);
                        viewHolder.textView = getViewHelper(position,convertView,this);
                        break;
                }
                // Without the tag the next getView call would fail when casting or reading
                // position from the recycled view.
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            return convertView;
        }
    }

    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    private Handler handler;
    Dialog dialog;

    /**
     * Masked display strings indexed by digit count minus one: a field holding 3 characters is
     * reset to the entry at index 2, which is three asterisks.
     */
    String[] C_pwdStringArray = {"*","**","***","****"};

    /**
     * Digits typed into the current password field (row 0), one per slot; "" marks an empty slot.
     */
    String numberStringArray[] = {"","","",""};
    /**
     * Digits of the new password (row 2); getPassword turns these into the saved int.
     */
    String numberStringArray2[] = {"","","",""};
    /**
     * Digits of the confirmation field (row 3); compared slot by slot with numberStringArray2.
     */
    String numberStringArray3[] = {"","","",""};
    /**
     * The stored password split into four decimal digits in onCreate; used as the reference for
     * the current-password checks.
     */
    String userPasswordNumberStringArray[] = {"","","",""};


    /**
     * Builds a base-10 number from the four digit slots, weighting index 0 by 1000 down to index 3
     * by 1; with {"1","2","3","4"} the sum is 1000+200+30+4 = 1234.
     */
    public int getPassword(String numberArray[]){
        int pwd = 0;
        if(numberArray[3] != ""){
            pwd += Integer.parseInt(numberArray[0]) * 1000;
        }
        if(numberArray[2] != ""){
            pwd += Integer.parseInt(numberArray[1]) * 100;
        }
        if(numberArray[1] != ""){
            pwd += Integer.parseInt(numberArray[2]) * 10;
        }
        if(numberArray[0] != ""){
            pwd += Integer.parseInt(numberArray[3]);
        }
        // Digit strings that are not numeric would throw NumberFormatException from parseInt;
        // validation beforehand requires four filled slots.
        return pwd;
    }

    /**
     * Both fields are looked up again when the current password matches, so they can be prefilled
     * with the stored question and answer.
     */
    KeyboardEditText multiLineEditText4;
    KeyboardEditText multiLineEditText6;
    Button saveButton;
    Button backButton;
    Button registerationButton;

    /**
     * Must run after setContentView and before setAllButtonOnClickListener, which dereferences
     * both buttons.
     */
    public void creatButton(){
        saveButton = (Button)findViewById(R.id.registration_toolbar_save_button);
        backButton = (Button)findViewById(R.id.registration_toolbar_back_button);
    }

    /**
     * Save opens a one-item chooser, and Back returns RESULT_CANCELED; neither button leaves the
     * screen except through finish().
     */
    public void setAllButtonOnClickListener(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the chooser closes only through the "Save" item or the Cancel
                // button.
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");
                // Item index 0 is "Save"; the switch below acts only on which == 0.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Save");
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG","which: " + which);
                        switch(which){
                            case 0:
                                // Validation stops at the first failing check and shows one
                                // message, so on failure the activity stays open with the user's
                                // input intact.
                                if(isPassAllValidation()){
                                    Log.d("DEBUG","passed.");
                                    PasswordUtils pwdUtils = new PasswordUtils();
                                    // The saved password comes from the new-password digits, never
                                    // from the current-password field.
                                    int pwd = getPassword(numberStringArray2);
                                    // Only the passcode derivation differs by caller; both
                                    // branches store the result in userSetting.passcode.
                                    if(parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0){
                                        int passcode = pwdUtils.generatePasscode2(pwd);
                                        userSetting.passcode = passcode;
                                    }else{
                                        int passcode = pwdUtils.generatePasscode(pwd);
                                        userSetting.passcode = passcode;
                                    }
                                    // These assignments happen before putExtra, so the serialized
                                    // setting carries the new password, question, answer and the
                                    // state values 2 and 1.
                                    userSetting.password = pwd;
                                    userSetting.securityQuestion = questionString;
                                    userSetting.securityQuestionAnswer = answerToQuestionString;
                                    userSetting.loginState = 2;
                                    userSetting.registration = 1;
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("userSetting",userSetting);
                                    if(parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0){
                                        // The caller receives the updated userSetting in the
                                        // "userSetting" extra.
                                        setResult(RESULT_OK,returnIntent);
                                    }else{
                                        setResult(RESULT_OK,returnIntent);
                                    }
                                    // finish() after setResult delivers returnIntent to the
                                    // caller's result callback.
                                    finish();
                                }else{
                                    Log.d("DEBUG","failed.");
                                }
                                break;

                        }
                    }
                });
                // The empty listener just lets the dialog close with nothing changed.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        // A fresh empty intent accompanies the cancel result; the caller gets no "userSetting"
        // extra from this path.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // No setting is returned, so the caller keeps its own copy.
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        });
    }
    /**
     * Does not call super, so the system back key only logs and the screen can be left only
     * through the toolbar buttons or a save.
     */
    @Override
    public void onBackPressed() {
        Log.d("DEBUG","onBackPressed");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // getSerializableExtra returns null when the extra is absent, and the next uses of
        // userSetting.password would then throw.
        userSetting = (UserSetting)getIntent().getSerializableExtra("userSetting");

        Bundle bundle = this.getIntent().getExtras();
        // getExtras() is dereferenced directly, so an intent without extras fails here.
        parentVC = bundle.getString("parentVC");

        PasswordUtils pwdUtils = new PasswordUtils();
        pwdUtils.generatePasscode2(userSetting.password);

        // Splits the password into decimal digits: 1234 gives "1","2","3","4", and 7 gives
        // "0","0","0","7", so a stored value below 1000 still fills all four slots.
        userPasswordNumberStringArray[0] = ((userSetting.password)/1000) + "";
        userPasswordNumberStringArray[1] = (userSetting.password%1000)/100 + "";
        userPasswordNumberStringArray[2] = ((userSetting.password%1000)%100)/10 + "";
        userPasswordNumberStringArray[3] = ((userSetting.password%1000)%100)%10 + "";

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG","deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG","deviceScreenWidth = " + deviceScreenWidth);

        // getDimension returns pixels scaled for the device; these values are later passed to
        // setTextSize in DIP units.
        textSize = this.getApplicationContext().getResources().getDimension(R.dimen.registration_labelTextSize);
        editTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.registration_editTextSize);
        footerTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.registration_footerTextSize);
        dialogTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.registration_dialog_textSize);

        // Row labels and listeners are attached only when the ListView asks for views, which
        // happens after setAdapter.
        mAdapter = new MyCustomAdapter();
        for (int i = 0; i < LIST_ITEM_COUNT; i++){
            mAdapter.addItem("item #" + i);
        }

        listView = (ListView)findViewById(R.id.registration_list);
        listView.setAdapter(mAdapter);

        // Validation methods post the dialog-hide Runnable on this handler, so it must exist
        // before any save or focus check runs.
        handler = new Handler();

        // The returned dialog is reused for every message; displayDialog swaps its text and shows
        // it.
        dialog = createDialogHelper(dialog, deviceScreenWidth);

        // Creating the button references first is required, because setAllButtonOnClickListener
        // and the setTextSize calls below dereference them.
        creatButton();
        setAllButtonOnClickListener();

        TextView regsitrationTitle = ((TextView)findViewById(R.id.regsitration_toolbar_title));
        regsitrationTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.registration_toolbar_labelTextSize));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.registration_toolbar_buttonTextSize));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.registration_toolbar_buttonTextSize));

    }

    /**
     * Does nothing for a null view; otherwise asks the input method manager to hide the soft
     * keyboard for that view's window.
     */
    private void hideKeyboard(Context c, View v){
        if(v != null){
            InputMethodManager  imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }

    /**
     * Counts non-empty slots wherever they are: {"1","","3",""} gives 2, and four filled slots
     * give 4, which is what isValidPasswordLength requires.
     */
    public static int getNumberStringArrayLength(String[] s){
        int length = 0;
        for(int i = 0; i < s.length; i++){
            if(s[i].compareTo("") != 0){
                length++;
            }
        }
        return length;
    }

    /**
     * Compares slot by slot and on the first difference shows dialogMessage and schedules
     * dialog.hide() 2500 ms later; both arrays must be at least as long as the first.
     */
    public boolean isCorrectPassword(String[] numberStringArray, String[] originalNumberStringArray,Dialog dialog,String dialogMessage){
        boolean result = true;
        for(int i = 0; i < numberStringArray.length; i++){
            if(numberStringArray[i].compareTo(originalNumberStringArray[i]) != 0){
                // runOnUiThread runs the Runnable at once when already on the UI thread, so the
                // dialog is shown before the hide is queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayDialog(dialog,dialogMessage);
                    }
                });
                // The hide is posted on the activity's handler, so a second message shown within
                // 2500 ms is hidden by the earlier timer.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                    }
                },2500);
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Passes only when every slot of both arrays is filled and equal: {"1","2","3","4"} against
     * {"1","2","3","4"} is true, and an empty slot in either array gives false.
     */
    public static boolean comparePassword(String[] passwordNumberStringArray, String[] confirmPasswordNumberStringArray){
        boolean result = true;
        for(int i = 0; i < passwordNumberStringArray.length; i++){
            // The check uses == with the "" literal, so it detects the same interned empty-string
            // instance the arrays start with and that the watchers assign.
            if(passwordNumberStringArray[i] == "" || confirmPasswordNumberStringArray[i] == ""){
                result = false;
                break;
            }
            if(passwordNumberStringArray[i].compareTo(confirmPasswordNumberStringArray[i]) != 0){
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Starts at the unknown sentinel -1.
     */
    int previousViewFocus = C_previousViewFocus_Unknow;
    /**
     * viewFocus is a row position: 0 checks the current password, 2 the new one, 3 the
     * confirmation plus match, 4 the question and 6 the answer; footer and button rows fall to
     * default and return false.
     */
    public boolean handleSwitchFocus(int viewFocus){
        boolean result = false;

        // Each case shows its own message through the shared dialog when its check fails.
        switch(viewFocus){
            case 0:
                result = isValidPasswordLength(numberStringArray,dialog,"Old Password must be 4 digits long!");
                if(result) {
                    result = isCorrectPassword(userPasswordNumberStringArray, numberStringArray, dialog, "Incorrect Old Password!");
                }
                break;
            case 2:
                result = isValidPasswordLength(numberStringArray2,dialog,"New Password must be 4 digits long!");
                break;
            case 3:
                result = isValidPasswordLength(numberStringArray3,dialog,"Confirm Password must be 4 digits long!");
                if(result){
                    if(!comparePassword(numberStringArray2, numberStringArray3)){
                        displayGenaerlDialog(dialog,"New Password mismatch!");
                    }
                }
                break;
            case 4:
                result = isEmptyMessage(questionString,dialog,"Empty question!");
                break;
            case 6:
                result = isEmptyMessage(answerToQuestionString,dialog,"Empty answer!");
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Runs checks in screen order: current password length, current password match, new length,
     * confirm length, new/confirm equality, question, answer; each runs only if all earlier ones
     * passed.
     */
    public boolean isPassAllValidation(){
        boolean result = true;
        // The initial true is overwritten at once, so the length of the current password is always
        // checked first.
        result = isValidPasswordLength(numberStringArray,dialog,"Old Password must be 4 digits long!");
        if(result){
            result = isCorrectPassword(userPasswordNumberStringArray,numberStringArray,dialog,"Incorrect Old Password!");
        }
        if(result){
            result = isValidPasswordLength(numberStringArray2,dialog,"New Password must be 4 digits long!");
        }
        if(result){
            result = isValidPasswordLength(numberStringArray3,dialog,"Confirm Password must be 4 digits long!");
        }
        // comparePassword shows no dialog itself, so the mismatch message is raised here.
        if(result){
            result = comparePassword(numberStringArray2,numberStringArray3);
            if(!result){
                displayGenaerlDialog(dialog, "New Password mismatch!");
            }
        }
        // isEmptyMessage returns true for an empty or null text, hence the negation to keep result
        // meaning "passed".
        if(result){
            result = !isEmptyMessage(questionString,dialog,"Empty question!");
        }
        if(result){
            result = !isEmptyMessage(answerToQuestionString,dialog,"Empty answer!");
        }
        return result;
    }

    /**
     * Passes only when exactly four slots hold a digit; otherwise shows dialogMessage and hides it
     * after 2500 ms.
     */
    public boolean isValidPasswordLength(String[] numberStringArray,Dialog dialog,String dialogMessage) {
        boolean result = true;
        // With three digits entered the count is 3, not equal to 4, so the message appears and
        // false is returned.
        if(getNumberStringArrayLength(numberStringArray) != C_password_editText_MaxLength) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayDialog(dialog, dialogMessage);
                }
            });
            // The hide Runnable captures this dialog parameter; every caller here passes the
            // activity's shared dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.hide();
                }
            }, 2500);
            result = false;
        }
        return result;
    }

    /**
     * Returns true when message is null or has length 0, after showing dialogMessage for 2500 ms;
     * a non-empty message returns false with no dialog.
     */
    public boolean isEmptyMessage(String message,Dialog dialog,String dialogMessage){
        boolean result = true;
        // The null check covers a row whose watcher has never fired, since questionString and
        // answerToQuestionString start null.
        if(message == null || message.length() == 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayDialog(dialog,dialogMessage);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.hide();
                }
            },2500);
            result = true;
        }
        else{
            result = false;
        }
        return result;
    }

    /**
     * Same show-then-hide-after-2500-ms pattern as the validators, without any check; used for the
     * new-password mismatch message.
     */
    public void displayGenaerlDialog(Dialog dialog, String dialogMessage){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayDialog(dialog, dialogMessage);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
            }
        }, 2500);
    }

    /**
     * Returns false at the first slot where the two arrays differ and true otherwise, with no
     * dialog; inputPassword fixes how many slots are compared.
     */
    public boolean checkCorrectPassword(String[] inputPassword, String[] correctPassword){
        boolean isToggle = true;
        boolean result = true;
        for(int i = 0; i < inputPassword.length; i++){
            if(inputPassword[i].compareTo(correctPassword[i]) != 0){
                isToggle = false;
                result = isToggle;
                break;
            }
        }
        return result;
    }

    /**
     * Configures the freshly inflated row at position; the returned label becomes the holder's
     * textView. The view ids used per case must exist in the layout that getItemViewType chose for
     * that position.
     */
    public TextView getViewHelper(final int position, View convertView, MyCustomAdapter adapter){
        TextView value = null;

        // Asterisk used by the password watchers to tell a typed digit from the masked characters.
        String ao = "*";

        // Cases 0, 2 and 3 share one watcher pattern that differs only in the digit array it
        // writes.
        switch(position){
            case 0:
                TextView lableTextView = (TextView)convertView.findViewById(R.id.imode_text_view2);
                lableTextView.setText("Current Password:");
                lableTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                lableTextView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                // Typed digits are kept in numberStringArray while the field itself only shows asterisks.
                final KeyboardEditText editText = (KeyboardEditText)convertView.findViewById(R.id.imode_edit_text2);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                // Numeric input type brings up the number keyboard; the length filter below caps
                // the field at four characters.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // onTextChanged stores the digit, and afterTextChanged redraws the field as
                // asterisks; for example, typing 5 into "**" gives text "**5" with start 2, so
                // slot 2 becomes "5" and the field is reset to "***".
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // start is the index of the change; when a character is appended it equals
                        // the previous length, which is also the digit's slot.
                        String pwd = s.toString();
                        Log.d("DEBUG","onTextChanged: " + pwd.length() + " chars");
                        // A deletion leaves start equal to the new length, so the else branch
                        // clears that slot: erasing from "***" to "**" gives start 2 and empties
                        // slot 2.
                        if(start < pwd.length()){
                            if(("" + s.charAt(start)).compareTo(ao) != 0){
                                numberStringArray[start] = "" + s.charAt(start);
                                Log.d("DEBUG","numberStringArray[" + start + "] set");
                            }
                        }else{
                            // Four-character cap keeps start within 0 to 3, the array's bounds.
                            numberStringArray[start] = "";
                        }
                        Log.d("DEBUG","done");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG","editText.getText() length: " + editText.getText().length());
                        // The listener is removed so that the setText below does not call this
                        // watcher again and loop.
                        editText.removeTextChangedListener(this);
                        // Masks the field with as many asterisks as it now holds characters,
                        // reusing C_pwdStringArray.
                        if(editText.getText().length() > 0){
                            editText.setText(C_pwdStringArray[editText.getText().length()-1]);
                        }else{
                            editText.setText("");
                        }
                        // Keeps the cursor at the end, so the next keystroke appends and its start
                        // lines up with the next empty slot.
                        editText.setSelection(editText.getText().length());
                        // Re-attached so that the next keystroke is tracked again.
                        editText.addTextChangedListener(this);
                        Log.d("DEBUG","editText.getText() after: " + editText.getText());
                        // Once all four slots are filled the typed password is compared with the
                        // stored one.
                        int len = getNumberStringArrayLength(numberStringArray);
                        if(len == 4){
                            // The stored digits are passed first, so all four of its slots are
                            // compared.
                            boolean isMatch = checkCorrectPassword(userPasswordNumberStringArray, numberStringArray);
                            if(isMatch){
                                Log.d("DEBUG","match");
                                // findViewById returns null when row 4 or 6 is not currently
                                // inflated, hence the null checks; setting their text fires their
                                // watchers and updates questionString and answerToQuestionString.
                                multiLineEditText4 = (KeyboardEditText)findViewById(R.id.multi_line_edit_text2);
                                if(multiLineEditText4 != null){
                                    multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                                    multiLineEditText4.setText(userSetting.securityQuestion);
                                }
                                multiLineEditText6 = (KeyboardEditText)findViewById(R.id.multi_line_edit_text);
                                if(multiLineEditText6 != null){
                                    multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                                    multiLineEditText6.setText(userSetting.securityQuestionAnswer);
                                }
                            }
                        }
                    }
                });
                // Setting filters replaces any filters from the layout with the single
                // four-character limit.
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(C_password_editText_MaxLength)});
                value = lableTextView;
                break;
            case 1:
                // Footer rows only set text and colours; they have no listeners.
                TextView plainTextView2 = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                plainTextView2.setText("Password is 4-digit long. Password for brand new winder is 0000.");
                plainTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                plainTextView2.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                value = plainTextView2;
                break;
            case 2:
                TextView labelTextView2 = (TextView)convertView.findViewById(R.id.imode_text_view2);
                labelTextView2.setText("New Password:");
                labelTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                labelTextView2.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                final KeyboardEditText editText2 = (KeyboardEditText)convertView.findViewById(R.id.imode_edit_text2);
                editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Same digit capture and masking as row 0, writing into numberStringArray2; no
                // comparison runs after four digits.
                editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String pwd = s.toString();
                        Log.d("DEBUG","onTextChanged: " + pwd.length() + " chars");
                        // An insertion writes the digit into its slot, and a deletion empties the
                        // slot at start.
                        if(start < pwd.length()){
                            if(("" + s.charAt(start)).compareTo(ao) != 0){
                                numberStringArray2[start] = "" + s.charAt(start);
                                Log.d("DEBUG","numberStringArray2[" + start + "] set");
                            }
                        }else{
                            numberStringArray2[start] = "";
                        }
                        Log.d("DEBUG","done");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG","editText2.getText() length: " + editText2.getText().length());
                        // Removed around the masking setText to avoid re-entering this watcher.
                        editText2.removeTextChangedListener(this);
                        if(editText2.getText().length() > 0){
                            editText2.setText(C_pwdStringArray[editText2.getText().length()-1]);
                        }else{
                            editText2.setText("");
                        }
                        editText2.setSelection(editText2.getText().length());
                        editText2.addTextChangedListener(this);
                        Log.d("DEBUG","editText2.getText() after: " + editText2.getText());
                    }
                });
                // Caps at four characters, which keeps start inside numberStringArray2.
                editText2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(C_password_editText_MaxLength)});
                value = labelTextView2;
                break;
            case 3:
                TextView labelTextView3 = (TextView)convertView.findViewById(R.id.imode_text_view2);
                labelTextView3.setText("Confirm New Password:");
                labelTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                labelTextView3.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                final KeyboardEditText editText3 = (KeyboardEditText)convertView.findViewById(R.id.imode_edit_text2);
                editText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Same pattern as row 2 but filling numberStringArray3, which validation compares
                // with the new password.
                editText3.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String pwd = s.toString();
                        Log.d("DEBUG","onTextChanged: " + pwd.length() + " chars");
                        if(start < pwd.length()){
                            if(("" + s.charAt(start)).compareTo(ao) != 0){
                                numberStringArray3[start] = "" + s.charAt(start);
                                Log.d("DEBUG","numberStringArray3[" + start + "] set");
                            }
                        }else{
                            numberStringArray3[start] = "";
                        }
                        Log.d("DEBUG","done");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG","editText3.getText() length: " + editText3.getText().length());
                        editText3.removeTextChangedListener(this);
                        if(editText3.getText().length() > 0){
                            editText3.setText(C_pwdStringArray[editText3.getText().length()-1]);
                        }else{
                            editText3.setText("");
                        }
                        editText3.setSelection(editText3.getText().length());
                        editText3.addTextChangedListener(this);
                        Log.d("DEBUG","editText3.getText() after: " + editText3.getText());
                    }
                });

                // Four-character cap keeps writes within numberStringArray3.
                editText3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(C_password_editText_MaxLength)});
                value = labelTextView3;
                break;
            case 4:
                TextView labelTextView4 = (TextView)convertView.findViewById(R.id.registration_text_view2);
                labelTextView4.setText("Security Question:");
                labelTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                labelTextView4.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                // Also assigned by the row 0 watcher through findViewById; here it is taken from
                // the row being built.
                multiLineEditText4 = (KeyboardEditText)convertView.findViewById(R.id.multi_line_edit_text2);
                multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                // Cleared before the watcher is attached, so this setText does not update
                // questionString.
                multiLineEditText4.setText("");
                TextWatcher textWatcher4 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the full current text after every edit, so questionString always
                        // mirrors the field.
                        questionString = s.toString();
                    }
                };
                // Attached only when the row is inflated; getView does not re-attach it when it
                // reuses the view.
                multiLineEditText4.addTextChangedListener(textWatcher4);
                // Limits the question to 255 characters, matching the footer text in row 5.
                InputFilter[] filters4 = new InputFilter[1];
                filters4[0] = new InputFilter.LengthFilter(C_secutiryQuestion_editText_MaxLength);
                multiLineEditText4.setFilters(filters4);
                value = labelTextView4;
                break;
            case 5:
                TextView plainTextView5 = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                plainTextView5.setText("Security question shall not exceed 255 characters.");
                plainTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                plainTextView5.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                value = plainTextView5;
                break;
            case 6:
                TextView lableTextView6 = (TextView)convertView.findViewById(R.id.registration_text_view);
                lableTextView6.setText("Answer to Security Question:");
                lableTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                lableTextView6.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);

                multiLineEditText6 = (KeyboardEditText)convertView.findViewById(R.id.multi_line_edit_text);
                multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,editTextSize);
                // Cleared before the watcher is attached, as in row 4, leaving
                // answerToQuestionString unchanged.
                multiLineEditText6.setText("");
                TextWatcher textWatcher6 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Mirrors the answer field on every edit; the 50-character filter below
                        // caps its length.
                        answerToQuestionString = s.toString();
                    }
                };
                multiLineEditText6.addTextChangedListener(textWatcher6);
                InputFilter[] filters6 = new InputFilter[1];
                filters6[0] = new InputFilter.LengthFilter(C_answerToSecutiryQuestion_editText_MaxLength);
                multiLineEditText6.setFilters(filters6);
                value = lableTextView6;
                break;
            case 7:
                TextView plainTextView7 = (TextView)convertView.findViewById(R.id.imode_text_view_footer);
                plainTextView7.setText("Answer shall not exceed 50 characters.");
                plainTextView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                plainTextView7.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                value = plainTextView7;
                break;
            case 8:
                TextView lableTextView8 = (TextView)convertView.findViewById(R.id.registration_label_text_view);
                lableTextView8.setText("Warranty Registration:");
                lableTextView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                lableTextView8.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
                // Button text size uses the footer size rather than the label size.
                Button button = (Button)convertView.findViewById(R.id.registration_register_button);
                button.setText("Register");
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,footerTextSize);
                // Kept in a field so the button is reachable outside this row.
                registerationButton = button;
                // Opening the page starts another activity; this screen stays in the back stack
                // underneath.
                registerationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW with an https Uri hands the page to whatever app handles web
                        // links; startActivity throws ActivityNotFoundException if none does.
                        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.watch-winder.example/contact/warranty"));
                        startActivity(i);
                    }
                });
                value = lableTextView8;
                break;
        }
        return value;
    }

    /**
     * The incoming dialog argument is replaced, so the caller must use the returned dialog.
     */
    public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth){
        // createDialog installs the dialog layout, which must contain dialog_ll and textView_1 for
        // the lookups here and in displayDialog.
        dialog = RegistrationActivity.createDialog(RegistrationActivity.this, R.style.Dialog);
        View customView = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = customView.getLayoutParams();

        // applyDimension multiplies a DIP value by the display density; when Global.displayDensity
        // equals that density, the height works out to a quarter of the screen width and the width
        // to half, e.g. 270 by 540 pixels on a 1080-pixel-wide screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (deviceScreenWidth)/(Global.displayDensity* 4.0f),
                getResources().getDisplayMetrics());
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (deviceScreenWidth)/(Global.displayDensity*2.0f),
                getResources().getDisplayMetrics());

        params.height = height;
        params.width = width;
        customView.setLayoutParams(params);

        // Starts hidden and not cancelable, so it appears only through displayDialog and goes away
        // only through the hide Runnables.
        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Replaces the message text and shows the dialog; textView_1 must exist in the dialog layout
     * or this throws.
     */
    public void displayDialog(Dialog dialog,String text){
        final TextView text_1 = (TextView)dialog.findViewById(R.id.textView_1);
        text_1.setText(text);
        text_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dialogTextSize);
        dialog.show();
    }

    /**
     * The transparent window background leaves only the layout's own drawing visible.
     */
    public static Dialog createDialog(Context context, int theme){
        Dialog dialog = new Dialog(context,theme);
        // getWindow() is non-null for a Dialog built from a Context, so the background can be set
        // before setContentView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Same construction as createDialogHelper except for the divisors of 1.0, which under the same
     * density assumption size the box to the full screen width in both dimensions.
     */
    public Dialog createDialogHelper2(Dialog dialog, int deviceScreenWidth){
        dialog = RegistrationActivity.createDialog2(RegistrationActivity.this, R.style.Dialog);
        View customView = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params = customView.getLayoutParams();

        // With equal densities the value comes back to deviceScreenWidth pixels, e.g. 1080 by 1080
        // on a 1080-pixel-wide screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (deviceScreenWidth)/(Global.displayDensity* 1.0f),
                getResources().getDisplayMetrics());
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (deviceScreenWidth)/(Global.displayDensity*1.0f),
                getResources().getDisplayMetrics());

        params.height = height;
        params.width = width;
        customView.setLayoutParams(params);

        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Identical to displayDialog, so it works on any dialog whose layout has textView_1.
     */
    public void displayDialog2(Dialog dialog,String text){
        final TextView text_1 = (TextView)dialog.findViewById(R.id.textView_1);
        text_1.setText(text);
        text_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dialogTextSize);
        dialog.show();
    }

    /**
     * Builds the same transparent dialog with the same layout as createDialog.
     */
    public static Dialog createDialog2(Context context, int theme){
        Dialog dialog = new Dialog(context,theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }
}
