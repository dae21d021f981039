/*
 * Decodes one whole message. The first byte picks the compression, the rest is decompressed and
 * handed to the subclass's deserialize, and the Payload is stamped with that byte and the body
 * size. Netty calls decode, while the length-field decoders call decodePayload directly on a
 * frame.
 */
package ctd.net.rpc.transport.codec;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.compression.CompressionUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.io.InputStream;
import java.util.List;

/**
 * 解码器基类: 一个完整消息 = 1字节压缩方式 + 按压缩方式压缩的消息体
 */
public abstract class PayloadDecoder extends MessageToMessageDecoder<ByteBuf> {

	/**
	 * 单个消息最大长度
	 */
	public static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
		out.add(decodePayload(msg));
	}

	public Payload decodePayload(ByteBuf msg) throws Exception {
		byte compression = msg.readByte();
		// Measured before reading, so it is the body size as sent, compressed or not; e.g. a
		// 101-byte frame gives 100.
		int length = msg.readableBytes();
		Object o;
		InputStream in = CompressionUtils.buildInputStream(new ByteBufInputStream(msg), compression);
		try {
			o = deserialize(in);
		} finally {
			in.close();
		}
		Payload payload = (Payload) o;
		payload.setCompression(compression);
		payload.setContentLength(length);
		return payload;
	}

	protected abstract Object deserialize(InputStream in) throws Exception;
}
