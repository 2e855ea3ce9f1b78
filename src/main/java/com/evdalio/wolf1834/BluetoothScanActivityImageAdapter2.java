/*
 * Builds each cell of a grid of scanned winder entries. getView inflates the mobile2 layout, sizes
 * the cell and its icon from the stored screen width, shows a display name, and has Picasso load
 * an icon picked from byte 12 of the entry's bytes. getCount and getView both read the list given
 * to the list constructor, and the list position selects the entry.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BluetoothScanActivityImageAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<String> mobileArrayList;
    private String[] mobileValues;
    /**
     * Width from which the cell and icon sizes are derived by integer division.
     */
    private int screenWidth;

    public BluetoothScanActivityImageAdapter2(Context context, int screenWidth, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.screenWidth = screenWidth;
    }

    public BluetoothScanActivityImageAdapter2(Context context, int screenWidth, ArrayList<String> mobileArrayList) {
        this.context = context;
        this.mobileArrayList = mobileArrayList;
        this.screenWidth = screenWidth;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int C_screenWidth = screenWidth;

        View gridViewCustom;

        gridViewCustom = new View(context);
        Log.d("DEBUG", "getView");

        // A fresh layout is inflated on each call, and convertView is not consulted.
        gridViewCustom = inflater.inflate(R.layout.mobile2, null);

        // The cell is a square a third of the width wide, so a width of 1080 gives 360 by 360.
        gridViewCustom.setLayoutParams(new AbsListView.LayoutParams(
                C_screenWidth/3, C_screenWidth/3));

        TextView textView = (TextView) gridViewCustom
                .findViewById(R.id.grid_item_label);

        byte[] tempByte = mobileArrayList.get(position).getBytes();
        boolean isException = false;
        byte tempImageIdx = 1;

        // The == test compares references, so an entry takes the exception path only when it is
        // the constant's own String instance.
        if(mobileArrayList.get(position) == Constants.C_WinderNameException) isException = true;

        // The exception entry shows the constant text as it is; any other entry's name comes from
        // Utils.getPlainWinderName applied to its raw bytes.
        String displayedName = isException? Constants.C_WinderNameException:Utils.getPlainWinderName(mobileArrayList.get(position).getBytes());
        textView.setText(displayedName);

        float temp = context.getResources().getDimension(R.dimen.bluetoothScan_icon_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.bluetoothScan_icon_labelTextSize));

        ImageView imageView = (ImageView) gridViewCustom
                .findViewById(R.id.grid_item_image);

        // tempImageIdx stays 1 for the exception entry and for names of 12 bytes or fewer. Byte 12
        // is signed, so values above 127 arrive negative.
        if(isException)
            Log.d("DEBUG", "tempImageIdx: " + tempImageIdx);
        else if (tempByte.length > 12) {
            // byte 12 of the advertised name selects the winder icon
            tempImageIdx = tempByte[12];
            Log.d("DEBUG", "tempByte[12]: " + tempByte[12]);
            Log.d("DEBUG", "(int)(tempByte[12]): " + (int) (tempByte[12]));
            Log.d("DEBUG", "tempImageIdx: " + tempImageIdx);
        }

        imageView.requestLayout();

        // The icon side is 70% of a quarter width in integer steps: 1080/4 = 270, times 70 =
        // 18900, divided by 100 = 189.
        imageView.getLayoutParams().height = C_screenWidth/4*70/100;
        imageView.getLayoutParams().width = C_screenWidth/4*70/100;
        // Load image to imageView
        Picasso.get().load(WinderIcon.getWinderIcon(tempImageIdx)).fit().into(imageView);

        return gridViewCustom;
    }


    @Override
    public int getCount() {
        return  mobileArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
