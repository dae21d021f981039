/*
 * Parsed endpoint address exposing host, port, codec, protocol and typed parameters.
 */
package ctd.net.rpc;

public interface Url {

	String getHost();

	int getPort();

	String getCodec();

	String getProtocol();

	String getParam(String key);

	<T> T getParam(String key, Class<T> targetClass);

	void parse(String url);

}
