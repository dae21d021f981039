/*
 * Builds transport clients and servers from URLs and picks the HTTP or socket implementation by
 * the URL's protocol. Clients live in a static Guava LoadingCache keyed by the exact URL string.
 * On a miss, newClient builds and connects a client. A client not accessed for two hours is
 * evicted, and the removal listener disconnects it. Servers are built fresh on every call and
 * never cached. cleanupClients disconnects the cached clients and clears the shared netty client
 * state.
 */
package ctd.net.rpc.transport.factory;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import ctd.net.rpc.transport.Client;
import ctd.net.rpc.transport.Server;
import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.exception.TransportException;
import ctd.net.rpc.transport.http.HttpClient;
import ctd.net.rpc.transport.http.HttpServer;
import ctd.net.rpc.transport.sockect.SocketClient;
import ctd.net.rpc.transport.sockect.SocketServer;
import ctd.net.rpc.transport.support.AbstractNettyClient;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class TransportFactory {

	/**
	 * 客户端连接缓存过期空闲时间(小时)
	 */
	private static final long EXPIRE_HOURS = 2;

	/**
	 * 客户端连接池
	 */
	private static final LoadingCache<String, Client> clients = CacheBuilder.newBuilder().expireAfterAccess(EXPIRE_HOURS, TimeUnit.HOURS)
			.removalListener(new RemovalListener<String, Client>() {
				public void onRemoval(RemovalNotification<String, Client> notification) {
					// Guava calls this for every removal, including expiry, so an evicted client
					// always has its connection closed.
					notification.getValue().disconnect();
				}
			}).build(new CacheLoader<String, Client>() {
				@Override
				public Client load(String url) throws TransportException {
					// Guava runs this once per missing URL and makes concurrent gets for the same
					// URL wait, so only one client is loaded for each key.
					return newClient(url);
				}
			});

	private static Client newClient(String url) throws TransportException {
		Client client = null;
		ServerUrl serverUrl = new ServerUrl(url);
		switch (serverUrl.getProtocol()) {
		case Protocols.HTTP:
			client = new HttpClient(serverUrl);
			break;
		case Protocols.SOCKET:
			client = new SocketClient(serverUrl);
			break;
		default:
			// This is unchecked, so through the cache it arrives wrapped in
			// UncheckedExecutionException and does not reach the ExecutionException branch in
			// createClient.
			throw new IllegalStateException("Unsupported client from url[" + url + "]");
		}
		// If connect throws, the load fails and nothing is cached for that URL, so the next
		// createClient call tries again.
		client.connect();
		return client;
	}

	/**
	 * 关闭客户端连接池
	 */
	public static void cleanupClients() {
		// The clients are disconnected but stay in the cache. cleanUp only does Guava's pending
		// maintenance, such as dropping entries that have already expired.
		for (Client c : clients.asMap().values()) {
			c.disconnect();
		}
		clients.cleanUp();
		AbstractNettyClient.clean();
	}

	/**
	 * 根据url初始化客户端连接，如果已有缓存连接，则直接返回
	 * 
	 * @param url
	 *            rpc服务发布地址，标准格式为
	 *            protocol://bindHosts/[contextPath:]serviceName ，例如
	 *            http://localhost:9080/helloworld，localhost关联网卡的内置地址，拥有较好的性能和安全性。
	 *            http://
	 *            127.0.0.1:9080/helloworld，拥有更佳的网络性能，不过只局限于同一网络内的机器可见。
	 *            http://0.0.0
	 *            .0:9080/helloworld，拥有最好的通用性，但对于上游机器需要端口映射
	 *            。而http://
	 *            hello.world.com:9080/helloworld由于dns可能存在传播延迟，因此并不适用。
	 * @return 客户端连接
	 * @throws TransportException
	 */
	public static Client createClient(String url) throws TransportException {
		try {
			return clients.get(url);
		} catch (ExecutionException e) {
			// Checked loader failures come wrapped in ExecutionException. The cause is unwrapped
			// and rethrown as the TransportException that newClient raised.
			throw (TransportException) e.getCause();
		}
	}

	/**
	 * 根据url初始化服务器连接
	 * 
	 * @param url
	 *            rpc服务发布地址，标准格式为
	 *            protocol://bindHosts:port/serviceUrl/[contextPath
	 *            :]serviceName ，例如 http://127.0.0.1:9080/helloworld，其中
	 *            127.0.0.1为bindHosts，绑定服务的访问地址，一般为业务服务的内部ip地址，这里为127.0.0.1。9080为服务的端口。
	 *            hello.world.com:9080/
	 *            helloworld由于dns可能存在传播延迟，因此并不适用。http://
	 *            0.0.0.0:9080/helloworld也是一种配置。
	 * @return 返回发布的服务监听器
	 */
	public static Server createServer(String url) {
		// Each call returns a new server instance, and nothing is cached.
		ServerUrl serverUrl = new ServerUrl(url);
		switch (serverUrl.getProtocol()) {
		case Protocols.HTTP:
			return new HttpServer(serverUrl);
		case Protocols.SOCKET:
			return new SocketServer(serverUrl);
		default:
			throw new IllegalStateException("Unsupported server from url[" + url + "]");
		}
	}
}
