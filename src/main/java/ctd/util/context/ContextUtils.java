/*
 * Each thread lazily gets its own HashMap on its first get or put, so values set on one thread are
 * invisible to others.
 */
package ctd.util.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept per thread, e.g. the orgId that FixOrRandomBalance reads.
 */
public class ContextUtils {
	private static final ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public static Object get(String key) {
		return context.get().get(key);
	}

	public static void put(String key, Object value) {
		context.get().put(key, value);
	}
}
