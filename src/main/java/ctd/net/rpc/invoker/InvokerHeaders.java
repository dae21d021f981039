/*
 * Header key names for the caller's user ID and role token.
 */
package ctd.net.rpc.invoker;

public class InvokerHeaders {
    // 用户ID
    public static String USER_ID = "$uid";
    
    // 用户角色认证ID
    public static String USER_ROLE_TOKEN_ID = "$urt";
}
