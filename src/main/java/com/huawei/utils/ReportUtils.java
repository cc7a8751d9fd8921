package com.huawei.utils;

import android.content.Context;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;

import java.util.Locale;

import projection.device.ProjectionDeviceData;

/**
 * Usage reports of the app: each becomes a HiView event with the event id and a message in the
 * "{KEY:value,...}" form the callers use.
 */
public final class ReportUtils {
    private static final String TAG = "ReportUtils";

    /**
     * Ids for the reports whose callers pass none.
     */
    private static final int EVENT_VIEW_HELP = 22;
    private static final int EVENT_DISCONNECT = 53;
    private static final int EVENT_WELINK_CLICK = 56;
    private static final int EVENT_DLNA_CONNECT_RESULT = 75;
    private static final int EVENT_SWITCH_MEDIA = 78;

    private ReportUtils() {
    }

    public static void reportEvent(Context context, int eventId, String message) {
        PcUtils.logDebug(TAG, "report " + eventId + " " + message);
        HiViewEx.report(new HiEventEx(eventId).putString("MESSAGE", message == null ? "" : message));
    }

    public static void reportDisconnected(Context context) {
        reportEvent(context, EVENT_DISCONNECT, "");
    }

    /**
     * "tv_dv" or "tv_castplus" for those devices, else the TV_DEV_* type name.
     */
    public static String getDeviceType(ProjectionDeviceData device) {
        if (device == null) {
            return "";
        }
        if (ProjectionDeviceData.isDvkit(device)) {
            return "tv_dv";
        }
        return ProjectionDeviceData.isCastPlus(device) ? "tv_castplus" : device.getTypeName();
    }

    public static void reportDeviceEvent(Context context, String deviceType, int eventId) {
        reportEvent(context, eventId, String.format(Locale.ROOT, "{DEVICE_TYPE:%s}", deviceType));
    }

    public static void reportConnectCancel(Context context, ProjectionDeviceData device, int eventId) {
        reportDeviceEvent(context, getDeviceType(device), eventId);
    }

    /**
     * A PIN dialog action (confirm, cancel) on the device.
     */
    public static void reportAuthCodeResult(Context context, ProjectionDeviceData device, String result,
            int eventId) {
        reportEvent(context, eventId, String.format(Locale.ROOT, "{PIN_RESULT:%s,DEVICE_TYPE:%s}", result,
                getDeviceType(device)));
    }

    public static void reportViewHelp(Context context, String page) {
        reportEvent(context, EVENT_VIEW_HELP, String.format(Locale.ROOT, "{page:%s}", page));
    }

    /**
     * A tap on a WeLink device; isConnected tells whether it was the connected one.
     */
    public static void reportWeLinkClick(Context context, ProjectionDeviceData device, long clickTime,
            boolean isConnected) {
        reportEvent(context, EVENT_WELINK_CLICK, String.format(Locale.ROOT, "{TV_DEV:%s,connected:%b,time:%d}",
                getDeviceType(device), isConnected, clickTime));
    }

    public static void reportConnectStart(Context context, ProjectionDeviceData device, int eventId) {
        reportEvent(context, eventId, String.format(Locale.ROOT, "{TV_DEV:%s}", getDeviceType(device)));
    }

    public static void reportConnectResult(Context context, ProjectionDeviceData device, long duration,
            boolean isSuccess, int eventId) {
        reportEvent(context, eventId, String.format(Locale.ROOT, "{TV_DEV:%s,RESULT:%s,DURATION:%d}",
                getDeviceType(device), isSuccess ? "success" : "fail", duration));
    }

    public static void reportDlnaConnectResult(Context context, long duration, boolean isSuccess) {
        reportEvent(context, EVENT_DLNA_CONNECT_RESULT, String.format(Locale.ROOT, "{TV_DEV:%s,RESULT:%s,DURATION:%d}",
                "TV_DEV_DLNA", isSuccess ? "success" : "fail", duration));
    }

    public static void reportConnectEvent(Context context, String deviceType, String result, int eventId) {
        reportEvent(context, eventId, String.format(Locale.ROOT, "{DEVICE_TYPE:%s,RESULT:%s}", deviceType, result));
    }

    /**
     * Result of a camera/audio switch of the given media type.
     */
    public static void reportResult(Context context, String mediaType, String result) {
        reportEvent(context, EVENT_SWITCH_MEDIA, String.format(Locale.ROOT, "{SWITCH_MEDIA:%s,RESULT:%s}", mediaType,
                result));
    }
}
