/*
 * Maps a codec name from Codec to a newly created Netty encoder or decoder. The same name should
 * be passed to both methods so a pipeline writes and reads one format. Any unknown name falls back
 * to Hessian in both methods, so the pair still matches.
 */
package ctd.net.rpc.transport.codec;

import ctd.net.rpc.transport.codec.hessian.HessianDecoder;
import ctd.net.rpc.transport.codec.hessian.HessianEncoder;
import ctd.net.rpc.transport.codec.hessian.LengthFieldBasedHessainEncoder;
import ctd.net.rpc.transport.codec.hessian.LengthFieldBasedHessianDecoder;
import ctd.net.rpc.transport.codec.json.JSONDecoder;
import ctd.net.rpc.transport.codec.json.JSONEncoder;
import ctd.net.rpc.transport.codec.json.LengthFieldBasedJSONDecoder;
import ctd.net.rpc.transport.codec.json.LengthFieldBasedJSONEncoder;
import ctd.net.rpc.transport.codec.object.JavaObjectDecoder;
import ctd.net.rpc.transport.codec.object.JavaObjectEncoder;
import ctd.net.rpc.transport.codec.object.LengthFieldBasedJavaObjectDecoder;
import ctd.net.rpc.transport.codec.object.LengthFieldBasedJavaObjectEncoder;

import io.netty.channel.ChannelHandler;

/**
 * 编码解码工厂
 */
public class CodecFactory {

	/**
	 * Builds a fresh handler on each call rather than reusing one instance.
	 */
	public static ChannelHandler getEncoder(String nm) {
		// Switching on a String throws NullPointerException for a null name, so callers must pass
		// a value.
		switch (nm) {
		case Codec.CODEC_OBJECT:
			return new JavaObjectEncoder();
		case Codec.CODEC_LENGTH_BASED_OBJECT:
			return new LengthFieldBasedJavaObjectEncoder();
		case Codec.CODEC_HESSIAN:
			return new HessianEncoder();
		case Codec.CODEC_LENGTH_BASED_HESSIAN:
			return new LengthFieldBasedHessainEncoder();
		case Codec.CODEC_JSON:
			return new JSONEncoder();
		case Codec.CODEC_LENGTH_BASED_JSON:
			return new LengthFieldBasedJSONEncoder();
		// Unknown names, including misspelled ones, quietly select Hessian instead of failing.
		default:
			return new HessianEncoder();
		}
	}

	public static ChannelHandler getDecoder(String nm) {
		// Cases must list the same names as getEncoder, or the two sides of a pipeline could use
		// different formats.
		switch (nm) {
		case Codec.CODEC_OBJECT:
			return new JavaObjectDecoder();
		case Codec.CODEC_LENGTH_BASED_OBJECT:
			return new LengthFieldBasedJavaObjectDecoder();
		case Codec.CODEC_HESSIAN:
			return new HessianDecoder();
		case Codec.CODEC_LENGTH_BASED_HESSIAN:
			return new LengthFieldBasedHessianDecoder();
		case Codec.CODEC_JSON:
			return new JSONDecoder();
		case Codec.CODEC_LENGTH_BASED_JSON:
			return new LengthFieldBasedJSONDecoder();
		default:
			return new HessianDecoder();
		}

	}

}
