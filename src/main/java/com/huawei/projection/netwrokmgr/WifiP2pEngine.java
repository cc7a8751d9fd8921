/*
 * Watches Wi-Fi Direct (P2P) connectivity for NetworkMgr in two ways: it scans for an address on a
 * P2P interface, and it relays system P2P broadcasts as local NETWORKMGR_NET_STATE_ACTIONFLAG
 * broadcasts stamped with type 4 for NetworkMgr's receiver. The p2pConnected flag is shared state:
 * findGroupOwnerAddress sets it true and getIpAddress clears it when no address is found, so
 * isNetworkAlive and isWifiEnabled rescan before reading it. init must run before
 * registerReceiver, because the relay needs the context and the local broadcast manager that init
 * stores.
 */
package com.huawei.projection.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Parcelable;

import androidx.activity.CommonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.utils.PcUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class WifiP2pEngine extends NetworkMgrEngine {
    /**
     * Cached ConnectivityManager class used for reflective constant lookups, shared by all
     * instances.
     */
    private static Class connectivityClass = null;

    private Context context = null;

    private WifiP2pManager p2pManager = null;

    private WifiP2pManager.Channel p2pChannel = null;

    private P2pStateReceiver receiver = null;

    private ConnectivityManager connectivityManager = null;

    private LocalBroadcastManager broadcastManager = null;

    /**
     * Group frequency from the last connected broadcast, reset to 0 on disconnect; it is added to
     * the relay only when positive.
     */
    private int workFrequency = 0;

    private boolean p2pConnected = false;

    /**
     * Last P2P NetworkInfo seen. It is seeded in init and replaced whenever a connection broadcast
     * carries one, and kept when a broadcast lacks it.
     */
    private NetworkInfo networkInfo = null;

    private boolean connectedOrConnecting = false;

    @Override
    public void init(Context context) {
        this.context = context;
        // A null context is stored and the method returns, leaving the managers unset.
        if (context == null) {
            return;
        }

        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        p2pManager = this.context.getSystemService(WifiP2pManager.class);
        // The channel runs on the main looper with no channel listener.
        p2pChannel = p2pManager.initialize(this.context, this.context.getMainLooper(), null);
        connectivityManager = this.context.getSystemService(ConnectivityManager.class);
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
        // If the reflective lookup fails, -1 is passed as the network type.
        networkInfo = connectivityManager.getNetworkInfo(
            getConnectivityConstant("TYPE_WIFI_P2P"));
        p2pConnected = false;
        connectedOrConnecting = false;
        PcUtils.logVerbose("NetWorkMgrEngineWIFIP2P", "mChannel is " + p2pChannel);
    }

    /**
     * Same setup as init, except that it does not create the local broadcast manager, does not
     * reset connectedOrConnecting and does not check for a null context; the relay in
     * P2pStateReceiver sends through broadcastManager, so it depends on init.
     */
    @Override
    public void initWithoutRecv(Context context) {
        this.context = context;
        WifiManager wifiManager = this.context.getSystemService(WifiManager.class);
        p2pManager = this.context.getSystemService(WifiP2pManager.class);
        p2pChannel = p2pManager.initialize(this.context, this.context.getMainLooper(), null);
        connectivityManager = this.context.getSystemService(ConnectivityManager.class);
        networkInfo = connectivityManager.getNetworkInfo(
            getConnectivityConstant("TYPE_WIFI_P2P"));
        p2pConnected = false;
    }

    /**
     * Value stamped into every relayed NET_TYPE extra; NetworkMgr matches 4 to recognise P2P
     * reports and to pick this engine in isNetTypeEnabled.
     */
    @Override
    public int getType() {
        return 4;
    }

    // Reads a (possibly hidden) ConnectivityManager constant by reflection; -1 if unavailable.
    private static int getConnectivityConstant(String name) {
        try {
            Class cls = connectivityClass;
            if (cls == null) {
                cls = ConnectivityManager.class;
                connectivityClass = cls;
            }
            // The constant is static, so Field.get ignores its argument; a missing field or an
            // access failure falls through to -1.
            return (Integer) cls.getField(name).get(int.class);
        } catch (IllegalArgumentException e) {
            PcUtils.logError("NetWorkMgrEngineWIFIP2P", "IllegalArgumentException");
        } catch (SecurityException e) {
            PcUtils.logError("NetWorkMgrEngineWIFIP2P", "SecurityException");
        } catch (NoSuchFieldException e) {
            PcUtils.logError("NetWorkMgrEngineWIFIP2P", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            PcUtils.logError("NetWorkMgrEngineWIFIP2P", "IllegalAccessException");
        }

        return -1;
    }

    @Override
    public String getIpAddress() {
        String ip = null;

        try {
            // The enumeration is fetched twice, once for this null check and once more for the
            // walk.
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return ip;
            }

            Iterator iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

            while (iterator.hasNext()) {
                NetworkInterface networkInterface = (NetworkInterface) iterator.next();
                if (!networkInterface.getName().toLowerCase(Locale.ENGLISH).contains("p2p")) {
                    continue;
                }

                PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "interface name " + networkInterface.getName());
                Optional<String> ipOptional = findGroupOwnerAddress(
                    Collections.list(networkInterface.getInetAddresses()));
                if (ipOptional.orElse(null) != null) {
                    ip = ipOptional.get();
                    break;
                }
            }
        } catch (SocketException e) {
            PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "getIpAddress SocketException");
        }

        // Finding no address, including after a SocketException, clears p2pConnected, so this call
        // both reads and resets the shared flag.
        if (ip == null) {
            PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "getIpAddress fail");
            p2pConnected = false;
        }

        return ip;
    }

    // Picks the first non-loopback address in the Wi-Fi P2P subnet (192.168.49.x).
    private Optional<String> findGroupOwnerAddress(List<InetAddress> addresses) {
        // A null or empty list returns empty without touching p2pConnected; a match sets it true
        // as a side effect.
        if (addresses != null && addresses.size() != 0) {
            Iterator iterator = addresses.iterator();

            while (iterator.hasNext()) {
                InetAddress inetAddress = (InetAddress) iterator.next();
                if (inetAddress != null && !inetAddress.isLoopbackAddress()) {
                    String hostAddress = inetAddress.getHostAddress();
                    // Upper-casing leaves dotted IPv4 text unchanged, and IPv6 text never starts
                    // with the prefix, so only IPv4 addresses can match.
                    hostAddress = hostAddress.toUpperCase(Locale.ENGLISH);
                    if (hostAddress.startsWith("192.168.49.")) {
                        p2pConnected = true;
                        return Optional.of(hostAddress);
                    }
                }
            }

            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Rescans first, so the result reflects the interfaces as they are now rather than the last
     * broadcast.
     */
    @Override
    public boolean isNetworkAlive() {
        getIpAddress();
        PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "isP2pConnected: " + p2pConnected);
        return p2pConnected;
    }

    @Override
    public boolean isWifiEnabled() {
        getIpAddress();
        PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "isP2pConnected : " + p2pConnected);
        // Maps the flag through the same 401/402 codes that wifiP2pStateChange broadcasts; the
        // result always equals p2pConnected.
        int resultCode = p2pConnected ? 401 : 402;
        return resultCode == 401;
    }

    /**
     * Makes a new receiver on each call, listening for the system P2P state and connection
     * broadcasts; NetworkMgr calls this each time its listener count goes from zero to one.
     */
    @Override
    public void registerReceiver() {
        receiver = new P2pStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        // Skips the call when registerReceiver has never run.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private class P2pStateReceiver extends BroadcastReceiver {
        private static final String WIFI_P2P_STATE_CHANGED = "android.net.wifi.p2p.STATE_CHANGED";

        private static final String WIFI_P2P_CONN_CHANGED = "android.net.wifi.p2p.CONNECTION_STATE_CHANGE";

        private P2pStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (WIFI_P2P_STATE_CHANGED.equals(action)) {
                wifiP2pStateChange(intent);
            } else {
                if (WIFI_P2P_CONN_CHANGED.equals(action)) {
                    wifiP2pConnChanged(intent);
                }
            }
        }

        /**
         * Rescans interfaces first so that p2pConnected matches the new connection before the
         * relay goes out.
         */
        void wifiP2pConnChanged(Intent intent) {
            getIpAddress();
            Optional<Parcelable> netInfoOptional = CommonUtils.getParcelableExtra(intent, "networkInfo");
            if (netInfoOptional.isPresent() && netInfoOptional.get() instanceof NetworkInfo) {
                NetworkInfo info = (NetworkInfo) netInfoOptional.get();
                networkInfo = info;
            }
            if (networkInfo != null) {
                connectedOrConnecting = networkInfo.isConnectedOrConnecting();
                PcUtils.logDebug("NetWorkMgrEngineWIFIP2P",
                    "NetWorkMgrEngineWIFIP2P mIsConnectedOrConnecting is: " + connectedOrConnecting);
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
            broadcastIntent.putExtra("NET_TYPE", 4);
            // Missing or disconnected info sends state 3, which NetworkMgr handles as a disconnect
            // and also answers with a 403 notice; a connected state sends 1.
            if (networkInfo == null || !networkInfo.isConnected()) {
                workFrequency = 0;
                broadcastIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 3);
            } else {
                WifiP2pGroup p2pGroupInfo = null;
                broadcastIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 1);
                Optional<Parcelable> parcelOpt = CommonUtils.getParcelableExtra(intent, "p2pGroupInfo");
                if (parcelOpt.isPresent() && parcelOpt.get() instanceof WifiP2pGroup) {
                    p2pGroupInfo = (WifiP2pGroup) parcelOpt.get();
                }

                // The frequency extra is added only when the broadcast carries group info with a
                // positive frequency; without group info the previous workFrequency is kept.
                if (p2pGroupInfo != null) {
                    workFrequency = p2pGroupInfo.getFrequency();
                    PcUtils.logDebug("NetWorkMgrEngineWIFIP2P", "p2p work freq is " + workFrequency);
                    if (workFrequency > 0) {
                        broadcastIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_WORK_FREQUENCE", workFrequency);
                    }
                }
            }

            broadcastManager.sendBroadcast(broadcastIntent);
        }

        void wifiP2pStateChange(Intent intent) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
            broadcastIntent.putExtra("NET_TYPE", 4);
            // A state extra of 2 relays 401, and anything else, including a missing extra read as
            // -1, relays 402; NetworkMgr forwards both to onNetState unchanged.
            int connState = UtilMethod.getIntExtra(intent, "wifi_p2p_state", -1);
            if (connState == 2) {
                broadcastIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 401);
            } else {
                broadcastIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 402);
            }

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
}
