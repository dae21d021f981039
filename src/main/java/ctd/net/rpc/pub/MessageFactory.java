/*
 * Pools Message objects in a static lock-free queue. rent reuses a returned message or creates one
 * with the next numeric ID, then fills in topic, content and time. recede clears a message and
 * puts it back.
 */
package ctd.net.rpc.pub;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息工厂-获取消息
 *
 */
public class MessageFactory {

    private static ConcurrentLinkedQueue<Message> store = new ConcurrentLinkedQueue<>();

    /**
     * IDs start at 1 and are drawn only for new objects, so a reused message keeps its earlier ID.
     */
    private static AtomicInteger id = new AtomicInteger(1);

    /**
     * 创建新消息，发布主题及正文
     * @param topic
     * @param content
     * @return
     */
    public static Message rent(String topic, String content) {
        Message msg = store.poll();
        if (msg == null) {
            msg = new Message(String.valueOf(id.getAndIncrement()));
        }
        msg.setTopic(topic);
        msg.setContent(content);
        msg.resetTime();
        return msg;
    }

    /**
     * 清空消息并放回池中以便重用
     * @param msg
     */
    public static void recede(Message msg) {
        msg.clear();
        store.add(msg);
    }
}
