/*
 * Sink for each period's counter snapshots; the scheduler passes only non-empty lists.
 */
package ctd.net.rpc.logger.counter;

import java.util.List;

/**
 * rpc调用统计信息写入接口
 * @see ctd.net.rpc.logger.counter.support.ConsoleInvokeCounterLogWriter
 */
public interface InvokeCounterLogWriter {
	
	public void write(List<InvokeCounterLog> logs);

}
