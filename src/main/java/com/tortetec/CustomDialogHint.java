/*
 * Builds hint dialogs through the nested Builder. Its setters store a title, a message and button
 * texts with their listeners. create() inflates the hint layout in the Dialog style, fills the
 * views and wires both buttons through bind. A button whose text was never set is hidden. The
 * builder remembers the last dialog it created, and isShowing checks that one.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortetec.hfk.R;

/**
 * A hint dialog with a title, a message (whose links can be tapped) and up to two buttons. Each
 * button's listener gets the dialog and dismisses it itself.
 */
public class CustomDialogHint extends Dialog {

    public CustomDialogHint(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Applied in create(). It is true when the one-argument constructor is used, so back can
         * close the dialog.
         */
        private final boolean cancelable;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CustomDialogHint dialog;

        public Builder(Context context) {
            this(context, true);
        }

        public Builder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Resource ids are resolved with getText when the setter is called, which keeps any
         * styling in the string resource; the same holds for the title and button setters.
         */
        public Builder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getText(title));
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(text);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(text);
            negativeListener = listener;
            return this;
        }

        /** Whether the dialog this builder last created is showing. */
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * Each call builds a new dialog and replaces the remembered one, so isShowing then reports
         * only on the newest dialog.
         */
        public CustomDialogHint create() {
            dialog = new CustomDialogHint(context, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_hint);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.hint_title)).setText(title);
            TextView messageView = dialog.findViewById(R.id.hint_message);
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            bind(dialog.findViewById(R.id.hint_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog.findViewById(R.id.hint_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * A null text hides the button, whatever its listener. With no listener a click just
         * dismisses the dialog. Otherwise the listener receives the dialog and the which constant
         * passed in, such as BUTTON_POSITIVE for the positive button.
         */
        private void bind(Button button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // Captured in a local so a button keeps pointing at its own dialog even after a later
            // create() replaces the field.
            CustomDialogHint target = dialog;
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(target, which);
                } else {
                    target.dismiss();
                }
            });
        }
    }
}
