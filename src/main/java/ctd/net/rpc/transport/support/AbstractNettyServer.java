/*
 * Binds and unbinds one listening channel per server, with its own boss and worker event loop
 * groups. A non-null channel marks the server as running; start and shutdown are synchronized and
 * each does nothing in the wrong state. The channel initializer holds the executor that runs
 * calls, which start creates and both a failed bind and shutdown release.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.transport.Server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNettyServer extends AbstractTransport implements Server {

	private static final Logger logger = LoggerFactory.getLogger(AbstractNettyServer.class);

	protected AbstractNettyServerChannelInitializer channelInitializer;

	private EventLoopGroup bossGroup;

	private EventLoopGroup workerGroup;

	private Channel channel;

	private long startTime;

	public void setChannelInitializer(AbstractNettyServerChannelInitializer channelInitializer) {
		this.channelInitializer = channelInitializer;
	}

	/**
	 * 绑定host:port，绑定失败抛IllegalStateException
	 */
	@Override
	public synchronized void start() {
		if (channel != null) {
			return;
		}
		channelInitializer.setServerUrl(serverUrl);
		// 在启动线程中先建好服务线程池
		channelInitializer.getExecService();
		// One boss thread accepts; zero worker threads means Netty's default count. Unlike the
		// client's, these threads are not daemons.
		bossGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("ssdev-rpc-boss"));
		workerGroup = new NioEventLoopGroup(0, new DefaultThreadFactory("ssdev-rpc-worker"));
		ServerBootstrap b = new ServerBootstrap().group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_BACKLOG, 1024)
				.option(ChannelOption.SO_REUSEADDR, true)
				.childOption(ChannelOption.TCP_NODELAY, true)
				.childOption(ChannelOption.SO_KEEPALIVE, true)
				.childHandler(channelInitializer);
		ChannelFuture f = b.bind(serverUrl.getHost(), serverUrl.getPort()).awaitUninterruptibly();
		if (!f.isSuccess()) {
			// Releases everything made above; channel stays null, so start can be called again.
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			channelInitializer.shutdownExecService();
			throw new IllegalStateException("rpc server bind [" + serverUrl.getUrl() + "] failed", f.cause());
		}
		channel = f.channel();
		startTime = System.currentTimeMillis();
		logger.info("rpc server started on [{}].", serverUrl.getUrl());
	}

	@Override
	public synchronized void shutdown() {
		if (channel == null) {
			return;
		}
		// Stops accepting first; the groups then shut down without this call waiting for them.
		channel.close().awaitUninterruptibly();
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully();
		channelInitializer.shutdownExecService();
		channel = null;
		startTime = 0;
		logger.info("rpc server on [{}] shutdown.", serverUrl.getUrl());
	}

	@Override
	public long getUptime() {
		// Zero means not running, before start or after shutdown; otherwise the milliseconds since
		// start.
		long t = startTime;
		return t == 0 ? 0 : System.currentTimeMillis() - t;
	}

	/**
	 * 须在start之前设置
	 */
	@Override
	public void setThreads(int threads) {
		channelInitializer.setThreads(threads);
	}

	/**
	 * 须在start之前设置
	 */
	@Override
	public void setQueues(int queues) {
		channelInitializer.setQueues(queues);
	}
}
