/*
 * Guides a firmware upgrade of the connected camera for the software type passed in the intent.
 * onCreate shows the stored device version and the cloud version and watches for Wi‑Fi loss. When
 * a local firmware file exists, onResume checks the device on a worker thread (firmware reply,
 * card, battery, free space, recording) before uploadDialogTip asks the user. After a yes, a
 * worker thread checks the product name, asks the device for an upload path and uploads the file
 * with progress. It then sends the file's BCC for checking and, on success, returns to
 * ConnectionActivity after 8 seconds.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.mediaCut.view.CustomDialog;
import com.tortetec.CommonDialog;
import com.tortetec.ConnectionActivity;
import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.NVTKitModel;
import com.tortetec.WifiCommand;
import com.tortetec.ota.OTAUtil;
import com.tortetec.ota.ParseUtils;
import unnamed.OtaPreferences;
import com.tortetec.ota.cloud.OtaDevinfo;
import com.tortetec.ota.cloud.intertim.CloudOtaHelper;
import com.tortetec.ota.net.NetUtil;
import com.tortetec.ota.net.ProgressListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class UpgradeActivity extends Activity {
    private TextView mCurrentVersionTv, mLatestVersionTv, mUpgradeInfoTv;
    /**
     * version is the device version read from OtaPreferences and cVersion is the newest cloud
     * version. The three desc fields hold the descriptions the cloud device returns for mSoftType.
     */
    private String version, cVersion, info, infoZHCN, infoZHTW, infoEN;
    /**
     * Software type from the intent extra "intent_soft_type". The value 0 means the extra is
     * absent and makes onCreate finish at once. The type keys the stored version and every device
     * command in this class.
     */
    private int mSoftType;
    /**
     * Shown instead of leaving while isDelayBack is true, that is after the upload finished and
     * before the 8 s delayed return.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True from the moment upload progress reports done until the delayed runnable runs; while
     * true, back does not leave the screen.
     */
    private boolean isDelayBack = false;
    /**
     * Cleared once the device accepts the BCC check, so a later Wi‑Fi drop only shows a toast and
     * the delayed runnable does the navigation.
     */
    private boolean isGotoConnectionAct = true;
    /**
     * The confirmation prompt from uploadDialogTip. onResume returns early while it shows, so the
     * device checks are not started a second time.
     */
    private com.tortetec.CustomDialogHint.Builder builder;
    private CommonDialog dialog;
    private BroadcastReceiver mReceiver = null;
    /**
     * Created with the activity, so its messages run on the main thread's Looper. It is passed to
     * NVTKitModel on every onResume.
     */
    MyHandler eventHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        mCurrentVersionTv = (TextView) findViewById(R.id.tv_current_version);
        mLatestVersionTv = (TextView) findViewById(R.id.tv_latest_version);
        mUpgradeInfoTv = (TextView) findViewById(R.id.tv_upgrade_info);
        // Without a type there is nothing to look up, so the activity closes before touching the
        // cloud device. It also closes before the receiver is registered.
        mSoftType = getIntent().getIntExtra("intent_soft_type", 0);
        if (mSoftType == 0) {
            finish();
            return;
        }
        // The cloud version and descriptions come from the newest cloud device record. The current
        // version comes from preferences under "dev_version_key_" + type, e.g. key
        // "dev_version_key_2" for type 2.
        IDevice mIdevice = OtaCloudManager.getInstance().getNewestDevice();
        version = OtaPreferences.getInstance().getString("dev_version_key_" + mSoftType);
        cVersion = mIdevice.getCloudVersion(mSoftType);
        infoZHCN = mIdevice.getDescZHCN(mSoftType);
        infoZHTW = mIdevice.getDescZHTW(mSoftType);
        infoEN = mIdevice.getDescEN(mSoftType);
        String curVerInfo = getResources().getString(R.string.OTAOldVersion) + " : " + version;
        String upgradeInfo = getResources().getString(R.string.OTANewVersion) + " : " + cVersion;
        mCurrentVersionTv.setText(curVerInfo);
        mLatestVersionTv.setText(upgradeInfo);

        mProgressDialog = new CustomDialog(this, R.style.Dialog);
        // When the Wi‑Fi state changes to DISCONNECTED, shows a toast and, unless the BCC check
        // has already passed, goes to ConnectionActivity. Other states are ignored.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("UpgradeAct LHP OTA", "onReceive: " + intent.getAction());
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo finfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (finfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.toast_net_close), Toast.LENGTH_SHORT).show();
                        if (isGotoConnectionAct) {
                            gotoConnectionActivity();
                        }
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);

    }

    /**
     * Handles the back icon with the same rule as onBackPressed, except that leaving also opens
     * ConnectionActivity first.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (!isDelayBack) {
                    gotoConnectionActivity();
                    finish();
                } else {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops queued device events so that none are handled while the screen is paused.
        if (eventHandler != null) eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A showing confirmation prompt means the checks already ran; returning here avoids
        // stacking a second prompt when the activity resumes behind it.
        if (builder != null && builder.isShowing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        } else if (OTAUtil.isRedSpotsDialogOffline) {
            gotoMainActivity();
            return;
        }
        // The device checks run only when the firmware file for this type is already stored
        // locally; otherwise the screen just shows the two versions.
        if (CloudOtaHelper.getInstance().localExists(mSoftType)) {

            // The queries run in order on a worker thread and stop at the first failure. Each
            // failure leaves for another screen with its own toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null firmware reply is taken as the device not being reachable.
                    String fwVer = NVTKitModel.qryFWVersion();
                    if (fwVer == null) {
                        gotoConnectionActivity();
                        // Toasts from this thread are shown on the UI thread, so the thread ends.
                        runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceNoWifi), Toast.LENGTH_SHORT).show());
                        return;
                    }
                    String status = NVTKitModel.qryCardStatus();
                    // Only the exact reply "1" passes. Null, "" or, for example, "0" waits 1.5 s
                    // and then returns to MainActivity.
                    if (status == null || "".equals(status) || !"1".equals(status)) {
                        SystemClock.sleep(1500);
                        gotoMainActivity();
                        runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceNoSdCard), Toast.LENGTH_SHORT).show());
                        return;
                    } else {
                        String batStatus = NVTKitModel.qryBatteryStatus();
                        // Only the battery reply "5" passes; any other value, null included, stops
                        // the upgrade.
                        if (!"5".equals(batStatus)) {
                            Log.e("UpgradeAct LHP OTA", "Please check charge!");
                            gotoMainActivity();
                            runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceBattery), Toast.LENGTH_SHORT).show());

                            return;
                        }

                        Log.e("UpgradeAct LHP OTA", "1 : 5 status: " + status + " : " + batStatus);
                        // The reply is parsed as a long and must be at least 104857600. For
                        // example, "50000000" goes to MainActivity with the disk toast, while
                        // "200000000" continues.
                        String diskSpace = NVTKitModel.qryDiskSpace(1);
                        Log.e("UpgradeAct LHP OTA", "diskSpace: " + diskSpace + " : " + 104857600L);
                        if (diskSpace != null && !"".equals(diskSpace) && 104857600L <= Long.parseLong(diskSpace)) {
                            // The status map must contain key "2016", or the check counts as
                            // failed. The value "1" first calls recordStop and continues only on
                            // the reply "success"; any other value continues directly.
                            Map<String, String> map = NVTKitModel.qryDeviceStatus();
                            //录像状态判断
                            if (map.get("2016") == null) {
                                gotoMainActivity();
                                runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceCheckFail), Toast.LENGTH_SHORT).show());
                                return;
                            }
                            if ("1".equals(map.get("2016"))) {
                                String recordResult = NVTKitModel.recordStop();
                                if ("success".equals(recordResult)) {
                                    // Looper.prepare gives this worker thread a message queue,
                                    // which uploadDialogTip needs to build dialogs on it.
                                    // Looper.loop then blocks here to run that queue.
                                    Looper.prepare();
                                    uploadDialogTip();
                                    Looper.loop();
                                } else {
                                    Log.e("UpgradeAct LHP OTA", "Please check record!");
                                    gotoMainActivity();
                                    runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAStopRecord), Toast.LENGTH_SHORT).show());
                                }
                            } else {
                                // Same dialog path when no recording had to be stopped.
                                Looper.prepare();
                                uploadDialogTip();
                                Looper.loop();
                            }
                        } else {
                            gotoMainActivity();
                            runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, R.string.OTADiskNotEnough, Toast.LENGTH_SHORT).show());
                            return;
                        }
                    }
                }
            }).start();
        }
        // Runs on every resume, whether or not the checks started, so device events reach
        // eventHandler.
        NVTKitModel.setWifiEventListener(eventHandler);
    }

    /**
     * Clears OTAUtil.isUpgrade, opens ConnectionActivity and finishes this screen. It is called
     * from the UI thread, from worker threads and from the handler.
     */
    private void gotoConnectionActivity() {
        OTAUtil.isUpgrade = false;
        Intent mIntent = new Intent();
        mIntent.setClass(this, ConnectionActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Like gotoConnectionActivity, but targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP. An
     * existing MainActivity in the task is brought back, and the activities above it are removed.
     */
    private void gotoMainActivity() {
        OTAUtil.isUpgrade = false;
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Receives device events registered through NVTKitModel.setWifiEventListener and reads each
     * event's status from msg.obj.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null; its text is compared with "3", "6" and "10".
            String status = msg.obj.toString();
            Log.e("UpgradeAct LHP OTA", "信息是：" + status);
            // 一切正常操作时，关闭设备
            if (status.equals(String.valueOf(3))) {
                Log.e("UpgradeAct LHP OTA", "信息是：一切正常操作时，关闭设备");
                SystemClock.sleep(3500);
                gotoConnectionActivity();

            } else if (status.equals(String.valueOf(6))) {
                Log.e("UpgradeAct LHP OTA", "信息是：直接关掉设备");
                SystemClock.sleep(3500);
                gotoConnectionActivity();

            } else if (status.equals(String.valueOf(10))) {
                Log.e("UpgradeAct LHP OTA", "信息是：拔出卡");
                SystemClock.sleep(3500);
                gotoConnectionActivity();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver stays null when onCreate finished early for a missing type, and this check
        // then skips unregistering.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Builds the yes/no upgrade prompt and keeps it in the builder field, so onResume can see that
     * it is showing.
     */
    private void uploadDialogTip() {
        builder = new CustomDialogHint.Builder(UpgradeActivity.this, false);
        builder.setMessage(getResources().getString(R.string.OTACheckUpload));
        builder.setTitle(getResources().getString(R.string.OTAFwUpgrade));
        builder.setPositiveButton(R.string.OTAYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                dialogInterface.dismiss();
                // Marks the upload as started, so a later onResume goes to MainActivity instead of
                // rechecking. The failure callbacks below clear the flag again.
                OTAUtil.isRedSpotsDialogOffline = true;
                dialog = new CommonDialog(UpgradeActivity.this, true, getResources().getString(R.string.OTAUploadingTip));
                dialog.setMessage(getResources().getString(R.string.OTAUploading));
                dialog.setTitle(getResources().getString(R.string.OTAUpload));
                dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress runs from 0 to 100, matching the percentage computed in onProgress.
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        dialog.dismiss();

                    }
                });
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //获取当前设备的版本
                        OtaDevinfo localOtaInfo = NVTKitModel.qryUpgradeParame(mSoftType);
                        // When the device gives no upgrade parameters, the info is rebuilt from
                        // the firmware version reply instead.
                        if (null == localOtaInfo) {
                            localOtaInfo = ParseUtils.saveLocalOTAData(NVTKitModel.qryFWVersion());
                        }
                        IDevice mIdevice = OtaCloudManager.getInstance().getNewestDevice();
                        Log.e("UpgradeAct LHP OTA", "version check : " + " : " + localOtaInfo.getBuildVersion());

                        // The product name stored under "dev_productname_key" must match the
                        // device's, ignoring case ("Cam" matches "CAM"). Otherwise the upgrade
                        // stops before anything is sent.
                        if (!OtaPreferences.getInstance().getString("dev_productname_key").equalsIgnoreCase(localOtaInfo.getProductName())) {
                            gotoMainActivity();
                            runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAStatusAbnormal), Toast.LENGTH_SHORT).show());
                            return;
                        }

                        // Asks the device, with the soft type, where to upload. The reply must be
                        // non-empty and parse with status "0"; its string is then the upload URL.
                        NetUtil.OkhttpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026&str=" + mSoftType, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Clears the started flag so that a later resume runs the device
                                // checks again.
                                OTAUtil.isRedSpotsDialogOffline = false;
                                dialog.dismiss();
                                gotoMainActivity();
                                runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAGetPathFaile), Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String body = response.body().string();
                                Log.e("UpgradeAct LHP OTA", "onResponse 3026 : " + body);
                                final ParseResult result = WifiCommand.parse(body);
                                if (!TextUtils.isEmpty(body) && result != null && "0".equals(result.getStatus())) {
                                    String uploadUrl = result.getString();
                                    // Splits at the last slash: "a/b/fw.bin" gives the remote name
                                    // "fw.bin" and the request URL "a/b".
                                    final String remoteFileName = uploadUrl.substring(uploadUrl.lastIndexOf("/") + 1);
                                    String requestUrl = uploadUrl.substring(0, uploadUrl.lastIndexOf("/"));
                                    Log.e("UpgradeAct LHP OTA", "uploadUrl : " + remoteFileName + " : " + requestUrl);
                                    try {
                                        final String binFilePath = mIdevice.getBinFilePath(mSoftType);
                                        // The upload blocks this thread, and its reply text is
                                        // read when it returns; progress arrives through the
                                        // listener meanwhile.
                                        final String uploadFileResult = NetUtil.upload(requestUrl, binFilePath, remoteFileName, new ProgressListener() {
                                            @Override
                                            public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                                                // Percentage sent so far: with 2000 total and 500
                                                // remaining, 1500 * 100 / 2000 = 75.
                                                long allvalue = (totalBytes - remainingBytes) * 100 / totalBytes;
                                                dialog.setProgress((int) allvalue);

                                                // When done, UPLOAD_OK is set, and isDelayBack makes
                                                // back show mProgressDialog instead of leaving.
                                                if (done) {
                                                    OTAUtil.UPLOAD_OK = true;
                                                    dialog.dismiss();
                                                    isDelayBack = true;
                                                }

                                            }

                                            @Override
                                            public void onError(String message) {

                                                // Clears the started flag, shows a long failure
                                                // toast on the UI thread and closes the progress
                                                // dialog.
                                                OTAUtil.isRedSpotsDialogOffline = false;
                                                Log.e("UpgradeAct LHP OTA", "upload onError: " + message);
                                                runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUploadFaile), Toast.LENGTH_LONG).show());
                                                dialog.dismiss();
                                            }
                                        }).string();
                                        Log.e("UpgradeAct LHP OTA", "3027 uploadFileResult : " + uploadFileResult);
                                        // The BCC is computed from the same local file that was
                                        // just uploaded.
                                        final String BCC = ParseUtils.getFileBCC(binFilePath);
                                        final ParseResult result1 = WifiCommand.parse(uploadFileResult);
                                        // Any status other than "0" is a failed upload, whether
                                        // or not the transfer had reported done. Only "0" goes on
                                        // to the BCC check.
                                        if (!"0".equals(result1.getStatus())) {
                                            gotoMainActivity();
                                            runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUploadFaile), Toast.LENGTH_SHORT).show());
                                            return;
                                        }
                                        //进入固件更新步骤
                                        //1. 发送BCC给设备，设备进行校验扇区后，进行比较校验码
                                        String checkUrl = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013&str=" + BCC + "&par=" + mSoftType;
                                        Log.e("UpgradeAct LHP OTA", "3013 bbc check url : " + checkUrl);
                                        NetUtil.OkhttpGet(checkUrl, new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                OTAUtil.isRedSpotsDialogOffline = false;
                                                gotoMainActivity();
                                                runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response3) throws IOException {
                                                String bbcCheckResult = response3.body().string();
                                                Log.e("UpgradeAct LHP OTA", "bccCheckResult : " + bbcCheckResult);
                                                final ParseResult result3 = WifiCommand.parse(bbcCheckResult);
                                                if (!"0".equals(result3.getStatus())) {
                                                    gotoMainActivity();
                                                    runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
                                                    return;
                                                }
                                                // After a passed check, UPLOAD_OK is reset and
                                                // isGotoConnectionAct is cleared, so a Wi‑Fi drop
                                                // from here on does not navigate by itself.
                                                OTAUtil.UPLOAD_OK = false;
                                                //成功了，启动下后台更新固件升级操作
                                                isGotoConnectionAct = false;
                                                Looper.prepare();//处理用HandlerThread开启的线程,否则会抛出RuntimeException异常.
                                                //Looper.loop();必须与Looper.prepare();成对出现

                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        isDelayBack = false;
                                                        gotoConnectionActivity();
                                                    }
                                                }, 8000);


                                                // The success prompt is built on this same looper
                                                // thread. OK only dismisses it, because the delayed
                                                // runnable above clears isDelayBack and navigates 8
                                                // s after being posted.
                                                CustomDialogHint.Builder builder = new CustomDialogHint.Builder(UpgradeActivity.this, false);
                                                builder.setMessage(getResources().getString(R.string.OTAUploadSuccess));
                                                builder.setTitle(getResources().getString(R.string.OTARestart));
                                                builder.setPositiveButton(R.string.OTAOk, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.create().show();
                                                // Blocks here running the queue, so that the delayed
                                                // runnable and the prompt are handled on this
                                                // thread.
                                                Looper.loop();
                                            }
                                        });
                                    } catch (final Exception e) {
                                        // Any exception from reading the file path, the upload,
                                        // parsing its reply or sending the check closes the dialog
                                        // and returns to MainActivity.
                                        e.printStackTrace();
                                        dialog.dismiss();
                                        gotoMainActivity();
                                        runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
                                    }

                                } else {
                                    // An empty or rejected path reply returns to MainActivity with
                                    // the path-failure toast.
                                    gotoMainActivity();
                                    runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAGetPathFaile), Toast.LENGTH_SHORT).show());
                                }
                            }

                        });

                    }
                }).start();
            }
        });
        // No clears isUpgrade, returns to MainActivity and turns off the automatic upload prompt
        // for this soft type through putAutoDialogUpload.
        builder.setNegativeButton(R.string.OTANo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OTAUtil.isUpgrade = false;
                dialog.dismiss();

                gotoMainActivity();
                CloudOtaHelper.getInstance().putAutoDialogUpload(mSoftType, false);
            }
        });
        builder.create().show();
    }


    @Override
    public void onBackPressed() {
        // Leaves only while isDelayBack is false. Between the upload finishing and the delayed
        // return, back shows mProgressDialog instead.
        if (!isDelayBack) {
            OTAUtil.isUpgrade = false;
            finish();
        } else {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }
}
