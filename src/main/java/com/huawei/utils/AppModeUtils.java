/*
 * Coordinates app cast mode, in which one app's task is shown on a separate display, through a
 * single shared instance. setTopTaskInfo, usually given the result of findTopTaskInfo, records the
 * current top task in the shared CastConfig and sets the two top-app flags that
 * isPackageNameAvailable checks. startAppMode records the first projected package.
 * switchAppToAnotherApp later replaces it with the recorded top task in three stages: a mask
 * animation or progress bar, then switchToProjectionApp, which releases the old app and reads the
 * new one, then changeToNewApp 500 ms later, which starts and locks it. Because of this,
 * setTopTaskInfo must run before a switch, and the isSwitching flag spans all three stages.
 */
package com.huawei.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import app.capture.AppCastAnimationManager;
import app.capture.AppCastManager;
import app.capture.AppModeAudioPolicyManager;
import app.capture.CastConfig;
import app.capture.NotificationCapsuleManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.helpers.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class AppModeUtils {

    /**
     * Created eagerly when the class is initialised, so the application context must already exist
     * when anything first touches this class.
     */
    private static final AppModeUtils instance = new AppModeUtils();

    private final Context context;
    private final Handler handler;
    private final CastConfig projectionConfig;
    private static final Set<String> projectionApps = new HashSet<>();

    static {
        // Base packages eligible for one-step landscape. isLandscapeFreeFormSupported checks the
        // current top base package against this set.
        projectionApps.add("com.huawei.himovie");
        projectionApps.add("com.qiyi.video");
        projectionApps.add("tv.danmaku.bili");
        projectionApps.add("com.tencent.qqlive");
        projectionApps.add("com.youku.phone");
        projectionApps.add("com.hunantv.imgo.activity");
        projectionApps.add("com.ss.android.article.video");
    }

    /**
     * 用于判断当前是否是应用投射Task
     */
    private boolean isTopAppProjectionApp;
    /**
     * 用于判断当前是否是应用投屏Task
     */
    private boolean isTopAppCastApp;
    /**
     * 用于判断当前是否正在切换应用
     */
    private boolean isSwitching;
    private final AppCastManager screenHelper;
    private final AppCastAnimationManager deviceHelper;

    private AppModeUtils() {
        isTopAppProjectionApp = false;
        isTopAppCastApp = false;
        isSwitching = false;
        context = FileManagerApplication.getAppContext().getApplicationContext();
        projectionConfig = CastConfig.getInstance();
        screenHelper = AppCastManager.getInstance(context);
        deviceHelper = AppCastAnimationManager.getInstance();
        // A Handler built without a looper argument binds to the looper of the thread that
        // initialises this class, so the delayed 50 ms and 500 ms switch steps run on that thread.
        handler = new Handler();
    }

    /**
     * get instance
     *
     * @return AppModeUtils
     */
    public static AppModeUtils getInstance() {
        return instance;
    }

    /**
     * Releases the app that is projected now and makes the recorded top task the new cast target,
     * then leaves starting the new app to changeToNewApp. It runs after the mask animation ends,
     * with isOneStepLandscapeEnabled true, or 50 ms after the progress bar appears, with false.
     */
    private void switchToProjectionApp(boolean isLandscapeFromWindowMode, boolean isOneStepLandscapeEnabled) {
        if (context == null) {
            PcUtils.logWarning("AppModeUtils", "switchProjectionApp: mContext is null");
            return;
        }

        PcUtils.logInfo("AppModeUtils", "switchProjectionApp start");
        projectionConfig.setFreeformVisible(true);

        int castWindowTaskId = projectionConfig.getCastWindowTaskId();

        // Saved before setCastTaskId below overwrites the current cast task id.
        projectionConfig.setPreviousCastTaskId(projectionConfig.getCastTaskId());

        // Hide the freeform stack
        ActivityManagerEx.setFreeformStackVisibility(0, new int[] {castWindowTaskId}, false);
        DfxUtils.getInstance().onFreeformModeChange(0);

        // The projected package is still the previous app's here, so the old app's policy and
        // lock are the ones released.
        String itemName = projectionConfig.getProjectedPackageName();

        // Cancel the projection app audio policy
        AppModeAudioPolicyManager.getInstance().cancelAppPolicy(context, itemName);

        screenHelper.setAppLockedState(false, itemName);
        screenHelper.moveStacksToDisplay(projectionConfig.getHandledDisplayId(), 0, false, -1);

        // The top task id is the one stored by setTopTaskInfo, or -1 when no task was found.
        int taskId = projectionConfig.getTopTaskId();
        projectionConfig.setCastTaskId(taskId);

        String basePkgName = projectionConfig.getTopBasePackageName();
        String topAppPkg = projectionConfig.getTopPackageName();
        // From here on the new base package counts as projected, so findTopTaskInfo skips it from
        // now on.
        projectionConfig.setProjectedPackageName(basePkgName);

        // setTopTaskInfo writes the same key with the top package rather than the base package
        // when not in cast mode, so the key holds whichever of the two wrote last.
        Settings.Secure.putString(context.getContentResolver(), "app_package_name", basePkgName);
        Settings.Secure.putInt(context.getContentResolver(), "app_stack_id", taskId);

        // Only the mask-animation path passes true here, so orientation and resize work happens
        // only when the window mode changed.
        if (isOneStepLandscapeEnabled) {
            SurfaceTexture surfaceTexture = screenHelper.getSurfaceTexture();
            // Without a surface texture the orientation and size are left as they are, but the
            // switch still goes on to changeToNewApp.
            if (surfaceTexture == null) {
                PcUtils.logDebug("AppModeUtils", "surfaceTexture is null");
            } else {
                // Example: on an unfolded device whose default display is landscape, the task gets
                // orientation 0 and the virtual display is resized to a fixed 1920 x 1080.
                if (isLandscapeFromWindowMode) {
                    screenHelper.handleTaskOrientation(taskId, 0);
                    screenHelper.resizeVdToFullScreen(surfaceTexture, 1920, 1080);
                } else if (Utils.isFoldedScreen()) {
                    projectionConfig.setLandscapeWindowMode(false);
                } else {
                    // Otherwise the task is set to portrait and the virtual display takes the
                    // stored display width and height.
                    screenHelper.handleTaskOrientation(taskId, Configuration.ORIENTATION_PORTRAIT);
                    screenHelper.resizeVdToFullScreen(surfaceTexture,
                            projectionConfig.getDisplayWidth(),
                            projectionConfig.getDisplayHeight());
                }
            }
        }

        PcUtils.logInfo("AppModeUtils", "switchProjectionApp end, changeToNewApp");
        DfxUtils.getInstance().reportOneStepLandscape();

        // The app to start is fixed by basePkgName, topAppPkg and taskId as read now. A
        // setTopTaskInfo call during the 500 ms wait does not change it.
        handler.postDelayed(() -> changeToNewApp(basePkgName, topAppPkg, taskId,
                isOneStepLandscapeEnabled), 500L);
    }

    /**
     * get media view rect for app cast
     *
     * @param taskId task id
     * @return Rect
     */
    public Rect getMediaViewRect(int taskId) {
        // Looks up getMediaViewRectForAppCast on the system task manager class by reflection and
        // calls it statically. The result is null when the class or method is absent, when the
        // call throws, or when the result is not a Rect, so callers must handle null.
        Rect resultRect = null;
        PcUtils.logDebug("AppModeUtils", "getMediaViewRectForAppCast: taskId = "
                + taskId);
        try {
            Class<?> activityTaskManagerClazz = Class.forName(
                    "com.huawei.android.app.HwActivityTaskManager");
            Method setupFreeformMethod = activityTaskManagerClazz.getMethod(
                    "getMediaViewRectForAppCast", new Class[] {Integer.TYPE});
            Object object = setupFreeformMethod.invoke(null, taskId);
            if (object instanceof Rect) {
                resultRect = (Rect) object;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException exception) {
            PcUtils.logError("AppModeUtils", "getMediaViewRectForAppCast: error");
        }

        return resultRect;
    }

    /**
     * find top task info
     *
     * @return running task info optional
     */
    public Optional<ActivityManager.RunningTaskInfo> findTopTaskInfo() {
        // Walks the tasks from getTasks(4) in the order returned and returns the first one that
        // passes both filters; an empty list, or a list where every task is filtered out, gives
        // Optional.empty(). The double cast turns the raw list into a typed one without checking
        // any element.
        for (ActivityManager.RunningTaskInfo taskInfo
                : (List<ActivityManager.RunningTaskInfo>) (List) ActivityManagerEx.getTasks(4)) {
            String basePackageName = taskInfo.baseActivity == null
                    ? null : taskInfo.baseActivity.getPackageName();
            // Skipped: a null base package, the app currently being projected and one assistant
            // package.
            boolean irrelevantPackage = false;
            // skip invalid app
            if (basePackageName == null || basePackageName.equals(projectionConfig.getProjectedPackageName())
                    || "com.huawei.pcassistant".equals(basePackageName)) {
                irrelevantPackage = true;
            }
            if (irrelevantPackage) {
                PcUtils.logWarning("AppModeUtils", "ignore unavailable package");
                // 如果是上面无效的应用则忽略掉，重新找下个应用
                continue;
            }
            // The second filter drops tasks whose top activity is one of five fixed classes, among
            // them this app's own control panel, cast window and recommendation activities, so the
            // projection UI itself is not picked here.
            String topChildActivity = taskInfo.topActivity.getClassName();
            boolean irrelevantActivity =
                    ("com.huawei.component.localplay.impl.projection.multidisplay.SecondaryScreenActivity"
                            .equals(topChildActivity))
                            || "com.huawei.filemanager.projectionpanel.ControlPanelActivity".equals(topChildActivity)
                            || "com.huawei.projection.player.DeviceListActivity".equals(topChildActivity)
                            || "com.huawei.filemanager.desktopinstruction.PCModeRecommendActivity"
                            .equals(topChildActivity)
                            || "com.huawei.filemanager.projectionpanel.AppCastWindowActivity"
                            .equals(topChildActivity);
            if (irrelevantActivity) {
                PcUtils.logWarning("AppModeUtils", "ignore unavailable activity");
                // 如果是上面无效的Activity则忽略掉，重新找下个Activity
                continue;
            }
            return Optional.of(taskInfo);
        }

        return Optional.empty();
    }

    /**
     * is launcher package
     *
     * @param packageName package name
     * @return true for launcher package, false otherwise
     */
    public boolean isLauncherPackage(String packageName) {
        // Exact matches against four fixed packages, the settings app among them; null or any
        // other name gives false, and isPackageNameAvailable rejects all four.
        return "com.huawei.android.launcher".equals(packageName) ||
                "com.huawei.desktop.systemui".equals(packageName) ||
                "com.android.settings".equals(packageName) ||
                "com.huawei.desktop.explorer".equals(packageName);
    }

    /**
     * is Oh app
     *
     * @return true or false
     */
    public boolean isOhContainerApp(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            PcUtils.logWarning("AppModeUtils", "isOhContainerApp, applicationInfo is empty");
            return false;
        }
        // Only bit 0x2000 of the extended flags decides the result and every other bit is ignored.
        // Example: flags 0x2001 give true, 0x0001 give false.
        int hwFlags = new ApplicationInfoEx(applicationInfo).getHwFlags();
        return (hwFlags & 0x2000) != 0;
    }

    /**
     * is package name available
     *
     * @param topPkgName topPkgName
     *
     * @return package name availability status
     */
    public boolean isPackageNameAvailable(String topPkgName) {
        // The checks run in order and the first one that fails returns false: empty name, launcher
        // package, the two top-app flags, one-hand mode, foldable state 3, container app. When all
        // pass, the freeform-support answer is returned as it is.
        if (TextUtils.isEmpty(topPkgName)) {
            PcUtils.logWarning("AppModeUtils", "isPackageNameAvailable, topPkgName is empty");
            return false;
        }
        if (isLauncherPackage(topPkgName)) {
            PcUtils.logWarning("AppModeUtils", "isPackageNameAvailable, topPkgName not available");
            return false;
        }
        // These flags describe the task last recorded by setTopTaskInfo, not topPkgName itself;
        // while either flag is true, every package is rejected.
        if (isTopAppProjectionApp) {
            return false;
        }
        if (isTopAppCastApp) {
            return false;
        }
        boolean isInSingleHandMode = isInSingleHandMode();
        if (isInSingleHandMode) {
            return false;
        }

        // Only state value 3 is rejected; every other value passes this check.
        boolean isExpandedState = HwFoldScreenManagerEx.getFoldableState() == 3;
        if (isExpandedState) {
            return false;
        }

        ApplicationInfo applicationInfo =
                Utils.getApplicationInfo(this.context, topPkgName);
        if (isOhContainerApp(applicationInfo)) {
            PcUtils.logInfo("AppModeUtils", "Oh app not support app mode");
            return false;
        }

        return screenHelper.isSupportsHwFreeForm(topPkgName);
    }

    private boolean isInSingleHandMode() {
        boolean isOneHandEnable = false;
        if (context == null) {
            PcUtils.logWarning("AppModeUtils", "isInSingleHandMode: mContext is null");
        } else {
            // Only the exact values "left" and "right" count. A missing setting (null), any other
            // value, or a null context all mean one-hand mode is off.
            String singleHandMode = Settings.Global
                    .getString(context.getContentResolver(), "single_hand_mode");
            isOneHandEnable = "left".equals(singleHandMode)
                    || "right".equals(singleHandMode);
        }
        return isOneHandEnable;
    }

    /**
     * is switch available
     *
     * @param topPackage topPackage
     * @param projectionPackage projectionPackage
     * @return switch availability status
     */
    public boolean isSwitchAvailable(String topPackage, String projectionPackage) {
        // Example: ("a", "a") returns false before any availability check, while ("b", "a")
        // returns isPackageNameAvailable("b"); the projection package itself is not checked
        // further.
        if (TextUtils.isEmpty(topPackage) || TextUtils.isEmpty(projectionPackage)) {
            PcUtils.logWarning("AppModeUtils",
                    "isPackageNameAvailable, topPkgName or projectionPkgName is empty");
            return false;
        }
        if (topPackage.equals(projectionPackage)) {
            PcUtils.logWarning("AppModeUtils", "isPackageNameAvailable, same package name");
            return false;
        }
        return isPackageNameAvailable(topPackage);
    }

    /**
     * is landscape free form supported
     *
     * @param taskId application projection taskId
     *
     * @return landscape free form supported flag
     */
    public boolean isLandscapeFreeFormSupported(int taskId) {
        // Filters on the stored top base package rather than on taskId, so setTopTaskInfo must
        // already have recorded the matching task. A base package that is not in projectionApps
        // returns false without the reflective call.
        if (!projectionApps.contains(projectionConfig.getTopBasePackageName())) {
            return false;
        }
        Class<ActivityManagerEx> activityManagerClass = ActivityManagerEx.class;
        boolean isOneStepLandscapeEnabled = false;
        try {
            // The method is looked up by reflection on every call; if it is absent, if the call
            // throws, or if it returns something other than a Boolean, the result stays false.
            Method setupFreeformMethod = activityManagerClass.getMethod(
                    "isAppCastSupportLandscapeFreeForm", new Class[]{Integer.TYPE});
            Object object = setupFreeformMethod.invoke(null, taskId);
            if (object instanceof Boolean) {
                isOneStepLandscapeEnabled = (Boolean) object;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ero) {
            PcUtils.logError("AppModeUtils", "isAppCastSupportLandscapeFreeForm: handle Exception");
        }

        PcUtils.logInfo("AppModeUtils", "isAppCastSupportLandscapeFreeForm: "
                + "isSupportOneStepLandscape: " + isOneStepLandscapeEnabled);
        return isOneStepLandscapeEnabled;
    }

    /**
     * is projection task
     *
     * @param taskInfo taskInfo
     * @return yes or no
     */
    public boolean isProjectionTask(ActivityManager.RunningTaskInfo taskInfo) {
        // Only window mode 102 counts as a projection task.
        return ControlPanelUtil.getInstance()
                .getTaskWindowMode(taskInfo) == 102;
    }

    /**
     * True for window modes 100 and 101, which do not overlap isProjectionTask's 102, so
     * setTopTaskInfo sets at most one of the two top-app flags.
     */
    public boolean isCastTask(ActivityManager.RunningTaskInfo taskInfo) {
        int taskWindowMode = ControlPanelUtil.getInstance().getTaskWindowMode(taskInfo);
        return taskWindowMode == 100
                || taskWindowMode == 101;
    }

    /**
     * is vision glass connected
     *
     * @param context context
     * @return yes or no
     */
    public boolean isVisionGlassConnected(Context context) {
        if (this.context == null) {
            PcUtils.logWarning("AppModeUtils", "isVisionGlassConnected: mContext is null");
            return false;
        }
        // Returns true at the first attached USB device that matches either fixed vendor/product
        // id pair; with no devices attached the loop does nothing and the result is false.
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbMap = usbManager.getDeviceList();
        for (UsbDevice usbDevice : usbMap.values()) {
            int vendorId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
            if ((vendorId == 18455 && productId == 16962)
                    || (vendorId == 1155 && productId == 22337)) {
                return true;
            }
        }
        return false;
    }

    /**
     * change to new application if switch success
     *
     * @param itemName   item name
     * @param topAppPkg  top application package name
     * @param taskId     application projection taskId
     * @param isSupportOneStepLandscape if supports oneStep
     */
    public void changeToNewApp(String itemName, String topAppPkg, int taskId,
                                      boolean isSupportOneStepLandscape) {
        // Final stage of a switch: starts the task on the handled display, locks and announces the
        // new base package, then removes whichever overlay the switch added.
        PcUtils.logInfo("AppModeUtils", "changeToNewApp start");
        screenHelper.startActivityOnDisplay(taskId, projectionConfig.getHandledDisplayId());

        screenHelper.setAppLockedState(true, itemName);
        screenHelper.notifyAppChanged(itemName);

        NotificationCapsuleManager.getInstance().updateAppName(itemName);
        // True pairs with the display mask added on the animation path, and false with the
        // progress bar added on the timed path.
        if (isSupportOneStepLandscape) {
            deviceHelper.animatorRemoveDisplayMask();
        } else {
            deviceHelper.removeProgressBar();
        }
        AppModeAudioPolicyManager.getInstance().sendAppPolicy(itemName, topAppPkg);
        // Clearing the flag here, after the new app is started and its audio policy sent, lets the
        // next switchAppToAnotherApp run; until then further calls return early. A direct call to
        // this method also clears it.
        isSwitching = false;

        DfxUtils.getInstance().onModeChange(context, "appCastMode", "appCastMode");
        DfxUtils.getInstance().onFreeformModeChange(2);
        PcUtils.logInfo("AppModeUtils", "changeToNewApp end");
    }

    /**
     * start application mode by package name
     *
     * @param itemName base application package name
     * @param topAppPkg activity package name
     */
    public void startAppMode(String itemName, String topAppPkg) {
        DfxUtils.getInstance();
        DfxUtils.getInstance().onFreeformModeChange(0);

        // findTopTaskInfo and switchToProjectionApp rely on the projected base package recorded
        // here.
        projectionConfig.setProjectedPackageName(itemName);
        screenHelper.startAppMode();
        DfxUtils.getInstance().setStartMode("appCastMode", itemName);
        DfxUtils.getInstance().reportProjectionPackage(context, itemName);

        // Agree that this package uses the projection app audio policy
        AppModeAudioPolicyManager.getInstance().sendAppPolicy(itemName, topAppPkg);
        PcUtils.logInfo("AppModeUtils", "startAppMode: base packageName is " + itemName);
    }

    /**
     * Start switch application
     */
    public void switchAppToAnotherApp() {
        // isSwitching is set here and cleared only by changeToNewApp, so any call made between the
        // two returns without doing anything.
        if (isSwitching) {
            PcUtils.logWarning("AppModeUtils", "switchAppToAnotherApp: an application is already "
                    + "in switch progress.");
            return;
        }

        PcUtils.logInfo("AppModeUtils", "switchAppToAnotherApp: start");
        isSwitching = true;
        boolean isFolded = Utils.isFoldedScreen();
        // isFoldedScreen is checked first, so on a folded screen this is false without asking the
        // display; otherwise it is the landscape state of display 0.
        boolean isLandscapeFromWindowMode = !isFolded && screenHelper.isDisplayLandscape(0);
        // A change compared with the stored window mode selects the mask-animation path below.
        boolean isWindowModeChanged = (isLandscapeFromWindowMode != projectionConfig.isLandscapeWindowMode());
        // On a folded screen a change of the default display's orientation also counts. The stored
        // orientation is updated here, so the next switch compares against this orientation.
        if (Utils.isFoldedScreen()) {
            boolean isCurrentDisplayLandscape = screenHelper.isDisplayLandscape(0);
            // Example: folded screen, stored landscape window mode false, stored default-display
            // orientation portrait, and display 0 now landscape. The first comparison gives false
            // and this one gives true, so the mask path runs and the reconnecting flag is set.
            isWindowModeChanged = isWindowModeChanged
                    || (isCurrentDisplayLandscape != projectionConfig.isDefaultDisplayLandscape());

            projectionConfig.setDefaultDisplayLandscape(isCurrentDisplayLandscape);
        }

        int taskId = projectionConfig.getTopTaskId();
        // The one-step flag that is actually passed on to switchToProjectionApp below comes from
        // isWindowModeChanged, not from this stored value.
        projectionConfig.setOneStepLandscapeSupported(isLandscapeFreeFormSupported(taskId));
        // Reconnecting is marked only on a folded screen whose window mode or display orientation
        // changed.
        projectionConfig.setReconnecting(Utils.isFoldedScreen() && isWindowModeChanged);

        boolean finalIsLandscapeFromWindowMode = isLandscapeFromWindowMode;
        // If the mode changed, a display mask animates in and switchToProjectionApp runs with
        // one-step landscape once it ends. If it did not, a progress bar appears and the switch
        // runs 50 ms later without one-step landscape.
        if (isWindowModeChanged) {
            AnimatorListenerAdapter removeListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    switchToProjectionApp(finalIsLandscapeFromWindowMode, true);
                }
            };
            deviceHelper.animatorAddDisplayMask(removeListener);
        } else {
            deviceHelper.addProgressBar();
            handler.postDelayed(() -> switchToProjectionApp(finalIsLandscapeFromWindowMode,
                    false), 50);
        }
    }

    /**
     * set top task info
     *
     * @param taskInfoOptional taskInfoOptional
     */
    public void setTopTaskInfo(Optional<ActivityManager.RunningTaskInfo> taskInfoOptional) {
        // Defaults used when the Optional is empty: task id -1 and empty names, which
        // switchToProjectionApp then reads as the new cast task. Only a present task updates the
        // two top-app flags; an empty Optional leaves them as they were.
        int taskId = -1;
        String appPkg = "";
        String activityName = "";
        String basePkgName = "";
        if (taskInfoOptional.isPresent()) {
            taskId = taskInfoOptional.get().id;
            appPkg = taskInfoOptional.get().topActivity.getPackageName();
            activityName = taskInfoOptional.get().topActivity.getClassName();
            // A task without a base activity keeps the empty base package, which is not in
            // projectionApps, so isLandscapeFreeFormSupported returns false for it.
            if (taskInfoOptional.get().baseActivity != null) {
                basePkgName = taskInfoOptional.get().baseActivity.getPackageName();
            }
            isTopAppProjectionApp = isProjectionTask(taskInfoOptional.get());
            isTopAppCastApp = isCastTask(taskInfoOptional.get());
        }

        // The Secure setting follows the top package only when not in cast mode; the config values
        // below are updated in every case.
        if (context != null && !ControlPanelUtil.getInstance().isCastMode()) {
            Settings.Secure.putString(context.getContentResolver(), "app_package_name", appPkg);
        }
        projectionConfig.setTopTaskId(taskId);
        projectionConfig.setTopPackageName(appPkg);
        projectionConfig.setTopBasePackageName(basePkgName);
        projectionConfig.setTopActivityName(activityName);
    }
}
