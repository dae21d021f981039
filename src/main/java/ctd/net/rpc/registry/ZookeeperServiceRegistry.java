/*
 * Keeps service descriptions, provider addresses, topic subscriptions and access lists as nodes
 * under /ssdev in a ZooKeeper store. run opens the store, creates the base nodes and releases
 * storeInitCountDownLatch, then registers this server's node. After that it loops every five
 * seconds to deploy queued local services and re-check providers marked as failed. On the lookup
 * side, find waits for that latch and loads a service description into serviceStore. Watchers that
 * re-register themselves each time they fire keep that entry current. Services deployed here are
 * kept in deployedSet so onStoreRebuild can pass them to publish again.
 */
package ctd.net.rpc.registry;

import ctd.net.rpc.auth.NodeAuthProvideHolder;
import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.net.store.ActiveStore;
import ctd.net.store.StoreRebuildListener;
import ctd.net.store.ZooKeeperActiveStore;
import ctd.net.store.exception.StoreException;
import ctd.spring.AppDomainContext;
import ctd.util.acl.ACListType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * 基于ZooKeeper的服务注册
 *
 */
public class ZookeeperServiceRegistry extends ServiceRegistry implements
		StoreRebuildListener {
	private static final Log logger = LogFactory
			.getLog(ZookeeperServiceRegistry.class);
	/**
	 * Seconds slept before retrying a watch whose registration failed.
	 */
	private static final int RETRY_DELAY = 5;//SECOND

	/**
	 * Created only in prepareStore and null until then, which is why getStore and find wait on the
	 * latch first.
	 */
	private ZooKeeperActiveStore store;
	private String serverAddress;
	/**
	 * Set in prepareStore to /ssdev/services/<domain>; the deploy and undeploy methods build their
	 * own local copy instead.
	 */
	private String domainServiceRoot;// 应用域下服务根节点
	/**
	 * Released at the end of prepareStore, or when run ends after it failed; getStore and find
	 * block until then.
	 */
	private CountDownLatch storeInitCountDownLatch = new CountDownLatch(1);
	/**
	 * Non-fair lock that serializes find.
	 */
	private Lock lock = new ReentrantLock(false);

	public ZookeeperServiceRegistry(String serverAddress) {
		int i = serverAddress.lastIndexOf("/");
		this.serverAddress = serverAddress.substring(i + 1);
	}

	@Override
	public ActiveStore getStore() {
		try {
			// An interrupt while waiting throws, with the flag kept.
			storeInitCountDownLatch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new StoreException(500, "interrupted while waiting for the registry store.");
		}
		return store;
	}

	/**
	 * Plain concatenation; callers supply every separator themselves.
	 */
	private String buildPathStr(String... strings) {
		StringBuffer sb = new StringBuffer();
		for (String s : strings)
			sb.append(s);
		return sb.toString();
	}

	/**
	 * Static, so it is shared by every instance; deployLocalServices fills it and onStoreRebuild
	 * reads it.
	 */
	protected static CopyOnWriteArraySet<ServiceDesc> deployedSet = new CopyOnWriteArraySet<ServiceDesc>();

	@Override
	public ServiceDesc find(String beanName) throws RpcException {
		try {
			storeInitCountDownLatch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RpcException(500, "interrupted while waiting for the registry store.");
		}
		// Held across check, load and watch setup, so concurrent lookups of one bean load and
		// watch it only once. The finally unlocks on every return and throw path.
		lock.lock();
		try {
		if (serviceStore.containsKey(beanName)) {
			return serviceStore.get(beanName);
		} 
			// The domain is the text before the first dot, so "demo.userService" maps to
			// /ssdev/services/demo/demo.userService; a name without a dot makes substring throw
			// StringIndexOutOfBoundsException.
			int i = beanName.indexOf(".");
			String domain = beanName.substring(0, i);
			String servicePath = buildPathStr("/ssdev/services", "/", domain,
					"/", beanName);
			boolean exist = false;
			try {
				exist = store.isPathExist(servicePath);
			} catch (StoreException e) {
				exist = false;
			}
			if (exist) {
				ServiceDesc service = load(beanName, servicePath);
				// load returns null on any failure, and that null becomes a 500 here.
				if (service == null) {
					throw new RpcException(500,
							new StringBuilder("load service[").append(beanName)
									.append("] from registry falied.")
									.toString());
				}
				return service;
			} 
				// Leaves a watch on the absent node so the service is loaded once it is
				// registered; the caller still gets a 404 now.
				startServiceRegistryWatch(beanName, servicePath);
				throw new RpcException(404, new StringBuilder("beanName[")
						.append(beanName)
						.append("] not found on server registry").toString());
			
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Caches the description before starting the provider watch, because that watch reads the
	 * cached entry to apply the provider list.
	 */
	private ServiceDesc load(String beanName, String servicePath) {
		try {
			byte[] data = store.getData(servicePath);
			ServiceDesc service = ServiceDesc.parse(new String(data,
					"UTF-8"));
			serviceStore.put(beanName, service);
			String providerUrlsRoot = buildPathStr(servicePath, "/", "providers");
			startProviderUrlsWatch(beanName, providerUrlsRoot);
			return service;
		} catch (Exception e1) {
			logger.error(e1);
			return null;
		}
	}

	/**
	 * Watches a service node for creation and deletion; ZooKeeper watches fire once, so the
	 * callback first registers the next watch and then acts.
	 */
	private void startServiceRegistryWatch(String name, String servicePath) {
		final String beanName = name;
		final String path = servicePath;
		try {
			store.isPathExist(path, new Watcher() {
				@Override
				public void process(WatchedEvent event) {
					startServiceRegistryWatch(beanName, path);
					Event.EventType type = event.getType();
					// Deletion drops the cached description, so the next find reloads it or
					// reports 404; creation loads it again.
					if (type == Event.EventType.NodeDeleted) {
						serviceStore.remove(beanName);
						logger.info(new StringBuilder().append("service[")
								.append(beanName).append("] unregistered.")
								.toString());
					} else if (type == Event.EventType.NodeCreated) {
						logger.info(new StringBuilder().append("service[")
								.append(beanName)
								.append("] is created on registry.").toString());
						load(beanName, path);
					}
				}

			});
		} catch (StoreException e1) {
			// On failure it sleeps on the calling thread and tries again until the watch is set;
			// when reached from find, this happens while the lock is held.
			logger.error(e1);
			try {
				TimeUnit.SECONDS.sleep(RETRY_DELAY);
			} catch (InterruptedException e) {
				logger.error(e1);
			}
			startServiceRegistryWatch(beanName, path);
		}
	}

	/**
	 * Reads the providers children and replaces the cached service's provider list with them,
	 * leaving a watch that rereads the whole list on any change.
	 */
	private void startProviderUrlsWatch(String name, String path) {
		final String beanName = name;
		final String providerPath = path;
		try {
			List<String> ls = store.getChildren(path, new Watcher() {

				@Override
				public void process(WatchedEvent event) {
					startProviderUrlsWatch(beanName, providerPath);
				}

			});
			ServiceDesc service = serviceStore.get(beanName);
			// If the service is no longer cached the list is not applied, but the watch set above
			// stays in place.
			if (service != null && ls != null) {
				List<ProviderUrl> urls = new ArrayList<ProviderUrl>();
				for (String s : ls) {
					String url;
					try {
						// Child names are URL-encoded provider URLs, such as those written by
						// deployProviderUrl from run; an entry whose decoding throws is skipped.
						url = URLDecoder.decode(s, "UTF-8");
						urls.add(new ProviderUrl(url));
					} catch (UnsupportedEncodingException e1) {
						logger.error(e1);
					}
				}
				// The complete current set is passed each time, not just the changes.
				service.updateProviderUrls(urls);
			}
		} catch (StoreException e) {
			logger.error(e);
			try {
				TimeUnit.SECONDS.sleep(RETRY_DELAY);
			} catch (InterruptedException e1) {
				logger.error(e);
			}
			startProviderUrlsWatch(beanName, providerPath);
		}
	}

	@Override
	public void undeployService(String beanName) {
		// Uses the same dot-prefix domain rule as find.
		int i = beanName.indexOf(".");
		String domain = beanName.substring(0, i);
		String domainServiceRoot = buildPathStr("/ssdev/services", "/", domain);
		String servicePath = buildPathStr(domainServiceRoot, "/", beanName);
		store.delete(servicePath);
	}

	@Override
	public String deployService(String beanName, String serviceDesc,
			boolean overwrite) {
		int i = beanName.indexOf(".");
		String domain = beanName.substring(0, i);
		return deployService(domain, beanName, serviceDesc, overwrite);

	}

	public String deployService(String domain, String beanName,
			String serviceDesc, boolean overwrite) {
		// The domain node is created if missing, because the service node below is its child.
		String domainServiceRoot = buildPathStr("/ssdev/services", "/", domain);
		String servicePath = buildPathStr(domainServiceRoot, "/", beanName);
		if (!store.isPathExist(domainServiceRoot)) {
			store.createPath(domainServiceRoot, null);
		}
		try {
			byte[] serviceData = serviceDesc.getBytes("UTF-8");
			// A new service gets its node with the description plus empty ACL and providers
			// children; with overwrite the stored description is replaced; otherwise the parsed
			// local and stored descriptions must be equal, or deployment fails with
			// IllegalStateException.
			if (!store.isPathExist(servicePath)) {
				store.createPath(servicePath, serviceData);
				store.createPath(buildPathStr(servicePath, "/", "ACL"), null);
				store.createPath(buildPathStr(servicePath, "/", "providers"),
						null);
				logger.info(new StringBuilder().append("service[")
						.append(beanName).append("] path created.").toString());
			} else if (overwrite) {
				store.setData(servicePath, serviceData);
				logger.info(new StringBuilder().append("service[")
						.append(beanName).append("] overwrited.").toString());
			} else {
				byte[] data = store.getData(servicePath);
				String serverSideDesc = new String(data, "UTF-8");
				ServiceDesc localConfig = ServiceDesc.parse(serviceDesc);
				ServiceDesc serverConfig = ServiceDesc
						.parse(serverSideDesc);
				if (!localConfig.equals(serverConfig)) {
					throw new IllegalStateException(
							new StringBuilder()
									.append("service[")
									.append(beanName)
									.append("] is not compatible with the regitry one,deploy failed.")
									.toString());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(new StringBuilder()
					.append("service[").append(beanName)
					.append("] parse error:").append(e.getMessage()).toString());
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}
		return servicePath;
	}

	/**
	 * Registers providerUrl, which run has already URL-encoded, as a child of the service's
	 * providers node.
	 */
	public void deployProviderUrl(String servicePath, String providerUrl) {
		String providerUrlsRoot = buildPathStr(servicePath, "/", "providers");
		if (!store.isPathExist(providerUrlsRoot)) {
			store.createPath(providerUrlsRoot, null);
		}
		String providerUrlPath = buildPathStr(providerUrlsRoot, "/",
				providerUrl);
		// Any existing node is deleted first, so createTempPath in this call always makes the node
		// fresh.
		if (store.isPathExist(providerUrlPath))
			store.delete(providerUrlPath);
		store.createTempPath(providerUrlPath, null);
	}

	/**
	 * Writes <beanName>@<providerUrl> under /ssdev/topics/<topic>; a missing topic node is only
	 * logged as fatal, and nothing is thrown.
	 */
	public void subscribe(String beanName, String providerUrl, String topic) {
		String subscribePath = buildPathStr("/ssdev/topics", "/", topic);
		if (store.isPathExist(subscribePath)) {
			String subscribeCallbackPath = buildPathStr(subscribePath, "/",
					beanName, "@", providerUrl);
			if (store.isPathExist(subscribeCallbackPath))
				store.delete(subscribeCallbackPath);
			store.createTempPath(subscribeCallbackPath, null);
			logger.info(new StringBuilder().append("service[").append(beanName)
					.append("] subscribe success:[").append(topic).append("]")
					.toString());
		} else {
			logger.fatal(new StringBuilder().append("service[").append(beanName)
					.append("] subscribe falied:topic[").append(topic)
					.append("] not exist.").toString());
		}

	}

	@Override
	public void addServiceACLItem(String beanName, String aclStr) {
		int i = beanName.indexOf(".");
		String domain = beanName.substring(0, i);
		String ACLPath = buildPathStr("/ssdev/services", "/", domain, "/",
				beanName, "/", "ACL");
		if (!store.isPathExist(ACLPath))
			store.createPath(ACLPath, null);
		String ACLItemPath = buildPathStr(ACLPath, "/", aclStr);
		if (!store.isPathExist(ACLItemPath))
			store.createPath(ACLItemPath, null);

	}

	@Override
	public void removeServiceACLItem(String beanName, String aclStr) {
		int i = beanName.indexOf(".");
		String domain = beanName.substring(0, i);
		String ACLPath = buildPathStr("/ssdev/services", "/", domain, "/",
				beanName, "/", "ACL");
		if (!store.isPathExist(ACLPath))
			return;
		String ACLItemPath = buildPathStr(ACLPath, "/", aclStr);
		if (store.isPathExist(ACLItemPath))
			store.delete(ACLItemPath);
	}

	@Override
	public List<String> getServiceACL(String beanName) {
		int i = beanName.indexOf(".");
		String domain = beanName.substring(0, i);
		String ACLPath = buildPathStr("/ssdev/services", "/", domain, "/",
				beanName, "/", "ACL");
		if (!store.isPathExist(ACLPath))
			return null;
		return store.getChildren(ACLPath);
	}

	/**
	 * Ensures the ACL node exists, then keeps the service's whitelist in step with that node's
	 * children.
	 */
	public void initServiceACL(ServiceDesc service, String servicePath) {
		String ACLPath = buildPathStr(servicePath, "/", "ACL");
		if (!store.isPathExist(ACLPath))
			store.createPath(ACLPath, null);
		startWatchACL(service, ACLPath);
	}

	private void startWatchACL(ServiceDesc service, String path) {
		final ServiceDesc service_ = service;
		final String ACLPath = path;
		try {
			List<String> ls = store.getChildren(ACLPath, new Watcher() {

				@Override
				public void process(WatchedEvent event) {
					startWatchACL(service_, ACLPath);
				}

			});
			// The full child list is passed as the whitelist on each read, with a fresh watch set
			// for the next change.
			service.updateACL(ACListType.whiteList, ls);
		} catch (StoreException e) {
			logger.error(e);
			try {
				TimeUnit.SECONDS.sleep(RETRY_DELAY);
			} catch (InterruptedException e1) {
				logger.error(e);
			}
			startWatchACL(service_, ACLPath);
		}
	}

	/**
	 * server端部署节点
	 */
	public void deployDomainServerNode() {
		// Builds /ssdev/applications/<domain>/serverNodes/<rpcServerHost> one level at a time,
		// creating each missing parent before its child.
		String domain = AppDomainContext.getName();
		String appDomanRoot = "/ssdev/applications";
		if (!store.isPathExist(appDomanRoot)) {
			store.createPath(appDomanRoot, null);
		}
		String appDomainPath = buildPathStr(appDomanRoot, "/", domain);
		if (!store.isPathExist(appDomainPath)) {
			store.createPath(appDomainPath, null);
		}
		String serverNodesRoot = buildPathStr(appDomainPath, "/", "serverNodes");
		if (!store.isPathExist(serverNodesRoot)) {
			store.createPath(serverNodesRoot, null);
		}
		String serverNodePath = buildPathStr(serverNodesRoot, "/",
				AppDomainContext.getRpcServerHost());
		// An existing node for this host is deleted, so createTempPath always makes a fresh one.
		if (store.isPathExist(serverNodePath))
			store.delete(serverNodePath);
		store.createTempPath(serverNodePath, null);// 创建serverNode临时节点
		logger.info(new StringBuilder().append("serverNode[")
				.append(AppDomainContext.getRpcServerHost())
				.append("] deployed for domain[").append(domain).append("]")
				.toString());
	}

	@Override
	public void run() {
		try {
			// prepareStore releases the latch itself; the finally below matters only if
			// prepareStore throws first, and a second countDown on an open latch has no effect.
			prepareStore();
			deployDomainServerNode();
			String domain = AppDomainContext.getName();
			// A host refused here keeps its server node but deploys no services, because run
			// returns before the loop.
			if (!NodeAuthProvideHolder.auth(AppDomainContext
					.getRpcServerHost())) {
				logger.warn(new StringBuilder()
						.append("host:")
						.append(AppDomainContext.getRpcServerHost())
						.append(" is not allow to deploy rpc-service.")
						.toString());
				return;
			}
			// Encoded once so the URL can serve as a single node name under providers and topics.
			String providerUrl = URLEncoder.encode(AppDomainContext.getRpcServerWorkUrl(), "UTF-8");
			// Any exception in one pass, including a failed deployment or an interrupted sleep, is
			// logged, and the loop continues while running is true.
			while (running) {
				try {
					deployLocalServices(domain, providerUrl);
					checkConnectFailedProviders();
					TimeUnit.SECONDS.sleep(5);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			storeInitCountDownLatch.countDown();
		}
	}

	/**
	 * Each holder is checked once and then removed from connectedFailedProviders, whatever the
	 * outcome.
	 */
	private void checkConnectFailedProviders() {
		for (ConnectFailedProviderUrlHolder holder : connectedFailedProviders){
			try{
				ProviderUrl pUrl = holder.getProviderUrl();
				String beanName = holder.getBeanName();
				// A provider whose last connect has since succeeded is simply dropped.
				if (!pUrl.isLastConnectFailed()){
					connectedFailedProviders.remove(holder);
					continue;
				}
				String domain = beanName.substring(0,
						beanName.indexOf("."));
				// For demo.svc and provider URL u this gives
				// /ssdev/services/demo/demo.svc/providers/<encoded u>.
				String path = buildPathStr(
						"/ssdev/services",
						"/",
						domain,
						"/",
						beanName,
						"/",
						"providers",
						"/",
						URLEncoder.encode(pUrl.getUrl(),
								"UTF-8"));
				// If the provider node still exists, the provider is kept and its failed flag
				// cleared; if not, it is removed from the cached service's provider list.
				boolean exist = store.isPathExist(path);
				if (exist){
					pUrl.setLastConnectFailed(false);//服务提供方节点存在,不隔离服务
				}else{
					ServiceDesc service = serviceStore.get(beanName);
					if (service!=null){
						service.removeProviderUrl(pUrl);
					}
				 }
			}catch(Exception e){
				logger.error(e);
			}
			connectedFailedProviders.remove(holder);
		}
	}

	/**
	 * Drains uploadQueue: each service is deployed with overwrite false, this server is registered
	 * as its provider, it is subscribed to its subscribe topic if one is set, and its ACL watch is
	 * started.
	 */
	private void deployLocalServices(String domain, String providerUrl) {
		ServiceDesc service = null;
		while ((service = uploadQueue.poll()) != null) {
			// Added before deployment, so a service whose deployment throws is still republished
			// after a store rebuild; that throw also ends this pass, leaving the rest of the queue
			// for run's next pass.
			deployedSet.add(service);
			String beanName = service.getId();
			String serviceDesc = service.getDesc();
			String servicePath = deployService(domain, beanName, serviceDesc,
					false);
			deployProviderUrl(servicePath, providerUrl);
			logger.info(new StringBuilder().append("service[").append(beanName)
					.append("] deployed.").toString());

			String topic = service.getParameter("subscribe");// 订阅消息
			if (!StringUtils.isEmpty(topic)) {
				subscribe(beanName, providerUrl, topic);
			}
			initServiceACL(service, servicePath);// 部署ACL节点
		}
	}

	/**
	 * Runs once from run, before any other method uses store.
	 */
	private void prepareStore() {
		store = new ZooKeeperActiveStore(serverAddress);
		store.setStoreRebuildListener(this);
		// Base nodes are created parent first. If any step throws, run releases the latch.
		if (!store.isPathExist("/ssdev")) {
			store.createPath("/ssdev", null);
		}
		if (!store.isPathExist("/ssdev/services")) {
			store.createPath("/ssdev/services", null);
		}
		if (!store.isPathExist("/ssdev/topics")) {
			store.createPath("/ssdev/topics", null);
		}
		String domain = AppDomainContext.getName();
		// Fills the domainServiceRoot field for this application's domain.
		domainServiceRoot = buildPathStr("/ssdev/services", "/", domain);
		if (!store.isPathExist(domainServiceRoot)) {
			store.createPath(domainServiceRoot, null);
		}
		// From here on, getStore and find stop blocking.
		storeInitCountDownLatch.countDown();
		logger.info(new StringBuilder().append("register is running,connected to server[")
				.append(serverAddress).append("]").toString());
	}

	@Override
	public void onStoreRebuild() {
		for (ServiceDesc service : deployedSet)
			publish(service);
		logger.info("store is rebuilded,redeploy local services.");
	}

}
