/*
 * Serializable invocation log record that exposes an integer log ID.
 */
package ctd.net.rpc.monitor;

import java.io.Serializable;

/**
 * 调用日志
 * 
 *
 */
public interface InvokeLog extends Serializable {

	public abstract int getLogId();

	public abstract void setLogId(int logId);
}
