/*
 * Request payload for one remote call: the target bean name, the method's desc text, the argument
 * array and a timeout in seconds that starts at 30. The dispatcher finds the bean by name and the
 * method by an exact match on the desc text.
 */
package ctd.net.rpc;

/**
 * A remote call: the service, the desc of its method and the arguments.
 */
public class Invocation extends Payload {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_TIMEOUT = 30;

	private String beanName;

	private String methodDesc;

	private Object[] parameters;

	/**
	 * 超时时间，单位:秒
	 */
	private int timeout = DEFAULT_TIMEOUT;

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getMethodDesc() {
		return methodDesc;
	}

	public void setMethodDesc(String methodDesc) {
		this.methodDesc = methodDesc;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
