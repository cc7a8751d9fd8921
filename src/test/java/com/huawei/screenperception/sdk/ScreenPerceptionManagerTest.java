package com.huawei.screenperception.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenPerceptionManagerTest {
    /**
     * One iQiyi rule (main key 40200, sub key 301, type 4): a node at any depth whose text is
     * "播放" gives its bounds.
     */
    private static final String RULES = "[{\"id\":1,\"category\":40200,\"type\":4,\"priority\":1,\"flag\":301,"
            + "\"moduleTag\":[],\"orders\":[],\"features\":[{\"featureId\":1,\"isStruct\":true,\"featureFlag\":4,"
            + "\"relevance\":[[[0,30,0,0]],[],[]],\"tag\":[\"00\",\"播放\"],\"trait\":[[0,2,2,2,1],[0,8,0,0,0]]}]}]";

    private static final ComponentName QIYI = new ComponentName("com.qiyi.video", "org.qiyi.android.video.MainActivity");

    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    private final IPerceptionListener listener = (code, rect) -> results.add(new Object[] {code, rect});

    @Test
    public void recognizeAnswersWithTheRectTheRulesFind() throws InterruptedException {
        System.setProperty("screenperception.rules", RULES);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        TextView play = new TextView(activity);
        play.setText("播放");
        page.addView(play, new FrameLayout.LayoutParams(120, 60, Gravity.CENTER));
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        play.getLocationOnScreen(at);

        ScreenPerceptionManager.getInstance().startRecognize(activity, 0, QIYI, listener);
        Object[] result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            result = results.poll(20, TimeUnit.MILLISECONDS);
        }
        ScreenPerceptionManager.getInstance().release();
        assertNotNull(result);
        assertEquals(0, result[0]);
        assertEquals(new Rect(at[0], at[1], at[0] + 120, at[1] + 60), result[1]);
    }

    @Test
    public void eachGateAnswersWithItsCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenPerceptionManager manager = ScreenPerceptionManager.getInstance();
        manager.startRecognize(null, 0, QIYI, listener);
        manager.startRecognize(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        }, 0, QIYI, listener);
        manager.startRecognize(activity, 0, new ComponentName("com.example.game", "Main"), listener);
        for (int code : new int[] {3, 4, 5}) {
            Object[] result = results.poll();
            assertEquals(code, result[0]);
            assertNull(result[1]);
        }
        manager.release();
    }
}
