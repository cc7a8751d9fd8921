package com.huawei.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerApplicationTest {
    @Test
    public void startCreatesTheMainNotificationChannel() {
        assertSame(RuntimeEnvironment.getApplication(), FileManagerApplication.getAppContext());
        NotificationChannel channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("com.huawei.explorer_NOTIFICATION_MAIN_CHANNEL_ID");
        assertNotNull(channel);
        assertEquals("HwPCExplorer", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }
}
