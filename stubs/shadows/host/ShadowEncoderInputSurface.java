package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the phone's encoder input surface (the graphics path that feeds a video encoder),
 * as a Robolectric shadow of MediaCodec on top of Robolectric's own: createInputSurface gives a
 * Surface tied to the codec, and each frame posted to it (lockCanvas, unlockCanvasAndPost) is queued
 * as one input buffer holding as many of the frame's pixels as the buffer takes;
 * signalEndOfInputStream queues an empty end-of-stream buffer. Robolectric's codec hands them on as
 * output.
 */
@Implements(MediaCodec.class)
public class ShadowEncoderInputSurface extends ShadowMediaCodec {
    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        return new Surface() {
            private Bitmap frame;
            private ByteBuffer pixels;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                if (frame == null) {
                    MediaFormat format = codec.getInputFormat();
                    frame = Bitmap.createBitmap(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888);
                    pixels = ByteBuffer.allocate(frame.getByteCount());
                }
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                int index = codec.dequeueInputBuffer(-1);
                if (index < 0) return; // interrupted: the frame is dropped
                ByteBuffer input = codec.getInputBuffer(index);
                pixels.clear();
                frame.copyPixelsToBuffer(pixels);
                pixels.flip().limit(Math.min(pixels.limit(), input.remaining()));
                int size = pixels.remaining();
                input.put(pixels);
                codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
            }
        };
    }

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(-1);
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
