/*
 * Names of the wire codecs CodecFactory can build, each usable directly as a switch case label
 * because it is a compile-time constant.
 */
package ctd.net.rpc.transport.codec;

/**
 * 编码解码器类型
 */
public class Codec {

	public static final String CODEC_OBJECT = "object";

	public static final String CODEC_LENGTH_BASED_OBJECT = "lengthBasedObject";

	public static final String CODEC_HESSIAN = "hessian";

	public static final String CODEC_LENGTH_BASED_HESSIAN = "lengthBasedHessian";
	
	public static final String CODEC_JSON = "json";

	public static final String CODEC_LENGTH_BASED_JSON = "lengthBasedJson";

}
