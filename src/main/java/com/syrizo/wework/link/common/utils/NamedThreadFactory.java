/*
 * Creates daemon threads named prefix-N, where N counts up from 1 separately for each factory
 * instance.
 */
package com.syrizo.wework.link.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以名称前缀为线程命名的线程工厂
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;

    /**
     * getAndIncrement keeps names unique when threads are created concurrently; with prefix retry
     * the threads are retry-1, retry-2 and so on.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
        // Daemon threads do not keep the JVM alive once all other threads end.
        thread.setDaemon(true);
        return thread;
    }
}
