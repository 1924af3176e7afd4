/*
 * Robolectric tests of ConnectionActivity, the screen shown at start before any camera is joined.
 * Each test calls start() to open the activity and flush its posted work, then works through the
 * consent dialog or the offline bar. Consent is read back from the shared OtaPreferences instance,
 * and started services and activities are read from Robolectric's shadows. The exit test swaps the
 * JVM-wide SecurityManager and puts the previous one back in a finally block.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelveren.cloud.ota.service.UpdateService;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.hfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.OtaPreferences;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    /**
     * setup() drives the activity through create, start and resume; the main looper is then idled
     * so that work the activity posts, such as showing the consent dialog, has run before the test
     * asserts on it.
     */
    private ActivityController<ConnectionActivity> start() {
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the last dialog Robolectric saw shown; the assertion fails the test if that dialog
     * is anything other than a CustomDialogHint, for example a later dialog opened over it.
     */
    private static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogHint);
        return dialog;
    }

    @Test
    public void appStartOpensTheLauncherWithTheConsentDialog() {
        ConnectionActivity activity = start().get();
        assertNotNull(MyApp.getApp());
        assertNotNull(activity.findViewById(R.id.touch));
        assertTrue(consentDialog().isShowing());
    }

    @Test
    public void acceptStoresConsentAndStartsTheOtaService() {
        start();
        Dialog dialog = consentDialog();
        // In this dialog the hint_negative button is the accepting one: clicking it dismisses the
        // dialog, stores the consent flag and starts the service.
        dialog.findViewById(R.id.hint_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(OtaPreferences.getInstance().getBoolean("user_privacy_grante"));
        // getNextStartedService removes and returns the oldest queued service start, so this
        // checks the first service started after consent.
        Intent service = shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void rejectDismissesAndTheDialogComesBackOnResume() {
        ActivityController<ConnectionActivity> controller = start();
        Dialog dialog = consentDialog();
        // hint_positive rejects: the dialog closes and the flag stays false.
        dialog.findViewById(R.id.hint_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(OtaPreferences.getInstance().getBoolean("user_privacy_grante"));
        // The same dialog instance is shown again after pause and resume, so consent is asked on
        // every resume until it is stored.
        controller.pause().resume();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void consentLinksOpenPrivacyPolicyAndUserAgreement() {
        ConnectionActivity activity = start().get();
        TextView message = consentDialog().findViewById(R.id.hint_message);
        // Collects every ClickableSpan across the whole message text; exactly two are expected.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(message);
        // getNextStartedActivity removes each started intent as it reads it, so the two calls read
        // the privacy intent and then the user intent.
        assertEquals("privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        links[1].onClick(message);
        assertEquals("user", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void offlineBarOpensWifiSettingsPhoneFilesAndTheDrawer() {
        ConnectionActivity activity = start().get();
        // Dismissed directly, so neither button handler runs: no consent is stored and no service
        // is started.
        consentDialog().dismiss();

        activity.findViewById(R.id.touch).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.rg_recoder2).performClick();
        // With no camera joined, the record button only shows the toast_introduce toast.
        assertEquals(activity.getString(R.string.toast_introduce), textOf(ShadowToast.getLatestToast()));

        activity.findViewById(R.id.rg_file2).performClick();
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFileActivity.class.getName(), files.getComponent().getClassName());
        // The "connect" extra is "0" when the file list is opened offline; MainActivityTest
        // expects another value once a camera is joined.
        assertEquals("0", files.getStringExtra("connect"));

        activity.findViewById(R.id.rg_setting2).performClick();
        // Screens.runFrames is called before the drawer is checked, so the drawer's opening has
        // time to run.
        Screens.runFrames(activity, 60);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout2)).isDrawerOpen(activity.findViewById(R.id.drawerContent2)));
        assertEquals("App version：HFK (1.0)", textOf(ShadowToast.getLatestToast()));

        activity.findViewById(R.id.relativeLayout_user).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("user", intro.getStringExtra("type"));
    }

    /** Thrown instead of ending the test JVM when the app exits. */
    static class ExitTrap extends SecurityException {
        /**
         * The status that was passed to System.exit; the test expects 0.
         */
        final int status;

        ExitTrap(int status) {
            this.status = status;
        }
    }

    /**
     * The first back press only shows toast_exit_app. The second press within two seconds calls
     * System.exit, which the temporary SecurityManager turns into an ExitTrap. Its checkPermission
     * is left empty so that all other checks pass, including the call that puts the previous
     * manager back. The "removal" warning is suppressed because SecurityManager is deprecated for
     * removal.
     */
    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsExits() {
        ConnectionActivity activity = start().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_exit_app), textOf(ShadowToast.getLatestToast()));
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrap(status);
            }
        });
        try {
            activity.onBackPressed();
            // Reached only if the second press returned without calling System.exit.
            org.junit.Assert.fail("no exit");
        } catch (ExitTrap exit) {
            assertEquals(0, exit.status);
        } finally {
            // Runs even when the assertion fails, so later tests get the normal exit behaviour.
            System.setSecurityManager(previous);
        }
    }

    /**
     * Reads the TextView with id R.id.text inside the toast's view. This works only for toasts
     * built with such a view. MainActivityTest uses it too.
     */
    static String textOf(android.widget.Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
