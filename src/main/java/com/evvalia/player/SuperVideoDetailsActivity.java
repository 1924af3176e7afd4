/*
 * Plays one video in a SuperPlayer and, when a local copy of it exists, reads GPS data from the
 * MP4 to draw its track on a Baidu map, with a marker that follows playback. onCreate builds the
 * EventHandler first, then reads the intent extras and starts playback. The player's prepared
 * callback runs a one-time MP4 parse, whose results reach the UI as messages to EventHandler. The
 * converted track lives in a static list that all instances share and that onDestroy clears.
 * Downloads run in DownloadFileFromURL, resume with an HTTP Range request and report into a
 * managed progress dialog; deletes go to local storage or, through NVTKitModel, to the remote
 * source.
 */
package com.evvalia.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.hfk.watermark.process.MP4ExtraParser;
import com.android.TrimmerActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.base.BaseActivity;
import com.tortetec.hfk.LocalFileActivity;
import com.tortetec.hfk.R;
import com.tortetec.hfk.WatermarkActivity;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;
import com.superplayer.library.SuperPlayer;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 播放器使用  SuperPlayer
 */
public class SuperVideoDetailsActivity extends BaseActivity
        implements SuperPlayer.OnNetChangeListener {

    /**
     * Dialog id passed to showDialog by the download task and matched in onCreateDialog.
     */
    public final static int ID_DOWNLOAD_PROGRESS_DIALOG = 0;

    /**
     * All five come from intent extras in initData; url is what gets played, parsed and shared,
     * while name builds the local file paths in lower case.
     */
    private String url, name, type, path, attr;
    /**
     * Created on the first onPrepared only; a non-null value is what stops a replay from parsing
     * again, and onDestroy releases it.
     */
    private MP4ExtraParser mMP4ExtraParser;
    /**
     * True when the lowercased name exists in the movie or processed directory; initLocalFuncBtn
     * adjusts the edit buttons only when this is set.
     */
    private boolean isLocalFile = false;
    private SuperPlayer mVideoPlayer;
    private LinearLayout mFunctionBar;
    private TextView mRePlay;
    private ImageButton mVideoCutBtn;
    private ImageButton mAddWatermarkBtn;
    private ImageButton mDownloadBtn;
    private ImageButton mShareBtn;
    private ImageButton mDeleteBtn;
    private CommonDialog mDownProgressDialog;
    /**
     * Request code for WatermarkActivity; onActivityResult treats it the same as request code 1.
     */
    public static final int VIDEO_WATER_REQUEST_CODE = 2;
    private boolean isLive;
    /**
     * Stays false until the parse-success message has added the moving marker, so the progress
     * loop never moves a marker that does not exist yet.
     */
    private boolean mHasParseGPSInfo;
    private MapView mBaiduMapView;
    private BaiduMap mBaiduMap;
    /**
     * The flat marker that handleMessage moves and rotates once per second to match the playback
     * position.
     */
    private Marker mMovingMark;
    private ImageView mShare;
    private ImageView mDelete;
    private ImageView mDownload;
    /**
     * Extra passed on to LocalFileActivity, but only when it equals "0".
     */
    private String connect;
    private String local;
    private EventHandler mEventHandler;
    private PolylineOptions mPolylineOptions;
    /**
     * Static, so every instance of this activity appends to the same list; onDestroy clears it so
     * that the next video does not draw points left over from the previous one.
     */
    private static List<LatLng> mBaiduLatLngList = new ArrayList<>();
    private CoordinateConverter mLatLngConverter;
    /**
     * Handler codes: 0 carries the parse result in arg1 (1 success, 0 failure), 1 drives the
     * once-per-second marker loop, and 2 carries a layout mode in arg1 (2, 3 or 4).
     */
    private static final int MSG_EXTRA_INFO_PARSE_FINISH = 0;
    private static final int MSG_PLAY_PROGRESS_CHANGED = 1;
    private static final int MSG_EXTRA_INFO_PARSE_NEWDVR = 2;
    /**
     * Static flag copied from the "isProcessed" extra; initMP4Parser and the handler's layout
     * cases read it.
     */
    public static boolean process;
    /**
     * Target file of the current download, deleted when the user cancels or the task fails so that
     * a partial file is not left behind.
     */
    private File cancleFile;
    private DownloadFileFromURL downloadFileFromURL;
    private static final String TAG = SuperVideoDetailsActivity.class.getSimpleName();

    /**
     * The handler is created before anything else because initMP4Parser, called later from the
     * player callback, posts work to it. initData must run before initPlayer, which needs name and
     * url.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_super_video_layout);

        mEventHandler = new EventHandler(this);
        mHasParseGPSInfo = false;
        initViews();
        initData();
        initPlayer();
    }

    @Override
    protected void onResume() {
        // Resets the app-wide flag kept by MyApp, then forwards the lifecycle to the player and
        // the map view, which both need the call.
        super.onResume();
        MyApp.isFinishBackFromCutOrWaterMark = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.onResume();
        }
        mBaiduMapView.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVideoPlayer != null) {
            mVideoPlayer.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPause() {
        // Pauses playback as well as passing the lifecycle on, so the video does not keep running
        // in the background.
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.onPause();
            mVideoPlayer.pause();
        }
        mBaiduMapView.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the player again whenever the window regains focus.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mVideoPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first; the activity closes only when there is no player or
        // the player returns false.
        if (mVideoPlayer == null || !mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("isFinish", false)) {
                        Intent cutIntent = new Intent(SuperVideoDetailsActivity.this, LocalFileActivity.class);

                        if ("0".equals(connect)) {
                            cutIntent.putExtra("connect", "0");
                        }
                        startActivity(cutIntent);
                        finish();
                    }
                }
                break;
            case VIDEO_WATER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("isFinish", false)) {
                        Intent cutIntent = new Intent(SuperVideoDetailsActivity.this, LocalFileActivity.class);
                        if ("0".equals(connect)) {
                            cutIntent.putExtra("connect", "0");
                        }
                        startActivity(cutIntent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler queue stops the self-repeating progress message and any pending
        // parse runnable before the views they use go away.
        super.onDestroy();
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
        if (mVideoPlayer != null) {
            //销毁播放器
            mVideoPlayer.onDestroy();
        }
        mBaiduMapView.onDestroy();
        mPolylineOptions = null;
        // Clears the static track list shared across instances. Without this step, a later video
        // would append its points to this one's.
        mBaiduLatLngList.clear();
        if (mMP4ExtraParser != null) {
            mMP4ExtraParser.release();
            mMP4ExtraParser = null;
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Only looks up views. The download button starts disabled and is enabled once the player
        // reports it is prepared.
        mVideoPlayer = (SuperPlayer) findViewById(R.id.view_super_player);
        mRePlay = (TextView) findViewById(R.id.tv_replay);
        mFunctionBar = (LinearLayout) findViewById(R.id.ll_function_bar);
        mVideoCutBtn = (ImageButton) findViewById(R.id.btn_video_cut);
        mAddWatermarkBtn = (ImageButton) findViewById(R.id.btn_add_watermark);
        mDownloadBtn = (ImageButton) findViewById(R.id.btn_file_download);
        mDownloadBtn.setEnabled(false);
        mShareBtn = (ImageButton) findViewById(R.id.btn_share);
        mDeleteBtn = (ImageButton) findViewById(R.id.btn_file_delete);
        mShare = (ImageView) findViewById(R.id.share);
        mDelete = (ImageView) findViewById(R.id.delete);
        mDownload = (ImageView) findViewById(R.id.download);
        //百度地图
        mBaiduMapView = (MapView) findViewById(R.id.view_baidu_map);
        mBaiduMap = mBaiduMapView.getMap();
        // Turns off rotate gestures so the map keeps one orientation while the marker itself is
        // rotated to show the heading.
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void initData() {
        // Reads every extra without null checks on the Bundle or on name. The local-copy test
        // lowercases name in the same way downloadFile and the download task do when they build
        // paths.
        isLive = getIntent().getBooleanExtra("isLive", false);
        connect = getIntent().getStringExtra("connect");
        Bundle data = getIntent().getExtras();
        attr = data.getString("attr");
        name = data.getString("name");
        local = data.getString("local");
        url = data.getString("url");
        path = data.getString("path");
        type = data.getString("type");
        process = data.getBoolean("isProcessed", false);

        File file = new File(Util.local_movie_path + "/" + name.toLowerCase());
        File fileProcess = new File(Util.local_movie_processed_path + "/" + name.toLowerCase());

        if (file.exists() || fileProcess.exists()) {
            isLocalFile = true;
        }
        Log.e(TAG, "url = " + url + ", name = " + name + " isLocalFile = " + isLocalFile);
    }

    //根据本地文件是否存在更新按钮状态，
    //本地文件存在时解析MP4附加信息
    private void initMP4Parser() {
        // Watermark is disabled first; only a successful parse whose parser reports isStatusV
        // enables it again, in the parse-finish handler case.
        mAddWatermarkBtn.setClickable(false);//禁用水印
        DrawableCompat.setTint(mAddWatermarkBtn.getDrawable(), 0xFFCCCCCC);

        File file = new File(Util.local_movie_path + "/" + name.toLowerCase());
        File fileProcess = new File(Util.local_movie_processed_path + "/" + name.toLowerCase());

        if (file.exists() || fileProcess.exists()) {
            // The parser is given url, the same source the player uses, not the local file path
            // that was just checked.
            initMP4ExtraInfoParser(url);

            mVideoCutBtn.setClickable(false);
            DrawableCompat.setTint(mVideoCutBtn.getDrawable(), 0xFFCCCCCC);
            mDownloadBtn.setClickable(false);
            DrawableCompat.setTint(mDownloadBtn.getDrawable(), 0xFFCCCCCC);
            mShareBtn.setClickable(true);
            DrawableCompat.setTint(mShareBtn.getDrawable(), 0xFFFFFFFF);
            // For processed videos the arg1 4 layout goes into the queue behind the parse runnable
            // posted just above, but ahead of the two messages that runnable sends when it runs.
            if (process) {
                Message message = mEventHandler.obtainMessage(MSG_EXTRA_INFO_PARSE_NEWDVR);
                message.arg1 = 4;
                mEventHandler.sendMessage(message);
            }
        } else {
            // No local copy: download is offered, cut and share are off, and the replay and delete
            // controls are shown.
            mVideoCutBtn.setClickable(false);
            DrawableCompat.setTint(mVideoCutBtn.getDrawable(), 0xFFCCCCCC);
            mDownloadBtn.setClickable(true);
            DrawableCompat.setTint(mDownloadBtn.getDrawable(), 0xFFFFFFFF);
            mShareBtn.setClickable(false);
            DrawableCompat.setTint(mShareBtn.getDrawable(), 0xFFCCCCCC);
            mRePlay.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.VISIBLE);
            // Files of type "local" show the share icon. Other types show share only when the
            // movie file exists and show download otherwise.
            if ("local".equals(type)) {
                mShare.setVisibility(View.VISIBLE);
            } else {
                if (file.exists()) {
                    mShare.setVisibility(View.VISIBLE);
                } else {
                    mDownload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 初始化本地文件相关按钮
     */
    private void initLocalFuncBtn() {
        // Called on every player info callback, so the buttons follow the latest duration the
        // player reports. A duration of -1 is treated as a file with no video.
        int videoDuration = mVideoPlayer.getDuration();
        Log.e(TAG, "LHP videoDuration: " + videoDuration);
        if (isLocalFile) {//本地文件没视频时不能编辑
            if (videoDuration == -1) {
                mVideoCutBtn.setClickable(false);
                DrawableCompat.setTint(mVideoCutBtn.getDrawable(), 0xFFCCCCCC);
                mAddWatermarkBtn.setClickable(false);
                DrawableCompat.setTint(mAddWatermarkBtn.getDrawable(), 0xFFCCCCCC);
                mShareBtn.setClickable(false);
                DrawableCompat.setTint(mShareBtn.getDrawable(), 0xFFCCCCCC);
            } else {    //本地文件有视频时
                Log.e(TAG, "initLocalFuncBtn videoDuration : " + videoDuration);
                // Duration is in milliseconds: 5100 keeps cut disabled, while 5101 enables it.
                if (videoDuration <= 5100) {
                    //视频时长不超过5.1s时不能裁剪
                    mVideoCutBtn.setClickable(false);
                    DrawableCompat.setTint(mVideoCutBtn.getDrawable(), 0xFFCCCCCC);
                } else {
                    mVideoCutBtn.setClickable(true);
                    DrawableCompat.setTint(mVideoCutBtn.getDrawable(), 0xFFFFFFFF);
                }
                mShareBtn.setClickable(true);
                DrawableCompat.setTint(mShareBtn.getDrawable(), 0xFFFFFFFF);
            }
        }
    }

    /**
     * MP4文件信息解析器初始化，通过Handler执行解析
     */
    private void initMP4ExtraInfoParser(final String url) {
        // The handler was created in onCreate, so the parse runs on that thread's looper after the
        // current work finishes, not on a background thread.
        mMP4ExtraParser = new MP4ExtraParser();
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean prepared = mMP4ExtraParser.prepare(url);
                Message message = mEventHandler.obtainMessage(MSG_EXTRA_INFO_PARSE_FINISH);
                if (prepared) {
                    message.arg1 = 1;
                    mLatLngConverter = new CoordinateConverter();
                    mPolylineOptions = new PolylineOptions().width(6).color(0xFF00FF00);
                    List<Double> latList = mMP4ExtraParser.getLatList();
                    List<Double> lngList = mMP4ExtraParser.getLngList();
                    // Latitude and longitude are read as matching lists by index, and latList sets
                    // the loop length.
                    int listSize = latList.size();
                    LatLng sourceLatLng;    //获取到原始坐标系的经纬度坐标
                    LatLng baiduLatLng;     //转换到百度坐标系后的经纬度坐标
                    for (int i = 0; i < listSize; i++) {
                        // A fix is dropped when either coordinate lies within 2 degrees of zero.
                        // For example, (0.0, 116.3) is skipped and (39.9, 116.3) is kept, so list
                        // indexes afterwards count only the kept fixes.
                        if (!(Math.abs(latList.get(i)) <= 2 || Math.abs(lngList.get(i)) <= 2)) {
                            sourceLatLng = new LatLng(latList.get(i), lngList.get(i));
                            mLatLngConverter.coord(sourceLatLng);   //设置源坐标
                            baiduLatLng = mLatLngConverter.convert();   //执行转换并返回经纬度坐标
                            mBaiduLatLngList.add(baiduLatLng);  //添加到坐标点集合中
                        }
                    }
                    // The polyline gets points only when there are three or more; the handler
                    // repeats the same test before adding the overlay.
                    if (mBaiduLatLngList.size() > 2) {
                        mPolylineOptions.points(mBaiduLatLngList);
                    } else {
                        Log.e(TAG, "BaiDuMapTip : points count can not less than 2 !!!");
                    }
                } else {
                    message.arg1 = 0;
                }
                // The parse result goes out first and the arg1 2 layout message second, on success
                // or failure alike. On failure, case 0 has already set the parser's status to
                // false by the time case 2 reads it to hide the map.
                mEventHandler.sendMessage(message);
                Message processMessage = mEventHandler.obtainMessage(MSG_EXTRA_INFO_PARSE_NEWDVR);
                processMessage.arg1 = 2;
                mEventHandler.sendMessage(processMessage);
            }
        });
    }

    private void initPlayer() {
        // Live mode is set before the listeners and play, so it applies to this playback.
        if (isLive) {
            mVideoPlayer.setLive(true);
        }
        // The builder chain registers this activity for network changes, runs the parse on
        // prepare, and refreshes the edit buttons on each info event. The complete and error
        // callbacks are empty.
        mVideoPlayer.setNetChangeListener(true)//设置监听手机网络状态
                .setOnNetChangeListener(this)  //实现网络变化监听
                //播放准备就绪监听
                .onPrepared(new SuperPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        mDownloadBtn.setEnabled(true);
                        // A replay prepares again; the file is parsed only once.
                        if (mMP4ExtraParser == null) initMP4Parser();
                    }
                })
                //播放完成监听
                .onComplete(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                //播放信息监听
                .onInfo(new SuperPlayer.OnInfoListener() {
                    @Override
                    public void onInfo(int what, int extra) {
                        initLocalFuncBtn();
                    }
                })
                //监听播放失败状态的回调
                .onError(new SuperPlayer.OnErrorListener() {
                    @Override
                    public void onError(int what, int extra) {
                    }
                })
                .setTitle(name)
                .play(url, true);
        // Sets the player size from its measured height at this point in onCreate.
        mVideoPlayer.setScaleType("fitXY");
        //设置播放器宽高
        mVideoPlayer.setPlayerWH(0, mVideoPlayer.getMeasuredHeight());
    }


    private void initFunctionBar() {
        // Reads the "cutAndWater" preference, which the handler's arg1 2 case sets to true after a
        // parse attempt, to choose between the function bar and the replay control.
        SharedPreferences activitySettings = getSharedPreferences("setDate", Context.MODE_PRIVATE);
        Boolean bToSetting = activitySettings.getBoolean("cutAndWater", false);
        if (bToSetting) {
            mFunctionBar.setVisibility(View.VISIBLE);
        } else {
            mRePlay.setVisibility(View.VISIBLE);
        }
    }

    private void downloadFile() {
        //下载前暂停播放
        if (mVideoPlayer != null) {
            // Pauses playback before the dialog comes up, then stops if the name would resolve to
            // a path outside the movie directory.
            mVideoPlayer.pause();
        }
        File file = new File(Util.local_movie_path + "/" + name.toLowerCase());
        if (!isInsideDir(Util.local_movie_path, file)) {
            Log.e(TAG, "invalid file name: " + name);
            return;
        }
        // Remembered so the cancel button and the failure path can delete the partial file. The
        // task starts only when no file exists yet and gets url and name as its two arguments.
        cancleFile = new File(Util.local_movie_path + "/" + name.toLowerCase());
        if (!file.exists()) {
            downloadFileFromURL = new DownloadFileFromURL();
            downloadFileFromURL.execute(url,name);
        }
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            // Both sides are made canonical, and a trailing separator is added to the base, so a
            // sibling directory with the same prefix does not pass. With base "/sdcard/movie/",
            // "/sdcard/movie_old/a.mp4" and "../x" names both fail. An IOException counts as
            // outside.
            String base = new File(dir + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void deleteFile() {
        // Nothing is deleted until the user confirms in this dialog; cancel only dismisses it.
        CustomDialogHint.Builder mBuilder = new CustomDialogHint.Builder(this);
        mBuilder.setMessage(R.string.delete_message);//设置提示消息
        mBuilder.setTitle(R.string.delete_title);
        //删除文件
        mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // For local files, the preference entry keyed by the lowercased file name is
                // blanked and the file is deleted. A media-scanner broadcast lets other apps see
                // the removal, and the event tells subscribers a delete happened before the screen
                // closes.
                if ("local".equals(type)) {
                    File file = new File(url);
                    Util.localEditor.putString(file.getName().toLowerCase(),"");
                    Util.localEditor.commit();
                    file.delete();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    EventBus.getDefault().post("detailActivityDelete");
                    finish();
                } else {
                    //加锁视频不能删除
                    if (!"33".equals(attr)) {
                        mVideoPlayer.onDestroy();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String enurl;
                                try {
                                    // The device path is URL-encoded as ISO-8859-1 before it goes
                                    // to NVTKitModel.delFileFromUrl. Only the reply is logged, and
                                    // the activity finishes without waiting for it.
                                    enurl = URLEncoder.encode(path, "ISO-8859-1");
                                    String ack = NVTKitModel.delFileFromUrl(enurl);
                                    Log.e("path------", path + "  enurl---" + enurl + ",ack=" + ack);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        EventBus.getDefault().post("detailActivityDelete");
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.choose_lock, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mBuilder.create().show();
    }

    /**
     * 功能按钮点击事件
     *
     * @param view button view object
     */
    public void onBtnClick(View view) {
        // Dispatches by view id. The function-bar buttons and the matching icons share the share,
        // download and delete branches.
        switch (view.getId()) {
            case R.id.btn_video_cut:
                mVideoPlayer.pause();
                TrimmerActivity.go(this, url);
                break;
            case R.id.btn_add_watermark:
                Intent waterIntent = new Intent(this, WatermarkActivity.class);
                waterIntent.putExtra("url", url);
                waterIntent.putExtra("name", name);
                startActivityForResult(waterIntent, VIDEO_WATER_REQUEST_CODE);
                break;
            case R.id.btn_share:
            case R.id.share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                Uri imageUri = Uri.parse("file://" + url);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, getString(R.string.local_share_video)));
                break;
            case R.id.btn_file_download:
            case R.id.download:
                downloadFile();
                break;
            case R.id.btn_file_delete:
            case R.id.delete:
                deleteFile();
                break;
            case R.id.tv_replay:
                if (mVideoPlayer != null) {
                    // Replays url. Because the parser already exists, onPrepared does not parse
                    // again, so the marker is moved back to the first track point here.
                    mVideoPlayer.play(url);
                }
                if (mBaiduLatLngList != null && !mBaiduLatLngList.isEmpty()) {
                    // Waits 1000 ms before moving the marker and centring the map on the first
                    // point. In the meantime the progress loop may already have placed it from the
                    // new playback position.
                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMovingMark.setPosition(mBaiduLatLngList.get(0));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mBaiduLatLngList.get(0)));
                        }
                    }, 1000);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialog: the activity builds it on the first showDialog for this id and reuses it
        // afterwards. That is why onPreExecute resets the progress to 0 each time.
        switch (id) {
            case ID_DOWNLOAD_PROGRESS_DIALOG:
                mDownProgressDialog = new CommonDialog(this);
                mDownProgressDialog.setMessage(name);
                mDownProgressDialog.setTitle(R.string.dowload_title);
                // Cannot be dismissed with back. The range 0 to 100 matches the percentage strings
                // the download task publishes.
                mDownProgressDialog.setCancelable(false);
                mDownProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDownProgressDialog.setMax(100);

                mDownProgressDialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        // Cancel interrupts the task, deletes the partial target file and closes
                        // the dialog.
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        mDownProgressDialog.dismiss();
                    }
                });

                mDownProgressDialog.show();
                return mDownProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so queued messages do not
     * keep a finished activity in memory. Every case reads fields through mWeakRef.get().
     */
    private static class EventHandler extends Handler {
        private WeakReference<SuperVideoDetailsActivity> mWeakRef;

        public EventHandler(SuperVideoDetailsActivity instance) {
            mWeakRef = new WeakReference<SuperVideoDetailsActivity>(instance);
        }

        /**
         * Heading from a track point to the next one. The last index has no successor and gets 0.
         */
        private double getAngle(int startIndex) {
            double rotateAngle = 0;
            // The converted points, which the polyline gets only when there are more than two.
            if (startIndex + 1 >= mBaiduLatLngList.size()) {
                return rotateAngle;
            }
            LatLng startPoint = mBaiduLatLngList.get(startIndex);
            LatLng endPoint = mBaiduLatLngList.get(startIndex + 1);
            rotateAngle = getAngle(startPoint, endPoint);
            return rotateAngle;
        }

        /**
         * The slope is latitude change over longitude change. Equal longitudes give 0 when heading
         * north and 180 otherwise. In all other cases the result is atan(slope) in degrees, minus
         * 90, plus 180 when (dlat × slope) is negative. Example: from (0,0) to (1,1), slope 1
         * gives 45 − 90 = −45, and the caller then rotates the marker to 90 + (−45) = 45.
         */
        private double getAngle(LatLng fromPoint, LatLng toPoint) {
            double slope = getSlope(fromPoint, toPoint);
            if (slope == Double.MAX_VALUE) {
                if (toPoint.latitude > fromPoint.latitude) {
                    return 0;
                } else {
                    return 180;
                }
            }

            double deltAngle = 0;
            if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
                deltAngle = 180;
            }

            double radio = Math.atan(slope);
            double angle = 180 * (radio / Math.PI) + deltAngle - 90;
            return angle;
        }

        private double getSlope(LatLng fromPoint, LatLng toPoint) {
            // Same longitude would divide by zero, so Double.MAX_VALUE marks it for the caller.
            if (toPoint.longitude == fromPoint.longitude) {
                return Double.MAX_VALUE;
            }

            double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
            return slope;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_PROGRESS_CHANGED:
                    // Assumes one track point per second of video: 7500 ms gives index 7. With 5
                    // points, an index of 7 is clamped to 4, the last point.
                    int currentPosition = mWeakRef.get().mVideoPlayer.getCurrentPosition();
                    if (mWeakRef.get().mHasParseGPSInfo) {
                        int listSize = mWeakRef.get().mBaiduLatLngList.size();
                        int index = currentPosition / 1000;//1s
                        index = index >= listSize ? (listSize - 1) : index;

                        LatLng point = mWeakRef.get().mBaiduLatLngList.get(index);
                        double rotateAngle = getAngle(index);
                        mWeakRef.get().mMovingMark.setPosition(point);
                        mWeakRef.get().mMovingMark.setRotate(90 + (float) rotateAngle);
                        mWeakRef.get().mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                    }
                    // Re-sends itself every 1000 ms for as long as the handler lives. It starts
                    // only from the parse-success case and stops when onDestroy clears the queue.
                    sendMessageDelayed(obtainMessage(MSG_PLAY_PROGRESS_CHANGED), 1000);
                    break;
                case MSG_EXTRA_INFO_PARSE_FINISH:
                    switch (msg.arg1) {
                        case 1://extra info parse successful
                            Log.e(TAG, "mp4 extra info parse successful!");
                            // Runs only when at least one point survived filtering. The loop
                            // message sent first is handled after this method returns, by which
                            // time the marker and mHasParseGPSInfo are set.
                            if (mBaiduLatLngList.size() > 0) {
                                sendMessage(obtainMessage(MSG_PLAY_PROGRESS_CHANGED));
                                mWeakRef.get().mBaiduMapView.setVisibility(View.VISIBLE);
                                //设置地图中心为起始点
                                LatLng baiduSrcLatLng = mWeakRef.get().mBaiduLatLngList.get(0);
                                // Start and end pins use the first and last converted points; the
                                // map opens centred on the start at zoom 18.
                                LatLng baiduDestLatLng = mWeakRef.get().mBaiduLatLngList.get(mWeakRef.get().mBaiduLatLngList.size() - 1);
                                //设置地图为普通地图
                                mWeakRef.get().mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                //设置地图中心和缩放级别
                                MapStatus.Builder builder = new MapStatus.Builder();
                                builder.target(baiduSrcLatLng).zoom(18.0f);
                                mWeakRef.get().mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                                if (mBaiduLatLngList.size() > 2) {
                                    mWeakRef.get().mBaiduMap.addOverlay(mWeakRef.get().mPolylineOptions);
                                } else {
                                    Log.e(TAG, "BaiDuMapTip : when you add polyline, you must at least supply 2 points!!!");
                                }
                                BitmapDescriptor seventyRedIcon = BitmapDescriptorFactory
                                        .fromResource(R.drawable.pin_red);

                                BitmapDescriptor movingMIcon = BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_moto);
                                //设置百度地图图标，并将图标添加到地图
                                OverlayOptions startOption = new MarkerOptions().position(baiduSrcLatLng).icon(seventyRedIcon);
                                OverlayOptions endOption = new MarkerOptions().position(baiduDestLatLng).icon(seventyRedIcon);
                                // The moving marker is flat and centred on its position, so
                                // rotation turns it in place. It starts at the end point until the
                                // progress loop moves it.
                                OverlayOptions movingOption = new MarkerOptions().flat(true)
                                        .anchor(0.5f, 0.5f)
                                        .position(baiduDestLatLng)
                                        .icon(movingMIcon);    //设置移动的图标
                                mWeakRef.get().mBaiduMap.addOverlay(startOption);
                                mWeakRef.get().mBaiduMap.addOverlay(endOption);
                                mWeakRef.get().mMovingMark = (Marker) mWeakRef.get().mBaiduMap.addOverlay(movingOption);
                                mWeakRef.get().mHasParseGPSInfo = true;
                                // Watermark is enabled only when the parser's status flag is true;
                                // without that flag it stays disabled, as initMP4Parser left it.
                                if (mWeakRef.get().mMP4ExtraParser.isStatusV()) {
                                    mWeakRef.get().mAddWatermarkBtn.setClickable(true);
                                    DrawableCompat.setTint(mWeakRef.get().mAddWatermarkBtn.getDrawable(), 0xFFFFFFFF);
                                } else {
                                    mWeakRef.get().mAddWatermarkBtn.setClickable(false);
                                    DrawableCompat.setTint(mWeakRef.get().mAddWatermarkBtn.getDrawable(), 0xFFCCCCCC);
                                }
                            }
                            break;
                        case 0://extra info parse failed
                            mWeakRef.get().mAddWatermarkBtn.setClickable(false);
                            DrawableCompat.setTint(mWeakRef.get().mAddWatermarkBtn.getDrawable(), 0xFFCCCCCC);
                            // Clearing the status makes the arg1 2 case that follows hide the map.
                            mWeakRef.get().mMP4ExtraParser.setStatusV(false);
                            Log.e(TAG, "mp4 extra info parse failed!");
                            break;
                    }
                    break;
                case MSG_EXTRA_INFO_PARSE_NEWDVR:
                    switch (msg.arg1) {
                        case 3:
                            // Layout case 3 does nothing for processed videos. Otherwise it hides
                            // the function bar and map and shows replay and delete, plus share or
                            // download depending on type and whether the movie file exists.
                            if (!process) {
                                mWeakRef.get().mFunctionBar.setVisibility(View.GONE);
                                mWeakRef.get().mBaiduMapView.setVisibility(View.GONE);
                                mWeakRef.get().mRePlay.setVisibility(View.VISIBLE);
                                mWeakRef.get().mDelete.setVisibility(View.VISIBLE);
                                if ("local".equals(mWeakRef.get().type)) {
                                    mWeakRef.get().mShare.setVisibility(View.VISIBLE);
                                } else {
                                    File file = new File(Util.local_movie_path + "/" + mWeakRef.get().name.toLowerCase());
                                    if (file.exists()) {
                                        mWeakRef.get().mShare.setVisibility(View.VISIBLE);
                                    } else {
                                        mWeakRef.get().mDownload.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Sent after every parse attempt. It records "cutAndWater" as true,
                            // shows the function bar, and shows the map only when the parser's
                            // status is true.
                            SharedPreferences activitySettings = MyApp.getApp().getSharedPreferences("setDate", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = activitySettings.edit();
                            editor.putBoolean("cutAndWater", true);
                            editor.apply();
                            mWeakRef.get().mFunctionBar.setVisibility(View.VISIBLE);
                            if (mWeakRef.get().mMP4ExtraParser.isStatusV()) {
                                mWeakRef.get().mBaiduMapView.setVisibility(View.VISIBLE);
                            } else {
                                mWeakRef.get().mBaiduMapView.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            // Sent by initMP4Parser for processed local videos: shows the function
                            // bar and hides the replay control.
                            mWeakRef.get().mFunctionBar.setVisibility(View.VISIBLE);
                            mWeakRef.get().mRePlay.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * 下载文件到本地目录
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Inner class, so it can show the activity's dialog, toast and finish. fileName is the
         * second execute argument.
         */
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog must exist before setProgress, and showDialog creates it synchronously
            // through onCreateDialog.
            showDialog(ID_DOWNLOAD_PROGRESS_DIALOG);
            mDownProgressDialog.setProgress(0);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count,lastProgress=0;
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection;
            try {
                // download the file
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                connection = url.openConnection();
                String filepath;
                String dirPath;
                // 获取文件的路径
                if (Util.isContainExactWord(fileName, "JPG")) {
                    dirPath = Util.local_photo_path;
                    filepath = Util.local_photo_path + "/" + fileName;
                } else {
                    dirPath = Util.local_movie_path;
                    filepath = Util.local_movie_path + "/" + fileName.toLowerCase();
                }
                File localFile = new File(filepath);
                // The same containment check as downloadFile. Failing it throws into the catch
                // block, which returns the error text so onPostExecute removes the file.
                if (!isInsideDir(dirPath, localFile)) {
                    throw new IOException("invalid file name: " + fileName);
                }
                // Resumes from the current local length: the stream appends, and the Range header
                // asks the server to start at that offset. An empty or missing file gives offset 0
                // and a full download.
                long offset = localFile.length();
                //创建输出流，用于输出到本地
                output = new FileOutputStream(filepath, true);
                // 设置RANGE，值为文件长度，本地文件有多大，就相对于读取网络文件的相应的偏移
                // 这个最重要，实现断点续传的功能，字节请求，断点的起始位置
                connection.setRequestProperty("Range", "bytes=" + offset + "-");

                // connect
                connection.connect();
                // Progress counts the resumed offset in total, so the percentage is taken against
                // the content length the connection reports. Example: offset 0, length 2000, after
                // the first 1024 bytes it publishes 51.
                int lenghtOfFile = connection.getContentLength();
                // 获得上面连接的文件的输入流
                input = new BufferedInputStream(connection.getInputStream());
                // 每次读1Kb
                byte data[] = new byte[1024];
                count = 0;
                long total = 0 + offset;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // 更新进度
                    publishProgress(""+(int) ((total * 100) / lenghtOfFile));
                    // 写入文件
                    output.write(data, 0, count);
                    // 进度增加时打印日志
                    int intProgress = (int) ((total * 100) / (localFile.length() + lenghtOfFile));
                    // Only logs when the rounded percentage rises, so the log gets one line per
                    // step instead of one per 1 KB read.
                    if (lastProgress < intProgress) {
                        lastProgress = (int) ((total * 100) / (lenghtOfFile + localFile.length()));
                        Log.e("progress", lastProgress + "");
                    }

                }
                //把数据全部写到目的地中
                output.flush();
            } catch (Exception e) {
                // A failure is handed to onPostExecute as the error text, which reports it and
                // removes the partial file.
                Log.e("Error: ", e.getMessage());
                return e.toString();
            } finally {
                // Both streams are closed in separate try blocks, so a failure closing one still
                // lets the other close.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close out");
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close input");
                }
            }
            // Null signals success to onPostExecute; any non-null value is the error text.
            return null;
        }

        /**
         * 更新进度条
         */
        @Override
        protected void onProgressUpdate(String... values) {
            // Values are the integer strings built in doInBackground, and the dialog's maximum is
            // 100.
            mDownProgressDialog.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * 下载完成后弹出提示框，并更新相关界面信息
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // On failure it closes the dialog, deletes the movie-path target remembered in
            // downloadFile and shows the error toast.
            if (file_url != null) {
                mDownProgressDialog.dismiss();
                cancleFile.delete();
                Toast.makeText(getApplicationContext(), R.string.muti_dowload_excepyion, Toast.LENGTH_SHORT).show();
                return;
            }
            // On success it notifies subscribers with "success", closes the screen, and asks the
            // media scanner to index the movie-directory copy.
            Toast.makeText(getApplicationContext(), R.string.toast_download_success, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("success");
            finish();
            File file = new File(Util.local_movie_path + "/" + name.toLowerCase());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }

    /**
     * 手机网络断开连接
     */
    @Override
    public void onDisConnect() {
        // Network callbacks from SuperPlayer: loss of connection and no network each show a toast.
        Toast.makeText(this,R.string.toast_net_close,Toast.LENGTH_SHORT).show();
    }

    /**
     * 无网络
     */
    @Override
    public void onNoAvailable() {
        Toast.makeText(this,R.string.toast_no_net,Toast.LENGTH_SHORT).show();
    }

    /**
     * Switching to Wi-Fi or mobile data needs no action here.
     */
    @Override
    public void onWifi() {
    }

    @Override
    public void onMobile() {
    }

}
