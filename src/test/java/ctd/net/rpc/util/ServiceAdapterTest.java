/*
 * Tests ServiceAdapter calls, by service name and method, to the services the test node's
 * spring.xml defines, and what a failed call throws. Remote failures surface as exceptions naming
 * the service and method. A missing service or host gives an RpcException code. An exception
 * raised by the service itself comes back with its own class and message.
 */
package ctd.net.rpc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.exception.RpcException;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;

public class ServiceAdapterTest {

	/** An argument whose printing fails on the server. */
	public static class Unprintable implements Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			throw new IllegalStateException("unprintable");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	@Test
	public void callsTheServicesOfSpringXml() throws Exception {
		assertEquals("hello", ServiceAdapter.invoke("hello.echoBean", "echo", "hello"));
		assertEquals(3, ServiceAdapter.invoke("hello.echoBean", "add", 1, 2));
		assertEquals("hello", ServiceAdapter.invoke("hello.helloBean", "sayHello"));
		// invokeSpecialHostService sends the call to the given host, here this node's own rpc
		// host.
		assertEquals(7, ServiceAdapter.invokeSpecialHostService(AppDomainContext.getRpcServerHost(),
				"hello.echoBean", "add", 3, 4));
	}

	@Test
	public void failsWithTheCauseNamed() throws Exception {
		// An unknown service gives code 404.
		assertEquals(404, ((RpcException) failure("hello.nothing", "x")).getCode());
		assertNames(failure("hello.echoBean", "nothing"), "hello.echoBean", "nothing");
		// Strings passed for add's int parameters fail with a message naming the service and
		// method.
		assertNames(failure("hello.echoBean", "add", "a", "b"), "hello.echoBean", "add");
		try {
			ServiceAdapter.invokeSpecialHostService("no.such.host", "hello.echoBean", "add", 1, 2);
			fail();
		} catch (RpcException e) {
			// An unknown host gives code 503.
			assertEquals(503, e.getCode());
		}
		Exception e = failure("hello.echoBean", "sendWithParam", new Unprintable());
		assertEquals(IllegalStateException.class, e.getClass());
		assertEquals("unprintable", e.getMessage());
	}

	private static void assertNames(Exception e, String service, String method) {
		assertTrue(e.getMessage(), e.getMessage().contains(service) && e.getMessage().contains(method));
	}

	/**
	 * Returns the exception a call throws, and fails the test if the call returns normally.
	 */
	private static Exception failure(String bean, String method, Object... params) {
		try {
			ServiceAdapter.invoke(bean, method, params);
		} catch (Exception e) {
			return e;
		}
		throw new AssertionError(bean + "." + method + " did not fail");
	}
}
