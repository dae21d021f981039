/*
 * Backs ActiveStore with a ZooKeeper client that is also its own connection watcher, so process
 * ends connect's wait and reacts to session expiry. The constructor connects at once, and each
 * operation uses the current zk handle, which reconnect swaps under reconnectLock. Reads and
 * writes call exists first and act on its stat, so a missing path gives null, false or no action.
 * reconnect calls the rebuild listener directly, so the listener must be set before any session
 * can expire.
 */
package ctd.net.store;

import ctd.net.store.exception.StoreException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * Each operation loops until it succeeds. Session expiry opens a new session, notifies the
 * listener and retries without counting; a new session that can't be opened throws. Other errors
 * are counted and throw once the limit is passed. An interrupt throws, with the flag kept.
 */
public class ZooKeeperActiveStore implements ActiveStore,Watcher{
	private static final Log logger = LogFactory.getLog(ZooKeeperActiveStore.class);
	/**
	 * Checked before the increment, so an operation makes five attempts: failures one to four
	 * sleep 3, 6, 9 and 12 seconds, 30 in all, and the fifth throws.
	 */
	private static final int MAX_RETRYS = 3;
	/**
	 * Session timeout in milliseconds asked of the server, 30 seconds.
	 */
	private static final int SESSION_TIMEOUT = 30000;
	/**
	 * Serializes reconnect between operation threads and the client's event thread.
	 */
	private final Lock reconnectLock = new ReentrantLock();
	private ZooKeeper zk;
	/**
	 * Replaced on each connect; process counts it down on SyncConnected to end connect's wait.
	 */
	private CountDownLatch connectLatch;
	/**
	 * Id and password of the current session; while the password is set, connect resumes this
	 * session instead of opening a new one.
	 */
	private long sessionId;
	private byte[] sessionPwd = null;
	private String serverAddress;
	private StoreRebuildListener storeRebuildListener;

	/**
	 * Blocks until the first session is connected; a failure surfaces as StoreException, which
	 * must be unchecked because no throws clause is declared here.
	 */
	public ZooKeeperActiveStore(String address){
		serverAddress = address;
		connect();
	}

	@Override
	public void connect() throws StoreException {
		try {
			// Created before the client so that a SyncConnected event arriving at once on the
			// event thread still finds the new latch.
			connectLatch = new CountDownLatch(1);
			if(sessionPwd!=null){
				zk = new ZooKeeper(serverAddress, SESSION_TIMEOUT, this,sessionId,sessionPwd);
			    connectLatch.await();
			}else{
				zk = new ZooKeeper(serverAddress, SESSION_TIMEOUT, this);
				connectLatch.await();
				// Read only after the wait, once the server has assigned the session id and
				// password.
				sessionPwd = zk.getSessionPasswd();
				sessionId = zk.getSessionId();
			}
		} catch (Exception e) {
			throw new StoreException(501,e.getMessage());
		}
	}
	public void setStoreRebuildListener(StoreRebuildListener listener){
		this.storeRebuildListener = listener;
	}

	@Override
	public boolean isConected(){
		if(zk!=null&&zk.getState().isConnected()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void close() throws StoreException {
		try {
			zk.close();
		} catch (Exception e) {
			throw new StoreException(500,e.getMessage());
		}
	}

	@Override
	public void delete(String path) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, false);
				if(st!=null){
					List<String> children = zk.getChildren(path, null);
					for(String c:children){
						delete(path+"/"+c);
					}
					// Deleting with the version from exists makes a change since then fail with
					// BADVERSION, which counts as a retry and rereads the stat.
					zk.delete(path,  st.getVersion());
				}
				break;
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						throw new StoreException(500,e.getMessage());
					}
					retryCount++;
					try {
						// An interrupted back-off keeps the flag set and goes on to the next
						// attempt.
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	/**
	 * Registers the watcher through exists, which sets a watch whether or not the node is there;
	 * every error past the limit is code 500.
	 */
	public boolean isPathExist(String path, Watcher watcher) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, watcher);
				if(st!=null){
					return true;
				}else{
					return false;
				}	
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}
	@Override
	public boolean isPathExist(String path) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, null);
				if(st!=null){
					return true;
				}else{
					return false;
				}	
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	/**
	 * Returns null, not an empty list, for a missing path; an existing leaf gives an empty list.
	 * The watcher is set only on the child list.
	 */
	public List<String> getChildren(String path,Watcher watcher)
			throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, null);
				if(st==null){
					return null;
				}else{
					return zk.getChildren(path, watcher);
				}	
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NONODE){
							code = 404;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public List<String> getChildren(String path) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, null);
				if(st==null){
					return null;
				}else{
					return zk.getChildren(path, null);
				}	
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NONODE){
							code = 404;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public void setData(String path, byte[] data) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, null);
				if(st!=null){
					// The version from exists makes this a conditional write: a concurrent change
					// raises BADVERSION and the loop retries with a fresh stat.
					zk.setData(path, data, st.getVersion());
				} 
				break;
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NONODE){
							code = 404;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public byte[] getData(String path) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				Stat st = zk.exists(path, null);
				if(st==null){
					return null;
				}else{
					// getData refills st with the stat of this read.
					return zk.getData(path, null, st);
				}
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NONODE){
							code = 404;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			}catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public void createTempPath(String path, byte[] data) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				zk.create(path,data,ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
				break;
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NODEEXISTS){
							code = 405;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			} catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public void createSeqTempPath(String path, byte[] data) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				zk.create(path,data,ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
				break;
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NODEEXISTS){
							code = 405;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			} catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	@Override
	public void createPath(String path, byte[] data) throws StoreException {
		int retryCount = 0;
		while(true){
			try {
				zk.create(path,data,ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
				break;
			} catch (KeeperException e) {
				if(e.code()==KeeperException.Code.SESSIONEXPIRED){
					reconnect();
				}else{
					if(retryCount>MAX_RETRYS){
						int code=500;
						if(e.code()==KeeperException.Code.NODEEXISTS){
							code = 405;
						}
						throw new StoreException(code,e.getMessage());
					}
					retryCount++;
					try {
						TimeUnit.SECONDS.sleep(3*retryCount);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
					}
				}
			} catch (InterruptedException e) {
				logger.error(e);
				Thread.currentThread().interrupt();
				throw new StoreException(500, "interrupted on path[" + path + "].");
			}
		}
	}

	/**
	 * SyncConnected also arrives when the same session reconnects, and counting down a latch
	 * already at zero has no effect; Disconnected and other states are left to the client.
	 */
	public void process(WatchedEvent event) {
		if(event.getState()==Watcher.Event.KeeperState.SyncConnected){
			connectLatch.countDown();
		}else if(event.getState()==Watcher.Event.KeeperState.Expired){
			reconnect();
		}
	}

	// starts a fresh session and lets the listener rebuild its nodes
	private void reconnect(){
		try {
			reconnectLock.lock();
			// A thread that waited on the lock while another replaced the session finds the new
			// client connected and returns, so two callers open only one new session.
			if(zk.getState().isConnected()){
				return;
			}
			// Clearing the saved session sends connect down the new-session branch, because an
			// expired session cannot be resumed.
			sessionId = 0l;
			sessionPwd = null;
			connect();
			// Runs while the lock is held; a nested reconnect from the listener's store calls
			// re-enters the ReentrantLock on this thread.
			storeRebuildListener.onStoreRebuild();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing without a throws clause compiles because only unchecked exceptions,
			// StoreException from connect among them, can reach this catch.
			throw e;
		}finally{
			reconnectLock.unlock();
		}
	}
}
