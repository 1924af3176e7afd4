package com.pelveren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import com.pelveren.android.base.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that requests WiFi and mobile data networks from ConnectivityManager and passes their
 * available and lost events to listeners registered for each type. Call init before adding
 * listeners; until then, and after release, adding a listener does nothing.
 */
public class NetworkManager {

    private static volatile NetworkManager instance;
    private Context context;

    public static final int CELLULAR_TYPE = 1;   //Mobile data type
    public static final int WIFI_TYPE = 2;      //Wifi data type

    /**
     * Same values as CELLULAR_TYPE and WIFI_TYPE, so listeners receive the type they registered
     * with.
     */
    private final int cellularType = 1;
    private final int wifiType = 2;

    //Wifi network is ready
    private boolean wifiReady = false;

    //Mobile data network is ready
    private boolean cellularReady = false;

    //ConnectivityManager
    private ConnectivityManager connectivityManager = null;

    //WifiManager
    private WifiManager wifiManager = null;

    //Wifi network callback
    private ConnectivityManager.NetworkCallback wifiCallback = null;

    //Mobile data network callback
    private ConnectivityManager.NetworkCallback cellularCallback = null;

    //Wifi listener lists
    private List<NetworkListener> wifiListeners = null;


    private List<NetworkListener> cellularListeners = null;

    private Network wifiNetwork = null;

    private Network cellularNetwork = null;

    /**
     * Creates the instance on first call without a Context; init must follow before any listener
     * can be added.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    private NetworkManager() {

    }

    /**
     * System services come from the application context, but the Context passed in is stored as
     * given. Calling init again replaces both listener lists, so listeners added earlier stop
     * getting events.
     */
    public void init(Context context) {
        wifiListeners = new CopyOnWriteArrayList<NetworkListener>();
        cellularListeners = new CopyOnWriteArrayList<NetworkListener>();
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.context = context;
    }

    public void release() {
        // Callbacks are unregistered before connectivityManager is cleared, because
        // unregisterCallback does nothing once it is null.
        unregisterCallback(cellularCallback);
        cellularCallback = null;

        unregisterCallback(wifiCallback);
        wifiCallback = null;

        if (cellularListeners != null) {
            cellularListeners.clear();
            cellularListeners = null;
        }

        if (wifiListeners != null) {
            wifiListeners.clear();
            wifiListeners = null;
        }

        connectivityManager = null;
        wifiManager = null;

        wifiReady = false;
        cellularReady = false;
        wifiNetwork = null;
        cellularNetwork = null;
    }


    public Context getContext() {
        return context;
    }


    /**
     * 添加网络监听。
     *
     * @param netType  具体网络类型(移动数据/wifi网络)
     * @param listener 网络事件监听回调
     */
    public void addNetworkListener(int netType, NetworkListener listener) {
        // Any other netType is ignored.
        if (netType == CELLULAR_TYPE) {
            requestCellularNetwork(listener);
        } else if (netType == WIFI_TYPE) {
            requestWifiNetwork(listener);
        }
    }


    /**
     * Remove network event listeners
     *
     * @param netType  Specific network type (mobile data / WiFi network)
     * @param listener Network event monitoring callback
     */
    public void removeNetworkListener(int netType, NetworkListener listener) {
        // Removing the last listener keeps the system network request alive; only release
        // unregisters it.
        if (netType == CELLULAR_TYPE) {
            if (cellularListeners != null) {
                cellularListeners.remove(listener);
            }
        } else if (netType == WIFI_TYPE) {
            if (wifiListeners != null) {
                wifiListeners.remove(listener);
            }
        }
    }

    /**
     * 分发网络事件。
     *
     * @param netType    具体网络类型(移动数据/wifi网络)
     * @param actionType 反馈事件类型(1 接入/2 断开)
     * @param network    具体网络
     */
    private void dispatchNetworkEvent(int netType, int actionType, Network network) {
        // actionType 1 means available and 2 means lost; other values reach no listener. Listeners
        // added or removed from inside a callback take effect from the next event, because this
        // loop iterates a snapshot of the list.
        List<NetworkListener> networkListeners = null;
        if (netType == CELLULAR_TYPE) {
            networkListeners = cellularListeners;
        } else if (netType == WIFI_TYPE) {
            networkListeners = wifiListeners;
        }

        if (networkListeners == null) {
            return;
        }

        for (NetworkListener listener : networkListeners) {
            if (listener != null) {
                if (actionType == 1) {
                    listener.onNetworkAvailable(netType, network);
                } else if (actionType == 2) {
                    listener.onNetworkLost(netType, network);
                }
            }
        }
    }

    /**
     * Wifi network.
     *
     * @param listener Network callback
     */
    private void requestWifiNetwork(NetworkListener listener) {
        // Returns silently before init or after release.
        if (connectivityManager == null || wifiListeners == null) {
            return;
        }

        //1.Add the listener only once
        boolean isExist = wifiListeners.contains(listener);
        // A null or duplicate listener is not stored, but a null listener still starts the request
        // below if none exists yet.
        if (!isExist && listener != null) {
            wifiListeners.add(listener);
        }

        //2.Already known state: report it to the new listener
        if (wifiReady && !isExist) {
            if (listener != null) {
                if (wifiNetwork == null) {
                    //None
                    listener.onNetworkLost(wifiType, null);
                } else {
                    //Wifi network
                    listener.onNetworkAvailable(wifiType, wifiNetwork);
                }
            }
            // The ready flag is set only by a callback, so the network request already exists and
            // nothing more is needed.
            return;
        }

        //3.Network type
        if (wifiCallback == null) {
            NetworkRequest request = new NetworkRequest
                    .Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            // ConnectivityManager runs these methods on its own thread, so listeners are called on
            // that thread.
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // The network is stored before dispatch so getWifiNetwork returns it from
                    // inside a listener.
                    wifiNetwork = network;
                    // The ready flag is set by the first event of either kind and cleared only by
                    // release, so later listeners get the cached state at once.
                    if (!wifiReady) {
                        wifiReady = true;
                    }
                    dispatchNetworkEvent(wifiType, 1, network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Only one network is cached, and losing any matching network clears it.
                    wifiNetwork = null;
                    if (!wifiReady) {
                        wifiReady = true;
                    }
                    dispatchNetworkEvent(wifiType, 2, network);
                }
            };

            //4.Network request
            try {
                // If this throws, wifiCallback stays set and later adds do not retry the request.
                connectivityManager.requestNetwork(request, wifiCallback);
            } catch (Exception e) {
                Logger.t("OTAManager").e(e, "requestWifiNetwork error");
            }
        }
    }


    /**
     * Mobile network.
     *
     * @param listener Network callback
     */
    private void requestCellularNetwork(NetworkListener listener) {
        if (connectivityManager == null || cellularListeners == null) {
            return;
        }

        //1.Add the listener only once
        boolean isExist = cellularListeners.contains(listener);
        if (!isExist && listener != null) {
            cellularListeners.add(listener);
        }

        //2.Already known state: report it to the new listener
        if (cellularReady && !isExist) {
            if (listener != null) {
                if (cellularNetwork == null) {
                    //None
                    listener.onNetworkLost(cellularType, null);
                } else {
                    //Mobile data network
                    listener.onNetworkAvailable(cellularType, cellularNetwork);
                }
            }
            return;
        }


        // Same steps as the WiFi request, but this request asks for INTERNET capability.
        if (cellularCallback == null) {
            //3.Network type
            NetworkRequest request = new NetworkRequest
                    .Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();

            cellularCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    cellularNetwork = network;
                    if (!cellularReady) {
                        cellularReady = true;
                    }
                    dispatchNetworkEvent(cellularType, 1, network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    cellularNetwork = null;
                    if (!cellularReady) {
                        cellularReady = true;
                    }
                    dispatchNetworkEvent(cellularType, 2, network);
                }
            };


            // If this throws, cellularCallback stays set and later adds do not retry the request.
            try {
                //4.Network request
                connectivityManager.requestNetwork(request, cellularCallback);
            } catch (Exception e) {
                Logger.t("OTAManager").e(e, "requestCellularNetwork error");
            }
        }
    }

    /**
     * Gets the mobile data Network.
     *
     * @return Network
     */
    public Network getCellularNetwork() {
        // Null before the first callback and after the network is lost.
        return cellularNetwork;
    }

    /**
     * Wifi network.
     *
     * @return Network
     */
    public Network getWifiNetwork() {
        return wifiNetwork;
    }

    /**
     * Unregister the network monitoring callbacks
     *
     * @param networkCallback Unregister the network monitoring callbacks
     */
    private void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback) {
        // An exception, such as for a callback whose request failed, is logged and does not stop
        // release.
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logger.t("OTAManager").e(e, "unregisterNetworkCallback error");
            }
        }
    }

    /**
     * Methods run on the ConnectivityManager callback thread. When the cached state is replayed as
     * lost, network is null.
     */
    public interface NetworkListener {
        /**
         * Network is available.
         *
         * @param netType 具体网络类型(移动数据/wifi网络)
         * @param network Network
         */
        void onNetworkAvailable(int netType, Network network);

        /**
         * Network is lost.
         *
         * @param netType 具体网络类型(移动数据/wifi网络)
         * @param network Network
         */
        void onNetworkLost(int netType, Network network);
    }

}
