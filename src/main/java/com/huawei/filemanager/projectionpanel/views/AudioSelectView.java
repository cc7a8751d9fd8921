/*
 * Builds the phone-or-TV audio selector inside a projection panel row and applies the user's
 * choice. The constructor fills in the device name and checks the radio matching the stored
 * previous choice, then attaches click handlers to both rows. A row click flips the radios and
 * calls selectAudioDevice only if that radio was unchecked. In either case the click hides the
 * info view and passes 0 or 1 to the callback. selectAudioDevice sets the routing, stores the type
 * in ControlPanelUtil and reports an event.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import projection.device.ProjectionDeviceData;

import com.huawei.desktop.explorer.R;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Locale;

public class AudioSelectView {
    private static final String TAG = "AudioSelectView";

    /**
     * Last type applied by selectAudioDevice in this instance. The -1 start value means the first
     * real selection always passes the repeat check.
     */
    private int currentAudioType = -1;
    private RadioButton tvRadio;
    private RadioButton phoneRadio;
    private ProjectionDeviceData currentDevice;
    private View itemView;
    private AudioSelectedCallback audioSelectedCallback;
    private View audioInfoView;
    private View phoneItem;
    private View tvItem;

    /**
     * A null context returns before any view field is assigned, so setViewDisabled later logs and
     * returns.
     */
    public AudioSelectView(Context context, View itemView) {
        if (context == null) {
            PcUtils.logWarning(TAG, "AudioSelectView: itemView is null, return!");
            return;
        }
        this.itemView = itemView;
        TextView deviceName = itemView.findViewById(R.id.device_name_tv);
        tvRadio = itemView.findViewById(R.id.radio_button_tv);
        phoneRadio = itemView.findViewById(R.id.radio_button_phone);
        currentDevice = WirelessProjectionUtils.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            deviceName.setText(context.getResources().getString(R.string.phone_device));
        } else {
            deviceName.setText(currentDevice.getDevName());
        }
        audioInfoView = itemView.findViewById(R.id.selector_audios_info);
        // A previous choice of -1 means unset and falls back to the selected value. Only 1 checks
        // the TV radio; any other value, including -1 from both lookups, checks the phone.
        int beforeAudioDevice = ControlPanelUtil.getInstance().getSelectAudioBefore();
        if (beforeAudioDevice == -1) {
            beforeAudioDevice = ControlPanelUtil.getInstance().getSelectedAudio();
        }
        if (beforeAudioDevice == 1) {
            PcUtils.logInfo(TAG, "initView with audio has been switch to TV");
            tvRadio.setChecked(true);
            phoneRadio.setChecked(false);
        } else {
            tvRadio.setChecked(false);
            phoneRadio.setChecked(true);
        }
        switchAudioDevicePhone(context);
        switchAudioDeviceTv(context);
    }

    private void switchAudioDevicePhone(Context context) {
        phoneItem = itemView.findViewById(R.id.item_content_phone);
        // The phone radio's state decides whether routing changes. Either way the info view hides
        // and the callback gets 0, so tapping the already-selected row still collapses the
        // selector.
        phoneItem.setOnClickListener(view -> {
            if (!phoneRadio.isChecked()) {
                PcUtils.logInfo(TAG, "Switch media: phone");
                tvRadio.setChecked(false);
                phoneRadio.setChecked(true);
                // The radios flip before selectAudioDevice runs. The UI therefore shows the new
                // choice even when that method returns early because there is no device or the
                // type is repeated.
                selectAudioDevice(0, context);
                audioInfoView.setVisibility(View.GONE);
                ((MediaModeViewHolder.AudioSelectedListener) audioSelectedCallback).onAudioSelected(0);
            } else {
                PcUtils.logDebug(TAG, "Switch media: phone but the radio is checked");
                audioInfoView.setVisibility(View.GONE);
                ((MediaModeViewHolder.AudioSelectedListener) audioSelectedCallback).onAudioSelected(0);
            }
        });
    }

    private void switchAudioDeviceTv(Context context) {
        tvItem = itemView.findViewById(R.id.item_content_tv);
        // Same flow as the phone row, but checks the TV radio and reports 1.
        tvItem.setOnClickListener(view -> {
            if (!tvRadio.isChecked()) {
                PcUtils.logInfo(TAG, "Switch media: tv");
                tvRadio.setChecked(true);
                phoneRadio.setChecked(false);
                selectAudioDevice(1, context);
                audioInfoView.setVisibility(View.GONE);
                ((MediaModeViewHolder.AudioSelectedListener) audioSelectedCallback).onAudioSelected(1);
            } else {
                PcUtils.logDebug(TAG, "Switch media: tv but the radio is checked");
                audioInfoView.setVisibility(View.GONE);
                ((MediaModeViewHolder.AudioSelectedListener) audioSelectedCallback).onAudioSelected(1);
            }
        });
    }

    /**
     * Routes audio to the phone (0) or TV (1). For example, with currentAudioType -1, a TV click
     * passes the repeat check and sets the type to 1. It then calls switchAudioToTv with the
     * device type and extended capability, then switchCameraAndAudio(1). A second TV click returns
     * at once because 1 equals 1.
     */
    private void selectAudioDevice(int audioType, Context context) {
        PcUtils.logInfo(TAG, "selectAudioDevice type=" + audioType + " ,mCurrentAudioType="
                + currentAudioType);
        if (audioType == currentAudioType) {
            PcUtils.logInfo(TAG, "type == mCurrentAudioType, so return");
            return;
        }

        // With no connected device, currentAudioType is left unchanged, so a later attempt with a
        // device can still proceed.
        if (currentDevice == null) {
            PcUtils.logInfo(TAG, "mCurrentConnectDevice is null");
            return;
        }

        // Assigned before the switch so the report and the stores below use the new type.
        currentAudioType = audioType;
        String reportMsg = "";
        // Any type other than 0 or 1 keeps the empty report message but still reaches the report
        // and store calls below.
        switch (currentAudioType) {
            case 0:
                reportMsg = String.format(Locale.ROOT, "{SWITCH_MEDIA:%s,RESULT:%s}", "AUDIO_TYPE_PHONE",
                        "start");
                // Only the phone path sets the forced use for the projection usage, to the
                // no-projection value. The TV path leaves forced use alone here.
                PcUtils.setForceUse(PcUtils.getUsageForProjectionMode(), PcUtils.getForceNoProjection());
                ControlPanelUtil.getInstance().setSelectedAudio(0);
                ControlPanelUtil.getInstance().setSelectAudioBefore(0);
                WirelessProjectionUtils.getInstance().switchCameraAndAudio(0, context, "AUDIO_TYPE_PHONE");
                break;
            case 1:
                reportMsg = String.format(Locale.ROOT, "{SWITCH_MEDIA:%s,RESULT:%s}", "AUDIO_TYPE_TV", "start");
                ControlPanelUtil.getInstance().switchAudioToTv(currentDevice.getDeviceType(), 1,
                        currentDevice.hasExtendedCapability());
                WirelessProjectionUtils.getInstance().switchCameraAndAudio(1, context, "AUDIO_TYPE_TV");
                break;
            default:
                break;
        }
        ReportUtils.reportEvent(context, 78, reportMsg);
        // Stores the type for both paths. For the TV path this is the only place in this method
        // that writes the stored selection.
        ControlPanelUtil.getInstance().setSelectedAudio(currentAudioType);
        ControlPanelUtil.getInstance().setSelectAudioBefore(currentAudioType);
    }

    /**
     * Only updates the radio checks. It does not change routing or stored state and does not call
     * the callback. True checks TV, false checks phone.
     */
    public void setAudioSelected(boolean isExtensionScreen) {
        if (isExtensionScreen) {
            PcUtils.logInfo(TAG, "set current audio selected to tv");
            tvRadio.setChecked(true);
            phoneRadio.setChecked(false);
        } else {
            PcUtils.logInfo(TAG, "set current audio selected to phone");
            tvRadio.setChecked(false);
            phoneRadio.setChecked(true);
        }
    }

    public void setViewDisabled(boolean disabled) {
        // If any of the three views is null, neither row changes.
        if (PcUtils.anyNull(TAG, tvItem, phoneItem, itemView)) {
            PcUtils.logError(TAG, "setViewDisabled view param is null.");
            return;
        }
        if (disabled) {
            tvItem.setClickable(false);
            tvItem.setEnabled(false);
            phoneItem.setClickable(false);
            phoneItem.setEnabled(false);
        } else {
            tvItem.setClickable(true);
            tvItem.setEnabled(true);
            phoneItem.setClickable(true);
            phoneItem.setEnabled(true);
        }
    }

    /**
     * Has no methods. The row click handlers cast the stored callback to
     * MediaModeViewHolder.AudioSelectedListener to call onAudioSelected.
     */
    public interface AudioSelectedCallback {
    }

    /**
     * Must be set before any row is clicked, because both click handlers call through this
     * callback.
     */
    public void setAudioSelectedCallback(AudioSelectedCallback callback) {
        this.audioSelectedCallback = callback;
    }
}
