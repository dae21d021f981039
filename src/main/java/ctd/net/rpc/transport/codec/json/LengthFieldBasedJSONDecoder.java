/*
 * Cuts length-prefixed frames like the Hessian variant, then runs each through JSONDecoder.decode
 * and returns the one object it produced.
 */
package ctd.net.rpc.transport.codec.json;

import ctd.net.rpc.transport.codec.PayloadDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * json解码器，按4字节长度从tcp流中切出消息，再交给JSONDecoder
 */
public class LengthFieldBasedJSONDecoder extends LengthFieldBasedFrameDecoder {

	private final JSONDecoder decoder = new JSONDecoder();

	public LengthFieldBasedJSONDecoder() {
		super(PayloadDecoder.MAX_FRAME_LENGTH, 0, 4, 0, 4);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
		ByteBuf frame = (ByteBuf) super.decode(ctx, in);
		if (frame == null) {
			return null;
		}
		try {
			List<Object> out = new ArrayList<Object>(1);
			decoder.decode(ctx, frame, out);
			// Takes the first object added; an empty list here throws IndexOutOfBoundsException.
			return out.get(0);
		} finally {
			// Releases the retained frame even when decoding fails.
			frame.release();
		}
	}
}
