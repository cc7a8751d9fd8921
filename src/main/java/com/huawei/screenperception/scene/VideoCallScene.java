/*
 * Sends video-call scene events to the call helpers inherited from BaseCallScene. pre_call goes to
 * doPreCallAction. Answer and reject both go to doReplyAction with the same two labels and the
 * same -3 value; they differ only in the boolean flag and the last number, 750 against 75.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

public class VideoCallScene extends BaseCallScene {

    private static final String TAG = "VideoCallScene";

    public VideoCallScene(BaseInfo baseInfo) {
        super(baseInfo);
    }

    @Override
    public void onGetEvent(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "execute bundle: " + sceneEvent);
        String actionName = sceneEvent.getEventData().getString("action_name_key");
        ScreenLogger.debug(TAG, "execute actionName: " + actionName);
        if (TextUtils.equals(actionName, "pre_call")) {
            doPreCallAction(sceneEvent);
        } else if (TextUtils.equals(actionName, "answer_video_call")) {
            doReplyAction(sceneEvent, true, "翻转","翻转", -3, 750);
        } else if (TextUtils.equals(actionName, "reject_video_call")) {
            doReplyAction(sceneEvent, false, "翻转","翻转", -3, 75);
        } else if (TextUtils.equals(actionName, "execute_finish")) {
            /* 执行结束，无需处理 */
        } else {
            ScreenLogger.info(TAG, "errorActionName:" + actionName);
        }
    }

    /**
     * Only the exact string hivoice is supported; null or any other value gives false.
     */
    @Override
    public boolean isSupportedAction(String action) {
        return TextUtils.equals(action, "hivoice");
    }

}
