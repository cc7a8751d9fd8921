package com.huawei.android.media;

import android.util.Log;

/**
 * Stand-in for the vendor AudioManagerEx. This platform has no cast audio path, so the flag is
 * logged only. Its other methods are reached by reflection, and callers take a missing one as
 * unsupported.
 */
public final class AudioManagerEx {
    private AudioManagerEx() {
    }

    public static void setAudioCastFlag(int flag) {
        Log.i("AudioManagerEx", "setAudioCastFlag " + flag);
    }
}
