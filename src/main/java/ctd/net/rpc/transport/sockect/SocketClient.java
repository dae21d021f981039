/*
 * Netty client over plain TCP, whose pipeline holds just the url codec's encoder, decoder and
 * client handler.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.support.AbstractNettyClient;

public class SocketClient extends AbstractNettyClient {

	public SocketClient(ServerUrl serverUrl) {
		setServerUrl(serverUrl);
		setChannelInitializer(new SocketClientChannelInitializer());
	}
}
