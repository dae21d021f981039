/*
 * Netty client that sends each call as an HTTP POST, through the HTTP client channel initializer.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.support.AbstractNettyClient;

public class HttpClient extends AbstractNettyClient {

	public HttpClient(ServerUrl serverUrl) {
		setServerUrl(serverUrl);
		setChannelInitializer(new HttpClientChannelInitializer());
	}
}
