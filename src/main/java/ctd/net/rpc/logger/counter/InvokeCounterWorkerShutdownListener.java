/*
 * Callback run on a worker's own thread after its loop ends.
 */
package ctd.net.rpc.logger.counter;

/**
 * worker线程关闭时的监听事件处理
 */
public interface InvokeCounterWorkerShutdownListener {
	
	public void onWorkerShutdown();
}
