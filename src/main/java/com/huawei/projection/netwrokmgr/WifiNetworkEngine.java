/*
 * Wi-Fi engine that tracks connection and radio state and reports changes as local broadcasts.
 * Call init first to store the context and obtain the Wi-Fi, connectivity and
 * LocalBroadcastManager services; initWithoutRecv obtains only the first two. registerReceiver
 * then listens for system Wi-Fi broadcasts. The inner receiver turns each broadcast into a
 * "NETWORKMGR_NET_STATE_ACTIONFLAG" intent with NET_TYPE 2 and a state code: 1 connected, 3
 * disconnected, 101 enabled, 102 disabled. isNetworkAlive is shared by the receiver and by
 * getIpAddress.
 */
package com.huawei.projection.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;

import androidx.activity.CommonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.utils.PcUtils;

import java.util.Optional;

/**
 * WIFI网络状态监控引擎
 *
 */

public class WifiNetworkEngine extends NetworkMgrEngine {
    // 上下文，外部设置进引擎
    private Context context = null;

    // wifi管理器实例
    private WifiManager wifiManager = null;

    // 连接管理器实例
    private ConnectivityManager connectivityManager = null;

    // wifi状态广播接收器
    private WifiStateReceiver receiver = null;

    /**
     * Read once when the engine is built; isNetworkAlive uses it to pick its checks.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;


    /**
     * Set only by init with a non-null context. Every broadcast the receiver sends goes through
     * it, so that init must run before events arrive.
     */
    private LocalBroadcastManager eventListener = null;

    /**
     * Holds the last frequency read on a confirmed connection, and goes back to 0 after a
     * disconnect is broadcast.
     */
    private int currentFrequency = 0;

    /**
     * 监听WIFI状态广播接收器
     *
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Protects against a null context or intent, which would otherwise break the action
            // comparisons below.
            if ((context == null) || (intent == null)) {
                PcUtils.logDebug("NetWorkMgrEngineWIFI", "arg0 or intent is null");
                return;
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                networkStateChanged(intent);
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                wifiStateChanged(intent);
            }
        }

        void networkStateChanged(Intent intent) {
            // No broadcast is sent if the NetworkInfo extra is missing or has a different type.
            Optional<Parcelable> parcelableExtraOptional = CommonUtils.getParcelableExtra(intent,
                    WifiManager.EXTRA_NETWORK_INFO);
            if (!parcelableExtraOptional.isPresent()) {
                return;
            }
            Parcelable parcelableExtra = parcelableExtraOptional.get();
            if (!(parcelableExtra instanceof NetworkInfo)) {
                return;
            }
            NetworkInfo info = (NetworkInfo) parcelableExtra;
            Intent newIntent = new Intent();
            newIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
            // 2 表示WIFI网络类型
            newIntent.putExtra("NET_TYPE", 2);

            // Only CONNECTED and DISCONNECTED produce a broadcast; all other states are ignored.
            switch (info.getState()) {
                case CONNECTED:
                    PcUtils.logDebug("NetWorkMgrEngineWIFI", "CONNECTED");

                    // 确认网络是否真正可用
                    if (!WifiNetworkEngine.this.isNetworkAlive()) {
                        PcUtils.logError("NetworkMgr", "isNetworkAlive is false");
                        return;
                    }

                    newIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 1);
                    currentFrequency = wifiManager.getConnectionInfo().getFrequency();
                    PcUtils.logDebug("NetWorkMgrEngineWIFI", "wifiInfo mFreq: " + currentFrequency);
                    // The frequency extra is added only when the connection reports a positive
                    // value.
                    if (currentFrequency > 0) {
                        newIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_WORK_FREQUENCE", currentFrequency);
                    }
                    eventListener.sendBroadcast(newIntent);
                    break;
                case DISCONNECTED:
                    PcUtils.logDebug("NetWorkMgrEngineWIFI", "DISCONNECTED");
                    newIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 3);
                    eventListener.sendBroadcast(newIntent);
                    // Reset after sending, so a later connected event reads the frequency again.
                    currentFrequency = 0;
                    break;
                default:
                    break;
            }
        }

        void wifiStateChanged(Intent intent) {
            // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it falls to the
            // default branch and nothing is sent.
            int state = UtilMethod.getIntExtra(intent, WifiManager.EXTRA_WIFI_STATE, 0);

            Intent newIntent = new Intent();
            newIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
            newIntent.putExtra("NET_TYPE", 2);

            switch (state) {
                case WifiManager.WIFI_STATE_DISABLED:
                    PcUtils.logDebug("NetWorkMgrEngineWIFI", "WIFI_STATE_DISABLED");
                    // The codes 102 and 101 match the ones isWifiEnabled uses for disabled and
                    // enabled.
                    newIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 102);
                    eventListener.sendBroadcast(newIntent);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    PcUtils.logDebug("NetWorkMgrEngineWIFI", "WIFI_STATE_ENABLED");
                    newIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 101);
                    eventListener.sendBroadcast(newIntent);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public String getIpAddress() {
        if (isNetworkAlive()) {
            // The int holds the IPv4 address with the first octet in the lowest byte. Each
            // shift-and-mask step pulls out one octet, so 0x0501A8C0 gives 192.168.1.5. The method
            // returns null when the network is not alive.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            StringBuilder ipa = new StringBuilder(50);
            int[] b = new int[4];
            b[0] = ipAddress & 0xff;
            b[1] = (ipAddress >> 8) & 0xff;
            b[2] = (ipAddress >> 16) & 0xff;
            b[3] = (ipAddress >> 24) & 0xff;
            ipa.append(b[0]).append(".").append(b[1]).append(".").append(b[2]).append(".").append(b[3]);
            return ipa.toString();
        }
        return null;
    }


    @Override
    public boolean isNetworkAlive() {
        // Returns false if the manager is missing, Wi-Fi is not fully enabled, or there is no
        // connection info.
        if ((wifiManager == null) || (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
        || (wifiManager.getConnectionInfo() == null)) {
            PcUtils.logWarning("NetWorkMgrEngineWIFI", "mWifiMgr = " + wifiManager);

            return false;
        }

        // An address of 0 means no IPv4 address has been assigned yet.
        int msg = wifiManager.getConnectionInfo().getIpAddress();
        NetworkInfo mNetinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // On API 21 and later, only the address is checked. On older versions, a NetworkInfo that
        // is present must also be CONNECTED; a null NetworkInfo does not fail this check.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) { // 21 表示android 5.0
            if (msg == 0) {
                PcUtils.logWarning("NetWorkMgrEngineWIFI", "invalid netMsg");
                return false;
            }
        } else { // android 5.0以下
            if ((msg == 0)
                    || ((mNetinfo != null) && (mNetinfo.getState() != NetworkInfo.State.CONNECTED)) ) {
                PcUtils.logWarning("NetWorkMgrEngineWIFI", "invalid netMsg, info = " + mNetinfo);
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isWifiEnabled() {
        // 101 已开启，102 已关闭，103 未知，104 关闭中，105 开启中
        int tempState = 103;

        // Needs wifiManager from init or initWithoutRecv. Only WIFI_STATE_ENABLED maps to 101, so
        // enabling, disabling and unknown states all return false.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                tempState = 101;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                tempState = 102;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                tempState = 105;
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                tempState = 104;
                break;
            default:
                break;
        }

        return tempState == 101 ? true : false;
    }

    @Override
    public void registerReceiver() {
        // 创建广播接收器实例
        receiver = new WifiStateReceiver();

        // 创建监听WIFI状态广播Intent实例
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // 注册广播接收器
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        // 注销广播接收器
        context.unregisterReceiver(receiver);
    }

    /**
     * 初始化wifi管理器实例
     *
     * @param para 上下文
     */
    @Override
    public void init(Context para) {
        context = para;

        // With a null context, the managers stay null and isNetworkAlive returns false.
        if (context != null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            eventListener = LocalBroadcastManager.getInstance(context);
        }
    }

    @Override
    public void initWithoutRecv(Context para) {
        // Uses the given context and does not create eventListener.
        wifiManager = (WifiManager) para.getSystemService(Context.WIFI_SERVICE);
        // The context field is not set here, so registerReceiver and unregisterReceiver still
        // depend on an earlier init call.
        connectivityManager = (ConnectivityManager) para.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public int getType() {
        // 2 is the same Wi-Fi type value the receiver puts in its NET_TYPE extra.
        return 2;
    }

}
