package com.huawei.screenperception.scene;

/**
 * A WeChat notification: msgType 16 is a voice call, 17 a video call, 18 a multi-party call, 1 a
 * text, 2 a voice message and 4 a location. Messages queue per msgFrom, higher priority first.
 */
public class WeChatMsgInfo extends BaseInfo {
    private final int notifyId;

    private final int msgType;

    private final int type;

    private final String msgFrom;

    private final String msgSource;

    private final String msgContent;

    private final String groupName;

    private final int priority;

    public WeChatMsgInfo(long timestamp, int notifyId, int msgType, int type, String msgFrom, String msgSource,
            String msgContent, String groupName, int priority) {
        super(timestamp);
        this.notifyId = notifyId;
        this.msgType = msgType;
        this.type = type;
        this.msgFrom = msgFrom;
        this.msgSource = msgSource;
        this.msgContent = msgContent;
        this.groupName = groupName;
        this.priority = priority;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getType() {
        return type;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgSource() {
        return msgSource;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * A message in a group chat carries the group's name.
     */
    public boolean isGroupMsg() {
        return groupName != null && !groupName.isEmpty();
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "WeChatMsgInfo{notifyId=" + notifyId + ", msgType=" + msgType + ", msgFrom=" + msgFrom
                + ", priority=" + priority + ", timestamp=" + getTimestamp() + '}';
    }
}
