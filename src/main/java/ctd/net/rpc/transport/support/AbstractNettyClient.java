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
import io.netty.channel.ChannelFutureListener;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNettyClient extends AbstractClient implements CallbackListener {

	private static final Logger logger = LoggerFactory.getLogger(AbstractNettyClient.class);

	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	private static final AtomicLong idGenerator = new AtomicLong();

	/**
	 * 所有客户端共用的线程组
	 */
	private static EventLoopGroup group;

	/**
	 * 等待结果的调用及其所在连接
	 */
	private final ConcurrentMap<Long, Pending> pendings = new ConcurrentHashMap<Long, Pending>();

	protected AbstractNettyClientChannelInitializer channelInitializer;

	private volatile Channel channel;

	private record Pending(Invoker invoker, Channel channel) {
	}

	private static synchronized EventLoopGroup getGroup() {
		if (group == null) {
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
		if (isUsable(channel)) {
			return;
		}
		if (channel != null) {
			channel.close();
		}
		ServerUrl url = getServerUrl();
		channelInitializer.setServerUrl(url);
		channelInitializer.setCallbackLinstener(this);
		Bootstrap b = new Bootstrap().group(getGroup()).channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
				.handler(channelInitializer);
		ChannelFuture f = b.connect(url.getHost(), url.getPort()).awaitUninterruptibly();
		if (!f.isSuccess()) {
			throw new TransportException(500, "connect to [" + url.getUrl() + "] failed.", f.cause());
		}
		Channel ch = f.channel();
		// 连接断开时，其上等待的调用立即失败
		ch.closeFuture().addListener((ChannelFutureListener) cf -> failPendings(cf.channel()));
		channel = ch;
	}

	@Override
	public Result invoke(Invocation invocation) throws TransportException {
		Channel ch = channel;
		if (!isUsable(ch)) {
			connect();
			ch = channel;
		}
		Invoker invoker = new Invoker(idGenerator.incrementAndGet(), invocation);
		pendings.put(invoker.getId(), new Pending(invoker, ch));
		try {
			invoker.writeTo(ch);
			return invoker.getResult();
		} catch (TimeoutException e) {
			throw new TransportException(504, "invoke service[" + invocation.getBeanName() + "] method["
					+ invocation.getMethodDesc() + "] on [" + getServerUrl().getUrl() + "] " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TransportException(500, "invoke service[" + invocation.getBeanName() + "] method["
					+ invocation.getMethodDesc() + "] interrupted.", e);
		} finally {
			pendings.remove(invoker.getId());
		}
	}

	@Override
	public void onCallback(Result result) {
		Pending p = pendings.remove(result.getCorrelationId());
		if (p != null) {
			p.invoker().setResult(result);
		} else {
			logger.warn("result [{}] from [{}] came after its invoker gave up.", result.getCorrelationId(),
					getServerUrl().getUrl());
		}
	}

	private void failPendings(Channel ch) {
		for (Pending p : pendings.values()) {
			if (p.channel() == ch && pendings.remove(p.invoker().getId(), p)) {
				Invocation invocation = p.invoker().getInvocation();
				Result result = new Result();
				result.setCorrelationId(invocation.getCorrelationId());
				result.setException(new TransportException(500, "service[" + invocation.getBeanName() + "] method["
						+ invocation.getMethodDesc() + "] connection to [" + getServerUrl().getUrl() + "] closed."));
				p.invoker().setResult(result);
			}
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
