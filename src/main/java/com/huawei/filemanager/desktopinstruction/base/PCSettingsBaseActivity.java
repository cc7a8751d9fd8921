/*
 * Hosts a HwToolbar as the action bar above a shared base layout whose content_frame receives each
 * subclass layout. It keeps the toolbar's top padding and the subclass's content padding in step
 * with display changes. onCreate builds the frame and toolbar. onResume, onConfigurationChanged
 * and onMultiWindowModeChanged each reapply window flags and recompute the toolbar's top padding,
 * and the first two also call the abstract updateContentPadding. The toolbar field is set in
 * onCreate and must exist before any of those callbacks run.
 */
package com.huawei.filemanager.desktopinstruction.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PageTransitionHelper;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

import huawei.android.widget.HwToolbar;

/**
 * Base activity with a HwToolbar as its action bar
 */
public abstract class PCSettingsBaseActivity extends Activity {
    /**
     * Set in onCreate; adjustActionbarHeight and onResume use it without a null check.
     */
    private HwToolbar toolbar;

    /**
     * On the main display the toolbar gets a top padding equal to the status bar height when the
     * screen is large, in portrait, or a phone in landscape with foldable state 1; in all other
     * cases the top padding is 0. Start and end padding are kept and bottom is always 0.
     */
    private void adjustActionbarHeight(Configuration config) {
        int paddingTop = 0;
        if (PcHelpUtils.isMainDisplay(this)) {
            if (!PcHelpUtils.isLargeScreen(this) && !(config.orientation == Configuration.ORIENTATION_PORTRAIT
                || (Utils.isPhoneLandscape(this) && HwFoldScreenManagerEx.getFoldableState() == 1))) {
                toolbar.setPadding(toolbar.getPaddingStart(), 0, toolbar.getPaddingEnd(), 0);
                return;
            } else {
                // status bar height comes from the hidden internal dimen resource
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimenInstance = dimenClass.newInstance();
                    // The reflected field holds a resource id. Its string form is parsed back to
                    // an int and then resolved to pixels; any lookup or parse failure leaves the
                    // top padding at 0.
                    int resourceId = Integer.parseInt(
                            dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                    paddingTop = getResources().getDimensionPixelSize(resourceId);
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                        | NoSuchFieldException e) {
                    PcUtils.logWarning("PcHelpUtils", "getStatusBarHeight error");
                    paddingTop = 0;
                } catch (NumberFormatException e) {
                    PcUtils.logWarning("PcHelpUtils", "getStatusBarHeight has NumberFormatException");
                    paddingTop = 0;
                }
            }
        } else {
            paddingTop = 0;
        }
        toolbar.setPadding(toolbar.getPaddingStart(), paddingTop, toolbar.getPaddingEnd(), 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so both the toolbar's up button and any other finish go
        // through PageTransitionHelper.
        new PageTransitionHelper(this).applyTransition(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size cache is reset before window flags, toolbar padding and content padding
        // are recomputed for newConfig.
        PcHelpUtils.resetScreenSizeCache();
        PcHelpUtils.adjustWindowFlags(this);
        adjustActionbarHeight(newConfig);
        updateContentPadding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is looked up by name at runtime. When the resource does not exist the id is 0
        // and the current theme is kept.
        int themeId = getResources().getIdentifier("androidhwext:style/Theme.Emui.NoActionBar",
                null, null);
        if (themeId != 0) {
            setTheme(themeId);
        }

        // 适配曲面屏
        if (CurvedScreenUtils.isCurvedScreen()) {
            CurvedScreenUtils.setDisplayCutoutAlways(getWindow());
        }
        // Calls super.setContentView directly because the override below inflates into
        // content_frame, which only exists once this base layout is set.
        super.setContentView(R.layout.fragment_pc_help_base);
        toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        PcHelpUtils.setupTransparentStatusBar(this);

        // The toolbar must be the action bar before getActionBar() can return it to enable the up
        // button.
        setActionBar(toolbar);
        PcUtils.setLayoutForNotchScreen(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 适配曲面屏
        if (CurvedScreenUtils.isCurvedScreen()) {
            CurvedScreenUtils.setRootViewPaddingListener(getWindow(),
                    this, toolbar, getWindowManager());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        PcHelpUtils.adjustWindowFlags(this);
        // Uses the current resources configuration rather than newConfig, and content padding is
        // not recomputed on this path.
        Configuration config = getResources().getConfiguration();
        adjustActionbarHeight(config);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is passed to the superclass unchanged.
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a non-default display all toolbar padding is cleared first; adjustActionbarHeight
        // then keeps those zero start and end values when it sets the top padding.
        if (getWindowManager().getDefaultDisplay().getDisplayId() != Display.DEFAULT_DISPLAY) {
            toolbar.setPadding(0, 0, 0, 0);
        }
        PcHelpUtils.adjustWindowFlags(this);
        Configuration config = getResources().getConfiguration();
        adjustActionbarHeight(config);
        updateContentPadding();
    }

    /**
     * Swaps content_frame's children for the inflated layout, so subclasses call setContentView as
     * usual. If content_frame is not found, inflate gets a null root and the view is not attached.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup viewGroup = findViewById(R.id.content_frame);
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        LayoutInflater.from(this).inflate(layoutResID, viewGroup);
    }

    /**
     * update Content Padding
     */
    public abstract void updateContentPadding();
}
