/*
 * Shows the first-run introduction screen on the desktop display. onCreate picks a landscape or
 * portrait layout, wires the start button, builds a pager whose page changes drive the indicator
 * dots, and registers a content observer on two settings keys. If the application context is not
 * FileManagerApplication, onCreate returns right after super and sets up no views, pager or
 * observer. If no PC display is found, it finishes and kills its own process. The activity
 * registers itself with the application in onCreate and removes itself in onDestroy, which also
 * stops the pager and unregisters the observer.
 */
package com.huawei.filemanager.desktopinstruction;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.CommonUtils;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.desktopinstruction.observer.MessageObserver;
import com.huawei.filemanager.desktopinstruction.views.NavigationViewPager;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

public class OOBEFragmentActivity extends Activity {
    private static final String TAG = "OOBEFragmentActivity";

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity; onCreate passes it to MessageObserver.
     */
    private Handler handler = new Handler();
    private NavigationViewPager oobeController;
    private View startPcModeButton;
    private View oobeContent;
    private LinearLayout bottomDopLayout;
    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it before
     * unregistering.
     */
    private MessageObserver contentObserver;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PcUtils.logInfo(TAG, "OOBE onDetachedFromWindow");
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it starts the home screen as a new task, and this
        // activity stays in its own task.
        Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goHome.addCategory(Intent.CATEGORY_HOME);
        CommonUtils.startActivitySafely(this, goHome);
    }

    /**
     * Re-evaluated on every call from the current state. It is true only when the foldable check
     * with display mode 1 fails, the activity is not in multi-window mode, and the orientation is
     * landscape.
     */
    private boolean shouldUseLandscapeLayout() {
        boolean isFolded = Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1;

        return !isFolded && !isInMultiWindowMode()
            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window flags are applied again on every resume, as onConfigurationChanged also does, so
        // they follow the current window state.
        PcHelpUtils.adjustWindowFlags(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the expected application class, the method stops after super and no layout is
        // set; onDestroy repeats this type check before removeActivity.
        if (!(getApplicationContext() instanceof FileManagerApplication)) {
            return;
        }
        FileManagerApplication explorerApplication = (FileManagerApplication)(getApplicationContext());
        Display pcDisplay = Utils.getPcDisplay(explorerApplication).orElse(null);
        if (pcDisplay == null) {
            // finish oobe and kill self when explorer is created on a wrong display
            PcUtils.logWarning(TAG, "create pc explorer on wrong display");
            finish();
            // killProcess ends the whole app process, not just this activity, right after finish
            // has removed the task.
            Process.killProcess(Process.myPid());
            return;
        }
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (CurvedScreenUtils.isCurvedScreen()) {
            CurvedScreenUtils.setDisplayCutoutAlways(getWindow());
        }

        PcUtils.setLayoutForNotchScreen(this);
        if (shouldUseLandscapeLayout()) {
            setContentView(R.layout.fragment_pc_oobe_land);
            PcHelpUtils.setupTransparentStatusBar(this);
        } else {
            setContentView(R.layout.fragment_pc_oobe);
        }
        oobeContent = findViewById(R.id.oobe_content);
        bottomDopLayout = findViewById(R.id.bottom_dop);
        startPcModeButton = findViewById(R.id.start_pc_mode_now);
        // With a huge font scale, the button gets padding_m on its left, right and bottom sides
        // and zero top padding.
        if (Utils.isHugeFontScale(this) && startPcModeButton != null) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_m);
            startPcModeButton.setPadding(dimensionPixelSize, 0, dimensionPixelSize, dimensionPixelSize);
        }
        if (CurvedScreenUtils.isCurvedScreen()) {
            CurvedScreenUtils.setRootViewPaddingListener(getWindow(), this, bottomDopLayout, getWindowManager());
            CurvedScreenUtils.setSinglePaddingOnCurved(this, oobeContent);
        }
        startPcModeButton.setOnClickListener(new OOBEClickListener(this));
        if (shouldUseLandscapeLayout()) {
            // The global layout listener on oobe_button1 is attached only on the landscape path.
            View button = findViewById(R.id.oobe_button1);
            button.getViewTreeObserver().addOnGlobalLayoutListener(new OOBELayoutListener(
                this, button));
        }
        // The pager gets the column mode and the root view, and takes updatePageIndicator as its
        // page-change callback, so the dots follow the current page.
        oobeController = new NavigationViewPager(this);
        oobeController.setColumnLayout(shouldUseLandscapeLayout());
        oobeController.bindView(findViewById(R.id.root), this::updatePageIndicator);
        // This registration is paired with removeActivity in onDestroy.
        explorerApplication.addActivity(this);
        if (CurvedScreenUtils.isCurvedScreen()) {
            CurvedScreenUtils.setDisplayCutoutAlways(getWindow());
        }
        // add listener for cutout
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // followCutout is false only on non-curved screens, or when the window is not in PC window
        // mode and the rotation is 0. For example, not in PC window mode at rotation 90 gives
        // (false || true) && curved, which is true.
        boolean notFullScreen = Utils.isNotPcWindowMode(this);
        boolean verticalScreen = rotation == Surface.ROTATION_0;
        boolean followCutout = (!notFullScreen || !verticalScreen) && CurvedScreenUtils.isCurvedScreen();
        if (followCutout) {
            View rootView = findViewById(R.id.root);
            CurvedScreenUtils.setRootViewPaddingListener(getWindow(), this, rootView, getWindowManager());
        }
        // Both keys are registered with notifyForDescendants set to true, and changes to either
        // one reach the OOBEProjectionObserver listener.
        contentObserver = new MessageObserver(this, handler);
        final ContentResolver resolver = getContentResolver();
        PcUtils.registerSecureObserver(resolver, "selected-proj-mode", true, contentObserver);
        PcUtils.registerGlobalObserver(resolver, "is_display_device_connected", true, contentObserver);
        contentObserver.setOnReceivedMessageListener(new OOBEProjectionObserver(this));
    }

    /**
     * Highlights the indicator dot of the given page.
     *
     * @param currentPage currentPage
     */
    public void updatePageIndicator(int currentPage) {
        // The dots are the children of bottomDopLayout. A page index at or past the child count
        // changes nothing, and the loop stops at the first child that is not an ImageView. For
        // example, with 4 dots and currentPage 2, child 2 is drawn selected and children 0, 1 and
        // 3 are drawn normal.
        int pageCount = bottomDopLayout.getChildCount();
        if (currentPage < pageCount) {
            for (int i = 0; i < pageCount; i++) {
                if (bottomDopLayout.getChildAt(i) instanceof ImageView) {
                    ImageView view = (ImageView) bottomDopLayout.getChildAt(i);
                    if (i == currentPage) {
                        view.setImageResource(R.drawable.bottom_dop_selected);
                    } else {
                        view.setImageResource(R.drawable.bottom_dop_normal);
                    }
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        PcUtils.logInfo(TAG, "finishAndRemoveTask oobe activity");
        // Every finish call, including the wrong-display path in onCreate, also removes the task
        // from the recent tasks list.
        finishAndRemoveTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 0 close the activity and its task; results for other
        // request codes are ignored.
        if (requestCode == 0) {
            finishAndRemoveTask();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PcHelpUtils.adjustWindowFlags(this);
    }

    @Override
    protected void onDestroy() {
        // The pager's loading is stopped and the reference is dropped before super.onDestroy runs.
        if (oobeController != null) {
            oobeController.stopLoading();
            oobeController = null;
        }
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDestroy();

        // Same type check as in onCreate, so removeActivity only runs where addActivity could have
        // run.
        if (!(getApplicationContext() instanceof FileManagerApplication)) {
            return;
        }
        FileManagerApplication explorerApplication = (FileManagerApplication)(getApplicationContext());
        explorerApplication.removeActivity(this);
    }
}
