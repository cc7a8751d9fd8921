/*
 * Turns a BaseInfo into a SceneState when it is a WeChatMsgInfo. It copies six message fields into
 * a new SceneMessage and leaves the state string null.
 */
package com.huawei.screenperception.scene;

public class SceneInfoConverter {
    private static final String TAG = "SceneCommonUtils";

    private SceneInfoConverter() {}

    /**
     * convert baseInfo to PerceptionInfo.
     * @param baseInfo baseInfo
     * @return PerceptionInfo
     */
    public static SceneState convert(BaseInfo baseInfo) {
        // Any other type, null included, logs a warning and yields null, so callers must check the
        // result.
        if (!(baseInfo instanceof WeChatMsgInfo)) {
            ScreenLogger.warn(TAG, "baseInfo2PerceptionInfo baseInfo is invalid");
            return null;
        }
        WeChatMsgInfo msgInfo = (WeChatMsgInfo)(baseInfo);
        SceneMessage scene = new SceneMessage.Builder().withNotifyId(msgInfo.getNotifyId())
                .withType(msgInfo.getType()).withGroupMsg(msgInfo.isGroupMsg()).withGroupName(msgInfo.getGroupName())
                .withMsgSource(msgInfo.getMsgSource()).withMsgContent(msgInfo.getMsgContent())
                .build();
        return new SceneState.Builder().withState(null).withScene(scene).build();
    }
}
