package ctd.net.rpc.transport.factory;

/**
 * 目前支持的协议类型
 * 
 */
public class Protocols {
	/**
	 * http协议
	 */
	public static final String HTTP = "http";

	/**
	 * socket协议
	 */
	public static final String SOCKET = "tcp";
}
