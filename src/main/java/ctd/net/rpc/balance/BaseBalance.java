/*
 * Abstract balance base that leaves the final pick from a URL list to subclasses.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.util.List;

public abstract class BaseBalance implements Balance {

	/**
	 * 本方法为实现类根据给定的URL列表，选择最终访问的URL
	 * @param zoneUrlList
	 * @return
	 */
	public abstract ProviderUrl filterProviderUrlConfig(List<ProviderUrl> zoneUrlList);
}
