/*
 * Writes each invocation counter log to the SLF4J logger at info level, one message per log,
 * rendered at the configured detail level.
 */
package ctd.net.rpc.logger.counter.support;

import ctd.net.rpc.logger.counter.InvokeCounterLog;
import ctd.net.rpc.logger.counter.InvokeCounterLogWriter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleInvokeCounterLogWriter implements
		InvokeCounterLogWriter {
	private static final Logger logger = LoggerFactory.getLogger(ConsoleInvokeCounterLogWriter.class);
	/**
	 * Detail level passed to each log's toString; it stays 3 unless setLevel changes it.
	 */
	private int level = 3;
	
	@Override
	public void write(List<InvokeCounterLog> logs) {
		for (InvokeCounterLog log : logs) {
			logger.info("\n"+log.toString(level));
		}		
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
