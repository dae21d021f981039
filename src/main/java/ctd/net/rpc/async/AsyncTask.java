/*
 * Serializable record of one asynchronous call: its id, the executor id that selects its handler,
 * its parameters, result, last failure and retry counters. Status starts as PADDING, becomes
 * EXECUTED when setResult is called, MAXRETRY when setLastException pushes retryCount past
 * maxRetryCount, and EXPIRED when isExpired finds the ttl has passed. The registry stamps
 * addedTime on each add and reads these flags to choose between execute, resolve and reject.
 */
package ctd.net.rpc.async;

import java.io.Serializable;

/**
 * 异步调用任务类
 * 
 */
public class AsyncTask implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;

    /**
     * 任务ID，应用程序唯一
     */
    private final Object id;
    
    /**
     * 执行器ID
     */
    private final String executorId;
    
    /**
     * 超时时间，单位:秒，小于0表示不过期
     */
    private final long ttl;
    
    /**
     * 任务状态
     */
    private AsyncTaskStatus status = AsyncTaskStatus.PADDING;

    /**
     * 任务加入时间，由{@link AsyncTaskRegistry#add(AsyncTask)}赋值
     */
    private long addedTime;
    
    /**
     * 最大允许重试次数，缺省为3次
     */
    private int maxRetryCount;

    /**
     * 已经执行或重试次数
     */
    private int retryCount;

    /**
     * 上一次执行或重试异常
     */
    private Throwable lastException;
    
    /**
     * 执行方法参数
     */
    private Object[] parameters;
    
    /**
     * 执行结果
     */
    private Object result;

    /**
     * 手动指定执行EndPoint地址，可能被执行器重写
     */
    private String executeEndPoint;
    
    /**
     * 手动指定执行成功EndPoint地址，可能被执行器重写
     */
    private String resolveEndPoint;
    
    /**
     * 手动指定执行失败EndPoint地址，可能被执行器重写
     */
    private String rejectEndPoint;

    /**
     * A negative maxRetryCount removes the retry limit; ttl is in seconds.
     */
    public AsyncTask(Object id, String executorId, int maxRetryCount, long ttl) {
        this.id = id;
        this.maxRetryCount = maxRetryCount;
        this.executorId = executorId;
        this.ttl = ttl;
    }
    
    public AsyncTask(Object id, String executorId, long ttl) {
        this(id, executorId, DEFAULT_MAX_RETRY_COUNT, ttl);
    }
    
    /**
     * A ttl of -1 makes isExpired always return false; the retry limit stays at the default of 3.
     */
    public AsyncTask(Object id, String executorId) {
        this(id, executorId, -1);
    }

    public Object getId() {
        return id;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setAddedTime(long time) {
        this.addedTime = time;
    }

    /**
     * This check has a side effect: once the task has expired, its status is switched to EXPIRED,
     * so isPadding and isExecuted become false. Example: with ttl 60 and addedTime 100000 ms, the
     * task expires once the current time exceeds 160000 ms. Because addedTime is stamped again on
     * every add, a requeued task's clock restarts.
     */
    public boolean isExpired() {
    	boolean expired = false;
    	if(ttl < 0){
    		return expired;
    	}
        expired = System.currentTimeMillis() - addedTime > ttl * 1000;
        if (expired && status != AsyncTaskStatus.EXPIRED) {
            status = AsyncTaskStatus.EXPIRED;
        }
        return expired;
    }
    
    public boolean isMaxRetryExceed(){
    	if(maxRetryCount < 0){
    		return false;
    	}
    	// The comparison is strict: with maxRetryCount 3 the limit is exceeded only at retryCount
    	// 4, which is the fourth recorded failure.
    	return maxRetryCount < retryCount;
    }
    
    public boolean isPadding(){
    	return status == AsyncTaskStatus.PADDING;
    }
    
    public boolean isExecuted(){
    	return status == AsyncTaskStatus.EXECUTED;
    }
    
    public int getMaxRetryCount(){
    	return maxRetryCount;
    }
    
    public Object[] getParameters(){
    	return parameters;
    }
    
    public void setParameters(Object ...parameters){
    	this.parameters = parameters;
    }

	public Object getResult() {
		return result;
	}
	
	public void setResult(Object result){
		this.result = result;
		// Setting EXECUTED here is what the registry checks before it calls resolve. The registry
		// does not use the value returned by execute.
		status = AsyncTaskStatus.EXECUTED;
	}

	public Throwable getLastException() {
		return lastException;
	}
	
	/**
	 * Every recorded failure counts as one retry. Once the count passes maxRetryCount (never when it
	 * is below 0), status becomes MAXRETRY, so the task is no longer executed.
	 */
	public void setLastException(Throwable exception){
		this.lastException = exception;
		retryCount ++ ;
		if(isMaxRetryExceed()){
			status = AsyncTaskStatus.MAXRETRY;
		}
	}

	public AsyncTaskStatus getStatus() {
		return status;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getExecuteEndPoint() {
		return executeEndPoint;
	}

	public void setExecuteEndPoint(String executeEndPoint) {
		this.executeEndPoint = executeEndPoint;
	}

	public String getResolveEndPoint() {
		return resolveEndPoint;
	}

	public void setResolveEndPoint(String resolveEndPoint) {
		this.resolveEndPoint = resolveEndPoint;
	}

	public String getRejectEndPoint() {
		return rejectEndPoint;
	}

	public void setRejectEndPoint(String rejectEndPoint) {
		this.rejectEndPoint = rejectEndPoint;
	}

}
