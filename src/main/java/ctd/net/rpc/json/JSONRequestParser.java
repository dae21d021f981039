/*
 * Turns a UTF-8 JSON array body into the argument array for a method, with each element converted
 * by fastjson to its parameter's class.
 */
package ctd.net.rpc.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctd.net.rpc.desc.support.MethodDesc;
import ctd.net.rpc.exception.RpcException;

import java.nio.charset.StandardCharsets;

public class JSONRequestParser {

	/**
	 * The bytes are a JSON array of the arguments; each becomes its parameter's type.
	 */
	public static Object[] parseParameters(MethodDesc methodDesc, byte[] bytes) {
		JSONArray array = JSON.parseArray(new String(bytes, StandardCharsets.UTF_8));
		int count = methodDesc.parameterCount();
		// E.g. [1] for add(int,int) fails with code 400, as does text that parses to no array.
		if (array == null || array.size() != count) {
			throw new RpcException(400, "method[" + methodDesc.desc() + "] needs " + count + " parameters.");
		}
		Object[] parameters = new Object[count];
		for (int i = 0; i < count; i++) {
			parameters[i] = array.getObject(i, methodDesc.getParameters().get(i).typeClass());
		}
		return parameters;
	}
}
