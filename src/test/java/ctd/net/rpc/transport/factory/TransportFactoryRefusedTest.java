/*
 * Checks that invoking a client whose url points at a free local port fails with a
 * TransportException within 10 seconds, reusing the echo invocation built by TransportFactoryTest.
 */
package ctd.net.rpc.transport.factory;

import ctd.net.rpc.transport.exception.TransportException;
import ctd.spring.TestNode;

import org.junit.Test;

public class TransportFactoryRefusedTest {

	/** Nothing listens on the port: a TransportException, not a hang. */
	@Test(timeout = 10000, expected = TransportException.class)
	public void refused() throws Exception {
		String url = "tcp://127.0.0.1:" + TestNode.freePort() + "/rpc?codec=lengthBasedHessian";
		TransportFactory.createClient(url).invoke(TransportFactoryTest.call("echo(java.lang.Object)", "x"));
	}
}
