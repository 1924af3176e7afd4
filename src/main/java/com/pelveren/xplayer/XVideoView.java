/*
 * Builds a self-contained video player: a black frame holding a SurfaceView, a title at the top, a
 * hidden centered label and a bottom bar with play/pause, seek bar and time text. It drives one
 * XMediaPlayer, mirrors its state in the button icon and a half-second progress loop, and turns
 * prepared and completion events into this view's own callbacks. Turning to landscape moves the
 * view from its parent into the activity's content view. Portrait moves it back to its old index
 * with its old layout params, and the back press asks for portrait.
 */
package com.pelveren.xplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetec.hfk.R;

import java.util.Locale;

/**
 * Plays a file or URL with its own controls: title, play/pause, progress bar and time, and a
 * "complete" label that the screens show when a file can't be played.
 */
public class XVideoView extends FrameLayout implements SurfaceHolder.Callback, IXMediaPlayer, IOrientationChanged {
    /**
     * Every playback call goes through this engine; after release its platform player is null and
     * these calls do nothing.
     */
    private XMediaPlayer mVideoPlayer = new XMediaPlayer();
    private SeekBar mSeekBar;
    private ImageView playButton;
    private TextView titleView;
    private TextView timeView;
    /**
     * Main-thread handler that runs the progress loop; release clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IXMediaPlayer.OnPreparedListener onPrepared;
    private IXMediaPlayer.OnCompletionListener onCompletion;
    private OnPlayListener onPlay;
    private OnStopListener onStop;
    /**
     * Set by the orientation callbacks; onBackPressed acts only while it is true.
     */
    private boolean fullScreen;
    /** The box the screen put the player in, while it is shown over the whole screen. */
    private ViewGroup box;
    /**
     * Layout params and child index the view had in box, restored on portrait so it returns to the
     * same place among its siblings.
     */
    private ViewGroup.LayoutParams boxParams;
    private int boxIndex;

    public interface OnPlayListener {
        void onPlay();
    }

    public interface OnStopListener {
        void onStop();
    }

    public XVideoView(Context context) {
        this(context, null);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        // Over the whole window in landscape, the video takes every touch that falls on it.
        setClickable(true);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(this);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        TextView complete = new TextView(context);
        // Screens find this label by its id; it starts GONE and nothing in this class shows it.
        complete.setId(R.id.tv_super_player_complete);
        complete.setText(R.string.unsupport_video);
        complete.setTextColor(Color.WHITE);
        complete.setVisibility(GONE);
        addView(complete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0x80 of 0xFF, so the video shows through half-transparent behind the
        // controls.
        bar.setBackgroundColor(0x80000000);
        playButton = new ImageView(context);
        playButton.setId(R.id.video_ctrl_play);
        playButton.setImageResource(R.drawable.ic_play);
        playButton.setOnClickListener(v -> {
            // The toggle asks the player for its real state rather than trusting the icon.
            if (isPlaying()) pause(); else play();
        });
        bar.addView(playButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        mSeekBar = new SeekBar(context);
        mSeekBar.setId(R.id.video_ctrl_progress);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from the progress loop arrives with fromUser
                // false, so it never seeks back. Progress is in seconds, so 75 becomes 75000 ms.
                if (fromUser) seekTo(progress * 1000L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the width that the button and the time
        // text leave.
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        bar.addView(timeView);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindPlayer();
    }

    private int dp(int v) {
        // Converts dp to pixels by screen density and truncates; e.g. 40 dp at density 2.75 gives
        // 110 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /**
     * Called once from the constructor: these listeners stay on mVideoPlayer, while the screens'
     * listeners live in this view's fields and can be swapped at any time.
     */
    private void bindPlayer() {
        mVideoPlayer.setOnPreparedListener(p -> {
            // The seek bar counts whole seconds; a 125400 ms video gives max 125.
            mSeekBar.setMax((int) (getDuration() / 1000));
            // XMediaPlayer has already started playback when asked to, so only the icon and the
            // progress loop need updating here.
            if (mVideoPlayer.isStartOnPrepared()) playing();
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
        mVideoPlayer.setOnCompletionListener(p -> {
            stopped();
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
    }

    /** Sets whether the source is live and whether it loops; neither is used by files. */
    public void init(boolean live, boolean loop) {
        // A live source disables the seek bar, so drags never reach seekTo.
        mSeekBar.setEnabled(!live);
    }

    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) { onPrepared = listener; }
    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        // The listener is wrapped so it gets this view, not the inner player, as its player
        // argument.
        mVideoPlayer.setOnErrorListener(listener == null ? null : (p, what, extra) -> listener.onError(this, what, extra));
    }
    public void setOnCompletionListener(IXMediaPlayer.OnCompletionListener listener) { onCompletion = listener; }
    public void setOnPlayListener(OnPlayListener listener) { onPlay = listener; }
    public void setOnStopListener(OnStopListener listener) { onStop = listener; }
    public void setStartOnPrepared(boolean start) { mVideoPlayer.setStartOnPrepared(start); }
    public void setTitle(String title) { titleView.setText(title); }
    public void setDataSource(String source) { mVideoPlayer.setDataSource(source); }
    public void prepareAsync() { mVideoPlayer.prepareAsync(); }

    public void play() {
        mVideoPlayer.start();
        // The icon and the loop change only when the player is prepared, since start does nothing
        // before that.
        if (mVideoPlayer.isPrepared()) playing();
    }

    public void pause() {
        mVideoPlayer.pause();
        // stopped runs even if nothing was playing, so the icon and the stop listener always
        // follow a pause call.
        stopped();
    }

    public void stop() {
        mVideoPlayer.stop();
        stopped();
    }

    public void reset() {
        mVideoPlayer.reset();
        stopped();
    }

    public void release() {
        // Pending progress updates are removed first, so none runs after release.
        handler.removeCallbacksAndMessages(null);
        mVideoPlayer.release();
    }

    public boolean isPlaying() { return mVideoPlayer.isPlaying(); }
    public void seekTo(long ms) { mVideoPlayer.seekTo(ms); }
    public long getCurrentPosition() { return mVideoPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return mVideoPlayer.getDuration(); }
    @Override public int getVideoWidth() { return mVideoPlayer.getVideoWidth(); }
    @Override public int getVideoHeight() { return mVideoPlayer.getVideoHeight(); }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Times are in whole seconds; e.g. 125400 ms gives pos 125, shown as 02:05.
            long pos = getCurrentPosition() / 1000, total = getDuration() / 1000;
            mSeekBar.setProgress((int) pos);
            timeView.setText(String.format(Locale.ROOT, "%02d:%02d/%02d:%02d", pos / 60, pos % 60, total / 60, total % 60));
            // The loop reposts itself every 500 ms only while playing, so it ends by itself after
            // a pause or the end of the file.
            if (isPlaying()) handler.postDelayed(this, 500);
        }
    };

    private void playing() {
        playButton.setImageResource(R.drawable.ic_pause);
        // Removing first keeps only one loop running when playing() is called again.
        handler.removeCallbacks(progress);
        handler.post(progress);
        if (onPlay != null) onPlay.onPlay();
    }

    private void stopped() {
        playButton.setImageResource(R.drawable.ic_play);
        handler.removeCallbacks(progress);
        if (onStop != null) onStop.onStop();
    }

    @Override
    public void onLandscapeOrientation() {
        fullScreen = true;
        // Only the first landscape call moves the view, since box stays set until portrait; a view
        // with no parent or outside an Activity stays put, though fullScreen is still set.
        if (box != null || !(getParent() instanceof ViewGroup) || !(getContext() instanceof Activity)) return;
        box = (ViewGroup) getParent();
        boxParams = getLayoutParams();
        boxIndex = box.indexOfChild(this);
        // The view must leave its parent first, because addView rejects a child that already has
        // one.
        box.removeView(this);
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        // android.R.id.content is the activity's content frame, so the player covers everything
        // set by setContentView.
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPortraitOrientation() {
        fullScreen = false;
        // There is nothing to restore when landscape didn't move the view.
        if (box == null) return;
        ((ViewGroup) getParent()).removeView(this);
        // Clearing box afterwards lets the next landscape call move the view again.
        box.addView(this, boxIndex, boxParams);
        box = null;
    }

    /** Leaves full screen if shown so; true when that used the back press. */
    public boolean onBackPressed() {
        // Returns false when not in full screen, so the activity handles the back press as usual.
        if (!fullScreen || !(getContext() instanceof Activity)) return false;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mVideoPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mVideoPlayer.setDisplay(null);
    }
}
