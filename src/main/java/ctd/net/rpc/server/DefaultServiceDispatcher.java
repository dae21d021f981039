/*
 * Turns an Invocation into a Result. The reply first copies the correlation id and payload type.
 * Then the local ServiceBean is looked up, and the method whose desc text matches exactly is
 * called.
 */
package ctd.net.rpc.server;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.ServiceDispatcher;
import ctd.net.rpc.beans.ServiceBean;
import ctd.net.rpc.desc.support.MethodDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.spring.AppDomainContext;

/**
 * Runs an invocation on the local service object; the filter sees the invocation before and
 * the result after.
 */
public class DefaultServiceDispatcher implements ServiceDispatcher {

	private DispatcherFilter filter;

	public void setFilter(DispatcherFilter filter) {
		this.filter = filter;
	}

	@Override
	public Result invoke(Invocation i) {
		Result result = new Result();
		result.setCorrelationId(i.getCorrelationId());
		result.setPayloadType(i.getPayloadType());
		try {
			if (filter != null) {
				filter.before(i);
			}
			ServiceBean<?> service = AppDomainContext.getRegistry().findLocalServiceBean(i.getBeanName());
			MethodDesc method = service.getMethodByDesc(i.getMethodDesc());
			if (method == null) {
				throw new RpcException(404, "service[" + i.getBeanName() + "] method[" + i.getMethodDesc()
						+ "] not found.");
			}
			result.setValue(method.invoke(service.getObject(), i.getParameters()));
		} catch (Throwable t) {
			result.setException(t);
		}
		// This sits outside the try, so after runs on failures too and its own exceptions reach
		// the caller.
		if (filter != null) {
			filter.after(result);
		}
		return result;
	}
}
