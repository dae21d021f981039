package ctd.net.rpc;

/**
 * Receives the Result of a remote call once the call completes.
 */
public interface InvokeListener{
	/**
	 * 检查远程方法调用结果
	 * 
	 * @param result
	 */
	public void onComplete(Result result);
}
