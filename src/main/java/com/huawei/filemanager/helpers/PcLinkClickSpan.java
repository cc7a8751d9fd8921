/*
 * A clickable text span that opens a web link and reports a statistics event chosen by the id of
 * the clicked TextView. On click it first initializes GrsApi through Utils.initGrs. If
 * Utils.getIntroduceUrl then returns a non-blank base, the span builds the link as that base plus
 * linkGrs; otherwise it keeps the link given to the constructor. It also draws the span text in a
 * medium typeface with a theme-resolved color and no underline.
 */
package com.huawei.filemanager.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.CommonUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.desktop.explorer.R;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;

import java.util.Locale;

public class PcLinkClickSpan extends ClickableSpan {
    private Context context;

    private String link;

    private String linkGrs;

    /**
     * Constructor of PcLinkClickSpan
     *
     * @param context context
     * @param link to be click
     * @param linkGrs grs to be click
     */
    public PcLinkClickSpan(Context context, String link, String linkGrs) {
        this.context = context;
        this.link = link;
        this.linkGrs = linkGrs;
    }

    @Override
    public void onClick(View widget) {
        // Does nothing unless the span sits in a TextView and both link strings are non-blank.
        if (!(widget instanceof TextView) || TipsJumpHelper.isBlankString(link)
            || TipsJumpHelper.isBlankString(linkGrs)) {
            PcUtils.logInfo("PcLinkClickSpan", "call onClick: widget is not TextView, mLink or mLinkGrs is empty");
            return;
        }
        // GrsApi must be initialized before getIntroduceUrl is queried on the next line.
        Utils.initGrs(context);
        if (!TipsJumpHelper.isBlankString(Utils.getIntroduceUrl())) {
            // This overwrites the link field itself, so later clicks keep the composed URL even if
            // the base lookup returns blank then.
            link = Utils.getIntroduceUrl() + this.linkGrs;
        }
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        IntentExEx.addHwFlags(intent, 16);
        CommonUtils.startActivitySafely(context, intent);
        // The event is reported after the activity start is attempted, and ids not listed here
        // report nothing.
        switch (widget.getId()) {
            case R.id.wired_step_1_tip_1:
                String typeCBuyLink = String.format(Locale.ROOT, "{BUY_LINK:%s}", "CLICK_LEARN_MORE_TYPE_C_BUY_LINK");
                ReportUtils.reportEvent(context, 65, typeCBuyLink);
                break;
            case R.id.wired_step_1_tip_2:
                String dockBuyLink = String.format(Locale.ROOT, "{BUY_LINK:%s}", "CLICK_LEARN_MORE_DOCK_BUY_LINK");
                ReportUtils.reportEvent(context, 65, dockBuyLink);
                break;
            case R.id.wired_faq:
                ReportUtils.reportEvent(context, 66, "");
                break;
            case R.id.wireless_faq:
                ReportUtils.reportEvent(context, 64, "");
                break;
            case R.id.wireless_step_1_tip:
                ReportUtils.reportEvent(context, 63, "");
                break;
            case R.id.description:
                ReportUtils.reportEvent(context, 62, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds == null) {
            return;
        }
        // The superclass sets the link color and underline first, so the three settings below
        // override them.
        super.updateDrawState(ds);
        Typeface typeface = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        ds.setTypeface(typeface);
        // If the attribute can't be resolved from the theme, the fallback resource id is used for
        // the color.
        int colorId = Utils.resolveAttrResourceId(context, 33620227, 33882525);
        ds.setColor(context.getColor(colorId));
        ds.setUnderlineText(false);
    }
}
