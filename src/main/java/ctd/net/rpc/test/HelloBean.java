/*
 * Implements TestInterface with @RpcService methods that return a fixed string, return their
 * argument or do nothing; main only builds an instance and calls the three-argument doNothing.
 */
package ctd.net.rpc.test;

import ctd.annotation.RpcService;
import ctd.net.rpc.proxy.TestInterface;

public class HelloBean implements TestInterface {

	@RpcService
	public String sayHello() {
		return "hello";
	}
	
	@Override
	@RpcService
	public String echo(String say) {
		return say;
	}
	
	@RpcService
	public void doNothing(String name,int[] ids,Long num) {
	}

	public static void main(String[] args) {
		HelloBean h = new HelloBean();
		h.doNothing("", new int[]{1,2},0l);
	}

	@Override
	public void doNothing(int number) {}

	@Override
	public void env(int number, String text, long amount) {}
}
