/*
 * Declares three sample methods, each marked as an RPC service.
 */
package ctd.net.rpc.proxy;

import ctd.annotation.RpcService;

public interface TestInterface {	
	@RpcService
	String echo(String text);
	@RpcService
	void doNothing(int number);
	@RpcService
	void env(int number,String text,long amount);
}
