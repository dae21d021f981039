/*
 * Parses a url string with java.net.URI into protocol, host, port, path and query parameters. It
 * keeps the original text, which alone decides equality and hashing between urls of the same
 * class.
 */
package ctd.net.rpc.support;

import ctd.net.rpc.Url;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.SimpleTypeConverter;

/**
 * Url of the form protocol://host:port/path?k=v&k2=v2
 */
public abstract class AbstractUrl implements Url, Serializable {

	private static final long serialVersionUID = 1L;

	protected String url;

	private String protocol;

	private String host;

	private int port;

	private String path;

	private final Map<String, String> params = new HashMap<String, String>();

	@Override
	public void parse(String url) {
		this.url = url;
		URI uri = URI.create(url);
		this.protocol = uri.getScheme();
		this.host = uri.getHost();
		// -1 when the url gives no port.
		this.port = uri.getPort();
		// Raw path with escapes not decoded; an absent or empty path becomes /.
		this.path = StringUtils.defaultIfEmpty(uri.getRawPath(), "/");
		// Cleared so a second parse keeps no keys from the first url.
		params.clear();
		String query = uri.getRawQuery();
		if (query != null) {
			for (String kv : StringUtils.split(query, '&')) {
				// E.g. a=1&b=&c gives a:1, b: empty, c: empty. A repeated key keeps its last
				// value, and split skips empty pieces such as those from &&.
				params.put(StringUtils.substringBefore(kv, "="), StringUtils.substringAfter(kv, "="));
			}
		}
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Never null: "" when the url names no codec.
	 */
	@Override
	public String getCodec() {
		return StringUtils.defaultString(getParam("codec"));
	}

	@Override
	public String getParam(String key) {
		return params.get(key);
	}

	@Override
	public <T> T getParam(String key, Class<T> targetClass) {
		return new SimpleTypeConverter().convertIfNecessary(getParam(key), targetClass);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Raw text comparison: ?a=1&b=2 and ?b=2&a=1 are different urls.
		return url.equals(((AbstractUrl) o).url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}
