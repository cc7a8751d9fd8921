package com.huawei.screenperception.scene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 消息相关常量
 */
public class MessageConstants {

    /**
     * ActionCode
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionCode {
        int CODE_1000 = 1000;
        int CODE_1001 = 1001;
        int CODE_1002 = 1002;
        int CODE_1003 = 1003;
    }

    public static final int CODE_1000 = 1000;

    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;

    public static final int CODE_1003 = 1003;

    public static final int CODE_1004 = 1004;

    public static final int CODE_1005 = 1005;

    public static final int CODE_1100 = 1100;

    /**
     * These strings are compared to screen text, so every character counts. That includes the
     * comma and space in the tap-to-continue texts.
     */
    public static final String VOICE_CALL = "语音通话";
    public static final String VOICE_CALL_ONGOING = "语音通话中";
    public static final String VOICE_CALL_ONGOING_TAG = "[语音通话中]";
    public static final String VOICE_CALL_TAG = "[语音通话]";
    public static final String VOICE_CALL_TAP_TO_CONTINUE = "语音通话中, 轻击以继续";
    public static final String VIDEO_CALL_INVITE_FULL = "邀请你进行视频通话";
    public static final String VIDEO_CALL_INVITE = "邀请你视频通话";
    public static final String VIDEO_CALL = "视频通话";
    public static final String VIDEO_CALL_ONGOING = "视频通话中";
    public static final String VIDEO_CALL_ONGOING_TAG = "[视频通话中]";
    public static final String VIDEO_CALL_TAG = "[视频通话]";
    public static final String VIDEO_CALL_TAP_TO_CONTINUE = "视频通话中, 轻击以继续";

    public static final String GROUP_CALL_INVITE = "邀请你加入多人通话";
    public static final String GROUP_CALL = "多人通话";

    public static final String MSG_VOICE = "[语音]";
    public static final String MSG_IMAGE = "[图片]";
    public static final String MSG_LOCATION = "[位置]";
    public static final String MSG_STICKER = "[动画表情]";
    /**
     * MSG_FILE, MSG_MUSIC and MSG_LINK end with a space, and MSG_RECALLED starts with one.
     */
    public static final String MSG_FILE = "[文件] ";
    public static final String MSG_VIDEO = "[视频]";
    public static final String MSG_RED_PACKET = "[微信红包]";
    public static final String MSG_TRANSFER = "[转账] 请收款";
    public static final String MSG_RECOMMEND = "向你推荐了";
    public static final String MSG_MINI_PROGRAM = "[小程序]";
    public static final String MSG_MUSIC = "[音乐] ";
    public static final String MSG_LINK = "[链接] ";
    public static final String MSG_CARD = "[卡包]";
    public static final String MSG_UNSENT = "你有2条消息未发送";
    public static final String MSG_RECALLED = " 撤回了一条消息";
    public static final String FRIEND_REQUEST = "请求添加你为朋友";

    public static final int ONE = 1;
    public static final int TWO = 2;

    public static final String CHATTING_PAGE_SCROLL = "chattingPageScroll";
    public static final String BIND_CLASS_NAME = "bindClassName";

    public static final String START_APP_SCENE = "startAppScene";
    public static final String WECHAT_NOTIFICATION = "wechatNotification";
    /**
     * CHATTING_UI_CLASS, WELCOME_ACTIVITY_CLASS and PERMISSION_ACTIVITY_CLASS lack a package
     * prefix, unlike the two full names below, so plain equality with a full class name fails for
     * them.
     */
    public static final String CHATTING_UI_CLASS = "ui.chatting.ChattingUI";
    public static final String WELCOME_ACTIVITY_CLASS = "plugin.account.ui.WelcomeActivity";

    public static final String PERMISSION_ACTIVITY_CLASS = "pluginsdk.permission.PermissionActivity";
    public static final String FRIEND_MESSAGE_UI_CLASS = "com.tencent.mm.plugin.subapp.ui.friend.FMessageConversationUI";
    public static final String FAIL_SEND_MSG_NOTIFICATION_CLASS = "com.tencent.mm.plugin.notification.ui.FailSendMsgNotification";

    public static final String NOTIFICATION_ACTIVATOR = "NotificationActivator";

    public static final String CHATROOM_SUFFIX = "@chatroom";
    public static final String WE_CHAT_MSG = "we_chat_msg";

    public static final String MAIN_USER = "Main_User";
    public static final String MAINUI_LAST_MSG_TYPE = "MainUI_User_Last_Msg_Type";
    public static final String VOIP_USER = "Voip_User";
    public static final String VOIP_CALL_ROOM_KEY = "Voip_CallRoomKey";
    public static final String VOIP_VIDEO_CALL = "Voip_VideoCall";

    /**
     * -1 marks that no value is present.
     */
    public static final int NO_VALUE = -1;

    public static final String VOICE_CALL_INVITE_FULL = "邀请你进行语音通话";
    public static final String VOICE_CALL_INVITE = "邀请你语音通话";

    /**
     * The set is built once at class load. It leaves out VOICE_CALL, VIDEO_CALL, both
     * *_INVITE_FULL texts and the group-call texts, so lookups in it miss those.
     */
    public static Set<String> KNOWN_CALL_TEXTS = new HashSet<>(Arrays.asList(VOICE_CALL_ONGOING_TAG,
            VIDEO_CALL_ONGOING_TAG, VIDEO_CALL_TAG, VOICE_CALL_TAG, VOICE_CALL_ONGOING, VIDEO_CALL_ONGOING,
            VOICE_CALL_TAP_TO_CONTINUE, VIDEO_CALL_INVITE, VOICE_CALL_INVITE, VIDEO_CALL_TAP_TO_CONTINUE));

}
