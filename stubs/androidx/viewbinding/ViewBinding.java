package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding (served only by Google's repository, not Maven Central): a
 * generated binding's access to its root view.
 */
public interface ViewBinding {
    View getRoot();
}
