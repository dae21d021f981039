/*
 * Selects a provider in two steps. It first narrows the list to entries whose "zone" parameter
 * equals this balancer's zone, then picks among them at random through the inherited random
 * filter.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;
import ctd.spring.AppDomainContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * zoneBalance在默认规则下是按照zone值走负载规则，在无匹配项时使用随机规则
 */
public class ZoneBalance extends RandomBalance {

    /**
     * When empty, this is filled from the registry on the first select and kept for later calls.
     */
    private String zone;

    public ZoneBalance(){};
    public ZoneBalance(String zone) {
        this.zone = zone;
    }

    @Override
    public ProviderUrl select(List<ProviderUrl> ls) {
        return filterProviderUrlConfig(filterZoneProviderUrl(ls));
    }

    @Override
    public ProviderUrl filterProviderUrlConfig(List<ProviderUrl> zoneUrlList) {
        return randomFilter(zoneUrlList);
    }

    public List<ProviderUrl> filterZoneProviderUrl(List<ProviderUrl> ls){
        // If no zone was given, the registry's RPC zone is read and stored into the field.
        zone = StringUtils.isEmpty(zone) ? AppDomainContext.getRegistry().getRpcZone() : zone;
        List<ProviderUrl> zoneUrlList = new ArrayList<>();
        if (StringUtils.isNotEmpty(zone)) {
            for (ProviderUrl pUrl : ls) {
                if (zone.equals(pUrl.getParam("zone"))) {
                    zoneUrlList.add(pUrl);
                }
            }
        }
        // Falls back to the full list when no zone is known or nothing matches; for example, zone
        // "a" with providers only in "b" and "c" picks at random among all of them.
        return zoneUrlList.size() == 0 ? ls : zoneUrlList;
    }
}
