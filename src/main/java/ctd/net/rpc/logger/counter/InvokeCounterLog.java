/*
 * Serializable snapshot of one counter's statistics for a reporting period, handed to an
 * InvokeCounterLogWriter. Its fields mirror InvokeCounter's getters and are filled by property
 * copy, except that the key id has no field here. The local domain and host are not stored; their
 * getters look them up on each call. toString renders a text report whose detail grows with the
 * level argument.
 */
package ctd.net.rpc.logger.counter;

import ctd.spring.AppDomainContext;
import ctd.util.NetUtils;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * rpc调用统计信息项，供InvokeCounterLogWriter去写
 */
public class InvokeCounterLog  implements Serializable{
	
	private static final long serialVersionUID = 7782302959543054408L;
	
	private String beanName;
	private String method;
	private String urlPath;
	private int successes;
	private int failures;
	private int retryCount;

	/**
	 * Time costs are in milliseconds, as the report labels them.
	 */
	private long maxTimeCost;
	private long totolTimeCost;
	private long minTimeCost;
	private double avgTimeCost;
	private long lastTimeCost;
	/**
	 * Start and last update of the reporting period, as epoch milliseconds; the counter resets the
	 * start at each checkout.
	 */
	private long statBeginTime;
	private long statUpdateTime;
	private double tps;
	private long inboundBytes;
	private long outboundBytes;
	/**
	 * Throughputs are KB per second, taken over the whole seconds of the period as the counter
	 * computed them.
	 */
	private double inboundThroughput;
	private double outboundThroughput;
	
	/**
	 * Looked up from AppDomainContext on each call and not part of the copied statistics, like
	 * getLocalAddress below.
	 */
	public String getLocalDomain(){
		return AppDomainContext.getName();
	}
	public String getLocalAddress(){
		return NetUtils.getLocalHost();
	}
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public int getSuccesses() {
		return successes;
	}
	public void setSuccesses(int successes) {
		this.successes = successes;
	}
	public int getFailures() {
		return failures;
	}
	public void setFailures(int failures) {
		this.failures = failures;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public long getMaxTimeCost() {
		return maxTimeCost;
	}
	public void setMaxTimeCost(long maxTimeCost) {
		this.maxTimeCost = maxTimeCost;
	}
	public long getTotolTimeCost() {
		return totolTimeCost;
	}
	public void setTotolTimeCost(long totolTimeCost) {
		this.totolTimeCost = totolTimeCost;
	}
	public long getMinTimeCost() {
		return minTimeCost;
	}
	public void setMinTimeCost(long minTimeCost) {
		this.minTimeCost = minTimeCost;
	}
	public double getAvgTimeCost() {
		return avgTimeCost;
	}
	public void setAvgTimeCost(double avgTimeCost) {
		this.avgTimeCost = avgTimeCost;
	}
	public long getLastTimeCost() {
		return lastTimeCost;
	}
	public void setLastTimeCost(long lastTimeCost) {
		this.lastTimeCost = lastTimeCost;
	}
	public long getStatBeginTime() {
		return statBeginTime;
	}
	public void setStatBeginTime(long statBeginTime) {
		this.statBeginTime = statBeginTime;
	}
	public long getStatUpdateTime() {
		return statUpdateTime;
	}
	public void setStatUpdateTime(long statUpdateTime) {
		this.statUpdateTime = statUpdateTime;
	}
	public double getTps() {
		return tps;
	}
	public void setTps(double tps) {
		this.tps = tps;
	}
	public long getInboundBytes() {
		return inboundBytes;
	}
	public void setInboundBytes(long inboundBytes) {
		this.inboundBytes = inboundBytes;
	}
	public long getOutboundBytes() {
		return outboundBytes;
	}
	public void setOutboundBytes(long outboundBytes) {
		this.outboundBytes = outboundBytes;
	}
	public double getOutboundThroughput() {
		return outboundThroughput;
	}
	public void setOutboundThroughput(double outboundThroughput) {
		this.outboundThroughput = outboundThroughput;
	}
	public double getInboundThroughput() {
		return inboundThroughput;
	}
	public void setInboundThroughput(double inboundThroughput) {
		this.inboundThroughput = inboundThroughput;
	}
	/**
	 * Level 1 or lower prints counts only, level 2 adds total time, average time and tps, and
	 * level 3 or higher also adds byte totals and throughputs. The begin and update times are
	 * always appended, formatted by Date.toString in the default time zone. For example, level 2
	 * gives the header, three count lines, three timing lines and two time lines.
	 */
	public String toString(int level){
		StringBuilder sb = new StringBuilder(beanName);
		// The header reads bean@[url].method, and a null urlPath prints as null.
		sb.append("@[").append(urlPath).append("]").append(".").append(method).append("");
		sb.append("\n");
		sb.append("+ successes=").append(successes).append("\n")
		.append("+ failures=").append(failures).append("\n")
		.append("+ retryCount=").append(retryCount).append("\n");
		if(level> 1){
			sb.append("+ totolTimeCost=").append(totolTimeCost).append(" ms\n")
			.append("+ avgTimeCost=").append(avgTimeCost).append(" ms\n")
			.append("+ tps=").append(tps).append("\n");
		}
		if(level>2){
			// byteCountToDisplaySize rounds down to whole units, so 1536 bytes show as 1 KB.
			sb.append("+ inboundBytes=").append(FileUtils.byteCountToDisplaySize(inboundBytes)).append("\n")
			.append("+ outboundBytes=").append(FileUtils.byteCountToDisplaySize(outboundBytes)).append("\n")
			.append("+ inboundThroughput=").append(inboundThroughput).append(" KB/s\n")
			.append("+ outboundThroughput=").append(outboundThroughput).append(" KB/s\n");
		}
		sb.append("+ statBeginTime=").append(new Date(statBeginTime)).append("\n")
		.append("+ statUpdateTime=").append(new Date(statUpdateTime)).append("\n");
		return sb.toString();
	
	}
	@Override
	public String toString(){
		return toString(3);
	}
}
