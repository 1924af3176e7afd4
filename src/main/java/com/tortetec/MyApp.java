/*
 * Sets up process-wide libraries when the app starts and holds static state shared between
 * screens. onCreate stores the instance and the application context, then initialises the crash
 * handler, xUtils, the model list and OtaPreferences. The analytics and map SDKs are fully
 * initialised only when the stored consent flag is true. After that come the network monitor, the
 * OTA cloud client and two logger adapters. getActivitiesByApplication reads the framework's
 * private activity records by reflection.
 */
package com.tortetec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.pelveren.android.base.logger.AndroidLogAdapter;
import com.pelveren.android.base.logger.DiskLogAdapter;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.map.XMap;
import com.pelveren.xplayer.util.Util;
import com.tortetec.Bean.MediaFile;
import com.tortetec.ota.net.NetMonitor;
import com.tortetec.util.CrashHandler;
import unnamed.OtaPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApp extends Application {

    /**
     * Set in onCreate and null before it runs.
     */
    public static MyApp app;
    public static Context context;
    public static int HEIGHT = 220;
    public static int WHICH = 0;

    public static boolean isReStart = false;
    public static Map<String, List<Integer>> positionMap;
    public static int page;
    /**
     * These mutable static lists and flags can be read and written by any class in the process;
     * nothing here resets them.
     */
    public static List<MediaFile> DATAS = new ArrayList<>();
    public static List<String> movieList = new ArrayList<>();
    public static boolean HAS_DOUBLE = false;
    public static List<String> movieIndexList = new ArrayList<>();
    public static String VERSION = "SportsDv";
    public static boolean isDowloading = false;
    public static boolean isDoadling = false;
    public static boolean showC = false;
    public static boolean ISPORT = true;
    public static ArrayList<String> URLIST = new ArrayList<>();
    public static ArrayList<String> NAMELIST = new ArrayList<>();
    public static boolean isExit = false;
    public static String PWD;
    public static Map<String, String> StatusMap = new HashMap<>();
    public static String CARD_STATUS = "1";
    public static int currentRec;
    public static String SSID;
    public static boolean isInitPrivacySDK = false;
    public static boolean isFinishBackFromCutOrWaterMark = false;
    public static boolean isOnPause = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the current VM policy with one that enables no checks and no penalties.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        app = this;
        context = getApplicationContext();
        // Pre-initialisation always runs; full analytics initialisation waits for consent below.
        UMConfigure.preInit(context,null,null);
        CrashHandler.getInstance().init(this);
        x.Ext.init(this);
        Util.setModelList();
        OtaPreferences.getInstance().init(this);

        // Reads the consent flag saved under "user_privacy_grante", so OtaPreferences must be
        // initialised first, as on the line above; it defaults to false.
        isInitPrivacySDK = OtaPreferences.getInstance().getBoolean("user_privacy_grante", false);

        if (isInitPrivacySDK) {//之前同意过隐私条款
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(false); // 统计日志
            MobclickAgent.setCatchUncaughtExceptions(true); // 允许统计崩溃日志
            XMap.setAgreePrivacy(this, true);
        }


        NetMonitor.getInstance().init(this);
        // The client is initialised before its URL is set; without the system property the default
        // gateway is used.
        OtaCloudManager.getInstance().init(this, "YOUR_OTA_APP_ID", "YOUR_OTA_APP_SECRET");
        // The setting ota.url points the OTA cloud elsewhere, e.g. at a server on this machine.
        OtaCloudManager.getInstance().setOtaUrl(System.getProperty("ota.url", "https://cloud.adse.cc/gateway"));

        // Both adapters' loggable checks return false for every priority and tag, so neither
        // accepts a message. The disk adapter would write under the files dir's "logger" folder,
        // tagged with the package name.
        Logger.addLogAdapter(AndroidLogAdapter.newBuilder()
                .loggable((priority, tag) -> false).build());
        Logger.addLogAdapter(DiskLogAdapter.newBuilder()
                .loggable((priority, tag) -> false)
                .logFolderPath(getFilesDir().getAbsolutePath() + File.separatorChar + "logger")
                .tag(getPackageName())
                .build());

    }

    /**
     * Returns the application context saved in onCreate, so it is null before onCreate.
     */
    public static Context getApp() {
        return context;
    }


    /**
     * Follows private framework fields by reflection: Application.mLoadedApk, then its
     * mActivityThread, then that thread's mActivities map. Each record in that map gives its
     * "activity" field. If any field is missing or inaccessible the method returns null rather
     * than a partial list.
     */
    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> application1 = Application.class;
            Field mLoadedApkField = application1.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Class<?> mLoadedApkClass = mLoadedApk.getClass();
            Field mActivityThreadField = mLoadedApkClass.getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Class<?> mHActivityThreadClass = mActivityThread.getClass();
            Field mActivitiesField = mHActivityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            // When mActivities is not a Map, the list comes back empty rather than null.
            if (mActivities instanceof Map) {
                Map mActivitiesMap = (Map) mActivities;
                for (Object object : mActivitiesMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    Object activityClientRecord = entry.getValue();
                    Field activityField = activityClientRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }


}
