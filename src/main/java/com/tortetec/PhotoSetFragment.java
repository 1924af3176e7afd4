/*
 * Runs the photo screen for a camera reached over Wi-Fi. On resume it switches the device into
 * photo mode through NVTKitModel, queries its status, battery, card and remaining photo count, and
 * plays the live stream from Util.photo_url in an XLiveVideoView it creates. Most device calls are
 * queued on the single-thread executor named single, so they run one at a time in the order
 * submitted, and their results reach the views through runOnUiThread on the Activity held in
 * context. Taking a photo and changing the capture size both pause the stream, send the command,
 * update the labels and then reload the stream through rushView. Device events arrive as string
 * messages in MyHandler, which can trigger a photo, a resume, a return to the Wi-Fi screen or a
 * switch to video mode, while onPause releases the player so a later onResume on page 0 builds a
 * new one.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.mediaCut.view.CustomDialog;
import com.tortetec.base.BaseFragment;
import com.tortetec.hfk.R;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSetFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private View view;
    private Button button_capture,button_captureLand;
    private TextView recordTimeTextView,resTextView;
    /**
     * isPorat is true while the portrait layout is active. showPorat records whether the landscape
     * overlay is currently shown and is reset to true in onPause. hasSDCard is set from the card
     * status reply.
     */
    private boolean isPorat=true, hasSDCard=true,showPorat=true;
    private ImageView imageView_battery,wifiImageView, ivCard;
    private View viewMarginTop1, viewMarginTop2;
    MediaPlayer mediaPlayer;

    private RelativeLayout mPhotoSize,mVideoViewContainer;

    /**
     * Static, so every instance shares it; onPause sets it and onResume clears it, and the
     * executor task in onResumeTask reads it to avoid starting the stream after the fragment has
     * paused.
     */
    private static boolean isPause = false;
    public static final String TAG = "PhotoSetFragment";
    private CustomDialog dialog;
    private WifiInfo wifiInfo;
    /**
     * Raw map from the last device status query; checkDeviceStatus also stores it in
     * MyApp.StatusMap.
     */
    private Map deviceStatusMap;
    private ToastComon mToastComon;
    private String sdCard, free_capture_num;
    /**
     * Holds the latest RSSI in dBm read by wifiRecevier.
     */
    private int stringLenthString;
    private WifiManager wManager;

    /**
     * One worker thread, so a capture queued during a mode switch waits until the switch task
     * ends. onDestroy shuts it down, after which execute rejects new tasks.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    private XLiveVideoView mPlayer = null;
    /**
     * Receives device event messages; onResume registers it with NVTKitModel and onPause removes
     * it and drops its pending messages.
     */
    MyHandler eventHandler = new MyHandler(getActivity());

    /**
     * Set when device message 22 arrives; from then on player errors no longer rebuild the stream.
     */
    private boolean autoRecordStart = false;
    /**
     * Counts player errors since the last successful prepare, which resets it to zero.
     */
    private int reconCounter = 0;
    private Context context;

    /**
     * Updates the Wi-Fi strength icon on each network state broadcast that reports CONNECTED.
     * Example: an RSSI of -60 is at least -70 and below -50, so wifi2 is shown; -75 shows wifi0
     * and -45 shows wifi3.
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                try {
                    // The cast needs the receiver's context to be an Activity; when it fails,
                    // wManager keeps whatever an earlier broadcast stored.
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }
                wifiInfo = wManager.getConnectionInfo();
                // A null BSSID means no access point is associated, so the icon is left as it is.
                if (wifiInfo.getBSSID() != null) {
                    stringLenthString = wifiInfo.getRssi();
                    if (stringLenthString < -70) {

                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if (stringLenthString >= -70 & stringLenthString < -50) {

                        wifiImageView.setImageResource(R.mipmap.wifi2);

                    } else {

                        wifiImageView.setImageResource(R.mipmap.wifi3);

                    }
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the listener so interactions are not sent to a detached Activity.
        mListener = null;
    }

    public PhotoSetFragment() {
    }

    /**
     * Supplies the Context used for the Activity casts and runOnUiThread calls before the fragment
     * is attached.
     */
    public PhotoSetFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills context only when no constructor supplied one, so a constructor-supplied context
        // wins.
        if (this.context == null) this.context = context;
        // An Activity without the listener interface makes this throw, the catch swallows it and
        // mListener stays null.
        try {
            if (context instanceof OnFragmentInteractionListener) {

                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }

        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, " PhotoSetFragment__onCreateView");
        view = inflater.inflate(R.layout.photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        initViews();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Unregistered only in onDestroy, so the Wi-Fi icon keeps updating while the fragment is
        // paused.
        getActivity().registerReceiver(wifiRecevier, intentFilter);
        return view;
    }

    private void initViews() {
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);
        ivCard = (ImageView) view.findViewById(R.id.sdcard);

        button_capture = (Button) view.findViewById(R.id.button_capture2);
        button_captureLand = (Button) view.findViewById(R.id.button_capture2_land);

        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution2);
        recordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time2);

        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery2);

        mPhotoSize = (RelativeLayout) view.findViewById(R.id.layout_top2);
        mVideoViewContainer = (RelativeLayout) view.findViewById(R.id.videoview_container);
        checkScreenOrientation();

        mVideoViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the video only act in landscape, where they toggle the overlay: one tap
                // hides the landscape capture button and the top bar, the next shows them again.
                // The portrait capture button stays gone in both states.
                if (!isPorat) {
                    if (showPorat) {
                        showPorat=false;

                        button_captureLand.setVisibility(View.GONE);
                        button_capture.setVisibility(View.GONE);
                        mPhotoSize.setVisibility(View.GONE);
                    } else {
                        showPorat=true;
                        button_captureLand.setVisibility(View.VISIBLE);
                        button_capture.setVisibility(View.GONE);
                        mPhotoSize.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        viewMarginTop1 = view.findViewById(R.id.view_margin_top_1);
        viewMarginTop2 = view.findViewById(R.id.view_margin_top_2);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 切屏播放模式
     */
    private void changeMode() {
        // Posts "video" on the event bus, sets play mode 1, then blocks the calling thread for two
        // seconds before restarting MainActivity with MyApp.page set to 1. That page value makes
        // onResume here call changeMode instead of building the photo screen. It is called from
        // the UI thread (onResume, message 22) and from the executor (checkDeviceStatus).
        EventBus.getDefault().post("video");
        NVTKitModel.setPlayMode(1);
        SystemClock.sleep(2000);
        MyApp.page = 1;
        Intent intent = new Intent();
        intent.setClass(MyApp.getApp(), MainActivity.class);

        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a restart, waits 300 ms once on the UI thread and clears the flag.
        if (MyApp.isReStart){
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }

        Log.e(TAG, "photoFragment onResume,  MyApp.page:" + MyApp.page);
        // Only page 0 builds the photo screen; any other page value hands off to video mode.
        if (MyApp.page == 0) {
            MobclickAgent.onPageStart("PhotoFragment"); //统计页面
            NVTKitModel.setAskMenuItemBeforePlay(false);
            // Every cast of context to Activity in this class depends on the
            // PhotoSetFragment(Context) constructor, or on onAttach when the no-argument
            // constructor left context null.
            dialog = new CustomDialog(((Activity) context), R.style.Dialog);

            MyApp.page = 0;
            // Cleared before onResumeTask is queued so its worker sees the fragment as active.
            isPause = false;
            NVTKitModel.setWifiEventListener(eventHandler);
            // The loader stays up until the stream prepares, the player reports an error, or the
            // mode switch fails.
            showLoad(true);

            // onPause releases and nulls the player, so a new one is normally created on each
            // resume; the check stops a second resume without a pause, such as device messages 9
            // and 10, from adding a second player view.
            if (mPlayer == null) {
            mPlayer = new XLiveVideoView(getActivity());
            mPlayer.setOnPreparedListener(onPlayerPreparedListener);
            mPlayer.setOnErrorListener(onPlayerErrorListener);
            mPlayer.setStartOnPrepared(true);
            mVideoViewContainer.addView(mPlayer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mPlayer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mPlayer.setLayoutParams(layoutParams);
            checkScreenOrientation();


            }
            // The mode switch is queued first; the capture and size listeners are then attached on
            // the UI thread while it runs.
            onResumeTask();
            initPhotoRightPanel();
            initTop();

        } else {
            changeMode();
        }


    }

    final IXMediaPlayer.OnPreparedListener onPlayerPreparedListener = new IXMediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            // A successful prepare resets the retry count, so each new run of failures gets three
            // fresh reloads.
            reconCounter = 0;
            showLoad(false);
        }
    };

    final IXMediaPlayer.OnErrorListener onPlayerErrorListener = new IXMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "PhotoFragment onError : what = " + what + ", extra = "+extra);
            if (!autoRecordStart) {
                // Pre-increment: errors one to three each rebuild the player, the fourth and later
                // only clear the loader until a prepare resets the counter.
                if (++reconCounter <= 3) {  //最多重连3次
                    rushView(true);
                }
            } else {
                // After message 22 the screen is leaving for video mode, so no reload is
                // attempted.
                Log.e(TAG, "we had recive auto record starting order!");
            }
            showLoad(false);

            // Returning true reports the error as handled to the player.
            return true;
        }
    };

    /**
     * With reload true the player is recreated on Util.photo_url and both listeners are set on it
     * again; with false only prepare is called on the existing source. Does nothing once onPause
     * has released the player. The player was set up with setStartOnPrepared(true) in onResume.
     */
    public void rushView(boolean reload) {
        if (mPlayer == null) return;

        if (reload) {
            mPlayer.recreatePlayer(Util.photo_url, true);
            mPlayer.setOnPreparedListener(onPlayerPreparedListener);
            mPlayer.setOnErrorListener(onPlayerErrorListener);
        }

        Log.e(TAG, "Util.photo_url = " + Util.photo_url);
        mPlayer.prepare();
    }

    /**
     * Time of the last accepted capture tap, for the 1500 ms debounce in takePhoto.
     */
    private long lastTimeMillis2 = 0;

    /**
     * Queues a remaining-photo-count query and shows the reply in the count label; a null reply or
     * an exception leaves the label unchanged.
     */
    public void getMaxPhoto() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                // This local shadows the field of the same name, so the field is not updated here.
                String free_capture_num = null;
                try {
                    free_capture_num = NVTKitModel.qryMaxPhotoNum();
                    if (free_capture_num != null) {

                        final String finalFree_capture_num = free_capture_num;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeTextView.setText(finalFree_capture_num);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * which is the position tapped in the size dialog; it indexes
     * ProfileItem.list_capturesize_index for the command value and list_capturesize for the label,
     * so the two lists must stay aligned.
     */
    public void getPhoto(final int which) {
        showLoad(true);
        // mPlayer must be non-null here. The stream is paused before the size command, and every
        // path below ends in rushView to play it again.
        mPlayer.pause();
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which));
                    if (res != null) {
                        String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                        if (free_capture_num != null) {

                            final String finalFree_capture_num = free_capture_num;
                            try {
                                // Waits half a second on the worker after the count query before
                                // the UI update and reload.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(ProfileItem.list_capturesize.get(which));

                                    recordTimeTextView.setText(finalFree_capture_num);

                                    // The success path recreates the player, while the failure
                                    // paths below only call prepare.
                                    rushView(true);
                                }
                            });
                            // Returning here means the code below runs only when either reply was
                            // null.
                            return;
                        }
                    }
                    // A null answer ends as a failure does.
                    showLoad(false);
                    rushView(false);
                } catch (Exception e) {
                    // Any exception during the size change clears the loader and plays the paused
                    // stream again. The labels keep their old values.
                    showLoad(false);
                    rushView(false);
                }
            }
        });
    }

    /**
     * Time of the last accepted tap on the size bar, for its 1500 ms debounce.
     */
    private long photoSizeTime = 0;

    private void initTop() {

        mPhotoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    long mint = System.currentTimeMillis();
                    // Taps less than 1500 ms after the last accepted one show the quick-operation
                    // toast instead. Example: after an accepted tap at 0 ms, a tap at 1000 ms is
                    // refused and one at 1600 ms opens the dialog.
                    if (mint - photoSizeTime > 1500) {

                        photoSizeTime = mint;
                        ArrayAdapter<String> adapter = new ArrayAdapter<>((Activity) context, R.layout.simple, ProfileItem.list_capturesize);
                        //标题自定义
                        View view_title = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                        TextView textView = (TextView) view_title.findViewById(R.id.custom_title);
                        textView.setText(R.string.set_photo);
                        AlertDialog.Builder builder = new AlertDialog.Builder(((Activity) context), R.style.Dialog).setCustomTitle(view_title)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The size command and the listener call use the same
                                        // index; Interaction code 3 carries the chosen size label
                                        // to the Activity.
                                        getPhoto(which);
                                        mListener.onFragmentInteraction(new Interaction(3, ProfileItem.list_capturesize.get(which)));
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                    } else {
                        mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows the portrait capture button and the size bar, hides the landscape button and both top
     * margin views, and forwards the change to the player when one exists.
     */
    @Override
    public void onPortraitOrientation(){
        super.onPortraitOrientation();
        isPorat = true;
        button_capture.setVisibility(View.VISIBLE);
        button_captureLand.setVisibility(View.GONE);
        mPhotoSize.setVisibility(View.VISIBLE);

        if(mPlayer!=null){
            mPlayer.onPortraitOrientation();
        }

        if (viewMarginTop1 != null && viewMarginTop2 != null){
            viewMarginTop1.setVisibility(View.GONE);
            viewMarginTop2.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the landscape capture button and the size bar and shows both top margin views, so the
     * overlay starts visible in landscape.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        isPorat = false;
        button_capture.setVisibility(View.GONE);
        button_captureLand.setVisibility(View.VISIBLE);
        mPhotoSize.setVisibility(View.VISIBLE);

        if(mPlayer!=null){
            mPlayer.onLandscapeOrientation();
        }

        if (viewMarginTop1 != null && viewMarginTop2 != null){
            viewMarginTop1.setVisibility(View.VISIBLE);
            viewMarginTop2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries to switch the device to mode 0 up to three times, waiting 200 ms after any reply other
     * than "success". On success while not paused it refreshes the status views, then sets the
     * stream source and prepares it on the UI thread. Example: replies null then "success" give
     * one 200 ms wait, and the stream starts on the second attempt.
     */
    private void onResumeTask() {
        single.execute(new Runnable() {

            @Override
            public void run() {
                String result = null;
                boolean isOk = false;
                try {
                    for (int i = 0; i < 3; i++) {
                        result = NVTKitModel.changeMode(0);
                        Log.e(TAG, "拍照模式:" + result + ",isPause:" + isPause + ",i:" + i);
                        if ("success".equals(result)) {
                            // A success that arrives after onPause neither starts the stream nor
                            // breaks out; the loop asks again without waiting, and since isOk
                            // stays false the loader is cleared at the end.
                            if (!isPause) {
                                // false means checkDeviceStatus handed off to video mode, so no
                                // stream is started.
                                if (!checkDeviceStatus()) {
                                    showLoad(false);
                                    return;
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mPlayer != null) {
                                            mPlayer.setDataSource(Util.photo_url);
                                            rushView(false);
                                        }
                                        Log.e(TAG, "photo刷流");
                                    }
                                });

                                isOk = true;
                                break;
                            }
                        } else {
                            SystemClock.sleep(200);
                        }
                    }

                    // Only the last attempt's reply is checked: the failure toast appears when it
                    // was null, not when it was some other string.
                    if (result == null) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.mode_change_fail);
                            }
                        });
                    }

                    // On success the loader is left for the player's prepare or error callback to
                    // clear.
                    if (!isOk) {
                        showLoad(false);
                    }
                } catch (Exception e) {
                    showLoad(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新拍照状态
     */
    private boolean checkDeviceStatus() {
        try {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();

            if (deviceStatusMap != null) {
                MyApp.StatusMap = deviceStatusMap;
                Log.e(TAG, "3014:" + MyApp.StatusMap.toString());
                if (deviceStatusMap.get("2016") != null) {
                    if ("1".equals(deviceStatusMap.get("2016"))) {

                        changeMode();
                        return false;
                    }
                }

                Set<Map.Entry<String, String>> entries = deviceStatusMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    final String val = entry.getValue();
                    if ("1002".equals(key)) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The status value is looked up in the index list and the label at
                                // the same position is shown; a value not in the list leaves the
                                // label unchanged.
                                int index = ProfileItem.list_capturesize_index.indexOf(val);
                                if (-1 != index) {
                                    String capturesize = ProfileItem.list_capturesize.get(index);
                                    resTextView.setText(capturesize);
                                }
                            }
                        });

                    }
                }

            }

            // Stored in the field that the UI runnable below reads when it runs.
            free_capture_num = NVTKitModel.qryMaxPhotoNum();
            if (free_capture_num != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText(free_capture_num);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String batteryStatus = NVTKitModel.qryBatteryStatus();
        if (batteryStatus != null) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Codes 0 and 1 both show battery_75, 2 shows battery_half, 3 battery_zero, 4
                    // battery_25 and 5 battery_charging; any other code leaves the icon unchanged.
                    switch (batteryStatus) {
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

        // The card status goes to MainActivity even when it is null; only a non-null reply updates
        // the card icon.
        sdCard = NVTKitModel.qryCardStatus();
        ((MainActivity) getActivity()).hintDeviceCardStatus((MainActivity)getActivity(), sdCard);
        if (sdCard != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0 hides the card icon and clears hasSDCard; 1, 3028 and every other value
                    // show it and set hasSDCard.
                    switch (sdCard) {
                        case "0":
                            ivCard.setVisibility(View.GONE);
                            hasSDCard = false;
                            break;
                        case "1":
                        case "3028":
                        default:
                            hasSDCard = true;
                            ivCard.setVisibility(View.VISIBLE);
                            break;

                    }
                }
            });
        }
        return true;
    }

    /**
     * 按钮打开或关闭
     *
     * @param opera
     */
    public void canTakePhoto(boolean opera) {
        if (opera) {
            button_capture.setClickable(true);
            button_captureLand.setClickable(true);
        } else {
            button_capture.setClickable(false);
            button_captureLand.setClickable(false);
        }
    }

    /**
     * 拍照
     */
    private void initPhotoRightPanel() {

        button_capture.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                takePhoto();
            }
        });
        button_captureLand.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                takePhoto();
            }
        });

    }

    /**
     * Debounced at 1500 ms through lastTimeMillis2, and the command runs on the executor. With
     * Util.hasCopyFuntion set the capture is sent without a card check; otherwise the card status
     * is queried, MainActivity is told the result, and only 1 or 3028 lets the capture go ahead.
     * It is also reached from device message 26.
     */
    private void takePhoto() {
        long mint = System.currentTimeMillis();

        if (mint - lastTimeMillis2 > 1500) {
            lastTimeMillis2 = mint;
            single.execute(new Runnable() {

                @Override
                public void run() {

                    if (Util.hasCopyFuntion) {

                        setCaptureCmd();
                    } else {
                        sdCard = NVTKitModel.qryCardStatus();
                        // Objects.requireNonNull throws when the fragment is no longer attached,
                        // which ends this task.
                        Log.e(TAG, "3024:" + sdCard);
                        ((MainActivity) Objects.requireNonNull(getActivity())).hintDeviceCardStatus((MainActivity) getActivity(), sdCard);
                        if (sdCard != null) {
                            if (sdCard.equals("1") || sdCard.equals("3028")) {
                                setCaptureCmd();
                            }
                        }
                    }

                }
            });
        } else {
            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
        }
    }


    /**
     * 拍照cmd,播放声音
     */
    private void setCaptureCmd() {
        // Runs on the executor: shows the loader, pauses the stream, sends the capture command and
        // waits for its reply, posts the result handling to the UI thread, and then reloads the
        // stream.
        showLoad(true);
        // onPause on the UI thread may release the player while this runs on the executor.
        XLiveVideoView player = mPlayer;
        if (player != null) player.pause();
        final Map takePhotoResult = MyNVTIK.takePhoto();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (takePhotoResult != null) {
                    // Status "0" takes the success path: the FREEPICNUM entry updates the count
                    // label and the shutter sound plays.
                    if ("0".equals(takePhotoResult.get("Status"))) {
                        try {
                            free_capture_num = (String) takePhotoResult.get("FREEPICNUM");
                            recordTimeTextView.setText(free_capture_num);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Any earlier sound player is stopped and released before a new one is
                        // created, so at most one is held.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        // MediaPlayer.create returns a player that is already prepared, so start
                        // can follow directly.
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.captrue);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();

                        }
                    } else {
                        // Statuses -7, -11 and -12 share one full-storage toast, toast_emmc_full
                        // when Util.hasCopyFuntion is set and toast_card_full otherwise; other
                        // non-zero statuses show nothing.
                        if (takePhotoResult.get("Status").equals("-7") || takePhotoResult.get("Status").equals("-11") || takePhotoResult.get("Status").equals("-12")) {
                            if (Util.hasCopyFuntion) {
                                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_emmc_full);
                            } else {
                                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.toast_card_full);
                            }
                        }
                    }
                }

            }
        });
        // The stream paused above is rebuilt whatever the capture result, including a null reply.
        rushView(true);

    }

    private void showLoad(boolean isLoad) {
        // Forwards to MainActivity.setLoading while attached and does nothing after detach;
        // callers run on both the UI and executor threads.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setLoading(isLoad);
        }
    }

    private void toWifi(boolean isClear) {
        // Forwards to MainActivity.toWifi while attached; isClear is passed through unchanged.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toWifi(isClear);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the loader so it does not stay on after the screen is left.
        showLoad(false);
    }

    @Override
    public void onPause() {

        // Marks the fragment paused for onResumeTask, resets the landscape overlay flag, stops
        // device events, drops pending handler messages and releases the player after removing its
        // view.
        super.onPause();
        MobclickAgent.onPageEnd("PhotoFragment");
        isPause = true;
        showPorat=true;
        NVTKitModel.removeWifiEventListener();

        if(eventHandler!=null){
            eventHandler.removeCallbacksAndMessages(null);
        }

        if (mPlayer != null) {
            mPlayer.reset();
            mVideoViewContainer.removeView(mPlayer);
            mPlayer.release();
            mPlayer = null;
        }
        Log.e(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        // Releases the sound player, unregisters the Wi-Fi receiver from onCreateView and shuts
        // down the executor, which lets queued tasks finish but accepts no new ones.
        super.onDestroy();

        if (mediaPlayer!=null){
            mediaPlayer.release();
        }
        if (wifiRecevier != null) {
            getActivity().unregisterReceiver(wifiRecevier);
        }
        if (single != null) {
            single.shutdown();
        }
        Log.e(TAG, "onDestory");

    }

    /**
     * Implemented by the hosting Activity; receives Interaction values such as the chosen capture
     * size.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Interaction interaction);

    }

    /**
     * Matches each device message string in order, so a message containing the exact word & never
     * reaches the later checks.
     */
    class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            String message = msg.obj.toString();
            Log.e(TAG, "拍照界面信息" + message);
            // This check stands apart from the chain below, so an "init fail" message can also
            // match a later branch.
            if (message.contains("init fail")) {
                showLoad(false);
            }
            // Only the part before the first & is switched on.
            if (Util.isContainExactWord(message, "&")) {
                String action = message.split("&")[0];
                switch (action) {
                    case "1":
                        break;
                    case "3":
                        break;
                    case "2":
                        break;
                    case "5":
                        break;
                    case "6":
                        break;
                }

            } else if (Util.isContainExactWord(message, "qwer")) {
                toWifi(true);
            } else if (Util.isContainExactWord(message, "SocketHBModel")) {
                // A SocketHBModel message with the word on calls toWifi(true); with off it only
                // clears the loader.
                if (Util.isContainExactWord(message, "on")) {
                    toWifi(true);
                } else if (Util.isContainExactWord(message, "off")) {
                    showLoad(false);
                }
            } else if (message.equals(String.valueOf(6))) {

                // Message 6 blocks the UI thread for 2.5 seconds before toWifi(false).
                SystemClock.sleep(2500);
                toWifi(false);

            }  else if (message.equals(String.valueOf(-8))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.card_err);
            }else if (message.equals(String.valueOf(-9))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.slow_sdcard);
            }else if (message.equals(String.valueOf(-10))) {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.slow_battery);
            } else if (message.equals(String.valueOf(7))) {

            } else if (message.equals("22")) {//打开录像
                // Message 22 disables capture and size taps, stops player errors from triggering
                // reloads, and hands off to video mode.
                autoRecordStart = true;
                button_capture.setClickable(false);
                button_captureLand.setClickable(false);
                mPhotoSize.setClickable(false);
                changeMode();
            } else if (message.equals("26")){//拍照
                // Message 26 takes a photo through the same debounce as a button tap.
                takePhoto();
            } else if (message.equals("9")){
                // Messages 9 and 10 run onResume again, which repeats the mode switch and stream
                // setup without adding a second player view.
                onResume();
            } else if (message.equals("10")){
                onResume();
            } else {
                switch (message) {
                    case "-1001":
                        break;
                    case "-1002":
                        toWifi(true);

                        break;
                    // Message 8 rebuilds the stream at once and re-reads the device profile on the
                    // executor, after any tasks already queued.
                    case "8":
                        // 重新拉流并重新读取设备参数
                        rushView(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                ProfileItem profileItem = new ProfileItem();
                                profileItem.get_pofile();
                            }
                        });

                        break;
                }
            }
        }
    }


}
