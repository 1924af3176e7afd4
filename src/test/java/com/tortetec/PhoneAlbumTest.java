/*
 * Exercises the phone album and the player on files written into emptied local folders: what the
 * album lists and deletes, and which screens its rows and buttons start. Screens are built with
 * Robolectric and driven by clicks. Outcomes are read from started intents, toasts, dialogs and
 * the file system. Background work is awaited by polling, and simulated time is advanced through
 * the main looper's shadow. nextScreen and assertFullScreenWhenTurned are also called from the map
 * tests, so changes to them reach those tests too.
 */
package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tortetec.LuckyCam.GalleryActivity;
import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.VideoActivity;
import com.tortetec.LuckyCam.VideoTrimActivity;
import com.tortetec.LuckyCam.WatermarkActivity;
import com.tortetec.album.ListItem;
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
import java.util.ArrayList;
import java.util.List;

/** The phone album (LocalFileActivity) and the player (VideoActivity) on files made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAlbumTest {

    @Rule
    public CameraRule cameraRule = new CameraRule();

    @Before
    public void emptyAlbumFolders() {
        // The native graphics look up their NIO classes once, on first use: that must be this thread,
        // not one of the image loader's, where the lookup fails and aborts the JVM.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Each media source reports an 8000 ms duration and no preparation delay, so the
        // zero-filled clips written here can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // All three album folders are emptied and made again, so each tab lists only files the
        // test writes.
        for (String folder : new String[]{Util.local_movie_path, Util.local_photo_path, Util.local_movie_processed_path}) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(folder));
            new File(folder).mkdirs();
        }
    }

    /**
     * Writes bytes zeros to folder/name and sets the modification time the album sorts by; a size
     * of 0 makes an empty file, which the album removes.
     */
    static File file(String folder, String name, int bytes, long modified) throws Exception {
        File f = new File(folder, name);
        Files.write(f.toPath(), new byte[bytes]);
        f.setLastModified(modified);
        return f;
    }

    /** The names an album lists, in order. */
    static List<String> listed(Activity album) {
        // Names come from the adapter rather than the row views, so rows scrolled off screen are
        // included, in adapter order.
        ListView list = album.findViewById(R.id.custom_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ListItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * connect "1" opens the album as when the camera is connected and "0" as when it is not;
     * setup() runs create, start and resume.
     */
    private static LocalFileActivity openAlbum(String connect) {
        Intent intent = new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", connect);
        return Robolectric.buildActivity(LocalFileActivity.class, intent).setup().get();
    }

    /** Draws an album to a PNG; each row shown is one row high below its date label, its name fits, its arrow or box sits at the end. */
    static void drawRowsReadable(Activity album, String png) throws Exception {
        // The window is drawn before the checks, which then read row sizes from that layout.
        ProgramStart.draw(album.getWindow().getDecorView(), new File(png), android.view.View.MeasureSpec.EXACTLY);
        ListView list = album.findViewById(R.id.custom_list);
        // At least two visible rows are needed for the height comparison to mean anything.
        assertTrue(list.getChildCount() > 1);
        int plain = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.title);
            android.view.View date = row.findViewById(R.id.type_time);
            // A row's height is counted without its date label when that label is shown. For
            // example, a 200 px row with a shown 60 px label counts as 140, and every row must
            // match row 0's count.
            int height = row.getHeight() - (date.isShown() ? date.getHeight() : 0);
            if (i == 0) plain = height;
            assertEquals(plain, height);
            // The title must be at least as wide as its text measured with its own paint, so no
            // name is cut.
            assertTrue(title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
            int end = 0;
            // end is the rightmost right edge among the visible marks and must equal the row width
            // less its end padding; if no mark is visible, end stays 0.
            for (int id : new int[]{R.id.show_choose, R.id.dow_movie, R.id.dow_photo}) {
                android.view.View mark = row.findViewById(id);
                if (mark.getVisibility() == android.view.View.VISIBLE) end = Math.max(end, mark.getRight());
            }
            assertEquals(row.getWidth() - row.getPaddingEnd(), end);
        }
    }

    /**
     * Presses the positive button of the latest dialog, the confirmation that the delete paths
     * show.
     */
    static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_positive).performClick();
    }

    @Test
    public void tabsListTheirFoldersNewestFirstAndOpenTheirItems() throws Exception {
        // Only a and b are listed in the movie tab, with b first as the newer. The hidden file and
        // the .tmp file are left out, and the empty one is removed.
        long now = System.currentTimeMillis();
        file(Util.local_movie_path, "a.mp4", 100, now - 60000);
        file(Util.local_movie_path, "b.mp4", 100, now);
        file(Util.local_movie_path, ".hidden.mp4", 100, now);
        file(Util.local_movie_path, "c.mp4.tmp", 100, now);
        File empty = file(Util.local_movie_path, "empty.mp4", 0, now);
        file(Util.local_photo_path, "p.JPG", 100, now);
        file(Util.local_movie_processed_path, "cut.mp4", 100, now);

        LocalFileActivity album = openAlbum("0");
        assertEquals(List.of("b.mp4", "a.mp4"), listed(album));
        // Opening the album deletes both the zero-byte clip and the .tmp file.
        assertFalse(empty.exists());
        assertFalse(new File(Util.local_movie_path, "c.mp4.tmp").exists());
        album.findViewById(R.id.button_movie_processed).performClick();
        assertEquals(List.of("cut.mp4"), listed(album));
        album.findViewById(R.id.button_photo).performClick();
        assertEquals(List.of("p.JPG"), listed(album));

        ListView list = album.findViewById(R.id.custom_list);
        // Row 0 of the photo tab opens GalleryActivity with the photo's path in url.
        list.performItemClick(null, 0, 0);
        Intent gallery = shadowOf(album).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(new File(Util.local_photo_path, "p.JPG"), new File(gallery.getStringExtra("url")));

        album.findViewById(R.id.button_movie).performClick();
        // Back on the movie tab, row 1 is a.mp4, since b.mp4 is newer and listed first.
        list.performItemClick(null, 1, 1);
        Intent video = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(Util.local_movie_path, "a.mp4"), new File(video.getStringExtra("url")));
        ProgramStart.draw(album.getWindow().getDecorView(), new File("target/phone-album.png"), android.view.View.MeasureSpec.EXACTLY);
    }

    /** Ticks a row's check box as a finger does. */
    private static void tick(ListView list, int position) {
        // A row is made fresh from the adapter with no convertView, so it is not one of the list's
        // children. Its box is marked pressed before the click, as a touch leaves it.
        android.view.View row = list.getAdapter().getView(position, null, list);
        CheckBox box = row.findViewById(R.id.show_choose);
        box.setPressed(true);
        box.performClick();
    }

    @Test
    public void deleteCheckedAllOfATabAndChooseAll() throws Exception {
        long now = System.currentTimeMillis();
        File a = file(Util.local_movie_path, "a.mp4", 100, now - 2000);
        File b = file(Util.local_movie_path, "b.mp4", 100, now - 1000);
        File c = file(Util.local_movie_path, "c.mp4", 100, now);
        LocalFileActivity album = openAlbum("0");
        ListView list = album.findViewById(R.id.custom_list);

        album.findViewById(R.id.iv_choose).performClick();
        drawRowsReadable(album, "target/phone-album-edit.png");
        // Delete with nothing ticked shows the add_delete_not toast and removes nothing.
        album.findViewById(R.id.delete_all).performClick();
        assertEquals(album.getString(R.string.add_delete_not), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));

        // Rows are c, b, a, newest first, so row 1 is b; confirming removes b.mp4.
        tick(list, 1);
        album.findViewById(R.id.delete_all).performClick();
        confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of("c.mp4", "a.mp4")), 5000));
        assertFalse(b.exists());

        // Choose all, then iv_back2 to leave edit mode, then enter again: the choose-all state is
        // not kept, so delete again finds nothing ticked.
        album.findViewById(R.id.iv_choose).performClick();
        ((CheckBox) album.findViewById(R.id.choose_all_delete)).setChecked(true);
        album.findViewById(R.id.iv_back2).performClick();
        album.findViewById(R.id.iv_choose).performClick();
        // Resetting the toasts makes the next check see a new toast, not the one from the first
        // empty delete.
        ShadowToast.reset();
        album.findViewById(R.id.delete_all).performClick();
        assertEquals(album.getString(R.string.add_delete_not), ConnectionActivityTest.textOf(ShadowToast.getLatestToast()));
        assertEquals(List.of("c.mp4", "a.mp4"), listed(album));

        ((CheckBox) album.findViewById(R.id.choose_all_delete)).setChecked(true);
        // Choose all, then untick row 0 (c.mp4), so only a.mp4 is deleted.
        tick(list, 0);
        album.findViewById(R.id.delete_all).performClick();
        confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).equals(List.of("c.mp4")), 5000));
        assertTrue(c.exists() && !a.exists());

        // Choose all on the one remaining clip, c.mp4, empties the movie tab.
        album.findViewById(R.id.iv_choose).performClick();
        ((CheckBox) album.findViewById(R.id.choose_all_delete)).setChecked(true);
        album.findViewById(R.id.delete_all).performClick();
        confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).isEmpty(), 5000));
        assertFalse(c.exists());

        File p = file(Util.local_photo_path, "p.JPG", 100, now);
        album.findViewById(R.id.button_photo).performClick();
        album.findViewById(R.id.iv_choose).performClick();
        // On the photo tab the tv_delete_all view deletes without any ticking; confirming removes
        // p.JPG.
        album.findViewById(R.id.tv_delete_all).performClick();
        confirmLatestDialog();
        assertTrue(MainActivityTest.await(() -> listed(album).isEmpty() && !p.exists(), 5000));
    }

    @Test
    public void changePhoneOpensTheCameraAlbumWhenConnectedAndBackLeavesAsConnected() {
        LocalFileActivity connected = openAlbum("1");
        // With connect "1", change_phone opens the camera's ListActivity and finishes the album.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        connected.findViewById(R.id.change_phone).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(connected).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connected.isFinishing());

        LocalFileActivity fromMain = openAlbum("1");
        // Back from a connected album starts MainActivity.
        fromMain.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());

        // Offline, change_phone opens no screen and Back finishes the album. Any intents started
        // carry no component, like the permission requests nextScreen skips.
        LocalFileActivity offline = openAlbum("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        offline.findViewById(R.id.change_phone).performClick();
        offline.findViewById(R.id.iv_back).performClick();
        assertTrue(offline.isFinishing());
        for (Intent started; (started = shadowOf(offline).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null);
        }
    }

    /** Opens the player as the album's row does, on a local clip. */
    static VideoActivity openPlayer(File clip) {
        // Clicks the row at the clip's index in the listing, so the clip must be in the movie
        // folder.
        LocalFileActivity album = openAlbum("0");
        ((ListView) album.findViewById(R.id.custom_list)).performItemClick(null, listed(album).indexOf(clip.getName()), 0);
        Intent play = shadowOf(album).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, play).setup().get();
    }

    /** The next screen the activity started, past the platform's permission requests. */
    static Intent nextScreen(Activity activity) {
        // Intents without a component are skipped; null is returned when none with a component is
        // left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    private static com.pelveren.xplayer.XVideoView player(Activity activity) {
        return activity.findViewById(R.id.view_x_player);
    }

    /** Turns the phone as the system does for a screen that takes the turn itself. */
    private static void turn(Activity screen, String orientation) {
        // Adds the orientation qualifier and hands the new configuration to the screen directly,
        // without recreating it, then runs pending main-thread work.
        org.robolectric.RuntimeEnvironment.setQualifiers(orientation);
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turned to landscape, the player covers the window, takes a tap over Replay and plays on; Back turns the phone back and the player returns to its box. */
    static void assertFullScreenWhenTurned(Activity screen, String png) throws Exception {
        com.pelveren.xplayer.XVideoView player = player(screen);
        android.view.ViewGroup box = (android.view.ViewGroup) player.getParent();
        // The player's parent, index and layout height are kept so the return to portrait can be
        // checked against them.
        int index = box.indexOfChild(player), height = player.getLayoutParams().height;
        turn(screen, "+land");
        android.view.View decor = screen.getWindow().getDecorView();
        int[] at = new int[2];
        player.getLocationInWindow(at);
        // In landscape the player must sit at the window's origin and be exactly as large as the
        // decor view.
        assertEquals(List.of(0, 0, decor.getWidth(), decor.getHeight()), List.of(at[0], at[1], player.getWidth(), player.getHeight()));
        long position = player.getCurrentPosition();
        // One simulated second later it must be playing and past the earlier position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying() && player.getCurrentPosition() > position);
        android.view.View replay = screen.findViewById(R.id.tv_replay);
        replay.getLocationInWindow(at);
        // Replay's centre in window coordinates; y below the decor height means it lies within the
        // window, not only that it is shown.
        float x = at[0] + replay.getWidth() / 2f, y = at[1] + replay.getHeight() / 2f;
        assertTrue(replay.isShown() && y < decor.getHeight());
        position = player.getCurrentPosition();
        // A down and an up at that point go through the decor, so whichever view lies on top gets
        // them. Playback must go on from no earlier point, and no screen may start.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= position);
        assertEquals(null, nextScreen(screen));
        // The landscape frame is drawn at 1920 by 1080.
        ProgramStart.draw(decor, new File(png), 1920, 1080, android.view.View.MeasureSpec.EXACTLY);

        // Back in landscape does not finish the screen; it requests portrait, and the phone is
        // then turned to match.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        turn(screen, "+port");
        // In portrait the player is back at its old index in the same parent, at its old height,
        // and the delete button is visible.
        assertEquals(index, box.indexOfChild(player));
        assertEquals(height, player.getHeight());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.movie_delete).getVisibility());
    }

    @Test
    public void thePlayerPlaysPausesResumesAndReplaysALocalClip() throws Exception {
        File clip = file(Util.local_movie_path, "a.mp4", 100, System.currentTimeMillis());
        VideoActivity video = openPlayer(clip);
        assertTrue(MainActivityTest.await(() -> player(video).isPlaying(), 5000));
        // video_ctrl_play toggles between pause and play.
        video.findViewById(R.id.video_ctrl_play).performClick();
        assertFalse(player(video).isPlaying());
        video.findViewById(R.id.video_ctrl_play).performClick();
        assertTrue(player(video).isPlaying());
        // After three simulated seconds, replay must restart near the beginning, under 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        video.findViewById(R.id.tv_replay).performClick();
        assertTrue(MainActivityTest.await(() -> player(video).isPlaying() && player(video).getCurrentPosition() < 1000, 5000));
        ProgramStart.draw(video.getWindow().getDecorView(), new File("target/player.png"), android.view.View.MeasureSpec.EXACTLY);
        assertFullScreenWhenTurned(video, "target/player-landscape.png");
        // In portrait, Back finishes the player, unlike in landscape.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void deleteFromThePlayerRemovesTheClipAndCloses() throws Exception {
        File clip = file(Util.local_movie_path, "a.mp4", 100, System.currentTimeMillis());
        VideoActivity video = openPlayer(clip);
        // Delete asks first; confirming finishes the player and removes the file.
        video.findViewById(R.id.movie_delete).performClick();
        confirmLatestDialog();
        assertTrue(MainActivityTest.await(video::isFinishing, 5000));
        assertFalse(clip.exists());
    }

    @Test
    public void shareOffersTheClipThroughTheAppsFileProvider() throws Exception {
        File clip = file(Util.local_movie_path, "a.mp4", 100, System.currentTimeMillis());
        VideoActivity video = openPlayer(clip);
        video.findViewById(R.id.movie_share).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The clip's Uri is taken from the data or, failing that, from EXTRA_STREAM. It must be a
        // content Uri whose authority is the package name plus .fileprovider, with a path ending
        // in the file name.
        android.net.Uri uri = send.getData() != null ? send.getData() : send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(video.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.mp4"));
    }

    @Test
    public void trimAndWatermarkOpenWithTheClipAndTheirResultShowsTheProcessedTab() throws Exception {
        File clip = file(Util.local_movie_path, "a.mp4", 100, System.currentTimeMillis());
        // The album's controller is kept so the album can be paused and resumed around the result
        // later.
        org.robolectric.android.controller.ActivityController<LocalFileActivity> albumController = Robolectric.buildActivity(LocalFileActivity.class,
                new Intent(RuntimeEnvironmentHolder.app(), LocalFileActivity.class).putExtra("connect", "0")).setup();
        LocalFileActivity album = albumController.get();
        ((ListView) album.findViewById(R.id.custom_list)).performItemClick(null, 0, 0);
        Intent play = shadowOf(album).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();

        // Watermark gets the clip path in url; trim gets the absolute path in PATH.
        video.findViewById(R.id.btn_add_watermark).performClick();
        Intent watermark = shadowOf(video).getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), watermark.getComponent().getClassName());
        assertEquals(clip, new File(watermark.getStringExtra("url")));
        video.findViewById(R.id.btn_video_cut).performClick();
        Intent trim = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), trim.getStringExtra("PATH"));

        // A trim result with isFinish true finishes the player.
        shadowOf(video).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("isFinish", true));
        assertTrue(video.isFinishing());
        // The processed file is written before the album gets the player's result.
        file(Util.local_movie_processed_path, "cut.mp4", 100, System.currentTimeMillis());
        // The album is paused, given the player's result code and intent, and then resumed, in the
        // order the platform delivers a result. After that it shows the processed tab with
        // cut.mp4.
        albumController.pause();
        shadowOf(album).receiveResult(play, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        albumController.resume();
        assertEquals(List.of("cut.mp4"), listed(album));
    }
}
