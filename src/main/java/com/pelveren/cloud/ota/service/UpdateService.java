/*
 * Android service that triggers OTA version checks. On creation it sets up the download module,
 * listens for network types 1 and 2 becoming available, and registers a local broadcast receiver
 * for ACTION_LOAD_UPDATE. Each of these events calls dispatchUpdate with a network type.
 * checkUpdates then starts one background OtaNetTask query per bit set in the OTA capacity.
 * onDestroy undoes the network and receiver setup.
 */
package com.pelveren.cloud.ota.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.task.OtaNetTask;
import com.pelveren.util.NetworkManager;
import com.pelveren.util.NetworkUtils;

import java.util.Arrays;
import java.util.List;

import unnamed.BitUtils;
import unnamed.OtaThreads;

public class UpdateService extends Service {

    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化下载模块
        XDownload.getInstance().init(this, 15, 3, "");
        Logger.t("OTAManager").e("UpdateService onCreate  : ");
        // 初始化网络监听
        NetworkManager.getInstance().init(this);
        NetworkManager.getInstance().addNetworkListener(1, networkListener);
        NetworkManager.getInstance().addNetworkListener(2, networkListener);

        //注册本地广播监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOAD_UPDATE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Releases the network manager and unregisters the receiver set up in onCreate, using the
        // same LocalBroadcastManager it was registered with.
        super.onDestroy();
        NetworkManager.getInstance().release();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //本地广播监听器
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.t("OTAManager").e("LocalBroadcastManager onreceiver  : ");
            String action = intent.getAction();
            if ("ACTION_LOAD_UPDATE".equals(action)) {
                // A broadcast is treated like network type 1, so its queries always run without
                // the cellular check.
                UpdateService.dispatchUpdate(UpdateService.this, 1);
            }
        }
    };

    private final NetworkManager.NetworkListener networkListener = new NetworkManager.NetworkListener() {
        @Override
        public void onNetworkAvailable(int currentType, Network network) {
            Logger.t("OTAManager").e("NetMonitor onAvailable  : ");
            // The listener passes its network type through, so type 2 events go through the
            // cellular check in checkUpdates.
            UpdateService.dispatchUpdate(UpdateService.this, currentType);
        }

        @Override
        public void onNetworkLost(int currentType, Network network) {
        }
    };

    public static void dispatchUpdate(UpdateService service, int netType) {
        service.checkUpdates(netType);
    }

    /**
     * Each returned bit position p gives task type p + 1, so positions [0, 2] start tasks of type
     * 1 and type 3. A netType other than 1 or 2 still starts the threads but queries nothing.
     */
    private void checkUpdates(int netType) {
        List<Integer> devs = BitUtils.getSetBitPositions(OtaCloudManager.getInstance().getOtaCapacity());
        Logger.t("OTAManager").e(netType + " caps:" + Arrays.toString(new List[]{devs}));
        for (Integer devId : devs) {
            OtaNetTask task = new OtaNetTask(devId + 1);
            OtaThreads.runInBackground(() -> {
                try {
                    // Each task waits 500 ms on its background thread before querying; an
                    // interrupt during the wait is rethrown unchecked.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                if (netType == 1) {
                    task.queryOtaVersion();
                } else if (netType == 2) {
                    // on type 2 only query when the cellular check reports false
                    boolean cellular = NetworkUtils.isCellularAvailable(this);
                    if (!cellular) {
                        task.queryOtaVersion();
                    }
                }
            });
        }
    }
}
