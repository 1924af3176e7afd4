/*
 * Presenter contract that is also a lifecycle observer; each lifecycle callback has an empty
 * default, so an implementation overrides only the events it handles.
 */
package com.pelveren.android.common.mvp;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface IPresenter<V> extends DefaultLifecycleObserver {
    @Override
    default public void onCreate(LifecycleOwner owner) {
    }

    @Override
    default public void onStart(LifecycleOwner owner) {

    }

    @Override
    default public void onResume(LifecycleOwner owner) {

    }

    @Override
    default public void onPause(LifecycleOwner owner) {

    }

    @Override
    default public void onStop(LifecycleOwner owner) {

    }

    @Override
    default public void onDestroy(LifecycleOwner owner) {
    }
}
