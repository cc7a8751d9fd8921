package com.huawei.screenperception.scene;

/**
 * ActionConstants
 *
 */
public class ActionConstants {
    /**
     * Key for the action name extra.
     */
    public static final String EXTRA_ACTION_NAME = "action_name_key";

    /**
     * 默认的延迟时间(单位ms)
     */
    public static final int DEFAULT_DELAY_MS = 5000;

    /**
     * Fields in an annotation type are implicitly public static final, so these serve as string
     * constants.
     */
    public @interface ActionName {
        String PRE_REPLY_ACTION = "pre_reply_action";
        String REPLY_ACTION = "reply_action";
        String ANSWER_VOICE_CALL = "answer_voice_call";
        String REJECT_VOICE_CALL = "reject_voice_call";
        String ANSWER_VIDEO_CALL = "answer_video_call";
        String REJECT_VIDEO_CALL = "reject_video_call";
        String PRE_CALL = "pre_call";
        String PLAY_SPEECH_MSG = "play_speech_msg";
        String EXECUTE_FINISH = "execute_finish";
    }
}
