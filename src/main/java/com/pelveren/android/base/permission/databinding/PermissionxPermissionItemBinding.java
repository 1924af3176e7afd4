/*
 * Binds one permission row layout, an icon and a text, to typed fields. inflate inflates the row
 * and hands its root to bind. bind finds both children by ID and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.pelveren.android.base.permission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelveren.android.base.permission.R;

public final class PermissionxPermissionItemBinding implements ViewBinding {
    public final LinearLayout root;

    public final ImageView permissionIcon;

    public final TextView permissionText;

    public PermissionxPermissionItemBinding(LinearLayout root,
            ImageView permissionIcon, TextView permissionText) {
        this.root = root;
        this.permissionIcon = permissionIcon;
        this.permissionText = permissionText;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public LinearLayout getRootLayout() {
        return root;
    }

    public static PermissionxPermissionItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PermissionxPermissionItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches to the parent; the view is added by hand only when asked, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.permissionx_permission_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PermissionxPermissionItemBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.permissionIcon;
            ImageView permissionIcon = ViewBindings.findChildViewById(rootView, id);
            if (permissionIcon == null) {
                break missingId;
            }

            id = R.id.permissionText;
            TextView permissionText = ViewBindings.findChildViewById(rootView, id);
            if (permissionText == null) {
                break missingId;
            }

            // rootView must be a LinearLayout for this cast to succeed.
            return new PermissionxPermissionItemBinding((LinearLayout) rootView, permissionIcon,
                    permissionText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
