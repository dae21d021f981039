/*
 * Writes the Payload as one Hessian 2 object. It uses no length prefix by default and adds one
 * through the protected constructor.
 */
package ctd.net.rpc.transport.codec.hessian;

import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.codec.PayloadEncoder;

import java.io.OutputStream;

/**
 * hessian2编码器(一个完整消息，如http body)
 */
public class HessianEncoder extends PayloadEncoder {

	static final SerializerFactory SERIALIZER_FACTORY = new SerializerFactory();

	public HessianEncoder() {
		this(false);
	}

	protected HessianEncoder(boolean lengthFieldPrepend) {
		super(lengthFieldPrepend);
	}

	@Override
	protected void serialize(Payload payload, OutputStream os) throws Exception {
		Hessian2Output out = new Hessian2Output(os);
		out.setSerializerFactory(SERIALIZER_FACTORY);
		out.writeObject(payload);
		// Flush moves Hessian's buffered bytes into os before PayloadEncoder closes and measures
		// it.
		out.flush();
	}
}
