/*
 * Starts the app the way a launcher would and records its first screen. The test asks the package
 * manager for this package's activities that answer MAIN with the LAUNCHER category. It builds the
 * first one through Robolectric and idles the main looper so posted work has shown. It then writes
 * every visible text of the window, and of a dialog if one is showing, to target/screen.txt. The
 * window and that dialog are drawn to PNG files by draw, which TrimTest and WatermarkTest also
 * call for their pictures.
 */
package com.tortetec;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * The program's start: the launcher activity of the manifest, in MyApp, against the stand-in camera
 * and the stand-in OTA cloud.
 * It writes what the screen shows to target/screen.png and target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Rule
    public CameraRule cameraRule = new CameraRule();
    @Rule
    public CloudRule cloudRule = new CloudRule();

    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        // Limiting the query to this package keeps launchers of other installed apps out of the
        // list.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; if no launcher is found the list is empty and get(0) throws,
        // failing the test.
        String launcher = launchers.get(0).activityInfo.name;
        // The class is loaded by the name from the manifest entry; setup takes it through create,
        // start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // Runs the work the activity posted during setup, so texts and dialogs it shows a moment
        // later are captured too.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The most recently created dialog, which may already be dismissed, hence the isShowing
        // check below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The writer is closed before the main screen is drawn; the target folder must already
        // exist or this constructor throws.
        try (PrintWriter texts = new PrintWriter(new File("target/screen.txt"), "UTF-8")) {
            texts.println("activity " + launcher);
            collectTexts(screen, texts);
            if (dialog != null && dialog.isShowing()) {
                texts.println("dialog");
                collectTexts(dialog.getWindow().getDecorView(), texts);
                // AT_MOST lets the dialog take its own height, capped at 1920, so the PNG holds
                // only the dialog.
                draw(dialog.getWindow().getDecorView(), new File("target/screen-dialog.png"), View.MeasureSpec.AT_MOST);
            }
        }
        // EXACTLY forces the full 1080 × 1920 window.
        draw(screen, new File("target/screen.png"), View.MeasureSpec.EXACTLY);
        assertNotNull(activity.findViewById(android.R.id.content));
    }

    /**
     * Walks the tree depth-first, parent before children in child order, printing one line per
     * non-empty text; a view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void collectTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws at a 1080 × 1920 phone size.
     */
    static void draw(View view, File file, int heightMode) throws IOException {
        draw(view, file, 1080, 1920, heightMode);
    }

    /**
     * The width is measured as exactly w, while the height follows heightMode. A zero measured
     * height is raised to 1 because a bitmap needs both sides positive. Example: a dialog
     * measuring 600 under AT_MOST 1920 gives a 1080 × 600 PNG.
     */
    static void draw(View view, File file, int w, int h, int heightMode) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, heightMode));
        view.layout(0, 0, w, Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
