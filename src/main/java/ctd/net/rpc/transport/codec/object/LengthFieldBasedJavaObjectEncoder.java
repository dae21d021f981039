/*
 * Writes serialized Java objects using Netty's ObjectEncoder with its default settings, adding
 * nothing.
 */
package ctd.net.rpc.transport.codec.object;

import io.netty.handler.codec.serialization.ObjectEncoder;

public class LengthFieldBasedJavaObjectEncoder extends ObjectEncoder {
    
	public LengthFieldBasedJavaObjectEncoder() {
        super();
    }

}
