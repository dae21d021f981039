/*
 * Declares a path-keyed byte store: open and close a session, test, list, read, write and delete
 * paths, and create plain, temporary or sequential temporary paths. Every method except isConected
 * and createSeqTempPath declares StoreException.
 */
package ctd.net.store;

import ctd.net.store.exception.StoreException;

import java.util.List;

public interface ActiveStore {
	public void connect() throws StoreException;
	public boolean isConected();
	public void close() throws StoreException;
	public void delete(String path) throws StoreException;
	public boolean isPathExist(String path) throws StoreException;
	public List<String> getChildren(String path) throws StoreException;
	public void setData(String path,byte[] data) throws StoreException;
	public byte[] getData(String path) throws StoreException;
	public void createTempPath(String path,byte[] data) throws StoreException;
	public void createSeqTempPath(String prefix,byte[] data);
	public void createPath(String path,byte[] data) throws StoreException;
}
