/*
 * Starts an embedded ZooKeeper on a free port in a daemon thread and waits until it accepts
 * connections. It then points the registry and RPC system properties at it and loads the Spring
 * context. start() returns early once context is set, so each test class can call it. It returns
 * only after a provider of the hello service is listed under its providers path, which this node
 * publishes itself.
 */
package ctd.spring;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * One ZooKeeper and one node of spring.xml for the whole test run: the node's statics allow one
 * node a JVM. The node is both the server and the client of its services.
 */
public class TestNode {
	public static int zkPort;
	public static ClassPathXmlApplicationContext context;

	public static synchronized void start() throws Exception {
		// synchronized plus this check keeps a second caller from starting another server.
		if (context != null) {
			return;
		}
		zkPort = freePort();
		// Turns off the ZooKeeper admin HTTP server so that it does not claim a port of its own.
		System.setProperty("zookeeper.admin.enableServer", "false");
		ServerConfig config = new ServerConfig();
		// The two arguments are the client port and a fresh temporary data directory, so no run
		// sees data left by an earlier one.
		config.parse(new String[] { String.valueOf(zkPort), Files.createTempDirectory("zk").toString() });
		Thread zk = new Thread(() -> {
			try {
				new ZooKeeperServerMain().runFromConfig(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "test-zookeeper");
		zk.setDaemon(true);
		zk.start();
		// runFromConfig blocks while serving, so this thread polls the port instead of joining the
		// server thread.
		waitForPort(zkPort);
		System.setProperty("registry.address", "zookeeper://127.0.0.1:" + zkPort);
		// These are set before the context loads so that the node can read them while it starts.
		System.setProperty("rpc.url", "tcp://127.0.0.1:" + freePort() + "/rpc?codec=lengthBasedHessian");
		context = new ClassPathXmlApplicationContext("spring/spring.xml");
		String providers = "/ssdev/services/hello/hello.asyncTaskRegistry/providers";
		// A child under providers means the service has registered, which refreshing the context
		// alone does not ensure.
		await(() -> AppDomainContext.getActiveStore().isPathExist(providers)
				&& !AppDomainContext.getActiveStore().getChildren(providers).isEmpty());
	}

	/**
	 * Polls until the condition holds; fails after 20 s.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		// The condition is tried at least once before the deadline is checked.
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick any free port, and the socket is closed on return so the
		// caller can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void waitForPort(int port) throws Exception {
		// 200 tries with 50 ms pauses bound the wait to about 10 s plus connect time.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("zookeeper did not start");
	}
}
