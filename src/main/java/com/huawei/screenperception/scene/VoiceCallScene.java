/*
 * Sends voice-call scene events to the BaseCallScene helpers. pre_call goes to doPreCallAction,
 * and answer and reject go to doReplyAction with the labels 接听 and 挂断 and a last value of 60.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

public class VoiceCallScene extends BaseCallScene {

    private static final String TAG = "VoiceCallScene";

    public VoiceCallScene(BaseInfo baseInfo) {
        super(baseInfo);
    }

    @Override
    public void onGetEvent(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "execute bundle: " + sceneEvent);
        String actionName = sceneEvent.getEventData().getString("action_name_key");
        ScreenLogger.debug(TAG, "execute actionName: " + actionName);
        if (TextUtils.equals(actionName, "pre_call")) {
            doPreCallAction(sceneEvent);
        } else if (TextUtils.equals(actionName, "answer_voice_call")) {
            ScreenLogger.info(TAG, "SceneConst.MsgType.EXECUTE_ANSWER_VOICE_CALL");
            // Answer and reject differ in the boolean and in the fourth argument: -20 here against
            // -160 for reject.
            doReplyAction(sceneEvent, true, "接听", "挂断", -20, 60);
        } else if (TextUtils.equals(actionName, "reject_voice_call")) {
            doReplyAction(sceneEvent, false, "接听","挂断", -160, 60);

        } else if (TextUtils.equals(actionName, "execute_finish")) {
            /* 执行结束，无需处理 */
        } else {
            ScreenLogger.info(TAG, "errorActionName:" + actionName);
        }
    }

    /**
     * Unlike VideoCallScene, this accepts every action string.
     */
    @Override
    public boolean isSupportedAction(String action) {
        return true;
    }


}
