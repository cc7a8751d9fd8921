/*
 * Keeps a single process-wide view of which network is active and pushes changes to registered
 * callbacks. The constructor builds one engine per configured level (Wi-Fi and Wi-Fi P2P) and
 * seeds activeNetType and ipAddress from them. Engines report raw changes as local
 * NETWORKMGR_NET_STATE_ACTIONFLAG broadcasts, which NetStateReceiver turns into onNetEvent or
 * onNetState calls through ListenerList. That receiver and each engine's system receivers are
 * registered only while at least one listener exists, so events reach callbacks only between the
 * first addNetworkListener and the last removeNetworkListener. activeNetType and ipAddress are the
 * shared record that each new broadcast is compared against.
 */
package com.huawei.projection.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.utils.PcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMgr {
    /**
     * Created lazily by getInstance and holds the application context, so it outlives any one
     * caller's activity or service.
     */
    private static NetworkMgr instance;

    private Context context = null;

    private NetworkMgrConfig config = null;

    private NetStateReceiver netStateReceiver = null;

    /**
     * Engines in creation order; getActiveEngine and isNetTypeEnabled return the first match, so
     * this order decides ties.
     */
    private List<NetworkMgrEngine> engineList = new ArrayList(5);

    private ListenerList listenerList = new ListenerList();

    /**
     * Last IP reported to listeners; it starts empty and can become null when getActiveIpAddress
     * finds no live engine.
     */
    private String ipAddress = "";

    /**
     * Type of the engine last reported active, or -1 when there is none; dealConnectedMsg and
     * dealDisconnectedMsg compare new readings against it to choose which event to send.
     */
    private int activeNetType = -1;

    private LocalBroadcastManager broadcastManager = null;

    private NetworkMgr(Context context) {
        this.context = context.getApplicationContext();
        if (engineList.size() != 0) {
            engineList.clear();
        }

        config = new NetworkMgrConfig();
        config.addNetConfig(NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFI);
        config.addNetConfig(NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFIP2P);
        // Each configured level starts its own engine; a level other than the two handled in
        // startSpecNetMgr adds nothing.
        Iterator iterator = config.getNetLevels().iterator();

        while (iterator.hasNext()) {
            NetworkMgrConfig.NetworkMgrNetLevel curConfig = (NetworkMgrConfig.NetworkMgrNetLevel) iterator.next();
            startSpecNetMgr(curConfig);
        }

        // With no live engine at start, ipAddress stays empty and activeNetType stays -1, so the
        // first connect broadcast takes the first branch of dealConnectedMsg.
        ipAddress = "";
        if (isCurrentNetworkActive()) {
            activeNetType = getActiveNetType();
            ipAddress = getActiveIpAddress();
        }

        // Assigned last but before getInstance returns, so addNetworkListener always finds it set.
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    /**
     * Only the first call's context is used, and later calls get the same instance whatever
     * context they pass; synchronizing on the class stops two first calls from building two
     * managers.
     */
    public static synchronized NetworkMgr getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMgr(context);
        }

        return instance;
    }

    /**
     * Liveness here means a live Wi-Fi engine, so a connected P2P group on its own reports false.
     */
    private synchronized boolean isCurrentNetworkActive() {
        if (engineList == null) {
            return false;
        } else {
            NetworkMgrEngine engine = getActiveEngine();
            return engine != null ? engine.isNetworkAlive() : false;
        }
    }

    // Only a live Wi-Fi engine counts as the active network.
    private NetworkMgrEngine getActiveEngine() {
        // The isNetworkAlive test runs before the type test, so the P2P engine still rescans its
        // interfaces and refreshes its own connected flag each time this walk passes it.
        PcUtils.logDebug("NetworkMgr",
            "mIsWifiP2pEngineFirst = false, network engine list size = " + engineList.size());
        Iterator iterator = engineList.iterator();

        NetworkMgrEngine engine;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            engine = (NetworkMgrEngine) iterator.next();
        } while (!engine.isNetworkAlive() || !(engine instanceof WifiNetworkEngine));

        return engine;
    }

    /**
     * Finds the first engine whose getType equals netType and returns its isWifiEnabled; an
     * unknown type returns false. For type 4 this is the P2P engine, whose answer comes from a
     * fresh interface scan.
     */
    private boolean isNetTypeEnabled(int netType) {
        if (engineList == null) {
            PcUtils.logError("NetworkMgr", "mNetworkEngineList error ! do you init the networkmgr?");
            return false;
        } else {
            Iterator iterator = engineList.iterator();

            NetworkMgrEngine engine;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                engine = (NetworkMgrEngine) iterator.next();
            } while (engine.getType() != netType);

            return engine.isWifiEnabled();
        }
    }

    /**
     * Each engine is initialised with the application context before it is added, so later
     * registerReceiver calls have a context to use.
     */
    private void startSpecNetMgr(NetworkMgrConfig.NetworkMgrNetLevel type) {
        if (type == NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFI) {
            WifiNetworkEngine engine = new WifiNetworkEngine();
            engine.init(context);
            engineList.add(engine);
        } else if (type == NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFIP2P) {
            WifiP2pEngine engine = new WifiP2pEngine();
            engine.init(context);
            engineList.add(engine);
        }
    }

    /**
     * The first listener triggers registration of the local receiver and every engine's system
     * receivers; later listeners only join the list. Duplicates are kept, so a callback added
     * twice is called twice per event.
     */
    public synchronized void addNetworkListener(NetworkMgrCallback callback) {
        if (listenerList.getListenerCount() == 0) {
            PcUtils.logDebug("NetworkMgr", "registerRecv in");
            netStateReceiver = new NetStateReceiver();
            IntentFilter filter = new IntentFilter("NETWORKMGR_NET_STATE_ACTIONFLAG");
            broadcastManager.registerReceiver(netStateReceiver, filter);
            Iterator iterator = engineList.iterator();

            while (iterator.hasNext()) {
                NetworkMgrEngine engine = (NetworkMgrEngine) iterator.next();
                engine.registerReceiver();
            }
        }

        listenerList.addNewListener(callback);
    }

    /**
     * Removes one occurrence of the callback; when the count reaches zero the local receiver and
     * each engine's receivers are unregistered, mirroring addNetworkListener.
     */
    public synchronized void removeNetworkListener(NetworkMgrCallback callback) {
        listenerList.removeNewListener(callback);
        if (listenerList.getListenerCount() == 0) {
            PcUtils.logDebug("NetworkMgr", "unregisterRecv in");
            broadcastManager.unregisterReceiver(netStateReceiver);
            Iterator iterator = engineList.iterator();

            while (iterator.hasNext()) {
                NetworkMgrEngine engine = (NetworkMgrEngine) iterator.next();
                engine.unregisterReceiver();
            }
        }
    }

    /**
     * Returns the live Wi-Fi engine's type, or -1 when no Wi-Fi engine is alive.
     */
    public final int getActiveNetType() {
        NetworkMgrEngine activeEngine = getActiveEngine();
        PcUtils.logDebug("NetworkMgr", "getActiveNetType" + (activeEngine != null ? activeEngine.getType() : -1));
        return activeEngine != null ? activeEngine.getType() : -1;
    }

    /**
     * Returns null rather than an empty string when no Wi-Fi engine is alive; the comparisons
     * against ipAddress handle both.
     */
    public final String getActiveIpAddress() {
        NetworkMgrEngine activeEngine = getActiveEngine();
        return activeEngine != null ? activeEngine.getIpAddress() : null;
    }

    /**
     * The logged value and the returned value come from two separate queries, so each call scans
     * the engines twice.
     */
    public boolean isEngineEnable(int netType) {
        PcUtils.logInfo("NetworkMgr", "isEngineEnable : " + isNetTypeEnabled(netType));
        return isNetTypeEnabled(netType);
    }

    /**
     * Every method locks the list, so dispatch runs on the broadcasting thread while holding that
     * lock; null callbacks are ignored on add and remove.
     */
    private static class ListenerList {
        private List<NetworkMgrCallback> listeners = new ArrayList(5);

        public synchronized int getListenerCount() {
            return listeners.size();
        }

        public synchronized void addNewListener(NetworkMgrCallback listener) {
            if (listener != null) {
                listeners.add(listener);
                PcUtils.logDebug("NetworkMgr", "addNewListener, size=" + listeners.size());
            }
        }

        public synchronized void removeNewListener(NetworkMgrCallback listener) {
            if (listener != null) {
                listeners.remove(listener);
                PcUtils.logDebug("NetworkMgr", "removeNewListener, size=" + listeners.size());
            }
        }

        /**
         * Delivers onNetEvent in registration order, for the events chosen in dealConnectedMsg and
         * dealDisconnectedMsg.
         */
        public synchronized void sendNetStateChange(int eventFlag, NetworkState ns) {
            PcUtils.logDebug("NetworkMgr",
                "sendNetWorkStateChange in netState " + eventFlag + " mListenerList.size=" + listeners.size());
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                NetworkMgrCallback listener = (NetworkMgrCallback) iterator.next();
                listener.onNetEvent(eventFlag, ns);
            }
        }

        /**
         * Delivers onNetState with the flag unchanged, for codes that are forwarded rather than
         * derived, such as 403 and engine-supplied states.
         */
        public synchronized void sendEngineStateChange(int flag) {
            PcUtils.logDebug("NetworkMgr",
                "sendNetWorkEngineStateChange in netState =" + flag + " mListenerList.size=" + listeners.size());
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                NetworkMgrCallback listener = (NetworkMgrCallback) iterator.next();
                listener.onNetState(flag);
            }
        }
    }

    private class NetStateReceiver extends BroadcastReceiver {
        private NetStateReceiver() {
        }

        /**
         * Only NETWORKMGR_NET_STATE_ACTIONFLAG is handled; state and type default to -1 when their
         * extras are missing, and a -1 state falls into the default branch.
         */
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if ("NETWORKMGR_NET_STATE_ACTIONFLAG".equals(action)) {
                    int netState = UtilMethod.getIntExtra(intent, "NETWORKMGR_NET_EXTRA_INFO_STATE", -1);
                    int netType = UtilMethod.getIntExtra(intent, "NET_TYPE", -1);
                    PcUtils.logDebug("NetworkMgr",
                        "NETWORKMGR_NET_STATE_ACTIONFLAG netState = " + netState + " netType =" + netType);
                    // A P2P engine reporting state 3 first gets a separate 403 notice, and the
                    // same broadcast then still goes through the switch as a disconnect.
                    if (netState == 3 && netType == 4) {
                        listenerList.sendEngineStateChange(403);
                    }

                    switch (netState) {
                        case 1:
                        case 7:
                            dealConnectedMsg(netState, netType);
                            break;
                        case 3:
                        case 6:
                            dealDisconnectedMsg(netState, netType);
                            break;
                        // Any other state, for example the 401 or 402 that the P2P engine sends on
                        // enable changes, refreshes ipAddress from the active engine and is passed
                        // on unchanged; the NetworkState built here is not sent.
                        default:
                            NetworkState ns = new NetworkState();
                            String oldAdress = ipAddress;
                            ns.setIpAddress(getActiveIpAddress());
                            ns.setNetType(netType);
                            ipAddress = ns.getIpAddress();
                            listenerList.sendEngineStateChange(netState);
                    }

                    return;
                }

                return;
            }

            PcUtils.logWarning("NetworkMgr", "onReceive received one null intent");
        }

        /**
         * Compares the current Wi-Fi reading with the stored one. netType from the broadcast is
         * only logged, so a P2P connect broadcast is judged by the Wi-Fi engine's state.
         */
        private void dealConnectedMsg(int netState, int netType) {
            PcUtils.logInfo("NetworkMgr", "dealConnectedMsg netState = " + netState + " netType = " + netType);
            int typeTmp = getActiveNetType();
            PcUtils.logInfo("NetworkMgr", "dealConnectedMsg mActiveNetType = " + activeNetType + " typeTmp = " + typeTmp);
            // First connect: adopt whatever getActiveNetType returns and send event 1. If no Wi-Fi
            // engine is alive, typeTmp is -1, so activeNetType stays -1 and event 1 goes out with
            // a null IP.
            if (activeNetType == -1) {
                activeNetType = typeTmp;
                String ip = getActiveIpAddress();
                ipAddress = ip;
                NetworkState ns = new NetworkState();
                ns.setIpAddress(ip);
                ns.setNetType(activeNetType);
                PcUtils.logDebug("NetworkMgr", "dealConnectedMsg NETWORKMGR_NET_STATE_IPCHANGED case 1");
                listenerList.sendNetStateChange(1, ns);
            } else {
                // The type moved, for example from a stored type T to -1: store the new type and
                // IP and send event 7.
                if (activeNetType != typeTmp) {
                    NetworkState ns = new NetworkState();
                    ns.setIpAddress(getActiveIpAddress());
                    ns.setNetType(typeTmp);
                    activeNetType = typeTmp;
                    ipAddress = ns.getIpAddress();
                    PcUtils.logDebug("NetworkMgr", "dealConnectedMsg NETWORKMGR_NET_STATE_IPCHANGED case 2");
                    listenerList.sendNetStateChange(7, ns);
                } else {
                    boolean flag = (ipAddress != null && !ipAddress.equals(getActiveIpAddress()))
                        || (ipAddress == null && getActiveIpAddress() != null);
                    if (flag) {
                        NetworkState ns = new NetworkState();
                        ns.setIpAddress(getActiveIpAddress());
                        ns.setNetType(typeTmp);
                        ipAddress = ns.getIpAddress();
                        activeNetType = typeTmp;
                        PcUtils.logDebug("NetworkMgr", "dealConnectedMsg NETWORKMGR_NET_STATE_IPCHANGED! case 3");
                        listenerList.sendNetStateChange(7, ns);
                    } else {
                        PcUtils.logWarning("NetworkMgr", "dealConnectedMsg NETWORKMGR_NET_STATE_IPCHANGED unActiveIp");
                    }
                }
            }

        }

        /**
         * Sends event 7 while a Wi-Fi engine is still alive and its type or IP has moved, sends
         * event 3 once none is alive after a type was recorded, and sends nothing otherwise. Each
         * getActiveNetType call walks the engines again.
         */
        private void dealDisconnectedMsg(int netState, int netType) {
            PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg mActiveNetType = " + activeNetType);
            if (isCurrentNetworkActive()) {
                PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg isCurrentNetworkActive true");
                if (activeNetType != getActiveNetType()) {
                    NetworkState ns = new NetworkState();
                    ns.setIpAddress(getActiveIpAddress());
                    ns.setNetType(getActiveNetType());
                    ipAddress = ns.getIpAddress();
                    activeNetType = ns.getNetType();
                    PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg NETWORKMGR_NET_STATE_IPCHANGED case 1");
                    listenerList.sendNetStateChange(7, ns);
                } else {
                    // A stored null IP always counts as changed here, even when the current IP is
                    // also null.
                    if (activeNetType == getActiveNetType()
                        && (ipAddress == null || !ipAddress.equals(getActiveIpAddress()))) {
                        NetworkState ns = new NetworkState();
                        ns.setIpAddress(getActiveIpAddress());
                        ns.setNetType(getActiveNetType());
                        ipAddress = ns.getIpAddress();
                        activeNetType = ns.getNetType();
                        PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg NETWORKMGR_NET_STATE_IPCHANGED case 2");
                        listenerList.sendNetStateChange(7, ns);
                    }

                }
            } else {
                PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg isCurrentNetworkActive false");
                // Only the first disconnect after a recorded type reports event 3. It resets
                // activeNetType to -1 and ipAddress to empty, so repeats stay silent until a
                // connect sets a type again.
                if (activeNetType != -1) {
                    NetworkState ns = new NetworkState();
                    ns.setIpAddress("");
                    ns.setNetType(netType);
                    ipAddress = ns.getIpAddress();
                    activeNetType = -1;
                    PcUtils.logDebug("NetworkMgr", "dealDisconectedMsg NETWORKMGR_NET_STATE_DISCONNECTED case 3");
                    listenerList.sendNetStateChange(3, ns);
                }
            }

        }
    }
}
