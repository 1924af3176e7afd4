/*
 * Lets the user pick a time range of a video and save it as a separate file. initData hands the
 * path to the player. Once the player is prepared, playerPrepared sizes the range bar and
 * thumbnail strip and starts frame extraction, whose bitmaps reach the list through SyncHandler
 * messages. The selection is kept in mBeginTime and mEndTime as milliseconds of video: the range
 * bar gives positions inside the visible window, and the list's scroll adds mScrollPos, converted
 * from pixels through mAverageMsPx. Playback loops over that range while a playhead view is
 * animated across it, and the cut button passes the range to XTrim.trim in whole seconds.
 */
package com.tortetec.LuckyCam;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

import com.pelveren.media2.trim.FrameExtractor;
import com.pelveren.media2.trim.XTrim;
import com.pelveren.xplayer.IXMediaPlayer;
import com.tortetec.adapter.VideoTrimmerAdapter;
import com.tortetec.trim.RangeSeekBarView;
import com.tortetec.trim.SpacesItemDecoration;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.widget.HFKVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Video trim page.
 * Lets the user select a range of up to 15s of a video and save it as a new file.
 */

public class VideoTrimActivity extends AppCompatActivity {

    /**
     * Bundle keys shared by jump, which stores the absolute file path under EXTRA_PATH, and
     * initData, which reads both keys back.
     */
    private static final String EXTRA_PATH = "PATH";
    private static final String EXTRA_NAME = "NAME";

    /**
     * Thumbnail container whose width playerPrepared narrows to match the range bar when the video
     * is shorter than 15s.
     */
    private FrameLayout mVideoFrameLayout;
    private LinearLayout mVideoTrimRangeSeekBarContainer;
    private RecyclerView mThumbnailRv;
    private RangeSeekBarView mThumbnailRangeSeekBar;
    private ToastComon mToastComon;


    private HFKVideoView mPlayerView;
    private String mFilePath;

    private FrameExtractor mFrameExtractor;
    private VideoTrimmerAdapter mVideoTrimmerAdapter;

    private Button mCutIv;
    private ImageView mBackIv;
    /**
     * Selection bounds in milliseconds of the whole video: each is the range bar's selected value
     * plus mScrollPos, recomputed on every drag or scroll.
     */
    private long mBeginTime;
    private long mEndTime;
    /**
     * Milliseconds the thumbnail list has been scrolled past its start, so range bar values can be
     * turned into absolute video positions.
     */
    private long mScrollPos = 0L;
    /**
     * Starts as the screen width in pixels and is shrunk in playerPrepared for videos under 15s;
     * both conversion factors below are derived from it.
     */
    private int mRangeSeekBarWith;
    private float mAverageMsPx;
    private float mAveragePxMs;
    /**
     * Playhead marker, moved by animating its leftMargin in playingAnimation.
     */
    private ImageView mThumbnailSeekBar;
    private ValueAnimator mThumbnailSeekBarAnimator;
    /**
     * Created with the no-argument constructor during construction, so it posts to the main
     * looper. It runs the playhead start and the self-reposting mAnimationRunnable poll.
     */
    private Handler mAnimationHandler = new Handler();
    private ImageView mVideoPlayIv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        mToastComon = ToastComon.createToastConfig();

        mRangeSeekBarWith = this.getResources().getDisplayMetrics().widthPixels;

        // Created before initView and initData because the player and frame callbacks send
        // messages through it.
        mSyncHandler = new SyncHandler(this);

        initView();

        // Must exist before initData starts preparation, because playerPrepared calls getFrame on
        // it once the player reports it is ready.
        mFrameExtractor = new FrameExtractor();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the frame extraction callback so bitmaps delivered after this point are dropped
        // instead of added to the adapter.
        mDestroy = true;
        // The position poll posts itself again; it and a pending start of the playhead end with
        // the screen.
        mAnimationHandler.removeCallbacksAndMessages(null);
        if (mPlayerView != null) {
            mPlayerView.stop();
            mPlayerView.release();
            mPlayerView = null;
        }

        if (mFrameExtractor != null) {
            // Stops further frame extraction so no more onAvailable callbacks are produced for
            // this screen.
            mFrameExtractor.cancel();
        }

        if (mVideoTrimmerAdapter != null) {
            try {
                // A failure while clearing the bitmaps is only printed and does not propagate out
                // of onDestroy.
                mVideoTrimmerAdapter.clearBitmaps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the file name for the trimmed video.
     *
     * @param file Current Video File Path
     */
    private String getHFKTrimName(String file) {
        // Empty path or missing file gives null, which the cut handler appends to the output
        // directory as is.
        if (TextUtils.isEmpty(file)) {
            return null;
        }

        File mFile = new File(file);
        if (!mFile.exists()) {
            return null;
        }

        // Stays empty when the name has no extension, which selects the bare "hfk" suffix below.
        String[] strings = new String[0];
        String name = mFile.getName().toLowerCase();
        try {
            // Takes the lowercased text after the last dot, so "Clip.MP4" gives "mp4". With no
            // dot, lastIndexOf returns -1, substring throws, the catch swallows it and strings
            // stays empty.
            strings = name.substring(name.lastIndexOf('.')).substring(1).split(Objects.requireNonNull(System.getProperty("line.separator")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat ft = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        // Result is the current time in yyyy_MMdd_HHmmss form followed by "hfk.mp4" for an .mp4
        // input, or by "hfk" when no extension was found.
        return ft.format(Calendar.getInstance().getTime()) + (strings.length > 0 ? "hfk." + strings[0] : "hfk");

    }

    /**
     * After the player loads and obtains the duration, a series of initialization operations begin.
     */
    private void playerPrepared() {
        // Duration in milliseconds; every later width and ratio is derived from it.
        final long videoDuration1 = mPlayerView.getDuration();
        // Default selection starts at 0 and covers 15s
        mBeginTime = 0;
        if (videoDuration1 < 15000) {
            // Shorter than 15s: the whole video is selected
            mEndTime = videoDuration1;
            // Each second of video takes 1/15 of the screen width
            int playerLength = (int) (videoDuration1 / 1000L);
            // Integer steps: with a 1080 px screen and a 9500 ms video, playerLength is 9 and the
            // width becomes 72 * 9 = 648 px.
            mRangeSeekBarWith = (mRangeSeekBarWith / 15) * playerLength;
            // The thumbnail container width follows from that
            mVideoFrameLayout.getLayoutParams().width = mRangeSeekBarWith;
        } else {
            // Otherwise the selection starts as the first 15s
            mEndTime = 15000;
        }

        // Horizontal spacing between thumbnails in the strip.
        mThumbnailRv.addItemDecoration(new SpacesItemDecoration(0, 15));

        // The bar is built only now, once the duration and initial selection are known, and is
        // added to its container programmatically.
        mThumbnailRangeSeekBar = new RangeSeekBarView(getBaseContext(), mBeginTime, mEndTime);
        mThumbnailRangeSeekBar.setSelectedMinValue(mBeginTime);
        mThumbnailRangeSeekBar.setSelectedMaxValue(mEndTime);
        mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
        // Minimum selectable duration is 5000 ms
        mThumbnailRangeSeekBar.setMinShootTime(5000);
        // Makes the bar report values during a drag, so the ACTION_MOVE branch of the listener
        // gets called.
        mThumbnailRangeSeekBar.setNotifyWhileDragging(true);
        mThumbnailRangeSeekBar.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);
        mVideoTrimRangeSeekBarContainer.addView(mThumbnailRangeSeekBar);

        // Milliseconds per pixel across the 15s window
        mAverageMsPx = 15000f / (mRangeSeekBarWith * 1.0f);
        // Pixels per millisecond of the selected range
        mAveragePxMs = (mRangeSeekBarWith * 1.0f / (mEndTime - mBeginTime));
        // Extract thumbnails, at most one per second of video
        mFrameExtractor.getFrame(mFilePath, new FrameExtractor.FrameListener() {
            @Override
            public void onAvailable(Bitmap bitmap) {
                if (mDestroy) {
                    return;
                }

                // Caps the list at one thumbnail per whole second: a 20000 ms video keeps at most
                // 20 bitmaps, and later frames are ignored.
                int length = mVideoTrimmerAdapter.getItemCount();
                if (videoDuration1 > 0 && length < (videoDuration1 / 1000)) {
                    mVideoTrimmerAdapter.addBitmaps(bitmap);

                    // The adapter is only notified through SyncHandler, which refreshes the list
                    // in handleMessage.
                    Message message = mSyncHandler.obtainMessage();
                    message.what = VideoTrimActivity.SyncHandler.Event.UPGRADE_THUMBNAIL_LIST;
                    message.obj = SyncHandler.Event.UPGRADE_THUMBNAIL_LIST;
                    mSyncHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Restarts playback at the selection start when the video completes.
     */
    private void playCompleted() {
        pauseThumbnailSeekBarAnimation();
        // Clearing every message stops the one-second progress poll and also drops any pending
        // thumbnail-list refresh.
        mSyncHandler.removeCallbacksAndMessages(null);
        if (mPlayerView != null) {
            mPlayerView.pause();
            // Looping restarts from the selection start, not from zero.
            mPlayerView.seekTo(mBeginTime);
            mPlayerView.play();
        }
    }

    private void initView() {
        mBackIv = findViewById(R.id.video_trim_header_back);
        mCutIv = findViewById(R.id.video_trim_header_cut);
        mPlayerView = findViewById(R.id.video_trim_player);
        mThumbnailRv = findViewById(R.id.video_trim_thumbnail_list);
        mThumbnailSeekBar = findViewById(R.id.video_trim_thumbnail_seekbar);
        mVideoTrimRangeSeekBarContainer = findViewById(R.id.video_trim_rangeseekbar_container);
        mVideoFrameLayout = findViewById(R.id.video_trim_thumbnail_container);

        // Listeners are registered here, before initData calls prepareAsync, so the prepared and
        // completion events are not missed.
        mPlayerView.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IXMediaPlayer mp) {
                playerPrepared();
            }
        });

        mPlayerView.setOnCompletionListener(new IXMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IXMediaPlayer mp) {
                playCompleted();
            }
        });


        mBackIv.setOnClickListener(onClickListener);
        mCutIv.setOnClickListener(onClickListener);

        // Horizontal list. calcScrollXDistance relies on this manager and on every item having the
        // same width.
        mThumbnailRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mVideoTrimmerAdapter = new VideoTrimmerAdapter(this);
        mThumbnailRv.setAdapter(mVideoTrimmerAdapter);
        mThumbnailRv.addOnScrollListener(onScrollListener);

        mVideoPlayIv = findViewById(R.id.video_play);
        mVideoPlayIv.setOnClickListener(onClickListener);
    }

    private void initData() {
        // Without an intent, extras or a non-empty path, nothing is prepared and playerPrepared
        // never runs.
        if (getIntent() == null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        mFilePath = extras.getString(EXTRA_PATH);
        String mVideoName = extras.getString(EXTRA_NAME);
        if (!TextUtils.isEmpty(mFilePath)) {

            mPlayerView.init(false,false);
            mPlayerView.setOnPlayListener(new HFKVideoView.OnPlayListener() {
                @Override
                public void onPlay() {
                    // The playhead start is posted rather than called, so it runs on
                    // mAnimationHandler after onPlay returns.
                    mAnimationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playingThumbnailSeekBarAnimation();
                        }
                    });

                    // Starts the GET_PLAY_PROGRESS poll, which keeps reposting itself until
                    // messages are cleared.
                    Message message = mSyncHandler.obtainMessage();
                    message.what = VideoTrimActivity.SyncHandler.Event.GET_PLAY_PROGRESS;
                    message.obj = SyncHandler.Event.GET_PLAY_PROGRESS;
                    mSyncHandler.sendMessage(message);
                    mVideoPlayIv.setImageResource(R.drawable.ic_pause);
                }
            });

            mPlayerView.setOnStopListener(new HFKVideoView.OnStopListener() {
                @Override
                public void onStop() {
                    pauseThumbnailSeekBarAnimation();
                    // Stops the progress poll and drops pending thumbnail refreshes, as in
                    // playCompleted.
                    mSyncHandler.removeCallbacksAndMessages(null);
                    mVideoPlayIv.setImageResource(R.drawable.ic_play);
                }
            });

            // Playback starts as soon as preparation finishes, which fires onPrepared and then
            // onPlay.
            mPlayerView.setStartOnPrepared(true);
            mPlayerView.setDataSource(mFilePath);
            mPlayerView.prepareAsync();
        }
    }

    // ----------  mHandler

    private SyncHandler mSyncHandler;

    /**
     * Holds the activity only weakly, so delayed messages do not keep a finished screen alive;
     * each case returns when the activity is gone.
     */
    static class SyncHandler extends Handler {

        interface Event {
            int GET_PLAY_PROGRESS = 0;
            int UPGRADE_THUMBNAIL_LIST = 1;
            int SYNC_THUMBNAIL_TO_PLAYER = 2;
            int SYNC_PLAYER_TO_THUMBNAIL = 3;
        }

        private WeakReference<VideoTrimActivity> mRef;

        SyncHandler(VideoTrimActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reposts itself every 1000 ms while the activity exists; this case reads no
                // player state and has no other effect.
                case Event.GET_PLAY_PROGRESS: {
                    // Poll for updating time
                    if (mRef == null || mRef.get() == null) {
                        return;
                    }
                    Message message = obtainMessage();
                    message.what = Event.GET_PLAY_PROGRESS;
                    message.obj = Event.GET_PLAY_PROGRESS;
                    sendMessageDelayed(message, 1000L);
                    break;
                }

                case Event.UPGRADE_THUMBNAIL_LIST: {

                    // Rendering List Thumbnails
                    if (mRef == null || mRef.get() == null) {
                        return;
                    }
                    mRef.get().mVideoTrimmerAdapter.notifyDataSetChanged();
                    break;
                }

                case SyncHandler.Event.SYNC_PLAYER_TO_THUMBNAIL: {
                    if (mRef == null || mRef.get() == null) {
                        return;
                    }
                    // Thumbnails are one per second, so seconds of playback map directly to a list
                    // index: 7300 ms scrolls to item 7.
                    long currentPosition = mRef.get().mPlayerView.getCurrentPosition();
                    mRef.get().mThumbnailRv.scrollToPosition((int) (currentPosition / 1000));
                    break;
                }
            }
        }
    }

    /**
     * Opens the screen only for an existing regular file, passing its absolute path; request code
     * 1 receives the RESULT_OK set after a successful cut.
     */
    public static void jump(final Activity context, final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, file.getAbsolutePath());
        final Intent intent = new Intent(context, VideoTrimActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent,1);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_trim_header_back: {
                    finish();
                    break;
                }

                case R.id.video_trim_header_cut: {
                    // Disabled while XTrim.trim runs and re-enabled on both success and failure.
                    mCutIv.setEnabled(false);
                    String path = Util.local_movie_processed_path + File.separator + getHFKTrimName(mFilePath);

                    // The long is cast to int before dividing, so bounds become whole seconds,
                    // truncated: 3277 ms to 18277 ms is passed as 3 and 18.
                    if (XTrim.trim(mFilePath, path, (int) mBeginTime / 1000, (int) mEndTime / 1000)) {
                        // Hands the new file to Util.scannerDcimFile so it can appear in media
                        // listings.
                        Util.scannerDcimFile(new File(path), VideoTrimActivity.this);
                        mCutIv.setEnabled(true);
                        mToastComon.ToastShow(VideoTrimActivity.this, 0, R.string.toast_cut_success);
                        //The Code Returned to the List Page is Refreshed After Cutting
                        Intent intent = new Intent(VideoTrimActivity.this, VideoActivity.class);
                        intent.putExtra("isFinish", true);
                        // The caller gets RESULT_OK with isFinish set to true, then this screen
                        // closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        mCutIv.setEnabled(true);
                        mToastComon.ToastShow(VideoTrimActivity.this, 0, R.string.toast_cut_error);
                    }
                    // do not break;
                }

                case R.id.video_play: {
                    // onPause onDestroy Maybe Empty Reference
                    if (mPlayerView == null) {
                        return;
                    }

                    if (mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    } else {
                        mPlayerView.play();
                    }
                    break;
                }
            } // end switch mId
        }
    };

    /* for list scroll listener */

    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Pixels scrolled times mAverageMsPx: 236 px at 13.9 ms/px gives about 3280 ms.
            mScrollPos = (long) (mAverageMsPx * calcScrollXDistance());
            // The bar's values are relative to the visible window, so adding the scroll offset
            // gives absolute positions; the bar is told them for display only.
            mBeginTime = mThumbnailRangeSeekBar.getSelectedMinValue() + mScrollPos;
            mEndTime = mThumbnailRangeSeekBar.getSelectedMaxValue() + mScrollPos;
            mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
            mThumbnailRangeSeekBar.invalidate();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // While the list moves, the playhead is hidden and playback paused so the
                    // picture does not run ahead of the selection.
                    if (mThumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        mThumbnailSeekBar.setVisibility(View.GONE);
                        pauseThumbnailSeekBarAnimation();
                    }
                    if (mPlayerView != null && mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    }
                    break;

                case RecyclerView.SCROLL_STATE_IDLE: {
                    // The final offset is recomputed once scrolling stops, then playback restarts
                    // from the new selection start.
                    int scrollXDistance = calcScrollXDistance();
                    mScrollPos = (long) (mAverageMsPx * scrollXDistance);
                    mBeginTime = mThumbnailRangeSeekBar.getSelectedMinValue() + mScrollPos;
                    mEndTime = mThumbnailRangeSeekBar.getSelectedMaxValue() + mScrollPos;

                    if (mPlayerView != null) {
                        mPlayerView.pause();
                        mPlayerView.seekTo(mBeginTime);
                        mPlayerView.play();
                    }

                    // The end never drops below 5000 ms, matching the minimum selection set with
                    // setMinShootTime.
                    if (mEndTime < 5000) {
                        mEndTime = 5000;
                    }

                    mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
                    mThumbnailRangeSeekBar.invalidate();
                    break;
                }
            }
        }
    };

    /* for video thumbnail seek bar listener */

    private RangeSeekBarView.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener = new RangeSeekBarView.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(final RangeSeekBarView bar, final long minValue, final long maxValue, final int action, final boolean isMin, final RangeSeekBarView.Thumb pressedThumb) {
            // Same conversion as the scroll listener: bar values are relative, and the scroll
            // offset makes them absolute.
            mBeginTime = minValue + mScrollPos;
            mEndTime = maxValue + mScrollPos;

            if (mEndTime < 5000) {
                mEndTime = 5000;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    break;
                }

                // While a thumb is dragged, playback pauses and the playhead is hidden; playback
                // resumes only on ACTION_UP.
                case MotionEvent.ACTION_MOVE: {
                    if (mThumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        mThumbnailSeekBar.setVisibility(View.GONE);
                    }

                    if (mPlayerView != null && mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    }

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (mPlayerView != null) {
                        mPlayerView.pause();
                        // On release, playback restarts from the new start. onPlay then re-creates
                        // the playhead animation.
                        mPlayerView.seekTo(mBeginTime);
                        mPlayerView.play();

                    }

                    break;
                }

                default:
                    break;
            }

            // Runs for every action, including ACTION_DOWN, so the bar's displayed times always
            // follow the latest drag.
            mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
        }

    };

    /**
     * Horizontal scroll offset of the thumbnail list in pixels.
     */
    private int calcScrollXDistance() {
        // Assumes equal item widths: first visible item 3, width 72 px, left edge at -20 gives 3 *
        // 72 + 20 = 236 px. Without a layout manager or visible child the result is 0.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mThumbnailRv.getLayoutManager();
        int postion = 0;
        if (layoutManager != null) {
            postion = layoutManager.findFirstVisibleItemPosition();
        }
        View firstVisibleChildView = null;
        if (layoutManager != null) {
            firstVisibleChildView = layoutManager.findViewByPosition(postion);
        }
        int itemWidth = 0;
        if (firstVisibleChildView != null) {
            itemWidth = firstVisibleChildView.getWidth();
        }
        int itemLeft = 0;
        if (firstVisibleChildView != null) {
            itemLeft = firstVisibleChildView.getLeft();
        }
        return (postion) * itemWidth - itemLeft;
    }

    /**
     * Stops any running animation before starting a new one.
     */
    private void playingThumbnailSeekBarAnimation() {
        // Cancelling first stops two animators or two polls from running at once when onPlay fires
        // again.
        pauseThumbnailSeekBarAnimation();
        playingAnimation();
        mAnimationHandler.post(mAnimationRunnable);
    }

    private void playingAnimation() {
        if (mThumbnailSeekBar.getVisibility() == View.GONE) {
            mThumbnailSeekBar.setVisibility(View.VISIBLE);
        }

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mThumbnailSeekBar.getLayoutParams();
        // Both ends are window-relative pixels: at position 5000 ms, scroll 0, end 15000 ms and
        // 0.072 px/ms, the marker moves from 360 px to 1080 px.
        int start = (int) ((mPlayerView.getCurrentPosition() - mScrollPos) * mAveragePxMs);
        int end = (int) ((mEndTime - mScrollPos) * mAveragePxMs);
        // Duration equals the remaining milliseconds to the selection end, 10000 ms in that
        // example, so with the linear interpolator the marker keeps pace with playback.
        mThumbnailSeekBarAnimator = ValueAnimator.ofInt(start, end).setDuration((mEndTime - mScrollPos) - (mPlayerView.getCurrentPosition() - mScrollPos));
        mThumbnailSeekBarAnimator.setInterpolator(new LinearInterpolator());
        mThumbnailSeekBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the marker's left margin and reapplies
                // the params to move it.
                params.leftMargin = (int) animation.getAnimatedValue();
                mThumbnailSeekBar.setLayoutParams(params);
            }
        });
        mThumbnailSeekBarAnimator.start();
    }

    private void pauseThumbnailSeekBarAnimation() {
        mThumbnailSeekBar.clearAnimation();
        if (mThumbnailSeekBarAnimator != null && mThumbnailSeekBarAnimator.isRunning()) {
            // The poll is stopped only while the animator is running; a poll started without a
            // running animator keeps going.
            mAnimationHandler.removeCallbacks(mAnimationRunnable);
            mThumbnailSeekBarAnimator.cancel();
        }
    }

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    /**
     * Polls the position on every handler turn; on reaching mEndTime it rewinds to mBeginTime and
     * plays, which restarts the playhead through onPlay.
     */
    private void updateVideoProgress() {
        long currentPosition = mPlayerView.getCurrentPosition();
        if (currentPosition >= mEndTime) {
            if (mPlayerView != null) {
                mPlayerView.pause();
                mPlayerView.seekTo(mBeginTime);
                mPlayerView.play();
            }
        } else {
            // Reposts itself immediately, so the check repeats until the end is reached or
            // callbacks are removed.
            mAnimationHandler.post(mAnimationRunnable);
        }
    }

    /**
     * Set in onDestroy and checked by the frame callback so late bitmaps are discarded.
     */
    boolean mDestroy = false;
}
