/*
 * MVP contract for a watermark screen. The presenter parses MP4 extra information for a preview
 * URL, starts and cancels the progress and map-move timers, and snapshots a map into a bitmap
 * deque. The view receives coordinates, parse results and progress callbacks.
 */
package com.tortetec.contract;

import android.graphics.Bitmap;

import com.tortetec.map.MapComponent;
import com.tortetec.presenter.WatermarkPresenter;

import java.util.List;
import java.util.concurrent.BlockingDeque;

public interface IWatermarkContract {
    interface IView{
        /**
         * The longitude list comes before the latitude list here.
         */
        void onParseFinsh(List<Double> lngList, List<Double> latList);
        long getCurrentPosition();
        boolean isMapViewShowing();
        void onLatLngPosition(List<Double> lngList, List<Double> latList, int locationIndex);
        void onInfoParseFinsh(WatermarkPresenter.ExtraParserInfo extraParserInfo);
        boolean isPause();

        void onMarkProcress();

        void onPlayerProgress();
    }

    interface IPresenter{
        void snaoshotMap(MapComponent mapComponent, BlockingDeque<Bitmap> maplngBanckQuque);

        void startPlayerProgressTimer();

        void cancelPlayerProgressTimer();

        void initMP4ExtraInfoParser(String previewUrl);

        void cancelMapMoveLooper();

        void startMapMoveLooper();
    }
}
