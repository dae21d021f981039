/*
 * Runs registered tasks on a scheduled thread pool. start builds the pool and submits a dispatcher
 * loop that calls take, which the subclass implements, and hands each task to processTask on
 * another pool thread. processTask rejects, executes or resolves the task according to its status
 * and requeues failures with growing delays. setExecutors must run before start, because start
 * refuses an empty executor map.
 */
package ctd.net.rpc.async.support;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import ctd.net.rpc.async.AsyncTask;
import ctd.net.rpc.async.AsyncTaskExecutor;
import ctd.net.rpc.async.AsyncTaskRegistry;
import ctd.net.rpc.async.exception.AsyncTaskException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncTaskRegistry implements AsyncTaskRegistry {

    protected static final Logger logger = LoggerFactory
            .getLogger(AbstractAsyncTaskRegistry.class);
    
    private final int DELAY_SECONDS = 5;
    private final int PER_EXECUTOR_THREADS = 5;

    protected final Map<String, AsyncTaskExecutor> excutors = new HashMap<String, AsyncTaskExecutor>();
    
    protected volatile boolean running;

    private ScheduledExecutorService schedule;

    private Future<?> dispatcher;

	/**
	 * If the registry is not running, the task is dropped. Otherwise it is re-added through add on
	 * a pool thread after the delay.
	 */
	public void delayAdd(final AsyncTask task, int delaySeconds) {
        if (!running) {
            return;
        }
        schedule.schedule(new Runnable() {
            @Override
            public void run() {
            	AbstractAsyncTaskRegistry.this.add(task);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public void start() {
    	if(excutors.size() == 0){
        	throw new AsyncTaskException("AsyncTaskRegistry has no excutor setup.");
        }
        running = true;
        // Example: 2 executors give 10 core threads, one of which stays busy in the dispatcher
        // loop. Idle threads time out after 60 seconds.
        final int coreThreads = excutors.size() * PER_EXECUTOR_THREADS;
        schedule = Executors.newScheduledThreadPool(coreThreads, new ThreadFactoryBuilder().setNameFormat("ssdev-asyncTask-%d").build());
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)schedule;
        pool.setKeepAliveTime(60, TimeUnit.SECONDS); 
        pool.allowCoreThreadTimeOut(true);
        dispatcher = schedule.submit(new Runnable() {
			@Override
			public void run() {
				logger.info("AsyncTaskRegistry started,coreThreads["+coreThreads+"].");
				while (running && !Thread.currentThread().isInterrupted()) {
	                try {
	                	final AsyncTask task = take();
	                	schedule.submit(new Runnable() {
							@Override
							public void run() {
								processTask(task);
							}
						});
	                } catch (InterruptedException e) {
	                    // 重新设置线程中断标志
	                    Thread.currentThread().interrupt();
	                }
	            }
			}
		});
    }
    
    private void processTask(AsyncTask task){
    	AsyncTaskExecutor executor = excutors.get(task.getExecutorId());
    	try {
			// These checks run one after another and do not exclude each other. An expired task is
			// rejected and, because isExpired set EXPIRED, it is neither executed nor resolved. A
			// task that setResult moves to EXECUTED during execute is resolved in the same pass.
			if(task.isMaxRetryExceed() || task.isExpired()){
				executor.reject(task);
			}
			if(task.isPadding()){
				executor.execute(task);
			}
			if(task.isExecuted()){
				executor.resolve(task);
			}
		} catch(Throwable e){
			// A failure in any step counts as one retry. Example with maxRetryCount 3: failures 1
			// to 3 requeue the task after 5, 10 and 15 seconds, and the fourth failure sets
			// MAXRETRY and triggers reject. If resolve failed, the status stays EXECUTED, so the
			// retry calls resolve again instead of execute.
			task.setLastException(e);
			if(! task.isMaxRetryExceed() ){
				int retryCount = task.getRetryCount();
				delayAdd(task, DELAY_SECONDS * retryCount);
				logger.warn("ayncTask["+task.getId()+"] retry ["+retryCount+"/ "+task.getMaxRetryCount()+"].");
			}
			if(task.isMaxRetryExceed() || task.isExpired()){
				try {
					executor.reject(task);
				} catch (Throwable e1) {
					logger.error("ayncTask["+task.getId()+"] reject falied.", e1);
				}
			}
		} finally {
			onTaskUpdate(task);
		}
    }

    /**
     * Clears running first so the dispatch loop and delayAdd stop taking new work, and interrupts
     * the dispatch loop, which may be waiting in take.
     */
    public void shutdown() {
        running = false;
        dispatcher.cancel(true);
        schedule.shutdown();
    }
    
    @Override
    public void setExecutors(List<AsyncTaskExecutor> executors){
    	for(AsyncTaskExecutor exec : executors){
    		this.excutors.put(exec.getId(), exec);
    	}
    }

}
