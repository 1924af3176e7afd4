/*
 * Copies an asset into the app's internal files directory under the same relative name and returns
 * that absolute path, so code that needs a real file can read the asset.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapUtil {
    public static String getCustomStyleFilePath(Context context, String styleFileLocal) {
        String stylePath = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(styleFileLocal);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            stylePath = context.getFilesDir().getAbsolutePath();

            File file = new File(stylePath + "/" + styleFileLocal);
            // An existing copy is deleted first, so each call rewrites it from the asset. mkdirs
            // creates the folders needed by names with subdirectories, such as "styles/map.data".
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(buffer);
        } catch (IOException e) {
            Log.e("DistrictClickDemo", "Copy custom style file failed", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("DistrictClickDemo", "Close stream failed", e);
            }
        }
        return stylePath + "/" + styleFileLocal;
    }
}
