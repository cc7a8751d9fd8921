package com.huawei.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory implementation which creates new Threads with a name prefix followed by a running number.
 */
class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    /**
     * Starts at 0 and is incremented before use, so the first thread gets number 1.
     */
    private final AtomicInteger threadNumber = new AtomicInteger();

    /**
     * The namePrefix will be prepended to all created threads as thread names specified.
     *
     * @param namePrefix indicate the sub thread name.
     */
    NamedThreadFactory(String namePrefix) {
        // A prefix "io" yields threads named "io-1", "io-2", and so on.
        this.namePrefix = namePrefix + "-";
    }

    /**
     * Constructs a new {@code Thread} with how to execute the runnable and the indicate sub thread name
     *
     * @param runnable A runnable to be executed by new thread instance.
     * @return constructed thread
     */
    @Override
    public Thread newThread(Runnable runnable) {
        // The atomic counter gives distinct numbers even when threads are created concurrently.
        return new Thread(runnable, namePrefix + threadNumber.incrementAndGet());
    }
}
