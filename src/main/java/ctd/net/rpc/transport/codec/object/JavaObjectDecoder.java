package ctd.net.rpc.transport.codec.object;

import ctd.net.rpc.transport.codec.PayloadDecoder;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * java序列化解码器(一个完整消息，如http body)
 */
public class JavaObjectDecoder extends PayloadDecoder {

	@Override
	protected Object deserialize(InputStream in) throws Exception {
		return new ObjectInputStream(in).readObject();
	}
}
