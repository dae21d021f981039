/*
 * Tests the ZooKeeper-backed service registry against the test node's server. It covers finding,
 * deploying, overwriting and undeploying service descriptions, lookups after a failure, and a
 * registry whose store can't open. It also covers recovery after session expiry, per-service ACL
 * items, and the deploy whitelist under /ssdev/serverNodes. Descriptions live at
 * /ssdev/services/<domain>/<id>, where the domain is the part of the id before the dot. The
 * registry's serviceStore map follows those nodes asynchronously, so tests wait on it instead of
 * asserting at once.
 */
package ctd.net.rpc.registry;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.auth.NodeAuthProvideHolder;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.net.store.ActiveStore;
import ctd.net.store.ZooKeeperActiveStore;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;
import ctd.util.acl.ACListType;

public class ZookeeperServiceRegistryTest {
	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	/** A missing service is watched; deploy, compatibility, overwrite and undeploy follow without restart. */
	@Test
	public void deployFindUndeploy() throws Exception {
		ServiceRegistry r = AppDomainContext.getRegistry();
		ActiveStore st = r.getStore();
		String id = "hello.laterBean", path = "/ssdev/services/hello/" + id;
		// A missing service gives an RpcException with code 404.
		assertEquals(404, assertThrows(RpcException.class, () -> r.find(id)).getCode());
		// A valid desc for the new id is made by renaming echoBean's own desc.
		String desc = r.find("hello.echoBean").getDesc().replace("hello.echoBean", id);
		r.deployService(id, desc, false);
		TestNode.await(() -> r.serviceStore.containsKey(id));
		assertEquals(desc, r.find(id).getDesc());
		// Renaming the add method gives a desc that is not compatible with the deployed one.
		String other = desc.replace("\"name\":\"add\"", "\"name\":\"sum\"");
		assertNotEquals(desc, other);
		// Without overwrite, an incompatible desc throws, while an identical one is accepted;
		// overwrite true replaces the stored data.
		assertTrue(assertThrows(IllegalStateException.class, () -> r.deployService(id, other, false))
				.getMessage().contains("not compatible"));
		r.deployService(id, desc, false);
		r.deployService(id, other, true);
		// The node's data is the desc text in UTF-8.
		assertEquals(other, new String(st.getData(path), "UTF-8"));
		r.undeployService(id);
		assertFalse(st.isPathExist(path));
		// undeploy deletes the node at once, but serviceStore drops the id only when the change is
		// seen, so this waits for it.
		TestNode.await(() -> !r.serviceStore.containsKey(id));
		assertEquals(404, assertThrows(RpcException.class, () -> r.find(id)).getCode());
	}

	/** A lookup that fails on an id without a domain leaves later lookups from other threads free. */
	@Test
	public void failedLookupReleasesTheLock() throws Exception {
		ServiceRegistry r = AppDomainContext.getRegistry();
		// An id with no dot has no domain, and find throws.
		assertThrows(RuntimeException.class, () -> r.find("echoBean"));
		// Runs on another thread with a 10 s limit, so a lock left held by the failed lookup shows
		// up as a timeout rather than a hang.
		FutureTask<ServiceDesc> other = new FutureTask<>(() -> r.find("hello.echoBean"));
		new Thread(other).start();
		assertEquals("hello.echoBean", other.get(10, TimeUnit.SECONDS).getId());
	}

	/** A store that can't be opened (a mistyped port) ends the registry thread and frees getStore. */
	@Test
	public void failedStartFreesWaiters() throws Exception {
		// The registry runs on its own thread; getStore, called from a second thread, is expected
		// to return null within 10 s once the store fails to open.
		ZookeeperServiceRegistry r = new ZookeeperServiceRegistry("zookeeper://127.0.0.1:2l81");
		new Thread(r).start();
		FutureTask<ActiveStore> store = new FutureTask<>(r::getStore);
		new Thread(store).start();
		assertNull(store.get(10, TimeUnit.SECONDS));
	}

	/** After session expiry the store opens a new session and the node's provider nodes come back. */
	@Test
	public void redeploysAfterSessionExpiry() throws Exception {
		ActiveStore st = AppDomainContext.getActiveStore();
		// Reads the store's private ZooKeeper client by reflection to get its session id and
		// password.
		Field f = ZooKeeperActiveStore.class.getDeclaredField("zk");
		f.setAccessible(true);
		ZooKeeper old = (ZooKeeper) f.get(st);
		CountDownLatch up = new CountDownLatch(1);
		// A second client joins the same session using that id and password; closing it ends the
		// session on the server, which expires the store's session.
		ZooKeeper twin = new ZooKeeper("127.0.0.1:" + TestNode.zkPort, 30000, e -> {
			if (e.getState() == KeeperState.SyncConnected)
				up.countDown();
		}, old.getSessionId(), old.getSessionPasswd());
		assertTrue(up.await(10, TimeUnit.SECONDS));
		twin.close();
		String provider = "/ssdev/services/hello/hello.echoBean/providers/"
				+ URLEncoder.encode(AppDomainContext.getRpcServerWorkUrl(), "UTF-8");
		// Passes once the store holds a new client whose session owns echoBean's ephemeral
		// provider node; exceptions while the client is being replaced count as not yet.
		TestNode.await(() -> {
			ZooKeeper zk = (ZooKeeper) f.get(st);
			try {
				Stat s = zk.exists(provider, false);
				return zk != old && s != null && s.getEphemeralOwner() == zk.getSessionId();
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** ACL items are children of the service's ACL node; the deploying ServiceBean's white list follows them. */
	@Test
	public void aclFollowsRegistry() throws Exception {
		ServiceRegistry r = AppDomainContext.getRegistry();
		ServiceDesc bean = (ServiceDesc) AppDomainContext.getBean("&hello.echoBean");
		// Adding an item makes it the service's only listed ACL entry, and the bean's white list
		// picks it up asynchronously.
		r.addServiceACLItem("hello.echoBean", "10.0.0.9");
		assertEquals(Collections.singletonList("10.0.0.9"), r.getServiceACL("hello.echoBean"));
		TestNode.await(() -> bean.getACL(ACListType.whiteList).contains("10.0.0.9"));
		r.removeServiceACLItem("hello.echoBean", "10.0.0.9");
		assertTrue(r.getServiceACL("hello.echoBean").isEmpty());
		TestNode.await(() -> bean.getACL(ACListType.whiteList).isEmpty());
		// An unknown service gives null rather than an empty list.
		assertNull(r.getServiceACL("hello.noSuchBean"));
	}

	/** /ssdev/serverNodes lists the hosts allowed to deploy; without it every host is. */
	@Test
	public void nodeAuth() throws Exception {
		ActiveStore st = AppDomainContext.getActiveStore();
		// With no /ssdev/serverNodes node, any host passes.
		assertTrue(NodeAuthProvideHolder.auth("127.0.0.1"));
		// The node data is JSON mapping each host to a flag: 0 denies the host, 1 allows it, and a
		// host missing from the map is denied.
		st.createPath("/ssdev/serverNodes", "{\"127.0.0.1\":0}".getBytes());
		try {
			assertFalse(NodeAuthProvideHolder.auth("127.0.0.1"));
			st.setData("/ssdev/serverNodes", "{\"127.0.0.1\":1}".getBytes());
			assertTrue(NodeAuthProvideHolder.auth("127.0.0.1"));
			assertFalse(NodeAuthProvideHolder.auth("127.0.0.2"));
		} finally {
			// Deleted in finally so later tests see every host allowed again.
			st.delete("/ssdev/serverNodes");
		}
	}
}
