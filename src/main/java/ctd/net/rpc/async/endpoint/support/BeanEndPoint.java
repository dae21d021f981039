/*
 * Resolves a "beanName.methodName" target when the object is built. The part before the last dot
 * is looked up as a bean, and a public method (inherited ones included) with the part after the
 * last dot as its name is kept for reflective calls. A missing method fails here, at configuration
 * time.
 */
package ctd.net.rpc.async.endpoint.support;

import ctd.net.rpc.async.endpoint.EndPoint;
import ctd.spring.AppDomainContext;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 手动指定执行、成功、失败的处理类型，如果为bean则创建BeanEndPoint
 * 
 */
public class BeanEndPoint implements EndPoint {

    private Object instance;
    private Method method;
    private String instanceName;
    private String methodName;

    public BeanEndPoint(String target) {
        this.methodName = StringUtils.substringAfterLast(target, ".");
        this.instanceName = StringUtils.substringBeforeLast(target, ".");
        this.instance = AppDomainContext.getBean(this.instanceName);
        Method[] methods = instance.getClass().getMethods();
        for (Method method : methods) {
            // Only the name is compared. With overloads, whichever method getMethods lists first
            // is used, and that order is not fixed.
            if (methodName.equals(method.getName())) {
                this.method = method;
                break;
            }
        }
        if (this.method == null) {
            throw new IllegalArgumentException("beanEndPoint[" + instanceName
                    + "],method[" + methodName + "] not found.");
        }
        this.method.setAccessible(true);
    }

    @Override
    public Object invoke(Object... parameters) throws Exception {
        // The parameters must fit the chosen method's signature.
        return this.method.invoke(instance, parameters);
    }

}
