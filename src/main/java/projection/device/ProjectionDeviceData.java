/*
 * Describes one projection device event: an event id, identity strings, and integer type and
 * capability fields. getDeviceKind maps type and capability bits to a single kind value, which
 * updateEventId and the static isX helpers build on, while getTypeName classifies from the same
 * fields with its own checks. toDeviceInfo copies the fields into a DeviceBean, and equals and
 * hashCode cover all eleven fields, so every setter changes equality.
 */
package projection.device;

import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.utils.WirelessProjectionUtils;
import com.huawei.utils.PcUtils;

import helper.outline.text.builder.StringBuilderHelper;

import java.util.Objects;

public class ProjectionDeviceData {
    private int capability;
    private int deviceSubtype;
    private int deviceType;
    private String devId;
    private String devAdr;
    private String devName;
    private int eventId;
    private int priority;
    private String subId;
    private String token;
    private int extraFlags;

    /**
     * deviceType, devId, subId, token and extraFlags keep their defaults, 0 or null, until set;
     * deviceSubtype is set to 0 here.
     */
    public ProjectionDeviceData(int eventId, String devName, String devAdr, int priority, int capability) {
        this.eventId = eventId;
        this.devName = devName;
        this.devAdr = devAdr;
        this.priority = priority;
        this.capability = capability;
        this.deviceSubtype = 0;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevAdr(String devAdr) {
        this.devAdr = devAdr;
    }

    /**
     * Rewrites eventId from the current type and capability, so call it after those setters. Kinds
     * 16 and 32 give 3100, any other kind 3003, and both values pass isConnectEvent. Example: type
     * 2 with capability 2048 is kind 16, so eventId becomes 3100.
     */
    public void updateEventId() {
        int deviceKind = getDeviceKind(this);
        this.eventId = (deviceKind == 16 || deviceKind == 32) ? 3100 : 3003;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

    public void setDeviceSubtype(int deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    /**
     * Returns a new bean on each call; the name goes through getDevName, so it is never null.
     */
    public DeviceBean toDeviceInfo() {
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDevName(getDevName());
        deviceBean.setDevAddress(this.devAdr);
        deviceBean.setDevPriority(this.priority);
        deviceBean.setDevType(this.deviceType);
        deviceBean.setDevCapability(this.capability);
        // The final address is devAdr unless isBlankString reports it blank, then devId, which is
        // passed on even when null.
        if (TipsJumpHelper.isBlankString(this.devAdr)) {
            deviceBean.setDevAddress(this.devId);
        } else {
            deviceBean.setDevAddress(this.devAdr);
        }
        deviceBean.setIsDlna(WirelessProjectionUtils.getInstance().isDlnaMode() ? 1 : 0);
        return deviceBean;
    }

    public int getCapability() {
        return this.capability;
    }

    public String getDevId() {
        return this.devId;
    }

    public String getDevAdr() {
        return this.devAdr;
    }

    /**
     * When isBlankString reports the stored name blank, returns "" instead of it.
     */
    public String getDevName() {
        return TipsJumpHelper.isBlankString(this.devName) ? "" : this.devName;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ProjectionDeviceData.class != obj.getClass() || !(obj instanceof ProjectionDeviceData)) {
            return false;
        }
        ProjectionDeviceData projectionDeviceData = (ProjectionDeviceData) obj;
        // Compares exact values of all eleven fields, using Objects.equals for the five strings so
        // two nulls match.
        return this.eventId == projectionDeviceData.eventId && this.priority == projectionDeviceData.priority && this.capability == projectionDeviceData.capability && this.deviceType == projectionDeviceData.deviceType && this.deviceSubtype == projectionDeviceData.deviceSubtype && this.extraFlags == projectionDeviceData.extraFlags && Objects.equals(this.devName, projectionDeviceData.devName) && Objects.equals(this.devAdr, projectionDeviceData.devAdr) && Objects.equals(this.subId, projectionDeviceData.subId) && Objects.equals(this.token, projectionDeviceData.token) && Objects.equals(this.devId, projectionDeviceData.devId);
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getTypeName() {
        int type = this.deviceType;
        // Checks run in order and the first match wins: type 7 with bit 16 or 32, or type 2 with
        // bit 2048, gives TV_DEV_CASTPLUS; then bit 1 gives Miracast, bit 64 WeLink, else DLNA.
        // Example: type 0 with capability 65 gives TV_DEV_MIRACAST here, because bit 1 is tested
        // before bit 64.
        return (type == 7 && (this.capability & 48) != 0) ? "TV_DEV_CASTPLUS" : (type == 2 && (this.capability & 2048) != 0) ? "TV_DEV_CASTPLUS" : (this.capability & 1) != 0 ? "TV_DEV_MIRACAST" : (this.capability & 64) == 64 ? "TV_DEV_WELINK" : "TV_DEV_DLNA";
    }

    public int getEventId() {
        return this.eventId;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, keeping the two consistent; changing
        // a field through a setter while the object is in a hash-based collection leaves it in the
        // wrong bucket.
        return Objects.hash(Integer.valueOf(this.eventId), this.devName, this.devAdr, Integer.valueOf(this.priority), Integer.valueOf(this.capability), Integer.valueOf(this.deviceType), Integer.valueOf(this.deviceSubtype), this.subId, this.token, this.devId, Integer.valueOf(this.extraFlags));
    }

    public String getSubId() {
        return this.subId;
    }

    public String getToken() {
        return this.token;
    }

    public int getExtraFlags() {
        return this.extraFlags;
    }

    public boolean isTypeThree() {
        return this.deviceType == 3;
    }

    public boolean hasExtendedCapability() {
        return (this.capability & 8192) != 0;
    }

    /**
     * Each of the three event tests matches exactly two ids; any other eventId fails all three.
     */
    public boolean isStreamStartEvent() {
        int eventId = this.eventId;
        return eventId == 3004 || eventId == 3101;
    }

    public boolean isConnectEvent() {
        int eventId = this.eventId;
        return eventId == 3003 || eventId == 3100;
    }

    public boolean isDisconnectEvent() {
        int eventId = this.eventId;
        return eventId == 10000 || eventId == 3106;
    }

    public boolean isTypeTwo() {
        return this.deviceType == 2;
    }

    // Bit flags: 2 = DLNA, 4 = Miracast, 8 = WeLink, 16 = Cast+, 32 = DvKit
    public static int getDeviceKind(ProjectionDeviceData projectionDeviceData) {
        // Bit 64 is tested first, so it yields 8 whatever the type or other bits.
        if ((projectionDeviceData.capability & 64) != 0) {
            return 8;
        }
        int type = projectionDeviceData.deviceType;
        int kind = 16;
        // Keeps 16 only when type 7 has bit 16 or 32 set, or type 2 has bit 2048 set; every other
        // case goes on to the next test.
        if ((type != 7 || (projectionDeviceData.capability & 48) == 0) && (type != 2 || (projectionDeviceData.capability & 2048) == 0)) {
            kind = 32;
            // Type 3 with bit 2048 keeps 32; every other case ends in 4 if bit 1 is set, else 2.
            // Example: type 3 with capability 2048 returns 32, and type 0 with capability 0
            // returns 2.
            if ((type != 3 || (projectionDeviceData.capability & 2048) == 0)) {
                if ((projectionDeviceData.capability & 1) != 0) {
                    kind = 4;
                } else {
                    kind = 2;
                }
            }
        }
        return kind;
    }

    /**
     * getDeviceKind returns exactly one of the single-bit values 2, 4, 8, 16 and 32, so for a
     * non-null object exactly one of isDvkit, isWelink, isCastPlus, isDlna and isMiracast is true;
     * null logs a warning and gives false.
     */
    public static boolean isDvkit(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData != null) {
            return (getDeviceKind(projectionDeviceData) & 32) != 0;
        }
        PcUtils.logWarning("ProjectionDeviceData", "isDvkitDevice deviceData is null, return");
        return false;
    }

    public static boolean isWelink(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData == null) {
            PcUtils.logWarning("ProjectionDeviceData", "isWelinkDevice deviceData is null, return");
            return false;
        }
        return (getDeviceKind(projectionDeviceData) & 8) != 0;
    }

    public static boolean isCastPlus(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData == null) {
            PcUtils.logWarning("ProjectionDeviceData", "isCastPlusDevice deviceData is null, return");
            return false;
        }
        return (getDeviceKind(projectionDeviceData) & 16) != 0;
    }

    public static boolean isDlna(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData == null) {
            PcUtils.logWarning("ProjectionDeviceData", "isDlnDevice deviceData is null, return");
            return false;
        }
        return (getDeviceKind(projectionDeviceData) & 2) != 0;
    }

    public static boolean isMiracast(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData == null) {
            PcUtils.logWarning("ProjectionDeviceData", "isMiracastDevice deviceData is null, return");
            return false;
        }
        return (getDeviceKind(projectionDeviceData) & 4) != 0;
    }

    /**
     * Looks only at deviceSubtype, which the constructor sets to 0, so this stays false until
     * setDeviceSubtype(131).
     */
    public static boolean isCar(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData != null) {
            return projectionDeviceData.deviceSubtype == 131;
        }
        PcUtils.logWarning("ProjectionDeviceData", "isCar deviceData is null");
        return false;
    }

    public static boolean isCastPlusStream(ProjectionDeviceData projectionDeviceData) {
        if (projectionDeviceData == null) {
            PcUtils.logWarning("ProjectionDeviceData", "isCastPlusStreamDevice deviceData is null, return");
            return false;
        }
        // Tests bit 32768 directly and ignores type and getDeviceKind, so it can be true alongside
        // any kind.
        return (projectionDeviceData.capability & 32768) == 32768;
    }

    @Override
    public String toString() {
        // Name, address and id are masked with Utils.maskString; subId, token and extraFlags are
        // left out.
        StringBuilder sb = StringBuilderHelper
                .newBuilder("ProjectionDeviceData{mEventId=")
                .append(this.eventId)
                .append(", mDevName='")
                .append(Utils.maskString(this.devName))
                .append('\'')
                .append(", mDevAdr='")
                .append(Utils.maskString(this.devAdr))
                .append('\'')
                .append(", mPriority=")
                .append(this.priority)
                .append(", mCapability=")
                .append(this.capability)
                .append(", mDeviceType=")
                .append(this.deviceType)
                .append(", mDeviceSubtype=")
                .append(this.deviceSubtype)
                .append('\'')
                .append(", mDevId='")
                .append(Utils.maskString(this.devId))
                .append('\'')
                .append('}');
        return sb.toString();
    }
}
