package ctd.util.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept per thread, e.g. the orgId that FixOrRandomBalance reads.
 */
public class ContextUtils {
	private static final ThreadLocal<Map<String, Object>> context = ThreadLocal.withInitial(HashMap::new);

	public static Object get(String key) {
		return context.get().get(key);
	}

	public static void put(String key, Object value) {
		context.get().put(key, value);
	}
}
