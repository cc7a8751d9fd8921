package com.huawei.screenperception.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
    @Test
    public void wechatMessageSceneReachesTheAssistant() {
        List<SceneState> told = new ArrayList<>();
        AssistantCallback assistant = new AssistantCallback() {
            @Override
            public void onEvent(SceneEvent event) {
            }

            @Override
            public void onEventEnd(SceneEvent event, boolean isEnd) {
            }

            @Override
            public void notifyAssistant(SceneState sceneState) {
                told.add(sceneState);
            }
        };
        SceneManager manager = SceneManager.getInstance();
        assertEquals(1, manager.initWithCallback("car", assistant));
        assertEquals(0, manager.initWithCallback("hivoice", assistant));

        manager.getSceneChangeListener().onInfoReady(
                new WeChatMsgInfo(100L, 7, 1, 1, "Alice", "weixin", "See you at 8", "", 0));

        assertEquals(1, told.size());
        assertEquals("See you at 8", told.get(0).getScene().getMsgContent());
        assertEquals(7, told.get(0).getScene().getNotifyId());
        manager.destroy("hivoice");
    }
}
