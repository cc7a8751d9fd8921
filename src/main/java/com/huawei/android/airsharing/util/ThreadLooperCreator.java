/*
 * Each buildLooper call starts a background thread and waits on a semaphore until that thread has
 * prepared a Looper and published it in a static field, then returns it. destroyLooper quits the
 * given looper, which ends its loop and lets its thread finish.
 */
package com.huawei.android.airsharing.util;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Creates a Looper that runs on its own background thread.
 */
public class ThreadLooperCreator {
    private static Looper looper = null;
    private static Semaphore initSemap = new Semaphore(0);

    private ThreadLooperCreator() {

    }

    public static synchronized Looper buildLooper() {
        Thread thread = new Thread(new HwRunnable());
        thread.start();
        try {
            // Blocks until run() releases after storing the looper; if interrupted, the result is
            // whatever the field held, possibly null.
            initSemap.acquire();
        } catch (InterruptedException e) {
            Log.e("ThreadLooperCreator", "buildLooper get a InterruptedException");
        }
        return looper;
    }

    public static synchronized void destroyLooper(Looper looper) {
        if (looper != null) {
            looper.quit();
        }
    }

    private static class HwRunnable implements Runnable {
        @Override
        public void run() {
            Looper.prepare();
            ThreadLooperCreator.looper = Looper.myLooper();
            initSemap.release();
            Looper.loop();
        }
    }

}
