package com.huawei.filemanager.desktopinstruction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.viewpager.widget.ViewPager;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PCHelpInformationActivityTest {
    @Before
    public void setUp() {
        // a device with wired and optimized wireless PC mode
        ShadowSystemProperties.override("ro.config.hw_emui_dp_pc_mode", "true");
        ShadowSystemProperties.override("ro.config.hw_emui_wfd_pc_mode", "true");
        ShadowSystemProperties.override("ro.config.hw_wfd_optimize", "true");
    }

    @Test
    public void carouselMovesBothPagersAndGoesOnAfterResume() throws Exception {
        ActivityController<PCHelpInformationActivity> controller =
                Robolectric.buildActivity(PCHelpInformationActivity.class).setup();
        PCHelpInformationActivity activity = controller.get();
        ViewPager images = activity.findViewById(R.id.pager_illustration);
        ViewPager texts = activity.findViewById(R.id.pager_content);
        waitForCarousel(activity, images, 1);
        assertEquals(1, images.getCurrentItem());
        assertEquals(1, texts.getCurrentItem());
        assertEquals(R.drawable.bottom_dop_selected, selectedDotResource(activity, 1));
        controller.pause().resume();
        waitForCarousel(activity, images, 0);
        assertEquals(0, images.getCurrentItem());
        assertEquals(0, texts.getCurrentItem());
    }

    @Test
    public void eachConnectWayOpensItsGuide() {
        PCHelpInformationActivity activity = Robolectric.buildActivity(PCHelpInformationActivity.class).setup().get();
        assertEquals("Help", ((Toolbar) activity.findViewById(R.id.hwtoolbar)).getTitle().toString());
        ListView ways = activity.findViewById(R.id.connect_way_list_view);
        assertEquals("Wireless connection", ((TextView) ways.getChildAt(0)).getText().toString());
        ways.getChildAt(0).performClick();
        assertEquals(PCHelpHowToConnectWirelessActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        ways.getChildAt(1).performClick();
        Intent wired = nextStarted(activity);
        assertEquals(PCHelpHowToConnectWireActivity.class.getName(), wired.getComponent().getClassName());
        // in the China region the wireless way opens the tips app instead
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        ways.getChildAt(0).performClick();
        assertEquals("com.huawei.tips.JUMP_TO_TIPS", nextStarted(activity).getAction());

        Activity wireGuide = Robolectric.buildActivity(PCHelpHowToConnectWireActivity.class, wired).setup().get();
        assertEquals("Step 1", ((TextView) wireGuide.findViewById(R.id.wired_step_1)).getText().toString());
        assertEquals("Wired connection", ((Toolbar) wireGuide.findViewById(R.id.hwtoolbar)).getTitle().toString());
    }

    private static void waitForCarousel(Activity activity, ViewPager pager, int page) throws InterruptedException {
        // the carousel timer fires after 3 s; then frames are drawn while the pagers scroll
        Start.waitFor(() -> pager.getCurrentItem() == page);
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    private static int selectedDotResource(Activity activity, int index) {
        LinearLayout dots = activity.findViewById(R.id.bottom_dop);
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
