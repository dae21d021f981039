/*
 * Keeps one connection per client and turns each call into a blocking request and reply. invoke
 * registers an Invoker under a new id, writes it and waits; the client handler passes each decoded
 * Result to onCallback, which hands it to the Invoker with the matching correlation id. All
 * clients share a static event loop group made on first connect; after clean shuts it down,
 * isUsable reports existing channels unusable and the next call reconnects on a new group.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.transport.CallbackListener;
import ctd.net.rpc.transport.Invoker;
import ctd.net.rpc.transport.ServerUrl;
import ctd.net.rpc.transport.exception.TransportException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractNettyClient extends AbstractClient implements CallbackListener {

	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	/**
	 * Static, so ids are unique across all clients in the JVM; the first one handed out is 1.
	 */
	private static final AtomicLong idGenerator = new AtomicLong();

	/**
	 * 所有客户端共用的线程组
	 */
	private static EventLoopGroup group;

	/**
	 * 等待结果的调用
	 */
	private final ConcurrentMap<Long, Invoker> invokers = new ConcurrentHashMap<Long, Invoker>();

	protected AbstractNettyClientChannelInitializer channelInitializer;

	private volatile Channel channel;

	private static synchronized EventLoopGroup getGroup() {
		if (group == null) {
			// Zero threads means Netty's default count; the threads are daemons and do not keep
			// the JVM alive.
			group = new NioEventLoopGroup(0, new DefaultThreadFactory("ssdev-rpc-client", true));
		}
		return group;
	}

	/**
	 * 关闭共用线程组，之后的connect会新建一个
	 */
	public static synchronized void clean() {
		if (group != null) {
			group.shutdownGracefully(0, 5, TimeUnit.SECONDS);
			group = null;
		}
	}

	protected void setChannelInitializer(AbstractNettyClientChannelInitializer channelInitializer) {
		this.channelInitializer = channelInitializer;
	}

	@Override
	public synchronized void connect() throws TransportException {
		// Synchronized, so callers racing on a dead channel connect once and the rest return here.
		if (isUsable(channel)) {
			return;
		}
		if (channel != null) {
			channel.close();
		}
		ServerUrl url = getServerUrl();
		// Set before the bootstrap because initChannel reads the url and listener for the new
		// connection.
		channelInitializer.setServerUrl(url);
		channelInitializer.setCallbackLinstener(this);
		Bootstrap b = new Bootstrap().group(getGroup()).channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
				.handler(channelInitializer);
		// Waits up to CONNECT_TIMEOUT_MILLIS, 5000 ms; a failure becomes code 500 with the cause
		// attached.
		ChannelFuture f = b.connect(url.getHost(), url.getPort()).awaitUninterruptibly();
		if (!f.isSuccess()) {
			throw new TransportException(500, "connect to [" + url.getUrl() + "] failed.", f.cause());
		}
		channel = f.channel();
	}

	@Override
	public Result invoke(Invocation invocation) throws TransportException {
		// Read once, so the check and the write use the same channel.
		Channel ch = channel;
		if (!isUsable(ch)) {
			connect();
			ch = channel;
		}
		Invoker invoker = new Invoker(idGenerator.incrementAndGet(), invocation);
		// Registered before the write so a quick reply finds its Invoker.
		invokers.put(invoker.getId(), invoker);
		try {
			invoker.writeTo(ch);
			return invoker.getResult();
		} catch (TimeoutException e) {
			// Keeps the TimeoutException as cause, which ServiceAdapter checks to record a
			// timeout.
			throw new TransportException(504, "invoke service[" + invocation.getBeanName() + "] method["
					+ invocation.getMethodDesc() + "] on [" + getServerUrl().getUrl() + "] " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TransportException(500, "invoke service[" + invocation.getBeanName() + "] method["
					+ invocation.getMethodDesc() + "] interrupted.", e);
		} finally {
			// Removed even on timeout, so a late reply finds nothing and onCallback drops it.
			invokers.remove(invoker.getId());
		}
	}

	@Override
	public void onCallback(Result result) {
		Invoker invoker = invokers.remove(result.getCorrelationId());
		if (invoker != null) {
			invoker.setResult(result);
		}
	}

	/**
	 * 连接已断开，或其线程组已被clean关闭，都需要重连
	 */
	private static boolean isUsable(Channel ch) {
		return ch != null && ch.isActive() && !ch.eventLoop().isShuttingDown();
	}

	@Override
	public synchronized void disconnect() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}
}
