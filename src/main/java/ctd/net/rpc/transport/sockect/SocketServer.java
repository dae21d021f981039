/*
 * Creates a netty server whose channels are set up by SocketServerChannelInitializer. Every
 * constructor chains to the no-argument one, so the initializer is installed before any server URL
 * is set.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.support.AbstractNettyServer;

public class SocketServer extends AbstractNettyServer {

	public SocketServer() {
		super();
		setChannelInitializer(new SocketServerChannelInitializer());
	}
	
	public SocketServer(String url) {
		this(new ServerUrl(url));
	}

	public SocketServer(ServerUrl serverUrl) {
		this();
		setServerUrl(serverUrl);
	}
	
	public SocketServer(String url, String deployHost) {
		this(new ServerUrl(url, deployHost));
	}

}
