/*
 * Lets a user reset the app passcode by confirming an email address against a remote account, then
 * returns updated settings to the caller. onCreate binds and styles the views, sets up an about
 * panel that can be toggled, and prebuilds two custom dialogs. The save button opens a
 * confirmation list that runs resetPasswordHelper, which hides the back button, checks the email
 * format and calls checkUser. checkUser chains three asynchronous FirebaseUtils lookups and
 * reports a single boolean. On success a message shows for C_Dismiss_Time, after which userSetting
 * is updated and sent back with RESULT_OK; the back button returns RESULT_CANCELED.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ResetPasswordActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between showing the reset message and finishing with the updated
     * settings.
     */
    private static final long C_Dismiss_Time = 5000;
    private static final long X_SECOND_MULTIPLIER = 5;


    /**
     * Fixed password handed to checkUser and on to FirebaseUtils.signInUser together with the
     * typed email; the user never enters a password on this screen.
     */
    private static final String password = "000000";


    Button saveButton;
    Button backButton;
    Button aboutButton;
    KeyboardEditText emailAddress_editText;
    TextView emailAddress_textView;
    TextView emailAddress_footer_textView;
    private LinearLayout linearLayout_aboutPage;
    /**
     * Read from the "userSetting" intent extra in onCreate; the success path writes into it and
     * sends it back, so callers must supply it.
     */
    public UserSetting userSetting;
    /**
     * Serial and sequence numbers joined as text in onCreate; checkUser passes this value to the
     * remote user search.
     */
    public String serialNumber = "";

    /**
     * Both are built in onCreate by createDialogHelper and stay hidden until displayDialog shows
     * one; the success timer dismisses both.
     */
    Dialog dialog, longDialog;
    /**
     * true hides the about panel; each press of the about button inverts it.
     */
    boolean displayAboutPageflag = false;
    /**
     * Created with the constructing thread's looper, so delayed runnables run on the UI thread and
     * may update views.
     */
    private Handler handler = new Handler();

    ImageView mainBackgroundImageView;

    /**
     * Filled from dimension resources in onCreate; because they are static, all instances share
     * them and they keep the last values read.
     */
    private static float editTextSize, textSize, footerTextSize;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        Intent intent = getIntent();
        // A missing extra leaves userSetting null, which only fails later, when the success timer
        // assigns its fields.
        userSetting = (UserSetting) intent.getSerializableExtra("userSetting");

        int deviceScreenHeight = Utils.getScreenHeight();
        int deviceScreenWidth = Utils.getScreenWidth();
        Log.d("DEBUG", "deviceScreenHeight = " + deviceScreenHeight);
        Log.d("DEBUG", "deviceScreenWidth = " + deviceScreenWidth);

        textSize = getApplicationContext().getResources().getDimension(R.dimen.resetPassword_labelTextSize);
        editTextSize = getApplicationContext().getResources().getDimension(R.dimen.resetPassword_editTextSize);
        footerTextSize = getApplicationContext().getResources().getDimension(R.dimen.resetPassword_footerTextSize);


        // The buttons must be looked up before listeners are attached and before their text sizes
        // are set below, or those calls hit null fields.
        creatButton();
        setAllButtonOnClickListener();

        TextView toolbar_title_text_view = (TextView) findViewById(R.id.resetPassword_toolbar_title);
        toolbar_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_toolbar_labelTextSize));

        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_toolbar_buttonTextSize));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_buttonTextSize));

        emailAddress_textView = (TextView) findViewById(R.id.resetPassword_emailAddress_text_view);
        emailAddress_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_labelTextSize));
        emailAddress_editText = (KeyboardEditText) findViewById(R.id.resetPassword_emailAddress_edit_text);
        emailAddress_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_editTextSize));

        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_reset_password_background_image_view);
        // Placeholder and image are the same drawable and fading is off, so the background appears
        // without a transition; fit() waits for the view's measured size and centerCrop fills it,
        // cropping the overflow.
        Picasso.get().load(R.drawable.background_7)
                .placeholder(R.drawable.background_7)
                .fit()
                .centerCrop()
                .noFade()
                .into(mainBackgroundImageView);

        // setupAboutPage fills the panel's text first; the panel is then fetched and hidden by
        // passing true to showAboutPage.
        setupAboutPage();
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.bluetoothScan_linearLayout_about);
        displayAboutPageflag = true;
        showAboutPage(displayAboutPageflag);
        // The two values are joined as text, e.g. 12 and 7 give "127", the same pair the about
        // panel shows after "0x".
        serialNumber = WinderSettingContent.serialNumber + "" + WinderSettingContent.sequenceNumber;

        // Key 0 builds the square dialog and key 1 the wide one; the dialog argument is replaced
        // inside createDialogHelper, so each call yields a fresh Dialog.
        dialog = createDialogHelper(dialog, deviceScreenWidth, 0);
        longDialog = createDialogHelper(dialog, deviceScreenWidth, 1);
    }

    /**
     * Greys out and disables the email label, the email field and the save button, leaving only
     * the back and about buttons usable.
     */
    public void disableUserEmailRelatedStuff() {
        emailAddress_textView.setTextColor(Color.GRAY);
        emailAddress_editText.setEnabled(false);
        emailAddress_editText.setBackgroundColor(Color.GRAY);

        saveButton.setEnabled(false);
        saveButton.setAlpha(0.5f);
    }

    /**
     * true sets the first toolbar symbol and hides the panel while keeping its space in the
     * layout; false sets the other symbol and shows the panel.
     */
    public void showAboutPage(boolean flag) {
        if (flag) {
            aboutButton.setText("\u22EE");
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        } else {
            aboutButton.setText("\u2237");
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the about panel's headings, contact lines and version details, and makes the three
     * contact lines clickable, each delegating to a Utils helper with the application context.
     */
    public void setupAboutPage() {
        TextView heading;
        TextView textView;

        heading = (TextView) findViewById(R.id.textView_email_heading);
        heading.setText("EAMIL:");
        heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView = (TextView) findViewById(R.id.textView_email);
        textView.setText("inquiry@vendor.example");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Utils.sendEmailHelper(getApplicationContext());
                                        }
                                    }
        );


        heading = (TextView) findViewById(R.id.textView_phone_heading);
        heading.setText("CALL:");
        heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView = (TextView) findViewById(R.id.textView_phone);
        textView.setText("+1 555 555 0100");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Utils.makePhoneCallHelper(getApplicationContext());
                                        }
                                    }
        );

        heading = (TextView) findViewById(R.id.textView_website_heading);
        heading.setText("VISIT:");
        heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView = (TextView) findViewById(R.id.textView_website);
        textView.setText("VENDOR.example");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
        textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Utils.openCustomerServiceWebPageHelper(getApplicationContext());
                                        }
                                    }
        );

        textView = (TextView) findViewById(R.id.textView_version);
        textView.setText("APP Ver: 1.2.4");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        textView = (TextView) findViewById(R.id.textView_serial_number);
        // Shows the same joined serial and sequence value that onCreate stores in serialNumber,
        // prefixed with 0x.
        textView.setText("S/N: " + "0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

        textView = (TextView) findViewById(R.id.textView_firmware_version);
        // Reads the static firmware message as it stands when the page is set up; later changes to
        // it are not reflected.
        textView.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
    }

    /**
     * Only looks up the three toolbar buttons and sizes the about button; onCreate sizes the other
     * two.
     */
    public void creatButton() {
        saveButton = (Button) findViewById(R.id.resetPassword_toolbar_save_button);
        backButton = (Button) findViewById(R.id.resetPassword_toolbar_back_button);
        aboutButton = (Button) findViewById(R.id.resetPassword_toolbar_about_button);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.resetPassword_toolbar_buttonTextSize));

    }

    public void setAllButtonOnClickListener() {
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag before calling showAboutPage makes each press alternate
                // between hidden and shown, starting from hidden.
                displayAboutPageflag = !displayAboutPageflag;
                showAboutPage(displayAboutPageflag);
            }
        });

        // Opens a chooser that cannot be cancelled and whose only list item, at index 0, is
        // Confirm; only that choice starts the reset, and Cancel just closes the chooser.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Choose Option");

                final ArrayAdapter arrayAdapter = new ArrayAdapter(ResetPasswordActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Confirm");

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("DEBUG", "which: " + which);
                        if (which == 0) {
                            resetPasswordHelper();
                        }
                    }
                });


                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
            }
        });


        // Returns RESULT_CANCELED with an empty intent, so the caller gets no updated settings.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Hides the back button for the whole check so the activity cannot be left mid-request. Every
     * outcome restores it: dismissing the invalid-email alert, a false callback, or the success
     * timer after finishing.
     */
    public void resetPasswordHelper() {
        final String emailAddress = emailAddress_editText.getText().toString();
        backButton.setVisibility(View.GONE);

        // The local format check runs first, so a malformed address never reaches the remote
        // lookups.
        if (!Utils.validateBasicEmailAddress(emailAddress)) {
            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("");
            builder.setMessage("Invalid Email Address!");
            builder.setPositiveButton(android.R.string.ok, null);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    backButton.setVisibility(View.VISIBLE);
                }
            });

            builder.show();
        } else {
            // Runs once per checkUser call with its final verdict; only true leads to the reset.
            final checkUser_CallBack callBack = new checkUser_CallBack() {
                @Override
                public void onCallback(boolean flag) {
                    if (flag) {
                        // Shown immediately; the runnable below dismisses it after C_Dismiss_Time.
                        displayDialog(longDialog, "Your passcode reset to 0000");
                        // Clears the stored failed-login count and restricted time together with
                        // the passcode reset.
                        Utils.saveIncorrectLogin(getApplicationContext(), 0); // reset the counter
                        Utils.saveRestrictedTime(getApplicationContext(), 0);

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Both dialogs are closed even though only longDialog was shown,
                                // so neither outlives the finishing activity.
                                dialog.hide();
                                longDialog.hide();
                                dialog.dismiss();
                                longDialog.dismiss();

                                // The settings are written only after the delay, then returned
                                // with RESULT_OK under the same "userSetting" key they arrived
                                // with.
                                userSetting.passcode = 0000;
                                userSetting.password = 000000;
                                userSetting.loginState = 2;
                                userSetting.registration = 1;

                                Intent intent = new Intent();
                                intent.putExtra("userSetting", userSetting);
                                setResult(RESULT_OK, intent);

                                finish();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        }, C_Dismiss_Time);
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            };

            // Passes the fixed password constant, not anything typed; the result arrives later
            // through callBack, not as a return value.
            checkUser(emailAddress, password, callBack);

        }
    }


    /**
     * Receives the single outcome of checkUser: true only when the account signs in, is verified
     * and is matched with serialNumber.
     */
    public interface checkUser_CallBack {
        void onCallback(boolean flag);
    }

    /**
     * Chains three asynchronous steps, each started from the previous callback: sign-in, then
     * email verification, then a search for the email together with serialNumber. Every branch
     * calls callBack exactly once. Alerts appear for an unregistered email, an unverified email
     * and an unmatched user, while the other failure states report false silently.
     */
    public void checkUser(final String emailAddress, final String password, final checkUser_CallBack callBack) {
        // check the user info
        final Activity activity = this;
        FirebaseUtils.signInUser(this, emailAddress, password, new FirebaseUtils.signInUser_Callback() {
            @Override
            public void onCallback(final boolean isUserExisted) {
                if (isUserExisted) {
                    Log.d("DEBUG", "[signInUser] successed");
                    Log.d("DEBUG","");

                    FirebaseUtils.isUserEmailVerified(new FirebaseUtils.isUserEmailVerified_Callback() {
                        @Override
                        public void onCallback(int mState) {
                            // 2 means verified and 1 not verified; any other state is treated as
                            // no such user and fails without an alert.
                            if (mState == 2) {
                                Log.d("DEBUG", "[signInUser] Email Verified");

                                FirebaseUtils.searchValidedUser(activity, emailAddress, serialNumber, new FirebaseUtils.searchValidedUser_Callback() {
                                    @Override
                                    public void onCallback(int isValidedUser) {
                                        // Only 2 counts as a match; -1 fails silently, and any
                                        // other value shows an alert before failing.
                                        if (isValidedUser == 2) {
                                            Log.d("DEBUG", "Valided user");
                                            callBack.onCallback(true);
                                        } else if (isValidedUser == -1) {
                                            Log.d("DEBUG", "Process not done");

                                            callBack.onCallback(false);
                                        } else {
                                            Log.d("DEBUG", "Not a valided user");


                                            android.app.AlertDialog.Builder builder;
                                            builder = new android.app.AlertDialog.Builder(activity);
                                            builder.setCancelable(false);
                                            builder.setTitle("");
                                            builder.setMessage("Invalid Email Address!");
                                            builder.setPositiveButton(android.R.string.ok, null);
                                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                }
                                            });
                                            builder.show();



                                            callBack.onCallback(false);
                                        }
                                    }
                                });


                            } else if (mState == 1){
                                Log.d("DEBUG", "[signInUser] Email Not Verified!");
                                android.app.AlertDialog.Builder builder;
                                builder = new android.app.AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setTitle("");
                                builder.setMessage("Email Address Not Verified!");
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                                builder.show();

                                callBack.onCallback(false);
                            } else {
                                Log.d("DEBUG", "[signInUser] Not such user");

                                callBack.onCallback(false);
                            }
                        }
                    });
                } else {
                    Log.d("DEBUG", "[signInUser] failed. No such user");
                    android.app.AlertDialog.Builder builder;
                    builder = new android.app.AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setTitle("");
                    builder.setMessage("Email Address Not Registered!");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();

                    callBack.onCallback(false);
                }
            }
        });
    }


        /**
         * Builds a dialog with createDialog and sizes its dialog_ll container from the screen
         * width. Key 0 gives a square, key 1 gives a wide box of the same height, and any other
         * key leaves both sizes at 0. The incoming dialog parameter is ignored because it is
         * reassigned at once.
         */
        public Dialog createDialogHelper(Dialog dialog, int deviceScreenWidth, int key) {
        dialog = createDialog(ResetPasswordActivity.this, R.style.Dialog);

        View ll = dialog.findViewById(R.id.dialog_ll);
        ViewGroup.LayoutParams lllp = ll.getLayoutParams();

        int height = 0, width = 0;


        switch (key) {
            case 0:// small dialog
                // Example: with a 1080 px screen and Global.displayDensity 3, matching the display
                // density, 1080/(4*3) = 90 dip, which applyDimension scales back to 270 px, a
                // quarter of the width.
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());
                break;
            case 1:// long dialog
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (4 * Global.displayDensity), getResources().getDisplayMetrics());
                // Same height as the small dialog, but the width divides by 1, so in the same
                // example 1080/3 = 360 dip gives 1080 px, the full screen width.
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deviceScreenWidth / (1 * Global.displayDensity), getResources().getDisplayMetrics());
                break;
        }

        lllp.height = height;
        lllp.width = width;
        ll.setLayoutParams(lllp);
        // Kept hidden and not cancelable, so it appears only through displayDialog and only code
        // can close it.
        dialog.hide();
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * The dialog must come from createDialog so that its layout contains textView_1; the message
     * and text size are reset on every call before show().
     */
    public void displayDialog(Dialog dialog, String msg) {
        TextView textView;
        textView = (TextView) dialog.findViewById(R.id.textView_1);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.forgotPassword2_dialog_textSize));
        dialog.show();
    }

    /**
     * The transparent window background removes the default dialog frame, so only
     * R.layout.dialog's own drawing is visible; that layout must hold the dialog_ll and textView_1
     * views the other helpers look up.
     */
    public static Dialog createDialog(Context context, int theme) {
        Dialog dialog = new Dialog(context, theme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);

        return dialog;
    }

}
