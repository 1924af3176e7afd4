package com.tortetec.wifiConnect;

/**
 * How a Wi-Fi network is secured.
 */
public enum WifiCipherType {
    WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
}
