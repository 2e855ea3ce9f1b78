/*
 * EditText that calls an optional KeyboardListener on every focus change and gives up focus when
 * Back is released while the input method has the key. Clearing focus on Back goes through
 * onFocusChanged, so the listener hears about it as well.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardEditText extends EditText {

    /**
     * Stays null until setOnKeyboardListener is called; focus changes before then notify no one.
     */
    KeyboardListener listener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (listener != null) {
            // Passes true whether focus was gained or lost, so the listener cannot tell the two
            // apart from this argument.
            listener.onStateChanged(this, true);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //  Capture your Back button event here
            Log.d("DEBUG","KEYCODE_BACK");
            // Clearing focus runs onFocusChanged above, which notifies the listener.
            this.clearFocus();
        }

        // The event is still passed to super, so the default pre-IME handling of Back goes ahead
        // after focus is cleared.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onStateChanged(KeyboardEditText keyboardEditText, boolean isVisible);
    }

}
