package ctd.net.rpc.json;

/**
 * Reply of a JSON payload call: code 200 and the body, or an error code and message.
 */
public class JSONResponseBean {

	private int code = 200;

	private String msg;

	private Object body;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}
