/*
 * Wraps one WaterMarkProcesser, created from the given context, and forwards each setup,
 * transcoding and native-callback call to it. Each forwarding method first checks that the wrapped
 * processor still exists; if not, it logs an error and returns, giving -1 from the methods that
 * return an int. releaseProcesser clears the reference, so every later call takes that path. The
 * render surface is the exception: it is written without a check into a static field of
 * WaterMarkProcesser, which every instance shares.
 */
package com.pelveren.hfk.watermark.process;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Surface;

/**
 * 水印代理类LifeCycle
 */
public abstract  class WaterMarkProcesserLifeCycle {
    private final static String TAG = WaterMarkProcesserLifeCycle.class.getSimpleName();

    /**
     * Created once in the constructor and set to null only by releaseProcesser; nothing on this
     * object recreates it.
     */
    private WaterMarkProcesser waterMarkProcesser = null;

    public WaterMarkProcesserLifeCycle(Context context) {
        waterMarkProcesser = new WaterMarkProcesser(context);
    }

    /*
     *传入渲染的surface
     */
    public void setRenderSurface(Surface surface) {
        // Static assignment: the surface applies to every WaterMarkProcesser, not only the wrapped
        // one, and is accepted even after release.
        WaterMarkProcesser.mRenderSurface = surface;
    }

    /**
     * 设置回调
     */
    public void setProcessListener(final ProcessListener listener) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "setProcessListener : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.setProcessListener(listener);
    }

    /**
     * 设置视频输入文件路径
     * @param filePath 输入文件路径
     */
    public void setInputPath(String filePath) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "setInputPath : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.setInputFilePath(filePath);
    }

    /**
     * 设置视频输出文件路径
     */
    public void setOutputPath(String filePath) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "setOutputPath : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.setOutputFilePath(filePath);
    }

    public void enableSpeed(Area area) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "enableSpeed : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.enableSpeed(area);
    }

    public void enableGPS(Point point) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "enableGPS : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.enableGPS(point);
    }

    public void enableCompass(Area area) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "enableCompass : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.enableCompass(area);
    }

    public void enableCompete(Point point) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "enableCompete : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.enableCompete(point);
    }


    /**
     ****************************************************************************************************
     *                    视频编解码接口                                                                *
     ****************************************************************************************************
     */
    //第一步：初始化编解码相关数据
    public int initProcesser(int srcWdith, int srcHeight,
                                int dstWidth, int dstHeight, int encVideoBitRate, int frameRate,
                                String outputFilePath, byte[] extra, int encAudioBitRate, byte[] specialData, int sampleRate) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "initProcesser : null waterMarkProcesser instance!");
            return -1;
        }

        // -1 here means there is no processor; other values come straight from the processor's
        // init.
        return waterMarkProcesser.init(srcWdith, srcHeight, dstWidth, dstHeight, encVideoBitRate, frameRate,
                outputFilePath, extra, encAudioBitRate, specialData, sampleRate);
    }

    //第二步：启动编解码
    public void startProcess() {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "startProcess : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.startProcess();
    }

    //第三步：编解码音频
    public int transcodeAudioFrame(byte[] rawData, int inputSize, long pts) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "transcodeAudioFrame : null waterMarkProcesser instance!");
            return -1;
        }

        // Audio goes to encodeAudio while video goes to transcodeVideoFrame; both take a raw
        // buffer, its valid length and a timestamp.
        return waterMarkProcesser.encodeAudio(rawData, inputSize, pts);
    }

    //第四步：编解码视频
    public int transcodeVideoFrame(byte[] nv21Data, int inputSize, long pts) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "transcodeVideoFrame : null waterMarkProcesser instance!");
            return -1;
        }

        return waterMarkProcesser.transcodeVideoFrame(nv21Data, inputSize, pts);
    }

    //第五步：最后停止编解码
    public void stopProcess() {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "stopProcess : null waterMarkProcesser instance!");
            return;
        }

        waterMarkProcesser.stopProcess();
    }

    /**
     * 释放并销毁创建的相关数据
     */
    protected void releaseProcesser() {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "releaseProcesser : null waterMarkProcesser instance!");
            return;
        }

        // Releases the processor before clearing the reference, so later calls log and return
        // instead of reaching a released processor.
        waterMarkProcesser.release();
        waterMarkProcesser = null;
    }

    /*
     **********************************************************************************************************
     *                                          供C++回调的方法-消息传递的回调        *
     **********************************************************************************************************
     */
    //C++回调给Java层用的方法, 进行消息的事件处理
    public void postEventFromNative(int what, String msg) {
        if (null == waterMarkProcesser) {
            Log.e(TAG, "postEventFromNative : null waterMarkProcesser instance!");
            return;
        }

        // Events reported from native code reach the processor only while it exists; after release
        // they are logged and dropped.
        waterMarkProcesser.postEventFromNative(what, msg);
    }
}
