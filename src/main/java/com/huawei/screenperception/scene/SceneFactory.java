package com.huawei.screenperception.scene;

/**
 * The process of creating a scenario involves selecting a specific scenario based on the information obtained by a
 * tracker.The factory adds, deletes, and changes the scenario and solidifies the requirements
 */
public class SceneFactory {
    private static final String TAG = "SceneFactory";

    /**
     * Creating a WeChat scene usually requires selecting a specific scene based on the information obtained by the tracker
     *
     * @param baseInfo Basic information
     * @return Scene information
     */
    public static Scene createScene(BaseInfo baseInfo) {
        if (baseInfo == null) {
            ScreenLogger.error(TAG ,"createScene baseInfo is null");
            return null;
        }

        // Only WeChatMsgInfo is turned into a scene. Any other BaseInfo gives null, which callers
        // must check.
        if (!(baseInfo instanceof WeChatMsgInfo)) {
            ScreenLogger.warn(TAG ,"createScene baseInfo is invalid");
            return null;
        }
        int infoType = ((WeChatMsgInfo) baseInfo).getMsgType();
        Scene scene;
        // Message type 16 maps to a voice call scene and 17 to a video call scene. Every other
        // value becomes a plain message scene.
        switch (infoType) {
            case 16:
                scene = new VoiceCallScene(baseInfo);
                break;
            case 17:
                scene = new VideoCallScene(baseInfo);
                break;
            default:
                scene = new MessageScene(baseInfo);
                break;
        }
        return scene;
    }
}
