/*
 * JSON encoder with the 4-byte length prefix switched on.
 */
package ctd.net.rpc.transport.codec.json;

/**
 * json编码器，消息前加4字节长度(tcp流)
 */
public class LengthFieldBasedJSONEncoder extends JSONEncoder {

	public LengthFieldBasedJSONEncoder() {
		super(true);
	}
}
