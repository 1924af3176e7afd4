/*
 * Reports whether a VPN network is connected by asking ConnectivityManager for TYPE_VPN network
 * info. It returns true only when that info exists and is connected, and false when the service or
 * the info is unavailable.
 */
package com.tortetec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VpnUtil {
    public static boolean isVpnConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            if (network != null && network.isConnected()) {
                // VPN连接已建立
                result = true;
            } else {
                // VPN未连接
                result = false;
            }
        }
        return result;
    }
}
