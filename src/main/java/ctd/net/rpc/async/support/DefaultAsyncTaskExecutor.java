/*
 * Runs the three phases of an async task, each through one endpoint picked by choose. Execute
 * passes the task's parameters and stores the return value on the task. Resolve and reject pass
 * the task itself. A missing execute endpoint is an error, while a missing resolve or reject
 * endpoint makes that phase do nothing.
 */
package ctd.net.rpc.async.support;

import ctd.net.rpc.async.AsyncTask;
import ctd.net.rpc.async.endpoint.EndPoint;
import ctd.net.rpc.async.endpoint.EndPointFactory;
import ctd.net.rpc.async.exception.AsyncTaskException;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs a task through the executor's endpoints; where the executor has none, through the task's own.
 */
public class DefaultAsyncTaskExecutor extends AbstractAsyncTaskExecutor {

	public DefaultAsyncTaskExecutor(String id) {
		super(id);
	}

	@Override
	public Object execute(AsyncTask task) throws Throwable {
		EndPoint ep = choose(executeEndPoint, task.getExecuteEndPoint());
		if (ep == null) {
			throw new AsyncTaskException(AsyncTaskException.NOT_SUPPORTED, "executor[" + id
					+ "] has no execute endpoint.");
		}
		Object result = ep.invoke(task.getParameters());
		task.setResult(result);
		return result;
	}

	@Override
	public void resolve(AsyncTask task) throws Throwable {
		EndPoint ep = choose(resolveEndPoint, task.getResolveEndPoint());
		if (ep != null) {
			ep.invoke(task);
		}
	}

	@Override
	public void reject(AsyncTask task) throws Throwable {
		EndPoint ep = choose(rejectEndPoint, task.getRejectEndPoint());
		if (ep != null) {
			ep.invoke(task);
		}
	}

	/**
	 * The executor's own endpoint wins. The factory is asked only when that endpoint is null and
	 * the task names one, so a null own endpoint with a null or empty task name gives null.
	 */
	private EndPoint choose(EndPoint own, String taskEndPoint) {
		return own != null || StringUtils.isEmpty(taskEndPoint) ? own : EndPointFactory.getEndPoint(taskEndPoint);
	}
}
