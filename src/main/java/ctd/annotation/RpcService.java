/*
 * Deprecated method annotation, kept at runtime, that carries an executor name.
 */
package ctd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 已建议不要用,不赞成为每个服务方法配置executor
 *
 */
@Deprecated
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface RpcService {
    /**
     * Methods that omit the value get the name "default".
     */
    String executor() default "default";
}
