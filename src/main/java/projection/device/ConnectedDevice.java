/*
 * Holds fields describing a connected device, filled through setters, and converts them to a
 * DeviceBean; toString shows only a masked name.
 */
package projection.device;

import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.utils.WirelessProjectionUtils;

import helper.outline.text.builder.StringBuilderHelper;

public class ConnectedDevice {
    private String deviceId;
    private String deviceName;
    private String address;
    private int priority;
    private int type;
    private int subtype;

    public void setConnectedTime(long connectedTime) {
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Builds a new DeviceBean on every call; a null name becomes an empty string, and the address
     * chosen below is never null either.
     */
    public DeviceBean toInfo() {
        DeviceBean deviceBean = new DeviceBean();
        String deviceName = this.deviceName;
        if (deviceName == null) {
            deviceName = "";
        }
        deviceBean.setDevName(deviceName);
        deviceBean.setDevType(this.type);
        deviceBean.setDevPriority(this.priority);
        deviceBean.setDevCapability(this.subtype);
        // The address wins unless isBlankString reports it blank, in which case the device id is
        // used instead. Example: address "" with id "A1" gives bean address "A1", and a null id
        // gives "".
        if (TipsJumpHelper.isBlankString(this.address)) {
            String deviceId = this.deviceId;
            deviceBean.setDevAddress(deviceId != null ? deviceId : "");
        } else {
            String address = this.address;
            deviceBean.setDevAddress(address != null ? address : "");
        }
        // The DLNA flag is read from the WirelessProjectionUtils singleton at call time, not
        // stored here: 1 when it reports DLNA mode, else 0.
        deviceBean.setIsDlna(WirelessProjectionUtils.getInstance().isDlnaMode() ? 1 : 0);
        return deviceBean;
    }

    @Override
    public String toString() {
        StringBuilder tmp = StringBuilderHelper.newBuilder("deviceName: ");
        // Only the name is printed, and only after Utils.maskString.
        tmp.append(Utils.maskString(deviceName));
        return tmp.toString();
    }
}
