/*
 * Carries one RPC call's invocation, result, provider url, timing, retry count and exception to
 * the logging workers. The caller runs begin before the call and finish after it. finish stamps
 * the end time and queues the object on the shared InvokeLogger, whose threads read it to update
 * the counters.
 */
package ctd.net.rpc.logger;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.exception.RpcException;

import java.io.Serializable;

/**
 * rpc调用时序跟踪日志,异步写log时使用，即调用了InvokeLogger的writeAsync方法
 */
public class InvokeLog implements Serializable {

	private static final long serialVersionUID = -9175040174576620208L;

	private Invocation invocation;

	private Result result;

	private ProviderUrl url;

	private long beginTime;

	private long finishTime;

	private int retryCount;

	private RpcException e;

	/**
	 * 调用前执行,记录开始时间
	 */
	public void begin(){
		beginTime = System.currentTimeMillis();
	}
	/**
	 * 调用完成异步写日志
	 */
	public void finish(){
		finishTime =  System.currentTimeMillis();
		// Fill invocation, url, result and exception before this point, because once queued the
		// object is read on worker threads; the first call here also creates and starts the
		// logger.
		InvokeLogger.instance().writeAsync(this);
	}
	public long getBeginTime() {
		return beginTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Unset timestamps are 0, so the value is meaningful only after both begin and finish have
	 * run.
	 */
	public long getTimecost(){
		return finishTime - beginTime ;
	}
	public void setRpcException(RpcException e){
		this.e = e;
	}

	public RpcException getException() {
		return e;
	}
	public Invocation getInvocation() {
		return invocation;
	}

	public void setInvocation(Invocation invocation) {
		this.invocation = invocation;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public ProviderUrl getUrl() {
		return url;
	}

	public void setUrl(ProviderUrl url) {
		this.url = url;
	}

	/**
	 * Grouping key made of bean name, method, host and port with no separators, e.g. bean a,
	 * method m(), host h and port 80 give am()h80; a missing invocation or url part is left out.
	 */
	public String getId(){
		StringBuilder sb = new StringBuilder();
		if(invocation!=null){
			sb.append(invocation.getBeanName()).append(invocation.getMethodDesc());
		}
		if(url!=null){
			sb.append(url.getHost()).append(url.getPort());
		}
		return sb.toString();
	}
	public boolean isValid(){
		if((invocation!=null &&  url!=null)  || (invocation!=null&&result!=null) )
			return true;
		return false;
	}
}
