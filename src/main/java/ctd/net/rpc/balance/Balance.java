/*
 * Strategy contract for picking one provider url out of a list of candidates.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.util.List;

public interface Balance {
    public ProviderUrl select(List<ProviderUrl> ls);
}
