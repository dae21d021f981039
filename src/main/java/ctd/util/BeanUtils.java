package ctd.util;

public class BeanUtils {

	/**
	 * Copies the properties that both beans have under the same name.
	 */
	public static void copy(Object src, Object dest) {
		org.springframework.beans.BeanUtils.copyProperties(src, dest);
	}
}
