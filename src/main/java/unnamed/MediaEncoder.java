/*
 * Encodes AAC audio and H.264 video with MediaCodec and writes both into one MPEG-4 file through
 * MediaMuxer. setup configures whichever encoders succeed and opens the muxer. It also starts an
 * AudioEncodeThread that drains encoded audio, while enqueueAudio feeds PCM in; video is rendered
 * into the encoder's input Surface and drained by drainVideo on the caller's thread. Whichever
 * stream first reports its output format adds its track and waits on TRACK_LOCK for the other, and
 * the muxer is started once. The two stream ends meet under stateLock so that the finish message
 * is posted after the second one. EventHandler delivers that message to the listener, and stop
 * tears everything down.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MediaEncoder {
    /**
     * Message codes handled by EventHandler; postFinishMessage sends MSG_FINISH by its value 0.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_PROGRESS = 1;
    /**
     * Static, so one monitor is shared by every MediaEncoder instance; it guards the track-added
     * flags and the one-time muxer start, and is what both drain paths wait on.
     */
    public static final Object TRACK_LOCK = new Object();
    /**
     * One millisecond timeout for every dequeue call, so the polling loops re-check stopRequested
     * often.
     */
    private static final long DEQUEUE_TIMEOUT_US = 1000L;
    private EventHandler handler = null;
    
    /**
     * Set by stop(); every enqueue and drain loop polls it, and it is volatile because the audio
     * thread reads it while another thread writes it.
     */
    public volatile boolean stopRequested = false;
    /**
     * Total media length in microseconds used to compute percent progress; any value of 0 or less
     * disables progress updates.
     */
    public long duration = -1;
    public MediaMuxer muxer = null;
    /**
     * These two flags and muxerStarted are set under TRACK_LOCK by whichever drain path sees its
     * output format change; the muxer is started only when every configured stream has added its
     * track.
     */
    public boolean audioTrackAdded = false;
    public boolean videoTrackAdded = false;
    public boolean muxerStarted = false;
    /**
     * True when the audio encoder was configured; it decides whether the video path waits for an
     * audio track and whether the end of video alone finishes the session.
     */
    public boolean hasAudio = false;
    public MediaCodec audioEncoder = null;
    private MediaFormat audioFormat = null;
    private MediaCodec.BufferInfo audioBufferInfo = null;
    private boolean audioEncoderStarted = false;
    /**
     * Set once the end-of-stream input buffer has been queued; enqueueAudio then returns at once,
     * and the audio thread uses it as half of its exit test.
     */
    public boolean audioInputEnded = false;
    public int audioInputIndex = -1;
    public ByteBuffer audioInputBuffer = null;
    public AudioEncodeThread audioThread = null;
    public int videoTrackIndex = -1;
    public boolean hasVideo = false;
    public MediaCodec videoEncoder = null;
    private MediaFormat videoFormat = null;
    /**
     * Surface created by the video encoder; frames drawn into it are the encoder's input, so no
     * video byte buffers are queued.
     */
    public Surface inputSurface = null;
    public MediaCodec.BufferInfo videoBufferInfo = null;
    public boolean videoEncoderStarted = false;
    /**
     * Holds the index from the latest video dequeueOutputBuffer, including negative INFO_ codes.
     */
    public int videoOutputIndex = -1;
    public ByteBuffer videoOutputBuffer = null;
    /**
     * Guards the streamsFinished handshake between the video path and the audio thread, so exactly
     * one of them posts the finish message.
     */
    private final Object stateLock = new Object();
    /**
     * Set by whichever stream ends first; the stream that ends second finds it true and posts the
     * finish message.
     */
    public volatile boolean streamsFinished = false;
    /**
     * Largest timestamp counted so far; updateProgress ignores older ones, so progress never moves
     * backwards.
     */
    public long lastPts = -1;
    /**
     * Percent complete from 0 to 100, forced to 100 when the finish message is posted.
     */
    public float progress = 0.0f;
    public EncoderListener listener;

    /**
     * Callbacks run on the looper thread chosen in the constructor.
     */
    public interface EncoderListener {
        void onFinish(MediaEncoder encoder);

        void onProgress(int index, int total);
    }

    /**
     * Callbacks go to the constructing thread's looper if it has one, otherwise to the main
     * looper; with no looper at all, handler stays null and no finish message is ever sent.
     */
    public MediaEncoder() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new EventHandler(this, looper);
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            this.handler = new EventHandler(this, mainLooper);
        } else {
            this.handler = null;
        }
    }

    private void setListener(EncoderListener encoderListener) {
        this.listener = encoderListener;
    }

    /**
     * Returns 0 on success or a negative code. It returns -1 when CodecSupport reports it is
     * disabled, and -2 when the given video mime type has no encoder. It returns -3 when neither
     * encoder could be configured and -4 when the muxer cannot be created. The mime type is used
     * only for that check, because configureVideo always creates a video/avc encoder.
     */
    private int setup(String videoCodecMimeType, int sampleRate, int channelCount, long audioBitRate, int width, int height, float fps, long videoBitRate, long durationInUs, String outPath) {
        if (!CodecSupport.isEnabled()) {
            Logger.t("Media2").e("muxer not support");
            return -1;
        } else if (!TextUtils.isEmpty(videoCodecMimeType) && !CodecSupport.hasCodec(videoCodecMimeType, true)) {
            Logger.t("Media2").e("muxer: video codec: %s not support", videoCodecMimeType);
            return -2;
        } else {
            // Either encoder may fail on its own; the session then goes on with the stream that
            // did configure, as long as one did.
            this.hasAudio = configureAudio(sampleRate, channelCount, audioBitRate);
            this.hasVideo = configureVideo(width, height, fps, videoBitRate);
            if (!this.hasAudio && !this.hasVideo) {
                return -3;
            }
            if (!createMuxer(outPath)) {
                return -4;
            }
            // Session state is reset here, after the muxer exists, so progress and the finish
            // handshake start from zero.
            this.stopRequested = false;
            this.streamsFinished = false;
            this.duration = durationInUs;
            this.lastPts = -1L;
            this.progress = 0.0f;
            Logger.t("Media2").i("media duration: %d", Long.valueOf(durationInUs));
            if (durationInUs <= 0) {
                Logger.t("Media2").w("media duration is 0 or a negative number, progress cannot be calculated");
            }
            // The audio drain thread starts only after the muxer exists, because on the first
            // format change it calls muxer.addTrack.
            if (this.hasAudio && this.audioThread == null) {
                this.audioThread = new AudioEncodeThread(this);
                this.audioThread.start();
            }
            return 0;
        }
    }

    /**
     * Builds an AAC-LC constant-bitrate format and creates, configures and starts the encoder. If
     * any step throws, the exception is logged and false is returned, which leaves hasAudio false
     * in setup. bitRate is narrowed to int.
     */
    public final boolean configureAudio(int sampleRate, int channelCount, long bitRate) {
        // 构建音频媒体配置
        this.audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
        // AAC Profile LC
        this.audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 音频比特率
        this.audioFormat.setInteger("bitrate", (int)bitRate);
        // cbr 固定比特率
        this.audioFormat.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        // A single BufferInfo is reused by every audio dequeue on the audio thread.
        this.audioBufferInfo = new MediaCodec.BufferInfo();
        try {
            // 根据 mime 创建编码器
            this.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            // 配置
            this.audioEncoder.configure(this.audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // 启动编码器
            this.audioEncoder.start();
            this.audioEncoderStarted = true;
            return true;
        } catch (Exception e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while configure audio encoder");
            return false;
        }
    }

    /**
     * flush and stop run only for a started encoder. release runs whenever an encoder exists, and
     * the field is then nulled, so a second call does nothing to the codec.
     */
    private void releaseAudio() {
        if (this.audioEncoder != null) {
            if (this.audioEncoderStarted) {
                this.audioEncoder.flush();
                this.audioEncoder.stop();
                this.audioEncoderStarted = false;
            }
            this.audioEncoder.release();
            this.audioEncoder = null;
        }
        this.audioFormat = null;
        this.audioBufferInfo = null;
        this.audioInputEnded = false;
        this.hasAudio = false;
        this.audioInputBuffer = null;
    }

    /**
     * Configures H.264 High profile at constant bitrate with a key frame every second, taking
     * input from a Surface rather than byte buffers. Level 5.1 is set only on API 23 and above,
     * and fps is truncated to an int frame rate. Only IOException is caught here, so other
     * exceptions from configure or createInputSurface leave this method.
     */
    public final boolean configureVideo(int width, int height, float fps, long bitRate) {
        this.videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        this.videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        this.videoFormat.setInteger("bitrate", (int)bitRate);
        this.videoFormat.setInteger("frame-rate", (int)fps);
        this.videoFormat.setInteger("i-frame-interval", 1);
        this.videoFormat.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        this.videoFormat.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.videoFormat.setInteger("level", MediaCodecInfo.CodecProfileLevel.AVCLevel51);
        }
        this.videoBufferInfo = new MediaCodec.BufferInfo();
        try {
            this.videoEncoder = MediaCodec.createEncoderByType("video/avc");
            this.videoEncoder.configure(this.videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // 这里使用的是 inputBufferSurface
            this.inputSurface = this.videoEncoder.createInputSurface();
            this.videoEncoder.start();
            this.videoEncoderStarted = true;
            return true;
        } catch (IOException e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while configure video encoder");
            return false;
        }
    }

    private Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * Same teardown as releaseAudio, plus release of the input Surface so its producer side is
     * freed.
     */
    private void releaseVideo() {
        if (this.videoEncoder != null) {
            if (this.videoEncoderStarted) {
                this.videoEncoder.flush();
                this.videoEncoder.stop();
                this.videoEncoderStarted = false;
            }
            this.videoEncoder.release();
            this.videoEncoder = null;
        }
        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }
        this.videoFormat = null;
        this.videoBufferInfo = null;
        this.hasVideo = false;
        this.videoOutputBuffer = null;
    }

    /**
     * Output format 0 is MPEG-4; an IOException, such as for a path that cannot be written,
     * returns false, which setup reports as -4.
     */
    public final boolean createMuxer(String outPath) {
        Logger.t("Media2").i("mxuer output path: %s", outPath);
        try {
            this.muxer = new MediaMuxer(outPath, 0);
            return true;
        } catch (IOException e) {
            Logger.t("Media2").e(e, "muxer: catch an exception while create muxer");
            return false;
        }
    }

    /**
     * The muxer is stopped only if it was started; resetting the flags means the next session must
     * add its tracks again.
     */
    private void releaseMuxer() {
        if (this.muxer != null) {
            if (this.muxerStarted) {
                this.muxer.stop();
            }
            this.muxer.release();
            this.muxer = null;
        }
        this.audioTrackAdded = false;
        this.videoTrackAdded = false;
        this.muxerStarted = false;
    }

    /**
     * Order matters here. The stop flag is set first, then both monitors are notified, so threads
     * blocked in TRACK_LOCK.wait or on stateLock wake and see it. The audio thread is joined
     * before its encoder and the muxer are released. If join is interrupted, audioThread keeps its
     * reference and release still goes ahead. Pending handler messages are then removed, so a
     * finish message that has not yet been delivered is dropped.
     */
    public final void stop() {
        this.stopRequested = true;
        synchronized (TRACK_LOCK) {
            TRACK_LOCK.notifyAll();
        }
        synchronized (this.stateLock) {
            this.stateLock.notifyAll();
        }
        if (this.audioThread != null) {
            try {
                this.audioThread.join();
                this.audioThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        releaseAudio();
        releaseVideo();
        releaseMuxer();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Copies one PCM chunk into an encoder input buffer, retrying every millisecond until a buffer
     * is free or stop is requested. A size of 0 means end of stream: no data is copied and an
     * empty EOS buffer is queued instead. After that, audioInputEnded makes every later call
     * return at once.
     */
    private void enqueueAudio(byte[] audioData, int size, long pts) {
        if (!this.hasAudio) {
            return;
        }
        while (!this.stopRequested) {
            // stream end
            if (this.audioInputEnded) {
                return;
            }
            // size 为 0 说明 stream end，此时不传数据，只发送 EOS
            boolean endOfStream = size == 0;
            try {
                // 获取音频输入缓冲区的编号
                this.audioInputIndex = this.audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                // 如果是 stream end 的情况 , 一直等到拿到输入缓冲区
                if (endOfStream) {
                    while (this.audioInputIndex < 0) {
                        if (this.stopRequested) {
                            return;
                        }
                        // 重试获取输入缓冲区
                        this.audioInputIndex = this.audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    }
                } else if (this.audioInputIndex < 0) {
                    // Ordinary data with no free buffer goes back to the loop top, which re-checks
                    // stopRequested and audioInputEnded.
                    continue;
                }
                // 根据编号获取音频输入缓冲区
                this.audioInputBuffer = this.audioEncoder.getInputBuffer(this.audioInputIndex);
                if (this.audioInputBuffer == null) {
                    continue;
                } else {
                    // 清空缓冲区
                    this.audioInputBuffer.clear();
                    // EOS
                    if (size == 0) {
                        // size 为 0 时不拷贝数据，直接入队 end of stream，后续由 audioThread 处理输出
                        this.audioEncoder.queueInputBuffer(this.audioInputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        this.audioInputEnded = true;
                    } else {
                        // size must not exceed the input buffer's capacity, or put throws and the
                        // exception is logged by the catch below.
                        this.audioInputBuffer.put(audioData, 0, size);
                        // 入队操作
                        this.audioEncoder.queueInputBuffer(this.audioInputIndex, 0, size, pts, 0);
                    }
                    // 完成操作
                    return;
                }
            } catch (Exception e) {
                // The exception is logged and the loop tries again while stop has not been
                // requested.
                Logger.t("Media2").e(e, "catch an exception while enqueue audio samples");
            }
        }
    }

    /**
     * With Surface input, end of stream has to be signalled this way; the encoder then emits an
     * EOS output buffer, which drainVideo turns into markVideoFinished.
     */
    private void signalVideoEnd() {
        if (this.hasVideo && this.videoEncoderStarted && this.videoEncoder != null) {
            try {
                this.videoEncoder.signalEndOfInputStream();
            } catch (Exception e) {
                Logger.t("Media2").e(e, "catch an exception while signal video stream end");
            }
        }
    }

    /**
     * Pulls encoded video out on the calling thread. It keeps polling while nothing has been
     * handled yet, and returns on the first timeout after at least one buffer was handled, so each
     * call drains what is ready after a frame. Every written sample gets the caller's pts; a
     * negative pts discards the buffers instead.
     */
    private void drainVideo(long pts) {
        int outputBufferId;
        if (!this.hasVideo) {
            return;
        }
        boolean outputData = false;
        outer:
        while (!this.stopRequested) {
            try {
                // 从队列的出口获取数据
                outputBufferId = this.videoEncoder.dequeueOutputBuffer(this.videoBufferInfo, DEQUEUE_TIMEOUT_US);
                this.videoOutputIndex = outputBufferId;
                // A timeout before any output means the encoder has not produced this frame yet,
                // so polling continues; after output it means the queue is drained.
                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!outputData) {
                        continue;
                    } else {
                        return;
                    }
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.t("Media2").i("muxer: video output format changed!");
                    this.videoTrackIndex = this.muxer.addTrack(this.videoEncoder.getOutputFormat());
                    // 等待音频轨道添加后再启动 muxer
                    synchronized (TRACK_LOCK) {
                        this.videoTrackAdded = true;
                        while (!this.stopRequested) {
                            // 有音频但音频轨道尚未添加时等待
                            if (this.hasAudio && !this.audioTrackAdded) {
                                try {
                                    Logger.t("Media2").e("muxer: waiting for audio track added");
                                    TRACK_LOCK.wait();
                                } catch (InterruptedException e) {
                                    Logger.t("Media2").e(e, "muxer: catch an exception while waiting for audio track added");
                                }
                            } else {
                                if (!this.muxerStarted) {
                                    this.muxer.start();
                                    this.muxerStarted = true;
                                    Logger.t("Media2").i("muxer: muxer start in video encode thread");
                                }
                                TRACK_LOCK.notifyAll();
                                // Jumps back to the outer dequeue loop with the lock released;
                                // outputData is unchanged, so polling continues.
                                continue outer;
                            }
                        }
                        // Reached only when stop ends the wait; the outer loop condition then ends
                        // drainVideo.
                        Logger.t("Media2").w("muxer: abort while waiting for audio track added");
                    }
                } else if (outputBufferId >= 0) {
                    // 获取编码好的输出缓冲区
                    this.videoOutputBuffer = this.videoEncoder.getOutputBuffer(this.videoOutputIndex);
                    if (this.videoOutputBuffer != null) {
                        // The EOS buffer is not written; it only marks the video stream finished,
                        // after which the buffer is still released.
                        if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // flag 标记为 4 视为 end of stream
                            Logger.t("Media2").e("muxer: reach end of video stream, encode finish");
                            // 视频流标记结束
                            markVideoFinished();
                        } else if (pts >= 0) {
                            this.videoOutputBuffer.position(this.videoBufferInfo.offset);
                            // 将读取范围限制为有效数据
                            this.videoOutputBuffer.limit(this.videoBufferInfo.offset + this.videoBufferInfo.size);
                            // The encoder's own timestamp is replaced with the caller's pts, so
                            // the muxer sees the timeline the caller supplies.
                            this.videoBufferInfo.presentationTimeUs = pts;
                            // Output that arrives before the muxer has started is released without
                            // being written.
                            if (!this.muxerStarted) {
                                Logger.t("Media2").w("muxer has not start");
                            } else {
                                // 将编码数据写入视频轨道
                                this.muxer.writeSampleData(this.videoTrackIndex, this.videoOutputBuffer, this.videoBufferInfo);
                                updateProgress(this.videoBufferInfo.presentationTimeUs);
                            }
                        } else {
                            // A negative pts returns the buffer unwritten, and continue skips
                            // setting outputData, so the loop keeps polling rather than returning
                            // on the next timeout.
                            this.videoEncoder.releaseOutputBuffer(this.videoOutputIndex, false);
                            continue;
                        }
                        this.videoOutputBuffer.clear();
                    }
                    // 释放 outputBuffer 返回 buffer pool
                    this.videoEncoder.releaseOutputBuffer(this.videoOutputIndex, false);
                    // 已输出过数据，之后再超时即返回
                    outputData = true;
                } else {
                    // Any other negative code, such as INFO_OUTPUT_BUFFERS_CHANGED, ends this
                    // call.
                    return;
                }
            } catch (Exception e) {
                // Exceptions are logged and the loop keeps polling until stop is requested.
                Logger.t("Media2").e(e, "video encode thread catch an exception");
            }
        }
    }

    /**
     * Example: a duration of 10,000,000 and a pts of 2,500,000 give 25.0. The video path and the
     * audio thread both call this, and lastPts keeps the larger of their timestamps so the value
     * only rises.
     */
    public final void updateProgress(long pts) {
        if (this.duration > 0 && pts >= this.lastPts) {
            this.progress = (((float)pts) * 1.0f / ((float)this.duration)) * 100.0f;
            this.lastPts = pts;
        }
    }

    /**
     * With no audio, the end of video alone finishes the session. Otherwise the first of the two
     * streams to end only sets streamsFinished, and the second posts the finish message. Holding
     * stateLock makes that check-and-set atomic against the audio thread's own end branch.
     */
    public final void markVideoFinished() {
        synchronized (this.stateLock) {
            if (!this.hasAudio) {
                this.streamsFinished = true;
                postFinishMessage();
            } else if (this.streamsFinished) {
                postFinishMessage();
            } else {
                this.streamsFinished = true;
            }
        }
    }

    private float getProgress() {
        return this.progress;
    }

    /**
     * Forces progress to 100 and sends MSG_FINISH to the handler's looper; every caller holds
     * stateLock.
     */
    private void postFinishMessage() {
        this.progress = 100.0f;
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(0);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Drains the audio encoder until stop is requested, or until the encoder has emitted EOS and
     * enqueueAudio has queued its EOS input. It holds the encoder through a WeakReference and
     * reads and writes the encoder's fields directly.
     */
    public static class AudioEncodeThread extends Thread {
        private WeakReference<MediaEncoder> encoderWeakReference;
        private int audioOutputIndex = -1;
        private ByteBuffer audioOutputBuffer = null;
        private int audioTrackIndex = -1;
        /**
         * Set when an output buffer carries the end-of-stream flag; together with audioInputEnded
         * it ends the drain loop.
         */
        private boolean audioEos = false;

        public AudioEncodeThread(MediaEncoder encoder) {
            setName(AudioEncodeThread.class.getSimpleName());
            this.encoderWeakReference = new WeakReference<>(encoder);
        }

        @Override
        public void run() {
            // The main loop follows. Each pass first checks stopRequested, then either drains one
            // output buffer or, once both end flags are set, runs the finish handshake and exits.
            super.run();
            outer:
            while (true) {
                // 此时 Audio Thread About To Exit
                if (this.encoderWeakReference.get().stopRequested) {
                    Logger.t("Media2").i("muxer: audio encode thread exit success");
                    break;
                }
                // audio eos = false => audio doesn't reach the end of stream
                // audio input ended = false => audio hasn't end the input
                if (!this.audioEos || !this.encoderWeakReference.get().audioInputEnded) {
                    // Draining continues until both flags are true, meaning EOS input was queued
                    // and EOS output came back; only then does the else branch run.
                    try {
                        // Other negative codes, such as INFO_TRY_AGAIN_LATER, fall through, and
                        // the loop polls again after the one-millisecond timeout.
                        this.audioOutputIndex = this.encoderWeakReference.get().audioEncoder.dequeueOutputBuffer(this.encoderWeakReference.get().audioBufferInfo, MediaEncoder.DEQUEUE_TIMEOUT_US);
                        // Mirrors the video path: adds the audio track, waits on TRACK_LOCK for
                        // the video track when there is video, starts the muxer if video has not,
                        // wakes any waiter and resumes the outer loop.
                        if (this.audioOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Logger.t("Media2").i("muxer: audio output format changed");
                            this.audioTrackIndex = this.encoderWeakReference.get().muxer.addTrack(this.encoderWeakReference.get().audioEncoder.getOutputFormat());
                            // 等待视频轨道添加后再启动 muxer
                            synchronized (MediaEncoder.TRACK_LOCK) {
                                this.encoderWeakReference.get().audioTrackAdded = true;
                                while (!this.encoderWeakReference.get().stopRequested) {
                                    // 有视频但视频轨道尚未添加时等待
                                    if (this.encoderWeakReference.get().hasVideo && !this.encoderWeakReference.get().videoTrackAdded) {
                                        try {
                                            Logger.t("Media2").i("muxer: waiting for video track added");
                                            MediaEncoder.TRACK_LOCK.wait();
                                        } catch (InterruptedException e) {
                                            Logger.t("Media2").e(e, "muxer: catch exception while waiting for video track added");
                                        }
                                    } else {
                                        if (!this.encoderWeakReference.get().muxerStarted) {
                                            this.encoderWeakReference.get().muxer.start();
                                            this.encoderWeakReference.get().muxerStarted = true;
                                            Logger.t("Media2").i("muxer start in audio encode thread");
                                        }
                                        MediaEncoder.TRACK_LOCK.notifyAll();
                                        continue outer;
                                    }
                                }
                                // Reached only when stop ends the wait; the next pass of the outer
                                // loop sees stopRequested and exits.
                                Logger.t("Media2").w("muxer: abort while waiting for video track added");
                            }
                        } else if (this.audioOutputIndex >= 0) {
                            this.audioOutputBuffer = this.encoderWeakReference.get().audioEncoder.getOutputBuffer(this.audioOutputIndex);
                            if (this.audioOutputBuffer != null) {
                                if ((this.encoderWeakReference.get().audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    // The EOS buffer is not written, but it is still released
                                    // below.
                                    this.audioEos = true;
                                } else {
                                    // position and limit narrow the buffer to the valid bytes for
                                    // the muxer; unlike the video path, the encoder's own
                                    // presentation time is kept.
                                    this.audioOutputBuffer.position(this.encoderWeakReference.get().audioBufferInfo.offset);
                                    this.audioOutputBuffer.limit(this.encoderWeakReference.get().audioBufferInfo.offset + this.encoderWeakReference.get().audioBufferInfo.size);
                                    if (!this.encoderWeakReference.get().muxerStarted) {
                                        Logger.t("Media2").w("muxer has not start");
                                    } else {
                                        this.encoderWeakReference.get().muxer.writeSampleData(this.audioTrackIndex, this.audioOutputBuffer, this.encoderWeakReference.get().audioBufferInfo);
                                        this.encoderWeakReference.get().updateProgress(this.encoderWeakReference.get().audioBufferInfo.presentationTimeUs);
                                    }
                                }
                                this.audioOutputBuffer.clear();
                            }
                            // Every dequeued index is released, written or not, so the codec can
                            // reuse it.
                            this.encoderWeakReference.get().audioEncoder.releaseOutputBuffer(this.audioOutputIndex, false);
                        }
                    } catch (Exception e) {
                        Logger.t("Media2").e(e, "audio encode thread catch exception");
                    }
                } else {
                    // Same stateLock handshake as markVideoFinished: without video this end
                    // finishes at once; with video, whichever stream ends second posts the finish
                    // message.
                    Logger.t("Media2").i("muxer: reach end of audio stream, encode finish");
                    synchronized (this.encoderWeakReference.get().stateLock) {
                        if (this.encoderWeakReference.get().hasVideo) {
                            if (this.encoderWeakReference.get().streamsFinished) {
                                this.encoderWeakReference.get().postFinishMessage();
                            } else {
                                this.encoderWeakReference.get().streamsFinished = true;
                            }
                        } else {
                            this.encoderWeakReference.get().streamsFinished = true;
                            this.encoderWeakReference.get().postFinishMessage();
                        }
                    }
                    break;
                }
            }
            // After the loop exits, the weak reference is cleared so the thread no longer reaches
            // the encoder.
            this.audioOutputBuffer = null;
            if (this.encoderWeakReference != null) {
                this.encoderWeakReference.clear();
                this.encoderWeakReference = null;
            }
        }

        /**
         * One dequeue-and-write step of the same logic as run's loop body; after the track
         * handshake it returns instead of continuing a loop.
         */
        private void drainAudio() {
            try {
                this.audioOutputIndex = this.encoderWeakReference.get().audioEncoder.dequeueOutputBuffer(this.encoderWeakReference.get().audioBufferInfo, MediaEncoder.DEQUEUE_TIMEOUT_US);
                if (this.audioOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.t("Media2").i("muxer: audio output format changed");
                    this.audioTrackIndex = this.encoderWeakReference.get().muxer.addTrack(this.encoderWeakReference.get().audioEncoder.getOutputFormat());
                    synchronized (MediaEncoder.TRACK_LOCK) {
                        this.encoderWeakReference.get().audioTrackAdded = true;
                        while (!this.encoderWeakReference.get().stopRequested) {
                            if (this.encoderWeakReference.get().hasVideo && !this.encoderWeakReference.get().videoTrackAdded) {
                                try {
                                    Logger.t("Media2").i("muxer: waiting for video track added");
                                    MediaEncoder.TRACK_LOCK.wait();
                                } catch (InterruptedException e) {
                                    Logger.t("Media2").e(e, "muxer: catch exception while waiting for video track added");
                                }
                            } else {
                                if (!this.encoderWeakReference.get().muxerStarted) {
                                    this.encoderWeakReference.get().muxer.start();
                                    this.encoderWeakReference.get().muxerStarted = true;
                                    Logger.t("Media2").i("muxer start in audio encode thread");
                                }
                                MediaEncoder.TRACK_LOCK.notifyAll();
                                return;
                            }
                        }
                        Logger.t("Media2").w("muxer: abort while waiting for video track added");
                        return;
                    }
                } else if (this.audioOutputIndex >= 0) {
                    this.audioOutputBuffer = this.encoderWeakReference.get().audioEncoder.getOutputBuffer(this.audioOutputIndex);
                    if (this.audioOutputBuffer != null) {
                        if ((this.encoderWeakReference.get().audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            this.audioEos = true;
                        } else {
                            this.audioOutputBuffer.position(this.encoderWeakReference.get().audioBufferInfo.offset);
                            this.audioOutputBuffer.limit(this.encoderWeakReference.get().audioBufferInfo.offset + this.encoderWeakReference.get().audioBufferInfo.size);
                            if (!this.encoderWeakReference.get().muxerStarted) {
                                Logger.t("Media2").w("muxer has not start");
                            } else {
                                this.encoderWeakReference.get().muxer.writeSampleData(this.audioTrackIndex, this.audioOutputBuffer, this.encoderWeakReference.get().audioBufferInfo);
                                this.encoderWeakReference.get().updateProgress(this.encoderWeakReference.get().audioBufferInfo.presentationTimeUs);
                            }
                        }
                        this.audioOutputBuffer.clear();
                    }
                    this.encoderWeakReference.get().audioEncoder.releaseOutputBuffer(this.audioOutputIndex, false);
                }
            } catch (Exception e) {
                Logger.t("Media2").e(e, "audio encode thread catch exception");
            }
        }

        /**
         * Same stateLock handshake as the end-of-stream branch of run.
         */
        private void finishAudio() {
            synchronized (this.encoderWeakReference.get().stateLock) {
                if (this.encoderWeakReference.get().hasVideo) {
                    if (this.encoderWeakReference.get().streamsFinished) {
                        this.encoderWeakReference.get().postFinishMessage();
                    } else {
                        this.encoderWeakReference.get().streamsFinished = true;
                    }
                } else {
                    this.encoderWeakReference.get().streamsFinished = true;
                    this.encoderWeakReference.get().postFinishMessage();
                }
            }
        }

        /**
         * Same teardown as the end of run.
         */
        private void cleanup() {
            this.audioOutputBuffer = null;
            if (this.encoderWeakReference != null) {
                this.encoderWeakReference.clear();
                this.encoderWeakReference = null;
            }
        }
    }

    /**
     * Runs on the looper chosen in the MediaEncoder constructor, turning MSG_FINISH into onFinish
     * and MSG_PROGRESS into onProgress(arg1, arg2). The listener is read when the message is
     * delivered, not when it is sent.
     */
    final class EventHandler extends Handler {
        private MediaEncoder encoder;

        public EventHandler(MediaEncoder encoder, Looper looper) {
            super(looper);
            // This encoder is the one handed to onFinish.
            this.encoder = encoder;
        }

        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            switch (message.what) {
                case MediaEncoder.MSG_FINISH /* 0 */:
                    if (MediaEncoder.this.listener != null) {
                        MediaEncoder.this.listener.onFinish(this.encoder);
                        return;
                    }
                    return;
                case MediaEncoder.MSG_PROGRESS /* 1 */:
                    if (MediaEncoder.this.listener != null) {
                        MediaEncoder.this.listener.onProgress(message.arg1, message.arg2);
                        return;
                    }
                    return;
                default:
                    // Any other what value is only logged.
                    Logger.t("Media2").e("muxer: unknow event type");
                    return;
            }
        }
    }
}
