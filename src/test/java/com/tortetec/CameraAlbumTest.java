/*
 * Drives the camera album screen (ListActivity) under Robolectric against the camera that
 * CameraRule serves. Each test starts from the same card, built in the @Before method. It reaches
 * the album as a user does, through LocalFileActivity and its switch button. The tests then cover
 * the listing, edit-mode delete and unlock, opening items, single and batch downloads, copying
 * from internal storage, leaving the screen, and the video and map players. Results are checked on
 * screen and in the card folders and downloaded files, with MainActivityTest.await polling for
 * work the app does in the background.
 */
package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tortetec.LuckyCam.GalleryActivity;
import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.VideoActivity;
import com.tortetec.hfk.R;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/** The camera album (ListActivity) against the stand-in camera's card: two videos, one locked, and a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAlbumTest {

    /**
     * A fresh camera and card folder for each test; its camera field is read and tuned throughout
     * (locked, slowLinkMs, copySupported, requests).
     */
    @Rule
    public CameraRule cameraRule = new CameraRule();

    /**
     * The names carry their times, so the expected newest-first order is NEW, PHOTO, OLD; every
     * test looks entries up by these names.
     */
    static final String OLD = "2026_1217_100000_001.MP4";
    static final String NEW = "2026_1217_110000_002.MP4";
    static final String PHOTO = "2026_1217_103000_003.JPG";

    /**
     * Every test starts from this card: OLD and NEW in Movie with OLD locked, PHOTO in Photo, and
     * empty local download folders.
     */
    @Before
    public void cardWithTwoVideosOneLockedAndAPhoto() throws Exception {
        // The native graphics look up their NIO classes once, on first use: that must be this thread,
        // not one of the image loader's, where the lookup fails and aborts the JVM.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Every media source reports 8000 ms and prepares with no delay, so the players can start
        // without real decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The phone has 4 GB free.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Wipes and recreates both local download folders, so a copy left by an earlier test
        // cannot satisfy or break the download and no-copy checks.
        for (String folder : new String[]{Util.local_movie_path, Util.local_photo_path}) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(folder));
            new File(folder).mkdirs();
        }
        // Sizes are in bytes; the hour sets each file's modified time.
        put("Movie", OLD, 40_000, 10);
        put("Movie", NEW, 50_000, 11);
        put("Photo", PHOTO, 3_000, 10);
        // Locks are keyed by folder plus name; this is what makes OLD's row show the lock icon.
        cameraRule.camera.locked.add("Movie/" + OLD);
    }

    /**
     * Writes a card file of pseudo-random bytes, sets its modified time and returns it.
     */
    private File put(String folder, String name, int size, int hour) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the name's hash makes the bytes the same on every run, so downloaded copies
        // can be compared byte for byte.
        new Random(name.hashCode()).nextBytes(bytes);
        // The folder is relative to the card, so nested ones such as EMMC/Movie work too.
        File f = new File(cameraRule.camera.folder(folder), name);
        Files.write(f.toPath(), bytes);
        // The minute is the name's hash masked to 0..31, always a valid minute; a hash of 37 gives
        // 37 & 31 = 5.
        f.setLastModified(java.time.LocalDateTime.of(2026, 12, 17, hour, name.hashCode() & 31)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        return f;
    }

    /** From the main screen's file tab to the phone album, then its switch to the camera album. */
    private ListActivity openCameraAlbum() {
        // The phone album is built with the extra connect=1 and set up through to resume.
        Intent phone = new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", "1");
        LocalFileActivity album = Robolectric.buildActivity(LocalFileActivity.class, phone).setup().get();
        // Advances the main looper clock by four seconds so the album's delayed startup work has
        // run before the switch is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        album.findViewById(R.id.change_phone).performClick();
        // Robolectric records started activities but does not launch them, so the camera album is
        // built from the intent the switch fired.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // The listing arrives from the camera in the background; three entries means both videos
        // and the photo are in, within 15 s.
        assertTrue(MainActivityTest.await(() -> listed(list).size() == 3, 15000));
        return list;
    }

    /**
     * Delegates to PhoneAlbumTest's helper for the names currently shown.
     */
    private static List<String> listed(ListActivity album) {
        return PhoneAlbumTest.listed(album);
    }

    /**
     * Asks the adapter for a new row view with nothing to recycle, so the row reflects the
     * adapter's current data even though nothing is laid out.
     */
    private static View row(ListActivity album, int position) {
        ListView list = album.findViewById(R.id.custom_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Finds the row by name; the box is marked pressed first, as a finger would leave it, before
     * the click toggles it.
     */
    private static void tick(ListActivity album, String name) {
        CheckBox box = row(album, listed(album).indexOf(name)).findViewById(R.id.show_choose);
        box.setPressed(true);
        box.performClick();
    }


    /**
     * Only the main card's Photo and Movie folders are checked, chosen by the JPG ending, so files
     * under EMMC are not seen here.
     */
    private boolean onCard(String name) {
        return new File(cameraRule.camera.folder(name.endsWith("JPG") ? "Photo" : "Movie"), name).exists();
    }

    @Test
    public void listsTheCardNewestFirstInItsTabsWithLockAndThumbnails() throws Exception {
        ListActivity album = openCameraAlbum();
        // Opening the album must have sent cmd 3001 with par 2 to the camera.
        assertTrue(cameraRule.camera.requests().stream().anyMatch(r -> r.contains("cmd=3001&par=2")));
        assertEquals(List.of(NEW, PHOTO, OLD), listed(album));
        // Position 2 is the locked OLD, so only its lock icon shows.
        assertEquals(View.VISIBLE, row(album, 2).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, row(album, 0).findViewById(R.id.iv_lock).getVisibility());
        PhoneAlbumTest.drawRowsReadable(album, "target/camera-album-all.png");
        // The movie tab keeps the two videos in the same order; the photo tab then keeps only the
        // photo.
        album.findViewById(R.id.button_movie).performClick();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(NEW, OLD)), 10000));
        album.findViewById(R.id.button_photo).performClick();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(PHOTO)), 10000));
        // Switching tabs also leads to a cmd=4001 request within 10 s.
        assertTrue(MainActivityTest.await(() -> cameraRule.camera.requests().stream().anyMatch(r -> r.contains("cmd=4001")), 10000));
        ProgramStart.draw(album.getWindow().getDecorView(), new File("target/camera-album.png"), View.MeasureSpec.EXACTLY);
    }

    @Test
    public void deleteKeepsTheLockedFileUnlockFreesItAndDeleteAllEmptiesTheTab() throws Exception {
        ListActivity album = openCameraAlbum();
        // Edit mode with nothing ticked: delete and unlock only answer with a toast each.
        album.findViewById(R.id.iv_choose).performClick();
        PhoneAlbumTest.drawRowsReadable(album, "target/camera-album-edit.png");
        album.findViewById(R.id.delete_all).performClick();
        assertEquals(album.getString(R.string.add_delete_not), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));
        album.findViewById(R.id.unlock_all).performClick();
        assertEquals(album.getString(R.string.add_clock_not), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));

        // Ticking the locked OLD along with NEW: the delete removes NEW and keeps OLD, both on the
        // card and in the list.
        tick(album, NEW);
        tick(album, OLD);
        album.findViewById(R.id.delete_all).performClick();
        // Delete and unlock act only after the confirmation dialog is accepted.
        PhoneAlbumTest.confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(PHOTO, OLD)), 10000));
        assertFalse(onCard(NEW));
        assertTrue(onCard(OLD));

        album.findViewById(R.id.iv_choose).performClick();
        // A selection holding only the unlocked photo is refused with un_choose_lock; once OLD is
        // added, unlock goes through.
        tick(album, PHOTO);
        album.findViewById(R.id.unlock_all).performClick();
        assertEquals(album.getString(R.string.un_choose_lock), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));
        tick(album, OLD);
        album.findViewById(R.id.unlock_all).performClick();
        PhoneAlbumTest.confirmLatestDialog();
        // Success means the camera's lock set is empty and OLD's row no longer shows the lock
        // icon.
        assertTrue(MainActivityTest.await(() -> cameraRule.camera.locked.isEmpty()
                && row(album, listed(album).indexOf(OLD)).findViewById(R.id.iv_lock).getVisibility() == View.GONE, 10000));

        album.findViewById(R.id.button_movie).performClick();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(OLD)), 10000));
        album.findViewById(R.id.iv_choose).performClick();
        // Delete all needs no ticks and acts on the current movie tab only, so the photo stays on
        // the card.
        album.findViewById(R.id.tv_delete_all).performClick();
        PhoneAlbumTest.confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).isEmpty() && !onCard(OLD), 10000));
        assertTrue(onCard(PHOTO));
    }

    /**
     * Clicks the named row as a list item, using its position as the id. It then runs the main
     * looper so the click is handled and returns the intent it started, or null if none.
     */
    private static Intent open(ListActivity album, String name) {
        ListView list = album.findViewById(R.id.custom_list);
        int position = listed(album).indexOf(name);
        list.performItemClick(row(album, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(album).getNextStartedActivity();
    }

    @Test
    public void itemsOpenFromTheCameraAndAVideoFromItsDownloadedCopy() throws Exception {
        ListActivity album = openCameraAlbum();
        Intent photo = open(album, PHOTO);
        // Camera items open by URL: http, the app's camera address, then /CARDV/ with the card
        // folder and name.
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://" + cameraRule.camera.appAddress() + "/CARDV/Photo/" + PHOTO, photo.getStringExtra("url"));
        Intent video = open(album, NEW);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://" + cameraRule.camera.appAddress() + "/CARDV/Movie/" + NEW, video.getStringExtra("url"));

        // The row's own download button copies NEW to the file Util.newFile names; the wait ends
        // when the length matches, and then the content is compared.
        row(album, listed(album).indexOf(NEW)).findViewById(R.id.dow_movie).performClick();
        File copy = Util.newFile(NEW);
        byte[] original = Files.readAllBytes(new File(cameraRule.camera.folder("Movie"), NEW).toPath());
        assertTrue(MainActivityTest.await(() -> copy.length() == original.length, 15000));
        assertArrayEquals(original, Files.readAllBytes(copy.toPath()));
        // Waiting for the app's downloading flag to clear means the album knows of the copy before
        // the item is opened again.
        assertTrue(MainActivityTest.await(() -> !com.tortetec.MyApp.isDowloading, 5000));

        // Once a local copy exists, NEW opens from it with type local and the copy's path as url.
        Intent local = open(album, NEW);
        assertEquals("local", local.getStringExtra("type"));
        assertEquals(copy.getPath(), local.getStringExtra("url"));
    }

    /**
     * Reads a card file's bytes, relative to the card as in put.
     */
    private byte[] onCardBytes(String folder, String name) throws Exception {
        return Files.readAllBytes(new File(cameraRule.camera.folder(folder), name).toPath());
    }

    // The batch tests keep short names: Robolectric names its storage folders after the test, and
    // xUtils' download lock hashes paths of over about 150 characters to the same value.
    /** Edit mode, the files ticked, and the batch download's dialog. */
    private static android.app.Dialog downloadBatch(ListActivity album, String... names) {
        // Enters edit mode, ticks each name, starts the batch download and returns the dialog it
        // shows.
        album.findViewById(R.id.iv_choose).performClick();
        for (String name : names) tick(album, name);
        album.findViewById(R.id.dow_all).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void batchDownload() throws Exception {
        ListActivity album = openCameraAlbum();
        android.app.Dialog batch = downloadBatch(album, NEW, PHOTO);
        // The batch dialog is a DownloadListDailog and closes itself once every row is done,
        // within 20 s.
        assertTrue(batch instanceof com.tortetec.DownloadListDailog && batch.isShowing());
        File video = Util.newFile(NEW);
        File photo = Util.newFile(PHOTO);
        assertTrue(MainActivityTest.await(() -> !batch.isShowing(), 20000));
        // The video comes from Movie and the photo from Photo, and each lands where Util.newFile
        // says.
        assertArrayEquals(onCardBytes("Movie", NEW), Files.readAllBytes(video.toPath()));
        assertArrayEquals(onCardBytes("Photo", PHOTO), Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void aBatchRowThatCannotBeCopiedFailsAndKeepsItsDownload() throws Exception {
        // A slow link keeps the download running long enough to see its partial file.
        cameraRule.camera.slowLinkMs = 300;
        ListActivity album = openCameraAlbum();
        downloadBatch(album, NEW);
        // A running download writes to the external cache under the lower-cased name plus .tmp.
        File part = new File(album.getExternalCacheDir(), NEW.toLowerCase() + ".tmp");
        assertTrue(MainActivityTest.await(() -> part.length() > 0, 15000));
        // mkdirs is true only if it created the folder, so nothing was there yet; the finished
        // download then cannot be copied to that path.
        assertTrue(Util.newFile(NEW).mkdirs()); // a folder where the copy would go
        String failed = album.getString(R.string.muti_dowload_excepyion);
        // The failure is reported with the muti_dowload_excepyion toast within 20 s.
        assertTrue(MainActivityTest.await(() -> ShadowToast.getLatestToast() != null && failed.equals(ConnectionActivityTest.textOf(ShadowToast.getLatestToast())), 20000));
        // The completed download stays in the cache under its lower-cased name without .tmp, equal
        // byte for byte to the card file.
        assertArrayEquals(onCardBytes("Movie", NEW), Files.readAllBytes(new File(album.getExternalCacheDir(), NEW.toLowerCase()).toPath()));
    }

    @Test
    public void batchCancel() throws Exception {
        // Slowed so both downloads are still partial when one is cancelled.
        cameraRule.camera.slowLinkMs = 300;
        ListActivity album = openCameraAlbum();
        android.app.Dialog batch = downloadBatch(album, NEW, OLD);
        File cache = album.getExternalCacheDir();
        File newPart = new File(cache, NEW.toLowerCase() + ".tmp");
        File oldPart = new File(cache, OLD.toLowerCase() + ".tmp");
        // Both partial files growing shows that the two rows download at the same time.
        assertTrue(MainActivityTest.await(() -> newPart.length() > 0 && oldPart.length() > 0, 15000));

        // Robolectric does not lay out the dialog, so the list is measured 1000 px wide and up to
        // 1000 high and laid out by hand to create its row views.
        androidx.recyclerview.widget.RecyclerView rows = batch.findViewById(R.id.down_recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        // Takes the dialog's rows to be in album order: with the album at NEW, PHOTO, OLD, NEW's
        // index 0 is below OLD's 2, so first is 0 and row 0 is NEW.
        int first = listed(album).indexOf(NEW) < listed(album).indexOf(OLD) ? 0 : 1;
        rows.getChildAt(0).findViewById(R.id.down_cancel).performClick();
        File cancelled = first == 0 ? newPart : oldPart;
        File rest = first == 0 ? oldPart : newPart;
        // Cancelling a row deletes its partial file within 10 s.
        assertTrue(MainActivityTest.await(() -> !cancelled.exists(), 10000));

        // Camera notification 3 must close the dialog and remove the other partial file, leaving
        // neither video copied.
        cameraRule.camera.notifyApp("3");
        assertTrue(MainActivityTest.await(() -> !batch.isShowing() && !rest.exists(), 15000));
        assertFalse(Util.newFile(NEW).exists() || Util.newFile(OLD).exists());
    }

    @Test
    public void copyFromInternalStorageToTheCardThenSwitchToIt() throws Exception {
        // Its time in the name is the latest, so after the copy it leads the card listing.
        String inner = "2026_1217_120000_004.MP4";
        // The app's copy flag and the camera's copy support are set before the album opens, which
        // then offers iv_copy in the internal storage view.
        com.tortetec.util.Util.hasCopyFuntion = true;
        cameraRule.camera.copySupported = true;
        // The file goes only to internal storage, so the main card starts without it.
        put("EMMC/Movie", inner, 20_000, 12);
        ListActivity album = openCameraAlbum();
        album.findViewById(R.id.rl_change_memory_emmc).performClick();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(inner)), 10000));
        assertEquals(View.VISIBLE, album.findViewById(R.id.iv_copy).getVisibility());

        album.findViewById(R.id.iv_choose).performClick();
        tick(album, inner);
        album.findViewById(R.id.iv_copy).performClick();
        android.app.Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(copy instanceof com.tortetec.LuckyCam.CopyDailog);
        // The copy is done when the file appears in the card's Movie folder and the CopyDailog has
        // closed.
        assertTrue(MainActivityTest.await(() -> onCard(inner) && !copy.isShowing(), 15000));
        assertArrayEquals(onCardBytes("EMMC/Movie", inner), onCardBytes("Movie", inner));

        // Back on the card: four entries, with the copied file first.
        album.findViewById(R.id.rl_change_memory_tf).performClick();
        assertTrue(MainActivityTest.await(() -> listed(album).size() == 4 && listed(album).get(0).equals(inner), 10000));
    }

    @Test
    public void backSwitchAndPowerOffLeaveTheAlbum() {
        // Each part opens its own album, since each action leaves the screen.
        ListActivity album = openCameraAlbum();
        album.findViewById(R.id.iv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        ListActivity second = openCameraAlbum();
        second.findViewById(R.id.change_phone).performClick();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        ListActivity third = openCameraAlbum();
        // Notification 6 is sent only once the app is listening for camera notifications; the
        // album must then finish within 10 s.
        assertTrue(MainActivityTest.await(() -> cameraRule.camera.hasListener(), 10000));
        cameraRule.camera.notifyApp("6");
        assertTrue(MainActivityTest.await(third::isFinishing, 10000));
    }

    private VideoActivity play(ListActivity album, String name) {
        // Builds the player from the intent the named row starts.
        return Robolectric.buildActivity(VideoActivity.class, open(album, name)).setup().get();
    }

    @Test
    public void thePlayerPlaysACameraFileAndDownloadsIt() throws Exception {
        ListActivity album = openCameraAlbum();
        VideoActivity video = play(album, NEW);
        com.pelveren.xplayer.XVideoView player = video.findViewById(R.id.view_x_player);
        // Playback starts within 5 s on the media info set in the @Before method.
        assertTrue(MainActivityTest.await(player::isPlaying, 5000));
        // A camera file shows the download button in the player.
        assertTrue(video.findViewById(R.id.movie_dow).isShown());
        video.findViewById(R.id.movie_dow).performClick();
        File saved = new File(Util.local_movie_path, NEW);
        byte[] original = onCardBytes("Movie", NEW);
        // The player finishes itself after saving NEW to the local movie folder, then shows
        // toast_download_success.
        assertTrue(MainActivityTest.await(() -> video.isFinishing() && saved.length() == original.length, 15000));
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        assertEquals(video.getString(R.string.toast_download_success), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));
    }

    @Test
    public void thePlayerDeletesOnTheCameraRefusesALockedFileAndA4kFile() throws Exception {
        ListActivity album = openCameraAlbum();
        // Deleting the locked OLD from the player is refused with the file_attr toast, and the
        // file stays on the card.
        VideoActivity locked = play(album, OLD);
        locked.findViewById(R.id.movie_delete).performClick();
        PhoneAlbumTest.confirmLatestDialog();
        assertEquals(locked.getString(R.string.file_attr), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));
        assertTrue(onCard(OLD));

        VideoActivity video = play(album, NEW);
        video.findViewById(R.id.movie_delete).performClick();
        PhoneAlbumTest.confirmLatestDialog();
        // NEW is deleted on the camera, the player finishes and the album's list drops NEW.
        assertTrue(MainActivityTest.await(() -> video.isFinishing() && !onCard(NEW), 10000));
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of(PHOTO, OLD)), 10000));

        // The media host reports a 3840 x 2160 clip.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Robolectric's media player shadow keeps the size in private fields, set here by
            // reflection for each new player.
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoWidth", 3840);
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoHeight", 2160);
        });
        try {
            VideoActivity uhd = play(album, OLD);
            // A 4K clip is not played: the completion view shows, and four seconds of looper time
            // later the player is finishing.
            assertTrue(MainActivityTest.await(() -> uhd.findViewById(R.id.tv_super_player_complete).getVisibility() == View.VISIBLE, 5000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(uhd.isFinishing());
        } finally {
            // Cleared so the 4K size does not carry over to later players.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    @Test
    public void theGoogleMapPlayerDownloadsAndDeletesACameraFile() throws Exception {
        ListActivity album = openCameraAlbum();
        VideoActivity video = play(album, NEW);
        Thread.sleep(1100); // the player takes a tap on the map button a second after it opened
        // The map screen is built from the intent the player starts next.
        video.findViewById(R.id.gotoGoogleMap_bt).performClick();
        Intent intent = PhoneAlbumTest.nextScreen(video);
        com.tortetec.LuckyCam.GoogleMapActivity map = Robolectric.buildActivity(com.tortetec.LuckyCam.GoogleMapActivity.class, intent).setup().get();
        // The map's download button becomes enabled within 5 s; its download also lands in the
        // local movie folder.
        assertTrue(MainActivityTest.await(() -> map.findViewById(R.id.movie_dow).isEnabled(), 5000));
        map.findViewById(R.id.movie_dow).performClick();
        File saved = new File(Util.local_movie_path, NEW);
        byte[] original = onCardBytes("Movie", NEW);
        assertTrue(MainActivityTest.await(() -> saved.length() == original.length, 15000));
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));

        map.findViewById(R.id.movie_delete).performClick();
        PhoneAlbumTest.confirmLatestDialog();
        // Deleting from the map removes NEW on the camera and finishes the map screen.
        assertTrue(MainActivityTest.await(() -> map.isFinishing() && !onCard(NEW), 10000));
    }
}
