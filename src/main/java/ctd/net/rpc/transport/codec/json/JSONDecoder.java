/*
 * Turns one inbound buffer into a Payload. The first byte names the compression scheme. The rest
 * of the buffer is either copied as is or inflated through a stream from CompressionUtils, and the
 * result is parsed with fastjson. The payload then records the compression byte and the body size.
 * JSON parse errors are rethrown as TransportException with code 505.
 */
package ctd.net.rpc.transport.codec.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.compression.CompressionUtils;
import ctd.net.rpc.transport.exception.TransportException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class JSONDecoder extends MessageToMessageDecoder<ByteBuf> {

	private final int BUF_SIZE = 1024;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg,
			List<Object> out) throws Exception {
		byte compression = msg.readByte();
		// This is measured before any inflation, so the content length set on the payload is the
		// size on the wire. For example, a 300-byte compressed body that inflates to 2000 bytes
		// still reports 300.
		int readable = msg.readableBytes();
		byte[] bytes = null;
		// compression 0 means the body is not compressed
		if (compression == CompressionUtils.NONE) {
			bytes = new byte[readable];
			msg.readBytes(bytes);
		} else {
			ByteBufInputStream bin = new ByteBufInputStream(msg);
			InputStream ins = CompressionUtils.buildInputStream(bin, compression);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[BUF_SIZE];
				int count = 0;
				// The loop copies the inflated stream in BUF_SIZE chunks until read returns -1.
				while ((count = ins.read(buf, 0, BUF_SIZE)) != -1) {
					os.write(buf, 0, count);
				}
				bytes = os.toByteArray();
			} finally {
				ins.close();
				os.close();
			}
		}

		try {
			// Only JSONException is converted below. If the parsed value is not a Payload, the
			// cast throws ClassCastException, which propagates unchanged.
			Payload payload = (Payload) JSON.parse(bytes);
			payload.setCompression(compression);
			payload.setContentLength(readable);

			out.add(payload);
		} catch (JSONException e) {
			throw new TransportException(505, e);
		}
	}
}
