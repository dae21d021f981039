/*
 * Combines AbstractTransport with the Client interface and adds no members of its own.
 */
package ctd.net.rpc.transport.support;

import ctd.net.rpc.transport.Client;

public abstract class AbstractClient extends AbstractTransport implements Client {
	
}
