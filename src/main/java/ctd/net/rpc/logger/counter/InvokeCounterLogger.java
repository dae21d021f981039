/*
 * Runs one scheduled thread that checks out the counters from InvokeCounterCenter every checkDelay
 * seconds and passes the snapshots to a writer, by default the console writer. checkDelay must be
 * set before start because it is read once when the task is scheduled. The writer field is read on
 * every run. shutdown stops the pool, waiting up to 5 s before interrupting it.
 */
package ctd.net.rpc.logger.counter;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import ctd.net.rpc.logger.counter.support.ConsoleInvokeCounterLogWriter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rpc调用统计信息日志记录模块
 * @see InvokeCounterLogWriter
 */
public class InvokeCounterLogger {
	
	/**
	 * Static, so all instances share it; each start replaces it with a new pool.
	 */
	private static ScheduledExecutorService  scheduleExec = null;
	
	private final static Logger logger = LoggerFactory.getLogger(InvokeCounterLogger.class);
	
	/**
	 * 默认30秒统计一次统计数据
	 */
	private int checkDelay = 30;
	
	/**
	 * 默认写入控制台
	 */
	private InvokeCounterLogWriter logWriter = new ConsoleInvokeCounterLogWriter();
	
	public void setCheckDelay(int checkDelay) {
		this.checkDelay = checkDelay;
	}

	public void setLogWriter(InvokeCounterLogWriter logWriter) {
		this.logWriter = logWriter;
	}


	public void start(){
		scheduleExec  = Executors.newScheduledThreadPool(1, 
				new ThreadFactoryBuilder().setNameFormat("ssdev-rpc-invokeCounterlogger-%d").build());
		// The first run comes after 10 s. At a fixed rate a slow run delays the next one rather
		// than overlapping it. The outer catch keeps an exception from ending the schedule, since
		// a periodic task that throws is not run again.
		scheduleExec.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				try {
					List<InvokeCounterLog> ls = InvokeCounterCenter.checkout();
					if (ls != null && !ls.isEmpty() && logWriter!=null) {
						try {
							logWriter.write(ls);
							logger.info("invokeCounter checkout:" + ls.size());
						} catch (Exception e) {
							logger.error("invokeConterLog write error:", e);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		},10, checkDelay, TimeUnit.SECONDS);
		logger.info("rpc invokeCounter Logger started");
	}
	
	public void shutdown(){
		shutdown(scheduleExec);
	}
    public void shutdown(ExecutorService exec){
        if (exec != null && !exec.isShutdown()) {
            exec.shutdown();
            try {
                if (!exec.awaitTermination(5L, TimeUnit.SECONDS)) {
                    exec.shutdownNow();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
