/*
 * Unchecked exception carrying an int code that CodedBase exposes; setCode can change it after
 * construction.
 */
package ctd.util.exception;

/**
 * Unchecked exception with a code; constructors without one use 500.
 */
public class CodedBaseRuntimeException extends RuntimeException implements CodedBase {
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_CODE = 500;

	/**
	 * The initializer runs before each constructor body, so constructors given a code replace the
	 * 500: new CodedBaseRuntimeException(404, "x").getCode() returns 404.
	 */
	private int code = DEFAULT_CODE;

	public CodedBaseRuntimeException() {
		super();
	}

	public CodedBaseRuntimeException(int code) {
		super();
		this.code = code;
	}

	public CodedBaseRuntimeException(int code, Throwable t) {
		super(t);
		this.code = code;
	}

	public CodedBaseRuntimeException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public CodedBaseRuntimeException(int code, String msg, Throwable t) {
		super(msg, t);
		this.code = code;
	}

	public CodedBaseRuntimeException(Throwable t) {
		super(t);
	}

	public CodedBaseRuntimeException(String msg) {
		super(msg);
	}

	public CodedBaseRuntimeException(String msg, Throwable t) {
		super(msg, t);
	}

	@Override
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
