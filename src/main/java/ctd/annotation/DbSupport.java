/*
 * Marks methods, readable at runtime, as supporting DAO work; dataSource defaults to
 * mySessionFactory and transaction to false.
 */
package ctd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注以下方法支持Dao操作
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
public @interface DbSupport {
	public String dataSource() default "mySessionFactory";
	public boolean transaction() default false;
}
