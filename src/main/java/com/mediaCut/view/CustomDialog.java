package com.mediaCut.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while the app waits for the camera.
 */
public class CustomDialog extends ProgressDialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setIndeterminate(true);
    }
}
