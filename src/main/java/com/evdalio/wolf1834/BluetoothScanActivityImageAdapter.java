/*
 * Fills a grid of scanned winders, one square tile per entry of mobileArrayList, sized to a
 * quarter of 90% of the screen width. Each tile shows the text from Utils.getPlainWinderName and
 * an icon that Picasso loads from WinderIcon, chosen by byte 12 of the entry's bytes. getItem
 * returns null and getItemId returns 0 for every position.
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

public class BluetoothScanActivityImageAdapter extends BaseAdapter {
    private Context context;
    private String[] mobileValues;
    private ArrayList<String> mobileArrayList;

    private int screenWidth;

    public BluetoothScanActivityImageAdapter(Context context, int screenWidth, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.screenWidth = screenWidth;
    }

    public BluetoothScanActivityImageAdapter(Context context, int screenWidth, ArrayList<String> mobileArrayList){
        // getCount and getView read mobileArrayList, which only this constructor sets.
        this.context = context;
        this.mobileArrayList = mobileArrayList;
        this.screenWidth = screenWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Integer division left to right: a width of 1080 gives 9720, then 972, then a 243-pixel
        // tile.
        int singleItemWidth = screenWidth * 9 /10 /4; // use 90% of available width, divide by 4
        View gridView;

        gridView = new View(context);

        // get layout from mobile.xml
        gridView = layoutInflater.inflate(R.layout.mobile, null);

        gridView.setLayoutParams(new AbsListView.LayoutParams(singleItemWidth, singleItemWidth));

        TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
        // getBytes uses the platform default charset, and the entry must encode to at least 13
        // bytes for index 12 below.
        final byte[] tempByte = mobileArrayList.get(position).getBytes();
        textView.setText(Utils.getPlainWinderName(mobileArrayList.get(position).getBytes()));

        int labelTextSize = (int) context.getResources().getDimension(R.dimen.bluetoothScan_icon_labelTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                context.getResources().getDimension(R.dimen.bluetoothScan_icon_labelTextSize));

        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

        byte tempImageIdx = tempByte[12]; // index of the winder icon
        Log.d("DEBUG", "tempByte[12]: "  + tempByte[12]);
        Log.d("DEBUG", "(int)(tempByte[12]): "  + tempByte[12]);
        Log.d("DEBUG", "tempImageIdx: "  + tempImageIdx);
        imageView.requestLayout();
        // The icon is 70% of the tile: 243 gives 170 pixels.
        imageView.getLayoutParams().height = singleItemWidth * 70/100;
        imageView.getLayoutParams().width = singleItemWidth * 70/100;

        // fit() scales the image to the ImageView's laid-out size, which the two lines above set.
        Picasso.get().load(WinderIcon.getWinderIcon(tempImageIdx)).fit().into(imageView);

        return gridView;
    }

    @Override
    public int getCount() {
        return mobileArrayList.size();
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
