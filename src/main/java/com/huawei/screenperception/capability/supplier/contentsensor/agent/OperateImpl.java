/*
 * Serves a node-capture request for one activity. copyNode reads a binder receiver and options
 * from the request bundle, collects the shown top-level views and checks the window's secure flag.
 * It then resolves the views into an ActivityResolver and sends the result bundle back through the
 * receiver. Per-call state lives in instance fields: before stores the activity and screen
 * metrics, and initActivityResolver replaces the resolver, so calls on one instance should not
 * overlap. Each return after a receiver is found reports through callback, with code 0 on success
 * or -1 on failure.
 */
package com.huawei.screenperception.capability.supplier.contentsensor.agent;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import com.huawei.screenperception.scene.ActivityResolver;
import com.huawei.screenperception.scene.GrabNodeReceiver;
import com.huawei.screenperception.scene.ScreenLogger;
import com.huawei.screenperception.scene.NodeUtil;

import java.util.ArrayList;
import java.util.List;

public class OperateImpl {
    private static final String TAG = "OperateImpl";
    /**
     * Activity for the call in progress; it is set by before and cleared only at the end of a
     * successful copyNode.
     */
    private Activity mActivity;

    private ActivityResolver activityResolver;

    private DisplayMetrics displayMetrics;

    /**
     * Must run before any step that reads mActivity or displayMetrics, since both are refreshed
     * here from the given activity.
     */
    private void before(Activity activity) {
        mActivity = activity;
        getDisplayMetrics();
    }

    /**
     * Remote failures and a null receiver are logged and swallowed, so a dead or missing receiver
     * does not abort copyNode.
     */
    private void callback(GrabNodeReceiver grabNodeReceiver, int resultCode, Bundle resultBundle) {
        try {
            grabNodeReceiver.onGrabNode(resultCode, resultBundle, 0);
        } catch (RemoteException e) {
            ScreenLogger.error(TAG, "[callback] get an error of remote!!!");
        } catch (NullPointerException npe) {
            ScreenLogger.error(TAG, "[callback] get an error of null!!!");
        }
    }

    /**
     * A fresh DisplayMetrics is made on each call; with a null activity it is left unfilled.
     */
    private void getDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    /**
     * Yields "" for a missing key, so callers can switch on the result without a null check.
     */
    private String getStringFromData(Bundle data, String key) {
        String value = data.getString(key, "");
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Prefers NodeUtil's top decor views for this package and the requested display_id, which
     * defaults to 0 when absent. Only if that list is empty does it fall back to every global
     * window view that isShown reports visible, across all windows. The second loop only logs each
     * view's screen position and does not filter.
     */
    private List<View> getViewList(Bundle data) {
        List<View> viewList = new ArrayList<>();
        ScreenLogger.debug(TAG, "display_id:" + data.getInt("display_id", 0));
        List<View> decorViews = NodeUtil.getTopDecorViews(mActivity.getPackageName(),  data.getInt("display_id", 0));
        if (decorViews.isEmpty()) {
            ScreenLogger.debug(TAG, "copyNode: getValidDecorView is invalid, use origin method to get decor view");
            List<View> views = WindowInspector.getGlobalWindowViews();
            ScreenLogger.debug(TAG, "views size : %d", views.size());
            for (View view : views) {
                if (view.isShown()) {
                    ScreenLogger.debug(TAG, "view display: %s", view.getDisplay());
                    viewList.add(view);
                }
            }
            ScreenLogger.debug(TAG, "viewList size : %d", viewList.size());
        } else {
            viewList = decorViews;
        }
        List<View> viewListFinal = viewList;
        ScreenLogger.debug(TAG, "remove same size viewList size : %d",viewListFinal.size());
        for (View view : viewListFinal) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            ScreenLogger.debug(TAG, "rect: " + " view location:x:" + location[0] + ", y:" + location[1]);
        }
        return viewListFinal;
    }

    /**
     * Builds the resolver from the views first, then answers by the observe command.
     * observeActivity puts the resolver under activityResolver with cmdResult 0; any other value,
     * including "", sets cmdResult -1.
     */
    private void handleAutoAnalyze(List<View> viewList, Bundle data, Bundle resultBundle) {
        initActivityResolver(viewList);

        final String cmdType = data == null ? "" : getStringFromData(data, "observe");
        if (data == null) {
            ScreenLogger.warn(TAG, "handleAutoAnalyze data is null !!");
            return;
        }
        switch (cmdType) {
            case "observeActivity":
                resultBundle.putParcelable("activityResolver", activityResolver);
                resultBundle.putInt("cmdResult", 0);
                break;
            default:
                ScreenLogger.info(TAG, "cmd is not support now!!");
                resultBundle.putInt("cmdResult", -1);
                break;
        }
    }

    /**
     * A single view goes to resolveView, and any other count goes to resolveViews; a new resolver
     * replaces the old one on each call.
     */
    private void initActivityResolver(List<View> viewList) {
        this.activityResolver = new ActivityResolver();
        if(viewList.size() == 1){
            this.activityResolver.resolveView(mActivity, viewList.get(0));
        }else{
            this.activityResolver.resolveViews(mActivity, viewList);
        }
    }

    /**
     * With a bundle, records the window flags as activityFlag for the caller and rejects only
     * windows with FLAG_SECURE, which marks their content as not to be captured. With a null
     * bundle it defers to the one-argument check, which also requires the view to be shown.
     */
    private boolean isGrabContent(View view, Bundle resultBundle) {
        if (resultBundle == null) {
            return isGrabContent(view);
        }
        Window window = mActivity.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        int flags = attributes.flags;
        resultBundle.putInt("activityFlag", flags);
        if ((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            ScreenLogger.error(TAG, "FLAG_SECURE:" + ((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
            return false;
        }
        return true;
    }

    /**
     * 抓取节点
     *
     * @param activity activity
     * @param data     通过data传入grabNodeReceiver
     */
    public void copyNode(Activity activity, Bundle data) {
        // Without data there is no receiver to report to, so it returns without a callback.
        if (data == null) {
            ScreenLogger.warn(TAG, "Bundle data is null!");
            return;
        }
        ScreenLogger.debug(TAG,"time_control copyNode start");
        // The receiver arrives as a binder under IGrabNodeReceiver and is wrapped as a
        // GrabNodeReceiver interface here.
        GrabNodeReceiver grabNodeReceiver = GrabNodeReceiver.Stub.asInterface(data.getBinder("IGrabNodeReceiver"));
        if (grabNodeReceiver == null) {
            ScreenLogger.warn(TAG, "IGrabNodeReceiver is null!");
            return;
        }
        before(activity);
        Bundle resultBundle = new Bundle();
        // A null activity passed to before is reported as -1 with an empty bundle.
        if (mActivity == null) {
            callback(grabNodeReceiver, -1, resultBundle);
            return;
        }
        List<View> viewList = getViewList(data);

        final String cmdType = data.getString("observe", "");
        // Fails with -1 when no view was found, or when the window is secure and the command is
        // not cmdSystem. For example, a secure window with observeActivity fails, while a secure
        // window with cmdSystem and some views goes on. activityFlag is already in the bundle when
        // -1 is sent after the secure check.
        if ((!isGrabContent(mActivity.getWindow().getDecorView(),
                resultBundle) && !"cmdSystem".equals(cmdType)) || viewList.size() == 0) {
            ScreenLogger.warn(TAG, "can not get content or no shown window");
            callback(grabNodeReceiver, -1, resultBundle);
            return;
        }

        ScreenLogger.debug(TAG, "cmdType:" + cmdType);
        if (cmdType != null) {
            long startTime = System.currentTimeMillis();
            handleAutoAnalyze(viewList, data, resultBundle);
            long endTime = System.currentTimeMillis();
            ScreenLogger.debug(TAG, "copyNode consume %dms", endTime - startTime);
        }
        callback(grabNodeReceiver, 0, resultBundle);
        // Drops the activity reference once the result is reported.
        mActivity = null;
        ScreenLogger.debug(TAG,"time_control copyNode end");
    }

    /**
     * Requires both a shown view and a window without FLAG_SECURE; a visible view in a window
     * whose flags include FLAG_SECURE still fails.
     */
    private boolean isGrabContent(View view) {
        Window window = mActivity.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        int flags = attributes.flags;
        if (!view.isShown() || (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            ScreenLogger.warn(TAG, "isShown " + view.isShown() + ", FLAG_SECURE windowFlags = " + flags);
            return false;
        }
        return true;
    }
}
