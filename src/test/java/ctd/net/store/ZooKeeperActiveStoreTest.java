/*
 * Tests the ZooKeeper-backed store against the shared embedded server that TestNode starts. One
 * store is opened for the class before the tests and closed after them. One test builds a node
 * tree, reads and changes it, and deletes it. The other watches a missing path, then checks that a
 * temporary node made by a second session appears and vanishes when that session closes.
 */
package ctd.net.store;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.Watcher.Event.EventType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ctd.spring.TestNode;

public class ZooKeeperActiveStoreTest {
	static ZooKeeperActiveStore st;

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
		st = new ZooKeeperActiveStore("127.0.0.1:" + TestNode.zkPort);
	}

	@AfterClass
	public static void stop() {
		st.close();
	}

	/** Persistent, temporary and sequential nodes, data, children and recursive delete. */
	@Test
	public void pathsDataAndDelete() {
		st.createPath("/storeTest", "a".getBytes());
		st.createTempPath("/storeTest/t", null);
		// Both calls use the same prefix yet must leave two distinct children, which the count of
		// 2 below checks.
		st.createSeqTempPath("/storeTest/s-", null);
		st.createSeqTempPath("/storeTest/s-", null);
		assertEquals("a", new String(st.getData("/storeTest")));
		st.setData("/storeTest", "b".getBytes());
		assertEquals("b", new String(st.getData("/storeTest")));
		List<String> ch = st.getChildren("/storeTest");
		// There are three children: "t" plus the two sequential nodes.
		assertEquals(3, ch.size());
		assertTrue(ch.contains("t"));
		assertEquals(2, ch.stream().filter(c -> c.startsWith("s-")).count());
		// Missing paths give null rather than an exception, for both data and children.
		assertNull(st.getData("/storeTest/none"));
		assertNull(st.getChildren("/storeTest/none"));
		// "/storeTest" still has three children here, so the delete must remove them too for the
		// next check to pass.
		st.delete("/storeTest");
		assertFalse(st.isPathExist("/storeTest"));
	}

	/** A watch on a missing path fires when it is created; temporary nodes end with their session. */
	@Test
	public void watchAndTemporaryNodes() throws Exception {
		CountDownLatch created = new CountDownLatch(1);
		assertFalse(st.isPathExist("/storeTestWatch", e -> {
			if (e.getType() == EventType.NodeCreated)
				created.countDown();
		}));
		// A second store has its own session and owns the temporary node, so closing it can end
		// the node while st stays open.
		ZooKeeperActiveStore other = new ZooKeeperActiveStore("127.0.0.1:" + TestNode.zkPort);
		other.createTempPath("/storeTestWatch", null);
		assertTrue(created.await(10, TimeUnit.SECONDS));
		assertTrue(st.isPathExist("/storeTestWatch"));
		other.close();
		// This is checked right after close, with no polling.
		assertFalse(st.isPathExist("/storeTestWatch"));
	}
}
