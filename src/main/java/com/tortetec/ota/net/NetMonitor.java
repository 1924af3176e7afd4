/*
 * Keeps one system network request per transport, cellular or Wi-Fi, and shares its results with
 * any number of registered NetRequestCallback listeners. init must run first, because until then
 * the request methods return without doing anything. The first listen for a type files the system
 * request, and its onAvailable and onLost callbacks store the current Network and fan the event
 * out to every listener of that type. A listener added after the first event gets the stored state
 * at once instead of causing a new request. release unregisters both system callbacks and resets
 * everything, so init is needed again before further use.
 */
package com.tortetec.ota.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * <pre>
 * 1.对外可以把他理解为网络状态提供者,即只要你注册了我就会把结果回调给你,并自动进行网络请求的所有处理,你只需要考虑结果和网络无关.
 * 2.在内部可以把他理解为网络请求类
 *   如果调用注册,请求到结果,方法回调回来结果以及网络信息Network...
 *
 * 这里只管网络有可用有不可用,有结果,其余的都不管,对网络请求的过程解耦;
 * 3.手机网络有wifi或是4g,监听网络的时候根据传输类型进行网络过滤
 * </pre>
 */
public class NetMonitor {
    public static final int NET_CELLULAR = 1;//4G蜂窝
    public static final int NET_WIFI = 2;//wifi
    /**
     * Created lazily by getInstance. Only a null check guards the creation.
     */
    private static NetMonitor mInstance;
    private final int EVENT_AVAILABLE = 1;
    private final int EVENT_LOST = 2;
    /**
     * Set by the first system event of either kind. From then on, new listeners are answered from
     * mWifiNet instead of waiting for the system.
     */
    private boolean mWifiNetStateInitialized = false;//wifi网络状态是否已初始化
    private boolean mCellularNetStateInitialized = false;//蜂窝网络状态是否已初始化
    private ConnectivityManager mConnectivityManager = null;
    private WifiManager mWifiManager = null;
    private Context mContext;
    private NetworkCallback mSystemWifiNetCb = null;//向系统注册的wifi网络回调
    private NetworkCallback mSystemCellularNetCb = null;//向系统注册的蜂窝网络回调
    /**
     * CopyOnWriteArrayList lets a listener call cancel or listen from inside a callback while
     * dispatch is still iterating, without a ConcurrentModificationException.
     */
    private List<NetRequestCallback> mUserWifiNetRequestCbCache = null;//外部wifi网络请求状态的缓存
    private List<NetRequestCallback> mUserCellularNetRequestCbCache = null;//外部蜂窝网络请求的缓存
    /**
     * Null both before the first onAvailable and after onLost, so a null value alone does not tell
     * the two states apart.
     */
    private Network mWifiNet = null;//当前可用的wifi网络
    private Network mCellularNet = null;

    private NetMonitor() {
    }

    /**
     * 获取全局单例
     */
    public static NetMonitor getInstance() {
        if (mInstance == null) {
            synchronized (NetMonitor.class) {
                mInstance = new NetMonitor();
            }
        }
        return mInstance;
    }

    /**
     * 初始化网络监听类,默认先获取应用
     *
     * @param context
     */
    public void init(Context context) {
        mUserWifiNetRequestCbCache = new CopyOnWriteArrayList<>();
        mUserCellularNetRequestCbCache = new CopyOnWriteArrayList<>();
        // The application context is used so that the singleton does not hold an Activity or other
        // short-lived context.
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mContext = context.getApplicationContext();
    }

    /**
     * 获取当前应用context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 网络的监听,wifi和数据的类型决绝对是不同的,因此进行网络类型的判断是存在的,
     *
     * @param netType  网络类型: 4G或是wifi
     * @param callback 外部进行注册回调的handler
     */
    public void listen(int netType, NetRequestCallback callback) {
        // Any netType other than NET_CELLULAR or NET_WIFI is ignored without an error.
        if (netType == NET_CELLULAR) {
            requestCellularNet(callback);
        } else if (netType == NET_WIFI) {
            requestWifiNet(callback);
        }
    }

    /**
     * 根据网络事件分发时机event,网络类型参数1,网络信息参数三,进行事件的分发
     */
    private void dispatchNetStateChangedEvent(int netType, int event, Network network) {
        // Picks the listener list for the type and calls onAvailable or onLost on each entry. The
        // Network passed on is the one the system supplied, including on loss.
        List<NetRequestCallback> cbs = null;
        if (netType == NET_CELLULAR) {
            cbs = mUserCellularNetRequestCbCache;
        } else if (netType == NET_WIFI) {
            cbs = mUserWifiNetRequestCbCache;
        }
        if (cbs == null) {
            return;
        }
        //采用for循环遍历用户网络请求的结果回调,符合条件进行对应结果接口的回调
        for (NetRequestCallback cb : cbs) {
            if (cb == null) {
                continue;
            }
            if (event == EVENT_AVAILABLE) {
                cb.onAvailable(netType, network);
            } else if (event == EVENT_LOST) {
                cb.onLost(netType, network);
            }
        }
    }

    /**
     * 4G网络请求注册<p>
     * 1.这里请求的时候,需要接收一个外部类的NetRequestCallback,就是一个回调的事务处理类,接口.
     * 2.之后只要收到结果回调就要把结果在接口里面进行回调返回.调用者可以选择是否需要处理结果
     *
     * @param netRequestCallback 外部网络请求结果回调
     */
    private void requestCellularNet(NetRequestCallback netRequestCallback) {
        // The early returns cover the time before init and after release, when these fields are
        // null.
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserCellularNetRequestCbCache == null) {
            return;
        }
        // A null callback is never added, so contains(null) is false and a null caller still
        // passes on to the system request below.
        boolean exist = mUserCellularNetRequestCbCache.contains(netRequestCallback);
        if (!exist && netRequestCallback != null) {//把外部的回调加入缓存
            mUserCellularNetRequestCbCache.add(netRequestCallback);
        }

        //复用机制:蜂窝网络状态已初始化且本次回调没有注册过,不进行真正的网络请求,只把当前结果回调给外部.
        if (mCellularNetStateInitialized && !exist) {
            if (netRequestCallback != null) {
                if (mCellularNet == null) {
                    netRequestCallback.onLost(NET_CELLULAR, null);
                } else {
                    netRequestCallback.onAvailable(NET_CELLULAR, mCellularNet);
                }
            }
            return;
        }
        //系统回调还没有注册过才进行真正的网络请求,全局只注册一次
        if (mSystemCellularNetCb == null) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            mSystemCellularNetCb = new NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    mCellularNet = network;
                    // The first event of either kind marks the state as known, which is what
                    // enables the immediate reply in requestCellularNet.
                    if (!mCellularNetStateInitialized) {
                        mCellularNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_AVAILABLE, network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    mCellularNet = null;
                    if (!mCellularNetStateInitialized) {
                        mCellularNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_LOST, network);
                }
            };

            // Any exception from requestNetwork is dropped. The callback field stays set, so later
            // calls do not request again until release.
            try {
                mConnectivityManager.requestNetwork(request, mSystemCellularNetCb);
            } catch (Exception e) {
            }
        }
    }

    /**
     * wifi网络请求注册
     */
    private void requestWifiNet(NetRequestCallback netRequestCallback) {
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserWifiNetRequestCbCache == null) {
            return;
        }

        boolean exist = mUserWifiNetRequestCbCache.contains(netRequestCallback);//是否已经注册过
        if (!exist && netRequestCallback != null) {
            mUserWifiNetRequestCbCache.add(netRequestCallback);
        }

        if (mWifiNetStateInitialized && !exist) {
            if (netRequestCallback != null) {
                if (mWifiNet == null) {
                    netRequestCallback.onLost(NET_WIFI, null);
                } else {
                    netRequestCallback.onAvailable(NET_WIFI, mWifiNet);
                }
            }
            return;
        }

        if (mSystemWifiNetCb == null) {
            // The Wi-Fi request asks for NOT_RESTRICTED rather than INTERNET, so a Wi-Fi network
            // without internet access can still be reported as available.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            mSystemWifiNetCb = new NetworkCallback() {//系统wifi网络结果回调处理
                @Override
                public void onAvailable(Network network) {//获取网络,一获取到就赋值给mWifiNet
                    super.onAvailable(network);
                    mWifiNet = network;
                    if (!mWifiNetStateInitialized) {
                        mWifiNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_WIFI, EVENT_AVAILABLE, network);
                }

                @Override
                public void onLost(Network network) {//收到wifi网络的断开,置空
                    super.onLost(network);
                    mWifiNet = null;
                    if (!mWifiNetStateInitialized) {
                        mWifiNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_WIFI, EVENT_LOST, network);
                }
            };
            try {
                mConnectivityManager.requestNetwork(request, mSystemWifiNetCb);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取4G Network
     */
    public Network getCellularNet() {
        return mCellularNet;
    }

    /**
     * 获取wifiNetwork
     */
    public Network getWifiNet() {
        return mWifiNet;
    }

    /**
     * 系统解除网络请求
     *
     * @param networkCallback
     */
    private void unregisterSystemNetworkRequest(NetworkCallback networkCallback) {
        // Unregistering is skipped when there is nothing to unregister or after the manager has
        // been cleared, and failures are dropped.
        if (networkCallback == null || mConnectivityManager == null) {
            return;
        }
        try {
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {

        }
    }

    /**
     * 移除外部请求的网络的handler
     */
    public void cancel(int netType, NetRequestCallback netRequestCallback) {
        // Only removes the listener from its list. The system callback stays registered and keeps
        // updating the stored Network.
        if (netType == NET_CELLULAR) {
            if (mUserCellularNetRequestCbCache != null) {
                mUserCellularNetRequestCbCache.remove(netRequestCallback);
            }
        } else if (netType == NET_WIFI) {
            if (mUserWifiNetRequestCbCache != null) {
                mUserWifiNetRequestCbCache.remove(netRequestCallback);

            }
        }
    }

    /**
     * 资源回收,一些清空
     */
    public void release() {
        // Both system callbacks are unregistered before their fields are cleared. Clearing them
        // first would leave them registered with no way to reach them.
        unregisterSystemNetworkRequest(mSystemCellularNetCb);
        mSystemCellularNetCb = null;
        unregisterSystemNetworkRequest(mSystemWifiNetCb);
        mSystemWifiNetCb = null;
        if (mUserCellularNetRequestCbCache != null) {
            mUserCellularNetRequestCbCache.clear();
            mUserCellularNetRequestCbCache = null;
        }

        if (mUserWifiNetRequestCbCache != null) {
            mUserWifiNetRequestCbCache.clear();
            mUserWifiNetRequestCbCache = null;
        }
        mConnectivityManager = null;
        mWifiManager = null;
        // The initialized flags are reset so that after a new init the first listener waits for a
        // fresh system event instead of receiving stale state.
        mCellularNetStateInitialized = false;
        mWifiNetStateInitialized = false;
        mCellularNet = null;
        mWifiNet = null;
    }

    /**
     * 网络请求回调
     */
    public interface NetRequestCallback {
        /**
         * Called on the thread that delivers the system NetworkCallback, not necessarily the main
         * thread.
         */
        public void onAvailable(int netType, Network network);

        public void onLost(int netType, Network network);
    }
}
