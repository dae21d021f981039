package ctd.net.store.exception;

import ctd.util.exception.CodedBaseRuntimeException;

/**
 * Unchecked, because ActiveStore.createSeqTempPath does not declare it.
 */
public class StoreException extends CodedBaseRuntimeException {
	private static final long serialVersionUID = 1L;

	public StoreException(int code, String msg) {
		super(code, msg);
	}
}
