/*
 * Tests the invoke counters. Calls made through ServiceAdapter are logged asynchronously, summed
 * per bean and method, and then handed out and cleared by InvokeCounterCenter.checkout. Because
 * the spring.xml logger may take a round's counts first, the test repeats a round up to three
 * times. Each round drains the logger queue, clears the old counts, makes two successful and two
 * failing calls, and polls checkout until both methods show their counts.
 */
package ctd.net.rpc.logger.counter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Result;
import ctd.net.rpc.logger.InvokeLog;
import ctd.net.rpc.logger.InvokeLogger;
import ctd.net.rpc.util.ServiceAdapter;
import ctd.net.rpc.util.ServiceAdapterTest.Unprintable;
import ctd.spring.TestNode;

public class InvokeCounterCenterTest {

	/**
	 * Method descriptors as the counter logs report them; they key the per-method totals.
	 */
	private static final String ECHO = "echo(java.lang.Object)", SEND = "sendWithParam(java.lang.Object)";

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	/** The spring.xml logger may check out a round's counts meanwhile; then a new round is made. */
	@Test
	public void checkoutHandsOutTheCallsCountsAndResetsThem() throws Exception {
		Map<String, long[]> got = null;
		// Each round starts from a fresh checkout, so a round whose counts were taken by the other
		// consumer is simply redone.
		for (int round = 0; round < 3 && !arrived(got); round++) {
			got = round();
		}
		assertTrue(String.valueOf(got), arrived(got));
		// Each array holds successes, failures, inbound bytes and outbound bytes, summed over the
		// round's logs.
		long[] echo = got.get(ECHO), send = got.get(SEND);
		// Both echo calls succeed, and both sendWithParam calls fail because the Unprintable
		// argument throws.
		assertArrayEquals(new long[] { 2, 0 }, new long[] { echo[0], echo[1] });
		assertArrayEquals(new long[] { 0, 2 }, new long[] { send[0], send[1] });
		assertTrue(echo[2] > 0 && echo[3] > 0);
		// The counts were already handed out, so a second checkout must hold no echoBean entries;
		// a null result counts as empty.
		List<InvokeCounterLog> again = InvokeCounterCenter.checkout();
		for (InvokeCounterLog l : again == null ? List.<InvokeCounterLog>of() : again) {
			assertTrue(l.getMethod(), !"hello.echoBean".equals(l.getBeanName()));
		}
	}

	/** A log without url is counted; after a reset, min time and retries are those of the new period. */
	@Test
	public void resetStartsANewPeriod() throws Exception {
		// Built from a log with 2 retries and then reset, so after one update with 1 retry the
		// count is 1, not 3, and the minimum is that new log's cost.
		InvokeCounter c = new InvokeCounter(log(2));
		c.reset();
		InvokeLog next = log(1);
		c.update(next);
		assertEquals(next.getTimecost(), c.getMinTimeCost());
		assertEquals(1, c.getRetryCount());
	}

	/**
	 * Builds a finished log with no provider url; the 3 ms sleep puts begin and finish apart in
	 * time.
	 */
	private static InvokeLog log(int retries) throws Exception {
		Invocation i = new Invocation();
		i.setBeanName("hello.counterTest");
		i.setMethodDesc("m()");
		InvokeLog l = new InvokeLog();
		l.setInvocation(i);
		l.setResult(new Result());
		l.setRetryCount(retries);
		l.begin();
		Thread.sleep(3);
		l.finish();
		return l;
	}

	/**
	 * True only when both methods are present and each has at least two counted calls, success or
	 * failure.
	 */
	private static boolean arrived(Map<String, long[]> got) {
		return got != null && got.containsKey(ECHO) && got.containsKey(SEND)
				&& got.get(ECHO)[0] + got.get(ECHO)[1] >= 2 && got.get(SEND)[0] + got.get(SEND)[1] >= 2;
	}

	private static Map<String, long[]> round() throws Exception {
		// Waits up to 3 s for the logger queue to empty, so that earlier calls are logged before
		// the clearing checkout below.
		long deadline = System.currentTimeMillis() + 3000;
		while (InvokeLogger.getQueueSize() > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		InvokeCounterCenter.checkout();
		for (int i = 0; i < 2; i++) {
			ServiceAdapter.invoke("hello.echoBean", "echo", "a");
			try {
				// sendWithParam throws IllegalStateException here; the failure is still logged and
				// counted.
				ServiceAdapter.invoke("hello.echoBean", "sendWithParam", new Unprintable());
			} catch (IllegalStateException e) {
			}
		}
		Map<String, long[]> got = new HashMap<String, long[]>();
		// The counts arrive asynchronously, so this polls checkout every 20 ms, up to 3 s past the
		// drain deadline, adding the totals from each checkout together.
		while (!arrived(got) && System.currentTimeMillis() < deadline + 3000) {
			List<InvokeCounterLog> ls = InvokeCounterCenter.checkout();
			for (InvokeCounterLog l : ls == null ? List.<InvokeCounterLog>of() : ls) {
				if ("hello.echoBean".equals(l.getBeanName())) {
					long[] t = got.computeIfAbsent(l.getMethod(), k -> new long[4]);
					t[0] += l.getSuccesses();
					t[1] += l.getFailures();
					t[2] += l.getInboundBytes();
					t[3] += l.getOutboundBytes();
				}
			}
			Thread.sleep(20);
		}
		return got;
	}
}
