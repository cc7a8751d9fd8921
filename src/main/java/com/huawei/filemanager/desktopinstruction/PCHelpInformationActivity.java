/*
 * Shows the PC help screen, made of three parts: a layout picked from fold state, font scale,
 * device type and orientation; a list of connection methods built from the wireless and wired PC
 * capabilities; and an auto-scrolling help pager whose page changes update a row of dot
 * indicators. The Timer that drives the scroll exists only while the activity is active. onCreate
 * and onResume create and bind one, and onPause and onDestroy cancel and drop it. Intent extras
 * can override the start and end padding of the custom view.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.adapters.ConnectWayAdapter;
import com.huawei.filemanager.desktopinstruction.base.PCSettingsBaseActivity;
import com.huawei.filemanager.desktopinstruction.views.HelpNavigationViewPager;
import com.huawei.filemanager.desktopinstruction.views.PcEasyListView;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * help information activity.
 *
 */
public class PCHelpInformationActivity extends PCSettingsBaseActivity {
    /**
     * Created in onCreate and set to null in onDestroy; onResume checks it before rebinding.
     */
    private HelpNavigationViewPager helpController;

    private LinearLayout bottomDots;

    /**
     * Parallel to connectWayActivities: the name at index i goes with the activity class at index
     * i. ConnectWayAdapter holds both lists.
     */
    private ArrayList<String> connectWayNames = new ArrayList<>();

    private ArrayList<Class> connectWayActivities = new ArrayList<>();

    private PcEasyListView connectWayListView;

    private ConnectWayAdapter connectWayAdapter;

    private Timer timer;

    private LinearLayout customView;

    /**
     * Id of the view passed to bindAutoScroll, kept so onResume can rebind the same view.
     */
    private int layoutId;

    /**
     * Returns true only when none of these hold: a foldable device in fold display mode 1,
     * multi-window mode, split mode on a large screen, or an orientation other than landscape.
     * Example: a plain phone in landscape, not split, gives true, and the same phone in portrait
     * gives false.
     */
    private boolean isLandscapeLayout() {
        boolean isFoldLand = Utils.isFoldableDevice()
            && (Utils.getFoldDisplayMode() == 1);
        boolean isLandImmersive = isFoldLand || isInMultiWindowMode()
            || (PcHelpUtils.isLargeScreen(this) && new IHwActivitySplitterImplEx(this, false).isSplitMode())
            || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return !isLandImmersive;
    }

    @Override
    public void updateContentPadding() {
        PcUtils.logInfo("PCHelpInformationActivity", "resetLayoutPadding.");
    }

    /**
     * Marks the dot at position as selected and all others as normal. A position at or past the
     * child count changes nothing. A non-ImageView child stops the loop and leaves the later dots
     * as they were.
     */
    public void updateBottomDots(int position) {
        int childCount = bottomDots.getChildCount();
        if (position < childCount) {
            for (int i = 0; i < childCount; i++) {
                if (!(bottomDots.getChildAt(i) instanceof ImageView)) {
                    PcUtils.logError("PCHelpInformationActivity", "instanceOf ImageView failed");
                    return;
                }
                ImageView dot = (ImageView) bottomDots.getChildAt(i);
                if (i == position) {
                    dot.setImageResource(R.drawable.bottom_dop_selected);
                } else {
                    dot.setImageResource(R.drawable.bottom_dop_normal);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first matching case wins. The landscape layout beats huge font, which beats the
        // tablet-landscape and folded-landscape pad layouts.
        if (isLandscapeLayout()) {
            setContentView(R.layout.fragment_pc_help_information_land);
        } else if (Utils.isHugeFontScale(getApplicationContext())) {
            setContentView(R.layout.fragment_pc_help_information_big_font);
        } else if (Utils.isTablet() && getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.fragment_pc_help_information_land_pad);
        } else if (Utils.isFoldedScreen() && Utils.isPhoneLandscape(this)) {
            PcUtils.logInfo("PCHelpInformationActivity", "The current phone is a fold screen full and land.");
            setContentView(R.layout.fragment_pc_help_information_land_pad);
        } else {
            setContentView(R.layout.fragment_pc_help_information);
        }
        // With both capabilities there are two entries, wireless first. With one capability there
        // is a single entry. With neither, the list stays empty and a warning is logged.
        if (Utils.isWfdPcOptimized() && Utils.isDpPcModeEnabled()) {
            connectWayNames.add(getResources().getString(R.string.wireless_connection));
            connectWayActivities.add(PCHelpHowToConnectWirelessActivity.class);
            connectWayNames.add(getResources().getString(R.string.wired_connection));
            connectWayActivities.add(PCHelpHowToConnectWireActivity.class);
        } else if (Utils.isWfdPcOptimized()) {
            connectWayNames.add(getResources().getString(R.string.wireless_connection));
            connectWayActivities.add(PCHelpHowToConnectWirelessActivity.class);
        } else if (Utils.isDpPcModeEnabled()) {
            connectWayNames.add(getResources().getString(R.string.wired_connection));
            connectWayActivities.add(PCHelpHowToConnectWireActivity.class);
        } else {
            PcUtils.logWarning("PCHelpInformationActivity", "the branch is unusess");
        }
        connectWayListView = findViewById(R.id.connect_way_list_view);
        connectWayAdapter = new ConnectWayAdapter(this, connectWayNames, connectWayActivities);
        connectWayListView.setAdapter(connectWayAdapter);
        bottomDots = findViewById(R.id.bottom_dop);
        if (timer == null) {
            timer = new Timer();
        }
        helpController = new HelpNavigationViewPager(this);
        // Column layout uses the same landscape test that picked the content view.
        boolean isPairPostureMode = isLandscapeLayout();
        helpController.setColumnLayout(isPairPostureMode);
        PcUtils.logInfo("PCHelpInformationActivity", "getLayoutId in");
        Context applicationContext = getApplicationContext();
        // Defaults to the global container. With huge font and no landscape layout, the
        // accessibility view is used instead, matching the big-font layout chosen above. A null
        // context skips that check.
        layoutId = R.id.global_pc_help_container;
        if (applicationContext == null) {
            PcUtils.logWarning("PCHelpInformationActivity", "context is null");
        } else if (Utils.isHugeFontScale(applicationContext) && !isLandscapeLayout()) {
            layoutId = R.id.accessibility;
        }
        // updateBottomDots is passed as the page-change callback, so the dots follow the pager.
        helpController.bindAutoScroll(findViewById(layoutId), timer, this::updateBottomDots);
        // INVISIBLE hides the dots on tablets but keeps their space in the layout.
        if (Utils.isTablet()) {
            bottomDots.setVisibility(View.INVISIBLE);
        }
        ReportUtils.reportEvent(this, 21, "");
        ReportUtils.reportEvent(this, 19, "");
        customView = findViewById(R.id.view_custom);
        // A missing or 0 extra keeps the layout's own padding on that side. For example,
        // PaddingStart 24 with no PaddingEnd gives left 24 and the original right padding.
        int paddingStart = UtilMethod.getIntExtra(getIntent(), "PaddingStart", 0);
        int paddingEnd = UtilMethod.getIntExtra(getIntent(), "PaddingEnd", 0);
        int left  = paddingStart == 0 ? customView.getPaddingLeft() : paddingStart;
        int right = paddingEnd == 0 ? customView.getPaddingRight() : paddingEnd;
        int top = customView.getPaddingTop();
        int bottom = customView.getPaddingBottom();
        customView.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helpController != null) {
            helpController.stopLoading();
            helpController = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the timer; a new one restarts the auto-scroll.
        if (timer == null && helpController != null) {
            timer = new Timer();
            helpController.bindAutoScroll(findViewById(layoutId), timer, this::updateBottomDots);
        }
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot schedule again, so the field is cleared and onResume makes a
        // new one.
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
