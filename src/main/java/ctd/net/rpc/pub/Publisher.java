/*
 * Runs one background loop that takes messages from a MessageStore and turns each into an
 * EventTaskGroup. It hands the group's delivery tasks to a pool of daemon threads, then logs and
 * recycles the message when the group reports completion. A store must be set before startWork,
 * and pub only works while running. The most recently constructed instance is exposed statically,
 * and groups in progress are kept in a static map keyed by message ID until they complete.
 */
package ctd.net.rpc.pub;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息发布线程类，同时只能有一个此类对象并在从此类的startWork方法启动
 *
 */
public class Publisher implements Runnable,EventTaskGroupCompleteListener {
	private static final Logger logger = LoggerFactory.getLogger(Publisher.class);
	private static final ConcurrentHashMap<String, EventTaskGroup> taskGroups = new ConcurrentHashMap<String, EventTaskGroup>();
	private static Publisher instance;
	/**
	 * Seconds the loop sleeps when the store has nothing to take.
	 */
	private static int nullMessageDelay = 10;
	private MessageStore store;
	/**
	 * Volatile, so the loop thread sees changes that startWork and shutdown make from other
	 * threads.
	 */
	private volatile boolean running = false;
	private volatile Thread t;

	public Publisher(){
		instance = this;
	}
	/**
	 * 获得消息发布线程类对象
	 * @return
	 */
	public static Publisher instance(){
		return instance;
	}
	/**
	 * 发布消息，将一条新消息加入待发布队列
	 * @param topic
	 * @param content
	 */
	public void pub(String topic,String content){
		if(!running)
			throw new IllegalStateException("publisher is not running.");
		Message msg = MessageFactory.rent(topic,content);
		store.add(msg);
	}
	/**
	 * 获得消息发布器持有的MessageStore对象
	 * @return
	 */
	public MessageStore getStore() {
		return store;
	}
	/**
	 * 设置消息发布器持有的MessageStore对象
	 * @param store
	 */
	public void setStore(MessageStore store) {
		this.store = store;
	}
	/**
	 * 消息发布守护线程，启动后循环执行直至shutdown方法被调用停止
	 */
	public void run() {
		if(store==null){
			throw new IllegalStateException("publisher message store is not inited.");
		}
		ExecutorService exec = Executors.newCachedThreadPool(new ThreadFactory() {
			//任务执行线程
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
		try {
			// A loop whose thread startWork has replaced after a shutdown ends, so only one runs.
			while (running && t == Thread.currentThread()) {
				try {
					//循环从消息集合提取消息进行发布
					Message msg = store.take();
					if(msg==null){
						TimeUnit.SECONDS.sleep(nullMessageDelay);
						continue;
					}
					//创建消息组
					EventTaskGroup tg = new EventTaskGroup(msg);
					tg.setGroupCompleteListener(this);
					// Registered before getTasks because getTasks may report completion at once
					// for a topic with no subscribers, and that removes the entry.
					taskGroups.put(msg.getId(), tg);
					List<EventTask> tasks = tg.getTasks();
					for (EventTask task : tasks) {
						//循环提交线程池的消息执行队列，执行消息执行体
						exec.execute(task);
					}
				}catch(Exception e){
					logger.error("publish message error:",e);
				}
			}
		} finally {
			// Already submitted tasks still finish; the pool just accepts no new ones.
			exec.shutdown();
		}
	}
	/**
	 * 启动发布守护线程
	 */
	public void startWork(){
		// Starts a thread only if none exists or the last one has died.
		if(this.t==null||!this.t.isAlive()){
			running = true;
			this.t = new Thread(this,"ctd-publisher");
			this.t.setDaemon(true);
			this.t.start();
			logger.info("publisher thread start.");
		}
	}
	/**
	 * 停止发布守护线程
	 */
	public void shutdown(){
		this.running = false;
		// Clearing t also ends the old loop at its next check, even if startWork later sets
		// running again.
		this.t = null;
		logger.info("publisher thread shutdown.");
	}
	
	public boolean isWork(){
		return this.running;
	}
	/**
	 * 当消息组完成时，将该消息组从消息组仓库移除，打印日志，释放消息对象
	 */
	public void onTaskGroupComplete(EventTaskGroup tg) {
		Message msg = tg.getMessage();
		String msgId = msg.getId();
		if(taskGroups.containsKey(msgId)){
			taskGroups.remove(msgId);
		}
		int totalCount = tg.getTotalCount();
		int successCount = tg.getSuccessCount();
		// For example, 3 of 3 logs success and 2 of 3 logs an error; a group with no subscribers
		// has 0 of 0 and counts as success.
		if(successCount==totalCount){
			logger.info("publish message success for topic[{}] to [{}] dests.",
					msg.getTopic(),totalCount);
		}else{
			logger.error("publish message falied for topic[{}], [{}/" + totalCount + "] dests successes.",
					msg.getTopic(),successCount);
		}
		// The message returns to the pool here, so nothing should use it after this callback.
		MessageFactory.recede(msg);
	}
	
}
