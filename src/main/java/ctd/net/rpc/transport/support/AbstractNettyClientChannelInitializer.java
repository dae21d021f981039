/*
 * Base for client channel initializers. It holds a CallbackListener that subclasses can read, and
 * each subclass must supply its own client handler.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.transport.CallbackListener;

import io.netty.channel.ChannelHandler;

public abstract class AbstractNettyClientChannelInitializer extends AbstractNettyChannelInitializer {
	/**
	 * Stays null until setCallbackLinstener is called.
	 */
	protected CallbackListener callbackListener;
	
	/**
	 * 返回Client用到的Handler
	 */
	@Override
	abstract public ChannelHandler getHandler();
	
	public CallbackListener getCallbackLinstener() {
		return callbackListener;
	}

	public void setCallbackLinstener(CallbackListener callbackLinstener) {
		this.callbackListener = callbackLinstener;
	}
}
