package ctd.net.rpc.pub;

/**
 * Called from EventTask.run's finally block, after success or final failure.
 */
public interface EventTaskCompleteListener {

	/**
	 * 当任务执行完毕，通知该消息
	 * @param task
	 */
	void onTaskComplete(EventTask task);
}
