/*
 * Predicate for removeIf that matches each device whose address differs from a target device, so
 * only entries at the target's address remain.
 */
package com.huawei.filemanager.desktopinstruction.controller;

import projection.device.ProjectionDeviceData;

import com.huawei.utils.PcUtils;

import java.util.function.Predicate;

public final class UnlinkedDeviceFilter implements Predicate {
    public final ProjectionDeviceData targetDevice;

    public UnlinkedDeviceFilter(ProjectionDeviceData targetDevice) {
        this.targetDevice = targetDevice;
    }

    /**
     * 设备的 地址不等于目标设备时
     *
     * @param obj ProjectionDeviceData
     * @return true->不过滤，false->过滤
     */
    @Override
    public boolean test(Object obj) {
        // Each element must be a ProjectionDeviceData, or the cast fails.
        ProjectionDeviceData comparer = (ProjectionDeviceData) obj;
        // true->不过滤，false->过滤
        return !(PcUtils.isSameValue(comparer.getDevAdr(), this.targetDevice.getDevAdr()));
    }
}
