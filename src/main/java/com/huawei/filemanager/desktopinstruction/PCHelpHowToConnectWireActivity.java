/*
 * Shows the wired-connection help page. It numbers three step labels with digits in the default
 * locale, picks each illustration by device type, and shows a FAQ link only when both the
 * Chinese-locale check and the brand check pass. In fold display mode 1 on foldable devices, it
 * replaces the content's side padding with two framework dimensions.
 */
package com.huawei.filemanager.desktopinstruction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.base.PCSettingsBaseActivity;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class PCHelpHowToConnectWireActivity extends PCSettingsBaseActivity {
    private static final String TAG = "PCHelpHowToConnectWireActivity";

    @Override
    public void updateContentPadding() {
        PcUtils.logInfo(TAG, "resetLayoutPadding.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pc_help_how_to_connect);

        TextView wiredStep1 = findViewById(R.id.wired_step_1);
        // The pattern is formatted with Locale.ROOT, but the number comes from the default-locale
        // NumberFormat, so the digit follows the user's locale; for example, 1 becomes "1" in an
        // English locale.
        wiredStep1.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(1)));

        TextView wiredStep2 = findViewById(R.id.wired_step_2);
        wiredStep2.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(2)));

        TextView wiredStep3 = findViewById(R.id.wired_step_3);
        wiredStep3.setText(String.format(Locale.ROOT, getString(R.string.pc_help_step),
            NumberFormat.getNumberInstance().format(3)));

        // Each image gets three drawables in a fixed order: the _zdp drawable, the default
        // drawable, then the _pad drawable.
        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_wired_connection_3),
            R.drawable.ic_wired_connection_3_zdp,
            R.drawable.ic_wired_connection_3,
            R.drawable.ic_wired_connection_3_pad);

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_wired_connection_dock_2_1),
            R.drawable.ic_wired_connect_dock_2_1_zdp,
            R.drawable.ic_wired_connection_dock_2_1,
            R.drawable.ic_wired_connect_dock_2_1_pad);

        ImageAnimationUtils.setImageByDeviceType(findViewById(R.id.iv_wired_connection_typec_2),
            R.drawable.ic_wired_connect_typec_2_zdp,
            R.drawable.ic_wired_connection_typec_2,
            R.drawable.ic_wired_connect_typec_2_pad);

        TextView faqView = findViewById(R.id.wired_faq);
        // The link is GONE unless both checks pass. When they do, a tablet gets INVISIBLE, which
        // keeps the link's space, and the clickable text is still set.
        if (!Utils.isChineseLocale() || !Utils.isHuaweiBrand()) {
            PcUtils.logInfo(TAG, "hide link");
            faqView.setVisibility(View.GONE);
        } else {
            faqView.setVisibility(Utils.isTablet() ? View.INVISIBLE : View.VISIBLE);
            String faqText = getResources().getString(R.string.emui_faq_link);
            String grsFaqText = getResources().getString(R.string.emui_faq_link_for_grs);
            TipsJumpHelper.setClickableText(faqView, faqText, grsFaqText, this);
        }

        // In fold display mode 1 the content gets the framework start and end padding, and its top
        // and bottom padding is set to zero.
        if (Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1) {
            View instructionLayout = findViewById(R.id.pc_help_how_to_connect_wired_content);
            // framework dimension attributes for the start and end padding
            int startPadding = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            int endPadding = PcHelpUtils.getDimensionFromAttr(this, 33620170);
            instructionLayout.setPadding(startPadding, 0, endPadding, 0);
        }
    }
}
