/*
 * Lists the files of one local folder, chosen by mSourceType through the three tab buttons, and
 * lets the user open them in GalleryActivity or VideoActivity or delete them. setData rebuilds
 * listData from disk through initAllList and highlights the chosen tab. It runs on create, on each
 * tab click, after a permission grant, on a "localDelete" EventBus event and when MyHandler gets a
 * "delete" message. Selection mode is entered through iv_choose and left through checkBoxBack, the
 * cancel buttons of the delete dialogs or MyHandler, and each of these sets the same group of
 * views back. Deletes run XFileUtil.delete on a worker thread, and the paths stay in
 * mLocalFileDeletePaths for the later media rescan. When connect is "0", the wifi listener is not
 * set, change_phone does nothing and back only finishes.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.FileComparator;
import com.tortetec.util.FileUtils;
import com.tortetec.util.PermissionUtil;
import unnamed.OtaPreferences;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener{
    private final String TAG = LocalFileActivity.class.getSimpleName();
    /**
     * Length of the file initAllList is scanning at the moment, overwritten for each name; zero or
     * less marks a file for deletion.
     */
    private long size;
    private ImageView changePhone;
    private ImageView ivChoose;
    private ImageView mIvBack;
    private ImageView mIvBack2;
    private CheckBox chooseAll;
    /**
     * The adapter's OnCheckedDataListener replaces this list with the adapter's own list, and
     * delete_all may replace it with a merged list, so code must not keep a reference to an older
     * instance.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();//保存选择的数据
    private RelativeLayout showDelteAll;
    private ImageView chooseAllDelete;
    private TextView tvDeleteAll;
    private ListView listView;
    //存放ListAdapterItem的list容器，该容器与适配器的属性要结合(item.xml文件中的控件能被显示出来关键因素)
    private ArrayList<ListItem> listData = new ArrayList<>();
    //一个在ListView显示数据的适配器Adapter
    private AlbumListLocalFileAdapter mCustomListAdapter;
    private TextView fi;
    private TextView fileLocal;
    /**
     * Turns true once the 3-second timer finishes; until then change_phone only shows a toast.
     */
    private boolean canIntent = false;
    private CountDownTimer timer;
    /**
     * Time of the last change_phone click that went through. Starts at 0, so the first click
     * always passes the 2000 ms check.
     */
    private long lastTimeMillis = 0;
    private RelativeLayout button_photo;
    private RelativeLayout button_movie;
    private RelativeLayout button_processed;
    /**
     * 0 is set by button_movie, 1 by button_movie_processed and 2 by button_photo. It picks the
     * folder through Util.getSourcePath, and setData highlights button_movie for 0 or any value
     * other than 1 and 2.
     */
    private int mSourceType = 0;
    private RelativeLayout file_all;
    private ImageView dowAll;
    /**
     * Set from the "isFinish" extra or from a video result; onResume consumes it once by clicking
     * button_processed.
     */
    private boolean mTrimOrWaterMarkBack = false;
    private LinearLayout mPermissionDetail;
    private TextView mPermissionGrant;
    private LinearLayout mPermissionGrantTip;
    /**
     * Read from the "connect" extra and set to "0" by mReceiver when wifi disconnects; "0"
     * disables the switch to ListActivity and makes back simply finish.
     */
    private String connect;
    private ToastComon toastComon;

    /**
     * Request code for VideoActivity; onActivityResult reads its "isFinish" extra.
     */
    public static final int VIDEO_TRIM_WATER_MARK_REQUEST_CODE = 0x01;

    /**
     * Built at field initialization, so it exists before onCreate hands it to NVTKitModel as the
     * wifi event listener.
     */
    MyHandler eventHandler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // Registered before any data loads, so a "localDelete" event posted while this screen is
        // up reaches onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_local_file_list);
        // Order matters: initData calls setData, which needs the adapter and buttons made in
        // initView, and checkPermission shows toasts through toastComon, which initData creates.
        initView();
        initData();
        checkPermission();
        initCountDownTimer();
        if (MyApp.isInitPrivacySDK) {
            qryCardState();
        }
        setListener();
        // These are static and shared; the item click listener writes the clicked name through
        // Util.localEditor, and list clicks only happen after onCreate has returned.
        Util.localPreferences = getSharedPreferences("local", MODE_PRIVATE);
        Util.localEditor = Util.localPreferences.edit();
    }

    private void setListener() {
        chooseAll.setOnCheckedChangeListener(this);
        chooseAllDelete.setOnClickListener(this);
        button_photo.setOnClickListener(this);
        button_movie.setOnClickListener(this);
        button_processed.setOnClickListener(this);
        changePhone.setOnClickListener(this);
        tvDeleteAll.setOnClickListener(this);
        ivChoose.setOnClickListener(this);
        mIvBack2.setOnClickListener(this);
        file_all.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    /**
     * On a background thread, asks the device for its card status and, if the answer is exactly
     * "1", calls changeMode(2); any exception from that call is ignored. onCreate calls this only
     * when MyApp.isInitPrivacySDK is true.
     */
    private void qryCardState() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String checkCardStatus = NVTKitModel.qryCardStatus();
                if (!TextUtils.isEmpty(checkCardStatus) && "1".equals(checkCardStatus)) {
                    try {
                        NVTKitModel.changeMode(2);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    private void initData() {
        // Only NETWORK_STATE_CHANGED_ACTION is registered, so mReceiver acts on connect and
        // disconnect broadcasts; onDestroy unregisters it.
        IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, mWifiStateFilter);
        Intent intent = getIntent();
        if (intent != null) {
            connect = intent.getStringExtra("connect");
            mTrimOrWaterMarkBack = intent.getBooleanExtra("isFinish", false);
        }
        toastComon = ToastComon.createToastConfig();
        // The wifi event listener is set only when connect is not "0", which includes a missing
        // extra (null).
        if (!"0".equals(connect)) {
            NVTKitModel.setWifiEventListener(eventHandler);
        }
        // BaseActivity calls this back once every permission is granted, so the list reloads with
        // the new access. The setData call right after it shows whatever is readable now.
        setGetAllPermission(new BaseActivity.GetAllPermission() {
            @Override
            public void getAllPermission() {
                setData();
            }
        });
        setData();
    }

    private void initCountDownTimer() {
        // 3000 ms total with 1000 ms ticks. onTick does nothing; only onFinish matters, where it
        // opens the change_phone gate.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                canIntent = true;
            }
        };
        timer.start();
    }

    //初始化view
    private void initView() {
        chooseAll = (CheckBox) findViewById(R.id.choose_all_delete);
        showDelteAll = (RelativeLayout) findViewById(R.id.show_delete_all);
        button_photo = (RelativeLayout) findViewById(R.id.button_photo);
        chooseAllDelete = (ImageView) findViewById(R.id.delete_all);
        changePhone = (ImageView) findViewById(R.id.change_phone);
        changePhone.setImageResource(R.mipmap.change_to_phone);
        tvDeleteAll = (TextView) findViewById(R.id.tv_delete_all);
        listView = (ListView) findViewById(R.id.custom_list);

        // Built with the initial mSourceType of 0. initAllList later updates the source type
        // through setSourceType and hands over the refilled listData.
        mCustomListAdapter = new AlbumListLocalFileAdapter(this, listData, mSourceType);//根据我们自己定义的适配器，实例化出适配器对象
        listView.setAdapter(mCustomListAdapter);

        ivChoose = (ImageView) findViewById(R.id.iv_choose);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack2 = (ImageView) findViewById(R.id.iv_back2);
        dowAll = (ImageView) findViewById(R.id.dow_all);
        dowAll.setVisibility(View.GONE);
        fi = (TextView) findViewById(R.id.tv_camera_folder);
        fi.setText(R.string.local_file_title);
        fileLocal = (TextView) findViewById(R.id.file_local);
        fileLocal.setText(Util.path);
        button_movie = (RelativeLayout) findViewById(R.id.button_movie);
        file_all = (RelativeLayout) findViewById(R.id.file_all);
        file_all.setVisibility(View.GONE);
        button_processed = (RelativeLayout) findViewById(R.id.button_movie_processed);
        mPermissionDetail = findViewById(R.id.home_permission_detail);
        mPermissionDetail.setOnClickListener(this);
        mPermissionGrantTip = findViewById(R.id.home_permission_grant_tip);
        mPermissionGrantTip.setOnClickListener(this);
        mPermissionGrant = findViewById(R.id.home_permission_grant);
        mPermissionGrant.setOnClickListener(this);
    }

    /**
     * Filled on a worker thread by whichever delete dialog was confirmed last. MyHandler passes it
     * to Util.scannerDcimFile when the "delete" message arrives, so the rescan covers the same
     * paths.
     */
    private Object[] mLocalFileDeletePaths;

    /**
     * Confirm copies the URLs of mCheckedData into mLocalFileDeletePaths on a new thread and
     * passes them to XFileUtil.delete. Nothing here reloads the list; MyHandler's "delete" branch
     * does that. Cancel empties the selection and restores the normal toolbar and tabs.
     */
    private void deleteChooseData() {
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(LocalFileActivity.this);
        builder.setMessage(getString(R.string.add_delete_local));
        builder.setTitle(getString(R.string.add_delete_local));
        builder.setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mLocalFileDeletePaths = new Object[mCheckedData.size()];
                                for (int i = 0; i < mCheckedData.size(); i++) {
                                    mLocalFileDeletePaths[i] = mCheckedData.get(i).getUrl();
                                }
                                XFileUtil.delete(LocalFileActivity.this, mLocalFileDeletePaths);
                            }
                        }).start();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCheckedData.clear();
                        showDelteAll.setVisibility(View.GONE);
                        mIvBack2.setVisibility(View.GONE);
                        file_all.setClickable(true);
                        button_movie.setClickable(true);
                        button_photo.setClickable(true);
                        button_processed.setClickable(true);
                        listView.setEnabled(true);
                        mCustomListAdapter.noShowCheck();
                        changePhone.setVisibility(View.VISIBLE);
                        ivChoose.setVisibility(View.VISIBLE);
                        mIvBack.setVisibility(View.VISIBLE);
                        fi.setVisibility(View.VISIBLE);
                    }
                });

        builder.create().show();
    }

    /**
     * Same flow as deleteChooseData but for every item in listData. Its cancel path leaves
     * mCheckedData and file_all untouched.
     */
    private void deleteAllData() {
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(LocalFileActivity.this);
        builder.setMessage(R.string.local_delete_all);
        builder.setTitle(R.string.local_delete_all);
        builder.setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The count is taken on the worker thread, so it reflects listData
                                // when the thread runs, not when the dialog opened.
                                int count = listData.size();
                                mLocalFileDeletePaths = new Object[count];
                                for (int i = 0; i < count; i++) {
                                    mLocalFileDeletePaths[i] = listData.get(i).getUrl();
                                }
                                XFileUtil.delete(LocalFileActivity.this, mLocalFileDeletePaths);
                            }
                        }).start();

                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDelteAll.setVisibility(View.GONE);
                        mIvBack2.setVisibility(View.GONE);
                        button_movie.setClickable(true);
                        button_photo.setClickable(true);
                        button_processed.setClickable(true);
                        listView.setEnabled(true);
                        mCustomListAdapter.noShowCheck();
                        changePhone.setVisibility(View.VISIBLE);
                        ivChoose.setVisibility(View.VISIBLE);
                        mIvBack.setVisibility(View.VISIBLE);
                        fi.setVisibility(View.VISIBLE);
                    }
                });

        builder.create().show();
    }

    /**
     * Recursively removes everything under root but keeps root itself. A directory is emptied
     * first and then deleted. For a plain file, the recursive call finds listFiles() returning
     * null and returns at once. Failed deletes and exceptions are ignored.
     */
    void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before performClick, so the processed tab opens only once;
        // performClick goes through onClick, which sets mSourceType to 1 and calls setData.
        if (mTrimOrWaterMarkBack) {
            mTrimOrWaterMarkBack = false;
            button_processed.performClick();
        }
        // button_processed is only ever made visible here, when "cutAndWater" in the "setDate"
        // preferences is true; nothing in this class hides it again.
        SharedPreferences preferences = getSharedPreferences("setDate", MODE_PRIVATE);
        Boolean aBoolean = Boolean.valueOf(preferences.getBoolean("cutAndWater", false));
        if (aBoolean) {
            button_processed.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "onResume");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_photo:
                mSourceType = 2;
                setData();
                break;
            case R.id.button_movie:
                mSourceType = 0;
                setData();
                break;
            case R.id.button_movie_processed:
                mSourceType = 1;
                setData();
                break;
            case R.id.change_phone:

                Log.e(TAG, "当前时间:" + canIntent);
                // When connect is "0", the click is ignored with no toast. For example, the first
                // click at any time passes the 2000 ms check because lastTimeMillis is 0. If
                // canIntent is still false, only a toast shows and lastTimeMillis stays unchanged,
                // so the next click is not held back.
                if (!"0".equals(connect)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastTimeMillis > 2000) {
                        if (canIntent) {
                            // The timer is cancelled and lastTimeMillis updated only on success,
                            // and the screen finishes after starting ListActivity.
                            timer.cancel();
                            lastTimeMillis = currentTimeMillis;
                            Intent intent = new Intent();
                            intent.setClass(this, ListActivity.class);
                            startActivity(intent);

                            finish();
                        } else {
                            toastComon.ToastShow(this, 0, R.string.qucik_opera);
                        }

                    }
                }
                break;
            case R.id.tv_delete_all:

                Log.e(TAG, "onClick tv_delete_all: " + listData.size());
                // Nothing to delete: toast and return, so no dialog opens for an empty folder.
                if (listData.size() == 0) {
                    toastComon.ToastShow(this, 0, getString(R.string.add_delete_not));
                    return;
                }
                deleteAllData();
                break;
            case R.id.iv_back:
                backActivity();
                break;
            case R.id.iv_back2:
                checkBoxBack();
                break;
            case R.id.iv_choose:
                // Entering selection mode needs at least one row. It shows the delete bar and the
                // second back button, locks the tab buttons, unticks choose-all, shows the row
                // checkboxes and clears the adapter's checked map; fi stays visible.
                int count = mCustomListAdapter.getCount();
                if (count == 0) {
                    toastComon.ToastShow(this, 0, getString(R.string.empty_file));
                    return;
                }
                showDelteAll.setVisibility(View.VISIBLE);
                mIvBack2.setVisibility(View.VISIBLE);
                button_movie.setClickable(false);
                button_photo.setClickable(false);
                button_processed.setClickable(false);
                chooseAll.setChecked(false);
                mCustomListAdapter.showCheck();
                mCustomListAdapter.clearCheckedMap();
                changePhone.setVisibility(View.GONE);
                ivChoose.setVisibility(View.GONE);
                mIvBack.setVisibility(View.GONE);
                break;
            case R.id.delete_all:
                Log.e(TAG, "onClick delete_all: " + mCheckedData.size());
                // Returns early only when nothing is checked and choose-all is off.
                if (mCheckedData.size() == 0 && !chooseAll.isChecked()) {
                    toastComon.ToastShow(this, 0, getString(R.string.add_delete_not));
                    return;
                }
                // With "choose all" ticked, the whole listData is deleted instead of the adapter's
                // checked list, unless rows were unticked after it: then only the rows still
                // chosen or ticked again are deleted.
                if (chooseAll.isChecked()) {
                    List<ListItem> chosen = new ArrayList<>(mCheckedData);
                    for (ListItem item : listData) {
                        if (item.getIsChoose() && !chosen.contains(item)) chosen.add(item);
                    }
                    // With 5 listed items all still chosen, the whole list is deleted; if one was
                    // unticked, mCheckedData becomes the 4 remaining items and only those go to
                    // the selective dialog.
                    if (chosen.size() == listData.size()) {
                        deleteAllData();
                    } else {
                        mCheckedData = chosen;
                        deleteChooseData();
                    }
                } else {
                    deleteChooseData();
                }
                break;
            case R.id.home_permission_detail:
                // Tapping the detail panel only hides it; no permission request follows.
                mPermissionDetail.setVisibility(View.GONE);
                break;
            case R.id.home_permission_grant:
                mPermissionGrantTip.setVisibility(View.GONE);
                // The tip is hidden first, then the storage request runs again through
                // applyPermission.
                applyPermission(this);
                break;
            case R.id.home_permission_grant_tip:
                mPermissionGrantTip.setVisibility(View.GONE);
                break;
        }
    }

    private void checkPermission() {
        // No prompt appears when storage access is already granted. Otherwise, a domestic build
        // with "storage_permission" set, or another build whose refusal count is above 1, only
        // gets a refusal toast. For example, a count of 2 gives the toast, while a count of 1
        // requests again.
        if (!PermissionUtil.hasPermissions(this, ManifestPermission.getStoragePermissions())) {
            if (isDomestic() && OtaPreferences.getInstance().getBoolean("storage_permission") ||
                    !isDomestic() && OtaPreferences.getInstance().getInt("storage_permission_count", 0) > 1) {
                toastComon.ToastShow(this, 0, R.string.refusePermission);
            } else {
                applyPermission(this);
            }
        }
    }

    private void applyPermission(FragmentActivity activity) {
        // The detail panel shows first. On API 34 and up with partial media access
        // (READ_MEDIA_VISUAL_USER_SELECTED) already granted, the method returns without a request
        // and the panel stays up until it is tapped.
        mPermissionDetail.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && XPermission.isGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            return;
        }
        XPermission.requestPermission(activity, new RequestCallback() {
            @Override
            public void onExplainReason(List<String> permissions) {
                // A refusal that needs a reason sets the refused flag and goes down the failure
                // path of onPermissionResult.
                OtaPreferences.getInstance().putBoolean("storage_permission", true);
                onPermissionResult("permission fail");
                Logger.e("onExplainReason ");
            }

            @Override
            public void onForwardToSettings(List<String> permissions) {
                Logger.e("onForwardToSettings ");
                OtaPreferences.getInstance().putBoolean("storage_permission", true);
                onPermissionResult("permanently refuse");
            }

            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                Logger.e("onResult " + allGranted);
                // Full grant resets both the flag and the refusal count, so checkPermission will
                // ask again if access is later lost.
                if (allGranted) {
                    onPermissionResult("permission success");
                    OtaPreferences.getInstance().putBoolean("storage_permission", false);
                    OtaPreferences.getInstance().putInt("storage_permission_count", 0);
                } else {
                    // On API 34 and up, partial media access counts as usable: the flag is cleared
                    // and the grant toast shows. Any other denial adds one to the count that
                    // checkPermission compares against 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && XPermission.isGranted(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                        OtaPreferences.getInstance().putBoolean("storage_permission", false);
                        toastComon.ToastShow(activity, 0, getString(R.string.hasPermission));
                    } else {
                        OtaPreferences.getInstance().putInt("storage_permission_count", OtaPreferences.getInstance().getInt("storage_permission_count") + 1);
                    }
                }
            }
        }, ManifestPermission.getStoragePermissions());
    }

    /**
     * The argument is matched as one of three fixed strings from applyPermission's callbacks; any
     * other string does nothing.
     */
    public void onPermissionResult(String result) {
        switch (result) {
            case "permission success":
                mPermissionDetail.setVisibility(View.GONE);
                toastComon.ToastShow(this, 0, getString(R.string.hasPermission));
                OtaPreferences.getInstance().putBoolean("storage_permission", false);
                // Reloads the list now that the folder can be read.
                setData();
                break;
            case "permission fail":
            case "permanently refuse":
                showPermissioTip();
                toastComon.ToastShow(this, 0, getString(R.string.failPermission));
                // The first failure only records "upside_down_cake_dismis_count" as 1; from the
                // second failure on, "storage_permission" is also set to true here. Both callers
                // already set that flag before calling.
                if (OtaPreferences.getInstance().getInt("upside_down_cake_dismis_count") > 0) {
                    OtaPreferences.getInstance().putBoolean("storage_permission", true);
                } else {
                    OtaPreferences.getInstance().putInt("upside_down_cake_dismis_count", 1);
                }
                break;
        }
    }

    /**
     * The grant tip shows only when the system would show a rationale for at least one storage
     * permission; the exact count is not used beyond being above zero.
     */
    private void showPermissioTip() {
        mPermissionDetail.setVisibility(View.GONE);
        int count = 0;
        for (String storagePermission : ManifestPermission.getStoragePermissions()) {
            if (shouldShowRequestPermissionRationale(storagePermission)) {
                count++;
            }
        }
        if (count > 0) {
            mPermissionGrantTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves selection mode without deleting. onBackPressed uses mIvBack2's visibility to tell
     * whether this mode is active.
     */
    private void checkBoxBack() {
        mCheckedData.clear();
        showDelteAll.setVisibility(View.GONE);
        mIvBack2.setVisibility(View.GONE);
        button_movie.setClickable(true);
        button_photo.setClickable(true);
        button_processed.setClickable(true);
        listView.setEnabled(true);
        mCustomListAdapter.noShowCheck();
        changePhone.setVisibility(View.VISIBLE);
        ivChoose.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        fi.setVisibility(View.VISIBLE);
    }

    private void backActivity() {
        // With connect "0", back only closes this screen; otherwise it starts MainActivity first.
        if ("0".equals(connect)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        switch (buttonView.getId()) {
            case R.id.choose_all_delete:
                // Ticks or unticks every item in listData and redraws. mCheckedData is not touched
                // here; delete_all later collects the items whose getIsChoose is true.
                if (isChecked) {
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setIsChoose(true);
                    }
                    mCustomListAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setIsChoose(false);
                    }
                    mCustomListAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    private void setData() {
        // The list is rebuilt first; then all three tabs are dimmed and only the tab matching
        // mSourceType is highlighted.
        initAllList();

        button_movie.getBackground().setAlpha(100);
        button_processed.getBackground().setAlpha(100);
        button_photo.getBackground().setAlpha(100);
        button_movie.setBackgroundColor(Color.parseColor("#272530"));
        button_processed.setBackgroundColor(Color.parseColor("#272530"));
        button_photo.setBackgroundColor(Color.parseColor("#272530"));

        switch (mSourceType) {

            // The default branch also covers 0, so the movie tab is highlighted whenever the type
            // is neither 1 nor 2.
            default:
                button_movie.getBackground().setAlpha(255);
                button_movie.setBackgroundColor(Color.parseColor("#32303d"));
                break;

            case 1:
                button_processed.getBackground().setAlpha(255);
                button_processed.setBackgroundColor(Color.parseColor("#32303d"));
                break;
            case 2:
                button_photo.getBackground().setAlpha(255);
                button_photo.setBackgroundColor(Color.parseColor("#32303d"));
                break;
        }
    }

    private void initAllList() {

        mCustomListAdapter.setSourceType(mSourceType);
        // Folder path depends on mSourceType. If it does not exist or cannot be read, list()
        // returns null and the list is emptied.
        String sdCardFilePath = Util.getSourcePath(mSourceType);

        File filePath = new File(sdCardFilePath);
        File[] files = filePath.listFiles();
        // Each name list[i] is paired with files[i] by index.
        String list[] = filePath.list();
        List<ListItem> imagesList = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // Names containing "hwbk" or starting with "." are skipped. For example, with
                // a.MP4 (10 bytes), .x, b.tmp (5 bytes) and c.MP4 (0 bytes), only a.MP4 is listed;
                // c.MP4 and b.tmp are deleted from disk.
                if (!list[i].contains("hwbk") && !list[i].startsWith(".")) {
                    ListItem item = new ListItem();
                    item.setUrl(files[i].getAbsolutePath());
                    item.setName(list[i]);
                    item.setFpath("");
                    item.setTime("");
                    size = files[i].length();
                    item.setSize(size + "");
                    item.setLastModified(files[i].lastModified());
                    Log.e(TAG, "扫描" + size);
                    // An empty or ".tmp" file is deleted from disk and never listed. Every other
                    // accepted name gets an item, and the items are sorted with FileComparator.
                    if (size <= 0) {
                        FileUtils.deleteFile(files[i]);
                    } else if (list[i].toLowerCase().endsWith(".tmp")) {
                        FileUtils.deleteFile(new File(sdCardFilePath + File.separator + list[i]));
                    } else {
                        imagesList.add(item);
                    }
                    Collections.sort(imagesList, new FileComparator());
                }
            }
        }
        // Cleared and refilled in place rather than replaced, so this listData instance remains
        // the one the class works with.
        listData.clear();
        listData.addAll(imagesList);
        mCustomListAdapter.paixu(listData);
        // Each time the adapter reports its checked rows, mCheckedData becomes that list; a null
        // report keeps the previous one.
        mCustomListAdapter.setOnCheckedDataListener(new AlbumListLocalFileAdapter.OnCheckedDataListener() {
            @Override
            public void checkedData(List<ListItem> checkedData) {
                if (checkedData != null) {
                    mCheckedData = checkedData;
                }
            }
        });
        mCustomListAdapter.notifyDataSetChanged();//通知适配器数据区发生了改变，此时会刷新ListView 中的数据。

        //设置ListView 中数据项的点击事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //这个方法是点击数据项后触发的动作
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem object = (ListItem) listView.getItemAtPosition(position);
                // The clicked name is kept in Util and in the "local" preferences, both under its
                // own lowercased name and as "localClick". commit() writes synchronously before
                // the row redraw and the navigation.
                Util.onClickLocalItemName = object.getName();
                Util.localEditor.putString(object.getName().toLowerCase(), object.getName().toLowerCase());
                Util.localEditor.putString("localClick", object.getName().toLowerCase());
                Util.localEditor.commit();
                mCustomListAdapter.notifyDataSetChanged();
                Log.e(TAG, "本地地址:" + Util.getSourcePath(mSourceType) + "/" + object.getName());
                // Names that Util.isContainExactWord matches with "JPG" open GalleryActivity with
                // a URL built from Util.local_photo_path whatever mSourceType is; every other name
                // opens VideoActivity for a result.
                if (Util.isContainExactWord(object.getName(), "JPG")) {
                    Intent testIntent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", object.getName());
                    bundle.putString("url", Util.local_photo_path + "/" + object.getName());
                    bundle.putString("type", "local");
                    bundle.putString("size", object.getSize().toString());
                    bundle.putInt("position", position);
                    testIntent.putExtras(bundle);
                    startActivity(testIntent);
                } else {
                    Intent testIntents = null;
                    if (Util.isSimplifiedChinese()) {
                        testIntents = new Intent(LocalFileActivity.this, VideoActivity.class);
                    } else {
                        testIntents = new Intent(LocalFileActivity.this, VideoActivity.class);
                    }
                    Bundle bundles = new Bundle();
                    bundles.putBoolean("isLive", false);
                    bundles.putString("name", object.getName());
                    bundles.putString("type", "local");
                    bundles.putString("url", Util.getSourcePath(mSourceType) + "/" + object.getName());
                    bundles.putInt("sourceType", mSourceType);
                    testIntents.putExtras(bundles);
                    // The result comes back to onActivityResult under
                    // VIDEO_TRIM_WATER_MARK_REQUEST_CODE.
                    startActivityForResult(testIntents, VIDEO_TRIM_WATER_MARK_REQUEST_CODE);
                }
            }
        });
    }

    //排序
    class ComparatorTime implements Comparator<ListItem> {
        /**
         * Orders by name, descending, by swapping the operands; for example "20.MP4" sorts before
         * "10.MP4".
         */
        @Override
        public int compare(ListItem a, ListItem b) {
            //根据名字由大到小排序
            return b.getName().compareTo(a.getName());
        }
    }

    /**
     * EventBus calls this on the main thread for String events; only "localDelete" triggers a
     * reload.
     */
    public void onEventMainThread(String str) {
        if ("localDelete".equals(str)) {
            setData();

        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                //获取联网状态的NetworkInfo对象
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                //判断当前的网络状态
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    // After a disconnect, change_phone does nothing and back just finishes.
                    connect = "0";
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String nowWifi = wifiInfo.getSSID();

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; pending handler messages are dropped so none of
        // them touches the views after destroy.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // mIvBack2 is visible only in selection mode, so back first leaves that mode instead of
        // leaving the screen.
        if (mIvBack2.getVisibility() == View.VISIBLE) {
            checkBoxBack();
        } else {
            backActivity();
        }
    }

    class MyHandler extends Handler {

        /**
         * A weak reference to the activity; handleMessage uses the outer instance directly
         * instead.
         */
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is read as text; it comes from NVTKitModel events or from onActivityResult's
            // "delete" message.
            String str = msg.obj.toString();
            Log.e(TAG, "本地文件夹界面信息" + str);
            if (Util.isContainExactWord(str, "delete")) {

                // Rescans the paths of the last confirmed delete, then reloads the folder and
                // takes every view out of selection mode.
                Util.scannerDcimFile(LocalFileActivity.this, mLocalFileDeletePaths);
                setData();
                mCheckedData.clear();
                mCustomListAdapter.clearCheckedMap();
                mCustomListAdapter.notifyDataSetChanged();
                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                file_all.setClickable(true);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                button_processed.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.noShowCheck();
                changePhone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                fi.setVisibility(View.VISIBLE);
            } else if (str.equals(String.valueOf(6))) {
                // Each of the listed status values makes change_phone unclickable; nothing in this
                // class sets it clickable again.
                changePhone.setClickable(false);
            } else if (str.equals(String.valueOf(3))) {
                changePhone.setClickable(false);
            } else if (str.equals(String.valueOf(7))) {
                changePhone.setClickable(false);
            } else if (str.equals(String.valueOf(-1001))) {
                changePhone.setClickable(false);
            } else if (str.equals(String.valueOf(-1002))) {
                changePhone.setClickable(false);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so a true "isFinish" here makes onResume open the
        // processed tab.
        switch (requestCode) {
            case VIDEO_TRIM_WATER_MARK_REQUEST_CODE:
                if (data != null) {
                    boolean isFinish = data.getBooleanExtra("isFinish", false);
                    if (isFinish) {
                        mTrimOrWaterMarkBack = true;
                    }
                }
                break;
            case 110:
                // Only a RESULT_OK for request 110 posts "delete" (what = 1) to eventHandler,
                // which then refreshes the list on the main thread.
                if (resultCode == RESULT_OK) {
                    Message msg1 = eventHandler.obtainMessage(1, "delete");
                    eventHandler.sendMessage(msg1);
                }
                break;
        }
    }
}
