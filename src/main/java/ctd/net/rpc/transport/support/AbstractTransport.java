/*
 * Holds the server url for client and server transports; subclasses read the field directly.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.transport.ServerUrl;

public abstract class AbstractTransport {

	protected ServerUrl serverUrl;

	public void setServerUrl(ServerUrl serverUrl) {
		this.serverUrl = serverUrl;
	}

	public ServerUrl getServerUrl() {
		return serverUrl;
	}
}
