/*
 * Gives the app one static entry point for camera-device control. Almost every method forwards its
 * arguments unchanged to DeviceCommands and returns the reply as is. The exceptions are the Wi-Fi
 * switches, which go to WifiAPUtil, and heartbeat startup, which goes to SocketHBModel. No
 * instances hold state; the class keeps only static flags and fields, which a few methods read
 * back. A few methods add small logic: mapping a boolean to a bit-rate code, comparing a heartbeat
 * reply, or running two teardown calls in order.
 */
package com.tortetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyNVTIK {

	private static String TAG = "NVTKitModel";
	/**
	 * These are init result codes. getInitState reports one of them through the state field.
	 */
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL_CONNECTION_FAIL = 1;
	public static final int INIT_FAIL_BAD_COMMAND = 2;
	public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;
	/**
	 * These are the mode values declared alongside changeMode, which passes its int on unchanged.
	 */
	public static final int MODE_PHOTO = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;
	/**
	 * This field is read only by devAPPSessionFuncEnabled. It starts false and is private, so only
	 * code in this class can change it.
	 */
	private static boolean isSocketHeartbeatAble = false;

	/**
	 * These flags are public, static and not final, so any caller may change them.
	 * qryDeviceCapForSocketHB returns isHeartbeatAble as it stands.
	 */
	public static boolean isHeartbeat = true;
	public static boolean isHeartbeatAble = false;
	public static boolean isRecAble = true;
	private static boolean isNeedVLC = true;
	public static boolean isMacHotSpotAble = true;
	/**
	 * isNeedVlc reads this context, so it must be assigned before that method runs, or the call
	 * throws a NullPointerException.
	 */
	static  Context mContext;
	private static boolean isValid = true;

	/**
	 * This starts at INIT_FAIL_CONNECTION_FAIL, and no method in this class assigns it, so
	 * getInitState returns that value unless other code in the package sets state.
	 */
	private static int state = INIT_FAIL_CONNECTION_FAIL;
	private static boolean isTvFormat = false;
	/**
	 * Returns true only when both native libraries are present in the app's native library
	 * directory. One missing file is enough to give false.
	 */
	private boolean isNeedVlc(){
		String nativePath =mContext. getApplicationInfo().nativeLibraryDir;
		Log.e("Files", "Path: " +nativePath);

		File mlibrary2 = new File(nativePath+"/libcompat.7.so");
		File mlibrary3  =new File(nativePath+"/libvlcjni.so");
		return mlibrary2.exists() && mlibrary3.exists();
	}
	private static boolean isSupGsensor = false;
	private static String sdk_version = "1.5.1";
	private static Handler eventHandler ;

	public static LinkedHashMap qryMenuItemList(){
		return DeviceCommands.queryMenuItemList();
	}
	public static Map qryDeviceStatus(){
		return DeviceCommands.queryDeviceStatus();
	}
	/**
	 * The three strings go to DeviceCommands.setMovieTime unchanged and in the same order.
	 */
	public static String setMovieTime(String t, String d, String z){
		return DeviceCommands.setMovieTime(t, d, z);
	}
	public static int getInitState(){
		return state;
	}
	public static String changeMode(int mode){
		return DeviceCommands.changeMode(mode);

	}
	public static Map takePhoto(){

		return DeviceCommands.takePhoto();
	}
	public static InputStream takePicOnrecord(){
		return DeviceCommands.takePictureOnRecord();
	}
	public static String  movie_rec_trigger_rawenc(){
		return DeviceCommands.triggerRawEncode();
	}
	/**
	 * recordStart and recordStop differ only in the flag they send: "1" to start and "0" to stop.
	 */
	public static String recordStart(){
		return DeviceCommands.setRecording("1");
	}
	public static String recordStop(){
		return DeviceCommands.setRecording("0");
	}
	public static ParseResult qryDeviceRecSizeList(){
		return DeviceCommands.queryRecordSizeList();
	}
	public static String qryBatteryStatus(){
		return DeviceCommands.queryBatteryStatus();
	}
	public static String qryMaxRecSec(){
		return DeviceCommands.queryMaxRecordSeconds();
	}
	public static String qryMaxPhotoNum(){
		return DeviceCommands.queryMaxPhotoNumber();
	}
	public static String setMovieEV(String movieEV){
		return DeviceCommands.setMovieEV(movieEV);
	}
	public static ParseResult getFileList(){
		return DeviceCommands.getFileList();
	}
	public static String setMovieBRCLevel(int movieBRC){
		return DeviceCommands.setBitRateControl(movieBRC);
	}
	/**
	 * The boolean becomes a bit-rate control code: true sends 8001 and false sends 8000, through
	 * the same call setMovieBRCLevel uses.
	 */
	public static String setMovieBRCEnableFWAdjust(boolean isEnable){
		if (isEnable){
			return  DeviceCommands.setBitRateControl(8001);
		}else {
			return  DeviceCommands.setBitRateControl(8000);
		}
	}
	public static String delFileFromUrl(String url){
		return DeviceCommands.deleteFile(url);
	}
	public static String unLockFileFromUrl(String url){
		return DeviceCommands.unLock(url);
	}

	public static String delAllDeviceFile(){
		return DeviceCommands.deleteAllFiles();
	}
	public static Map qrySSID(){
		return DeviceCommands.querySsid();
	}
	public static String netSetSSID(String s){
		return DeviceCommands.setSsid(s);
	}
	public static String netSetPassword(String pwd){
		return DeviceCommands.setPassword(pwd);
	}
	public static String setMovieMotionDet(boolean md){
		return DeviceCommands.setMotionDetection(md);
	}
	public static String setMovieAudio(boolean writeaudio){
		return DeviceCommands.setMovieAudio(writeaudio);
	}
	public static String setMovieDTOSD(boolean trimes){
		return DeviceCommands.setDateTimeOsd(trimes);
	}
	public static String setMovieWDR(boolean bID){
		return DeviceCommands.setWdr(bID);
	}
	public static String setPowerOffTime(String time){
		return DeviceCommands.setPowerOffTime(time);
	}
	public static String setMovieCyclicRec (String circle){
		return DeviceCommands.setCyclicRecord(circle);
	}
	public static String setMovieRecordSize(String recdressize){
		return DeviceCommands.setMovieRecordSize(recdressize);
	}
	public static String setPhotoSize(String sizeid){
		return DeviceCommands.setPhotoSize(sizeid);
	}
	public static String setMovieGSensorSens(String gsensorSens){
		return DeviceCommands.setGSensorSensitivity(gsensorSens);
	}
	public static String setTVFormat(String tvformat){
		return DeviceCommands.setTvFormat(tvformat);
	}
	public static String devSysReset(){
		return DeviceCommands.resetSystem();
	}
	public static String devFormatStorage(String store){
		return DeviceCommands.formatStorage(store);
	}
	public static String setMovieRecOnConnect(boolean recEn){
		return DeviceCommands.setRecordOnConnect(recEn);
	}
	public static String qryDiskSpace(){
		return DeviceCommands.queryDiskSpace();
	}
	public static String qryFWVersion(){
		return DeviceCommands.queryFirmwareVersion();
	}
	public static String qryCardStatus(){
		return DeviceCommands.queryCardStatus();
	}
	/**
	 * The notify socket is closed before the event listener is removed.
	 */
	public static void removeWifiEventListener(){
		Log.e("WifiEvent", "remove eventHandler");
		DeviceCommands.closeNotifySocket();
		DeviceCommands.removeEventListener();
	}
	public static String setMovieDate(String year, String month, String day){
		return DeviceCommands.setMovieDate(year,month,day);
	}
	public static String setDeviceLanguage(String lang){
		return DeviceCommands.setLanguage(lang);
	}
	public static String qryRecTime(){
		return DeviceCommands.queryRecordTime();
	}
	public static String getFileInfoFromUrl(String url){
		return DeviceCommands.getFileInfo(url);
	}
	public static void netReConnect(){
		DeviceCommands.reconnect();
	}
	public static String netRemoveLast(){
		return DeviceCommands.removeLastNetwork();
	}
	/**
	 * The url is sent exactly as given, so the caller builds the full command URL.
	 */
	public static String customFunctionForCommand(String url){
		return DeviceCommands.sendCommand(url);
	}
	public static String devHeartBeat(){
		return DeviceCommands.heartBeat();
	}

	public static String cmd9994() {
		return DeviceCommands.getCmd9994();
	}

	public static String devSaveAllSettings(){
		return DeviceCommands.saveAllSettings();
	}
	public static String devQryFWUploadURL(){
		return DeviceCommands.queryFirmwareUploadUrl();
	}
	public static String devExeFWUpdate(){
		return DeviceCommands.executeFirmwareUpdate();
	}
	public static String qryDeviceCapForTVOut(){
		return DeviceCommands.queryTvOutCapability();
	}
	public static Bitmap getScreenImageFromURL(String url){
		return DeviceCommands.getScreenImage(url);
	}
	public static Bitmap getThumbnailImageFromURL(String url){
		return DeviceCommands.getThumbnailImage(url);
	}
	public static String getVersion(){
		return sdk_version;
	}
	public static String set_station_mode(boolean is_station_mode){
		return  DeviceCommands.setStationMode(is_station_mode);
	}
	public static String send_hotspot_ssid_pwd(String ssid, String pwd){
		return DeviceCommands.sendHotspotSsidPassword(ssid, pwd);
	}
	public static Map get_liveView_FMT(){
		return DeviceCommands.getLiveViewFormat();
	}

	/**
	 * The command URL is built from Util.getDeciceIP() with fixed query parameters and then sent
	 * through the same path as customFunctionForCommand.
	 */
	public static String autoTestDone(){
		return DeviceCommands.sendCommand("http://"+Util.getDeciceIP()+"/test.htm?custom=1&cmd=3034&par=0");
	}

	/**
	 * The value goes straight to DeviceCommands; this class checks no range.
	 */
	public static void setVideoBrokenMapTolerate(int value){
		DeviceCommands.setVideoBrokenMapTolerate(value);
	}

	public static void setWificmdTimeout(int value){
		DeviceCommands.setWifiCommandTimeout(value);
	}

	public static String qryMode(){
		return DeviceCommands.queryMode();
	}
	public static String qryStatus(){
		return  DeviceCommands.queryStatus();
	}
	/**
	 * The model is handed to DeviceCommands as the heartbeat callback; this class keeps no
	 * reference to it.
	 */
	public static void setHBCallback(SocketHBModel model){
		DeviceCommands.setHeartbeatCallback(model);
	}
	public static String devAPPSessionOpen(){
		Log.e("3035","3035");
		return DeviceCommands.openAppSession();
	}
	public static String devAPPSessionClose(){
		return DeviceCommands.closeAppSession();
	}
	public static void sendSockectHB(){
		DeviceCommands.sendSocketHeartbeat();
	}
	public static void closeNotifySocket(){
		DeviceCommands.closeNotifySocket();
	}
	/**
	 * This returns the private flag, which starts false, rather than asking the device.
	 */
	public static boolean devAPPSessionFuncEnabled() {
		return isSocketHeartbeatAble;
	}
	/**
	 * Sends a heartbeat and returns true only when the reply is exactly "-22". Because equals is
	 * called on the reply, devHeartBeat must not return null here.
	 */
	public static boolean devAPPSessionQryIsClosed() {
		String status = devHeartBeat();
		return status.equals("-22");
	}
	public static boolean qryDeviceCapForSocketHB() {
		return isHeartbeatAble;
	}

	/**
	 * The Wi-Fi switches go to WifiAPUtil instead of DeviceCommands, and its boolean result is
	 * returned unchanged.
	 */
	public static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		return WifiAPUtil.setWifiApEnabled(wifiConfig, enabled);
	}

	public static boolean setWifiEnabled(boolean enabled) {
		return WifiAPUtil.setWifiEnabled(enabled);
	}

	/**
	 * A SocketHBModel is built from the static eventHandler and not stored. startSocketHB is then
	 * called on the class, so construction always runs before the start call.
	 */
	public static void startSocketHB() {
		new SocketHBModel(eventHandler);
		SocketHBModel.startSocketHB();
	}
}
