/*
 * Server address that can also carry a separate host name to advertise in place of the one in the
 * URL.
 */
package ctd.net.rpc.transport;

import ctd.net.rpc.support.AbstractUrl;
import ctd.util.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ServerUrl extends AbstractUrl {

	/**
	 * Captures the host right after the scheme; only letters, digits and dots match, so a host
	 * such as my-host yields just my.
	 */
	protected final static Pattern hostPattern = Pattern
			.compile("^[a-zA-Z]+://([a-zA-Z\\.0-9]+)");

	private String deployHost;

	public ServerUrl(String url) {
		parse(url);
	}
	
	public ServerUrl(String url,String deployHost) {
		this(url);
		this.deployHost=deployHost;
	}


	public String getDeployUrl() {
		try {
			String realone = NetUtils.resolveDeployAddress(url);
			if (StringUtils.isNotEmpty(deployHost)) {
				Matcher m = hostPattern.matcher(realone);
				if (m.find()) {
					realone = StringUtils.replaceOnce(realone, m.group(1), deployHost);
				}
			}
			return URLEncoder.encode(realone, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}


	public String getDeployHost() {
		return deployHost;
	}


	public void setDeployHost(String deployHost) {
		this.deployHost = deployHost;
	}
	
}
