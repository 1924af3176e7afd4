/*
 * Wraps a CopyFileAdapter in a dialog that cannot be cancelled. setData fills the list and show()
 * starts the adapter's copy. When the adapter reports completion, the dialog dismisses itself and
 * then calls the caller's CompleteCallback. Every dismissal first asks the adapter to remove its
 * callback.
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.adapter.CopyFileAdapter;
import com.tortetec.hfk.R;

import java.util.List;

/**
 * Shows the camera copying files to its card, one row each with its progress; it starts the copy
 * when shown and reports when all are done.
 */
public class CopyDailog extends Dialog {
    private final CopyFileAdapter adapter;
    private CompleteCallback completeCallback;

    public interface CompleteCallback {
        void onCompleteCallback();
    }

    public CopyDailog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_copy);
        // Back cannot close the dialog, so it leaves only through completion or an explicit
        // dismiss.
        setCancelable(false);
        adapter = new CopyFileAdapter(context);
        RecyclerView list = findViewById(R.id.copy_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // View.post runs the dismissal and the caller's callback on the main thread, whichever
        // thread the adapter reports from.
        adapter.setCompleteCallback(() -> list.post(() -> {
            dismiss();
            if (completeCallback != null) completeCallback.onCompleteCallback();
        }));
    }

    public void setData(List<CopyFileInfo> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    public void setCompleteCallback(CompleteCallback callback) {
        completeCallback = callback;
    }

    @Override
    public void show() {
        // The window is shown before the copy starts.
        super.show();
        adapter.startCopy();
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including the one triggered by completion, before the window
        // closes.
        adapter.removeCallback();
        super.dismiss();
    }
}
