package com.huawei.qrb.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.huawei.qrb.data.FaultInfo;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * A watched view with what is reported for it. The view and its activity are held weakly, so a
 * registration does not keep a closed screen alive.
 */
public class QRBContext {
    private final WeakReference<View> viewRef;

    private WeakReference<Activity> activityRef;

    /**
     * True while the bubble for this view is showing.
     */
    private boolean enabled;

    private QRBMode mode;

    private FaultInfo faultInfo;

    private List<QRBAction> actions = Collections.emptyList();

    private StateCallback listener;

    public QRBContext(View view) {
        viewRef = new WeakReference<>(view);
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Context of the view, null once the view is gone.
     */
    public Context getContext() {
        View view = viewRef.get();
        return view == null ? null : view.getContext();
    }

    public WeakReference<View> getViewRef() {
        return viewRef;
    }

    /**
     * Null when the view was not made in an activity.
     */
    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public List<QRBAction> getActions() {
        return actions;
    }

    public FaultInfo getFaultInfo() {
        return faultInfo;
    }

    public StateCallback getListener() {
        return listener;
    }

    public QRBMode getMode() {
        return mode;
    }

    /**
     * Callers make a new context for each call, so two contexts match when they wrap the same
     * live view.
     */
    public boolean matches(QRBContext other) {
        View view = viewRef.get();
        return other != null && view != null && view == other.viewRef.get();
    }

    public void setModeFaultAndActions(QRBMode mode, FaultInfo faultInfo, List<QRBAction> actions,
            StateCallback listener) {
        this.mode = mode;
        setFaultAndActions(faultInfo, actions, listener);
    }

    public void setFaultAndActions(FaultInfo faultInfo, List<QRBAction> actions, StateCallback listener) {
        this.faultInfo = faultInfo;
        this.actions = actions;
        this.listener = listener;
    }
}
