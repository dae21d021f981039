/*
 * Callback told when every task of an event task group has finished.
 */
package ctd.net.rpc.pub;

public interface EventTaskGroupCompleteListener {

	/**
	 * 当任务组完成时，通知消息对象
	 * @param group
	 */
	void onTaskGroupComplete(EventTaskGroup group);
}
