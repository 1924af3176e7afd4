/*
 * Abstract base for permission rationale dialogs: subclasses provide the header view, the
 * permission names and the button view, and any instance restored from saved state closes itself
 * during onCreate.
 */
package com.pelveren.android.base.permission.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public abstract class RationaleDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The dialog is not kept across recreation
            dismiss();
            return;
        }
    }


    public abstract View getHeaderView();
    public abstract List<String> getPermissions();
    public abstract View getButtonView();
}
