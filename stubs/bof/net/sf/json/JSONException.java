/*
 * Stand-in for the maker's repackaged json-lib 1.x (bof.net.sf.json), which cannot be had:
 * only the members the module calls; parsing and printing are handed on to org.json.
 */
package bof.net.sf.json;

/**
 * Unchecked error of JSON parsing and access.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
