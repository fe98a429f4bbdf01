/*
 * Stand-in for the maker's repackaged json-lib 1.x (bof.net.sf.json), which cannot be had:
 * only the members the module calls; parsing and printing are handed on to org.json.
 */
package bof.net.sf.json;

/**
 * The JSON value null, as it stands in a JSONObject or JSONArray.
 */
public final class JSONNull {

	private static final JSONNull instance = new JSONNull();

	private JSONNull() {
	}

	public static JSONNull getInstance() {
		return instance;
	}

	@Override
	public String toString() {
		return "null";
	}
}
