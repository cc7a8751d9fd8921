/*
 * Application subclass that stores itself in a static field during construction, so getAppContext
 * can return the application context from anywhere. It owns a shared executor created when the
 * class loads and keeps a list of activities passed to addActivity and removeActivity. In onCreate
 * it registers a notification channel.
 */
package com.huawei.filemanager;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

import com.huawei.utils.PcUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class FileManagerApplication extends Application {
    private static FileManagerApplication instance;
    /**
     * CloneContentProvider submits its RestoreFileDeleter to this executor.
     */
    public static final ExecutorService executor = PcUtils.newThreadPool(7, "FileManagerApplication");
    private List<Activity> activities = new ArrayList<>(10);

    public FileManagerApplication() {
        PcUtils.logDebug("FileManagerApplication", "FileManagerApplication init");
        setInstance(this);
    }

    /**
     * Throws NullPointerException if called before the constructor has run, because instance is
     * still null.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private static void setInstance(FileManagerApplication application) {
        instance = application;
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // List.remove drops only the first matching entry, so an activity added twice needs two
        // removals.
        this.activities.remove(activity);
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        PcUtils.logDebug("FileManagerApplication", "onCreate");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Importance 2 is NotificationManager.IMPORTANCE_LOW. The channel is created only when the
        // system service is available.
        NotificationChannel notificationChannel = new NotificationChannel("com.huawei.explorer_NOTIFICATION_MAIN_CHANNEL_ID", "HwPCExplorer", 2);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override // android.app.Application
    public void onTerminate() {
        PcUtils.logDebug("FileManagerApplication", "onTerminate");
        super.onTerminate();
    }
}
