/*
 * Wraps the system WifiManager, kept in a static field that the constructor sets, so an instance
 * must be built before the static hotspot methods work; without it the reflective calls fail and
 * report FAILED, null or false. Hotspot state, name, key and switching are reached through
 * WifiManager methods looked up by name with reflection. Client and camera checks run on new
 * threads and deliver their address lists to a FinishScanListener on that thread.
 */
package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's Wi-Fi and hotspot: state, client scan and reachability of the camera.
 */
public class WifiAPUtil {
    private static WifiManager wifiManager;
    private static WifiListener listener;

    public WifiAPUtil(Context context, WifiListener wifiListener) {
        // The application context is used, so the static field does not hold on to an activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        listener = wifiListener;
    }

    public static String getDeviceMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equals(nif.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                // Each byte is written as two uppercase hex digits plus a colon, e.g. 0x02 and
                // 0xAB give "02:AB:", and the last colon is then cut off.
                for (byte b : mac) sb.append(String.format("%02X:", b));
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception ignored) {
        }
        // Empty when no wlan0 interface has a hardware address or the lookup fails.
        return "";
    }

    /**
     * Any failure, including a missing method or no manager yet, returns null.
     */
    private static Object callAp(String name) {
        try {
            Method m = wifiManager.getClass().getMethod(name);
            return m.invoke(wifiManager);
        } catch (Exception e) {
            return null;
        }
    }

    public static Util.WIFI_AP_STATE getWifiApState() {
        Object state = callAp("getWifiApState");
        if (!(state instanceof Integer)) return Util.WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        int value = (Integer) state;
        // Raw values from 10 up are shifted down by 10 before being taken as an enum ordinal, so
        // 13 and 3 both give WIFI_AP_STATE_ENABLED; anything outside the enum gives FAILED.
        if (value >= 10) value -= 10;
        Util.WIFI_AP_STATE[] states = Util.WIFI_AP_STATE.values();
        return value >= 0 && value < states.length ? states[value] : Util.WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
    }

    public static String getWifiApSSID() {
        Object config = callAp("getWifiApConfiguration");
        return config instanceof WifiConfiguration ? ((WifiConfiguration) config).SSID : null;
    }

    public static String getWifiApPWD() {
        Object config = callAp("getWifiApConfiguration");
        return config instanceof WifiConfiguration ? ((WifiConfiguration) config).preSharedKey : null;
    }

    public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) m.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return wifiManager != null && wifiManager.setWifiEnabled(enabled);
    }

    /** Scans the ARP table for the hotspot's clients, on a worker thread. */
    public static void getClientList(boolean onlyReachables, int timeout, FinishScanListener callback) {
        new Thread(() -> {
            List<String> clients = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
                String line = reader.readLine();
                // The first line, read above, is the table header and is skipped; the IP is the
                // first space-separated column.
                while ((line = reader.readLine()) != null) {
                    String ip = line.split(" +")[0];
                    // An IOException from a reachability probe ends the loop, and the callback
                    // gets the addresses collected so far.
                    if (!onlyReachables || InetAddress.getByName(ip).isReachable(timeout)) clients.add(ip);
                }
            } catch (IOException ignored) {
            }
            if (callback != null) callback.onFinishScan(clients);
        }).start();
    }

    public static void checkDeviceConnect(String ip, int timeout, FinishScanListener callback) {
        new Thread(() -> {
            List<String> reachable = new ArrayList<>();
            try {
                if (InetAddress.getByName(ip).isReachable(timeout)) reachable.add(ip);
            } catch (IOException ignored) {
            }
            if (callback != null) callback.onFinishScan(reachable);
        }).start();
    }
}
