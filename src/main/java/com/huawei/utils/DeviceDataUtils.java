package com.huawei.utils;

import android.content.Context;

import projection.device.ProjectionDeviceData;

import com.huawei.filemanager.desktopinstruction.crypto.DataBaseManager;
import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device data processing tool class
 */
public class DeviceDataUtils {
    /**
     * Event initial state
     */
    public static final int INITIAL_STATE = 0;

    private static final String TAG = "DeviceDataUtils";

    /**
     * Add a device to the device list. The device with the highest priority is placed at the top.
     *
     * @param projectionDeviceDataList project device data.
     * @param projectionDeviceData The device data.
     * @param context android context.
     * @return Whether the device list was changed.
     */
    public static boolean addDevice(CopyOnWriteArrayList<ProjectionDeviceData> projectionDeviceDataList,
        ProjectionDeviceData projectionDeviceData, Context context) {
        // Null list, device or context leaves the list unchanged and reports no change.
        if ((projectionDeviceData == null || projectionDeviceDataList == null || context == null)) {
            PcUtils.logWarning(TAG, "The input parameter is empty. The data source is returned from the "
                    + "original path.");
            return false;
        }
        // An entry equal to the incoming device leaves the list unchanged and returns false; only
        // an exact match counts, and a different object at the same address is merged below.
        if (projectionDeviceDataList.size() > 0 && projectionDeviceDataList.contains(projectionDeviceData)) {
            PcUtils.logWarning(TAG, "The device is completely duplicated.");
            return false;
        }
        PcUtils.logInfo(TAG, "Add device to list :" + Utils.maskString(projectionDeviceData.getDevId()));
        // The last connected record is read before the priority is set, so a device at that
        // record's address gets priority 1.
        Optional<DeviceBean> deviceInfo = getDeviceRecord();
        String unConnectAddress = "";
        if (deviceInfo.isPresent()) {
            unConnectAddress = deviceInfo.get().getDevAddress();
        }
        // With false, a new device gets a search-list priority: 9 for Cast+, 11 for Miracast, 8
        // for DV, or 1 if its address matches the last connected one.
        setDevicePriority(projectionDeviceData, false, unConnectAddress);
        try {
            // When an entry with the same address exists it is merged in place, and the incoming
            // object is never added; it is appended only when no address matches.
            if (projectionDeviceDataList.size() > 0 && updateExistingDevice(deviceInfo.orElse(null),
                projectionDeviceData, projectionDeviceDataList)) {
                return true;
            }
            projectionDeviceDataList.add(projectionDeviceData);
            // The list is re-sorted after every insertion so its order is kept for readers.
            projectionDeviceDataList.sort(LocaleNameComparator.INSTANCE);
            return true;
        } catch (IndexOutOfBoundsException e) {
            PcUtils.logError(TAG, "addItemToList IndexOutOfBoundsException");
            return false;
        }
    }

    /**
     * Update device name and device capability
     *
     * @param deviceBean device storage information
     * @param projectionData device information to be updated
     * @param projectionDeviceDataList device list
     * @return after the update device is true
     */
    private static boolean updateExistingDevice(DeviceBean deviceBean, ProjectionDeviceData projectionData,
        CopyOnWriteArrayList<ProjectionDeviceData> projectionDeviceDataList) {
        if (projectionDeviceDataList.isEmpty()) {
            return false;
        }
        // Only the first entry with the same address is updated; the method returns right after
        // it.
        for (ProjectionDeviceData loopProjectionData : projectionDeviceDataList) {
            if (!PcUtils.isSameValue(loopProjectionData.getDevAdr(), projectionData.getDevAdr())) {
                continue;
            }
            String preAddress = "";
            int preDeviceType = -1;
            int isPreDlna = 0;
            if (deviceBean != null) {
                preAddress = deviceBean.getDevAddress();
                preDeviceType = deviceBean.getDevType();
                isPreDlna = deviceBean.getIsDlna();
            }

            // Whether the address matches the last connected device.
            boolean isAddressSame = PcUtils.isSameValue(projectionData.getDevAdr(), preAddress);
            // The last connected device was a non-DLNA device of type 2
            boolean isDlnaDevice = isPreDlna == 0 && preDeviceType == 2;
            // The event id is always taken from the incoming device, whatever branch follows.
            loopProjectionData.setEventId(projectionData.getEventId());
            // neither device is a DV device
            if (!projectionData.isTypeThree() && !loopProjectionData.isTypeThree()) {
                if (projectionData.isTypeTwo()) {
                    // Capabilities are OR-merged, so bits are only ever added, e.g. 0b01 | 0b10 =
                    // 0b11.
                    int newCapability = loopProjectionData.getCapability() | projectionData.getCapability();
                    PcUtils.logInfo(TAG, "updateDeviceInfo, newCapability = " + newCapability);
                    loopProjectionData.setCapability(newCapability);
                    // The name is replaced only when a Miracast entry meets a Cast+ discovery of
                    // the same address.
                    if (ProjectionDeviceData.isMiracast(loopProjectionData)
                        && ProjectionDeviceData.isCastPlus(projectionData)) {
                        loopProjectionData.setDevName(projectionData.getDevName());
                    }
                } else {
                    PcUtils.logInfo(TAG, "This device is exactly the same.");
                }
            } else {
                if (projectionData.isTypeThree()) {
                    loopProjectionData.setDevName(projectionData.getDevName());
                }
                // A DV-related match becomes type 2 only when it is the last connected device and
                // that record was a non-DLNA type 2; otherwise it becomes type 3 with merged
                // capabilities.
                if (isAddressSame && isDlnaDevice) {
                    loopProjectionData.setDeviceType(2);
                    PcUtils.logDebug(TAG, "cast device connected");
                } else {
                    int updateCapability = loopProjectionData.getCapability() | projectionData.getCapability();
                    loopProjectionData.setCapability(updateCapability);
                    loopProjectionData.setDeviceType(3);
                    PcUtils.logDebug(TAG, "dv device found updateDeviceInfo");
                }
                String devIdLoop = loopProjectionData.getDevId();
                String devIdCommon = projectionData.getDevId();
                // An existing id is never overwritten; it is only filled in when the listed entry
                // has none.
                if (devIdLoop == null && devIdCommon != null) {
                    loopProjectionData.setDevId(devIdCommon);
                }
            }
            // Reset the priority according to the status of the original device list.
            setDevicePriority(loopProjectionData, true, preAddress);

            // sort
            projectionDeviceDataList.sort(LocaleNameComparator.INSTANCE);
            return true;
        }
        return false;
    }

    /**
     * Get device record
     *
     * @return device record object
     */
    public static Optional<DeviceBean> getDeviceRecord() {
        return DataBaseManager.getInstance().getLastConnectDevice();
    }

    /**
     * Removes a device from the device list.
     *
     * @param projectionDeviceDataList project device data.
     * @param projectionDeviceData The device data.
     * @return Whether the device list was changed.
     */
    public static boolean removeDevice(CopyOnWriteArrayList<ProjectionDeviceData> projectionDeviceDataList,
        ProjectionDeviceData projectionDeviceData) {
        if ((projectionDeviceData == null || projectionDeviceDataList == null)) {
            PcUtils.logWarning(TAG, "The input parameter is empty. The data source is returned from the "
                    + "original path.");
            return false;
        }
        PcUtils.logInfo(TAG, "Remove item from device list.");
        try {
            // The size is read once; if the list shrinks meanwhile, get(index) may throw and the
            // catch below reports no change.
            int projectionSize = projectionDeviceDataList.size();
            if (projectionSize == 0) {
                return false;
            }
            for (int index = 0; index < projectionSize; index++) {
                ProjectionDeviceData item = projectionDeviceDataList.get(index);
                // Both address and device type must match, and only the first such entry is
                // removed.
                if (PcUtils.isSameValue(item.getDevAdr(), projectionDeviceData.getDevAdr())
                    && item.getDeviceType() == projectionDeviceData.getDeviceType()) {
                    PcUtils.logInfo(TAG, "Remove item to device list = " + item.toString());
                    projectionDeviceDataList.remove(index);
                    return true;
                }
            }
            return false;
        } catch (IndexOutOfBoundsException e) {
            PcUtils.logError(TAG, "removeItemFromList IndexOutOfBoundsException");
            return false;
        }
    }

    /**
     * Sets the priority of the device data.
     *
     * @param projectionDeviceData device data.
     * @param isLastConnectDevice whether the device comes from the existing list.
     * @param lastAddress last address.
     */
    private static void setDevicePriority(ProjectionDeviceData projectionDeviceData, boolean isLastConnectDevice,
        String lastAddress) {
        // Lower numbers rank higher: entries already listed (5, 7, 2) rank above fresh search
        // results (9, 11, 8) of the same kind.
        if (ProjectionDeviceData.isCastPlus(projectionDeviceData)) {
            if (isLastConnectDevice) {
                // Cast+ already in the list
                projectionDeviceData.setPriority(5);
            } else {
                // Cast+ search list
                projectionDeviceData.setPriority(9);
            }
        } else if (ProjectionDeviceData.isMiracast(projectionDeviceData)) {
            if (isLastConnectDevice) {
                // miracast already in the list
                projectionDeviceData.setPriority(7);
            } else {
                // miracast search list
                projectionDeviceData.setPriority(11);
            }
        } else if (ProjectionDeviceData.isDvkit(projectionDeviceData)) {
            if (isLastConnectDevice) {
                // DV already in the list
                projectionDeviceData.setPriority(2);
            } else {
                // DV search list
                projectionDeviceData.setPriority(8);
            }
        } else {
            // Other kinds keep whatever priority they already had.
            PcUtils.logInfo(TAG, "setDevicePriority else branch");
        }

        // The last connected device gets the highest priority, 1.
        if (PcUtils.isSameValue(projectionDeviceData.getDevAdr(), lastAddress)) {
            projectionDeviceData.setPriority(1);
        }
    }

    /**
     * Update the information about a connected device.
     *
     * @param projectionDeviceDataList Device data list.
     * @param projectionDeviceData The current connection object.
     * @param context android context.
     * @return Whether the device list was updated.
     */
    public static boolean updateItemConnection(CopyOnWriteArrayList<ProjectionDeviceData> projectionDeviceDataList,
        ProjectionDeviceData projectionDeviceData, Context context) {
        if (projectionDeviceData == null || projectionDeviceDataList == null || context == null) {
            PcUtils.logInfo(TAG, "fail to updateItemConnection: data == null.");
            return false;
        }
        try {
            boolean findData = false;
            if (projectionDeviceDataList.size() > 0 && !projectionDeviceDataList.isEmpty()) {
                for (ProjectionDeviceData projectionData : projectionDeviceDataList) {
                    if (PcUtils.isSameValue(projectionData.getDevAdr(), projectionDeviceData.getDevAdr())) {
                        projectionData.setEventId(projectionDeviceData.getEventId());
                        // Event id and priority are copied onto the first listed entry with the
                        // same address.
                        projectionData.setPriority(projectionDeviceData.getPriority());
                        findData = true;
                        break;
                    }
                }
            }

            // Not in the list and not a Cast+ device
            if (!findData && !ProjectionDeviceData.isCastPlus(projectionDeviceData)) {
                return false;
            }

            // After successful connection.
            if (projectionDeviceData.isConnectEvent()) {
                // After a connection the list is replaced by the passed object alone, not the
                // listed entry; the record is saved with status 1.
                PcUtils.logInfo(TAG, "connected data:" + projectionDeviceData + " remove other data");
                // the connected device gets the highest priority
                projectionDeviceData.setPriority(1);
                // Save to local
                addOrUpdateConnectionRecord(projectionDeviceData.toDeviceInfo(), 1);

                projectionDeviceDataList.clear();
                projectionDeviceDataList.add(projectionDeviceData);
            } else {
                // not connected, nothing else to do
                PcUtils.logInfo(TAG, "updateItemConnection Useless branch");
            }
            // Reached also when not connected, so true is returned after only the copied event id
            // and priority changed.
            projectionDeviceDataList.sort(LocaleNameComparator.INSTANCE);
            return true;
        } catch (IndexOutOfBoundsException e) {
            PcUtils.logInfo(TAG, "removeItemFromList IndexOutOfBoundsException");
            return false;
        }
    }

    /**
     * Save device information
     *
     * @param deviceBean device information
     * @param status status of the current device
     */
    public static void addOrUpdateConnectionRecord(DeviceBean deviceBean, int status) {
        if (deviceBean == null) {
            PcUtils.logWarning(TAG, "addOrUpdateConnectionRcd param is null,return");
            return;
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the time uses the
        // default time zone.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String connectTime = formatDate.format(new Date(System.currentTimeMillis()));
        // Time and status are written onto the caller's bean before it is saved.
        deviceBean.setConnectTime(connectTime);
        deviceBean.setConnectStatus(status);
        PcUtils.logInfo(TAG, "deviceBean = " + deviceBean);
        DataBaseManager.getInstance().addOrUpdateRecord(deviceBean);
    }
}
