/*
 * Callback run after ZooKeeperActiveStore replaces an expired session with a new one.
 */
package ctd.net.store;

public interface StoreRebuildListener {
	public void onStoreRebuild();
}
