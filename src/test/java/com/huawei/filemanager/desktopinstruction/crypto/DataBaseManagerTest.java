package com.huawei.filemanager.desktopinstruction.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.huawei.utils.DeviceDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import projection.device.ProjectionDeviceData;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:09";

    @Test
    public void lastConnectedDeviceIsStoredEncryptedAndReadBack() {
        MemoryKeyStore.install();
        ConnectionDbHelper helper = ReflectionHelpers.getField(DataBaseManager.getInstance(), "dbHelper");
        ProjectionDeviceData device = new ProjectionDeviceData(3100, "Study TV", ADDRESS, 9, 48);
        device.setDeviceType(7);

        DeviceDataUtils.addOrUpdateConnectionRecord(device.toDeviceInfo(), 1);
        DeviceBean last = DeviceDataUtils.getDeviceRecord().get();
        assertEquals(ADDRESS, last.getDevAddress());
        assertEquals("Study TV", last.getDevName());
        assertEquals(7, last.getDevType());
        assertEquals(1, last.getConnectStatus());

        // A later record of the same device updates its row (found by decrypting) instead of
        // adding one, and the stored address is cipher text.
        DeviceDataUtils.addOrUpdateConnectionRecord(device.toDeviceInfo(), 0);
        assertEquals(0, DeviceDataUtils.getDeviceRecord().get().getConnectStatus());
        try (Cursor cursor = helper.getReadableDatabase().query("ConnectionRecord",
                new String[] {"devAddress"}, null, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertFalse(cursor.getString(0).contains("AA:BB"));
        }
    }
}
