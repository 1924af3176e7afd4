/*
 * Shows a waiting screen that, once the user has accepted a privacy prompt and Wi-Fi is on, probes
 * the device at its IP with a custom HTTP command on a single background thread. Resumes and
 * Wi-Fi-on events both go through initData, which either shows the privacy dialog or calls
 * hasPrivacyRights to queue the probe. A reply containing "1234" leads to reading device status
 * flags, then either to the copy dialog or to a local OTA check that opens the upgrade screen or
 * the main screen. The static isClock flag holds back new probes unless the trigger is a Wi-Fi
 * change, and the executor is shut down and dropped after a successful probe. The rest handles
 * bottom-bar and drawer clicks, the privacy links and a double back press to exit.
 */
package com.tortetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.map.XMap;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.LuckyCam.CopyDailog;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.UpgradeActivity;
import com.tortetec.base.BaseConnectableActivity;
import com.tortetec.hfk.R;
import com.tortetec.ota.OTAUtil;
import com.tortetec.ota.cloud.intertim.CloudOtaHelper;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import unnamed.OtaPreferences;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionActivity extends BaseConnectableActivity implements View.OnClickListener, CopyDailog.CompleteCallback {

    private static final String TAG = ConnectionActivity.class.getSimpleName();
    private RelativeLayout touch;
    private RadioButton rbRecord, rbPhoto, rbFile, rbSetting;
    private LinearLayout setLocal;
    private RelativeLayout set_help;
    /**
     * Last trigger passed to initData; the accept button reuses it when it starts the probe after
     * consent.
     */
    private String type;
    //侧边栏
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private RelativeLayout textView_private;
    private RelativeLayout textView_user;
    private CustomDialogHint tipDialog;
    private CustomDialogHint.Builder tipBuilder;
    private CopyDailog mCopyDialog;
    /**
     * Built once when the activity is constructed, so the device IP is read at that moment and not
     * on each probe.
     */
    private String path = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=9998";
    /**
     * Replaced with a new executor in hasPrivacyRights when found shut down, and set to null after
     * a successful probe under the activity lock.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Static, so it is shared by every instance; true from the moment a probe is queued until its
     * finally block runs.
     */
    private static boolean isClock = false;
    private ToastComon mToastComon;
    private CustomDialog dialog;
    /**
     * Time of the last counted back press, used for the two-second exit window.
     */
    private long lastTimeMillis;
    private boolean isFirst = true;
    private boolean isLoading = false;
    /**
     * Set only by dynamicDisplay from the device status map; keeps its old value when the query
     * throws.
     */
    private boolean isCopying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetcion);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without stored consent the OTA cloud manager is not started here; the accept button
        // starts it instead.
        if (OtaPreferences.getInstance().getBoolean("user_privacy_grante", false)) {//OTA检查热更新
            OtaCloudManager.getInstance().start();
        }
    }

    private void initView() {
        initHintDialog();
        mToastComon = ToastComon.createToastConfig();
        mCopyDialog = new CopyDailog(this);
        dialog = new CustomDialog(this, R.style.Dialog);
        touch = findViewById(R.id.touch);
        rbRecord = findViewById(R.id.rg_recoder2);
        rbPhoto = findViewById(R.id.rg_photo2);
        rbFile = findViewById(R.id.rg_file2);
        rbSetting = findViewById(R.id.rg_setting2);
        setLocal = findViewById(R.id.set_local);
        set_help = findViewById(R.id.set_help);
        drawerLayout = findViewById(R.id.drawerLayout2);
        drawerContent = findViewById(R.id.drawerContent2);
        textView_private = findViewById(R.id.relativeLayout_private);
        textView_user = findViewById(R.id.relativeLayout_user);
        // Locked closed so it cannot be swiped open; it is opened only in code, from the settings
        // button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        textView_private.setOnClickListener(this);
        textView_user.setOnClickListener(this);
        touch.setOnClickListener(this);
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        set_help.setOnClickListener(this);

        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "侧滑菜单点击点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "侧滑菜单点击点击了2");
            }
        });
        // When copying finishes the dialog calls onCompleteCallback, which moves on to the main
        // screen.
        mCopyDialog.setCompleteCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume,MyApp.isExit:" + MyApp.isExit);
        // When the app-wide exit flag is set, it is cleared and the process is killed instead of
        // probing; otherwise every resume retries the connection.
        if (MyApp.isExit) {
            MyApp.isExit = false;
            finish();
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            initData(ConnectType.onResume);
        }
    }

    /**
     * 动态展示 拷贝
     */
    private void dynamicDisplay() {
        try {
            // Each key is a device command code; whether a key is present, not its value, decides
            // if a feature is shown.
            Map<String, String> deviceStatusMap = MyNVTIK.qryDeviceStatus();
            Log.e(TAG, Arrays.toString(deviceStatusMap.entrySet().toArray()));
            Util.hasPhotoMode = deviceStatusMap.containsKey("1002");//1002,拍照模式动态展示
            Util.hasCopyFuntion = deviceStatusMap.containsKey("9950");//9950,拷贝动态展示
            Util.cannotBeDeleted = deviceStatusMap.containsKey("3010");//3010,不能删除的特殊视频动态展示
            Util.getTfFreeSpaceFuntion = deviceStatusMap.containsKey("3017");//3017,获取TF卡剩余空间动态展示
            // Copying counts as in progress only when key 9950 maps to exactly "1"; a missing key
            // gives null and so false.
            isCopying = Objects.equals(deviceStatusMap.get("9950"), "1");
            OtaPreferences.getInstance().putBoolean("display_photo_mode", Util.hasPhotoMode);
            OtaPreferences.getInstance().putBoolean("display_copy_funtion", Util.hasCopyFuntion);
        } catch (Exception e) {
            Log.e(TAG, "异常" + e.toString());
            e.printStackTrace();
        }
    }

    private void initData(String type) {
        this.type = type;
        // Without consent only the privacy dialog is shown, and only for a resume trigger; Wi-Fi
        // triggers do nothing until consent.
        if (!OtaPreferences.getInstance().getBoolean("user_privacy_grante", false)) {
            if (tipDialog != null && ConnectType.onResume.equals(type)) {
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                    Log.e(TAG, "!tipDialog.isShowing");
                }
            }
        } else {
            hasPrivacyRights(type);
        }
    }

    /**
     * Synchronized on the activity, the same lock the worker takes before it shuts down and clears
     * the executor.
     */
    private synchronized void hasPrivacyRights(String type) {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            Log.e(TAG, "wifi unEnable：");
            return;
        }
        Log.e(TAG, "Util.isEnterMain：" + Util.isEnterMain + ",isClock:" + isClock + " type:" + type);
        // A missing or shut-down executor is recreated, but this call returns without probing; the
        // next resume or Wi-Fi trigger uses the new one.
        if (null == single || single.isShutdown() || single.isTerminated()) {
            single = Executors.newSingleThreadExecutor();
            return;
        }
        // Reads as (!isEnterMain && !isClock) || wifi: with isClock true an onResume trigger is
        // skipped, but a wifi trigger still queues a probe.
        if (!Util.isEnterMain && !isClock || ConnectType.wifi.equals(type)) {
            // Set before queueing so a second resume arriving before the task starts is turned
            // away.
            isClock = true;
            // The statistics and map SDKs are set up here only when the app-wide flag says that
            // has not been done yet.
            if (!MyApp.isInitPrivacySDK) {
                UMConfigure.init(getApplicationContext(), 1, null);//友盟统计
                UMConfigure.setLogEnabled(false);
                MobclickAgent.setCatchUncaughtExceptions(true);
                XMap.setAgreePrivacy(getApplicationContext(), true);
            }
            Log.e(TAG, "当前连接WiFi：" + wifiManager.getConnectionInfo().getSSID());
            single.execute(new Runnable() {
                @Override
                public void run() {
                    isClock = true;
                    try {
                        //启动线程   在线程中发送http请求
                        boolean isWifiEnable = wifiManager.isWifiEnabled();
                        if (!isWifiEnable) {
                            Log.e(TAG, "wifi unEnable1：");
                            return;
                        }
                        // Blocking HTTP request to the device; this is why it runs on the executor
                        // and not on the UI thread.
                        String jsonResult = NVTKitModel.customFunctionForCommand(path);
                        Log.e(TAG, "connect:" + jsonResult);
                        // Only a reply containing "1234" counts as connected; anything else falls
                        // through to finally and keeps the executor for the next attempt.
                        if (!TextUtils.isEmpty(jsonResult) &&
                                jsonResult.contains("1234")) {
                            //连接成功
                            new ProfileItem().get_pofile();
                            dynamicDisplay();
                            // Both the copy feature and an active copy are needed to show the copy
                            // dialog; otherwise the local OTA check runs.
                            if (Util.hasCopyFuntion && isCopying) {//支持拷贝 + 拷贝中
                                setCopyData();//设置拷贝数据 ---- 文件路径、文件名称暂时没用
                                showCopyDialog();
                            } else {//不支持拷贝，自动检查更新
                                // The first callback gets a software type and opens the upgrade
                                // screen, unless the offline red-spot dialog flag is set, in which
                                // case it opens the main screen; the second callback always opens
                                // the main screen.
                                CloudOtaHelper.getInstance().checkAndUpdateLocal(softType -> {
                                    if (OTAUtil.isRedSpotsDialogOffline) {//OTA更新弹窗已经展示不需要在进行跳转
                                        jumpPreview();
                                    } else {
                                        jumpUpgrade(softType);
                                    }
                                }, msg -> jumpPreview());
                            }
                            // shutdown lets this running task finish; with single null, the next
                            // hasPrivacyRights call creates a fresh executor and returns.
                            synchronized (ConnectionActivity.this) {
                                if (single != null) {//关闭线程
                                    single.shutdown();
                                    single = null;
                                }
                            }
                            Log.e(TAG, "isClock:" + isClock);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "initData异常:" + e.toString());
                    } finally {
                        setLoading(false);
                        isClock = false;
                    }
                }
            });
        }
    }

    private void setCopyData() {
        // Gives the dialog a one-entry list built from empty strings and zero, so it has one item
        // to show.
        CopyFileInfo file = new CopyFileInfo("", "", 0);
        ArrayList<CopyFileInfo> fileList = new ArrayList<>();
        fileList.add(file);
        mCopyDialog.setData(fileList);
    }

    private void showCopyDialog() {
        // Called from the executor thread, so showing the dialog is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCopyDialog.show();
            }
        });
    }

    @Override
    public void onCompleteCallback() {
        Log.e(TAG, "拷贝完成");
        jumpPreview();
    }

    /**
     * Handed to each NVTKitModel created in jumpPreview and jumpUpgrade.
     */
    private Handler kitInitHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<ConnectionActivity> mActivityWeakReference;

        public MyHandler(ConnectionActivity activity) {
            mActivityWeakReference = new WeakReference<ConnectionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            String code = msg.obj.toString();
            // Only the invalid-init code is handled, and only by logging msg.what; other codes are
            // ignored.
            switch (code) {
                case "NVTKIT_INIT_INVALID":
                    Log.e(TAG, "NVTKIT_INIT_INVALID = " + msg.what);
                    break;
            }
        }
    }


    /**
     * Resets the app-wide page and download flags and opens MainActivity with CLEAR_TOP; unlike
     * jumpUpgrade it leaves this activity running.
     */
    private void jumpPreview() {
        NVTKitModel csdkModel = new NVTKitModel(this, kitInitHandler);
        MyApp.page = 1;
        MyApp.isDowloading = false;
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isEnterMain", true);
        startActivity(intent);
    }

    /**
     * Passes the software type from the OTA check to UpgradeActivity and finishes this activity.
     */
    private void jumpUpgrade(Integer softType) {
        NVTKitModel csdkModel = new NVTKitModel(this, kitInitHandler);
        MyApp.page = 1;
        MyApp.isDowloading = false;
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.putExtra("intent_soft_type", softType);
        startActivity(intent);
        finish();
    }

    //本地文件
    void goToLocalFile() {
        Intent intent = new Intent(this, LocalFileActivity.class);
        // Marks the local file screen as opened with "0" for connect.
        intent.putExtra("connect", "0");
        startActivity(intent);
    }

    //应用帮助
    void goToAppHelp() {
        Intent intent = new Intent(this, HelpTitleActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the consent text as content1, a privacy link, "、", a user-agreement link, then
     * content3; each span starts at the length recorded before its text is appended, so it covers
     * exactly that text.
     */
    private SpannableStringBuilder setContent() {
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(getString(R.string.content1));

        int start = spanString.length();
        spanString.append(getString(R.string.content2));
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the color, so the default link
                // underline is not drawn.
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(ConnectionActivity.this,
                        IntroductionActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }
        }, start, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spanString.append("、");

        start = spanString.length();
        spanString.append(getString(R.string.content4));
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(@NonNull View textView) {
                Intent in = new Intent(ConnectionActivity.this,
                        IntroductionActivity.class);

                in.putExtra("type", "user");
                startActivity(in);
            }
        }, start, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spanString.append(getString(R.string.content3));
        return spanString;
    }

    /**
     * The positive slot carries the reject label and only dismisses; the negative slot carries
     * accept.
     */
    private void initHintDialog() {
        tipBuilder = new CustomDialogHint.Builder(this);
        tipBuilder.setMessage(setContent());
        tipBuilder.setTitle(getString(R.string.tips));

        tipBuilder.setPositiveButton(R.string.reject,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        tipBuilder.setNegativeButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //设置用户同意隐私政策
                        OtaPreferences.getInstance().putBoolean("user_privacy_grante", true);
                        // Uses the trigger type last stored by initData, normally onResume,
                        // because the dialog is shown only for that trigger.
                        hasPrivacyRights(type);
                        OtaCloudManager.getInstance().start();
                    }
                });

        tipDialog = tipBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touch://打开wifi
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.relativeLayout_private:
                Log.e(TAG, "relativeLayout_private");
                Intent in = new Intent(ConnectionActivity.this,
                        IntroductionActivity.class);
                in.putExtra("type", "privacy");
                this.startActivity(in);
                break;
            case R.id.relativeLayout_user:
                Log.e(TAG, "relativeLayout_user");
                Intent intent = new Intent(ConnectionActivity.this,
                        IntroductionActivity.class);
                intent.putExtra("type", "user");
                this.startActivity(intent);
                break;
            case R.id.rg_file2:
            case R.id.set_local://本地文件
                goToLocalFile();
                break;
            case R.id.rg_recoder2:
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_setting2:
                drawerLayout.openDrawer(drawerContent);
                try {
                    // A missing package name only prints the stack trace after the drawer has
                    // already opened.
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, getString(R.string.set_app_version) + "：" + getString(R.string.app_name) + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_help://应用帮助
                long timeMillis = System.currentTimeMillis();
                // Debounces help taps by 2000 ms: taps at 1000 and 2500 ms are 1500 ms apart, so
                // the second is ignored; lastTimeMillis2 starts at 0, so the first tap always
                // passes.
                if (timeMillis - lastTimeMillis2 > 2000) {
                    lastTimeMillis2 = timeMillis;
                    goToAppHelp();
                }
                break;
        }
    }

    long lastTimeMillis2 = 0;

    @Override
    protected void onWifiStateChanged(boolean status) {
        super.onWifiStateChanged(status);
        if (status) {
            initData(ConnectType.wifi);
        }
    }

    /**
     * Always runs on the UI thread; isLoading stops a second show from stacking, while a close
     * dismisses every time.
     */
    public void setLoading(final boolean isOpen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isOpen) {
                        if (!isLoading) {
                            dialog.setCancelable(false);
                            dialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // The privacy dialog is dismissed on every pause and shown again on the next resume while
        // consent is still missing.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (mCopyDialog != null && mCopyDialog.isShowing()) {
            mCopyDialog.dismiss();
        }
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only warns; a second press within 2000 ms ends the process, e.g. presses
        // at 0 and 1500 ms exit, while a press at 2500 ms warns again and restarts the window.
        if (isFirst) {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
            lastTimeMillis = System.currentTimeMillis();
            isFirst = false;
        } else {
            if (System.currentTimeMillis() - lastTimeMillis < 2 * 1000) {
                System.exit(0);
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawerLayout != null && drawerContent != null)
            drawerLayout.closeDrawer(drawerContent);
        // shutdown lets a probe already running finish but takes no new tasks.
        if (single != null) {
            single.shutdown();
        }
    }

    /**
     * Trigger types passed to initData and compared with equals; only wifi bypasses the isClock
     * check.
     */
    interface ConnectType {
        String onResume = "onResume";
        String wifi = "wifi";
    }
}
