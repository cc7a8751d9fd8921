package com.huawei.pcassistant.collaboration.devicecollaboration.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for PC Assistant's device collaboration service. The devices around are those the run
 * names in Settings.Global {@code collaboration_devices}, entries separated by ';', each
 * {@code name|id|type[|pin]}. It answers IDeviceCollaborationManager codes 1 start discovery
 * (each device reported found, callback code 1), 2 stop discovery, 3 connect a device (callback
 * code 3: CONNECTING, then CONNECT_SUCCESS, or AUTH_PIN_INPUT for a device with a PIN), 4
 * disconnect it (DISCONNECT), 5 and 11 switch a virtual service (reported with callback code 4),
 * 6 register the callback, 9 the PIN (CONNECT_SUCCESS or AUTH_PIN_INPUT_AGAIN), 10 cancel the PIN,
 * 12 the connection mode, 13 the connected device as JSON ("" when none). A device the app sent
 * is reported back with the connected flag the app set on it.
 */
public class CollaborationService extends Service {
    private static final String MANAGER = "com.huawei.pcassistant.IDeviceCollaborationManager";

    private static final String CALLBACK = "com.huawei.pcassistant.IDeviceCollaborationCallback";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IBinder callback;

    private String[] connected;

    private final Binder manager = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 13) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(MANAGER);
            CollaborationDevice sent;
            String[] device;
            switch (code) {
                case 1:
                    for (String entry : devices()) {
                        send(1, null, 0, entry.split("\\|"), false);
                    }
                    break;
                case 3:
                    sent = readDevice(data);
                    device = named(sent.getDeviceId());
                    send(3, "CONNECTING", 0, device, sent.isConnected());
                    if (device.length > 3) {
                        send(3, "AUTH_PIN_INPUT", 0, device, sent.isConnected());
                    } else {
                        connect(device, sent.isConnected());
                    }
                    break;
                case 4:
                    sent = readDevice(data);
                    connected = null;
                    send(3, "DISCONNECT", 0, named(sent.getDeviceId()), sent.isConnected());
                    break;
                case 5:
                case 11:
                    send(4, data.readString(), data.readInt(), null, false);
                    break;
                case 6:
                    data.readString();
                    callback = data.readStrongBinder();
                    break;
                case 9:
                    sent = readDevice(data);
                    device = named(sent.getDeviceId());
                    if (device.length > 3 && device[3].equals(data.readString())) {
                        connect(device, sent.isConnected());
                    } else {
                        send(3, "AUTH_PIN_INPUT_AGAIN", 0, device, sent.isConnected());
                    }
                    break;
                case 13:
                    reply.writeNoException();
                    reply.writeString(connected == null ? "" : toJson(connected));
                    return true;
                default:
                    break;
            }
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return manager;
    }

    private String[] devices() {
        String value = Settings.Global.getString(getContentResolver(), "collaboration_devices");
        return value == null || value.isEmpty() ? new String[0] : value.split(";");
    }

    /**
     * A device the run does not name is known by its id only.
     */
    private String[] named(String deviceId) {
        for (String entry : devices()) {
            String[] fields = entry.split("\\|");
            if (fields[1].equals(deviceId)) {
                return fields;
            }
        }
        return new String[] {"", deviceId, "0"};
    }

    private void connect(String[] device, boolean isConnected) {
        connected = device;
        send(3, "CONNECT_SUCCESS", 0, device, isConnected);
    }

    /**
     * The device the app sent, an empty one when it sent none.
     */
    private static CollaborationDevice readDevice(Parcel data) {
        return data.readInt() == 0 ? new CollaborationDevice() : CollaborationDevice.CREATOR.createFromParcel(data);
    }

    private static String toJson(String[] device) {
        try {
            return new JSONObject().put("DeviceName", device[0]).put("DeviceId", device[1])
                    .put("DeviceAddress", device[1]).put("DeviceType", Integer.parseInt(device[2])).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Callback code 1 carries the device, 3 the status and the device with the connected flag the
     * app sent, 4 the service type and its status.
     */
    private void send(int code, String text, int value, String[] device, boolean isConnected) {
        IBinder target = callback;
        if (target == null) {
            return;
        }
        handler.post(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(CALLBACK);
                if (code == 4) {
                    data.writeString(text);
                    data.writeInt(value);
                } else {
                    if (code == 3) {
                        data.writeString(text);
                    }
                    CollaborationDevice reported = new CollaborationDevice();
                    reported.setDeviceId(device[1]);
                    reported.setDeviceType(Integer.parseInt(device[2]));
                    reported.setDeviceName(device[0]);
                    reported.setConnected(isConnected);
                    data.writeInt(1);
                    reported.writeToParcel(data, 0);
                }
                target.transact(code, data, reply, 0);
            } catch (RemoteException e) {
                Log.e("CollaborationService", "callback " + code + " not delivered");
            } finally {
                reply.recycle();
                data.recycle();
            }
        });
    }
}
