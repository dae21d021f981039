/*
 * Callable target for one step of an async task: execute, resolve or reject.
 */
package ctd.net.rpc.async.endpoint;

/**
 * 异步任务处理接口
 *
 */
public interface EndPoint {

	public Object invoke(Object... parameters) throws Throwable;
	
}
