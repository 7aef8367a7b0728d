/*
 * Chains jobs per queue key as CompletableFutures on a shared cached pool of daemon threads. TAILS
 * keeps the newest future of each chain, so the next job for that key attaches after it.
 */
package com.syrizo.wework.msg.common.utils.exec;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在后台线程执行 TaskJob：同类型、同执行者（如同一企微号）的 job 按加入顺序一个接一个执行，不同执行者的并行。
 */
public final class TaskJobExecutor {
    private static final Logger log = LoggerFactory.getLogger(TaskJobExecutor.class);

    private static final AtomicInteger THREADS = new AtomicInteger();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "task-job-" + THREADS.incrementAndGet());
        // Daemon threads do not keep the JVM alive, so jobs still queued at shutdown may not run.
        thread.setDaemon(true);
        return thread;
    });

    /** 每个队列最后加入的 job；执行完后移除。 */
    private static final Map<String, CompletableFuture<Void>> TAILS = new ConcurrentHashMap<>();

    private TaskJobExecutor() {
    }

    public static void addTaskJob(TaskJob job) {
        log.info("addTaskJob {}", job);
        String key = job.queueKey();
        // compute is atomic per key, so concurrent adds still form one chain; exceptionally lets a
        // job start even after its predecessor failed.
        CompletableFuture<Void> next = TAILS.compute(key, (k, tail) ->
                (tail == null ? CompletableFuture.<Void>completedFuture(null) : tail.exceptionally(e -> null)).thenRunAsync(job::run, POOL));
        // remove(key, next) deletes the entry only while next is still the tail, so a newer job's
        // future is kept.
        next.whenComplete((v, e) -> TAILS.remove(key, next));
    }
}
