/*
 * Spring bean that every ten seconds logs each registered ThreadPoolExecutor and the connection
 * counts of the injected Hikari pool. Any code may register pools in a static list via
 * addToMonter; at startup the bean adds its own scheduler, which runs the task, and destroy shuts
 * it down and empties the list.
 */
package com.syrizo.wework.link.common.utils;

import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 线程池监控器
 */
@Component
public class ThreadPoolMonitorUtils {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolMonitorUtils.class);

    @Autowired
    private HikariDataSource hikariDataSource;

    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2, new NamedThreadFactory("ThreadPoolMoniter"));

    /**
     * Static and copy-on-write, so pools added from other threads during iteration cause no
     * ConcurrentModificationException; all instances share it.
     */
    private static CopyOnWriteArrayList<ThreadPoolExecutor> toPrintThreadPools = new CopyOnWriteArrayList<>();

    /** 10s一次打印线程池活动状态 **/
    @PostConstruct
    public void print() {
        // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so the cast
        // holds and the scheduler reports on itself.
        toPrintThreadPools.add((ScheduledThreadPoolExecutor)executorService);
        Runnable printTask = () -> {
            for (ThreadPoolExecutor executorService : toPrintThreadPools) {
                printThreadPoolStatus(executorService);
            }

            dataSourcePoolMonitor();
        };

        // First run after one second, then ten seconds after each run ends; if a run throws, the
        // executor suppresses all later runs.
        executorService.scheduleWithFixedDelay(printTask, 1, 10, TimeUnit.SECONDS);
    }

    private void dataSourcePoolMonitor() {
        HikariPoolMXBean hikariPoolMXBean = hikariDataSource.getHikariPoolMXBean();

        // When the data source returns no pool bean, the connection line is skipped for this run.
        if (hikariPoolMXBean == null) {
            return;
        }

        int activeConnections = hikariPoolMXBean.getActiveConnections();
        int idleConnections = hikariPoolMXBean.getIdleConnections();
        int totalConnections = hikariPoolMXBean.getTotalConnections();
        int threadsAwaitingConnection = hikariPoolMXBean.getThreadsAwaitingConnection();
        log.info("hikariPool: activeConnections:{}, idleConnections:{}, threadsAwaitingConnection:{}, totalConnections:{}", activeConnections, idleConnections, threadsAwaitingConnection, totalConnections);
    }

    /**
     * 打印线程池活动状态
     */
    private void printThreadPoolStatus(ThreadPoolExecutor tpe) {
        String threadFactoryNamePrefix = "";
        ThreadFactory threadFactory = tpe.getThreadFactory();
        // Only a NamedThreadFactory adds a name prefix; toString reports state, pool size and
        // active, queued and completed task counts.
        if (threadFactory instanceof NamedThreadFactory) {
            NamedThreadFactory namedThreadFactory = (NamedThreadFactory) threadFactory;
            threadFactoryNamePrefix = namedThreadFactory.getNamePrefix();
        }

        log.info("线程池: {}{}", threadFactoryNamePrefix, tpe.toString());
    }

    public static void addToMonter(ExecutorService executorService) {
        try {
            // Other executor types are ignored without a log.
            if (executorService instanceof ThreadPoolExecutor) {
                toPrintThreadPools.add((ThreadPoolExecutor) executorService);
            }
        } catch (Exception e) {
            log.error("addToMonter error", e);
        }
    }

    @PreDestroy
    public void destroy() {
        // Shutdown stops further periodic runs; clearing drops pools registered by every caller.
        executorService.shutdown();
        toPrintThreadPools.clear();
        log.info("monitor destroy success");
    }
}
