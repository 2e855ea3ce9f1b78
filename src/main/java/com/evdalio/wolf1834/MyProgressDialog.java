/*
 * Builds and immediately shows a dialog themed with R.style.NewDialog whose content is a spinning
 * progress bar. The shorter show overloads fill in defaults and pass through to the six-argument
 * one, which does all the work.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

public class MyProgressDialog extends Dialog {
    /**
     * Applies the NewDialog style at construction, so every instance shares that look.
     */
    public MyProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
        // Defaults to not cancelable and no cancel listener by chaining through the longer
        // overloads.
        return show(context, title, message, false);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        //Sets progress bar
        ProgressBar progressbar = new ProgressBar(context);
        // Uses a LayoutParams subclass sized to wrap content, so the bar keeps its natural size
        // inside the dialog.
        dialog.addContentView(progressbar, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));


        // Shown before it is returned, so the caller receives a visible dialog and is responsible
        // for dismissing it.
        dialog.show();

        return dialog;
    }

}
