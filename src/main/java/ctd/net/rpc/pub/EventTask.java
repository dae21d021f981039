/*
 * Delivers one message body to one subscriber by calling its onSubscribeMessage through
 * ServiceAdapter, retrying on failure, and notifies its completion listener at the end. The
 * destination is URL-decoded when set and names a bean, optionally followed by a host after an
 * "@". Success and retry count stay readable after run so the listener can inspect them.
 */
package ctd.net.rpc.pub;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.net.rpc.util.ServiceAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息发布任务
 *
 */
public class EventTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(EventTask.class);
	private static final String METHOD = "onSubscribeMessage";
	/**
	 * Static, so it is shared by every task; with a limit of 3, a task makes at most four calls.
	 */
	private static int retryMaxCount = 3;
	private String dest;
	private String content;
	private EventTaskCompleteListener completeListener;
	private int retryCount;
	private boolean success;
	
	/**
	 * 任务执行体,调用目标订阅者，并通知监听器
	 */
	public void run(){
		try{
			int p = dest.indexOf("@");
			String beanName = dest;
			String host = null;
			// p>0 requires text before the "@"; a dest that starts with "@" keeps the whole string
			// as the bean name and leaves host null.
			if(p>0){
				//指定了服务器地址
				beanName = dest.substring(0, p);
				// The host is parsed from the full dest, not from the part after the "@".
				host = ProviderUrl.parseHostFromUrl(dest);
			}
			while(true){
				try{
					//调用目标订阅者
					ServiceAdapter.invokeSpecialHostService(host, beanName, METHOD, content);
					success = true;
					return;
				}catch(Exception e){
					// Allows up to retryMaxCount retries, sleeping 5, 10, then 15 seconds; an
					// interrupt is kept, so it cuts the remaining sleeps short too.
					if(retryCount<retryMaxCount){
						retryCount++;
						try {
							TimeUnit.SECONDS.sleep(5*retryCount);
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
						}
						logger.info("publish message to[" + dest + "] failed,retry:{}/{}" ,retryCount,retryMaxCount);
					}else{
						logger.error("publish message to[" + dest + "] failed:",e);
						break;
					}
				}
			}
		}finally{
			// Runs whether delivery succeeded, gave up or threw, so the listener hears of every
			// run.
			if(completeListener!=null){
				//通知完成
				completeListener.onTaskComplete(this);
			}				
		}
	}
	

	/**
	 * 获得消息订阅目标
	 * @return
	 */
	public String getDest() {
		return dest;
	}
	/**
	 * 设置消息订阅目标
	 * @param dest
	 */
	public void setDest(String dest) {
		try {
			// UTF-8 is always supported, so the catch is not reached and dest always takes the
			// decoded value.
			this.dest = URLDecoder.decode(dest,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			//ignore
		}
	}
	/**
	 * 获得消息正文
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置消息正文
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * 设置监听器
	 * @param completeListener
	 */
	public void setCompleteListener(EventTaskCompleteListener completeListener){
		this.completeListener = completeListener;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public boolean isSuccess() {
		return success;
	}
	
}
