package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.List;
import java.util.Locale;

/**
 * Discriminator to find the click node and click rect when executing an scene action.
 */
public class BaseDiscriminator implements Discriminator {

    private static final String TAG = "BaseDiscriminator";

    private AutoAnalysisWidget baseNode;

    private Rect baseRect;

    private Rect matchRect;

    @Override
    public boolean isMatched(AutoAnalysisWidget e, String clickText, boolean mustEqual) {
        ScreenLogger.info(TAG, "isMatched: text：" + clickText + ", isMustEqual:" + mustEqual);
        if (!mustEqual && (e.getDescription().contains(clickText) || e.getText().contains(clickText))) {
            matchRect = e.getBounds();
            return true;
        }
        if (mustEqual && (e.getDescription().equals(clickText) || e.getText().equals(clickText))) {
            matchRect = e.getBounds();
            return true;
        }
        List<String> contents = e.getContents();
        for (int i = 0; i < contents.size(); i++) {
            if (!mustEqual && contents.get(i).contains(clickText)) {
                matchRect = e.getContentRects().get(i);
                return true;
            }

            if (mustEqual && contents.get(i).equals(clickText)) {
                matchRect = e.getContentRects().get(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public AutoAnalysisWidget getBaseNode() {
        return baseNode;
    }

    @Override
    public void identify(List<AutoAnalysisWidget> elements, String clickText, String className,
                         boolean isMustEqual, boolean isTop) {
        // Resetting here means a call that finds nothing leaves both getters null rather than
        // holding the previous call's result.
        baseNode = null;
        baseRect = null;
        matchRect = null;
        ScreenLogger.info(TAG, "identify: clickText：" + clickText);
        // Find class match firstly, and then find the rough match.
        for (int i = 0; i < 2; i++) {
            for (AutoAnalysisWidget autoAnalysisBase : elements) {
                ScreenLogger.debug(TAG, new StringBuilder().append("autoAnalysisBase:")
                        .append(autoAnalysisBase.toString()).toString());
                if (autoAnalysisBase.toString().contains(clickText)) {
                    ScreenLogger.debug(TAG, new StringBuilder().append("base:")
                            .append(autoAnalysisBase.toString()).toString());
                }
                String itemClass = autoAnalysisBase.getViewClass().toLowerCase(Locale.ROOT);
                // The view class is lower-cased before the contains test, so className must be
                // lower case to match in the first pass.
                if (i == 0 && !itemClass.contains(className)) {
                    continue;
                }
                if (!isMatched(autoAnalysisBase, clickText, isMustEqual)) {
                    continue;
                }
                // Scanning continues after a match. A later match replaces the kept one only if
                // its top is strictly higher (isTop) or its bottom strictly lower, and on a tie
                // the earlier one stays.
                if (!isRectAcceptable(baseRect, matchRect, isTop)) {
                    continue;
                }
                baseNode = autoAnalysisBase;
                baseRect = matchRect;
            }
            // The second pass ignores class and runs only when the first pass found nothing.
            if (baseNode != null) {
                break;
            }
        }
    }

    private boolean isRectAcceptable(Rect base, Rect match, boolean isTop) {
        // No candidate kept yet, so any match is accepted.
        if (base == null) {
            return true;
        }
        if (isTop) {
            return base.top > match.top;
        } else {
            return base.bottom < match.bottom;
        }
    }

    @Override
    public Rect getBaseRect() {
        return baseRect;
    }

}
