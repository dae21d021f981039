/*
 * Netty server answering calls carried in HTTP POST bodies, through the HTTP server channel
 * initializer.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.support.AbstractNettyServer;

public class HttpServer extends AbstractNettyServer {

	public HttpServer(ServerUrl serverUrl) {
		setChannelInitializer(new HttpServerChannelInitializer());
		setServerUrl(serverUrl);
	}
}
