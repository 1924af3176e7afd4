package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.LuckyCam.VideoActivity;
import com.tortetec.LuckyCam.WatermarkActivity;
import com.tortetec.hfk.R;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The watermark screen, opened from the player's watermark button on a clip with GPS data. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

    @Before
    public void aFullHdClip() {
        // Prepared a moment after the screen is laid out, as on a phone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 100));
        // The media host reports a 1920 x 1080 clip.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoWidth", 1920);
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        });
        org.apache.commons.io.FileUtils.deleteQuietly(new File(Util.local_movie_path));
        Util.checkLocalFolder(); // the album folders, as a download leaves them
    }

    @After
    public void plainClipsAgain() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    private ActivityController<WatermarkActivity> open(File clip) {
        VideoActivity video = PhoneAlbumTest.openPlayer(clip);
        video.findViewById(R.id.btn_add_watermark).performClick();
        return Robolectric.buildActivity(WatermarkActivity.class, shadowOf(video).getNextStartedActivity()).setup();
    }

    private static int overlays(WatermarkActivity screen) {
        ViewGroup box = screen.findViewById(R.id.view_player_container);
        return box.getChildCount() - 1;
    }

    @Test
    public void anUnreadableSecondKeepsTheTenHertzDataPairedBySecond() throws Exception {
        File clip = GpsClips.withTrack(new File(Util.local_movie_path, "late.mp4"), 4, true);
        byte[] bytes = java.nio.file.Files.readAllBytes(clip.toPath());
        int firstRecord = 16 + 8 + 16 + 8 * 4 + 8;
        java.util.Arrays.fill(bytes, firstRecord, firstRecord + 416, (byte) 0);
        java.nio.file.Files.write(clip.toPath(), bytes);
        com.tortetec.watermark.hfk.util.MP4ExtraParser parser = new com.tortetec.watermark.hfk.util.MP4ExtraParser();
        assertTrue(parser.prepare(clip.getPath()));
        for (int sec = 0; sec < 4; sec++) {
            assertEquals(parser.getLatList().get(sec), parser.getRMCInfo10Hz(sec).get(0).lat, 0.0001);
        }
        assertEquals(4, parser.getWaterMarkDateList().size());
    }

    @Test
    public void theClipsDataGivesItsTogglesWhichShowAndHideTheOverlays() throws Exception {
        ActivityController<WatermarkActivity> controller = open(GpsClips.withTrack(new File(Util.local_movie_path, "track.mp4"), 6));
        WatermarkActivity screen = controller.get();
        assertTrue(MainActivityTest.await(() -> screen.findViewById(R.id.watermark_speed).getVisibility() == View.VISIBLE, 10000));
        int[] toggles = {R.id.watermark_speed, R.id.watermark_gps, R.id.watermark_compass, R.id.watermark_compete, R.id.watermark_map, R.id.watermark_gyro_angle};
        StringBuilder shown = new StringBuilder();
        for (int id : toggles) shown.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        assertEquals("111010", shown.toString());
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Speed, GPS, compass, and the map: its frame and the live map beneath it.
        assertEquals(5, overlays(screen));

        screen.findViewById(R.id.watermark_speed).performClick();
        assertEquals(4, overlays(screen));
        screen.findViewById(R.id.watermark_speed).performClick();
        assertEquals(5, overlays(screen));

        for (int id : new int[]{R.id.watermark_speed, R.id.watermark_gps, R.id.watermark_compass, R.id.watermark_map}) {
            screen.findViewById(id).performClick();
        }
        assertEquals(0, overlays(screen));
        screen.findViewById(R.id.btn_start_process).performClick();
        assertEquals(screen.getString(R.string.no_watermark_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTenHzClipOffersEveryOverlayWhichFollowPlaybackAndCanBeDragged() throws Exception {
        ActivityController<WatermarkActivity> controller = open(GpsClips.withTrack(new File(Util.local_movie_path, "fast.mp4"), 6, true));
        WatermarkActivity screen = controller.get();
        assertTrue(MainActivityTest.await(() -> screen.findViewById(R.id.watermark_gyro_angle).getVisibility() == View.VISIBLE, 10000));
        for (int id : new int[]{R.id.watermark_speed, R.id.watermark_gps, R.id.watermark_compass, R.id.watermark_compete, R.id.watermark_map}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ViewGroup box = screen.findViewById(R.id.view_player_container);
        com.tortetec.watermark.hfk.view.SpeedDashboardView speed = MapsTest.find(box, com.tortetec.watermark.hfk.view.SpeedDashboardView.class);

        // Three seconds into playback the dial shows that second's speed: 23 knots, 42 km/h.
        for (int i = 0; i < 14; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(250);
        }
        int shown = org.robolectric.util.ReflectionHelpers.getField(speed, "mSpeedValue");
        assertTrue(String.valueOf(shown), shown >= 40 && shown <= 44);

        android.widget.RelativeLayout.LayoutParams at = (android.widget.RelativeLayout.LayoutParams) speed.getLayoutParams();
        int left = at.leftMargin;
        speed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        speed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 30, 10, 0));
        speed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 30, 10, 0));
        assertEquals(left + 20, ((android.widget.RelativeLayout.LayoutParams) speed.getLayoutParams()).leftMargin);
    }

    @Test
    public void anExportTheDecoderCannotOpenShowsItsErrorAndClosesTheProgress() throws Exception {
        ActivityController<WatermarkActivity> controller = open(GpsClips.withTrack(new File(Util.local_movie_path, "track.mp4"), 6));
        WatermarkActivity screen = controller.get();
        assertTrue(MainActivityTest.await(() -> screen.findViewById(R.id.watermark_speed).getVisibility() == View.VISIBLE, 10000));
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        screen.findViewById(R.id.btn_start_process).performClick();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The clip holds GPS data but no video track: the decoder refuses it (-1).
        String refused = screen.getString(R.string.unsupport_device);
        assertTrue(MainActivityTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(!progress.isShowing());
        controller.pause().stop().destroy();
    }

    /** The phone's H.264 encoder, which takes a surface as its input; the codec list is read again. */
    private static void addVideoEncoder() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
    }

    /** Bytes of one sound sample of withVideo's clips as 16-bit PCM, which the AAC encoder takes whole. */
    private static final int SOUND_FRAME = GpsClips.SOUND_TICKS * GpsClips.SOUND_CHANNELS * 2;

    /** Opens the screen on a clip with video, sound and a GPS track, its overlays shown. */
    private ActivityController<WatermarkActivity> openWithOverlays(File clip) throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(SOUND_FRAME, SOUND_FRAME, (in, out) -> out.put(in)));
        ActivityController<WatermarkActivity> controller = open(clip);
        WatermarkActivity screen = controller.get();
        assertTrue(MainActivityTest.await(() -> screen.findViewById(R.id.watermark_speed).getVisibility() == View.VISIBLE, 10000));
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return controller;
    }

    /** What the app's crash handler wrote of background threads' crashes. */
    static File[] crashes() {
        File[] written = new File(RuntimeEnvironmentHolder.app().getFilesDir(), "crash").listFiles();
        return written == null ? new File[0] : written;
    }

    /**
     * A phone without an H.264 encoder refuses the export; with one, the export shows its progress
     * and runs to its end: every frame and sound sample of the clip reaches the file, with the
     * overlays and a map snapshot for each second, and the result goes back to the player.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExportRefusedThenOneThatRunsToItsEnd() throws Exception {
        int seconds = 6;
        ActivityController<WatermarkActivity> controller = openWithOverlays(GpsClips.withVideo(new File(Util.local_movie_path, "drive.mp4"), seconds));
        WatermarkActivity screen = controller.get();
        screen.findViewById(R.id.btn_start_process).performClick();
        String refused = screen.getString(R.string.unsupport_video);
        assertTrue(MainActivityTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000));

        addVideoEncoder();
        screen.findViewById(R.id.btn_start_process).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        java.util.concurrent.BlockingDeque<?> snapshots = ReflectionHelpers.getField(screen, "blockingDeque");
        assertTrue(MainActivityTest.await(screen::isFinishing, 30000));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isFinish", false));
        assertEquals("100%", ((android.widget.TextView) screen.findViewById(R.id.watermark_mix_percent_tv)).getText().toString());
        File output = new File(Util.local_movie_processed_path).listFiles()[0];
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(output.getAbsolutePath()));
        // The host's muxer writes the samples as given: a frame's first 512 bytes (the encoder's
        // buffer) for each of the 30 frames, and each sound sample whole.
        int sounds = (GpsClips.SOUND_RATE * seconds + GpsClips.SOUND_TICKS - 1) / GpsClips.SOUND_TICKS;
        assertEquals(5 * seconds * 512 + sounds * SOUND_FRAME, output.length());
        assertEquals(0, snapshots.size());
        assertEquals(0, crashes().length);
    }

    /**
     * The screen's overlay map, then the export: the overlays and a map snapshot per second go
     * through the decoder stand-in, the filter and the phone's encoder until the user leaves, which
     * stops the export and removes the partial file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theMapIsStyledAndTrackedAndAnExportComposesOverlaysAndMapSnapshotsUntilTheUserLeaves() throws Exception {
        addVideoEncoder();
        ActivityController<WatermarkActivity> controller = openWithOverlays(GpsClips.withVideo(new File(Util.local_movie_path, "drive.mp4"), 30));
        WatermarkActivity screen = controller.get();
        // The overlay map (Baidu's on this screen) takes its style from the shipped asset and shows
        // the clip's track, its start and end pins and the marker.
        com.baidu.mapapi.map.MapView map = MapsTest.find(screen.findViewById(R.id.view_player_container), com.baidu.mapapi.map.MapView.class);
        assertTrue(MainActivityTest.await(() -> map.getMap().getOverlays().size() == 4, 10000));
        com.baidu.mapapi.map.PolylineOptions line = ReflectionHelpers.getField(map.getMap().getOverlays().get(0), "options");
        assertEquals(30, line.getPoints().size());
        assertTrue(map.getMap().getOverlays().subList(1, 4).stream().allMatch(o -> o instanceof com.baidu.mapapi.map.Marker));
        try (java.io.InputStream style = screen.getAssets().open("customConfigdir/custom_map_config_CX.sty")) {
            org.junit.Assert.assertArrayEquals(style.readAllBytes(), java.nio.file.Files.readAllBytes(new File(map.getMapCustomStylePath()).toPath()));
        }
        ProgramStart.draw(screen.getWindow().getDecorView(), new File("target/watermark.png"), View.MeasureSpec.EXACTLY);
        screen.findViewById(R.id.btn_start_process).performClick();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        File[] output = {null};
        android.graphics.Bitmap[] overlay = {null};
        assertTrue(MainActivityTest.await(() -> {
            File[] written = new File(Util.local_movie_processed_path).listFiles();
            output[0] = written == null || written.length == 0 ? null : written[0];
            Object filter = ReflectionHelpers.getField(screen, "mBitmapFilter");
            Object util = filter == null ? null : ReflectionHelpers.getField(filter, "mWaterMarkBitmapUtil");
            overlay[0] = util == null ? null : ReflectionHelpers.getField(util, "mOutputBitMap");
            // An overlay drawn (the export redraws it each second): the dial in the top-left corner.
            return output[0] != null && overlay[0] != null && ReflectionHelpers.getField(util, "mMapBitmap") != null
                    && android.graphics.Color.alpha(overlay[0].getPixel(150, 150)) > 0;
        }, 15000));
        assertTrue(progress.isShowing());
        assertEquals(1920, overlay[0].getWidth());
        assertEquals(0, android.graphics.Color.alpha(overlay[0].getPixel(1900, 1060)));
        overlay[0].compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream("target/watermark-overlay.png"));

        controller.pause();
        assertEquals(screen.getString(R.string.user_interrupt), ShadowToast.getTextOfLatestToast());
        assertTrue(!output[0].exists());
        controller.stop().destroy();
        assertEquals(0, crashes().length);
    }
}
