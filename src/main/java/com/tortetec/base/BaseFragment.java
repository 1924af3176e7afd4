/*
 * Turns the screen orientation into calls of two empty hooks that subclasses override, either on a
 * configuration change or on demand.
 */
package com.tortetec.base;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.pelveren.xplayer.IOrientationChanged;

/**
 * Fragment told when the screen turns to landscape or portrait, as BaseActivity is.
 */
public abstract class BaseFragment extends Fragment implements IOrientationChanged {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity is kept across the change; undefined or square orientations
        // call neither hook.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }

    /**
     * Applies the current orientation at once, such as when the view is first shown, with no
     * change event needed.
     */
    public void checkScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }

    @Override
    public void onLandscapeOrientation() {
    }

    @Override
    public void onPortraitOrientation() {
    }
}
