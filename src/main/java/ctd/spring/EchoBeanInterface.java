/*
 * Declares five operations, each marked with @RpcService, which EchoBean implements by echoing,
 * adding or printing.
 */
package ctd.spring;

import ctd.annotation.RpcService;

public interface EchoBeanInterface {
    @RpcService
    public Object echo(Object o);

    @RpcService
    public int echoInt(int i);

    @RpcService
    void sendWithParam(Object p);

    @RpcService
    void sendWithoutParam();

    @RpcService
    int add(int x,int y);
}
