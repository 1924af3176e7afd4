/*
 * Base activity that listens for network availability for its whole lifetime. It registers a
 * callback with the NetMonitor singleton in onCreate and cancels it in onDestroy. The callback
 * turns availability into true and loss into false for onWifiStateChanged, which does nothing
 * unless a subclass overrides it.
 */
package com.tortetec.base;

import android.net.Network;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tortetec.ota.net.NetMonitor;

public abstract class BaseConnectableActivity extends FragmentActivity {

    private static final String TAG = "BaseConnectableActivity";
    /**
     * Kept in a field so that cancel receives the same object that listen registered, together
     * with the same type value.
     */
    private NetMonitor.NetRequestCallback requestCallback = new NetMonitor.NetRequestCallback() {

        @Override
        public void onAvailable(int netType, Network network) {
            onWifiStateChanged(true);
        }

        @Override
        public void onLost(int netType, Network network) {
            onWifiStateChanged(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiStateListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiStateListener();
    }

    private void registerWifiStateListener() {
        NetMonitor.getInstance().listen(2, requestCallback);
    }

    private void unregisterWifiStateListener(){
        NetMonitor.getInstance().cancel(2, requestCallback);
    }

    protected void onWifiStateChanged(boolean available){}
}
