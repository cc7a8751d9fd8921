/*
 * Keeps one ongoing foreground notification, with live-capsule extras, that shows where the screen
 * is being projected and offers mode-switch, switch-app and disconnect actions. The update methods
 * run on the caller's thread and edit one shared CapsuleState, then post messages to a handler on
 * a private HandlerThread, where all creating, updating and removing of the notification happens
 * one message at a time. start must come first, since it stores the Service used for
 * startForeground and posts the create message; until creation succeeds, update, refresh and
 * recreate messages do nothing. An hourly scheduled message refreshes the notification and, after
 * enough ticks while hidden, rebuilds it; stop clears the queue and removes it.
 */
package app.capture;

import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.huawei.android.app.NotificationEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.AppModeUtils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.lang.ref.WeakReference;
import java.util.Optional;

import projection.device.ProjectionDeviceData;

public class NotificationCapsuleManager {
    /**
     * Source of the stored top package name, which updateTopApp treats as having no top app.
     */
    private final CastConfig selfInfo;

    private final NotificationManager notificationManager;

    /**
     * Runs on the HandlerThread made in the constructor; message codes are 0 create, 1 update, 2
     * remove and reset, 3 scheduled refresh and 4 recreate.
     */
    private final Handler handler;

    private final KeyguardManager keyguardManager;

    /**
     * Shared live state edited by the public methods; the handler reads it directly for scheduled
     * refreshes, recreation and removal, while update messages carry a copy.
     */
    private final CapsuleState state;

    /**
     * Set only after startForeground succeeds and cleared by message 2; while it is false, update,
     * refresh, recreate and remove do nothing beyond logging.
     */
    private boolean notificationCreated; // 已经创建通知

    /**
     * Service given to start, required for startForeground and cleared by message 2.
     */
    private Service service;

    /**
     * Scheduled refreshes since the last recreate, -1 before the first start and after stop, so
     * the first refresh after start brings it to 0.
     */
    private int scheduledCount = -1;

    private final Context context;

    /**
     * Builds the single instance: registers the channel whose id buildNotification reuses, and
     * starts the HandlerThread before the handler is made, since the handler takes that thread's
     * Looper.
     */
    private NotificationCapsuleManager() {
        this.context = FileManagerApplication.getAppContext();
        notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel =
                new NotificationChannel(
                        "HwPCExplorer_Channel_ID",
                        "HwPCExplorer_Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        selfInfo = CastConfig.getInstance();
        state = new CapsuleState();
        HandlerThread handlerThread = new HandlerThread(NotificationCapsuleManager.class.getSimpleName());
        handlerThread.start();
        handler = new CapsuleHandler(this, handlerThread);
        keyguardManager = context.getSystemService(KeyguardManager.class);
    }

    /**
     * Created lazily through the holder class, so the constructor runs on the first call.
     */
    public static NotificationCapsuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the handler thread; without a service from start it only logs. A
     * ForegroundServiceStartNotAllowedException is logged and leaves notificationCreated false, so
     * later updates and refreshes are skipped until a create succeeds.
     */
    private void createNotification(CapsuleState state) {
        if (service == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "createNotification, service is null");
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "createNotification");
        try {
            // Notification id 1 is shared with update, remove and cancel, so they all act on this
            // one notification.
            service.startForeground(1, buildNotification(state, 0));
            notificationCreated = true;
        } catch (ForegroundServiceStartNotAllowedException e) {
            PcUtils.logError("NotificationCapsuleManager", "createNotification error");
        }
    }

    /**
     * Assembles the whole notification from the given state; operation only goes into the live
     * extras, with 0 used for create, 1 for update and 2 for removal.
     */
    private Notification buildNotification(CapsuleState state, int operation) {
        // The channel id must match the one registered in the constructor, or the notification has
        // no channel.
        Notification.Builder builder = new Notification.Builder(context, "HwPCExplorer_Channel_ID");
        boolean isWiredProjection = androidx.activity.CommonUtils.isWiredProjection(context);
        setTitle(builder, isWiredProjection, state);
        setSubTitle(builder, state);
        setActions(builder, isWiredProjection, state, operation);
        builder.setDeleteIntent(createBroadcastIntent("com.huawei.desktop.explorer.notification.delete"));
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR is added after build, alongside setOngoing, so a clear-all does not remove
        // the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Request code 0 for every action, so PendingIntents differ only by action string and repeated
     * calls for one action yield the same PendingIntent.
     */
    private PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Packs the extras: menu and small-icon flags, the operation code, a fixed event and type, the
     * feature bundle filled by setActions (which may hold the switch-app action), and a nested
     * capsule bundle with icon, accent background color and title. Returns an empty bundle when
     * context is null.
     */
    private Bundle getLiveNotificationData(int operation, Bundle bundleLiveFeature) {
        if (context == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "getLiveNotificationData: mContext is null");
            return new Bundle();
        }
        Bundle bundleExtra = new Bundle();
        bundleExtra.putBoolean("hw_disable_ntf_delete_menu", true);
        bundleExtra.putBoolean("hw_disable_ntf_swip_menu", true);
        bundleExtra.putBoolean("hw_enable_small_icon", true);
        bundleExtra.putInt("notification.live.operation", operation);
        bundleExtra.putString("notification.live.event", "MULTI_DEVICES");
        bundleExtra.putInt("notification.live.type", 6);
        bundleExtra.putBundle("notification.live.feature", bundleLiveFeature);

        Bundle bundleLiveCapsule = new Bundle();
        bundleLiveCapsule.putInt("notification.live.capsuleType", 1);
        bundleLiveCapsule.putInt("notification.live.capsuleStatus", 1);
        // icon
        bundleLiveCapsule.putParcelable("notification.live.capsuleIcon", createResourceIcon(R.drawable.ic_public_wireless_projection_filled));
        // bgColor
        int bgColor = ImageAnimationUtils.getAttrColor(context, android.R.attr.colorAccent);
        bundleLiveCapsule.putInt("notification.live.capsuleBgColor", bgColor);
        // title
        bundleLiveCapsule.putString("notification.live.capsuleTitle", context.getString(R.string.projecting_capsule));
        bundleExtra.putBundle("notification.live.capsule", bundleLiveCapsule);

        return bundleExtra;
    }

    private Icon createResourceIcon(int id) {
        return Icon.createWithResource(context, id);
    }

    /**
     * Runs on the handler thread, from message 4 with stopForeground false or from a scheduled
     * refresh with true. It restarts the foreground notification from the shared state, resets the
     * refresh count to 0 and schedules the next refresh 60*60*1000 = 3,600,000 ms later.
     */
    private void recreateNotification(boolean stopForeground) {
        if (!notificationCreated) {
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "recreate notification");
        if (stopForeground) {
            removeNotification();
        }
        scheduledCount = 0;
        createNotification(state);
        sendScheduledUpdateMsg(60 * 60 * 1000);
    }

    /**
     * Posts a last build with operation 2 before cancelling id 1, so the final notification
     * carries the removal code in its extras. On message 2 it reads the shared state, which stop
     * has already reset.
     */
    private void removeNotification() {
        if (!notificationCreated) {
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "removeLiveNotification");
        Notification notification = buildNotification(state, 2);
        notificationManager.notify(1, notification);
        notificationManager.cancel(1);
    }

    /**
     * Removing the queued refresh first keeps at most one refresh pending.
     */
    private void sendScheduledUpdateMsg(long delay) {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, delay);
    }

    /**
     * Drops any queued update so only the newest state is drawn, and sends a copy so later edits
     * to the shared state cannot change a queued message; the copy still shares the same topTask
     * object.
     */
    private void sendUpdateMessage(CapsuleState state) {
        handler.removeMessages(1);
        CapsuleState paramsState = new CapsuleState(state);
        Message msg = handler.obtainMessage(1, paramsState);
        handler.sendMessage(msg);
    }

    private void updateNotification(CapsuleState state) {
        if (notificationCreated) {
            notificationManager.notify(1, buildNotification(state, 1));
        } else {
            PcUtils.logWarning("NotificationCapsuleManager", "updateNotification: not create");
        }
    }

    /**
     * Resets the shared state first, then drops every queued message, including the pending
     * refresh, and posts message 2, which removes the notification and clears the created flag,
     * refresh count and service on the handler thread.
     */
    public void stop() {
        state.reset();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(2);
    }

    /**
     * Posts an update only when asked to, the keyguard is unlocked, the notification is marked
     * showing and mode is not 1; otherwise the cleared task only shows up on the next build.
     */
    public void clearTopApp(boolean needUpdate) {
        if (state.topTask == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "clearTopApp: top task info is already null");
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "clearTopApp");
        state.topTask = null;
        if (!(needUpdate && !isKeyguardLocked() && state.showing && state.mode != 1)) {
            PcUtils.logWarning("NotificationCapsuleManager", "clearTopApp: not need update in current state.");
            return;
        }
        sendUpdateMessage(state);
    }

    public ActivityManager.RunningTaskInfo getTopAppTaskInfo() {
        return state.topTask;
    }

    public boolean isKeyguardLocked() {
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Cancels the pending refresh and posts message 4, which rebuilds the notification without
     * cancelling it first and restarts the hourly schedule.
     */
    public void scheduleRecreate() {
        handler.removeMessages(3);
        handler.sendEmptyMessage(4);
    }

    /**
     * Collects the mode, device name and, with multi-screen mirror on, an available top task into
     * a fresh state, then copies it over the shared state, so showing, locked and appName fall
     * back to defaults. The fresh object travels with the create message, and the first refresh is
     * scheduled 200 ms later.
     */
    public void start(Service service) {
        CapsuleState curState = new CapsuleState();
        if (HwPCUtilsEx.isPcCastMode()) {
            curState.mode = 1;
        } else {
            curState.mode = 0;
        }
        ProjectionDeviceData projectionDeviceData = WirelessProjectionUtils.getInstance().getCurrentDevice();
        if (projectionDeviceData != null) {
            curState.deviceName = projectionDeviceData.getDevName();
        }
        if (Utils.isMultiScreenMirrorEnabled()) {
            Optional<ActivityManager.RunningTaskInfo> taskInfoOptional = AppModeUtils.getInstance().findTopTaskInfo();
            if (taskInfoOptional.isPresent()) {
                String pkgName = taskInfoOptional.get().baseActivity.getPackageName();
                if (AppModeUtils.getInstance().isPackageNameAvailable(pkgName)) {
                    curState.topTask = taskInfoOptional.get();
                }
            }
        }
        state.copyParamsFrom(curState);
        this.service = service;
        Message msg = handler.obtainMessage(0, curState);
        handler.sendMessage(msg);
        sendScheduledUpdateMsg(200);
    }

    /**
     * Accepted only in mode 2; in other modes the name is dropped, though updateProjectionMode can
     * still set it.
     */
    public void updateAppName(String appName) {
        if (state.mode != 2) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateAppName: not app mode");
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "updateAppName: " + appName);
        state.appName = appName;
        sendUpdateMessage(state);
    }

    /**
     * Stores the name without posting an update; the new title appears on the next build, such as
     * the next update or refresh.
     */
    public void updateDeviceName(String deviceName) {
        PcUtils.logInfo("NotificationCapsuleManager", "updateDeviceName: " + Utils.maskString(deviceName));
        state.deviceName = deviceName;
    }

    /**
     * Posts only on a change; a locked state makes setActions clear the action list, leaving just
     * the disconnect action on wireless projection.
     */
    public void updateLockedState(boolean locked) {
        if (state.locked == locked) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateLockedState: not need update");
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "updateLockedState: " + locked);
        state.locked = locked;
        sendUpdateMessage(state);
    }

    /**
     * Switches to a new mode and stores appName even if null. In mode 2, a top task whose base
     * package is the projected app is dropped, so no switch-app action is offered for the app
     * already on the big screen; any change posts an update.
     */
    public void updateProjectionMode(int mode, String appName) {
        if (state.mode == mode) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateProjectionMode: notNeedUpdate");
            return;
        }
        PcUtils.logDebug("NotificationCapsuleManager", "updateProjectionMode in : mode " + mode);
        state.mode = mode;
        state.appName = appName;
        if (mode == 2
                && appName != null
                && state.topTask != null
                && appName.equals(state.topTask.baseActivity.getPackageName())) {
            state.topTask = null;
        }
        sendUpdateMessage(state);
    }

    /**
     * Only a change is acted on. Becoming shown forces mode 1 in PC cast mode, refreshes the top
     * task without its own message, then posts one update; becoming hidden only stores the flag,
     * which scheduled refreshes use to decide on a rebuild.
     */
    public void updateShowState(boolean isShowing) {
        if (state.showing == isShowing) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateShowState: notNeedUpdate");
            return;
        }
        PcUtils.logInfo("NotificationCapsuleManager", "updateShowState: isShowing " + isShowing);
        state.showing = isShowing;
        if (isShowing) {
            if (HwPCUtilsEx.isPcCastMode()) {
                state.mode = 1;
            }
            updateTopApp(false);
            sendUpdateMessage(state);
        }
    }

    /**
     * The top task is cleared when there is no task or no base activity, or when its base package
     * is the stored top package, it is a projection or cast task, or an unavailable package. If
     * the same task id is already held, nothing changes.
     */
    public void updateTopApp(boolean sendUpdate) {
        PcUtils.logInfo("NotificationCapsuleManager", "updateTopApp in");
        Optional<ActivityManager.RunningTaskInfo> taskInfoOptional = AppModeUtils.getInstance().findTopTaskInfo();
        if (!taskInfoOptional.isPresent()) {
            // Each clear path passes sendUpdate on, so clearTopApp applies its own posting checks.
            clearTopApp(sendUpdate);
            return;
        }

        ComponentName componentName = taskInfoOptional.get().baseActivity;
        if (componentName == null) {
            clearTopApp(sendUpdate);
            return;
        }

        String packageName = componentName.getPackageName();
        String topPackageName = selfInfo.getTopPackageName();
        if (packageName.equals(topPackageName)) {
            clearTopApp(sendUpdate);
            return;
        }

        if (AppModeUtils.getInstance().isProjectionTask(taskInfoOptional.get())
                || AppModeUtils.getInstance().isCastTask(taskInfoOptional.get())
                || !AppModeUtils.getInstance().isPackageNameAvailable(packageName)) {
            clearTopApp(sendUpdate);
            return;
        }

        ActivityManager.RunningTaskInfo taskInfo = taskInfoOptional.get();
        if (taskInfo == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateTopApp: taskInfo is null");
            return;
        }
        if (state.topTask != null && state.topTask.id == taskInfo.id) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateTopApp: not need update");
            return;
        }
        state.topTask = taskInfo;
        PcUtils.logInfo("NotificationCapsuleManager", "updateTopApp: taskInfo is " + taskInfo);
        // The new task is stored in every case; a message is posted only under the same conditions
        // as in clearTopApp.
        if (!(sendUpdate && !isKeyguardLocked() && state.showing && state.mode != 1)) {
            PcUtils.logWarning("NotificationCapsuleManager", "updateTopApp: not need update in current state.");
            return;
        }
        sendUpdateMessage(state);
    }

    /**
     * Class initialization runs once, on first access, giving one lazily built instance without
     * locks.
     */
    private static class InstanceHolder {
        static final NotificationCapsuleManager INSTANCE = new NotificationCapsuleManager();
    }

    /**
     * Fields read by the notification builders; start sets mode 1 in PC cast mode and 0 otherwise,
     * and 2 is the only mode in which updateAppName stores a name.
     */
    public static class CapsuleState {
        private int mode;

        private String deviceName = "";

        private boolean showing;

        private boolean locked;

        private String appName;

        private ActivityManager.RunningTaskInfo topTask;

        public CapsuleState() {
        }

        /**
         * Shallow copy: topTask refers to the same RunningTaskInfo object.
         */
        public CapsuleState(CapsuleState another) {
            copyParamsFrom(another);
        }

        public final void copyParamsFrom(CapsuleState copiedState) {
            this.mode = copiedState.mode;
            this.deviceName = copiedState.deviceName;
            this.topTask = copiedState.topTask;
            this.showing = copiedState.showing;
            this.locked = copiedState.locked;
            this.appName = copiedState.appName;
        }

        public void reset() {
            mode = 0;
            deviceName = "";
            showing = false;
            locked = false;
            appName = null;
            topTask = null;
        }
    }

    /**
     * Dispatches the five message codes on the HandlerThread's Looper, so all notification calls
     * run one at a time there.
     */
    public static class CapsuleHandler extends Handler {
        /**
         * Weak reference to the manager; if it has been cleared, handleMessage fetches it again
         * from getInstance.
         */
        WeakReference<NotificationCapsuleManager> managerRef;

        CapsuleHandler(NotificationCapsuleManager manager, HandlerThread handlerThread) {
            super(handlerThread.getLooper());
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            NotificationCapsuleManager manager = managerRef.get();
            if (manager == null) {
                PcUtils.logInfo("NotificationCapsuleManager", "LiveNotificationHandler: manager reference is null, reset it");
                managerRef = new WeakReference<>(NotificationCapsuleManager.getInstance());
                manager = managerRef.get();
                if (manager == null) {
                    PcUtils.logWarning("NotificationCapsuleManager", "LiveNotificationHandler: manager reference still is null!");
                    return;
                }
            }
            PcUtils.logInfo("NotificationCapsuleManager", "LiveNotificationHandler: handleMessage " + msg.what);
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof CapsuleState) {
                        manager.createNotification((CapsuleState)msg.obj);
                    } else {
                        PcUtils.logWarning("NotificationCapsuleManager", "LiveNotificationHandler: create msg params error");
                    }
                    break;
                case 1:
                    if (msg.obj instanceof CapsuleState) {
                        manager.updateNotification((CapsuleState)msg.obj);
                    } else {
                        PcUtils.logWarning("NotificationCapsuleManager", "LiveNotificationHandler: update msg params error");
                    }
                    break;
                case 2:
                    manager.removeNotification();
                    manager.notificationCreated = false;
                    manager.scheduledCount = -1;
                    manager.service = null;
                    break;
                case 3:
                    if (!manager.notificationCreated) {
                        PcUtils.logWarning("NotificationCapsuleManager", "scheduledUpdate, not create");
                        break;
                    }
                    // Timeline: start posts this after 200 ms, taking -1 to 0, then hourly ticks
                    // follow. While the notification is not shown, the seventh hourly tick makes
                    // the count 7, which exceeds 6 and triggers a rebuild that resets it to 0.
                    // While shown, the count keeps growing and each tick only refreshes.
                    manager.scheduledCount++;
                    if ((manager.scheduledCount > 6 && !manager.state.showing)) {
                        manager.recreateNotification(true);
                    } else {
                        PcUtils.logInfo("NotificationCapsuleManager", "scheduledUpdate");
                        manager.updateNotification(manager.state);
                        manager.sendScheduledUpdateMsg(60 * 60 * 1000);
                    }
                    break;
                case 4:
                    manager.recreateNotification(false);
                    break;
                default:
                    PcUtils.logWarning("NotificationCapsuleManager", "LiveNotificationHandler: undefined msg");
                    break;
            }
        }
    }

    /**
     * Wired projection shows a fixed title; otherwise the device name, which is empty after reset,
     * is formatted into the title.
     */
    private void setTitle(Notification.Builder builder, boolean isWiredProjection, CapsuleState state) {
        if (context == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "setActions: mContext is null");
            return;
        }
        CharSequence title = isWiredProjection
                ? context.getString(R.string.wired_connect)
                : String.format(context.getString(R.string.projection_to_device), state.deviceName);
        builder.setContentTitle(title);
        builder.setSmallIcon(Icon.createWithResource(context, R.drawable.ic_public_wireless_projection));
        NotificationEx.Builder.setAppName(builder, context.getString(R.string.wireless_projection));
    }

    /**
     * Mode 0 gives the mirror text, mode 2 the resolved name of appName, and any other mode,
     * including 1, the PC text.
     */
    private void setSubTitle(Notification.Builder builder, CapsuleState state) {
        if (context == null) {
            return;
        }
        CharSequence subTitle;
        if (state.mode == 0) {
            subTitle = context.getString(R.string.mirror_projecting);
        } else if (state.mode == 2) {
            final String appName = Utils.getAppName(context, state.appName);
            subTitle = String.format(context.getString(R.string.projecting), appName);
        } else {
            subTitle = context.getString(R.string.projection_mode_pc_applying);
        }
        builder.setContentText(subTitle);
    }

    /**
     * When locked, the action list is cleared. Otherwise a switch-app action goes into the feature
     * bundle, not the visible list, when multi-screen mirror is on, mode is not 1 and the top
     * package differs from appName. Visible actions follow: to-mirror when mode is not 0, and
     * to-PC for wired projection on a non-tablet when mode is not 1. For example, wireless
     * projection in mode 2, unlocked, shows to-mirror and disconnect.
     */
    private void setActions(Notification.Builder builder, boolean isWiredProjection, CapsuleState state,
            int operation) {
        if (context == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "setActions: mContext is null");
            return;
        }
        Bundle bundle = new Bundle();

        if (state.locked) {
            builder.setActions();
        } else {
            ActivityManager.RunningTaskInfo taskInfo = state.topTask;

            if (Utils.isMultiScreenMirrorEnabled()) {
                if (state.mode != 1
                        && taskInfo != null
                        && !taskInfo.baseActivity.getPackageName().equals(state.appName)) {
                    Notification.Action switchApp = getSwitchAppAction(taskInfo.baseActivity.getPackageName());
                    bundle.putParcelable("notification.live.feature.desktopAction", switchApp);
                }
            }

            if (state.mode != 0) {
                Notification.Action toMirror = new Notification.Action.Builder(
                        createResourceIcon(R.drawable.ic_to_mirror_notification),
                        context.getString(R.string.cast_mode_switch_to_mirror),
                        createBroadcastIntent("com.huawei.desktop.explorer.notification.toMirrorMode")).build();
                builder.addAction(toMirror);
            }

            if (isWiredProjection
                    && state.mode != 1
                    && !Utils.isTablet()) {
                Notification.Action toPc = new Notification.Action.Builder(
                        createResourceIcon(R.drawable.ic_pc_mode_notification),
                        context.getString(R.string.multiscreen_switch_desktop_mode),
                        createBroadcastIntent("com.huawei.desktop.explorer.notification.toPcMode")).build();
                builder.addAction(toPc);
            }
        }
        // The tap intent, extras and foreground behavior are set whether or not the state is
        // locked.
        builder.setContentIntent(createBroadcastIntent("com.huawei.desktop.explorer.notification.showControlPanel"));
        builder.addExtras(getLiveNotificationData(operation, bundle));
        // FOREGROUND_SERVICE_IMMEDIATE exists from API 31 and asks the system to show the
        // notification at once instead of deferring it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // Disconnect is added for wireless projection even when locked, after any other actions.
        if (!isWiredProjection) {
            builder.addAction(new Notification.Action.Builder(createResourceIcon(R.drawable.ic_disconnect_notification),
                    context.getString(R.string.wd_list_dialog_button_disconnect),
                    createBroadcastIntent("com.huawei.desktop.explorer.notification.disconnect")).build());
        }
    }

    /**
     * Returns null when context or package is null or the package is not found; otherwise builds
     * an action with the app's icon trimmed at the edges and a label in the accent color.
     */
    private Notification.Action getSwitchAppAction(String pkgName) {
        if (context == null || pkgName == null) {
            PcUtils.logWarning("NotificationCapsuleManager", "getSwitchAppAction: pkgName name is null");
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        Drawable drawable;
        try {
            drawable = packageManager.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            PcUtils.logWarning("NotificationCapsuleManager", "getSwitchAppAction: package name not found");
            return null;
        }
        Bitmap iconBitmap = drawableToBitmap(drawable);
        // crop 5% of the icon width from the left and right edges and 5% of its height from the top and bottom
        Bitmap cropBitmap = Bitmap.createBitmap(
                iconBitmap, (int) (iconBitmap.getWidth() * 0.05f), (int) (iconBitmap.getHeight() * 0.05f),
                iconBitmap.getWidth() - (int) (iconBitmap.getWidth() * 0.05f) * 2,
                iconBitmap.getHeight() - (int) (iconBitmap.getHeight() * 0.05f) * 2);

        // With a 108 x 108 icon, each margin is (int)(108 * 0.05) = 5, so the crop starts at (5,
        // 5) and is 98 x 98.
        Icon appIcon = Icon.createWithBitmap(cropBitmap);

        PendingIntent pendingIntent = createBroadcastIntent("com.huawei.desktop.explorer.notification.switchApp");

        String appName = Utils.getAppName(context, pkgName);
        String sourceString = String.format(context.getString(R.string.cast_mode_separately_cast_to_the_big_screen), appName);
        SpannableString ss = new SpannableString(sourceString);
        final int color = ImageAnimationUtils.getAttrColor(context, android.R.attr.colorAccent);
        // The span covers the whole label.
        ss.setSpan(new ForegroundColorSpan(color), 0, sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new Notification.Action.Builder(appIcon, ss, pendingIntent).build();
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap, using ARGB_8888 unless the
     * drawable reports itself opaque, in which case RGB_565 leaves out alpha.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            PcUtils.logWarning("ResUtil", "drawableToBitmap: drawable is null");
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
