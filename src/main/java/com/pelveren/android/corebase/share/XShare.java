package com.pelveren.android.corebase.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pelveren.android.base.logger.Logger;

import java.io.File;

public class XShare {

    static {
        /**
         * Android 7.0+: reset the VM policy so that file URIs can be shared between apps.
         */
        if (Build.VERSION.SDK_INT >= 24) {
            // A builder with no detections enabled yields a policy that checks nothing, and it
            // replaces any VM policy set earlier in the process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.VmPolicy policy = builder.build();
            StrictMode.setVmPolicy(policy);
        }
    }

    /**
     * Launching the share
     */
    public static void share(Activity activity, String filePath, String fileProvider, String shareHint) {
        if (null == activity) {
            Logger.t(Tag.TAG).e("Activity is null");
            return;
        }
        // Checks run in order: activity, path, file existence, then on API 24+ the provider
        // authority; the first failure logs and returns.
        if (TextUtils.isEmpty(filePath)) {
            Logger.t(Tag.TAG).e("The incoming parameter can not be empty");
            return;
        } else {
            File file = new File(filePath);
            Logger.t(Tag.TAG).e(Uri.fromFile(file).toString());

            if (!file.exists()) {
                Logger.t(Tag.TAG).e("File not exist");
                return;
            }

            // A null or empty hint falls back to the chooser title "Share".
            shareHint = TextUtils.isEmpty(shareHint) ? "Share" : shareHint;
            Intent intent = new Intent(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT >= 24) {
                if (TextUtils.isEmpty(fileProvider)) {
                    Logger.t(Tag.TAG).e("fileProvider is null");
                    return;
                }

                /**
                 * must use mediaUri, don't reset new file uri.
                 */
                Uri mediaUri = FileProvider.getUriForFile(activity, fileProvider, file);
                // The MIME type is asked from the content resolver for the content URI, not
                // guessed from the extension as on older releases.
                String type = activity.getContentResolver().getType(mediaUri);
                // The URI goes into both ClipData and the data field, so the grant flags added
                // next cover it for the receiving app.
                intent.setClipData(ClipData.newRawUri(type, mediaUri));
                intent.setDataAndType(mediaUri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (null == mediaUri) {
                    Logger.t(Tag.TAG).e("extraStreamUri is null, file not media");
                    return;
                }

                intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            } else {
                String path = filePath.toLowerCase();
                if (path.endsWith("jpg") || path.endsWith("png")) {
                    intent.setType("image/*");
                } else if (path.endsWith("mp4") || path.endsWith("mov") || path.endsWith("ts")) {
                    intent.setType("video/*");
                } else {
                    intent.setType("*/*");
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
            }
            // The user picks the target app in the chooser, which shows shareHint as its title.
            activity.startActivity(Intent.createChooser(intent, shareHint));
        }
    }

    private static boolean acceptAll(int slicedSize, String path) {
        return true;
    }
}
