package ctd.net.rpc.transport.codec.object;

import ctd.net.rpc.transport.codec.PayloadDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * java序列化解码器(一个完整消息，如http body)
 */
public class JavaObjectDecoder extends PayloadDecoder {

	/**
	 * Only classes of the JDK (java.*) and of this framework (ctd.*), and arrays of them, are read
	 * from a message; any other class is refused with a SecurityException.
	 */
	static Class<?> allowed(Class<?> c) {
		Class<?> t = c;
		while (t.isArray()) {
			t = t.getComponentType();
		}
		if (t.isPrimitive() || t.getName().startsWith("java.") || t.getName().startsWith("ctd.")) {
			return c;
		}
		throw new SecurityException("class[" + c.getName() + "] is not allowed in a message.");
	}

	@Override
	protected Object deserialize(InputStream in) throws Exception {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				return allowed(super.resolveClass(desc));
			}
		}.readObject();
	}
}
