package ctd.net.rpc;

import ctd.annotation.RpcService;

/**
 * 消息订阅接口
 *
 */
public interface Subscriber {
	/**
	 * 消息订阅回调
	 * @param message 消息内容
	 */
	@RpcService
	public void onSubscribeMessage(String message);
	
}
