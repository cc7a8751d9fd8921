package com.huawei.screenperception.scene;

import java.util.List;

/**
 * @brief 关键页面信息
 */
public class PivotalPageInfo
{
    /**
     * app大分类
     */
    private int appType;

    /**
     * app具体名称
     */
    private int appName;

    /**
     * 关键页面类型
     */
    private int pageType;

    /**
     * 关键页面名称
     */
    private String pageTitleName;

    /**
     * notify的id
     */
    private int pageNotificationId;

    /**
     * 关键页面的消息展示列表
     */
    private List<ChatMessage> msgList;

    /**
     * 其它消息展示列表
     */
    private List<ChatMessage> otherMsgList;

    /**
     * @brief 关键页面构造函数
     * @param appType app大分类
     * @param appName app具体名称
     * @param pageType 关键页面类型
     * @param pageTitleName 关键页面名称
     * @param pageNotificationId notify的id
     * @param msgList 关键页面的消息展示列表
     */
    public PivotalPageInfo(int appType, int appName, int pageType, String pageTitleName,
                            int pageNotificationId, List<ChatMessage> msgList)
    {
        // otherMsgList is not a constructor argument. It stays null until setOtherMsgList is
        // called, so getOtherMsgList can return null.
        this.appType = appType;
        // appName here is an int code, unlike the String appName carried by each ChatMessage.
        this.appName = appName;
        this.pageType = pageType;
        this.pageTitleName = pageTitleName;
        this.pageNotificationId = pageNotificationId;
        // Keeps the caller's list by reference, so later adds or removes by the caller change this
        // page's list too.
        this.msgList = msgList;
    }

    /**
     * @brief 获取 notify 的 id
     */
    public int getPageNotificationId() {
        return pageNotificationId;
    }

    /**
     * @brief 获取 app 大分类
     */
    public int getAppType() {
        return appType;
    }

    /**
     * @brief 获取 app 具体名称
     */
    public int getAppName() {
        return appName;
    }

    /**
     * @brief 获取 关键页面类型
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * @brief 获取 关键页面名称
     */
    public String getPageTitleName() {
        return pageTitleName;
    }

    /**
     * @brief 获取 关键页面的消息展示列表
     */
    public List<ChatMessage> getMsgList() {
        return msgList;
    }

    /**
     * @brief 获取关键页面除外的其它消息展示列表
     */
    public List<ChatMessage> getOtherMsgList() {
        return otherMsgList;
    }

    @Override
    public String toString() {
        // Each ChatMessage prints its full icon bytes, so this string can be long. A list that was
        // never set prints as "null".
        return "PivotalPageInfo{" +
            "appType=" + appType +
            ", appName=" + appName +
            ", pageType=" + pageType +
            ", pageTitleName='" + pageTitleName + '\'' +
            ", pageNotificationId=" + pageNotificationId +
            ", msgList=" + msgList +
            ", otherMsgList=" + otherMsgList +
            '}';
    }

    /**
     * @brief 设置关键页面除以外的其它消息展示
     * @param otherMsgList 其它消息展示列表
     */
    public void setOtherMsgList(List<ChatMessage> otherMsgList) {
        this.otherMsgList = otherMsgList;
    }
}
