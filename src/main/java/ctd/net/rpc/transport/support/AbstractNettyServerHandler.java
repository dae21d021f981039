/*
 * Server-side last pipeline stage: each decoded Invocation is run on the executor, off the event
 * loop, and its Result written back on the same connection. Any Throwable from dispatching becomes
 * a Result with the same correlation id and payload type holding a TransportException with code
 * 500, so the caller gets an answer instead of waiting out its timeout.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.ServiceDispatcher;
import ctd.net.rpc.transport.exception.TransportException;
import ctd.spring.AppDomainContext;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在服务线程池中调用ServiceDispatcher，并写回Result
 */
public abstract class AbstractNettyServerHandler extends SimpleChannelInboundHandler<Invocation> {

	private static final Logger logger = LoggerFactory.getLogger(AbstractNettyServerHandler.class);

	protected ExecutorService execService;

	public void setExecService(ExecutorService execService) {
		this.execService = execService;
	}

	@Override
	protected void channelRead0(final ChannelHandlerContext ctx, final Invocation invocation) throws Exception {
		execService.execute(new Runnable() {
			@Override
			public void run() {
				// Dispatch and write both run on the pool thread; Netty hands the write over to
				// the channel's event loop.
				write(ctx, invocation, dispatch(invocation));
			}
		});
	}

	private Result dispatch(Invocation invocation) {
		try {
			// Looked up from the Spring context on every call.
			ServiceDispatcher dispatcher = (ServiceDispatcher) AppDomainContext.getBean("serviceDispatcher");
			return dispatcher.invoke(invocation);
		} catch (Throwable t) {
			logger.error("dispatch service[{}] method[{}] failed.", invocation.getBeanName(), invocation.getMethodDesc(), t);
			// Only the text of the cause travels back; its stack trace stays in this log.
			return failed(invocation, new TransportException(500, "dispatch service[" + invocation.getBeanName()
					+ "] method[" + invocation.getMethodDesc() + "] failed: " + t));
		}
	}

	private void write(ChannelHandlerContext ctx, Invocation invocation, Result result) {
		// The reply uses the compression the request came with.
		result.setCompression(invocation.getCompression());
		ctx.writeAndFlush(result);
	}

	private static Result failed(Invocation invocation, Throwable t) {
		Result result = new Result();
		result.setCorrelationId(invocation.getCorrelationId());
		result.setPayloadType(invocation.getPayloadType());
		result.setException(t);
		return result;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.warn("rpc server channel [{}] failed, closing it.", ctx.channel().remoteAddress(), cause);
		ctx.close();
	}
}
