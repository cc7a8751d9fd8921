/*
 * Moves projection audio between the phone (type 0) and the TV (type 1) when audio devices are
 * plugged in or removed. The constructor resolves the AudioManager once. registerCallback and
 * unregisterCallback use a flag, so the callback is added at most once and removed only while it
 * is added. A headset appearing sends audio to the phone. A removal that leaves no headset among
 * all current devices sends audio back to the TV. Both callbacks skip cast mode, and skip any case
 * where the projection usage has a forced-use value other than none.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

public class AudioDeviceChangeManager extends AudioDeviceCallback {
    private static final String TAG = "AudioDeviceChangeManager";

    private AudioManager audioManager;
    private Context context;

    private boolean registered;

    /**
     * With a null context every field stays unset, so register, unregister and both callbacks
     * later return early.
     */
    public AudioDeviceChangeManager(Context context) {
        if (context == null) {
            PcUtils.logWarning(TAG, "context is null");
            return;
        }
        this.context = context;
        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        if (systemService instanceof AudioManager) {
            this.audioManager = (AudioManager) systemService;
        }
        this.registered = false;
    }

    public void registerCallback() {
        if (this.audioManager == null) {
            PcUtils.logWarning(TAG, "registerAudioManager mAudioManager is null.");
            return;
        }

        if (!registered) {
            // The flag is set before the framework call, so a second registerCallback is a no-op
            // until unregisterCallback clears it.
            registered = true;
            // A null handler makes the framework deliver the callbacks on the main looper.
            audioManager.registerAudioDeviceCallback(this, null);
        }
    }

    public void unregisterCallback() {
        if (this.audioManager == null) {
            PcUtils.logWarning(TAG, "unregisterAudioManager mAudioManager is null.");
            return;
        }

        if (registered) {
            registered = false;
            audioManager.unregisterAudioDeviceCallback(this);
        }
    }

    /**
     * Only the newly added devices are checked for a headset. Removal, by contrast, queries every
     * device still present.
     */
    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        if (addedDevices == null || context == null) {
            PcUtils.logWarning(TAG, "onAudioDevicesAdded addedDevices is null!");
            return;
        }

        int usage = PcUtils.getUsageForProjectionMode();
        // Any forced-use value for the projection usage other than none blocks the automatic
        // switch to the phone.
        if (PcUtils.getForceUse(usage) != PcUtils.getForceNone()) {
            PcUtils.logInfo(TAG, "onAudioDevicesAdded switching audio to the phone is not allowed");
            return;
        }

        if (ControlPanelUtil.getInstance().isCastMode()) {
            PcUtils.logInfo(TAG, "onAudioDevicesAdded current is app mode");
            return;
        }

        if (ControlPanelUtil.hasHeadsetDevice(addedDevices)) {
            PcUtils.logInfo(TAG, "onAudioDevicesAdded switching audio to phone");
            // The selected and previous audio are both set to 0. AudioSelectView and
            // MediaModeViewHolder read the previous value first, so both show the phone.
            ControlPanelUtil.getInstance().setSelectedAudio(0);
            ControlPanelUtil.getInstance().setSelectAudioBefore(0);
            WirelessProjectionUtils.getInstance().switchCameraAndAudio(0, context, "AUDIO_TYPE_PHONE");
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        if (removedDevices == null || audioManager == null || context == null) {
            PcUtils.logWarning(TAG, "onAudioDevicesRemoved: removedDevices or mAudioManager is null!");
            return;
        }

        if (ControlPanelUtil.getInstance().isCastMode()) {
            PcUtils.logInfo(TAG, "onAudioDevicesAdded current is app mode");
            return;
        }

        // The removed array cannot show whether another headset is still attached, so all current
        // devices are queried. For example, unplugging one of two headsets leaves one, and audio
        // stays where it is.
        AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        if (ControlPanelUtil.hasHeadsetDevice(outputs)) {
            return;
        }

        // Here the forced-use check runs after the headset check, the reverse of the order used
        // when devices are added.
        int usage = PcUtils.getUsageForProjectionMode();
        if (PcUtils.getForceUse(usage) != PcUtils.getForceNone()) {
            return;
        }

        PcUtils.logInfo(TAG, "onAudioDevicesRemoved switching audio to TV");
        // Mirrors the added case with type 1, storing TV as both the selected and the previous
        // audio.
        ControlPanelUtil.getInstance().setSelectedAudio(1);
        ControlPanelUtil.getInstance().setSelectAudioBefore(1);
        WirelessProjectionUtils.getInstance().switchCameraAndAudio(1, context, "AUDIO_TYPE_TV");
    }
}
