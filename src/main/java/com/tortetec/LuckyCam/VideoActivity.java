/*
 * Plays one recorded video in an XVideoView, either from a local path or from a camera-side URL,
 * and offers replay, delete, download, share, trim and watermark actions around it. onCreate runs
 * initView and then initData, which reads the intent extras and starts asynchronous preparation in
 * initPlayer; for local MP4 files it also asks the presenter to parse extra info, and the
 * presenter answers through onParseFinsh. onParseFinsh enables the function bar and, when a GPS
 * track exists, draws it on the map; the presenter's move looper then pulls getVideoPosition and
 * pushes onLatLngPosition to move the vehicle marker. Player play, stop, completion and error
 * events start or stop that looper. Downloads run in the DownloadFileFromURL task, which shares
 * the progress dialog, mCancelFile and the pause-holding flag with the click handler and the
 * dialog's cancel button.
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.corebase.share.XShare;
import com.pelveren.map.XMap;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.base.BaseActivity;
import com.tortetec.contract.IVideoContract;
import com.tortetec.map.BasicMapFragment;
import com.tortetec.presenter.VideoPresenter;
import com.tortetec.util.MultiLanguageUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

public class VideoActivity extends BaseActivity<IVideoContract.IView, VideoPresenter> implements IVideoContract.IView, View.OnClickListener {
    public final static int MSG_EXTRA_INFO_PARSE_FINISH = 0;
    public final static int MSG_EXTRA_INFO_PARSE_DRAW_POLYLINE = 1;
    /**
     * Dialog id passed to showDialog; onCreateDialog builds the download progress dialog for this
     * id and returns null for any other.
     */
    public final static int progress_bar_type = 0;
    private static final String TAG = "VideoActivity";
    private TextView tvReplay;
    private ImageView ivDow;
    private ImageView ivShare;
    private ImageView ivDelete;
    private XVideoView mPlayer;
    /**
     * Taken from the "url" extra; it is the player's data source, the local file deleted on
     * confirm, and also the address the download task reads from.
     */
    private String mLocalFileUrl;
    /**
     * Taken from the "path" extra; URL-encoded and sent to NVTKitModel.delFileFromUrl when
     * deleting a camera-side file.
     */
    private String mOnlineFileUrl;
    private String mFileType;
    private String mFileName;
    /**
     * An attribute value of "33" makes the delete dialog refuse with the file_attr toast instead
     * of deleting the camera-side file.
     */
    private String mFileAttr;
    /**
     * Raw byte count parsed from the "size" extra; compared with free internal storage and with
     * 2147483647 before a download starts.
     */
    private long mFileSize;
    private long mCurrentPosition;// 当前视频播放位置
    /**
     * Starts as the raw "size" extra and is then replaced by its Formatter text; the download
     * button rejects "0 M" and "0 B", and onPostExecute compares the downloaded file's formatted
     * size with it.
     */
    private String mVideoSize;
    /**
     * True only when the "type" extra equals "local"; decides between parsing extra info and
     * hiding the function bar, and which header icons show.
     */
    private boolean mLocalFile;
    private boolean mOnlineFile;
    private CommonDialog dialog;
    private ToastComon toastComon;
    private DownloadFileFromURL mDownloadFileFormURL;
    private File mCancelFile;// 用于下载出意外时，删除未下载完的文件
    /**
     * Set by the error listener; it blocks sharing while the player is not playing and keeps the
     * cut button disabled.
     */
    private boolean mBadFile = false;
    /**
     * Passed to the extra-info parser and to Util.getSourcePath to build the share path.
     */
    private int mSourceType = 0;
    private View mMapContainer = null;
    private LinearLayout mFunctionBar;
    private ImageButton mVideoCutBtn;
    private ImageButton mAddWatermarkBtn;
    private ImageButton mDownloadBtn;
    private ImageButton mShareBtn;
    private ImageButton mDeleteBtn;
    /**
     * Last accepted tap on the map button; a second tap within 1000 ms only shows the
     * quick-operation toast.
     */
    private long lastTimeMillis = System.currentTimeMillis();
    /**
     * Last accepted download tap; starting at 0 lets the first tap through, later taps need more
     * than 4000 ms between them.
     */
    private long lastTimeMillis2 = 0;
    /**
     * True while doInBackground runs; onResume skips auto-play during that time.
     */
    private boolean mDownload = false;
    /**
     * 0 when the UI language is Simplified Chinese, otherwise 1; isGoogleMap reports true only for
     * 1.
     */
    int mMapType = 0;

    @Override
    protected VideoPresenter createPresenter() {
        return new VideoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // The map library is initialized before the layout holding the bmapView container is
        // inflated.
        XMap.initialize(getApplicationContext());
        setContentView(R.layout.activity_video);
        toastComon = ToastComon.createToastConfig();
        // initView must come first because initData prepares mPlayer and may call useFunctionBar,
        // both of which use the views looked up here.
        initView();
        initData();
    }

    private void initView() {
        mPlayer = (XVideoView) findViewById(R.id.view_x_player);
        ivDelete = (ImageView) findViewById(R.id.movie_delete);
        ivShare = (ImageView) findViewById(R.id.movie_share);
        ivDow = (ImageView) findViewById(R.id.movie_dow);
        tvReplay = (TextView) findViewById(R.id.tv_replay);
        mFunctionBar = findViewById(R.id.ll_function_bar);
        mVideoCutBtn = findViewById(R.id.btn_video_cut);
        mAddWatermarkBtn = findViewById(R.id.btn_add_watermark);
        mDownloadBtn = findViewById(R.id.btn_file_download);
        mShareBtn = findViewById(R.id.btn_share);
        mDeleteBtn = findViewById(R.id.btn_file_delete);
        // Trim, watermark and share start grey and unclickable, and the header icons start
        // disabled; they are enabled by the prepared or error callbacks and by onParseFinsh.
        setFunctionBarViewStatus(mVideoCutBtn, false);
        setFunctionBarViewStatus(mAddWatermarkBtn, false);
        setFunctionBarViewStatus(mShareBtn, false);
        ivDow.setEnabled(false);
        ivShare.setEnabled(false);
        ivDelete.setEnabled(false);
        tvReplay.setOnClickListener(this);
        ivDow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        mVideoCutBtn.setOnClickListener(this);
        mAddWatermarkBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    private void initData() {
        mMapContainer = findViewById(R.id.bmapView);

        if (MultiLanguageUtil.getInstance().isSimplifiedChinese()) {
            mMapType = 0;
        } else {
            mMapType = 1;
        }
        mPresenter.init();
        Intent serviceIntent = getIntent();
        // -1 means no position to resume; onPrepared seeks only when a real position came in, for
        // example one handed back with the "currentPosition" extra.
        mCurrentPosition = getIntent().getLongExtra("currentPosition", -1);
        Bundle bundle = serviceIntent.getExtras();
        if (bundle != null) {
            mOnlineFile = bundle.getBoolean("isLive");
            mFileName = bundle.getString("name");
            mLocalFileUrl = bundle.getString("url");
            mOnlineFileUrl = bundle.getString("path");
            mFileAttr = bundle.getString("attr");
            mFileType = bundle.getString("type");
            mVideoSize = bundle.getString("size");
            mSourceType = bundle.getInt("sourceType");
        }
        if ("local".equals(mFileType)) {
            mLocalFile = true;
        } else {
            mLocalFile = false;
        }
        // For example a "size" extra of "52428800" gives mFileSize 52428800 and a display text in
        // MB; a non-numeric value makes Long.parseLong throw.
        if (!TextUtils.isEmpty(mVideoSize)) {
            mFileSize = Long.parseLong(mVideoSize);
            mVideoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(mVideoSize));
        }
        initPlayer();

        if (mLocalFile) {
            // Extra-info parsing is requested only for local files whose name contains "MP4" or
            // whose URL ends in ".mp4"; other local files keep the function bar in its initial
            // state.
            if (mFileName.contains("MP4") || mLocalFileUrl.endsWith(".mp4")) {//如果不是MP4，解析功能默认不支持
                mPresenter.initMP4ExtraInfoParser(mLocalFileUrl, mSourceType);
            }
        } else {
            // Non-local files never get parsed, so the function bar is hidden right away and the
            // header icons take its place.
            useFunctionBar(false);
        }

    }


    /**
     * Video dimensions come from the player, so this is meaningful once the source has been
     * prepared; local files are never treated as high resolution.
     */
    private boolean isONlineHighResolutionVideo() {
        return !mLocalFile && mPlayer.getVideoWidth() >= 3840 && mPlayer.getVideoHeight() >= 2160;
    }

    private void initPlayer() {
        mPlayer.init(false, false);
        mPlayer.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IXMediaPlayer player) {
                // Non-local 4K video is not played: a notice is shown, the play button and seek
                // bar are disabled, the player is reset and the presenter closes the activity
                // after 3000 ms.
                if (isONlineHighResolutionVideo()) {
                    findViewById(R.id.tv_super_player_complete).setVisibility(View.VISIBLE);
                    tvReplay.setVisibility(View.GONE);
                    findViewById(R.id.video_ctrl_play).setClickable(false);
                    findViewById(R.id.video_ctrl_progress).setEnabled(false);
                    mPlayer.reset();
                    mPresenter.delyRunOnUi(() -> finish(), 3000);
                } else {
                    if (mCurrentPosition != -1) {
                        mPlayer.seekTo(mCurrentPosition);
                    }
                    // The header icons are enabled only now that the source is known to play.
                    findViewById(R.id.movie_share).setEnabled(true);
                    findViewById(R.id.movie_dow).setEnabled(true);
                    findViewById(R.id.movie_delete).setEnabled(true);
                }
            }
        });

        mPlayer.setOnErrorListener(new IXMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IXMediaPlayer player, int extra, int extra1) {
                // The icons are still enabled on failure so a broken file can be deleted,
                // downloaded or shared; mBadFile records the failure for share and trim.
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);
                mBadFile = true;
                acquirePresenter(VideoPresenter::stopMoveLooper);
                return false;
            }
        });

        // The presenter's move looper runs only while the video plays, so the map marker stops
        // with completion, stop or error.
        mPlayer.setOnCompletionListener(player -> acquirePresenter(VideoPresenter::stopMoveLooper));

        mPlayer.setOnPlayListener(() -> {
            acquirePresenter(VideoPresenter::moveLooper);
        });
        mPlayer.setOnStopListener(() -> {
            acquirePresenter(VideoPresenter::stopMoveLooper);
        });

        // Preparation is asynchronous: playback starts by itself once onPrepared fires, and the
        // seek to mCurrentPosition happens inside that callback.
        mPlayer.setStartOnPrepared(true);
        mPlayer.setTitle(mFileName);
        mPlayer.setDataSource(mLocalFileUrl);
        mPlayer.prepareAsync();
        Log.e(TAG, "initPlayer");
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.tv_replay) {
            if (mPlayer != null) {
                // Replay installs a prepared listener that only seeks to 0, so the 4K check, the
                // resume seek and the icon enabling from initPlayer do not run again.
                mPlayer.reset();
                mPlayer.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IXMediaPlayer player) {
                        mPlayer.seekTo(0);
                    }
                });
                mPlayer.setDataSource(mLocalFileUrl);
                mPlayer.prepareAsync();
            }
        } else if (v.getId() == R.id.movie_delete || v.getId() == R.id.btn_file_delete) {
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Files that are not from a live source are deleted locally through
                            // XFileUtil; this branch does not finish the activity itself, while
                            // result code 110 in onActivityResult does.
                            if (!mOnlineFile) {
                                XFileUtil.delete(VideoActivity.this, mLocalFileUrl);
                            } else {
                                if ("33".equals(mFileAttr)) {
                                    toastComon.ToastShow(VideoActivity.this, 0, getString(R.string.file_attr));
                                    return;
                                }
                                if (mPlayer != null) {
                                    // The player is reset before the camera-side file is removed
                                    // so it stops reading the stream.
                                    mPlayer.reset();
                                }
                                // The network delete runs off the UI thread; only a non-null
                                // response posts "delete" on the EventBus and closes the activity,
                                // while an exception returns without any message.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String enurl = null;
                                        try {
                                            enurl = URLEncoder.encode(mOnlineFileUrl, "ISO-8859-1");
                                            Log.e(TAG, "path------" + mOnlineFileUrl + "  enurl---" + enurl);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String reponse = NVTKitModel.delFileFromUrl(enurl);
                                            if (reponse != null) {
                                                EventBus.getDefault().post("delete");
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.movie_dow) {
            // A formatted size of "0 M" or "0 B" is treated as a broken file and nothing is
            // downloaded.
            if (("0 M").equals(mVideoSize) || ("0 B").equals(mVideoSize)) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, mFileSize));
            // Checks run in order: not enough free internal storage, then larger than 2147483647
            // bytes, then a name that escapes the target folders, then the 4-second tap limit.
            if (mFileSize >= Util.getAvailableInternalMemorySize()) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.not_enough_space));
            } else if (mFileSize > 2147483647L) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.large_file));
            } else if (!isInsideFolder(Util.local_movie_path, mFileName)
                    || !isInsideFolder(Util.local_photo_path, mFileName)) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.muti_dowload_excepyion));
            } else {
                // This local variable shadows the field used by the map button; the download limit
                // uses lastTimeMillis2 only.
                long lastTimeMillis = System.currentTimeMillis();
                if (lastTimeMillis - lastTimeMillis2 > 4000) {
                    lastTimeMillis2 = lastTimeMillis;
                    if (null != mPlayer) {
                        mPlayer.pause();
                    }
                    // Names containing the word "JPG" go to the photo folder, anything else to the
                    // movie folder, the same rule doInBackground uses, so mCancelFile points at
                    // the file the task writes.
                    String folder = Util.isContainExactWord(mFileName, "JPG") ? Util.local_photo_path : Util.local_movie_path;
                    File file = new File(folder + "/" + mFileName);
                    mCancelFile = new File(folder + "/" + mFileName);
                    // If the file is already present no task is started, though the player has
                    // already been paused above.
                    if (!file.exists()) {
                        mDownloadFileFormURL = new DownloadFileFromURL();
                        mDownloadFileFormURL.execute(mLocalFileUrl, mFileName);
                    }
                } else {
                    toastComon.ToastShow(this, 0, R.string.qucik_opera);
                    return;
                }
            }
        } else if (v.getId() == R.id.movie_share || v.getId() == R.id.btn_share) {
            // Sharing is refused only when the player reported an error and is not playing;
            // otherwise the file is shared from the source folder with a lower-cased name through
            // the app's FileProvider authority.
            if (mBadFile && !mPlayer.isPlaying()) {
                toastComon.ToastShow(this, 0, R.string.cannot_share);
            } else {
                XShare.share(this, Util.getSourcePath(mSourceType) + "/" + mFileName.toLowerCase(),
                        getPackageName() + ".fileprovider", getString(R.string.local_share_video));
            }
        } else if (v.getId() == R.id.gotoGoogleMap_bt) {
            // The map screen gets the original extras plus the current playback position so it can
            // resume there; this activity finishes after starting it.
            long lastTimeMillis = System.currentTimeMillis();
            if (lastTimeMillis - this.lastTimeMillis > 1000) {
                this.lastTimeMillis = lastTimeMillis;
                intent = new Intent(this, GoogleMapActivity.class);
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("currentPosition", mPlayer.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
            }
        } else if (v.getId() == R.id.btn_video_cut) {
            VideoTrimActivity.jump(this, mLocalFileUrl);
        } else if (v.getId() == R.id.btn_add_watermark) {
            // Request code 1 is matched in onActivityResult to handle the watermark screen's
            // result.
            intent = new Intent(this, WatermarkActivity.class);
            intent.putExtra("url", mLocalFileUrl);
            intent.putExtra("name", mFileName);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With the managed-dialog API the activity calls this once per id and reuses the dialog
        // afterwards, so the dialog field is set on the first showDialog call.
        switch (id) {
            case progress_bar_type:
                dialog = new CommonDialog(this);
                dialog.setMessage(mFileName);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(1);
                // The maximum of 100 matches the whole-number percentages published by the
                // download task.
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {

                    @Override
                    public void MyOnclick() {
                        // Cancel stops the pause-holding, resumes playback, interrupts the task
                        // and deletes the partly written file that mCancelFile points at.
                        closeListenVideoPlayer();
                        if (null != mPlayer) {
                            mPlayer.play();
                        }
                        mDownloadFileFormURL.cancel(true);
                        mCancelFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }

    @Override
    public void onParseFinsh() {
        if (mPresenter == null) {
            return;
        }
        // The bar appears when the presenter allows either the function bar or clipping;
        // useFunctionBar then sets each button separately.
        if (mPresenter.isFunctionBarAvailable() || mPresenter.isVideoClipAvailable()) {
            useFunctionBar(true);
        } else {
            useFunctionBar(false);
        }
        // The map is shown only when a track was parsed; otherwise its container stays invisible
        // but still takes its space in the layout.
        if (mPresenter.isMapTrackAvailable()) {
            mMapContainer.setVisibility(View.VISIBLE);
            BasicMapFragment.open(this, mMapType, false, R.id.bmapView, () -> {
                Log.e(TAG,"onMapReady:");
                List<Double> latList = mPresenter.getlatList();
                List<Double> mLngList = mPresenter.getmLngList();
                // In the ready callback the track is drawn as a green polyline of width 6, the map
                // centers on the first point, red pins mark the first and last points and marker 3
                // starts at the first point; both lists must be non-empty or get(0) throws.
                BasicMapFragment.drawOrUpdatePolyline(0, latList, mLngList, 6, 0xFF00FF00);
                BasicMapFragment.setMapStatus(latList.get(0), mLngList.get(0));
                BasicMapFragment.addOrUpdateMark(1, latList.get(0), mLngList.get(0), R.mipmap.pin_red);
                BasicMapFragment.addOrUpdateMark(2, latList.get(latList.size() - 1), mLngList.get(latList.size() - 1), R.mipmap.pin_red);
                BasicMapFragment.addOrUpdateMark(3, latList.get(0), mLngList.get(0), R.drawable.ic_moto);
                // The looper that moves marker 3 starts only while a player still exists.
                if (mPlayer != null) {
                    mPresenter.moveLooper();
                }
            });

            Log.e(TAG, "onParseFinsh:");
        } else {
            mMapContainer.setVisibility(View.INVISIBLE);
        }
        if (mPresenter.isFunctionBarAvailable()) {
            // Records in the "setDate" preferences that trim and watermark have been available,
            // under the "cutAndWater" key.
            SharedPreferences sp = MyApp.getApp().getSharedPreferences("setDate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("cutAndWater", true);
            editor.apply();
        }

        Log.e(TAG, "handleMessage mNewDvr: " + mPresenter.isFunctionBarAvailable() + " mSourceType: " + mSourceType + " MapTrackAvailable: ");
    }

    @Override
    public long getVideoPosition() {
        // Returns 0 once onDestroy has released and cleared the player, so a late presenter call
        // does not touch it.
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void onLatLngPosition(List<Double> latList, List<Double> mLngList, int mCurrentlatLngPosition) {
        // The index must be valid for both lists; the map recenters on that point and moves marker
        // 3 there, the same marker onParseFinsh placed at the start.
        BasicMapFragment.setMapStatus(latList.get(mCurrentlatLngPosition), mLngList.get(mCurrentlatLngPosition));
        BasicMapFragment.addOrUpdateMark(3, latList.get(mCurrentlatLngPosition), mLngList.get(mCurrentlatLngPosition), R.drawable.ic_moto);
    }

    @Override
    public boolean isOnlineFile() {
        return mOnlineFile;
    }

    @Override
    public boolean isLocalFile() {
        return mLocalFile;
    }

    @Override
    public Context getContext() {
        return getBaseContext();
    }

    @Override
    public boolean isGoogleMap() {
        return mMapType == 1;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);

    }

    /**
     * True while a download holds playback paused; the handler is created with the activity, so
     * its runnables run on the UI thread.
     */
    boolean needPauseVideo = false;
    Handler mPauseViderHandler = new Handler();

    private void listenVideoPlayer() {
        needPauseVideo = true;
        // This replaces the play listener from initPlayer, so while it is installed playing no
        // longer starts the presenter's move looper.
        mPlayer.setOnPlayListener(() -> {
            if (needPauseVideo) {
                // keep the player paused slightly behind the current position while downloading
                mPauseViderHandler.postDelayed(() -> {
                    long currentPosition = (mPlayer.getCurrentPosition());
                    // For example a position of 3200 ms seeks to 2700 ms and pauses, while 300 ms
                    // seeks to 0, so any attempt to play during a download is undone after 500 ms.
                    long seekTo = currentPosition > 500 ? currentPosition - 500 : 0;
                    mPlayer.seekTo(seekTo);
                    mPlayer.pause();
                }, 500);
            }
        });
    }

    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before comparing; a null name or an
            // IOException counts as outside.
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + "/" + name).getCanonicalPath();
            // A separator is appended to the base so that, for example, "/x/movie2/a" does not
            // count as inside "/x/movie".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears the flag and any pending pause runnables and drops the prepared listener; mPlayer
     * must not be null here, which is why onCancelled checks it first.
     */
    private void closeListenVideoPlayer() {
        needPauseVideo = false;
        mPlayer.setOnPreparedListener(null);
        mPauseViderHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the source URL and the file name as its two parameters; progress travels as percent
     * strings and the result is always null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; showDialog creates the dialog on
            // first use, so the dialog field is set before setProgress is called.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
            listenVideoPlayer();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Makes sure the local folders exist before a FileOutputStream is opened in them.
            Util.checkLocalFolder();
            mDownload = true;
            long sTime = 0;
            int autoUpdateTime = 50;// 一个自适应定时器
            OutputStream outPut = null;
            InputStream input = null;
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // The request carries a Range header of "bytes=-", and the reported content length
                // is used as the percentage base.
                connection.setRequestProperty("Range", "bytes=-");
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                // Photo and movie paths are chosen by the same "JPG" word rule as the click
                // handler, so this path equals mCancelFile.
                String path = Util.local_movie_path + "/" + fileName;
                if (Util.isContainExactWord(fileName, "JPG")) {
                    path = Util.local_photo_path + "/" + fileName;
                }
                // Output stream to write file
                outPut = new FileOutputStream(path, true);
                // 先判断调整定时器 一个自适应定时器
                if (lenghtOfFile < 10 * 1024 * 1024)
                    autoUpdateTime = 50;
                else
                    autoUpdateTime = 500;
                sTime = System.currentTimeMillis();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[8 * 1024];
                long total = 0;
                int readed = 0;
                while ((readed = input.read(data)) != -1) {
                    // Cancellation from the dialog is noticed between 8 KiB reads; the loop then
                    // ends and the streams are flushed and closed as after a full read.
                    if (isCancelled()) {
                        break;
                    }
                    total += readed;
                    outPut.write(data, 0, readed);
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    long Ctime = System.currentTimeMillis();
                    if ((Ctime - sTime) >= autoUpdateTime) {
                        sTime = Ctime;
                        // For example 5242880 bytes read of 10485760 gives (5242880 * 100) /
                        // 10485760 = 50; multiplying in long before dividing keeps whole percents.
                        int progress = (int) ((total * 100) / lenghtOfFile);
                        publishProgress("" + progress);
                        Log.e("progress", "" + progress);
                    }
                }
                // flushing output
                outPut.flush();
                // closing streams
                outPut.close();
                input.close();
                mDownload = false;
            } catch (Exception e) {
                mDownload = false;
                Log.e(TAG, "Error: " + e.getMessage());
                // On failure the dialog is closed, the partial file deleted and the task marked
                // cancelled, and the toast is picked by the exception text: no space,
                // interruption, or a general download error.
                dialog.dismiss();
                mCancelFile.delete();
                mDownloadFileFormURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            } finally {
                try {
                    // The streams are closed again here so they are released on the failure path
                    // too; a second close on the success path is ignored.
                    if (outPut != null) outPut.close();
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }
            // Nothing is returned; onPostExecute judges success from the file on disk instead.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls this only when the task was not cancelled; success means the file's
            // formatted size equals mVideoSize, so the two match at display precision, for example
            // both showing the same MB text.
            long downloadSize = mCancelFile.length();
            String curSize = Formatter.formatFileSize(MyApp.context, downloadSize);
            Log.e("LHP", "onPostExecute: " + mVideoSize + " ： " + curSize);
            closeListenVideoPlayer();
            if (mVideoSize.equals(curSize)) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.toast_download_success));
                // On success the list screens are told through the EventBus, the file is scanned
                // into the media store and the activity closes.
                EventBus.getDefault().post("success");
                Util.scannerDcimFile(mCancelFile, VideoActivity.this);
                finish();
            } else {
                dialog.dismiss();
                // A size mismatch is handled like a failure: the dialog closes, the file is
                // deleted and the download error toast is shown.
                mCancelFile.delete();
                mDownloadFileFormURL.cancel(true);
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.muti_dowload_excepyion));
            }

        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread after cancel; the null check covers a cancel arriving after
            // onDestroy has released the player.
            super.onCancelled();
            if (mPlayer != null) {
                closeListenVideoPlayer();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused, so a paused state set by the download logic is left
        // alone.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No auto-play while a download runs, for non-local 4K video that is being closed, or
        // while the progress dialog is showing.
        if (mPlayer != null && !mDownload) {
            Log.e(TAG, "onResume");
            checkScreenOrientation();
            if (!isONlineHighResolutionVideo()
                    && (dialog == null || !dialog.isShowing())) {
                mPlayer.play();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // The player is released and cleared so later callbacks and getVideoPosition see null
            // instead of a released player.
            mPlayer.release();
            mPlayer = null;
        }
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        if (mPlayer != null)
            mPlayer.onLandscapeOrientation();
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (mPlayer != null)
            mPlayer.onPortraitOrientation();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; when it reports true the activity stays open.
        if (mPlayer != null && mPlayer.onBackPressed())
            return;
        super.onBackPressed();
    }

    /**
     * Enabled buttons are tinted white and disabled ones light grey, and only enabled ones react
     * to clicks.
     */
    public void setFunctionBarViewStatus(ImageButton btn, boolean available) {
        if (available) {
            DrawableCompat.setTint(btn.getDrawable(), Color.WHITE);
        } else {
            DrawableCompat.setTint(btn.getDrawable(), Color.LTGRAY);

        }
        btn.setClickable(available);
    }

    public void useFunctionBar(boolean available) {
        if (available) {
            mFunctionBar.setVisibility(View.VISIBLE);
            tvReplay.setVisibility(View.GONE);
            // Trim stays disabled for videos shorter than 5100 ms or after a playback error; for
            // example a 5000 ms clip cannot be trimmed even when clipping is allowed.
            if (mPlayer.getDuration() < 5100 || mBadFile) {
                setFunctionBarViewStatus(mVideoCutBtn, false);
            } else {
                setFunctionBarViewStatus(mVideoCutBtn, mPresenter.isVideoClipAvailable());
            }
            setFunctionBarViewStatus(mAddWatermarkBtn, mPresenter.isWaterMarkAvailable());
            setFunctionBarViewStatus(mShareBtn, true);
            // With the bar visible its own share and delete buttons are used, so the header share
            // and delete icons are hidden.
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        } else {
            mFunctionBar.setVisibility(View.GONE);
            tvReplay.setVisibility(View.VISIBLE);
            // Without the bar, local files show the share icon and remote files the download icon;
            // the delete icon is shown in both cases.
            if (mLocalFile) {
                ivShare.setVisibility(View.VISIBLE);
                ivDow.setVisibility(View.GONE);
            } else {
                ivShare.setVisibility(View.GONE);
                ivDow.setVisibility(View.VISIBLE);
            }
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:  // 返回 WatermarkActivity
                if (resultCode == RESULT_OK) {
                    // When the watermark screen reports it finished, an "isFinish" result is
                    // passed back to this activity's caller and this screen closes too.
                    if (data.getBooleanExtra("isFinish", false)) {
                        Intent intentMain = new Intent(this, LocalFileActivity.class);
                        intentMain.putExtra("isFinish", true);
                        setResult(RESULT_OK, intentMain);
                        finish();
                    }
                }
                break;

            case 110:
                if (resultCode == RESULT_OK) {
                    // Result code 110 with RESULT_OK is taken as a completed local delete: the
                    // path is rescanned, "localDelete" is posted on the EventBus and the activity
                    // closes.
                    Util.scannerDcimFile(this, mLocalFileUrl);
                    EventBus.getDefault().post("localDelete");
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
