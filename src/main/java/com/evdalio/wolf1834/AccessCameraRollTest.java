/*
 * Shows a zoomable photo view holding a bundled drawable, checks read access to external storage,
 * and when access is already held queries the media store for all images and loads the last row's
 * image into the view with Picasso. onCreate calls showPhoneStatePermission and reads the flag it
 * sets right away. When access is not yet held, the request, which may follow a rationale dialog,
 * is answered in onRequestPermissionsResult. A grant there sets the flag and recreates the
 * activity, so onCreate runs the query again. A separate activity result with request code 1 loads
 * the returned data URI into the same view.
 */
package com.evdalio.wolf1834;

import android.Manifest;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class AccessCameraRollTest extends AppCompatActivity {
    ImageView imageView;
    PhotoView photoView;

    /**
     * True only after showPhoneStatePermission finds the permission held or a grant arrives;
     * onCreate reads it directly after the check, so a fresh grant only takes effect through the
     * recreate.
     */
    boolean readExternalStorageGranted = false;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * answer.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results and permission results arrive through different callbacks, so this code
        // 1 does not clash with the permission request code of the same value.
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                Log.d("DEBUG","RESULT OK");
                Log.d("DEBUG","DATA: " +  data.toString());
                Log.d("DEBUG","result uri: " + Utils.getRealPathFromUri(getApplicationContext(),data.getData())) ;
                // Loads asynchronously and replaces the drawable set in onCreate.
                Picasso.get().load(data.getData()).into(photoView);

            }

            if(resultCode == RESULT_CANCELED)
            {
                Log.d("DEBUG","RESULT CANCELED");
            }
        }
    }




    private void showPhoneStatePermission(){

        // Three outcomes: already granted sets the flag, a needed rationale goes through the
        // dialog first, otherwise the system prompt is shown directly.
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
            // Setting the flag synchronously lets onCreate query in the same pass without waiting
            // for a callback.
            Toast.makeText(this, "Permission (already) Granted!", Toast.LENGTH_SHORT).show();
            readExternalStorageGranted = true;
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:


                // An empty result array, which the platform sends when the request is interrupted,
                // falls into the denied branch.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                    readExternalStorageGranted = true;
                    recreate();     // onCreate queries again, now with the permission
                }else{
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only the OK button starts the permission request; closing the dialog any other way requests
     * nothing.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode){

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


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_camera_roll_test);

        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setImageResource(R.drawable.background_3);


        // Sentinel meaning no image found; it stays -1 without the permission or when the query
        // returns no rows.
        long imageID = -1;
        final ContentResolver resolver = getApplicationContext().getContentResolver();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };

        showPhoneStatePermission();

        if(readExternalStorageGranted == true) {

            // Null selection, arguments and sort order return every external image in the
            // provider's default order.
            final Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,// Which columns to return
                    null,              // Return all rows
                    null,
                    null);            // Use the default sort order


            Log.d("DEBUG", "columns: = " + Arrays.toString(projection));
            Log.d("DEBUG", "cursor.getCount():\t" + cursor.getCount());
            // Each row overwrites imageID, so after the loop it holds the last row's ID; rows with
            // IDs 12, 40 and 7 leave 7.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Log.d("DEBUG", "id:\t" + id);
                imageID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Log.d("DEBUG", "imageID:\t" + imageID);
            }
        }

        // show the last image found, if any
        if(imageID != -1) {
            // The media ID is appended as the final path segment of the external images content
            // URI, so ID 7 yields a URI ending in /7.
            final Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
            // fit() waits until the view is measured, then centerInside scales the whole image to
            // fit inside the view's bounds.
            Picasso.get().load(imgUri).fit().centerInside().into(photoView);
        }


    }
}
