/*
 * Thin fastjson wrappers turning objects into JSON bytes and bytes back into a given class.
 */
package ctd.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

	public static <T> T parse(byte[] bytes, Class<T> clazz) {
		return JSON.parseObject(bytes, clazz);
	}

	public static byte[] toBytes(Object o) {
		return JSON.toJSONBytes(o);
	}
}
