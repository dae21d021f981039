package ctd.net.rpc;

/**
 * RPC服务调用接口
 *
 *
 */
public interface Invoker {
    /**
     * 调用服务
     *
     * @param i
     * @return
     * @throws Exception
     */
    Object call(Invocation i) throws Exception;
}
