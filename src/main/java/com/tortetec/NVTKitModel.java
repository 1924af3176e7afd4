/*
 * Static facade over a Wi-Fi-connected device: almost every public method forwards one call to
 * WifiCommand, which talks to the device, or to WifiAPUtil, which handles the phone's own access
 * point and Wi-Fi state. A few methods add logic of their own: they choose a command code, map a
 * boolean to a level, parse a status value or decode JSON. Shared static state ties the calls
 * together. mContext is set by the constructor and later read by setLocale, isNeedVlc and
 * onWpsCallback. eventHandler is set by setWifiEventListener and reused by resetWifiEventListener
 * and startSocketHB, so that setter must run first.
 */
package com.tortetec;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortetec.ota.cloud.OtaDevinfo;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.tortetec.util.WifiListener;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements WifiListener so the instance created in the constructor can be registered with
 * WifiAPUtil and receive onWpsCallback results.
 */
public class NVTKitModel implements WifiListener {

    /**
     * Result codes for getInitState. The state field starts at 5, which matches none of these four
     * codes, and nothing in this class assigns it.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL_CONNECTION_FAIL = 1;
    public static final int INIT_FAIL_BAD_COMMAND = 2;
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;
    protected static int state = 5;

    /**
     * Mode values; CURRENT_MODE below stays -1 until setPlayMode stores one.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;
    private static String TAG = "NVTKitModel";
    private static String sdk_version = "1.6.3.8 - 0719";
    /**
     * These two flags are written only through setAskFMTBeforePlay and setAskMenuItemBeforePlay.
     */
    private static boolean ASK_FMT_BEFORE_PLAY = false;
    private static boolean ASK_3031_BEFORE_PLAY = true;


    private static boolean isSupGsensor = false;
    private static boolean isTvFormat = false;
    /**
     * isHeartbeatAble decides which event channel setWifiEventListener and resetWifiEventListener
     * start. The default false makes them open the notify socket instead of the socket heartbeat.
     */
    public static boolean isHeartbeatAble = false;
    public static boolean isRecAble = true;
    public static boolean isHeartbeat = true;
    public static boolean isMacHotSpotAble = true;
    private static boolean isValid = true;
    /**
     * Reported unchanged by devAPPSessionFuncEnabled; nothing in this class sets it, so that query
     * answers false unless it is changed elsewhere.
     */
    private static boolean isSocketHeartbeatAble = false;
    private static int CURRENT_MODE = -1;

    /**
     * Storage codes, 0 for eMMC and 1 for a microSD card, in the same int form as the storageType
     * parameters below.
     */
    public interface StorageType {
        int eMMC = 0;
        int microSdCard = 1;
    }

    /**
     * Static and package-visible, so each construction replaces the context used by setLocale,
     * isNeedVlc and onWpsCallback.
     */
    static Context mContext;
    /**
     * Stays null until setWifiEventListener runs; resetWifiEventListener and startSocketHB pass
     * whatever value it holds.
     */
    private static Handler eventHandler;


    /**
     * Publishes the context for the static methods, then passes this instance to a new WifiAPUtil
     * as its WifiListener.
     */
    public NVTKitModel(Context paramContext, Handler paramHandler) {
        mContext = paramContext;
        new WifiAPUtil(mContext, this);
    }

    public static int getInitState() {
        return state;
    }


    public static String changeMode(int modeType) {
        return WifiCommand.mode_change(modeType);
    }


    public static Map takePhoto() {
        return WifiCommand.capture();
    }

    public static InputStream takePicOnrecord() {
        return WifiCommand.takePicOnrecord();
    }

    public static String movie_rec_trigger_rawenc() {
        return WifiCommand.movie_rec_trigger_rawenc();
    }


    /**
     * The device command takes "1" to start recording; recordStop sends "0".
     */
    public static String recordStart() {
        return WifiCommand.record("1");
    }

    public static String recordStop() {
        return WifiCommand.record("0");
    }


    public static ParseResult qryDeviceRecSizeList() {
        return WifiCommand.query_movie_size();
    }


    public static Map qryDeviceStatus() {
        return WifiCommand.query_cur_status();
    }


    public static String qryBatteryStatus() {
        return WifiCommand.get_battery();
    }


    public static String qryMaxRecSec() {
        return WifiCommand.max_record_time();
    }


    public static String qryMaxPhotoNum() {
        return WifiCommand.free_pic_num();
    }


    public static String setMovieEV(String ev) {
        return WifiCommand.movie_ev(ev);
    }


    public static ParseResult getFileList() {
        return WifiCommand.filelist();
    }


    public static String delFileFromUrl(String fileUrl) {
        return WifiCommand.delete_one(fileUrl);
    }


    public static String delAllDeviceFile() {
        return WifiCommand.delete_all();
    }


    public static Map qrySSID() {
        return WifiCommand.get_ssid_passphrase();
    }


    public static String netSetSSID(String paramString) {
        return WifiCommand.set_ssid(paramString);
    }


    public static String netSetPassword(String paramString) {
        return WifiCommand.set_passphrase(paramString);

    }


    public static String setMovieMotionDet(boolean paramBoolean) {
        return WifiCommand.motion_detect(paramBoolean);

    }


    public static String setMovieAudio(boolean paramBoolean) {
        return WifiCommand.movie_audio(paramBoolean);

    }


    public static String setMovieDTOSD(String paramString) {
        return WifiCommand.dateimprint(paramString);

    }


    public static String setMovieWDR(int paramInt) {
        return WifiCommand.movie_hdr(paramInt);

    }


    public static String setPowerOffTime(String paramString) {
        return WifiCommand.poweroff(paramString);

    }


    public static String setMovieCyclicRec(String paramString) {
        return WifiCommand.cyclic_rec(paramString);

    }


    public static String setMovieRecordSize(String paramString) {
        return WifiCommand.movie_rec_size(paramString);

    }


    public static String setPhotoSize(String paramString) {
        return WifiCommand.capturesize(paramString);

    }


    public static String setMovieGSensorSens(String paramString) {
        return WifiCommand.movie_gsensor_sens(paramString);

    }


    public static String setTVFormat(String paramString) {
        return WifiCommand.tvformat(paramString);

    }


    public static String devSysReset() {
        return WifiCommand.sysreset();

    }


    public static String devFormatStorage(int storageType) {
        return WifiCommand.format(storageType);

    }

    public static String setMovieRecOnConnect(boolean paramBoolean) {
        return WifiCommand.set_auto_recording(paramBoolean);

    }


    public static String qryDiskSpace(int type) {
        return WifiCommand.disk_free_space(type);

    }


    public static String qryFWVersion() {
        return WifiCommand.version();

    }


    /**
     * Reads the current status map and parses the value stored under key "3026" as an int; a value
     * of "2" returns 2. It returns -1 when that key is absent or when any exception occurs, such
     * as a null map or a non-numeric value.
     */
    public static int qryFWSupport() {
        try {
            Map localFW = WifiCommand.query_cur_status();
            if (localFW.containsKey("3026"))
                return Integer.parseInt((String) localFW.get("3026"));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return -1;
    }


    public static String qryCardStatus() {
        // The command code depends on Util.hasCopyFuntion: "9947" when it is true, otherwise
        // "3024".
        return WifiCommand.get_card_status(Util.hasCopyFuntion ? "9947" : "3024");
    }


    /**
     * Stores the handler for later re-registration and hands it to WifiCommand. It then starts
     * either the socket heartbeat or the notify socket, depending on isHeartbeatAble.
     */
    public static void setWifiEventListener(Handler paramHandler) {
        Log.e("WifiEvent", "set eventHandler");
        eventHandler = paramHandler;
        WifiCommand.setEventListener(paramHandler);

        if (isHeartbeatAble) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            SocketHBModel socketHBModel = new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }
    }

    /**
     * Repeats the setup of setWifiEventListener with the previously stored handler. If the setter
     * never ran, a null handler is installed.
     */
    public static void resetWifiEventListener() {
        Log.e("WifiEvent", "reset eventHandler");
        WifiCommand.setEventListener(eventHandler);
        if (isHeartbeatAble) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            SocketHBModel socketHBModel = new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }

    }

    /**
     * Closes the notify socket before detaching the listener, so no further events are routed to
     * the old handler.
     */
    public static void removeWifiEventListener() {
        Log.e("WifiEvent", "remove eventHandler");
        WifiCommand.closeNotifySocket();
        WifiCommand.removeEventListener();
    }


    public static String setMovieDate(String f_year, String f_month, String f_day) {
        return WifiCommand.set_date(f_year, f_month, f_day);
    }


    public static String setMovieTime(String f_hour, String f_minute, String f_second) {
        return WifiCommand.set_time(f_hour, f_minute, f_second);
    }


    public static String setDeviceLanguage(String f_language) {
        return WifiCommand.language(f_language);
    }


    public static String qryRecTime() {
        return WifiCommand.movie_recording_time();
    }


    public static String getFileInfoFromUrl(String f_path) {
        return WifiCommand.movie_file_info(f_path);
    }


    public static void netReConnect() {
        WifiCommand.reconnect_wifi();
    }


    public static String netRemoveLast() {
        return WifiCommand.remove_user();

    }


    public static String customFunctionForCommand(String command) {
        return WifiCommand.excute(command);
    }


    public static TreeMap qryMenuItemList() {
        return WifiCommand.get_pofile();
    }


    public static String devHeartBeat() {
        return WifiCommand.heartbeat();
    }


    public static String devSaveAllSettings() {
        return WifiCommand.save_menuinfo();
    }


    public static String devQryFWUploadURL() {
        return WifiCommand.get_updatefw_path();
    }


    public static String devExeFWUpdate() {
        return WifiCommand.fwupdate();
    }


    public static String qryDeviceCapForTVOut() {
        return WifiCommand.get_hw_cap();
    }


    public static Bitmap getScreenImageFromURL(String url) {
        return WifiCommand.getScreenImageFromURL(url);
    }

    public static Bitmap getThumbnailImageFromURL(String url) {
        return WifiCommand.getThumbnailImageFromURL(url);
    }


    public static String getVersion() {
        return sdk_version;
    }

    public static String set_station_mode(boolean paramBoolean) {
        return WifiCommand.set_station_mode(paramBoolean);
    }

    public static String send_hotspot_ssid_pwd(String ssid, String pwd) {
        return WifiCommand.send_hotspot_ssid_pwd(ssid, pwd);
    }

    public static Map get_liveView_FMT() {
        return WifiCommand.get_liveView_FMT();
    }

    public static String autoTestDone() {
        // Builds the test URL from the device IP reported by Util, with cmd=3034 and par=0, and
        // sends it through the same excute path as customFunctionForCommand.
        String url = "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0";
        return WifiCommand.excute(url);
    }

    public static void setVideoBrokenMapTolerate(int number) {
        WifiCommand.setVideoBlockLevel(number);
    }

    public static void setWificmdTimeout(int timeout) {
        WifiCommand.setWificmdTimeout(timeout);
    }

    public static String qryMode() {
        return WifiCommand.qryMode();
    }

    public static String qryStatus() {
        return WifiCommand.qryStatus();
    }

    public static String customCommand(String command) {
        return WifiCommand.customCommand(command);
    }

    public static void setHBCallback(SocketHBModel callback) {
        WifiCommand.setHBCallback(callback);
    }
    public static String devAPPSessionOpen() {
        Log.e("3035","3035");
        return WifiCommand.devAPPSessionOpen();
    }
    public static String devAPPSessionClose() {
        return WifiCommand.devAPPSessionClose();
    }
    public static void initNotifySocket(){
        WifiCommand.initNotifySocket();
    }
    public static void sendSockectHB(){
        WifiCommand.sendSockectHB();
    }
    public static void closeNotifySocket() {
        WifiCommand.closeNotifySocket();
    }

    public static boolean devAPPSessionFuncEnabled() {
        return isSocketHeartbeatAble;
    }


    /**
     * Sends a heartbeat and reports closed only when the reply is exactly "-22". Any other reply,
     * including an error string, counts as open.
     */
    public static boolean devAPPSessionQryIsClosed() {
        String s = devHeartBeat();
        return s.equals("-22");
    }

    public static boolean qryDeviceCapForSocketHB() {
        return isHeartbeatAble;
    }


    /**
     * Returns null when WifiCommand yields no result or when Gson cannot map the reply string onto
     * OtaDevinfo. Otherwise it returns the decoded object.
     */
    public static OtaDevinfo qryUpgradeParame(int f_type) {
        Gson gson = new Gson();
        ParseResult p = WifiCommand.upgradeParame(f_type);
        if (p == null) {
            return null;
        }
        try {
            OtaDevinfo o = gson.fromJson(p.getString(), OtaDevinfo.class);
            return o;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Answers true only when both native libraries exist in the app's native library directory. It
     * depends on mContext having been set by the constructor.
     */
    private boolean isNeedVlc() {
        String str1 = mContext.getApplicationInfo().nativeLibraryDir;
        Log.e("Files", "Path: " + str1);
        File localFile1 = new File(str1 + "/libc++_shared.so");
        File localFile2 = new File(str1 + "/libvlcjni.so");
        return (localFile1.exists()) && (localFile2.exists());
    }


    /**
     * Only logs; the argument is ignored.
     */
    public static void setAndroidWindowChroma(String paramString) {
        Log.e(TAG, "no setAndroidWindowChroma");
    }


    public static String getDeviceMac() {
        return WifiAPUtil.getDeviceMac();
    }


    public static Util.WIFI_AP_STATE getWifiApState() {
        return WifiAPUtil.getWifiApState();
    }


    public static String getWifiApSSID() {
        return WifiAPUtil.getWifiApSSID();
    }


    public static String getWifiApPWD() {
        return WifiAPUtil.getWifiApPWD();
    }


    public static boolean setWifiApEnabled(WifiConfiguration paramWifiConfiguration, boolean paramBoolean) {
        return WifiAPUtil.setWifiApEnabled(paramWifiConfiguration, paramBoolean);
    }


    public static boolean setWifiEnabled(boolean paramBoolean) {
        return WifiAPUtil.setWifiEnabled(paramBoolean);
    }


    public static void getClientList(boolean paramBoolean, int paramInt, FinishScanListener paramFinishScanListener) {
        WifiAPUtil.getClientList(paramBoolean, paramInt, paramFinishScanListener);
    }
    public static void checkDeviceConnect(String ipAdr, int timeout, FinishScanListener callback) {
        WifiAPUtil.checkDeviceConnect(ipAdr, timeout, callback);
    }
    /**
     * Starts the socket heartbeat with the stored eventHandler, so setWifiEventListener should
     * have run first.
     */
    public static void startSocketHB() {
        SocketHBModel socketHBModel = new SocketHBModel(eventHandler);
        SocketHBModel.startSocketHB();
    }


    public static String setMovieBRCLevel(int level) {

        return WifiCommand.setMovieBRCLevel(level);
    }

    /**
     * Maps the boolean onto the level command: true sends 8001, false sends 8000.
     */
    public static String setMovieBRCEnableFWAdjust(boolean isEnabled) {
        if (isEnabled) {
            return WifiCommand.setMovieBRCLevel(8001);
        }
        return WifiCommand.setMovieBRCLevel(8000);
    }

    public static String setMoviePipStyle(String pipStyle) {

        return WifiCommand.setMoviePipStyle(pipStyle);
    }


    /**
     * Prefixes the level with "1-", so level 3 becomes the GPS query argument "1-3".
     */
    public static String setDevAutoGPSIntervalLevel(int level) {
        return WifiCommand.qryGps("1-" + level);
    }


    public static String setRTSPAudio(int level) {
        return WifiCommand.setRTSPAudio(level);
    }

    /**
     * Does nothing until a constructor has set mContext. Otherwise it changes the locale on the
     * resources' live Configuration and reapplies it with the current display metrics.
     */
    public static void setLocale(Locale locale) {
        if(mContext != null)
        {
            Resources resources = mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * Set stream url for movie & photo.
     */
    public static void customSetStreamURLForMovieAndPhoto(String movieURL, String photoURL) {
        // Stored in Util's static fields, so the URLs are shared process-wide and replace any
        // earlier values.
        Util.movie_url = movieURL;
        Util.photo_url = photoURL;
    }

    public static void setAskFMTBeforePlay(boolean isAsk) {
        ASK_FMT_BEFORE_PLAY = isAsk;
    }

    public static void setAskMenuItemBeforePlay(boolean isAsk) {
        ASK_3031_BEFORE_PLAY = isAsk;
    }

    /**
     * Stores the value without checking it against the MODE_ constants; getPlayMode returns -1
     * until this is called.
     */
    public static void setPlayMode(int setNewMode) {
        CURRENT_MODE = setNewMode;
    }

    public static int getPlayMode() {
        return CURRENT_MODE;
    }

    public static String changeMemory(int storageType) {
        return WifiCommand.change_memory_status(storageType);
    }
    @Override
    public void onWpsCallback(String result) {
        // Shows the WPS result as a short toast through the shared context. Toast.makeText needs a
        // thread with a Looper, so this callback must arrive on such a thread.
        Toast.makeText(mContext,result,Toast.LENGTH_SHORT).show();
    }
}
