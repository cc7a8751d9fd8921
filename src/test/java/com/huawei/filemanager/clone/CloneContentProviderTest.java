package com.huawei.filemanager.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloneContentProviderTest {
    private static final Uri BASE = Uri.parse("content://com.huawei.desktop.explorer.CloneContentProvider");

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(CloneContentProvider.class).create();
        resolver = app.getContentResolver();
    }

    @Test
    public void backupQueryNeedsTheReadPermission() {
        try {
            resolver.call(BASE, "backup_query", "backup", null);
            fail("a caller without the read permission must be refused");
        } catch (SecurityException expected) {
            // refused as the code says
        }
        shadowOf(app).grantPermissions("com.huawei.desktop.explorer.READ_BACKUP_PROVIDER");
        Bundle backup = resolver.call(BASE, "backup_query", "backup", null);
        assertEquals(1000, backup.getInt("version"));
        assertEquals(Arrays.asList(BASE + "/shared_prefs"), backup.getStringArrayList("openfile_uri_list"));
        Bundle restore = resolver.call(BASE, "backup_query", "restore", null);
        assertEquals(1000, restore.getInt("version"));
        assertNull(restore.getStringArrayList("openfile_uri_list"));
        assertNull(resolver.call(BASE, "backup_query", "other", null));
    }

    @Test
    public void recoverStartPermitsOnlyKnownVersions() {
        shadowOf(app).grantPermissions("com.huawei.desktop.explorer.READ_BACKUP_PROVIDER");
        Bundle newer = new Bundle();
        newer.putInt("version", 1001);
        assertFalse(resolver.call(BASE, "backup_recover_start", null, newer).getBoolean("permit"));
        Bundle same = new Bundle();
        same.putInt("version", 1000);
        Bundle answer = resolver.call(BASE, "backup_recover_start", null, same);
        assertTrue(answer.getBoolean("permit"));
        assertNotNull(answer.getStringArrayList("openfile_uri_list"));
        assertEquals("1000", resolver.call(BASE, "backup_start", "restore", null).getString("version"));
    }

    @Test
    public void openFileServesTheOobeFileForReadingOnly() throws Exception {
        File prefs = new File(app.getDataDir(), "shared_prefs");
        prefs.mkdirs();
        try (FileWriter writer = new FileWriter(new File(prefs, "com.huawei.filemanager.desktopinstruction.OOBEFragmentActivity.xml"))) {
            writer.write("<map/>");
        }
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(Uri.withAppendedPath(BASE, "oobe"), "r")) {
            assertEquals(6, fd.getStatSize());
        }
        assertNull(new CloneContentProvider().openFile(Uri.withAppendedPath(BASE, "oobe"), "rw"));
        assertNull(new CloneContentProvider().openFile(Uri.withAppendedPath(BASE, "unknown"), "r"));
    }
}
