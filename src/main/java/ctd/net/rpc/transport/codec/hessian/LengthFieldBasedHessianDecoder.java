/*
 * Cuts length-prefixed frames from a stream and decodes each with a HessianDecoder's
 * decodePayload.
 */
package ctd.net.rpc.transport.codec.hessian;

import ctd.net.rpc.transport.codec.PayloadDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * hessian2解码器，按4字节长度从tcp流中切出消息
 */
public class LengthFieldBasedHessianDecoder extends LengthFieldBasedFrameDecoder {

	private final HessianDecoder decoder = new HessianDecoder();

	public LengthFieldBasedHessianDecoder() {
		// The length sits in bytes 0-3, may be up to 64 MiB, and is stripped, so the frame starts
		// at the compression byte.
		super(PayloadDecoder.MAX_FRAME_LENGTH, 0, 4, 0, 4);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
		ByteBuf frame = (ByteBuf) super.decode(ctx, in);
		if (frame == null) {
			return null;
		}
		try {
			return decoder.decodePayload(frame);
		} finally {
			// The frame the superclass returns is retained and must be released here.
			frame.release();
		}
	}
}
