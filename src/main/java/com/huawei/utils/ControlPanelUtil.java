/*
 * Builds projection control-panel entries and manages where projected audio goes. Two static
 * helpers append PanelItem entries to a caller's list. A lazily created single instance reads and
 * writes the global settings "selected_audio" and "select_audio_before", reads a task's window
 * mode by reflection and queries cast mode. switchAudioToTv ties these together: it sets a
 * projection mode through PcUtils, then for audio type 1 forces audio to projection and stores 1
 * in both settings. For type 2 it forces none and stores 0 if any audio device passes
 * hasHeadsetDevice, else 1, so after either handled case the two settings hold the same value.
 */
package com.huawei.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import helper.outline.text.builder.StringBuilderHelper;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.projectionpanel.PanelItem;

import java.util.List;

/**
 * ControlPanelUtil
 */
public class ControlPanelUtil {
    public static final int ZERO = 0;
    /**
     * Lock and volatile field for the double-checked creation in getInstance; volatile makes the
     * fully built object visible to threads that read instance without taking the lock.
     */
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile ControlPanelUtil instance;

    /**
     * Private, so the only instance comes from getInstance; the static helpers need no instance at
     * all.
     */
    private ControlPanelUtil() {
    }

    /**
     * addIntOption
     *
     * @param optionName  int
     * @param iconId      int
     * @param iconPressId int
     * @param optionsList List
     */
    public static void addIntOption(int optionName, int iconId, int iconPressId,
        List<PanelItem> optionsList) {
        // A null list is ignored without logging, unlike addNamedOption, which logs the rejection.
        if (optionsList == null) {
            return;
        }

        // The item is built from the int name and icon id, given iconPressId as its state, and
        // appended at the end, so panel order follows call order.
        PanelItem option = new PanelItem(optionName, iconId);
        option.setState(iconPressId);
        optionsList.add(option);
    }

    /**
     * addNamedOption
     *
     * @param optionName        String
     * @param iconId            int
     * @param currentOptionIcon int
     * @param optionsList       List
     */
    public static void addNamedOption(String optionName, int iconId,
        int currentOptionIcon, List<PanelItem> optionsList) {
        // Rejects a null list and also a null or empty name, since TextUtils.isEmpty covers both;
        // nothing is added in either case.
        if (optionsList == null || TextUtils.isEmpty(optionName)) {
            PcUtils.logError("ControlPanelUtil", "optionsList or optionName is null");
            return;
        }
        PanelItem option = new PanelItem(optionName, iconId);
        option.setState(currentOptionIcon);
        optionsList.add(option);
    }

    /**
     * Checks instance before and after taking INSTANCE_LOCK, so at most one ControlPanelUtil is
     * built even if threads race on the first call; later calls return the cached object.
     */
    public static synchronized ControlPanelUtil getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new ControlPanelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * hasHeadsetDevice
     *
     * @param deviceInfoList AudioDeviceInfo[]
     * @return boolean
     */
    public static boolean hasHeadsetDevice(AudioDeviceInfo[] deviceInfoList) {
        // A null or zero-length array counts as no headset and returns false without scanning.
        if (deviceInfoList == null || deviceInfoList.length <= 0) {
            PcUtils.logInfo("ControlPanelUtil", "isExistHeadsetDevice deviceInfoList is null or empty");
            return false;
        }
        // Scans in array order and stops at the first match; null entries are logged and treated
        // as non-matching rather than ending the scan.
        for (AudioDeviceInfo deviceInfo : deviceInfoList) {
            boolean isHeadsetDevice;
            if (deviceInfo == null) {
                PcUtils.logError("ControlPanelUtil", "isHeadsetDevice: deviceInfo is null");
                isHeadsetDevice = false;
            } else {
                int deviceType = deviceInfo.getType();
                // A device matches when AudioDeviceInfo.getType() equals one of five fixed type
                // codes; any other type lets the loop continue to the next entry.
                isHeadsetDevice = deviceType == 11
                    || deviceType == 22
                    || deviceType == 8
                    || deviceType == 3
                    || deviceType == 4;
            }
            if (isHeadsetDevice) {
                PcUtils.logInfo("ControlPanelUtil",
                    StringBuilderHelper.newBuilder("isExistHeadsetDevice deviceType: ")
                        .append(deviceInfo.getType()).toString());
                return true;
            }
        }
        return false;
    }

    /**
     * getSelectedAudio
     *
     * @return int
     */
    public int getSelectedAudio() {
        // Read through the application context; -1 comes back when the key has never been written,
        // which callers can tell apart from the 0 or 1 that switchAudioToTv stores.
        return Settings.Global.getInt(FileManagerApplication.getAppContext().getContentResolver(),
            "selected_audio", -1);
    }

    /**
     * getSelectAudioBefore
     *
     * @return int
     */
    public int getSelectAudioBefore() {
        // Same read as getSelectedAudio on the companion key, with the same -1 for an unset value.
        return Settings.Global.getInt(FileManagerApplication.getAppContext().getContentResolver(),
            "select_audio_before", -1);
    }

    /**
     * getTaskWindowMode
     *
     * @param taskInfo RunningTaskInfo
     * @return int
     */
    public int getTaskWindowMode(ActivityManager.RunningTaskInfo taskInfo) {
        // A null task gets 1, the same value used when reflection fails below, so callers see one
        // fallback for both cases.
        if (taskInfo == null) {
            PcUtils.logError("ControlPanelUtil", "getTaskWindowMode taskInfo is null");
            return 1;
        }
        try {
            // windowMode is read reflectively by its public field name; if the runtime's
            // RunningTaskInfo lacks the field or denies access, the exception is logged and 1 is
            // returned.
            return ActivityManager.RunningTaskInfo.class.getField("windowMode").getInt(taskInfo);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            PcUtils.logError("ControlPanelUtil", "getTaskWindowMode exception");
        }
        return 1;
    }

    /**
     * isCastMode
     *
     * @return boolean
     */
    public boolean isCastMode() {
        // Delegates to ActivityManagerEx.isCastMode with the fixed argument 1001.
        return ActivityManagerEx.isCastMode(1001);
    }

    /**
     * setSelectedAudio
     *
     * @param selectedAudio int
     */
    public void setSelectedAudio(int selectedAudio) {
        // Writes through the application context's resolver; getSelectedAudio reads the same key
        // back.
        Settings.Global.putInt(FileManagerApplication.getAppContext().getContentResolver(),
            "selected_audio", selectedAudio);
    }

    /**
     * setSelectAudioBefore
     *
     * @param selectedAudio int
     */
    public void setSelectAudioBefore(int selectedAudio) {
        Settings.Global.putInt(FileManagerApplication.getAppContext().getContentResolver(),
            "select_audio_before", selectedAudio);
    }

    /**
     * switchAudioToTv
     *
     * @param deviceType   int
     * @param audioType    int
     * @param isConvergent boolean
     */
    public void switchAudioToTv(int deviceType, int audioType, boolean isConvergent) {
        PcUtils.logInfo("ControlPanelUtil",
            "switchAudioToTv deviceType: " + deviceType + ", audioType: " + audioType
                + ", isConvergent: " + isConvergent);
        // Projection mode 1 is chosen only when not convergent and deviceType is 3; every other
        // combination sets 0. Example: deviceType 3 with isConvergent false gives 1, and
        // deviceType 3 with isConvergent true gives 0.
        if (isConvergent) {
            PcUtils.setProjectionMode(0);
        } else {
            if (deviceType == 3) {
                PcUtils.setProjectionMode(1);
            } else {
                PcUtils.setProjectionMode(0);
            }
        }

        // Only audio types 1 and 2 change routing and settings; any other value returns after the
        // projection mode is set and leaves both settings as they were.
        switch (audioType) {
            case 1: {
                PcUtils.logInfo("ControlPanelUtil", "switchAudioToTv audioType AUDIO_TYPE_TV");
                // Applies the projection force-use value under the projection-mode usage; both
                // come from PcUtils reflection getters and arrive as -1 if their lookup failed.
                PcUtils.setForceUse(PcUtils.getUsageForProjectionMode(),
                    PcUtils.getForceProjection());
                setSelectedAudio(1);
                setSelectAudioBefore(1);
            }
            break;
            case 2: {
                PcUtils.logInfo("ControlPanelUtil", "switchAudioToTv audioType AUDIO_TYPE_NONE");
                // Routes to the none force-use value first, then chooses the stored settings by
                // whether a headset-type device is present.
                PcUtils.setForceUse(PcUtils.getUsageForProjectionMode(), PcUtils.getForceNone());
                Context context = FileManagerApplication.getAppContext();
                boolean isHeadsetExist;
                // Without a context, or if the audio service is not an AudioManager, the headset
                // check falls back to false, which leads to storing 1.
                if (context == null) {
                    PcUtils.logError("ControlPanelUtil", "isExistHeadsetDevice, context is null");
                    isHeadsetExist = false;
                } else {
                    Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioService instanceof AudioManager) {
                        // GET_DEVICES_ALL lists both input and output devices, so a matching
                        // device reported only as an input still counts.
                        isHeadsetExist = hasHeadsetDevice(
                            ((AudioManager) audioService).getDevices(AudioManager.GET_DEVICES_ALL));
                    } else {
                        PcUtils.logError("ControlPanelUtil", "isExistHeadsetDevice CastError: not AudioManager");
                        isHeadsetExist = false;
                    }
                }
                // With a headset present both settings become 0; otherwise both become 1, the same
                // values stored for audio type 1.
                if (isHeadsetExist) {
                    PcUtils.logInfo("ControlPanelUtil",
                        "switchAudioToTv audioType AUDIO_TYPE_NONE and exist HeadSet");
                    setSelectedAudio(0);
                    setSelectAudioBefore(0);
                } else {
                    PcUtils.logInfo("ControlPanelUtil",
                        "switchAudioToTv audioType AUDIO_TYPE_NONE and headset does not exist");
                    setSelectedAudio(1);
                    setSelectAudioBefore(1);
                }
            }
            break;
            default:
                break;
        }
    }
}
