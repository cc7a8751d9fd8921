package com.huawei.screenperception.scene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The class provides constant information related to the scene logic
 */
public class SceneConstants {
    /**
     * Synchronous assistant status
     */
    public static final String ACTION_SYNC_ASSISTANT_STATE = "syncAssistantState";

    /**
     * Action name key
     */
    public static final String ACTION_NAME_KEY = "action_name";

    private SceneConstants() {
    }

    /**
     * SOURCE retention: these annotations exist only at compile time. Their fields are
     * compile-time constants, inlined into every caller.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SceneStates {
        /**
         * Initial state
         */
        String IDLE = "idle";
        /**
         * Wait for a consultation from the assistant on whether to broadcast the message
         */
        String WAITING_FOR_USER_BROADCAST_MSG = "waitingForUserBroadcastMsg";
        /**
         * Wait for the assistant to query whether to reply to the message
         */
        String WAITING_FOR_USER_REPLY_MSG = "waitingForUserReplyMsg";
        /**
         * Waiting for the action result of replying message has not been received
         */
        String WAITING_FOR_REPLY_MSG_ACTION_RESULT = "waitingForReplyMsgActionResult";
        /**
         * Wait for the assistant to query whether to answer the call
         */
        String WAITING_FOR_USER_ANSWER_CALL = "waitingForUserAnswerCall";
        /**
         * Waiting for the action result of answering phone call has not been received
         */
        String WAITING_FOR_REPLY_CALL_ACTION_RESULT = "waitingForReplyCallActionResult";
    }

    /**
     * Call content
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallContent {
        /**
         * Matched by exact equality against the whole message content. A message equal to either
         * string is dropped before it is queued.
         */
        String VOICE_CALL = "[语音通话]";
        String VIDEO_CALL = "[视频通话]";
    }

    /**
     * Scene type
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SceneTypes {
        String SCENE_MESSAGE = "sceneMessage";
        String SCENE_VOICE_CALL = "sceneVoiceCall";
        String SCENE_VIDEO_CALL = "sceneVideoCall";
    }

    /**
     * A higher number sorts earlier in PriorityComparator, which compares these raw values
     * directly.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priorities {
        // high level
        int PRIORITY_5 = 5;
        int PRIORITY_4 = 4;
        int PRIORITY_3 = 3;
        int PRIORITY_2 = 2;
        // low level
        int PRIORITY_1 = 1;
    }

    /**
     * A scene starts in STATE_WAITING. It returns to STATE_WAITING after a reply, answer, reject
     * or play action ends.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PerceptionStates {
        /**
         * Waiting for the consultation of the assistants
         */
        int STATE_WAITING = 2000;
        int STATE_DONE = 2001;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionNames {
        /**
         * The consultation intention may be other behavior
         */
        String ACTION_OTHER_INTENT = "otherIntent";
        /**
         * Send a specific message to a contact
         */
        String ACTION_SEND_WECHAT_SPECIFIC_TXT = "sendWeChatSpecificTxt";
        /**
         * Message group send
         */
        String ACTION_SEND_GROUP_WECHAT = "sendGroupWechat";
        /**
         * Current location
         */
        String ACTION_SEND_WECHAT_POSITION = "sendWechatPosition";
        /**
         * Send WeChat friends to share their current location
         */
        String ACTION_SHARE_WECHAT_POSITION = "shareWechatPosition";
        /**
         * Initiating a voice call
         */
        String ACTION_SEND_VOICE_WECHAT_CALL = "sendVoiceWechatCall";
        /**
         * Initiating a video call
         */
        String ACTION_SEND_VIDEO_WECHAT_CALL = "sendVideoWechatCall";
        /**
         * Play voice messages
         */
        String ACTION_PLAY_WECHAT_VOICE = "playWechatVoice";
        /**
         * Reply to voice messages
         */
        String ACTION_REPLY_WECHAT_VOICE = "replyWechatVoice";
        /**
         * Reply to WeChat messages
         */
        String ACTION_REPLY_WECHAT = "replyWechat";
        /**
         * Extract Address
         */
        String ACTION_EXTRACT_ADDRESS = "extractAddress";
    }
}
