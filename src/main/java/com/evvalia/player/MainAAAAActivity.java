/*
 * A launcher screen with three buttons: two open the same video-details screen, one for on-demand
 * playback and one for a live stream, and the third opens a list-based player screen.
 */
package com.evvalia.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tortetec.base.BaseActivity;
import com.tortetec.hfk.R;

public class MainAAAAActivity  extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The activity handles all three clicks itself and tells them apart by view id in onClick.
        findViewById(R.id.tv_demand_play) .setOnClickListener(this);
        findViewById(R.id.tv_live_play) .setOnClickListener(this);
        findViewById(R.id.tv_recycleview_player) .setOnClickListener(this);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.tv_demand_play) {
            Intent intent = new Intent(this, SuperVideoDetailsActivity.class);
            // Both detail launches pass an isLive flag and a url string: the on-demand case uses
            // false with a fixed HTTP address, and the live case uses true with an RTMP address.
            intent.putExtra("isLive", false);
            intent.putExtra("url", "http://baobab.wandoujia.com/api/v1/playUrl?vid=2614&editionType=normal");
            startActivity(intent);
        }else if (view.getId()==R.id.tv_live_play) {
            Intent intent = new Intent(this, SuperVideoDetailsActivity.class);
            intent.putExtra("isLive", true);
            intent.putExtra("url", "rtmp://live.hkstv.hk.lxdns.com/live/hks");
            startActivity(intent);
        }else if (view.getId()==R.id.tv_recycleview_player) {
            // This launch puts no extras on the intent.
            Intent intent = new Intent(this, SuperVideoRecycleViewActivity.class);
            startActivity(intent);
        }
    }
}
