/*
 * Abstract callback that receives a network state result code and network events, each event
 * carrying its id and a NetworkState.
 */
package com.huawei.projection.netwrokmgr;

/**
 * 网络管理功能回调函数
 *
 */

public abstract class NetworkMgrCallback {
    public abstract void onNetState(int result);

    public abstract void onNetEvent(int eventId, NetworkState state);
}
