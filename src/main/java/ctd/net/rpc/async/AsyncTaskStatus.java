package ctd.net.rpc.async;

/**
 * 异步任务状态
 * 
 */
public enum AsyncTaskStatus {
	/**
	 * 未执行
	 */
	PADDING,
	
	/**
	 * 已执行
	 */
	EXECUTED,
	
	/**
	 * 执行次数太多
	 */
	MAXRETRY,
	
	/**
	 * 过期，需要手工处理
	 */
	EXPIRED

}
