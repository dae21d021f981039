package ctd.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class NetUtils {
	private static final String ANYHOST = "0.0.0.0";

	public static String getLocalHost() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * A url bound to 0.0.0.0 gets this machine's address, which other nodes can reach.
	 */
	public static String resolveDeployAddress(String url) {
		return StringUtils.replaceOnce(url, "://" + ANYHOST, "://" + getLocalHost());
	}
}
