/*
 * Removes a batch of files from disk and from the media store, then reports completion to the
 * calling activity under REQUEST_CODE. On Android 11 and later each path is first looked up in the
 * media store, and the rows found there are gathered into one system delete request. Paths without
 * a row, and all paths on older versions, are deleted directly along with any matching row. When
 * no row was gathered, a one-shot pending result stands in for the system's answer, and a
 * reflective call of onActivityResult is the fallback.
 */
package com.pelveren.android.androidfit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes media files with their media-store rows. Files the media store knows are deleted through
 * the system's delete request (Android 11 and later), which asks the user; the others are deleted
 * at once. Either way the activity then gets onActivityResult(REQUEST_CODE, RESULT_OK) once done.
 */
public class XFileUtil {
    public static final int REQUEST_CODE = 110;
    private static final String TAG = "XFileUtil";

    /**
     * Paths may be any objects; toString gives the file path, and null entries are skipped.
     */
    public static void delete(Activity activity, Object... paths) {
        ContentResolver resolver = activity.getContentResolver();
        List<Uri> uris = new ArrayList<>();
        for (Object path : paths) {
            if (path == null) continue;
            // createDeleteRequest exists only from Android 11 (R), so older versions never build a
            // uri and always take the direct branch.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? mediaUri(resolver, path.toString()) : null;
            if (uri != null) {
                uris.add(uri);
            } else {
                new File(path.toString()).delete();
                try {
                    // Removes the row whose _data column equals the path; a failure is only
                    // logged, and the loop goes on with the next path.
                    resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                            new String[]{path.toString()});
                } catch (RuntimeException e) {
                    Log.e(TAG, "media store row not removed: " + e);
                }
            }
        }
        try {
            if (!uris.isEmpty()) {
                // One request covers all gathered uris, so the user confirms them together; the
                // answer arrives in onActivityResult with REQUEST_CODE.
                PendingIntent request = MediaStore.createDeleteRequest(resolver, uris);
                activity.startIntentSenderForResult(request.getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
            } else {
                // From Android 12 a pending intent must state its mutability; sending RESULT_OK
                // through it makes the path with no dialog look like a confirmed request to the
                // activity.
                PendingIntent result = activity.createPendingResult(REQUEST_CODE, new Intent(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                if (result != null) {
                    result.send(Activity.RESULT_OK);
                } else {
                    // A host without an activity manager gives no pending result: hand it over directly.
                    activity.runOnUiThread(() -> deliverResult(activity));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "delete not confirmed: " + e);
        }
    }

    /**
     * onActivityResult is protected, so it is reached through reflection; reflection errors are
     * only logged, and the activity then gets no result.
     */
    private static void deliverResult(Activity activity) {
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "delete result not delivered: " + e);
        }
    }

    /**
     * Returns the content uri of the first row whose _data equals path, or null when there is none
     * or the query fails; try-with-resources closes the cursor.
     */
    private static Uri mediaUri(ContentResolver resolver, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(files, c.getLong(0));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "media store query failed: " + e);
        }
        return null;
    }
}
