package com.huawei.screenperception.capability.supplier.contentsensor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.screenperception.scene.ActivityResolver;
import com.huawei.screenperception.scene.AutoCheckItem;
import com.huawei.screenperception.scene.AutoCheckList;
import com.huawei.screenperception.scene.GrabNodeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateImplTest {
    @Test
    public void copyNodeAnswersWithTheActivityViewTree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView title = new TextView(activity);
        title.setText("Episode 1");
        activity.setContentView(title);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle[] answer = new Bundle[1];
        int[] code = {-2};
        Bundle request = new Bundle();
        request.putString("observe", "observeActivity");
        request.putBinder("IGrabNodeReceiver", new GrabNodeReceiver.Stub() {
            @Override
            public void onGrabNode(int resultCode, Bundle bundle, int type) {
                code[0] = resultCode;
                answer[0] = bundle;
            }

            @Override
            public void onGrabCompleted() {
            }
        });

        new OperateImpl().copyNode(activity, request);

        assertEquals(0, code[0]);
        assertEquals(0, answer[0].getInt("cmdResult"));
        // The answer crosses processes on a device, so it is read back from a parcel.
        Parcel parcel = Parcel.obtain();
        answer[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        received.setClassLoader(ActivityResolver.class.getClassLoader());
        ActivityResolver resolver = received.getParcelable("activityResolver");
        assertTrue(resolver.getAllNodes().stream().anyMatch(node -> "Episode 1".equals(node.getText())
                && TextView.class.getName().equals(node.getClassName()) && node.getDepth() > 1));
    }

    @Test
    public void checkBoxesAreNumberedInPageOrderWithTheirCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        for (String label : new String[] {"Photos", "Videos", "Music"}) {
            CheckBox box = new CheckBox(activity);
            box.setText(label);
            page.addView(box);
        }
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityResolver resolver = new ActivityResolver();
        resolver.resolveView(activity, page);

        List<AutoCheckItem> items = resolver.getWidgets(null).stream()
                .filter(widget -> widget instanceof AutoCheckList)
                .map(widget -> ((AutoCheckList) widget).getItems()).findFirst().get();
        assertEquals(3, items.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(i + 1, items.get(i).getPosition());
            assertEquals(3, items.get(i).getTotal());
        }
    }
}
