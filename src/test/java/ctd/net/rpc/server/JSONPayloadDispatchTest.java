/*
 * Tests that the server answers an invocation whose payload type is JSON with JSON bytes, while
 * native payloads still return plain values. A JSON call sends its arguments as a UTF-8 JSON
 * array. It gets back a response object with code, body and, on failure, msg, carried as the
 * Result value rather than as an exception.
 */
package ctd.net.rpc.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Payload;
import ctd.net.rpc.Result;
import ctd.net.rpc.transport.factory.TransportFactory;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;

public class JSONPayloadDispatchTest {

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	@Test
	public void jsonCallIsAnsweredWithAResponseBean() throws Exception {
		// add with 1 and 2 gives code 200 and body 3 over JSON, and the native call returns 3
		// directly.
		JSONObject res = json("add(int,int)", "[1,2]");
		assertEquals(200, res.getIntValue("code"));
		assertEquals(3, res.getIntValue("body"));
		assertEquals(3, call("add(int,int)", Payload.PAYLOAD_TYPE_NATIVE, 1, 2).getValue());
	}

	@Test
	public void jsonErrorsComeBackAsCodeAndMsg() throws Exception {
		// A wrong argument count and an unknown method both come back with a non-200 code and the
		// method descriptor in msg.
		JSONObject res = json("add(int,int)", "[1]");
		assertNotEquals(200, res.getIntValue("code"));
		assertTrue(res.toJSONString(), res.getString("msg").contains("add(int,int)"));
		res = json("nothing(int)", "[1]");
		assertNotEquals(200, res.getIntValue("code"));
		assertTrue(res.toJSONString(), res.getString("msg").contains("nothing(int)"));
	}

	private static JSONObject json(String method, String args) throws Exception {
		// The whole JSON array is passed as the single parameter, as bytes.
		Result r = call(method, Payload.PAYLOAD_TYPE_JSON, args.getBytes(UTF_8));
		// Errors must travel inside the JSON body, so the Result itself carries no exception.
		assertNull(r.getException());
		return JSON.parseObject(new String((byte[]) r.getValue(), UTF_8));
	}

	private static Result call(String method, byte payloadType, Object... params) throws Exception {
		Invocation i = new Invocation();
		i.setBeanName("hello.echoBean");
		i.setMethodDesc(method);
		i.setPayloadType(payloadType);
		i.setParameters(params);
		// Sends the call straight to this node's rpc server url through a fresh transport client,
		// without looking the service up in the registry.
		return TransportFactory.createClient(AppDomainContext.getRpcServerWorkUrl()).invoke(i);
	}
}
