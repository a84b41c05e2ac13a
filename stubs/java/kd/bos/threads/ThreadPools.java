// 金蝶平台替身（stubs/）：线程池，同名任务不重复运行
package kd.bos.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {
    private static final Log LOG = LogFactory.getLog(ThreadPools.class);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kd-pool");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, Boolean> RUNNING = new ConcurrentHashMap<>();

    public static void executeOnce(String name, Runnable task) {
        if (RUNNING.putIfAbsent(name, Boolean.TRUE) != null) {
            return;
        }
        Future<?> f;
        try {
            f = POOL.submit(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.remove(name);
                }
            });
        } catch (RuntimeException e) {
            RUNNING.remove(name);
            throw e;
        }
        try {
            f.get();
        } catch (ExecutionException e) {
            LOG.error("task " + name + " failed", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
