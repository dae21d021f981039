package ctd.net.rpc.registry;

import ctd.net.rpc.desc.support.ProviderUrl;

/**
 * A provider url whose last connect failed, kept until the registry thread checks it.
 */
public class ConnectFailedProviderUrlHolder {
	private final String beanName;
	private final ProviderUrl providerUrl;

	public ConnectFailedProviderUrlHolder(String beanName, ProviderUrl providerUrl) {
		this.beanName = beanName;
		this.providerUrl = providerUrl;
	}

	public String getBeanName() {
		return beanName;
	}

	public ProviderUrl getProviderUrl() {
		return providerUrl;
	}
}
