/*
 * Accumulates statistics for one call key: success and failure counts, retries, min, max, total
 * and average time, calls per second and byte throughput. The constructor records the first log,
 * update folds in each later one, and reset clears the numbers for the next reporting period but
 * keeps the key fields. The class has no locking of its own; the shown callers run update and
 * reset under InvokeCounterCenter's lock.
 */
package ctd.net.rpc.logger.counter;

import ctd.net.rpc.Result;
import ctd.net.rpc.logger.InvokeLog;

/**
 * rpc调用统计
 */
public class InvokeCounter {

	private String id;
	private String beanName;
	private String method;
	private String urlPath;
	private int successes;
	private int failures;
	private int retryCount;

	private long maxTimeCost;
	private long totolTimeCost;
	private long minTimeCost;
	private double avgTimeCost;
	private long lastTimeCost;
	private long statBeginTime;
	private long statUpdateTime;
	private double tps;
	private long inboundBytes;
	private long outboundBytes;
	private double inboundThroughput;
	private double outboundThroughput;

	/**
	 * Dereferences the invocation, so it must be non-null; without a url, urlPath stays null.
	 */
	public InvokeCounter(InvokeLog log){
		beanName = log.getInvocation().getBeanName();
		method = log.getInvocation().getMethodDesc();
		urlPath = log.getUrl() == null ? null : log.getUrl().getUrl();
		id = log.getId();
		
		Result result = log.getResult();
		// A call fails if the log carries an exception or its result does; a null result counts as
		// a success.
		if(log.getException()==null && (result==null || result.getException()==null)){
			successes++;
		}else{
			failures++;
		}
		long timecost = log.getTimecost();
		lastTimeCost = timecost;
		minTimeCost = timecost;
		maxTimeCost = timecost;
		totolTimeCost = timecost;
		avgTimeCost = timecost;
		statBeginTime = statUpdateTime = System.currentTimeMillis();
		// A single call counts as tps 1 until the first update recomputes it.
		tps = 1;
		retryCount = log.getRetryCount();
		if(result!=null){
			inboundBytes= result.getContentLength();
		}
		outboundBytes = log.getInvocation().getContentLength();
		inboundThroughput = inboundBytes / 1000; // KB
	}
	
	public long getHitTimes(){
		return failures + successes;
	}
	
	/**
	 * 更新统计信息，按时间增量更新
	 * @param log
	 */
	public void update(InvokeLog log){
		statUpdateTime = System.currentTimeMillis();
		long timecost = log.getTimecost();
		// Both are checked: after reset max is 0 and min Long.MAX_VALUE, so the first call sets both.
		if(timecost > maxTimeCost){
			maxTimeCost = timecost;
		}
		if(timecost < minTimeCost){
			minTimeCost = timecost;
		}
		retryCount += log.getRetryCount();
		lastTimeCost = timecost;
		totolTimeCost+=timecost;
		
		Result result = log.getResult();
		if(log.getException()==null && (result==null || result.getException()==null)){
			successes++;
		}else{
			failures++;
		}
		
		int totalCallTimes = failures + successes;
		// Division is done in double, and the total is at least 1 here because this call was just
		// counted.
		avgTimeCost = totolTimeCost /(double) totalCallTimes;
		// Whole seconds since the period began, truncated: 2500 ms gives 2, so 5 calls give tps
		// 2.5. Under one second tps equals the call count and the throughput divisor becomes 1.
		long seconds = (statUpdateTime - statBeginTime)/1000;
		if(seconds == 0){
			tps = totalCallTimes;
			seconds = 1;
		}else{
			tps = totalCallTimes/(double) seconds;
		}
		
		// Byte totals become KB by integer division, so 1999 bytes give 1. These totals are the
		// ones gathered before this call's bytes are added below.
		inboundThroughput =  (inboundBytes / 1000)/(double) seconds; // KB /S
		outboundThroughput = (outboundBytes / 1000)/(double) seconds; // KB /S
		
		if(result!=null){
			inboundBytes+= result.getContentLength();
		}
		outboundBytes += log.getInvocation().getContentLength();
		
		
	}
	

	public String getId() {
		return id;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getMethod() {
		return method;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public int getSuccesses() {
		return successes;
	}

	public int getFailures() {
		return failures;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public long getMaxTimeCost() {
		return maxTimeCost;
	}

	public long getTotolTimeCost() {
		return totolTimeCost;
	}

	public long getMinTimeCost() {
		return minTimeCost;
	}

	public double getAvgTimeCost() {
		return avgTimeCost;
	}

	public long getLastTimeCost() {
		return lastTimeCost;
	}

	public long getStatBeginTime() {
		return statBeginTime;
	}

	public long getStatUpdateTime() {
		return statUpdateTime;
	}

	public double getTps() {
		return tps;
	}

	public long getInboundBytes() {
		return inboundBytes;
	}

	public long getOutboundBytes() {
		return outboundBytes;
	}

	public double getInboundThroughput() {
		return inboundThroughput;
	}

	public double getOutboundThroughput() {
		return outboundThroughput;
	}

	/**
	 * 清空统计信息
	 */
	public void reset() {
		failures = 0;
		successes = 0;
		lastTimeCost = 0;
		retryCount = 0;
		minTimeCost = Long.MAX_VALUE;
		totolTimeCost = 0;
		maxTimeCost = 0;
		avgTimeCost = 0;
		tps = 0;
		// The start time moves to now, so the next period's tps and throughput are measured from
		// this reset.
		statBeginTime = statUpdateTime = System.currentTimeMillis();
		outboundBytes = 0;
		inboundBytes = 0;
	}


}
