package ctd.net.rpc.beans;

import ctd.annotation.RpcService;
import ctd.net.rpc.desc.support.MethodDesc;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.spring.AppDomainContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Publishes a Spring bean as a service. The bean id is the service id; getBean(id) gives the
 * service object and getBean("&" + id) this ServiceBean.
 */
public class ServiceBean<T> extends ServiceDesc implements FactoryBean<T>, BeanNameAware, InitializingBean {

	private static final long serialVersionUID = 1L;

	private transient T ref;

	public void setRef(T ref) {
		this.ref = ref;
	}

	@Override
	public void setBeanName(String name) {
		setId(name);
	}

	/**
	 * The methods marked @RpcService on the class or its interfaces, ordered by desc.
	 */
	@Override
	public void afterPropertiesSet() {
		List<MethodDesc> ls = new ArrayList<MethodDesc>();
		for (Method m : ref.getClass().getMethods()) {
			if (!m.isBridge() && AnnotationUtils.findAnnotation(m, RpcService.class) != null) {
				ls.add(new MethodDesc(m));
			}
		}
		ls.sort(new Comparator<MethodDesc>() {
			@Override
			public int compare(MethodDesc a, MethodDesc b) {
				return a.desc().compareTo(b.desc());
			}
		});
		setMethods(ls);
		AppDomainContext.getRegistry().publish(this);
	}

	@Override
	public T getObject() {
		return ref;
	}

	@Override
	public Class<?> getObjectType() {
		return ref == null ? null : ref.getClass();
	}
}
