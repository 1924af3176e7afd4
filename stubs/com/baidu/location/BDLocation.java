package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK (not served by any registry): a fix, with its type (61 GPS, 161 network, 167 none).
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String coorType;

    public BDLocation(int locType, double latitude, double longitude, String coorType) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCoorType() { return coorType; }
}
