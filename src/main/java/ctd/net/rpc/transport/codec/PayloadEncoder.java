/*
 * Writes an optional 4-byte length, the payload's compression byte, and the body that the subclass
 * writes through the matching compression stream. It then records the body size on the payload and
 * fills in the length.
 */
package ctd.net.rpc.transport.codec;

import ctd.net.rpc.Payload;
import ctd.net.rpc.transport.compression.CompressionUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.OutputStream;

/**
 * 编码器基类: [4字节长度(可选)] + 1字节压缩方式 + 按压缩方式压缩的消息体
 */
public abstract class PayloadEncoder extends MessageToByteEncoder<Payload> {

	private final boolean lengthFieldPrepend;

	protected PayloadEncoder(boolean lengthFieldPrepend) {
		super(Payload.class);
		this.lengthFieldPrepend = lengthFieldPrepend;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, Payload payload, ByteBuf out) throws Exception {
		int start = out.writerIndex();
		if (lengthFieldPrepend) {
			// Placeholder, because the length is known only after the body is written.
			out.writeInt(0);
		}
		byte compression = payload.getCompression();
		out.writeByte(compression);
		int bodyStart = out.writerIndex();
		OutputStream os = CompressionUtils.buildOutputStream(new ByteBufOutputStream(out), compression);
		try {
			serialize(payload, os);
		} finally {
			// Closing finishes a gzip stream by writing its trailer, so the size is measured
			// afterwards.
			os.close();
		}
		payload.setContentLength(out.writerIndex() - bodyStart);
		if (lengthFieldPrepend) {
			// Counts the compression byte and the body but not the length field. E.g. a 100-byte
			// body written from index 0 ends at 105, which gives 101.
			out.setInt(start, out.writerIndex() - start - 4);
		}
	}

	protected abstract void serialize(Payload payload, OutputStream os) throws Exception;
}
