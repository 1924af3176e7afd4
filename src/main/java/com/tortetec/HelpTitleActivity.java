package com.tortetec;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tortetec.hfk.R;

/**
 * The app's help: how to connect the phone to the camera and use it.
 */
public class HelpTitleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_title);
        findViewById(R.id.iv_help_back).setOnClickListener(v -> finish());
    }
}
