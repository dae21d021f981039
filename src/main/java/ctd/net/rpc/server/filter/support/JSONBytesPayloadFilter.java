/*
 * Converts JSON payloads at both ends of a call. before replaces a single raw byte[] argument with
 * typed arguments parsed against the target method's description. after turns the result or its
 * exception into a JSONResponseBean serialized to bytes. Invocations and results of any other
 * payload type pass through untouched.
 */
package ctd.net.rpc.server.filter.support;

import ctd.net.rpc.Invocation;
import ctd.net.rpc.Payload;
import ctd.net.rpc.Result;
import ctd.net.rpc.desc.support.MethodDesc;
import ctd.net.rpc.desc.support.ServiceDesc;
import ctd.net.rpc.exception.RpcException;
import ctd.net.rpc.json.JSONRequestParser;
import ctd.net.rpc.json.JSONResponseBean;
import ctd.net.rpc.server.DispatcherFilter;
import ctd.net.rpc.server.DispatcherFilterException;
import ctd.spring.AppDomainContext;
import ctd.util.JSONUtils;
import ctd.util.exception.CodedBase;

public class JSONBytesPayloadFilter implements DispatcherFilter {

	@Override
	public void before(Invocation invocation) {
		if (invocation.getPayloadType() == Payload.PAYLOAD_TYPE_JSON) {
			try {
				String beanName = invocation.getBeanName();
				// The bean is looked up only among locally registered services; a null service
				// fails on the next line and is wrapped by the catch below.
				ServiceDesc service = AppDomainContext.getRegistry()
						.findLocalServiceBean(beanName);
				MethodDesc methodDesc = service.getMethodByDesc(invocation
						.getMethodDesc());
				if (methodDesc == null) {
					throw new RpcException("service[" + beanName + "] method["
							+ invocation.getMethodDesc() + "] not found.");
				}
				// payload type 为json时, parameters需为byte[]
				Object[] parameters = invocation.getParameters();
				// Methods taking no parameters keep whatever parameters arrived, with no parsing.
				if (methodDesc.parameterCount()!=0) {
					// A JSON call must carry exactly one argument holding the request bytes; a
					// non-byte[] value fails the cast and is wrapped below.
					if (parameters.length == 1) {
						byte[] bytes = (byte[]) parameters[0];
						parameters=JSONRequestParser.parseParameters(methodDesc, bytes);
						invocation.setParameters(parameters);
					} else {
						throw new DispatcherFilterException("service["
								+ beanName + "] method["
								+ invocation.getMethodDesc()
								+ "] jsonPayload paramsters invalid.");
					}
				}
				

			} catch (Exception e) {
				// Every failure, including the RpcException and DispatcherFilterException thrown
				// above, is wrapped here, so the original error becomes the cause.
				throw new DispatcherFilterException(e);
			}

		}

	}

	@Override
	public void after(Result result) {
		if (result.getPayloadType() == Payload.PAYLOAD_TYPE_JSON) {
			try {

				JSONResponseBean res = new JSONResponseBean();
				Throwable t=result.getException();
				// An error keeps its code when it is a CodedBase; any other throwable is reported
				// as 500, with its message copied.
				if(t!=null){
					if(t instanceof CodedBase){
						CodedBase ct=(CodedBase) t;
						res.setCode(ct.getCode());
					}else{
						res.setCode(500);
					}
					res.setMsg(t.getMessage());
				}else{
					res.setBody(result.getValue());
				}
				// The exception is cleared so the caller sees a normal result whose value is the
				// serialized JSON, with any error now described inside it.
				result.setException(null);
				byte[] bytes = JSONUtils.toBytes(res);
				result.setValue(bytes);

			} catch (Exception e) {
				throw new DispatcherFilterException(e);
			}
		}
	}

}
