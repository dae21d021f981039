/*
 * Hook pair: before may inspect or rewrite an Invocation, after its Result.
 */
package ctd.net.rpc.server;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;

public interface DispatcherFilter {

	public void before(Invocation invocation);

	public void after(Result result);
}
