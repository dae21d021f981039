/*
 * Lazily builds and keeps the thread pool that server channels use for service work. The threads
 * and queues settings only take effect if they are set before the first getExecService call.
 */
package ctd.net.rpc.transport.support;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractNettyServerChannelInitializer extends AbstractNettyChannelInitializer {
	/**
	 * With the defaults, the pool is unbounded: up to MAX_VALUE threads with a direct hand-off
	 * queue, so a new thread starts for each task when no idle thread is free.
	 */
	protected int threads = Integer.MAX_VALUE;

	protected int queues = 0;
	
	protected ExecutorService exec;

	public ExecutorService getExecService() {
		if (exec == null) {
			BlockingQueue<Runnable> queue;
			// Zero or a negative value selects hand-off with no buffering. A positive value such
			// as 100 buffers up to 100 tasks, and extra threads start only once the queue is full.
			// When all threads are busy and the queue is full, the default AbortPolicy rejects the
			// task.
			if (queues <= 0) {
				queue = new SynchronousQueue<Runnable>();
			} else {
				queue = new LinkedBlockingQueue<Runnable>(queues);
			}

			// The core size is 0, so every thread exits after 60 idle seconds.
			exec = new ThreadPoolExecutor(0, threads, 60L, TimeUnit.SECONDS, queue,
					new ThreadFactoryBuilder().setNameFormat("ssdev-rpc-service-%d").build());
		}
		return exec;
	}

	public void shutdownExecService() {
		if (exec != null) {
			// Already submitted tasks are allowed to finish, and new ones are refused.
			exec.shutdown();
		}
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public void setQueues(int queues) {
		this.queues = queues;
	}
}
