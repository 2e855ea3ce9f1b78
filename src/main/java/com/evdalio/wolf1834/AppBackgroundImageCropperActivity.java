/*
 * Lets the user zoom and pan a picked photo in a PhotoView, then saves it as the app's custom
 * background or deletes the stored background, and returns a result to the caller. onCreate reads
 * the image URI from the launching intent, looks up the buttons before wiring their listeners, and
 * loads the photo with Picasso, scaled to fit and rotated by the orientation found for the file's
 * path. The save handler rebuilds the view's image matrix from its current display rectangle,
 * stores the view through Utils, writes a blurred and darkened copy, and raises both invalidate
 * flags in CustomBackgroundImage. Reset deletes the stored image and raises the same flags.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AppBackgroundImageCropperActivity extends AppCompatActivity {

    Uri imageUri;
    Button backButton ;
    Button aboutButton ;
    Button resetButton ;
    Button saveButton ;
    PhotoView photoView;
    String imageID;
    private LinearLayout linearLayout_aboutPage;
    /**
     * True means the about panel is hidden, because showAboutPage(true) makes it INVISIBLE.
     * onCreate sets it to true, so the panel starts hidden, and each tap on the about button flips
     * it.
     */
    boolean displayAboutPageflag = false;

    Handler handler = new Handler();
    final int C_DELAY_RETURN_TO_SingleWinderControlActivity = 10_000;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_background_image_cropper);

        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]onCreate");


        // Both extras are read by key. imageUri must be present, since Uri.parse throws on a null
        // string; imageID is only logged here.
        imageID = this.getIntent().getExtras().getString("imageID");
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]imageID:\t" + imageID);

        String imageUriString = this.getIntent().getExtras().getString("imageUri") ;
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]imageUriString:\t" + imageUriString);
        imageUri = Uri.parse(imageUriString);
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]imageUri:\t" + imageUri);

        // createButton has to run first, because the listener setup and the text-size calls below
        // dereference the four button fields it assigns.
        createButton();
        setAllButtonOnClickListener();

        photoView = (PhotoView) AppBackgroundImageCropperActivity.this.findViewById(R.id.app_background_image_cropper_activity_photo_view);
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]photoView.getMediumScale():\t" + photoView.getMediumScale());
        // Zoom is held between 1x and 10x of PhotoView's base fit.
        photoView.setMinimumScale(1);
        photoView.setMaximumScale(10);

        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]imageUri:\t" + imageUri.toString());
        // The path from Utils is used to look up the photo's orientation, and that result goes to
        // Picasso's rotate so the shown image matches how the photo was stored.
        String imageRealPath = Utils.getRealPathFromUri(getApplicationContext(), imageUri);
        String realPath2BackgroundImage = Environment.getExternalStorageDirectory().getAbsolutePath() + imageRealPath;
        int orientationCompensation = Utils.getCameraPhotoOrientation(imageRealPath);

        // fit() makes Picasso wait until the view is measured and resize the image to its bounds,
        // and centerInside keeps the whole image visible. Loading is asynchronous, so the matrix
        // logged below need not yet reflect the loaded image.
        Picasso.get().load(imageUri).fit().centerInside().rotate(orientationCompensation).into(photoView);

        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]photoView.getMeasuredWidth():\t" + photoView.getMeasuredWidth());
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]photoView.getMeasuredHeight():\t" + photoView.getMeasuredHeight());
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]photoView.getWidth():\t" + photoView.getWidth());
        Log.d("DEBUG", "[AppBackgroundImageCropperActivity]photoView.getHeight():\t" + photoView.getHeight());

        Matrix theSourceMatrix = photoView.getImageMatrix();
        float[] sourceValues = new float[9];
        theSourceMatrix.getValues(sourceValues);
        for (int i = 0; i < sourceValues.length; i++) {
            Log.d("DEBUG", "[AppBackgroundImageCropperActivity]source values[" + i + "]:\t" + sourceValues[i]);
        }

        ((TextView) findViewById(R.id.appBackgroundImageCropper_toolbar_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.appBackgroundImageCropper_toolbar_labelTextSize)) ;
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,this.getResources().getDimension(R.dimen.appBackgroundImageCropper_toolbar_buttonTextSize)) ;
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,this.getResources().getDimension(R.dimen.appBackgroundImageCropper_toolbar_buttonTextSize)) ;
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,this.getResources().getDimension(R.dimen.appBackgroundImageCropper_buttonTextSize)) ;
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,this.getResources().getDimension(R.dimen.appBackgroundImageCropper_buttonTextSize)) ;

        // setupAboutPage and the layout lookup must both come before showAboutPage, which
        // dereferences linearLayout_aboutPage and aboutButton.
        setupAboutPage() ;
        linearLayout_aboutPage = (LinearLayout) findViewById(R.id.appBackgroundImageCropper_linearLayout_about);
        displayAboutPageflag = true ;
        showAboutPage(displayAboutPageflag) ;

    }

    /**
     * After this the field stays null until onResume looks the view up again.
     */
    protected void onPause() {
        // The view reference is dropped and a collection requested on every pause. onResume
        // assigns it again, so the save handler, which runs on taps while the activity is in
        // front, finds it set.
        super.onPause();
        if (photoView != null) {
            photoView = null ;
        }
        System.gc();

    }

    protected void onResume() {
        super.onResume();
        photoView = (PhotoView) AppBackgroundImageCropperActivity.this.findViewById(R.id.app_background_image_cropper_activity_photo_view);
    }

    /**
     * Passing true hides the panel and passing false shows it. INVISIBLE still takes layout space.
     * The button's glyph switches along with the panel.
     */
    public void showAboutPage(boolean display) {
        if (display) {
            aboutButton.setText("\u22EE") ;
            linearLayout_aboutPage.setVisibility(View.INVISIBLE);
        }
        else {
            aboutButton.setText("\u2237") ;
            linearLayout_aboutPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the about panel's labels and gives each the same dimension-based text size. The email,
     * phone and website rows pass taps on to Utils helpers with the application context.
     */
    public void setupAboutPage() {
        /*
         *-------------Text view about email-----------------------------------
         */
        TextView textViewEmailHeading = (TextView) findViewById(R.id.textView_email_heading);
        textViewEmailHeading.setText("EAMIL:");
        textViewEmailHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;

        TextView textViewEmail = (TextView) findViewById(R.id.textView_email);
        textViewEmail.setText("inquiry@example.com");
        textViewEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;
        textViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmailHelper(getApplicationContext());
            }
        });

        /*
         *-------------Text view about phone-----------------------------------
         */
        TextView textViewPhoneHeading = (TextView) findViewById(R.id.textView_phone_heading);
        textViewPhoneHeading.setText("CALL:");
        textViewPhoneHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;

        TextView textViewPhone = (TextView) findViewById(R.id.textView_phone);
        textViewPhone.setText("+1 555 010 0000");
        textViewPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;
        textViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makePhoneCallHelper(getApplicationContext());
            }
        });

        /*
         *-------------Text view about website-----------------------------------
         */
        TextView textViewWebsiteHeading = (TextView) findViewById(R.id.textView_website_heading);
        textViewWebsiteHeading.setText("VISIT:");
        textViewWebsiteHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;

        TextView textViewWebsite = (TextView) findViewById(R.id.textView_website);
        textViewWebsite.setText("SHOP.example");
        textViewWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;
        textViewWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCustomerServiceWebPageHelper(getApplicationContext());
            }
        });

        /*
         *-------------Text view about version-----------------------------------
         */
        TextView textViewVersion = (TextView) findViewById(R.id.textView_version);
        textViewVersion.setText("APP Ver: 1.2.4");
        textViewVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;



        /*
         *-------------Text view about serial number-----------------------------------
         */
        TextView textViewSerialNumber = (TextView) findViewById(R.id.textView_serial_number);
        // The serial text is the prefix followed by the string forms of two static fields of
        // WinderSettingContent, joined with no separator.
        textViewSerialNumber.setText("S/N: 0x"+ WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber );
        textViewSerialNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;

        /*
         *-------------Text view about firmware version-----------------------------------
         */
        TextView textViewFirmwareVersion = (TextView) findViewById(R.id.textView_firmware_version);
        // The firmware value is read once, when the panel is built in onCreate, so later changes
        // to that static field are not shown until the activity is created again.
        textViewFirmwareVersion.setText("FMW Ver: " + WinderMessage.firmwareVersion_Message);
        textViewFirmwareVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getDimension(R.dimen.bluetoothScan_about_labelTextSize)) ;
    }

    /**
     * Only looks the buttons up. It must run after setContentView and before any method that uses
     * the four fields.
     */
    public void createButton() {

        backButton = (Button) AppBackgroundImageCropperActivity.this.findViewById(R.id.appBackgroundImageCropper_toolbar_back_button);
        aboutButton = (Button) AppBackgroundImageCropperActivity.this.findViewById(R.id.appBackgroundImageCropper_toolbar_about_button);
        saveButton = (Button) AppBackgroundImageCropperActivity.this.findViewById(R.id.appBackgroundImageCroper_save_button);
        resetButton = (Button) AppBackgroundImageCropperActivity.this.findViewById(R.id.appBackgroundImageCroper_reset_button);
    }

    public void setAllButtonOnClickListener() {

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                displayAboutPageflag = !displayAboutPageflag ;
                showAboutPage(displayAboutPageflag) ;
            }
        });


        // Back button to exit the activity
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back finishes with RESULT_CANCELED and an empty intent, so the caller can tell
                // it apart from save and reset, which both return RESULT_OK.
                Intent returnIntent = new Intent();
                AppBackgroundImageCropperActivity.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                AppBackgroundImageCropperActivity.this.finish();
            }
        });

        // Save button to store the cropped image
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This is the matrix currently mapping the drawable onto the view. Its scale and
                // translation entries drive the rebuild below.
                Matrix theImageMatrix = photoView.getImageMatrix();
                float[] values = new float[9];
                theImageMatrix.getValues(values);

                for (int i = 0; i < values.length; i++) {
                    Log.d("DEBUG", "[AppBackgroundImageCropperActivity]values[" + i + "]:\t" + values[i]);
                }

                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Scale X:\t" + values[Matrix.MSCALE_X]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Scale Y:\t" + values[Matrix.MSCALE_Y]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Transform X:\t" + values[Matrix.MTRANS_X]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Transform Y:\t" + values[Matrix.MTRANS_Y]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Skew X:\t" + values[Matrix.MSKEW_X]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Skew Y:\t" + values[Matrix.MSKEW_Y]);

                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Perspective 0:\t" + values[Matrix.MPERSP_0]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Perspective 1:\t" + values[Matrix.MPERSP_1]);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Perspective 2:\t" + values[Matrix.MPERSP_2]);


                // The display rect is the drawable's bounds after that matrix. When it is null,
                // the handler returns without saving, setting a result or finishing.
                RectF theRect = photoView.getDisplayRect();
                if (theRect == null) {
                    return;
                }

                float left = theRect.left;
                float right = theRect.right;
                float top = theRect.top;
                float bottom = theRect.bottom;

                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]theRect.left:\t" + theRect.left);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]theRect.right:\t" + theRect.right);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]theRect.top:\t" + theRect.top);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]theRect.bottom:\t" + theRect.bottom);


                float scaleX = values[Matrix.MSCALE_X];    // Scale X
                float scaleY = values[Matrix.MSCALE_Y];    // Scale Y
                float transX = values[Matrix.MTRANS_X];    // Translation X
                float transY = values[Matrix.MTRANS_Y];    // Translation Y

                float zoomedWidth = right - left;
                float zoomedHeight = bottom - top;

                // Dividing the on-screen size by the matrix scale gives back the drawable's
                // unscaled size. For example, a rect 1080 wide at scaleX 0.5 gives oriWidth 2160.
                float oriWidth = zoomedWidth / scaleX;
                float oriHeight = zoomedHeight / scaleY;

                float transFormScale = 1 ;
                boolean isLandscape = false ;
                // A wider-than-tall image is scaled so its height equals the view height;
                // otherwise its width is scaled to equal the view width. Example: a rect from 0 to
                // 1080 across and 600 to 1320 down, at scale 0.5, gives an unscaled size of
                // 2160x1440. With a view 1920 high, the scale is 1920/1440 ≈ 1.333.
                if (zoomedWidth > zoomedHeight) {

                    isLandscape = true ;
                    transFormScale = photoView.getHeight() / oriHeight;
                }
                else {
                    transFormScale = photoView.getWidth() / oriWidth ;
                }

                // keep the image centred on the current display rectangle
                float transfromTransX =  left + (zoomedWidth)/2  - oriWidth*transFormScale/2  ;
                // The translations put the rescaled image's centre on the current rect's centre.
                // In the example, transX = 0 + 540 - 2160*1.333/2 = -900 and transY = 600 + 360 -
                // 1440*1.333/2 = 0. The 2880x1920 image then fills the view's height and runs past
                // both sides.
                float transfromTransY =  top + (zoomedHeight)/2 - oriHeight*transFormScale/2  ;

                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]zoomedWidth:\t" + zoomedWidth);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]zoomedHeight:\t" + zoomedHeight);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]isLandscape:\t" + isLandscape);


                // Both comparisons are strict, so a side exactly equal to the view's size takes
                // the rescaling branch. The first branch sets back the same matrix it read, which
                // leaves the image where the user put it.
                if ((zoomedWidth > photoView.getWidth()) && (zoomedHeight > photoView.getHeight()))
                {      // the image already covers the view: keep the current matrix
                    photoView.setImageMatrix(theImageMatrix);
                }
                else {      // scale the image so that it fills the view
                    // The new matrix is only a uniform scale plus a translation. Both scales share
                    // transFormScale, so the aspect ratio is kept. The skews and the first two
                    // perspective terms are zero, and the last is 1, so points map with no
                    // projective divide.
                    Matrix theMatrix = new Matrix();
                    float[] newMatrixValues=new float[9];
                    newMatrixValues[Matrix.MSCALE_X] = transFormScale ; // update scale X
                    newMatrixValues[Matrix.MSCALE_Y] = transFormScale ;    // update scale Y
                    newMatrixValues[Matrix.MTRANS_X] = transfromTransX;    // update translation X
                    newMatrixValues[Matrix.MTRANS_Y] = transfromTransY;    // update translation Y
                    newMatrixValues[Matrix.MSKEW_X] = 0;    // update skew X
                    newMatrixValues[Matrix.MSKEW_Y] = 0 ;    // update skew Y
                    newMatrixValues[Matrix.MPERSP_0] = 0;    // update perspective 0
                    newMatrixValues[Matrix.MPERSP_1] = 0;    // update perspective 1
                    newMatrixValues[Matrix.MPERSP_2] = 1;    // update perspective 2

                    theMatrix.setValues(newMatrixValues);
                    photoView.setImageMatrix(theMatrix);
                }

                // The view is handed to Utils after the matrix change. The returned directory is
                // then used to reopen profile.jpeg, so the blur step expects Utils to have written
                // that file name there.
                String directory = Utils.saveToInternalStorage(getApplicationContext(), photoView);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]dirPath:\t" + directory);
                Log.d("DEBUG", "[AppBackgroundImageCropperActivity]Done");

                //---------------------- store a blurred, darkened copy of the saved image -----------------
                try {
                    File file3 = new File(directory, "profile" + ".jpeg");
                    // The decoded bitmap is passed to Utils.blur with 25, then copied as a mutable
                    // ARGB_8888 bitmap before it is darkened and stored. Only
                    // FileNotFoundException is caught: if the file is missing, the trace is
                    // printed and the handler still raises the flags and returns RESULT_OK.
                    Bitmap bitmapFromPath = BitmapFactory.decodeStream(new FileInputStream(file3));
                    bitmapFromPath = Utils.blur(bitmapFromPath, 25, getApplicationContext()) ;
                    Bitmap rgbBitmap = bitmapFromPath.copy(Bitmap.Config.ARGB_8888, true);
                    // darken the blurred bitmap
                    Bitmap overlayBitmap = Utils.darkenBitMap(rgbBitmap);
                    Utils.saveBitmapToInternalStorage(getApplicationContext(), overlayBitmap);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Both flags are static fields of CustomBackgroundImage. Save and reset both raise
                // them, and this activity never clears them.
                CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = true ;
                CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = true ;


                Intent returnIntent = new Intent();
                AppBackgroundImageCropperActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                AppBackgroundImageCropperActivity.this.finish();

            }
        });

        // reset button to delete the bitmap in the internal storage
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Reset reports RESULT_OK just as save does, so a caller cannot tell the two apart
                // from the result code alone.
                Utils.deleteImageFromStorage(getApplicationContext());

                CustomBackgroundImage.customBackgroundImage_multiWinderControlPage__PicassoNeedInvalidate = true ;
                CustomBackgroundImage.customBackgroundImage_singleWinderControlPage__PicassoNeedInvalidate = true ;

                Intent returnIntent = new Intent();
                AppBackgroundImageCropperActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                AppBackgroundImageCropperActivity.this.finish();

            }
        });
    }



}
