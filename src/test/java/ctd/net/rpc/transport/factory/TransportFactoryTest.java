/*
 * Runs each test once per protocol and codec pair. For each pair, a server is started on a free
 * local port with that url and called through a client made from the same url. The server is shut
 * down after each test. The cases check that a value, an array and a service error survive the
 * round trip. They also check that the Java-serialization codecs refuse classes outside the JDK
 * and the framework, and that gzip compression is kept on the way back.
 */
package ctd.net.rpc.transport.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import com.google.common.collect.ImmutableList;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.exception.RpcException;
import ctd.net.rpc.transport.Client;
import ctd.net.rpc.transport.Server;
import ctd.net.rpc.transport.codec.CodecFactory;
import ctd.net.rpc.transport.compression.CompressionUtils;
import ctd.spring.TestNode;
import ctd.util.exception.CodedBase;

@RunWith(Parameterized.class)
public class TransportFactoryTest {

	/**
	 * Each run is named protocol:codec; tcp is paired with the three length-based codecs and http
	 * with the three plain ones.
	 */
	@Parameters(name = "{0}:{1}")
	public static Object[][] pairs() {
		return new Object[][] { { "tcp", "lengthBasedObject" }, { "tcp", "lengthBasedHessian" },
				{ "tcp", "lengthBasedJson" }, { "http", "object" }, { "http", "hessian" }, { "http", "json" } };
	}

	@Parameter(0)
	public String protocol;
	@Parameter(1)
	public String codec;

	private Server server;

	@BeforeClass
	public static void node() throws Exception {
		TestNode.start();
	}

	@After
	public void stop() {
		if (server != null) {
			server.shutdown();
		}
	}

	/**
	 * Builds an echoBean invocation with a timeout of 10; it is package-private so the refused
	 * test can reuse it.
	 */
	static Invocation call(String method, Object... params) {
		Invocation i = new Invocation();
		i.setBeanName("hello.echoBean");
		i.setMethodDesc(method);
		i.setParameters(params);
		i.setTimeout(10);
		return i;
	}

	private Client client() throws Exception {
		String url = protocol + "://127.0.0.1:" + TestNode.freePort() + "/rpc?codec=" + codec;
		server = TransportFactory.createServer(url);
		server.start();
		return TransportFactory.createClient(url);
	}

	/**
	 * Values, an array argument (a JSONArray over json, cast on the server) and the service's
	 * exception, with its code, go there and back through the url's codec.
	 */
	@Test
	public void roundTrip() throws Exception {
		Client client = client();
		assertEquals("hi", client.invoke(call("echo(java.lang.Object)", "hi")).getValue());
		assertEquals(5, client.invoke(call("add(int,int)", 2, 3)).getValue());
		Invocation array = call("doNothing(java.lang.String,int[],java.lang.Long)", "x", new int[] { 1, 2 }, 5L);
		array.setBeanName("hello.helloBean");
		assertNull(client.invoke(array).getException());
		// An unknown method comes back as the Result's exception rather than being thrown: an
		// RpcException coded 404 that names the method.
		Throwable e = client.invoke(call("nope()")).getException();
		assertTrue(String.valueOf(e), e instanceof RpcException);
		assertTrue(e.getMessage(), e.getMessage().contains("nope()"));
		assertEquals(404, ((CodedBase) e).getCode());
	}

	/** Java serialization reads only JDK and framework classes: a Guava list in an invocation is refused. */
	@Test
	public void objectCodecsRefuseOtherClasses() {
		// Only codecs whose names end in bject run this case; the others are skipped.
		Assume.assumeTrue(codec.endsWith("bject"));
		// An embedded channel with the codec's encoder and decoder tests it without a network: the
		// encoded bytes are fed back in, and decoding must fail on the Guava list.
		EmbeddedChannel ch = new EmbeddedChannel(CodecFactory.getEncoder(codec), CodecFactory.getDecoder(codec));
		ch.writeOutbound(call("echo(java.lang.Object)", ImmutableList.of("a")));
		ByteBuf bytes = ch.readOutbound();
		assertThrows(DecoderException.class, () -> ch.writeInbound(bytes));
	}

	/** A gzip invocation comes back gzip, its large value whole (Java serialization drops compression). */
	@Test
	public void compression() throws Exception {
		// Skipped for lengthBasedObject; http with object still runs.
		Assume.assumeFalse(codec.equals("lengthBasedObject"));
		// 102400 characters of repeating digits, which gzip shrinks well; the reply's content
		// length must be under a tenth of that, 10240.
		String big = "0123456789".repeat(10240);
		Invocation i = call("echo(java.lang.Object)", big);
		i.setCompression(CompressionUtils.GZIP);
		Result r = client().invoke(i);
		assertEquals(big, r.getValue());
		assertEquals(CompressionUtils.GZIP, r.getCompression());
		assertTrue(r.getContentLength() > 0 && r.getContentLength() < big.length() / 10);
	}
}
