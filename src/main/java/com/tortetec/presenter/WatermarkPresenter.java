/*
 * Drives a watermark screen. A new thread parses the video's extra data and hands the view an
 * ExtraParserInfo of feature flags. The presenter then builds a filtered GPS track for the map and
 * runs three Timers (player progress, map position, mark progress) that post callbacks to the UI
 * thread. snaoshotMap renders one map snapshot per track point into the caller's queue, each
 * snapshot callback starting the next. initPolylineData and snaoshotMap need a finished,
 * successful parse: the first retries every 100 ms while parserIng is true, and both return when
 * mMP4ExtraParserResult is false. Synchronized blocks in onDestroy and the parse thread decide
 * which side releases the parser.
 */
package com.tortetec.presenter;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;
import com.tortetec.base.BasePersenter;
import com.tortetec.contract.IWatermarkContract;
import com.tortetec.map.MapComponent;
import com.tortetec.watermark.hfk.WaterMarkDate;
import com.tortetec.watermark.hfk.process.RMCInfo10Hz;
import com.tortetec.watermark.hfk.util.MP4ExtraParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;

public class WatermarkPresenter extends BasePersenter<IWatermarkContract.IView> implements IWatermarkContract.IPresenter {
    private static final String TAG = "WatermarkActivity";
    /**
     * Timer for the map position loop.
     */
    private Timer mTimer;
    /**
     * Timer for the mark progress callback.
     */
    private Timer mMarkTimer;
    private MP4ExtraParser mMP4ExtraParser = null;
    /**
     * Set on the parse thread from prepare's return value.
     */
    private boolean mMP4ExtraParserResult = false;
    /**
     * Chooses the player progress period; it is read only when startPlayerProgressTimer runs.
     */
    private boolean m10HzGPSAvailable = false;
    /**
     * Reassigned to the parser's lists in initPolylineData, after which bad entries are removed
     * from them.
     */
    private List<Double> mLatList = new ArrayList<>();
    private List<Double> mLngList = new ArrayList<>();

    public WatermarkPresenter(IWatermarkContract.IView v) {
        super(v);
    }

    Timer mPlayerTimer = null;
    /**
     * True from initMP4ExtraInfoParser until the parse thread finishes; it is set on the calling
     * thread and cleared under the presenter's lock.
     */
    boolean parserIng = false;

    @Override
    public void startPlayerProgressTimer() {
        // The period is 99 ms with 10 Hz GPS and 1000 ms otherwise, so start this after parsing to
        // get the faster rate.
        cancelPlayerProgressTimer();
        mPlayerTimer = new Timer();
        mPlayerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(() -> acquireView(v -> v.onPlayerProgress()));
            }
        }, 0, m10HzGPSAvailable ? 99 : DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public void cancelPlayerProgressTimer() {
        if (mPlayerTimer != null) mPlayerTimer.cancel();
        mPlayerTimer = null;
    }


    @Override
    public void startMapMoveLooper() {

        cancelMapMoveLooper();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(() -> acquireView(v -> {
                    long p = v.getCurrentPosition();
                    // A position of zero or less means playback has not started, so nothing is
                    // reported.
                    if (p <= 0) return;
                    // 3200 ms gives index 3, which is reported only if 1 < 3 < track size.
                    int position = (int) (p / 1000);
                    if (position < mLatList.size() && position > 1) {
                        v.onLatLngPosition(mLatList, mLngList, position);//设置车正在移动
                    }
                }));
            }
        }, 0, DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public void initMP4ExtraInfoParser(String filePath) {
        // The thread keeps its own reference, so it can still finish with and release this parser
        // after onDestroy has cleared the field.
        MP4ExtraParser parser = mMP4ExtraParser = new MP4ExtraParser();
        parserIng = true;
        new Thread(() -> {
            ExtraParserInfo parserInfo = new ExtraParserInfo();
            parserInfo.mMP4ExtraParser = parser;
            parserInfo.parserResult = mMP4ExtraParserResult = parser.prepare(filePath);
            parserInfo.speedWatermarkAvailable = parser.isSpeedWatermarkAvailable();
            parserInfo.longLatitudeWatermarkAvailable = parser.isLongLatitudeWatermarkAvailable();
            parserInfo.compassWatermarkAvailable = parser.isCompassWatermarkAvailable();
            parserInfo.gps10HZAvailable = m10HzGPSAvailable = parser.is10HzGPSAvailable();
            parserInfo.raceWatermarkAvailable = parser.isRaceWatermarkAvailable();
            parserInfo.mapWatermarkAvailable = parser.isMapWatermarkAvailable();
            parserInfo.obliqueAngleWatermarkAvailable = parser.isObliqueAngleWatermarkAvailable();
            // The callback is posted before parserIng is cleared, so work it starts may still see
            // a running parse; initPolylineData handles this by retrying.
            runOnUi(() -> acquireView(v -> v.onInfoParseFinsh(parserInfo)));
            synchronized (WatermarkPresenter.this) {
                parserIng = false;
                // A null field means onDestroy already ran and skipped the release, so the release
                // happens here.
                if (mMP4ExtraParser == null) parser.release();
            }
        }).start();
    }

    @Override
    public void snaoshotMap(MapComponent mapComponent, BlockingDeque<Bitmap> mMarkMapBitmdapQueue) {
        // The queue is emptied even when the parse failed and no snapshots follow.
        if (mMarkMapBitmdapQueue != null) mMarkMapBitmdapQueue.clear();
        if (!mMP4ExtraParserResult) return;
        List<WaterMarkDate> waterMarkDateList = mMP4ExtraParser.getWaterMarkDateList();
        List<Double> latList = new ArrayList<>();
        List<Double> lngList = new ArrayList<>();
        // Each entry contributes its 10 Hz samples if it has any, otherwise its single position.
        // For example, three entries where one holds 10 samples give 12 points.
        for (WaterMarkDate waterMarkDate : waterMarkDateList) {
            List<RMCInfo10Hz> rmcInfo10HzList = waterMarkDate.getRmcInfo10HzList();
            if (rmcInfo10HzList != null && !rmcInfo10HzList.isEmpty()) {
                for (RMCInfo10Hz rmcInfo10Hz : rmcInfo10HzList) {
                    latList.add(rmcInfo10Hz.lat);
                    lngList.add(rmcInfo10Hz.lng);
                }
            } else {
                latList.add(waterMarkDate.getLat());
                lngList.add(waterMarkDate.getLng());
            }
        }
        acquireView(v -> {
            if (v.isMapViewShowing() && latList.size() > 0) {
                addSnapshot(mapComponent, mMarkMapBitmdapQueue, 0, latList, lngList);
            }
        });
    }

    /**
     * Moves the map to the point at currentPosition, waits 25 ms, then snapshots. The snapshot
     * callback queues the bitmap and recurses with the next index. It stops once the view is
     * paused or every point has been rendered.
     */
    public void addSnapshot(MapComponent mapComponent, BlockingDeque<Bitmap> mMarkMapBitmdapQueue, int currentPosition, List<Double> latList, List<Double> lngList) {
        if (getView().isPause() || currentPosition >= latList.size()) return;
        getView().onLatLngPosition(latList, lngList, currentPosition);
        // Blocks the calling thread for the 25 ms wait.
        SystemClock.sleep(25);//延时
        mapComponent.snapshot(bitmap -> {
            mMarkMapBitmdapQueue.add(bitmap);
            addSnapshot(mapComponent, mMarkMapBitmdapQueue, currentPosition + 1, latList, lngList);
        });
    }

    public void initPolylineData() {
        // While the parse thread runs, this checks again 100 ms later on the UI thread instead of
        // reading half-filled lists.
        if (parserIng) {
            delyRunOnUi(() -> initPolylineData(), 100);
            return;
        }
        if (!mMP4ExtraParserResult) return;
        List<LatLng> mPolylineLatLngList = new ArrayList<>();

        mLatList = mMP4ExtraParser.getLatList();
        mLngList = mMP4ExtraParser.getLngList();
        // An empty track, or one whose first latitude is exactly 0, produces no view callback.
        if (mLatList.size() == 0 || mLatList.get(0) == 0)
            return;
        for (int i = 0; i < mLatList.size(); i++) {
            mPolylineLatLngList.add(new LatLng(mLatList.get(i), mLngList.get(i)));
        }

        boolean available = true;
        // earlier removals shift the indices of the remaining entries
        int removed = 0;
        // Trace: in four points where indices 0 and 2 have latitudes of 2.0 or less, i=0 removes
        // list index 0, then i=2 removes list index 1, leaving the original points 1 and 3.
        for (int i = 0; i < mPolylineLatLngList.size() - 1; i++) {
            LatLng latlng = mPolylineLatLngList.get(i);
            if (Math.abs(latlng.latitude) <= 2.f || Math.abs(latlng.latitude) <= 2.f) {
                available = false;
                mLatList.remove(i - removed);
                mLngList.remove(i - removed);
                removed++;
            }
        }

        // The view gets the track only when at least two points remain.
        if (mLatList.size() >= 2) {
            acquireView(v -> v.onParseFinsh(mLatList, mLngList));
        } else {
            Log.e(TAG, "getPolylineData mPolylineLatLngList.size() < 2");
        }

        if (!available) {
            Log.e(TAG, "getPolylineData available: Data <= 2.0f");
        }

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        synchronized (this) {
            if (mMP4ExtraParser != null) {
                // While a parse runs, only the field is cleared; the parse thread then releases
                // the parser.
                if (!parserIng) mMP4ExtraParser.release();
                mMP4ExtraParser = null;
            }
        }
        cancelTimer(mTimer);
        cancelTimer(mMarkTimer);
        cancelPlayerProgressTimer();
    }

    private void cancelTimer(Timer timer) {
        if (timer == null) return;
        timer.cancel();
    }

    @Override
    public void cancelMapMoveLooper() {

        if (mTimer != null) {

            mTimer.cancel();
        }
    }

    public void cancelMark() {
        cancelTimer(mMarkTimer);
    }

    public void startMarkProcress() {
        cancelTimer(mMarkTimer);
        mMarkTimer = new Timer();
        mMarkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(() -> acquireView(v -> v.onMarkProcress()));
            }
        }, 0, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Holds the flags computed on the parse thread, plus the parser itself, and is handed to the
     * view in one callback.
     */
    public static class ExtraParserInfo {
        MP4ExtraParser mMP4ExtraParser;
        boolean parserResult;
        boolean speedWatermarkAvailable;
        boolean longLatitudeWatermarkAvailable;
        boolean compassWatermarkAvailable;
        boolean gps10HZAvailable;
        boolean raceWatermarkAvailable;
        boolean mapWatermarkAvailable;
        boolean obliqueAngleWatermarkAvailable;

        public MP4ExtraParser getmMP4ExtraParser() {
            return mMP4ExtraParser;
        }

        public boolean isParserResult() {
            return parserResult;
        }

        public boolean isSpeedWatermarkAvailable() {
            return speedWatermarkAvailable;
        }

        public boolean isLongLatitudeWatermarkAvailable() {
            return longLatitudeWatermarkAvailable;
        }

        public boolean isCompassWatermarkAvailable() {
            return compassWatermarkAvailable;
        }

        public boolean isGps10HZAvailable() {
            return gps10HZAvailable;
        }

        public boolean isRaceWatermarkAvailable() {
            return raceWatermarkAvailable;
        }

        public boolean isMapWatermarkAvailable() {
            return mapWatermarkAvailable;
        }

        public boolean isObliqueAngleWatermarkAvailable() {
            return obliqueAngleWatermarkAvailable;
        }

        @Override
        public String toString() {
            return "ExtraParserInfo{" +
                    ", parserResult=" + parserResult +
                    ", speedWatermarkAvailable=" + speedWatermarkAvailable +
                    ", longLatitudeWatermarkAvailable=" + longLatitudeWatermarkAvailable +
                    ", compassWatermarkAvailable=" + compassWatermarkAvailable +
                    ", gps10HZAvailable=" + gps10HZAvailable +
                    ", raceWatermarkAvailable=" + raceWatermarkAvailable +
                    ", mapWatermarkAvailable=" + mapWatermarkAvailable +
                    ", obliqueAngleWatermarkAvailable=" + obliqueAngleWatermarkAvailable +
                    '}';
        }
    }

    public interface Action {
        void call();
    }

}
