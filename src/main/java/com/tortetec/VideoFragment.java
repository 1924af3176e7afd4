/*
 * Drives the live-view and recording screen for a recorder reached over Wi-Fi. On resume it
 * switches the device's mode, loads the stream URL, resolution list and device status, then starts
 * an embedded live player. After that, user clicks and device event strings start or stop
 * recording, change resolution, sound or picture-in-picture, and restart the player. Most blocking
 * device commands are queued on a single-thread executor, and their results are posted to the UI
 * thread. The flags isRecording and isPorat are shared by the click handlers, MyHandler and
 * setRecTime, which rebuilds the record controls from them, while onPause releases the player and
 * blocks further queries until the next resume.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.base.BaseFragment;
import com.tortetec.hfk.R;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ParseXMLSAX;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects to be hosted by MainActivity: showLoad, toWifi, qryCardStatus and takeVideo cast
 * getActivity() to it. Most background callbacks cast context to Activity to post work with
 * runOnUiThread, so context must be an Activity before any device query runs.
 */
public class VideoFragment extends BaseFragment {

    private View view;
    //录屏
    private ImageView image_record;
    private ImageView image_record_land;
    private Button button_record;
    private Button button_recordLand;
    private Chronometer chronometer;
    private Chronometer chronometer_land;
    /**
     * Only sendRecordCmd calls it, with is(true) after the device accepts a recording start; it is
     * set through setOnListener and this class never clears it.
     */
    public onListener oListener;
    //wifi广播和评率信息等
    private ImageView wifiImageView;
    private TextView resTextView;
    private TextView maxRecordTimeTextView;
    private WifiManager wManager;
    private WifiInfo wifiInfo;
    /**
     * Last signal level read by wifiRecevier, in dBm as returned by WifiInfo.getRssi.
     */
    private int rssi;
    private ImageView imageView_battery;
    private ImageView ivOpenSong;
    private ImageView iv_change_double;
    public String TAG = "VideoFragment";//日志标签
    //直播声明
    private RelativeLayout movie_topPanel;
    private ImageView ivCard;//声明sd卡

    /**
     * Rebuilt by getVideoRec on every call. The parser result replaces videoInfoBeanList, and
     * secList and secIndexList are filled in the same loop, so position i of the label list and of
     * the index list describe the same resolution.
     */
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<VideoInfoBean>();
    private List<String> secIndexList = new ArrayList<String>();
    private List<String> secList = new ArrayList<String>();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    private String sdCard;
    /**
     * Click-debounce timestamps in milliseconds: videoSizeTime guards the resolution dialog
     * (3000), lastTimeMillis the snapshot button (2500), lastTimeMillis2 the record buttons (1500)
     * and lastTimeMillis3 the picture-in-picture button (1500). A click inside the window is
     * dropped, with a toast for all but the snapshot button.
     */
    private long videoSizeTime = 0;
    private long lastTimeMillis = 0;
    private long lastTimeMillis2 = 0;
    private long lastTimeMillis3 = 0;
    private Button ivRecordImageView;
    /**
     * Kept so that device events 8 and 29 can dismiss an open resolution dialog before the
     * resolution list is reloaded.
     */
    private AlertDialog resolutionDialog;
    private RelativeLayout mVideoViewContainer;
    /**
     * Set true in onPause and false in onResume on the video page. While true, the qry* helpers,
     * setMovieDate and btnRecClick send nothing, and onResumeTask stops after a successful mode
     * switch without starting the stream.
     */
    private boolean isPause = false;//是否可见
    private String time;
    private MediaPlayer mediaPlayer;
    private String ack_battery;
    private String CyclicTime;
    private String max_rec_time;
    private Map<String, String> deviceStatusMap;
    private ToastComon mToastComon;
    private int statusIndex;
    private Map<String, String> sensorchangedMap;
    /**
     * Last reply of rushMaxTime, in seconds as a string; the chronometer tick listener reads it to
     * restart the countdown once the label reaches 00:00:00.
     */
    private String maxTime;
    private CountdownUtils countdownUtils;
    /**
     * Sound state mirrored from the device: flipped by the sound button, set from key "2007" in
     * qryDeviceStatus and set by events 4 and 5.
     */
    private boolean isOpen = false;
    /**
     * Chooses which chronometer and record button are live: chronometer and button_record in
     * portrait, the _land pair in landscape. Set from the configuration in onResume and by the
     * orientation callbacks.
     */
    private boolean isPorat = true;//是否竖
    private View viewMarginTop1;//对齐控件1
    private View viewMarginTop2;//对齐控件2
    /**
     * Current picture-in-picture value as reported under key "3028"; the picture-in-picture button
     * sends the next entry of ProfileItem.list_double_index and stores it only when the device
     * replies.
     */
    private String doubleStatus;
    /**
     * True once the device reports a "3028" value, which shows iv_change_double; onPause clears it
     * and the next status query sets it again.
     */
    private boolean hasDouble = false;
    private boolean isRecording = false;
    /**
     * In landscape, whether the overlay controls are currently shown. Taps on the video container
     * toggle it, and setRecTime resets it to true after showing the top panel and sound button.
     */
    private boolean showPorat = true;
    /**
     * Device commands queued here run one after another on one background thread, so a mode
     * switch, a status query and a record command sent through it do not interleave; onDestroy
     * shuts it down.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    private OnFragmentInteractionListener mListener;
    private IntentFilter wifiIntentFilter;

    /**
     * wifi状态广播重写onReceive
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            NetworkInfo info = arg1.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
                try {
                    wManager = (WifiManager) ((Activity) arg0).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wManager.getConnectionInfo();
                    if (wifiInfo.getBSSID() != null) {
                        rssi = wifiInfo.getRssi();
                        //判断信号强度，显示对应的指示图标
                        if (rssi < -70) {
                            wifiImageView.setImageResource(R.mipmap.wifi0);
                        } else if (rssi >= -70 & rssi < -50) {
                            wifiImageView.setImageResource(R.mipmap.wifi2);
                        } else {
                            wifiImageView.setImageResource(R.mipmap.wifi3);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "wifiRecevier异常" + e.toString());
                }

            }
        }
    };
    //直播布局需要的变量和对象
    private XLiveVideoView mPlayer = null;
    /**
     * Receives device event strings: onResume registers it with NVTKitModel.setWifiEventListener,
     * and onPause removes it and drops its queued messages. The implicit no-argument Handler
     * constructor binds it to the Looper of the thread that creates the fragment.
     */
    MyHandler eventHandler = new MyHandler(getActivity());
    /**
     * Counts consecutive live-player errors; onPlayerPreparedListener resets it to 0, and
     * onPlayerErrorListener stops scheduling restarts once it passes 3.
     */
    private int reconCounter = 0;

    /**
     * Stores the host context used by the runOnUiThread casts; onAttach keeps this value instead
     * of the attaching activity.
     */
    public VideoFragment(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * With this constructor, context stays null until onAttach fills it from the activity.
     */
    public VideoFragment() {
    }


    /**
     * Used by device events 10, -8, -9 and the storage-full codes. It ends the local recording
     * state if set (countdown, listener flag and record controls), then recreates the live player.
     * The loader shown first is hidden by the player's prepared or error callback, or here
     * directly when an exception interrupts the steps.
     */
    private void notifyPauseVideo() {
        showLoad(true);
        try {
            if (isRecording) {
                countdownUtils.stopRun();
                isRecording = false;
                if (mListener != null) {
                    mListener.onFragmentInteraction(new Interaction(1, isRecording));
                }
                setRecTime();
            }
            rushView(true);
        } catch (Exception e) {
            showLoad(false);
            Log.e(TAG, "notifyPauseVideo异常" + e.toString());
        }

    }


    /**
     * 获得分辨率列表
     */
    private void getVideoRec() {
        // Fills MyApp.movieList with display labels and MyApp.movieIndexList with the matching
        // device indices, after clearing both. A parsed entry with size "1280*720", frame rate
        // "30" and index "1" becomes label "1280*720 30P", at the same position as index "1". When
        // the parser returns no entries, four fixed labels with indices "0" to "3" are used.
        // Exceptions are logged and leave whatever was added so far.
        try {
            videoInfoBeanList.clear();
            secIndexList.clear();
            secList.clear();
            MyApp.movieList.clear();
            MyApp.movieIndexList.clear();
            videoInfoBeanList = ParseXMLSAX.getInstance().parse();
            if (videoInfoBeanList.size() != 0) {
                Log.e(TAG, "数据----" + videoInfoBeanList.toString() + videoInfoBeanList.size());
                for (int i = 0; i < videoInfoBeanList.size(); i++) {
                    videoInfoBean = videoInfoBeanList.get(i);
                    String size = videoInfoBean.getSize();
                    String frameRate = videoInfoBean.getFrameRate();
                    String videoName = videoInfoBean.getIndex();
                    secList.add(size + " " + frameRate + "P");
                    secIndexList.add(videoName);
                }
                // Both app lists were cleared at the start of this method, so these checks pass
                // here and the parsed lists are copied in full.
                if (MyApp.movieList.size() == 0) {
                    MyApp.movieList.addAll(secList);
                }
                if (MyApp.movieIndexList.size() == 0) {
                    MyApp.movieIndexList.addAll(secIndexList);
                }
            } else {
                MyApp.movieList.add("1920*1080 30P");
                MyApp.movieList.add("1280*720 30P");
                MyApp.movieList.add("848*480 30P");
                MyApp.movieList.add("640*480 30P");//当没有获得列表下，自己创建
                MyApp.movieIndexList.add("0");
                MyApp.movieIndexList.add("1");
                MyApp.movieIndexList.add("2");
                MyApp.movieIndexList.add("3");
            }
            Log.e(TAG, "引导视频分辨率" + MyApp.movieList.toString() + "  " + MyApp.movieIndexList.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getVideoRec异常" + e.toString());
        }
    }

    /**
     * Enables or disables clicks on the portrait and landscape record buttons together; their
     * visibility is left unchanged.
     */
    public void canTakeVideo(boolean canTakeVideo) {
        if (canTakeVideo) {
            button_record.setClickable(true);
            button_recordLand.setClickable(true);
        } else {
            button_record.setClickable(false);
            button_recordLand.setClickable(false);
        }
    }

    /**
     * Registers wifiRecevier for NETWORK_STATE_CHANGED_ACTION, the broadcast that carries the
     * EXTRA_NETWORK_INFO it reads; onDestroy unregisters it. initViews must run before setClick
     * because the listeners are attached to the views it finds.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        countdownUtils = new CountdownUtils();
        wifiIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiRecevier, wifiIntentFilter);//注册广播的方法
        initViews(view);
        setClick();
        return view;
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        // Every view used later is looked up here. Each chronometer gets its own tick listener,
        // which checks the remaining-time label and the loop-recording segment on every tick.
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);//wifi图标
        image_record = (ImageView) view.findViewById(R.id.image_onRecord);//计时图标
        image_record_land = (ImageView) view.findViewById(R.id.image_onRecord_land);//计时图标
        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution);//当前分辨率
        maxRecordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time);//当前sd卡最大录制时长
        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery);//当前电量
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ivOpenSong = (ImageView) view.findViewById(R.id.open_song);
        iv_change_double = (ImageView) view.findViewById(R.id.iv_change_double);
        //录屏
        movie_topPanel = (RelativeLayout) view.findViewById(R.id.layout_top);//顶部布局
        button_record = (Button) view.findViewById(R.id.button_record);//录屏
        button_recordLand = (Button) view.findViewById(R.id.button_record_land);

        chronometer = (Chronometer) view.findViewById(R.id.timer);
        chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        chronometer_land = (Chronometer) view.findViewById(R.id.timer_land);
        chronometer_land.setOnChronometerTickListener(new OnChronometerTickListenerImpl());

        ivRecordImageView = (Button) view.findViewById(R.id.iv_recording_photo);//是否正在录像
        ivCard = (ImageView) view.findViewById(R.id.sdcard);
        //直播
        mVideoViewContainer = (RelativeLayout) view.findViewById(R.id.videoview_container);
        viewMarginTop1 = (View) view.findViewById(R.id.view_margin_top_1);
        viewMarginTop2 = (View) view.findViewById(R.id.view_margin_top_2);

    }

    /**
     * 所有点击事件集合
     */
    private void setClick() {
        // Active only in landscape. Each tap on the video area flips showPorat and hides or shows
        // the top panel, the sound button, the landscape record button and, when applicable, the
        // snapshot and picture-in-picture buttons. The portrait record button stays invisible in
        // both branches.
        mVideoViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPorat) return;
                if (showPorat){
                    showPorat = false;
                    button_record.setVisibility(View.INVISIBLE);
                    button_recordLand.setVisibility(View.INVISIBLE);
                    movie_topPanel.setVisibility(View.INVISIBLE);
                    ivOpenSong.setVisibility(View.INVISIBLE);
                    if (isRecording) ivRecordImageView.setVisibility(View.GONE);
                    if (hasDouble) iv_change_double.setVisibility(View.GONE);
                }else {
                    showPorat = true;
                    button_record.setVisibility(View.INVISIBLE);
                    button_recordLand.setVisibility(View.VISIBLE);
                    movie_topPanel.setVisibility(View.VISIBLE);
                    ivOpenSong.setVisibility(View.VISIBLE);
                    if (isRecording) ivRecordImageView.setVisibility(View.VISIBLE);
                    if (hasDouble) iv_change_double.setVisibility(View.VISIBLE);
                }
            }
        });
        //打开和关闭声音
        ivOpenSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the sound command on the executor, with par=0 when sound is currently on
                // and par=1 when it is off, without checking the reply. The icon change and the
                // Interaction(2, "0" or "1") notice are posted to the UI thread, and isOpen is
                // flipped on the executor thread.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.close_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                                }
                            });
                            isOpen = false;
                        } else {
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.open_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "1"));
                                }
                            });
                            isOpen = true;
                        }
                    }
                });
            }
        });
        //设置分辨率
        movie_topPanel.setOnClickListener(new View.OnClickListener() {
            // Opens the resolution dialog only while not recording; otherwise asks the user to
            // stop recording first.
            @Override
            public void onClick(View view) {
                if (!isRecording) {
                    setVideoReslution();
                } else {
                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_stop_record);
                }

            }
        });
        //设置画中画
        iv_change_double.setOnClickListener(new View.OnClickListener() {
            // Picks the entry after doubleStatus in ProfileItem.list_double_index, wrapping to the
            // first. With the list ["0", "1", "2"], status "1" sends "2", status "2" (the last)
            // sends "0", and a status not in the list also sends "0". An empty list only hides the
            // loader. Otherwise doubleStatus changes only when setMoviePipStyle returns non-null,
            // the live player is recreated either way, and its callbacks hide the loader.
            @Override
            public void onClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeMillis3 > 1500) {
                    lastTimeMillis3 = currentTimeMillis;
                    try {
                        showLoad(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ProfileItem.list_double_index.size() == 0) {
                                    showLoad(false);
                                    return;
                                }
                                int o = 0;
                                if (-1 != ProfileItem.list_double_index.indexOf(doubleStatus) && ProfileItem.list_double_index.indexOf(doubleStatus) != ProfileItem.list_double_index.size() - 1) {
                                    o = ProfileItem.list_double_index.indexOf(doubleStatus) + 1;
                                }
                                if (null != NVTKitModel.setMoviePipStyle(ProfileItem.list_double_index.get(o)))
                                    doubleStatus = ProfileItem.list_double_index.get(o);
                                rushView(true);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoad(false);
                        Log.e(TAG, "双录点击异常" + e.toString());
                    }
                } else {
                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
                }


            }
        });
        //抓拍
        ivRecordImageView.setOnClickListener(new View.OnClickListener() {
            // Triggers a device snapshot at most once per 2.5 seconds. The success toast appears
            // only when the reply is exactly "success", and the loader is hidden whatever the
            // reply.
            @Override
            public void onClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeMillis > 2500) {
                    lastTimeMillis = currentTimeMillis;
                    showLoad(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NVTKitModel.movie_rec_trigger_rawenc();
                                if ("success".equals(result)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_cut_photo);
                                        }
                                    });
                                }
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                e.printStackTrace();
                                Log.e(TAG, "抓拍点击异常" + e.toString());
                            }

                        }
                    });
                }

            }
        });
        // Both record buttons share takeVideo, so its debounce and card check apply in either
        // orientation.
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeVideo();
            }
        });
        button_recordLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeVideo();
            }
        });

    }

    /**
     * Synchronises the live chronometer with the device's recorded time. The reply, in seconds,
     * moves the base back so elapsed time matches: a reply of "90" sets the base to now minus
     * 90000 ms. An empty reply keeps the current base. The "0" plus hours prefix is computed once
     * here, not on each tick, so 90 seconds gives the format "00:%s". Nothing is queried while the
     * page is paused.
     */
    public void btnRecClick() {
        try {
            if (!isPause) {
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String time = NVTKitModel.qryRecTime();
                        Log.e(TAG, "2016:" + time);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Chronometer cm = chronometer;
                                if (!isPorat) cm = chronometer_land;
                                if (TextUtils.isEmpty(time)) {
                                    cm.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 / 60 / 60)) + ":%s");
                                    cm.start();
                                } else {
                                    cm.setBase(SystemClock.elapsedRealtime() - Integer.valueOf(time) * 1000);
                                    cm.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 / 60 / 60)) + ":%s");
                                    cm.start();
                                }

                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            Log.e(TAG, "拍照异常" + e.toString());
        }

    }

    //重启计时
    public void btnClick() {
        Chronometer cm = chronometer;
        if (!isPorat) cm = chronometer_land;
        cm.setBase(SystemClock.elapsedRealtime());
        cm.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 / 60)) + ":%s");
        cm.start();
    }

    /**
     * Hides and stops both chronometers and both recording dots regardless of orientation.
     * setRecTime uses it for the not-recording layout, and onDestroy calls it during teardown.
     */
    public void showStopUI() {
        try {
            chronometer.setVisibility(View.INVISIBLE);
            image_record.setVisibility(View.INVISIBLE);
            chronometer_land.setVisibility(View.INVISIBLE);
            image_record_land.setVisibility(View.INVISIBLE);
            chronometer.stop();
            chronometer_land.stop();
        } catch (Exception e) {
            Log.e(TAG, "showStopUI异常" + e.toString());
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        if (MyApp.isReStart) {
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }
        Log.e(TAG, "videoFragment onResume,  MyApp.page:" + MyApp.page);
        if (MyApp.page == 1) {
            showLoad(true);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPorat = true;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPorat = false;
            }
            Log.e(TAG, "竖屏:" + isPorat);
            MobclickAgent.onPageStart("VideoFragment"); //统计页面
            NVTKitModel.setAskMenuItemBeforePlay(false);
            NVTKitModel.setWifiEventListener(eventHandler);
            isPause = false; // 是否可见
            // The player is created only when onPause has released the previous one. It fills the
            // container's width, starts as soon as it is prepared, and has its prepared and error
            // listeners attached before any data source is set.
            if (mPlayer == null) {
                mPlayer = new XLiveVideoView(getActivity());
                mPlayer.setOnPreparedListener(onPlayerPreparedListener);
                mPlayer.setOnErrorListener(onPlayerErrorListener);
                mPlayer.setStartOnPrepared(true);
                mVideoViewContainer.addView(mPlayer);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = 0;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                mPlayer.setLayoutParams(params);
                checkScreenOrientation();
            }
            onResumeTask();
        }

    }

    /**
     * Tries changeMode(1) up to 3 times, pausing 200 ms after each failed reply. After a "success"
     * reply it stops: if the page went invisible meanwhile, nothing more is done. Otherwise
     * getDeviceStatus loads status and the stream URL, the data source is set and the player is
     * prepared without being recreated. The mode-change toast appears only when the last reply was
     * null, so three non-null failures end silently. The loader is hidden here unless the player
     * was started, in which case the player callbacks hide it.
     */
    private void onResumeTask() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = null;
                    boolean modelRst = false;
                    for (int i = 0; i < 3; i++) {
                        result = NVTKitModel.changeMode(1);
                        Log.e(TAG, "3001:" + result + ",isPause:" + isPause + ",i:" + i);
                        if (!"success".equals(result)) {
                            SystemClock.sleep(200);
                            continue;
                        } else if (isPause) {
                           modelRst = false;//出错则存储出错状态，为了结束本次，等待可见刷新
                            break;
                        } else {
                            getDeviceStatus();
                            NVTKitModel.setPlayMode(1);
                            if (mPlayer != null) {
                                mPlayer.setDataSource(Util.movie_url);
                                rushView(false);
                                modelRst = true;//成功获取到值
                                break;
                            } else {
                                modelRst = false;//对象为空，则置为假，等待可见刷新
                                break;
                            }

                        }
                    }
                    //提示
                    if (result == null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.mode_change_fail);
                            }
                        });
                    }

                    if (!modelRst) {//结束本次，等待可见刷新
                        showLoad(false);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "onResumeTask异常" + e1.toString());
                }
            }
        });

        // Logs right after queuing, before the task has run, so the flag shown is the value from
        // before this resume's status query.
        Log.e(TAG, "onResumeTask" + isRecording);

    }



    /**
     * 刷新直播界面
     */
    public void rushView(boolean isReset) {
        // The work always runs on the UI thread and is skipped when the fragment is detached or
        // the player is gone. With isReset, the player is rebuilt on the current Util.movie_url
        // and both listeners are attached again. Without it, the existing player is only prepared,
        // as onResumeTask does after setDataSource.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer == null) return;
                if (isReset) {
                    mPlayer.recreatePlayer(Util.movie_url, true);
                    mPlayer.setOnPreparedListener(onPlayerPreparedListener);
                    mPlayer.setOnErrorListener(onPlayerErrorListener);
                }
                Log.e(TAG, "Util.movie_url = " + Util.movie_url);
                mPlayer.prepare();

            }
        });
    }

    /**
     * 直播成功
     */
    final IXMediaPlayer.OnPreparedListener onPlayerPreparedListener = new IXMediaPlayer.OnPreparedListener() {
        // A successful prepare resets reconCounter, so every good start allows a fresh set of
        // three automatic restarts, and it hides the loader.
        @Override
        public void onPrepared(final IXMediaPlayer player) {
            reconCounter = 0;
            showLoad(false);
        }
    };
    /**
     * 直播失败
     */
    final IXMediaPlayer.OnErrorListener onPlayerErrorListener = new IXMediaPlayer.OnErrorListener() {
        // Each error increments reconCounter. While the count is at most 3, a one-shot Timer
        // recreates the player 1 second later and cancels itself, so errors 1 to 3 in a row are
        // retried and the fourth is not. The loader is hidden on every error.
        @Override
        public boolean onError(IXMediaPlayer player, int what, int extra) {
            Log.e(TAG, "PhotoFragment onError : what = " + what + ", extra = " + extra);
            ++reconCounter;
            if (reconCounter <= 3) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        rushView(true);
                    }
                }, 1000);
            }
            showLoad(false);
            return true;
        }
    };

    /**
     * On the video page, queues a status refresh on the executor, reloading the resolution list
     * first when isReset is true. It posts a player restart at once, so the player may restart
     * before the queued queries finish.
     */
    public void rushVideoFragment(final boolean isReset) {
        if (MyApp.page == 1) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    if (isReset) getVideoRec();
                    qryDeviceStatus();
                    setRecTime();
                    qryMaxRecSec();
                }
            });
            rushView(true);
            Log.e(TAG, "videoFragment onResume");
        }
    }


    /**
     * 设置分辨率并刷新最大录制时长
     */
    public void setRelotionMax(final int which ) {
        try {
            String setRelotion = NVTKitModel.setMovieRecordSize(MyApp.movieIndexList.get(which));
            Log.e(TAG, "设置:" + setRelotion);
            // A null reply means the size was not set; only the live view is restarted.
            if (null != setRelotion) {
                final String max_rec_time = NVTKitModel.qryMaxRecSec();
                if (null != max_rec_time){
                    movie_topPanel.setClickable(true);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MyApp.movieList != null && MyApp.movieList.size() > which) {
                                resTextView.setText(MyApp.movieList.get(which));
                            }
                            if (max_rec_time == null) return;
                            int mMaxRecTime = Integer.valueOf(max_rec_time);
                            if (mMaxRecTime < 0) {
                                mMaxRecTime = 0;
                            }
                            maxRecordTimeTextView.setText(String.format("%02d", mMaxRecTime / 3600) + ":" + String.format("%02d", (mMaxRecTime / 60) % 60) + ":" + String.format("%02d", mMaxRecTime % 60));
                            rushView(true);
                        }
                    });
                }else {
                    showLoad(false);
                    rushView(true);
                    movie_topPanel.setClickable(false);
                }

            } else {
                showLoad(false);
                rushView(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showLoad(false);
            rushView(true);
            Log.e(TAG, "2009异常" + e.toString());
        }
    }

    //选择分辨率
    private void setVideoReslution() {
        if (!isRecording) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - videoSizeTime > 3000) {
                videoSizeTime = currentTimeMillis;
                try {
                    ArrayAdapter<String> wifiAdapter = new ArrayAdapter<String>((Activity) context,
                            R.layout.simple, MyApp.movieList);
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View titleView = factory.inflate(R.layout.custom_title, null);
                    TextView title = (TextView) titleView.findViewById(R.id.custom_title);
                    title.setText(R.string.set_reslution);
                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context, R.style.Dialog);
                    builder.setCustomTitle(titleView)
                            .setAdapter(wifiAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    int cur = 0;
                                    if (isRecording) {
                                        mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_stop_record);
                                    } else {
                                        showLoad(true);
                                        mPlayer.pause();
                                        single.execute(new Runnable() {//设置分辨率
                                            @Override
                                            public void run() {
                                                setRelotionMax(which);
                                            }
                                        });
                                        String curNum = MyApp.movieIndexList.get(which);
                                        for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                            if (MyApp.movieIndexList.get(i).equals(curNum)) {
                                                cur = i;
                                            }
                                        }
                                        mListener.onFragmentInteraction(new Interaction(2, MyApp.movieList.get(cur)));
                                    }
                                    dialog.dismiss();
                                }
                            });
                    resolutionDialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "2002异常：" + e.toString());
                }
            } else {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
            }

        } else {
            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_stop_record);
        }
    }


    /**
     * Switches the live controls to the landscape set. isPorat is cleared before setRecTime so the
     * rebuilt layout uses chronometer_land and button_recordLand, and the two spacer views are
     * shown.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        isPorat = false;
        setRecTime();
        if (mPlayer != null) mPlayer.onLandscapeOrientation();
        if (viewMarginTop1 != null && viewMarginTop2 != null) {
            viewMarginTop1.setVisibility(View.VISIBLE);
            viewMarginTop2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        isPorat = true;
        setRecTime();
        button_record.setVisibility(View.VISIBLE);
        movie_topPanel.setVisibility(View.VISIBLE);
        if (isRecording) ivRecordImageView.setVisibility(View.VISIBLE);
        if (hasDouble) iv_change_double.setVisibility(View.VISIBLE);
        if (mPlayer != null) mPlayer.onPortraitOrientation();
        if (viewMarginTop1 != null && viewMarginTop2 != null) {
            viewMarginTop1.setVisibility(View.GONE);
            viewMarginTop2.setVisibility(View.GONE);
        }
    }

    /**
     * 录像布局隐藏显示控件
     */
    private void setVisible(int portait, int land) {
        // portait applies to the portrait chronometer, dot and record button, and land to their
        // landscape counterparts; onPause passes GONE for both.
        chronometer.setVisibility(portait);
        image_record.setVisibility(portait);
        button_record.setVisibility(portait);
        chronometer_land.setVisibility(land);
        image_record_land.setVisibility(land);
        button_recordLand.setVisibility(land);
    }

    /**
     * 查询车机最大录制时间
     */
    public void rushMaxTime() {
        // Stores the reply in maxTime, which the tick listener reads, and shows it as hh:mm:ss
        // with negatives clamped to 0. A null reply leaves the label unchanged, and a non-numeric
        // reply is only logged.
        single.execute(new Runnable() {
            @Override
            public void run() {
                maxTime = NVTKitModel.qryMaxRecSec();
                if (null != maxTime)
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int mMaxRecTime = 0;
                            try {
                                mMaxRecTime = Integer.valueOf(maxTime);
                                if (mMaxRecTime < 0) {
                                    mMaxRecTime = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", mMaxRecTime / 3600) + ":" + String.format("%02d", (mMaxRecTime / 60) % 60) + ":" + String.format("%02d", mMaxRecTime % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "rushMaxTime异常" + e.toString());
                            }
                        }
                    });
            }
        });
    }

    /**
     * 连接 初始化
     */
    public boolean getDeviceStatus() {
        // Order matters here. getRec sets Util.movie_url, which onResumeTask hands to the player
        // right after this returns. getVideoRec fills the index list that qryDeviceStatus matches
        // key "2002" against. An exception in any step skips the steps after it, and the result is
        // always true.
        try {
            getRec(1);
            getVideoRec();
            setMovieDate();
            qryDeviceStatus();
            qryBatteryStatus();//电量
            qryCardStatus();
            qryMaxRecSec();
            setRecTime();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceStatus异常" + e.toString());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Retries only when an exception is thrown, sleeping 100 ms and recursing with num+1, so calls
     * with num 1, 2 and 3 run and num 4 returns. A null map triggers MyNVTIK.cmd9994() once,
     * without a retry, and leaves the stream URLs unchanged.
     */
    private void getRec(int num) {
        if (num > 3) return;
        try {
            Map map = MyNVTIK.get_liveView_FMT();
            if (map != null) {
                Util.movie_url = map.get("MovieLiveViewLink").toString();
                Util.photo_url = map.get("PhotoLiveViewLink").toString();
                Log.e(TAG, "Util.movie_url:" + Util.movie_url + ",Util.photo_url:" + Util.photo_url);
            } else {
                MyNVTIK.cmd9994();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "2019异常:" + e.toString());
            SystemClock.sleep(100);
            getRec(++num);
        }
    }

    /**
     * 查询车机最大录制时间
     */
    private void qryMaxRecSec() {
        // While recording, the reply also restarts the countdown on maxRecordTimeTextView. The
        // label is then set on the UI thread as hh:mm:ss with negatives shown as 00:00:00; for
        // example, "59" gives "00:00:59".
        if (!isPause) {
            max_rec_time = NVTKitModel.qryMaxRecSec();
            Log.e(TAG, "2009:" + max_rec_time);
            if (isRecording) {
                if (max_rec_time != null) {
                    countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                }
            }
            if (max_rec_time != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int mMaxRecTime = 0;
                        try {
                            mMaxRecTime = Integer.valueOf(max_rec_time);
                            if (mMaxRecTime < 0) {
                                mMaxRecTime = 0;
                            }
                            maxRecordTimeTextView.setText(String.format("%02d", mMaxRecTime / 3600) + ":" + String.format("%02d", (mMaxRecTime / 60) % 60) + ":" + String.format("%02d", mMaxRecTime % 60));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "qryMaxRecSec异常" + e.toString());
                        }

                    }
                });
            }
        }

    }

    /**
     * 查询车机状态，设置每一个对应的界面
     */
    public void qryDeviceStatus() {
        // Stores the reply in MyApp.StatusMap and applies it on the UI thread. Key "2016" sets
        // isRecording ("1" gives true, any other value false) and notifies the listener; when the
        // key is absent the flag is left unchanged. Each entry is then applied in its own posted
        // runnable, so those run after this one finishes, and keys not handled in the switch are
        // ignored.
        if (!isPause) {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            if (deviceStatusMap != null) {
                Log.e(TAG, "3014:" + deviceStatusMap.toString());
                MyApp.StatusMap = deviceStatusMap;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {//判断车机是否录像
                                isRecording = true;
                                if (mListener != null)
                                    mListener.onFragmentInteraction(new Interaction(1, isRecording));
                            } else {
                                isRecording = false;
                                if (mListener != null)
                                    mListener.onFragmentInteraction(new Interaction(1, isRecording));
                            }
                        }
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {
                                        // The device value is matched against MyApp.movieIndexList
                                        // and the label at the same position is shown; if no index
                                        // matches, the resolution text is left as it was.
                                        case "2002":
                                            Log.e(TAG, "2002:" + MyApp.movieIndexList.size() + value);
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(value)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }
                                            break;
                                        // Translates the device value through the parallel lists
                                        // ProfileItem.list_cyclic_rec_index and list_cyclic_rec,
                                        // and CyclicTime keeps its previous value when the value
                                        // is not listed. The tick listener compares it with string
                                        // resources to choose the segment length.
                                        case "2003"://循环录像
                                            if (-1 != ProfileItem.list_cyclic_rec_index.indexOf(value)) {
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(ProfileItem.list_cyclic_rec_index.indexOf(value));
                                            }

                                            Log.e(TAG, "循环录像：" + CyclicTime);
                                            break;
                                        // Only "0" and "1" change the icon and isOpen; any other
                                        // value leaves both unchanged.
                                        case "2007"://声音
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        // Only the key's presence matters: its value is not read,
                                        // and nothing in this class resets the flag.
                                        case "9966":
                                            Util.showFileLock = true;
                                            break;
                                        // An empty value leaves the button as it was. A non-empty
                                        // one shows it and becomes doubleStatus, the starting
                                        // point for the next picture-in-picture click.
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                hasDouble = true;
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e(TAG, "3028:" + doubleStatus);
                                            }
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * 查询sd卡状态
     */
    private void qryCardStatus() {
        // MainActivity's card hint is called with every reply, null included. The card icon is
        // hidden for "0", shown for any other non-null reply and left untouched for null.
        if (!isPause) {
            sdCard = NVTKitModel.qryCardStatus();
            Log.e(TAG, "3024:" + sdCard);
            ((MainActivity) getActivity()).hintDeviceCardStatus((MainActivity) getActivity(), sdCard);
            if (sdCard != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(sdCard)) {
                            ivCard.setVisibility(View.GONE);
                        } else {
                            ivCard.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

    }

    /**
     * 查询电量 3019
     */
    private void qryBatteryStatus() {
        // Maps the replies "0" to "5" onto battery images, with "0" and "1" sharing one image; any
        // other reply leaves the image unchanged.
        if (!isPause) {
            ack_battery = NVTKitModel.qryBatteryStatus();
            Log.e(TAG, "3019:" + ack_battery);
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (ack_battery) {
                            case "0":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                                break;
                        }
                    }
                });
            }

        }


    }

    /**
     * 设置时间
     */
    private void setMovieDate() {
        // Runs only when the "setDate" preference "type" is "1", which is also the default when
        // unset. Calendar.MONTH counts from 0, hence the +1. The time command is sent only after a
        // non-null reply to the date command, with unpadded fields, so 9:05:07 is sent as "9:5:7".
        if (!isPause) {
            if ("1".equals(getActivity().getSharedPreferences("setDate", 0).getString("type", "1"))) {
                Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                final int day = c.get(Calendar.DAY_OF_MONTH);
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                final int minute = c.get(Calendar.MINUTE);
                final int second = c.get(Calendar.SECOND);
                final String result = NVTKitModel.setMovieDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));
                Log.e(TAG, "3005 result=" + result);
                if (result != null) {
                    String result2 = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second));
                    Log.e(TAG, "3006 result=" + result2);
                }
            }
        }
    }

    /**
     * 点击录屏按钮
     */
    private void takeVideo() {
        // Record clicks are honoured once per 1.5 seconds. With the copy function the command is
        // sent directly. Otherwise the card status is queried first and passed to MainActivity for
        // its hint, and the command is sent only for the replies "1" or "3028".
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis2 > 1500) {
            lastTimeMillis2 = currentTimeMillis;
            single.execute(new Runnable() {
                @Override
                public void run() {
                    if (Util.hasCopyFuntion) {
                        sendRecordCmd();
                    } else {
                        sdCard = NVTKitModel.qryCardStatus();//判断sdcard状态
                        Log.e(TAG, "3024:" + sdCard);
                        //显示未插卡状态
                        ((MainActivity) getActivity()).hintDeviceCardStatus((MainActivity) getActivity(), sdCard);
                        if (sdCard != null && (sdCard.equals("1") || sdCard.equals("3028"))) {
                            sendRecordCmd();
                        }

                    }
                }
            });
        } else {
            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
        }

    }

    /**
     * 发送录像命令
     */
    private void sendRecordCmd() {
        // Runs on the executor and chooses start or stop from the local isRecording flag. A start
        // reply of "-7", "-11" or "-12" shows a storage-full toast. "0" plays the start sound,
        // sets the recording state on the UI thread and starts the countdown from the device's
        // remaining time. Anything else, empty included, shows an error toast. In every case the
        // live player is recreated at the end, and its callbacks hide the loader.
        showLoad(true);
        XLiveVideoView player = mPlayer;
        if (player != null) player.pause();
        if (!isRecording) {
            try {
                String str = MyNVTIK.recordStart();
                if (!TextUtils.isEmpty(str)) {
                    if ("-7".equals(str) || "-11".equals(str) || "-12".equals(str)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Util.hasCopyFuntion) {
                                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_emmc_full);
                                } else {
                                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_card_full);
                                }

                            }
                        });
                    } else if ("0".equals(str)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any earlier sound player is stopped and released before a new
                                // one is created, so at most one start or stop sound player is
                                // held at a time.
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                mediaPlayer = MediaPlayer.create(getActivity(), R.raw.recording);
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                } else {
                                    mediaPlayer.reset();
                                }

                                // oListener receives the recording flag for this start.
                                if (null != oListener) {
                                    oListener.is(true);
                                }
                                if (mListener != null)
                                    mListener.onFragmentInteraction(new Interaction(1, true));
                                isRecording = true;
                                // Both chronometers get the same base, so switching orientation
                                // while recording keeps the displayed time. setRecTime then starts
                                // the one for the current orientation, and btnRecClick corrects it
                                // from the device.
                                chronometer.setBase(SystemClock.elapsedRealtime());
                                chronometer_land.setBase(SystemClock.elapsedRealtime());
                                setRecTime();

                            }
                        });
                        // Runs on the executor, possibly before the posted UI update has set
                        // isRecording, so the countdown can start first.
                        String max_rec_time = NVTKitModel.qryMaxRecSec();
                        if (max_rec_time != null) {
                            countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                        }
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.error_hint);
                            }
                        });
                    }
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.error_hint);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "recordStart异常" + e.toString());
            }

        } else//如果在录像则结束录像
        {
            stopVideo();
        }
        rushView(true);
    }


    /**
     * 停止录像
     */
    private void stopVideo() {
        // Acts only on a non-null stop reply: the countdown stops, the stop sound plays,
        // isRecording is cleared on the UI thread, the listener is told, and the remaining-time
        // label is refreshed from the device. A null reply shows an error toast and keeps the
        // recording state.
        try {
            String result = NVTKitModel.recordStop();
            if (result != null) {
                countdownUtils.stopRun();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lltop);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();
                        }
                        isRecording = false;
                        if (mListener != null)
                            mListener.onFragmentInteraction(new Interaction(1, isRecording));
                        Log.e(TAG, "这里调用10" + isRecording);
                        setRecTime();
                    }
                });
                final String max_rec_time = NVTKitModel.qryMaxRecSec();
                if (max_rec_time != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int mMaxRecTime = 0;
                            try {
                                mMaxRecTime = Integer.valueOf(max_rec_time);
                                if (mMaxRecTime < 0) {
                                    mMaxRecTime = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", mMaxRecTime / 3600) + ":" + String.format("%02d", (mMaxRecTime / 60) % 60) + ":" + String.format("%02d", mMaxRecTime % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastComon.ToastShow(MyApp.getApp(), 0, R.string.error_hint);
                    }
                });
                Log.e(TAG, "这里调用11 result为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "recordStop异常" + e.toString());
        }
    }

    /**
     * 设置录制的布局
     */
    private void setRecTime() {
        // Posts the whole layout update, so it may be called from any thread. When not recording,
        // both chronometers stop and only the start button for the current orientation shows. When
        // recording, the orientation's set is shown and its base is copied from the other
        // chronometer; btnRecClick, being asynchronous, later replaces that base with the device's
        // recorded time. Either way the top panel and sound button become visible and showPorat is
        // reset.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "isRecording:" + isRecording);
                    if (!isRecording) {
                        ivRecordImageView.setVisibility(View.INVISIBLE);
                        showStopUI();
                        if (isPorat) {
                            button_record.setVisibility(View.VISIBLE);
                            button_recordLand.setVisibility(View.INVISIBLE);
                            button_record.setBackgroundResource(R.mipmap.record_start);
                        } else {
                            button_record.setVisibility(View.INVISIBLE);
                            button_recordLand.setVisibility(View.VISIBLE);
                            button_recordLand.setBackgroundResource(R.mipmap.record_start);
                        }
                    } else {
                        if (isPorat) {
                            setVisible(View.VISIBLE, View.GONE);
                        } else {
                            setVisible(View.GONE, View.VISIBLE);
                        }
                        btnRecClick();
                        ivRecordImageView.setVisibility(View.VISIBLE);
                        if (isPorat) {
                            chronometer.setBase(chronometer_land.getBase());
                            button_record.setBackgroundResource(R.mipmap.record_syop);
                        } else {
                            chronometer_land.setBase(chronometer.getBase());
                            button_recordLand.setBackgroundResource(R.mipmap.record_syop);
                        }
                    }
                    movie_topPanel.setVisibility(View.VISIBLE);
                    ivOpenSong.setVisibility(View.VISIBLE);
                    showPorat = true;
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "setRecTime异常" + e.toString());

        }

    }

    /**
     * 显示或隐藏加载状态
     */
    private void showLoad(boolean bShow) {
        // Does nothing while detached, since background tasks and timers can finish after the
        // fragment has left its activity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setLoading(bShow);
        }
    }

    private void toWifi(boolean bShow) {
        // Forwards to MainActivity only while attached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toWifi(bShow);
        }
    }

    private void toWifiLater() {
        // Delays toWifi(false) by 2.5 seconds on the main looper; used for events 3, 6 and 7.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toWifi(false);
            }
        }, 2500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loader so it is not left shown while the fragment is stopped.
        showLoad(false);
    }


    @Override
    public void onPause() {
        // isPause is set first so queries and retries already queued on the executor skip their
        // device calls. hasDouble and the picture-in-picture button are reset until the next
        // status query, and the countdown and event handler are stopped. The player is reset,
        // removed and released, then set to null so onResume builds a new one.
        super.onPause();
        //录像界面
        isPause = true;
        hasDouble = false;
        iv_change_double.setVisibility(View.GONE);
        Log.e(TAG, "onPause:" + isPause);
        MobclickAgent.onPageEnd("VideoFragment"); //统计页面
        countdownUtils.stopRun();
        NVTKitModel.removeWifiEventListener();
        if (null != eventHandler){
            eventHandler.removeCallbacksAndMessages(null);
        }
        setVisible(View.GONE, View.GONE); // 隐藏录屏相关控件

        //视频界面
        if (mPlayer != null) {
            mPlayer.reset();
            mVideoViewContainer.removeView(mPlayer);
            mPlayer.release();
            mPlayer = null;
        }
    }


    @Override
    public void onDetach() {
        // After detach, the callbacks that test mListener for null stop sending Interaction
        // notices.
        super.onDetach();
        mListener = null;
    }

    public void setOnListener(onListener onListener) {
        this.oListener = onListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A context passed to the constructor takes precedence over the attaching activity.
        if (context == null) context = activity;
        try {
            // The listener comes from the context passed to the constructor, or from the activity
            // argument when none was passed. If that context does not implement the interface, the exception is printed
            // and mListener stays null.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreateView and shuts down the executor. Tasks
        // already queued still run, but any later execute call is rejected. The sound player is
        // released but its field is not set to null.
        super.onDestroy();
        showStopUI();
        if (wifiRecevier != null)//注销广播
            getActivity().unregisterReceiver(wifiRecevier);
        if (null != single) single.shutdown();
        if (mediaPlayer != null) mediaPlayer.release();
        Log.e(TAG, "onDestroy");
    }


    /**
     * 接口回调
     */
    public interface OnFragmentInteractionListener {
        /**
         * Notices sent from this class: code 1 with the recording flag when recording starts or
         * stops, code 2 with a string (the sound state "0" or "1", or the chosen resolution
         * label), and code 4 with the recording flag after device events 8 and 29.
         */
        void onFragmentInteraction(Interaction interaction);
    }

    /**
     * Handles device event strings in msg.obj, which must not be null. Checks run in order: an
     * "init fail" text hides the loader, an "&" form may press the record button, and then one
     * branch of the chain below runs, with SocketHBModel messages taking precedence over the
     * numeric codes.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final String info = msg.obj.toString();
            Log.e(TAG, "信息是：" + info);
            if (info.contains("init fail")) {
                showLoad(false);
            }
            // When Util.isContainExactWord accepts "&" and the part before the first "&" is "5",
            // the portrait record button is clicked in code, going through takeVideo and its
            // debounce. A plain "5" instead reaches the sound-off branch below.
            if (Util.isContainExactWord(info, "&")) {
                switch (info.split("&")[0]) {
                    case "5":
                        button_record.callOnClick();
                        break;
                }
            }
            if (Util.isContainExactWord(info, "SocketHBModel")) {
                // Within a SocketHBModel message, "on" is checked first. "on" and "qwer" call
                // toWifi(true), and "off" only hides the loader.
                if (Util.isContainExactWord(info, "on")) {
                    toWifi(true);
                } else if (Util.isContainExactWord(info, "off")) {
                    showLoad(false);
                } else if (Util.isContainExactWord(info, "qwer")) {
                    toWifi(true);
                }
            } else if (info.equals(String.valueOf(1))) {
                // Event "1" starts recording on the executor, and a null reply only hides the
                // loader. On success the play mode is set, the countdown started and isRecording
                // set. The listener is told on the UI thread, and the controls and player are
                // rebuilt.
                showLoad(true);
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = NVTKitModel.recordStart();
                            Log.e(TAG, "开始录像2001:" + result);
                            if (result == null) {
                                showLoad(false);
                                return;
                            }
                            NVTKitModel.setPlayMode(1);
                            String max_rec_time = NVTKitModel.qryMaxRecSec();
                            if (max_rec_time != null) {
                                countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                            }
                            isRecording = true;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null)
                                        mListener.onFragmentInteraction(new Interaction(1, true));
                                }
                            });
                            setRecTime();
                            rushView(true);

                        } catch (Exception e) {
                            showLoad(false);
                            e.printStackTrace();
                            Log.e(TAG, "通知1异常" + e.toString());
                        }
                    }
                });

            } else if (info.equals(String.valueOf(2))) {
                // Event "2" mirrors event "1" for stopping. A null reply only hides the loader;
                // otherwise the countdown stops, isRecording is cleared, and the layout and player
                // are rebuilt.
                showLoad(true);
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = NVTKitModel.recordStop();
                            Log.e(TAG, "暂停录像2001:" + result);
                            if (result == null) {
                                showLoad(false);
                                return;
                            }
                            countdownUtils.stopRun();
                            isRecording = false;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null)
                                        mListener.onFragmentInteraction(new Interaction(1, false));
                                }
                            });
                            setRecTime();
                            rushView(true);

                        } catch (Exception e) {
                            showLoad(false);
                            e.printStackTrace();
                            Log.e(TAG, "通知2异常" + e.toString());
                        }
                    }
                });

            } else if (info.equals(String.valueOf(3))) {
                // toWifi(false) runs 2.5 s later, without blocking the handler's thread.
                toWifiLater();
            } else if (info.equals(String.valueOf(4))) {
                // Events "4" and "5" set the sound icon, notify the listener with "1" or "0" and
                // update isOpen without sending anything to the device.
                ivOpenSong.setImageResource(R.mipmap.open_song);
                mListener.onFragmentInteraction(new Interaction(2, "1"));
                isOpen = true;
            } else if (info.equals(String.valueOf(5))) {
                ivOpenSong.setImageResource(R.mipmap.close_song);
                mListener.onFragmentInteraction(new Interaction(2, "0"));
                isOpen = false;
            } else if (info.equals(String.valueOf(6))) {
                toWifiLater();
            } else if (info.equals(String.valueOf(7))) {
                toWifiLater();
            } else if (info.equals(String.valueOf(8)) || info.equals(String.valueOf(29))) {
                // Events "8" and "29" close the resolution dialog; only "8" ends a local
                // recording. After 800 ms on the executor, the profile, resolution list, remaining
                // time and status are reloaded, and the resolution label is matched as in
                // qryDeviceStatus. The picture-in-picture button is shown or hidden by whether
                // "3028" is present, whereas qryDeviceStatus only ever shows it.
                try {
                    showLoad(true);
                    if (resolutionDialog != null && resolutionDialog.isShowing()) {
                        resolutionDialog.dismiss();
                    }
                    if (isRecording && info.equals(String.valueOf(8))) {
                        countdownUtils.stopRun();
                        isRecording = false;
                        setRecTime();
                    }
                    if (mListener != null)
                        mListener.onFragmentInteraction(new Interaction(4, isRecording));
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(800);
                            final ProfileItem profileItem = new ProfileItem();
                            profileItem.get_pofile();
                            getVideoRec();
                            rushMaxTime();
                            final Map<String, String> sensorchangedMap = NVTKitModel.qryDeviceStatus();
                            if (sensorchangedMap != null) {
                                Log.e(TAG, "插拔后拉录像界面的状态值2:" + sensorchangedMap.toString());
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sensorchangedMap.get("2002") != null) {
                                            String ack_2002 = sensorchangedMap.get("2002");
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(ack_2002)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }

                                        }
                                        if (sensorchangedMap.get("3028") != null) {
                                            hasDouble = true;
                                            iv_change_double.setVisibility(View.VISIBLE);
                                            doubleStatus = sensorchangedMap.get("3028");
                                            Log.e("录像界面", doubleStatus);
                                        } else {
                                            hasDouble = false;
                                            iv_change_double.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            rushView(true);
                        }
                    });
                } catch (Exception e) {
                    showLoad(false);
                    e.printStackTrace();
                    Log.e(TAG, "通知8异常" + e.toString());
                }

            } else if (info.equals(String.valueOf(9))) {//查询最大录制时长
                // rushMaxTime queues its own task behind this one on the same executor, so the
                // player restart is posted before the new remaining time is read.
                showLoad(true);
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rushMaxTime();
                            rushView(true);
                        } catch (Exception e) {
                            showLoad(false);
                            Log.e(TAG, "通知9异常" + e.toString());
                        }

                    }
                });
            } else if (info.equals(String.valueOf(10))) {
                // Event "10" ends the local recording state and sets the remaining-time label to
                // zero.
                notifyPauseVideo();
                maxRecordTimeTextView.setText("00:00:00");
            } else if (info.equals(String.valueOf(-8))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.card_err);
                notifyPauseVideo();
            } else if (info.equals(String.valueOf(-12)) || info.equals(String.valueOf(-7)) || info.equals(String.valueOf(-11))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_card_full);
                notifyPauseVideo();
            } else if (info.equals(String.valueOf(-9))) {
                // Event "-9": after the toast and the pause, a one-shot Timer re-queries device
                // status and rebuilds the record layout 5 seconds later on the timer's thread;
                // both calls post their view changes to the UI thread.
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.slow_sdcard);
                notifyPauseVideo();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        qryDeviceStatus();
                        setRecTime();
                    }
                }, 5000);
            } else if (info.equals(String.valueOf(-10))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.slow_battery);
            } else if (info.equals("27")) {
                // Event "27" restarts the visible chronometer from zero without contacting the
                // device.
                btnClick();
            } else if (info.equals(String.valueOf(-1001))) {
                toWifi(true);
            } else if (info.equals(String.valueOf(-1002))) {
                toWifi(true);
            }
        }
    }

    /**
     * Implemented by the host to learn that a recording has started; see oListener.
     */
    public interface onListener {
        void is(boolean isRecording);
    }

    /**
     * 定时器
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {
        /**
         * Runs on each tick of either chronometer while it is started. When the remaining-time
         * label reads 00:00:00, the countdown stops and a fresh time query is queued. While
         * recording, the countdown then restarts from maxTime if it is positive; that value is the
         * one stored by an earlier rushMaxTime, since the queued query has not run yet.
         */
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            try {
                if (maxRecordTimeTextView.getText().toString().contains("00:00:00")) {
                    countdownUtils.stopRun();
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            rushMaxTime();

                        }
                    });
                    if (isRecording && maxTime != null) {
                        Log.e(TAG, "maxTime:" + maxTime);
                        if (Long.parseLong(maxTime) > 0) {
                            countdownUtils.show(Long.parseLong(maxTime), maxRecordTimeTextView);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onChronometerTick异常" + e.toString());
            }
            // The parameter shadows the field, so the outer instance is named to pick the
            // chronometer for the current orientation rather than the one that ticked.
            Chronometer cm = VideoFragment.this.chronometer;
            if (!isPorat) cm = VideoFragment.this.chronometer_land;

            Log.e(TAG, "Chronometer：" + (SystemClock.elapsedRealtime() - cm.getBase()) / 1000 + ",CyclicTime:" + CyclicTime);
            // Loop-recording segment check: when CyclicTime equals one of the segment strings,
            // elapsed seconds strictly above its length (180, 300, 600, 60 or 120 in these blocks)
            // reset the base to now and resync with the device. For the five_min setting, 300
            // seconds elapsed does nothing and 301 resets.
            if (getString(R.string.th_min).equals(CyclicTime)) {//循环录影
                if ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 > 180) {
                    cm.setBase(SystemClock.elapsedRealtime());
                    btnRecClick();
                }

            }
            if (getString(R.string.five_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 > 300) {
                    cm.setBase(SystemClock.elapsedRealtime());
                    btnRecClick();
                }

            }
            if (getString(R.string.ten_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 > 600) {
                    cm.setBase(SystemClock.elapsedRealtime());
                    btnRecClick();
                }

            }
            if (getString(R.string.one_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 > 60) {
                    cm.setBase(SystemClock.elapsedRealtime());
                    btnRecClick();
                }

            }
            if (getString(R.string.two_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - cm.getBase()) / 1000 > 120) {
                    cm.setBase(SystemClock.elapsedRealtime());
                    btnRecClick();
                }
            }
        }
    }

}
