/*
 * Picks one provider url uniformly at random; select and filterProviderUrlConfig both end in
 * randomFilter.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomBalance extends BaseBalance {

	@Override
	public ProviderUrl select(List<ProviderUrl> ls) {
		return filterProviderUrlConfig(ls);
	}

	@Override
	public ProviderUrl filterProviderUrlConfig(List<ProviderUrl> zoneUrlList) {
		return randomFilter(zoneUrlList);
	}

	/**
	 * null for an empty list.
	 */
	public ProviderUrl randomFilter(List<ProviderUrl> ls) {
		if (ls.isEmpty()) {
			return null;
		}
		// nextInt(size) yields 0 to size-1, e.g. 0, 1 or 2 for three urls, and ThreadLocalRandom
		// needs no shared lock.
		return ls.get(ThreadLocalRandom.current().nextInt(ls.size()));
	}
}
