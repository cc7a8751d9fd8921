package com.huawei.screenperception.capability.supplier.contentsensor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.huawei.screenperception.scene.ActivityResolver;
import com.huawei.screenperception.scene.GrabNodeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
