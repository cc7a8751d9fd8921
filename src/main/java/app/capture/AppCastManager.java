/*
 * Casts one app onto a virtual display and tracks that session. startAppMode records orientation
 * and window bounds in the shared CastConfig, hands a Messenger to the framework, registers
 * activity notifiers and launches the cast window activity. Once createAppCastVirtualDisplay has
 * built the display, framework messages pass through that Messenger into AppCastHandler on the
 * main looper. The start message then moves the top task onto the display, and later messages and
 * notifier callbacks follow focus, orientation, task removal and the freeform ball state.
 * stopAppMode moves stacks back to the default display, resets CastConfig, unlocks the package,
 * releases the display and unregisters the notifiers.
 */
package app.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import app.callback.AppModeListener;
import app.callback.Listener;
import app.callback.ServiceCallback;

import task.executor.TaskExecutor;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.hardware.display.DisplayManagerEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Constants;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.AppCastWindowActivity;
import com.huawei.filemanager.projectionpanel.views.AppCastTextureView;
import com.huawei.screenrecorder.activities.SurfaceControlEx;
import com.huawei.utils.AppModeUtils;
import com.huawei.utils.CastBoundsUtils;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.DfxUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

/**
 * AppCastManager类用来管理应用投屏.
 */
public class AppCastManager {
    /**
     * Also names the single-thread executor created below.
     */
    private static final String TAG = "AppCastManager";

    /**
     * Name given to createVirtualDisplay for the cast display.
     */
    private static final String VIRTUAL_DISPLAY_NAME = "HwPCExplorer_AppModeDisplay";

    /**
     * Refresh rate set on the cast display one SLEEP_TIME_MS after resizeVdToFullScreen resizes
     * it.
     */
    private static final int VD_FPS = 30;

    /**
     * Divisor used for halving and for the two-tenths offsets in getAppCastBounds.
     */
    private static final int TWO = 2;

    /**
     * Delay in milliseconds before the refresh rate and the mode-change info are sent after a
     * resize.
     */
    private static final int SLEEP_TIME_MS = 1000;

    /**
     * Freeform ball states: add and remove arrive in the "state" extra of activityNotifier,
     * default is set by startAppMode, and stopAppMode leaves remove.
     */
    private static final String STATE_ADD = "add";

    private static final String STATE_REMOVE = "remove";

    private static final String STATE_DEFAULT = "default";

    /**
     * getInstance looks for this class name in context.toString() to pick out the cast window
     * activity.
     */
    private static final String APP_CAST_WINDOW_STRING =
            "com.huawei.filemanager.projectionpanel.AppCastWindowActivity";

    /**
     * Secure setting that receives the top task id at the end of startAppMode.
     */
    private static final String KEY_APP_STACK_ID = "app_stack_id";

    /**
     * Secure setting holding the cast display id; releaseVirtualDisplay writes -1, and
     * isAppRunningOnVd reads it when no VirtualDisplay object is held.
     */
    private static final String KEY_APP_DISPLAY_ID = "app_display_id";

    /**
     * Broadcast carrying isInAppCastMode: true once the task has moved onto the display, false
     * from stopAppMode.
     */
    private static final String EXPLORER_APP_CAST_CHANGED = "com.huawei.desktop.explorer.APP_CAST_CHANGED";

    private static final String KEY_IS_IN_APP_CAST_MODE = "isInAppCastMode";

    /**
     * Only receivers holding this permission get the mode-change broadcast.
     */
    private static final String PC_MANAGER_API_PERMISSION = "com.huawei.permission.PC_MANAGER_API";

    /**
     * Package whose running task setFocusToMainDisplay looks for when no guide or cached launcher
     * task is known.
     */
    private static final String LAUNCHER_PACKAGE_NAME = "com.huawei.android.launcher";

    // 投屏任务处理消息
    private static final int MSG_TASK_REMOVED = 1001;

    /**
     * Internal ids for AppCastHandler; appCastMessenger maps framework codes 1 to 7 onto 1001 to
     * 1007 in order.
     */
    private static final int MSG_TASK_MOVE_TO_FRONT = 1002;

    private static final int MSG_APP_CAST_START = 1003;

    private static final int MSG_TASK_ORIENTATION = 1004;

    private static final int MSG_TASK_MOVE_TO_BACK = 1005;

    private static final int MSG_FREEFORM_ACTIVITY_ORIENTATION = 1006;

    private static final int MSG_FREE_FORM_BALL_REMOVED = 1007;

    // 获取真实的屏幕尺寸
    private DisplayManager displayManager = null;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile AppCastManager instance;

    /**
     * Receives onRelease, onDisconnected, onConnected, onError and orientation changes; every call
     * site checks for null except the remove branch of activityNotifier.
     */
    private ServiceCallback callback;

    /**
     * Non-null from createAppCastVirtualDisplay until releaseVirtualDisplay;
     * handleStartMoveAppToDisplay returns early while it is null.
     */
    private VirtualDisplay virtualDisplay;

    /**
     * Set by createTextureView and cleared by stopAppMode; getSurfaceTexture dereferences it, so a
     * texture view must exist first.
     */
    private AppCastTextureView textureView;

    /**
     * Becomes true only after handleStartMoveAppToDisplay confirms the task is on the cast
     * display; the focus and life-state notifiers and most handler messages are ignored while it
     * is false.
     */
    private boolean appModeActive = false;

    /**
     * One worker thread, so lock-state writes run one at a time in the order they were queued.
     */
    private ExecutorService executor = PcUtils.newSingleThreadPool(TAG);

    /**
     * Window manager of a context bound to the cast display, so the IME overlay is added to that
     * display.
     */
    private WindowManager overlayWindowManager;

    /**
     * Transparent full-screen view shown on the cast display while a security keyboard is up.
     */
    private View imeOverlayView;

    private final Context context;

    private AppModeListener appModeListener;

    /**
     * Static and set only by getInstance when it is passed the cast window activity; its task id
     * marks the cast window's own task, and several handlers stop early while it is null.
     */
    private static Activity activityContext;

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Fetched on first use by isSupportsHwFreeForm.
     */
    private PackageManager packageManager;

    /**
     * Bound to the main looper, so every translated framework message is handled there in arrival
     * order.
     */
    private final AppCastHandler taskHandler;

    /**
     * Guards appModeListener between setAppModeListener and stopAppMode.
     */
    private static final Object LISTENER_LOCK = new Object();

    /**
     * Handler() with no looper binds to the looper of the thread that built the singleton; the
     * display listener and the delayed refresh-rate task run on it.
     */
    private Handler mainHandler = new Handler();

    /**
     * True while the last focus change named a component of this app's package;
     * handleActivityResume clears it after it passes focus away.
     */
    private boolean appCastHasFocus = false;

    /**
     * Cached launcher task id; -1 means not yet found, and stopAppMode resets it.
     */
    private int launcherTaskId = -1;

    /**
     * Set through setGuideTaskId; when it is not -1 setFocusToMainDisplay prefers it over the
     * launcher.
     */
    private int guideTaskId = -1;

    /**
     * Told onComplete when the freeform ball is added.
     */
    private Listener secondaryListener;

    /**
     * Tracks whether the IME overlay was requested, so a hide only removes it after a show.
     */
    private boolean imeOverlayShown = false;

    /**
     * Shared session state read and written by almost every method here; package-private.
     */
    CastConfig projectionConfig;

    /**
     * Last state from the freeform ball notifier, compared with each new event so a repeated add
     * is not handled twice.
     */
    private String freeformBallState;

    /**
     * Registered in startAppMode. When a display switch lands on the cast display, the callback is
     * released, and focus goes back to the main display unless the freeform window is visible.
     */
    private IHwActivityNotifierEx displaySwitchNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle extras) {
            if (extras == null) {
                PcUtils.logError(TAG, "mDisplaySwitchNotifier call extras == null");
                return;
            }
            // A missing key leaves -1.
            int toDisplayId = -1;
            if (extras.containsKey("toDisplayId")) {
                toDisplayId = extras.getInt("toDisplayId", -1);
            }
            int appDisplayId = projectionConfig.getDisplayId();
            PcUtils.logInfo(TAG, "mDisplaySwitchNotifier :toDisplayId=" + toDisplayId + "appDisplayId=" + appDisplayId);
            // Switches to any other display are ignored.
            if (toDisplayId != appDisplayId) {
                return;
            }
            if (callback != null) {
                callback.onRelease();
                if (!projectionConfig.isFreeformVisible()) {
                    setFocusToMainDisplay();
                }
            }
        }
    };

    /**
     * Registered under freeformBallLifeState only after the cast task has moved. Each event
     * carries a task list, and the event is used only if that list holds the cast window's own
     * task.
     */
    private IHwActivityNotifierEx activityNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle bundle) {
            if (bundle == null) {
                PcUtils.logError(TAG, "mActivityNotifierEx call extras == null");
                return;
            }
            if (!bundle.containsKey("taskInfos")) {
                return;
            }
            // The cast window's task, compared with each task in the event.
            int currentTaskId = activityContext.getTaskId();
            List<ActivityManager.RecentTaskInfo> taskInfos = bundle.getParcelableArrayList("taskInfos");
            if (taskInfos == null || taskInfos.size() == 0) {
                return;
            }
            boolean isContainsTask = false;
            for (ActivityManager.RecentTaskInfo task : taskInfos) {
                // From Android Q the task id is in taskId; earlier releases use id.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? task.taskId : task.id) == currentTaskId) {
                    isContainsTask = true;
                    break;
                }
            }
            if (!isContainsTask) {
                return;
            }
            if (!bundle.containsKey("state")) {
                return;
            }
            String state = bundle.getString("state");
            PcUtils.logInfo(TAG, "mActivityNotifierEx call extra state=" + state + ", mFreeformBallState = "
                    + freeformBallState);
            // Only a changed state is recorded, so a repeated add skips the focus clearing. The
            // remove branch below sits outside this check and runs on every remove event, repeated
            // or not.
            if (!TextUtils.isEmpty(state) && !state.equals(freeformBallState)) {
                freeformBallState = state;
                if (STATE_ADD.equals(state)) {
                    PcUtils.logInfo(TAG, "mActivityNotifierEx clear focus when freeform ball add");
                    // Flags go to 0 on add and back to 1 on remove.
                    projectionConfig.setFlags(0);
                    clearFocusIfNeeded();
                    notifyCallbackListener(AppCastManager.this);
                }
            }
            if (STATE_REMOVE.equals(state)) {
                projectionConfig.setFlags(1);
                callback.onDisconnected();
                // Timer and freeform-mode reports record the ball's removal.
                DfxUtils.getInstance().updateTimers(2, -1);
                DfxUtils.getInstance().onFreeformModeChange(0);
            }
        }
    };

    /**
     * Registered in startAppMode; keeps appCastHasFocus in step with focus changes while app mode
     * is active.
     */
    private IHwActivityNotifierEx focusStackNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            if (!appModeActive) {
                return;
            }
            ComponentName focusComp = bundle.getParcelable("comp");
            // A null component or one from another package counts as focus elsewhere.
            if (focusComp != null) {
                if ((!TextUtils.isEmpty(focusComp.getPackageName()))
                        && (focusComp.getPackageName().equals(context.getPackageName()))) {
                    appCastHasFocus = true;
                    PcUtils.logInfo(TAG, "isAppCastHasFocus: " + appCastHasFocus);
                    return;
                }
            }
            appCastHasFocus = false;
            PcUtils.logInfo(TAG, "isAppCastHasFocus: " + appCastHasFocus);
        }
    };

    /**
     * Registered in startAppMode. It passes resumes to handleActivityResume and ends app mode when
     * the cast task is destroyed.
     */
    private IHwActivityNotifierEx lifeStateNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            if (!appModeActive) {
                return;
            }
            // getInt gives 0 when the key is missing.
            int taskId = bundle.getInt("taskId");
            int displayId = -1;
            try {
                // The display comes from the recent-task record; with no record or a remote
                // failure it stays -1, so handleActivityResume takes its non-cast branch.
                HwRecentTaskInfoEx info = HwPCManagerEx.getHwRecentTaskInfo(taskId);
                if (info != null) {
                    displayId = info.getDisplayId();
                }
            } catch (RemoteException e) {
                PcUtils.logError(TAG, "getHwRecentTaskInfo RemoteException");
            }
            final ComponentName focusComp = bundle.getParcelable("comp");
            String pkgName = "";
            if (focusComp != null) {
                pkgName = focusComp.getPackageName();
            }
            String eventState = bundle.getString("state");
            PcUtils.logInfo(TAG, "call: activityLifeState state = "
                    + eventState
                    + ", windowMode = "
                    + bundle.getInt("windowingMode")
                    + ", displayId = "
                    + displayId
                    + ", componentName = "
                    + focusComp
                    + ", taskId = "
                    + taskId);
            if ("onResume".equals(eventState)) {
                handleActivityResume(AppCastManager.this, pkgName, displayId, taskId);
                // Audio policy is updated only when the resumed task is the cast task.
                if (projectionConfig.getCastTaskId() == taskId) {
                    AppModeAudioPolicyManager.getInstance().updateAudioPolicyIfNeed(pkgName);
                }
            }
            // Only onDestroy of the cast task gets past this check.
            if (projectionConfig.getCastTaskId() != taskId || !"onDestroy".equals(eventState)) {
                return;
            }
            stopAppMode();
        }
    };

    /**
     * Handed to the framework by setAppCastParams(true). Framework codes 1 to 7 become internal
     * message ids; an unknown code is logged and still forwarded as -1, which AppCastHandler logs
     * again as unknown.
     */
    @SuppressLint("HandlerLeak")
    private final Messenger appCastMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PcUtils.logDebug(TAG, "mAppCastMessenger handleMessage msgId= " + msg.what);
            int messageId = -1; // 定义一个初始值
            switch (msg.what) {
                case 1:
                    messageId = MSG_TASK_REMOVED;
                    break;
                case 2:
                    messageId = MSG_TASK_MOVE_TO_FRONT;
                    break;
                case 3:
                    messageId = MSG_APP_CAST_START;
                    break;
                case 4:
                    messageId = MSG_TASK_ORIENTATION;
                    break;
                case 5:
                    messageId = MSG_TASK_MOVE_TO_BACK;
                    break;
                case 6:
                    messageId = MSG_FREEFORM_ACTIVITY_ORIENTATION;
                    break;
                case 7:
                    messageId = MSG_FREE_FORM_BALL_REMOVED;
                    break;
                default:
                    PcUtils.logError(TAG, String.format(Locale.ROOT, "handle fwk msg: unknown msg, id = %d", msg.what));
                    break;
            }
            // arg1, arg2, obj and the data bundle go through unchanged.
            sendMsgToHandler(AppCastManager.this, messageId, msg.arg1, msg.arg2, msg.obj, msg.getData());
        }
    });

    /**
     * DisplayListener instance.
     */

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {}

        @Override
        public void onDisplayChanged(int displayId) {
            // Only changes to the cast display matter: a freeform mask still showing is animated
            // away, then a resize task is posted to the main handler.
            if (displayId == projectionConfig.getDisplayId()) {
                AppCastAnimationManager animationManager = AppCastAnimationManager.getInstance();
                if (animationManager.isMaskShown()) {
                    animationManager.animatorRemoveFreeFormMask();
                }
                mainHandler.post(new DelayedResizeTask(AppCastManager.this));
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // The cast-display check and the cleanup are done in handleDisplayRemoved.
            handleDisplayRemoved(AppCastManager.this, displayId);
        }
    };

    /**
     * Private; getInstance builds the one instance and keeps the context it was first given.
     */
    private AppCastManager(Context context) {
        this.context = context;
        // The display manager is also fetched again later wherever it is found null.
        displayManager = context.getSystemService(DisplayManager.class);
        taskHandler = new AppCastHandler(Looper.getMainLooper());
        projectionConfig = CastConfig.getInstance();
        // getAppCastBounds refreshes the stored display width and height before using them.
        projectionConfig.setDisplayWidth(getDisplayWidth());
        projectionConfig.setDisplayHeight(getDisplayHeight());
        PcUtils.logDebug(TAG, "disPlayWidth = " + getDisplayWidth() + "disPlayHeight = " + getDisplayHeight());
    }

    /**
     * 获取屏幕实际尺寸的DisplayMetrics
     *
     * @return DisplayMetrics
     */
    private DisplayMetrics getRealDisplayMetrics() {
        if (displayManager == null) {
            PcUtils.logError(TAG, "mDisplayManager is null");
            displayManager = context.getSystemService(DisplayManager.class);
        }
        Display display = displayManager.getDisplay(0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Every call, not only the first, records the cast window activity when that activity is
     * passed in. Later callers get the existing instance whatever context they pass.
     */
    public static AppCastManager getInstance(Context context) {
        if (context.toString().contains(APP_CAST_WINDOW_STRING) && (context instanceof Activity)) {
            activityContext = (Activity) context;
        }
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new AppCastManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Compares the task's display with the live virtual display, or with the stored setting when
     * no display object is held. A missing task record or a remote failure gives false.
     */
    private boolean isAppRunningOnVd(int taskId) {
        try {
            HwRecentTaskInfoEx recentTaskInfo = HwPCManagerEx.getHwRecentTaskInfo(taskId);
            if (recentTaskInfo == null) {
                return false;
            }
            int displayId = recentTaskInfo.getDisplayId();
            if (virtualDisplay != null) {
                return displayId == virtualDisplay.getDisplay().getDisplayId();
            }
            return displayId == Settings.Secure.getInt(context.getContentResolver(), KEY_APP_DISPLAY_ID, -1);
        } catch (RemoteException ex) {
            PcUtils.logError(TAG, "isAppRunningOnVd: RemoteException happens, ex = " + ex.getMessage());
            return false;
        }
    }

    /**
     * Mode 1001 turns casting on and sends the messenger for framework messages; 1002 turns it off
     * and sends no messenger.
     */
    private void setAppCastParams(boolean castStatus) {
        Bundle appCastOptions = new Bundle();
        appCastOptions.putInt("hwPCExplorerProjectionMode", castStatus ? 1001 : 1002);
        if (castStatus) {
            appCastOptions.putParcelable("hwPCExplorerMessenger", appCastMessenger);
        }
        ActivityManagerEx.setAppCastParams(appCastOptions, context);
    }

    /**
     * Called through reflection, so a missing method is logged, not thrown. Ids of -1 or below are
     * rejected first.
     */
    final void setDisplayRefreshRate(int castDisplayId, int frameRateHz) {
        if (castDisplayId <= -1) {
            PcUtils.logWarning(TAG, "setDisplayRefreshRate invalid para");
            return;
        }
        try {
            Method method = SurfaceControlEx.class.getMethod("setDisplayRefreshRate", int.class, int.class);
            method.invoke(null, castDisplayId, frameRateHz);
            PcUtils.logInfo(TAG, "setDisplayRefreshRate success, displayId: " + castDisplayId + ", fps:" + frameRateHz);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            PcUtils.logError(TAG, "setDisplayRefreshRate e: " + e.toString());
        }
    }

    /**
     * Only removal of the cast display is handled. The privacy reset and unregistering of the
     * display listener run on the shared TaskExecutor, not on the calling thread.
     */
    static void handleDisplayRemoved(AppCastManager appCastManager, int displayId) {
        if (appCastManager.context == null) {
            return;
        }
        if (displayId != appCastManager.projectionConfig.getDisplayId()) {
            return;
        }
        PcUtils.logInfo(TAG, "DisplayListener onDisplayRemoved");
        TaskExecutor.getInstance()
                .execute(
                        () -> {
                            PrivacyProtectionManager.getInstance().handlePrivacyForReset(appCastManager.context
                                    .getApplicationContext());
                            // The manager is fetched again if it is missing, so unregistering does
                            // not hit a null manager.
                            if (appCastManager.displayManager == null) {
                                PcUtils.logError(TAG, "mDisplayManager is null");
                                appCastManager.displayManager = appCastManager.context
                                        .getSystemService(DisplayManager.class);
                            }

                            if (appCastManager.displayListener != null) {
                                appCastManager.displayManager.unregisterDisplayListener(appCastManager.displayListener);
                            }
                        });
    }

    /**
     * Updates the lock state of rows whose package column matches. The result is the number of
     * rows the resolver updated, or -1 when context is null.
     */
    private int setPackageLocked(Context context, final String pkgName, boolean locked) {
        if (context == null) {
            PcUtils.logWarning(TAG, "setPackageLocked: context is null");
            return -1;
        }
        PcUtils.logDebug(TAG, "setPackageLocked start");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("recent_lock_state", locked);
        return contentResolver.update(
                Constants.recentsLockUri,
                contentValues,
                "recent_lock_pkgname=?",
                new String[] {pkgName});
    }

    /**
     * The cast task's removal ends app mode. Removal of another task while the ball state is
     * remove only clears focus.
     */
    static void handleTaskRemovedMsg(AppCastManager appCastManager, int taskId) {
        if (!appCastManager.appModeActive) {
            PcUtils.logError(TAG, "handleTaskRemovedMsg: do not handle msg when projection is not app mode");
            return;
        }
        if (taskId == appCastManager.projectionConfig.getCastTaskId()) {
            appCastManager.stopAppMode();
        } else if (STATE_REMOVE.equals(appCastManager.freeformBallState)) {
            appCastManager.clearFocusIfNeeded();
        }
    }

    /**
     * Acts only when the named task is the cast window's own task and reopens it from recents. A
     * window already in mode 102 gets one animation; a window in mode 1 gets another and is also
     * asked to launch in windowing mode 102.
     */
    static void handleTaskMoveToFrontMsg(AppCastManager appCastManager, int taskId) {
        if (!appCastManager.appModeActive) {
            PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: do not handle msg when projection is not app mode");
            return;
        }
        if (activityContext == null) {
            PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: ActivityContext Cast error");
            return;
        }
        PcUtils.logDebug(TAG, "handleTaskMoveToFrontMsg: taskId = " + taskId);
        if (taskId == activityContext.getTaskId()) {
            int windowMode = ActivityManagerEx.getActivityWindowMode(activityContext);
            ActivityOptions options = null;
            if (windowMode == 102) {
                options = ActivityOptions.makeCustomAnimation(
                        appCastManager.context,
                        34209874,
                        0);
            } else if (windowMode == 1) {
                options = ActivityOptions.makeCustomAnimation(
                        appCastManager.context,
                        34209837,
                        0);
                ActivityManagerEx.setLaunchWindowingMode(
                        options,
                        102,
                        appCastManager.context);
            } else {
                PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: invalid window mode");
            }
            // Any other mode leaves the list empty, and the task is still started without options.
            List<Bundle> options1 = new ArrayList<>();
            if (options != null) {
                options1.add(options.toBundle());
            }
            try {
                ActivityManagerEx.startActivitiesFromRecents(
                        new int[] {
                            taskId
                        },
                        options1,
                        true,
                        0);
            } catch (ActivityNotFoundException ex1) {
                PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: activity not found");
            } catch (SecurityException ex2) {
                PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: no permission to launch");
            } catch (IllegalArgumentException ex3) {
                PcUtils.logError(TAG, "handleTaskMoveToFrontMsg: argument error");
            }
        }
    }

    /**
     * Runs on the start message once the cast display exists; the display id arrives in arg1.
     */
    static void handleStartMoveAppToDisplay(AppCastManager appCastManager, int displayId) {
        if (appCastManager.virtualDisplay == null) {
            PcUtils.logDebug(TAG, "handleStartMoveAppToDisplay mCurrentVirtualDisplay == null");
            return;
        }
        // Runs only for a start message naming the current cast display, and only once per
        // display: the handled display id is stored, so a repeated start for the same display
        // returns here.
        if (appCastManager.projectionConfig.getDisplayId() != displayId
                || appCastManager.projectionConfig.getHandledDisplayId() == displayId) {
            return;
        }
        // The privacy clear and the stored handled id come before the cast-mode check, so the
        // display counts as handled even when cast mode 1001 is not active.
        PrivacyProtectionManager.getInstance().handlePrivacyForClear(appCastManager.context.getApplicationContext());
        appCastManager.projectionConfig.setHandledDisplayId(displayId);
        if (!ActivityManagerEx.isCastMode(1001)) {
            return;
        }
        // The top task id names the task to move onto the cast display; -1 means no task was
        // found, and app mode is stopped below.
        int taskId = appCastManager.projectionConfig.getTopTaskId();
        if (taskId != -1) {
            appCastManager.projectionConfig.setCastTaskId(taskId);
            appCastManager.startActivityOnDisplay(taskId, displayId);
            // The ball-state notifier is registered only after the first move, and stopAppMode
            // unregisters it with the others.
            ActivityManagerEx.registerHwActivityNotifier(appCastManager.activityNotifier, "freeformBallLifeState");
            Intent intent = new Intent();
            intent.putExtra(KEY_IS_IN_APP_CAST_MODE, true);
            intent.setAction(EXPLORER_APP_CAST_CHANGED);
            appCastManager.context.sendBroadcast(intent, PC_MANAGER_API_PERMISSION);
            // When the first move did not land, a second move is made, then the check is repeated;
            // a second miss ends app mode.
            if (!appCastManager.isAppRunningOnVd(taskId)) {
                // 任务未在虚拟屏上运行时再移动一次
                appCastManager.startActivityOnDisplay(taskId, displayId);
            }
            if (!appCastManager.isAppRunningOnVd(taskId)) {
                DfxUtils.getInstance()
                        .onMirrorToAppCast(
                                appCastManager.context, "the cast app is not running on app cast virtual display");
                appCastManager.stopAppMode();
            } else {
                NotificationCapsuleManager.getInstance()
                        .updateProjectionMode(
                                2,
                                appCastManager.projectionConfig.getProjectedPackageName());
                // Only this success path sets appModeActive, which lets the notifiers and other
                // handlers act.
                appCastManager.appModeActive = true;
                DfxUtils.getInstance().onMirrorToAppCast(appCastManager.context, "success");
            }
        } else {
            DfxUtils.getInstance()
                    .onMirrorToAppCast(appCastManager.context, "error to get taskId by focusId");
            appCastManager.stopAppMode();
            PcUtils.logError(TAG, String.format(Locale.ROOT, "moveTaskId : %d is valid", taskId));
        }
        // Written on both the success and failure paths once the checks above pass.
        Settings.Secure.putInt(appCastManager.context.getContentResolver(), KEY_APP_DISPLAY_ID, displayId);
    }

    /**
     * Acts only in app mode, only for the cast task, and only while the cast window activity is
     * known. Mode 102 goes through moveFreeFormToBack; mode 1 moves the activity's task to the
     * back.
     */
    static void handleTaskMoveToBackMsg(AppCastManager appCastManager, int taskId) {
        if (!appCastManager.appModeActive) {
            PcUtils.logError(TAG, "handleTaskMoveToBackMsg: do not handle msg when projection is not app mode");
            return;
        }
        if (taskId != appCastManager.projectionConfig.getCastTaskId()) {
            PcUtils.logError(TAG, "handleTaskMoveToBackMsg: the task id does not match");
            return;
        }
        if (activityContext == null) {
            PcUtils.logError(TAG, "handleTaskMoveToBackMsg: ActivityContext Cast error");
            return;
        }
        int windowMode = ActivityManagerEx.getActivityWindowMode(activityContext);
        if (windowMode == 102) {
            appCastManager.moveFreeFormToBack();
        } else if (windowMode == 1) {
            activityContext.moveTaskToBack(true);
        } else {
            PcUtils.logError(TAG, "handleTaskMoveToBackMsg: invalid window mode");
        }
    }

    /**
     * Compares the removed task with the cast window's task; a match disconnects the wireless
     * device and reports the disconnect.
     */
    static void handleFreeFormBallRemoved(AppCastManager appCastManager, int taskIdToRemove) {
        if (taskIdToRemove != appCastManager.projectionConfig.getCastWindowTaskId()) {
            return;
        }
        DfxUtils.getInstance().onProjectionAction("freeFormBallRemoved");
        WirelessProjectionUtils.getInstance().disconnectDevice();
        ReportUtils.reportDisconnected(appCastManager.context);
        PcUtils.logInfo(TAG, "Remove the ball and exit projection, taskId = " + taskIdToRemove);
    }

    /**
     * Used when the freeform ball is added; a missing listener is skipped.
     */
    static void notifyCallbackListener(AppCastManager appCastManager) {
        if (appCastManager.secondaryListener != null) {
            appCastManager.secondaryListener.onComplete();
        }
    }

    /**
     * A resume of the top package on the cast display gives focus to the cast task, unless the
     * ball is added and focus is on display 0. Any other resume takes focus only when the cast
     * window had it and the resumed task is not the cast window's task.
     */
    static void handleActivityResume(AppCastManager appCastManager, String pkgName, int displayId, int taskId) {
        if (!TextUtils.isEmpty(pkgName)
                && pkgName.equals(appCastManager.projectionConfig.getTopPackageName())
                && displayId == appCastManager.projectionConfig.getDisplayId()) {
            if (STATE_ADD.equals(appCastManager.freeformBallState)
                    && ActivityManagerEx.getTopFocusedDisplayId() == 0) {
                PcUtils.logInfo(TAG, "no need to setFocusedTask to resume app cast task: " + taskId);
            } else {
                ActivityManagerEx.setFocusedTask(appCastManager.projectionConfig.getCastTaskId());
            }
        } else {
            if ((appCastManager.appCastHasFocus && (taskId != activityContext.getTaskId()))) {
                PcUtils.logInfo(TAG, "setFocusedTask to resume task: " + taskId);
                ActivityManagerEx.setFocusedTask(taskId);
                appCastManager.appCastHasFocus = false;
            } else {
                PcUtils.logInfo(TAG, "skip onResume");
            }
        }
    }

    /**
     * Copies the values into a message from the main-looper handler, so all framework events are
     * handled on the main thread in arrival order.
     */
    static void sendMsgToHandler(
            AppCastManager appCastManager, int msgId, int arg1, int arg2, Object obj, Bundle data) {
        PcUtils.logDebug(TAG, "sendMsgToHandler msgId=" + msgId + " ,arg1=" + arg1 + " ,arg2=" + arg2);
        if (appCastManager.taskHandler != null) {
            Message message = appCastManager.taskHandler.obtainMessage();
            message.what = msgId;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            message.setData(data);
            appCastManager.taskHandler.sendMessage(message);
        } else {
            PcUtils.logError(TAG, "sendMsgToHandler: mAppCastTaskHandler is null");
        }
    }

    /**
     * Height of the default display in real pixels.
     */
    public int getDisplayHeight() {
        DisplayMetrics metrics = getRealDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Width of the default display in real pixels.
     */
    public int getDisplayWidth() {
        DisplayMetrics metrics = getRealDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Requires createTextureView to have been called since the last stopAppMode.
     */
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    /**
     * Only the four landscape constants count as landscape; any other value, such as unspecified
     * or sensor, counts as portrait. Except on portrait-only devices, a value equal to the stored
     * mode is dropped; for example, sensor-landscape while already landscape returns without a
     * callback.
     */
    public void handleTaskOrientation(int taskId, int orientation) {
        PcUtils.logInfo(TAG, "handleTaskOrientation: orientation = " + orientation + ", taskId = " + taskId);
        if (taskId != projectionConfig.getCastTaskId()) {
            return;
        }

        boolean isOrientationLandscape =
                (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        || (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                        || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        if (!Utils.isPortraitOnly() && (isOrientationLandscape == projectionConfig.isLandscapeWindowMode())) {
            PcUtils.logInfo(TAG, "Do not handle duplicate orientation changed messages.");
            return;
        }
        // 竖屏：False 横屏：True
        projectionConfig.setLandscapeWindowMode(isOrientationLandscape);
        if (callback != null) {
            callback.onLandscapeWindowModeChanged(isOrientationLandscape);
        }
    }

    /**
     * True between createAppCastVirtualDisplay and releaseVirtualDisplay.
     */
    public boolean isVirtualDisplayActive() {
        return virtualDisplay != null;
    }

    /**
     * Uses rotation relative to the display's natural orientation, so 90 and 270 give true. A
     * natural-landscape display at rotation 0 gives false, and an unknown display id also gives
     * false.
     */
    public boolean isDisplayLandscape(int displayId) {
        if (displayManager == null) {
            PcUtils.logError(TAG, "mDisplayManager is null");
            displayManager = context.getSystemService(DisplayManager.class);
        }
        Display display = displayManager.getDisplay(displayId);
        if (display == null) {
            return false;
        }
        int rotation = display.getRotation();
        PcUtils.logDebug(TAG, "isDisplayLandscape: rotation = " + rotation);
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Resolves the package's launch activity, matching both direct-boot-aware and unaware
     * components, then asks the system through reflection whether it supports freeform. No launch
     * intent, no activity, a reflection failure or a non-Boolean result all give false.
     */
    public boolean isSupportsHwFreeForm(String packageName) {
        PcUtils.logDebug(TAG, "isSupportsHwFreeForm: packageName = " + packageName);
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            PcUtils.logDebug(TAG, "isSupportsHwFreeForm: intent is null");
            return false;
        }
        ActivityInfo activityInfo =
                intent.resolveActivityInfo(
                        packageManager,
                        PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
        boolean isSupportsFreeForm = false;
        if (activityInfo != null) {
            PcUtils.logDebug(TAG, "injectIsSupportsHwFreeForm: activityInfo = " + activityInfo);
            try {
                Class<?> hwActivityTaskManager = Class.forName("com.huawei.android.app.HwActivityTaskManager");
                Method method = hwActivityTaskManager.getMethod("isSupportsHwFreeForm", ActivityInfo.class);
                Object result = method.invoke(null, activityInfo);
                if (result instanceof Boolean) {
                    isSupportsFreeForm = (boolean) result;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                    | InvocationTargetException e) {
                PcUtils.logError(TAG, "injectIsSupportsHwFreeForm: error");
            }
        }
        return isSupportsFreeForm;
    }

    /**
     * Runs on the executor. It reads every lock row into a map, then updates a package whose
     * stored state differs, or inserts a row and updates it when the package is absent. For
     * example, a stored 1 with state false updates the row, while a stored 1 with state true
     * changes nothing.
     */
    public void setLockedState(String pkgName, boolean state) {
        final String pkgName1 = pkgName;
        if (context == null) {
            PcUtils.logWarning(TAG, "setLockedState: context null");
            return;
        }
        PcUtils.logDebug(TAG, "searchFromDate");
        Map<String, Boolean> packageStateMaps = new HashMap<>();
        String[] mProjectionAppsProjection = {
            "recent_lock_pkgname",
            "recent_lock_state"
        };
        Cursor cursor = null;
        try {
            // A plain query: a CursorLoader made here would need a Looper on this executor thread.
            cursor = context.getContentResolver().query(
                    Constants.recentsLockUri, mProjectionAppsProjection, null, null, null);
            // Query failures are logged and leave the map empty, so the package is then treated as
            // new and inserted.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String autoLaunchPkgName =
                            cursor.getString(
                                    cursor.getColumnIndex("recent_lock_pkgname"));
                    int stateInt =
                            cursor.getInt(cursor.getColumnIndex("recent_lock_state"));
                    boolean stateBool = stateInt == 1; // 判断是否为true: 0表示未锁定，1表示锁定
                    packageStateMaps.put(autoLaunchPkgName, stateBool);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            PcUtils.logDebug(TAG, "searchFromDate occur a error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stays 0 when the stored state already matches.
        int res = 0;
        if (packageStateMaps.containsKey(pkgName)) {
            boolean cacheState = packageStateMaps.get(pkgName1);
            if (cacheState != state) {
                res = setPackageLocked(context, pkgName1, state);
            }
        } else {
            // The current time in milliseconds serves as the row id.
            long date = System.currentTimeMillis();
            PcUtils.logDebug(TAG, "insert: start");
            ContentValues contentValues = new ContentValues();
            contentValues.put("recent_lock_id", date);
            contentValues.put("recent_lock_state", state);
            contentValues.put("recent_lock_pkgname", pkgName1);
            if (context != null) {
                context.getContentResolver().insert(Constants.recentsLockUri, contentValues);
            }
            res = setPackageLocked(context, pkgName1, state);
        }
        PcUtils.logDebug(TAG, "setLockedState result: " + res);
    }

    /**
     * Needs the cast window activity and a visible decor view. The freeform move is called through
     * reflection, and only a Boolean true result counts as moved.
     */
    public boolean moveFreeFormToBack() {
        if (activityContext == null) {
            PcUtils.logWarning(TAG, "moveFreeFormToBack, sAppCastActivityContext is null");
            return false;
        }
        if (activityContext.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            PcUtils.logWarning(TAG, "moveFreeFormToBack, sAppCastActivityContext is not visible");
            return false;
        }
        boolean movedToBack = false;
        try {
            Method method =
                    ActivityManagerEx.class.getMethod("moveHwFreeFormToBack", Activity.class, boolean.class);
            Object object = method.invoke(null, activityContext, true);
            if (object instanceof Boolean) {
                movedToBack = (boolean) object;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            PcUtils.logDebug(TAG, "moveFreeFormToBack: handle Exception");
        }
        // The timers are updated whether or not the move succeeded.
        DfxUtils.getInstance().updateTimers(1, 2);
        return movedToBack;
    }

    /**
     * Called through reflection with onTop passed for all three boolean parameters. An error or a
     * non-Boolean result gives false.
     */
    public boolean moveStacksToDisplay(int curDisplayId, int targetDisplayId, boolean onTop, int curStackId) {
        try {
            Method method =
                    ActivityManagerEx.class.getMethod(
                            "moveStacksToDisplay",
                            int.class,
                            int.class,
                            boolean.class,
                            boolean.class,
                            boolean.class,
                            int.class);
            Object res =
                    method.invoke(
                            null, curDisplayId, targetDisplayId, onTop, onTop, onTop, curStackId);
            if (res instanceof Boolean) {
                return (boolean) res;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            PcUtils.logError(TAG, "moveStacksToDisplay: handle Exception");
        }
        return false;
    }

    /**
     * The package name goes to the callback as an error.
     */
    public void notifyAppChanged(String pkgName) {
        PcUtils.logInfo(TAG, "notifyAppChanged in");
        if (callback != null) {
            callback.onError(pkgName);
        }
    }

    /**
     * Status 0 removes the overlay when it was shown and is attached. Status 1 adds it only when
     * focus is on the cast display. Any other value is logged and ignored.
     */
    public void handleSecurityImeStatus(int status) {
        if (status == 0) {
            PcUtils.logDebug(TAG, "sec ime hide");
            if (imeOverlayShown) {
                if (imeOverlayView != null && imeOverlayView.isAttachedToWindow()
                        && overlayWindowManager != null) {
                    overlayWindowManager.removeView(imeOverlayView);
                }
                imeOverlayShown = false;
            }
        } else if (status == 1) {
            int topFocusId = ActivityManagerEx.getTopFocusedDisplayId();
            PcUtils.logDebug(TAG, "topFocusedDisplayId = " + topFocusId + ", castDisplayId = " + projectionConfig
                            .getDisplayId());
            // Focus on any other display shows no overlay and leaves imeOverlayShown unchanged.
            if (topFocusId == projectionConfig.getDisplayId()) {
                imeOverlayShown = true;
                if (imeOverlayView == null) {
                    imeOverlayView = new View(activityContext);
                    imeOverlayView.setBackgroundColor(0);
                }
                // Needs a live virtual display; the display context puts the overlay on the cast
                // display and not on the default one.
                Display display = virtualDisplay.getDisplay();
                Context vdContext = context.createDisplayContext(display);
                overlayWindowManager = vdContext.getSystemService(WindowManager.class);
                // The attachment check stops a second show from adding the same view twice.
                if (overlayWindowManager != null && !imeOverlayView.isAttachedToWindow()) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = 2015;
                    layoutParams.format = PixelFormat.TRANSPARENT;
                    // FLAG_SECURE keeps the overlay's display content out of screenshots and
                    // non-secure outputs; the other two flags let input pass through to the app
                    // below.
                    layoutParams.flags =
                            WindowManager.LayoutParams.FLAG_SECURE
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    layoutParams.gravity = Gravity.START | Gravity.TOP;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    overlayWindowManager.addView(imeOverlayView, layoutParams);
                }
            }
        } else {
            PcUtils.logInfo(TAG, "invalid security input method status");
        }
    }

    /**
     * Ends app cast when the cast window or the panel service goes away while the cast display is
     * still up.
     */
    public void refresh() {
        if (virtualDisplay != null) {
            stopAppMode();
        }
    }

    /**
     * The stored display id goes back to -1 only when a display was actually released.
     */
    public void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            Settings.Secure.putInt(context.getContentResolver(), KEY_APP_DISPLAY_ID, -1);
        }
    }

    /**
     * The unlock is queued on the executor, while the task is removed at once; an empty package
     * name skips the unlock but not the removal.
     */
    public void removeProjectionTask() {
        int taskId = projectionConfig.getCastTaskId();
        PcUtils.logInfo(TAG, "removeProjectionTask taskId: " + taskId);
        // Ids of 0 or below mean no session task. The projected package is unlocked before the
        // task is removed.
        if (taskId > 0) {
            final String pkgName = projectionConfig.getProjectedPackageName();
            if (!TextUtils.isEmpty(pkgName)) {
                setAppLockedState(false, pkgName);
            }
            ActivityManagerEx.removeTasks(
                    new int[] {
                taskId
            });
        }
    }

    /**
     * The crop rect is stored before the reflective resize, so the config holds the requested
     * bounds even when the call fails.
     */
    public void resizeFreeFormActivity(Activity activity, Rect rect) {
        if (activity == null || rect == null) {
            PcUtils.logError(TAG, "activity or rect is null");
            return;
        }
        projectionConfig.setCropRect(rect);
        PcUtils.logInfo(TAG, "resizeFreeFormActivity : width: " + rect.width() + " height : " + rect.height());
        try {
            Method method =
                    ActivityManagerEx.class.getMethod("resizeActivityStack", Activity.class, Rect.class,
                            Boolean.TYPE);
            Object result = method.invoke(null, activity, rect, true);
            PcUtils.logInfo(TAG,
                    "resizeFreeFormActivity : {}, result : {}" + activity.getClass().getSimpleName() + result);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            PcUtils.logError(TAG, "Invoke ActivityManagerEx::resizeFreeFormActivity Error!");
        }
    }

    /**
     * Points the display at a new surface over the texture, sets the buffer size, then resizes the
     * display with the default display's density. The buffer size is set even with no display.
     */
    public void resizeVdToFullScreen(SurfaceTexture texture, int width, int height) {
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(new Surface(texture));
        }
        texture.setDefaultBufferSize(width, height);
        PcUtils.logDebug(TAG, "resizeVdToFullScreen: ");
        if (virtualDisplay != null) {
            Optional<DisplayMetrics> dmOptional = getDisplayMetricsOptional(0);
            if (dmOptional.isPresent()) {
                PcUtils.logDebug(TAG, "resizeVdToFullScreen: width = " + width + ", height = " + height);
                virtualDisplay.resize(width, height, dmOptional.get().densityDpi);
                // After SLEEP_TIME_MS the refresh rate is set on the cast display and the app-cast
                // mode change is sent to the wireless link.
                mainHandler.postDelayed(() -> {
                    setDisplayRefreshRate(projectionConfig.getDisplayId(), VD_FPS);
                    WirelessProjectionUtils.getInstance()
                            .sendExtendInfoAsync("projectionModeChange", "appCastMode");
                }, SLEEP_TIME_MS);
            }
        }
    }

    /**
     * On sends layer state 0 and off sends -1 for the cast display through reflection; with no
     * display nothing happens.
     */
    public void setAppCastDisplayState(boolean state) {
        if (virtualDisplay == null) {
            return;
        }
        PcUtils.logDebug(TAG, "setAppCastDisplayState: isOn = " + state);
        int displayState = state ? 0 : -1;
        int displayId = virtualDisplay.getDisplay().getDisplayId();
        try {
            Method method =
                    DisplayManagerEx.class.getMethod(
                            "setLayerStateByDisplayId", Context.class, int.class, int.class);
            method.invoke(null, context, displayId, displayState);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            PcUtils.logError(TAG, "Invoke Context::setLayerStateByDisplayId Error!");
        }
    }

    /**
     * An empty package is ignored; otherwise the lock write is queued on the single-thread
     * executor.
     */
    public void setAppLockedState(boolean state, String pkgName) {
        final String pkgName1 = pkgName;
        final boolean state1 = state;
        PcUtils.logDebug(TAG, "setAppLockedState: " + state);
        if (TextUtils.isEmpty(pkgName)) {
            PcUtils.logWarning(TAG, "setAppLockedState: pkgName is null");
            return;
        }
        executor.execute(() -> setLockedState(pkgName1, state1));
    }

    public void setAppModeListener(AppModeListener appModeListener) {
        synchronized (LISTENER_LOCK) {
            this.appModeListener = appModeListener;
        }
    }

    /**
     * May be null; every call site checks it except the remove branch of activityNotifier.
     */
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    public void setSecondaryListener(Listener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    /**
     * Focus goes to the guide task first, then to the cached launcher task, then to the first of
     * up to five running tasks whose base activity is the launcher, which is cached. With none
     * found focus is left alone.
     */
    public void setFocusToMainDisplay() {
        if (guideTaskId != -1) {
            PcUtils.logInfo(TAG, "set focus to guide activity");
            ActivityManagerEx.setFocusedTask(guideTaskId);
            return;
        }
        if (launcherTaskId != -1) {
            PcUtils.logInfo(TAG, "set focus to launcher");
            ActivityManagerEx.setFocusedTask(launcherTaskId);
            return;
        }
        List<ActivityManager.RunningTaskInfo> taskInfo = ActivityManagerEx.getTasks(5);
        if (taskInfo == null) {
            PcUtils.logWarning(TAG, "setFocusToMainDisplay: taskInfo is null");
            return;
        }
        for (final ActivityManager.RunningTaskInfo info : taskInfo) {
            int taskId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? info.taskId : info.id;
            if (info.baseActivity != null && LAUNCHER_PACKAGE_NAME.equals(info.baseActivity
                        .getPackageName())) {
                ActivityManagerEx.setFocusedTask(taskId);
                launcherTaskId = taskId;
                PcUtils.logDebug(TAG, "setFocusToMainDisplay, launcher taskId = " + taskId);
                break;
            }
        }
    }

    /**
     * -1 means no guide task; any other value takes priority in setFocusToMainDisplay.
     */
    public void setGuideTaskId(int taskId) {
        guideTaskId = taskId;
    }

    /**
     * Above Android R, setDisplayImePolicy is called with policy value 1; on R and earlier,
     * setShouldShowIme is called with false. Both go through reflection, and failures are only
     * logged.
     */
    public void disableImeForDisplay(WindowManager wm, int displayId) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                Method m =
                        Class.forName("android.view.WindowManager")
                                .getDeclaredMethod("setDisplayImePolicy", int.class, int.class);
                m.invoke(wm, displayId, 1);
            } else {
                Method m =
                        Class.forName("android.view.WindowManager")
                                .getDeclaredMethod("setShouldShowIme", int.class, boolean.class);
                m.invoke(wm, displayId, false);
            }
        } catch (IllegalAccessException
                | InvocationTargetException
                | ClassNotFoundException
                | NoSuchMethodException e) {
            PcUtils.logError(TAG, "setShouldShowIme exception");
        }
    }

    /**
     * -1 for either id is rejected. The task is moved from the default display, with the task id
     * passed as the stack id argument.
     */
    public void startActivityOnDisplay(int taskId, int displayId) {
        if (taskId == -1 || displayId == -1) {
            PcUtils.logError(
                    TAG,
                    "startActivityOnDisplay: params error, taskId is " + taskId + ", displayId is " + displayId);
            return;
        }
        moveStacksToDisplay(Display.DEFAULT_DISPLAY, displayId, true, taskId);
    }

    /**
     * Start app mode
     */
    public void startAppMode() {
        // A display left from an earlier session is released so the new one starts without it.
        if (virtualDisplay != null) {
            releaseVirtualDisplay();
        }
        setAppCastParams(true);
        // The ball state is reset, so the first add in this session counts as a change.
        freeformBallState = STATE_DEFAULT;
        ActivityManagerEx.registerHwActivityNotifier(lifeStateNotifier, "activityLifeState");
        ActivityManagerEx.registerHwActivityNotifier(focusStackNotifier, "focusStackChange");
        ActivityManagerEx.registerHwActivityNotifier(displaySwitchNotifier, "displaySwitch");
        // Portrait-only devices always start in portrait. setDefaultDisplayLandscape still records
        // the real rotation of the default display, which the foldable branch of getAppCastBounds
        // reads, so both values must be set before the bounds below.
        boolean isLandscapeWindowMode = Utils.isPortraitOnly() ? false : isDisplayLandscape(0);
        projectionConfig.setLandscapeWindowMode(isLandscapeWindowMode);
        projectionConfig.setDefaultDisplayLandscape(isDisplayLandscape(0));
        boolean isOneStepLandscapeSupported =
                AppModeUtils.getInstance()
                        .isLandscapeFreeFormSupported(projectionConfig.getTopTaskId());
        // The one-step landscape support of the top task is stored for later reports.
        projectionConfig.setOneStepLandscapeSupported(isOneStepLandscapeSupported);
        PcUtils.logInfo(TAG, "isSupportOneStepLandscape: " + isOneStepLandscapeSupported);
        // The rect is null for device types other than 0 and 2, and the window then opens without
        // launch bounds.
        Rect rect = getAppCastBounds(projectionConfig.isLandscapeWindowMode());
        PcUtils.logInfo(TAG, "startAppCastWindowActivity... rect: " + rect);
        projectionConfig.setCropRect(rect);
        Intent intent = new Intent(context, AppCastWindowActivity.class);
        // NEW_DOCUMENT with MULTIPLE_TASK makes the system give the cast window a task of its own,
        // even when one already exists.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        ActivityOptions activityOptions = ActivityOptions.makeBasic();
        if (rect != null) {
            activityOptions.setLaunchBounds(rect);
        }
        // Windowing mode 102 is requested only for a landscape window on a device that is not
        // portrait-only.
        if (projectionConfig.isLandscapeWindowMode() && !Utils.isPortraitOnly()) {
            ActivityManagerEx.setLaunchWindowingMode(
                    activityOptions, 102, context);
        }
        androidx.activity.CommonUtils.startActivitySafely(context, intent, activityOptions.toBundle());
        // The top task id is stored as the app stack id.
        Settings.Secure.putInt(context.getContentResolver(), KEY_APP_STACK_ID, projectionConfig.getTopTaskId());
    }

    /**
     * Cancel app mode
     */
    public void stopAppMode() {
        // Reads the display id and package before projectionConfig.reset() below clears the
        // session state.
        PcUtils.logInfo(TAG, "stopAppMode in");
        setAppCastParams(false);
        // Stacks on the cast display move back to the default display and are not placed on top.
        ActivityManagerEx.moveStacksToDisplay(
                projectionConfig.getDisplayId(), Display.DEFAULT_DISPLAY, false);
        String pkgName = projectionConfig.getProjectedPackageName();
        AppModeAudioPolicyManager.getInstance().cancelAppPolicy(context, pkgName);
        Intent intent = new Intent();
        intent.putExtra(KEY_IS_IN_APP_CAST_MODE, false);
        intent.setAction(EXPLORER_APP_CAST_CHANGED);
        context.sendBroadcast(intent, PC_MANAGER_API_PERMISSION);
        // The unlock is queued with the package captured here, so the reset below cannot change
        // it.
        executor.execute(() -> setLockedState(pkgName, false));
        projectionConfig.reset();
        PcUtils.logDebug(TAG, "notifyAppModeStopped");
        if (callback != null) {
            callback.onConnected();
        }
        synchronized (LISTENER_LOCK) {
            if (appModeListener != null) {
                appModeListener.onAppModeStopped();
            }
        }
        releaseVirtualDisplay();
        // Reports and capsule updates happen only when the session reached the active state in
        // handleStartMoveAppToDisplay.
        if (appModeActive) {
            DfxUtils.getInstance().reportAppToMirror(context);
            NotificationCapsuleManager capsuleManager = NotificationCapsuleManager.getInstance();
            capsuleManager.updateTopApp(false);
            capsuleManager.updateProjectionMode(HwPCUtilsEx.isPcCastMode() ? 1 : 0, null);
        }
        DfxUtils.getInstance().reportOneStepLandscape();
        appModeActive = false;
        launcherTaskId = -1;
        textureView = null;
        // All four notifiers are unregistered, including the ball-state one that is registered
        // only after the task moves.
        if (lifeStateNotifier != null) {
            ActivityManagerEx.unregisterHwActivityNotifier(lifeStateNotifier);
        }
        if (focusStackNotifier != null) {
            ActivityManagerEx.unregisterHwActivityNotifier(focusStackNotifier);
        }
        if (displaySwitchNotifier != null) {
            ActivityManagerEx.unregisterHwActivityNotifier(displaySwitchNotifier);
        }
        if (activityNotifier != null) {
            ActivityManagerEx.unregisterHwActivityNotifier(activityNotifier);
        }
        // Leaves remove, so handleTaskRemovedMsg clears focus on later task removals.
        freeformBallState = STATE_REMOVE;
    }

    // 强制停止当前默认输入法所在的应用
    public void relaunchIme(Context context) {
        String currentIme = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
        int pos = currentIme.indexOf('/');
        if (pos == -1) {
            PcUtils.logWarning(TAG, "relaunchIMEIfNecessary: IME packageName is invalid, return.");
            return;
        }
        String formatPkgName = currentIme.substring(0, pos);
        PcUtils.logDebug(TAG, "forceStopApp packageName = [" + formatPkgName + "]");
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        try {
            Method method =
                    Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
            method.invoke(activityManager, formatPkgName);
        } catch (IllegalAccessException
                | InvocationTargetException
                | ClassNotFoundException
                | NoSuchMethodException e) {
            PcUtils.logError(TAG, "forceStopPackage failed");
        }
    }

    // 投屏任务或投屏窗口持有焦点时，把焦点移到其他非自由窗口任务
    public void clearFocusIfNeeded() {
        int ver = Build.VERSION.SDK_INT;
        if (ActivityManagerEx.getTopFocusedDisplayId() == 0) {
            PcUtils.logDebug(TAG, "no need clear when focus on default display");
            return;
        }
        int curTaskId = activityContext.getTaskId();
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ActivityManagerEx.getTasks(5);
        if (runningTaskInfos == null) {
            return;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        int taskId = (ver >= Build.VERSION_CODES.Q) ? runningTaskInfo.taskId : runningTaskInfo.id;
        if ((taskId == projectionConfig.getCastTaskId() || taskId == curTaskId)) {
            // With the freeform window visible and a previous cast task id set, focus goes to the
            // main display and both values are reset instead.
            if (projectionConfig.isFreeformVisible() && projectionConfig.getPreviousCastTaskId() != -1) {
                setFocusToMainDisplay();
                projectionConfig.setFreeformVisible(false);
                projectionConfig.setPreviousCastTaskId(-1);
                return;
            }
            for (final ActivityManager.RunningTaskInfo runningTaskInfo1 : runningTaskInfos) {
                int mainTaskId = (ver >= Build.VERSION_CODES.Q) ? runningTaskInfo1.taskId : runningTaskInfo1.id;
                if (projectionConfig.getCastTaskId() != mainTaskId
                        && curTaskId != mainTaskId
                        && ControlPanelUtil.getInstance().getTaskWindowMode(runningTaskInfo1) != 102) {
                    ActivityManagerEx.setFocusedTask(mainTaskId);
                    if (runningTaskInfo1.baseActivity != null) {
                        PcUtils.logDebug(
                                TAG, "setFocus to " + runningTaskInfo1.baseActivity.getPackageName());
                    }
                    break;
                }
            }
        } else {
            PcUtils.logDebug(TAG, "no need clear");
        }
    }

    /**
     * 创建AppCast虚拟屏
     *
     * @param surfaceTexture displaySurface
     * @param dm density
     * @param width 宽
     * @param height 高
     */
    public void createAppCastVirtualDisplay(
            SurfaceTexture surfaceTexture, final DisplayMetrics dm, final int width, final int height) {
        if (displayManager == null) {
            PcUtils.logError(TAG, "createAppCastVirtualDisplay mDisplayManager is null");
            displayManager = context.getSystemService(DisplayManager.class);
        }
        PcUtils.logDebug(TAG, "createAppCastVirtualDisplay: width = " + width + " , height = " + height);
        virtualDisplay =
                displayManager.createVirtualDisplay(
                        VIRTUAL_DISPLAY_NAME,
                        width,
                        height,
                        dm.densityDpi,
                        new Surface(surfaceTexture),
                        1037);

        projectionConfig.setDisplayId(virtualDisplay.getDisplay().getDisplayId());
        displayManager.registerDisplayListener(displayListener, mainHandler);
    }

    /**
     * 创建TextureView
     *
     * @return AppCastTextureView
     */
    public AppCastTextureView createTextureView() {
        // Each call replaces the stored view, which getSurfaceTexture then reads.
        textureView = new AppCastTextureView(context);
        return textureView;
    }

    public VirtualDisplay getVirtualDisplay() {
        return virtualDisplay;
    }

    /**
     * AppCast投屏窗口的位置
     *
     * @param isLandscapeWindowMode 是否是横屏模式  false: 竖屏模式  true: 横屏模式
     * @return 窗口尺寸的矩形框
     */
    public Rect getAppCastBounds(boolean isLandscapeWindowMode) {
        // Device type 0 uses CastBoundsUtils when not foldable or in fold display mode 2, and
        // computes bounds in the other fold modes. Type 2 computes its own bounds, and any other
        // type returns null.
        Rect rect = null;
        final double scaleFactor = 0.6;
        final double leftProportion = 0.4;
        if (Utils.getDeviceType() == 0) {
            if (HwFoldScreenManagerEx.isFoldable()) {
                if (HwFoldScreenManagerEx.getDisplayMode() == 2) {
                    rect = CastBoundsUtils.getCastBounds(context, isLandscapeWindowMode);
                } else {
                    // The stored size is refreshed first because a foldable's default display
                    // changes size between fold modes.
                    CastConfig.getInstance().setDisplayWidth(getInstance(context).getDisplayWidth());
                    CastConfig.getInstance().setDisplayHeight(getInstance(context).getDisplayHeight());
                    double disPlayWidth = getInstance(context).getDisplayWidth();
                    double disPlayHeight = getInstance(context).getDisplayHeight();
                    // Example with width 2000 and a title of 100: left 800-50 = 750, top 100,
                    // right 1950, bottom 100 + 2000*0.6*9/16 + 100 = 875.
                    if (isLandscapeWindowMode) {
                        rect = new Rect(
                                (int) (leftProportion * disPlayWidth) - 50,
                                100,
                                (int) (disPlayWidth) - 50,
                                100
                                        + (int) (disPlayWidth * scaleFactor * 9.0 / 16.0)
                                        + context.getResources()
                                                .getDimensionPixelSize(R.dimen.app_cast_title_height_default));
                    } else {
                        if (CastConfig.getInstance().isDefaultDisplayLandscape() && (disPlayWidth < disPlayHeight)
                                || !CastConfig.getInstance().isDefaultDisplayLandscape() && (disPlayWidth > disPlayHeight)) {
                            // Width 2400, height 1600, title 100, portrait window: left 2400-960-50
                            // = 1390, top (1600-1540)/2 = 30, right 2350, bottom 1600-30 = 1570.
                            // This gives a window 0.6 of the width plus the title high, centred
                            // vertically.
                            rect = new Rect(
                                    (int) (disPlayWidth - scaleFactor * disPlayHeight) - 50,
                                    (int) (disPlayHeight
                                                    - (scaleFactor * disPlayWidth
                                                            + context.getResources()
                                                                    .getDimensionPixelSize(
                                                                            R.dimen
                                                                                    .app_cast_title_height_default)))
                                            / TWO,
                                    (int) disPlayWidth - 50,
                                    (int) (disPlayHeight
                                            - (disPlayHeight
                                                            - (scaleFactor * disPlayWidth
                                                                    + context.getResources()
                                                                            .getDimensionPixelSize(
                                                                                    R.dimen
                                                                                            .app_cast_title_height_default)))
                                                    / TWO));
                        } else {
                            // Width 1600, height 2400, title 100: left 640-50 = 590, top 2400/10*2
                            // - 50 = 430, right 1550, bottom 50 + (2400-480) = 1970. Integer
                            // division truncates the height tenth before doubling.
                            rect = new Rect(
                                    (int) (leftProportion * disPlayWidth) - 50,
                                    (int) disPlayHeight
                                                    / 10
                                                    * TWO
                                                    - context.getResources()
                                                                    .getDimensionPixelSize(
                                                                            R.dimen
                                                                                    .app_cast_title_height_default)
                                                            / TWO,
                                    (int) disPlayWidth - 50,
                                    context.getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen.app_cast_title_height_default)
                                            / TWO
                                            + (int) (disPlayHeight
                                                    - disPlayHeight / 10 * TWO));
                        }
                    }
                }
            } else {
                rect = CastBoundsUtils.getCastBounds(context, isLandscapeWindowMode);
            }
        }
        // Type 2 example, 2560 by 1600 landscape with a 100-pixel title. Landscape window mode gives
        // 1230, 50, 2510 and 100+50+1280*9/16 = 870. Portrait window mode gives left
        // 2560-(1600-200)/1.6-50 = 1635, right 2510, bottom 1550.
        if (Utils.getDeviceType() == 2) {
            // Divides the height by 4 to get the top of a portrait window on a portrait display.
            final int scaleFactor2 = 4;
            double disPlayWidth = getInstance(context).getDisplayWidth();
            double disPlayHeight = getInstance(context).getDisplayHeight();
            int left;
            int top = 50;
            int right;
            int bottom;
            if (isLandscapeWindowMode) {
                if (disPlayWidth > disPlayHeight) {
                    int halfWidth = ((int) disPlayWidth) / 2;
                    left = halfWidth - 50;
                    right = (int) disPlayWidth - 50;
                    bottom =
                            context.getResources()
                                            .getDimensionPixelSize(R.dimen.app_cast_title_height_default)
                                    + 50
                                    + halfWidth * 9 / 16;
                } else {
                    // Portrait display with width 1600 and a title of 100: bottom 100 + 50 +
                    // 960*9/16 = 690, left 590, right 1550, with top left at 50.
                    bottom =
                            context.getResources()
                                            .getDimensionPixelSize(R.dimen.app_cast_title_height_default)
                                    + 50
                                    + (int) (disPlayWidth * scaleFactor) * 9 / 16;
                    left = (int) (leftProportion * disPlayWidth) - 50;
                    right = (int) disPlayWidth - 50;
                }
            } else {
                if (disPlayWidth > disPlayHeight) {
                    left =
                            (int)
                                    (disPlayWidth
                                            - (disPlayHeight
                                                            - 100.0
                                                            - context.getResources()
                                                                    .getDimensionPixelSize(
                                                                            R.dimen.app_cast_title_height_default))
                                                    / (disPlayWidth / disPlayHeight)
                                            - 50.0);
                    right = (int) disPlayWidth - 50;
                    bottom =
                            (int) disPlayHeight
                                    - 50;
                } else {
                    // Width 1600, height 2560, title 100: left 750, top 640, right 1550, bottom
                    // 100 + 640*3 = 2020.
                    left = (int) disPlayWidth / TWO - 50;
                    top = (int) disPlayHeight / scaleFactor2;
                    right = (int) disPlayWidth - 50;
                    bottom = context.getResources()
                                    .getDimensionPixelSize(R.dimen.app_cast_title_height_default)
                            + top * 3;
                }
            }
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }

    /**
     * Empty when the display id is unknown; otherwise the real metrics of that display.
     */
    public Optional<DisplayMetrics> getDisplayMetricsOptional(int displayId) {
        if (displayManager == null) {
            PcUtils.logError(TAG, "mDisplayManager is null");
            displayManager = context.getSystemService(DisplayManager.class);
        }
        Display display = displayManager.getDisplay(displayId);
        if (display == null) {
            return Optional.empty();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return Optional.ofNullable(displayMetrics);
    }

    /**
     * Runs on the main looper. The task-orientation message carries the task in arg1 and the
     * orientation in arg2; the freeform-orientation message carries only the orientation and is
     * applied to the cast task.
     */
    private class AppCastHandler extends Handler {
        AppCastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
                case MSG_APP_CAST_START:
                    handleStartMoveAppToDisplay(AppCastManager.this, msg.arg1);
                    break;
                case MSG_TASK_REMOVED:
                    handleTaskRemovedMsg(AppCastManager.this, msg.arg1);
                    break;
                case MSG_TASK_MOVE_TO_FRONT:
                    handleTaskMoveToFrontMsg(AppCastManager.this, msg.arg1);
                    break;
                case MSG_TASK_ORIENTATION:
                    handleTaskOrientation(msg.arg1, msg.arg2);
                    break;
                case MSG_TASK_MOVE_TO_BACK:
                    handleTaskMoveToBackMsg(AppCastManager.this, msg.arg1);
                    break;
                case MSG_FREEFORM_ACTIVITY_ORIENTATION:
                    handleTaskOrientation(projectionConfig.getCastTaskId(), msg.arg1);
                    break;
                case MSG_FREE_FORM_BALL_REMOVED:
                    handleFreeFormBallRemoved(AppCastManager.this, msg.arg1);
                    break;
                default:
                    PcUtils.logError(
                            TAG, String.format(Locale.ROOT, "handle app cast msg: unknown msg, id = %d", msgId));
                    break;
            }
        }
    }
}
