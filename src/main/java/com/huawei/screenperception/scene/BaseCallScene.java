/*
 * Shared steps for call scenes: each builds an ActionGroup that reports back through the inherited
 * eventListener and hands it to the ActionExecutorManager singleton to run; nothing runs unless an
 * activator is registered under type 1001.
 */
package com.huawei.screenperception.scene;

// 语音通话场景/视频通话预处理
public abstract class BaseCallScene extends BaseScene {

    private static final String TAG = "BaseCallScene";

    public BaseCallScene(BaseInfo baseInfo) {
        super(baseInfo);
    }

    protected void doPreCallAction(SceneEvent sceneEvent) {
        ScreenLogger.debug(TAG, "doPreCallAction bundle: " + sceneEvent);
        if (!isActivatorValid()) {
            ScreenLogger.warn(TAG, "doPreCallAction sceneActivator is invalid");
            return;
        }
        // notifyId comes from the event bundle, and Bundle.getInt yields 0 when the key is absent,
        // so the page opened then uses 0.
        int notifyId = sceneEvent.getEventData().getInt("notifyId");
        ScreenLogger.debug(TAG, "doPreCallAction notifyId:" + notifyId + ", state:" + sceneEvent.getEventData().getString("state"));
        ActionGroup replyGroup = new ActionGroup(sceneEvent, eventListener);
        OpenPageAction openPage = new OpenPageAction(notifyId);
        // add openPage
        replyGroup.addAction(openPage).addAction(new SleepAction(1000L));
        ActionExecutorManager.getInstance().addActionGroup(replyGroup);
    }

    protected void doReplyAction(SceneEvent sceneEvent, boolean isCall, String replyWord, String quickWord, int offsetX, int offsetY) {
        ScreenLogger.debug(TAG, "doReplyAction bundle: " + sceneEvent);
        if (!isActivatorValid()) {
            ScreenLogger.warn(TAG, "doReplyAction sceneActivator is invalid");
            return;
        }
        ActionGroup replyGroup = new ActionGroup(sceneEvent, eventListener);
        // isCall picks the button label to click: true uses replyWord, false uses quickWord.
        ClickAction clickAction = new ClickAction(isCall ? replyWord : quickWord, false, "button");
        clickAction.setSupplier(8);
        clickAction.setTopOffset(0);
        clickAction.setOffsets(offsetX, offsetY);
        clickAction.setLocalClick(true);
        clickAction.setDiscriminator(new BaseDiscriminator());
        // add ClickAction
        replyGroup.addAction(clickAction);
        ActionExecutorManager.getInstance().addActionGroup(replyGroup);
    }
}
