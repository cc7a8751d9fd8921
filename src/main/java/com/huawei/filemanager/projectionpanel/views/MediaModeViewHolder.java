/*
 * Binds the media-mode row: an icon, a name, a status line showing the current audio output, and
 * an expandable selector built by AudioSelectView. Clicking the selector header toggles the
 * collapsed flag, the arrow icon and the info view. When AudioSelectView reports a choice,
 * AudioSelectedListener collapses the row and shows the phone label or device name. bindHolder
 * reads the music stream's output device by reflection and picks phone (0) or TV (1). It stores
 * that choice in ControlPanelUtil and syncs the radios and status text.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import projection.device.ProjectionDeviceData;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.callback.DesktopCallback;
import com.huawei.filemanager.projectionpanel.InstructionCallbackAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaModeViewHolder extends ProjectionViewHolder {
    /**
     * Called from AudioSelectView row clicks. Values 0 and 1 both set the collapsed flag and fold
     * icon, and other values only log. The info view itself was already hidden by AudioSelectView.
     */
    class AudioSelectedListener implements AudioSelectView.AudioSelectedCallback {
        private AudioSelectedListener() {
        }

        public void onAudioSelected(int audioType) {
            if (audioType == 0) {
                arrowIcon.setImageResource(R.drawable.ic_fold);
                statusText.setText(context.getResources().getString(R.string.phone_device));
                collapsed = true;
                statusText.setVisibility(View.VISIBLE);
            } else if (audioType == 1) {
                arrowIcon.setImageResource(R.drawable.ic_fold);
                // deviceName is set only in bindHolder, so before the first bind, or with no
                // connected device, the status text becomes empty.
                statusText.setText(deviceName);
                collapsed = true;
                statusText.setVisibility(View.VISIBLE);
            } else {
                PcUtils.logDebug("MediaModeViewHolder", "AudioSelectedCallback#onAudioSelected do nothing");
            }
        }
    }

    private DesktopCallback callback;
    private ImageView icon;
    private ImageView arrowIcon;
    /**
     * Package-private so MediaModeLayoutListener can set their widths.
     */
    TextView nameText;
    TextView statusText;
    private View audioSelectorCard;
    private View audioSelectors;
    private View audioInfo;
    private AudioSelectView audioSelectView;
    /**
     * True while the info view is hidden. The header click handler toggles on this flag.
     */
    private boolean collapsed = true;
    private Context context;
    /**
     * Name of the connected device at bind time. It stays null if no device was connected.
     */
    private String deviceName;

    public MediaModeViewHolder(Context context, View itemView, DesktopCallback desktopCallback) {
        super(itemView);
        // A null argument returns before any field is set.
        if (PcUtils.anyNull("MediaModeViewHolder", context, itemView)) {
            PcUtils.logError("MediaModeViewHolder", "construct param is null.");
            return;
        }
        this.context = context;
        callback = desktopCallback;
        icon = itemView.findViewById(android.R.id.icon);
        nameText = itemView.findViewById(R.id.textview_icon_name);
        statusText = itemView.findViewById(android.R.id.text1);
        arrowIcon = itemView.findViewById(R.id.button_arrow);
        arrowIcon.setImageResource(R.drawable.ic_fold);
        audioSelectorCard = itemView.findViewById(R.id.audio_selector_card);
        audioSelectors = itemView.findViewById(R.id.selector_audios);
        audioInfo = itemView.findViewById(R.id.selector_audios_info);

        // Cast mode starts collapsed with the info view hidden.
        if (ControlPanelUtil.getInstance().isCastMode()) {
            collapsed = true;
            audioInfo.setVisibility(View.GONE);
        }

        // AudioSelectView shares this item view and sets its radios from stored state. bindHolder
        // later overrides them from the detected stream device.
        audioSelectView = new AudioSelectView(context, itemView);
        audioSelectView.setAudioSelectedCallback(new AudioSelectedListener());
        initOnClickListener(context);
        // The layout listener removes itself on its first call, so the width split runs once per
        // holder.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new MediaModeLayoutListener(this, itemView, context));
    }

    /**
     * The name gets two thirds of the width, minus the icon's measured width, the icon's end
     * margin and the padding dimension, clamped at 0. Division happens first: width 900 with icon
     * 48, margin 16 and padding 24 gives 600 - 88 = 512. Width 100 gives 33 * 2 = 66 before
     * subtraction.
     */
    static int computeTextMaxWidth(MediaModeViewHolder viewHolder, int width) {
        int startMargin = 0;
        ViewGroup.LayoutParams layoutParams = viewHolder.icon.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            startMargin = ((ViewGroup.MarginLayoutParams) layoutParams).getMarginEnd();
        }
        int marginEnd = viewHolder.context.getResources()
                .getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_l);
        int temp = (width / 3 * 2) - viewHolder.icon.getMeasuredWidth() - startMargin - marginEnd;
        return temp > 0 ? temp : 0;
    }

    private void initOnClickListener(Context context) {
        audioSelectors.setOnClickListener(click -> {
            // Expanding shows the status from the previous choice, falling back to the selected
            // value, where 1 means the device name. Collapsing leaves the status text unchanged.
            if (collapsed) {
                audioInfo.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.ic_expand);
                collapsed = false;

                int beforeAudioDevice = ControlPanelUtil.getInstance().getSelectAudioBefore();
                if (beforeAudioDevice == -1) {
                    beforeAudioDevice = ControlPanelUtil.getInstance().getSelectedAudio();
                }
                if (beforeAudioDevice == 1) {
                    statusText.setText(deviceName);
                } else {
                    statusText.setText(this.context.getResources().getString(R.string.phone_device));
                }

                statusText.setVisibility(View.VISIBLE);
                // Posting runs the scroll later on the UI thread's queue, after this click handler
                // returns.
                audioInfo.post(this::onAudioInfoExpanded);
            } else {
                audioInfo.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.ic_fold);
                collapsed = true;
                statusText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing without a callback. Otherwise it casts the callback to
     * InstructionCallbackAdapter to reach its activity's scrollToBottom.
     */
    public void onAudioInfoExpanded() {
        if (callback != null) {
            ((InstructionCallbackAdapter) callback).activity.scrollToBottom();
        }
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("MediaModeViewHolder", "bindHolder controlPanelOptionItem is null.");
            return;
        }
        // Here getSize and getPosition supply the icon and name resource ids.
        icon.setImageResource(controlPanelOptionItem.getSize());
        nameText.setText(context.getResources().getString(controlPanelOptionItem.getPosition()));
        ProjectionDeviceData currentDevice = WirelessProjectionUtils.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            deviceName = currentDevice.getDevName();
        }
        // set default audio selected
        int device = -1;
        if (context != null) {
            AudioManager audioManager = context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager
                    ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
            if (audioManager != null) {
                Object invokeResult = null;
                try {
                    // getDevicesForStream(int) is looked up by reflection and called for the music
                    // stream. A lookup failure, access failure or exception inside the call is
                    // logged, and device stays -1. A non-Integer result also leaves it at -1.
                    Method method = AudioManager.class.getDeclaredMethod("getDevicesForStream", int.class);
                    if (method != null) {
                        invokeResult = method.invoke(audioManager, AudioManager.STREAM_MUSIC);
                    }
                    PcUtils.logInfo("AudioManagerUtils", "getDevicesForStream invokeResult = " + invokeResult);
                    if (invokeResult instanceof Integer) {
                        device = (Integer) invokeResult;
                    }
                } catch (NoSuchMethodException e) {
                    PcUtils.logError("AudioManagerUtils", "method no found");
                } catch (IllegalAccessException e) {
                    PcUtils.logError("AudioManagerUtils", "illegal access");
                } catch (InvocationTargetException e) {
                    PcUtils.logError("AudioManagerUtils", "target error");
                }
            }
        }
        int selectedAudio = 0;
        // Either bit set in the returned device value selects the TV (1); otherwise, and for the
        // unknown device -1, the phone (0) is selected.
        if (device != -1 && ((device & 0x8000) == 0x8000 || (device & 0x2000000) == 0x2000000)) {
            selectedAudio = 1;
        }
        // Each bind overwrites any choice stored by AudioSelectView or AudioDeviceChangeManager
        // with the detected routing.
        ControlPanelUtil.getInstance().setSelectedAudio(selectedAudio);
        ControlPanelUtil.getInstance().setSelectAudioBefore(selectedAudio);
        audioSelectView.setAudioSelected(selectedAudio != 0);
        if (selectedAudio == 0) {
            statusText.setText(context.getResources().getString(R.string.phone_device));
        } else if (deviceName != null) {
            statusText.setText(deviceName);
        }
        // Re-enables the row on every bind: both radio rows become clickable, and the card alpha
        // is set to 1.
        if (!PcUtils.anyNull("MediaModeViewHolder", audioSelectors, audioSelectorCard, audioSelectView, statusText)) {
            audioSelectView.setViewDisabled(false);
            audioSelectors.setEnabled(true);
            audioSelectors.setClickable(true);
            audioSelectorCard.setAlpha(1);
        } else {
            PcUtils.logError("MediaModeViewHolder", "bindHolder view param is null.");
        }
    }

    /**
     * Left empty; clicks go through the listeners set on the selector header and radio rows.
     */
    @Override
    public void onClick(View view) {
    }
}
