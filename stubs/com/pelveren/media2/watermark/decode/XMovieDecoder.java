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
 * track's frame times through the listener (the video size when playing starts, then
 * onFrameRendered and onFrameTime per frame, -1 at the end, then onCompletion); it decodes no
 * pixels or sound, so nothing reaches the encoder's input surface.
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
        new Thread(() -> {
            FrameListener first = frameListener;
            if (first != null) first.onVideoSizeChanged(n_get_video_width(), n_get_video_height());
            long timescale = video.getTrackMetaData().getTimescale();
            long pts = 0;
            for (long delta : video.getSampleDurations()) {
                FrameListener l = frameListener;
                if (!running || l == null) return;
                long us = pts * 1_000_000L / timescale;
                l.onFrameRendered(0, us);
                l.onFrameTime(us);
                pts += delta;
            }
            FrameListener l = frameListener;
            if (running && l != null) {
                l.onFrameTime(-1);
                l.onCompletion(this);
            }
        }, "movie-decoder").start();
    }

    public void n_stop() {
        running = false;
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
