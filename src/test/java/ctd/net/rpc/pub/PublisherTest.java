/*
 * Tests publishing to topics kept in the active store. A subscriber service registers a node under
 * /ssdev/topics/<topic>, named as the bean name, an @, and the encoded url. Publisher.pub then
 * delivers messages to it. An EventTaskGroup built from a rented message yields one EventTask per
 * subscriber node and reports its total and success counts to its completion listener. The last
 * case shows that a Publisher refuses pub until startWork has been called, and that startWork
 * makes it the shared instance.
 */
package ctd.net.rpc.pub;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.Subscriber;
import ctd.net.rpc.beans.ServiceBean;
import ctd.net.rpc.pub.support.QueueMessageStore;
import ctd.net.store.ActiveStore;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;

public class PublisherTest {
	/**
	 * Records each message in arrival order; the copy-on-write list lets the test thread safely
	 * read what other threads add.
	 */
	public static class Inbox implements Subscriber {
		final List<String> got = new CopyOnWriteArrayList<String>();

		@Override
		public void onSubscribeMessage(String message) {
			got.add(message);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	/** A subscribe=topic service gets its topic node, receives what is published and counts as a success. */
	@Test
	public void deliversToSubscriber() throws Exception {
		ActiveStore st = AppDomainContext.getActiveStore();
		// Creates the topic node that the subscriber's node goes under.
		st.createPath("/ssdev/topics/pubTest", null);
		Inbox inbox = new Inbox();
		ServiceBean<Inbox> bean = new ServiceBean<Inbox>();
		// Registered in the context and then configured by hand; afterPropertiesSet is called
		// last, once ref, name and subscribe parameter are set.
		TestNode.context.getBeanFactory().registerSingleton("hello.pubTestSub", bean);
		bean.setBeanName("hello.pubTestSub");
		bean.setRef(inbox);
		bean.setParameters(Collections.singletonMap("subscribe", "pubTest"));
		bean.afterPropertiesSet();
		// The subscriber node is named by the bean name, an @, and this node's URL-encoded rpc
		// server url.
		String node = "/ssdev/topics/pubTest/hello.pubTestSub@"
				+ URLEncoder.encode(AppDomainContext.getRpcServerWorkUrl(), "UTF-8");
		TestNode.await(() -> st.isPathExist(node));
		Publisher.instance().pub("pubTest", "hi");
		TestNode.await(() -> inbox.got.contains("hi"));
		// The tasks run synchronously on this thread, so the success count and the inbox are final
		// when asserted.
		EventTaskGroup g = new EventTaskGroup(MessageFactory.rent("pubTest", "again"));
		g.setGroupCompleteListener(x -> {
		});
		g.getTasks().forEach(EventTask::run);
		assertEquals(1, g.getSuccessCount());
		assertEquals(Arrays.asList("hi", "again"), inbox.got);
	}

	/** An unreachable subscriber is retried 3 times and counted 0 of 1; no subscribers completes at once. */
	@Test
	public void groupCountsFailures() throws Exception {
		ActiveStore st = AppDomainContext.getActiveStore();
		st.createPath("/ssdev/topics/pubTestDead", null);
		st.createTempPath("/ssdev/topics/pubTestDead/hello.echoBean@"
				+ URLEncoder.encode("tcp://127.0.0.2:1/rpc", "UTF-8"), null);
		List<EventTaskGroup> done = new CopyOnWriteArrayList<EventTaskGroup>();
		// Records each completed group, then passes it on to the publisher's own completion
		// handling.
		EventTaskGroupCompleteListener l = g -> {
			done.add(g);
			Publisher.instance().onTaskGroupComplete(g);
		};
		EventTaskGroup g = new EventTaskGroup(MessageFactory.rent("pubTestDead", "x"));
		g.setGroupCompleteListener(l);
		List<EventTask> tasks = g.getTasks();
		assertEquals(1, tasks.size());
		// The task runs on its own thread and is interrupted every 20 ms until it finishes; the
		// test still expects exactly 3 retries.
		Thread t = new Thread(tasks.get(0));
		t.start();
		while (t.isAlive()) {
			t.interrupt();
			Thread.sleep(20);
		}
		st.delete("/ssdev/topics/pubTestDead");
		assertEquals(Collections.singletonList(g), done);
		assertEquals(3, tasks.get(0).getRetryCount());
		assertEquals(1, g.getTotalCount());
		assertEquals(0, g.getSuccessCount());
		// Once the group completes, the rented message's content is expected to be null.
		assertNull(g.getMessage().getContent());

		// A topic with no node gives no tasks, and the group completes during getTasks, as
		// done.get(1) shows.
		EventTaskGroup none = new EventTaskGroup(MessageFactory.rent("pubTestNone", "y"));
		none.setGroupCompleteListener(l);
		assertTrue(none.getTasks().isEmpty());
		assertSame(none, done.get(1));
	}

	/** pub is refused until startWork. */
	@Test
	public void pubNeedsStartWork() {
		// A fresh Publisher with an in-memory queue store; startWork runs in finally so that
		// instance() ends up as this publisher even if the early pub doesn't throw.
		Publisher p = new Publisher();
		p.setStore(new QueueMessageStore());
		try {
			assertThrows(IllegalStateException.class, () -> p.pub("pubTestNone", "early"));
		} finally {
			p.startWork();
		}
		assertSame(p, Publisher.instance());
		p.pub("pubTestNone", "late");
	}
}
