/*
 * Base presenter that gives null-safe access to the view and runs work on the main thread. Every
 * post goes through one handler, whose pending work is dropped in onDestroy.
 */
package com.tortetec.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.common.mvp.AbsPresenter;

public class BasePersenter<V> extends AbsPresenter<V> {
    public BasePersenter(V view) {
        super(view);
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public interface AquerViewCall<V> {
        void onView(V view);
    }

    interface ViewNullCall{
        void onNull();
    }

    public void acquireView(AquerViewCall<V> call) {
        acquireView(call,null);
    }

    public void acquireView(AquerViewCall<V> call, ViewNullCall nullCall) {
        // A null callback returns at once, so nullCall is not invoked either.
        if (call == null){
            return;
        }
        V view = null;
        if ((view = getView()) != null) {
            call.onView(view);
        }else if (nullCall != null){
            nullCall.onNull();
        }
    }

    public void runOnUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void delyRunOnUi(Runnable runnable,int delyTime) {
        uiHandler.postDelayed(runnable,delyTime);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        // The null token removes every pending runnable and message, so delayed work does not run
        // after destroy.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
