/*
 * Tests how a service's provider list reacts when a call to one provider cannot connect. The test
 * deploys a service whose balance is fixOrRandom and registers two provider nodes on one free
 * port, one with orgId a and one with orgId b. It picks between them by setting orgId in
 * ContextUtils. A failed provider whose node still exists has its failed flag cleared later, while
 * one whose node is gone is removed from the list.
 */
package ctd.net.rpc.registry;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.transport.exception.TransportException;
import ctd.net.rpc.util.ServiceAdapter;
import ctd.net.store.ActiveStore;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;
import ctd.util.context.ContextUtils;

public class ConnectFailedProviderTest {
	private static final String ID = "hello.deadProviderCheck";

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	/**
	 * Finds the provider with the given orgId in the service's current list, or returns null; the
	 * list changes while the test waits.
	 */
	private static ProviderUrl provider(ServiceDesc s, String orgId) {
		return s.getProviderUrls().stream().filter(u -> orgId.equals(u.getParam("orgId"))).findFirst().orElse(null);
	}

	/** balance param picks the provider; a failed one is cleared while its node exists, dropped once gone */
	@Test
	public void failedProviderIsClearedOrDropped() throws Exception {
		ServiceRegistry registry = AppDomainContext.getRegistry();
		ActiveStore store = registry.getStore();
		String path = registry.deployService(ID, "{\"id\":\"" + ID
				+ "\",\"methods\":[{\"name\":\"echo\",\"parameters\":[\"java.lang.Object\"]}],\"parameters\":{\"balance\":\"fixOrRandom\"}}", false);
		// Both providers use the same unused port, so every call to either one fails to connect.
		int port = TestNode.freePort();
		ProviderUrl a = new ProviderUrl("tcp://127.0.0.1:" + port + "/rpc?codec=lengthBasedHessian&orgId=a");
		ProviderUrl b = new ProviderUrl("tcp://127.0.0.1:" + port + "/rpc?codec=lengthBasedHessian&orgId=b");
		try {
			// Temporary provider nodes named by each url's deploy form; the registry adds them to
			// s asynchronously, hence the await.
			store.createTempPath(path + "/providers/" + a.getDeployUrl(), null);
			store.createTempPath(path + "/providers/" + b.getDeployUrl(), null);
			ServiceDesc s = registry.find(ID);
			TestNode.await(() -> s.getProviderUrls().size() == 2);
			ContextUtils.put("orgId", "a");
			assertThrows(TransportException.class, () -> ServiceAdapter.invoke(ID, "echo", "hi"));
			assertTrue(provider(s, "a").isLastConnectFailed());
			assertFalse(provider(s, "b").isLastConnectFailed());
			// While a's node still exists, its failed flag is reset after a while and a stays
			// listed.
			TestNode.await(() -> !provider(s, "a").isLastConnectFailed());
			assertEquals(2, s.getProviderUrls().size());

			store.delete(path + "/providers/" + b.getDeployUrl());
			TestNode.await(() -> provider(s, "b") == null);
			// missed copies b's url but has no node any more; it is added directly to the list.
			ProviderUrl missed = new ProviderUrl(b.getUrl());
			missed.setBeanName(ID);
			s.getProviderUrls().add(missed);
			ContextUtils.put("orgId", "b");
			assertThrows(TransportException.class, () -> ServiceAdapter.invoke(ID, "echo", "hi"));
			assertTrue(missed.isLastConnectFailed());
			// After its failed call, missed is removed because no node backs it, while a remains.
			TestNode.await(() -> provider(s, "b") == null);
			assertNotNull(provider(s, "a"));
		} finally {
			// Always clears orgId and undeploys the service, even if an assertion fails.
			ContextUtils.put("orgId", null);
			registry.undeployService(ID);
		}
	}
}
