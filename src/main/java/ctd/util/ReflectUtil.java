package ctd.util;

import org.springframework.util.ClassUtils;

public class ReflectUtil {

	/**
	 * Java source style name, e.g. "int", "java.lang.String[]".
	 */
	public static String getName(Class<?> clazz) {
		return clazz.getTypeName();
	}

	/**
	 * null fits any non-primitive type; a boxed value fits its primitive type.
	 */
	public static boolean isCompatible(Class<?> type, Object value) {
		if (value == null) {
			return !type.isPrimitive();
		}
		return ClassUtils.isAssignableValue(type, value);
	}
}
