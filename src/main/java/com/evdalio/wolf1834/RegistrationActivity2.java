/*
 * Runs a settings screen where the user enters the current 4-digit passcode, a new passcode twice,
 * a security question and answer, and an email, then links or unlinks the device's serial number
 * to a Firebase account. Each passcode field shows asterisks while its TextWatcher copies the real
 * digits into a 4-slot string array; the validators and saveSuccess read those arrays. The Save
 * dialog calls isPassAllValidation, which on success starts linkActionHelper. That method chains
 * Firebase sign-in, verification and account callbacks, and on success returns the updated
 * UserSetting with RESULT_OK. The Unlink button runs a similar chain, and the back button stays
 * hidden while a chain is pending.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The caller must supply two intent extras: "userSetting", a Serializable UserSetting that this
 * screen edits and returns on success, and "parentVC", a string that selects the multi-winder or
 * single-winder path. The screen returns RESULT_OK with the edited setting only through
 * saveSuccess. It returns RESULT_CANCELED through the toolbar back button, and the system back key
 * is swallowed.
 */
public class RegistrationActivity2 extends AppCompatActivity {
    /**
     * The single message dialog shared by every validator. onCreate builds it hidden through
     * createDialogHelper. Each failed check shows it with a message, and a delayed runnable on
     * handler hides it 2500 ms later.
     */
    Dialog dialog;
    /**
     * These sizes are read from dimension resources in onCreate and used by the setup methods and
     * getViewHelper. They are static, so every instance shares them and each onCreate overwrites
     * them.
     */
    private static float textSize, editTextSize, footerTextSize, dialogTextSize;

    /**
     * Used as the LengthFilter cap on the three passcode fields. It also bounds the index that the
     * TextWatchers write into the 4-slot digit arrays and into C_pwdStringArray. A cap above 4
     * would let those writes and reads go past the arrays.
     */
    private static final int C_password_editText_MaxLength = 4;
    /**
     * The length cap on the security question field. It matches the 255-character limit given in
     * the row-5 footer text of getViewHelper.
     */
    private static final int C_secutiryQuestion_editText_MaxLength = 255;
    /**
     * The length cap on the answer field. It matches the 50-character limit given in the row-7
     * footer text.
     */
    private static final int C_answerToSecurityQuestion_editText_MaxLength = 50;

    private boolean imodeSwitchOn;
    private ListView listView;
    private MyCustomAdapter mAdapter;
    private static final int LIST_ITEM_COUNT = 9;
    /**
     * These are the row view types returned by getItemViewType. A ListView needs every type to be
     * below getViewTypeCount, which returns LIST_ITEM_TYPE_COUNT. Adding a type therefore means
     * raising that count as well.
     */
    private static final int LIST_ITEM_TYPE_LABEL_EDIT_TEXT = 0;
    private static final int LIST_ITEM_TYPE_FOOTER = 1;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT = 2;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_BUTTON = 3;
    private static final int LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2 = 4;
    private static final int LIST_ITEM_TYPE_COUNT = 5;

    /**
     * This is the starting value of previousViewFocus. It matches no case in handleSwitchFocus, so
     * that method takes its default branch and returns false for it.
     */
    private static int C_previousViewFocus_Unknow = -1;
    /**
     * The row count reported by the adapter's getCount. Rows 0 to 8 map one-to-one onto the switch
     * cases in getItemViewType and getViewHelper, so changing it requires matching cases.
     */
    private static int C_maxRow = 9;


    ImageView mainBackgroundImageView;
    TextView registration2_eamil_textView, registration2_eamil2_textView;
    KeyboardEditText registration2_email_editText, registration2_email2_editText;
    TextView registration2_currentPassword_textView;
    TextView registration2_currentPassword_footer_textView;
    KeyboardEditText registration2_currentPassword_editText;
    TextView registration2_securityQuestion_textView;
    TextView registration2_securityQuestion_footer_textView;
    KeyboardEditText registration2_securityQuestion_editText;
    TextView registration2_answerToSecurityQuestion_textView;
    TextView registration2_answerToSecurityQuestion_footer_textView;
    KeyboardEditText registration2_answerToSecurityQuestion_editText;
    TextView registration2_newPassword_textView;
    KeyboardEditText registration2_newPassword_editText;
    TextView registration2_confirmPassword_textView;
    KeyboardEditText registration2_confirmPassword_editText;
    TextView registration2_warrantyRegistration_textView;
    Button saveButton, backButton, registerationButton, aboutButton;

    /**
     * afterTextChanged watchers set these to the full field text on every edit. They stay null
     * until the field first changes, and isEmptyMessage treats null the same as an empty string.
     */
    String questionString, answerToQuestionString;

    Button unlinkButton;
    /**
     * The one fixed password passed to every Firebase sign-in and account creation on this screen.
     * The passcode typed here is never sent to Firebase by this code; it only goes into
     * UserSetting in saveSuccess.
     */
    final String password = "000000";

    /**
     * onCreate builds this from WinderSettingContent. It is sent with every link and unlink
     * request, so a value that is still empty would send an empty serial.
     */
    String serialNumber = "";



    /**
     * True means the about panel is hidden (see showAboutPage). The about button flips it on each
     * tap, and onCreate starts it at true.
     */
    boolean displayAboutPageflag = false;
    private LinearLayout linearLayout_aboutPage;
    private Handler handler2 = new Handler();
    private Handler handler3 = new Handler();
    /**
     * The validators use this handler to hide the shared dialog 2500 ms after showing it. It is
     * created during construction, so it posts to the main looper.
     */
    private Handler handler = new Handler();
    /**
     * These are filled only after a successful unlink, from the matching getInstance call. Both
     * are reset to null first, so at most one of them is non-null.
     */
    MultiWinderControlActivity2 multiWinderControlActivity = null;
    SingleWinderControlActivity2 singleWinderControlActivity = null;

    /**
     * Compared against "From_Activity_MultiWinderControlActivity" in saveSuccess and
     * unlinkActionHelper. Any other value takes the single-winder path.
     */
    String parentVC;

    /**
     * Static and assigned only on the account-creation path of linkActionHelper. The nested
     * sign-in and verification callbacks reuse it.
     */
    static FirebaseAuth mAuth;
    /**
     * Deserialized from the intent in onCreate. The current-password watcher reads it to prefill
     * fields, and saveSuccess edits it and returns it to the caller.
     */
    UserSetting userSetting;
    int previousViewFocus = C_previousViewFocus_Unknow;
    // masked text shown for 1..4 entered digits
    String[] C_pwdStringArray = {"*", "**", "***", "****"};
    /**
     * Holds the real digits typed into the Current Password field, one per slot, with an empty
     * slot meaning no digit at that position yet. Only onTextChanged writes it. The 4-slot size
     * must match C_password_editText_MaxLength.
     */
    String[] numberStringArray = {"", "", "", ""};
    /**
     * Holds the digits typed into the New Password field. saveSuccess turns them into the stored
     * password through getPassword.
     */
    String[] numberStringArray2 = {"", "", "", ""};
    /**
     * Holds the digits typed into the Confirm Password field. comparePassword checks them slot by
     * slot against numberStringArray2.
     */
    String[] numberStringArray3 = {"", "", "", ""};
    /**
     * Holds the stored password from UserSetting split into four digit strings in onCreate. It is
     * the reference that numberStringArray is matched against.
     */
    String[] userPasswordNumberStringArray = {"", "", "", ""};

    /**
     * Returns the source text unchanged, so a field using it shows the raw characters. The
     * asterisk masking on this screen comes from the TextWatchers rewriting the text instead.
     */
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Builds an int from the four digit strings, with slot 0 as the thousands digit. Example:
     * {"1","2","3","4"} gives 1000 + 200 + 30 + 4 = 1234. A leading zero is lost in the int, so
     * {"0","0","4","2"} gives 42.
     */
    public int getPassword(String[] numberStringArray) {
        int result = 0;
        if (numberStringArray[3] != "")
            result = result + Integer.parseInt(numberStringArray[0]) * 1000;
        if (numberStringArray[2] != "")
            result = result + Integer.parseInt(numberStringArray[1]) * 100;
        if (numberStringArray[1] != "")
            result = result + Integer.parseInt(numberStringArray[2]) * 10;
        if (numberStringArray[0] != "")
            result = result + Integer.parseInt(numberStringArray[3]);
        return result;
    }

    /**
     * Looks up the toolbar and form buttons. It must run after setContentView and before
     * setAllButtonOnClickListener, which dereferences every field assigned here.
     */
    public void creatButton() {
        saveButton = (Button) findViewById(R.id.registration2_save_button);
        backButton = (Button) findViewById(R.id.registration2_toolbar_back_button);
        registerationButton = (Button) findViewById(R.id.registration2_register_button);
        aboutButton = (Button) findViewById(R.id.registration2_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_toolbar_buttonTextSize));

        unlinkButton = (Button) findViewById(R.id.registration2_email_unlink_button);

    }

    /**
     * Wires the about, warranty, unlink, save and back buttons. It relies on creatButton having
     * already filled all five button fields.
     */
    public void setAllButtonOnClickListener() {
        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag and applies it at once, so the panel and the button glyph stay in
                // step with the flag.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        registerationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the warranty web page through an ACTION_VIEW intent. startActivity throws
                // ActivityNotFoundException if no app on the device can handle the link.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.winder-company.example/contact/warranty"));
                startActivity(launchBrowser);
            }
        });

        unlinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unlinkActionHelper();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a non-cancelable chooser with a single "Save" item. The user can close it
                // only by picking Save or pressing Cancel.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(RegistrationActivity2.this);
                builderSingle.setCancelable(false);
                builderSingle.setTitle("Choose Option");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RegistrationActivity2.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Save");
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: " + which);
                        // Index 0 is the only item, "Save". isPassAllValidation starts
                        // linkActionHelper itself when every check passes, so its return value is
                        // only logged here.
                        if( which == 0) {
                            if( isPassAllValidation() )
                                Log.d("DEBUG", "passed.");
                            else
                                Log.d("DEBUG", "failed.");
                        }
                    }
                });

                builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builderSingle.show();
            }
        });
        // Returns RESULT_CANCELED with an empty intent. The caller therefore gets no updated
        // UserSetting, and none of the edits on this screen are passed back.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Unlinks the device using the first email field. The chain is: sign in with the fixed
     * password, check verification, then call updateUserValidity with false. Each stage reports
     * through a callback, and every branch that ends the chain makes the back button visible
     * again, either at once or when its dialog is dismissed.
     */
    public void unlinkActionHelper() {
        // Hides the back button so the user cannot leave while the asynchronous callbacks are
        // pending. Each branch below restores it.
        backButton.setVisibility(View.GONE);

        if( validateEmail(registration2_email_editText.getText().toString()) == false ) {
            AlertDialog.Builder builder_save = new AlertDialog.Builder(RegistrationActivity2.this);
            builder_save.setCancelable(false);
            builder_save.setTitle("");
            builder_save.setMessage("Invalid Email Address!");
            builder_save.setPositiveButton(android.R.string.ok, null);
            builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    backButton.setVisibility(View.VISIBLE);
                }
            });
            builder_save.show();
        }
        else {
            // The email is read again after validation and is sent as typed. The link path
            // lowercases it only when creating a new account.
            final String email = registration2_email_editText.getText().toString();

            // Captured so the anonymous callbacks can build dialogs on this activity and pass it
            // to FirebaseUtils as an Activity.
            final RegistrationActivity2 activity = this;
            // The firmware string is read once, when the unlink is started. A change to
            // WinderMessage during the callbacks does not affect this request.
            final String firmwareVersion = WinderMessage.firmwareVersion_Message;
            FirebaseUtils.signInUser(RegistrationActivity2.this, email, password, new FirebaseUtils.signInUser_Callback() {
                @Override public void onCallback(boolean argument) {
                    if (argument == true) {
                        Log.d("DEBUG", "[validateUser] successed");
                        FirebaseUtils.isUserEmailVerified(new FirebaseUtils.isUserEmailVerified_Callback() {
                            @Override
                            public void onCallback(int emailVerifiedFlag) {
                                // Only flag 2 moves on to the server update. Flag 1 shows the
                                // verification prompt, and any other value only restores the back
                                // button.
                                if( emailVerifiedFlag == 2 ) {
                                    Log.d("DEBUG", "[validateUser] Email Verified");
                                    // The result codes are handled as follows. 2 confirms the
                                    // unlink. 1, 3 and 4 show their own dialogs. -1, 0 and any
                                    // other value only restore the back button.
                                    FirebaseUtils.updateUserValidity((Activity) activity, email, serialNumber, firmwareVersion,false, new FirebaseUtils.updateUserValidity_Callback() {
                                        @Override public void onCallback(int result) {
                                            // On success the "Unlinked" dialog is shown, and the
                                            // stored email is cleared on the parent screen. The
                                            // clearing runs right after show() returns, not when
                                            // the dialog is dismissed.
                                            if( result == 2 ) {
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Unlinked");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();

                                                // Both references are reset before one of them is
                                                // reassigned, so a reference left from an earlier
                                                // unlink never points at the wrong parent.
                                                multiWinderControlActivity = null;
                                                singleWinderControlActivity = null;

                                                // Picks the parent from parentVC and calls
                                                // removeEmailFromUserSetting on the instance
                                                // returned by that parent's getInstance.
                                                if( parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0) {
                                                    multiWinderControlActivity = MultiWinderControlActivity2.getInstance();
                                                    multiWinderControlActivity.removeEmailFromUserSetting();
                                                }
                                                else {
                                                    singleWinderControlActivity = SingleWinderControlActivity2.getInstance();
                                                    singleWinderControlActivity.removeEmailFromUserSetting();
                                                }
                                            }
                                            else if( result == 1 ){
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("Error");
                                                builder_save.setMessage("Email Address Not Registered!");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else if( result == -1 ) { // escaped result
                                                Log.d("DEBUG", "escaped result");
                                                backButton.setVisibility(View.VISIBLE);
                                            }
                                            else if( result == 0 ) {
                                                Log.d("DEBUG", "result==0");
                                                backButton.setVisibility(View.VISIBLE);
                                            }
                                            else if( result == 3 ){ // device was previously unlinked with the provided email account
                                                Log.d("DEBUG", "result==3");
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device was previously unlinked with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);

                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else if( result == 4 ){
                                                Log.d("DEBUG", "result==4");
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("Error");
                                                builder_save.setMessage("Device cannot unlink with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);

                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else {
                                                Log.d("DEBUG", "result==other");
                                                backButton.setVisibility(View.VISIBLE);
                                            }
                                        }});
                                }
                                else if( emailVerifiedFlag == 1 ) { // email not verified
                                    AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                    builder_save.setCancelable(false);
                                    builder_save.setTitle("Email Verification");
                                    builder_save.setMessage("Please tap on the link in the vertification email to verify your account before you can use the features in the app.");
                                    builder_save.setPositiveButton(android.R.string.ok, null);
                                    builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            backButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    builder_save.show();
                                }
                                else { // no such user
                                    Log.d("DEBUG", "no such user");
                                    backButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        Log.d("DEBUG", "[validateUser] failed");
                        Log.d("DEBUG", "");
                        // no user found
                        AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                        builder_save.setCancelable(false);
                        builder_save.setTitle("Error");
                        builder_save.setMessage("Email Address Not Registered!");
                        builder_save.setPositiveButton(android.R.string.ok, null);
                        builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                        builder_save.show();

                    }
                }});
        }
    }

    /**
     * Delegates to Utils.validateBasicEmailAddress. Both helpers call this before any network
     * call, and they return early on false.
     */
    public boolean validateEmail(String email) {
        boolean valid = Utils.validateBasicEmailAddress(email);
        return valid;
    }


    /**
     * Writes the new passcode, the security question, the security answer and the email into
     * userSetting. It then returns the setting to the caller and finishes. Only the link-chain
     * dialogs call it, from their dismiss listeners, so the screen closes only after the user has
     * acknowledged the message.
     */
    public void saveSuccess() {
        PasswordUtils passwordUtils = new PasswordUtils();
        // Reads the New Password digits. Example: digits 5, 0, 0, 7 give 5007, which feeds both
        // the passcode generator and userSetting.password.
        int newPassword = getPassword(numberStringArray2);

        // The multi-winder parent uses generatePasscode2 and every other parent uses
        // generatePasscode. Each generator takes the same integer passcode.
        if( parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0)
            userSetting.passcode  = passwordUtils.generatePasscode2(newPassword);
        else
            userSetting.passcode  = passwordUtils.generatePasscode(newPassword);

        // The raw integer is stored alongside the generated passcode. onCreate splits this value
        // into digits the next time the screen opens.
        userSetting.password = newPassword;

        userSetting.securityQuestion = questionString;
        userSetting.securityQuestionAnswer = answerToQuestionString;

        // Sets fixed state values on every successful save. loginState is set to 2 and
        // registration to 1.
        userSetting.loginState = 2;

        userSetting.registration = 1;

        // The email comes from the second email field and is lowercased, matching the lowercased
        // address used when the account is created.
        userSetting.email = registration2_email2_editText.getText().toString().toLowerCase();

        Intent intent = new Intent();
        intent.putExtra("userSetting", userSetting);

        // Both branches set RESULT_OK with the same intent, so the parent type does not change
        // what is returned here.
        if( parentVC.compareTo("From_Activity_MultiWinderControlActivity") == 0)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_OK, intent);

        // setResult must come before finish() for the caller to receive the intent in its result
        // callback.
        finish();

    }

    /**
     * Links the device to the account typed in the second email field. An existing account goes
     * through sign-in, a verification check and createVertifiedUserAccount. If sign-in fails, a
     * new Firebase account is created, signed in and sent a verification email. The branches that
     * end in saveSuccess close the screen; the rest restore the back button and leave it open.
     */
    public void linkActionHelper() {

        backButton.setVisibility(View.GONE);

        // Validation reads the second email field. unlinkActionHelper reads the first one.
        if( validateEmail(registration2_email2_editText.getText().toString()) == false ) {
            AlertDialog.Builder builder_save = new AlertDialog.Builder(RegistrationActivity2.this);
            builder_save.setCancelable(false);
            builder_save.setTitle("Error");
            builder_save.setMessage("Invalid Email Address!");
            builder_save.setPositiveButton(android.R.string.ok, null);
            builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    backButton.setVisibility(View.VISIBLE);
                }
            });
            builder_save.show();
        }
        else {

            final String email = registration2_email2_editText.getText().toString();
            final RegistrationActivity2 activity = this;
            final String firmwareVersion = WinderMessage.firmwareVersion_Message;




            // A true argument means the fixed password signed in, so the account already exists. A
            // false argument takes the account-creation branch.
            FirebaseUtils.signInUser(RegistrationActivity2.this, email, password, new FirebaseUtils.signInUser_Callback() {
                @Override public void onCallback(boolean argument) {
                    if (argument == true) {
                        FirebaseUtils.isUserEmailVerified(new FirebaseUtils.isUserEmailVerified_Callback() {
                            @Override
                            public void onCallback(int emailVerifiedFlag) {
                                if( emailVerifiedFlag == 2 ) {
                                    Log.d("DEBUG", "[validateUser] Email Verified");
                                    // The result codes are handled as follows. 0 only restores the
                                    // back button. 1 and 2 show "linked" and save on dismiss. 3
                                    // shows an error and saves nothing. Any other code shows
                                    // "Saved" and also saves on dismiss.
                                    FirebaseUtils.createVertifiedUserAccount((Activity) activity, email, serialNumber,firmwareVersion, new FirebaseUtils.createVertifiedUserAccount_Callback() {
                                        @Override public void onCallback(int result) {
                                            if( result == 0 ) { // db error
                                                Log.d("DEBUG", "db error");
                                                backButton.setVisibility(View.VISIBLE);
                                            }
                                            else if( result == 1 ){
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device was linked with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                        // Saving inside the dismiss listener makes the
                                                        // screen finish only after the user closes the
                                                        // confirmation. Nothing is saved if the dialog is
                                                        // never dismissed.
                                                        saveSuccess();

                                                    }
                                                });
                                                builder_save.show();

                                            }
                                            else if( result == 2 ){
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device was linked with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);

                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                        saveSuccess();
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else if( result == 3 ){ // device is linked already
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("Error");
                                                builder_save.setMessage("Device is already registered by another Email account!");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else {
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Saved");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                        saveSuccess();
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                        }});
                                }
                                else if( emailVerifiedFlag == 1 ) {
                                    AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                    builder_save.setCancelable(false);
                                    builder_save.setTitle("Email Verification");
                                    builder_save.setMessage("Please tap on the link in the vertification email to verify your account before you can use the features in the app.");
                                    builder_save.setPositiveButton(android.R.string.ok, null);
                                    builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            backButton.setVisibility(View.VISIBLE);
                                            saveSuccess();
                                        }
                                    });
                                    builder_save.show();
                                }
                                else {
                                    Log.d("DEBUG", "[validateUser] No such user");
                                    backButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        Log.d("DEBUG", "[validateUser] failed");
                        Log.d("DEBUG", "");

                        // create an account and send the verification email
                        final String tempEmailAddress = email.toLowerCase();
                        mAuth = FirebaseAuth.getInstance();
                        // The listener is registered with the activity as scope. The Tasks library
                        // drops an activity-scoped listener when that activity stops, so a result
                        // that arrives after onStop is not handled.
                        mAuth.createUserWithEmailAndPassword(tempEmailAddress, password)
                                .addOnCompleteListener((Activity) activity, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            Log.d("DEBUG", "createUserWithEmail:success");

                                            // Signing in to the new account is what makes
                                            // getCurrentUser non-null for the
                                            // sendEmailVerification call below.
                                            mAuth.signInWithEmailAndPassword(tempEmailAddress, password)
                                                    .addOnCompleteListener((Activity) activity, new OnCompleteListener<AuthResult>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                                            if (task.isSuccessful()) {
                                                                Log.d("DEBUG", "signInWithEmail:success");

                                                                // This listener has no activity scope, so its result
                                                                // is delivered even after the activity has stopped.
                                                                mAuth.getCurrentUser().sendEmailVerification()
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                if (task.isSuccessful()) {
                                                                                    Log.d("DEBUG", "Email sent.");

                                                                                    // Uses the framework android.app.AlertDialog rather
                                                                                    // than the support one. On dismiss it saves and
                                                                                    // finishes, so the back button is not restored in
                                                                                    // this branch.
                                                                                    android.app.AlertDialog.Builder builder_save = new android.app.AlertDialog.Builder((Activity) activity);
                                                                                    builder_save.setCancelable(false);
                                                                                    builder_save.setTitle("Email Verification");
                                                                                    builder_save.setMessage("Please tap on the link in the vertification email to verify your account before you can use the features in the app.");
                                                                                    builder_save.setPositiveButton(android.R.string.ok, null);
                                                                                    builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                        public void onDismiss(DialogInterface dialog) {
                                                                                            saveSuccess();
                                                                                        }
                                                                                    });
                                                                                    builder_save.show();
                                                                                }
                                                                                else {
                                                                                    // A failed send leaves the new account unverified
                                                                                    // and saves nothing. Only the back button is
                                                                                    // restored.
                                                                                    android.app.AlertDialog.Builder builder_save = new android.app.AlertDialog.Builder((Activity) activity);
                                                                                    builder_save.setCancelable(false);
                                                                                    builder_save.setTitle("Error");
                                                                                    builder_save.setMessage("Verification email failed to send");
                                                                                    builder_save.setPositiveButton(android.R.string.ok, null);
                                                                                    builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                        public void onDismiss(DialogInterface dialog) {
                                                                                            backButton.setVisibility(View.VISIBLE);
                                                                                        }
                                                                                    });
                                                                                    builder_save.show();
                                                                                }
                                                                            }
                                                                        });

                                                                // signOut runs right after the verification request
                                                                // is issued, without waiting for that request's
                                                                // completion listener. Only the dialogs in that
                                                                // listener depend on its result.
                                                                mAuth.signOut();
                                                            } else {
                                                                // Failing to sign in to the account that was just
                                                                // created ends the chain silently. Only the back
                                                                // button comes back.
                                                                Log.d("DEBUG", "signInWithEmail:failure");
                                                                backButton.setVisibility(View.VISIBLE);

                                                            }
                                                        }
                                                    });

                                        } else {
                                            // If sign up fails, display a message to the user.
                                            Log.d("DEBUG", "Signup error", task.getException());
                                            // Failing to create the account shows a generic retry
                                            // message. The exception is only logged.
                                            android.app.AlertDialog.Builder builder_save = new android.app.AlertDialog.Builder((Activity) activity);
                                            builder_save.setCancelable(false);
                                            builder_save.setTitle("Signup error");
                                            builder_save.setMessage("Please try again later");
                                            builder_save.setPositiveButton(android.R.string.ok, null);
                                            builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    backButton.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            builder_save.show();

                                        }
                                    }
                                });
                    }
                }});
        }
    }

    /**
     * Runs the same sign-in, verification and createVertifiedUserAccount chain as
     * linkActionHelper, with three differences. It validates and sends the first email field. It
     * never calls saveSuccess. When sign-in fails it creates the account through
     * FirebaseUtils.createUser. Every branch ends by restoring the back button, so the screen
     * stays open.
     */
    public void linkActionHelper_bak() {
        backButton.setVisibility(View.GONE);

        if( validateEmail(registration2_email_editText.getText().toString()) == false ) {
            AlertDialog.Builder builder_save = new AlertDialog.Builder(RegistrationActivity2.this);
            builder_save.setCancelable(false);
            builder_save.setTitle("");
            builder_save.setMessage("Invalid Email Address!");
            builder_save.setPositiveButton(android.R.string.ok, null);
            builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    backButton.setVisibility(View.VISIBLE);
                }
            });
            builder_save.show();
        }
        else {

            final String email = registration2_email_editText.getText().toString();
            final RegistrationActivity2 activity = this;
            final String firmwareVersion = WinderMessage.firmwareVersion_Message;


            FirebaseUtils.signInUser(RegistrationActivity2.this, email, password, new FirebaseUtils.signInUser_Callback() {
                @Override public void onCallback(boolean argument) {
                    if (argument == true) {
                        FirebaseUtils.isUserEmailVerified(new FirebaseUtils.isUserEmailVerified_Callback() {
                            @Override
                            public void onCallback(int emailVerifiedFlag) {
                                if( emailVerifiedFlag == 2 ) {
                                    Log.d("DEBUG", "[validateUser] Email Verified");
                                    FirebaseUtils.createVertifiedUserAccount((Activity) activity, email, serialNumber,firmwareVersion, new FirebaseUtils.createVertifiedUserAccount_Callback() {
                                        @Override public void onCallback(int result) {
                                            if( result == 0 ) { // db error
                                                Log.d("DEBUG", "db error");
                                                backButton.setVisibility(View.VISIBLE);
                                            }
                                            else if( result == 1 ){
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device was linked with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else if( result == 2 ){
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device was linked with the provided Email account.");
                                                builder_save.setPositiveButton(android.R.string.ok, null);

                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else if( result == 3 ){ // device is linked already
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("Error");
                                                builder_save.setMessage("Device is already registered by another Email account!");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                            else {
                                                // This is the fallback for any result code other
                                                // than 0 to 3. It only shows the already-registered
                                                // message and restores the back button.
                                                AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                                builder_save.setCancelable(false);
                                                builder_save.setTitle("");
                                                builder_save.setMessage("Device is already registered by the provided Email account!");
                                                builder_save.setPositiveButton(android.R.string.ok, null);
                                                builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                builder_save.show();
                                            }
                                        }});
                                }
                                else if( emailVerifiedFlag == 1 ) {
                                    AlertDialog.Builder builder_save = new AlertDialog.Builder((Activity) activity);
                                    builder_save.setCancelable(false);
                                    builder_save.setTitle("Error");
                                    builder_save.setMessage("Please tap on the link in the vertification email to verify your account before you can use the features in the app.");
                                    builder_save.setPositiveButton(android.R.string.ok, null);
                                    builder_save.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            backButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    builder_save.show();
                                }
                                else {
                                    Log.d("DEBUG", "[validateUser] No such user");
                                    backButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        Log.d("DEBUG", "[validateUser] failed");
                        Log.d("DEBUG", "");
                        // The createUser result is only logged, and both outcomes just restore the
                        // back button. No verification email is sent from this path.
                        FirebaseUtils.createUser((Activity) activity, email, password, new FirebaseUtils.createUser_Callback() {
                            @Override public void onCallback(boolean result) {
                                if (result == true) {

                                    Log.d("DEBUG", "create user successed");
                                    backButton.setVisibility(View.VISIBLE);
                                } else {
                                    Log.d("DEBUG", "create user failed");
                                    backButton.setVisibility(View.VISIBLE);
                                }
                            }});

                    }
                }});

        }

    }


    /**
     * super is not called, so the system back key neither finishes the screen nor sets a result.
     * The user can leave only through the toolbar back button or through saveSuccess.
     */
    @Override
    public void onBackPressed() {
        Log.d("DEBUG", "onBackPressed");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the two extras, splits the stored password into digits, sizes fonts and the message
     * dialog, and finds every view. It then attaches the field watchers and the button listeners.
     * The order matters: the size fields and the views must exist before the setup calls read
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_registration2);

        // Both extras are required. getExtras() returns null when the intent carries no extras,
        // and the next line would then throw.
        userSetting = (UserSetting) getIntent().getSerializableExtra("userSetting");
        parentVC = getIntent().getExtras().getString("parentVC");

        PasswordUtils passwordUtils = new PasswordUtils();
        passwordUtils.generatePasscode2(userSetting.password);

        // Splits the 4-digit password into digit strings. Example: 1234 gives 1234/1000 = 1,
        // 234/100 = 2, 34/10 = 3 and 34%10 = 4. A value of 42 gives "0", "0", "4", "2", which
        // matches typed digits 0042.
        userPasswordNumberStringArray[0] = "" + userSetting.password / 1000;
        userPasswordNumberStringArray[1] = "" + (userSetting.password % 1000) / 100;
        userPasswordNumberStringArray[2] = "" + (userSetting.password % 1000) % 100 / 10;
        userPasswordNumberStringArray[3] = "" + (userSetting.password % 1000) % 100 % 10;

        // The screen width is read only to size the message dialog below. The height is only
        // logged.
        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();

        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        // These must be assigned before the setup methods below, which apply editTextSize to every
        // field they configure.
        textSize = getApplicationContext().getResources().getDimension(R.dimen.registration2_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration2_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration2_footerTextSize);
        dialogTextSize = getApplicationContext().getResources().getDimension(R.dimen.registration2_dialog_textSize);

        // The dialog is built here, before any validator can run, because every validator
        // dereferences it.
        dialog = createDialogHelper (dialog, deviceScreenWidth);

        // Looks up each label and field and sets its text size from its dimension resource. The
        // find calls depend on setContentView having inflated this layout first.
        registration2_eamil_textView = (TextView) findViewById(R.id.registration2_eamil_textView);
        registration2_eamil_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_email_editText = (KeyboardEditText) findViewById(R.id.registration2_email_editText);
        registration2_email_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_editTextSize));

        registration2_eamil2_textView = (TextView) findViewById(R.id.registration2_eamil2_textView);
        registration2_eamil2_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_email2_editText = (KeyboardEditText) findViewById(R.id.registration2_email2_editText);
        registration2_email2_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_editTextSize));

        registration2_currentPassword_textView = (TextView) findViewById(R.id.registration2_current_password_textView);
        registration2_currentPassword_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_currentPassword_footer_textView = (TextView) findViewById(R.id.registration2_current_password_footer_textView);
        registration2_currentPassword_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_footerTextSize));

        registration2_currentPassword_editText = (KeyboardEditText) findViewById(R.id.registration2_current_password_editText);
        registration2_currentPassword_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_editTextSize));

        registration2_securityQuestion_textView = (TextView) findViewById(R.id.registration2_security_question_textView);
        registration2_securityQuestion_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_securityQuestion_footer_textView = (TextView) findViewById(R.id.registration2_security_question_footer_textView);
        registration2_securityQuestion_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_footerTextSize));

        registration2_securityQuestion_editText = (KeyboardEditText) findViewById(R.id.registration2_security_question_editText);
        registration2_securityQuestion_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_editTextSize));

        registration2_answerToSecurityQuestion_textView = (TextView) findViewById(R.id.registration2_answer_to_security_question_textView);
        registration2_answerToSecurityQuestion_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_answerToSecurityQuestion_footer_textView = (TextView) findViewById(R.id.registration2_answer_to_security_question_footer_textView);
        registration2_answerToSecurityQuestion_footer_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_footerTextSize));

        registration2_answerToSecurityQuestion_editText = (KeyboardEditText) findViewById(R.id.registration2_answer_to_security_question_editText);
        registration2_answerToSecurityQuestion_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_editTextSize));

        registration2_newPassword_textView = (TextView) findViewById(R.id.registration2_new_password_textView);
        registration2_newPassword_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_confirmPassword_textView = (TextView) findViewById(R.id.registration2_confirm_password_textView);
        registration2_confirmPassword_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_warrantyRegistration_textView = (TextView) findViewById(R.id.registration2_warranty_registration_textView);
        registration2_warrantyRegistration_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_labelTextSize));

        registration2_newPassword_editText = (KeyboardEditText) findViewById(R.id.registration2_new_password_editText);
        registration2_confirmPassword_editText = (KeyboardEditText) findViewById(R.id.registration2_confirm_password_editText);

        // creatButton must come first because setAllButtonOnClickListener and the text-size calls
        // below use the button fields it fills.
        creatButton();
        setAllButtonOnClickListener();


        TextView toolbarTitle = (TextView) findViewById(R.id.registration2_toolbar_title);
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_toolbar_labelTextSize));


        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_toolbar_buttonTextSize));

        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_buttonTextSize));
        registerationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_buttonTextSize));

        unlinkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.registration2_buttonTextSize));

        // Attaches the masking watchers and length filters. Each setup method reads editTextSize
        // and the field references assigned above.
        setupCurrentPasswordEditText();
        setupNewPasswordEditText();
        setupConfirmPasswordEditText();
        setupSecurityQuestionEditText();
        setupAnswerToSecurityQuestionEditText();

        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_registration_background_image_view);
        // Picasso's fit() waits until the view has been measured before it loads, so this works
        // even though layout has not happened yet. noFade shows the image without the fade-in.
        Picasso.get().load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit().centerCrop().noFade()
                .into(mainBackgroundImageView);

        setupAboutPage();

        // Must be assigned before showAboutPage runs below, because that method changes this
        // layout's visibility.
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.registration2_linearLayout_about);

        // Starts with the about panel hidden. Each tap on the about button then toggles it.
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);

        // The serial is built once, when the screen is created. A later change to
        // WinderSettingContent reaches the link and unlink calls only the next time the screen
        // opens.
        serialNumber = WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber;

    }

    /**
     * Greys out and disables the first email field and the unlink button. Alpha 0.5 makes the
     * disabled button look faded as well as not respond.
     */
    public void disableUserEmailRelatedStuff() {
        registration2_eamil_textView.setTextColor(Color.GRAY);
        registration2_email_editText.setEnabled(false);
        registration2_email_editText.setBackgroundColor(Color.GRAY);

        unlinkButton.setEnabled(false);
        unlinkButton.setAlpha(0.5f);
    }

    /**
     * Masks the Current Password field. onTextChanged records each real digit in
     * numberStringArray, and afterTextChanged redraws the text as asterisks. When four recorded
     * digits match the stored password, the watcher fills the question, answer and both email
     * fields from userSetting.
     */
    public void setupCurrentPasswordEditText() {
        KeyboardEditText editText = registration2_currentPassword_editText;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG", "editText.getText() length: " + editText.getText().length());
                        // The watcher is removed around setText because setText would fire
                        // afterTextChanged again and recurse. With it removed, the asterisk
                        // rewrite does not pass through onTextChanged, so the digit array is left
                        // untouched.
                        editText.removeTextChangedListener(this);
                        // replace the typed digits with asterisks
                        if( editText.getText().length() > 0 )
                            editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                        else
                            editText.setText("");
                        // Keeping the cursor at the end makes each new digit arrive at index
                        // length - 1. That keeps start in onTextChanged equal to the slot the
                        // digit belongs in.
                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this);
                        Log.d("DEBUG", "editText.getText() after: " + editText.getText());

                        // Example: the stored password is 1234 and the user types 1, 2, 3, 4. All
                        // four slots are filled and equal, so the stored security data and email
                        // are shown.
                        if( getNumberStringArrayLength(numberStringArray) == 4 ) {
                            if( checkCorrectPassword(userPasswordNumberStringArray, numberStringArray) == true ) {
                                Log.d("DEBUG", "match");

                                // Setting the question and answer text fires their own watchers,
                                // which fills questionString and answerToQuestionString. Without
                                // that, validation would report them as empty even though they are
                                // shown.
                                multiLineEditText4 = registration2_securityQuestion_editText;
                                multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                multiLineEditText4.setText(userSetting.securityQuestion);

                                multiLineEditText6 = registration2_answerToSecurityQuestion_editText;
                                multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                multiLineEditText6.setText(userSetting.securityQuestionAnswer);

                                emailEditText = registration2_email_editText;
                                emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                emailEditText.setText(userSetting.email);

                                unlinkEmailEditText = registration2_email2_editText;
                                unlinkEmailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                unlinkEmailEditText.setText(userSetting.email);

                            }
                        }

                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.d("DEBUG", "onTextChanged: length " + s.length());

                        // remember the real digit; asterisks are only the masked display
                        if( start < s.toString().length() ) {
                            // Example: the field shows "**" and the user types 7. Then s is "**7",
                            // start is 2 and slot 2 becomes "7". afterTextChanged then redraws the
                            // field as "***".
                            String onChar = s.charAt(start)+"";
                            int dhar = onChar.compareTo("*");
                            if( dhar != 0 ) {
                                numberStringArray[start] = "" + s.charAt(start);
                                Log.d("DEBUG", "numberStringArray[" + start + "] set");
                            }
                        }
                        else { // is deleting
                            // Example: deleting from "***" gives s "**" with start 2, which is not
                            // below the length, so slot 2 is cleared. Because the cursor is kept
                            // at the end, only the last filled slot is cleared this way.
                            numberStringArray[start] = "";
                        }
                        Log.d("DEBUG", "done");
                    }
                }
        );
        // The filter caps the field at 4 characters, which keeps start within 0 to 3 in the
        // watcher and keeps length - 1 within C_pwdStringArray.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});
    }

    /**
     * Uses the same mask-and-record scheme for the New Password field, writing into
     * numberStringArray2. It runs no match check, because only saveSuccess and the validators read
     * these digits.
     */
    public void setupNewPasswordEditText() {
        KeyboardEditText editText = registration2_newPassword_editText;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG", "editText2.getText() length: " + editText.getText().length());
                        editText.removeTextChangedListener(this);

                        if( editText.getText().length() > 0 )
                            editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                        else
                            editText.setText("");


                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this);

                        Log.d("DEBUG", "editText2.getText() after: " + editText.getText());
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.d("DEBUG", "onTextChanged: length " + s.length());

                        if( start < s.toString().length() ) {
                            String onChar = s.charAt(start)+"";
                            int dhar = onChar.compareTo("*");
                            if( dhar != 0 ) {
                                numberStringArray2[start] = "" + s.charAt(start);
                                Log.d("DEBUG", "numberStringArray2[" + start + "] set");
                            }
                        }
                        else {
                            numberStringArray2[start] = "";
                        }
                        Log.d("DEBUG", "done");
                    }
                }
        );
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});
    }

    /**
     * Uses the same scheme for the Confirm Password field, writing into numberStringArray3.
     * comparePassword later checks it against the new password.
     */
    public void setupConfirmPasswordEditText() {
        KeyboardEditText editText = registration2_confirmPassword_editText;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        Log.d("DEBUG", "editText3.getText() length: " + editText.getText().length());
                        editText.removeTextChangedListener(this);

                        if( editText.getText().length() > 0 )
                            editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                        else
                            editText.setText("");

                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this);

                        Log.d("DEBUG", "editText3.getText() after: " + editText.getText());
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.d("DEBUG", "onTextChanged: length " + s.length());

                        if( start < s.toString().length() ) {
                            String onChar = s.charAt(start)+"";
                            int dhar = onChar.compareTo("*");
                            if( dhar != 0 ) {
                                numberStringArray3[start] = "" + s.charAt(start);
                                Log.d("DEBUG", "numberStringArray3[" + start + "] set");
                            }
                        }
                        else { // is deleting
                            numberStringArray3[start] = "";
                        }
                        Log.d("DEBUG", "done");
                    }
                }
        );
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});
    }


    /**
     * The setup methods and getViewHelper reassign these shared references. The current-password
     * watcher uses them to prefill stored values.
     */
    KeyboardEditText multiLineEditText4;
    KeyboardEditText multiLineEditText6;
    EditText emailEditText;
    EditText unlinkEmailEditText;

    /**
     * Clears the question field and then attaches a watcher that copies the full text into
     * questionString on every change. The field is cleared before the watcher is added, so
     * questionString stays null until the user types or the current-password match fills the
     * field.
     */
    public void setupSecurityQuestionEditText() {
        multiLineEditText4 = registration2_securityQuestion_editText;
        multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        multiLineEditText4.setText("");

        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                questionString = s.toString();
            }
        };
        multiLineEditText4.addTextChangedListener(mTextEditorWatcher);

        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(C_secutiryQuestion_editText_MaxLength);
        multiLineEditText4.setFilters(fArray);
    }

    /**
     * Clears the answer field and tracks it in answerToQuestionString, the same way as the
     * question field. The filter caps the answer at C_answerToSecurityQuestion_editText_MaxLength
     * characters.
     */
    public void setupAnswerToSecurityQuestionEditText() {
        multiLineEditText6 = registration2_answerToSecurityQuestion_editText;
        multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
        multiLineEditText6.setText("");

        TextWatcher mTextEditorWatcher2 = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                answerToQuestionString = s.toString();
            }
        };
        multiLineEditText6.addTextChangedListener(mTextEditorWatcher2);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(C_answerToSecurityQuestion_editText_MaxLength);
        multiLineEditText6.setFilters(fArray);
    }

    /**
     * A true flag hides the about panel with INVISIBLE, which keeps its layout space. A false flag
     * shows it. The button glyph changes so that it signals which state the panel is in.
     */
    public void showAboutPage(boolean displayAboutPageflag) {
        if( displayAboutPageflag == true ) {
            aboutButton.setText("\u22EE");// ':'
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else {
            aboutButton.setText("\u2237");// '::'
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel with contact labels, the app version, the serial number and the
     * firmware version. Tapping the email, phone or website entry calls the matching Utils helper
     * with the application context. The serial is shown with a "0x" prefix, built from the same
     * two WinderSettingContent parts that onCreate joins.
     */
    public void setupAboutPage() {

        TextView textView_email_1 = (TextView) findViewById(R.id.textView_email_heading);
        textView_email_1.setText("EAMIL:");
        textView_email_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_email = (TextView) findViewById(R.id.textView_email);
        textView_email.setText("inquiry@winder-company.example");
        textView_email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        TextView textView_phone_1 = (TextView) findViewById(R.id.textView_phone_heading);
        textView_phone_1.setText("CALL:");
        textView_phone_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_phone.setText("+1 555 010 0100");
        textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        TextView textView_website_1 = (TextView) findViewById(R.id.textView_website_heading);
        textView_website_1.setText("VISIT:");
        textView_website_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_website = (TextView) findViewById(R.id.textView_website);
        textView_website.setText("WINDER-COMPANY.example");
        textView_website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });
        TextView textView_version = (TextView) findViewById(R.id.textView_version);
        textView_version.setText("APP Ver: 1.2.4");
        textView_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_serial_number = (TextView) findViewById(R.id.textView_serial_number);
        textView_serial_number.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView_serial_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        TextView textView_firmware_version = (TextView) findViewById(R.id.textView_firmware_version);
        textView_firmware_version.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView_firmware_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Does nothing for a null view. Otherwise it asks the input method manager to hide the soft
     * keyboard attached to that view's window.
     */
    private void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Counts the slots whose content is not empty. Example: {"1", "", "3", ""} gives 2. The
     * validators require exactly 4, so a gap at any position fails them.
     */
    public static int getNumberStringArrayLength(String[] numberStringArray) {
        int cnt = 0;
        for(int i = 0; i < numberStringArray.length; i++) {
            if( numberStringArray[i].compareTo("") != 0 )
                cnt = cnt + 1;
        }
        return cnt;
    }

    /**
     * Configures one freshly inflated list row by its position. Rows 0, 2 and 3 are masked
     * passcode fields using the same watcher scheme as the setup methods. Rows 1, 5 and 7 are grey
     * footers. Rows 4 and 6 are the question and answer fields, and row 8 is the warranty button.
     * The label returned is stored in the row's ViewHolder.
     */
    public TextView getViewHelper(int position, View convertView, MyCustomAdapter adapter) {
        TextView returnView = null;
        switch (position) {
            case 0: {
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view2);
                returnView.setText("Current Password:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                final KeyboardEditText editText = (KeyboardEditText) convertView.findViewById(R.id.imode_edit_text2);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                editText.addTextChangedListener(
                        new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                Log.d("DEBUG", "editText.getText() length: " + editText.getText().length());
                                editText.removeTextChangedListener(this);
                                if( editText.getText().length() > 0 )
                                    editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                                else
                                    editText.setText("");

                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);

                                Log.d("DEBUG", "editText.getText() after: " + editText.getText());
                                // This is the list-row version of the current-password match. It
                                // fills only the question and answer, not the email fields, and it
                                // finds them through the activity rather than the row.
                                if( getNumberStringArrayLength(numberStringArray) == 4 ) {
                                    if( checkCorrectPassword(userPasswordNumberStringArray, numberStringArray) == true ) {
                                        Log.d("DEBUG", "match");

                                        multiLineEditText4 = (KeyboardEditText) findViewById(R.id.multi_line_edit_text2);
                                        multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                        multiLineEditText4.setText(userSetting.securityQuestion);

                                        multiLineEditText6 = (KeyboardEditText) findViewById(R.id.multi_line_edit_text);
                                        multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                                        multiLineEditText6.setText(userSetting.securityQuestionAnswer);
                                    }
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                Log.d("DEBUG", "onTextChanged: length " + s.length());

                                if( start < s.toString().length() ) {
                                    String onChar = s.charAt(start)+"";
                                    int dhar = onChar.compareTo("*");
                                    if( dhar != 0 ) {
                                        numberStringArray[start] = "" + s.charAt(start);
                                        Log.d("DEBUG", "numberStringArray[" + start + "] set");
                                    }
                                }
                                else { // is deleting
                                    numberStringArray[start] = "";
                                }

                                Log.d("DEBUG", "done");
                            }
                        }
                );
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});
            }
            break;
            case 1:
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                returnView.setText("Password is 4-digit long. Password for brand new winder is 0000.");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                returnView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);
                break;
            case 2: {
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view2);
                returnView.setText("New Password:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                final KeyboardEditText editText = (KeyboardEditText) convertView.findViewById(R.id.imode_edit_text2);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.addTextChangedListener(
                        new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                Log.d("DEBUG", "editText2.getText() length: " + editText.getText().length());
                                editText.removeTextChangedListener(this);


                                if( editText.getText().length() > 0 )
                                    editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                                else
                                    editText.setText("");


                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);

                                Log.d("DEBUG", "editText2.getText() after: " + editText.getText());
                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                Log.d("DEBUG", "onTextChanged: length " + s.length());

                                if( start < s.toString().length() ) {
                                    String onChar = s.charAt(start)+"";
                                    int dhar = onChar.compareTo("*");
                                    if( dhar != 0 ) {
                                        numberStringArray2[start] = "" + s.charAt(start);
                                        Log.d("DEBUG", "numberStringArray2[" + start + "] set");
                                    }
                                }
                                else {
                                    numberStringArray2[start] = "";
                                }
                                Log.d("DEBUG", "done");
                            }
                        }
                );
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});
            }
            break;
            case 3: {
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view2);
                returnView.setText("Confirm New Password:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                KeyboardEditText editText = (KeyboardEditText) convertView.findViewById(R.id.imode_edit_text2);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.addTextChangedListener(
                        new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                Log.d("DEBUG", "editText3.getText() length: " + editText.getText().length());
                                editText.removeTextChangedListener(this);

                                if( editText.getText().length() > 0 )
                                    editText.setText(C_pwdStringArray[editText.getText().length() - 1]);
                                else
                                    editText.setText("");

                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);

                                Log.d("DEBUG", "editText3.getText() after: " + editText.getText());

                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                Log.d("DEBUG", "onTextChanged: length " + s.length());

                                if( start < s.toString().length() ) {
                                    String onChar = s.charAt(start)+"";
                                    int dhar = onChar.compareTo("*");
                                    if( dhar != 0 ) {
                                        numberStringArray3[start] = "" + s.charAt(start);
                                        Log.d("DEBUG", "numberStringArray3[" + start + "] set");
                                    }
                                }
                                else { // is deleting
                                    numberStringArray3[start] = "";
                                }
                                Log.d("DEBUG", "done");
                            }
                        }
                );

                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(C_password_editText_MaxLength)});

            }
            break;
            case 4: {
                returnView = (TextView) convertView.findViewById(R.id.registration_text_view2);
                returnView.setText("Security Question:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                // Reassigns the shared multiLineEditText4 to this row's field, so a later prefill
                // targets whichever view was bound last.
                multiLineEditText4 = (KeyboardEditText) convertView.findViewById(R.id.multi_line_edit_text2);
                multiLineEditText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                multiLineEditText4.setText("");

                TextWatcher mTextEditorWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) {
                        questionString = s.toString();
                    }
                };
                multiLineEditText4.addTextChangedListener(mTextEditorWatcher);

                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(C_secutiryQuestion_editText_MaxLength);
                multiLineEditText4.setFilters(fArray);

            }
            break;
            case 5:
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                returnView.setText("Security question shall not exceed 255 characters.");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                returnView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);
                break;
            case 6: {
                returnView = (TextView) convertView.findViewById(R.id.registration_text_view);
                returnView.setText("Answer to Security Question:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                multiLineEditText6 = (KeyboardEditText) convertView.findViewById(R.id.multi_line_edit_text);
                multiLineEditText6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, editTextSize);
                multiLineEditText6.setText("");

                TextWatcher mTextEditorWatcher2 = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) {
                        answerToQuestionString = s.toString();
                    }
                };
                multiLineEditText6.addTextChangedListener(mTextEditorWatcher2);

                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(C_answerToSecurityQuestion_editText_MaxLength);
                multiLineEditText6.setFilters(fArray);

            }
            break;
            case 7:
                returnView = (TextView) convertView.findViewById(R.id.imode_text_view_footer);
                returnView.setText("Answer shall not exceed 50 characters.");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                returnView.setTextColor(Color.WHITE);

                convertView.setBackgroundColor(Color.GRAY);
                break;
            case 8: {
                returnView = (TextView) convertView.findViewById(R.id.registration_label_text_view);
                returnView.setText("Warranty Registration:");
                returnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                returnView.setTextColor(Color.BLACK);

                convertView.setBackgroundColor(Color.WHITE);

                Button registerfButton = (Button) convertView.findViewById(R.id.registration_register_button);
                registerfButton.setText("Register");
                registerfButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
                // Replaces the registerationButton field with this row's button, so later uses of
                // the field act on the list row rather than the toolbar layout.
                registerationButton = registerfButton;
                registerationButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.winder-company.example/contact/warranty"));
                        startActivity(launchBrowser);
                    }
                });

                break;
            }
        }
        return returnView;
    }

    /**
     * Holds the label returned by getViewHelper, and getView stores it as the row's tag.
     */
    public static class ViewHolder {
        public TextView textView;
    }
    /**
     * Backs the form rows. getCount always reports C_maxRow and does not depend on mData, and
     * getItemViewType fixes each position's layout.
     */
    private class MyCustomAdapter extends BaseAdapter {

        private ArrayList<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends an item and tells the list to redraw. The row count does not change, because
         * getCount ignores mData.
         */
        public void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return LIST_ITEM_TYPE_COUNT;
        }
        @Override
        public int getItemViewType(int position) {
            // Maps positions 0 to 8 onto the five layout types. Unknown positions fall back to the
            // label-with-edit-text type.
            int type;
            switch (position) {
                case 0:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                    break;
                case 1:
                    type = LIST_ITEM_TYPE_FOOTER;
                    break;
                case 2:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                    break;
                case 3:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                    break;
                case 4:
                    type = LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2;
                    break;
                case 5:
                    type = LIST_ITEM_TYPE_FOOTER;
                    break;
                case 6:
                    type = LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT;
                    break;
                case 7:
                    type = LIST_ITEM_TYPE_FOOTER;
                    break;
                case 8:
                    type = LIST_ITEM_TYPE_LABEL_WITH_BUTTON;
                    break;
                default:
                    type = LIST_ITEM_TYPE_LABEL_EDIT_TEXT;
                    break;
            }

            return type;
        }
        @Override
        public int getCount() {
            return C_maxRow;
        }
        @Override
        public String getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View retView = v;
            int itemType = getItemViewType(position);
            if( retView == null) {
                ViewHolder holder = new ViewHolder();
                switch (itemType) {
                    case LIST_ITEM_TYPE_LABEL_EDIT_TEXT:
                        retView = mInflater.inflate(R.layout.list_view_label_with_edit_text2, null);
                        holder.textView = getViewHelper(position, retView, this);
                        break;
                    case LIST_ITEM_TYPE_FOOTER:
                        retView = mInflater.inflate(R.layout.list_view_footer_label, null);
                        holder.textView = getViewHelper(position, retView, this);
                        break;
                    case LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT2: {
                        retView = mInflater.inflate(R.layout.list_view_label_with_multi_line_edit_text2, null);
                        holder.textView = getViewHelper(position, retView, this);
                    }
                    break;
                    case LIST_ITEM_TYPE_LABEL_WITH_MULTI_LINE_EDIT_TEXT: {
                        retView = mInflater.inflate(R.layout.list_view_label_with_multi_line_edit_text, null);
                        holder.textView = getViewHelper(position, retView, this);
                    }
                    break;
                    case LIST_ITEM_TYPE_LABEL_WITH_BUTTON:
                        retView = mInflater.inflate(R.layout.list_view_label_with_button, null);
                        holder.textView = getViewHelper(position, retView, this);
                        break;
                    default:
                        break;
                }
                retView.setTag(holder);
            }
            else {
                ViewHolder holder = (ViewHolder)retView.getTag();
            }
            return retView;
        }
    }

    /**
     * Compares each slot of the stored digits with the typed digits. On the first mismatch it
     * shows _msg in the shared dialog, schedules its hiding after 2500 ms and returns false. Both
     * arrays must be at least as long as _passwordStringArray.
     */
    public boolean isCorrectPassword(final String[] _passwordStringArray, final String[] _inputStringArray, final Dialog _dialog, final String _msg) {
        boolean bret = false;

        for(int i = 0; i < _passwordStringArray.length; i++) {
            if( _passwordStringArray[i].compareTo(_inputStringArray[i]) != 0 ) {
                // runOnUiThread runs the runnable immediately when called on the UI thread, and
                // posts it otherwise. The hide runnable is always posted on handler.
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayDialog(_dialog, _msg);
                    }
                });
                handler.postDelayed(new Runnable() {
                    public void run() {
                        _dialog.hide();
                    }
                }, 2500);
                return bret;
            }
        }

        bret = true;
        return bret;
    }

    /**
     * Returns false as soon as a slot in either array is empty or the two slots differ. It shows
     * no dialog, so the caller is responsible for reporting a mismatch.
     */
    public static boolean comparePassword(String[] passwordStringArray, String[] confirmPasswordStringArray) {
        boolean bret = false;

        for(int i = 0; i < passwordStringArray.length; i++) {
            if( passwordStringArray[i] == "" || confirmPasswordStringArray[i] == ""
                    || passwordStringArray[i].compareTo(confirmPasswordStringArray[i]) != 0 ) {
                return bret;
            }
        }
        bret = true;
        return bret;
    }

    /**
     * Runs the check for the form row that has just lost focus, using the same positions as
     * getViewHelper. For the password rows, true means the check passed. For rows 4 and 6 it
     * returns isEmptyMessage's result, where true means the field is empty. Other positions return
     * false.
     */
    public boolean handleSwitchFocus(int previousViewFocus) {
        boolean bret = false;
        switch(previousViewFocus)
        {
            case 0: // current password
                bret = isValidPasswordLength(numberStringArray, dialog, "Old Password must be 4 digits long!" );
                if( bret == true ) {
                    bret = isCorrectPassword(userPasswordNumberStringArray, numberStringArray, dialog, "Incorrect Old Password!" );

                }
                break;
            case 2: // new password
                bret = isValidPasswordLength(numberStringArray2, dialog, "New Password must be 4 digits long!" );
                break;
            case 3: // confirm password
                bret = isValidPasswordLength(numberStringArray3, dialog, "Confirm Password must be 4 digits long!" );
                if( bret == true ) {
                    if( comparePassword(numberStringArray2, numberStringArray3) == false ) {
                        displayGenaerlDialog(dialog, "New Password mismatch!");
                    }
                }
                break;
            case 4: // security question
                bret = isEmptyMessage(questionString, dialog, "Empty question!" );
                break;
            case 6: // answer to security question
                bret = isEmptyMessage(answerToQuestionString, dialog, "Empty answer!" );
                break;
            default:
                break;
        }
        return bret;
    }

    /**
     * Runs the checks in a fixed order: current password length, current password match, new
     * password length, confirm length, new and confirm match, question present, answer present.
     * Once a check fails, the later ones are skipped, so only the first failure's message appears.
     * When all checks pass, the link chain starts here.
     */
    public boolean isPassAllValidation() {
        boolean bret = false;
        bret = isValidPasswordLength(numberStringArray, dialog, "Old Password must be 4 digits long!" );
        if( bret == true )
            bret = isCorrectPassword(userPasswordNumberStringArray, numberStringArray, dialog, "Incorrect Old Password!" );
        if( bret == true )
            bret = isValidPasswordLength(numberStringArray2, dialog, "New Password must be 4 digits long!" );
        if( bret == true )
            bret = isValidPasswordLength(numberStringArray3, dialog, "Confirm Password must be 4 digits long!" );
        if( bret == true ) {
            bret = comparePassword(numberStringArray2, numberStringArray3);
            if( bret == false )
                displayGenaerlDialog(dialog, "New Password mismatch!");
        }
        if( bret == true ) {
            bret = isEmptyMessage(questionString, dialog, "Empty question!" );
            // isEmptyMessage returns true when the text is empty, so its result is negated to mean
            // "passed".
            bret = !bret;
        }

        if( bret == true ) {
            bret = isEmptyMessage(answerToQuestionString, dialog, "Empty answer!" );
            bret = !bret;

        }
        // The return value reports only the local checks. The link chain that starts here
        // completes later through callbacks.
        if( bret == true ) {
            linkActionHelper();
        }
        return bret;
    }

    /**
     * Returns true only when all four digit slots are filled. Otherwise it shows _msg in the
     * shared dialog and hides the dialog after 2500 ms.
     */
    public boolean isValidPasswordLength(final String[] _numberStringArray, final Dialog _dialog, final String _msg) {
        boolean bret = false;
            if( getNumberStringArrayLength(_numberStringArray) != 4) {
            runOnUiThread(new Runnable() {
                public void run() {
                    displayDialog(_dialog, _msg);
                }
            });
            handler.postDelayed(new Runnable() {
                public void run() {
                    _dialog.hide();
                }
            }, 2500);
        }
        else
            bret = true;
        return bret;
    }

    /**
     * Returns true for null or zero-length text and shows _msg for 2500 ms. Callers that need a
     * "passed" result must negate it.
     */
    public boolean isEmptyMessage(final String _questionString, final Dialog _dialog, final String _msg) {
        boolean bret = false;
        if( _questionString == null || _questionString.length() == 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    displayDialog(_dialog, _msg);
                }
            });
            handler.postDelayed(new Runnable() {
                public void run() {
                    _dialog.hide();
                }
            }, 2500);
            bret = true;
        }
        return bret;
    }

    /**
     * Shows msg in the given dialog and hides it 2500 ms later. Unlike the other helpers it
     * performs no check, so callers use it after a comparison has already failed.
     */
    public void displayGenaerlDialog(final Dialog dialog, final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                displayDialog(dialog, msg);
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.hide();
            }
        }, 2500);
    }

    /**
     * Performs the same slot-by-slot comparison as isCorrectPassword but shows no dialog. That
     * makes it suitable for running on every keystroke in the current-password watcher.
     */
    public boolean checkCorrectPassword(String[] oldPasswordStringArray,  String[] oldPasswordInputStringArray) {
        boolean bret = false;

        for(int i = 0; i < oldPasswordStringArray.length; i++) {
            if( (oldPasswordStringArray[i]).compareTo(oldPasswordInputStringArray[i]) != 0 ) {
                return bret;
            }
        }

        bret = true;
        return bret;
    }

    /**
     * Sizes the dialog box to about half the screen width by a quarter of it, assuming
     * Global.displayDensity equals the display's density. Example: a 1080 px screen at density 3
     * gives 1080 / 12 = 90 dp for the height, about 270 px, and 1080 / 6 = 180 dp for the width,
     * about 540 px. The dialog is hidden and made non-cancelable so it only appears through
     * displayDialog.
     */
    public Dialog createDialogHelper (Dialog dialog, int deviceScreenWidth) {
        dialog = createDialog(this, R.style.Dialog);
        View layout = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params_boxlayout = layout.getLayoutParams();
        params_boxlayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4f*Global.displayDensity), getResources().getDisplayMetrics());
        params_boxlayout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (2f*Global.displayDensity), getResources().getDisplayMetrics());
        layout.setLayoutParams(params_boxlayout);
        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The message text and its size are set every time the dialog is shown, so one dialog instance
     * can serve every validator message.
     */
    public void displayDialog(Dialog dialog, String msg) {
        TextView textView = (TextView)dialog.findViewById(R.id.textView_1);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialogTextSize);
        dialog.show();
    }

    /**
     * The transparent window background leaves only the dialog layout's own shape visible.
     */
    public static Dialog createDialog(Context context, int type) {
        Dialog dialog = new Dialog(context, type);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

    /**
     * Uses the full screen width for both sides of the box. Example: a 1080 px screen at density 3
     * gives 1080 / 3 = 360 dp, about 1080 px, for both width and height.
     */
    public Dialog createDialogHelper2 (Dialog dialog, int deviceScreenWidth) {
        dialog = createDialog2(this, R.style.Dialog);
        View layout = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams params_boxlayout = layout.getLayoutParams();
        params_boxlayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (1f*Global.displayDensity), getResources().getDisplayMetrics());
        params_boxlayout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (1f*Global.displayDensity), getResources().getDisplayMetrics());
        layout.setLayoutParams(params_boxlayout);
        dialog.hide();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Works like displayDialog and expects a dialog whose content layout contains R.id.textView_1.
     */
    public void displayDialog2(Dialog dialog, String msg) {
        TextView textView = (TextView)dialog.findViewById(R.id.textView_1);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialogTextSize);
        dialog.show();
    }

    /**
     * Builds the same dialog as createDialog: a transparent window with R.layout.dialog as its
     * content.
     */
    public static Dialog createDialog2(Context context, int type) {
        Dialog dialog = new Dialog(context, type);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
        return dialog;
    }

}
