/*
 * Gson adapter that turns a ProjectionDeviceInfo into a short JSON object for display or logging.
 * It writes only the local id, a masked device name and an address with its last segment hidden.
 * Null or empty name and address become empty strings.
 */
package com.huawei.projection.manager.bean.adapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.huawei.projection.manager.bean.ProjectionDeviceInfo;

import java.io.IOException;

public class ProjectionDeviceInfoAdapter extends TypeAdapter {

    @Override
    public void write(JsonWriter out, Object obj) throws IOException {
        final ProjectionDeviceInfo projectionDeviceInfo = (ProjectionDeviceInfo) obj;
        out.beginObject();
        out.name("id").value(projectionDeviceInfo.getLocalId());
        out.name("deviceName").value(getDeviceName(projectionDeviceInfo));
        out.name("deviceAddress").value(getDeviceAddress(projectionDeviceInfo));
        out.endObject();
    }

    private String getDeviceName(ProjectionDeviceInfo projectionDeviceInfo) {
        String deviceName = projectionDeviceInfo.getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }
        // Keeps a middle slice about a third of the name long. For "abcdef", length = (6+2)/3 = 2,
        // so substring(1, 3) gives "***bc***". For a one-character name "a", length = 1, so the
        // whole character is kept: "***a***". Non-empty names always give length of at least 1, so
        // the check below always passes.
        int length = (deviceName.length() + 2) / 3;
        if (length != 0) {
            deviceName = "***" + deviceName.substring(length - 1, (length * 2) - 1) + "***";
        }
        return deviceName;
    }

    private String getDeviceAddress(ProjectionDeviceInfo projectionDeviceInfo) {
        String deviceAddress = projectionDeviceInfo.getDeviceAddress();
        if (TextUtils.isEmpty(deviceAddress)) {
            return "";
        }
        if (deviceAddress.contains(".")) {
            return deviceAddress.substring(0, deviceAddress.lastIndexOf("."))+ "***";
        }
        if (deviceAddress.contains(":")) {
            return deviceAddress.substring(0, deviceAddress.lastIndexOf(":"))+ "***";
        }
        return "<invalid>";
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        return null;
    }
}
