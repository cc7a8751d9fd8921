package com.huawei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.qrb.action.QSurveyActivity;
import com.huawei.qrb.api.QRBContext;

import norviria.register.ReportRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Quick report: a gesture on a registered view shows the bubble, whose tap opens the survey.
 */
@RunWith(RobolectricTestRunner.class)
public class NorviRiaHelperTest {
    private Activity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // a beta user's device, as the gate reads it
        ShadowSystemProperties.override("ro.logsystem.usertype", "3");
        NorviRiaHelper.getInstance().clearQrbObject();
        // both singletons read the user type once per process: start them as a new process would
        for (Class<?> type : new Class<?>[] {NorviRiaHelper.class, ReportRegistry.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String bubbleText() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow bubble = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        return ((TextView) bubble.getContentView().findViewById(R.id.show_tips)).getText().toString();
    }

    @Test
    public void fiveClicksShowBubbleWhoseTapOpensSurvey() {
        int[] clicks = new int[1];
        Button button = new Button(activity);
        button.setOnClickListener(v -> clicks[0]++);
        activity.setContentView(button);
        NorviRiaHelper.getInstance().updateView(new QRBContext(button), 3);
        for (int i = 0; i < 5; i++) {
            button.performClick();
        }
        assertEquals(5, clicks[0]);
        assertEquals(activity.getString(R.string.tips_user_experience), bubbleText());

        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(QSurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(3, ((List<?>) survey.getSerializableExtra("data")).size());
    }

    @Test
    public void fourVerticalSlidesShowBubble() {
        View list = new View(activity);
        activity.setContentView(list);
        NorviRiaHelper.getInstance().updateView(new QRBContext(list), 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++, t += 100) {
            float to = i % 2 == 0 ? 20 : 400;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 420 - to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 210, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
        }
        assertEquals(activity.getString(R.string.tips_not_find_device), bubbleText());
    }

    @Test
    public void tenIdleSecondsShowBubble() {
        View loading = new View(activity);
        activity.setContentView(loading);
        NorviRiaHelper.getInstance().updateView(new QRBContext(loading), 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("g".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idleFor(Duration.ofSeconds(10));
            }
        }
        assertEquals(activity.getString(R.string.tips_connect_timeout), bubbleText());
    }
}
