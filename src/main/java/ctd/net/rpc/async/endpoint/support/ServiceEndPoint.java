/*
 * Splits "service.method" at the last dot and forwards each invoke to ServiceAdapter with the
 * service name, method name and parameters.
 */
package ctd.net.rpc.async.endpoint.support;

import ctd.net.rpc.async.endpoint.EndPoint;
import ctd.net.rpc.util.ServiceAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用EndPoint作为RPC调用的服务名称
 * 
 */
public class ServiceEndPoint implements EndPoint {

    private String beanName;
    private String method;

    public ServiceEndPoint(String target) {
        // Without a dot, method is empty and beanName is the whole target.
        this.method = StringUtils.substringAfterLast(target, ".");
        this.beanName = StringUtils.substringBeforeLast(target, ".");
    }

    @Override
	public Object invoke(Object... parameters) throws Throwable {
		return ServiceAdapter.invoke(this.beanName, this.method, parameters);
	}

}
