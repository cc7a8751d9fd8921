/*
 * A mutable holder that pairs a list of SceneMessage with one Icon. Both fields start null and are
 * stored and returned exactly as given.
 */
package com.huawei.screenperception.scene;

import android.graphics.drawable.Icon;

import java.util.List;

public class SceneGroup {
    private List<SceneMessage> scenes;

    private Icon icon;

    public SceneGroup() {
    }

    public Icon getIcon() {
        return icon;
    }

    public List<SceneMessage> getScenes() {
        return scenes;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setScenes(List<SceneMessage> scenes) {
        this.scenes = scenes;
    }
}
