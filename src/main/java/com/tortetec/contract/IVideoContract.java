/*
 * MVP contract for a video playback screen. The view supplies its context, file-kind flags, map
 * kind, playback position and receiver registration. It receives track coordinates with a current
 * index, plus a parse-finished signal. The presenter parses MP4 extra information for a URL and
 * gear value, exposes the coordinate lists and reports which features are available.
 */
package com.tortetec.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelveren.android.common.mvp.IPresenter;

import java.util.List;

public interface IVideoContract {
    interface IView {

        Context getContext();

        boolean isOnlineFile();

        void onLatLngPosition(List<Double> lats, List<Double> lngs, int locationIndex);

        void onParseFinsh();

        boolean isLocalFile();

        boolean isGoogleMap();

        long getVideoPosition();

        Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);

        void unregisterReceiver(BroadcastReceiver receiver);

        void toWifi(boolean isWifiData);
    }

    interface IVideoPresenter extends IPresenter<IView> {
        void init();
        List<Double> getmLngList();

        List<Double> getlatList();

        void initMP4ExtraInfoParser(final String mUrl, final int currentGearInt);

        boolean isMapTrackAvailable();

        boolean isFunctionBarAvailable();

        boolean isVideoClipAvailable();

        boolean isWaterMarkAvailable();

        void moveLooper();
    }
}
