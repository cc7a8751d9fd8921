/*
 * Declares the client side of a device collaboration service and a Binder proxy that carries each
 * call to another process. ManagerStub.asInterface turns the service's IBinder into a
 * DeviceCollaborationManager: it returns the in-process object when one is attached, and otherwise
 * a ManagerProxy. Each proxy method writes the interface token and its arguments into a request
 * parcel in a fixed order and sends them under that method's transaction code. It then rethrows
 * any exception carried in the reply and reads one result. Devices are sent behind a presence flag
 * written by DeviceCollaborationCallback.ParcelHelper, and registerCallback passes the service a
 * callback binder that it calls back through CallbackStub.
 */
package device.collaboration.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;

/**
 * Interface of the device collaboration manager service
 */
public interface DeviceCollaborationManager extends IInterface {
    /**
     * Get the version of the interface
     *
     * @return The version of the interface.
     */
    int getVersion() throws RemoteException;

    /**
     * Query the state of this manager.
     *
     * @return service status.
     */
    int getStatus() throws RemoteException;

    /**
     * Try to add a new device to this manager.
     *
     * @param device Device expected to be added.
     *
     */
    int addDevice(CollaborationDevice device) throws RemoteException;

    /**
     * Check the device.
     *
     * @param device Device expected to be checked
     */
    int checkDevice(CollaborationDevice device) throws RemoteException;

    /**
     * Try to remove a device from this manager.
     *
     * @param device Device expected to be removed.
     */
    int removeDevice(CollaborationDevice device) throws RemoteException;

    /**
     * Register the callback for the device status and data.
     *
     * @param key the specified key
     * @param idemrecall Callback object.
     */
    int registerCallback(String key, DeviceCollaborationCallback idemrecall)
            throws RemoteException;


    /**
     * To set mode to manager.
     *
     * @param param the mode.
     */
    int setMode(int param) throws RemoteException;

    /**
     * Get the service name.
     *
     * @return service name
     */
    String getServiceName() throws RemoteException;

    /**
     * Start a collaboration with the device.
     *
     * @param device Device to be connected to.
     * @param key The key with the device.
     *
     */
    int startCollaboration(CollaborationDevice device, String key) throws RemoteException;

    /**
     *To set config to manager.
     *
     * @param key key
     * @param conifg conifg
     */
    int setConfig(String key, int conifg) throws RemoteException;

    /**
     * To connect to specific device.
     *
     * @param shareString shareString
     * @param shareType shareType
     * @param deviceId deviceId
     * @param isShare isShare
     */
    int connect(String shareString, int shareType, String deviceId, boolean isShare)
            throws RemoteException;


    /**
     * Only client-side plumbing is defined here; concrete services extend this class and supply
     * the interface methods themselves.
     */
    public abstract static class ManagerStub extends Binder implements DeviceCollaborationManager {
        /**
         * obj must be non-null because it is dereferenced at once. The lookup key must be the same
         * descriptor string the proxy writes as its interface token.
         */
        public static DeviceCollaborationManager asInterface(IBinder obj) {
            // queryLocalInterface returns a non-null object only when the binder was created in
            // this process and attached under this descriptor. In that case calls go straight to
            // the object with no parceling.
            IInterface iInstance = obj.queryLocalInterface("com.huawei.pcassistant.IDeviceCollaborationManager");
            if (iInstance != null && iInstance instanceof DeviceCollaborationManager) {
                return (DeviceCollaborationManager) iInstance;
            }
            // A remote or foreign binder is wrapped so that every call is marshalled through
            // transact. A new proxy is made on each call and nothing is cached.
            return new ManagerProxy(obj);
        }

        /**
         * Holds only the remote binder. The methods share no other state, so concurrent calls each
         * get their own pair of pooled parcels.
         */
        private static class ManagerProxy implements DeviceCollaborationManager {
            /**
             * The binder of the service process, set once by the constructor.
             */
            private IBinder remote;

            ManagerProxy(IBinder value) {
                remote = value;
            }

            /**
             * Sends the device under code 4 and returns the service's int result. Like every
             * method here, it blocks until the reply arrives because the transact flags are 0.
             */
            @Override
            public int checkDevice(CollaborationDevice device) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    // Writes 1 then the device's fields, or only 0 when device is null, so the
                    // service can tell a null device from a present one. The flags value 0 is
                    // passed to writeToParcel.
                    DeviceCollaborationCallback.ParcelHelper.writeNullableParcelableAlt(parcelRecieve, device, 0);
                    // The service side tells methods apart only by this code, so the code and the
                    // order of writes above must match what it reads.
                    this.remote.transact(4, parcelRecieve, parcelResponse, 0);
                    // If the service wrote an exception into the reply, readException rethrows it
                    // here, before the int is read. Without this step the exception header would
                    // be misread as the result.
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    // Both parcels go back to the pool even when transact throws RemoteException.
                    // A parcel must not be used after it is recycled.
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 6; the key is written before the callback, and the service reads them in that
             * order.
             */
            @Override
            public int registerCallback(String key, DeviceCollaborationCallback call)
                    throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    parcelRecieve.writeString(key);
                    // Sends the callback's binder, or a null binder when call is null. For a
                    // CallbackStub this is the stub itself, so the service can later invoke
                    // onDeviceFound and the other callback methods in this process through
                    // CallbackStub.onTransact.
                    parcelRecieve.writeStrongInterface(call);
                    this.remote.transact(6,
                            parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 5; sends a string, then an int, and returns the int reply.
             */
            @Override
            public int setConfig(String shareString, int shareType) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    parcelRecieve.writeString(shareString);
                    parcelRecieve.writeInt(shareType);
                    this.remote.transact(5, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Returns the remote binder rather than the proxy, so passing this proxy back into a
             * parcel sends the service its own binder.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Code 11; the write order is shareString, shareType, key, then the flag, and the
             * service must read them in the same order.
             */
            @Override
            public int connect(String shareString, int shareType, String key, boolean isShare)
                    throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    parcelRecieve.writeString(shareString);
                    parcelRecieve.writeInt(shareType);
                    parcelRecieve.writeString(key);
                    // Parcel has no boolean field here, so the flag travels as an int: true
                    // becomes 1 and false becomes 0.
                    parcelRecieve.writeInt(isShare ? 1 : 0);
                    this.remote.transact(11, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int ret = parcelResponse.readInt();
                    return ret;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 9; the device (with its presence flag) comes first and the key after it.
             */
            @Override
            public int startCollaboration(CollaborationDevice device, String key) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    DeviceCollaborationCallback.ParcelHelper.writeNullableParcelableAlt(parcelRecieve, device, 0);
                    parcelRecieve.writeString(key);
                    this.remote.transact(9,
                            parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 2; the request holds only the interface token and the reply holds one int.
             */
            @Override
            public int getStatus() throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    this.remote.transact(2, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 3; sends the device in the same flagged form as checkDevice.
             */
            @Override
            public int addDevice(CollaborationDevice device) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    DeviceCollaborationCallback.ParcelHelper.writeNullableParcelableAlt(parcelRecieve, device, 0);
                    this.remote.transact(3, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 10; same request layout as addDevice, under a different code.
             */
            @Override
            public int removeDevice(CollaborationDevice device) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    DeviceCollaborationCallback.ParcelHelper.writeNullableParcelableAlt(parcelRecieve, device, 0);
                    this.remote.transact(10, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 1; the request has no arguments beyond the token.
             */
            @Override
            public int getVersion() throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    this.remote.transact(1, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 12; the single int argument is written as is, with no range check on this side.
             */
            @Override
            public int setMode(int shareType) throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    parcelRecieve.writeInt(shareType);
                    this.remote.transact(12, parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    int repType = parcelResponse.readInt();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }

            /**
             * Code 13, and the only method here whose reply is read as a string instead of an int.
             */
            @Override
            public String getServiceName() throws RemoteException {
                Parcel parcelRecieve = Parcel.obtain();
                Parcel parcelResponse = Parcel.obtain();
                try {
                    parcelRecieve.writeInterfaceToken("com.huawei.pcassistant.IDeviceCollaborationManager");
                    this.remote.transact(13,
                            parcelRecieve, parcelResponse, 0);
                    parcelResponse.readException();
                    // The string can be null if the service wrote a null string.
                    String repType = parcelResponse.readString();
                    return repType;
                } finally {
                    parcelResponse.recycle();
                    parcelRecieve.recycle();
                }
            }
        }
    }
}
