/*
 * Gives each camera command a descriptive name. Nearly every method forwards its arguments
 * unchanged to one static method of com.tortetec.WifiCommand and returns the result as is. A few
 * adapt arguments or answers: boolean flags become "1"/"0" text or 1/0 ints, a storage number is
 * parsed from text, fixed arguments are filled in, the menu profile is copied and a recording
 * "success" becomes "0". All methods are static and no state is kept here.
 */
package com.tortetec.util;

import android.graphics.Bitmap;

import com.tortetec.WifiCommand;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The camera commands under MyNVTIK's names, sent through the one client, WifiCommand. Recording
 * answers with the camera's Status code ("0" when done) rather than "success".
 */
public class DeviceCommands {

    /**
     * Copies the profile into a LinkedHashMap, which keeps the source map's iteration order; a
     * null profile gives null instead of an empty map.
     */
    public static LinkedHashMap queryMenuItemList() {
        Map profile = WifiCommand.get_pofile();
        return profile == null ? null : new LinkedHashMap(profile);
    }

    public static Map queryDeviceStatus() { return WifiCommand.query_cur_status(); }
    public static String setMovieTime(String hour, String minute, String second) { return WifiCommand.set_time(hour, minute, second); }
    public static String setMovieDate(String year, String month, String day) { return WifiCommand.set_date(year, month, day); }
    public static String changeMode(int mode) { return WifiCommand.mode_change(mode); }
    public static Map takePhoto() { return WifiCommand.capture(); }
    public static InputStream takePictureOnRecord() { return WifiCommand.takePicOnrecord(); }
    public static String triggerRawEncode() { return WifiCommand.movie_rec_trigger_rawenc(); }

    /**
     * Only the exact answer "success" becomes "0"; any other answer, including null or an error
     * code, passes through unchanged.
     */
    public static String setRecording(String par) {
        String result = WifiCommand.record(par);
        return "success".equals(result) ? "0" : result;
    }

    public static ParseResult queryRecordSizeList() { return WifiCommand.query_movie_size(); }
    public static String queryBatteryStatus() { return WifiCommand.get_battery(); }
    public static String queryMaxRecordSeconds() { return WifiCommand.max_record_time(); }
    public static String queryMaxPhotoNumber() { return WifiCommand.free_pic_num(); }
    public static String setMovieEV(String ev) { return WifiCommand.movie_ev(ev); }
    public static ParseResult getFileList() { return WifiCommand.filelist(); }
    public static String setBitRateControl(int level) { return WifiCommand.setMovieBRCLevel(level); }
    public static String deleteFile(String path) { return WifiCommand.delete_one(path); }
    public static String unLock(String path) { return WifiCommand.unlock(path); }
    public static String deleteAllFiles() { return WifiCommand.delete_all(); }
    public static Map querySsid() { return WifiCommand.get_ssid_passphrase(); }
    public static String setSsid(String ssid) { return WifiCommand.set_ssid(ssid); }
    public static String setPassword(String pwd) { return WifiCommand.set_passphrase(pwd); }
    public static String setMotionDetection(boolean on) { return WifiCommand.motion_detect(on); }
    public static String setMovieAudio(boolean on) { return WifiCommand.movie_audio(on); }
    /**
     * The flag goes as "1" or "0" text here, while setWdr passes it as the int 1 or 0.
     */
    public static String setDateTimeOsd(boolean on) { return WifiCommand.dateimprint(on ? "1" : "0"); }
    public static String setWdr(boolean on) { return WifiCommand.movie_hdr(on ? 1 : 0); }
    public static String setPowerOffTime(String time) { return WifiCommand.poweroff(time); }
    public static String setCyclicRecord(String p) { return WifiCommand.cyclic_rec(p); }
    public static String setMovieRecordSize(String p) { return WifiCommand.movie_rec_size(p); }
    public static String setPhotoSize(String p) { return WifiCommand.capturesize(p); }
    public static String setGSensorSensitivity(String p) { return WifiCommand.movie_gsensor_sens(p); }
    public static String setTvFormat(String p) { return WifiCommand.tvformat(p); }
    public static String resetSystem() { return WifiCommand.sysreset(); }
    /**
     * Throws NumberFormatException before any command is sent when storage is not a decimal
     * integer, for example "SD".
     */
    public static String formatStorage(String storage) { return WifiCommand.format(Integer.parseInt(storage)); }
    public static String setRecordOnConnect(boolean on) { return WifiCommand.set_auto_recording(on); }
    /**
     * Always sends 1, the same fixed argument nvtkit.WifiCommand.disk_free_space() uses.
     */
    public static String queryDiskSpace() { return WifiCommand.disk_free_space(1); }
    public static String queryFirmwareVersion() { return WifiCommand.version(); }
    /**
     * Picks the status command from Util.hasCopyFuntion when the call is made: "9947" when it is
     * set and "3024" otherwise, the same choice nvtkit.WifiCommand.get_card_status makes.
     */
    public static String queryCardStatus() { return WifiCommand.get_card_status(Util.hasCopyFuntion ? "9947" : "3024"); }
    public static void closeNotifySocket() { WifiCommand.closeNotifySocket(); }
    public static void removeEventListener() { WifiCommand.removeEventListener(); }
    public static String setLanguage(String lang) { return WifiCommand.language(lang); }
    public static String queryRecordTime() { return WifiCommand.movie_recording_time(); }
    public static String getFileInfo(String url) { return WifiCommand.movie_file_info(url); }
    public static void reconnect() { WifiCommand.reconnect_wifi(); }
    public static String removeLastNetwork() { return WifiCommand.remove_user(); }
    /**
     * Sends a complete URL as given, the same call CmdData.HttpConectGet makes.
     */
    public static String sendCommand(String url) { return WifiCommand.excute(url); }
    public static String heartBeat() { return WifiCommand.heartbeat(); }
    public static String getCmd9994() { return WifiCommand.customCommand("9994"); }
    public static String saveAllSettings() { return WifiCommand.save_menuinfo(); }
    public static String queryFirmwareUploadUrl() { return WifiCommand.get_updatefw_path(); }
    public static String executeFirmwareUpdate() { return WifiCommand.fwupdate(); }
    public static String queryTvOutCapability() { return WifiCommand.get_hw_cap(); }
    public static Bitmap getScreenImage(String url) { return WifiCommand.getScreenImageFromURL(url); }
    public static Bitmap getThumbnailImage(String url) { return WifiCommand.getThumbnailImageFromURL(url); }
    public static String setStationMode(boolean on) { return WifiCommand.set_station_mode(on); }
    public static String sendHotspotSsidPassword(String ssid, String pwd) { return WifiCommand.send_hotspot_ssid_pwd(ssid, pwd); }
    public static Map getLiveViewFormat() { return WifiCommand.get_liveView_FMT(); }
    /**
     * The value goes straight through, and no range is checked here.
     */
    public static void setVideoBrokenMapTolerate(int value) { WifiCommand.setVideoBlockLevel(value); }
    public static void setWifiCommandTimeout(int value) { WifiCommand.setWificmdTimeout(value); }
    public static String queryMode() { return WifiCommand.qryMode(); }
    public static String queryStatus() { return WifiCommand.qryStatus(); }
    public static void setHeartbeatCallback(SocketHBModel model) { WifiCommand.setHBCallback(model); }
    public static String openAppSession() { return WifiCommand.devAPPSessionOpen(); }
    public static String closeAppSession() { return WifiCommand.devAPPSessionClose(); }
    public static void sendSocketHeartbeat() { WifiCommand.sendSockectHB(); }
}
