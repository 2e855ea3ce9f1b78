/*
 * Extends the platform number picker to restyle the text field it builds inside itself. Each
 * addView override lets the parent add the child first and then restyles it, giving text fields a
 * density-based font size and a dark gray color.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * Leaves children that are not text fields untouched.
     */
    private void updateView(View view) {
        if (view instanceof EditText) {

            // Reads Global.displayDensity. At 2.0 or below the size is 30, above that up to 3.0 it
            // is 20, and above that up to 4.0 it is 18; anything above 4.0 keeps 12. For example,
            // a density of 2.625 gives 20.
            float fontSize = 12;
            if (Global.displayDensity <= 2.0) {
                fontSize = 30;
            } else if (Global.displayDensity <= 3.0) {
                fontSize = 20;
            } else if (Global.displayDensity <= 4.0) {
                fontSize = 18;
            }
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            ((EditText) view).setTextColor(Color.parseColor("#333333"));
        }
    }
}
