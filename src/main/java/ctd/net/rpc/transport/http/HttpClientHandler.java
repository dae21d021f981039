/*
 * Inherits all client-side handling from AbstractNettyClientHandler and adds nothing.
 */
package ctd.net.rpc.transport.http;

import ctd.net.rpc.transport.support.AbstractNettyClientHandler;

public class HttpClientHandler extends AbstractNettyClientHandler {

}
