/*
 * Picks a provider by its current average response time, but when the fastest one was last called
 * more than thirty seconds after the least recently called one, it picks that older provider
 * instead so it gets retried. Providers whose last connect failed are left out of both searches.
 * An empty list gives null.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.util.List;

public class FastResponseBalance implements Balance {

    /**
     * offset 30秒，最快的url与最久未调用的url调用时间相差超过offset时，改为调用最久未调用的url
     */
    private final long RETRY_TIME_OFFSET = 30000L;

    /**
     * 最快响应优先，长时间未调用的url优先重试
     */
    @Override
    public ProviderUrl select(List<ProviderUrl> ls) {
        if (ls.isEmpty()) {
            return null;
        }
        int n = ls.size();
        if (n == 1) {
            return ls.get(0);
        }
        // Both indexes start at 0, so when every url has failed the loop changes neither and the
        // first url is returned.
        int minAvgCostIndex = 0;
        int oldestIndex = 0;
        double minAvgCost = Double.MAX_VALUE;
        Long minLastCallTime = Long.MAX_VALUE;
        // 找到响应平均值时间最短和最久未调用的url,排除上次调用失败的url
        for (int i = 0; i < n; i++) {
            ProviderUrl url = ls.get(i);
            if (!url.isLastConnectFailed()) {
                double curAvgCost = url.getCurrentAvgTimecost();
                if (curAvgCost < minAvgCost) {
                    minAvgCostIndex = i;
                    minAvgCost = curAvgCost;
                }
                long lastCallTime = url.getLastCallTime();
                if (lastCallTime < minLastCallTime) {
                    oldestIndex = i;
                    minLastCallTime = lastCallTime;
                }
            }
        }

        // 最快与最久未调用的是同一个url（或所有的服务列表都失败）时直接返回
        if (oldestIndex == minAvgCostIndex) {
            return ls.get(oldestIndex);
        }

        // 找到平均值最短的url
        ProviderUrl fastOne = ls.get(minAvgCostIndex);

        ProviderUrl oldestOne = ls.get(oldestIndex);
        // 相差超过offset时返回最久未调用的，否则返回最快的
        if (fastOne.getLastCallTime() - oldestOne.getLastCallTime() > RETRY_TIME_OFFSET) {
            return oldestOne;
        } else {
            return fastOne;
        }
    }

}
