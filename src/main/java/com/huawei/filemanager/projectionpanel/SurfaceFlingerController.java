/*
 * Sends two raw binder transactions to the SurfaceFlinger binder obtained from
 * SurfaceFlingerBinder: one carries a boolean written as an int, the other an optional list of
 * layer names. Each call writes the composer interface token first, transacts synchronously and
 * recycles both parcels in finally. A missing binder yields false, and true means only that
 * transact returned without a RemoteException; the reply is never read.
 */
package com.huawei.filemanager.projectionpanel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.utils.PcUtils;

import java.util.List;

public class SurfaceFlingerController {
    private static final String TAG = "g0";

    /**
     * Passing null means the parcel holds only the interface token, with no layer list.
     */
    public static boolean enableDisplay() {
        return applyDisplayLayers(null);
    }

    /**
     * Rejects a null or empty list with false, so this entry point always writes a list; otherwise
     * it would send the same parcel as enableDisplay.
     */
    public static boolean enableDisplayLayers(List<String> layerNames) {
        if (layerNames == null || layerNames.isEmpty()) {
            PcUtils.logError(TAG, "empty list");
            return false;
        }
        return applyDisplayLayers(layerNames);
    }

    public static boolean switchDisplay(boolean press) {
        IBinder binder = SurfaceFlingerBinder.getSurfaceFlinger();
        if (binder == null) {
            PcUtils.logError(TAG, "can't get binder service");
            return false;
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        // true is written as 1 and false as 0.
        data.writeInt(press ? 1 : 0);
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call synchronous, so it blocks until the service replies.
            binder.transact(10069, data, reply, 0);
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "exception when transact for switch");
            return false;
        } finally {
            // Both parcels return to the pool on every path, success or RemoteException, and must
            // not be used afterwards.
            reply.recycle();
            data.recycle();
        }
        return true;
    }

    private static boolean applyDisplayLayers(List<String> layerNames) {
        IBinder binder = SurfaceFlingerBinder.getSurfaceFlinger();
        if (binder == null) {
            PcUtils.logError(TAG, "can't get binder service");
            return false;
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        // The list is written only when non-empty, so null and an empty list produce the same
        // token-only parcel.
        if (!(layerNames == null || layerNames.isEmpty())) {
            data.writeStringList(layerNames);
        }
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(10070, data, reply, 0);
            return true;
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "exception when transact for display");
            return false;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
