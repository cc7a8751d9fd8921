package com.huawei.qrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.desktop.explorer.R;
import com.huawei.qrb.data.FaultInfo;
import com.huawei.qrb.data.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The survey enables Next once every question is answered and hands the answers on.
 */
@RunWith(RobolectricTestRunner.class)
public class QSurveyActivityTest {
    @Test
    public void nextSendsAnswersOnceAllAreGiven() {
        ArrayList<PopupDialogItem> items = new ArrayList<>();
        for (int question : new int[] {R.string.question_network_status, R.string.question_repeat_failed}) {
            items.add(new PopupDialogItem(question,
                    Arrays.asList(new Option(R.string.answer_yes, ""), new Option(R.string.answer_no, ""))));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QSurveyActivity.class)
                .putExtra("data", items)
                .putExtra("faultInfo", new FaultInfo("9001_1008#fault_product_34", "Connection failed"))
                .putExtra("packageName", "com.huawei.desktop.explorer");
        QSurveyActivity activity = Robolectric.buildActivity(QSurveyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Report a problem", activity.getActionBar().getTitle().toString());
        ViewGroup list = activity.findViewById(R.id.question_list);
        View next = activity.findViewById(R.id.next_step);

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        assertFalse(next.isEnabled());
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        assertTrue(next.isEnabled());

        next.performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.betaclub", report.getComponent().getPackageName());
        String n = System.lineSeparator();
        assertEquals("Connection failed" + n + "1." + activity.getString(R.string.question_network_status) + " -Yes" + n
                + "2." + activity.getString(R.string.question_repeat_failed) + " -No" + n,
                report.getStringExtra("userOptionInfo"));
        assertTrue(activity.isFinishing());
    }
}
