/*
 * Keeps one InvokeCounter per call key in a static map. Worker threads feed it through update, and
 * a periodic checkout drains it. Both take the map's lock, so a counter is never updated while it
 * is being snapshotted and reset.
 */
package ctd.net.rpc.logger.counter;

import ctd.net.rpc.logger.InvokeLog;
import ctd.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * rpc调用统计信息中心
 */
public class InvokeCounterCenter {
	
	private final static Map<String,InvokeCounter>  counters = new ConcurrentHashMap<String,InvokeCounter>();
	
	public static void update(InvokeLog log){
		if(!log.isValid())
			return;
		synchronized(counters){
			String id = log.getId();
			if(counters.containsKey(id)){
				InvokeCounter counter = counters.get(id);
				counter.update(log);
			}else{
				InvokeCounter counter = new InvokeCounter(log);
				counters.put(id, counter);
			}
		}
	}
	
	public static List<InvokeCounterLog> checkout(){
		synchronized(counters){
			// Returns null only when no key has ever been seen. It returns an empty list when no
			// counter has had a call since the last checkout. Keys are never removed.
			if(counters.isEmpty())
				return null;
			List<InvokeCounterLog> ls = new ArrayList<InvokeCounterLog>();
			for(InvokeCounter counter : counters.values()){
				if(counter.getHitTimes()>0){
					InvokeCounterLog bean = new InvokeCounterLog();
					// The snapshot must be filled before reset clears the counter.
					BeanUtils.copy(counter, bean);
					ls.add(bean);
					counter.reset();
				}
			}
			return ls;
		}
	};
	public static void print(){
		Set<String>  keys = counters.keySet();
		System.out.println(keys.size());
		for(String k :keys){
			System.out.println(counters.get(k));
		}
	};
}
