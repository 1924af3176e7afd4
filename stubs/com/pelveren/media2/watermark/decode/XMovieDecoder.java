package com.pelveren.media2.watermark.decode;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;

/**
 * Stand-in for the native movie decoder of libwatermark (a native library these machines can't
 * load). It reads the clip's tracks with isoparser, reports their parameters, and plays the video
 * track's frames through the listener: the video size when playing starts, then per frame
 * onFrameRendered, a frame presented to the output surface and onFrameTime, with the sound track's
 * samples handed on as silent 16-bit PCM after the frame they follow; at the end a size-0 sound
 * frame, onFrameTime(-1) and onCompletion. It decodes no picture or sound.
 */
public class XMovieDecoder {
    public FrameListener frameListener;
    public Handler eventHandler = new Handler(Looper.getMainLooper());
    public String codecName;
    private String source;
    private Track video;
    private Track audio;
    private long fileBytes;
    private volatile boolean running;
    /** The thread that plays, from n_start until n_stop. */
    private Thread player;

    public interface FrameListener {
        void onPrepared(XMovieDecoder decoder);

        Surface getOutputSurface();

        void onVideoSizeChanged(int width, int height);

        void onAudioFrame(byte[] pcm, int size, long ptsUs);

        void onFrameRendered(int textureId, long ptsUs);

        void onFrameTime(long ptsUs);

        void onStopped();

        void onCompletion(XMovieDecoder decoder);

        void onError(int type, int detail);

        void onRelease();
    }

    public void n_set_source(String path) {
        source = path;
    }

    public void n_prepare_async() {
        new Thread(() -> {
            try {
                Movie movie = MovieCreator.build(source);
                for (Track t : movie.getTracks()) {
                    if ("vide".equals(t.getHandler()) && video == null) video = t;
                    if ("soun".equals(t.getHandler()) && audio == null) audio = t;
                }
                if (video == null) throw new IllegalStateException("no video track");
                fileBytes = new File(source).length();
                codecName = codecName(video.getSampleDescriptionBox().getSampleEntry().getType());
                FrameListener l = frameListener;
                if (l != null) l.onPrepared(this);
            } catch (Exception e) {
                FrameListener l = frameListener;
                if (l != null) l.onError(0, -1);
            }
        }, "movie-decoder-prepare").start();
    }

    public void n_start() {
        running = true;
        player = new Thread(() -> {
            FrameListener first = frameListener;
            if (first != null) first.onVideoSizeChanged(n_get_video_width(), n_get_video_height());
            long timescale = video.getTrackMetaData().getTimescale();
            long[] frames = video.getSampleDurations();
            long[] sounds = audio == null ? new long[0] : audio.getSampleDurations();
            long soundScale = audio == null ? 1 : audio.getTrackMetaData().getTimescale();
            int channels = n_get_audio_nbchannels();
            long pts = 0, soundPts = 0;
            int sound = 0;
            for (int i = 0; i < frames.length; i++) {
                FrameListener l = frameListener;
                if (!running || l == null) return;
                long us = pts * 1_000_000L / timescale;
                l.onFrameRendered(0, us);
                present(l.getOutputSurface());
                l.onFrameTime(us);
                pts += frames[i];
                // the sound up to the next frame, or to the end after the last one
                long nextUs = i == frames.length - 1 ? Long.MAX_VALUE : pts * 1_000_000L / timescale;
                for (; running && sound < sounds.length && soundPts * 1_000_000L / soundScale < nextUs; soundPts += sounds[sound++]) {
                    byte[] pcm = new byte[(int) sounds[sound] * channels * 2];
                    l.onAudioFrame(pcm, pcm.length, soundPts * 1_000_000L / soundScale);
                }
            }
            FrameListener l = frameListener;
            if (running && l != null) {
                l.onAudioFrame(new byte[0], 0, 0);
                l.onFrameTime(-1);
                l.onCompletion(this);
            }
        }, "movie-decoder");
        player.start();
    }

    /** Posts a frame to the surface; one the encoder no longer takes is dropped, as on a phone. */
    private static void present(Surface surface) {
        if (surface == null) return;
        try {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        } catch (IllegalStateException e) {
            // the encoder was stopped
        }
    }

    public void n_stop() {
        running = false;
        Thread playing = player;
        if (playing == null) return;
        player = null;
        if (playing != Thread.currentThread()) {
            playing.interrupt();
            try {
                playing.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        FrameListener l = frameListener;
        if (l != null) l.onStopped();
    }

    public void n_reset() {
        running = false;
        video = null;
        audio = null;
    }

    public void n_release() {
        n_reset();
        FrameListener l = frameListener;
        if (l != null) l.onRelease();
    }

    public int n_get_audio_samplerate() {
        return audio == null ? 0 : (int) audio.getTrackMetaData().getTimescale();
    }

    public int n_get_audio_nbchannels() {
        return audio == null ? 0 : ((AudioSampleEntry) audio.getSampleDescriptionBox().getSampleEntry()).getChannelCount();
    }

    public long n_get_audio_bitrate() {
        long us = audio == null ? 0 : audio.getDuration() * 1_000_000L / audio.getTrackMetaData().getTimescale();
        if (us == 0) return 0;
        long bytes = 0;
        for (Sample sample : audio.getSamples()) bytes += sample.getSize();
        return bytes * 8 * 1_000_000L / us;
    }

    /** The decoder's name for a sample entry type: the keys CodecSupport looks up. */
    private static String codecName(String sampleEntryType) {
        switch (sampleEntryType) {
            case "avc1":
            case "avc3":
                return "h264";
            case "hvc1":
            case "hev1":
                return "hevc";
            default:
                return sampleEntryType;
        }
    }

    public int n_get_video_width() {
        return video == null ? 0 : (int) video.getTrackMetaData().getWidth();
    }

    public int n_get_video_height() {
        return video == null ? 0 : (int) video.getTrackMetaData().getHeight();
    }

    public float n_get_video_fps() {
        long us = n_get_movie_duration();
        return video == null || us == 0 ? 0 : video.getSamples().size() * 1_000_000f / us;
    }

    public long n_get_video_bitrate() {
        long us = n_get_movie_duration();
        return us == 0 ? 0 : fileBytes * 8 * 1_000_000L / us;
    }

    /** Duration in microseconds. */
    public long n_get_movie_duration() {
        return video == null ? 0 : video.getDuration() * 1_000_000L / video.getTrackMetaData().getTimescale();
    }
}
