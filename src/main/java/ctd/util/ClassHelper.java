package ctd.util;

import org.springframework.util.ClassUtils;

public class ClassHelper {

	/**
	 * Reads back the names that ReflectUtil.getName gives, primitives and arrays such as
	 * "int[]" included.
	 */
	public static Class<?> forName(String name) throws ClassNotFoundException {
		return ClassUtils.forName(name, ClassUtils.getDefaultClassLoader());
	}
}
