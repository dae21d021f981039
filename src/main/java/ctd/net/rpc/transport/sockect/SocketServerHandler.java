/*
 * Inherits all server-side handling from AbstractNettyServerHandler and adds nothing.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.support.AbstractNettyServerHandler;

public class SocketServerHandler extends AbstractNettyServerHandler {

}
