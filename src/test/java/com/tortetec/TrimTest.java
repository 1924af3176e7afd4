/*
 * Tests the trim screen that the player's cut button opens, and XTrim's cut on its own. The looper
 * mode is INSTRUMENTATION_TEST, so the main looper runs on a thread of its own. Every touch of a
 * view therefore goes through onMain, and waits poll with waitFor rather than idling the looper.
 * Each test empties the album folders, reaches the player by clicking the album's first row, then
 * follows started intents to the trim screen. Clip lengths come from ShadowMediaPlayer and
 * ShadowMediaMetadataRetriever, and thumbnails from the latter; these are set in emptyAlbum and
 * known.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.VideoActivity;
import com.tortetec.LuckyCam.VideoTrimActivity;
import com.tortetec.hfk.R;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The trim screen, opened from the player's cut button, and the cut itself (XTrim). The screen polls
 * the preview's position on every pass of its looper, so its main looper runs on a thread of its own,
 * as on a phone, and the test reaches the views through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TrimTest {

    /**
     * Runs before each test; the processed-folder counts and listFiles()[0] in the tests rely on
     * both folders starting empty.
     */
    @Before
    public void emptyAlbum() {
        onMain(() -> {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            return null;
        });
        // Every player reports a 10000 ms clip with no preparation delay, unless a test sets its
        // own provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (String folder : new String[]{Util.local_movie_path, Util.local_movie_processed_path}) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(folder));
            new File(folder).mkdirs();
        }
    }

    /**
     * Runs work on the main thread and blocks the test thread until it returns. An AtomicReference
     * carries the result out of the Runnable. A checked exception is rethrown as
     * IllegalStateException, so it fails the test.
     */
    static <T> T onMain(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /**
     * The boolean from performClick is dropped; it is returned only because onMain takes a
     * Callable.
     */
    static void click(Activity activity, int id) {
        onMain(() -> activity.findViewById(id).performClick());
    }

    /**
     * Polls condition on the main thread every 50 ms until millis pass, then checks once more. A
     * condition that turns true at the deadline still counts, and millis of 0 gives exactly one
     * check.
     */
    static boolean waitFor(Callable<Boolean> condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (onMain(condition)) return true;
            Thread.sleep(50);
        }
        return onMain(condition);
    }

    /** The media host knows the clip: its length and a frame a second. */
    private static File known(File clip, int seconds) {
        // Registers the duration in milliseconds as a string, and one frame per second at s ×
        // 1,000,000 µs. A 10-second clip gets frames at 0 to 9 s, matching the 10 thumbnails the
        // strip is expected to show.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        for (int s = 0; s < seconds; s++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // Each frame gets a different fill, with alpha forced opaque by the OR.
            frame.eraseColor(0xFF000000 | (s * 0x151515));
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), s * 1_000_000L, frame);
        }
        return clip;
    }

    /** The player on the clip, from the phone album's row. */
    private static VideoActivity player() {
        // The album is opened with connect set to "0"; row 0 is the clip the test wrote into the
        // emptied folder.
        LocalFileActivity album = onMain(() -> Robolectric.buildActivity(LocalFileActivity.class,
                new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", "0")).setup().get());
        onMain(() -> ((ListView) album.findViewById(R.id.custom_list)).performItemClick(null, 0, 0));
        // Under Robolectric the album's click only records the started intent, so the player is
        // then built from it by hand.
        Intent play = shadowOf(album).getNextStartedActivity();
        return onMain(() -> Robolectric.buildActivity(VideoActivity.class, play).setup().get());
    }

    private static VideoTrimActivity trimScreen(VideoActivity video) {
        return trimController(video).get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive pause, stop and destroy;
     * trimScreen keeps only the activity.
     */
    private static org.robolectric.android.controller.ActivityController<VideoTrimActivity> trimController(VideoActivity video) {
        click(video, R.id.btn_video_cut);
        Intent trim = shadowOf(video).getNextStartedActivity();
        return onMain(() -> Robolectric.buildActivity(VideoTrimActivity.class, trim).setup());
    }

    @Test
    public void theCutButtonRefusesAClipThatIsGone() throws Exception {
        // The clip is removed after the player has opened it, so the player holds a path to a file
        // that no longer exists.
        File clip = GpsClips.withSound(new File(Util.local_movie_path, "a.mp4"), 8);
        VideoActivity video = player();
        clip.delete();
        click(video, R.id.btn_video_cut);
        // Drains every intent the click started; one naming a component would mean a screen was
        // opened, and none at all also passes.
        for (Intent started; (started = shadowOf(video).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void theScreenShowsThumbnailsAndRangeAndCutsTheClipToTheProcessedFolder() throws Exception {
        // Ten seconds of clip and ten registered frames, so the strip should reach 10 thumbnails.
        known(GpsClips.withSound(new File(Util.local_movie_path, "a.mp4"), 10), 10);
        VideoTrimActivity trim = trimScreen(player());
        androidx.recyclerview.widget.RecyclerView strip = trim.findViewById(R.id.video_trim_thumbnail_list);
        assertTrue(waitFor(() -> strip.getAdapter().getItemCount() == 10, 10000));
        android.view.ViewGroup rangeBox = trim.findViewById(R.id.video_trim_rangeseekbar_container);
        // The container holds exactly one child, the range bar that swipe later reads.
        assertEquals(1, (int) onMain(rangeBox::getChildCount));
        com.widget.HFKVideoView preview = trim.findViewById(R.id.video_trim_player);
        assertTrue(waitFor(preview::isPlaying, 5000));
        // Drawn on the main thread, which owns the views in this looper mode.
        onMain(() -> {
            ProgramStart.draw(trim.getWindow().getDecorView(), new File("target/trim.png"), View.MeasureSpec.EXACTLY);
            return null;
        });

        click(trim, R.id.video_trim_header_cut);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        // The toast's text is read on the main thread through ConnectionActivityTest.textOf.
        assertEquals(trim.getString(R.string.toast_cut_success), onMain(() -> ConnectionActivityTest.textOf(ShadowToast.getLatestToast())));
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        assertTrue(shadowOf(trim).getResultIntent().getBooleanExtra("isFinish", false));
        File[] cut = new File(Util.local_movie_processed_path).listFiles();
        assertEquals(1, cut.length);
        // The range is never moved here, so the cut keeps the whole clip: 10 s, give or take 0.2
        // s.
        assertEquals(10, GpsClips.seconds(cut[0]), 0.2);
    }

    @Test
    public void anAviIsNotCut() throws Exception {
        File clip = known(new File(Util.local_movie_path, "a.avi"), 10);
        // Writing 1000 zero bytes after the metadata is registered means the screen still gets a
        // length and frames, while the file itself holds no playable data.
        java.nio.file.Files.write(clip.toPath(), new byte[1000]);
        VideoTrimActivity trim = trimScreen(player());
        com.widget.HFKVideoView preview = trim.findViewById(R.id.video_trim_player);
        assertTrue(waitFor(preview::isPlaying, 5000));
        click(trim, R.id.video_trim_header_cut);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(trim.getString(R.string.toast_cut_error), onMain(() -> ConnectionActivityTest.textOf(ShadowToast.getLatestToast())));
        // A refused cut leaves the processed folder empty.
        assertEquals(0, new File(Util.local_movie_processed_path).listFiles().length);
    }

    /** The cut's first frame and its length, read with isoparser. */
    private static int[] firstFrameAndFrames(File cut) throws Exception {
        // Takes the cut's first track and returns two values: the first sample's leading four
        // bytes, read big-endian by ByteBuffer, and the number of samples.
        com.googlecode.mp4parser.authoring.Track track = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(cut.getPath()).getTracks().get(0);
        return new int[]{track.getSamples().get(0).asByteBuffer().getInt(0), track.getSamples().size()};
    }

    @Test
    public void aCutStartsAtTheSyncSampleAtOrBeforeItsStartAndEndsAtItsEnd() throws Exception {
        File clip = GpsClips.withFrames(new File(Util.local_movie_path, "a.mp4"), 20, 10);
        File cut = new File(Util.local_movie_processed_path, "cut.mp4");
        // Cuts from second 3 to second 11.
        assertTrue(com.pelveren.media2.trim.XTrim.trim(clip.getPath(), cut.getPath(), 3, 11));
        // Expected: a first-sample int of 30 and 80 samples, with a length of 8 s, the span 11 −
        // 3.
        org.junit.Assert.assertArrayEquals(new int[]{30, 80}, firstFrameAndFrames(cut));
        assertEquals(8.0, GpsClips.seconds(cut), 1e-9);
    }

    /**
     * Swipes the trim screen's strip as a finger does, from its middle to the left past a third of
     * its width; then, in the same pass of the main looper, runs then. The range bar's shown
     * {start, end} after the swipe.
     */
    private static long[] swipe(VideoTrimActivity trim, Runnable then) throws Exception {
        androidx.recyclerview.widget.RecyclerView strip = trim.findViewById(R.id.video_trim_thumbnail_list);
        // Waits for 30 thumbnails, so swipe suits only the 30-second clip registered by the swipe
        // test.
        assertTrue(waitFor(() -> strip.getAdapter().getItemCount() == 30, 10000));
        View box = trim.findViewById(R.id.video_trim_thumbnail_container);
        // The range bar is the container's first child, fetched on the main thread.
        com.tortetec.trim.RangeSeekBarView bar = onMain(() -> (com.tortetec.trim.RangeSeekBarView) ((android.view.ViewGroup) trim.findViewById(R.id.video_trim_rangeseekbar_container)).getChildAt(0));
        return onMain(() -> {
            // Example with a 1080-pixel-wide strip: the finger goes down at x 540, and ten moves
            // 100 ms apart, 45 px each, end at 90. That is width/2.4, about 0.42 of the width left
            // of the start.
            float x = box.getWidth() / 2f, y = box.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_MOVE, x - i * box.getWidth() / 24f, y, 0));
            }
            // the finger rests before it lifts, so the strip doesn't fling
            box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1900, android.view.MotionEvent.ACTION_MOVE, x - box.getWidth() / 2.4f, y, 0));
            // The lift comes 100 ms after the resting move, at the same x.
            box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x - box.getWidth() / 2.4f, y, 0));
            // startTime and endTime are read by reflection in the same looper pass as the UP,
            // before then runs, so any work the gesture posted has not run yet.
            long[] shown = {ReflectionHelpers.getField(bar, "startTime"), ReflectionHelpers.getField(bar, "endTime")};
            // then runs before the main thread returns to its looper, letting a test leave the
            // screen while the swipe's posted work is still pending.
            then.run();
            return shown;
        });
    }

    @Test
    public void aSwipeOnTheStripChoosesALaterWindowWhichIsCutAndLeavingRightAfterASwipeIsSafe() throws Exception {
        // Overrides emptyAlbum's 10000 ms so the player reports 30 s, matching the 30 registered
        // frames.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        known(GpsClips.withFrames(new File(Util.local_movie_path, "a.mp4"), 30, 10), 30);
        VideoActivity video = player();
        // This first trim screen is only swiped and left; its controller lets the test destroy it
        // inside swipe's looper pass.
        org.robolectric.android.controller.ActivityController<VideoTrimActivity> left = trimController(video);
        swipe(left.get(), () -> {
            left.get().onBackPressed();
            left.pause().stop().destroy();
        });
        // Gives the swipe's pending and background work time to run against the destroyed screen;
        // a crash on another thread would appear in WatermarkTest.crashes.
        Thread.sleep(300);
        assertTrue(onMain(() -> left.get().isDestroyed()));
        assertEquals(0, WatermarkTest.crashes().length);

        // A second trim screen from the same player, this time swiped and kept.
        VideoTrimActivity trim = trimScreen(video);
        long[] window = swipe(trim, () -> { });
        // After the swipe the window starts at 5000 ms or later and is 15000 ms long.
        assertTrue(window[0] >= 5000);
        assertEquals(15000, window[1] - window[0]);
        click(trim, R.id.video_trim_header_cut);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        // The processed folder was emptied before the test, so its first file is this cut.
        File cut = new File(Util.local_movie_processed_path).listFiles()[0];
        // Expects a first-sample int of the start second times 10, and a sample count of the whole
        // seconds spanned times 10. For a window of {6000, 21000} that is {60, 150}.
        org.junit.Assert.assertArrayEquals(new int[]{(int) (window[0] / 1000) * 10, (int) (window[1] / 1000 - window[0] / 1000) * 10}, firstFrameAndFrames(cut));
    }
}
