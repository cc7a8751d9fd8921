/*
 * Picks one screen rectangle: it runs VarReasoner.collectRects, drops repeated rectangles while
 * keeping first-seen order, logs the rest and returns the first.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TxReasoner extends VarReasoner {
    private static final String tag = "Reasoning-TX ";

    /**
     * Passed by collectRects to findModules as the statusBar argument; it does not limit the
     * number of rectangles returned.
     */
    private static final int resultLimit = 1;

    public TxReasoner(AutoAnalysisPage screen, List<ReasoningModule> modules) {
        super(screen, modules);
    }

    @Override
    public Optional<Rect> startReasoning() {
        ScreenLogger.debug(tag, "startReasoning");

        final var unfilteredResult = collectRects(resultLimit);
        if (unfilteredResult == null || unfilteredResult.isEmpty()) {
            ScreenLogger.warn(tag, "no match");
            return Optional.empty();
        }

        final var finalResult = new ArrayList<Rect>();// keep the order
        unfilteredResult.forEach(rect -> {
            // Rect equality compares all four edges; a linear scan over the kept list preserves
            // the order in which modules produced results.
            final var unique = finalResult.stream().anyMatch(r -> r.equals(rect));
            if (!unique) {
                finalResult.add(rect);
            }
        });

        ScreenLogger.debug(tag, "finalResult size:" + finalResult.size());
        if (finalResult.size() == 0) {
            ScreenLogger.warn(tag, "finalResult size 0");
            return Optional.empty();
        }
        finalResult.forEach(TxReasoner::logResult);
        return Optional.of(finalResult.get(start));
    }

    private static void logResult(Rect rect) {
        ScreenLogger.info(tag, "result:" + rect.toString());
    }
}
