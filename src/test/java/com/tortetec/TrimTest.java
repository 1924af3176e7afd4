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

    @Before
    public void emptyAlbum() {
        onMain(() -> {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            return null;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (String folder : new String[]{Util.local_movie_path, Util.local_movie_processed_path}) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(folder));
            new File(folder).mkdirs();
        }
    }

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

    static void click(Activity activity, int id) {
        onMain(() -> activity.findViewById(id).performClick());
    }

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
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        for (int s = 0; s < seconds; s++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF000000 | (s * 0x151515));
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), s * 1_000_000L, frame);
        }
        return clip;
    }

    /** The player on the clip, from the phone album's row. */
    private static VideoActivity player() {
        LocalFileActivity album = onMain(() -> Robolectric.buildActivity(LocalFileActivity.class,
                new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", "0")).setup().get());
        onMain(() -> ((ListView) album.findViewById(R.id.custom_list)).performItemClick(null, 0, 0));
        Intent play = shadowOf(album).getNextStartedActivity();
        return onMain(() -> Robolectric.buildActivity(VideoActivity.class, play).setup().get());
    }

    private static VideoTrimActivity trimScreen(VideoActivity video) {
        click(video, R.id.btn_video_cut);
        Intent trim = shadowOf(video).getNextStartedActivity();
        return onMain(() -> Robolectric.buildActivity(VideoTrimActivity.class, trim).setup().get());
    }

    @Test
    public void theCutButtonRefusesAClipThatIsGone() throws Exception {
        File clip = GpsClips.withSound(new File(Util.local_movie_path, "a.mp4"), 8);
        VideoActivity video = player();
        clip.delete();
        click(video, R.id.btn_video_cut);
        for (Intent started; (started = shadowOf(video).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void theScreenShowsThumbnailsAndRangeAndCutsTheClipToTheProcessedFolder() throws Exception {
        known(GpsClips.withSound(new File(Util.local_movie_path, "a.mp4"), 10), 10);
        VideoTrimActivity trim = trimScreen(player());
        androidx.recyclerview.widget.RecyclerView strip = trim.findViewById(R.id.video_trim_thumbnail_list);
        assertTrue(waitFor(() -> strip.getAdapter().getItemCount() == 10, 10000));
        android.view.ViewGroup rangeBox = trim.findViewById(R.id.video_trim_rangeseekbar_container);
        assertEquals(1, (int) onMain(rangeBox::getChildCount));
        com.widget.HFKVideoView preview = trim.findViewById(R.id.video_trim_player);
        assertTrue(waitFor(preview::isPlaying, 5000));
        onMain(() -> {
            ProgramStart.draw(trim.getWindow().getDecorView(), new File("target/trim.png"), View.MeasureSpec.EXACTLY);
            return null;
        });

        click(trim, R.id.video_trim_header_cut);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(trim.getString(R.string.toast_cut_success), onMain(() -> ConnectionActivityTest.textOf(ShadowToast.getLatestToast())));
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        assertTrue(shadowOf(trim).getResultIntent().getBooleanExtra("isFinish", false));
        File[] cut = new File(Util.local_movie_processed_path).listFiles();
        assertEquals(1, cut.length);
        assertEquals(10, GpsClips.seconds(cut[0]), 0.2);
    }

    @Test
    public void anAviIsNotCut() throws Exception {
        File clip = known(new File(Util.local_movie_path, "a.avi"), 10);
        java.nio.file.Files.write(clip.toPath(), new byte[1000]);
        VideoTrimActivity trim = trimScreen(player());
        com.widget.HFKVideoView preview = trim.findViewById(R.id.video_trim_player);
        assertTrue(waitFor(preview::isPlaying, 5000));
        click(trim, R.id.video_trim_header_cut);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(trim.getString(R.string.toast_cut_error), onMain(() -> ConnectionActivityTest.textOf(ShadowToast.getLatestToast())));
        assertEquals(0, new File(Util.local_movie_processed_path).listFiles().length);
    }
}
