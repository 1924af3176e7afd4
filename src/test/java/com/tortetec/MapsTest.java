/*
 * Drives the map that shows a clip's GPS track through the same path a user takes, under
 * Robolectric. Each test writes a clip into the emptied movie folder and opens it with play() from
 * the album's first row. It then waits for a map view to appear inside the player's or the map
 * screen's box and counts the shapes or overlays drawn on it. find searches view trees, pointOf
 * relates markers to line points, and playFor advances both the main looper's clock and wall time.
 * Each screen opened is recorded in opened and torn down after the test, or midway by a test that
 * opens the map screen again.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.VideoActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The clip's GPS track on the player's map, in the Google and the Baidu map. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void emptyAlbum() {
        // Every media source the shadow player opens reports a 6000 ms duration and no preparation
        // delay, so the player can prepare any file written here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The movie folder is deleted and made again so the album lists only the clip the test
        // writes, which play() then takes as row 0.
        org.apache.commons.io.FileUtils.deleteQuietly(new File(Util.local_movie_path));
        new File(Util.local_movie_path).mkdirs();
    }

    @After
    public void closeScreens() {
        // The map fragment is one for the process: it goes with the screen that opened it.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** Opens the player on the clip from the phone album's row, as a user does. */
    private VideoActivity play(File clip) {
        // With connect "0" the album lists the phone's own files; setup() runs create, start and
        // resume, so the list is filled before its row is clicked.
        ActivityController<LocalFileActivity> album = Robolectric.buildActivity(LocalFileActivity.class,
                new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", "0")).setup();
        opened.add(album);
        ((ListView) album.get().findViewById(R.id.custom_list)).performItemClick(null, 0, 0);
        // The player is built from the intent the row click started, so it gets the same extras a
        // real tap passes.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, shadowOf(album.get()).getNextStartedActivity()).setup();
        opened.add(video);
        return video.get();
    }

    /**
     * Depth-first search that returns the first view, the given one included, that is an instance
     * of type, or null when there is none. Children are visited in index order, so of two map
     * views the earlier one in the tree wins.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Which point of the line the marker stands on, or -1. */
    private static int pointOf(com.google.android.gms.maps.model.Polyline line, com.google.android.gms.maps.model.Marker marker) {
        // Coordinates are compared with exact double equality and the first matching index is
        // returned, so a marker placed between two points yields -1.
        for (int i = 0; i < line.getPoints().size(); i++) {
            com.google.android.gms.maps.model.LatLng p = line.getPoints().get(i);
            if (p.latitude == marker.getPosition().latitude && p.longitude == marker.getPosition().longitude) return i;
        }
        return -1;
    }

    /**
     * Each step idles the main looper by 250 ms of simulated time and then sleeps 250 ms of real
     * time, so scheduled UI work and background threads both move on. Four steps make a second, so
     * playFor(4) runs 16 steps; an interrupt ends the wait early.
     */
    private static void playFor(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theTrackOfAClipShowsOnTheGoogleMapWithItsPinsAndAMovingMarker() throws Exception {
        VideoActivity video = play(GpsClips.withTrack(new File(Util.local_movie_path, "track.mp4"), 6));
        View box = video.findViewById(R.id.bmapView);
        // The map view is added to the box asynchronously, so this polls for up to 10 s before the
        // box's visibility is read.
        assertTrue(MainActivityTest.await(() -> find(box, com.google.android.gms.maps.MapView.class) != null, 10000));
        assertEquals(View.VISIBLE, box.getVisibility());
        // A one-element array lets the async callback hand the map out of the lambda.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        find(box, com.google.android.gms.maps.MapView.class).getMapAsync(m -> map[0] = m);
        // The four shapes are the track line and three markers; waiting for that count also waits
        // until drawing is complete.
        assertTrue(MainActivityTest.await(() -> map[0] != null && map[0].getShapes().size() == 4, 10000));

        List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
        com.google.android.gms.maps.model.Polyline line = null;
        // Every shape that is not a Marker is taken as the Polyline; markers keep the order
        // getShapes returns them in.
        for (Object shape : map[0].getShapes()) {
            if (shape instanceof com.google.android.gms.maps.model.Marker) markers.add((com.google.android.gms.maps.model.Marker) shape);
            else line = (com.google.android.gms.maps.model.Polyline) shape;
        }
        // A 6-fix track gives a 6-point line, indices 0 to 5.
        assertEquals(6, line.getPoints().size());
        // With a track shown, the function bar stays visible and the movie_dow view is gone.
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(video.findViewById(R.id.ll_function_bar).getVisibility(), video.findViewById(R.id.movie_dow).getVisibility()));
        // The first marker pins the start, and the second pins the end at point 5 of 0..5; the
        // third follows playback and starts at point 0.
        assertEquals(0, pointOf(line, markers.get(0)));
        assertEquals(5, pointOf(line, markers.get(1)));
        com.google.android.gms.maps.model.Marker moving = markers.get(2);
        assertEquals(0, pointOf(line, moving));
        // After four seconds of play the moving marker must be at least two points along; the
        // bound is two, not four, so the check does not rest on exact timing.
        playFor(4);
        assertTrue(pointOf(line, moving) >= 2);
        // Writes the player screen to target/player-map.png.
        ProgramStart.draw(video.getWindow().getDecorView(), new File("target/player-map.png"), View.MeasureSpec.EXACTLY);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inSimplifiedChineseTheTrackShowsOnTheBaiduMap() throws Exception {
        VideoActivity video = play(GpsClips.withTrack(new File(Util.local_movie_path, "track.mp4"), 6));
        View box = video.findViewById(R.id.bmapView);
        // With the zh-rCN locale the box must hold a Baidu MapView instead; the wait ends once its
        // map has four overlays.
        assertTrue(MainActivityTest.await(() -> find(box, com.baidu.mapapi.map.MapView.class) != null
                && find(box, com.baidu.mapapi.map.MapView.class).getMap().getOverlays().size() == 4, 10000));
        // Three of the four overlays must be markers, as on the Google map.
        int markers = 0;
        for (Object o : find(box, com.baidu.mapapi.map.MapView.class).getMap().getOverlays()) {
            if (o instanceof com.baidu.mapapi.map.Marker) markers++;
        }
        assertEquals(3, markers);
    }

    @Test
    public void aClipWithoutATrackShowsNoMap() throws Exception {
        File plain = new File(Util.local_movie_path, "plain.mp4");
        // A 100-byte file of zeros carries no track.
        java.nio.file.Files.write(plain.toPath(), new byte[100]);
        VideoActivity video = play(plain);
        // One second of play gives the player time to read the file; after that the box must be
        // hidden and hold no Google MapView.
        playFor(1);
        View box = video.findViewById(R.id.bmapView);
        assertTrue(box.getVisibility() != View.VISIBLE);
        assertEquals(null, find(box, com.google.android.gms.maps.MapView.class));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMapButtonOpensTheGoogleMapPlayerWhichDrawsTheTrack() throws Exception {
        File clip = GpsClips.withTrack(new File(Util.local_movie_path, "track.mp4"), 6);
        VideoActivity video = play(clip);
        playFor(2); // the player takes a tap on the map button a second after it opened
        video.findViewById(R.id.gotoGoogleMap_bt).performClick();
        // nextScreen skips the permission-request intents that carry no component.
        Intent intent = PhoneAlbumTest.nextScreen(video);
        assertEquals(com.tortetec.LuckyCam.GoogleMapActivity.class.getName(), intent.getComponent().getClassName());
        // The map screen is built from that intent and recorded, so @After destroys it along with
        // the album and the player.
        ActivityController<com.tortetec.LuckyCam.GoogleMapActivity> controller = Robolectric.buildActivity(com.tortetec.LuckyCam.GoogleMapActivity.class, intent).setup();
        opened.add(controller);
        com.tortetec.LuckyCam.GoogleMapActivity map = controller.get();
        View box = map.findViewById(R.id.show_map);
        com.google.android.gms.maps.GoogleMap[] google = new com.google.android.gms.maps.GoogleMap[1];
        find(box, com.google.android.gms.maps.MapView.class).getMapAsync(m -> google[0] = m);
        // The box must also be visible before the wait ends, not only drawn on.
        assertTrue(MainActivityTest.await(() -> google[0] != null && google[0].getShapes().size() == 4 && box.getVisibility() == View.VISIBLE, 10000));
        for (Object shape : google[0].getShapes()) {
            if (shape instanceof com.google.android.gms.maps.model.Polyline) {
                assertEquals(6, ((com.google.android.gms.maps.model.Polyline) shape).getPoints().size());
            }
        }
        com.pelveren.xplayer.XVideoView player = map.findViewById(R.id.view_x_player);
        // The map screen's own player starts by itself; the play switch pauses it and tv_replay
        // starts it again.
        assertTrue(MainActivityTest.await(player::isPlaying, 5000));
        map.findViewById(R.id.tv_play_switch).performClick();
        assertTrue(!player.isPlaying());
        map.findViewById(R.id.tv_replay).performClick();
        assertTrue(MainActivityTest.await(player::isPlaying, 5000));
        ProgramStart.draw(map.getWindow().getDecorView(), new File("target/google-map.png"), View.MeasureSpec.EXACTLY);
        // The landscape check is shared with the album tests and writes its own PNG.
        PhoneAlbumTest.assertFullScreenWhenTurned(map, "target/google-map-landscape.png");

        // Share opens a chooser. Delete asks first, and confirming it finishes the screen and
        // removes the clip file.
        map.findViewById(R.id.movie_share).performClick();
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        map.findViewById(R.id.movie_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.hint_positive).performClick();
        assertTrue(map.isFinishing());
        assertTrue(!clip.exists());
    }

    /** The Google map player's track for a clip, opened from the player's map button. */
    private List<com.google.android.gms.maps.model.LatLng> googleTrack(File clip) {
        // Opens the player and then its map screen, waits for four shapes, and returns the points
        // of the first Polyline, or null if no shape is one. Every controller it opens goes into
        // opened.
        VideoActivity video = play(clip);
        playFor(2);
        video.findViewById(R.id.gotoGoogleMap_bt).performClick();
        Intent intent = PhoneAlbumTest.nextScreen(video);
        ActivityController<com.tortetec.LuckyCam.GoogleMapActivity> controller = Robolectric.buildActivity(com.tortetec.LuckyCam.GoogleMapActivity.class, intent).setup();
        opened.add(controller);
        View box = controller.get().findViewById(R.id.show_map);
        com.google.android.gms.maps.GoogleMap[] google = new com.google.android.gms.maps.GoogleMap[1];
        find(box, com.google.android.gms.maps.MapView.class).getMapAsync(m -> google[0] = m);
        assertTrue(MainActivityTest.await(() -> google[0] != null && google[0].getShapes().size() == 4, 10000));
        for (Object shape : google[0].getShapes()) {
            if (shape instanceof com.google.android.gms.maps.model.Polyline) return ((com.google.android.gms.maps.model.Polyline) shape).getPoints();
        }
        return null;
    }

    @Test
    public void theGoogleMapPlayerReadsTheTrackOfATsClipAndOfEncodedRecords() throws Exception {
        assertEquals(5, googleTrack(GpsClips.tsWithTrack(new File(Util.local_movie_path, "CLIP.TS"), 5)).size());
        // The map fragment belongs to the process, so the last clip's screens are destroyed before
        // the next clip is opened. The list is then cleared so @After does not destroy them again.
        closeScreens();
        opened.clear();
        // The encoded latitude of the third second is empty: that fix is left out.
        assertEquals(4, googleTrack(GpsClips.tsWithEncodedTrack(new File(Util.local_movie_path, "CODED.TS"), 5, "customer bb gps", 2)).size());
        closeScreens();
        opened.clear();
        // A single fix is drawn as a one-point line with its marker.
        assertEquals(1, googleTrack(GpsClips.withTrack(new File(Util.local_movie_path, "one.mp4"), 1)).size());
        closeScreens();
        opened.clear();

        // Encoded under the third of the keys the player tries: 22°32.0' N 113°56.0' E, then half a
        // minute north-east each second (shifted a little by the map's datum inside China).
        List<com.google.android.gms.maps.model.LatLng> track = googleTrack(GpsClips.withEncodedTrack(new File(Util.local_movie_path, "coded.mp4"), 6, "customer bb gps"));
        assertEquals(6, track.size());
        // The shift in Shenzhen, beside Hong Kong: 0.0030° south and 0.0049° east.
        assertEquals(22.5303, track.get(0).latitude, 0.0005);
        assertEquals(113.9382, track.get(0).longitude, 0.0005);
        // Five steps of half a minute from point 0 to point 5 make 2.5' = 0.0417° of latitude,
        // checked within 0.001.
        assertEquals(0.0417, track.get(5).latitude - track.get(0).latitude, 0.001);
    }
}
