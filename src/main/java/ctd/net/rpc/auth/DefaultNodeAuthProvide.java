/*
 * Decides whether a host may have access by reading a JSON map of host names to integer flags from
 * the active store path /ssdev/serverNodes.
 */
package ctd.net.rpc.auth;

import ctd.spring.AppDomainContext;
import ctd.util.JSONUtils;
import ctd.net.store.ActiveStore;

import java.util.HashMap;

public class DefaultNodeAuthProvide implements NodeAuthProvide {
    private ActiveStore store;

    public DefaultNodeAuthProvide() {
        this.store = AppDomainContext.getActiveStore();
    }

    @Override
    public boolean auth(String host) {
        try {
            byte[] data = store.getData("/ssdev/serverNodes");
            // When no data exists at the path, every host is allowed.
            if (data == null) {
                return true;
            }
            HashMap<String, Integer> serverNodes = (HashMap<String, Integer>) JSONUtils
                    .parse(data, HashMap.class);
            // A host missing from the map is denied.
            if (!serverNodes.containsKey(host)) {
                return false;
            }
            int v = serverNodes.get(host);
            // A listed host passes only when its flag is nonzero; for example, 1 allows and 0
            // denies.
            if (0 != v) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Store and parse failures reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
