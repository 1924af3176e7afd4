package com.tortetec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog of downloads and uploads; with a tip it also has a cancel button labelled with
 * the tip.
 */
public class CommonDialog extends ProgressDialog {
    private MyOnClickListener cancelListener;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, boolean showTip, String tip) {
        super(context);
        if (showTip) {
            setButton(DialogInterface.BUTTON_NEGATIVE, tip, (dialog, which) -> {
                if (cancelListener != null) {
                    cancelListener.MyOnclick();
                }
            });
        }
    }

    public void setOnClickCancel(MyOnClickListener listener) {
        cancelListener = listener;
    }

    public interface MyOnClickListener {
        void MyOnclick();
    }
}
