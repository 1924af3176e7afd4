/*
 * Shows the activity_options layout when created and does nothing else in onCreate.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;

import com.tortetec.base.BaseActivity;

public class OptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

    }
}
