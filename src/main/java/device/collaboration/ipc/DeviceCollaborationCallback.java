package device.collaboration.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;

/**
 * Callback through which device status and data are delivered
 */
public interface DeviceCollaborationCallback extends IInterface {
    /**
     * To provide the status of device.
     *
     * @param param The key of the status
     * @param status The status of the key
     */
    void onStatusChanged(String param, int status);


    /**
     * Update the info of the device.
     *
     * @param key key
     * @param param param
     */
    void onDeviceInfo(String key, CollaborationDevice param);

    /**
     * A new device is found
     *
     * @param device Device that was found
     */
    void onDeviceFound(CollaborationDevice device);

    /**
     * A device is lost
     *
     * @param device Device that was lost
     */
    void onDeviceLost(CollaborationDevice device);

    /**
     * Receive the data from remote device
     *
     * @param device Device who send the data.
     * @param type Data type
     * @param data The data content received from remote device.
     */
    void onDataReceived(CollaborationDevice device, int type, byte[] data);

    /**
     * Receiving side of the callback. It decodes each incoming transaction and calls the matching
     * method on this object. Subclasses must at least implement onDeviceFound and onDeviceLost.
     */
    public static abstract class CallbackStub extends Binder implements DeviceCollaborationCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registers this object under the descriptor, so a lookup in the same process returns it
         * directly instead of a proxy.
         */
        public CallbackStub() {
            attachInterface(this, "com.huawei.pcassistant.IDeviceCollaborationCallback");
        }

        @Override
        public boolean onTransact(int tag, Parcel recieved, Parcel response, int value)
                throws RemoteException {
            // Only user transaction codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            if (tag >= FIRST_CALL_TRANSACTION && tag <= LAST_CALL_TRANSACTION) {
                recieved.enforceInterface("com.huawei.pcassistant.IDeviceCollaborationCallback");
            }
            switch (tag) {
                case INTERFACE_TRANSACTION:
                    // A descriptor query is answered with the same string the constructor
                    // attached.
                    response.writeString("com.huawei.pcassistant.IDeviceCollaborationCallback");
                    return true;
                case 1: // onDeviceFound
                    // The device arrives behind a presence flag. A 0 flag yields null, and that
                    // null is passed on to the handler.
                    CollaborationDevice device = (CollaborationDevice) ParcelHelper.readParcelable(recieved,
                            CollaborationDevice.CREATOR);
                    onDeviceFound(device);
                    // The reply is the no-exception marker, then the device again. It is written
                    // with flag 1 (PARCELABLE_WRITE_RETURN_VALUE), so changes the handler made to
                    // it travel back.
                    response.writeNoException();
                    ParcelHelper.writeNullableParcelable(response, device, 1);
                    return true;
                case 2: // onDeviceLost
                    device = (CollaborationDevice) ParcelHelper.readParcelable(recieved, CollaborationDevice.CREATOR);
                    onDeviceLost(device);
                    response.writeNoException();
                    ParcelHelper.writeNullableParcelable(response, device, 1);
                    return true;
                case 4: // onStatusChanged
                    // Arguments are read in call order: the string first, then the int.
                    onStatusChanged(recieved.readString(), recieved.readInt());
                    response.writeNoException();
                    return true;
                case 3: // onDeviceInfo
                    String param = recieved.readString();
                    device = (CollaborationDevice) ParcelHelper.readParcelable(recieved, CollaborationDevice.CREATOR);
                    onDeviceInfo(param, device);
                    response.writeNoException();
                    ParcelHelper.writeNullableParcelable(response, device, 1);
                    return true;
                case 5: // onDataReceived
                    device = (CollaborationDevice) ParcelHelper.readParcelable(recieved, CollaborationDevice.CREATOR);
                    int type = recieved.readInt();
                    byte[] data = recieved.createByteArray();
                    onDataReceived(device, type, data);
                    response.writeNoException();
                    ParcelHelper.writeNullableParcelable(response, device, 1);
                    // The byte array is also echoed back after the device, so a reader must take
                    // the device first.
                    response.writeByteArray(data);
                    return true;
                default:
                    // Codes not handled here go to Binder, which returns false for anything it
                    // does not know.
                    return super.onTransact(tag, recieved, response, value);
            }
        }

        @Override
        public abstract void onDeviceFound(CollaborationDevice device);

        @Override
        public abstract void onDeviceLost(CollaborationDevice device);
    }

    /**
     * Null-aware Parcelable encoding: an int flag (1 present, 0 null) followed, when present, by
     * the object's own fields. Readers and writers must agree on this layout.
     */
    static class ParcelHelper {
        /**
         * Reads a Parcelable preceded by a presence flag, null when the flag is 0
         */
        static Object readParcelable(Parcel p, Parcelable.Creator creator) {
            if (p.readInt() != 0) {
                return creator.createFromParcel(p);
            }
            return null;
        }

        /**
         * Writes a presence flag followed by the Parcelable if it is not null
         */
        static void writeNullableParcelable(Parcel p, Parcelable param, int value) {
            if (param != null) {
                p.writeInt(1);
                param.writeToParcel(p, value);
            } else {
                p.writeInt(0);
            }
        }

        /**
         * Same layout as writeNullableParcelable, so readParcelable decodes it. The manager proxy
         * uses this variant with flags 0 for outgoing arguments.
         */
        static void writeNullableParcelableAlt(Parcel p, Parcelable param, int value) {
            if (param != null) {
                p.writeInt(1);
                param.writeToParcel(p, value);
            } else {
                p.writeInt(0);
            }
        }
    }
}
