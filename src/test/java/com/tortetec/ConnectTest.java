/*
 * Launches ConnectionActivity against the camera that CameraRule serves and checks what the
 * connection worker does. The checks cover the activity it starts next, the state it leaves in
 * MyApp and Util, and the commands it sent. Cases are a normal connect, a silent camera, a camera
 * without OTA capability and one busy copying files.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tortetec.LuckyCam.CopyDailog;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.OtaPreferences;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Rule
    public CameraRule cameraRule = new CameraRule();

    /**
     * Before each launch, privacy consent is stored as granted, and the static Util.isEnterMain is
     * reset so a value left by another test does not carry over.
     */
    @Before
    public void consentGiven() {
        OtaPreferences.getInstance().init(RuntimeEnvironmentHolder.app());
        OtaPreferences.getInstance().putBoolean("user_privacy_grante", true);
        Util.isEnterMain = false;
    }

    /** Lets the connection worker run; the first activity it starts, or null after the wait. */
    static Intent awaitStartedActivity(long millis) {
        // Each round idles the main looper so the worker's posted callbacks run, checks the
        // application for a started activity, then sleeps 50 ms. A 1500 ms wait makes about 30
        // rounds; an interrupt or the deadline returns null.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedActivity();
            if (started != null) return started;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A request counts if it contains cmd= followed by the code anywhere in it.
     */
    private static boolean sent(List<String> requests, String cmd) {
        for (String r : requests) if (r.contains("cmd=" + cmd)) return true;
        return false;
    }

    @Test
    public void connectReadsProfileAndStatusAndOpensMainActivity() {
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        Intent main = awaitStartedActivity(20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isEnterMain", false));
        // The connect leaves MyApp.page at 1 and Util.hasPhotoMode on.
        assertEquals(1, MyApp.page);
        assertTrue(Util.hasPhotoMode);
        List<String> requests = cameraRule.camera.requests();
        // The handshake comes first, followed by the profile and status commands.
        assertTrue(requests.get(0).contains("cmd=9998"));
        for (String cmd : new String[]{"3031", "3014", "3012"}) assertTrue(cmd, sent(requests, cmd));
    }

    @Test
    public void aCameraThatDoesNotAnswerLeavesTheUserOnTheConnectionScreen() {
        cameraRule.camera.stop();
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        // A camera that does not answer keeps the user on this screen: no activity starts within
        // 1.5 s.
        assertNull(awaitStartedActivity(1500));
    }

    @Test
    public void noOtaCapabilityStillOpensMainActivity() {
        // Without OTA capability, the connect must still reach MainActivity.
        cameraRule.camera.otaCapability = "0";
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        Intent main = awaitStartedActivity(20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void copyInProgressShowsTheCopyDialogThenOpensMainActivity() {
        cameraRule.camera.copySupported = true;
        // The camera reports a copy in progress, which the app must show before going on.
        cameraRule.camera.copying = true;
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        Dialog copy = null;
        long end = System.currentTimeMillis() + 20000;
        // Busy-polls the main looper, without sleeping, until the latest dialog is a CopyDailog;
        // if none appears in 20 s, copy stays null and the next check fails.
        while (copy == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof CopyDailog) copy = ShadowDialog.getLatestDialog();
        }
        assertTrue(copy.isShowing());
        Intent main = awaitStartedActivity(20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // By the time MainActivity starts, the copy dialog has closed and cmd 9961 has been sent.
        assertTrue(!copy.isShowing());
        assertTrue(sent(cameraRule.camera.requests(), "9961"));
    }
}
