package ctd.net.rpc;

/**
 * 服务调用分发器
 *
 *
 */
public interface ServiceDispatcher {
    /**
     * 调用服务
     *
     * @param i
     * @return
     */
    Result invoke(Invocation i);
}
