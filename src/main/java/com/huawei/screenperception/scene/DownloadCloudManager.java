package com.huawei.screenperception.scene;

public class DownloadCloudManager {
    private static final String TAG = "DownloadCloudManager ";

    private static DownloadCloudManager instance;

    private static final Object lock = new Object();

    public static DownloadCloudManager getInstance() {
        // Every call takes the lock, so the instance is created at most once.
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadCloudManager();
            }
            return instance;
        }
    }

    private DownloadCloudManager() {
    }

    /**
     * Does nothing.
     */
    public void clear() {
    }
}
