package com.huawei.filemanager.desktopinstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.VideoView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.desktopinstruction.views.PcVideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PCHelpHowToConnectWirelessActivityTest {
    @Test
    public void startingOneVideoPausesTheOther() throws InterruptedException {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PCHelpHowToConnectWirelessActivity activity =
                Robolectric.buildActivity(PCHelpHowToConnectWirelessActivity.class).setup().get();
        assertEquals("Step 1", ((TextView) activity.findViewById(R.id.wireless_step_1)).getText().toString());
        assertEquals("Wireless connection", ((Toolbar) activity.findViewById(R.id.hwtoolbar)).getTitle().toString());
        PcVideoBaseView guide = activity.findViewById(R.id.video_view);
        PcVideoBaseView matebook = activity.findViewById(R.id.video_view_matebook);

        // playback commands run on each video's own thread
        matebook.findViewById(R.id.pc_video_button).performClick();
        Start.idleAll(0);
        assertTrue(((VideoView) matebook.findViewById(R.id.pc_video)).isPlaying());
        guide.findViewById(R.id.pc_video_button).performClick();
        Start.idleAll(0);
        assertTrue(((VideoView) guide.findViewById(R.id.pc_video)).isPlaying());
        assertFalse(((VideoView) matebook.findViewById(R.id.pc_video)).isPlaying());
    }
}
