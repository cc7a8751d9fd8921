package com.huawei.android.app;

import android.app.Notification;

/**
 * Stand-in for the vendor notification extras: the app name is the platform's substitute app
 * name extra.
 */
public final class NotificationEx {
    private NotificationEx() {
    }

    public static final class Builder {
        private Builder() {
        }

        public static void setAppName(Notification.Builder builder, String appName) {
            builder.getExtras().putString(Notification.EXTRA_SUBSTITUTE_APP_NAME, appName);
        }
    }
}
