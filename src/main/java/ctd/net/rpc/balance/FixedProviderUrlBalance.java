package ctd.net.rpc.balance;

import ctd.net.rpc.config.ProviderUrlConfig;

import java.util.List;

public class FixedProviderUrlBalance implements Balance {

	private String providerUrl;
	public FixedProviderUrlBalance(String providerUrl){
		this.providerUrl = providerUrl;
	}
	@Override
	public ProviderUrlConfig select(List<ProviderUrlConfig> ls) {
		// Ignores the given list and always returns a new config for providerUrl.
		ProviderUrlConfig puc = new ProviderUrlConfig(providerUrl);
		return puc;
	}

}
