/*
 * Base for executors that holds an id and three endpoints, one each for execute, resolve and
 * reject. Each setter parses its string through EndPointFactory at once, so a bean endpoint's
 * lookup and method search run at configuration time and a bad target fails there.
 */
package ctd.net.rpc.async.support;

import ctd.net.rpc.async.AsyncTaskExecutor;
import ctd.net.rpc.async.endpoint.EndPoint;
import ctd.net.rpc.async.endpoint.EndPointFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncTaskExecutor implements AsyncTaskExecutor {

	protected static final Logger logger = LoggerFactory
			.getLogger(AbstractAsyncTaskExecutor.class);

	protected String id;

	protected EndPoint executeEndPoint;
	protected EndPoint resolveEndPoint;
	protected EndPoint rejectEndPoint;
	
	public AbstractAsyncTaskExecutor(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setExecuteEndPoint(String ep) {
		this.executeEndPoint = EndPointFactory.getEndPoint(ep);
	}

	public void setResolveEndPoint(String ep) {
		this.resolveEndPoint = EndPointFactory.getEndPoint(ep);
	}

	public void setRejectEndPoint(String ep) {
		this.rejectEndPoint = EndPointFactory.getEndPoint(ep);
	}

}
