/*
 * Holds shared constants: a content URI, an unmodifiable map from one package name to another, and
 * an enum of projection operation types.
 */
package com.huawei.filemanager;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final Uri recentsLockUri = Uri.parse("content://com.android.systemui.recent.HwRecentsLockProdiver");
    /**
     * A package with no entry looks up as null, and any put or remove on the map throws
     * UnsupportedOperationException.
     */
    public static final Map<String, String> appRedirectMap;

    static {
        HashMap<String, String> mapAppCombo = new HashMap<>(6);
        mapAppCombo.put("com.android.gallery3d", "com.huawei.photos");
        mapAppCombo.put("com.android.deskclock", "com.huawei.deskclock");
        mapAppCombo.put("com.android.calculator2", "com.huawei.calculator");
        mapAppCombo.put("com.android.mediacenter", "com.huawei.music");
        mapAppCombo.put("com.huawei.hidisk", "com.huawei.filemanager");
        mapAppCombo.put("com.huawei.desktop.explorer", "com.huawei.filemanager");
        // The read-only view of this map is not kept anywhere.
        Collections.unmodifiableMap(mapAppCombo);
        HashMap<String, String> redirectMap = new HashMap<>(2);
        redirectMap.put("com.huawei.himovie", "com.tencent.qqlivehuawei");
        redirectMap.put("com.huawei.meetime", "com.huawei.hwvoipservice");
        appRedirectMap = Collections.unmodifiableMap(redirectMap);
    }

    /**
     * Ordinals follow declaration order starting at 0, so inserting a constant shifts the ordinal
     * of every later one.
     */
    public enum ProjectionOperatorType {
        OPERATION_TYPE_DEFAULT,
        MIRROR_TO_APP,
        APP_TO_MIRROR,
        MIRROR_TO_PC,
        PC_TO_MIRROR,
        APP_TO_PC,
        APP_TO_ANOTHER_APP,
        OPERATION_TYPE_DISCONNECT
    }
}
