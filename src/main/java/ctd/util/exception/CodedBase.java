package ctd.util.exception;

/**
 * An exception that carries a numeric error code.
 */
public interface CodedBase {
	public int getCode();
}
