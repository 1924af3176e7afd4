/*
 * Listens for broadcasts and checks the Wi‑Fi network's state on each one. When that network is
 * connected, it calls the one registered listener. getInstance lazily creates a single shared
 * instance.
 */
package com.tortetec.LuckyCam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    private WifiConnectedListener mListener;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Receiver networkChange = null;
    private final static String TAG = "wifiReceiver";

    public static Receiver getInstance() {
        if (null == networkChange) {
            networkChange = new Receiver();
        }
        return networkChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reads the Wi‑Fi network's state directly instead of from the intent, so every broadcast
        // this receiver gets triggers the check.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            Log.e(TAG, "isConnected");

            // A connect does nothing until a listener has been set.
            if (null != mListener) {
                mListener.wifiConnectedListener();
            }
        }

    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null removes it.
     */
    public void setWifiConnectedListener(WifiConnectedListener listener) {
        mListener = listener;
    }

    public interface WifiConnectedListener {
        void wifiConnectedListener();
    }
}
