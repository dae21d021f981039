package ctd.net.rpc.config;

import java.io.Serializable;

/**
 * 运行时配置,配置可能在运行过程中可能更改，所以使用类对象的方式来描述配置.
 *
 * 实现类必须实现getter和setter方法
 *
 */
public interface Config extends Serializable {
}
