/*
 * Walks the firmware upgrade from the app's side against the cloud and camera held by the two
 * rules. The cloud is given an offer, a connect opens a screen, networkComesUp lets UpdateService
 * check and download, and a later connect shows whether the upgrade is offered. The tests wait for
 * the download to finish before the connect that expects the offer. State lives in singletons and
 * static fields (OtaPreferences, OtaCloudManager and OTAUtil's flags), so @Before resets them and
 * deletes the firmware folder. The upgrade screen's dialog then drives the upload, the failure,
 * the refusal and the back icon.
 */
package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.widget.TextView;

import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.service.UpdateService;
import com.tortetec.hfk.R;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import unnamed.OtaDevice;
import unnamed.OtaPreferences;

/** The firmware upgrade: cloud check and download, the offer on the next connect, the upload. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OtaUpgradeTest {

    @Rule
    public CameraRule cameraRule = new CameraRule();
    @Rule
    public CloudRule cloudRule = new CloudRule();

    /**
     * A 64 KiB firmware image whose bytes are compared with the downloaded file and with what the
     * camera received.
     */
    private final byte[] firmware = new byte[64 * 1024];

    @Before
    public void consentGivenToACameraWithCloudUpgrades() {
        // A fixed seed of 7 gives the same bytes on every run.
        new Random(7).nextBytes(firmware);
        OtaPreferences.getInstance().init(RuntimeEnvironmentHolder.app());
        OtaPreferences.getInstance().putBoolean("user_privacy_grante", true);
        // Util.isEnterMain is static, so it would carry over between tests if it were not reset
        // here.
        Util.isEnterMain = false;
        cameraRule.camera.otaCapability = "1";
        // What a fresh start of the app has: no firmware on the phone, no upload under way.
        org.apache.commons.io.FileUtils.deleteQuietly(new File(OtaCloudManager.getInstance().getRootPath()));
        com.tortetec.ota.OTAUtil.isRedSpotsDialogOffline = false;
        com.tortetec.ota.OTAUtil.UPLOAD_OK = false;
    }

    /** Connects as the app starts; the activity it opens. */
    private static Intent connect() {
        // Each call builds a new ConnectionActivity and waits up to 20 s for the screen it starts,
        // so the intent returned is that connect's decision.
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        return ConnectTest.awaitStartedActivity(20000);
    }

    /** The OTA service that consent starts, told that a network came up. */
    private static void networkComesUp() {
        // The service is only created, not started. Every network callback registered with the
        // shadow ConnectivityManager at that point is then told that a network with id 1 is
        // available.
        Robolectric.buildService(UpdateService.class).create();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironmentHolder.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(network);
    }

    private static File firmwareFile() {
        // The newest device's bin file path for type 1; an empty path means no firmware is
        // recorded and maps to null.
        String path = ((OtaDevice) OtaCloudManager.getInstance().getNewestDevice()).getBinFilePath(1);
        return path.isEmpty() ? null : new File(path);
    }

    private static boolean downloaded(byte[] expected, long millis) {
        // Polls until the file exists with the expected length and identical bytes; the bytes are
        // read only once the length matches. An IOException counts as not yet, and false is
        // returned once millis pass.
        return MainActivityTest.await(() -> {
            try {
                File f = firmwareFile();
                return f != null && f.length() == expected.length && java.util.Arrays.equals(expected, Files.readAllBytes(f.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        }, millis);
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedOnTheNextConnect() throws Exception {
        // The cloud offers version 1.0.4 with a minimum of 0.0.0, while the camera reports 1.0.3,
        // as the upgrade screen later shows.
        cloudRule.cloud.offer("M52", "1", "DF", "1.0.4", "0.0.0", "FW96660A.bin", firmware);
        // Nothing is on the phone yet, so the first connect goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), connect().getComponent().getClassName());
        networkComesUp();
        assertTrue(downloaded(firmware, 20000));
        assertEquals("1.0.4", OtaCloudManager.getInstance().getNewestDevice().getCloudVersion(1));

        // With the file downloaded, the next connect opens UpgradeActivity, and intent_soft_type
        // is 1, the same type firmwareFile reads.
        Intent upgrade = connect();
        assertEquals(com.tortetec.LuckyCam.UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(1, upgrade.getIntExtra("intent_soft_type", 0));
    }

    /** Downloads a newer firmware and opens the upgrade screen that the next connect offers. */
    private UpgradeScreen openUpgradeScreen() throws Exception {
        cloudRule.cloud.offer("M52", "1", "DF", "1.0.4", "0.0.0", "FW96660A.bin", firmware);
        connect();
        networkComesUp();
        assertTrue(downloaded(firmware, 20000));
        UpgradeScreen screen = new UpgradeScreen();
        // connect() here builds a second ConnectionActivity, whose started intent opens the
        // upgrade screen. The offer dialog appears asynchronously, so the helper waits for a
        // CustomDialogHint.
        screen.activity = Robolectric.buildActivity(com.tortetec.LuckyCam.UpgradeActivity.class, connect()).setup().get();
        assertTrue(MainActivityTest.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogHint, 20000));
        screen.offer = ShadowDialog.getLatestDialog();
        return screen;
    }

    /**
     * Holds the upgrade activity and the offer dialog shown over it.
     */
    private static final class UpgradeScreen {
        android.app.Activity activity;
        android.app.Dialog offer;
    }

    @Test
    public void yesUploadsTheFirmwareWhichTheCameraChecksThenRestarts() throws Exception {
        UpgradeScreen screen = openUpgradeScreen();
        TextView current = screen.activity.findViewById(R.id.tv_current_version);
        TextView latest = screen.activity.findViewById(R.id.tv_latest_version);
        assertTrue(current.getText().toString().endsWith("1.0.3") && latest.getText().toString().endsWith("1.0.4"));
        // Accepting the offer starts the upload; the wait ends when a showing CustomDialogHint
        // carries the OTARestart title.
        screen.offer.findViewById(R.id.hint_positive).performClick();
        String restart = screen.activity.getString(R.string.OTARestart);
        assertTrue(MainActivityTest.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogHint && ShadowDialog.getLatestDialog().isShowing()
                && restart.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_title)).getText().toString()), 20000));
        // The camera must have received exactly the firmware bytes, and also a cmd=3013 request
        // carrying StandInCamera.bcc of those bytes with par=1.
        assertArrayEquals(firmware, cameraRule.camera.uploaded);
        assertTrue(cameraRule.camera.requests().stream().anyMatch(r -> r.contains("cmd=3013&str=" + camera.StandInCamera.bcc(firmware) + "&par=1")));
        // Nine seconds of simulated time let the delayed step after the restart dialog run; the
        // screen then finishes and starts ConnectionActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(MainActivityTest.await(() -> screen.activity.isFinishing(), 5000));
        assertEquals(ConnectionActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadTheCameraFindsDamagedShowsTheFailure() throws Exception {
        // With damageUploads set, the camera finds the upload damaged and the failure path runs:
        // an OTAUpgradeFaile toast and a return to MainActivity.
        cameraRule.camera.damageUploads = true;
        UpgradeScreen screen = openUpgradeScreen();
        screen.offer.findViewById(R.id.hint_positive).performClick();
        String failed = screen.activity.getString(R.string.OTAUpgradeFaile);
        assertTrue(MainActivityTest.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(MainActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        // Shown from the main thread: a worker would have to loop for good to show it.
        android.os.Handler toastHandler = org.robolectric.util.ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mHandler");
        assertEquals(Looper.getMainLooper(), toastHandler.getLooper());
    }

    @Test
    public void noIsRememberedForThatVersion() throws Exception {
        UpgradeScreen screen = openUpgradeScreen();
        // Refusing goes to MainActivity, and a later connect does not offer the same version
        // again.
        screen.offer.findViewById(R.id.hint_negative).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), connect().getComponent().getClassName());
    }

    @Test
    public void theBackIconReturnsToTheConnectionScreen() throws Exception {
        UpgradeScreen screen = openUpgradeScreen();
        // Draws the screen to target/upgrade.png before leaving it.
        ProgramStart.draw(screen.activity.getWindow().getDecorView(), new File("target/upgrade.png"), android.view.View.MeasureSpec.EXACTLY);
        screen.activity.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.activity.isFinishing());
        assertEquals(ConnectionActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEqualVersionAMinimumAboveTheCameraOrARefusedAppDownloadsNothing() throws Exception {
        connect();
        // An offer equal to the camera's 1.0.3 is not newer. Each case waits only 3 s, since no
        // download is expected to come.
        cloudRule.cloud.offer("M52", "1", "DF", "1.0.3", "0.0.0", "FW96660A.bin", firmware);
        networkComesUp();
        assertFalse(downloaded(firmware, 3000));
        // 1.0.9 is newer, but its minimum of 1.0.5 is above the camera's 1.0.3.
        cloudRule.cloud.offer("M52", "1", "DF", "1.0.9", "1.0.5", "FW96660A.bin", firmware);
        networkComesUp();
        assertFalse(downloaded(firmware, 3000));

        // A second cloud with a different key offers a newer version; pointing the manager at it
        // must still download nothing.
        cloud.StandInCloud other = new cloud.StandInCloud(Files.createTempDirectory("cloud").toFile(), "YOUR_OTA_APP_ID", "another key", 0).start();
        other.offer("M52", "1", "DF", "1.0.4", "0.0.0", "FW96660A.bin", firmware);
        OtaCloudManager.getInstance().setOtaUrl(other.baseUrl());
        networkComesUp();
        assertFalse(downloaded(firmware, 3000));
        other.stop();
        // After all three cases no firmware is on the phone, so connect opens MainActivity.
        assertEquals(MainActivity.class.getName(), connect().getComponent().getClassName());
    }
}
