/*
 * Holds the parameters for one Wi-Fi connection attempt: network name, password, cipher type and
 * whether a result is wanted. The shorter constructors chain into the four-argument one, filling
 * in WPA as the cipher and false for the result flag.
 */
package com.tortetec.wifiConnect;

/**
 * 配置wifi连接参数
 *
 */
public class WifiSyncBean {
    // ssid
    public String ssid;
    // ssid密码
    public String pwd;
    // 加密方式
    public WifiCipherType type;
    // 是否需要返回结果
    public boolean isNeedResult;

    public WifiSyncBean(String ssid, String pwd) {
        this(ssid, pwd, WifiCipherType.WIFICIPHER_WPA);
    }

    public WifiSyncBean(String ssid, String pwd, WifiCipherType type) {
        this(ssid, pwd, type, false);
    }

    public WifiSyncBean(String ssid, String pwd, WifiCipherType type, boolean isNeedResult) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.type = type;
        this.isNeedResult = isNeedResult;
    }


    @Override
    public String toString() {
        // The type field is dereferenced here, so a null type makes toString throw
        // NullPointerException.
        return "WifiSyncBean{" +
                "ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", type=" + type.toString() +
                ", isNeedResult=" + isNeedResult +
                '}';
    }
}
