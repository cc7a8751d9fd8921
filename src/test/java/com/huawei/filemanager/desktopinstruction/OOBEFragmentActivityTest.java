package com.huawei.filemanager.desktopinstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OOBEFragmentActivityTest {
    @Test
    public void startButtonWritesGuideStartedAndDisconnectEndsTheIntro() {
        int pcDisplay = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ShadowSystemProperties.override("hw.pc.casting.displayid", String.valueOf(pcDisplay));
        OOBEFragmentActivity activity = Robolectric.buildActivity(OOBEFragmentActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        TextView title = activity.findViewById(R.id.pager_content).findViewById(R.id.title);
        assertFalse(title.getText().toString().isEmpty());

        activity.findViewById(R.id.start_pc_mode_now).performClick();
        assertEquals(100, Settings.Secure.getInt(resolver, "guide-started", 0));
        assertEquals("com.huawei.systemui.mk.activity.ImitateActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Settings.Global.putInt(resolver, "is_display_device_connected", 1);
        resolver.notifyChange(Settings.Global.getUriFor("is_display_device_connected"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
