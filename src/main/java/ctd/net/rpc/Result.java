package ctd.net.rpc;

/**
 * The answer to an Invocation: its value, or the exception it raised.
 */
public class Result extends Payload {

	private static final long serialVersionUID = 1L;

	private Object value;

	private Throwable exception;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
