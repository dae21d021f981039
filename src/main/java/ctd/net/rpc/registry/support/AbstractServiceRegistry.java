/*
 * Base registry that holds the server URLs, a cache of service descriptions keyed by id, and a
 * two-thread scheduler for subclass work. Subclasses build the cache in perpareServiceStore.
 * Shutdown clears the running flag before it stops the scheduler. Local service beans are looked
 * up in the application context by their factory-bean name.
 */
package ctd.net.rpc.registry.support;

import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import ctd.net.rpc.beans.ServiceBean;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.registry.ServiceRegistry;
import ctd.net.rpc.registry.exception.RegistryException;
import ctd.net.rpc.transport.ServerUrl;
import ctd.spring.AppDomainContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractServiceRegistry implements ServiceRegistry {

	protected final List<ServerUrl> serverUrls = new ArrayList<ServerUrl>();

	/**
	 * This is set during construction, so a subclass override runs before that subclass's own
	 * fields are initialized.
	 */
	protected final LoadingCache<String, ServiceDesc> serviceStore = perpareServiceStore();

	protected final ScheduledExecutorService schedule = Executors
			.newScheduledThreadPool(
					2,
					new ThreadFactoryBuilder().setNameFormat(
							"service-registry-%d").build());
	/**
	 * Volatile so that the false written by shutdown is seen by other threads.
	 */
	protected volatile boolean running = true;

	@Override
	public void shutdown() {
		this.running = false;
		if (schedule != null && !schedule.isShutdown()) {
			schedule.shutdown();
			try {
				// Waits at most 15 seconds and returns either way, without forcing any remaining
				// tasks to stop.
				schedule.awaitTermination(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void addServerUrl(ServerUrl url) {
		this.serverUrls.add(url);
	}

	protected abstract LoadingCache<String, ServiceDesc> perpareServiceStore();
	
	@Override
	public void add(ServiceDesc desc) {
		this.serviceStore.put(desc.getId(), desc);
	}

	@Override
	public List<ServerUrl> getServerUrls() {
		// Returns the live list, not a copy.
		return this.serverUrls;
	}

	@Override
	public ServiceBean<?> findLocalServiceBean(String beanName) throws RegistryException {
		// The & prefix asks for the factory bean itself rather than the object it produces.
		String factoryBeanName = "&" + beanName;
		if (AppDomainContext.containBean(factoryBeanName)) {
			Object bean = AppDomainContext.getBean(factoryBeanName);
			if (bean instanceof ServiceDesc) {
				return (ServiceBean<?>) bean;
			}
		}
		throw new RegistryException("local service entity[" + beanName + "] not found.");
	}
}
