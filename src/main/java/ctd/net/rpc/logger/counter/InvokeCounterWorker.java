/*
 * Drains the shared log queue on a pool thread. Each log's time cost is first added to its
 * provider url and then folded into InvokeCounterCenter. The loop ends on interrupt or when
 * running is cleared, and then the worker notifies its listener, which may start a replacement.
 */
package ctd.net.rpc.logger.counter;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.logger.InvokeLog;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调用统计工作worker
 */
public class InvokeCounterWorker implements Runnable {

    protected final static Logger logger = LoggerFactory.getLogger(InvokeCounterWorker.class);

    private volatile boolean running = true;

    private final BlockingQueue<InvokeLog> queue;
    
    private final InvokeCounterWorkerShutdownListener shutdownListener;
    
    public InvokeCounterWorker(BlockingQueue<InvokeLog> queue,  InvokeCounterWorkerShutdownListener shutdownListener) {
        this.queue = queue;
        this.shutdownListener = shutdownListener;
    }

    @Override
    public final void run() {
        logger.info("invokeLoggerWorker thread[" + Thread.currentThread().getName() + "] started");
        while (running && !Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until a log arrives; an interrupt here restores the flag, so the loop
                // condition ends the worker.
                InvokeLog log = queue.take();
                ProviderUrl url = log.getUrl();
                if (url != null) {
                    url.addTimecost(log.getTimecost(),log.getBeginTime());
                }
                InvokeCounterCenter.update(log);
            } catch (InterruptedException e) {
            	Thread.currentThread().interrupt();
                logger.info("invokeLoggerWorker thread[" + Thread.currentThread().getName() + "] interrupted");
            } catch (Exception e) {
                // Other failures affect only that log, and the worker keeps running.
                e.printStackTrace();
            }
        }
        logger.info("invokeLoggerWorker thread[" + Thread.currentThread().getName() + "] exited.");
        shutdownListener.onWorkerShutdown();
    }

    /**
     * The flag is checked only between items, so a worker waiting in take stays until the next log
     * or an interrupt.
     */
    public void shutdown() {
        running = false;
    }

}
