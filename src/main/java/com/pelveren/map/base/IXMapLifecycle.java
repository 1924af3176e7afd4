package com.pelveren.map.base;

/**
 * The screen lifecycle calls a map of the older map layer follows.
 */
public interface IXMapLifecycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
