/*
 * Base pipeline for client and server connections: the url's codec name picks the encoder and
 * decoder, and a fresh handler from getHandler goes last. serverUrl must be set before any channel
 * opens, since initChannel reads it.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.codec.CodecFactory;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/**
 * 按url的codec参数加入编码、解码器，再加入业务Handler
 */
public abstract class AbstractNettyChannelInitializer extends ChannelInitializer<SocketChannel> {

	protected ServerUrl serverUrl;

	/**
	 * 每个连接一个新的Handler
	 */
	public abstract ChannelHandler getHandler();

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		String codec = serverUrl.getCodec();
		ch.pipeline().addLast("encoder", CodecFactory.getEncoder(codec))
				.addLast("decoder", CodecFactory.getDecoder(codec))
				.addLast("handler", getHandler());
	}

	public void setServerUrl(ServerUrl serverUrl) {
		this.serverUrl = serverUrl;
	}
}
