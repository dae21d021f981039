/*
 * Buffers finished call logs in one static unbounded queue and drains it with a fixed pool of
 * three worker threads that feed the counters. instance lazily creates and starts the logger, and
 * writeAsync only enqueues, so callers never wait on counting. When a worker exits while running
 * is true, the listener callback submits a replacement, so the pool keeps three workers. shutdown
 * clears running first, so workers that exit afterwards are not replaced.
 */
package ctd.net.rpc.logger;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import ctd.net.rpc.logger.counter.InvokeCounterWorker;
import ctd.net.rpc.logger.counter.InvokeCounterWorkerShutdownListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * rpc调用逻辑,单例模式，使用内部队列queue缓存调用日志，开启worker线程持续检查队列
 */
public class InvokeLogger implements InvokeCounterWorkerShutdownListener {

    private static InvokeLogger instance;

    /**
     * 写日志队列
     */
    private final static BlockingQueue<InvokeLog> queue = new LinkedBlockingQueue<InvokeLog>();

    private ExecutorService exec;

    private int threads = 3;

    private volatile boolean running = false;

    /**
     * Each constructed logger becomes the shared instance, and instance() then returns it without
     * starting it.
     */
    public InvokeLogger() {
        instance = this;
    }

    public static int getQueueSize() {
        return queue.size();
    }
    /**
     * 单例方法，获取唯一实例
     *
     * @return
     */
    public static synchronized InvokeLogger instance() {
        // The first call creates and starts the logger; concurrent first calls make only one.
        if (instance == null) {
            instance = new InvokeLogger();
            instance.start();
        }
        return instance;
    }

    /**
     * 清理静态InvokeLogger实例，调用shudown方法
     */
    public static void clean() {
        if (instance != null) {
            instance.shutdown();
        }
    }

    /**
     * 向队列中放置需要记录的InvokeLog,异步写
     *
     * @param log
     */
    public void writeAsync(InvokeLog log) {
        // The queue is unbounded, so adding does not block the calling thread.
        queue.add(log);
    }

    public void start() {
        running = true;
        exec = Executors.newFixedThreadPool(threads, new ThreadFactoryBuilder().setNameFormat("ssdev-rpc-logger-%d").build());
        for (int i = 0; i < threads; i++) {
            addWorker();
        }
    }

    private void addWorker() {
        InvokeCounterWorker worker = new InvokeCounterWorker(queue, this);
        exec.submit(worker);
    }

    public void shutdown() {
        running = false;
        if (exec != null && !exec.isShutdown()) {
            // Workers wait in take, which shutdown does not interrupt; after 5 s shutdownNow
            // interrupts them, each leaves its loop and calls onWorkerShutdown, which adds nothing
            // because running is already false.
            exec.shutdown();
            try {
                if (!exec.awaitTermination(5L, TimeUnit.SECONDS)) {
                    exec.shutdownNow();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onWorkerShutdown() {
        if (running) {
            addWorker();
        }
    }
}
