/*
 * Writes the Payload as JSON text with class names. The body is a whole message by default, or
 * length-prefixed through the protected constructor.
 */
package ctd.net.rpc.transport.codec.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.codec.PayloadEncoder;

import java.io.OutputStream;

/**
 * json编码器(一个完整消息，如http body)，带类名以便JSONDecoder还原Payload
 */
public class JSONEncoder extends PayloadEncoder {

	static {
		// JSONDecoder 需要按 @type 还原对象
		ParserConfig.getGlobalInstance().setAutoTypeSupport(true);
	}

	public JSONEncoder() {
		this(false);
	}

	protected JSONEncoder(boolean lengthFieldPrepend) {
		super(lengthFieldPrepend);
	}

	@Override
	protected void serialize(Payload payload, OutputStream os) throws Exception {
		// WriteClassName adds @type fields. The static block turns on auto-type in the global
		// ParserConfig, which affects all fastjson parsing in the JVM.
		JSON.writeJSONString(os, payload, SerializerFeature.WriteClassName);
	}
}
