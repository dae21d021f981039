/*
 * Scheme names. EndPointFactory handles bean and rpc; any other scheme falls through to rpc.
 */
package ctd.net.rpc.async.endpoint;

/**
 * 异步任务处理类型
 *
 */
public class EndPointTypes {
	public static final String BEAN_ENDPOINT = "bean";
	public static final String RPC_ENDPOINT = "rpc";
	public static final String HTTP_ENDPOINT = "http";
}
