package com.huawei.screenperception.scene;

import android.os.Bundle;

public interface VoiceSession {
    /**
     * NONE (-1) is separate from IDLE (0). getValue() gives the int code.
     */
    enum VoiceState {
        NONE(-1),
        IDLE(0),
        LISTENING(1),
        THINKING(2),
        TTS(3);

        private final int value;

        VoiceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints the name with its code, e.g. "LISTENING(1)".
            return name() + "(" + value + ")";
        }
    }

    /**
     * startSession
     * @param bundle bundle
     * @param callback callback
     * @param continueSession continueSession
     */
    void startSession(Bundle bundle, final SessionCallback callback, boolean continueSession);

    /**
     * setState
     * @param value voice state
     */
    void setState(VoiceState value);

    /**
     * SessionCallback
     */
    interface SessionCallback {
        /**
         * onSessionResult
         * @param isSuccess isSuccess
         */
        void onSessionResult(boolean isSuccess);

        /**
         * onSessionEnd
         */
        void onSessionEnd();
    }
}
