/*
 * Builds the cells of the on/off grid: each position maps to a row and column in groups of four,
 * takes its label from the item array, and is drawn from the status table the activity shares
 * through setWinderStatusArray together with WinderSettingContent.moduleGoodBadArray. getCount
 * follows the label array, so the status table must have a cell for every label.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class OnOffControlActivityImageAdapter extends BaseAdapter {
  private Context context;
  private int screenWidth;
  private int currentIconIdx;
  /**
   * Same array object as the activity's table, so its changes show on the next
   * notifyDataSetChanged.
   */
  private byte[][] winderStatusArray2;

  private String[] items;

  private final static float C_Alpha_1 = 1.0f;
  private final static float C_Alpha   = 0.5f;

  public void setCurrentIconIdx(int i) {
    currentIconIdx = i;
  }

  public int getCurrentIconIdx() {
    return currentIconIdx;
  }

  public void setWinderStatusArray(byte [][] s) {
    winderStatusArray2 = s;
  }

  public OnOffControlActivityImageAdapter(Context c, int screenWidth2, String[] items2) {
    context = c;
    screenWidth = screenWidth2;
    items = items2;
  }

  public int getCount() {
    // The cell count is the label count, e.g. 24 for the 24-head array.
    return items.length;
  }

  public Object getItem(int i) {
    return null;
  }

  public long getItemId(int i) {
    return i;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater mInflater = (LayoutInflater)
              context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Row and column follow the same groups of four as the activity's tap handling, e.g. position
    // 9 reads row 2, column 1.
    int rowIdx = position / 4;
    int colIdx = position % 4;

    int screenWidth  = Utils.getScreenWidth();

    // A fresh view is inflated for every cell instead of reusing convertView; each cell is a
    // square a quarter of the screen width, e.g. 270 px on a 1080 px screen.
    View gridViewItem = mInflater.inflate(R.layout.on_off_control_activity_winder_icon, null);
    int measuredWidthAndHeight = screenWidth / 4;
    gridViewItem.setLayoutParams(new AbsListView.LayoutParams( measuredWidthAndHeight, measuredWidthAndHeight ));

    ImageView mIcon         = (ImageView) gridViewItem.findViewById(R.id.on_off_control_activity_winder_icon_grid_image);
    TextView  item         = (TextView)  gridViewItem.findViewById(R.id.on_off_control_activity_winder_icon_text_view);
    item.setText (items[position]);
    item.setTextSize (TypedValue.COMPLEX_UNIT_DIP,
                          context.getResources().getDimension(R.dimen.onOffControl_dialog_textSize));
    ImageView mIcon_red       = (ImageView) gridViewItem.findViewById(R.id.on_off_control_activity_red_cross_image);
    ImageView mIcon_black     = (ImageView) gridViewItem.findViewById(R.id.on_off_control_activity_winder_icon_black_image);

    // Set the red cross image to be invisible in default.
    mIcon_red.setVisibility(View.INVISIBLE);

    // Show different images depending on the winder status.
    switch(winderStatusArray2[rowIdx][colIdx]) {
      // Alpha changes only when moduleGoodBadArray holds 2: state 1 draws icon, label and black
      // image at 0.5, state 2 at 1.0, and other cases keep the layout's alpha.
      case 0:
        break;
      case 1:
        if(WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx]==2) {
          mIcon.setAlpha(C_Alpha);
          item.setAlpha(C_Alpha);
          mIcon_black.setAlpha(C_Alpha);
        }
        break;
      case 2:
        if(WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx]==2) {
          mIcon.setAlpha(C_Alpha_1);
          item.setAlpha(C_Alpha_1);
          mIcon_black.setAlpha(C_Alpha_1);
        }
        break;
      default:
        break;
    }

    // Show red cross icon on top of the winder icon.
    if(WinderSettingContent.moduleGoodBadArray[rowIdx][colIdx]==1) {
      mIcon_red.setVisibility(View.VISIBLE);
    }

    // Picasso loads the same winder image into every cell, scaled to the icon's size.
    Picasso.get().load(R.drawable.winder_image).fit().into(mIcon);

    return gridViewItem;
  }

}
