/*
 * Builds the server pipeline for HTTP: Netty's HTTP server codec, an aggregator capped at
 * PayloadDecoder.MAX_FRAME_LENGTH and the adapter, then the base class's encoder, decoder and
 * handler. Each request's body is passed on whatever its method or path, and each encoded reply
 * goes back as a 200 response, so failures travel inside the Result rather than in the status.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.codec.PayloadDecoder;
import ctd.net.rpc.transport.support.AbstractNettyServerChannelInitializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;

import java.util.List;

/**
 * 每个POST请求的body是一个调用，结果作为响应的body写回
 */
public class HttpServerChannelInitializer extends AbstractNettyServerChannelInitializer {

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ch.pipeline().addLast("http", new HttpServerCodec())
				.addLast("aggregator", new HttpObjectAggregator(PayloadDecoder.MAX_FRAME_LENGTH))
				.addLast("adapter", new HttpServerAdapter());
		super.initChannel(ch);
	}

	@Override
	public ChannelHandler getHandler() {
		HttpServerHandler handler = new HttpServerHandler();
		// Each connection's handler is given the initializer's service executor to run calls on.
		handler.setExecService(getExecService());
		return handler;
	}

	/**
	 * Static, as it needs no url: it only unwraps request bodies and wraps reply bytes.
	 */
	private static class HttpServerAdapter extends MessageToMessageCodec<FullHttpRequest, ByteBuf> {

		@Override
		protected void decode(ChannelHandlerContext ctx, FullHttpRequest request, List<Object> out) throws Exception {
			out.add(request.content().retain());
		}

		@Override
		protected void encode(ChannelHandlerContext ctx, ByteBuf body, List<Object> out) throws Exception {
			// retain keeps the bytes alive for the response after the codec releases the encoded
			// buffer.
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
					body.retain());
			response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE)
					.set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM)
					.setInt(HttpHeaderNames.CONTENT_LENGTH, body.readableBytes());
			out.add(response);
		}
	}
}
