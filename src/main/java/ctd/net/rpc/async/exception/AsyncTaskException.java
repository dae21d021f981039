/*
 * Unchecked exception for async-task failures. It can carry a numeric code from the constants
 * below, plus the id and retry count of the task involved.
 */
package ctd.net.rpc.async.exception;

import ctd.util.exception.CodedBaseRuntimeException;

public class AsyncTaskException extends CodedBaseRuntimeException {

	public AsyncTaskException(int code) {
		super(code);
	}

	public AsyncTaskException(int code, Throwable t) {
		super(code, t);
	}

	public AsyncTaskException(int code, String msg) {
		super(code, msg);
	}

	public AsyncTaskException(int code, String msg, Throwable t) {
		super(code, msg, t);
	}

	public AsyncTaskException(Throwable t) {
		super(t);
	}

	public AsyncTaskException(String msg) {
		super(msg);
	}

	public AsyncTaskException(String msg, Throwable t) {
		super(msg, t);
	}

	private static final long serialVersionUID = 1L;
	
    /**
     * Of these codes, the registry in this package throws only EXECUTOR_NOT_FOUND, for a task
     * whose executorId has no registered executor.
     */
    public final static int EXECUTOR_NOT_FOUND = 404;
    public final static int EXPIRED = 501;
    public final static int MAX_RETRY_EXCEED = 502;
    public final static int NOT_SUPPORTED = 503;
    public final static int NO_SUCH_METHOD = 504;
    public final static int RPC_INVOKE_FAILED = 505;
    public final static int INVOKE_FAILED = 506;
    public final static int NO_RESOLVE = 507;
    
    /**
     * No constructor sets taskId or retryCount; callers fill them through the setters.
     */
    private Object taskId;
    private int retryCount;
    
	public Object getTaskId() {
		return taskId;
	}
	
	public void setTaskId(Object taskId){
		this.taskId = taskId;
	}

    public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}




}
