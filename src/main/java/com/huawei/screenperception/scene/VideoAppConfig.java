/*
 * Collects constants for video apps, WeChat events, assistant names, action ids and codes, and
 * player modes. Most are grouped as nested annotation types with source retention, whose members
 * are implicitly public static final and serve only as constants. VIDEO_PACKAGES is a fixed-size
 * list of seven package names, so add or remove throws. VIDEO_ACTIVITY_TITLES maps six activity
 * class names to display labels. The private constructor stops instantiation.
 */
package com.huawei.screenperception.scene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装视频App信息的工具类
 */
public class VideoAppConfig {
    /**
     * 支持的video app 包名
     */
    public static final List<String> VIDEO_PACKAGES =
        Arrays.asList(VideoAppPackages.IQIYI_PACKAGE,
            VideoAppPackages.YOUKU_PACKAGE, VideoAppPackages.TENCENT_PACKAGE,
            VideoAppPackages.BILIBILI_PACKAGE, VideoAppPackages.MGTV_PACKAGE,
            VideoAppPackages.HUAWEI_PACKAGE, VideoAppPackages.TOUTIAO_PACKAGE);

    /**
     * 桌面Explorer package
     */
    public static final String DESKTOP_EXPLORER_PACKAGE = "com.huawei.desktop.explorer";

    /**
     * video app 的多个类名映射assembly text
     */
    public static final Map<String, String> VIDEO_ACTIVITY_TITLES = new HashMap<String, String>() {
        {
            // Filled by an instance initializer of an anonymous HashMap subclass, so the map stays
            // mutable and has no fixed iteration order. TOUTIAO_PACKAGE has no activity entry
            // here.
            put(VideoActivityNames.IQIYI_PLAYER_ACTIVITY, "爱奇艺最大化图标");
            put(VideoActivityNames.YOUKU_DETAIL_ACTIVITY, "优酷视频最大化图标");
            put(VideoActivityNames.TENCENT_DETAIL_ACTIVITY, "腾讯视频最大化图标");
            put(VideoActivityNames.BILIBILI_DETAIL_ACTIVITY, "哔哩哔哩最大化图标");
            put(VideoActivityNames.MGTV_PLAYER_ACTIVITY, "芒果视频最大化图标");
            put(VideoActivityNames.HUAWEI_DETAIL_ACTIVITY, "华为视频最大化图标");
        }
    };

    /**
     * Only static constants are used, so no instance is ever needed.
     */
    private VideoAppConfig() {
    }

    /**
     * video app 包名
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAppPackages {
        /**
         * 爱奇艺app包名
         */
        String IQIYI_PACKAGE = "com.qiyi.video";

        /**
         * 优酷app包名
         */
        String YOUKU_PACKAGE = "com.youku.phone";

        /**
         * 腾讯视频app包名
         */
        String TENCENT_PACKAGE = "com.tencent.qqlive";

        /**
         * bilibili app包名
         */
        String BILIBILI_PACKAGE = "tv.danmaku.bili";

        /**
         * 芒果tv app包名
         */
        String MGTV_PACKAGE = "com.hunantv.imgo.activity";

        /**
         * Huawei Video app包名
         */
        String HUAWEI_PACKAGE = "com.huawei.himovie";

        /**
         * 头条视频 app包名
         */
        String TOUTIAO_PACKAGE = "com.ss.android.article.video";
    }

    /**
     * video app 类名
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoActivityNames {
        /**
         * 爱奇艺播放器页面类名
         */
        String IQIYI_PLAYER_ACTIVITY = "org.iqiyi.video.activity.PlayerActivity";

        /**
         * 优酷video详情页类名
         */
        String YOUKU_DETAIL_ACTIVITY = "com.youku.ui.activity.DetailActivity";

        /**
         * 腾讯视频详情页类名
         */
        String TENCENT_DETAIL_ACTIVITY = "com.tencent.qqlive.ona.activity.VideoDetailActivity";

        /**
         * 哔哩哔哩视频详情页类名
         */
        String BILIBILI_DETAIL_ACTIVITY = "com.bilibili.video.videodetail.VideoDetailsActivity";

        /**
         * 芒果tv播放器页面类名
         */
        String MGTV_PLAYER_ACTIVITY = "com.mgtv.ui.player.VodPlayerPageActivity";

        /**
         * 华为视频详情页类名
         */
        String HUAWEI_DETAIL_ACTIVITY = "com.huawei.videodetail.impl.activity.vod.VodDetailActivity";
    }

    /**
     * 微信相关package
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeChatPackage {
        /**
         * 微信的package
         */
        String WECHAT_PACKAGE = "com.tencent.mm";
    }

    /**
     * 微信相关AppName
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeChatAppNames {
        /**
         * 微信的AppName
         */
        String WEIXIN_APP_NAME = "weixin";

        /**
         * 微信的显示名称
         */
        String WECHAT_DISPLAY_NAME = "微信";
    }

    /**
     * 语音助手AppName
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AssistantNames {
        /**
         * hivoice的AppName
         */
        String HIVOICE = "hivoice";

        /**
         * hicar的AppName
         */
        String HICAR = "hicar";
    }

    /**
     * 微信语音播报助手的事件
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeChatEvents {
        /**
         * 收到一次消息
         */
        String RECV_MSG = "wechatRecvMsg";

        /**
         * 收到一次语音通话
         */
        String RECV_VOICE_CALL = "wechatRecvVoiceCall";

        /**
         * 收到一次视频通话
         */
        String RECV_VIDEO_CALL = "wechatRecvVideoCall";

        /**
         * 查询导航路线
         */
        String ADDRESS_ROUTE = "wechatAddressRoute";

        /**
         * 微信未安装
         */
        String NOT_INSTALL = "wechatNotInstall";

        /**
         * 微信未登录
         */
        String NOT_LOGIN = "wechatNotLogin";

        /**
         * 微信未授予录音权限
         */
        String NO_RECORDING_PERMISSION = "wechatNoRecordingPermission";

        /**
         * 微信未授予文件读取权限
         */
        String NO_EXTERNAL_PERMISSION = "wechatNoExternalPermission";

        /**
         * 微信未授予定位权限
         */
        String NO_LOCATION_PERMISSION = "wechatNoLocationPermission";

        /**
         * 微信未授予悬浮窗权限
         */
        String NO_FLOAT_PERMISSION = "wechatNoFloatPermission";

        /**
         * 微信未授予相机权限
         */
        String NO_CAMERA_PERMISSION = "wechatNoCameraPermission";
    }


    /**
     * 动作id
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionIds {
        /**
         * Each value equals the number in its name. The ids run from 0 to 25, and there is no
         * ID_21.
         */
        int ID_0 = 0;
        int ID_1 = 1;
        int ID_2 = 2;
        int ID_3 = 3;
        int ID_4 = 4;
        int ID_5 = 5;
        int ID_6 = 6;
        int ID_7 = 7;
        int ID_8 = 8;
        int ID_9 = 9;
        int ID_10 = 10;
        int ID_11 = 11;
        int ID_12 = 12;
        int ID_13 = 13;
        int ID_14 = 14;
        int ID_15 = 15;
        int ID_16 = 16;
        int ID_17 = 17;
        int ID_18 = 18;
        int ID_19 = 19;
        int ID_20 = 20;
        int ID_22 = 22;
        int ID_23 = 23;
        int ID_24 = 24;
        int ID_25 = 25;
    }

    /**
     * 动作code
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionCodes {
        /**
         * Each value equals the number in its name, including the large ones. The declaration
         * order is not numeric, so look values up by name.
         */
        int CODE_1 = 1;
        int CODE_34 = 34;
        int CODE_3 = 3;
        int CODE_48 = 48;
        int CODE_47 = 47;
        int CODE_1090519089 = 1090519089;
        int CODE_43 = 43;
        int CODE_436207665 = 436207665;
        int CODE_419430449 = 419430449;
        int CODE_42 = 42;
        int CODE_1040187441 = 1040187441;
        int CODE_268445456 = 268445456;
        int CODE_49 = 49;
        int CODE_452984881 = 452984881;
    }


    /**
     * 播放器模式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerModeFlags {
        /**
         * Modes 0 to 5, each equal to the number in its name.
         */
        int MODE_0 = 0;
        int MODE_1 = 1;
        int MODE_2 = 2;
        int MODE_3 = 3;
        int MODE_4 = 4;
        int MODE_5 = 5;
    }

}
