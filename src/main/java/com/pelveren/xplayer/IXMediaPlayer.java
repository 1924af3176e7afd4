package com.pelveren.xplayer;

/**
 * A media player as the screens see it in its callbacks.
 */
public interface IXMediaPlayer {
    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IXMediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(IXMediaPlayer player, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IXMediaPlayer player);
    }
}
