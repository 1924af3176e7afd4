/*
 * Gives an app one static entry point for a networked camera device, routing control and query
 * calls to WifiCommand, hotspot calls to WifiAPUtil, and video playback to one shared VlcEngine.
 * The constructor must run first: it stores the context and init handler in static fields,
 * registers itself as the WifiListener, and decides whether video is supported by checking for two
 * native libraries. If either library is missing, every video method returns at once or gives -1
 * or false. The play methods record which TextureView or SurfaceView is in use, reuse or build the
 * shared engine, and some of them wait for the init state or a heartbeat reply before starting the
 * stream. Event-listener setup starts either a socket heartbeat or a notify socket, depending on
 * isHeartbeatAble.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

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
 * Nearly every member is static, so all instances share one state, and building a second instance
 * overwrites the stored context and init handler. The instance itself exists to receive the
 * WifiListener callback.
 */
public class NVTKitModel implements WifiListener {

    /**
     * Set only by the constructor, and read by isNeedVlc, setLocale and onWpsCallback; of these,
     * only setLocale checks it for null.
     */
    static Context mContext;
    private static String TAG = "NVTKitModel";
    public static boolean isRecAble = true;
    /**
     * Chooses, in setWifiEventListener and resetWifiEventListener, between starting SocketHBModel
     * and opening the WifiCommand notify socket; qryDeviceCapForSocketHB reports it too.
     */
    public static boolean isHeartbeatAble = false; // true: socket HB fun enabled,false:socket HB fun disable
    private static boolean isTvFormat = false;
    private static boolean isSupGsensor = false;
    public static boolean isHeartbeat = true; // socket have heartbeat feature
    public static boolean isMacHotSpotAble = true;
    /**
     * The one engine shared by all video calls: null until the first play call, and set back to
     * null by releaseNVTKitModel. videoSetPosition, videoSetSpeed, videoQryisPlaying,
     * videoResumePlay, videoStopPlay, the network-cache methods and updateVideoSurfaces use it
     * with no null check, so a play call must come first.
     */
    private static VlcEngine mVlcEngine;
    private static Handler kitInitHandler;
    /**
     * Stored by setWifiEventListener so that resetWifiEventListener and startSocketHB can reuse
     * the same handler later.
     */
    private static Handler eventHandler;
    private static boolean isValid = true;

    /**
     * Reported by getInitState; the TextureView live view and SurfaceView photo capture only play
     * when it is 0, which is INIT_SUCCESS. The starting value 5 matches none of the INIT_
     * constants.
     */
    protected static int state = 5;
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL_CONNECTION_FAIL = 1;
    public static final int INIT_FAIL_BAD_COMMAND = 2;
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;
    /**
     * Only devAPPSessionFuncEnabled reads it, and nothing here changes it.
     */
    private static boolean isSocketHeartbeatAble = false; // SDK function enable or disable control item

    /**
     * Replaced in the constructor by the native library check; while false, every video method is
     * a no-op or returns -1 or false.
     */
    private static boolean isNeedVLC = true;
    private static String sdk_version = "1.6.3.8 - 0719";

    /**
     * Holds whichever view the latest play call used; each play call sets at most one of these two
     * fields. Only the TextureView is used, by the snapshot method.
     */
    private static TextureView textureView;
    private static SurfaceView surfaceView;
    /**
     * When true, the TextureView live view and SurfaceView photo capture first ask the device for
     * stream links and overwrite Util.movie_url and Util.photo_url, and the caller waits until
     * that is done.
     */
    private static boolean ASK_FMT_BEFORE_PLAY = false;
    /**
     * Read only inside the worker threads that the gated play methods start the first time they
     * build an engine.
     */
    private static boolean ASK_3031_BEFORE_PLAY = true;

    public final static int MODE_PHOTO = 0;
    public final static int MODE_MOVIE = 1;
    public final static int MODE_PLAYBACK = 2;

    /**
     * -1 means no mode has been set; otherwise it holds whatever setPlayMode was given, presumably
     * one of the MODE_ constants.
     */
    private static int CURRENT_MODE = -1;

    /**
     * @param mContext:     The APP interface context object
     * @param kitInitHandler: Handler to get init result
     * @Description: Constructor
     */
    public NVTKitModel(Context mContext, Handler kitInitHandler) {
        // Assigning through this writes the static fields, so every static method sees the latest
        // context and handler.
        this.mContext = mContext;
        this.kitInitHandler = kitInitHandler;

        // The new WifiAPUtil gets this object as its listener, which is how onWpsCallback receives
        // its messages.
        new WifiAPUtil(this.mContext, this);
        isNeedVLC = isNeedVlc();
    }


    public static int getInitState() {
        return state;
    }

    /**
     * Returns null when no play call has run yet or when the latest one used a SurfaceView, since
     * those calls clear textureView.
     */
    public static Bitmap videoTakeSnapshotToBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * The SurfaceView live view differs from the TextureView one: it does not check state, does
     * not query stream links, and builds the player on the caller's thread with no heartbeat
     * check. It uses Util.movie_url with mode 1.
     */
    public static void videoPlayForLiveView(Context context, FrameLayout frameLayout, Handler handler, SurfaceView surfaceView, View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        NVTKitModel.textureView = null;
        NVTKitModel.surfaceView = surfaceView;
        if (mVlcEngine == null) {
            Log.e("信息", "mVlcEngine == null,实时流重新初始化了");
            mVlcEngine = new VlcEngine(context);
            mVlcEngine.createPlayer(Util.movie_url, 1, frameLayout, true, handler, surfaceView, null, listener);
        } else {
            Log.e("信息", "实时流重新初始化了");
            // The existing engine is reused: createPlayer runs again on it after getAlive(true),
            // instead of building a new engine.
            mVlcEngine.getMediaPlayer();
            mVlcEngine.getAlive(true);
            mVlcEngine.createPlayer(Util.movie_url, 1, frameLayout, true, handler, surfaceView, null, listener);
        }
    }

    public static void videoPlayForLiveView(final Context context, final FrameLayout frameLayout, final Handler handler, final TextureView textureView, final View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        NVTKitModel.textureView = textureView;
        NVTKitModel.surfaceView = null;

        if (ASK_FMT_BEFORE_PLAY) {
            // The link lookup runs on its own thread, but join makes the caller wait, so the URL
            // fields are updated before the play code below reads them. If the wait is
            // interrupted, play goes on with whatever URLs are currently set.
            Thread temp = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = get_liveView_FMT();
                    if (map != null) {
                        // Each link replaces its URL only when the device returned that key; a
                        // null map leaves both URLs unchanged.
                        if (map.get("MovieLiveViewLink") != null)
                            Util.movie_url = map.get("MovieLiveViewLink").toString();
                        if (map.get("PhotoLiveViewLink") != null)
                            Util.photo_url = map.get("PhotoLiveViewLink").toString();
                    }

                    Log.e(TAG, "movie_url : " + Util.movie_url + " , photo_url : " + Util.photo_url);
                }
            });
            temp.start();
            try {
                temp.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // With any state other than 0, this method only records the view and returns without
        // playing.
        if (state == 0) {
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);

                // On the first build, the engine is assigned at once but the player is built on a
                // worker thread, and only after devHeartBeat returns non-null. If the heartbeat
                // gives null, the engine stays assigned with no player, so the next call takes the
                // reuse branch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ASK_3031_BEFORE_PLAY) {
                            state = 0;
                        }

                        if (NVTKitModel.devHeartBeat() == null) {
                            Log.e(TAG, "devHeartBeat fail");
                            return;
                        } else {
                            mVlcEngine.createPlayer(Util.movie_url, 1, frameLayout, true, handler, null, textureView, listener);
                        }
                    }
                }).start();
            } else {
                // The reuse branch calls createPlayer right away on the caller's thread and skips
                // the heartbeat check.
                mVlcEngine.getMediaPlayer();
                mVlcEngine.getAlive(true);
                mVlcEngine.createPlayer(Util.movie_url, 1, frameLayout, true, handler, null, textureView, listener);
            }
        }
    }

    /**
     * Follows the same shape as the TextureView live view, but plays Util.photo_url with mode 0
     * and false, and in the reuse branch it stops the current player instead of calling getAlive.
     */
    public static void videoPlayForPhotoCapture(Context context, FrameLayout frameLayout, Handler handler, SurfaceView mSurface, View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        NVTKitModel.textureView = null;
        NVTKitModel.surfaceView = mSurface;

        if (ASK_FMT_BEFORE_PLAY) {
            Thread temp = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = get_liveView_FMT();
                    if (map != null) {
                        if (map.get("MovieLiveViewLink") != null)
                            Util.movie_url = map.get("MovieLiveViewLink").toString();
                        if (map.get("PhotoLiveViewLink") != null)
                            Util.photo_url = map.get("PhotoLiveViewLink").toString();
                    }

                    Log.e(TAG, "movie_url : " + Util.movie_url + " , photo_url : " + Util.photo_url);
                }
            });
            temp.start();
            try {
                temp.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (state == 0) {
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ASK_3031_BEFORE_PLAY) {
                            state = 0;
                        }

                        if (devHeartBeat() == null) {
                            Log.e(TAG, "devHeartBeat fail");
                            return;
                        } else {
                            mVlcEngine.createPlayer(Util.photo_url, 0, frameLayout, false, handler, mSurface, null, listener);
                        }
                    }
                }).start();
            } else {
                // Stops any current stream before createPlayer starts the photo stream on the same
                // engine.
                if (mVlcEngine.getMediaPlayer() != null) {
                    mVlcEngine.getMediaPlayer().stop();
                }
                mVlcEngine.createPlayer(Util.photo_url, 0, frameLayout, false, handler, mSurface, null, listener);
            }
        }
    }

    /**
     * This TextureView overload of photo capture has no state gate, no link query and no heartbeat
     * check: it plays Util.photo_url at once.
     */
    public static void videoPlayForPhotoCapture(Context context, FrameLayout frameLayout, Handler handler, TextureView textureView, View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        NVTKitModel.textureView = textureView;
        NVTKitModel.surfaceView = null;

        if (mVlcEngine == null) {
            mVlcEngine = new VlcEngine(context);
            mVlcEngine.createPlayer(Util.photo_url, 0, frameLayout, false, handler, null, textureView, listener);
        } else {
            if (mVlcEngine.getMediaPlayer() != null) {
                mVlcEngine.getMediaPlayer().stop();
            }
            mVlcEngine.createPlayer(Util.photo_url, 0, frameLayout, false, handler, null, textureView, listener);
        }
    }

    /**
     * Always builds a fresh engine for the given path with mode 2, replacing the shared reference.
     * It leaves textureView and surfaceView as they were.
     */
    public static void videoPlayForFile(String path, Context context, FrameLayout frameLayout, Handler handler, SurfaceView mSurface, View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        mVlcEngine = new VlcEngine(context);
        mVlcEngine.createPlayer(path, 2, frameLayout, false, handler, mSurface, null, listener);
    }

    /**
     * Unlike the SurfaceView overload, this one records the view, so videoTakeSnapshotToBitmap can
     * then capture the file playback.
     */
    public static void videoPlayForFile(String path, Context context, FrameLayout frameLayout, Handler handler, TextureView textureView, View.OnLayoutChangeListener listener) {
        if (!isNeedVLC) {
            return;
        }

        NVTKitModel.textureView = textureView;
        NVTKitModel.surfaceView = null;
        mVlcEngine = new VlcEngine(context);
        mVlcEngine.createPlayer(path, 2, frameLayout, false, handler, null, textureView, listener);
    }

    /**
     * Also clears the engine's isPlay flag; once an engine exists, it expects a media player to be
     * present.
     */
    public static void videoStop() {
        if (!isNeedVLC) {
            return;
        }

        if (mVlcEngine != null) {
            mVlcEngine.getMediaPlayer().stop();
            mVlcEngine.isPlay = false;
        }
    }

    /**
     * Does nothing without an engine. Afterwards, the next play call builds a new one.
     */
    public static void releaseNVTKitModel() {
        if (!isNeedVLC || mVlcEngine == null) {
            return;
        }

        mVlcEngine.releasePlayer();
        mVlcEngine = null;
    }

    /**
     * Gives the player time as a float, or -1 when video is disabled or no engine exists.
     */
    public static float videoQryCurtime() {
        if (!isNeedVLC) {
            return -1;
        }

        if (mVlcEngine != null) {
            return mVlcEngine.getMediaPlayer().getTime();
        }

        return -1;
    }

    public static void videoSetPosition(long i) {
        if (!isNeedVLC) {
            return;
        }

        mVlcEngine.getMediaPlayer().setTime(i);
    }

    public static void videoSetSpeed(int i) {
        if (!isNeedVLC) {
            return;
        }

        mVlcEngine.getMediaPlayer().setRate(i);
    }

    /**
     * Uses the same -1 result as videoQryCurtime when video is disabled or no engine exists.
     */
    public static float videoQryLenth() {
        if (!isNeedVLC) {
            return -1;
        }

        if (mVlcEngine != null) {
            return mVlcEngine.getMediaPlayer().getLength();
        }

        return -1;
    }

    public static boolean videoQryisPlaying() {
        if (!isNeedVLC) {
            return false;
        }

        return mVlcEngine.getMediaPlayer().isPlaying();
    }

    /**
     * Also true when no engine exists. Otherwise it tests only the engine's media player.
     */
    public static boolean isVideoEngineNull() {
        if (!isNeedVLC) {
            return false;
        }

        return mVlcEngine == null || mVlcEngine.getMediaPlayer() == null;
    }

    public static void videoPause() {
        if (!isNeedVLC) {
            return;
        }

        if (mVlcEngine != null) {
            mVlcEngine.getMediaPlayer().pause();
        }
    }


    /**
     * Checks only the media player, so the engine itself must already exist.
     */
    public static void videoResumePlay() {
        if (!isNeedVLC) {
            return;
        }

        if (mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().play();
        }
    }

    public static void videoStopPlay() {
        if (!isNeedVLC) {
            return;
        }

        if (mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().stop();
        }
    }

    public static String changeMode(int i) {
        return WifiCommand.mode_change(i);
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
     * Start and stop send the same record command, with "1" to start and "0" to stop.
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

    public static String setMovieEV(String str) {
        return WifiCommand.movie_ev(str);
    }

    public static ParseResult getFileList() {
        return WifiCommand.filelist();
    }

    public static String delFileFromUrl(String str) {
        return WifiCommand.delete_one(str);
    }

    public static String delAllDeviceFile() {
        return WifiCommand.delete_all();
    }

    public static Map qrySSID() {
        return WifiCommand.get_ssid_passphrase();
    }

    public static String netSetSSID(String ssid) {
        return WifiCommand.set_ssid(ssid);
    }

    public static String netSetPassword(String ssid) {
        return WifiCommand.set_passphrase(ssid);
    }

    public static String setMovieMotionDet(boolean on_off) {
        return WifiCommand.motion_detect(on_off);
    }

    public static String setMovieAudio(boolean on_off) {
        return WifiCommand.movie_audio(on_off);
    }

    public static String setMovieDTOSD(String on_off) {
        return WifiCommand.dateimprint(on_off);
    }

    public static String setMovieWDR(boolean on_off) {
        return WifiCommand.movie_hdr(on_off);
    }


    public static String setPowerOffTime(String str) {
        return WifiCommand.poweroff(str);
    }

    public static String setMovieCyclicRec(String str) {
        return WifiCommand.cyclic_rec(str);
    }

    public static String setMovieRecordSize(String str) {
        return WifiCommand.movie_rec_size(str);
    }

    public static String setPhotoSize(String str) {
        return WifiCommand.capturesize(str);
    }

    public static String setMovieGSensorSens(String str) {
        return WifiCommand.movie_gsensor_sens(str);
    }


    public static String setTVFormat(String str) {
        return WifiCommand.tvformat(str);
    }

    public static String devSysReset() {
        return WifiCommand.sysreset();
    }

    public static String devFormatStorage(String str) {
        return WifiCommand.format(str);
    }

    public static String setMovieRecOnConnect(boolean on_off) {
        return WifiCommand.set_auto_recording(on_off);
    }

    public static String qryDiskSpace() {
        return WifiCommand.disk_free_space();
    }

    public static String qryFWVersion() {
        return WifiCommand.version();
    }

    public static String qryCardStatus() {
        return WifiCommand.get_card_status();
    }

    /**
     * Keeps the handler for resetWifiEventListener and startSocketHB, and registers it with
     * WifiCommand before any socket starts.
     */
    public static void setWifiEventListener(Handler mHandler) {
        Log.e("WifiEvent", "set eventHandler");
        eventHandler = mHandler;
        WifiCommand.setEventListener(mHandler);

        if (isHeartbeatAble == true) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            // The SocketHBModel is built with the handler and then started through the static
            // method; the instance is not kept.
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }
    }

    /**
     * Uses the handler stored by setWifiEventListener, which is null if that method never ran.
     */
    public static void resetWifiEventListener() {
        Log.e("WifiEvent", "reset eventHandler");
        WifiCommand.setEventListener(eventHandler);

        if (isHeartbeatAble) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        } else {
            WifiCommand.initNotifySocket();
        }
    }

    /**
     * Closes the notify socket before removing the listener; it makes no call to SocketHBModel.
     */
    public static void removeWifiEventListener() {
        Log.e("WifiEvent", "remove eventHandler");
        WifiCommand.closeNotifySocket();
        WifiCommand.removeEventListener();
    }

    public static String setMovieDate(String year, String month, String day) {
        return WifiCommand.set_date(year, month, day);
    }

    public static String setMovieTime(String hour, String min, String sec) {
        return WifiCommand.set_time(hour, min, sec);
    }

    public static String setDeviceLanguage(String i) {
        return WifiCommand.language(i);
    }

    public static String qryRecTime() {
        return WifiCommand.movie_recording_time();
    }

    public static String getFileInfoFromUrl(String str) {
        return WifiCommand.movie_file_info(str);
    }

    public static void netReConnect() {
        WifiCommand.reconnect_wifi();
    }

    public static String netRemoveLast() {
        return WifiCommand.remove_user();
    }

    public static String customFunctionForCommand(String custom) {
        return WifiCommand.excute(custom);
    }

    public static TreeMap qryMenuItemList() {
        return WifiCommand.get_pofile();
    }

    /**
     * Used as a probe elsewhere in this class: the play worker threads treat null as failure, and
     * devAPPSessionQryIsClosed looks for the reply "-22".
     */
    public static String devHeartBeat() {
        return WifiCommand.heartbeat();
    }

    public static String devSaveAllSettings() {
        return WifiCommand.save_menuinfo();
    }

    /* -------------- FW Upload API -------------- */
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

    public static String set_station_mode(boolean isOn) {
        return WifiCommand.set_station_mode(isOn);
    }

    public static String send_hotspot_ssid_pwd(String ssid, String pwd) {
        return WifiCommand.send_hotspot_ssid_pwd(ssid, pwd);
    }

    /**
     * Both network-cache methods need an engine, so a play call must come first.
     */
    public static void setNetwork_cache(int time_ms) {
        mVlcEngine.setNetwork_cache(time_ms);
    }

    public static int getNetwork_cache() {
        return mVlcEngine.getNetwork_cache();
    }

    // get movie_url & photo_url
    public static Map get_liveView_FMT() {
        return WifiCommand.get_liveView_FMT();
    }

    public static String autoTestDone() {
        return WifiCommand.excute("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0");
    }

    public static void setVideoBrokenMapTolerate(int i) {
        WifiCommand.setVideoBlockLevel(i);
    }

    public static void setWificmdTimeout(int timeout_ms) {
        WifiCommand.setWificmdTimeout(timeout_ms);
    }

    public static String qryMode() {
        return WifiCommand.qryMode();
    }

    public static String qryStatus() {
        return WifiCommand.qryStatus();
    }

    public static void setHBCallback(SocketHBModel callback) {
        WifiCommand.setHBCallback(callback);
    }

    /**
     * APP session API
     **/
    public static String devAPPSessionOpen() {
        Log.e("3035", "3035");


        return WifiCommand.devAPPSessionOpen();
    }

    public static String devAPPSessionClose() {
        return WifiCommand.devAPPSessionClose();
    }

    public static void initNotifySocket() {
        WifiCommand.initNotifySocket();
    }

    public static void sendSockectHB() {
        WifiCommand.sendSockectHB();
    }

    public static void closeNotifySocket() {
        WifiCommand.closeNotifySocket();
    }

    public static void setVideoAspectRatio(int value) {
        VlcEngine.setVideoAspectRatio(value);
    }

    public static boolean devAPPSessionFuncEnabled() {
        return isSocketHeartbeatAble;
    }

    /**
     * True only when the heartbeat reply is exactly "-22"; a null reply or any other reply gives
     * false.
     */
    public static boolean devAPPSessionQryIsClosed() {
        if ("-22".equals(devHeartBeat())) {
            return true;
        }
        return false;
    }

    public static boolean qryDeviceCapForSocketHB() {
        return isHeartbeatAble;
    }

    /**
     * Video counts as supported only when both libc++_shared.so and libvlcjni.so are in the app's
     * native library directory; if either is missing, the result is false.
     */
    private boolean isNeedVlc() {
        String nativeLibraryDir = mContext.getApplicationInfo().nativeLibraryDir;
        Log.e("Files", "Path: " + nativeLibraryDir);

        File file1 = new File(nativeLibraryDir + "/libc++_shared.so");
        File file2 = new File(nativeLibraryDir + "/libvlcjni.so");

        boolean bb1 = file1.exists();
        boolean bb2 = file2.exists();

        if (bb1 == true && bb2 == true) {
            return true;
        } else {
            return false;
        }
    }

    //not finished building
    public static void setAndroidWindowChroma(String chroma) {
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

    public static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        return WifiAPUtil.setWifiApEnabled(wifiConfig, enabled);
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return WifiAPUtil.setWifiEnabled(enabled);
    }

    public static void getClientList(boolean onlyReachables, int timeoutMs, FinishScanListener finishListener) {
        WifiAPUtil.getClientList(onlyReachables, timeoutMs, finishListener);
    }

    public static void checkDeviceConnect(String ipAddr, int timeoutMs, FinishScanListener finishListener) {
        WifiAPUtil.checkDeviceConnect(ipAddr, timeoutMs, finishListener);
    }

    /**
     * Uses the handler stored by setWifiEventListener, so calling this before that method passes
     * null to SocketHBModel.
     */
    public static void startSocketHB() {
        new SocketHBModel(eventHandler);
        SocketHBModel.startSocketHB();
    }

    public static String setMovieBRCLevel(int value) {
        return WifiCommand.setMovieBRCLevel(value);
    }

    /**
     * Maps the flag to BRC level 8001 for true or 8000 for false, sent through the same command as
     * setMovieBRCLevel.
     */
    public static String setMovieBRCEnableFWAdjust(boolean switchFWAdjust) {
        if (switchFWAdjust) {
            return WifiCommand.setMovieBRCLevel(8001);
        } else {
            return WifiCommand.setMovieBRCLevel(8000);
        }
    }

    public static String setMoviePipStyle(int value) {
        return WifiCommand.setMoviePipStyle(value);
    }

    /**
     * Sends the interval as "1-" followed by the level; for example, level 3 sends "1-3".
     */
    public static String setDevAutoGPSIntervalLevel(int level) {
        return WifiCommand.qryGps("1-" + level);
    }

    public static String setRTSPAudio(int turnOn) {
        return WifiCommand.setRTSPAudio(turnOn);
    }

    /**
     * Changes the locale in the resources of the stored context and applies it with
     * updateConfiguration. It does nothing before the constructor has set a context.
     */
    public static void setLocale(Locale locale) {
        if (mContext != null) {
            Resources resources = mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    @Override
    public void onWpsCallback(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs an engine, like the other surface update below.
     */
    public static void updateVideoSurfaces() {
        mVlcEngine.updateVideoSurfaces();
    }

    /**
     * Both branches pass the flag straight through to updateVideoSurfaces.
     */
    public static void updateVideoSurfaces(boolean isTurnOnLockRatio) {
        if (isTurnOnLockRatio) {
            mVlcEngine.updateVideoSurfaces(true);
        } else {
            mVlcEngine.updateVideoSurfaces(false);
        }
    }

    /**
    * 客制化接口：
    * 允许APP根据自己的需求自定义视频流
    * 请务必此接口在 ‘videoPlayForLiveView’ 或者 ‘videoPlayForPhotoCapture’ 前调用
    *
    * movie_url : 动态录像视频流
    * photo_url : 实时预览视频流
    * **/
    public static void customSetStreamURLForMovieAndPhoto(String movie_url, String photo_url) {
        // Only sets the fields. If ASK_FMT_BEFORE_PLAY is true, the link query in the play methods
        // can overwrite them with the device's links.
        Util.movie_url = movie_url;
        Util.photo_url = photo_url;
    }

    /**
     * Affects only the TextureView live view and the SurfaceView photo capture, the two methods
     * that run the link query.
     */
    public static void setAskFMTBeforePlay(boolean result) {
        ASK_FMT_BEFORE_PLAY = result;
    }

    public static void setAskMenuItemBeforePlay(boolean result) {
        ASK_3031_BEFORE_PLAY = result;
    }

    /**
     * Only stored; nothing in this class reads it apart from getPlayMode.
     */
    public static void setPlayMode(int mode) {
        CURRENT_MODE = mode;
    }

    public static int getPlayMode() {
        return CURRENT_MODE;
    }
}
