/*
 * Sends one Invocation over a Netty channel and blocks the sending thread until a Result arrives
 * or the timeout passes. writeTo writes the invocation and registers this object as the write
 * listener. A failed or cancelled write builds a Result holding a TransportException at once;
 * after a successful write, only a later setResult call releases the wait.
 */
package ctd.net.rpc.transport;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.transport.exception.TransportException;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 远程调用封装
 */
public class Invoker implements ChannelFutureListener {

	/**
	 * One-shot gate: the first setResult opens it, and further calls only overwrite result.
	 */
	private final CountDownLatch latch;

	private final Invocation invocation;
	private final long id;
	private Result result;
	/**
	 * In seconds, taken from the invocation; a value of 0 or less makes writeTo time out at once
	 * unless a result is already set.
	 */
	private int timeout;

	public Invoker(long id, Invocation invocation) {
		this.id = id;
		this.invocation = invocation;
		// Stamps the invocation with the same id that getId returns.
		this.invocation.setCorrelationId(id);
		timeout = invocation.getTimeout();
		latch = new CountDownLatch(1);
	}

	public long getId() {
		return this.id;
	}

	public void writeTo(Channel channel) throws InterruptedException,
			TimeoutException {
		channel.writeAndFlush(invocation).addListener(this);
		// The listener may run before or after this wait starts; either way a failed write
		// releases it through setResult.
		if (!latch.await(timeout, TimeUnit.SECONDS)) {
			throw new TimeoutException("timeout for [" + timeout + "s].");
		}
	}

	@Override
	public void operationComplete(ChannelFuture f) throws Exception {
		// A successful write sets nothing here; the reply must come through setResult.
		if (!f.isSuccess()) {
			Result fakeResult = new Result();
			if (f.isCancelled()) {
				fakeResult.setException(new TransportException(
						504, "service["
								+ invocation.getBeanName() + "]"
								+ "method["
								+ invocation.getMethodDesc()
								+ "] network canceled"));
			} else {
				Throwable t = f.cause();
				if (t != null) {
					// A TransportException found as the cause is passed on as is; any other cause
					// is wrapped with code 500. A failure with no cause leaves the result without
					// an exception.
					if (t.getCause() != null
							&& t.getCause() instanceof TransportException) {
						fakeResult.setException(t.getCause());
					} else {
						fakeResult.setException(new TransportException(
								500, "service["
										+ invocation.getBeanName()
										+ "]"
										+ "method["
										+ invocation.getMethodDesc()
										+ "] network failed.", t));
					}
				}
			}
			setResult(fakeResult);
		}

	}

	public Invocation getInvocation() {
		return invocation;
	}
	
	public void setResult(Result result){
		this.result=result;
		latch.countDown();
	}

	public Result getResult() {
		return result;
	}

}
