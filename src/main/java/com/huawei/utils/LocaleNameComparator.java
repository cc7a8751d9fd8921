/*
 * Orders projection devices for display: null entries first, then by ascending priority, and by
 * device name under Chinese-locale collation when priorities match.
 */
package com.huawei.utils;

import projection.device.ProjectionDeviceData;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class LocaleNameComparator implements Comparator {
    public static final LocaleNameComparator INSTANCE = new LocaleNameComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        ProjectionDeviceData first = (ProjectionDeviceData) o1;
        ProjectionDeviceData second = (ProjectionDeviceData) o2;
        int result = DeviceDataUtils.INITIAL_STATE;
        if (first == null)
        {
            if (second == null)
            {
                result = 0;
            } else
            {
                result = -1;
            }
        } else
        if (second == null)
        {
            result = 1;
        } else
        if (first.getPriority() - second.getPriority() == 0)
        {
            // Equal priority falls back to the names, so two devices of priority 2 sort by
            // collated name.
            result = Collator.getInstance(Locale.CHINESE).compare(first.getDevName(), second.getDevName());
        } else
        {
            // Priority 1 against 3 gives -2, so the lower priority sorts first.
            result = first.getPriority() - second.getPriority();
        }
        return result;
    }
    private LocaleNameComparator() {
    }
}
