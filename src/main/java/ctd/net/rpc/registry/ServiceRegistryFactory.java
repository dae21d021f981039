/*
 * Builds a new ZooKeeper-backed registry on every call; nothing is cached.
 */
package ctd.net.rpc.registry;

public class ServiceRegistryFactory {
	public static ServiceRegistry getRegistry(String serverAddress){
		return new ZookeeperServiceRegistry(serverAddress);
	}
}
