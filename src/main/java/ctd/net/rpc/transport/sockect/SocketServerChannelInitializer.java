/*
 * Plain TCP server pipeline: only the base encoder, decoder and handler, each connection getting a
 * new SocketServerHandler running calls on the initializer's executor.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.support.AbstractNettyServerChannelInitializer;

import io.netty.channel.ChannelHandler;

public class SocketServerChannelInitializer extends AbstractNettyServerChannelInitializer {

	@Override
	public ChannelHandler getHandler() {
		SocketServerHandler handler = new SocketServerHandler();
		handler.setExecService(getExecService());
		return handler;
	}
}
