/*
 * Base presenter that holds its view and the LifecycleOwner it receives in onCreate. Both private
 * autoDisposable helpers build AutoDispose converters scoped to that owner, one optionally ending
 * at a given event. They throw if onCreate has not run yet. onDestroy clears the view, so getView
 * returns null from then on.
 */
package com.pelveren.android.common.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public abstract class AbsPresenter<V> implements IPresenter<V> {
    private  LifecycleOwner lifecycleOwner;

    private V view;

    public V getView() {
        return view;
    }

    public AbsPresenter(V view) {
        this.view = view;
    }

    private <T> AutoDisposeConverter<T> autoDisposable() {
        if (lifecycleOwner == null) {
            throw new NullPointerException("lifecycle owner is null");
        }
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
    }

    /**
     * evt names the lifecycle event at which subscriptions using this converter are disposed.
     */
    private <T> AutoDisposeConverter<T> autoDisposable(Lifecycle.Event evt) {
        if (lifecycleOwner == null) {
            throw new NullPointerException("lifecycle owner is null");
        }
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, evt));
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        this.view = null;
    }
}
