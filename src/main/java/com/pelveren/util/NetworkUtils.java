/*
 * Helpers for network access: HTTP GET and POST that go through a given Network when one is passed
 * and through the default route otherwise, checks on WiFi state, the WiFi DHCP server address and
 * whether mobile data is on, and binding the whole process to a network. All methods are static
 * and keep no state. A caller can pass a Network from ConnectivityManager to httpGet or httpPost
 * so that a request leaves on that link even when it is not the default.
 */
package com.pelveren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers: HTTP requests over a given network, WiFi gateway and
 * mobile data checks, and binding the process to a network.
 */
public class NetworkUtils {
    /**
     * Source retention means the annotation only guides lint and the IDE; at run time bindType is
     * a plain int, so other values can still arrive and reach the final else branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BindType {
        int BIND_CLEAR = 0;
        int BIND_WIFI = 1;
        int BIND_CELLULAR = 2;
    }

    /**
     * Send a GET request to the network address and return the result
     *
     * @param url     web address
     * @param network network
     * @return Returns null for an empty address, an empty string in case of an exception or a non-200 response.
     */
    public static String httpGet(String url, Network network) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Stays empty unless a 200 body is read, so callers cannot tell a failed request from an
        // empty 200 body.
        String result = "";
        try {
            URL getUrl = new URL(url);
            HttpURLConnection conn;
            if (network != null) {
                conn = (HttpURLConnection) network.openConnection(getUrl);
            } else {
                conn = (HttpURLConnection) getUrl.openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // timeout
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-type", "text/html");
            int responseCode = conn.getResponseCode();
            // Fetched before the status check; on an error status getInputStream throws an
            // IOException, which the catch turns into the empty result.
            InputStream instr = conn.getInputStream();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];

                // Decodes the body as UTF-8 whatever charset the server declares, copying 1024
                // chars at a time.
                Reader reader = new BufferedReader(
                        new InputStreamReader(instr, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                result = writer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Judging that Wifi is a WiFi gateway.
     *
     * @param context Context
     * @return Returns true as the WiFi gateway.
     */
    public static boolean isWifiGateway(Context context) {
        // A null DhcpInfo gives a null address, which matches none of the four fixed strings and
        // so yields false.
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String serverAddress =
                    dhcpInfo == null ? null : ipToString(dhcpInfo.serverAddress);
            if ("192.168.1.254".equals(serverAddress) || "192.168.0.1".equals(
                    serverAddress)
                    || "192.72.1.1".equals(serverAddress) || "192.168.1.1".equals(
                    serverAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether WiFi is enabled
     *
     * @param context the context
     * @return boolean
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Unlike httpGet, errors are thrown: a malformed URL, connection failure or error status
     * surfaces as an IOException, and a null json throws NullPointerException.
     */
    public static String httpPost(String url, String json, Network network)
            throws IOException {
        URL httpUrl = new URL(url);
        HttpURLConnection httpURLConnection;
        if (network != null) {
            httpURLConnection = (HttpURLConnection) network.openConnection(
                    httpUrl);
        } else {
            httpURLConnection = (HttpURLConnection) httpUrl.openConnection();
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Content-Type",
                "application/json");
        httpURLConnection.setDoOutput(true);
        // The body must be written and its stream closed before getInputStream, which sends the
        // request and reads the reply.
        try (OutputStream os = httpURLConnection.getOutputStream()) {
            byte[] input = json.getBytes("utf-8");
            os.write(input, 0, input.length);
        }
        // No charset is given here, so the platform default decodes the response.
        BufferedReader br = new BufferedReader(
                new InputStreamReader(httpURLConnection.getInputStream()));
        StringBuilder response = new StringBuilder();
        String responseLine;
        // readLine strips line breaks, so a multi-line reply comes back joined into one line.
        while ((responseLine = br.readLine()) != null) {
            response.append(responseLine);
        }
        return response.toString();
    }

    /**
     * Mobile data is enabled by the user
     */
    public static boolean isCellularAvailable(Context context) {
        boolean cellularAvailable = false;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Assertions are normally off on Android; a null manager instead throws
            // NullPointerException at getSimState, which the catch turns into false.
            assert manager != null;

            //There is a card
            if (TelephonyManager.SIM_STATE_ABSENT != manager.getSimState()) {

                // From API 26 isDataEnabled is public; older releases reach the hidden
                // getDataEnabled by reflection, and any failure there also returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cellularAvailable = manager.isDataEnabled();
                } else {
                    Method isDataEnableMethod = TelephonyManager.class.getDeclaredMethod("getDataEnabled");
                    isDataEnableMethod.setAccessible(true);
                    cellularAvailable = (Boolean) isDataEnableMethod.invoke(manager);
                }
            }
        } catch (Exception e) {
            Logger.t("OTAManager").e(e, "test cellular available catch exception");
        }

        return cellularAvailable;
    }

    /**
     * Converts an integer IPv4 address to its dotted string form
     */
    public static String ipToString(int ip) {
        return (ip & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * Bind to a net channel to specify communication
     *
     * @param bindType Specifies the binding type. Options are as follows:
     *                 Clear network binding
     *                 wifi net
     *                 mobile net
     * @return Returns whether the binding succeeded.
     */
    public static boolean bindProcess(Context context, @BindType int bindType) {
        boolean bindStatus = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Passing null removes any earlier binding; from API 23 bindProcessToNetwork is used, and
        // before that the deprecated setProcessDefaultNetwork.
        if (bindType == BindType.BIND_CLEAR) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bindStatus = cm.bindProcessToNetwork(null);
            } else {
                bindStatus = ConnectivityManager.setProcessDefaultNetwork(null);
            }
            Logger.t("OTAManager").d("clear process net bind: " + bindStatus);
        } else if (bindType == BindType.BIND_CELLULAR || bindType == BindType.BIND_WIFI) {

            // Binds the first network whose legacy type matches and stops; if none matches,
            // bindStatus stays false and nothing is bound.
            Network[] networks = cm.getAllNetworks();
            for (final Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);

                // A null NetworkInfo, as for a network that has already gone, skips that entry.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && bindType == BindType.BIND_WIFI) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        bindStatus = cm.bindProcessToNetwork(network);
                    } else {
                        bindStatus = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Logger.t("OTAManager").d("bind process to wifi net: " + bindStatus);
                    break;
                } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        && bindType == BindType.BIND_CELLULAR) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        bindStatus = cm.bindProcessToNetwork(network);
                    } else {
                        bindStatus = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Logger.t("OTAManager").d("bind process to mobile net: " + bindStatus);
                    break;
                }

            }

        } else {
            // Unknown types change no binding and report failure.
            Logger.t("OTAManager").d("undefined bind type: " + bindType);
            bindStatus = false;
        }

        return bindStatus;
    }
}
