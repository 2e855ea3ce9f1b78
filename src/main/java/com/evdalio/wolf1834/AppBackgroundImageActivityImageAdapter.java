/*
 * Fills GridView cells with square thumbnails, each sized to the screen width divided by the
 * column count from an integer resource. The image for a position is loaded by Picasso from the
 * media store URI built from the ID at that position, and it is rotated by the orientation Utils
 * reports for the file's path. The owning activity supplies the ID list after construction, and
 * the list must be set before the grid calls getCount or getView.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter showing media store images, looked up by ID,
 * as square thumbnails.
 */
public class AppBackgroundImageActivityImageAdapter extends BaseAdapter{
    private static final float C_Alpha = 0.5f;
    private static final float C_Alpha_1 = 1.0f;

    private Context context;
    private int currentIconIdx;
    private int screenWidth;


    private ArrayList<Integer> imageID;


    public void setCurrentIconIdx(int i) {
        this.currentIconIdx = i;
    }

    public int getCurrentIconIdx() {
        return currentIconIdx;
    }


    /**
     * Stores the caller's list reference, so later changes to that list show up in the next
     * getCount and getView calls.
     */
    public void setImageIDArrayList(ArrayList<Integer> _imageID) {
        this.imageID = _imageID;
    }

    public AppBackgroundImageActivityImageAdapter(Context context, int width) {
        this.context = context;
        this.screenWidth = width;
    }

    public View getView(final int position, View child, ViewGroup parent) {
        Log.d("DEBUG","[TestImageID]>>>>>>position:\t"+position);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Integer division gives the cell side in pixels: a 1080 px width with 3 columns gives
        // 360, and with 7 columns gives 154, dropping the remainder.
        int C_minimum_iconSize = Utils.getScreenWidth() / (context.getResources().getInteger(R.integer.preview_image_num_of_columns)); // number of icons per row comes from resources

        // Layout params are set only when a cell is inflated; recycled cells keep the size they
        // were first given.
        if (child == null) {
            child = layoutInflater.inflate(R.layout.app_background_image_activity_image, null);

            child.setLayoutParams(new AbsListView.LayoutParams(C_minimum_iconSize,C_minimum_iconSize));


        }


        final ImageView iconImageView = (ImageView) child.findViewById(R.id.app_background_image_activity_grid_image);


        // The image view is forced to the same square on every bind, whether the cell is new or
        // recycled.
        iconImageView.getLayoutParams().height = C_minimum_iconSize;
        iconImageView.getLayoutParams().width = C_minimum_iconSize;


        Log.d("DEBUG","[TestImageID]position:\t"+position);
        Log.d("DEBUG","[TestImageID]imageID:\t"+String.valueOf(imageID.get(position)));

        final Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID.get(position)));
        Log.d("DEBUG","[TestImageID]imageUri:\t"+imgUri);
        Log.d("DEBUG","[TestImageID]imageUri.toString():\t"+imgUri.toString());


        // The path from Utils feeds the orientation lookup; pathtoimage is only logged.
        String uriString = Utils.getRealPathFromUri(context,imgUri);
        Log.d("DEBUG","[TestImageID]uriString:\t"+uriString);


        String pathtoimage= Environment.getExternalStorageDirectory().getAbsolutePath()+uriString;
        Log.d("DEBUG","[TestImageID]pathtoimage:\t"+pathtoimage);


        //  perform rotation
        int orientation  = Utils.getCameraPhotoOrientation(uriString);
        Log.d("DEBUG","[TestImageID]orientation:\t"+orientation);


        // fit with centerCrop fills the whole square and crops any overflow, after rotating by the
        // reported degrees.
        Picasso.get().load(imgUri).fit().centerCrop().rotate(orientation).into(iconImageView);


        return child;
    }

    public int getCount() {
        return imageID.size();
    }

    public Object getItem(int position) {
        return null;
    }


    /**
     * Returns the position, so the id passed to the grid's click listener equals the position.
     */
    public long getItemId(int position) {
        return position;
    }
}
