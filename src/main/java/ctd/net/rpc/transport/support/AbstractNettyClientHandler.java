/*
 * Last client pipeline stage: each decoded Result goes to the callback listener, which matches it
 * to a waiting call by correlation id. A pipeline error, such as a non-200 status in the HTTP
 * adapter, is logged with the remote address and the connection closed.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.Result;
import ctd.net.rpc.transport.CallbackListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把收到的Result交给CallbackListener
 */
public abstract class AbstractNettyClientHandler extends SimpleChannelInboundHandler<Result> {

	private static final Logger logger = LoggerFactory.getLogger(AbstractNettyClientHandler.class);

	protected CallbackListener callbackListener;

	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Result result) throws Exception {
		callbackListener.onCallback(result);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.warn("rpc client channel [{}] failed, closing it.", ctx.channel().remoteAddress(), cause);
		ctx.close();
	}
}
