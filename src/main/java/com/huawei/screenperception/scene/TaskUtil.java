/*
 * Parses a Command's rect string in left, top, right, bottom order into a Rect, returning null
 * when the string is missing or does not have exactly four parts.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

public class TaskUtil {
    public static final String TAG = "TaskUtil ";

    private TaskUtil() {
    }

    public static Rect getRectFromTaskInfo(Command taskInfo) {
        String rectStr = taskInfo.getRect();
        if (rectStr == null) {
            ScreenLogger.error(TAG, "getRectFromTaskInfo rect str is null!");
            return null;
        }
        String[] rectParams = rectStr.split(",");
        if (rectParams.length != 4) {
            ScreenLogger.error(TAG, "getRectFromTaskInfo rectParams length != 4, rectStr:" + rectStr);
            return null;
        }
        // A part that is not a plain integer, including one with spaces, makes parseInt throw. A
        // trailing comma yields three parts and so returns null.
        return new Rect(Integer.parseInt(rectParams[0]), Integer.parseInt(rectParams[1]),
                Integer.parseInt(rectParams[2]), Integer.parseInt(rectParams[3]));
    }
}
