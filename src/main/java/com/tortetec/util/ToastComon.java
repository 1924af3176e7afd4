/*
 * Keeps one shared Toast so successive messages reuse the same instance instead of stacking new
 * ones. createToastConfig lazily creates the single ToastComon. Its methods create the Toast on
 * first use, then replace its view, duration and position before each show.
 */
package com.tortetec.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.hfk.R;

/**
 * just one toast
 */
public class ToastComon {
    /**
     * Created by whichever show method runs first, with that call's Context, and kept for the life
     * of the singleton.
     */
    private Toast toast;
    private static ToastComon toastComon;

    private ToastComon() {

    }

    public static ToastComon createToastConfig() {
        if (toastComon == null) {
            toastComon = new ToastComon();
        }
        return toastComon;
    }

    public void getShortToast(Context context, CharSequence text) {
        // The first call uses the platform's standard toast view; later calls swap in a plain
        // LinearLayout holding an unstyled TextView, so the look changes after the first toast.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            LinearLayout layout = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setText(text);
            layout.addView(textView);
            toast.setView(layout);
        }
        toast.show();
    }

    public void ToastShow(Context context, int time, CharSequence comment) {
        if (toast == null) {
            toast = new Toast(context);
        }
        // Inflates the custom layout on every call with white text, placed at bottom center and
        // raised 200 pixels, for a duration such as Toast.LENGTH_SHORT or LENGTH_LONG.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_comment_item, null);
        TextView message = (TextView) view.findViewById(R.id.text);
        message.setText(comment);
        message.setTextColor(context.getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(time);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same as the text overload, but message is a string resource id resolved through the Context.
     */
    public void ToastShow(Context context, int time, int message) {
        if (toast == null) {
            toast = new Toast(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_comment_item, null);
        TextView tv_message = (TextView) view.findViewById(R.id.text);
        tv_message.setText(context.getResources().getText(message));
        tv_message.setTextColor(context.getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(time);
        toast.setView(view);
        toast.show();
    }
}
