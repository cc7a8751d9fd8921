/*
 * Picks one target rectangle from the screen and candidate templates held by VarReasoner.
 * startReasoning asks collectRects for candidates with a limit of 3, drops repeats while keeping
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
public class BlRectReasoner extends VarReasoner {
    /**
     * Limit passed to collectRects; HwvRectReasoner passes 4.
     */
    private static final int resultLimit = 3;

    private static final String logTag2 = "Reasoning-BL ";

    /**
     * 构造函数.
     *
     * @param screen 屏幕内容
     * @param candidate 候选的多个微模板
     */
    public BlRectReasoner(AutoAnalysisPage screen, List<ReasoningModule> candidate) {
        super(screen, candidate);
    }

    private static void logResult(Rect result) {
        ScreenLogger.info(logTag2, "result:" + result.toString());
    }

    @Override
    public Optional<Rect> startReasoning() {
        ScreenLogger.debug(logTag2, "startReasoning");
        List<Rect> res = this.collectRects(resultLimit);
        if (res != null && !res.isEmpty()) {
            // result filter
            List<Rect> finalResult = new ArrayList<>();
            // Rect.equals compares all four edges, so [A, B, A] becomes [A, B] and A is returned;
            // each rectangle is compared with every one already kept.
            for (Rect r : res) {
                boolean skip = false;
                for (Rect temp : finalResult) {
                    if (temp.equals(r)) {
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    finalResult.add(r);
                }
            }

            ScreenLogger.debug(logTag2, "finalResult size:" + finalResult.size());

            if (finalResult.size() == 0) {
                ScreenLogger.warn(logTag2, "finalResult size 0");
                return Optional.empty();
            } else {
                finalResult.forEach(BlRectReasoner::logResult);
                // The first distinct rectangle wins, so collectRects' order decides the result.
                return Optional.of(finalResult.get(0));
            }
        } else {
            ScreenLogger.warn(logTag2, "no match");
            return Optional.empty();
        }
    }
}
