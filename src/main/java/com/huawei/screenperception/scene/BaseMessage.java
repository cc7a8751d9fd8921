package com.huawei.screenperception.scene;

import android.graphics.Rect;

/**
 *基础消息内容
 */
public class BaseMessage {
    private int type;

    private String title;

    /**
     * 具体内容
     */
    private String content;

    /**
     * 简单描述
     */
    private String summary;

    /**
     * 其他附带信息
     */
    private String extra;

    /**
     * 文本坐标位置
     */
    private Rect msgPos;

    /**
     * msgPos is not part of this constructor and stays null until setMsgPos is called.
     */
    public BaseMessage(int type, String title, String content, String summary, String extra) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.summary = summary;
        this.extra = extra;
    }
    /**
     * Leaves type at 0 and every other field null.
     */
    public BaseMessage() {
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public String getExtra() {
        return extra;
    }

    public Rect getMsgPos() {
        return msgPos;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the fields in declaration order, separated by commas, inside braces, with null fields
     * shown as "null". For example, type 1, title "a" and nothing else gives
     * {1,a,null,null,null,null}.
     */
    public String toLogString() {
        StringBuilder builder = new StringBuilder().append("{").append(this.type).append(",")
                .append(this.title).append(",")
                .append(this.content).append(",")
                .append(this.summary).append(",")
                .append(this.extra).append(",")
                .append(this.msgPos).append("}");
        return builder.toString();
    }
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BaseMessage{");
        sb.append("type=").append(this.type);
        sb.append(", title='").append(this.title).append('\'');
        sb.append(", content='").append(this.content).append('\'');
        sb.append(", summary='").append(this.summary).append('\'');
        sb.append(", extra='").append(this.extra).append('\'');
        sb.append(", msgPos=").append(this.msgPos);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The Rect is stored without a copy, so later changes the caller makes to it show here.
     */
    public void setMsgPos(Rect pos) {
        this.msgPos = pos;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
