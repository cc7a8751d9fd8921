/*
 * Shows the wireless-connection help page: step labels, device-specific illustrations,
 * NFC-dependent tips, two tutorial videos and a network error banner. onCreate builds the page,
 * sets the banner from the current connection, and registers a connectivity receiver that
 * onDestroy unregisters. On each connectivity broadcast, the receiver shows or hides the banner
 * and tells both video views to dismiss or show their network prompt, depending on the connection
 * type. Much of the behavior applies only when Utils.isChineseLocale() is true: the first video's
 * visibility, the second video's setup, banner changes and the video reset in onStop.
 * updateContentPadding recomputes the banner's padding from notch height, curved-edge widths and
 * rotation.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.base.PCSettingsBaseActivity;
import com.huawei.filemanager.desktopinstruction.views.NetworkErrorView;
import com.huawei.filemanager.desktopinstruction.views.PcVideoBaseView;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class PCHelpHowToConnectWirelessActivity extends PCSettingsBaseActivity {
    private static final String TAG = "PCHelpHowToConnectWirelessActivity";
    /**
     * Banner for a missing network connection. Outside the Chinese locale it is set GONE in
     * onCreate, and the receiver never changes it.
     */
    private NetworkErrorView networkErrorView;
    private TextView miracastText;
    private TextView castPlusText;
    private TextView wirelessStep2Tip;
    private TextView dvkitText;
    private PcVideoBaseView videoView;
    /**
     * Second tutorial video. It is configured only when cast mode is enabled and the
     * Chinese-locale check passes; playVideo(false) pauses it.
     */
    private PcVideoBaseView matebookVideoView;
    private View matebookContent;

    /**
     * Runs on every connectivity broadcast while the activity is registered; a null context,
     * intent or action is logged and ignored.
     */
    private BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                PcUtils.logWarning(TAG, "NetworkChangedReceiver context is null");
                return;
            }
            if (intent == null || intent.getAction() == null) {
                PcUtils.logWarning(TAG, "NetworkChangedReceiver intent or intent.getAction is null");
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Outside the Chinese locale, the banner and the videos are left as onCreate set
                // them.
                if (!Utils.isChineseLocale()) {
                    return;
                }
                ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                // With no active network, or one that is not connected, the banner is shown and
                // the videos are not touched.
                if (networkInfo == null || networkInfo.isConnected() == false) {
                    networkErrorView.setVisibility(View.VISIBLE);
                } else {
                    // On Wi-Fi, the banner is hidden and both videos drop their network dialog. On
                    // mobile data, the banner is hidden and each video shows its prompt if it is
                    // playing. Any other type, such as Ethernet, only logs and leaves the banner
                    // as it was.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkErrorView.setVisibility(View.GONE);
                        videoView.dismissNetworkDialog();
                        matebookVideoView.dismissNetworkDialog();
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkErrorView.setVisibility(View.GONE);
                        videoView.showNetworkPromptIfPlaying();
                        matebookVideoView.showNetworkPromptIfPlaying();
                    } else {
                        PcUtils.logWarning(TAG, "NetworkChangedReceiver type is not wifi or mobile");
                    }
                }
            }
        }
    };

    /**
     * visibility applies to the tap image and the two tap texts, and the string id replaces the
     * step-2 tip, so devices with and without NFC get different wording.
     */
    private void updateNfcTips(int visibility, int wirelessMatebookTip) {
        View imgMatebookWifiTips = findViewById(R.id.iv_img_pc_connect_type_touch_2_1);
        TextView tvWirelessTap = findViewById(R.id.tv_wireless_tap);
        TextView tvWirelessTapTip = findViewById(R.id.tv_wireless_tap_tip);
        TextView tvWirelessMatebookStep2Tip = findViewById(R.id.tv_wireless_matebook_step_2_tip);
        imgMatebookWifiTips.setVisibility(visibility);
        tvWirelessTap.setVisibility(visibility);
        tvWirelessTapTip.setVisibility(visibility);
        tvWirelessMatebookStep2Tip.setText(wirelessMatebookTip);
    }

    @Override
    public void updateContentPadding() {
        // The notch branch runs only on non-foldable devices with a notch. There, originMargin
        // reads the same framework attribute as the start padding in the other branch.
        Display display = this.getWindowManager().getDefaultDisplay();
        if (PcUtils.isNotchScreen(this, display) && !Utils.isFoldableDevice()) {
            int notchHeight = PcUtils.getNotchHeight();
            int leftPadding = CurvedScreenUtils.getLeftSideWidth();
            int rightPadding = CurvedScreenUtils.getRightSideWidth();
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int originMargin = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            // Rotations 0 and 180 add the curved-edge widths to both sides. For example,
            // originMargin 24, left width 10 and right width 12 give (34, 36).
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    networkErrorView.setContentPadding(originMargin + leftPadding, originMargin + rightPadding);
                    break;
                case Surface.ROTATION_90:
                    // Notch height is added only when the visible frame's left edge is smaller
                    // than it. For example, with notch 80 and origin 24: rect.left 0 gives 104,
                    // and rect.left 80 gives 24.
                    int leftMargin = rect.left >= notchHeight ? originMargin : notchHeight + originMargin;
                    networkErrorView.setContentPadding(leftMargin, originMargin);
                    break;
                case Surface.ROTATION_180:
                    networkErrorView.setContentPadding(originMargin + leftPadding, originMargin + rightPadding);
                    break;
                case Surface.ROTATION_270:
                    // The second padding value gets the notch height added when the navigation bar
                    // is hidden and either rect.left is not 0 or the window is not in multi-window
                    // mode. In every other case it is originMargin.
                    boolean isNavigationShow = PcHelpUtils.isNavigationBarShown(this);
                    int bottomMargin;
                    if (!isNavigationShow && (rect.left != 0 || !isInMultiWindowMode())) {
                        bottomMargin = notchHeight + originMargin;
                    } else {
                        bottomMargin = originMargin;
                    }
                    networkErrorView.setContentPadding(originMargin, bottomMargin);
                    break;
                default:
                    break;
            }

            // reset video layout
            if (Utils.isChineseLocale()) {
                videoView.setPaddingLayout(isInMultiWindowMode());
                matebookVideoView.setPaddingLayout(isInMultiWindowMode());
            }
        } else {
            // framework dimension attributes for the start and end padding
            int startPadding = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            int endPadding = PcHelpUtils.getDimensionFromAttr(this, 33620170);
            networkErrorView.setContentPadding(startPadding, endPadding);

            // reset video layout
            if (Utils.isChineseLocale()) {
                videoView.setPaddingLayout(isInMultiWindowMode());
                matebookVideoView.setPaddingLayout(isInMultiWindowMode());
            }
        }
    }

    /**
     * Called by a video that starts playing: pauses the other one. True (the matebook video
     * started) pauses the first video, false pauses the matebook video.
     *
     * @param kindle boolean
     */
    public void playVideo(boolean kindle) {
        if (kindle) {
            videoView.pauseIfPlaying();
        } else {
            matebookVideoView.pauseIfPlaying();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pc_help_how_to_connect_wireless);

        networkErrorView = findViewById(R.id.network_error_view);
        miracastText = findViewById(R.id.ic_tv_miracast);
        castPlusText = findViewById(R.id.ic_tv_cast_plus);
        // The cast text is always visible, while dvkitText shows only when
        // Utils.isWfdPcOptimized() is true.
        castPlusText.setVisibility(View.VISIBLE);
        dvkitText = findViewById(R.id.ic_dvkit);
        if (Utils.isWfdPcOptimized()) {
            dvkitText.setVisibility(View.VISIBLE);
        } else {
            dvkitText.setVisibility(View.GONE);
        }
        wirelessStep2Tip = findViewById(R.id.wireless_step_2_tip);
        // On tablets, four texts switch to their _new_pad strings before the step-2 tip is made
        // visible.
        if (Utils.isTablet()) {
            wirelessStep2Tip.setText(R.string.wireless_step_2_tip_new_pad);
            miracastText.setText(R.string.wireless_more_tip_1_new_pad);
            castPlusText.setText(R.string.wireless_more_tip_3_new_pad);
            dvkitText.setText(R.string.wireless_more_tip_4_new_pad);
        }
        wirelessStep2Tip.setVisibility(View.VISIBLE);

        videoView = findViewById(R.id.video_view);
        // The first video is GONE outside the Chinese locale and on tablets. Its item name and
        // owner are still set either way.
        videoView.setVisibility(!Utils.isChineseLocale() || Utils.isTablet() ? View.GONE : View.VISIBLE);
        videoView.setVideoItemName("tv_video");
        videoView.setOwnerActivity(this);

        TextView wirelessStep1 = findViewById(R.id.wireless_step_1);
        wirelessStep1.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(1)));

        TextView wirelessStep2 = findViewById(R.id.wireless_step_2);
        wirelessStep2.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(2)));

        TextView wirelessStep3 = findViewById(R.id.wireless_step_3);
        wirelessStep3.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(3)));

        if (Utils.isChineseLocale()) {
            TextView wirelessStep1Tip = findViewById(R.id.wireless_step_1_tip);
            String learnMoreText = getResources().getString(R.string.wireless_step_1_tip);
            String learnMore = getResources().getString(R.string.how_to_connect_link);
            String grsLearnMore = getResources().getString(R.string.how_to_connect_link_for_grs);
            // The property is read with a default of false, so a missing property counts as false.
            // The learn-more text is set only when that value is false and the brand check passes.
            if (!Boolean.valueOf(SystemPropertiesEx.getBoolean("hw_sc.product.useBrandCust", false))
                && Utils.isHuaweiBrand()) {
                TipsJumpHelper.setTextWithLearnMore(wirelessStep1Tip, learnMoreText, learnMore, grsLearnMore, this);
            }

            String faqText = getResources().getString(R.string.emui_faq_link);
            String grsFaqText = getResources().getString(R.string.emui_faq_link_for_grs);
            TextView faqView = findViewById(R.id.wireless_faq);
            // Tablets get INVISIBLE and other devices VISIBLE. After the clickable text is set, a
            // failed brand check overrides this with GONE. Outside the Chinese locale the FAQ view
            // is not touched at all.
            faqView.setVisibility(Utils.isTablet() ? View.INVISIBLE : View.VISIBLE);
            TipsJumpHelper.setClickableText(faqView, faqText, grsFaqText, this);
            if (!Utils.isHuaweiBrand()) {
                PcUtils.logInfo(TAG, "hide link");
                faqView.setVisibility(View.GONE);
            }
        }

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_connect_type_2),
            R.drawable.img_tv_connect_type_2_zdp,
            R.drawable.img_tv_connect_type_2_phone,
            R.drawable.img_tv_connect_type_2_pad);

        // These four images pass -1 in the third position, where the first image passed its _pad
        // drawable.
        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_img_pc_connect_type_4),
            R.drawable.img_pc_connect_type_4_zdp,
            R.drawable.img_pc_connect_type_4,
            -1);

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_img_pc_connect_type_3),
            R.drawable.img_pc_connect_type_3_zdp,
            R.drawable.img_pc_connect_type_3,
            -1);

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_img_pc_connect_type_scan_2_3),
            R.drawable.img_pc_connect_type_scan_2_3_zdp,
            R.drawable.img_pc_connect_type_scan_2_3,
            -1);

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_img_pc_connect_type_touch_2_1),
            R.drawable.img_pc_connect_type_touch_2_1_zdp,
            R.drawable.img_pc_connect_type_touch_2_1,
            -1);

        PackageManager packageManager = getPackageManager();
        // With no PackageManager, the NFC tips keep the state the layout gives them.
        if (packageManager == null) {
            PcUtils.logWarning(TAG, "initHelpImageView  packageManager is null and return . ");
        } else {
            boolean isNfcSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
            PcUtils.logInfo(TAG, "initHelpImageView  isNfcSupported: " + isNfcSupported);

            if (isNfcSupported) {
                // NFC present shows the tap image and texts with the standard step-2 tip; NFC
                // absent hides them and uses the no-NFC tip.
                updateNfcTips(View.VISIBLE, R.string.wireless_matebook_step_2_tip);
            } else {
                updateNfcTips(View.GONE, R.string.wireless_matebook_step_2_tip_no_nfc);
            }
        }

        matebookContent = findViewById(R.id.how_to_connect_matebook_content);
        matebookVideoView = findViewById(R.id.video_view_matebook);
        // With cast mode off, the whole section is GONE and the second video view gets no type,
        // owner, address or item name.
        if (Utils.isCastModeEnabled()) {
            matebookContent.setVisibility(View.VISIBLE);
            TextView matebookWirelessStep1 = findViewById(R.id.wireless_matebook_step_1);
            matebookWirelessStep1.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
                NumberFormat.getNumberInstance().format(1)));

            TextView matebookWirelessStep2 = findViewById(R.id.wireless_matebook_step_2);
            matebookWirelessStep2.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
                NumberFormat.getNumberInstance().format(2)));

            TextView matebookWirelessStep3 = findViewById(R.id.wireless_matebook_step_3);
            matebookWirelessStep3.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
                NumberFormat.getNumberInstance().format(3)));

            TextView matebookWirelessStep4 = findViewById(R.id.wireless_matebook_step_4);
            matebookWirelessStep4.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
                NumberFormat.getNumberInstance().format(4)));

            if (Utils.isChineseLocale()) {
                String videoAddressText = getResources().getString(R.string.matebook_video_address);
                String grsVideoAddressText = getResources().getString(R.string.matebook_video_address_for_grs);
                matebookVideoView.setVideoType(true);
                matebookVideoView.setOwnerActivity(this);
                matebookVideoView.setVisibility(View.VISIBLE);
                matebookVideoView.setVideoAddress(videoAddressText, grsVideoAddressText);
                matebookVideoView.setVideoItemName("matebook_video");
            }
        } else {
            matebookContent.setVisibility(View.GONE);
        }

        // Same fold display mode 1 padding rule as the wired help page, applied to the wireless
        // content.
        if (Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1) {
            View instructionLayout = findViewById(R.id.how_to_connect_wireless_content);
            int startPadding = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            int endPadding = PcHelpUtils.getDimensionFromAttr(this, 33620170);
            instructionLayout.setPadding(startPadding, 0, endPadding, 0);
        }

        // Initial banner state: GONE when a network is connected or the locale check fails,
        // otherwise VISIBLE until the receiver updates it.
        if (Utils.isNetworkConnected(this) == true || !Utils.isChineseLocale()) {
            networkErrorView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered only after every view it touches has been looked up, and
        // onDestroy unregisters it.
        registerReceiver(networkChangedReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered at the end of onCreate is unregistered here, after
        // super.onDestroy.
        unregisterReceiver(networkChangedReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets both videos, but only in the Chinese locale, which is where
        // they are set up.
        if (Utils.isChineseLocale()) {
            videoView.resetVideo();
            matebookVideoView.resetVideo();
        }
    }
}
