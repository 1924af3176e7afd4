/*
 * Binds the default permission dialog layout to typed fields. inflate inflates the layout and
 * always passes its root to bind. bind looks up six required children by ID in a fixed order and
 * wraps them, with the root, in final fields. If any child is absent, bind throws a
 * NullPointerException that names the missing resource.
 */
package com.pelveren.android.base.permission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelveren.android.base.permission.R;

public final class PermissionxDefaultDialogLayoutBinding implements ViewBinding {
    public final LinearLayout root;

    public final TextView messageText;

    public final Button negativeBtn;

    public final LinearLayout negativeLayout;

    public final LinearLayout permissionsLayout;

    public final Button positiveBtn;

    public final LinearLayout positiveLayout;

    public PermissionxDefaultDialogLayoutBinding(LinearLayout root,
            TextView messageText, Button negativeBtn,
            LinearLayout negativeLayout, LinearLayout permissionsLayout,
            Button positiveBtn, LinearLayout positiveLayout) {
        this.root = root;
        this.messageText = messageText;
        this.negativeBtn = negativeBtn;
        this.negativeLayout = negativeLayout;
        this.permissionsLayout = permissionsLayout;
        this.positiveBtn = positiveBtn;
        this.positiveLayout = positiveLayout;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public LinearLayout getRootLayout() {
        return root;
    }

    public static PermissionxDefaultDialogLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PermissionxDefaultDialogLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand; when attachToParent
        // is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.permissionx_default_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PermissionxDefaultDialogLayoutBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.negativeBtn;
            Button negativeBtn = ViewBindings.findChildViewById(rootView, id);
            if (negativeBtn == null) {
                break missingId;
            }

            id = R.id.negativeLayout;
            LinearLayout negativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (negativeLayout == null) {
                break missingId;
            }

            id = R.id.permissionsLayout;
            LinearLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (permissionsLayout == null) {
                break missingId;
            }

            id = R.id.positiveBtn;
            Button positiveBtn = ViewBindings.findChildViewById(rootView, id);
            if (positiveBtn == null) {
                break missingId;
            }

            id = R.id.positiveLayout;
            LinearLayout positiveLayout = ViewBindings.findChildViewById(rootView, id);
            if (positiveLayout == null) {
                break missingId;
            }

            // The root view must itself be a LinearLayout, or this cast throws ClassCastException.
            return new PermissionxDefaultDialogLayoutBinding((LinearLayout) rootView, messageText,
                    negativeBtn, negativeLayout, permissionsLayout, positiveBtn, positiveLayout);
        }
        // Reached only through a break out of the labeled block, never after a successful bind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
