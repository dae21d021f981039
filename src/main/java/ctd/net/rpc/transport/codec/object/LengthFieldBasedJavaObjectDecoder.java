/*
 * Reads serialized Java objects with Netty's ObjectDecoder. Each class name goes through a
 * weak-caching resolver, and the resolved class is then passed to JavaObjectDecoder.allowed.
 */
package ctd.net.rpc.transport.codec.object;

import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;

public class LengthFieldBasedJavaObjectDecoder extends ObjectDecoder {
	
	public LengthFieldBasedJavaObjectDecoder() {
		super(new ClassResolver() {
			private final ClassResolver resolver = ClassResolvers.weakCachingConcurrentResolver(null);

			@Override
			public Class<?> resolve(String className) throws ClassNotFoundException {
				// Resolution runs first, so an unknown name throws ClassNotFoundException before
				// allowed is reached.
				return JavaObjectDecoder.allowed(resolver.resolve(className));
			}
		});
	}

}
