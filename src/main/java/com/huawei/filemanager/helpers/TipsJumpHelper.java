/*
 * Opens a tips app page for a recommendation type, and turns a TextView's text, or a "learn more"
 * tail appended to it, into a clickable link. jumpToTips picks a package name from the product
 * region property and checks that the package is enabled. If it is, it launches a view URI
 * carrying a fixed feature id and the type; if not, it sends an explicit action intent to a fixed
 * package and plays a page transition. Both text methods build a span range for
 * applyClickableSpan, which falls back to plain text when the range is empty or out of bounds.
 */
package com.huawei.filemanager.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.desktop.explorer.R;
import com.huawei.utils.PcUtils;
import com.huawei.utils.PageTransitionHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TipsJumpHelper {
    private static final String TAG = "TipsJumpHelper";

    /**
     * After trimming, an empty string or the word null in any case counts as blank, e.g. " NULL "
     * gives true; null itself also gives true.
     */
    public static boolean isBlankString(String object) {
        return object == null || object.trim().length() == 0 || object.trim().equalsIgnoreCase("null");
    }

    /**
     * Returns true only when an activity start returned without throwing; a null context, a failed
     * second lookup or a caught launch failure gives false.
     */
    public static boolean jumpToTips(Context context, String recommendType) {
        if (context == null) {
            PcUtils.logWarning(TAG, "jumpToTips context is null");
            return false;
        }
        String tipsPackageName = getTipsPackageName();
        boolean tipsResult = false;
        try {
            // MATCH_UNINSTALLED_PACKAGES lets the lookup also find a package kept with its data
            // after uninstall, so the enabled flag, not presence alone, decides the branch.
            ApplicationInfo tipsPackageInfo = context.getPackageManager()
                    .getApplicationInfo(tipsPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (tipsPackageInfo != null) {
                tipsResult = tipsPackageInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            PcUtils.logError(TAG, tipsPackageName + " is not exist!");
        }
        PcUtils.logInfo(TAG, tipsPackageName + " result = " + tipsResult);
        if (tipsResult) {
            Map<String, String> params = new HashMap<>(0);
            params.put("funNum", "SF-10045857_f301");
            params.put("type", recommendType);
            try {
                PackageManager tipsPackageManager = context.getPackageManager();
                if (tipsPackageManager == null) {
                    return false;
                }
                // This second lookup uses flags 0 and reads the package name again; a package
                // found only through the uninstalled flag throws here, and the method returns
                // false.
                ApplicationInfo appInfo = tipsPackageManager
                        .getApplicationInfo(getTipsPackageName(), 0);
                if (appInfo == null || !appInfo.enabled) {
                    return false;
                }
                Uri.Builder builder = new Uri.Builder().scheme("hwtips")
                        .authority("tips.page").path("detail");
                params.forEach(builder::appendQueryParameter);
                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                // NEW_TASK is needed because the context may not be an activity; CLEAR_TASK also
                // clears the target's existing task before the page opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                return true;
            } catch (PackageManager.NameNotFoundException ex) {
                PcUtils.logError(TAG, "jumpToTipsDetail NameNotFoundException");
                return false;
            } catch (Exception exception) {
                PcUtils.logError(TAG, "jumpToTipsDetail Exception");
                return false;
            }
        } else {
            // Runs when the region package is missing or disabled; the extras carry this app's
            // package as caller, the fixed feature id and the recommendation type.
            Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS")
                    .setPackage("com.huawei.tips")
                    .putExtra("caller", context.getPackageName())
                    .putExtra("featureID", "SF-10045857_f301")
                    .putExtra("recommendType", recommendType)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                // The page animation is applied only after startActivity returned without throwing.
                new PageTransitionHelper(context).applyTransition(1);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                PcUtils.logError(TAG, e.getClass().getName());
            }
        }
        return false;
    }

    /**
     * The whole current text becomes the link with range 0..length, so empty text fails the range
     * check and is set back as plain text.
     */
    public static void setClickableText(TextView view, String link, String linkStr, Context activity) {
        String text = view.getText().toString();
        int length = text.length();
        ClickableSpan span = new PcLinkClickSpan(activity, link, linkStr);
        SpanRange range = new SpanRange();
        range.setStart(0);
        range.setEnd(length);
        applyClickableSpan(activity, view, span, text, range);
    }

    /**
     * Compares the region property case-insensitively with the country code of Locale.CHINA, e.g.
     * "cn" selects the first name; any other or empty value selects the second.
     */
    private static String getTipsPackageName() {
        String romVersion = SystemPropertiesEx.get("ro.product.locale.region");
        if (Locale.CHINA.getCountry().equalsIgnoreCase(romVersion)) {
            return "com.huawei.android.tips";
        } else {
            return "com.huawei.tipsove";
        }
    }

    private static void applyClickableSpan(Context activity, TextView view, ClickableSpan span, String text,
                                           SpanRange range) {
        // The span is skipped unless start is at least 0, start is below end, and end is no more
        // than the text length.
        if (range.getStart() < 0 || range.getStart() >= range.getEnd() || range.getEnd() > text.length()) {
            view.setText(text);
            return;
        }
        SpannableString spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(span, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanableInfo);
        view.setHighlightColor(activity.getResources().getColor(android.R.color.transparent, null));
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // set above hides the selection color on tap.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Set after setMovementMethod, which otherwise makes the TextView focusable.
        view.setFocusable(false);
    }

    /**
     * setTextWithLearnMore
     *
     * @param view       TextView
     * @param textSource String
     * @param link       String
     * @param linkStr    String
     * @param activity   Context
     */
    public static void setTextWithLearnMore(TextView view, String textSource, String link, String linkStr,
                                             Context activity) {
        if (textSource == null) {
            return;
        }
        String tailText = "";
        // the "learn more" tail is added only for a Chinese locale and not on a tablet
        if (Utils.isChineseLocale() && !Utils.isTablet()) {
            tailText = activity.getResources().getString(R.string.learn_more);
        }
        // The span covers only the appended tail, e.g. a 3-char source plus a 4-char tail gives
        // range 3..7; an empty tail gives 3..3, so the text is shown without a link.
        int startText = textSource.length();
        StringBuilder sb = new StringBuilder(textSource);
        sb.append(tailText);
        int endText = sb.length();

        ClickableSpan span = new PcLinkClickSpan(activity, link, linkStr);
        SpanRange range = new SpanRange();
        range.setStart(startText);
        range.setEnd(endText);
        applyClickableSpan(activity, view, span, sb.toString(), range);
    }

    // position for ClickableSpan
    private static class SpanRange {
        private int start;

        private int end;

        public int getStart() {
            return this.start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return this.end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
}
