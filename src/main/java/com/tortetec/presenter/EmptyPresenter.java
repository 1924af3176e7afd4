/*
 * Presenter with no view contract, passing the lifecycle owner straight to the base presenter.
 */
package com.tortetec.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.tortetec.base.BasePersenter;

public class EmptyPresenter extends BasePersenter<LifecycleOwner> {
    public EmptyPresenter(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
