package ctd.net.rpc.desc;

/**
 * Base of the parameter, method and service descriptions.
 */
public abstract class AbstractDescription implements Description {
	private static final long serialVersionUID = 1L;
}
