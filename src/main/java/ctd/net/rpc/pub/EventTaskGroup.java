/*
 * Fans one message out to every subscriber listed as a child node under its topic path in the
 * active store, building one EventTask per child. It counts completions so it can report to its
 * listener once all tasks are done. getTasks must run, with the group listener already set, before
 * any task runs, because it sets the total and the pending counter that onTaskComplete decrements.
 * Counters are atomic because tasks finish on pool threads.
 */
package ctd.net.rpc.pub;

import ctd.spring.AppDomainContext;
import ctd.net.store.ActiveStore;
import ctd.net.store.exception.StoreException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一对多消息发布任务组
 *
 */
public class EventTaskGroup implements EventTaskCompleteListener {
	private Message msg;
	private int totalCount;
	private AtomicInteger execCounter;
	private AtomicInteger successCounter = new AtomicInteger(0);
	private EventTaskGroupCompleteListener groupCompleteListener;
		
	public EventTaskGroup(Message msg){
		this.msg = msg;
	}
	/**
	 * 获得消息对象
	 * @return
	 */
	public Message getMessage(){
		return this.msg;
	}
	
	/**
	 * 获得消息订阅者列表
	 * @return
	 */
	public List<EventTask> getTasks(){
		ActiveStore st = AppDomainContext.getActiveStore();
		String topicPath = getTopicPath();
		List<EventTask> tasks = new ArrayList<EventTask>();
		try {
			List<String> ls = st.getChildren(topicPath);
			if(ls!=null){
				for(String dest : ls){
					EventTask t = new EventTask();
					t.setDest(dest);
					t.setContent(this.msg.getContent());
					t.setCompleteListener(this);
					tasks.add(t);
				}
			}
			// With no subscribers, the group is reported complete at once and execCounter stays
			// unset.
			this.totalCount = tasks.size();
			if(this.totalCount==0){
				groupCompleteListener.onTaskGroupComplete(this);
				return tasks;
			}
			// The pending counter starts at the total; with 3 subscribers, the third completion
			// reports the group.
			this.execCounter = new AtomicInteger(this.totalCount);
		} catch (StoreException e) {
			// The group completes with no task, and the failure goes to the caller.
			groupCompleteListener.onTaskGroupComplete(this);
			throw e;
		}
		return tasks;
	}
	/**
	 * 获得发布主题的ActiveStore路径
	 * @return
	 */
	public String getTopicPath(){
		// For topic "order", the path is "/ssdev/topics/order".
		StringBuffer sb = new StringBuffer("/ssdev/topics");
		sb.append("/").append(this.msg.getTopic());
		return sb.toString();
	}
	
	/**
	 * 当任务执行完毕，通知该消息
	 * @param task
	 */
	public void onTaskComplete(EventTask task){
		//判断成功
		if(task.isSuccess()){
			successCounter.incrementAndGet();
		}
		// decrementAndGet is atomic, so only the callback that brings the count to zero reports
		// the group.
		if(this.execCounter.decrementAndGet()<=0){
			//所有任务完成，通知事件任务组完成
			groupCompleteListener.onTaskGroupComplete(this);
		}
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	public int getSuccessCount() {
		return successCounter.get();
	}
	
	public void setGroupCompleteListener(
			EventTaskGroupCompleteListener groupCompleteListener) {
		this.groupCompleteListener = groupCompleteListener;
	}
	
	
}
