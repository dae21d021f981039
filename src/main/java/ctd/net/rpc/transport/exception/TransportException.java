package ctd.net.rpc.transport.exception;

import ctd.util.exception.CodedBase;

/**
 * Checked, so that the client cache of TransportFactory hands it on as the cause of an
 * ExecutionException.
 */
public class TransportException extends Exception implements CodedBase {
	private static final long serialVersionUID = 1L;

	private int code;

	public TransportException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public TransportException(int code, String msg, Throwable t) {
		super(msg, t);
		this.code = code;
	}

	public TransportException(int code, Throwable t) {
		super(t);
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}
}
