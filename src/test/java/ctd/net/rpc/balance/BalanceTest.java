/*
 * Checks the provider-selection strategies against small lists of ProviderUrls that are built from
 * query strings. Every url has the same host, port and path, so providers differ only in their
 * parameters and in their recorded call history. The shared test node is started once before all
 * cases. The orgId that FixOrRandomBalance reads from ContextUtils is set and cleared inside the
 * one test that needs it.
 */
package ctd.net.rpc.balance;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.spring.TestNode;
import ctd.util.context.ContextUtils;

public class BalanceTest {
	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
	}

	/**
	 * Builds a provider whose only distinguishing data is the given query, named for the test
	 * bean.
	 */
	private static ProviderUrl url(String query) {
		ProviderUrl u = new ProviderUrl("tcp://127.0.0.1:1/rpc?" + query);
		u.setBeanName("hello.balanceTest");
		return u;
	}

	/** zone match, fall-back to all, and the node's own (empty) zone */
	@Test
	public void zone() {
		// c shares b's zone but has an extra parameter, so filtering z2 must keep both b and c in
		// order, while z9 matches no provider and the whole list comes back.
		ProviderUrl a = url("zone=z1"), b = url("zone=z2"), c = url("zone=z2&x=1");
		List<ProviderUrl> ls = Arrays.asList(a, b, c);
		assertSame(a, new ZoneBalance("z1").select(ls));
		assertEquals(Arrays.asList(b, c), new ZoneBalance("z2").filterZoneProviderUrl(ls));
		assertEquals(ls, new ZoneBalance("z9").filterZoneProviderUrl(ls));
		List<ProviderUrl> noZone = Arrays.asList(url("a=1"), a);
		// A balance built without a zone returns the list unchanged, even when one entry carries a
		// zone.
		assertEquals(noZone, new ZoneBalance().filterZoneProviderUrl(noZone));
		// An empty list yields null rather than an exception.
		assertNull(new ZoneBalance("z1").select(Collections.emptyList()));
	}

	/** orgId match, else random among all */
	@Test
	public void fixOrRandom() {
		ProviderUrl a = url("orgId=o1"), b = url("orgId=o2");
		List<ProviderUrl> ls = Arrays.asList(a, b);
		try {
			ContextUtils.put("orgId", "o2");
			assertSame(b, new FixOrRandomBalance().select(ls));
			// o9 matches no provider, so selection falls to random; over 100 draws, both of the
			// two providers are expected to appear.
			ContextUtils.put("orgId", "o9");
			Set<ProviderUrl> picked = new HashSet<>();
			for (int i = 0; i < 100; i++) {
				picked.add(new FixOrRandomBalance().select(ls));
			}
			assertEquals(new HashSet<>(ls), picked);
		} finally {
			// Reset in finally so the orgId set here is not left behind for later code that reads
			// it.
			ContextUtils.put("orgId", null);
		}
	}

	/** fastest wins; the oldest-called wins past a 30 s gap; last-failed is skipped */
	@Test
	public void fastResponse() {
		// Call times are relative to now: slow was last called 20 s ago and stale 31 s ago, just
		// past the 30 s gap, so stale beats fast despite its cost of 50 against 10.
		long now = System.currentTimeMillis();
		ProviderUrl fast = url("f=1"), slow = url("s=1"), stale = url("s=2"), failed = url("x=1");
		fast.addTimecost(10, now);
		slow.addTimecost(50, now - 20000);
		stale.addTimecost(50, now - 31000);
		failed.addTimecost(1, now);
		// failed has the lowest cost, 1, but is marked as failed, so fast must be chosen instead.
		failed.setLastConnectFailed(true);
		FastResponseBalance fr = new FastResponseBalance();
		assertSame(fast, fr.select(Arrays.asList(slow, fast)));
		assertSame(stale, fr.select(Arrays.asList(fast, stale)));
		assertSame(fast, fr.select(Arrays.asList(failed, fast)));
	}

	/** appoint picks the encoded url from the list; fixed makes its own */
	@Test
	public void appointAndFixed() throws Exception {
		ProviderUrl a = url("a=1"), b = url("b=1");
		List<ProviderUrl> ls = Arrays.asList(a, b);
		// The appointed url is passed URL-encoded and must match b's full url exactly; a url
		// matching no provider gives null.
		assertSame(b, new AppointBalance(URLEncoder.encode(b.getUrl(), "UTF-8")).select(ls));
		assertNull(new AppointBalance("tcp://127.0.0.1:2/rpc").select(ls));
		// FixedProviderUrlBalance ignores the list and returns a provider for its own url.
		assertEquals("tcp://h:3/rpc", new FixedProviderUrlBalance("tcp://h:3/rpc").select(ls).getUrl());
	}
}
