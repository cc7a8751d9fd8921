/*
 * Mutable pair of IP address and network type that NetworkMgr fills in and hands to onNetEvent.
 */
package com.huawei.projection.netwrokmgr;

public class NetworkState {
    private String ipAddress = "";

    private int netType = 0;

    public String getIpAddress() {
        return ipAddress;
    }

    public int getNetType() {
        return netType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
