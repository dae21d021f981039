package ctd.net.rpc.auth;

public class NodeAuthProvideHolder {
	private static NodeAuthProvide provide;

	/**
	 * The provide is made on first use, once the registry's store is ready.
	 */
	public static synchronized boolean auth(String host) {
		if (provide == null) {
			provide = new DefaultNodeAuthProvide();
		}
		return provide.auth(host);
	}
}
