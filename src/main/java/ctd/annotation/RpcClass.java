/*
 * Runtime-visible annotation for interface types that carries a service ID string.
 */
package ctd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类注解，用于定义接口的RPC服务ID，在RPC服务类的接口上定义,这里服务ID不是
 * 真正服务的ID,而是对逻辑上一组关联接口的抽象标识。
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface RpcClass {
    /**
     * Defaults to an empty string when the annotation omits it.
     */
    String serviceID() default "";
}
