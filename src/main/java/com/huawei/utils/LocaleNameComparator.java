package com.huawei.utils;

import projection.device.ProjectionDeviceData;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders devices with nulls first, then by ascending priority, then by name using a Chinese-locale
 * collator.
 */
public final class LocaleNameComparator implements Comparator {
    public static final LocaleNameComparator INSTANCE = new LocaleNameComparator();

    @Override
    public final int compare(Object obj, Object obj1) {
        ProjectionDeviceData projectiondeviceData = (ProjectionDeviceData) obj;
        ProjectionDeviceData projectiondeviceData1 = (ProjectionDeviceData) obj1;
        int i = DeviceDataUtils.INITIAL_STATE;
        if (projectiondeviceData == null)
        {
            if (projectiondeviceData1 == null)
            {
                i = 0;
            } else
            {
                i = -1;
            }
        } else
        if (projectiondeviceData1 == null)
        {
            i = 1;
        } else
        if (projectiondeviceData.getPriority() - projectiondeviceData1.getPriority() == 0)
        {
            i = Collator.getInstance(Locale.CHINESE).compare(projectiondeviceData.getDevName(), projectiondeviceData1.getDevName());
        } else
        {
            // For example, priorities 1 and 3 give -2, so the priority-1 device sorts first.
            i = projectiondeviceData.getPriority() - projectiondeviceData1.getPriority();
        }
        return i;
    }
    private LocaleNameComparator() {
    }
}
