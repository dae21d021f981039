/*
 * Inherits all server-side handling from AbstractNettyServerHandler and adds nothing.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.support.AbstractNettyServerHandler;

public class HttpServerHandler extends AbstractNettyServerHandler {
	
}
