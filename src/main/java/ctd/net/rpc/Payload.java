/*
 * Abstract serializable base for RPC message bodies, holding a correlation id, an encoding type
 * (PAYLOAD_TYPE_NATIVE 0 or PAYLOAD_TYPE_JSON 1), a compression byte and a content length. Java
 * serialization writes only correlationId and payloadType; compression and contentLength are
 * transient, so they come back as 0 after deserializing and must be set again by whoever reads the
 * stream.
 */
package ctd.net.rpc;

import java.io.Serializable;

public abstract class Payload implements Serializable {

	private static final long serialVersionUID = -3984392509278535275L;
	
	/**
	 * 数据类型
	 */
	public final static byte PAYLOAD_TYPE_NATIVE = 0;
	
	/**
	 * 数据类型
	 */
	public final static byte PAYLOAD_TYPE_JSON = 1;

	private long correlationId;

	/**
	 * 数据编码类型
	 */
	private byte payloadType;

	/**
	 * 压缩方法
	 */
	private transient byte compression;

	/**
	 * 内容长度
	 */
	private transient int contentLength;

	/**
	 * @return the correlationId
	 */
	public long getCorrelationId() {
		return correlationId;
	}
	
	public void setCorrelationId(long correlationId) {
		this.correlationId = correlationId;
	}


	public byte getPayloadType() {
		return payloadType;
	}

	public void setPayloadType(byte payloadType) {
		this.payloadType = payloadType;
	}

	/**
	 * @return the compression
	 */
	public byte getCompression() {
		return compression;
	}

	/**
	 * @param compression
	 *            the compression to set
	 */
	public void setCompression(byte compression) {
		this.compression = compression;
	}

	/**
	 * @return the contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}
	
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
}
