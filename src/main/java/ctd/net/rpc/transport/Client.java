/*
 * Transport client bound to a ServerUrl that opens a connection, sends invocations and gets each
 * Result back from invoke, then disconnects.
 */
package ctd.net.rpc.transport;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.transport.exception.TransportException;

public interface Client {
	
	public void setServerUrl(ServerUrl serverUrl);
	
	public ServerUrl getServerUrl();
	/**
	 * 连接远程服务器
	 * @throws TransportException
	 */
	public void connect() throws TransportException;

	/**
	 * 调用远程服务
	 * @param invocation
	 * @return
	 * @throws TransportException
	 */
	public Result invoke(Invocation invocation) throws TransportException;

	public void disconnect();

}
