/*
 * Wraps a stream for the compression byte carried in each message. NONE passes it through, GZIP
 * adds gzip, and any other byte is rejected, e.g. 2 gives IllegalArgumentException.
 */
package ctd.net.rpc.transport.compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具: 0 不压缩, 1 gzip
 */
public class CompressionUtils {

	public static final byte NONE = 0;

	public static final byte GZIP = 1;

	public static InputStream buildInputStream(InputStream in, byte compression) throws IOException {
		switch (compression) {
		case NONE:
			return in;
		case GZIP:
			// GZIPInputStream reads the gzip header at once, so a body that is not gzip fails here
			// with an IOException.
			return new GZIPInputStream(in);
		default:
			throw new IllegalArgumentException("unsupported compression [" + compression + "]");
		}
	}

	public static OutputStream buildOutputStream(OutputStream out, byte compression) throws IOException {
		switch (compression) {
		case NONE:
			return out;
		case GZIP:
			return new GZIPOutputStream(out);
		default:
			throw new IllegalArgumentException("unsupported compression [" + compression + "]");
		}
	}
}
