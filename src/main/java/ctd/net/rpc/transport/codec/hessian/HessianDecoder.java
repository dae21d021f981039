/*
 * Reads one Hessian 2 object from the message body with the serializer factory shared with
 * HessianEncoder, closing the Hessian reader afterwards.
 */
package ctd.net.rpc.transport.codec.hessian;

import com.caucho.hessian.io.Hessian2Input;

import ctd.net.rpc.transport.codec.PayloadDecoder;

import java.io.InputStream;

/**
 * hessian2解码器(一个完整消息，如http body)
 */
public class HessianDecoder extends PayloadDecoder {

	@Override
	protected Object deserialize(InputStream in) throws Exception {
		Hessian2Input hin = new Hessian2Input(in);
		hin.setSerializerFactory(HessianEncoder.SERIALIZER_FACTORY);
		try {
			return hin.readObject();
		} finally {
			hin.close();
		}
	}
}
