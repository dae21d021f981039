package ctd.net.rpc.desc.support;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import ctd.net.rpc.desc.AbstractDescription;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * remote call method description, e.g. echo(java.lang.String)
 */
public class MethodDesc extends AbstractDescription {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<ParameterDesc> parameters = new ArrayList<ParameterDesc>();

	private int index;

	/**
	 * Only on the node that holds the service object.
	 */
	private transient Method method;

	public MethodDesc(String name, List<ParameterDesc> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public MethodDesc(Method method) {
		this.method = method;
		this.name = method.getName();
		Class<?>[] types = method.getParameterTypes();
		Type[] genericTypes = method.getGenericParameterTypes();
		for (int i = 0; i < types.length; i++) {
			// ParameterDesc keeps the raw class of a parameterized type only.
			Type actual = genericTypes[i] instanceof ParameterizedType ? genericTypes[i] : null;
			parameters.add(new ParameterDesc(types[i], actual));
		}
		this.method.setAccessible(true);
	}

	public String getName() {
		return name;
	}

	public List<ParameterDesc> getParameters() {
		return parameters;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int parameterCount() {
		return parameters.size();
	}

	public String desc() {
		StringBuilder sb = new StringBuilder(name).append("(");
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(parameters.get(i).getTypeClassName());
		}
		return sb.append(")").toString();
	}

	/**
	 * The count first, then each argument against its parameter. null args count as none.
	 */
	public boolean isCompatible(Object[] args) {
		int count = args == null ? 0 : args.length;
		if (count != parameters.size()) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			if (!parameters.get(i).isCompatible(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls the method on the local service object; throws what the method throws. An argument
	 * not of its parameter's type (e.g. an int[] that came over json as a JSONArray) is cast to it.
	 */
	public Object invoke(Object instance, Object[] args) throws Throwable {
		for (int i = 0; args != null && i < args.length && i < parameters.size(); i++) {
			if (!parameters.get(i).isCompatible(args[i])) {
				args[i] = TypeUtils.cast(args[i], method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
			}
		}
		try {
			return method.invoke(instance, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
