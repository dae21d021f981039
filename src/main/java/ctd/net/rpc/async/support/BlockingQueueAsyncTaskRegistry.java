/*
 * Registry backed by an in-memory LinkedBlockingQueue. add checks the executor id, stamps
 * addedTime and enqueues the task; take blocks until a task arrives. start creates the queue just
 * before the dispatcher begins taking from it.
 */
package ctd.net.rpc.async.support;

import ctd.net.rpc.async.AsyncTask;
import ctd.net.rpc.async.AsyncTaskStatus;
import ctd.net.rpc.async.exception.AsyncTaskException;
import ctd.annotation.RpcService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.util.StringUtils;

public class BlockingQueueAsyncTaskRegistry extends AbstractAsyncTaskRegistry {

	private BlockingQueue<AsyncTask> tasks;
    private int queues;

    @Override
    public void start() {
    	// A queues value of 0 or less means an unbounded queue. A positive value caps the queue,
    	// and then tasks.add throws IllegalStateException when the queue is full.
    	if(queues <= 0){
    		tasks = new LinkedBlockingQueue<AsyncTask>();
    	} else {
    		tasks = new LinkedBlockingQueue<AsyncTask>(queues);
    	}
    	super.start();
    }
    
    @Override
    @RpcService
    public void add(AsyncTask task) {
    	// The first add starts the registry lazily, once even when adds come together.
    	synchronized(this){
    		if(!running){
    			start();
    		}
    	}
    	String executorId = task.getExecutorId();
    	if(StringUtils.isEmpty(executorId)){
    		throw new AsyncTaskException("executorId is required.");
    	}
        if(excutors.containsKey(executorId)){
        	task.setAddedTime(System.currentTimeMillis());
            // Retries requeued by delayAdd also pass through here, so addedTime and the ttl clock
            // restart. The log line below fires only for first-time adds.
            tasks.add(task);
            if(task.getStatus() == AsyncTaskStatus.PADDING && task.getRetryCount() == 0 ){
            	logger.info("asyncTask["+task.getId()+"] executor[" + task.getExecutorId() + "] added.");
            }
        } else {
        	throw new AsyncTaskException(AsyncTaskException.EXECUTOR_NOT_FOUND,"executor["+executorId+"] not found");
        }
    }

    @Override
    public AsyncTask take() throws InterruptedException {
        return this.tasks.take();
    }

    @Override
    public void onTaskUpdate(AsyncTask task) {
    	// TODO:Persist
    }

}
