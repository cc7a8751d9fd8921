package com.huawei.android.airsharing.client;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.AuthenticationInfo;
import com.huawei.android.airsharing.api.CapabilityResponse;
import com.huawei.android.airsharing.api.ConnectInfo;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;
import com.huawei.android.airsharing.api.DialogInfo;
import com.huawei.android.airsharing.api.EProjectionMode;
import com.huawei.android.airsharing.api.ERequestedCapability;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.ProjectionDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cast service's client and the display devices around: the devices are those
 * the run names in Settings.Global {@code cast_devices}, entries separated by ';', each
 * {@code name|type|address|capability[|authType|code]}: authType 0 (or absent) connects at once,
 * 1 asks for a password, 2 for a PIN, and {@code code} is the one the device accepts.
 * A scan reports the devices of the kinds its type asks for (16, the DLNA scan: DLNA renderers;
 * 32, the projection scan: Cast+ and Miracast screens), and ends one scan period after it is asked
 * for (15 s, the search time after which the device picker says it found nothing); a new scan
 * restarts the period and stopping the scan cancels its end.
 * Answers go to the listener with the ids the app handles: 2010 bind result, 3001 device found,
 * 3006 scan finished, 3106 connecting (reason 0), 3107 auth request, 3100 connected, 3101 failed
 * (reason 3 wrong PIN, 2 wrong password; the connection stays pending for the next try), 3005
 * disconnected.
 */
public class PlayerClient {
    private static final PlayerClient INSTANCE = new PlayerClient();

    /**
     * The rank of a device a scan finds: the app ranks lower numbers first and reads 0 and 1 as
     * "recently connected".
     */
    private static final int FOUND_PRIORITY = 10;

    private static final long SCAN_PERIOD_MILLIS = 15000L;

    private Context context;

    private IEventListener listener;

    private ProjectionDevice pendingDevice;

    private String[] pendingFields;

    private EProjectionMode pendingMode;

    private ProjectionDevice connectedDevice;

    private EProjectionMode connectedMode;

    private VirtualDisplay virtualDisplay;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scanEnd = () -> {
        if (listener != null) {
            listener.onEvent(3006, "EVENT_TYPE_SCAN_FINISHED");
        }
    };

    public static PlayerClient getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, IEventListener listener) {
        this.context = context;
        this.listener = listener;
        return true;
    }

    public void deInit() {
        listener = null;
    }

    public void subscribeServers(String servers) {
        listener.onEvent(2010, "EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS");
    }

    public boolean setUsingCapability(int capability) {
        return true;
    }

    public boolean setExtendInfo(String type, String value) {
        return listener != null;
    }

    public boolean startScan(int scanType) {
        for (String entry : namedDevices()) {
            String[] fields = entry.split("\\|");
            if (isDlna(fields) == (scanType == 16)) {
                listener.onProjectionDeviceUpdate(3001, new ProjectionDevice(fields[0], fields[2], FOUND_PRIORITY,
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[1].trim())));
            }
        }
        handler.removeCallbacks(scanEnd);
        handler.postDelayed(scanEnd, SCAN_PERIOD_MILLIS);
        return true;
    }

    public boolean stopScanDevice(boolean stop) {
        handler.removeCallbacks(scanEnd);
        return true;
    }

    public boolean connectDevice(ProjectionDevice device) {
        return connect(device, EProjectionMode.MIRROR);
    }

    public boolean connectDevice(ConnectInfo connectInfo) {
        return connect(connectInfo.getDevice(), connectInfo.getProjectionMode());
    }

    /**
     * Checks the code against the one the device accepts: connected, or failed with the reason of
     * the wrong code while the device keeps waiting for the next try.
     */
    public boolean setAuthenticationInfo(AuthenticationInfo info) {
        if (pendingDevice == null || info == null) {
            return false;
        }
        ProjectionDevice device = pendingDevice;
        if (field(pendingFields, 5, "").equals(info.getAuthCode())) {
            pendingDevice = null;
            setConnected(device, pendingMode);
        } else {
            listener.onEventHandle(new ConnectionStatusEvent(3101, device, authType(pendingFields) == 2 ? 3 : 2));
        }
        return true;
    }

    /**
     * Button 3 ("continue") keeps a pending connection waiting for its code; any other button
     * drops it.
     */
    public boolean chooseDialogResult(DialogInfo dialogInfo) {
        if (dialogInfo.getButtonClickEvent() != 3) {
            pendingDevice = null;
        }
        return true;
    }

    public boolean disconnectDevice() {
        ProjectionDevice device = connectedDevice;
        connectedDevice = null;
        pendingDevice = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (device != null && listener != null) {
            listener.onEventHandle(new ConnectionStatusEvent(3005, device, 0));
        }
        return true;
    }

    public boolean isConnected(ProjectionDevice device, EProjectionMode mode) {
        return connectedDevice != null && connectedMode == mode
            && (device == null || connectedDevice.getIndication().equals(device.getIndication()));
    }

    public ProjectionDevice getTargetProjectionDevice() {
        return connectedDevice;
    }

    public String getTargetDevIndication() {
        return connectedDevice == null ? "" : connectedDevice.getIndication();
    }

    /**
     * A mirror connection renders on a virtual display of the system, made on the first request.
     */
    public CapabilityResponse requestCapability(ERequestedCapability capability) {
        if (!isConnected(null, EProjectionMode.MIRROR)) {
            return new CapabilityResponse(-1, -1);
        }
        if (virtualDisplay == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            virtualDisplay = context.getSystemService(DisplayManager.class).createVirtualDisplay(
                connectedDevice.getDeviceName(), metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
        }
        return new CapabilityResponse(1, virtualDisplay.getDisplay().getDisplayId());
    }

    private boolean connect(ProjectionDevice device, EProjectionMode mode) {
        String[] named = null;
        for (String entry : namedDevices()) {
            String[] fields = entry.split("\\|");
            if (device != null && fields[2].equals(device.getIndication())) {
                named = fields;
            }
        }
        if (named == null || listener == null) {
            return false;
        }
        listener.onEventHandle(new ConnectionStatusEvent(3106, device, 0));
        if (authType(named) == 0) {
            setConnected(device, mode);
        } else {
            pendingDevice = device;
            pendingFields = named;
            pendingMode = mode;
            listener.onEventHandle(new AuthRequestEvent(3107, device, authType(named)));
        }
        return true;
    }

    /**
     * A DLNA renderer speaks neither Miracast (capability bit 1) nor Cast+ (type 7 with bit 16 or
     * 32, type 2 with bit 2048).
     */
    private static boolean isDlna(String[] fields) {
        int type = Integer.parseInt(fields[1].trim());
        int capability = Integer.parseInt(fields[3].trim());
        return (capability & 1) == 0 && !(type == 7 && (capability & 48) != 0)
            && !(type == 2 && (capability & 2048) != 0);
    }

    private static int authType(String[] fields) {
        return Integer.parseInt(field(fields, 4, "0"));
    }

    private static String field(String[] fields, int index, String absent) {
        return fields.length > index ? fields[index].trim() : absent;
    }

    private void setConnected(ProjectionDevice device, EProjectionMode mode) {
        connectedDevice = device;
        connectedMode = mode;
        listener.onEventHandle(new ConnectionStatusEvent(3100, device, 0));
    }

    private List<String> namedDevices() {
        List<String> devices = new ArrayList<>();
        String value = context == null ? null : Settings.Global.getString(context.getContentResolver(), "cast_devices");
        if (value != null) {
            for (String entry : value.split(";")) {
                if (!entry.trim().isEmpty()) {
                    devices.add(entry.trim());
                }
            }
        }
        return devices;
    }
}
