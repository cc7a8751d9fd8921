/*
 * Turns message-related scene events into queued UI action sequences. onGetEvent reads the action
 * name from the event data and passes it to one of three builders. Each builder first checks the
 * inherited activator, then fills an ActionGroup tied to the inherited eventListener and hands it
 * to the shared ActionExecutorManager. pre_reply_action and play_speech_msg open the page for a
 * notification id before clicking, while reply_action only long-presses, so it acts on whatever
 * page is already on screen, such as one opened by an earlier group.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

/**
 * 消息类场景：处理语音消息播放、回复前准备和回复动作
 */
public class MessageScene extends BaseScene {
    private static final String TAG = "MessageScene";

    public MessageScene(BaseInfo baseInfo) {
        super(baseInfo);
    }

    @Override
    public void onGetEvent(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "execute sceneEvent: " + sceneEvent);
        // TextUtils.equals accepts null, so a missing action name falls through to the last branch
        // and is only logged.
        String actionName = sceneEvent.getEventData().getString("action_name_key");
        ScreenLogger.debug(TAG, "execute actionName: " + actionName);
        if (TextUtils.equals(actionName, "play_speech_msg")) {
            playSpeechMsg(sceneEvent);
        } else if (TextUtils.equals(actionName, "pre_reply_action")) {
            doPreReplyAction(sceneEvent);
        } else if (TextUtils.equals(actionName, "reply_action")) {
            doReplyAction(sceneEvent);
        } else if (TextUtils.equals(actionName, "execute_finish")) {
            /* 执行结束，无需处理 */
        } else {
            ScreenLogger.info(TAG, "errorActionName:" + actionName);
        }
    }

    private void doPreReplyAction(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "doPreReplyAction bundle: " + sceneEvent);
        // When the activator is invalid, nothing is queued and the event is dropped after a
        // warning.
        if (!isActivatorValid()) {
            ScreenLogger.warn(TAG, "sceneActivator is invalid");
            return;
        }
        int notifyId = sceneEvent.getEventData().getInt("notifyId");
        ScreenLogger.debug(TAG, "doPreReplyAction notifyId:" + notifyId);
        ActionGroup ag = new ActionGroup(sceneEvent, eventListener);

        // The group is built as: open the page, sleep 800 ms, then this optional button click with
        // no delay. The click is added after the sleep, so it targets the page opened for notifyId
        // once that page has had time to appear.
        BaseAction clickBCAType = new ClickAction("切换到按住说话", false, "button");
        clickBCAType.setOptional(true);
        clickBCAType.setDelayTime(0);
        BaseDiscriminator clickBCADiscriminator = new BaseDiscriminator();
        clickBCAType.setDiscriminator(clickBCADiscriminator);
        ag.addAction(new OpenPageAction(notifyId))
                .addAction(new SleepAction(800))
                .addAction(clickBCAType);
        ActionExecutorManager.getInstance().addActionGroup(ag);
    }


    private void playSpeechMsg(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "doPreReplyAction bundle: " + sceneEvent);
        if (!isActivatorValid()) {
            ScreenLogger.warn(TAG, "sceneActivator is invalid");
            return;
        }
        int notifyId = sceneEvent.getEventData().getInt("notifyId");
        ScreenLogger.debug(TAG, "doPreReplyAction notifyId:" + notifyId);
        ActionGroup ag = new ActionGroup(sceneEvent, eventListener);

        // Same sequence as doPreReplyAction, except that the click is a ClickVoiceAction built
        // with the text 秒未播放 and the wait before it is 1000 ms instead of 800.
        BaseAction clickBCAType = new ClickVoiceAction("秒未播放", false, "button");
        clickBCAType.setOptional(true);
        clickBCAType.setDelayTime(0);
        BaseDiscriminator clickBCADiscriminator = new BaseDiscriminator();
        clickBCAType.setDiscriminator(clickBCADiscriminator);


        ag.addAction(new OpenPageAction(notifyId))
                .addAction(new SleepAction(1000))
                .addAction(clickBCAType);


        ActionExecutorManager.getInstance().addActionGroup(ag);
    }

    private void doReplyAction(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "doReplyAction bundle: " + sceneEvent);
        if (!isActivatorValid()) {
            ScreenLogger.warn(TAG, "sceneActivator is invalid");
            return;
        }
        ActionGroup ag = new ActionGroup(sceneEvent, eventListener);
        // Unlike the clicks in the other two builders, this action is not marked optional. No page
        // is opened first, so the long press runs against the current screen.
        BaseAction longClickBCAType = new LongClickAction("按住说话", false, "button");
        longClickBCAType.setDelayTime(0);
        BaseDiscriminator longClickBCADiscriminator = new BaseDiscriminator();
        longClickBCAType.setDiscriminator(longClickBCADiscriminator);

        ag.addAction(longClickBCAType);
        ActionExecutorManager.getInstance().addActionGroup(ag);
        ScreenLogger.info(TAG, "doReplyAction ok");
    }



    /**
     * Accepts every action string, including null.
     */
    @Override
    public boolean isSupportedAction(String action) {
        return true;
    }
}
