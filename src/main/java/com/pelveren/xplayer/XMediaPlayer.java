/*
 * Wraps android.media.MediaPlayer and tracks whether it is prepared, so playback calls made too
 * early are dropped instead of reaching the platform player. The platform's prepared, error and
 * completion events are forwarded to listeners with this wrapper as the player, and prepared can
 * also start playback when startOnPrepared is set. Each method checks the platform player for
 * null, which release sets.
 */
package com.pelveren.xplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player engine: android.media.MediaPlayer with the listeners of IXMediaPlayer. Calls after
 * release are ignored.
 */
public class XMediaPlayer implements IXMediaPlayer {
    private MediaPlayer player = new MediaPlayer();
    private boolean startOnPrepared;
    /**
     * True from the platform's prepared callback until stop, reset or release; guards the calls
     * that need a prepared player.
     */
    private boolean prepared;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;

    public XMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // Playback starts before the listener runs, so the listener already sees a playing
            // player.
            if (startOnPrepared) mp.start();
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
        // Returning false when no listener is set lets MediaPlayer go on to call the completion
        // listener, as it does for unhandled errors.
        player.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(this, what, extra));
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) { onPrepared = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onError = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletion = listener; }
    public void setStartOnPrepared(boolean start) { startOnPrepared = start; }
    public boolean isStartOnPrepared() { return startOnPrepared; }
    public boolean isPrepared() { return prepared; }

    public void setDisplay(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    /** Sets the file or URL to play; a bad source is reported through the error listener. */
    public void setDataSource(String source) {
        if (player == null) return;
        try {
            player.setDataSource(source);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // Every failure is reported as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra,
            // whatever the exception was.
            if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void prepareAsync() {
        if (player == null) return;
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            // prepareAsync throws IllegalStateException outside the initialized or stopped states,
            // for example with no data source set; that is reported with extra 0.
            if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (player != null && prepared) player.start();
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (player != null && prepared) player.stop();
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(long ms) {
        // The int cast holds positions up to Integer.MAX_VALUE ms, about 24.8 days.
        if (player != null && prepared) player.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        // Width and height skip the prepared check; MediaPlayer gives 0 while the size is not yet
        // known.
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    /**
     * Unlike release, the platform player stays usable, so setDataSource and prepareAsync can
     * follow.
     */
    public void reset() {
        if (player != null) player.reset();
        prepared = false;
    }

    public void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }
}
