/*
 * Activity whose only work is inflating the activity_wifi_direct layout on creation, after the
 * BaseActivity setup.
 */
package com.tortetec;

import android.os.Bundle;

import com.tortetec.base.BaseActivity;
import com.tortetec.hfk.R;

public class WifiDirectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);
    }
}
