/*
 * Lists every image on external storage in a grid of square thumbnails and, when one is tapped,
 * opens the cropper activity for that image. A successful crop makes this activity return OK to
 * its own caller. onCreate first checks read access; media IDs are collected only if access is
 * already held, otherwise the grid starts empty and a later grant recreates the activity so the
 * query runs again. The ID list is handed to the adapter by reference, so grid positions index the
 * same list for thumbnails and for taps. A toolbar back button returns a canceled result, and an
 * about button toggles an overlay with contact, version and device details.
 */
package com.evdalio.wolf1834;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class AppBackgroundImageActivity extends AppCompatActivity {
    ImageView mainBackgroundImageView;

    GridView gridView;
    AppBackgroundImageActivityImageAdapter imageAdapter;

    Button backButton;
    Button aboutButton;

    // About Page stuff
    private LinearLayout linearLayout_aboutPage;
    /**
     * Follows showAboutPage's convention: true means the panel is hidden, false means it is shown.
     */
    boolean displayAboutPageflag = false;


    /**
     * Media store IDs in cursor order; position n in the grid shows and opens imageID.get(n).
     */
    ArrayList<Integer> imageID;

    /******************* permission *******************/
            boolean readExternalStorageGranted = false;
        /* request code for the read permission */
            private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

        /* request permission method */
            private void showPhoneStatePermission(){

                // Already held sets the flag at once; otherwise the rationale dialog or the system
                // prompt is shown, and the answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                    }else {
                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }

                }else
                {
                    // Set synchronously so the query in onCreate runs in the same pass.
                    readExternalStorageGranted = true;
                }


            }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch(requestCode){
                case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:

                    // Empty results mean the request was interrupted. A grant recreates the screen,
                    // so onCreate runs the query again and the grid lists the images.
                    if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        readExternalStorageGranted = true;
                        recreate();
                    }
                    break;
            }
        }

        private void showExplanation(String title, String message, final String permission, final int permissionRequestCode){

            // Only the OK button triggers the request; dismissing the dialog leaves the grid
            // empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission(permission, permissionRequestCode);
                        }
                    });
            builder.create().show();

        }

        private void requestPermission(String permission, int permissionRequestCode){
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
        }
    /******************* END OF permission *******************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_background_image);

        // A new list on every onCreate means the recreate after a grant starts empty instead of
        // appending duplicate IDs.
        imageID = new ArrayList<>();

        final ContentResolver resolver = getApplicationContext().getContentResolver();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };

        showPhoneStatePermission();
        if (readExternalStorageGranted == true) {
            // Null selection and sort order return every external image in the provider's default
            // order.
            final Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,// Which columns to return
                    null,              // Return all rows
                    null,
                    null);            // Use the default sort order

            Log.d("DEBUG", "columns: = " + Arrays.toString(projection));
            Log.d("DEBUG", "cursor.getCount():\t" + cursor.getCount());

            while (cursor.moveToNext()) {
                Log.d("DEBUG", "id:\t" + cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

                long id_temp = -1;
                // The _ID column is read with getInt and narrowed back to int for the Integer
                // list.
                id_temp = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                imageID.add((int) id_temp);
                Log.d("DEBUG", "imageID:\t" + imageID);

            }
        }

        gridView = (GridView) findViewById(R.id.app_background_image_grid_view);

        //Set properties
        imageAdapter = new AppBackgroundImageActivityImageAdapter(this, Utils.getScreenWidth());
        // The list must be set before setAdapter, because getCount dereferences it as soon as the
        // grid asks for its size.
        imageAdapter.setImageIDArrayList(imageID);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Log.d("DEBUG", "Clicked position = " + position);
                // Only the position is passed on; onItemClickHelper maps it to a media ID through
                // imageID.
                onItemClickHelper(position);
            }
        });




        // Must run before the listeners, the text-size calls and showAboutPage, all of which
        // dereference the button fields.
        createButton();
        setAllButtonOnClickListener();


        /******************  labels  ******************/
        TextView tempTextView = findViewById(R.id.appBackgroundImage_toolbar_title);
        tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.appBackgroundImage_toolbar_labelTextSize));

        /******************  buttons  ******************/
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.appBackgroundImage_toolbar_buttonTextSize));
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.appBackgroundImage_toolbar_buttonTextSize));


        // setup main background image
        mainBackgroundImageView = (ImageView) findViewById(R.id.activity_app_background_image_background_image_view);
        // Using the same drawable as placeholder, with noFade, makes the background appear without
        // a visible transition.
        Picasso.get().load(R.drawable.background_7).placeholder(R.drawable.background_7)
                .fit().centerCrop().noFade().into(mainBackgroundImageView);

        // setup about page
        setupAboutPage();
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.appBackgroundImage_linearLayout_about);
        displayAboutPageflag = true;// start with the about page hidden
        // Starting hidden means the first tap on aboutButton flips the flag to false and shows the
        // panel.
        showAboutPage(displayAboutPageflag);
    }

    /************************************** about page stuff **********************************************************/
        public void showAboutPage(boolean showAboutPageflag) {
        /* activity's function to
        * hide (true) or show (false) the pop up page
        * */
            if (showAboutPageflag) {
                // remove the about page
                aboutButton.setText("\u22EE");// : vertical ellipsis

                // INVISIBLE keeps the panel's layout space, so the surrounding views do not shift
                // when it is toggled.
                linearLayout_aboutPage.setVisibility(View.INVISIBLE);
            } else {
                // show the about page
                aboutButton.setText("\u2237");// proportion sign
                linearLayout_aboutPage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Needs setContentView to have run, since it looks up every view by ID; each clickable
         * value hands the application context to a Utils helper.
         */
        public void setupAboutPage() {
        /* method to call when activity is started
         * set up all the texts in the pop up page
         * */

            // email
            TextView tempTextView_email_heading = (TextView) findViewById(R.id.textView_email_heading);
            tempTextView_email_heading.setText("EAMIL:");
            tempTextView_email_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

            TextView tempTextView = (TextView) findViewById(R.id.textView_email);
            tempTextView.setText("inquiry@winder-support.example");
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
            tempTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendEmailHelper(getApplicationContext());
                }
            });

            // phone
            TextView tempTextView_phone_heading = (TextView) findViewById(R.id.textView_phone_heading);
            tempTextView_phone_heading.setText("CALL:");
            tempTextView_phone_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

            tempTextView = (TextView) findViewById(R.id.textView_phone);
            tempTextView.setText("+1 555 010 0123");
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
            tempTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.makePhoneCallHelper(getApplicationContext());
                }
            });

            // website
            TextView tempTextView_website_heading = (TextView) findViewById(R.id.textView_website_heading);
            tempTextView_website_heading.setText("VISIT:");
            tempTextView_website_heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

            tempTextView = (TextView) findViewById(R.id.textView_website);
            tempTextView.setText("WINDER-SUPPORT.example");
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));
            tempTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openCustomerServiceWebPageHelper(getApplicationContext());
                }
            });


            // app ver
            tempTextView = (TextView) findViewById(R.id.textView_version);
            tempTextView.setText("APP Ver: 1.2.4");
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

            // s/n #
            tempTextView = (TextView) findViewById(R.id.textView_serial_number);
            // The two fields are joined as strings with no separator; values "AB" and "12" would
            // show "S/N: 0xAB12".
            tempTextView.setText("S/N: 0x" + WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber);
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));

            // firmware ver
            tempTextView = (TextView) findViewById(R.id.textView_firmware_version);
            tempTextView.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize));




        }

    /************************************** end of about page stuff **********************************************************/

    public void createButton(){
        backButton = (Button) findViewById(R.id.appBackgroundImage_toolbar_back_button);
        aboutButton = (Button) findViewById(R.id.appBackgroundImage_toolbar_about_button);
    }


    public void setAllButtonOnClickListener(){
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Click about button will bring up the about page
                 * But if the about page is alerady up, hide it
                 * toggle */

                // toggle
                displayAboutPageflag = ! displayAboutPageflag;

                showAboutPage(displayAboutPageflag);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // return to the caller with a canceled result

                Intent i = new Intent();
                // The caller receives RESULT_CANCELED with an empty intent.
                setResult(RESULT_CANCELED, i);


                finish();
            }
        });
    }

    /**
     * Builds the content URI from the media ID at the tapped position and starts the cropper for a
     * result. The "imageID" extra carries the grid position, not the media ID: position 3 holding
     * ID 512 sends "3" alongside a URI ending in 512.
     */
    public void onItemClickHelper(int position){
        Log.d("DEBUG","[AppBackgroundImageActivity]position: " + position);

        Intent i = new Intent(getApplicationContext(), AppBackgroundImageCropperActivity.class);
        final Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID.get(position)));
        Log.d("DEBUG", "[AppBackgroundImageActivity]imageUri: " + imgUri.toString());
        i.putExtra("imageID", "" + position);
        i.putExtra("imageUri", imgUri.toString());
        // The same value is declared again in onActivityResult; both must stay equal or the
        // cropper's result is ignored.
        int C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity = 19;
        startActivityForResult(i, C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity);// there is a return
    }

    @Override
    protected void onPause() {
        super.onPause();
        // do nothing and stay
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity = 19;

        if (requestCode == C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d("Debug", "C_requestCode_AppBackgroundImageActivity_To_AppBackgroundImageCropperActivity");


                // ignore the returned intent and
                // pass an OK result on to the caller

                Intent returnIntent = new Intent();

                // Both branches set the same OK result, so the caller sees the same outcome
                // whatever isSingleMaster holds.
                if (WinderSettingContent.isSingleMaster == true) {

                    setResult(Activity.RESULT_OK,returnIntent);


                } else {

                    setResult(Activity.RESULT_OK,returnIntent);

                }

                // Finishing right after setResult delivers OK to this activity's caller, so a
                // successful crop also closes the grid.
                finish();
            }

            // A canceled crop only logs, and the grid stays open for another choice.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DEBUG", "testing");
            }
        }

    }
}
