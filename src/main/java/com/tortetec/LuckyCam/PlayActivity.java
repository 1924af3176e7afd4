/*
 * Shows the activity_play layout when created; nothing else runs in onCreate.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.widget.VideoView;

import com.tortetec.base.BaseActivity;

public class PlayActivity extends BaseActivity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }
}
