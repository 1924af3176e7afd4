/*
 * Callback taking a view of type V, plus a no-argument method.
 */
package com.tortetec.base;

public interface AquerViewCall<V> {
    void onView(V view);

    void onNUll();
}
