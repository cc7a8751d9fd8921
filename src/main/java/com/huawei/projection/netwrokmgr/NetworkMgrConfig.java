/*
 * Holds the network levels configured for the network manager. Callers add levels one at a time
 * with addNetConfig and read the collected list back with getNetLevels.
 */
package com.huawei.projection.netwrokmgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络管理模块的配置
 *
 */
public class NetworkMgrConfig {
    /**
     * 网络等级枚举
     *
     */
    public enum NetworkMgrNetLevel {
        /**
         * WIFI
         */
        NETWORKMGR_NET_LEVEL_WIFI,

        /**
         * WIFI P2P
         */
        NETWORKMGR_NET_LEVEL_WIFIP2P
    };

    /**
     * 网络等级信息
     */
    private List<NetworkMgrNetLevel> netLevels = null;

    /**
     * 获取网络等级信息
     *
     * @return List<NetworkMgrNetLevel>获取的网络等级信息，未添加时为null
     */
    public List<NetworkMgrNetLevel> getNetLevels() {
        return netLevels;
    }

    /**
     * 添加配置的网络等级信息
     *
     * @param para NetworkMgrNetLevel 信息
     */
    public void addNetConfig(NetworkMgrNetLevel para) {
        // A null level is ignored and does not create the list.
        if (para == null) {
            return;
        }

        // The list is created on the first non-null add, so getNetLevels returns null until then.
        // Insertion order is kept and duplicates are not removed.
        if (netLevels == null) {
            netLevels = new ArrayList<NetworkMgrNetLevel>(5);
        }

        netLevels.add(para);
    }
}
