/*
 * Collects projection-mode usage statistics and reports them as HiView events, also forwarding
 * mode changes to the wireless projection sink as extended info. A single lazily created instance
 * holds shared state. Callers record freeform states through onFreeformModeChange and
 * updateTimers, operations and collapses through the counters, and the intended action through
 * onProjectionAction. A later onModeChange, onMirrorToAppCast, reportAppToMirror, resetMode or
 * setStartMode turns that state into events, and the reportModeChange path then clears the
 * counters and timers. ModeCounter tallies operations per index, and StateTimer keeps a switch
 * time in slot 0 and accumulated window, ball and full-screen durations in slots 1 to 3.
 */
package com.huawei.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.activity.CommonUtils;

import app.capture.CastConfig;
import app.capture.NotificationCapsuleManager;

import projection.device.ProjectionDeviceData;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.filemanager.FileManagerApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class DfxUtils {
    public static final int BASE_FLAG = 0;

    /**
     * Top-activity class names whose tasks are skipped when looking for the foreground package.
     */
    private static final Set<String> EXCLUDED_ACTIVITIES = new HashSet<>(Arrays.asList("com.huawei.component.localplay.impl.projection.multidisplay.SecondaryScreenActivity",
        "com.huawei.filemanager.projectionpanel.ControlPanelActivity",
        "com.huawei.projection.player.DeviceListActivity",
        "com.huawei.filemanager.desktopinstruction.PCModeRecommendActivity",
        "com.huawei.filemanager.projectionpanel.AppCastWindowActivity"));

    /**
     * Single instance created lazily by getInstance; volatile so a thread reading it outside the
     * lock sees the finished object.
     */
    private static volatile DfxUtils sInstance;

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Keyed by the (from, to) mode pair; the value becomes the prefix of switchStatus, and a pair
     * not listed gives an empty prefix such as "-success".
     */
    private static final Map<Pair<String, String>, String> MODE_TRANSITION_ACTIONS = new HashMap<Pair<String, String>, String>() {
        {
            put(Pair.create("phoneMode", "pcMode"), "mirror_to_pc");
            put(Pair.create("phoneMode", "appCastMode"), "mirror_to_app");
            put(Pair.create("pcMode", "phoneMode"), "pc_to_mirror");
            put(Pair.create("appCastMode", "appCastMode"), "app_to_other_app");
            put(Pair.create("appCastMode", "pcMode"), "app_to_pc");
            put(Pair.create("appCastMode", "phoneMode"), "app_to_mirror");
        }
    };

    /**
     * Maps caller mode names to the names used in the FROM and TO fields; an unlisted mode yields
     * null.
     */
    private static final Map<String, String> MODE_NAMES = new HashMap<String, String>() {
        {
            put("phoneMode", "MODE_MIRROR");
            put("pcMode", "MODE_PC");
            put("appCastMode", "MODE_APP_CAST");
        }
    };

    /**
     * Maps caller action names to the ACTION field of the switch event; an unknown action yields
     * null, which makes the next reportModeSwitch send no switch event.
     */
    private static final Map<String, String> ACTION_NAMES = new HashMap<String, String>() {
        {
            put("forkToMirror", "APP_CAST_WINDOW_EXIT_CLICKED");
            put("maximizeToMirror", "APP_CAST_WINDOW_MAX_CLICKED");
            put("freeFormBallRemoved", "FREEFORM_BALL_REMOVED");
            put("switchToApp", "CONTROL_PANEL_APP_CAST_CLICKED");
            put("switchToMirror", "CONTROL_PANEL_MIRROR_CLICKED");
            put("switchToPC", "CONTROL_PANEL_PC_MODE_CLICKED");
            put("disconnect", "CONTROL_PANEL_EXIT_CLICKED");
            put("switchToAppWithCapsule", "CAPSULE_APP_CAST_CLICKED");
            put("switchToPCWithCapsule", "CAPSULE_PC_CLICKED");
            put("switchToMirrorWithCapsule", "CAPSULE_MIRROR_CLICKED");
            put("disconnectWithCapsule", "CAPSULE_EXIT_CLICKED");
            put("disconnectDueToThermalWarning", "THERMAL_WARNING_TRIGGERED");
        }
    };

    /**
     * Counts every collapse. The manual figure reported is this total minus the automatic
     * collapses in ModeCounter slot 1, so 5 total with 2 automatic gives 3 manual. It is atomic
     * because incrementCollapseCount is not synchronized.
     */
    private final AtomicInteger collapseCount = new AtomicInteger(0);

    /**
     * Single worker thread that reads the cast package name from secure settings; all work
     * submitted here runs in order.
     */
    private final ExecutorService executor;

    private final ModeCounter modeCounter;

    private final StateTimer stateTimer;

    /**
     * Set by markSkipReport and consumed by the next reportAppToMirror, which then skips its
     * mode-change report; setStartMode clears it.
     */
    private boolean skipNextModeReport;

    /**
     * Package and label of the app as of the last mode-change report; reportModeChange copies the
     * current values here after reporting.
     */
    private String previousAppPackageName;

    private String appPackageName;

    private String previousAppName;

    private String appName;

    /**
     * Action prefix and result, such as "mirror_to_pc-success", built by setModeTransition.
     */
    private String switchStatus;

    /**
     * Mode and package given to setStartMode; they are kept until onProjectionAction reports and
     * clears them.
     */
    private String startMode;

    private String startModePackageName;

    /**
     * Action name last passed to onProjectionAction, reported as TO_MODE.
     */
    private String toMode;

    private String currentForegroundPackage;

    /**
     * One-step landscape state: set by setOneStepLandscape and setOneStepResult, then read and
     * cleared by reportOneStepLandscape.
     */
    private boolean supportsOneStepLandscape;

    private boolean oneStepLandscapeSucceeded;

    private boolean oneStepLandscapePending;

    private String failedReason;

    /**
     * Makes operation 3 count at most once until clearFullScreenFlag is called.
     */
    private boolean fullScreenCounted;

    /**
     * Action name for the next switch event. While it is null, reportModeSwitch sends no switch
     * event, and it returns to null after each event.
     */
    private String pendingAction;

    /**
     * Mapped mode names for FROM and TO. Both start at MODE_IDLE, and fromMode moves to targetMode
     * only after a successful switch or a start report.
     */
    private String fromMode;

    private String targetMode;

    /**
     * Result string of the latest transition; only "success" counts as a success.
     */
    private String switchResult;

    /**
     * Number of switch events already sent by this instance, reported as COUNT.
     */
    private int switchCount;

    /**
     * Time of the last switch event or of the session start; USAGE_DURATION is measured from it.
     */
    private long lastReportTime;

    private DfxUtils() {
        executor = PcUtils.newSingleThreadPool("DfxUtils");
        skipNextModeReport = false;
        previousAppPackageName = "";
        appPackageName = "";
        previousAppName = "";
        appName = "";
        switchStatus = "";
        startMode = "";
        startModePackageName = "";
        toMode = "";
        currentForegroundPackage = "";
        supportsOneStepLandscape = false;
        oneStepLandscapeSucceeded = false;
        oneStepLandscapePending = false;
        failedReason = "";
        fullScreenCounted = false;
        pendingAction = null;
        fromMode = "MODE_IDLE";
        targetMode = "MODE_IDLE";
        switchResult = null;
        switchCount = 0;
        lastReportTime = 0;
        modeCounter = new ModeCounter();
        stateTimer = new StateTimer();
    }

    /**
     * Creates the instance on the first call; because the method is synchronized, every later call
     * returns that same object.
     */
    public static synchronized DfxUtils getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance != null) {
                    return sInstance;
                }
                sInstance = new DfxUtils();
            }
        }
        return sInstance;
    }

    /**
     * get top activities
     *
     * @return top task pkg
     */
    private static String getTopPackageName() {
        // Looks at up to four running tasks, keeps the first one that passes isEligibleTask and
        // returns its base activity package, or an empty string when none passes.
        return (String) ActivityManagerEx.getTasks(4)
                .stream()
                .filter(DfxUtils::isEligibleTask)
                .findFirst()
                .flatMap(TaskPackageMapper.INSTANCE)
                .orElse("");
    }

    /**
     * 上报自定义DFX信息
     *
     * @param contentResolver contentResolver
     */
    private void executeDfxTask(final ContentResolver contentResolver) {
        if (contentResolver == null) {
            return;
        }
        String appTitle;
        try {
            // The settings read runs on the executor, and get() blocks until it finishes, so
            // appPackageName is set before it is used below.
            Object sec = executor.submit(() -> {
                appPackageName = Settings.Secure.getString(contentResolver, "app_package_name");
            }).get();
            // get() on a Runnable's future yields null once the task completes, so
            // "appCastMode-<package>" is sent whenever the read finishes without an exception.
            if (sec == null) {
                String sb = "appCastMode" +
                        "-" +
                        appPackageName;
                WirelessProjectionUtils.getInstance().sendExtendInfoAsync("projectionModeChange", sb);
            }
        } catch (InterruptedException e) {
            appTitle = "DfxUtils";
            PcUtils.logError(appTitle, "appPackageName InterruptedException");
        } catch (ExecutionException e) {
            appTitle = "DfxUtils";
            PcUtils.logError(appTitle, "appPackageName ExecutionException");
        }
    }

    private void loadAppPackageName(ContentResolver contentResolver) {
        appPackageName = Settings.Secure.getString(contentResolver, "app_package_name");
    }

    /**
     * A task is eligible only if both its base and top activities are set, its base package is
     * neither the projected app nor the PC assistant, and its top activity is not in
     * EXCLUDED_ACTIVITIES.
     */
    static boolean isEligibleTask(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo.baseActivity == null || taskInfo.topActivity == null) {
            return false;
        }
        String packageName = taskInfo.baseActivity.getPackageName();
        return !packageName.equals(CastConfig.getInstance().getProjectedPackageName())
                && !"com.huawei.pcassistant".equals(packageName)
                && !EXCLUDED_ACTIVITIES.contains(taskInfo.topActivity.getClassName());
    }

    /**
     * Returns the app's label, or an empty string when pkg is null or the package is not found.
     */
    private String getAppLabel(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        String appTitle = "";
        try {
            if (pkg != null) {
                appTitle = packageManager.getApplicationInfo(pkg, 0).loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            String sb = "getAppTitle" +
                    " NameNotFoundException.";
            PcUtils.logError("DfxUtils", sb);
        }
        return appTitle;
    }

    /**
     * usedOldApp and usedNewApp decide whether the previous and current app fields are filled in
     * or sent as "null", with the old app's window figures sent as -1.
     */
    private void reportModeChange(Context context, boolean usedOldApp, boolean usedNewApp) {
        appName = getAppLabel(context, appPackageName);
        // Event 907719001 carries the status, switch time and app names; event 990750085 adds the
        // window, ball and full-screen durations and the collapse and operation counts for the old
        // app.
        HiViewEx.report(new HiEventEx(907719001).putString("SWITCH_STATUS", switchStatus)
                .putInt("SWITCH_TIMECOST", (int) stateTimer.durations[0])
                .putString("OLD_APP_NAME", usedOldApp ? previousAppName : "null")
                .putString("OLD_APP_PACKAGE_NAME", usedOldApp ? previousAppPackageName : "null")
                .putString("NEW_APP_NAME", usedNewApp ? appName : "null")
                .putString("NEW_APP_PACKAGE_NAME", usedNewApp ? appPackageName : "null"));
        HiViewEx.report(new HiEventEx(990750085).putString("SWITCH_STATUS", switchStatus)
                .putInt("SWITCH_TIMECOST", (int) stateTimer.durations[0])
                .putString("OLD_APP_NAME", usedOldApp ? previousAppName : "null")
                .putString("OLD_APP_PACKAGE_NAME", usedOldApp ? previousAppPackageName : "null")
                .putInt("WINDOW_STATE_DURATION", usedOldApp ? (int) stateTimer.durations[1] : -1)
                .putInt("BALL_STATE_DURATION", usedOldApp ? (int) stateTimer.durations[2] : -1)
                .putInt("FULLSCREEN_STATE_DURATION", usedOldApp ? (int) stateTimer.durations[3] : -1)
                .putInt("MANUAL_COLLAPSE_COUNT", usedOldApp ? collapseCount.get() - modeCounter.counts[1] : -1)
                .putInt("AUTO_COLLAPSE_COUNT", usedOldApp ? modeCounter.counts[1] : -1)
                .putInt("OPEN_WINDOW_COUNT", usedOldApp ? modeCounter.counts[2] : -1)
                .putInt("OPERATE_BY_WINDOW_COUNT", usedOldApp ? modeCounter.counts[3] : -1)
                .putString("NEW_APP_NAME", usedNewApp ? appName : "null")
                .putString("NEW_APP_PACKAGE_NAME", usedNewApp ? appPackageName : "null"));
        // The switch event reads the same counters and timers, so it must run before they are
        // cleared below.
        reportModeSwitch(usedOldApp, usedNewApp);
        modeCounter.reset();
        stateTimer.reset();
        collapseCount.set(0);
        // The current app becomes the previous app for the next report.
        previousAppName = appName;
        previousAppPackageName = appPackageName;
        // fromMode advances to the target only when the switch succeeded. After a
        // failure, the next report still starts from the old mode.
        if ("success".equals(switchResult)) {
            fromMode = targetMode;
        }
    }

    /**
     * Sends the accumulated window and ball durations and the operation counts;
     * MANUAL_COLLAPSE_COUNT is total collapses minus automatic ones.
     */
    private void reportWindowStats() {
        HiViewEx.report(new HiEventEx(990750087).putInt("BALL_STATE_DURATION", (int) stateTimer.durations[2])
                .putInt("WINDOW_STATE_DURATION", (int) stateTimer.durations[1])
                .putInt("MANUAL_COLLAPSE_COUNT", collapseCount.get() - modeCounter.counts[1])
                .putInt("AUTO_COLLAPSE_COUNT", modeCounter.counts[1])
                .putInt("OPEN_WINDOW_COUNT", modeCounter.counts[2])
                .putInt("OPERATE_BY_WINDOW_COUNT", modeCounter.counts[3]));
    }

    /**
     * Window stats are sent whenever the old app was used, even when no action is pending.
     */
    private synchronized void reportModeSwitch(boolean usedOldApp, boolean usedNewApp) {
        if (usedOldApp) {
            reportWindowStats();
        }
        if (pendingAction == null) {
            return;
        }
        // USAGE_DURATION is the wall-clock time since the previous switch event or the start
        // report.
        long usageDuration = System.currentTimeMillis() - lastReportTime;
        boolean success = "success".equals(switchResult);
        HiViewEx.report(new HiEventEx(990750086).putString("CURRENT_FOREGROUND_PACKAGE_NAME", getTopPackageName())
                .putString("FROM", fromMode)
                .putString("TO", targetMode)
                .putInt("COUNT", switchCount)
                .putString("RESULT", success ? "success" : "fail")
                .putString("FAILED_REASON", success ? "null" : failedReason)
                .putString("ACTION", pendingAction)
                .putBool("IS_SCREEN_LOCKED", NotificationCapsuleManager.getInstance()
                        .isKeyguardLocked())
                .putBool("IS_WIRELESS_PROJECTION", !CommonUtils.isWiredProjection(FileManagerApplication.getAppContext()))
                .putInt("SWITCH_TIME_COST", (int) stateTimer.durations[0])
                .putInt("USAGE_DURATION", (int) usageDuration)
                .putString("FROM_APP_PACKAGE_NAME", usedOldApp ? previousAppPackageName : "null")
                .putString("FROM_APP_NAME", usedOldApp ? previousAppName : "null")
                .putString("TO_APP_PACKAGE_NAME", usedNewApp ? appPackageName : "null")
                .putString("TO_APP_NAME", usedNewApp ? appName : "null"));
        StringBuilder sb = new StringBuilder();
        sb.append("mode-change report: action: ")
                .append(pendingAction)
                .append(", useDuration: ")
                .append(usageDuration)
                .append(", from: ")
                .append(fromMode)
                .append(", to: ")
                .append(targetMode)
                .append(", fromApp: ")
                .append(usedOldApp ? previousAppName : "null")
                .append(", toApp: ")
                .append(usedNewApp ? appName : "null");
        PcUtils.logDebug("DfxUtils", sb.toString());
        // Recording the time, raising COUNT and clearing the action ensure each pending action is
        // reported once.
        lastReportTime = System.currentTimeMillis();
        switchCount++;
        pendingAction = null;
    }

    /**
     * Example: ("phoneMode", "pcMode", "success") gives switchStatus "mirror_to_pc-success" and
     * targetMode MODE_PC.
     */
    private void setModeTransition(String from, String to, String result) {
        String actionPrefix = MODE_TRANSITION_ACTIONS.getOrDefault(Pair.create(from, to), "");
        switchStatus = actionPrefix + "-" + result;
        targetMode = MODE_NAMES.get(to);
        if (targetMode == null) {
            PcUtils.logWarning("DfxUtils", "mTargetMode is null");
        }
        switchResult = result;
    }

    /**
     * count operation
     *
     * @param operation operation
     */
    public void countOperation(int operation) {
        // Operation 3 is counted once per cycle; other values go straight to ModeCounter, which
        // ignores anything outside 0 to 3.
        if (operation == 3) {
            if (!fullScreenCounted) {
                fullScreenCounted = true;
                modeCounter.increment(3);
            }
        } else {
            modeCounter.increment(operation);
        }
    }

    /**
     * increment collapse count
     */
    public void incrementCollapseCount() {
        collapseCount.incrementAndGet();
    }

    /**
     * onModeChange
     *
     * @param context context
     * @param fromMode from mode
     * @param toMode to mode
     */
    public synchronized void onModeChange(Context context, String fromMode, String toMode) {
        if (context == null) {
            return;
        }
        // Stops the switch timer so that durations[0] holds the switch time cost before any report
        // reads it.
        updateTimers(0, -1);
        setModeTransition(fromMode, toMode, "success");
        // Only these four pairs produce a report; other pairs still stop the timer and update the
        // transition fields.
        if ("phoneMode".equals(fromMode) && "pcMode".equals(toMode)) {
            WirelessProjectionUtils.getInstance().sendExtendInfoAsync("projectionModeChange", "pcMode");
            reportModeChange(context, false, false);
        } else if ("pcMode".equals(fromMode) && "phoneMode".equals(toMode)) {
            WirelessProjectionUtils.getInstance().sendExtendInfoAsync("projectionModeChange", "phoneMode");
            reportModeChange(context, false, false);
        } else if ("appCastMode".equals(fromMode) && "pcMode".equals(toMode)) {
            WirelessProjectionUtils.getInstance().sendExtendInfoAsync("projectionModeChange", "pcMode");
            reportModeChange(context, true, false);
        } else if ("appCastMode".equals(fromMode) && "appCastMode".equals(toMode)) {
            // Closing the window, ball and full-screen states adds their time to the durations
            // before the old app is reported.
            stateTimer.stopState(1);
            stateTimer.stopState(2);
            stateTimer.stopState(3);
            // Reads the new app's package before it is reported as the new app.
            executeDfxTask(context.getContentResolver());
            reportModeChange(context, true, true);
        }
    }

    /**
     * reportProjectionPackage
     *
     * @param context context
     * @param packageName packageName
     */
    public void reportProjectionPackage(Context context, String packageName) {
        if (packageName == null) {
            return;
        }
        currentForegroundPackage = packageName;
        ProjectionDeviceData projDevData = WirelessProjectionUtils.getInstance().getCurrentDevice();
        if (projDevData != null) {
            String deviceType = ReportUtils.getDeviceType(projDevData);
            // Event 84 carries the device type and package as a small text object, and is sent
            // only while a projection device is current.
            ReportUtils.reportEvent(context, 84, String.format(Locale.ROOT,
                    "{device_type:%s,projection_package:%s}", deviceType, currentForegroundPackage));
        }
    }

    /**
     * resetMode
     */
    public synchronized void resetMode() {
        // Ends the session. A pending action is reported as a switch to MODE_IDLE, with the old
        // app included only when an app was being cast, and the next start then begins from idle.
        targetMode = "MODE_IDLE";
        reportModeSwitch("MODE_APP_CAST".equals(fromMode), false);
        fromMode = "MODE_IDLE";
    }

    /**
     * onProjectionAction
     *
     * @param action action
     */
    public void onProjectionAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        toMode = action;
        // Turns modeStartTime from a start time into the time spent in the mode so far.
        stateTimer.stopModeTime();
        // An unknown action gives null here, so no switch event follows for it.
        pendingAction = ACTION_NAMES.get(action);
        currentForegroundPackage = getTopPackageName();
        // Reported only after setStartMode. USE_DURATION is in seconds, so 65000 ms gives 65, and
        // all start fields are then cleared so the event is sent once.
        if (!TextUtils.isEmpty(startMode)) {
            HiViewEx.report(new HiEventEx(990750085).putString("START_MODE", startMode)
                    .putString("START_MODE_PACKAGE_NAME", startModePackageName)
                    .putString("TO_MODE", toMode)
                    .putString("SWITCH_MODE_PACKAGE_NAME", currentForegroundPackage)
                    .putInt("USE_DURATION", (int) stateTimer.modeStartTime / 1000));
            startMode = "";
            toMode = "";
            stateTimer.modeStartTime = 0;
            startModePackageName = "";
            currentForegroundPackage = "";
        }
    }

    /**
     * onMirrorToAppCast
     *
     * @param context context
     * @param action action
     */
    public synchronized void onMirrorToAppCast(Context context, String action) {
        if (context == null) {
            return;
        }
        updateTimers(0, -1);
        setModeTransition("phoneMode", "appCastMode", action);
        // Removes one open-window count before reporting, never going below zero.
        if (modeCounter.counts[2] > 0) {
            modeCounter.counts[2]--;
        }
        executeDfxTask(context.getContentResolver());
        reportModeChange(context, false, true);
    }

    /**
     * reportOneStepLandscape
     */
    public void reportOneStepLandscape() {
        // Runs only after setOneStepLandscape has been called since the last complete report.
        if (!oneStepLandscapePending) {
            return;
        }
        HiEventEx eventEx = new HiEventEx(990750085)
                .putString("IS_SUPPORT_ONE_STEP_LANDSCAPE",
                        supportsOneStepLandscape ? "true" : "false");
        HiEventEx eventPcEx = new HiEventEx(990750087)
                .putBool("IS_SUPPORT_ONE_STEP_LANDSCAPE", supportsOneStepLandscape);
        // Without support, only the support flag is sent, and this path returns before the fields
        // at the end are cleared.
        if (!supportsOneStepLandscape) {
            HiViewEx.report(eventEx);
            HiViewEx.report(eventPcEx);
            return;
        }
        eventEx.putString("ONE_STEP_LANDSCAPE_SUCCESS",
                oneStepLandscapeSucceeded ? "true" : "false");
        eventPcEx.putString("ONE_STEP_LANDSCAPE_RESULT",
                oneStepLandscapeSucceeded ? "success" : "fail");
        if (oneStepLandscapeSucceeded) {
            // After a successful result, oneStepStartTime holds the elapsed milliseconds rather
            // than a start time.
            eventEx.putInt("ONE_STEP_LANDSCAPE_DURATION", (int) stateTimer.oneStepStartTime);
            eventPcEx.putInt("ONE_STEP_LANDSCAPE_TIME_COST", (int) stateTimer.oneStepStartTime);
        } else {
            eventEx.putString("FAILED_REASON",
                    TextUtils.isEmpty(failedReason) ? "unknown reason" : failedReason);
            eventPcEx.putString("ONE_STEP_LANDSCAPE_FAILED_REASON",
                    TextUtils.isEmpty(failedReason) ? "unknown reason" : failedReason);
        }
        HiViewEx.report(eventEx);
        HiViewEx.report(eventPcEx);
        supportsOneStepLandscape = false;
        oneStepLandscapeSucceeded = false;
        stateTimer.oneStepStartTime = 0L;
        oneStepLandscapePending = false;
    }

    /**
     * clearFullScreenFlag
     */
    public void clearFullScreenFlag() {
        fullScreenCounted = false;
    }

    /**
     * reportAppToMirror
     *
     * @param context context
     */
    public synchronized void reportAppToMirror(Context context) {
        if (context == null) {
            return;
        }
        PcUtils.logInfo("DfxUtils", "reportAppToMirror");
        updateTimers(0, -1);
        stateTimer.stopState(1);
        stateTimer.stopState(2);
        stateTimer.stopState(3);
        setModeTransition("appCastMode", "phoneMode", "success");
        WirelessProjectionUtils.getInstance().sendExtendInfoAsync("projectionModeChange", "phoneMode");
        // A skip mark from markSkipReport suppresses exactly one report and is cleared here; the
        // timers and transition fields are still updated.
        if (skipNextModeReport) {
            skipNextModeReport = false;
        } else {
            reportModeChange(context, true, false);
        }
    }

    /**
     * setOneStepLandscape
     *
     * @param isSupportOneStepLandscape isSupportOneStepLandscape
     */
    public void setOneStepLandscape(boolean isSupportOneStepLandscape) {
        // Marks a report as pending; the timer starts only when one-step landscape is supported.
        oneStepLandscapePending = true;
        supportsOneStepLandscape = isSupportOneStepLandscape;
        if (isSupportOneStepLandscape) {
            stateTimer.startOneStepLandscape();
        }
    }

    /**
     * setOneStepResult
     *
     * @param isSuccess isSuccess
     * @param reason reason
     */
    public void setOneStepResult(boolean isSuccess, String reason) {
        oneStepLandscapeSucceeded = isSuccess;
        if (isSuccess) {
            // Success turns the stored start time into the elapsed time; failure keeps only the
            // reason.
            stateTimer.stopOneStepLandscape();
        } else {
            failedReason = reason;
        }
    }

    /**
     * setStartMode
     *
     * @param mode mode
     * @param modePackageName modePackageName
     */
    public void setStartMode(String mode, String modePackageName) {
        // Both values must be non-empty, otherwise nothing is recorded.
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(modePackageName)) {
            return;
        }
        startMode = mode;
        startModePackageName = modePackageName;
        stateTimer.startModeTime();
        appPackageName = modePackageName;
        appName = getAppLabel(FileManagerApplication.getAppContext(), appPackageName);
        skipNextModeReport = false;
        // Only the first start of a session sends a START switch event. lastReportTime is set
        // first, so its USAGE_DURATION is near zero, and the app counts as the new app only in app
        // cast mode.
        if ("MODE_IDLE".equals(fromMode)) {
            lastReportTime = System.currentTimeMillis();
            targetMode = MODE_NAMES.get(mode);
            pendingAction = "START";
            switchResult = "success";
            PcUtils.logDebug("DfxUtils", "mode-change setStartMode");
            reportModeSwitch(false, "MODE_APP_CAST".equals(targetMode));
            // Later mode changes are reported from this mode.
            fromMode = targetMode;
        }
        HiViewEx.report(new HiEventEx(990750085).putString("START_MODE", startMode)
                .putString("START_MODE_PACKAGE_NAME", startModePackageName));
    }

    /**
     * markSkipReport
     */
    public synchronized void markSkipReport() {
        skipNextModeReport = true;
    }

    /**
     * onFreeformModeChange
     *
     * @param freeformMode freeformMode
     */
    public synchronized void onFreeformModeChange(int freeformMode) {
        switch (freeformMode) {
            // Mode 0 begins a switch: the previous switch time is cleared, then slot 0 stores the
            // start time.
            case 0 :
                stateTimer.resetSwitchTime();
                stateTimer.startSwitch(freeformMode);
                break;
            // Modes 1 to 3 are window, ball and full screen. Each is sent to the projection sink
            // and opens its state timer unless that timer is already open.
            case 1 :
                WirelessProjectionUtils.getInstance().sendExtendInfoAsync("freeformModeChange", "floatingWindow");
                stateTimer.startState(freeformMode);
                break;
            case 2 :
                WirelessProjectionUtils.getInstance().sendExtendInfoAsync("freeformModeChange", "floatingBall");
                stateTimer.startState(freeformMode);
                break;
            case 3 :
                WirelessProjectionUtils.getInstance().sendExtendInfoAsync("freeformModeChange", "fullScreen");
                stateTimer.startState(freeformMode);
                break;
            default :
                break;
        }
    }

    /**
     * updateTimers
     *
     * @param currentStartMode currentStartMode
     * @param newFreeformMode newFreeformMode
     */
    public synchronized void updateTimers(int currentStartMode, int newFreeformMode) {
        // Closes the timer for the mode being left: 0 ends the switch, and 1 to 3 add that state's
        // time.
        switch (currentStartMode) {
            case 0 :
                stateTimer.stopSwitch(0);
                break;
            case 1 :
            case 2 :
            case 3 :
                stateTimer.stopState(currentStartMode);
                break;
            default :
                break;
        }
        // A value of -1 means no new freeform mode is entered.
        if (newFreeformMode != -1) {
            onFreeformModeChange(newFreeformMode);
        }
    }

    /**
     * Four per-index operation counts. Slot 1 is reported as automatic collapses, slot 2 as opened
     * windows and slot 3 as window operations.
     */
    private static class ModeCounter {
        private int[] counts;

        ModeCounter() {
            counts = new int[4];
            Arrays.fill(counts, 0);
        }

        void reset() {
            Arrays.fill(counts, 0);
        }

        /**
         * Indices outside 0 to 3 are ignored.
         */
        void increment(int counterType) {
            if (counterType < 0 || counterType >= 4) {
                return;
            }
            counts[counterType]++;
        }
    }

    /**
     * Times states with elapsedRealtime. durations slot 0 first holds the switch start time and
     * then the switch time, while slots 1 to 3 add up the time spent in each state.
     */
    private static class StateTimer {
        private boolean[] stateActive;

        /**
         * Whether a switch is being timed; a second startSwitch while active keeps the first start
         * time.
         */
        private boolean active;

        private long[] durations;

        private long[] startTimes;

        /**
         * Each of these holds a start time until its stop method replaces it with the elapsed
         * time.
         */
        private long modeStartTime;

        private long oneStepStartTime;

        StateTimer() {
            stateActive = new boolean[4];
            Arrays.fill(stateActive, false);
            durations = new long[4];
            Arrays.fill(durations, 0);
            startTimes = new long[4];
            Arrays.fill(startTimes, 0);
            modeStartTime = 0;
            oneStepStartTime = 0;
        }

        /**
         * Clears the switch and state timers but leaves modeStartTime and oneStepStartTime.
         */
        void reset() {
            active = false;
            Arrays.fill(stateActive, false);
            Arrays.fill(startTimes, 0);
            Arrays.fill(durations, 0);
        }

        void resetSwitchTime() {
            active = false;
            durations[0] = 0;
        }

        void startSwitch(int durationIndex) {
            if (durationIndex < 0 || durationIndex >= 4) {
                return;
            }
            if (active) {
                return;
            }
            active = true;
            // The start time is stored in the duration slot itself; stopSwitch later replaces it
            // with the elapsed time.
            durations[durationIndex] = (int) SystemClock.elapsedRealtime();
        }

        void startState(int durationIndex) {
            if (durationIndex < 0 || durationIndex >= 4) {
                return;
            }
            // Starting a state that is already open keeps its first start time.
            if (stateActive[durationIndex]) {
                return;
            }
            stateActive[durationIndex] = true;
            startTimes[durationIndex] = SystemClock.elapsedRealtime();
        }

        void startOneStepLandscape() {
            oneStepStartTime = (int) SystemClock.elapsedRealtime();
        }

        void startModeTime() {
            modeStartTime = (int) SystemClock.elapsedRealtime();
        }

        void stopState(int durationIndex) {
            if (durationIndex < 0 || durationIndex >= 4) {
                return;
            }
            if (!stateActive[durationIndex]) {
                return;
            }
            long currentTime = SystemClock.elapsedRealtime();
            stateActive[durationIndex] = false;
            if (currentTime > startTimes[durationIndex]) {
                long elapsed = currentTime - startTimes[durationIndex];
                // Periods under two seconds are dropped: a start at 10000 and a stop at 11500 add
                // nothing, while a stop at 13000 adds 3000.
                if (elapsed >= 2000) {
                    durations[durationIndex] += elapsed;
                }
            }
        }

        void stopSwitch(int durationIndex) {
            if (durationIndex < 0 || durationIndex >= 4) {
                return;
            }
            if (!active) {
                return;
            }
            int currentTime = (int) SystemClock.elapsedRealtime();
            active = false;
            // Example: a start at 5000 and a stop at 7500 leave durations[0] at 2500; if the clock
            // has not moved past the start, the start time stays in place.
            if (currentTime > durations[durationIndex]) {
                durations[durationIndex] = currentTime - durations[durationIndex];
            }
        }

        void stopOneStepLandscape() {
            int currentTime = (int) SystemClock.elapsedRealtime();
            // Replaces the landscape start time with the elapsed time when the clock has moved
            // past it.
            if (currentTime > oneStepStartTime) {
                oneStepStartTime = currentTime - oneStepStartTime;
            }
        }

        void stopModeTime() {
            int currentTime = (int) SystemClock.elapsedRealtime();
            // Replaces the mode start time with the elapsed time when the clock has moved past it.
            if (currentTime > modeStartTime) {
                modeStartTime = currentTime - modeStartTime;
            }
        }
    }
}
