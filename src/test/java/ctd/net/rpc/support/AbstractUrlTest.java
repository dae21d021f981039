/*
 * Checks how server and provider urls split into protocol, host, port, path, codec and query
 * parameters, and how a host is read from a url with or without a bean@ prefix.
 */
package ctd.net.rpc.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.transport.ServerUrl;

public class AbstractUrlTest {

	@Test
	public void partsAndParametersOfTheUrl() {
		AbstractUrl u = new ServerUrl("tcp://10.0.0.7:9000/rpc?codec=lengthBasedHessian&zone=z1&threads=8");
		assertEquals("tcp", u.getProtocol());
		assertEquals("10.0.0.7", u.getHost());
		assertEquals(9000, u.getPort());
		assertEquals("/rpc", u.getPath());
		// codec comes from the query parameter of that name; typed getParam converts the value and
		// gives null for a missing one.
		assertEquals("lengthBasedHessian", u.getCodec());
		assertEquals("z1", u.getParam("zone"));
		assertEquals(Integer.valueOf(8), u.getParam("threads", Integer.class));
		assertNull(u.getParam("none", Integer.class));
		ProviderUrl p = new ProviderUrl("http://host-a:8080/x/y");
		// A url with no codec parameter gives an empty codec, not null.
		assertEquals("", p.getCodec());
		assertEquals("host-a", p.getHost());
		assertEquals("/x/y", p.getPath());
		// parseHostFromUrl accepts a bean@ prefix before the url.
		assertEquals("h", ProviderUrl.parseHostFromUrl("bean@tcp://h:1/x"));
		assertEquals("h", ProviderUrl.parseHostFromUrl("tcp://h:1/x"));
	}
}
