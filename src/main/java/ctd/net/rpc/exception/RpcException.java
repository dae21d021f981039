/*
 * Unchecked exception with an integer code; callers here use 400 for a bad argument count and 404
 * for a missing service or method.
 */
package ctd.net.rpc.exception;

import ctd.util.exception.CodedBaseRuntimeException;

public class RpcException extends CodedBaseRuntimeException {
	private static final long serialVersionUID = 1L;

	public RpcException() {
	}

	public RpcException(int code, String msg) {
		super(code, msg);
	}

	public RpcException(String msg) {
		super(msg);
	}
}
