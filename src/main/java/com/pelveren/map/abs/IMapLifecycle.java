package com.pelveren.map.abs;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.map.base.IXMapLifecycle;

/**
 * A map that follows the lifecycle of the screen that shows it, as an observer of that lifecycle.
 */
public interface IMapLifecycle extends IXMapLifecycle, DefaultLifecycleObserver {

    @Override
    default void onCreate(@NonNull LifecycleOwner owner) {
        onCreate();
    }

    @Override
    default void onStart(@NonNull LifecycleOwner owner) {
        onStart();
    }

    @Override
    default void onResume(@NonNull LifecycleOwner owner) {
        onResume();
    }

    @Override
    default void onPause(@NonNull LifecycleOwner owner) {
        onPause();
    }

    @Override
    default void onStop(@NonNull LifecycleOwner owner) {
        onStop();
    }

    @Override
    default void onDestroy(@NonNull LifecycleOwner owner) {
        onDestroy();
    }
}
