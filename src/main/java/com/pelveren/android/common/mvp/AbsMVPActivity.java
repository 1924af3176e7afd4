package com.pelveren.android.common.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that creates its presenter before any subclass code runs and lets the presenter follow
 * the activity's lifecycle.
 */
public abstract class AbsMVPActivity<V, P extends IPresenter<V>> extends AppCompatActivity {
    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            getLifecycle().addObserver(mPresenter);
        }
        super.onCreate(savedInstanceState);
    }
}
