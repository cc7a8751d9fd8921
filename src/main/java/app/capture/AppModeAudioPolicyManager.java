/*
 * Routes the audio of a chosen app to the current projection target, together with the app mapped
 * to it in Constants.appRedirectMap and an optional second app. sendAppPolicy builds the package
 * list and picks a route from the connected device. A device of type 3 without extended capability
 * is switched through WirelessProjectionUtils. A wired projection without extended capability gets
 * nothing. Any other device gets a per-package scene policy on an HwAudioPolicyMix session.
 * policyType records which route was taken so cancelAppPolicy can undo that route, and
 * updateAudioPolicyIfNeed runs a cancel and then a send when the foreground app is not already
 * covered.
 */
package app.capture;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.continuity.PcAssistantClient;
import projection.device.ProjectionDeviceData;

import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.HwAudioPolicyMix;
import com.huawei.filemanager.Constants;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppModeAudioPolicyManager {
    private static final String TAG = "AppModeAudioPolicyManager";
    private static final String AUDIO_TYPE_TV = "AUDIO_TYPE_TV";
    // policyType values: audio routed through the device's virtual service, or through a scene policy
    private static final int AUDIO_MODE_EXTEND = 2;
    private static final int AUDIO_MODE_PLAYBACK = 1;
    private static final Object LOCK = new Object();
    /**
     * Eager singleton, so appContext is read from the application once, when the class is
     * initialised.
     */
    private static final AppModeAudioPolicyManager INSTANCE = new AppModeAudioPolicyManager();
    /**
     * 0 means no policy is active; sendAppPolicy sets it and cancelAppPolicy reads it to choose
     * the teardown and then resets it.
     */
    private int policyType = 0;
    /**
     * Created lazily by getAudioPolicyMix and set back to null only after a successful destroy, so
     * the next enable starts a new session.
     */
    private HwAudioPolicyMix policyMix = null;
    private Context appContext = FileManagerApplication.getAppContext().getApplicationContext();
    /**
     * currentPkg is the primary app, secondPkg the extra app when it is distinct, and redirectPkg
     * the mapped companion; cancelAppPolicy clears all three and updateAudioPolicyIfNeed compares
     * against them.
     */
    private String currentPkg = null;
    private String secondPkg = null;
    private String redirectPkg = null;

    private AppModeAudioPolicyManager() {
    }

    public static AppModeAudioPolicyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Disables and then destroys the session for this process; if a SecurityException is thrown,
     * policyMix keeps its object for later reuse.
     */
    private void disableStreamPolicyByApp(Context context) {
        synchronized (LOCK) {
            PcUtils.logInfo(TAG, "disableStreamPolicyByApp in");
            // If no session is held, one is created here only to be torn down straight away.
            getAudioPolicyMix(context);
            if (policyMix == null) {
                PcUtils.logWarning(TAG, "disableStreamPolicyByApp HwAudioPolicyMix is null");
                return;
            }
            try {
                policyMix.disableScenePolicy(Process.myPid());
                policyMix.destroyScenePolicySession(Process.myPid());
                policyMix = null;
            } catch (SecurityException exception) {
                PcUtils.logError(TAG, "disableStreamPolicyByApp exception");
            }
        }
    }

    /**
     * An empty or null list returns before the lock is taken, so the current session stays as it
     * is.
     */
    private void enableStreamPolicyByApp(Context context, String[] appList) {
        if (appList == null || appList.length == 0) {
            PcUtils.logWarning(TAG, "enableScenePolicy:appList is null");
            return;
        }
        PcUtils.logInfo(TAG, "enableStreamPolicyByApp in");
        synchronized (LOCK) {
            getAudioPolicyMix(context);
            if (policyMix == null) {
                PcUtils.logWarning(TAG, "enableStreamPolicyByApp HwAudioPolicyMix is null");
                return;
            }
            try {
                // Clears the previous configuration first, so the new package set replaces the old
                // one rather than adding to it.
                policyMix.disableScenePolicy(Process.myPid());
                // Each package gets policy value 1 in an array parallel to appList; for example,
                // three packages give {1, 1, 1}.
                int[] policies = new int[appList.length];
                for (int i = 0; i < appList.length; i++) {
                    policies[i] = 1;
                }
                policyMix.configSceneRoutingPolicyByPackage(Process.myPid(), 0, 0, appList, policies);
                AudioManagerEx.setAudioCastFlag(5);
                policyMix.enableScenePolicy(Process.myPid());
            } catch (SecurityException exception) {
                PcUtils.logError(TAG, "enableScenePolicy exception");
            }
        }
    }

    /**
     * Creates the session when none is held. If the platform does not support it, policyMix stays null
     * and callers return early. Callers hold LOCK.
     */
    private void getAudioPolicyMix(Context context) {
        try {
            if (policyMix == null) {
                policyMix = HwAudioPolicyMix.createScenePolicySession(0x00008000, context);
            }
        } catch (UnsupportedOperationException exception) {
            PcUtils.logError(TAG, "getAudioPolicyMix exception");
        }
    }

    /**
     * packageName is used only on the extend route, where it is passed back to the switch call to
     * revert it.
     */
    public void cancelAppPolicy(Context context, String packageName) {
        PcUtils.logInfo(TAG, "cancelAppPolicy in");
        // The package fields are cleared even when no policy is active.
        currentPkg = null;
        secondPkg = null;
        redirectPkg = null;
        if (policyType == AUDIO_MODE_EXTEND) {
            PcUtils.logDebug(TAG, "setAudioPolicyMode projectionMode=0");
            PcAssistantClient.getInstance().notifyConnectionStatuses(0);
            WirelessProjectionUtils wirelessProjectionUtils = WirelessProjectionUtils.getInstance();
            ControlPanelUtil controlPanelUtil = ControlPanelUtil.getInstance();
            // -1 means no earlier selection was saved, so the current selection is used for the
            // switch back.
            int selectAudio = controlPanelUtil.getSelectAudioBefore();
            if (selectAudio == -1) {
                selectAudio = controlPanelUtil.getSelectedAudio();
            }
            boolean switchResult =
                wirelessProjectionUtils
                    .switchApplicationAudio(selectAudio, context, AUDIO_TYPE_TV,
                    packageName, false);
            if (!switchResult) {
                PcUtils.logError(TAG, "cancelAppPolicy switchDeviceVirtualService failed");
            }
        } else if (policyType == AUDIO_MODE_PLAYBACK) {
            disableStreamPolicyByApp(context);
        } else {
            PcUtils.logInfo(TAG, "cancelAppPolicy: current policy type not support");
        }
        // Reset whether or not the teardown succeeded, so a second cancel does nothing.
        policyType = 0;
    }

    public void sendAppPolicy(String packageName, String secondPackageName) {
        // Both names are required; otherwise nothing changes, currentPkg included.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(secondPackageName)) {
            PcUtils.logWarning(TAG, "setAudioPolicy: packageName isEmpty");
            return;
        }
        List<String> appList = new ArrayList<>();
        appList.add(packageName);
        currentPkg = packageName;
        Map<String, String> appRedirectMap = Constants.appRedirectMap;
        if (appRedirectMap.containsKey(packageName)) {
            String appPkg = appRedirectMap.get(packageName);
            redirectPkg = appPkg;
            appList.add(appPkg);
        }
        // For example, if primary "a" redirects to "b" and the second name is "b", the list is [a,
        // b] and secondPkg is not set.
        if (!secondPackageName.equals(packageName) && !secondPackageName.equals(redirectPkg)) {
            secondPkg = secondPackageName;
            appList.add(secondPackageName);
        }
        // The list is never empty because the primary package is always added first, so the else
        // branch always runs.
        String[] policyList = appList.toArray(new String[0]);
        StringBuilder sb = new StringBuilder();
        if (policyList == null || policyList.length == 0) {
            sb.append("");
        } else {
            sb.append(policyList[0]);
            // Joins the names with ";" and skips null or empty entries after the first; for
            // example, [a, b, c] gives "a;b;c".
            for (int i = 1; i < policyList.length; i++) {
                if (policyList[i] == null || policyList[i].isEmpty()) {
                    continue;
                }
                sb.append(";");
                sb.append(policyList[i]);
            }
        }
        PcUtils.logInfo(TAG, "sendAppPolicy: " + sb);
        WirelessProjectionUtils wirelessProjectionUtils = WirelessProjectionUtils.getInstance();
        ProjectionDeviceData deviceData = wirelessProjectionUtils.getCurrentDevice();
        // With no device, nothing is applied and policyType keeps its previous value.
        if (deviceData == null) {
            PcUtils.logInfo(TAG, "sendAppPolicy: current connect deviceData is nul");
        } else if (!deviceData.hasExtendedCapability()
            && deviceData.getDeviceType() == 3) {
            // Set before the switch is tried, so cancelAppPolicy still attempts the revert if the
            // switch fails.
            policyType = AUDIO_MODE_EXTEND;
            Objects.requireNonNull(ControlPanelUtil.getInstance());
            PcUtils.logDebug("ControlPanelUtil", "setAudioPolicyMode projectionMode=1");
            PcAssistantClient.getInstance().notifyConnectionStatuses(1);
            // Passes true to apply; cancelAppPolicy makes the same call with false to revert.
            boolean switchResult =
                WirelessProjectionUtils.getInstance()
                    .switchApplicationAudio(1, appContext,
                    AUDIO_TYPE_TV, sb.toString(), true);
            if (!switchResult) {
                PcUtils.logError(TAG,
                    "sendAppPolicy: switchDeviceVirtualService failed");
            }
        } else if (!deviceData.hasExtendedCapability()
            && androidx.activity.CommonUtils.isWiredProjection(appContext)) {
            PcUtils.logInfo(TAG, "sendAppPolicy: hdmi device not support");
        } else {
            // Every remaining case, including any device with extended capability, uses the scene
            // policy.
            policyType = AUDIO_MODE_PLAYBACK;
            enableStreamPolicyByApp(appContext, policyList);
        }
    }

    public void updateAudioPolicyIfNeed(String topPkgName) {
        if (TextUtils.isEmpty(topPkgName)) {
            PcUtils.logWarning(TAG, "updateAudioPolicyIfNeed: topPkgName isEmpty");
            return;
        }
        // Trace with currentPkg "a": top "a" with no second app returns; top "a" with second "c"
        // rebuilds as sendAppPolicy("a", "a"), which drops "c"; top "x" rebuilds with "x" as the
        // second app.
        if (topPkgName.equals(currentPkg)) {
            if (secondPkg == null) {
                return;
            }
        } else if (topPkgName.equals(secondPkg) || topPkgName.equals(redirectPkg)) {
            return;
        }
        // Both values are copied before cancelAppPolicy clears currentPkg; if no send has happened
        // yet, packageName is null and sendAppPolicy returns early.
        Context context = appContext;
        String packageName = currentPkg;
        cancelAppPolicy(context, packageName);
        sendAppPolicy(packageName, topPkgName);
    }
}
