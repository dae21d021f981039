/*
 * Builds an Invocation from the registry method that fits the arguments, chooses a provider, and
 * calls it through a client from TransportFactory, logging timing and outcome in an InvokeLog.
 * Outcomes are recorded on the chosen ProviderUrl: a timeout sets its last timeout, other
 * transport failures set its connect-failed flag, and a reply without a transport error clears
 * that flag. A remote exception in the reply is rethrown; otherwise its value is returned.
 */
package ctd.net.rpc.util;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.balance.Balance;
import ctd.net.rpc.balance.BalanceTypes;
import ctd.net.rpc.balance.FastResponseBalance;
import ctd.net.rpc.balance.FixOrRandomBalance;
import ctd.net.rpc.balance.RandomBalance;
import ctd.net.rpc.balance.ZoneBalance;
import ctd.net.rpc.desc.support.MethodDesc;
import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.net.rpc.logger.InvokeLog;
import ctd.net.rpc.transport.exception.TransportException;
import ctd.net.rpc.transport.factory.TransportFactory;
import ctd.spring.AppDomainContext;

import java.util.concurrent.TimeoutException;

/**
 * 远程服务调用: finds the service in the registry, picks a provider and calls it.
 */
public class ServiceAdapter {

	/**
	 * A null host lets the service's balance choose the provider.
	 */
	public static Object invoke(String beanName, String method, Object... params) throws Exception {
		return invokeSpecialHostService(null, beanName, method, params);
	}

	/**
	 * With a host, the provider on that host is called; without one, the service's balance picks.
	 */
	public static Object invokeSpecialHostService(String host, String beanName, String method, Object... params)
			throws Exception {
		ServiceDesc service = AppDomainContext.getRegistry().find(beanName);
		MethodDesc methodDesc = service.getCompatibleMethod(method, params);
		if (methodDesc == null) {
			throw new RpcException(404, "service[" + beanName + "] method[" + method
					+ "] not found or not compatible with the parameters.");
		}
		Invocation invocation = new Invocation();
		invocation.setBeanName(beanName);
		invocation.setMethodDesc(methodDesc.desc());
		invocation.setParameters(params);

		ProviderUrl url = selectProvider(service, host);
		if (url == null) {
			throw new RpcException(503, "service[" + beanName + "] has no provider"
					+ (host == null ? "." : " on host[" + host + "]."));
		}
		InvokeLog log = new InvokeLog();
		log.setInvocation(invocation);
		log.setUrl(url);
		log.begin();
		Result result;
		try {
			result = TransportFactory.createClient(url.getUrl()).invoke(invocation);
			log.setResult(result);
		} catch (TransportException e) {
			if (e.getCause() instanceof TimeoutException) {
				// The timeout is stored scaled by 1000, so a timeout of 5 is recorded as 5000.
				url.setLastTimeout(invocation.getTimeout() * 1000L);
			} else {
				url.setLastConnectFailed(true);
			}
			// The failure is logged as an RpcException with the same code and message, and the
			// original is rethrown.
			log.setRpcException(new RpcException(e.getCode(), e.getMessage()));
			throw e;
		} finally {
			log.finish();
		}
		Throwable t = result.getException();
		// A TransportException inside the reply, such as the code 500 a server handler sends when
		// dispatch fails, also marks the provider failed.
		if (t instanceof TransportException) {
			url.setLastConnectFailed(true);
		} else if (url.isLastConnectFailed()) {
			url.setLastConnectFailed(false);
		}
		if (t instanceof Exception) {
			throw (Exception) t;
		}
		if (t != null) {
			throw (Error) t;
		}
		return result.getValue();
	}

	private static ProviderUrl selectProvider(ServiceDesc service, String host) {
		if (host != null) {
			for (ProviderUrl url : service.getProviderUrls()) {
				// The first provider whose host string equals host exactly wins; none gives null
				// and a 503.
				if (host.equals(url.getHost())) {
					return url;
				}
			}
			return null;
		}
		return getBalance(service.getParameter("balance")).select(service.getProviderUrls());
	}

	private static Balance getBalance(String name) {
		if (BalanceTypes.RANDOM.equals(name)) {
			return new RandomBalance();
		}
		if (BalanceTypes.FAST_RESPONSE.equals(name)) {
			return new FastResponseBalance();
		}
		if (BalanceTypes.FIXORRANDOM.equals(name)) {
			return new FixOrRandomBalance();
		}
		// Any other name, null included, gets ZoneBalance; a new Balance is made for every call.
		return new ZoneBalance();
	}
}
