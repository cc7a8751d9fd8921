/*
 * Picks one target rectangle from the screen and candidate templates held by VarReasoner.
 * startReasoning asks collectRects for candidates with a limit of 4, drops repeats while keeping
 * first-seen order, logs each survivor and returns the first; a null or empty list yields an empty
 * Optional.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 按候选模板推理目标矩形.
 */
public class HwvRectReasoner extends VarReasoner {

    private static final String logTag3 = "Reasoning-HWV ";

    /**
     * Limit passed to collectRects; BlRectReasoner passes 3.
     */
    private static final int resultLimit = 4;

    /**
     * 构造函数.
     *
     * @param screen 屏幕内容
     * @param candidates 候选的多个微模板
     */
    public HwvRectReasoner(AutoAnalysisPage screen, List<ReasoningModule> candidates) {
        super(screen, candidates);
    }

    private static void logResult(Rect result) {
        ScreenLogger.info(logTag3, "result:" + result.toString());
    }

    @Override
    public Optional<Rect> startReasoning() {
        ScreenLogger.debug(logTag3, "startReasoning");
        List<Rect> res = this.collectRects(resultLimit);
        if (res != null && !res.isEmpty()) {
            // result filter
            List<Rect> finalResult = new ArrayList<>();
            // Rect.equals compares all four edges, so [A, B, A] becomes [A, B] and A is returned;
            // each rectangle is compared with every one already kept.
            for (Rect each : res) {
                boolean shouldSkip = false;

                for (Rect f : finalResult) {
                    if (f.equals(each)) {
                        shouldSkip = true;
                        break;
                    }
                }

                if (!shouldSkip) {
                    finalResult.add(each);
                }
            }

            ScreenLogger.debug(logTag3, "finalResult size:" + finalResult.size());
            if (finalResult.size() == 0) {
                ScreenLogger.warn(logTag3, "finalResult size 0");
                return Optional.empty();
            } else {
                finalResult.forEach(HwvRectReasoner::logResult);
                // The first distinct rectangle wins, so collectRects' order decides the result.
                return Optional.of(finalResult.get(0));
            }
        } else {
            ScreenLogger.warn(logTag3, "no match");
            return Optional.empty();
        }
    }
}
