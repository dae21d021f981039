package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.util.List;

public class FixedProviderUrlBalance implements Balance {

	private String providerUrl;
	public FixedProviderUrlBalance(String providerUrl){
		this.providerUrl = providerUrl;
	}
	@Override
	public ProviderUrl select(List<ProviderUrl> ls) {
		// Ignores the given list and always returns a new ProviderUrl for providerUrl.
		return new ProviderUrl(providerUrl);
	}

}
