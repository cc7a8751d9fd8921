package com.huawei.android.media;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor scene audio policy session. This platform routes no audio per scene:
 * the session takes each step and logs it.
 */
public class HwAudioPolicyMix {
    private static final String TAG = "HwAudioPolicyMix";

    private HwAudioPolicyMix() {
    }

    public static HwAudioPolicyMix createScenePolicySession(int scene, Context context) {
        return new HwAudioPolicyMix();
    }

    public void configSceneRoutingPolicyByPackage(int pid, int device, int type, String[] packages, int[] policies) {
        Log.i(TAG, "configSceneRoutingPolicyByPackage " + String.join(",", packages));
    }

    public void enableScenePolicy(int pid) {
        Log.i(TAG, "enableScenePolicy " + pid);
    }

    public void disableScenePolicy(int pid) {
        Log.i(TAG, "disableScenePolicy " + pid);
    }

    public void destroyScenePolicySession(int pid) {
        Log.i(TAG, "destroyScenePolicySession " + pid);
    }
}
