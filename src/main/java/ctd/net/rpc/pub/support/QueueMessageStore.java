package ctd.net.rpc.pub.support;

import ctd.net.rpc.pub.Message;
import ctd.net.rpc.pub.MessageStore;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * In memory, first in first out; take() gives null when empty.
 */
public class QueueMessageStore implements MessageStore {
	private final Queue<Message> queue = new ConcurrentLinkedQueue<Message>();

	@Override
	public void add(Message msg) {
		queue.add(msg);
	}

	@Override
	public Message take() {
		return queue.poll();
	}

	@Override
	public int getCount() {
		return queue.size();
	}
}
