/*
 * Base of a registry: subclasses supply the store, lookup, deploy and ACL operations, and run().
 * The shared state is concurrent because other threads feed it. publish, called from
 * ServiceBean.afterPropertiesSet, queues local services, addLastConnectFailedUrl records failed
 * urls, and running is the stop flag. Local service beans are found through Spring's factory-bean
 * name.
 */
package ctd.net.rpc.registry;

import ctd.net.rpc.beans.ServiceBean;
import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.net.rpc.transport.ServerUrl;
import ctd.net.store.ActiveStore;
import ctd.spring.AppDomainContext;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 服务注册中心。run() is the registry thread: it deploys what publish queued.
 */
public abstract class ServiceRegistry implements Runnable {

	/**
	 * Services found in the registry, by id.
	 */
	protected final Map<String, ServiceDesc> serviceStore = new ConcurrentHashMap<String, ServiceDesc>();

	/**
	 * Local services waiting to be deployed.
	 */
	protected final Queue<ServiceDesc> uploadQueue = new ConcurrentLinkedQueue<ServiceDesc>();

	/**
	 * Holders use identity equality, so each report adds an entry even for a url already held.
	 */
	protected final Set<ConnectFailedProviderUrlHolder> connectedFailedProviders = ConcurrentHashMap.newKeySet();

	/**
	 * Volatile so a stop set on another thread is seen by the registry thread.
	 */
	protected volatile boolean running = true;

	public abstract ActiveStore getStore();

	public abstract ServiceDesc find(String beanName) throws RpcException;

	public abstract String deployService(String beanName, String serviceDesc, boolean overwrite);

	public abstract void undeployService(String beanName);

	public abstract void addServiceACLItem(String beanName, String aclStr);

	public abstract void removeServiceACLItem(String beanName, String aclStr);

	public abstract List<String> getServiceACL(String beanName);

	public void publish(ServiceDesc service) {
		uploadQueue.add(service);
	}

	public void addLastConnectFailedUrl(ProviderUrl url) {
		// The beanName is read from the url, which updateProviderUrls sets to the service id.
		connectedFailedProviders.add(new ConnectFailedProviderUrlHolder(url.getBeanName(), url));
	}

	/**
	 * The zone parameter of this node's rpc url.
	 */
	public String getRpcZone() {
		return new ServerUrl(AppDomainContext.getRpcServerWorkUrl()).getParam("zone");
	}

	public ServiceBean<?> findLocalServiceBean(String beanName) throws RpcException {
		// The & prefix asks Spring for the FactoryBean itself, the ServiceBean, not the service
		// object it produces.
		String factoryBeanName = "&" + beanName;
		if (AppDomainContext.containBean(factoryBeanName)) {
			Object bean = AppDomainContext.getBean(factoryBeanName);
			if (bean instanceof ServiceBean) {
				return (ServiceBean<?>) bean;
			}
		}
		// Also reached when a bean exists under that name but is not a ServiceBean.
		throw new RpcException(404, "service[" + beanName + "] not found on this node.");
	}
}
