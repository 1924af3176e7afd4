/*
 * Shows the files stored on a connected camera, fetched over HTTP from the device IP, and lets the
 * user filter them, open them, delete them, unlock them, download them, copy them and switch
 * storage. onResume runs a card-status, mode and memory sequence on the single-thread executor.
 * When that succeeds it posts an "initData" message to MyHandler, which calls initFile to fetch
 * the XML file list and publish it to listData on the UI thread. Edit mode collects ticked rows in
 * mCheckedData through the adapter's callback, and the delete, unlock, download and copy actions
 * all read that list. Wi-Fi and camera events arrive through the broadcast receiver, MyHandler and
 * the EventBus method, and each of them either reloads the list or hands off to toWifi.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.Bean.MediaFile;
import com.tortetec.CustomDialogHint;
import com.tortetec.DownloadListDailog;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import unnamed.OtaPreferences;
import com.tortetec.util.CmdData;
import com.tortetec.util.FileItem;
import com.tortetec.util.MyAe;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.PermissionUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * mToastComon, showToast, isDomestic, hintDeviceCardStatus and toWifi are not declared here, so
 * they come from BaseActivity or its ancestors.
 */
public class ListActivity extends BaseActivity {
    private final String TAG = "ListActivity";
    /**
     * The spinner that setLoading2 shows and hides; it is built in initViews and made
     * non-cancelable each time it is shown.
     */
    private CustomDialog dialog;
    private AlbumListAdapter mCustomListAdapter;
    private ListView listView;
    private String result;
    private File cancleFile;
    private ImageView mIvBack;
    private ImageView mIvBack2;
    private String url2;
    private RelativeLayout button_photo;
    private RelativeLayout file_all;
    private RelativeLayout button_movie;
    private RelativeLayout.LayoutParams layoutBottomParams;
    private CountDownTimer timer;
    private DownloadFileFromURL downloadFileFromURL;
    private RecyclerView recyclerView;

    private long lastTimeMillis = 0;
    private long lastTimeMillis2 = 0;

    /**
     * Handed to AlbumListAdapter together with listData in initViews.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private boolean isPause = false;
    private boolean isEditMode = false;
    /**
     * Reassigned to whatever list the adapter passes to the checked-data callback set in initFile,
     * so always read it through this field rather than keeping a copy.
     */
    private ArrayList<ListItem> mCheckedData = new ArrayList<>();
    private ArrayList<ListItem> listData = new ArrayList<>();

    /**
     * Selects the filter in initFile: 0 keeps every file, 1 keeps names without the exact word
     * "JPG", and 2 keeps only names with it.
     */
    private int fileTab = 0;
    private ToastComon toastComon;
    private ImageView change_phone;
    private LinearLayout showDelteAll;
    private TextView tvDeleteAll;
    private ImageView chooseAllDelete;
    private ImageView dowAll;
    private ImageView ivChoose;
    private ImageView mUnLockIv;
    private ImageView copyIv;
    private RelativeLayout mRlChangeMemoryTf;
    private RelativeLayout mRlChangeMemoryEmmc;
    /**
     * One worker thread, so the onResume sequence, memory switches and card queries run one after
     * another and never overlap on the camera.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * Dialog id used with showDialog, onCreateDialog and dismissDialog for the single-file
     * download progress bar.
     */
    public final int progress_bar_type = 0;

    private TextView mTvCameraFolder;

    /**
     * The memory last accepted by NVTKitModel.changeMemory, which returns "0" on success: 0 or 1.
     * It drives updateMemoryStatus, including whether the copy button shows.
     */
    private int mChangeMemory = 1;
    private boolean mCardInserted = false;
    /**
     * Set and cleared only on the UI thread inside setLoading2, so repeated show requests do not
     * call show on an already visible spinner.
     */
    private boolean isLoading = false;
    /**
     * Filled by onScroll. Despite its name, mLastPosition holds the visible item count, not an
     * index; both stay -1 until the first scroll callback.
     */
    private int mFirstPosition = -1;
    private int mLastPosition = -1;

    /**
     * Files in the current download batch that are not yet on local storage; rebuilt by
     * getDownloadData and handed to the download dialog by dow.
     */
    private List<MediaFile> datas = new ArrayList<>();
    private int dowSize;
    private ArrayList<String> urlList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();

    /**
     * Set by onPause; while true, onResume skips the whole reload sequence. Event "9" and
     * onDestroy reset it.
     */
    public boolean isOnPause = false;
    private DownloadListDailog mDownloadListDialog = null;
    private CopyDailog copyListDailog;
    /*Wifi状态变化的广播*/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a move to DISCONNECTED acts; the other states are logged and ignored.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (MyApp.isDoadling) {
                        // Runs on the main thread, so this pause holds the UI for 2 s when the
                        // MyApp.isDoadling flag is set, before toWifi(true).
                        SystemClock.sleep(2000);
                    }
                    toWifi(true);
                }
            }
        }
    };
    /**
     * Registered with NVTKitModel in onResume and removed in onPause, which also drops its queued
     * messages.
     */
    MyHandler eventHandler = new MyHandler(this);

    /**
     * Receives camera events as the string form of msg.obj and maps each known code to a dialog,
     * navigation or reload step; unknown strings do nothing.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {
                String event = msg.obj.toString();
                Log.e(TAG, "在线文件夹界面信息:" + event);
                // Any event containing the exact word "qwer" is ignored completely, before any
                // code is compared.
                if (!Util.isContainExactWord(event, "qwer")) {
                    if (Util.isContainExactWord(event, "SocketHBModel")) {
                        if (Util.isContainExactWord(event, "on")) {

                        } else if (Util.isContainExactWord(event, "off")) {
                        }
                    } else if (event.equals(String.valueOf(6))) {
                        // Event "6": any running batch download is cancelled and its dialog
                        // closed. The main thread then waits 2.5 s and passes false to toWifi.
                        if (MyApp.isDowloading) {
                            if (mDownloadListDialog != null) {
                                mDownloadListDialog.cancelAllDowload();
                                mDownloadListDialog.dismiss();
                            }
                        }
                        SystemClock.sleep(2500);
                        toWifi(false);
                    } else if (event.equals(String.valueOf(-9))) {

                    } else if (event.equals(String.valueOf(3))) {
                        // Event "3" takes the same steps as "6": cancel the running batch, wait
                        // 2.5 s, then toWifi(false).
                        Log.e(TAG, "信息:" + MyApp.isDoadling);
                        if (MyApp.isDowloading) {
                            if (mDownloadListDialog != null) {
                                mDownloadListDialog.cancelAllDowload();
                                mDownloadListDialog.dismiss();
                            }
                        }
                        SystemClock.sleep(2500);
                        toWifi(false);
                    } else if (event.equals(String.valueOf(7))) {
                        // Event "7" skips the download cancel but still waits 2.5 s before
                        // toWifi(false).
                        SystemClock.sleep(2500);
                        toWifi(false);
                    } else if (event.equals(String.valueOf(-1001))) {
                        // Events "-1001" and "-1002" both call toWifi(true) at once, with no
                        // pause.
                        toWifi(true);
                    } else if (event.equals(String.valueOf(-1002))) {
                        toWifi(true);
                    } else if (event.equals(String.valueOf(10))) {
                        // Event "10" leaves through onBackPressed, after a 2 s pause when the
                        // MyApp.isDoadling flag is set.
                        if (MyApp.isDoadling) {
                            SystemClock.sleep(2000);
                        }
                        onBackPressed();
                    } else if (event.equals(String.valueOf(9))) {
                        // Event "9" clears isOnPause first, so the direct onResume call runs the
                        // full card-status and reload sequence again.
                        setLoading2(true);
                        isOnPause = false;
                        onResume();
                    } else if (event.equals("initData")) {
                        // Posted by onResume once mode and memory are set. The 200 ms pause comes
                        // before fetching the list for the tab that onResume has reset to 0.
                        SystemClock.sleep(200);
                        initFile(fileTab);
                    }

                }
            }

        }

    }

    /**
     * Sorts rows in descending order of their time strings, since it compares the second argument
     * to the first. With "2023…" and "2024…", the "2024…" row comes first.
     */
    class ComparatorTime implements Comparator<ListItem> {
        @Override
        public int compare(ListItem mediaFileList, ListItem t1) {
            return t1.getTime().compareTo(mediaFileList.getTime());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_list);
        // EventBus registration makes onEventMainThread receive the "finish", "success",
        // "notfinish" and reload strings; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        toastComon = ToastComon.createToastConfig();
        // Runs before initViews, so a permission toast can appear before the views are wired.
        applyPermission(this);
        initViews();
        // Util.onlinePreferences and onlineEditor must be set before any row is clicked, because
        // the item click listener writes through Util.onlineEditor.
        Util.onlinePreferences=getSharedPreferences("online", 0);
        Util.onlineEditor= Util.onlinePreferences.edit();
    }

    private void applyPermission(FragmentActivity activity) {
        // On API 34 and later, partial media access counts as enough and nothing is requested.
        if (Build.VERSION.SDK_INT >= 34 && XPermission.isGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
        } else {
            // In the domestic case, once "storage_permission" is true (set when the system asks
            // for an explanation or sends the user to settings), only a reminder toast appears and
            // no new request is made.
            if (isDomestic() && OtaPreferences.getInstance().getBoolean("storage_permission")) {
                showToast(ListActivity.this, R.string.get_permission_storage_remind);
                return;
            }
            if (!PermissionUtil.hasStoragePermission(this)) {
                XPermission.requestPermission(activity, new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> successList, List<String> deniedList) {
                        // Full grant clears "storage_permission". A refusal on API 34 and later
                        // that still left partial media access is treated the same. Any other
                        // refusal adds one to "storage_permission_count".
                        if (allGranted) {
                            toastComon.ToastShow(activity, 0, (getString(R.string.hasPermission)));
                            OtaPreferences.getInstance().putBoolean("storage_permission", false);
                        } else {
                            if (Build.VERSION.SDK_INT >= 34 && XPermission.isGranted(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                                OtaPreferences.getInstance().putBoolean("storage_permission", false);
                                toastComon.ToastShow(activity, 0, (getString(R.string.hasPermission)));
                            }else{
                                OtaPreferences.getInstance().putInt("storage_permission_count", OtaPreferences.getInstance().getInt("storage_permission_count") + 1);
                            }
                        }
                    }

                    @Override
                    public void onExplainReason(List<String> deniedList) {
                        OtaPreferences.getInstance().putBoolean("storage_permission", true);
                    }

                    @Override
                    public void onForwardToSettings(List<String> deniedList) {
                        OtaPreferences.getInstance().putBoolean("storage_permission", true);
                    }
                }, ManifestPermission.getStoragePermissions());
            }
        }
    }

    private void initViews() {
        // A 3 s timer ticking each second whose callbacks are empty; it is only cancelled on the
        // two exit paths.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };
        dowAll = findViewById(R.id.dow_all);
        tvDeleteAll = findViewById(R.id.tv_delete_all);
        dialog = new CustomDialog(this, R.style.Dialog);

        listView = findViewById(R.id.custom_list);
        mTvCameraFolder = findViewById(R.id.tv_camera_folder);
        change_phone = findViewById(R.id.change_phone);
        mTvCameraFolder.setText(R.string.file_title);
        change_phone.setImageResource(R.mipmap.change_to_local);
        // listData is the list initFile clears and refills, so the adapter and this activity share
        // one list object.
        mCustomListAdapter = new AlbumListAdapter(this, listData, list);
        listView.setAdapter(mCustomListAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // On idle (state 0), every row index that was last visible is passed to
                // adapter.add(int). Any other state stops the adapter's loading.
                mCustomListAdapter.setScrollingState(scrollState);
                switch (scrollState) {
                    case 0: // SCROLL_STATE_IDLE
                        // With 8 rows visible from row 5, indices 5 to 12 are passed. Before any
                        // onScroll the loop runs from -1 to -2 and does nothing.
                        for (int i = mFirstPosition; i < mFirstPosition + mLastPosition; i++) {
                            mCustomListAdapter.add(i);
                        }
                        break;
                    default:
                        mCustomListAdapter.stopLoading();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mFirstPosition = firstVisibleItem;
                mLastPosition = visibleItemCount;
            }
        });

        mIvBack = findViewById(R.id.iv_back);
        mIvBack2 = findViewById(R.id.iv_back2);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back taps closer than 1000 ms apart are dropped. This stamp is separate from the
                // one the phone-switch button uses, so each button is limited on its own.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeMillis2 > 1000) {
                    timer.cancel();
                    lastTimeMillis2 = currentTimeMillis;
                    if (mCustomListAdapter != null) {
                        // Releases the adapter before MainActivity starts and this activity
                        // finishes.
                        mCustomListAdapter.release();
                    }
                    Intent intent = new Intent();
                    intent.setClass(ListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mIvBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode without acting on the selection. These steps match
                // clickDialogeButton, except that the adapter's enableItem and noShowCheck calls
                // come in the other order.
                mCheckedData.clear();
                isEditMode = false;
                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                file_all.setClickable(true);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.enableItem();
                mCustomListAdapter.noShowCheck();
                change_phone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
            }
        });

        // Opens the local file browser and finishes this screen, limited to one tap per 1000 ms
        // through lastTimeMillis.
        change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeMillis > 1000) {
                    lastTimeMillis = currentTimeMillis;
                    Intent intent = new Intent();
                    intent.setClass(ListActivity.this, LocalFileActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        file_all = findViewById(R.id.file_all);
        file_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab button shows the spinner, stops adapter loading, sets fileTab and
                // reloads. The active tab gets the lighter "#32303d" background and is made
                // unclickable.
                setLoading2(true);
                fileTab = 0;
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
                // The arguments are file, movie, photo; false marks the tab just chosen, so
                // tapping it again does nothing.
                setRadioButtonClickAble(false, true, true);
                file_all.setBackgroundColor(Color.parseColor("#32303d"));
                button_movie.setBackgroundColor(Color.parseColor("#272530"));
                button_photo.setBackgroundColor(Color.parseColor("#272530"));
            }
        });
        button_photo = findViewById(R.id.button_photo);
        button_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading2(true);
                setRadioButtonClickAble(true, true, false);
                file_all.setBackgroundColor(Color.parseColor("#272530"));
                button_movie.setBackgroundColor(Color.parseColor("#272530"));
                button_photo.setBackgroundColor(Color.parseColor("#32303d"));
                fileTab = 2;
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
            }
        });
        button_movie = findViewById(R.id.button_movie);
        button_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading2(true);
                fileTab = 1;
                setRadioButtonClickAble(true, false, true);
                file_all.setBackgroundColor(Color.parseColor("#272530"));
                button_movie.setBackgroundColor(Color.parseColor("#32303d"));
                button_photo.setBackgroundColor(Color.parseColor("#272530"));
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
            }
        });

        ivChoose = findViewById(R.id.iv_choose);
        chooseAllDelete = findViewById(R.id.delete_all);
        showDelteAll = findViewById(R.id.show_delete_all);
        mUnLockIv = findViewById(R.id.unlock_all);
        // The copy and memory-switch controls are wired only when Util.hasCopyFuntion is set.
        // Without it, copyIv and the two memory rows are never looked up here.
        if (Util.hasCopyFuntion) {
            copyIv = findViewById(R.id.iv_copy);
            copyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // get() blocks this click until the single executor runs the "9947" query,
                        // which waits behind any task already queued there. An exception from the
                        // query ends up in the catch below.
                        String tfcardStatus = single.submit(new qryCmdReturn("9947")).get();
                        hintDeviceCardStatus(ListActivity.this, tfcardStatus);
                        Log.e(TAG, "tfcardStatus:" + tfcardStatus);
                        // The copy dialog opens only when the query returns exactly "1" and at
                        // least one row is ticked.
                        if (!TextUtils.isEmpty(tfcardStatus) && tfcardStatus.equals("1")) {
                            if (mCheckedData.size() == 0) {
                                toastComon.ToastShow(ListActivity.this, 0, R.string.add_copy_file);
                            } else {
                                showCopyDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mRlChangeMemoryEmmc = findViewById(R.id.rl_change_memory_emmc);
            mRlChangeMemoryEmmc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The EMMC row asks for memory 0 and the TF row for memory 1. changeMemory
                    // sends the request on the executor and reloads if it succeeds.
                    changeMemory(0);
                }
            });

            mRlChangeMemoryTf = findViewById(R.id.rl_change_memory_tf);
            mRlChangeMemoryTf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeMemory(1);
                }
            });
        }


        ivChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode starts only when the adapter has rows; with none, an empty-file toast
                // is shown instead.
                if (mCustomListAdapter.getCount() != 0) {

                    isEditMode = true;
                    // The unlock button is shown only when Util.showFileLock is set and the saved
                    // version string does not contain "hm601".
                    if (Util.showFileLock){
                        String version = OtaPreferences.getInstance().getString("version");
                        if(version.toLowerCase().contains("hm601")){ // 601隐藏解锁按钮
                            mUnLockIv.setVisibility(View.GONE);
                        }else{
                            mUnLockIv.setVisibility(View.VISIBLE);
                        }
                    }else{
                        mUnLockIv.setVisibility(View.GONE);
                    }


                    showDelteAll.setVisibility(View.VISIBLE);
                    mIvBack2.setVisibility(View.VISIBLE);
                    file_all.setClickable(false);
                    button_movie.setClickable(false);
                    button_photo.setClickable(false);

                    // Check boxes are shown with the adapter's checked map cleared and
                    // mCheckedData emptied, so every edit session begins with nothing ticked.
                    mCustomListAdapter.showCheck();
                    mCustomListAdapter.clearCheckedMap();
                    mCheckedData.clear();
                    mCustomListAdapter.notifyDataSetChanged();
                    change_phone.setVisibility(View.GONE);
                    ivChoose.setVisibility(View.GONE);
                    mIvBack.setVisibility(View.GONE);

                } else {
                    toastComon.ToastShow(ListActivity.this, 0, getString(R.string.empty_file));

                }
            }
        });

        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers to delete every row of the current tab, not just the ticked ones.
                // deleteData refuses the whole batch if any row is locked.
                deleteData(fileTab, listData, true);
            }
        });
        chooseAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs a selection. deleteUnLockData skips locked rows rather than
                // refusing the batch.
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(ListActivity.this, 0, getString(R.string.add_delete_not));
                } else {
                    deleteUnLockData(fileTab, mCheckedData);
                }
            }
        });
        dowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(ListActivity.this, 0, R.string.add_dow_file);
                } else {

                    // The order matters. getDownloadData fills the lists first, the
                    // MyApp.isDoadling flag is raised, then dow either starts the dialog or rolls
                    // back the batch and clears that flag again.
                    getDownloadData();
                    MyApp.isDoadling = true;
                    dow();

                    // Edit mode is left without clearing mCheckedData; dropUnstartedBatch still
                    // needs it, and the "finish" event clears it.
                    isEditMode = false;
                    showDelteAll.setVisibility(View.GONE);
                    mIvBack2.setVisibility(View.GONE);
                    file_all.setClickable(true);
                    button_movie.setClickable(true);
                    button_photo.setClickable(true);
                    listView.setEnabled(true);
                    mCustomListAdapter.enableItem();
                    mCustomListAdapter.noShowCheck();
                    change_phone.setVisibility(View.VISIBLE);
                    ivChoose.setVisibility(View.VISIBLE);
                    mIvBack.setVisibility(View.VISIBLE);
                }
            }
        });
        mUnLockIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking needs a selection; unLockData then also needs at least one locked row
                // among it.
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(ListActivity.this, 0, R.string.add_clock_not);
                } else {
                    unLockData(fileTab, mCheckedData);
                }
            }
        });

    }

    /**
     * The arguments are in the order file, movie, photo. Passing false makes that tab unclickable.
     */
    private void setRadioButtonClickAble(boolean file, boolean movie, boolean photo) {
        file_all.setClickable(file);
        button_movie.setClickable(movie);
        button_photo.setClickable(photo);
    }

    private void setListViewParams() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Edit mode uses the choose_bottom margin and normal mode un_local_bottom,
                // presumably to clear the bottom action bar. This is posted to the UI thread so
                // worker threads can call it.
                layoutBottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                if (isEditMode) {
                    layoutBottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.choose_bottom);
                } else {
                    layoutBottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.un_local_bottom);
                }
                listView.setLayoutParams(layoutBottomParams);
            }

        });
    }

    /**
     * EventBus delivers String events here on the main thread, going by the onEventMainThread
     * name.
     */
    public void onEventMainThread(String msg) {
        if ("finish".equals(msg)) {
            MyApp.isDowloading = false;
            // "finish" ends the batch. It closes the download dialog and clears the selection,
            // urlList and nameList, which are the lists getDownloadData appends to.
            mDownloadListDialog.dismiss();
            mCustomListAdapter.notifyDataSetChanged();
            mCheckedData.clear();
            urlList.clear();
            nameList.clear();
        } else if ("success".equals(msg)) {
            Log.e(TAG, "----------");
            mCustomListAdapter.notifyDataSetChanged();
        } else if ("notfinish".equals(msg)) {
            // "notfinish" scrolls to MyApp.WHICH only if recyclerView is set.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(MyApp.WHICH);
            }
        } else {
            // Any string other than the three above triggers a reload of the current tab.
            setLoading2(true);

            initFile(fileTab);
        }
    }

    /**
     * Every checked item goes into urlList and nameList, but only files not already on disk go
     * into datas. dowSize counts the full selection. Apart from a batch that dow() does not start,
     * the two lists are cleared only on the "finish" event, so a second batch before then appends
     * to the first.
     */
    private void getDownloadData() {
        datas.clear();
        for (int i = 0; i < mCheckedData.size(); i++) {
            String url = mCheckedData.get(i).getUrl();
            String name = mCheckedData.get(i).getName();
            String size = mCheckedData.get(i).getSize();
            urlList.add(url);
            nameList.add(name);
            MediaFile mediaFile = new MediaFile();
            mediaFile.setName(name);
            mediaFile.setUrl(url);
            mediaFile.setSize(size);
            File file = new File(mediaFile.getFilePath());
            if (!file.exists()) {
                datas.add(mediaFile);
            }
        }
        dowSize = urlList.size();
    }

    private void dow() {
        // An empty datas means every selected file already exists locally. The user is told so and
        // the batch appended to urlList and nameList is removed again.
        if (datas == null || datas.size() == 0) {
            Log.e(TAG, "datas.size()" + datas.size());
            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.file_exit);
            dropUnstartedBatch();
            return;
        }
        int size = datas.size();
        long downloadFilesSize = 0L;

        for (int i = 0; i < size; i++) {
            // Sizes are summed as bytes from the camera's SIZE strings. Three files of 100 MB need
            // 300 MB; with 250 MB free the check below refuses the batch.
            downloadFilesSize = Long.parseLong(datas.get(i).getSize()) + downloadFilesSize;
        }
        Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(this, Long.valueOf(Util.getAvailableInternalMemorySize())));
        Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(this, Long.valueOf(downloadFilesSize)));
        // Equality also refuses, so the download needs strictly more free internal space than the
        // batch's total size.
        if (downloadFilesSize >= Util.getAvailableInternalMemorySize()) {
            showToast(this, R.string.not_enough_space);
            dropUnstartedBatch();
            return;
        } else {
            // One DownloadListDailog is reused: created the first time without cancel by back or
            // outside touch, and given new data after that.
            MyApp.isDowloading = true;
            if (mDownloadListDialog == null) {
                mDownloadListDialog = new DownloadListDailog(this, datas);
                mDownloadListDialog.setCancelable(false);
                mDownloadListDialog.setCanceledOnTouchOutside(false);
            } else {
                mDownloadListDialog.setData(datas);
            }

            mDownloadListDialog.show();
            // The global URLIST and NAMELIST receive every entry of urlList and nameList, so they
            // also carry names whose files are already on disk.
            MyApp.URLIST.addAll(urlList);
            MyApp.NAMELIST.addAll(nameList);

        }
    }

    private void dropUnstartedBatch() {
        // Removes the entries appended by the last getDownloadData, which are the last
        // mCheckedData.size() entries. With 3 old URLs and 2 new ones, added is 2 and indices 3
        // and 4 are removed, leaving the 3 old ones.
        int added = Math.min(mCheckedData.size(), urlList.size());
        urlList.subList(urlList.size() - added, urlList.size()).clear();
        nameList.subList(Math.max(0, nameList.size() - added), nameList.size()).clear();
        // The MyApp.isDoadling flag is cleared only when no batch is already running, so a refused
        // second batch leaves a running one flagged.
        if (!MyApp.isDowloading) {
            MyApp.isDoadling = false;
        }
    }

    private void deleteUnLockData(final int fileEx, ArrayList<ListItem> list) {

        // The worker thread keeps this reference, so its loop goes through the list passed in even
        // after mCheckedData is pointed at a new list.
        final ArrayList<ListItem> listBeans = list;
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
        builder.setMessage(R.string.list_delete_all);
        builder.setTitle(R.string.list_delete_all);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Network deletes run on a new thread. setLoading2, showToast and the UI reset are
                // used from it because each of them posts to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setLoading2(true);
                            //批量删除
                            boolean deleteFailed = false;
                            for (ListItem listBean : listBeans) {
                                //过滤已上锁的文件
                                if (!"33".equals(listBean.getAttr())) {
                                    try {
                                        // URLEncoder turns the camera path into one query value.
                                        // "A:\DCIM\X.JPG" becomes "A%3A%5CDCIM%5CX.JPG".
                                        String enurl = URLEncoder.encode(listBean.getFpath(), "ISO-8859-1");
                                        String result = MyNVTIK.delFileFromUrl(enurl);
                                        Log.e(TAG, "path------" + listBean.getFpath() + "  enurl---" + enurl + ",result:" + result);
                                    } catch (Exception e) {
                                        // Each item has its own try, so one failed delete still
                                        // lets the rest go ahead; a single error toast covers all
                                        // failures.
                                        deleteFailed = true;
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (deleteFailed) {
                                showToast(ListActivity.this, R.string.error_hint);
                            }
                            // Locked rows were skipped, not deleted, and this toast tells the user
                            // they remain.
                            if (isContainLockFile(listBeans)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastComon.ToastShow(ListActivity.this, 0, getString(R.string.choose_lock));

                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        // The selection and check map are cleared and edit mode is left on the UI
                        // thread, whatever happened in the loop above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCheckedData.clear();
                                mCustomListAdapter.clearCheckedMap();
                                clickDialogeButton();
                                setListViewParams();
                            }
                        });
                        // This runs on the worker thread after the UI reset is posted. The reload
                        // starts whether or not a delete failed; failed deletes are reported by a
                        // toast.
                        initFile(fileEx);

                    }
                }).start();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCheckedData.clear();
                dialog.dismiss();
                clickDialogeButton();
                setListViewParams();
            }
        });
        builder.create().show();
    }

    private void unLockData(final int fileEx, ArrayList<ListItem> list) {
        // Nothing is sent unless the selection holds at least one row whose attr is "33", the
        // value the loop below unlocks.
        if (isContainLockFile(list)) {
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            builder.setMessage(R.string.add_unlock_choose_camera);
            builder.setTitle(R.string.add_unlock_choose_camera);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only rows with attr "33" are sent to unLockFileFromUrl. Per-item
                                // errors are collected into one error toast.
                                setLoading2(true);

                                //批量解锁
                                boolean unlockFailed = false;
                                for (ListItem listBean : list) {
                                    //只解锁已上锁的文件
                                    if ("33".equals(listBean.getAttr())) {
                                        try {
                                            String enurl = URLEncoder.encode(listBean.getFpath(), "ISO-8859-1");
                                            String result = MyNVTIK.unLockFileFromUrl(enurl);
                                            Log.e(TAG, "path------" + listBean.getFpath() + "  enurl---" + enurl + ",result:" + result);
                                        } catch (Exception e) {
                                            unlockFailed = true;
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (unlockFailed) {
                                    showToast(ListActivity.this, R.string.error_hint);
                                }
                            } catch (Exception e) {
                            }
                            //刷新界面
                            initFile(fileEx);
                            // Here the reload starts before the UI reset is posted, the reverse of
                            // deleteUnLockData. The reset calls notifyDataSetChanged instead of
                            // clearing the adapter's check map.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCheckedData.clear();
                                    mCustomListAdapter.notifyDataSetChanged();
                                    clickDialogeButton();
                                    setListViewParams();
                                }
                            });
                        }
                    }).start();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCheckedData.clear();
                    dialog.dismiss();
                    clickDialogeButton();
                    setListViewParams();
                }
            });
            builder.create().show();
        } else {
            toastComon.ToastShow(ListActivity.this, 0, getString(R.string.un_choose_lock));
        }
    }

    private void deleteData(final int fileEx, ArrayList<ListItem> list, boolean doAll) {
        String tips = getString(R.string.list_delete_all);
        // The dialog text depends on doAll: "delete all" wording for the tab-wide delete, "list
        // delete" wording otherwise.
        if (doAll) {
            tips = getString(R.string.local_delete_all);
        }
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
        builder.setMessage(tips);
        builder.setTitle(tips);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A single locked row refuses the whole batch. Only a toast is shown, no
                        // delete is sent and no reload happens, but the UI reset below still runs.
                        if (isContainLockFile(list)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toastComon.ToastShow(ListActivity.this, 0, getString(R.string.choose_lock));

                                }
                            });
                        } else {
                            // One try wraps the loop, so the first failing delete stops the rest.
                            // The failure is only logged, and the reload still follows.
                            try {
                                //批量删除
                                for (ListItem listBean : list) {
                                    String enurl = URLEncoder.encode(listBean.getFpath(), "ISO-8859-1");
                                    String result = MyNVTIK.delFileFromUrl(enurl);
                                    Log.e(TAG, "path------" + listBean.getFpath() + "  enurl---" + enurl + ",result:" + result);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initFile(fileEx);
                        }
                        // Runs on both branches, so edit mode always ends and the selection is
                        // emptied after the dialog is confirmed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCheckedData.clear();
                                mCustomListAdapter.clearCheckedMap();
                                mCustomListAdapter.notifyDataSetChanged();
                                clickDialogeButton();
                                setListViewParams();
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCheckedData.clear();
                dialog.dismiss();
                clickDialogeButton();
                setListViewParams();
            }
        });
        builder.create().show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events reach eventHandler only between onResume and onPause.
        NVTKitModel.setWifiEventListener(eventHandler);
        Log.e(TAG, "onResume:" + isOnPause);
        if (!isOnPause) {
            // The camera sequence runs on the single executor: spinner on, card status, mode
            // change, optional memory change, then "initData" to MyHandler.
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setLoading2(true);
                        String cardStatus = NVTKitModel.qryCardStatus();
                        // A card status of "1" or "3028" counts as inserted; any other value,
                        // including null, counts as not inserted.
                        mCardInserted = "1".equals(cardStatus) || "3028".equals(cardStatus);//存储卡是否插入
                        hintDeviceCardStatus(ListActivity.this, cardStatus);
                        Message msg = eventHandler.obtainMessage(1, "initData");
                        // Without the copy feature and without a card, no mode change is sent and
                        // no "initData" is posted, so the list stays as it was.
                        if (Util.hasCopyFuntion || mCardInserted) {
                            String result = NVTKitModel.changeMode(2);
                            Log.e(TAG, "3001:" + result);
                            if ("success".equals(result)) {
                                if (Util.hasCopyFuntion) {
                                    // With the copy feature, the memory follows the card: 1 when
                                    // inserted, 0 otherwise. A "0" reply confirms it and leads to
                                    // the reload; anything else shows an error toast.
                                    result = NVTKitModel.changeMemory(mCardInserted ? 1 : 0);
                                    if (!TextUtils.isEmpty(result) && result.equals("0")) {
                                        mChangeMemory = mCardInserted ? 1 : 0;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateMemoryStatus(mChangeMemory == 0, mChangeMemory == 1);
                                            }
                                        });
                                        // The message goes through MyHandler, so initFile is
                                        // called from the main thread after its 200 ms pause.
                                        eventHandler.sendMessage(msg);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toastComon.ToastShow(ListActivity.this, 0, R.string.error_hint);
                                            }
                                        });
                                    }
                                } else {
                                    eventHandler.sendMessage(msg);
                                }

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastComon.ToastShow(ListActivity.this, 0, R.string.error_hint);
                                    }
                                });
                            }
                        }
                        // The spinner is hidden here even though the posted reload will show it
                        // again inside initFile.
                        setLoading2(false);
                        Log.e(TAG, "卡状态：" + cardStatus);
                    } catch (Exception e) {
                        setLoading2(false);
                        Log.e(TAG, "onResume异常：" + e.toString());
                        e.printStackTrace();
                    }
                }
            });
            // These tab resets run on the UI thread before the queued "initData" message is
            // handled, so that reload uses tab 0.
            fileTab = 0;
            setRadioButtonClickAble(false, true, true);
            file_all.setBackgroundColor(Color.parseColor("#32303d"));
            button_movie.setBackgroundColor(Color.parseColor("#272530"));
            button_photo.setBackgroundColor(Color.parseColor("#272530"));
        }
    }

    /**
     * Shows the spinner and hands a Runnable to adapter.add. That Runnable fetches the list with a
     * blocking HTTP GET, filters and sorts it, then posts the result and listeners to the UI
     * thread.
     */
    private void initFile(final int fileType) {
        try {
            setLoading2(true);
            mCustomListAdapter.add(new Runnable() {
                @Override
                public void run() {
                    String httpResult = CmdData.HttpConectGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");

                    // A null result from the XML parser is reported as an error toast and leads to
                    // an empty list, not a kept old one.
                    List<FileItem> fileList = MyAe.parseXmlWithPull(httpResult);
                    List<ListItem> listItems = new ArrayList<>();
                    if (fileList != null) {
                        for (int i = 0; i < fileList.size(); i++) {
                            // Entries whose SIZE parses to zero or less are left out of every tab.
                            if (Long.parseLong(fileList.get(i).SIZE) <= 0) {
                                continue;
                            }
                            if (fileType == 0 || (fileType == 1 && !Util.isContainExactWord(fileList.get(i).NAME, "JPG")) || (fileType == 2 && Util.isContainExactWord(fileList.get(i).NAME, "JPG"))) {
                                ListItem item = new ListItem();
                                url2 = fileList.get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
                                url2 = url2.replace("B:", "http://" + Util.getDeciceIP());
                                url2 = url2.replace("\\", "/");
                                item.setUrl(url2);
                                item.setName(fileList.get(i).NAME);
                                item.setFpath(fileList.get(i).FPATH);
                                item.setTime(fileList.get(i).TIME);
                                item.setSize(fileList.get(i).SIZE);
                                item.setTimeCode(fileList.get(i).TIMECODE);
                                item.setAttr(fileList.get(i).ATTR);
                                item.setIsChoose(false);
                                // Each item is inserted at the front and the list is re-sorted
                                // with ComparatorTime each time, so the final order is descending
                                // by time string whatever order the XML gave.
                                listItems.add(0, item);
                                Collections.sort(listItems, new ComparatorTime());
                            }
                        }
                    } else {
                        showToast(ListActivity.this, R.string.error_hint);
                    }
                    Log.e(TAG, "视频详细信息:" + listItems.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // listData is cleared and refilled in place because the adapter holds
                            // the same list object.
                            listData.clear();
                            listData.addAll(listItems);
                            mCustomListAdapter.paixu(listData);
                            // From here on, each change of ticks in the adapter replaces
                            // mCheckedData with the list the adapter reports; a null report keeps
                            // the old list.
                            mCustomListAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
                                @Override
                                public void checkedData(List<ListItem> checkedData) {
                                    if (checkedData != null) {
                                        mCheckedData = (ArrayList<ListItem>) checkedData;
                                    }
                                }
                            });
                            mCustomListAdapter.notifyDataSetChanged();
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Every tap records the row in the Util statics and in the
                                    // "online" preferences, stored under its own name and under
                                    // "onlineClick", even in edit mode.
                                    ListItem obj = (ListItem) listView.getItemAtPosition(position);
                                    Util.onClickOnlineListItem = obj;
                                    Util.onClickOnlineItemName = obj.getName();
                                    Util.onlineEditor.putString(obj.getName(),obj.getName());
                                    Util.onlineEditor.putString("onlineClick",obj.getName());
                                    Util.onlineEditor.commit();
                                    mCustomListAdapter.notifyDataSetChanged();
                                    // Files open only outside edit mode; in edit mode the tap only
                                    // refreshes the adapter.
                                    if (!isEditMode) {
                                        Log.e(TAG, "seName : " + obj.getName());
                                        Log.e(TAG, "setUrl : " + obj.getUrl());
                                        Log.e(TAG, "setFpath : " + obj.getFpath());
                                        Log.e(TAG, "setTime : " + obj.getTime());
                                        Log.e(TAG, "setTimeCode : " + obj.getTimeCode());
                                        Log.e(TAG, "attr : " + obj.getAttr());
                                        // Names containing the exact word "JPG" open in
                                        // GalleryActivity. Everything else opens in VideoActivity
                                        // with request code 1, whose result onActivityResult
                                        // reads.
                                        if (Util.isContainExactWord(obj.getName(), "JPG")) {
                                            File file = new File(Util.local_photo_path + "/" + obj.getName());
                                            Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("name", obj.getName());
                                            bundle.putString("path", obj.getFpath());
                                            bundle.putString("size", obj.getSize());
                                            bundle.putString("attr", obj.getAttr());
                                            bundle.putString("type", "list");
                                            // A local copy replaces the remote URL only when the
                                            // name is a single plain file name and that file
                                            // exists in local_photo_path.
                                            if (isPlainFileName(obj.getName()) && file.exists()) {
                                                bundle.putString("url", Util.local_photo_path + "/" + obj.getName());
                                            } else {
                                                bundle.putString("url", obj.getUrl());
                                            }
                                            bundle.putInt("position", position);
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        } else {
                                            File file = Util.newFile(obj.getName());
                                            Intent intent = null;
                                            if (Util.isSimplifiedChinese()) {
                                                intent = new Intent(ListActivity.this, VideoActivity.class);
                                            } else {
                                                intent = new Intent(ListActivity.this, VideoActivity.class);

                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("isLive", true);
                                            bundle.putString("attr", obj.getAttr());
                                            bundle.putString("size", obj.getSize());
                                            bundle.putString("name", obj.getName());
                                            bundle.putString("path", obj.getFpath());
                                            // A downloaded video plays from its local file with
                                            // type "local"; otherwise it streams the camera URL
                                            // with type "list".
                                            if (isPlainFileName(obj.getName()) && file.exists()) {
                                                bundle.putString("url", file.getPath());
                                                bundle.putString("type", "local");
                                            } else {
                                                bundle.putString("url", obj.getUrl());
                                                bundle.putString("type", "list");
                                            }

                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 1);
                                        }
                                    }

                                }
                            });
                        }
                    });
                    // Reached after the UI work has been posted, so the spinner is queued to close
                    // behind the list update.
                    setLoading2(false);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while setting up the adapter task reach here; errors inside
            // the Runnable do not.
            setLoading2(false);
            e.printStackTrace();
        }
    }

    /**
     * Safe to call from any thread, since the work is posted to the UI thread. True shows the
     * spinner at most once; false always dismisses it and clears isLoading.
     */
    private void setLoading2(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (b) {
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

    /**
     * Called through the legacy showDialog mechanism. Only id 0 builds the horizontal 0 to 100
     * progress dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setTitle(getString(R.string.file_file_dow));
                pDialog.setMessage(getString(R.string.file_downloading));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the running DownloadFileFromURL, deletes cancleFile and
                        // closes the dialog.
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });

                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    private ProgressDialog pDialog;

    /**
     * Leaves edit mode: hides the action bar and second back button, makes the tabs clickable
     * again, hides the check boxes and restores the normal header buttons.
     */
    private void clickDialogeButton() {
        isEditMode = false;
        showDelteAll.setVisibility(View.GONE);
        mIvBack2.setVisibility(View.GONE);
        file_all.setClickable(true);
        button_movie.setClickable(true);
        button_photo.setClickable(true);
        listView.setEnabled(true);
        mCustomListAdapter.noShowCheck();
        mCustomListAdapter.enableItem();
        change_phone.setVisibility(View.VISIBLE);
        ivChoose.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts a name only if it is one path segment. "X.JPG" passes; null, "", ".", "..", "a/b"
     * and "a\b" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * True when at least one row has attr "33"; the loop keeps going after the first hit. An empty
     * list gives false.
     */
    private boolean isContainLockFile(ArrayList<ListItem> list) {
        boolean islock = false;
        //查找已上锁的文件
        for (ListItem listBean : list) {
            if ("33".equals(listBean.getAttr())) {
                islock = true;
            }
        }
        return islock;
    }

    /**
     * Releases the adapter, clears MyApp.showC and cancels the timer before returning to
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        mCustomListAdapter.release();
        MyApp.showC = false;
        timer.cancel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here onResume will skip its camera sequence until event "9" or onDestroy clears the
        // flag.
        isOnPause = true;
        NVTKitModel.removeWifiEventListener();
        if (eventHandler != null) {
            // Queued messages are dropped too, so an "initData" that arrives while paused never
            // reloads the list.
            eventHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "onPause:" + isOnPause);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mCustomListAdapter != null) {
                // Inside a try because the adapter's dialog field may fail to dismiss; a failure
                // there also skips the adapter release.
                mCustomListAdapter.dialog.dismiss();
                mCustomListAdapter.release();
            }
        } catch (Exception e) {
        }
        if (copyListDailog != null && copyListDailog.isShowing()) {
            copyListDailog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (single != null) {
            // shutdown lets an already queued camera task finish but accepts no new ones.
            single.shutdown();
        }
        MyApp.showC = false;
        isOnPause = false;
    }

    /**
     * Downloads one file with a progress dialog. The arguments are the URL, then the file name,
     * which must pass isPlainFileName.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            int count;
            try {
                fileName = fileUrl[1];
                if (!isPlainFileName(fileName)) {
                    throw new IllegalArgumentException("Invalid file name: " + fileName);
                }
                URL url = new URL(fileUrl[0]);
                URLConnection connection = url.openConnection();
                String path = null;
                // JPG names go to local_photo_path unchanged. Other names go to local_movie_path
                // in lower case, so a name like "A.MP4" is saved as "a.mp4".
                if (Util.isContainExactWord(fileName, "JPG")) {
                    path = Util.local_photo_path + "/" + fileName;
                } else {
                    path = Util.local_movie_path + "/" + fileName.toLowerCase();
                }

                File clearFile = new File(path);
                // append to any partial file and resume from its current length
                OutputStream output = new FileOutputStream(path, true);
                // The Range header asks the server for bytes from the current file length onward,
                // so the appended bytes continue the partial file.
                connection.setRequestProperty("Range", "bytes=" + clearFile.length() + "-");

                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[1024];

                long total = clearFile.length();
                int speed = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // For a new file, reading 250 bytes of a 1000-byte body gives total 250 and
                    // publishes 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                    // Only increases of the integer percentage are logged, so the log gets at most
                    // one line per percent.
                    if (speed < (int) ((total * 100) / (lenghtOfFile + clearFile.length()))) {
                        speed = (int) ((total * 100) / (lenghtOfFile + clearFile.length()));
                        Log.e(TAG, "progress:" + speed);
                    }

                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // This runs even when doInBackground caught an error, so the success toast also shows
            // after a failed download.
            dismissDialog(progress_bar_type);
            toastComon.ToastShow(ListActivity.this, 0, R.string.toast_download_success);
            isPause = false;

        }
    }

    /**
     * Builds one CopyFileInfo per ticked row, with name, URL and 0, then shows a new CopyDailog
     * that onDestroy dismisses if it is still showing.
     */
    private void showCopyDialog() {
        ArrayList<CopyFileInfo> datas = new ArrayList<>();
        for (ListItem listItem : mCheckedData) {
            datas.add(new CopyFileInfo(listItem.getName(), listItem.getUrl(), 0));
        }
        copyListDailog = new CopyDailog(this);
        copyListDailog.setData(datas);
        Log.e(TAG, "mCheckedData:" + mCheckedData.toString());
        copyListDailog.show();
    }

    private void changeMemory(final int memoryType) {
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setLoading2(true);
                    // Runs on the single executor. A "0" reply records the memory, updates the
                    // header on the UI thread and reloads the current tab; any other reply hides
                    // the spinner and shows an error toast.
                    String result = NVTKitModel.changeMemory(memoryType);
                    if (!TextUtils.isEmpty(result) && result.equals("0")) {
                        mChangeMemory = memoryType;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMemoryStatus(mChangeMemory == 0, mChangeMemory == 1);
                            }
                        });
                        // Called from the executor thread; initFile shows and later hides the
                        // spinner itself.
                        initFile(fileTab);
                    } else {
                        setLoading2(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastComon.ToastShow(ListActivity.this, 0, R.string.error_hint);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoading2(false);
                }
            }
        });
    }

    /**
     * The active memory's row gets the lighter "#32303d" background and is disabled, so only the
     * other memory can be chosen. With EMMC active, the EMMC row is disabled and the TF row is
     * enabled.
     */
    private void updateMemoryStatus(boolean isEmmc, boolean isTf) {
        mTvCameraFolder.setVisibility(View.GONE);
        mRlChangeMemoryEmmc.setEnabled(isTf);
        mRlChangeMemoryTf.setEnabled(isEmmc);
        mRlChangeMemoryEmmc.setBackgroundColor(isTf ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        mRlChangeMemoryTf.setBackgroundColor(isEmmc ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        mRlChangeMemoryEmmc.setVisibility(View.VISIBLE);
        // The TF row appears only when the last card query reported a card; the EMMC row is always
        // shown.
        if (mCardInserted) {
            mRlChangeMemoryTf.setVisibility(View.VISIBLE);
        } else {
            mRlChangeMemoryTf.setVisibility(View.GONE);
        }
        // Copying is offered only from memory 0.
        if (mChangeMemory == 0) {
            copyIv.setVisibility(View.VISIBLE);
        } else {
            copyIv.setVisibility(View.GONE);
        }
        // When Util.cannotBeDeleted is set, both delete buttons are hidden on memory 0 and shown
        // on memory 1.
        if (Util.cannotBeDeleted) {
            if (mChangeMemory==0) {
                chooseAllDelete.setVisibility(View.GONE);
                tvDeleteAll.setVisibility(View.GONE);
            } else {
                chooseAllDelete.setVisibility(View.VISIBLE);
                tvDeleteAll.setVisibility(View.VISIBLE);
            }
        }
        // A memory switch in edit mode drops the selection, because the ticked rows belong to the
        // previous memory's list.
        if (isEditMode) {
            mCheckedData.clear();
            mCustomListAdapter.clearCheckedMap();
        }
    }

    /**
     * Callable run on the single executor for camera custom commands; it returns the camera's
     * reply string.
     */
    public class qryCmdReturn implements Callable<String> {
        private String command;

        public qryCmdReturn(String command) {
            this.command = command;
        }

        @Override
        public String call() throws Exception {
            switch (command) {
                case "9947": {
                    String result = NVTKitModel.customCommand(command);
                    Log.e(TAG, "qryCmdReturn:" + result);
                    return result;
                }
            }

            // Any command other than "9947" throws. Through Future.get that arrives as an
            // ExecutionException, which the copy click catches.
            throw new IllegalStateException("Unexpected value: " + command);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the video player. Only RESULT_OK with "isFinish" true opens
        // LocalFileActivity with the same flag; this activity is not finished.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                    Intent intent = new Intent(this, LocalFileActivity.class);
                    intent.putExtra("isFinish", true);
                    startActivity(intent);
                }
            }
        }
    }

}
