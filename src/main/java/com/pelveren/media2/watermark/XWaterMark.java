/*
 * Re-encodes a video through a filter. XMovieDecoder decodes the input and renders video frames as
 * textures, which XMovieFilter draws onto the encoder's input surface. Audio frames are queued
 * straight into the encoder, and MediaEncoder writes both streams to a muxer at the output path.
 * Callers set the input, the output and usually a filter, call prepareAsync, wait for onPrepared
 * and then call start. Decoder and encoder callbacks run on their own threads; their results are
 * posted as messages to a Handler and reach the WaterMarkProcessListener on that Handler's looper.
 */
package com.pelveren.media2.watermark;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.media2.watermark.decode.XMovieDecoder;
import com.pelveren.media2.watermark.filter.XMovieFilter;

import java.nio.Buffer;

import unnamed.CodecSupport;
import unnamed.MediaEncoder;

public class XWaterMark {
    /**
     * Null after release. Each callback checks it before posting, so events raised after release
     * are dropped.
     */
    private WaterMarkHandler handler = null;
    private WaterMarkProcessListener processListener;
    private XMovieDecoder movieDecoder;
    /**
     * Stays null until setFilter is called; until then the callbacks below neither size nor draw
     * video frames.
     */
    private XMovieFilter filter;
    private MediaEncoder encoder;
    private String inputPath;
    private String outputPath;

    /**
     * Message kinds for the handler. For MSG_ERROR, arg1 carries the event type and arg2 the
     * detail code.
     */
    private static final int MSG_PREPARED = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;

    static {
        System.loadLibrary("watermark");
    }

    /**
     * The handler binds to the calling thread's looper if it has one, otherwise to the main
     * looper. This choice decides which thread the listener runs on.
     */
    public XWaterMark() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new WaterMarkHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new WaterMarkHandler(this, looper);
        } else {
            handler = null;
        }

        movieDecoder = new XMovieDecoder();
        // Because both callbacks are wired here, every decoder and encoder event passes through
        // this instance.
        movieDecoder.frameListener = decoderCallback;

        encoder = new MediaEncoder();
        encoder.listener = muxerCallback;
    }

    final class WaterMarkHandler extends Handler {
        private XWaterMark owner;

        public WaterMarkHandler(XWaterMark mark, Looper looper) {
            super(looper);
            owner = mark;
        }

        @Override
        public final void handleMessage(Message msg) {
            // processListener is read when the message is delivered, so a listener set or cleared
            // after posting is the one used.
            switch (msg.what) {
                case MSG_PREPARED:
                    if (processListener != null) {
                        processListener.onPrepared(owner);
                    }
                    break;
                case MSG_COMPLETE:
                    if (processListener != null) {
                        processListener.onComplete(owner);
                    }
                    break;
                case MSG_ERROR:
                    if (processListener != null) {
                        processListener.onError(owner, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    Logger.t("Media2").e("unknow event type");
                    break;
            }
        }
    }

    public void setFilter(XMovieFilter filter) {
        // Passing null installs a default XMovieFilter rather than clearing the filter.
        this.filter = filter == null ? new XMovieFilter() : filter;
    }

    public void setWaterMarkProcessListener(WaterMarkProcessListener listener) {
        this.processListener = listener;
    }

    /**
     * Returns the encoder's progress, or -1 when there is no encoder.
     */
    public float getProcess() {
        if (encoder == null) {
            return -1;
        }
        return encoder.progress;
    }

    public void setInput(String url) {
        inputPath = url;
        // The source goes to the decoder at once, but prepareAsync also needs the output path.
        movieDecoder.n_set_source(url);
    }

    public void setOutput(String url) {
        outputPath = url;
    }

    /**
     * Does nothing unless both paths are set. The outcome arrives later through
     * decoderCallback.onPrepared, which configures the encoder and posts MSG_PREPARED or
     * MSG_ERROR.
     */
    public void prepareAsync() {
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            return;
        }
        if (movieDecoder != null) {
            movieDecoder.n_prepare_async();
        }
    }

    /**
     * Belongs after onPrepared, because the encoder and muxer are configured there.
     */
    public void start() {
        if (movieDecoder != null) {
            movieDecoder.n_start();
        }
    }

    public void stop() {
        // Queued messages are dropped first, so the listener gets no event that was posted before
        // the stop. The encoder stops before the decoder.
        cancelPendingMessages();
        if (encoder != null) {
            encoder.stop();
        }

        if (movieDecoder != null) {
            movieDecoder.n_stop();
        }
    }

    public void reset() {
        cancelPendingMessages();
        if (encoder != null) {
            encoder.stop();
        }

        if (movieDecoder != null) {
            movieDecoder.n_reset();
        }
    }

    /**
     * Stops the encoder, then clears and detaches the decoder's event handler before releasing the
     * native decoder and unhooking its frame listener. Last, it drops pending messages and the
     * handler, so later callbacks post nothing.
     */
    public void release() {
        if (encoder != null) {
            encoder.stop();
        }

        if (movieDecoder != null) {
            if (movieDecoder.eventHandler != null) {
                movieDecoder.eventHandler.removeCallbacksAndMessages(null);
                movieDecoder.eventHandler = null;
            }
            movieDecoder.n_release();
            movieDecoder.frameListener = null;
        }

        cancelPendingMessages();
        handler = null;
    }

    private void cancelPendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on decoder threads. It prepares the encoder from the stream parameters, queues audio
     * frames into it and drains encoded video after each frame time.
     */
    private XMovieDecoder.FrameListener decoderCallback = new XMovieDecoder.FrameListener() {
        @Override
        public void onPrepared(XMovieDecoder decoder) {
            if (encoder == null) {
                return;
            }

            MediaEncoder mediaEncoder = encoder;
            String codecName = decoder.codecName;
            int sampleRate = decoder.n_get_audio_samplerate();
            int channels = decoder.n_get_audio_nbchannels();
            long audioBitrate = decoder.n_get_audio_bitrate();
            int width = decoder.n_get_video_width();
            int height = decoder.n_get_video_height();
            float fps = decoder.n_get_video_fps();
            long videoBitrate = decoder.n_get_video_bitrate();
            long duration = decoder.n_get_movie_duration();
            // outputPath is read only here, so it must be set before preparation completes.
            String path = outputPath;

            // Error codes are posted as arg2 of MSG_ERROR with type 0: -1 means codec support is
            // disabled, -2 means CodecSupport.hasCodec rejects the named video codec, -3 means
            // neither audio nor video could be configured, and -4 means the muxer could not be
            // created at the output path.
            int error;
            if (!CodecSupport.isEnabled()) {
                Logger.t("Media2").e("muxer not support");
                error = -1;
            } else if (!TextUtils.isEmpty(codecName) && !CodecSupport.hasCodec(codecName, true)) {
                Logger.t("Media2").e("muxer: video codec: %s not support", codecName);
                error = -2;
            } else {
                mediaEncoder.hasAudio = mediaEncoder.configureAudio(sampleRate, channels, audioBitrate);
                mediaEncoder.hasVideo = mediaEncoder.configureVideo(width, height, fps, videoBitrate);
                if (!mediaEncoder.hasAudio && !mediaEncoder.hasVideo) {
                    error = -3;
                } else if (!mediaEncoder.createMuxer(path)) {
                    error = -4;
                } else {
                    // Clears the state of any earlier run, so progress starts again from zero.
                    mediaEncoder.stopRequested = false;
                    mediaEncoder.streamsFinished = false;
                    mediaEncoder.duration = duration;
                    mediaEncoder.lastPts = -1L;
                    mediaEncoder.progress = 0.0F;
                    Logger.t("Media2").i("media duration: %d", duration);
                    // Progress is computed against the duration, so with a duration of 0 or less
                    // only a warning is logged and preparation still succeeds.
                    if (duration <= 0L) {
                        Logger.t("Media2")
                                .w("media duration is 0 or a negative number, progress cannot be calculated");
                    }
                    // Audio is encoded on its own thread, which is started once and reused if it
                    // already exists.
                    if (mediaEncoder.hasAudio && mediaEncoder.audioThread == null) {
                        mediaEncoder.audioThread = new MediaEncoder.AudioEncodeThread(mediaEncoder);
                        mediaEncoder.audioThread.start();
                    }
                    error = 0;
                }
            }

            if (error != 0) {
                if (handler != null) {
                    final Message message = handler.obtainMessage(MSG_ERROR, 0, error);
                    handler.sendMessage(message);
                }
                return;
            }

            if (handler != null) {
                handler.sendEmptyMessage(MSG_PREPARED);
            }
        }

        @Override
        public Surface getOutputSurface() {
            // The decoder renders into the encoder's input surface, so frames drawn there feed the
            // video encoder. Returns null when there is no encoder.
            return encoder == null ? null : encoder.inputSurface;
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Runs whenever the decoder reports a frame size, so the filter is set up for the
            // current dimensions.
            if (filter != null) {
                filter.init(width, height);
            }
        }

        @Override
        public void onAudioFrame(byte[] yuv, int size, long pts) {
            if (encoder != null) {
                MediaEncoder mediaEncoder = encoder;
                if (mediaEncoder.hasAudio) {
                    // an empty frame marks the end of the audio stream
                    while (!mediaEncoder.stopRequested && !mediaEncoder.audioInputEnded) {
                        // Set before dequeuing: if an exception follows, the loop retries an
                        // ordinary frame, while an end frame leaves the loop.
                        mediaEncoder.audioInputEnded = size == 0;
                        try {
                            // Each dequeue waits at most 1000 microseconds. At end of stream it
                            // keeps polling until a buffer is free or a stop is requested, because
                            // the end flag must be queued. An ordinary frame with no free buffer
                            // goes round the outer loop again.
                            mediaEncoder.audioInputIndex = mediaEncoder.audioEncoder.dequeueInputBuffer(1000L);
                            if (mediaEncoder.audioInputEnded) {
                                while (mediaEncoder.audioInputIndex < 0) {
                                    if (mediaEncoder.stopRequested) {
                                        return;
                                    }
                                    mediaEncoder.audioInputIndex = mediaEncoder.audioEncoder.dequeueInputBuffer(1000L);
                                }
                            } else if (mediaEncoder.audioInputIndex < 0) {
                                continue;
                            }
                            // The buffer is cleared before filling, so the write starts at
                            // position 0. The casts to Buffer make clear, position and limit
                            // resolve to Buffer's own methods.
                            mediaEncoder.audioInputBuffer = mediaEncoder.audioEncoder.getInputBuffer(mediaEncoder.audioInputIndex);
                            if (mediaEncoder.audioInputBuffer == null) {
                                continue;
                            }
                            ((Buffer) mediaEncoder.audioInputBuffer).clear();
                            // The end marker is queued with no data, time 0 and
                            // BUFFER_FLAG_END_OF_STREAM.
                            if (size == 0) {
                                mediaEncoder.audioEncoder.queueInputBuffer(mediaEncoder.audioInputIndex, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                return;
                            }
                            mediaEncoder.audioInputBuffer.put(yuv, 0, size);
                            mediaEncoder.audioEncoder.queueInputBuffer(mediaEncoder.audioInputIndex, 0, size, pts, 0);
                            return;
                        } catch (Exception e) {
                            Logger.t("Media2").e(e, "catch an exception while enqueue audio samples");
                        }
                    }
                }
            }
        }

        @Override
        public void onFrameRendered(int textureId, long pts) {
            // A pts of -1 is the end signal that onFrameTime handles, so nothing is drawn for it.
            if (filter != null && pts != -1) {
                filter.draw(textureId, pts);
            }
        }

        @Override
        public void onFrameTime(long pts) {
            if (encoder != null) {
                MediaEncoder mediaEncoder = encoder;
                // A pts of -1 marks the end of video. The encoder is told its input is finished,
                // and the drain below collects what it still outputs.
                if (pts == -1) {
                    if (mediaEncoder.hasVideo && mediaEncoder.videoEncoderStarted && mediaEncoder.videoEncoder != null) {
                        try {
                            mediaEncoder.videoEncoder.signalEndOfInputStream();
                        } catch (Exception e) {
                            Logger.t("Media2").e(e, "catch an exception while signal video stream end");
                        }
                    }
                }

                if (mediaEncoder.hasVideo) {
                    // drain encoded video output into the muxer
                    boolean drained = false;
                    outer:
                    while (!mediaEncoder.stopRequested) {
                        try {
                            mediaEncoder.videoOutputIndex = mediaEncoder.videoEncoder.dequeueOutputBuffer(mediaEncoder.videoBufferInfo, 1000L);
                            if (mediaEncoder.videoOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                if (drained) {
                                    return;
                                }
                                continue;
                            }
                            // The encoder reports its actual output format before any data, and
                            // the video track is added to the muxer at that point.
                            if (mediaEncoder.videoOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                Logger.t("Media2").i("muxer: video output format changed!");
                                mediaEncoder.videoTrackIndex = mediaEncoder.muxer.addTrack(mediaEncoder.videoEncoder.getOutputFormat());
                                // the muxer may only start once both tracks are added
                                synchronized (MediaEncoder.TRACK_LOCK) {
                                    // While audio is expected but its track is not yet added, this
                                    // thread waits on TRACK_LOCK and rechecks after each wake or
                                    // interrupt. It starts the muxer only if the muxer has not
                                    // started, and notifyAll wakes any thread waiting on the lock.
                                    mediaEncoder.videoTrackAdded = true;
                                    while (!mediaEncoder.stopRequested) {
                                        if (mediaEncoder.hasAudio && !mediaEncoder.audioTrackAdded) {
                                            try {
                                                Logger.t("Media2").e("muxer: waiting for audio track added");
                                                MediaEncoder.TRACK_LOCK.wait();
                                                continue;
                                            } catch (InterruptedException e) {
                                                Logger.t("Media2")
                                                        .e(e,
                                                        "muxer: catch an exception while waiting for audio track added");
                                                continue;
                                            }
                                        }
                                        if (!mediaEncoder.muxerStarted) {
                                            mediaEncoder.muxer.start();
                                            mediaEncoder.muxerStarted = true;
                                            Logger.t("Media2").i("muxer: muxer start in video encode thread");
                                        }
                                        MediaEncoder.TRACK_LOCK.notifyAll();
                                        continue outer;
                                    }
                                    // Reached only when a stop was requested during the wait; the
                                    // outer loop then ends as well.
                                    Logger.t("Media2").w("muxer: abort while waiting for audio track added");
                                    continue;
                                }
                            }
                            // Any other negative index ends this drain.
                            if (mediaEncoder.videoOutputIndex < 0) {
                                return;
                            }
                            mediaEncoder.videoOutputBuffer = mediaEncoder.videoEncoder.getOutputBuffer(mediaEncoder.videoOutputIndex);
                            if (mediaEncoder.videoOutputBuffer != null) {
                                // The end-of-stream buffer is not written as a sample.
                                if ((mediaEncoder.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    Logger.t("Media2").e("muxer: reach end of video stream, encode finish");
                                    mediaEncoder.markVideoFinished();
                                } else {
                                    // During the end call pts is -1, so remaining buffers are
                                    // released without being written. continue skips the clear and
                                    // release below, which would otherwise run a second time.
                                    if (pts < 0L) {
                                        mediaEncoder.videoEncoder.releaseOutputBuffer(mediaEncoder.videoOutputIndex, false);
                                        continue;
                                    }
                                    ((Buffer) mediaEncoder.videoOutputBuffer).position(mediaEncoder.videoBufferInfo.offset);
                                    ((Buffer) mediaEncoder.videoOutputBuffer).limit(mediaEncoder.videoBufferInfo.offset + mediaEncoder.videoBufferInfo.size);
                                    // The window set above covers only the sample; for example,
                                    // offset 16 and size 4096 give position 16 and limit 4112. The
                                    // sample is then stamped with the decoder's pts instead of the
                                    // encoder's time.
                                    mediaEncoder.videoBufferInfo.presentationTimeUs = pts;
                                    // Samples that arrive before the muxer has started are logged
                                    // but not written.
                                    if (!mediaEncoder.muxerStarted) {
                                        Logger.t("Media2").w("muxer has not start");
                                    } else {
                                        mediaEncoder.muxer.writeSampleData(mediaEncoder.videoTrackIndex, mediaEncoder.videoOutputBuffer, mediaEncoder.videoBufferInfo);
                                        mediaEncoder.updateProgress(mediaEncoder.videoBufferInfo.presentationTimeUs);
                                    }
                                }
                                ((Buffer) mediaEncoder.videoOutputBuffer).clear();
                            }
                            mediaEncoder.videoEncoder.releaseOutputBuffer(mediaEncoder.videoOutputIndex, false);
                            drained = true;
                        } catch (Exception e) {
                            // The exception is logged, and the loop retries until a stop is
                            // requested.
                            Logger.t("Media2").e(e, "video encode thread catch an exception");
                        }
                    }
                }
            }
        }

        @Override
        public void onStopped() {
            if (filter != null) {
                filter.destroy();
            }
        }

        @Override
        public void onCompletion(XMovieDecoder decoder) {
            Logger.t("Media2").i("media decode complete");
            // When decoding ends the decoder is stopped. The listener's completion event comes
            // from the encoder's onFinish instead.
            decoder.n_stop();
        }

        @Override
        public void onError(int type, int error) {
            Logger.t("Media2").e("decode error, event type: %d, detail: %d", type, error);
            if (handler != null) {
                final Message message = handler.obtainMessage(MSG_ERROR, type, error);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onRelease() {

        }
    };

    /**
     * onProgress is used to pass encoder errors on as MSG_ERROR. onFinish stops the encoder and
     * posts MSG_COMPLETE.
     */
    private MediaEncoder.EncoderListener muxerCallback = new MediaEncoder.EncoderListener() {
        @Override
        public void onProgress(int type, int error) {
            Logger.t("Media2").e("muxer error, event type: %d, detail: %d", type, error);
            if (handler != null) {
                final Message message = handler.obtainMessage(MSG_ERROR, type, error);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onFinish(MediaEncoder muxer) {
            Logger.t("Media2").i("media muxer complete");
            muxer.stop();

            if (handler != null) {
                handler.sendEmptyMessage(MSG_COMPLETE);
            }
        }
    };

    private static boolean isAvailable() {
        return true;
    }

    /**
     * The callbacks run on the looper thread of the handler chosen in the constructor.
     */
    public interface WaterMarkProcessListener {
        void onPrepared(XWaterMark mark);

        void onError(XWaterMark mark, int type, int error);

        void onComplete(XWaterMark mark);
    }
}
