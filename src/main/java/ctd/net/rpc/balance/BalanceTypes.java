/*
 * String names for three provider selection strategies, kept as constants.
 */
package ctd.net.rpc.balance;

public class BalanceTypes {
    public static final String RANDOM = "random";
    public static final String FAST_RESPONSE = "fastResponse";
    /**
     * 客户端优先调用相同orgId的服务器，如果没有，则切换到{@link RandomBalance#select}
     */
    public static final String FIXORRANDOM = "fixOrRandom";

}
