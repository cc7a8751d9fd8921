/*
 * Shared base for the page reasoners. collectRects reads the screen's core nodes, takes the first
 * node's bounds as the screen frame, builds an AccessibilityContext from the node ids, asks
 * getCandidates for modules and keeps each result rectangle inside the frame. buildScreenInfo must
 * run before isInBounds, since it sets the inherited bound fields the check reads. Here
 * startReasoning returns empty; subclasses supply the choice.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class VarReasoner extends PageMatcher {
    private static final String tag = "Reasoning-VAR ";

    private static final int count = 4;
    /**
     * Zero, used as the root node index and as the padding digit in appendNodeId.
     */
    private static final int fallback = 0;
    private static final int digitLimit = 10;

    /**
     * Index of the rectangle subclasses return from their deduplicated list.
     */
    static final int start = 0;

    public VarReasoner(AutoAnalysisPage screen, List<ReasoningModule> modules) {
        super(screen, modules);
    }

    @Override
    public Optional<Rect> startReasoning() {
        return Optional.empty();
    }

    /**
     * count (4) always goes first to getCandidates, followed by the caller's five values.
     */
    List<ReasoningModule> findModules(int statusBar, int navigationBar, int screenType, int scrollable, int lock) {
        return super.getCandidates(count, statusBar, navigationBar, screenType, scrollable, lock);
    }

    /**
     * coreNodes must be non-empty; the first node is the root whose bounds form the frame, with
     * its height passed to setFlags and width to setWindowType. Node indices 3 and 12 give bind id
     * "0312".
     */
    AccessibilityContext buildScreenInfo(List<WidgetInfo> coreNodes) {
        final var screenInfo = new AccessibilityContext(null, null);

        final var elementList = new ArrayList<Integer>();
        final var bindId = new StringBuilder();
        final var screenRect = coreNodes.get(fallback).getBounds();
        maxBottom = screenRect.bottom;
        minTop = screenRect.top;
        maxRight = screenRect.right;
        minLeft = screenRect.left;
        ScreenLogger.info(tag, "screen rect:" + screenRect.toString());

        coreNodes.forEach(node -> appendNodeId(bindId, elementList, node));
        screenInfo.setPageData(null, elementList, coreNodes, bindId.toString());
        final var rootRect = coreNodes.get(fallback).getBounds();
        screenInfo.setFlags(rootRect.bottom - rootRect.top);
        screenInfo.setWindowType(rootRect.right - rootRect.left);

        return screenInfo;
    }

    // ids are written as two digits each
    private static void appendNodeId(StringBuilder bindId, List<Integer> elementList, WidgetInfo node) {
        final int id = node.getIndex();
        if (id < digitLimit) {
            bindId.append(fallback);
        }
        bindId.append(id);
        // elementList keeps the raw ids in node order; an id of 100 or more takes three digits in
        // bindId.
        elementList.add(id);
    }

    public List<Rect> collectRects(int limit) {
        final var coreNodes = super.screen.getTables();
        if (coreNodes == null || coreNodes.isEmpty()) {
            ScreenLogger.error(tag, "core nodes is null");
            return Collections.emptyList();
        }

        final var screenInfo = buildScreenInfo(coreNodes);

        // limit fills the statusBar slot; the other four arguments are fixed.
        final var modules = findModules(limit, 0, 3, 1, 4);
        final List<Rect> intermediateResult = new ArrayList<>();
        for (final var module : modules) {
            ScreenLogger.debug(tag, "id:" + module.getId());
            final var interimResults = buildResults(screenInfo, module);

            if (interimResults == null || interimResults.isEmpty()) {
                continue;
            }
            for (int i = fallback; i < interimResults.size(); i++) {
                final var rect = interimResults.get(i).getMsgPos();
                ScreenLogger.debug(tag, "mid result:" + rect.toString());
                // The list keeps module order and may contain duplicates, which subclasses remove.
                if (isInBounds(rect)) {
                    intermediateResult.add(rect);
                }
            }
        }
        return intermediateResult;
    }

    /**
     * Needs positive height, non-negative width, both vertical edges within [minTop, maxBottom]
     * and both horizontal edges within [minLeft, maxRight]. For frame (0, 0, 1080, 2340), Rect(10,
     * 2300, 50, 2400) fails as its bottom exceeds 2340.
     */
    boolean isInBounds(Rect rect) {
        if (rect == null) {
            return false;
        }

        if (rect.bottom <= rect.top || rect.bottom < minTop || rect.top < minTop || rect.bottom > maxBottom
                || rect.top > maxBottom) {
            return false;
        }

        if (rect.left > rect.right || rect.right < minLeft || rect.left < minLeft || rect.right > maxRight
                || rect.left > maxRight) {
            return false;
        }

        return true;
    }
}
