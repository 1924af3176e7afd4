package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.map.abs.IMapStyleResource;
import com.pelveren.map.view.XMapView;
import com.pelveren.media2.watermark.XWaterMark;
import com.pelveren.xplayer.IXMediaPlayer;
import com.tortetec.CustomDialogHint;
import com.tortetec.base.BaseActivity;
import com.tortetec.contract.IWatermarkContract;
import com.tortetec.map.MapComponent;
import com.tortetec.presenter.WatermarkPresenter;
import com.tortetec.util.MapUtil;
import com.tortetec.util.Util;
import com.tortetec.watermark.Area;
import com.tortetec.watermark.BitmapFilter;
import com.tortetec.watermark.hfk.process.Compete;
import com.tortetec.watermark.hfk.process.RMCInfo10Hz;
import com.tortetec.watermark.hfk.util.WatermarkSizeUtil;
import com.tortetec.watermark.hfk.view.CompassView;
import com.tortetec.watermark.hfk.view.CompeteView;
import com.tortetec.watermark.hfk.view.GPSView;
import com.tortetec.watermark.hfk.view.GyroAngle2View;
import com.tortetec.watermark.hfk.view.MapViewTest;
import com.tortetec.watermark.hfk.view.SpeedDashboardView;
import com.widget.HFKVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class WatermarkActivity extends BaseActivity<IWatermarkContract.IView, WatermarkPresenter> implements IWatermarkContract.IView {
    private static final String TAG = WatermarkActivity.class.getSimpleName();

    private static final String CUSTOM_FILE_NAME_CX = "customConfigdir/custom_map_config_CX.sty";
    private RelativeLayout mPlayerViewContainer;
    private HFKVideoView mPlayer;
    private ProgressBar mProcessProgressBar;
    private TextView mProcessPercentTv;
    private ImageView mPlayCtrlBtn;
    private SeekBar mPlayProgress;
    private TextView mPlayPositionTv;
    /**
     * Index, from 0 to 9, of the 10 Hz sample to draw next within the current second.
     */
    private int mGPSInfo10Hz = 0;

    private ImageView mSpeedIv;
    private ImageView mGPSIv;
    private ImageView mCompassIv;
    private ImageView mCompeteIv;
    private ImageView mMapIv;
    private ImageView mGyroAngleIv;
    private SpeedDashboardView mSpeedView = null;
    private boolean mEnableSpeedWatermark = false;
    private GPSView mGPSView = null;
    private boolean mEnableGPSWatermark = false;
    private CompassView mCompassView = null;
    private boolean mCompassViewEnable = false;
    private boolean m10HzGPSAvailable = false;
    private CompeteView mCompeteView = null;
    private boolean mRaceWatermarkViewEnable = false;
    /**
     * While true, the race view keeps the last finished race's time and distance instead of
     * following live values.
     */
    private boolean mCompeteViewKeep = false;
    private boolean mCompeteViewAble = true;
    private String mCompeteTypeFormat = "";
    private String mCompeteTimeFormat = "";
    private String mCompeteDistanceFormat = "";
    private MapViewTest mMapViewTest = null;
    private boolean mMapWatermarkViewEnable = false;
    private GyroAngle2View mGyroAngle2View = null;
    private boolean mObliqueAngleWatermarkViewEnable = false;

    private String mFileUrl;
    private String mFileName;
    private XWaterMark mWaterMarkUtil;
    private BitmapFilter mBitmapFilter;

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Cleared by whichever of onInfoParseFinsh or onWindowFocusChanged runs processViews first.
     */
    private boolean mFirstWindowFocusChanged = true;

    private boolean mIsProcessing = false;
    private boolean mIsPause = false;

    private ProgressDialog mProgressDialog;

    private boolean mMP4ExtraParserResult = false;
    private int mPlayerCurrentPosition = 0;
    private String mInputFilePath = null;
    private String mOutputFilePath = null;
    private CustomDialogHint mCompleteConfirmDialog = null;

    private MapComponent mMapComponent;
    private boolean isLoading = false;
    /**
     * Carries map snapshots from the presenter to the BitmapFilter during processing.
     */
    private BlockingDeque<Bitmap> blockingDeque = new LinkedBlockingDeque<>();
    private int mMapType = 0;

    WatermarkPresenter.ExtraParserInfo mParserInfo = null;

    @Override
    protected WatermarkPresenter createPresenter() {
        return new WatermarkPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        initData();
        initPlayer();
    }


    private void initView() {
        mPlayerViewContainer = findViewById(R.id.view_player_container);
        mPlayer = findViewById(R.id.player_view);
        mProcessProgressBar = findViewById(R.id.watermark_mix_progress_bar);
        mProcessPercentTv = findViewById(R.id.watermark_mix_percent_tv);
        mPlayCtrlBtn = findViewById(R.id.btn_play_ctrl);
        mPlayProgress = findViewById(R.id.view_play_progress);
        mPlayPositionTv = findViewById(R.id.tv_play_position);

        mSpeedIv = findViewById(R.id.watermark_speed);
        mGPSIv = findViewById(R.id.watermark_gps);
        mCompassIv = findViewById(R.id.watermark_compass);
        mCompeteIv = findViewById(R.id.watermark_compete);
        mMapIv = findViewById(R.id.watermark_map);
        mGyroAngleIv = findViewById(R.id.watermark_gyro_angle);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.hint_editing));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the seek bar drops any held race result, so the race view shows values
                // for the new position.
                mCompeteViewKeep = false;
                mCompeteViewAble = true;
                //停止播放进度定时器
                acquirePresenter(presenter -> presenter.cancelPlayerProgressTimer());
                int per = seekBar.getProgress();
                //如果拖动到播放进度条末尾
                if (per == 100) {
                    mPlayer.seekTo(0);
                    mPlayer.pause();
                    mPlayProgress.setProgress(0);
                    mPlayerCurrentPosition = 0;

                    if (m10HzGPSAvailable) {
                        updateWatermark10Hz(0);
                    }

                    mPlayCtrlBtn.setImageResource(R.drawable.ic_play);
                    return;
                }

                //使用毫秒更精确
                int duration = (int) (per * 1.0f / 100 * mPlayer.getDuration());
                mPlayer.seekTo(duration);
                //更新视频播放进度
                mPlayerCurrentPosition = duration / 1000;
                updatePlayerProgress(mPlayerCurrentPosition);
                acquirePresenter(presenter -> presenter.startPlayerProgressTimer());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int p1, boolean p2) {

            }
        });
    }

    @Override
    public void onPlayerProgress() {
        //单位换算为秒
        int currentSecond = (int) (mPlayer.getCurrentPosition() / 1000);
        if (!m10HzGPSAvailable) {
            updatePlayerProgress(currentSecond);
            updateWatermark(currentSecond);
        } else {
            //如果间隔1秒钟了，再更新视频播放进度
            if (currentSecond - mPlayerCurrentPosition >= 1) {
                updatePlayerProgress(currentSecond);
                //记录播放进度距离上一次更新之间的差值，用于判断是否距离上次一秒以上了
                mPlayerCurrentPosition = currentSecond;
            }

            //按10Hz数据更新水印
            updateWatermark10Hz(currentSecond);
        }
    }

    private void updatePlayerProgress(int second) {
        int duration = (int) (mPlayer.getDuration() / 1000);
        // Shows mm:ss/mm:ss. Minutes are not wrapped at 60, so 3725 s shows as 62:05.
        String format = String.format("%02d:%02d/%02d:%02d", second / 60, second % 60,
                duration / 60,
                duration % 60);
        mPlayPositionTv.setText(format);
        // Example: second 30 of a 120-second video sets progress to 25.
        mPlayProgress.setProgress((int) (second * 1.0f / (duration) * 100));
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mFileUrl = intent.getStringExtra("url");
        mFileName = intent.getStringExtra("name");

        if (!TextUtils.isEmpty(mFileUrl)) {
            mInputFilePath = mFileUrl;
            mOutputFilePath = Util.local_movie_processed_path + File.separator + getHFKWaterMarkName(mFileUrl);

            //初始化MP4集合参数
            acquirePresenter(presenter -> presenter.initMP4ExtraInfoParser(mFileUrl));
        }
    }


    private void initPlayer() {
        if (TextUtils.isEmpty(mInputFilePath)) {
            return;
        }
        mPlayer.init(false, false);
        mPlayer.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IXMediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                //调整PlayerView大小
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPlayerViewContainer.getLayoutParams();
                // The container height is scaled to keep the video's aspect ratio. Example: a
                // 1920x1080 video in a 1080-wide container gives 607.
                lp.height = mp.getVideoHeight() * mPlayerViewContainer.getWidth() / mp.getVideoWidth();
                mPlayerViewContainer.setLayoutParams(lp);
                long duration = mp.getDuration();
                String format = String.format("%02d:%02d/%02d:%02d", 0, 0, duration / 1000 / 60, duration / 1000 % 60);
                mPlayPositionTv.setText(format);
                mPlayProgress.setProgress(0);
            }
        });
        mPlayer.setOnPlayListener(new HFKVideoView.OnPlayListener() {
            @Override
            public void onPlay() {
                mPlayCtrlBtn.setImageResource(R.drawable.ic_pause);
                acquirePresenter(presenter -> {
                    presenter.startPlayerProgressTimer();
                    //地图已初始化时启动定位点跟随
                    if (mMapComponent != null && mMapComponent.isMapInitialized()) {
                        presenter.startMapMoveLooper();
                    }
                });

            }
        });
        mPlayer.setOnStopListener(new HFKVideoView.OnStopListener() {
            @Override
            public void onStop() {
                mPlayCtrlBtn.setImageResource(R.drawable.ic_play);
                acquirePresenter(presenter -> {
                    presenter.cancelPlayerProgressTimer();
                    //地图上的定位点也要停止
                    presenter.cancelMapMoveLooper();
                });
            }
        });
        mPlayer.setStartOnPrepared(true);
        mPlayer.setTitle(mFileName);
        mPlayer.setDataSource(mInputFilePath);
        mPlayer.prepareAsync();

    }

    @Override
    public void onInfoParseFinsh(WatermarkPresenter.ExtraParserInfo parserInfo) {
        if (parserInfo == null) {
            return;
        }
        this.mParserInfo = parserInfo;
        mMP4ExtraParserResult = parserInfo.isParserResult();
        // The progress timer is restarted only while playing and only when the 10 Hz flag changes.
        // onPlayerProgress branches on this flag.
        if (parserInfo.isGps10HZAvailable() != m10HzGPSAvailable) {
            m10HzGPSAvailable = parserInfo.isGps10HZAvailable();
            if (mPlayer.isPlaying()) {
                acquirePresenter(WatermarkPresenter::startPlayerProgressTimer);
            }
        }
        mSpeedIv.setVisibility(parserInfo.isSpeedWatermarkAvailable() ? View.VISIBLE : View.GONE);
        mGPSIv.setVisibility(parserInfo.isLongLatitudeWatermarkAvailable() ? View.VISIBLE : View.GONE);
        mCompassIv.setVisibility(parserInfo.isCompassWatermarkAvailable() ? View.VISIBLE : View.GONE);
        mCompeteIv.setVisibility(parserInfo.isRaceWatermarkAvailable() ? View.VISIBLE : View.GONE);
        mMapIv.setVisibility(parserInfo.isMapWatermarkAvailable() ? View.VISIBLE : View.GONE);
        mGyroAngleIv.setVisibility(parserInfo.isObliqueAngleWatermarkAvailable() ? View.VISIBLE : View.GONE);

        // processViews must run exactly once. It can run here or from onWindowFocusChanged,
        // whichever first has both parser info and window focus. Each process*Visibility call
        // toggles a view, so a second run would hide the overlays again.
        if (mFirstWindowFocusChanged && hasWindowFocus()) {
            mFirstWindowFocusChanged = false;
            processViews();
        }

        if (mSpeedView != null) {
            // This applies the unit when the speed view already exists. A view created later gets
            // the unit in initSpeedView.
            mSpeedView.setSpeedUnit(mParserInfo.getmMP4ExtraParser().isMph() ? 1 : 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mFirstWindowFocusChanged) {
            if (mParserInfo == null) {
                return;
            }
            mFirstWindowFocusChanged = false;
            // The overlays size and place themselves from the container's current width and
            // height. For that reason processViews runs 200 ms after focus rather than inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processViews();
                }
            }, 200);
        }
    }

    /**
     * Shows every watermark whose button the parser made visible. This relies on none of them
     * being shown yet, since each call flips the view's state.
     */
    private void processViews() {
        if (mSpeedIv.getVisibility() == View.VISIBLE) {
            processSpeedViewVisibility();
        }

        if (mGPSIv.getVisibility() == View.VISIBLE) {
            processGPSViewVisibility();
        }

        if (mCompassIv.getVisibility() == View.VISIBLE) {
            processCompassViewVisibility();
        }

        if (mCompeteIv.getVisibility() == View.VISIBLE) {
            processCompeteViewVisibility();
        }

        if (mMapIv.getVisibility() == View.VISIBLE) {
            processMapViewVisibility();
        }

        if (mGyroAngleIv.getVisibility() == View.VISIBLE) {
            processGyroAngleViewVisibility();
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();

                break;
            }
            case R.id.watermark_speed: {
                processSpeedViewVisibility();
                break;
            }
            case R.id.watermark_gps: {
                processGPSViewVisibility();
                break;
            }
            case R.id.watermark_compass: {
                processCompassViewVisibility();
                break;
            }
            case R.id.watermark_compete: {
                processCompeteViewVisibility();
                break;
            }
            case R.id.watermark_map: {
                processMapViewVisibility();
                break;
            }
            case R.id.watermark_gyro_angle: {
                processGyroAngleViewVisibility();
                break;
            }
            case R.id.btn_play_ctrl: {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }

                break;
            }
            case R.id.btn_start_process: {
                // Processing never starts with no watermark enabled.
                if (!mEnableSpeedWatermark && !mEnableGPSWatermark && !mCompassViewEnable && !mRaceWatermarkViewEnable && !mMapWatermarkViewEnable && !mObliqueAngleWatermarkViewEnable) {
                    Log.e(TAG, "no watermark added!");
                    Toast.makeText(getApplicationContext(), R.string.no_watermark_added, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                //异步准备水印处理，在onPrepared后开始处理
                setLoading(true);
                initWaterMark();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mPlayer == null) {
            return -1;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void onLatLngPosition(List<Double> lat, List<Double> lng, int index) {
        // Centres the map and moves marker 3 to the sample at index.
        mMapComponent.setMapStatusI(lat.get(index), lng.get(index));
        mMapComponent.addOrUpdateMarkI(3, lat.get(index), lng.get(index), R.mipmap.red_point);
    }

    //异步任务进度更新后会调用
    @Override
    public void onMarkProcress() {
        if (mWaterMarkUtil != null && mIsProcessing) {
            int process = (int) mWaterMarkUtil.getProcess();
            if (process >= 0) {
                mProgressDialog.setProgress(process);
                mProcessProgressBar.setProgress(process);
                mProcessPercentTv.setText(process + "%");
            }
        }

    }


    private void updateWatermark(int currentSeconds) {
        if (!mMP4ExtraParserResult) {
            return;
        }

        if (isSpeedViewShowing()) {
            int speed = mParserInfo.getmMP4ExtraParser().getSpeed(currentSeconds);

            mSpeedView.setSpeed(speed);
            mSpeedView.invalidate();
        }

        if (isCompassViewShowing()) {
            mCompassView.setAngle(mParserInfo.getmMP4ExtraParser().getAngle(currentSeconds));
            mCompassView.invalidate();
        }

        if (isGPSViewShowing()) {
            mGPSView.setLongLat(mParserInfo.getmMP4ExtraParser().getFormatLongitude(currentSeconds), mParserInfo.getmMP4ExtraParser().getFormatLatitude(currentSeconds));
            mGPSView.invalidate();
        }
    }


    /**
     * The second that the previous updateWatermark10Hz call used.
     */
    private int mLastCurrent = 0;

    /**
     * Draws one of up to ten samples stored for the current second. mGPSInfo10Hz steps by one per
     * call, is held at 9 while mPlayerCurrentPosition stays the same, and goes back to 0 once it
     * changes. Calls within one second therefore walk through samples 0, 1, 2, and so on.
     */
    private void updateWatermark10Hz(int currentSeconds) {
        if (!mMP4ExtraParserResult) {
            return;
        }

        // mPlayerCurrentPosition moved since the last call, because a new whole second started or
        // the user seeked, so restart at the first sample of that second.
        if (mLastCurrent != mPlayerCurrentPosition) {
            mGPSInfo10Hz = 0;
        }

        RMCInfo10Hz rmcInfo10Hz = null;
        // If the list for this second is missing or shorter than the index, the exception is
        // caught and rmcInfo10Hz stays null. Nothing is redrawn for this tick.
        try {
            rmcInfo10Hz = mParserInfo.getmMP4ExtraParser().getRMCInfo10Hz(currentSeconds).get(mGPSInfo10Hz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rmcInfo10Hz == null) {
            return;
        }

        if (isSpeedViewShowing()) {
            int speed = rmcInfo10Hz.speed;
            mSpeedView.setSpeed(speed);
            mSpeedView.invalidate();
        }

        if (isCompassViewShowing()) {
            mCompassView.setAngle(rmcInfo10Hz.angle);
            mCompassView.invalidate();
        }

        if (isGPSViewShowing()) {
            mGPSView.setLongLat(rmcInfo10Hz.getLngFormat(), rmcInfo10Hz.getLatFormat());
            mGPSView.invalidate();
        }

        if (isGyroAngleViewShowing()) {
            // Gyro angles are read with the same sample index as the RMC list. The left and right
            // maxima are pushed on every tick.
            float angle_10Hz = mParserInfo.getmMP4ExtraParser().getGyroAngle10Hz(currentSeconds).get(mGPSInfo10Hz);
            mGyroAngle2View.setAngle(angle_10Hz);
            mGyroAngle2View.setLeftMaxAngleValue(mParserInfo.getmMP4ExtraParser().getGyroAngleLeftMax());
            mGyroAngle2View.setRightMaxAngleValue(mParserInfo.getmMP4ExtraParser().getGyroAngleRightMax());
            mGyroAngle2View.invalidate();
        }

        //竞赛信息
        Compete compete_10Hz = mParserInfo.getmMP4ExtraParser().getCompete(currentSeconds).get(mGPSInfo10Hz);
        int finish = mParserInfo.getmMP4ExtraParser().getACRandFinishs(currentSeconds).intValue() == 1 ? 1 : 0;
        int ready = mParserInfo.getmMP4ExtraParser().getACRandReadies(currentSeconds).intValue() == 1 ? 1 : 0;

        if (isCompeteViewShowing()) {

            // A ready flag ends any hold, so the view follows live race values again.
            if (ready == 1) {
                mCompeteViewKeep = false;
                mCompeteViewAble = true;
            }

            // Finish is checked after ready, so if both flags are 1 in the same second, finish
            // wins. The view then keeps the finished race's values. Any second without finish
            // clears mCompeteViewAble again.
            if (finish == 1) {
                mCompeteViewKeep = true;
                mCompeteViewAble = false;
            } else mCompeteViewAble = true;

            mCompeteTypeFormat = mParserInfo.getmMP4ExtraParser().getCompeteType();
            //当一次比赛没有完成，mCompeteViewKeep 一直为真  view一直显示这次比赛的信息
            if (mCompeteViewKeep) {
                //该次比赛的信息没有读完时
                if (compete_10Hz.type != 0 && compete_10Hz.time != 0 && compete_10Hz.distance != 0 && !mCompeteViewAble) {
                    mCompeteTimeFormat = compete_10Hz.getTimeFormat();
                    mCompeteDistanceFormat = compete_10Hz.getDistanceFormat();
                }
            }
            //当进行下次比赛时view更新信息
            else {
                mCompeteTimeFormat = compete_10Hz.getTimeFormat();
                mCompeteDistanceFormat = compete_10Hz.getDistanceFormat();
            }

            mCompeteView.setCompeteValue(mCompeteTypeFormat, mCompeteTimeFormat, mCompeteDistanceFormat);

            mCompeteView.invalidate();
        }

        // Advance to the next sample. With ten samples per second the indices run from 0 to 9. An
        // eleventh call in the same second stays at 9, so the last sample is held until the second
        // changes. If the second changed after the reset above, the index starts over at 0.
        ++mGPSInfo10Hz;
        if (mGPSInfo10Hz > 9) {
            if (mLastCurrent == mPlayerCurrentPosition) {
                mGPSInfo10Hz = 9;
            } else {
                mGPSInfo10Hz = 0;
            }
        }

        // Remember which second this call used. The next call compares against it to decide
        // whether to reset the index.
        mLastCurrent = mPlayerCurrentPosition;
    }

    @SuppressLint("NewApi")
    private void initWaterMark() {
        // Processing needs parsed metadata plus both an input and an output path. Otherwise
        // nothing is prepared.
        if (!mMP4ExtraParserResult) {
            setLoading(false);
            return;
        }
        if (TextUtils.isEmpty(mInputFilePath) || TextUtils.isEmpty(mOutputFilePath)) {
            setLoading(false);
            return;
        }

        // The map follow loop is cancelled before the map is snapshotted into blockingDeque. The
        // filter reads snapshots from that deque.
        acquirePresenter(presenter -> {
            presenter.cancelMapMoveLooper();
            presenter.snaoshotMap(mMapComponent, blockingDeque);
        });

        mBitmapFilter = new BitmapFilter();
        mBitmapFilter.setWaterMarksEnable(isSpeedViewShowing(), isCompassViewShowing(), isGPSViewShowing(), isCompeteViewShowing(), isMapViewShowing(), isGyroAngleViewShowing());
        mBitmapFilter.setmSpeedUnit(mParserInfo.getmMP4ExtraParser().isMph() ? 1 : 0);
        // Overlay positions are measured in on-screen container pixels and divided by this ratio
        // to get video pixels. Example: container 1080 wide and video 1920 wide give 0.5625, so a
        // view at left 100 maps to x 177.
        float ratio = mPlayerViewContainer.getWidth() * 1.0f / mVideoWidth;

        if (isSpeedViewShowing()) {
            Area rect = new Area();
            rect.x = (int) (mSpeedView.getLeft() / ratio);
            rect.y = (int) (mSpeedView.getTop() / ratio);
            rect.width = (int) (mSpeedView.getWidth() / ratio);
            rect.height = (int) (mSpeedView.getHeight() / ratio);

            mBitmapFilter.setSpeedArea(rect);
        }

        if (isCompassViewShowing()) {
            Area rect = new Area();
            rect.x = (int) (mCompassView.getLeft() / ratio);
            rect.y = (int) (mCompassView.getTop() / ratio);
            rect.width = (int) (mCompassView.getWidth() / ratio);
            rect.height = (int) (mCompassView.getHeight() / ratio);
            mBitmapFilter.setCompassArea(rect);
        }

        if (isGPSViewShowing()) {
            Point point = new Point();
            point.x = (int) (mGPSView.getLeft() / ratio);
            point.y = (int) (mGPSView.getTop() / ratio);
            mBitmapFilter.setGPSPoint(point);
        }

        if (isCompeteViewShowing()) {
            Point point = new Point();
            int competeLeft = (int) (mCompeteView.getLeft() / ratio);
            int competeRight = (int) ((mPlayerViewContainer.getWidth() - mCompeteView.getRight()) / ratio);
            int competeTop = (int) (mCompeteView.getTop() / ratio);
            int competeBottom = (int) ((mPlayerViewContainer.getHeight() - mCompeteView.getBottom()) / ratio);
            // If the race view is nearer the left edge, x is its left offset in video pixels.
            // Otherwise x is stored as a negative number whose magnitude is the x of its content's
            // right edge in video pixels. Example: video 1920 wide, ratio 0.5625, container 1080
            // wide, left 900, actual width 150. The right gap is 30 px, or 53 in video pixels, so
            // x = -(1920 - 53.3) = -1866.
            if (competeLeft <= competeRight) {
                point.x = competeLeft;
            } else {
                int competeWidth = mPlayerViewContainer.getWidth() - mCompeteView.getLeft() - mCompeteView.getActualWidth();
                point.x = (int) -(mVideoWidth - competeWidth / ratio);
            }
            // The same negative encoding applies vertically, using the content's bottom edge and
            // the video height.
            if (competeTop <= competeBottom) {
                point.y = competeTop;
            } else {
                int competeHeight = mPlayerViewContainer.getHeight() - mCompeteView.getTop() - mCompeteView.getActualHeight();
                point.y = (int) -(mVideoHeight - competeHeight / ratio);
            }
            mBitmapFilter.setCompetePoint(point);
        }

        if (isMapViewShowing()) {
            Point point = new Point();
            point.x = (int) (mMapViewTest.getLeft() / ratio);
            point.y = (int) (mMapViewTest.getTop() / ratio);
            mBitmapFilter.setMapPoint(point);
        }

        if (isGyroAngleViewShowing()) {
            Point point = new Point();
            point.x = (int) (mGyroAngle2View.getLeft() / ratio);
            point.y = (int) (mGyroAngle2View.getTop() / ratio);
            mBitmapFilter.setGyroAnglePoint(point);
        }

        // The gyro view gets both an anchor point and a full area.
        if(isGyroAngleViewShowing()){
            Area rect = new Area();
            rect.x = (int) (mGyroAngle2View.getLeft() / ratio);
            rect.y = (int) (mGyroAngle2View.getTop()  / ratio);
            rect.width = (int)(mGyroAngle2View.getWidth() / ratio);
            rect.height = (int)(mGyroAngle2View.getHeight() / ratio);
            mBitmapFilter.setGyroAngleArea(rect);
        }

        mBitmapFilter.setRMCInfo10HzStatus(m10HzGPSAvailable);
        mBitmapFilter.setCompeteType(mParserInfo.getmMP4ExtraParser().getCompeteType());
        mBitmapFilter.setBlockingDeque(blockingDeque);

        mWaterMarkUtil = new XWaterMark();
        mWaterMarkUtil.setInput(mInputFilePath);
        mWaterMarkUtil.setOutput(mOutputFilePath);
        mWaterMarkUtil.setFilter(mBitmapFilter);
        mWaterMarkUtil.setWaterMarkProcessListener(new XWaterMark.WaterMarkProcessListener() {
            @Override
            public void onPrepared(XWaterMark waterMark) {
                //准备好，开始执行处理
                Log.e(TAG, "WaterMarkProcess prepared!");
                // The date list is handed to the filter only after preparation, just before start.
                mBitmapFilter.setWaterMarkDateList(mParserInfo.getmMP4ExtraParser().getWaterMarkDateList());
                mWaterMarkUtil.start();
                mIsProcessing = true;
                acquirePresenter(presenter -> presenter.startMarkProcress());
            }

            @Override
            public void onComplete(XWaterMark waterMark) {
                setLoading(false);
                mProgressDialog.setProgress(100);
                mProcessProgressBar.setProgress(100);
                mProcessPercentTv.setText("100%");
                mIsProcessing = false;
                // On success the output is scanned into the media library, and the caller receives
                // RESULT_OK with isFinish.
                Util.scannerDcimFile(new File(mOutputFilePath), WatermarkActivity.this);//将水印的文件显示在视频列表中

                Intent intent = new Intent(WatermarkActivity.this, VideoActivity.class);
                intent.putExtra("isFinish", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(XWaterMark waterMark, int type, int detail) {
                mIsProcessing = false;
                Log.e(TAG, "WaterMarkProcess error type = " + type + ", detail = " + detail);
                String toastHint = null;
                // Only detail selects the message. type is only logged.
                switch (detail) {
                    case -4:
                    case -3: {
                        toastHint = getString(R.string.native_error);
                        break;
                    }
                    case -2: {
                        toastHint = getString(R.string.unsupport_video);
                        break;
                    }
                    case -1: {
                        toastHint = getString(R.string.unsupport_device);
                        break;
                    }
                    default: {
                        toastHint = getString(R.string.unknow_error);

                    }
                }

                mProgressDialog.cancel();
                setLoading(false);

                waterMark.reset();
                Toast.makeText(getApplicationContext(), toastHint, Toast.LENGTH_SHORT).show();
            }
        });

        mWaterMarkUtil.prepareAsync();
    }


    private void processSpeedViewVisibility() {
        if (mSpeedView == null) {
            initSpeedView();
        }
        if (isSpeedViewShowing()) {
            mEnableSpeedWatermark = false;
            mPlayerViewContainer.removeView(mSpeedView);
        } else {
            mEnableSpeedWatermark = true;
            mPlayerViewContainer.addView(mSpeedView);
        }
    }

    private boolean isSpeedViewShowing() {
        // A watermark counts as shown only while its view is a child of the container. The
        // matching enable flag is set in the same toggle.
        int index = mSpeedView == null ? -1 : mPlayerViewContainer.indexOfChild(mSpeedView);
        return index != -1;
    }

    private void initSpeedView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();
        mSpeedView = new SpeedDashboardView(WatermarkActivity.this);
        // Every overlay is sized against a reference 1920x1080 frame, scaled to the container,
        // whatever the real video size is.
        mSpeedView.initSize(playerWidth, playerHeight, 1920, 1080);
        if (mParserInfo != null) {
            mSpeedView.setSpeedUnit(mParserInfo.getmMP4ExtraParser().isMph() ? 1 : 0);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int height = mSpeedView.getActualHeight();
        // The speed view sits one tenth of the container height above the bottom edge. Example:
        // height 607 and view height 150 give a top margin of 397.
        lp.topMargin = playerHeight - height - playerHeight / 10;
        // When a compass is available it takes the bottom right corner, so the speed view goes to
        // the left margin. Otherwise the view is centred on the quarter-width mark, with its
        // height used as its width.
        if (mParserInfo != null && mParserInfo.isCompassWatermarkAvailable()) {
            lp.leftMargin = playerWidth / 20;
        } else {
            lp.leftMargin = playerWidth / 4 - height / 2;
        }

        mSpeedView.setLayoutParams(lp);
        mSpeedView.setParent(mPlayerViewContainer);
    }

    private void processGPSViewVisibility() {
        if (mGPSView == null) {
            initGPSView();
        }
        if (isGPSViewShowing()) {
            mEnableGPSWatermark = false;
            mPlayerViewContainer.removeView(mGPSView);
        } else {
            mEnableGPSWatermark = true;
            mPlayerViewContainer.addView(mGPSView);
        }
    }

    private boolean isGPSViewShowing() {
        int index = mGPSView == null ? -1 : mPlayerViewContainer.indexOfChild(mGPSView);
        return index != -1;
    }

    private void initGPSView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();
        int gpsViewSize = WatermarkSizeUtil.getCircleViewSizeI(playerWidth, playerHeight, 1920, 1080);
        mGPSView = new GPSView(WatermarkActivity.this);
        mGPSView.initSize(playerWidth, playerHeight, 1920, 1080);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = mGPSView.getActualWidth();
        int height = mGPSView.getActualHeight();
        // The GPS view is centred vertically on a circle-sized box that sits one tenth of the
        // height above the bottom. This lines it up with the round dials.
        lp.topMargin = playerHeight - gpsViewSize / 2 - playerHeight / 10 - height / 2;
        // With a compass the GPS view is centred horizontally. Without one it is centred on the
        // three-quarter mark.
        if (mParserInfo != null && mParserInfo.isCompassWatermarkAvailable()) {
            lp.leftMargin = (playerWidth - width) / 2;
        } else {
            lp.leftMargin = playerWidth * 3 / 4 - width / 2;
        }
        mGPSView.setLayoutParams(lp);
        mGPSView.setParent(mPlayerViewContainer);
    }

    private void processCompassViewVisibility() {
        if (mCompassView == null) {
            initCompassView();
        }
        if (isCompassViewShowing()) {
            mCompassViewEnable = false;
            mPlayerViewContainer.removeView(mCompassView);
        } else {
            mCompassViewEnable = true;
            mPlayerViewContainer.addView(mCompassView);
        }
    }

    private boolean isCompassViewShowing() {
        int index = mCompassView == null ? -1 : mPlayerViewContainer.indexOfChild(mCompassView);
        return index != -1;
    }

    private void initCompassView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();
        mCompassView = new CompassView(WatermarkActivity.this);
        mCompassView.initSize(playerWidth, playerHeight, 1920, 1080);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = mCompassView.getActualWidth();
        int height = mCompassView.getActualHeight();
        lp.leftMargin = playerWidth - width - playerWidth / 20;
        lp.topMargin = playerHeight - height - playerHeight / 10;
        mCompassView.setLayoutParams(lp);
        mCompassView.setParent(mPlayerViewContainer);
    }

    private void processCompeteViewVisibility() {
        if (mCompeteView == null) {
            initCompeteView();
        }

        if (isCompeteViewShowing()) {
            mRaceWatermarkViewEnable = false;
            mPlayerViewContainer.removeView(mCompeteView);
        } else {
            mRaceWatermarkViewEnable = true;
            mPlayerViewContainer.addView(mCompeteView);
        }
    }

    private boolean isCompeteViewShowing() {
        int index = mCompeteView == null ? -1 : mPlayerViewContainer.indexOfChild(mCompeteView);
        return index != -1;
    }

    private void initCompeteView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();

        int compeViewSize = WatermarkSizeUtil.getCircleViewSizeI(playerWidth, playerHeight, 1920, 1080);
        mCompeteView = new CompeteView(WatermarkActivity.this);
        mCompeteView.initSize(playerWidth, playerHeight, 1920, 1080);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = mCompeteView.getActualWidth();
        int height = mCompeteView.getActualHeight();
        lp.topMargin=playerHeight / 10;
        // The race view goes top right. It reuses the top margin as its gap from the right edge.
        lp.leftMargin=playerWidth  - width - lp.topMargin;
        mCompeteView.setLayoutParams(lp);
        mCompeteView.setParent(mPlayerViewContainer);
    }


    private void processMapViewVisibility() {
        if (mMapViewTest == null) {
            initMapView();
        }
        if (isMapViewShowing()) {
            mMapWatermarkViewEnable = false;
            // The live map view and its frame are added and removed together. isMapViewShowing
            // checks only the frame.
            mPlayerViewContainer.removeView(mMapComponent.getmMapView());
            mPlayerViewContainer.removeView(mMapViewTest);
        } else {
            mMapWatermarkViewEnable = true;
            mPlayerViewContainer.addView(mMapComponent.getmMapView());
            mPlayerViewContainer.addView(mMapViewTest);
            //如果播放器在播放中，那么启动定时器刷新地图位置
            if (mPlayer.isPlaying() && mMapComponent != null && mMapComponent.isMapInitialized()) {
                acquirePresenter(presenter -> presenter.startMapMoveLooper());
            }
        }
    }

    @Override
    public boolean isMapViewShowing() {
        int index = mMapViewTest == null ? -1 : mPlayerViewContainer.indexOfChild(mMapViewTest);
        return index != -1;
    }

    @Override
    public boolean isPause() {
        return mIsPause;
    }

    private void initMapView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();
        mMapViewTest = new MapViewTest(WatermarkActivity.this);
        mMapViewTest.initSize(playerWidth, playerHeight, 1920, 1080);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = mMapViewTest.getActualWidth();
        int height = mMapViewTest.getActualHeight();
        lp.leftMargin = playerWidth / 20;
        lp.topMargin = playerHeight / 10;
        //这里预留的是marginRight和marginBottom，而不是直接利用actualWidth和actualHeight用于定位
        lp.rightMargin = playerWidth - lp.leftMargin - width;
        lp.bottomMargin = playerHeight - lp.topMargin - height;
        mMapViewTest.setLayoutParams(lp);
        mMapViewTest.setParent(mPlayerViewContainer);
        mMapViewTest.setBackground(getDrawable(R.drawable.water_marker_map_sharp));

        //构建水印的地图，需要和上面构建防水印地图的大小一致
        XMapView xMapView = new XMapView(WatermarkActivity.this);
        xMapView.setLayoutParams(lp);
        xMapView.setPaddingRelative(6,6,6,6);
        xMapView.setBackground(getDrawable(R.drawable.water_marker_map_sharp));

        mMapComponent = new MapComponent(xMapView);
        mMapComponent.setUseTexture(true);
        mMapComponent.setupMap(mMapType, this);
        // Map type 0 uses zoom 17, and any other type uses 15.
        mMapComponent.setZoom(mMapType == 0 ? 17 : 15);
        //设置地图透明度
        mMapComponent.setMapAlpha(0.7f);

        mMapComponent.setMapReadyCall(new MapComponent.MapReadyCall() {
            @Override
            public void onReady() {
                //地图初始化完成后，先移除默认的marker和polyline
                mMapComponent.removeDefaultOverlay();
                //设置地图的初始化状态
                acquirePresenter(presenter -> presenter.initPolylineData());
            }
        });

        //设置地图使用自定义地图样式
        mMapComponent.setStyleResource(new IMapStyleResource() {
            @Override
            public String getBaiduStylePath() {
                return MapUtil.getCustomStyleFilePath(getBaseContext(), CUSTOM_FILE_NAME_CX);
            }

            @Override
            public int getGoogleStyleId() {
                return R.raw.map_style;
            }
        });
    }


    private void processGyroAngleViewVisibility() {
        if (mGyroAngle2View == null) {
            initGyroAngleView();
        }
        if (isGyroAngleViewShowing()) {
            mObliqueAngleWatermarkViewEnable = false;
            mPlayerViewContainer.removeView(mGyroAngle2View);
        } else {
            mObliqueAngleWatermarkViewEnable = true;
            mPlayerViewContainer.addView(mGyroAngle2View);
        }
    }

    private boolean isGyroAngleViewShowing() {
        int index = mGyroAngle2View == null ? -1 : mPlayerViewContainer.indexOfChild(mGyroAngle2View);
        return index != -1;
    }

    private void initGyroAngleView() {
        int playerWidth = mPlayerViewContainer.getWidth();
        int playerHeight = mPlayerViewContainer.getHeight();
        int gpsViewSize = WatermarkSizeUtil.getCircleViewSizeI(playerWidth, playerHeight, 1920, 1080);
        mGyroAngle2View = new GyroAngle2View(WatermarkActivity.this);
        mGyroAngle2View.initSize(playerWidth, playerHeight, 1920, 1080);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = mGyroAngle2View.getActualWidth();
        int height = mGyroAngle2View.getActualHeight();

        lp.topMargin = (2 * playerHeight) / 5;
        lp.leftMargin = playerWidth - width - playerWidth / 20;
        mGyroAngle2View.setLayoutParams(lp);
        mGyroAngle2View.setParent(mPlayerViewContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPause = false;
        Log.e(TAG, "onResume: ");
        // A confirm dialog that was showing is dismissed and shown again on resume.
        if (mCompleteConfirmDialog != null && mCompleteConfirmDialog.isShowing()) {
            mCompleteConfirmDialog.dismiss();
            mCompleteConfirmDialog.show();
        }

        if (mPlayer != null) {
            // Playback always starts on resume, including the first resume after onCreate.
            mPlayer.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsPause = true;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }

        // Leaving the screen while processing aborts the job, deletes the partial output and tells
        // the user.
        if (mWaterMarkUtil != null && mIsProcessing) {
            mWaterMarkUtil.stop();
            mWaterMarkUtil.reset();
            mIsProcessing = false;

            File file = new File(mOutputFilePath);
            if (file.exists()) {
                boolean result = file.delete();
                Log.e(TAG, mOutputFilePath + " : " + result);
            }

            Toast.makeText(getApplicationContext(), R.string.user_interrupt, Toast.LENGTH_SHORT).show();
        }
        setLoading(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompleteConfirmDialog != null) {
            if (mCompleteConfirmDialog.isShowing()) {
                mCompleteConfirmDialog.dismiss();
            }
            mCompleteConfirmDialog = null;
        }

        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        if (mMapComponent != null) {
            mMapComponent.onDestroy(WatermarkActivity.this);
        }
        if (mSpeedView != null) {
            mSpeedView.recycle();
            mSpeedView = null;
        }

        if (mCompassView != null) {
            mCompassView.recycle();
            mCompassView = null;
        }

        if (mWaterMarkUtil != null) {
            mWaterMarkUtil.stop();
            mWaterMarkUtil.release();
            mWaterMarkUtil = null;
        }

        mInputFilePath = null;
        mOutputFilePath = null;

        if (blockingDeque != null) {
            blockingDeque = null;
        }
    }


    @Override
    public void setLoading(boolean isShow) {
        // Dialog changes always run on the UI thread. isLoading stops show from running twice, and
        // hiding also resets the progress to 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShow) {
                        if (!isLoading) {
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        mProgressDialog.setProgress(0);
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the output name from the current time, "hfk" and the lowercased extension, for
     * example yyyy_MMdd_HHmmsshfk.mp4. It returns null for an empty path or a file that does not
     * exist.
     */
    private String getHFKWaterMarkName(String videoFilePath) {
        if (TextUtils.isEmpty(videoFilePath)) {
            return null;
        }

        File file = new File(videoFilePath);
        if (!file.exists()) {
            return null;
        }

        String[] subStrings = new String[0];
        String lowerCase = file.getName().toLowerCase();
        try {
            // Takes the lowercased text after the first dot of the file name, up to the next dot,
            // as the extension.
            subStrings = lowerCase.split("\\.")[1].split(Objects.requireNonNull(System.getProperty("line.separator")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        String format = simpleDateFormat.format(Calendar.getInstance().getTime());
        return format + "hfk" + (subStrings.length > 0 ? "." + subStrings[0] : "");
    }

    @Override
    public void onParseFinsh(List<Double> lat, List<Double> lng) {
        // 加载路线
        mMapComponent.drawOrUpdatePolylineI(0, lat, lng, 6, Color.GREEN);
        // 加载点标注
        mMapComponent.setMapStatusI(lat.get(0), lng.get(0));
        mMapComponent.addOrUpdateMarkI(1, lat.get(0), lng.get(0), R.mipmap.pin_red);
        mMapComponent.addOrUpdateMarkI(2, lat.get(lat.size() - 1), lng.get(lng.size() - 1), R.mipmap.pin_red);
        mMapComponent.addOrUpdateMarkI(3, lat.get(0), lng.get(0), R.mipmap.red_point);

        if (mPlayer != null) {
            acquirePresenter(IWatermarkContract.IPresenter::startMapMoveLooper);
        }
    }
}
