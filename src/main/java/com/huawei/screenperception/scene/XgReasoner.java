/*
 * Chooses one screen rectangle for this scene in the same way as AqyReasoner, but with algorithm
 * id 6 and its own log tag. It fetches candidates through the inherited collectRects and removes
 * exact repeats. It then logs what is left and returns the earliest rectangle, or an empty
 * Optional when there are no candidates.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * @brief XG场景的推理类，返回去重后的第一个匹配区域
 */
public class XgReasoner extends VarReasoner
{
    private static final String LOG_TAG = "Reasoning-XG ";

    /**
     * Id handed to collectRects. This value is the only change to the reasoning path compared with
     * AqyReasoner, which uses 2.
     */
    private static final int ALGORITHM_ID = 6;

    /**
     * @brief 构造函数
     * @param page 需要计算的页面
     * @param reasoningModules 匹配模板列表
     */
    public XgReasoner(AutoAnalysisPage page, List<ReasoningModule> reasoningModules) {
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
        // A linear scan over the kept list rejects a rectangle whose four edges equal one already
        // kept. For example, [R1, R2, R1, R2] leaves [R1, R2] in the original order.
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

        // Because the first occurrences stay first, this is the first candidate from collectRects.
        return Optional.of(finalResult.get(0));
    }
}
