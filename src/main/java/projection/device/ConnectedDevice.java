package projection.device;

import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.utils.WirelessProjectionUtils;

import helper.outline.text.builder.StringBuilderHelper;

/**
 * Mutable holder for a connected device, which toInfo converts into a DeviceBean.
 */
public class ConnectedDevice {
    private String deviceId;
    private String deviceName;
    private String address;
    private int priority;
    private int type;
    private int subtype;

    public void setConnectedTime(long j) {
    }

    public void setSubtype(int i) {
        this.subtype = i;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setDeviceName(String str) {
        this.deviceName = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public DeviceBean toInfo() {
        DeviceBean deviceBean = new DeviceBean();
        String str = this.deviceName;
        // A null name becomes an empty string in the bean.
        if (str == null) {
            str = "";
        }
        deviceBean.setDevName(str);
        deviceBean.setDevType(this.type);
        deviceBean.setDevPriority(this.priority);
        deviceBean.setDevCapability(this.subtype);
        // A blank address falls back to deviceId. On either path a null becomes an empty string,
        // so the bean never gets a null address.
        if (TipsJumpHelper.isBlankString(this.address)) {
            String str2 = this.deviceId;
            deviceBean.setDevAddress(str2 != null ? str2 : "");
        } else {
            String str3 = this.address;
            deviceBean.setDevAddress(str3 != null ? str3 : "");
        }
        // The DLNA flag reflects the global mode at the time of the call, not any field of this
        // object.
        deviceBean.setIsDlna(WirelessProjectionUtils.getInstance().isDlnaMode() ? 1 : 0);
        return deviceBean;
    }

    @Override
    public String toString() {
        // Only the masked name goes into the text. The id and address are left out.
        StringBuilder tmp = StringBuilderHelper.newBuilder("deviceName: ");
        tmp.append(Utils.maskString(deviceName));
        return tmp.toString();
    }
}
