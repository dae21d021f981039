/*
 * Holds the absolute store paths under the root /ssdev, plus bare child names for providers,
 * server nodes and ACL that carry no leading slash.
 */
package ctd.net.store;

public class StoreConstants {
	public static final String ACTIVE_STORE_ROOT_DIR = "/ssdev";
	public static final String ACTIVE_STORE_SERVICES_DIR = "/ssdev/services";
	public static final String ACTIVE_STORE_APPS_DIR = "/ssdev/applications";
	public static final String ACTIVE_STORE_SUBSCRIBE_DIR = "/ssdev/topics";
	public static final String ACTIVE_STORE_PROVIDERS = "providers";
	public static final String ACTIVE_STORE_SERVERS = "serverNodes";
	public static final String ACTIVE_STORE_ACL = "ACL";
}
