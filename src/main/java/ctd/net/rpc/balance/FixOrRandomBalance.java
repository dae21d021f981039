/*
 * Returns the first provider whose non-empty orgId parameter equals the orgId in the current
 * context. When no provider matches, the choice goes to a new RandomBalance.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.util.context.ContextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 *     客户端优先调用相同orgId的服务器，没有匹配的服务器时再调用{@link RandomBalance#select}
 * </pre>
 */
public class FixOrRandomBalance implements Balance {

    @Override
    public ProviderUrl select(List<ProviderUrl> ls) {
        int max = ls.size();
        if (max == 0) {
            return null;
        }
        for (ProviderUrl url : ls) {
            String orgId = url.getParam("orgId");
            // If the context holds no orgId, equals gets null and is false, so every url is
            // skipped and selection falls through to random.
            String currentOrgId = (String) ContextUtils.get("orgId");
            if (StringUtils.isNotEmpty(orgId) && orgId.equals(currentOrgId)) {
                return url;
            }
        }

        RandomBalance randomBalance = new RandomBalance();
        return randomBalance.select(ls);
    }

}
