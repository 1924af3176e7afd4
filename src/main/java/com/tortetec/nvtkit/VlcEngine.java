/*
 * Runs one LibVLC player shared by the whole process and keeps all of its state in static fields.
 * createPlayer releases any earlier player, builds LibVLC with a network-caching option and binds
 * output to a TextureView or SurfaceView. It then starts playback through refresh, which picks the
 * movie or photo URL. Player events and control requests go to the caller's Handler as what=1
 * messages. The two updateVideoSurfaces variants size the output from the Activity's decor view
 * and the mode in CURRENT_SIZE, so the constructor's context and createPlayer's handler must be
 * set first.
 */
package com.tortetec.nvtkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortetec.MyApp;
import com.tortetec.util.Util;

import java.util.ArrayList;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcEngine {
    public static final String TAG = "VideoEngine";
    /**
     * Display modes kept in CURRENT_SIZE; the switches in changeMediaPlayerLayout and
     * updateVideoSurfaces match values 0 to 5, and any other value passes through them with no
     * change.
     */
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    // 填充
    private static final int SURFACE_FILL = 2;
    // 适配
    private static final int SURFACE_FIT_SCREEN = 1;
    // 自适应
    private static final int SURFACE_BEST_FIT = 0;
    // 原尺寸
    private static final int SURFACE_ORIGINAL = 5;

    /**
     * Every player object is static, so at most one player exists across all VlcEngine instances;
     * releasePlayer sets mMediaPlayer and mLibVLC to null together.
     */
    private static LibVLC mLibVLC;
    private static MediaPlayer mMediaPlayer;
    private static FrameLayout mVideoSurfaceFrame;
    private static SurfaceView mVideoSurface;
    private static TextureView mTextureView;
    private static SurfaceHolder holder;
    private static View.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Geometry read by updateVideoSurfaces(); while width times height is zero it falls back to a
     * MATCH_PARENT layout and lets VLC do the scaling.
     */
    private static int mVideoHeight;
    private static int mVideoWidth;
    private static int mVideoSarNum;
    private static int mVideoSarDen;
    private static int mVideoVisibleHeight;
    private static int mVideoVisibleWidth;
    private static int CURRENT_SIZE;
    /**
     * Starts at -1 so the first video track height read in updateVideoSurfaces is always recorded.
     */
    static int height = -1;

    /**
     * Built once when the class is initialized, so the device IP is read only at that moment.
     */
    private static String SAMPLE_URL = "rtsp://" + Util.getDeciceIP() + "/xxx.mov";

    private static Context mContext;
    // 播放器状态
    public static boolean isPlay = false;
    // 是否播放RTSP流
    private static boolean isRtspPlay = false;
    /**
     * Passed as the --network-caching option; a change only applies when createPlayer next builds
     * LibVLC.
     */
    private static int network_cache = 300;
    /**
     * Target of every notification; it is set only by createPlayer, so setBrcUp and player events
     * need that call to have happened.
     */
    private static Handler videoHandler;
    private static boolean windowFlag;

    /**
     * Writes the static context, so the newest instance's context serves every static method;
     * updateVideoSurfaces casts it to Activity.
     */
    public VlcEngine(Context context) {
        this.mContext = context;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * 检测RTSP流状态
     */
    public static void getAlive(boolean alive) {
        // Blocks the calling thread for 60 ms; an interrupt is printed and the method goes on.
        // isPlay ends true only when alive is true, after WifiCommand.isAlive is called.
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isPlay = false;
        if (alive) {
            WifiCommand.isAlive();
            isPlay = true;
        }
    }

    /**
     * 创建播放器
     */
    public static String createPlayer(String mediaPath, int playMode,
                                      FrameLayout videoSurfaceFrame, boolean isAlive,
                                      Handler handlers, SurfaceView surfaceView,
                                      TextureView textureView, View.OnLayoutChangeListener layoutChangeListener) {
        // The earlier player is released first so its LibVLC and views are freed before new ones
        // are built. The result is "mode_conflict" when playMode differs from
        // NVTKitModel.getPlayMode(), "view_null" when both views are null, and "success"
        // otherwise; each non-success string is also posted to the handler.
        Log.e(TAG, "createPlayer");
        releasePlayer();
        isPlay = false;
        videoHandler = handlers;
        // Reset on every call so that a non-RTSP path is not reported as RTSP.
        isRtspPlay = false;
        if (Util.isContainExactWord(mediaPath, "rtsp")) {
            isRtspPlay = true;
        }
        // The keep-alive call and isPlay are set before playback only when the caller says the
        // stream is alive and the path is RTSP.
        if (isAlive && isRtspPlay) {
            WifiCommand.isAlive();
            isPlay = true;
        }
        // Options apply when LibVLC is constructed; with the default cache this adds
        // "--network-caching=300".
        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=" + network_cache);
        mLibVLC = new LibVLC(mContext, options);
        Log.e(TAG, "mLibVLC.version : " + mLibVLC.version());
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mVideoSurfaceFrame = videoSurfaceFrame;
        mVideoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
        mVideoSurface = surfaceView;
        mTextureView = textureView;
        // Posted to the handler's queue, so the resize request is handled later, not during this
        // call.
        Message message = videoHandler.obtainMessage(1, "reSize");
        videoHandler.sendMessage(message);

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        // A TextureView wins when both views are given.
        if (mTextureView != null) {
            vlcVout.setVideoView(mTextureView);
        } else {
            vlcVout.setVideoView(mVideoSurface);
        }
        // The mode check runs before attachViews, so on a conflict no view is attached and no
        // playback starts.
        if (playMode != NVTKitModel.getPlayMode()) {
            Message mages = videoHandler.obtainMessage(1, "mode_conflict");
            videoHandler.sendMessage(mages);
            return "mode_conflict";
        } else {
            if (mTextureView == null && mVideoSurface == null) {
                Message mages = videoHandler.obtainMessage(1, "view_null");
                videoHandler.sendMessage(mages);
                return "view_null";
            }
            // Views must be attached before refresh calls play() so VLC has a surface to render
            // into.
            vlcVout.attachViews();
            refresh();
            return "success";
        }
    }


    /**
     * 刷新播放器播放资源
     */
    public static void refresh() {
        // 播放RTSP流地址
        String link = Util.movie_url;
        // Page 1 selects the photo URL; any other page plays the movie URL. This relies on mLibVLC
        // and mMediaPlayer from createPlayer.
        if (MyApp.page == 1) {
            link = Util.photo_url;
        }
        Media media = new Media(mLibVLC, Uri.parse(link));
        media.release();
        if (Util.isContainExactWord(link.toString(), "://")) {
            media = new Media(mLibVLC, Uri.parse(link));
        } else {
            media = new Media(mLibVLC, link.toString());
        }
        mMediaPlayer.setMedia(media);
        // The same static listener is set again on every refresh, so events reach MyPlayerListener
        // for each new media.
        mMediaPlayer.setEventListener(mPlayerListener);
        media.release();
        mMediaPlayer.play();
    }

    /**
     * 物理释放播放器
     */
    public static void releasePlayer() {
        // A null LibVLC means no player was created, so a repeated call returns here.
        if (mLibVLC == null) {
            return;
        }
        isPlay = false;
        // The order is stop, detach views, release the player, then release LibVLC, because the
        // player is built on that LibVLC instance.
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mLibVLC.release();
        mLibVLC = null;
        Log.e(TAG, "releasePlayer");
    }

    /**
     * An instance setter that writes the shared static flag.
     */
    protected void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * 重启播放器
     */
    public static void restartPlayer() {
        // Stops and replays the current media, which reconnects a stream; it needs a player from
        // createPlayer.
        mMediaPlayer.stop();
        mMediaPlayer.play();
    }

    public static boolean isPlay() {
        return isPlay;
    }

    /**
     * No range check is made; the value is used at the next createPlayer.
     */
    public static void setNetwork_cache(int network_cache) {
        VlcEngine.network_cache = network_cache;
    }

    public static int getNetwork_cache() {
        return network_cache;
    }

    public LibVLC getVlc() {
        return mLibVLC;
    }

    public static void setVideoAspectRatio(int currentSize) {
        // Stores the mode and recomputes the layout at once.
        CURRENT_SIZE = currentSize;
        updateVideoSurfaces();
    }

    /**
     * 升降码流
     */
    public static void setBrcUp(boolean isUp) {
        // Leaves the player untouched and only posts BRC_LEVEL_UP or BRC_LEVEL_DOWN, so the
        // handler carries out the bitrate change.
        if (isUp) {
            Message message = videoHandler.obtainMessage(1, "BRC_LEVEL_UP");
            videoHandler.sendMessage(message);
        } else {
            Message message = videoHandler.obtainMessage(1, "BRC_LEVEL_DOWN");
            videoHandler.sendMessage(message);
        }
    }

    public static boolean isRtspPlay() {
        return isRtspPlay;
    }

    /**
     * new Handler() binds to the Looper of the thread that initializes this class, and that thread
     * must have one.
     */
    private static final Handler mHandler = new Handler();
    // 播放事件监听
    private static MediaPlayer.EventListener mPlayerListener = new MyPlayerListener();

    /**
     * Playing is ignored. For EndReached and EncounteredError the message obj is the integer event
     * type, and for the others it is a string, so the handler must check obj's type.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {

        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Paused:
                    Log.e(TAG, "Event.Paused ");
                    Message message = videoHandler.obtainMessage(1, "paused");
                    videoHandler.sendMessage(message);
                    break;
                case MediaPlayer.Event.Playing:
                    break;
                case MediaPlayer.Event.EndReached:
                    // Rewinds to the start so a later play begins from the first frame.
                    mMediaPlayer.setPosition(0);
                    Message messages = videoHandler.obtainMessage(1, MediaPlayer.Event.EndReached);
                    videoHandler.sendMessage(messages);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Message messageRefresh = videoHandler.obtainMessage(1, MediaPlayer.Event.EncounteredError);
                    videoHandler.sendMessage(messageRefresh);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.e(TAG, "Event.Stopped ");
                    Message messageEncounteredError = videoHandler.obtainMessage(1, "stop");
                    videoHandler.sendMessage(messageEncounteredError);
                    break;
            }
        }
    }

    // 重置播放器显示尺寸
    private static void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE) {
            // Fits the video through VLC's own scaling inside a fixed window instead of resizing
            // views; scale 0 asks VLC to fit automatically.
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                final Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // Video rotated by 90 degrees has width and height swapped before any ratio is
                // computed.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;
                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Corrects for non-square pixels, e.g. 720 wide with SAR 16:15 becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;
                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;
                    float scale;
                    // Example: a 1280x720 video (ar 1.78) on a 1080x1920 display (dar 0.5625)
                    // takes the vertical branch, so scale = 1920/720 = 2.67 and the height fills
                    // while the width overflows.
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    mMediaPlayer.setScale(0);
                    // Forces the display ratio, e.g. "1920:1080", with the sides swapped for
                    // rotated video.
                    mMediaPlayer.setAspectRatio(!videoSwapped ? ("" + displayW + ":" + displayH)
                            : ("" + displayH + ":" + displayW));
                }
                break;
            }
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);
                break;
        }
    }

    // 刷新视频层
    public static void updateVideoSurfaces() {
        // Any exception inside is caught and ignored, so a failure simply ends the method; nothing
        // happens while no player exists.
        try {
            int sw;
            int sh;

            if (mMediaPlayer != null) {
                if (mMediaPlayer.getCurrentVideoTrack() != null && height != mMediaPlayer.getCurrentVideoTrack().height) {
                    height = mMediaPlayer.getCurrentVideoTrack().height;
                }

                // get screen size
                sw = ((Activity) mContext).getWindow().getDecorView().getWidth();
                sh = ((Activity) mContext).getWindow().getDecorView().getHeight();

                // sanity check
                if (sw * sh == 0) {
                    Log.e(TAG, "Invalid surface size");
                    return;
                }

                mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

                ViewGroup.LayoutParams lp = null;
                if (mTextureView != null) {
                    lp = mTextureView.getLayoutParams();
                } else {
                    lp = mVideoSurface.getLayoutParams();
                }
                // With no known video size the views fill their parent and changeMediaPlayerLayout
                // does the fitting.
                if (mVideoWidth * mVideoHeight == 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    if (mTextureView != null) {
                        mTextureView.setLayoutParams(lp);
                    } else {
                        mVideoSurface.setLayoutParams(lp);
                    }
                    lp = mVideoSurfaceFrame.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mVideoSurfaceFrame.setLayoutParams(lp);

                    changeMediaPlayerLayout(sw, sh);
                    return;
                }

                // When both sizes are MATCH_PARENT, VLC scaling is reset because view sizes take
                // over the placement.
                if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // We handle the placement of the video using Android View LayoutParams
                    mMediaPlayer.setAspectRatio(null);
                    mMediaPlayer.setScale(0);
                }

                double dw = sw, dh = sh;
                int orientation = mContext.getResources().getConfiguration().orientation;
                boolean isPrimary = (orientation == Configuration.ORIENTATION_PORTRAIT);
                double ar, vw;
                // swap the display sides when they don't match the orientation
                if (sw > sh && isPrimary || sw < sh && !isPrimary) {
                    dw = sh;
                    dh = sw;
                } else {
                    dw = sw;
                    dh = sh;
                }

                // compute the aspect ratio
                if (mVideoSarDen == mVideoSarNum) {
                    /* No indication about the density, assuming 1:1 */
                    vw = mVideoVisibleWidth;
                    ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
                } else {
                    /* Use the specified aspect ratio */
                    vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
                    ar = vw / mVideoVisibleHeight;
                }

                // compute the display aspect ratio
                double dar = dw / dh;

                // Example: on a 1920x1080 display (dar 1.78) with 4:3 video, BEST_FIT sets
                // dw=1080*1.333=1440 for a pillarboxed 1440x1080, while FIT_SCREEN sets
                // dh=1920/1.333=1440, which overflows and is cropped by the frame.
                switch (CURRENT_SIZE) {
                    case SURFACE_BEST_FIT:
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    case SURFACE_FIT_SCREEN:
                        if (dar >= ar)
                            dh = dw / ar; /* horizontal */
                        else
                            dw = dh * ar; /* vertical */
                        break;
                    case SURFACE_FILL:
                        break;
                    case SURFACE_16_9:
                        ar = 16.0 / 9.0;
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    case SURFACE_4_3:
                        ar = 4.0 / 3.0;
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    case SURFACE_ORIGINAL:
                        dh = mVideoVisibleHeight;
                        dw = vw;
                        break;
                }
                // set display size
                lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
                lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
                mVideoSurface.setLayoutParams(lp);

                // set frame size (crop if necessary)
                lp = mVideoSurfaceFrame.getLayoutParams();
                lp.width = (int) Math.floor(dw);
                lp.height = (int) Math.floor(dh);
                mVideoSurfaceFrame.setLayoutParams(lp);

                mVideoSurface.invalidate();
            }
        } catch (
                Exception e) {

        }
    }

    // 刷新视频层
    public static void updateVideoSurfaces(boolean flag) {
        // Only the VLC window size is set here, not view layout params. A null player throws, and
        // the exception is caught and logged.
        try {
            int sw;
            int sh;

            windowFlag = flag;
            int orientation = mContext.getResources().getConfiguration().orientation;
            boolean isPortrait = true;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = false;
            }
            Log.e(TAG, "var1:" + isPortrait);
            // get screen size
            sw = ((Activity) mContext).getWindow().getDecorView().getWidth();
            sh = ((Activity) mContext).getWindow().getDecorView().getHeight();
            Media.VideoTrack liveTrack = mMediaPlayer.getCurrentVideoTrack();
            // With no current track both sizes are zero, which picks the 640x480 fallback in
            // portrait.
            int liveWidth = liveTrack == null ? 0 : liveTrack.width;
            int liveHeight = liveTrack == null ? 0 : liveTrack.height;
            Log.e(TAG, "var2：" + sw + ",var3:" + sh);
            // sanity check
            if (sw * sh == 0) {
                Log.e(TAG, "Invalid surface size");
                return;
            } else {
                // Portrait derives the height from the width and the video ratio with integer
                // division. Example: sw=1080 with a 1280x720 track gives 607, and with no track
                // gives 1080*480/640=810.
                if (isPortrait) {     // 竖屏
                    if (liveWidth * liveHeight == 0) {
                        // no video size yet, assume 640x480
                        mMediaPlayer.getVLCVout().setWindowSize(sw, (sw * 480) / 640);
                        Log.e(TAG, "竖屏1， setWindowSize：" + sw + "," + (sw * 480) / 640);
                    } else {
                        mMediaPlayer.getVLCVout().setWindowSize(sw, (sw * liveHeight) / liveWidth);
                        Log.e(TAG, "竖屏2， setWindowSize：" + sw + "," + (sw * liveHeight) / liveWidth);
                    }
                    Log.e(TAG, "竖屏3， liveHeight：" + liveHeight + ",liveWidth:" + liveWidth + ",var2：" + sw + ",var3:" + sh);
                } else {
                    // 横屏
                    mMediaPlayer.getVLCVout().setWindowSize(sw, sh);
                    Log.e(TAG, "横屏1， var2：" + sw + ",var3:" + sh);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "VideoEngine异常：" + e.toString());
        }
    }
}
