package ctd.net.rpc.async;

/**
 * 异步任务执行器，具体异步方法调用实现
 * 
 */
public interface AsyncTaskExecutor {

	/**
	 * 执行器ID
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 执行任务
	 * 
	 * @param task
	 * @return
	 */
	Object execute(AsyncTask task) throws Throwable;

	/**
	 * 任务成功后调用
	 * 
	 * @param task
	 */
	void resolve(AsyncTask task) throws Throwable;

	/**
	 * 任务失败后调用
	 * 
	 * @param task
	 */
	void reject(AsyncTask task) throws Throwable;

}
