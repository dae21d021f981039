/*
 * Builds the client pipeline for HTTP: Netty's HTTP codec, an aggregator capped at
 * PayloadDecoder.MAX_FRAME_LENGTH, and the adapter, after which the base class adds the url
 * codec's encoder, decoder and handler. An outgoing call is encoded to bytes, wrapped by the
 * adapter in a POST and written by the HTTP codec. A reply is aggregated into one response,
 * unwrapped to its body and decoded into a Result for the handler.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.codec.PayloadDecoder;
import ctd.net.rpc.transport.exception.TransportException;
import ctd.net.rpc.transport.support.AbstractNettyClientChannelInitializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.util.List;

/**
 * 每个调用作为一个POST请求的body发出，响应的body交给解码器
 */
public class HttpClientChannelInitializer extends AbstractNettyClientChannelInitializer {

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ch.pipeline().addLast("http", new HttpClientCodec())
				.addLast("aggregator", new HttpObjectAggregator(PayloadDecoder.MAX_FRAME_LENGTH))
				.addLast("adapter", new HttpClientAdapter());
		// Runs after the HTTP stages are in place, so the encoder, decoder and handler sit behind
		// the adapter, nearer the tail, and outgoing bytes reach the adapter already encoded.
		super.initChannel(ch);
	}

	@Override
	public ChannelHandler getHandler() {
		HttpClientHandler handler = new HttpClientHandler();
		handler.setCallbackListener(callbackListener);
		return handler;
	}

	/**
	 * Inner rather than static because it reads the enclosing initializer's serverUrl for the
	 * request path, the Host header and the error text.
	 */
	private class HttpClientAdapter extends MessageToMessageCodec<FullHttpResponse, ByteBuf> {

		@Override
		protected void encode(ChannelHandlerContext ctx, ByteBuf body, List<Object> out) throws Exception {
			// retain is needed because the codec releases the incoming buffer after encode while
			// the request still holds it.
			FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
					serverUrl.getPath(), body.retain());
			request.headers().set(HttpHeaderNames.HOST, serverUrl.getHost() + ":" + serverUrl.getPort())
					.set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE)
					.set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM)
					.setInt(HttpHeaderNames.CONTENT_LENGTH, body.readableBytes());
			out.add(request);
		}

		@Override
		protected void decode(ChannelHandlerContext ctx, FullHttpResponse response, List<Object> out) throws Exception {
			// Any status but 200 fails the read here, so the body never reaches the decoder.
			if (!HttpResponseStatus.OK.equals(response.status())) {
				throw new TransportException(response.status().code(), "http response [" + response.status()
						+ "] from [" + serverUrl.getUrl() + "]");
			}
			out.add(response.content().retain());
		}
	}
}
