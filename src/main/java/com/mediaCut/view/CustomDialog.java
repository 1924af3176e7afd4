package com.mediaCut.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.tortetec.hfk.R;

/**
 * The loading dialog shown while the app waits for the camera.
 */
public class CustomDialog extends ProgressDialog {

    public CustomDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setIndeterminate(true);
    }
}
