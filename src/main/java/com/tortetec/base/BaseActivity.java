/*
 * Base activity for MVP screens that adds shared UI helpers on top of AbsMVPActivity. onCreate
 * builds the toast helper and a loading dialog. setLoading and showToast post their work to the UI
 * thread, so callers on worker threads can use them, and the isLoading flag keeps the dialog from
 * being shown twice. Orientation changes make the window fullscreen in landscape and normal in
 * portrait. toWifi queues a live-view call on a private single-thread executor and finishes the
 * activity, and onDestroy dismisses the dialog and shuts that executor down.
 */
package com.tortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.pelveren.android.common.mvp.AbsMVPActivity;
import com.pelveren.xplayer.IOrientationChanged;
import com.mediaCut.view.CustomDialog;
import com.tortetec.NVTKitModel;
import com.tortetec.hfk.R;
import com.tortetec.presenter.EmptyPresenter;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ToastComon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity<V, P extends BasePersenter<V>> extends AbsMVPActivity<V, P>
        implements IOrientationChanged {

    /**
     * Taken from BaseActivity itself, so every subclass logs under the same tag.
     */
    private String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created in onCreate, opened and closed through setLoading, and dismissed again in onDestroy
     * if it is still visible.
     */
    CustomDialog dialog;

    GetAllPermission getAllPermission;

    public interface GetAllPermission {
        void getAllPermission();
    }

    /**
     * True while setLoading has the dialog open. It is read and written only inside runnables on
     * the UI thread, so it needs no locking.
     */
    private boolean isLoading = false;

    /**
     * Runs queued tasks one at a time, in the order they were submitted.
     */
    private ExecutorService single = Executors.newSingleThreadExecutor();

    public ToastComon mToastComon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any showToast runnable runs, because that runnable dereferences it.
        mToastComon = ToastComon.createToastConfig();
        dialog = new CustomDialog(this,R.style.Dialog);
    }

    @Override
    protected P createPresenter() {
        // Default presenter; the cast to P is unchecked and is not verified at this point.
        return (P) new EmptyPresenter(this);
    }

    /**
     * @param cardStatus 卡状态
     *                   3, 3029: 卡满
     *                   3024, 3025, 3026, 3027: 卡异常
     *                   0: 无卡
     */
    public void hintDeviceCardStatus(Context context, String cardStatus) {
        // A null status does nothing, and a code missing from the switch shows no toast. The
        // context must be an Activity, or the cast throws ClassCastException.
        if (cardStatus != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "卡状态" + cardStatus);
                    // Example: "3025" falls into the card-error group and shows R.string.card_err,
                    // while "3" and "3029" both show the card-full message.
                    switch (cardStatus) {
                        case "3029":
                        case "3":
                            showToast(context, R.string.toast_card_full);
                            break;
                        case "3024":
                        case "3025":
                        case "3026":
                        case "3027":
                            showToast(context, R.string.card_err);
                            break;
                        case "0":
                            showToast(context, R.string.toast_no_sdcard);
                            break;
                    }
                }
            });
        }
    }

    public void showToast(Context context, int toastContent) {
        // Posted to this activity's UI thread, but the toast is shown against the passed context,
        // which must be an Activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToastComon.ToastShow((Activity) context, 0, toastContent);
            }
        });
    }

    /**
     * Example: two calls to setLoading(true) show the dialog once, because the second call finds
     * isLoading already true. setLoading(false) dismisses the dialog even when nothing is showing.
     */
    public void setLoading(boolean isopen){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isopen){
                    if(!isLoading){
                        // Not cancelable, so back presses and outside touches leave it open; only
                        // setLoading(false) or onDestroy close it.
                        dialog.setCancelable(false);
                        dialog.show();
                        Log.e(TAG, "dialog.show()" );
                        isLoading = true;
                    }
                }else{
                    isLoading = false;
                    dialog.dismiss();
                    Log.e(TAG, "dialog.dismiss()" );
                }
            }
        });
    }

    /**
     * Both branches end by removing the Wi-Fi event listener and finishing the activity.
     */
    public void toWifi(boolean b) {
        Log.e(TAG, "toWifi:" + b);
        if (b) {
            // Blocks the calling thread for 500 ms before the live-view call is queued.
            SystemClock.sleep(500);
            // Queued before finish(); the later shutdown in onDestroy still lets tasks already in
            // the queue run.
            single.execute(new Runnable() {
                @Override
                public void run() {
                    MyNVTIK.get_liveView_FMT();
                }
            });
        }
        NVTKitModel.removeWifiEventListener();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // shutdown rejects new tasks but neither interrupts nor drops tasks already queued.
        if (single != null) {
            single.shutdown();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }

    /**
     * Applies the same mapping, read from the current configuration instead of a change event.
     */
    public void checkScreenOrientation() {
        Configuration configuration = getResources().getConfiguration();
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }

    @Override
    public void onLandscapeOrientation() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR sets the fullscreen bit and keeps every other window flag; setAttributes applies the
        // change.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onPortraitOrientation() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // AND with the complement clears only the fullscreen bit.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    public void setGetAllPermission(GetAllPermission getAllPermission) {
        this.getAllPermission = getAllPermission;
    }

    public interface PersenterCall<P> {
        void onPresenter(P persenter);
    }

    /**
     * With no presenter the callback is skipped without notice; it never receives null.
     */
    public void acquirePresenter(PersenterCall<P> call) {
        if (mPresenter != null) {
            call.onPresenter(mPresenter);
        }
    }

    /**
     * Always returns true in this class.
     */
    public boolean isDomestic() {
        return true;
    }
}
