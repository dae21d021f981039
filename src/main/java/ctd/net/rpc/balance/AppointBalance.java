/*
 * Picks the provider whose URL equals the configured URL, or returns null if none matches or the
 * list is empty.
 */
package ctd.net.rpc.balance;

import ctd.net.rpc.desc.support.ProviderUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AppointBalance implements Balance {

	private String providerUrl;
	public AppointBalance(String providerUrl){
		this.providerUrl = providerUrl;
	}
	@Override
	public ProviderUrl select(List<ProviderUrl> ls) {
		int max = ls.size();
	    if (max == 0)
	        return null;
	    for(ProviderUrl url : ls){
	    	try {
				// Only the configured URL is decoded as UTF-8, so it may be given percent-encoded;
				// list entries are compared as they are.
				if (!url.getUrl().equals(URLDecoder.decode(providerUrl, "UTF-8")))
					continue;
				return url;
				
			} catch (UnsupportedEncodingException e) {
				//ignore
			}	    	
	    }
	    return null;
	}

}
