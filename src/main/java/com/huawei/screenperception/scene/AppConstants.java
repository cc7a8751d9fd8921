package com.huawei.screenperception.scene;

/**
 * app包名常量
 */
public class AppConstants {


    /**
     * PackageName
     */
    public @interface PackageName {
        // 爱奇艺
        String QIYI_PACKAGE = "com.qiyi.video";

        // 优酷
        String YOUKU_PACKAGE = "com.youku.phone";

        // 腾讯视频
        String QQLIVE_PACKAGE = "com.tencent.qqlive";

        // 哔哩哔哩
        String BILI_PACKAGE = "tv.danmaku.bili";

        // 芒果TV
        String IMGO_PACKAGE = "com.hunantv.imgo.activity";

        // 华为视频
        String HIMOVIE_PACKAGE = "com.huawei.himovie";

        // 西瓜视频
        String ARTICLE_VIDEO_PACKAGE = "com.ss.android.article.video";
    }

    private AppConstants() {}
    // 常见常量信息
    public static final int TEN = 10;
    public static final int HUNDRED = 100;
    public static final int TEN_THOUSAND = 10000;
    public static final int THOUSAND = 1000;

    /**
     * Has the same value as HUNDRED.
     */
    public static final int HUNDRED_SECONDARY = 100;
}
