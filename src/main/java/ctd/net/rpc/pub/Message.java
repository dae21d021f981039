/*
 * Mutable message with a fixed id. clear empties topic, content and time but keeps the id, so the
 * object can be filled again.
 */
package ctd.net.rpc.pub;

/**
 * 发布消息, pooled by MessageFactory.
 */
public class Message {
	private final String id;
	private String topic;
	private String content;
	private long time;

	public Message(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 记录消息创建时间
	 */
	public void resetTime() {
		// Epoch milliseconds; after clear the time stays 0 until this runs again.
		this.time = System.currentTimeMillis();
	}

	public void clear() {
		this.topic = null;
		this.content = null;
		this.time = 0;
	}
}
