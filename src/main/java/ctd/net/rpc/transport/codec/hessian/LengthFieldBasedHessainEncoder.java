/*
 * Hessian encoder with the 4-byte length prefix switched on.
 */
package ctd.net.rpc.transport.codec.hessian;

/**
 * hessian2编码器，消息前加4字节长度(tcp流)
 */
public class LengthFieldBasedHessainEncoder extends HessianEncoder {

	public LengthFieldBasedHessainEncoder() {
		super(true);
	}
}
