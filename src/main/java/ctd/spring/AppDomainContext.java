/*
 * Spring bean whose setters store the node name, server url and context in static fields, so
 * static getters serve the whole program. Spring calls setApplicationContext before
 * afterPropertiesSet, which builds the registry from its address, creates and starts the rpc
 * server, then runs the registry on a daemon thread. Until then getRegistry returns null and
 * getActiveStore fails.
 */
package ctd.spring;

import ctd.net.rpc.registry.ServiceRegistry;
import ctd.net.rpc.registry.ServiceRegistryFactory;
import ctd.net.rpc.transport.Server;
import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.factory.TransportFactory;
import ctd.net.store.ActiveStore;
import ctd.util.NetUtils;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 应用域: the node's name, its registry and its rpc server, kept for the whole program.
 */
public class AppDomainContext implements ApplicationContextAware, InitializingBean {

	private static ApplicationContext appContext;
	private static String name;
	private static String rpcServerUrl;
	private static ServiceRegistry registry;
	private static Server server;

	/**
	 * Kept per instance; only afterPropertiesSet reads it.
	 */
	private String registryAddress;

	public void setName(String name) {
		AppDomainContext.name = name;
	}

	/**
	 * e.g. zookeeper://127.0.0.1:2181
	 */
	public void setRegistryAddress(String registryAddress) {
		this.registryAddress = registryAddress;
	}

	/**
	 * e.g. tcp://127.0.0.1:9000/rpc?codec=lengthBasedHessian
	 */
	public void setRpcServerUrl(String rpcServerUrl) {
		AppDomainContext.rpcServerUrl = rpcServerUrl;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		appContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() {
		registry = ServiceRegistryFactory.getRegistry(registryAddress);
		server = TransportFactory.createServer(rpcServerUrl);
		server.start();
		Thread t = new Thread(registry, "ssdev-registry");
		// Daemon, so the registry thread does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public static String getName() {
		return name;
	}

	public static ServiceRegistry getRegistry() {
		return registry;
	}

	public static ActiveStore getActiveStore() {
		return registry.getStore();
	}

	/**
	 * The url other nodes reach this node's server at.
	 */
	public static String getRpcServerWorkUrl() {
		return NetUtils.resolveDeployAddress(rpcServerUrl);
	}

	public static String getRpcServerHost() {
		// Host part of that resolved url, not of the bound one.
		return new ServerUrl(getRpcServerWorkUrl()).getHost();
	}

	public static boolean containBean(String beanName) {
		return appContext.containsBean(beanName);
	}

	public static Object getBean(String beanName) {
		return appContext.getBean(beanName);
	}
}
