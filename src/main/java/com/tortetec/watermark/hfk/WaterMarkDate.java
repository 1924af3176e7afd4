/*
 * Holds one watermark sample: position, integer speed and heading, a list of RMC entries, a
 * compete list, the ints acRandReady and acRandFinish, and gyro angles with left and right maxima,
 * all set through constructors or setters. getFormatLat and getFormatLng turn the decimal-degree
 * position into degree, minute and second strings prefixed with a hemisphere letter.
 */
package com.tortetec.watermark.hfk;

import com.tortetec.watermark.hfk.process.Compete;
import com.tortetec.watermark.hfk.process.RMCInfo10Hz;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图水印数据
 *
 */
public class WaterMarkDate {
    //经纬度坐标数据
    private double lat; //纬度
    private double lng; //经度
    //GPS信息的坐标点水印数据
    private int speed;
    private int angle; //航向角
    //RMC信息的数据
    private List<RMCInfo10Hz> rmcInfo10HzList = new ArrayList<>();//10HZ的编码信息
    /**
     * Null unless passed to the full constructor or set.
     */
    private List<Compete>competeList;
    private int acRandReady;
    private int acRandFinish;

    private List<Float> gyroAngleList;
    /**
     * Boxed Float, so null until set, unlike the primitive fields, which default to zero.
     */
    private Float leftMaxGyroAngle;
    private Float rightMaxGyroAngle;

    public WaterMarkDate() {
    }

    public WaterMarkDate(double lat, double lng, int speed, int angle) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.angle = angle;
    }

    /**
     * Stores each list reference as given, without copying, so later changes to a caller's list
     * show up here.
     */
    public WaterMarkDate(double lat, double lng, int speed, int angle, List<RMCInfo10Hz> rmcInfo10HzList, List<Compete> competeList, int acRandReady, int acRandFinish, List<Float> gyroAngleList, Float leftMaxGyroAngle, Float rightMaxGyroAngle) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.angle = angle;
        this.rmcInfo10HzList = rmcInfo10HzList;
        this.competeList =competeList;
        this.acRandReady = acRandReady;
        this.acRandFinish =acRandFinish;
        this.gyroAngleList = gyroAngleList;
        this.leftMaxGyroAngle = leftMaxGyroAngle;
        this.rightMaxGyroAngle = rightMaxGyroAngle;
    }

    public Float getLeftMaxGyroAngle() {
        return leftMaxGyroAngle;
    }

    public void setLeftMaxGyroAngle(Float leftMaxGyroAngle) {
        this.leftMaxGyroAngle = leftMaxGyroAngle;
    }

    public Float getRightMaxGyroAngle() {
        return rightMaxGyroAngle;
    }

    public void setRightMaxGyroAngle(Float rightMaxGyroAngle) {
        this.rightMaxGyroAngle = rightMaxGyroAngle;
    }

    public List<Float> getGyroAngleList() {
        return gyroAngleList;
    }

    public void setGyroAngleList(List<Float> gyroAngleList) {
        this.gyroAngleList = gyroAngleList;
    }

    public int getAcRandReady() {
        return acRandReady;
    }

    public void setAcRandReady(int acRandReady) {
        this.acRandReady = acRandReady;

    }

    public int getAcRandFinish() {
        return acRandFinish;
    }

    public void setAcRandFinish(int acRandFinish) {
        this.acRandFinish = acRandFinish;
    }

    public double getLat() {
        return lat;
    }
    /**
     * Builds, for example, "N  45°45′00.00″" from 45.75: 45 whole degrees, 0.75 × 60 = 45 minutes,
     * nothing left for seconds; degrees are padded to three characters, the other fields to two
     * digits.
     */
    public String getFormatLat(){
        // the hemisphere letter carries the sign, so format the magnitude
        double value = Math.abs(lat);
        int postfix = (int)value;

        // Despite the name, hour holds the whole minutes and min the whole seconds; each step
        // truncates rather than rounds.
        double temp = ((value - postfix) * 60);
        int hour = (int)temp;

        temp = ((temp - hour) * 60);
        int min = (int)temp;

        // The remaining fraction of a second times 100 gives the two hundredths digits printed
        // after the seconds' decimal point.
        temp = ((temp - min) * 100);
        int sec = (int)temp;

        // Zero and negative zero are not below zero, so they get N.
        if(lat < 0){
            return "S "+String.format("%3d\u00B0%02d\u2032%02d.%02d\u2033",
                    postfix,hour,min,sec);
        }else {
            return "N "+String.format("%3d\u00B0%02d\u2032%02d.%02d\u2033",
                    postfix,hour,min,sec);
        }
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }
    /**
     * Same steps as getFormatLat applied to longitude; for example, -0.5 gives value 0.5, 0
     * degrees and 30 minutes, printed as "W   0°30′00.00″".
     */
    public String getFormatLng(){
        // the hemisphere letter carries the sign, so format the magnitude
        double value = Math.abs(lng);
        int postfix = (int)value;

        double temp = ((value - postfix) * 60);
        int hour = (int)temp;

        temp = ((temp - hour) * 60);
        int min = (int)temp;

        temp = ((temp - min) * 100);
        int sec = (int)temp;
        // Zero, including negative zero, falls to the E branch.
        if(lng < 0){
            return "W "+String.format("%3d\u00B0%02d\u2032%02d.%02d\u2033",
                    postfix,hour,min,sec);
        }else {
            return "E "+String.format("%3d\u00B0%02d\u2032%02d.%02d\u2033",
                    postfix,hour,min,sec);
        }
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<RMCInfo10Hz> getRmcInfo10HzList() {
        return rmcInfo10HzList;
    }

    public void setRmcInfo10HzList(List<RMCInfo10Hz> rmcInfo10HzList) {
        this.rmcInfo10HzList = rmcInfo10HzList;
    }

    public List<Compete> getCompeteList() {
        return competeList;
    }

    public void setCompeteList(List<Compete> competeList) {
        this.competeList = competeList;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Shows only position, speed and angle; the lists, the two acRand ints and the gyro fields are
     * left out.
     */
    @Override
    public String toString() {
        return "WaterMarkDate{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", speed=" + speed +
                ", angle=" + angle +
                '}';
    }
}
