/*
 * Wraps an XMediaPlayer and a full-size SurfaceView for a live stream. The listeners and the start
 * flag are stored here as well as passed to the player, so recreatePlayer can hand them to a fresh
 * player; the surface holder is kept for the same reason. recreatePlayer and prepare post their
 * player work to the view's thread, while pause, reset and release act at once on the current
 * player.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Shows the camera's live stream. The source may be set from any thread; prepare starts it.
 */
public class XLiveVideoView extends FrameLayout implements SurfaceHolder.Callback, IOrientationChanged {
    private final SurfaceView surface;
    /**
     * Not final because recreatePlayer replaces it; the fields below keep what each new player
     * must be given.
     */
    private XMediaPlayer player = new XMediaPlayer();
    private IXMediaPlayer.OnPreparedListener onPrepared;
    private IXMediaPlayer.OnErrorListener onError;
    private boolean startOnPrepared;
    /**
     * volatile because setDataSource may run on any thread while the posted prepare reads it on
     * the UI thread.
     */
    private volatile String source;
    /**
     * The current surface holder, or null once it is destroyed.
     */
    private SurfaceHolder display;

    public XLiveVideoView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
        player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        onError = listener;
        player.setOnErrorListener(listener);
    }

    public void setStartOnPrepared(boolean start) {
        startOnPrepared = start;
        player.setStartOnPrepared(start);
    }

    public String getDataSource() {
        return source;
    }

    public void setDataSource(String url) {
        source = url;
    }

    /** Starts over with a new player for the url. */
    public void recreatePlayer(String url, boolean startOnPrepared) {
        // The new player is built on the UI thread after any earlier posted work, while source
        // changes at once; a prepare called after this therefore uses both the new player and the
        // new url.
        post(() -> {
            player.release();
            player = new XMediaPlayer();
            player.setOnPreparedListener(onPrepared);
            player.setOnErrorListener(onError);
            player.setStartOnPrepared(startOnPrepared);
            this.startOnPrepared = startOnPrepared;
            if (display != null) player.setDisplay(display);
        });
        source = url;
    }

    /** Opens the source set last and plays it once ready if so asked. */
    public void prepare() {
        post(() -> {
            // reset returns the player to idle, as setDataSource requires, and clears its prepared
            // flag.
            player.reset();
            player.setStartOnPrepared(startOnPrepared);
            // With no source, the player stays reset and idle.
            if (source == null) return;
            player.setDataSource(source);
            player.prepareAsync();
        });
    }

    public void pause() {
        player.pause();
    }

    public void reset() {
        player.reset();
    }

    /**
     * Only the current player is released; a later recreatePlayer releases it again, which
     * XMediaPlayer ignores once its platform player is null.
     */
    public void release() {
        player.release();
    }

    @Override
    public void onLandscapeOrientation() {
        fillBox();
    }

    @Override
    public void onPortraitOrientation() {
        fillBox();
    }

    /** Takes the whole of the box it was put in; the callers leave its height at 0. */
    private void fillBox() {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet added to a parent has no layout params, so nothing changes.
        if (params == null) return;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        display = holder;
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        display = null;
        player.setDisplay(null);
    }
}
