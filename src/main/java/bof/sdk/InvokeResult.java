/*
 * Wraps one remote call's decoded return value; ClientConnector builds it only after a successful
 * answer.
 */
package bof.sdk;

/**
 * 远程调用的结果。
 */
public class InvokeResult {

	private final Object result;

	public InvokeResult(Object result) {
		this.result = result;
	}

	/**
	 * 解码后的返回值：JSONObject、JSONArray、String、Number、Boolean 或 null。
	 */
	public Object getResult() {
		return result;
	}
}
