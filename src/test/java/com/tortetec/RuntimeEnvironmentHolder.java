/*
 * Gives the tests the Robolectric application through one static call.
 */
package com.tortetec;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

final class RuntimeEnvironmentHolder {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
