/*
 * Picks one screen rectangle for this scene: it asks the inherited collectRects for candidates
 * under its own algorithm id, drops exact duplicates, logs each remaining rectangle and returns
 * the first. An empty Optional means nothing matched.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * @brief AQY场景的推理类，返回去重后的第一个匹配区域
 */
public class AqyReasoner extends VarReasoner
{
    private static final String LOG_TAG = "Reasoning-AQY ";

    /**
     * Id passed to collectRects; XgReasoner runs the same steps with 6.
     */
    private static final int ALGORITHM_ID = 2;

    /**
     * @brief 构造函数
     * @param page 需要计算的页面
     * @param reasoningModules 匹配模板列表
     */
    public AqyReasoner(AutoAnalysisPage page, List<ReasoningModule> reasoningModules) {
        super(page, reasoningModules);
    }

    private static void logResult(Rect rect) {
        ScreenLogger
            .info(LOG_TAG,
                new StringBuilder().append("result:").append(rect.toString()).toString());
    }

    @Override
    public Optional<Rect> startReasoning() {
        ScreenLogger.debug(LOG_TAG, "startReasoning");
        List<Rect> screenRects = collectRects(ALGORITHM_ID);
        if (screenRects == null || screenRects.isEmpty()) {
            ScreenLogger.warn(LOG_TAG, "no match");
            return Optional.empty();
        }
        // rm duplicate rectangles
        List<Rect> finalResult = new ArrayList<>();
        // Keeps the first occurrence of each rectangle in input order, compared with Rect.equals
        // on all four edges; for example [A, B, A] becomes [A, B].
        for (Rect rect : screenRects) {
            boolean hasDuplicate = false;
            for (Rect rect1 : finalResult) {
                if (rect1.equals(rect)) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                finalResult.add(rect);
            }
        }
        ScreenLogger.debug(LOG_TAG,
            new StringBuilder().append("finalResult size:").append(finalResult.size()).toString());
        if (finalResult.size() == 0) {
            ScreenLogger.warn(LOG_TAG, "finalResult size 0");
            return Optional.empty();
        }
        finalResult.forEach(r -> logResult(r));

        // Since order is kept, this is the first rectangle collectRects gave; removing duplicates
        // only changes what gets logged.
        return Optional.of(finalResult.get(0));
    }
}
