/*
 * Writes the Payload with Java serialization and never adds a length prefix.
 */
package ctd.net.rpc.transport.codec.object;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.codec.PayloadEncoder;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * java序列化编码器(一个完整消息，如http body)
 */
public class JavaObjectEncoder extends PayloadEncoder {

	public JavaObjectEncoder() {
		super(false);
	}

	@Override
	protected void serialize(Payload payload, OutputStream os) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(payload);
		// Flush pushes ObjectOutputStream's buffered block data into os before it is closed and
		// measured.
		oos.flush();
	}
}
