/*
 * Plain TCP client pipeline: only the base encoder, decoder and handler, each connection getting a
 * new SocketClientHandler wired to the callback listener.
 */
package ctd.net.rpc.transport.sockect;

import ctd.net.rpc.transport.support.AbstractNettyClientChannelInitializer;

import io.netty.channel.ChannelHandler;

public class SocketClientChannelInitializer extends AbstractNettyClientChannelInitializer {

	@Override
	public ChannelHandler getHandler() {
		SocketClientHandler handler = new SocketClientHandler();
		handler.setCallbackListener(callbackListener);
		return handler;
	}
}
