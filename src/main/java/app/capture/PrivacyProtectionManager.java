/*
 * Marks external displays for privacy filtering and undoes it, recording the choice in secure
 * settings. setDisplayFilter finds external displays, remembers their ids and names, flags each
 * one through a reflective display-manager call and, when flagging succeeds, turns on layer
 * filtering in SurfaceFlingerController; clearDisplayFilter reverses this using the remembered
 * ids. enablePrivacyProtection picks one of the two and stores the mode, and handlePrivacyForReset
 * reapplies the stored mode.
 */
package app.capture;

import static com.huawei.utils.PcUtils.logDebug;
import static com.huawei.utils.PcUtils.logError;
import static com.huawei.utils.PcUtils.logInfo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;

import com.huawei.android.hardware.display.DisplayManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.filemanager.projectionpanel.SurfaceFlingerController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages privacy protection of external displays.
 *
 */
public class PrivacyProtectionManager {
    private static final String TAG = "PrivacyProtectionManager";

    /**
     * Created eagerly at class load; the lists below carry state from a set call to the next
     * clear.
     */
    private static PrivacyProtectionManager privacyProtectionManager = new PrivacyProtectionManager();

    /**
     * Names handed to the layer filter; cleared at the start of each set, but not by clear.
     */
    private List<String> mDisplayNames = new ArrayList<>();

    /**
     * Ids flagged by setDisplayFilter, reset to flag 0 and emptied by clearDisplayFilter.
     */
    private List<Integer> displayIds = new ArrayList<>();

    private PrivacyProtectionManager() {
    }

    public static PrivacyProtectionManager getInstance() {
        return privacyProtectionManager;
    }

    /**
     * Sets the cast flag of a display by reflection.
     *
     * @param displayId ScreenId
     * @param type      cast flag
     * @return result success or not
     */
    private boolean setCastFlag(int displayId, int type) {
        boolean status = false;
        Object invokeStatus;
        try {
            // Looks up a static method, hence the null receiver in invoke; a missing method or a
            // reflective failure is logged and yields false, as does a non-Boolean result.
            Method method = DisplayManagerEx.class.getMethod("setDisplayCastFlag", int.class, int.class);
            invokeStatus = null;
            if (method != null) {
                invokeStatus = method.invoke(null, displayId, type);
            }
            logInfo(TAG, "setCastFlagByReflect invokeStatus = " + invokeStatus);
            if (invokeStatus != null && invokeStatus instanceof Boolean) {
                status = (Boolean)invokeStatus;
            }
        } catch (NoSuchMethodException e) {
            logError(TAG, "method no found");
        } catch (IllegalAccessException e) {
            logError(TAG, "illegal access");
        } catch (InvocationTargetException e) {
            logError(TAG, "target error");
        }
        return status;
    }

    /**
     * Enable privacy protection.
     *
     * @param isPrivacyMode Is it a privacy protection station
     * @param context Context
     */
    public void enablePrivacyProtection(boolean isPrivacyMode, Context context) {
        if (context == null) {
            logError(TAG, "enablePrivacyProtection context is null.");
            return;
        }
        logInfo(TAG, "enablePrivacyProtection isPrivacyMode  = " + isPrivacyMode);
        if (isPrivacyMode) {
            // In PC cast mode, enabling applies no filter, yet the stored state still becomes
            // true.
            if (!HwPCUtilsEx.isPcCastMode()) {
                setDisplayFilter(context);
            }
        } else {
            clearDisplayFilter(context);
        }
        Settings.Secure.putString(context.getContentResolver(),
                "multi_display_privacy_mode_state", String.valueOf(isPrivacyMode));
    }

    /**
     * clear displayFilter.
     *
     * @param context:Context
     */
    public void clearDisplayFilter(Context context) {
        if (context == null) {
            logError(TAG, "clearDisplayFilter context is null.");
            return;
        }
        // The projection setting is written false before the early return, so it is reset even
        // when nothing was filtered.
        Settings.Secure.putString(context.getContentResolver(),
                "multi_display_privacy_projection_mode",
                "false");
        // With no recorded names there is nothing to undo, and displayIds is left untouched.
        if (mDisplayNames == null || mDisplayNames.size() <= 0) {
            logError(TAG, "clearDisplayFilter mDisplayNames is null or size is 0, so return.");
            return;
        }
        SurfaceFlingerController.switchDisplay(false);
        SurfaceFlingerController.enableDisplay();
        // Flag 0 is written to every remembered id, including ids whose flag setting returned
        // false.
        for (Integer displayId : displayIds) {
            logDebug(TAG, "clearDisplayFilter in displayId = " + displayId);
            setCastFlag(displayId, 0);
        }
        displayIds.clear();
        logDebug(TAG, "clear display filter over");
    }

    /**
     * StopCastingTip Check box operation.
     *
     * @param context: AlertDialog context
     * @param isChecked: Check box ststus
     */
    public void saveTipState(Context context, boolean isChecked) {
        if (context == null) {
            logError(TAG, "setCheckBoxState context is null, so return.");
            return;
        }
        logInfo(TAG, "AlertDialog checkbox isChecked, so not show tip again");
        Settings.Secure.putString(context.getContentResolver(),
                "multi_display_privacy_mode_tip",
                String.valueOf(isChecked));
    }

    /**
     * Handle Privacy For Mode Change.
     *
     * @param context Context
     */
    public void handlePrivacyForClear(Context context) {
        if (context == null) {
            logError(TAG, "handlePrivacyForModeChange context is null");
            return;
        }
        this.clearDisplayFilter(context);
    }

    /**
     * HandlePrivateForStart service.
     *
     * @param context Context
     */
    public void handlePrivacyForReset(Context context) {
        if (context == null) {
            logError(TAG, "handlePrivacyForStartService context is null.");
            return;
        }
        String state = Settings.Secure.getString(context.getContentResolver(),
                "multi_display_privacy_mode_state");
        // Only the exact string true enables; an absent setting (null) or any other value clears,
        // and the call then rewrites the stored state.
        boolean isPrivacyMode = "true".equals(state);
        this.enablePrivacyProtection(isPrivacyMode, context);
    }

    /**
     * set displayFilter.
     *
     * @param context:Context
     */
    public void setDisplayFilter(Context context) {
        if (context == null) {
            logError(TAG, "setDisplayFilter context is null.");
            return;
        }
        boolean isExtendType;
        // Only names are cleared here, so ids from earlier calls stay in displayIds.
        mDisplayNames.clear();
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display[] displays = displayManager.getDisplays();
        if (displays != null && displays.length > 0) {
            for (Display display : displays) {
                int type = androidx.activity.CommonUtils.getDisplayType(display);
                String name = display.getName();
                // A display counts as external when the helper reports HDMI or its type is 3, 4 or
                // 5.
                isExtendType = androidx.activity.CommonUtils.isHdmiDisplay(type, name)
                        || type == 3
                        || type == 4
                        || type == 5;
                if (isExtendType) {
                    logInfo(TAG, "setDisplayFilter displayName: " + name);
                    // Each match adds a fixed entry and its own name, so two matches named A and B
                    // give [External display, A, External display, B].
                    mDisplayNames.add("External display");
                    mDisplayNames.add(name);
                    displayIds.add(display.getDisplayId());
                    if (setCastFlag(display.getDisplayId(), 1)) {
                        SurfaceFlingerController.switchDisplay(true);
                        // The layer filter gets the names gathered so far, so it is sent again,
                        // with a longer list, for each display that is flagged.
                        SurfaceFlingerController.enableDisplayLayers(mDisplayNames);
                        logInfo(TAG, "set display filter over");
                        Settings.Secure.putString(context.getContentResolver(),
                                "multi_display_privacy_projection_mode",
                                "true");
                    }
                }
            }
        }
    }
}
