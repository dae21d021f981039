package ctd.net.rpc.transport;

public interface Server {

	public void setServerUrl(ServerUrl serverUrl);

	public void start();

	public void shutdown();
	/**
	 * 服务启动以后时间
	 */
	public long getUptime();
	
	/**
	 * 设置线程池大小
	 * @param threads
	 */
	public void setThreads(int threads);
	
	/**
	 * 设置线程池队列大小
	 * @param queues
	 */
	public void setQueues(int queues);
}
