/*
 * Abstract base for network monitoring engines. Its methods are package-private, so only
 * subclasses in this package can implement them and only callers in this package can use them.
 */
package com.huawei.projection.netwrokmgr;

import android.content.Context;

public abstract class NetworkMgrEngine {
    abstract void init(Context context);

    abstract void initWithoutRecv(Context context);

    abstract boolean isNetworkAlive();

    abstract String getIpAddress();

    abstract boolean isWifiEnabled();

    abstract void registerReceiver();

    abstract void unregisterReceiver();

    abstract int getType();
}
