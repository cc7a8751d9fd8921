package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.List;

/**
 * Discriminator to find the click node and click rect when executing an scene action.
 */
public interface Discriminator {
    /**
     * Check the node contains the click text. If is must equal, use equals, otherwise use contains.
     *
     * @param element  node composed of multi-dimension contents
     * @param text     click text
     * @param mustEqual whether the text is must equal the node content
     * @return contains result
     */
    boolean isMatched(AutoAnalysisWidget element, String text, boolean mustEqual);
    /**
     * Get the found base node when full "identify" flow.
     *
     * @return base node
     */
    AutoAnalysisWidget getBaseNode();
    /**
     * Get the found base rect when full "identify" flow.
     *
     * @return base rect
     */
    Rect getBaseRect();
    /**
     * Give an text, find the node (its content has the text), then return the rect of the node.
     *
     * @param elements integrated elements
     * @param clickText the text which need to be matched
     * @param className the view class
     * @param mustEqual whether the text is must equal the node content
     * @param isTop whether is the top rect of the node needed. When true, the top of the node will be find.
     *              Otherwise, find the bottom of the node.
     */
    void identify(List<AutoAnalysisWidget> elements, String clickText, String className, boolean mustEqual,
                  boolean isTop);
}
