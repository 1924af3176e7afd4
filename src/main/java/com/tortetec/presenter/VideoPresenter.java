/*
 * Parses a video file's embedded extra data on a background thread, exposes the resulting feature
 * flags and a filtered GPS track to the view, and reports the playback position against that track
 * once per second. It also listens for network broadcasts and rebinds process networking when the
 * view plays a local file. init must run first, because it creates the single-thread executor that
 * initMP4ExtraInfoParser and onDestroy both dereference. onDestroy and a running parse task share
 * the parser through mParsing, guarded by the presenter's monitor, and this decides which side
 * releases the parser. moveLooper only starts when the last finished parse left the map track flag
 * true.
 */
package com.tortetec.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;
import com.tortetec.base.BasePersenter;
import com.tortetec.contract.IVideoContract;
import com.tortetec.ota.net.NetUtil;
import com.tortetec.util.VpnUtil;
import com.tortetec.watermark.hfk.util.MP4ExtraParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPresenter extends BasePersenter<IVideoContract.IView> implements IVideoContract.IVideoPresenter {
    String TAG = getClass().getSimpleName();
    /**
     * Feature flags are reset to false at the start of every parse and refilled from the parser.
     * They are written on the executor thread and read by the view through the getters.
     */
    private boolean mFunctionBarAvailable = false;
    private boolean MapTrackAvailable = false;
    private boolean mWaterMarkAvailable = false;
    private boolean mVideoClipAvailable = false;
    /**
     * Filtered track coordinates: index i of both lists forms one point, and moveLooper indexes
     * them by whole seconds of playback.
     */
    List<Double> mLatList = new ArrayList<>();
    List<Double> mLngList = new ArrayList<>();
    /**
     * A single thread, so parses queued by successive calls run one after another and never touch
     * the shared parser and lists at the same time.
     */
    private ExecutorService mExecutorService;
    private MP4ExtraParser mMP4ExtraParser;
    /**
     * True while a parse task runs; it is only changed inside synchronized(this) blocks.
     */
    private boolean mParsing = false;
    private Timer timer;
    /**
     * Stays null if no view was available in init, and onDestroy then skips unregistering.
     */
    private BroadcastReceiver mReceiver = null;


    public VideoPresenter(IVideoContract.IView view) {
        super(view);
    }

    @Override
    public void init() {


        mExecutorService = Executors.newSingleThreadExecutor();

        // The receiver acts only on NETWORK_STATE_CHANGED_ACTION and CONNECTIVITY_ACTION; a
        // WIFI_STATE_CHANGED_ACTION broadcast passes through both checks without effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        acquireView(v -> {
            mReceiver = createNewworkReceiver();
            v.registerReceiver(mReceiver, intentFilter);
        });
    }

    @Override
    public boolean isVideoClipAvailable() {
        return mVideoClipAvailable;
    }

    @Override
    public boolean isWaterMarkAvailable() {
        return mWaterMarkAvailable;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        acquireView(v -> {
            if (mReceiver != null) {
                v.unregisterReceiver(mReceiver);
            }
        });
        super.onDestroy(owner);

        // Queued parses never start, and isShutdown() becomes true, which the running task's
        // finally block checks so it can release the parser itself.
        mExecutorService.shutdownNow();
        // A parse still running releases the parser itself when it ends.
        synchronized (this) {
            if (!mParsing && mMP4ExtraParser != null) {
                mMP4ExtraParser.release();
                mMP4ExtraParser = null;
            }
        }
        stopMoveLooper();
    }

    @Override
    public void initMP4ExtraInfoParser(String filePath, int source) {
        mExecutorService.execute(() -> {
            synchronized (this) {
                mParsing = true;
            }
            Log.d(TAG, "mpeParser");
            // Previous state is cleared first, so a parse that fails or throws leaves every flag
            // false and both lists empty, apart from the source rule below.
            mLatList.clear();
            mLngList.clear();
            mFunctionBarAvailable = false;
            MapTrackAvailable = false;
            mWaterMarkAvailable = false;
            mVideoClipAvailable = false;
            try {
                // The parser from the previous file is released before it is replaced.
                if (mMP4ExtraParser != null) {
                    mMP4ExtraParser.release();
                }
                mMP4ExtraParser = new MP4ExtraParser();
                boolean result = mMP4ExtraParser.prepare(filePath);
                Log.d(TAG, "initMP4ExtraInfoParser result: " + result);
                if (result) {
                    mFunctionBarAvailable = mMP4ExtraParser.isFunctionBarAvailable();
                    MapTrackAvailable = mMP4ExtraParser.isMapTrackAvailable();
                    mWaterMarkAvailable = mMP4ExtraParser.isWaterMarkAvailable();
                    mVideoClipAvailable = mMP4ExtraParser.isVideoClipAvailable();
                    loadPolylineData();//解析地图数据
                    // A track needs at least two kept points, so with 0 or 1 the map track is
                    // disabled even when the file reports one.
                    if (mLatList.size() < 2) {
                        MapTrackAvailable = false;
                    }

                }

                // Source 1 forces clipping on whenever execution gets here, even when prepare
                // returned false.
                if (source == 1) {
                    mVideoClipAvailable = true;
                }
                Log.d(TAG, "mpeParserOver");

                // Reached only when nothing above throws. An exception is logged and the view is
                // told parsing finished from the catch below.
                runOnUi(() -> acquireView(v -> v.onParseFinsh()));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUi(() -> acquireView(v -> v.onParseFinsh()));
            } finally {
                // If onDestroy ran during this parse it skipped the release, so the task releases
                // the parser here instead.
                synchronized (this) {
                    mParsing = false;
                    if (mExecutorService.isShutdown() && mMP4ExtraParser != null) {
                        mMP4ExtraParser.release();
                        mMP4ExtraParser = null;
                    }
                }
            }

        });

    }

    @Override
    public void moveLooper() {
        // Cancels any earlier timer so that only one position loop runs.
        stopMoveLooper();
        if (!isMapTrackAvailable()) return;
        // Ticks immediately and then every 1000 ms on the Timer thread, posting the work to the UI
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(() -> acquireView(v -> {
                    long p = v.getVideoPosition();
                    // Milliseconds become whole seconds: 5400 ms gives 5, which is reported only
                    // if 1 < 5 < the number of track points, so seconds 0 and 1 are never
                    // reported.
                    int position = (int) (p / 1000);
                    Log.d(TAG, "moveLooper_position:" + position);
                    if (position < mLatList.size() && position > 1) {
                        runOnUi(() -> acquireView(view -> view.onLatLngPosition(mLatList, mLngList, position)));//设置车正在移动
                    }
                }));

            }
        }, 0, 1000);

    }

    /**
     * Works when no timer exists; cancel stops all future ticks.
     */
    public void stopMoveLooper() {

        if (timer != null) timer.cancel();
        timer = null;
    }

    /**
     * Appends the prepared parser's coordinates to mLatList and mLngList, keeping only points
     * whose absolute latitude is above 2.0. It expects the longitude list to be at least as long
     * as the latitude list. An empty list or a first latitude of exactly 0 returns early and adds
     * nothing. For example, [0.5, 22.5, 22.6] keeps the last two points.
     */
    private void loadPolylineData() {
        List<LatLng> mPolylineLatLngList = new ArrayList<>();

        List<Double> mLatListTmp = mMP4ExtraParser.getLatList();
        List<Double> mLngListTmp = mMP4ExtraParser.getLngList();
        if (mLatListTmp.size() == 0 || mLatListTmp.get(0) == 0)
            return;
        for (int i = 0; i < mLatListTmp.size(); i++) {
            mPolylineLatLngList.add(new LatLng(mLatListTmp.get(i), mLngListTmp.get(i)));

        }

        // Only used for logging and does not change which points are kept.
        boolean available = true;
        for (int i = 0; i < mPolylineLatLngList.size(); i++) {
            LatLng latlng = mPolylineLatLngList.get(i);
            if (Math.abs(latlng.latitude) <= 2.f || Math.abs(latlng.latitude) <= 2.f) {
                available = false;
            } else {
                mLatList.add(latlng.latitude);
                mLngList.add(latlng.longitude);
            }
        }


        if (mLatList.size() < 2) {
            Log.d(TAG, "getPolylineData mPolylineLatLngList.size() < 2");
        }
        if (!available) {
            Log.d(TAG, "getPolylineData available: Data <= 2.0f");
        }

    }

    @Override
    public boolean isMapTrackAvailable() {
        return MapTrackAvailable;
    }

    @Override
    public List<Double> getlatList() {
        return mLatList;
    }

    @Override
    public List<Double> getmLngList() {
        return mLngList;
    }

    @Override
    public boolean isFunctionBarAvailable() {
        return mFunctionBarAvailable;
    }

    private BroadcastReceiver createNewworkReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A disconnect reported while the view plays an online file makes the view switch
                // to Wi-Fi.
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    Log.d(TAG, "网络状态改变");
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        acquireView(view -> {
                            if (view.isOnlineFile()) {
                                view.toWifi(true);
                            }
                        });
                    }
                }
                // For local files only, a connectivity change with an active connection rebinds
                // the process: automatic binding for a Google map over VPN, otherwise mobile or
                // Wi-Fi by network type. Other network types change nothing.
                acquireView(v -> {
                    if (!v.isLocalFile()) return;
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        Log.d(TAG, "ConnectivityManager onReceive: LHP " + intent.getAction());
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (v.isGoogleMap() && VpnUtil.isVpnConnected(v.getContext())) {
                                Log.d(TAG, "bindingAuto");
                                NetUtil.setProcessAuto();
                            } else {
                                int nType = networkInfo.getType();
                                switch (nType) {
                                    case ConnectivityManager.TYPE_MOBILE: {
                                        Log.d(TAG, "ConnectivityManager onReceive: LHP SetProcess4GNetwork");
                                        NetUtil.SetProcess4GNetwork();
                                    }
                                    break;
                                    case ConnectivityManager.TYPE_WIFI: {
                                        Log.d(TAG, "ConnectivityManager onReceive: LHP SetProcessWiFiNetwork");
                                        NetUtil.SetProcessWiFiNetwork();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });

            }
        };
    }

}
