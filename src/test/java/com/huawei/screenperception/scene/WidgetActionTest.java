package com.huawei.screenperception.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetActionTest {
    @Test
    public void switchOnQueuesItsCommand() throws InterruptedException {
        ViewNode node = new ViewNode();
        node.setRect(new Rect(10, 20, 110, 70));
        new SwitchWidget(node).switchOn("Wi-Fi");

        BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        CommandSender.getInstance().startTask(new IntegrateCallback() {
            @Override
            public void onPackageEntered(String packageName) {
                ends.add("entered " + packageName);
            }

            @Override
            public void onPackageExited(String packageName) {
                ends.add("exited " + packageName);
            }
        });
        String end = null;
        for (int i = 0; i < 50 && end == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            end = ends.poll(20, TimeUnit.MILLISECONDS);
        }
        // The queued switch command ran; with no target app named it cannot be carried out.
        assertEquals("exited fail", end);
    }
}
