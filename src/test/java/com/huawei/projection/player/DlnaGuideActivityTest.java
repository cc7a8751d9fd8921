package com.huawei.projection.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.capture.ShadowTaskManager;

import com.huawei.desktop.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DlnaGuideActivityTest {
    @Test
    public void listsInstalledMediaAppsAndLaunchesTheTappedOne() throws Exception {
        ShadowTaskManager.install("com.android.gallery3d", "Gallery");
        ShadowTaskManager.install("com.huawei.himovie", "Video");
        DlnaGuideActivity activity = Robolectric.buildActivity(DlnaGuideActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.dlna_app_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.app_list_item_name);
        assertEquals("Video", second.getText().toString());

        list.performItemClick(null, 1, 1);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.himovie", launched.getComponent().getPackageName());
        // the media apps it serves start it from outside
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
    }
}
