package ctd.net.rpc.auth;

import ctd.annotation.RpcService;

/**
 * Decides whether a host may get access; true grants it.
 */
public interface NodeAuthProvide {

    /**
     * 请求访问授权
     * 
     * @param host
     * @return
     */
    @RpcService
    boolean auth(String host);
}
