/*
 * Calls the app's camera command helpers (NVTKitModel, MyNVTIK, ProfileItem) directly against the
 * camera that CameraRule serves. The tests check the parsed replies and the requests the camera
 * logged. The plain Application in @Config keeps the app's own startup from running.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraCommandsTest {

    @Rule
    public CameraRule cameraRule = new CameraRule();

    @Test
    public void handshakeProfileAndStatusGoToTheConfiguredCamera() {
        // The handshake, cmd 9998, goes to Util.getDeciceIP(), which the rule has pointed at the
        // camera; its reply carries 1234.
        String reply = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=9998");
        assertTrue(reply.contains("1234"));

        // get_pofile fills ProfileItem's static lists, which hold option names and their indexes
        // side by side: index 2 of cyclic recording is 3 min.
        new ProfileItem().get_pofile();
        assertEquals(Arrays.asList("12M", "8M", "5M"), ProfileItem.list_capturesize);
        assertEquals(Arrays.asList("0", "1", "2"), ProfileItem.list_capturesize_index);
        assertEquals("3 min", ProfileItem.list_cyclic_rec.get(ProfileItem.list_cyclic_rec_index.indexOf("2")));

        // The status map is keyed by command id; 9950 is not in the camera's reply.
        Map status = MyNVTIK.qryDeviceStatus();
        assertEquals("0", status.get("2016"));
        assertTrue(status.containsKey("1002"));
        assertFalse(status.containsKey("9950"));
        // The first logged request is the handshake.
        assertTrue(cameraRule.camera.requests().get(0).startsWith("GET /?custom=1&cmd=9998"));
    }

    @Test
    public void actionsAnswerSuccessWhileRecordingAnswersTheStatusCode() {
        // Action commands return success, while recordStart returns the camera's status code, 0
        // when recording starts.
        assertEquals("success", NVTKitModel.changeMode(1));
        assertEquals("0", MyNVTIK.recordStart());
        assertTrue(cameraRule.camera.recording);
        assertEquals("success", NVTKitModel.movie_rec_trigger_rawenc());
        assertEquals("success", NVTKitModel.recordStop());
        // Stopping leaves one recorded file in Movie.
        assertEquals(1, cameraRule.camera.folder("Movie").list().length);

        // With freeSpace at 10, the camera refuses to record and recordStart returns its code -11.
        cameraRule.camera.freeSpace = 10;
        assertEquals("-11", MyNVTIK.recordStart());
    }

    @Test
    public void liveViewLinksPhotoAndQueries() {
        Map links = MyNVTIK.get_liveView_FMT();
        // The live view link is an rtsp address on 127.0.0.1.
        assertTrue(links.get("MovieLiveViewLink").toString().startsWith("rtsp://127.0.0.1:"));

        // Photo mode comes first; the free photo count must then drop after a photo.
        NVTKitModel.changeMode(0);
        int free = Integer.parseInt(NVTKitModel.qryMaxPhotoNum());
        Map photo = MyNVTIK.takePhoto();
        assertEquals("0", photo.get("Status"));
        assertTrue(Integer.parseInt(photo.get("FREEPICNUM").toString()) < free);
        assertEquals("1", NVTKitModel.qryCardStatus());
        assertEquals("5", NVTKitModel.qryBatteryStatus());
    }

    @Test
    public void aCameraThatDoesNotAnswerGivesNull() {
        // With the camera stopped, the commands give null rather than throwing.
        cameraRule.camera.stop();
        assertNull(NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=9998"));
        assertNull(NVTKitModel.qryDeviceStatus());
    }
}
