/*
 * Robolectric tests of MainActivity run against the simulated camera supplied by CameraRule. The
 * tests drive the camera's state (recording, free space, notifications) and read back its records
 * (requests, folders, mode, sizes). The activity's camera calls finish on other threads in real
 * time, so await polls by idling the main looper and sleeping. pass advances both the looper clock
 * and the wall clock. Each test opens the activity through openVideoTab, which stores the
 * controller used later for recreate, pause, resume and configuration changes. Before each test,
 * mediaPlays sets the static state the activity reads.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tortetec.hfk.R;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * cameraRule.camera is the simulated device; every test reads and writes its fields directly.
     */
    @Rule
    public CameraRule cameraRule = new CameraRule();

    @Before
    public void mediaPlays() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Page 1 is the video tab; the photo test expects the value to be back at 1 after it
        // returns to video.
        MyApp.page = 1;
        Util.hasPhotoMode = true;
        // The connect job reads the camera's menu profile before MainActivity opens.
        new com.tortetec.util.ProfileItem().get_pofile();
    }

    /**
     * Returns true as soon as the condition holds. Otherwise it loops until millis have passed,
     * idling the main looper and then sleeping 50 ms each round so that background threads can
     * progress; for example, 15000 ms allows about 300 rounds. It checks once more at the
     * deadline, and returns false if the thread is interrupted.
     */
    static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Substring match against every request the camera has recorded, in any order.
     */
    private boolean sent(String fragment) {
        List<String> requests = cameraRule.camera.requests();
        for (String r : requests) if (r.contains(fragment)) return true;
        return false;
    }

    /**
     * Set only by openVideoTab; tests that recreate, pause or turn the activity must call
     * openVideoTab first.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openVideoTab() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isEnterMain", true)).setup();
        MainActivity activity = controller.get();
        TextView resolution = activity.findViewById(R.id.textView_top_resolution);
        // A non-empty resolution label shows that the camera's settings were read; up to 20 s is
        // allowed.
        assertTrue(await(() -> resolution.getText().length() > 0, 20000));
        return activity;
    }

    /**
     * Advances the looper's clock, running delayed tasks, and also sleeps the same real time, so
     * both handler delays and wall-clock timers see the time pass.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /** The live player shown on the tab, laid out with the size of the box it was put in. */
    private static boolean liveFillsItsBox(android.view.View view) {
        if (view instanceof com.pelveren.xplayer.XLiveVideoView && view.isShown()) {
            android.view.View box = (android.view.View) view.getParent();
            // The player counts only if it is visible, has a non-zero height and matches its
            // parent's width and height exactly.
            return view.getHeight() > 0 && view.getWidth() == box.getWidth() && view.getHeight() == box.getHeight();
        }
        if (!(view instanceof android.view.ViewGroup)) return false;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) if (liveFillsItsBox(group.getChildAt(i))) return true;
        return false;
    }

    /** Opened, turned to landscape and back, the shown tab's live player fills its box. */
    private void assertLiveFillsItsBoxWhenTurned(MainActivity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        assertTrue(await(() -> liveFillsItsBox(decor), 5000));
        // Landscape and then portrait; after each change the player must again fill its box.
        for (String turn : new String[]{"+land", "+port"}) {
            org.robolectric.RuntimeEnvironment.setQualifiers(turn);
            controller.configurationChange();
            assertTrue(turn, await(() -> liveFillsItsBox(decor), 5000));
        }
    }

    @Test
    public void aRecordingPastOneLoopSegmentShowsTheTimeWithinIt() {
        // The recording began 65 s ago. The timer is expected to show 00:00:05 to 00:00:19: 65 s
        // past one 60 s segment gives 5 s, and the extra seconds allow for the time taken to open
        // the tab.
        cameraRule.camera.recording = true;
        cameraRule.camera.recordStart = System.currentTimeMillis() - 65_000;
        MainActivity activity = openVideoTab();
        // Robolectric leaves the window's visibility GONE, and a Chronometer ticks only in a shown window.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
        android.widget.Chronometer timer = activity.findViewById(R.id.timer);
        assertTrue(await(() -> {
            // Each poll lets 200 ms pass so that the Chronometer can tick.
            pass(200);
            return timer.getText().toString().matches("00:00:(0[5-9]|1\\d)");
        }, 15000));
        String shown = timer.getText().toString();
        pass(1100);
        // A change after another 1.1 s shows the timer keeps running rather than holding a fixed
        // value.
        assertTrue(await(() -> !shown.equals(timer.getText().toString()), 5000));
    }

    @Test
    public void recordingStartsAndStopsAndLocksTheTabs() {
        MainActivity activity = openVideoTab();
        activity.findViewById(R.id.button_record).performClick();
        assertTrue(await(() -> cameraRule.camera.recording, 15000));
        assertTrue(await(() -> activity.findViewById(R.id.iv_recording_photo).getVisibility() == android.view.View.VISIBLE, 15000));

        ((android.widget.RadioButton) activity.findViewById(R.id.rb_photo)).setChecked(true);
        // While recording, switching to the photo tab is refused with toast_stop_record, and the
        // video tab stays checked.
        assertEquals(activity.getString(R.string.toast_stop_record), ConnectionActivityTest.textOf(org.robolectric.shadows.ShadowToast.getLatestToast()));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rb_video)).isChecked());

        // The photo button shown during recording writes one still into the Photo folder.
        activity.findViewById(R.id.iv_recording_photo).performClick();
        assertTrue(await(() -> cameraRule.camera.folder("Photo").list().length == 1, 15000));

        // 1.6 s passes before the next click, as it also does before the repeated capture in the
        // photo test.
        pass(1600);
        activity.findViewById(R.id.button_record).performClick();
        assertTrue(await(() -> !cameraRule.camera.recording, 15000));
        assertTrue(await(() -> cameraRule.camera.folder("Movie").list().length == 1, 15000));
    }

    @Test
    public void aFullCardRefusesRecordingWithItsToast() {
        MainActivity activity = openVideoTab();
        // Free space is lowered after the tab opened, so the refusal comes from the check made
        // when the button is clicked.
        cameraRule.camera.freeSpace = 10;
        activity.findViewById(R.id.button_record).performClick();
        String full = activity.getString(R.string.toast_card_full);
        assertTrue(await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && full.equals(ConnectionActivityTest.textOf(org.robolectric.shadows.ShadowToast.getLatestToast())), 15000));
        assertTrue(!cameraRule.camera.recording);
    }

    @Test
    public void micResolutionAndDualLensStyleReachTheCamera() {
        MainActivity activity = openVideoTab();
        activity.findViewById(R.id.open_song).performClick();
        assertTrue(await(() -> "0".equals(cameraRule.camera.mic), 15000));

        activity.findViewById(R.id.layout_top).performClick();
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists four resolutions; item 1 is shown as "1280*720 60P" and reaches the
        // camera as movieSize 1.
        assertEquals(4, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        TextView resolution = activity.findViewById(R.id.textView_top_resolution);
        assertTrue(await(() -> "1280*720 60P".equals(resolution.getText().toString()), 15000));
        assertEquals(1, cameraRule.camera.movieSize);

        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_change_double).getVisibility());
        activity.findViewById(R.id.iv_change_double).performClick();
        assertTrue(await(() -> "1".equals(cameraRule.camera.pipStyle), 15000));
    }

    @Test
    public void cameraNotificationsReachTheVideoTab() {
        MainActivity activity = openVideoTab();
        // Notifications are sent only once the app has registered with the camera. Code "1" leads
        // to recording with the recording view shown, and code "6" leads to the activity
        // finishing.
        assertTrue(await(() -> cameraRule.camera.hasListener(), 15000));
        cameraRule.camera.notifyApp("1");
        assertTrue(await(() -> cameraRule.camera.recording, 15000));
        assertTrue(await(() -> activity.findViewById(R.id.iv_recording_photo).getVisibility() == android.view.View.VISIBLE, 15000));
        cameraRule.camera.notifyApp("6");
        assertTrue(await(() -> {
            // Each poll also advances the looper by 500 ms so that a delayed finish can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return activity.isFinishing();
        }, 15000));
    }

    @Test
    public void photoTabTakesPhotosAndChangesTheirSize() {
        MainActivity first = openVideoTab();
        ((android.widget.RadioButton) first.findViewById(R.id.rb_photo)).setChecked(true);
        // Camera mode 0 is photo and mode 1 is video.
        assertTrue(await(() -> cameraRule.camera.mode == 0, 15000));
        TextView firstFree = first.findViewById(R.id.textView_top_max_record_time2);
        assertTrue(await(() -> firstFree.getText().length() > 0, 15000));
        // Recreated by the system, as on a configuration change: the restored photo tab resumes.
        MainActivity activity = controller.recreate().get();
        // Views are looked up again on the recreated activity, since the first activity's views
        // are no longer shown.
        TextView size = activity.findViewById(R.id.textView_top_resolution2);
        TextView free = activity.findViewById(R.id.textView_top_max_record_time2);
        assertTrue(await(() -> "12M".equals(size.getText().toString()) && free.getText().length() > 0, 15000));
        String before = free.getText().toString();
        assertLiveFillsItsBoxWhenTurned(activity);

        activity.findViewById(R.id.button_capture2).performClick();
        assertTrue(await(() -> cameraRule.camera.folder("Photo").list().length == 1, 15000));
        assertTrue(await(() -> !before.equals(free.getText().toString()), 15000));

        activity.findViewById(R.id.layout_top2).performClick();
        // Item 2 is shown as "5M" and reaches the camera as photoSize 2.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(await(() -> "5M".equals(size.getText().toString()), 15000));
        assertEquals(2, cameraRule.camera.photoSize);

        // Leaving the screen right after the tap: the queued capture still goes through.
        pass(1600);
        activity.findViewById(R.id.button_capture2).performClick();
        // Pausing right after the click must not drop the capture that is already queued.
        controller.pause();
        assertTrue(await(() -> cameraRule.camera.folder("Photo").list().length == 2, 15000));
        // Back on the tab, whose status query follows its photo mode.
        long statusQueries = cameraRule.camera.requests().stream().filter(r -> r.contains("cmd=3014")).count();
        controller.resume();
        assertTrue(await(() -> cameraRule.camera.requests().stream().filter(r -> r.contains("cmd=3014")).count() > statusQueries, 15000));

        ((android.widget.RadioButton) activity.findViewById(R.id.rb_video)).setChecked(true);
        assertTrue(await(() -> cameraRule.camera.mode == 1, 15000));
        assertEquals(1, MyApp.page);
    }

    @Test
    public void videoTabOpensTheMovieLiveView() {
        // Cleared so the test can see that opening the tab sets it again.
        Util.isEnterMain = false;
        MainActivity activity = openVideoTab();
        assertTrue(Util.isEnterMain);
        TextView resolution = activity.findViewById(R.id.textView_top_resolution);
        // These requests are sent while the tab opens, so they are checked without waiting.
        assertTrue(sent("cmd=3001&par=1"));
        assertTrue(sent("cmd=2019"));
        assertTrue(sent("cmd=3030"));
        assertTrue(await(() -> !cameraRule.camera.date.isEmpty() && sent("cmd=3019"), 15000));
        TextView maxTime = activity.findViewById(R.id.textView_top_max_record_time);
        assertTrue(await(() -> maxTime.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 15000));
        android.view.ViewGroup container = activity.findViewById(R.id.videoview_container);
        com.pelveren.xplayer.XLiveVideoView live = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof com.pelveren.xplayer.XLiveVideoView) live = (com.pelveren.xplayer.XLiveVideoView) container.getChildAt(i);
        }
        // The live view found among the container's children plays the stream URL kept in
        // Util.movie_url.
        assertEquals(Util.movie_url, live.getDataSource());
        assertLiveFillsItsBoxWhenTurned(activity);
        assertTrue(Util.movie_url.startsWith("rtsp://" + cameraRule.camera.appAddress()));

        activity.findViewById(R.id.main_file).performClick();
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.tortetec.LuckyCam.LocalFileActivity.class.getName(), files.getComponent().getClassName());
        // Once joined, the "connect" extra is anything but "0", unlike the offline screen.
        assertTrue(!"0".equals(files.getStringExtra("connect")));
        activity.onBackPressed();
        assertTrue(MyApp.isExit);
        // Reset because MyApp.isExit is static and would otherwise be left set after this test.
        MyApp.isExit = false;
        assertEquals("1920*1080 30P", resolution.getText().toString());
        assertEquals(4, MyApp.movieList.size());
        // The camera's profile gives four movie sizes, and the second entry of the index list is
        // "1".
        assertEquals("1", MyApp.movieIndexList.get(1));
    }
}
