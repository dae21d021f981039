/*
 * Inherits all client-side handling from AbstractNettyClientHandler and adds nothing.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.support.AbstractNettyClientHandler;

public class SocketClientHandler extends AbstractNettyClientHandler {
	
}
