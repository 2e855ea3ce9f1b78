/*
 * Supplies the cells of a grid of winder icons, one for each entry of iconNumberArrayList. Each
 * entry goes to WinderIcon2.getWinderIcon, and Picasso loads the resulting image. The position
 * equal to currentIconIdx uses the winder_icon2 layout and image id, and every other position uses
 * winder_icon. Cells are square, a quarter of the screen width on each side.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EditWinderNameActivityImageAdapter extends  BaseAdapter {
    private Context context;
    private ArrayList<Integer> iconNumberArrayList;
    /**
     * Position drawn with the highlighted layout. Changing it affects only cells that getView
     * builds afterwards.
     */
    private int currentIconIdx;
    
    private int screenWidth;
    
    public void setCurrentIconIdx(int currentIconIdx)
    {
        this.currentIconIdx = currentIconIdx;
    }
    
    public int getCurrentIconIdx()
    {
        return currentIconIdx;
    }
    
    public EditWinderNameActivityImageAdapter(Context context, int screenWidth, ArrayList<Integer> iconNumberArrayList) {
        this.context = context;
        this.iconNumberArrayList = iconNumberArrayList;
        this.screenWidth = screenWidth;
    }
    
    public int getCount() {
        return iconNumberArrayList.size();
    }
    
    public Object getItem(int position) {
        return null;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Inflates a fresh cell on every call and ignores convertView. The layout and the image id
     * looked up both depend on whether position equals currentIconIdx.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
        int deviceScreenWidth = Utils.getScreenWidth();
        View winderIconLayoutFile = new View(context);
        
        if (position == getCurrentIconIdx()) {
            winderIconLayoutFile = inflater.inflate(R.layout.winder_icon2, null);
        } else {
            winderIconLayoutFile = inflater.inflate(R.layout.winder_icon, null);
        }
    
        winderIconLayoutFile.setLayoutParams(new AbsListView.LayoutParams(
                deviceScreenWidth/4,
                deviceScreenWidth/4));
        ImageView imageView;
        
        if (position == getCurrentIconIdx()) {
            imageView = winderIconLayoutFile.findViewById(R.id.winder_icon_grid_image2);
        } else {
            imageView = winderIconLayoutFile.findViewById(R.id.winder_icon_grid_image);
        }
        
        // initialize image index
        int imageNumber = iconNumberArrayList.get(position);
    
        // initialize view layout width and height
        imageView.requestLayout();
        // Integer math runs left to right, so at screen width 1080 the cell is 270 px and the
        // image is 270 × 9 / 10 = 243 px, leaving a margin inside the cell.
        imageView.getLayoutParams().height = deviceScreenWidth/4 * 9/10;
        imageView.getLayoutParams().width = deviceScreenWidth/4 * 9/10;
    
        Picasso.get()
                .load(WinderIcon2.getWinderIcon(imageNumber))
                .fit()
                .into(imageView);
        
        return winderIconLayoutFile;
    }
    
}
