/*
 * Callback contract that hands a finished Result to a listener.
 */
package ctd.net.rpc.transport;

import ctd.net.rpc.Result;

public interface CallbackListener {

	public void onCallback(Result result);
}
