package ctd.net.rpc.pub;

/**
 * Queue of pending messages; Publisher treats a null from take() as empty.
 */
public interface MessageStore {
	
	/**
	 * 添加一条消息
	 * @param msg
	 */
	void add(Message msg);
	/**
	 * 提取一条消息
	 * @return
	 */
	Message take();
	/**
	 * 获得待发送消息总数
	 * @return
	 */
	int getCount();
}
