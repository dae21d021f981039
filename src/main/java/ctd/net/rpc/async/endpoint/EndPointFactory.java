/*
 * Turns an endpoint string into an EndPoint. An optional scheme prefix chooses BeanEndPoint for
 * "bean" and ServiceEndPoint for anything else; the rest of the string names a bean or service and
 * a method.
 */
package ctd.net.rpc.async.endpoint;

import ctd.net.rpc.async.endpoint.support.BeanEndPoint;
import ctd.net.rpc.async.endpoint.support.ServiceEndPoint;
import ctd.net.rpc.async.exception.AsyncTaskException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EndPointFactory {

	private static final Pattern pattern = Pattern
			.compile("([a-zA-Z]+)://([a-zA-Z\\.\\-\\_0-9:]+)");

	public static EndPoint getEndPoint(String url) {
		if (StringUtils.isEmpty(url)) {
			throw new AsyncTaskException("can not build endpoint with empty parameter.");
		}
		String type = EndPointTypes.RPC_ENDPOINT;
		String actual = url;
		Matcher m = pattern.matcher(url);
		if (m.find()) {
			type = m.group(1).toLowerCase();
			actual = m.group(2);
		}
		switch (type) {
		case EndPointTypes.BEAN_ENDPOINT:
			return new BeanEndPoint(actual);
		case EndPointTypes.RPC_ENDPOINT:
			return new ServiceEndPoint(actual);
		default:
			// Any other scheme is treated as rpc, using everything after the first "://".
			actual = StringUtils.substringAfter(url, "://");
			return new ServiceEndPoint(actual);
		}
	}

}
