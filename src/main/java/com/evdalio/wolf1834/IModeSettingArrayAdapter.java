/*
 * Shows an i-Mode settings list whose length depends on a toggle: row 0 holds a label and switch,
 * and the rows after it alternate between grey footer text and white label rows with an edit text.
 * Toggling the switch flips imodeSwitchOn and calls notifyDataSetChanged, after which getCount
 * reports one row when off and eight when on. getView picks the layout and text from the position
 * alone and reuses convertView when the list passes one in. The data array is read only by
 * getItem.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class IModeSettingArrayAdapter extends BaseAdapter {
	
	/**
	 * Used for inflating the layout service and reading the label and footer text dimensions in
	 * getView.
	 */
	Context context;
	String[] data;
	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own context.
	 */
	private static LayoutInflater inflater= null;
	/**
	 * Points at the switch from the most recent bind of row 0; each bind replaces it and attaches
	 * a new listener.
	 */
	private Switch imodeSwitch;
	private boolean imodeSwitchOn;
	/**
	 * Row counts returned by getCount: only the switch row when i-Mode is off, all eight rows when
	 * it is on.
	 */
	private static int C_minRow=1;
	private static int C_maxRow=8;
	
	public IModeSettingArrayAdapter(Context context, String[] data) {
		this.context = context;
		this.data=data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts true, so the first layout pass shows all eight rows; the switch's own checked
		// state comes from its layout and is not set here.
		imodeSwitchOn=true;
	}
	
	public int getCount() {
		if (imodeSwitchOn) {
			return C_maxRow;
		} else {
			return C_minRow;
		}
	}

	public Object getItem(int postion) {
		// Indexes data directly, so the array must be at least as long as any position asked for,
		// or this throws.
		return data[postion];
	}

	public long getItemId(int postion) {
		return postion;
	}

	/**
	 * Three row layouts: the toggle row, label rows with an edit text, and footers. The list
	 * recycles a row only into a position of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 3 is odd and gets type 1, position 4 is even and gets type 2, which
		// matches the footer and edit-text layouts getView inflates there. A recycled view
		// therefore always has the ids its case looks up.
		if (position == 0) {
			return 0;
		}
		return (position % 2 == 1) ? 1 : 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {


		TextView textView;
		View view = convertView;

		// Both sizes are read from resources on every call and then applied with the DIP unit in
		// each case.
		float labelTextSize=context.getResources().getDimension(R.dimen.iModeSetting_labelTextSize);
		float footerTextSize=context.getResources().getDimension(R.dimen.iModeSetting_footerTextSize);

		// Each case resets text, size and colours even on a reused view, since the view may last
		// have shown another row of the same type.
		switch (position){
		case 0: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_label_with_toggle_switch, null);
			}

			textView = (TextView) view.findViewById(R.id.imode_text_view);
			textView.setText("i-Mode:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			textView.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.BLACK);
			imodeSwitch=(Switch) view.findViewById(R.id.imode_switch);
			// The flag is flipped rather than set from the checked state, so it stays in step only
			// while each change fires exactly once. The list then shows or hides the other rows.
			imodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (imodeSwitchOn) {
						imodeSwitchOn = false;
					}else {
						imodeSwitchOn = true;
					}
					// Example: starting on, the first change sets the flag to false and getCount
					// falls from 8 to 1; the next change brings it back to 8.
					notifyDataSetChanged();
				}
			});

			break;
		}
		case 1: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_footer_label, null);
			}

			textView = (TextView) view.findViewById(R.id.imode_text_view_footer);
			textView.setText("i-Mode allows the intensity of the indicator light to be changed at different time periods.");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
			textView.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.GRAY);

			break;
		}
		case 2: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_label_with_edit_text, null);
			}

			textView = (TextView) view.findViewById(R.id.imode_text_view);
			textView.setText("50% Time:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			textView.setTextColor(Color.BLACK);
			view.setBackgroundColor(Color.WHITE);

			break;
		}
		case 3: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_footer_label, null);
			}

			textView = (TextView) view.findViewById(R.id.imode_text_view_footer);
			textView.setText("50% Time is the time from which the indicator light's intensity will be reduced by 50%");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
			textView.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.GRAY);

			break;
		}
		case 4: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_label_with_edit_text, null);

			}

			textView = (TextView) view.findViewById(R.id.imode_text_view);
			textView.setText("Off Time:");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			textView.setTextColor(Color.BLACK);
			view.setBackgroundColor(Color.WHITE);

			break;
		}
		case 5: {
			if (view == null) {
				view = inflater.inflate(R.layout.list_view_footer_label, null);

			}

			textView = (TextView) view.findViewById(R.id.imode_text_view_footer);
			textView.setText("Off Time is the time from which the indicator light will be turned off.");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
			textView.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.GRAY);

			break;
		}
			case 6: {
				if (view == null) {
					view = inflater.inflate(R.layout.list_view_label_with_edit_text, null);

				}

				textView = (TextView) view.findViewById(R.id.imode_text_view);
				textView.setText("On Time:");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
				textView.setTextColor(Color.BLACK);
				view.setBackgroundColor(Color.WHITE);

				break;
			}
			case 7: {
				if (view == null) {
					view = inflater.inflate(R.layout.list_view_footer_label, null);

				}

				textView = (TextView) view.findViewById(R.id.imode_text_view_footer);
				textView.setText("On Time is the time from which the indicator light's intensity will be resumed to normal according to its setting.");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerTextSize);
				textView.setTextColor(Color.WHITE);
				view.setBackgroundColor(Color.GRAY);

				break;
			}
		}

		return view;
	}
}
