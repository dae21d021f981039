/*
 * Unchecked exception for filter failures, built with or without a numeric code, message and
 * cause. Every constructor hands its arguments straight to CodedBaseRuntimeException. Because it
 * is a runtime exception, DispatcherFilter methods can throw it without declaring it, as
 * JSONBytesPayloadFilter does.
 */
package ctd.net.rpc.server;

import ctd.util.exception.CodedBaseRuntimeException;

public class DispatcherFilterException extends CodedBaseRuntimeException {
	private static final long serialVersionUID = 1L;

	public DispatcherFilterException() {
		super();
	}

	public DispatcherFilterException(int code) {
		super(code);
	}

	public DispatcherFilterException(int code, Throwable t) {
		super(code, t);

	}

	public DispatcherFilterException(int code, String msg) {
		super(code, msg);
	}

	public DispatcherFilterException(int code, String msg, Throwable t) {
		super(code, msg, t);
	}

	public DispatcherFilterException(Throwable t) {
		super(t);
	}

	public DispatcherFilterException(String msg) {
		super(msg);
	}

	public DispatcherFilterException(String msg, Throwable t) {
		super(msg, t);

	}

}
