package com.huawei.screenperception.scene;

import java.util.Arrays;

/**
 * @brief 聊天消息相关
 * <p>
 * 包括icon，发送人，时间，消息编号等
 */
public class ChatMessage extends BaseMessage
{
    /**
     * @brief 消息对应发送者的icon
     */
    private byte[] icon;

    /**
     * @brief 消息对应的人名
     */
    private String personName;

    /**
     * @brief 消息的时间戳
     */
    private long time;

    /**
     * @brief 消息hash
     */
    private long hashId;

    /**
     * @brief 消息icon的高度特征质数
     */
    private int heightPrime;

    /**
     * Fields declared here stay null or 0 until the setters fill them.
     */
    public ChatMessage()
    {
    }

    /**
     * @param type        BaseMessage type，用于描述消息类型
     * @param messageText BaseMessage messageText 消息文本
     * @param extStr      BaseMessage extStr 扩展文本
     * @param appName     BaseMessage appName 应用名
     * @param packageName BaseMessage packageName 包名
     */
    public ChatMessage(
    int type, String messageText, String extStr, String appName, String packageName)
    {
        super(type, messageText, extStr, appName, packageName);
    }

    public void setIcon(byte[] icon)
    {
        // Stores the caller's array itself, not a copy, so later writes to it show through
        // getIcon.
        this.icon = icon;
    }

    public void setPersonName(String personName)
    {
        this.personName = personName;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setHashId(long hashId)
    {
        this.hashId = hashId;
    }

    public void setHeightPrime(int heightPrime)
    {
        this.heightPrime = heightPrime;
    }

    /**
     * @param type        BaseMessage type，用于描述消息类型
     * @param messageText BaseMessage messageText 消息文本
     * @param extStr      BaseMessage extStr 扩展文本
     * @param appName     BaseMessage appName 应用名
     * @param packageName BaseMessage packageName 包名
     * @param icon        消息对应发送者的icon
     * @param personName  消息发送人的姓名
     * @param time        消息的时间戳
     * @param hashId      消息hash
     * @param heightPrime 消息icon的高度特征质数
     */
    public ChatMessage(
    int type, String messageText, String extStr, String appName, String packageName,
    byte[] icon, String personName, long time, long hashId, int heightPrime)
    {
        // Sets the BaseMessage fields first; the chat-specific fields below are then set directly.
        this(type, messageText, extStr, appName, packageName);

        this.icon = icon;
        this.personName = personName;
        this.time = time;
        this.hashId = hashId;
        this.heightPrime = heightPrime;
    }

    public byte[] getIcon()
    {
        // Returns the stored array, so callers can change this message's icon bytes.
        return icon;
    }

    public String getPersonName()
    {
        return personName;
    }

    public long getTime()
    {
        return time;
    }

    public long getHashId()
    {
        return hashId;
    }

    public int getHeightPrime()
    {
        return heightPrime;
    }

    @Override
    public String toString()
    {
        // Arrays.toString lists every icon byte, so the output grows with the image size; with no
        // icon it prints "null".
        return "ChatMessage{" +
        "icon=" + Arrays.toString(icon) +
        ", personName='" + personName + '\'' +
        ", time=" + time +
        ", hashId=" + hashId +
        ", heightPrime=" + heightPrime +
        "} " + super.toString();
    }
}
