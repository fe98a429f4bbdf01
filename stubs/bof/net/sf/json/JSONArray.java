/*
 * Stand-in for the maker's repackaged json-lib 1.x (bof.net.sf.json), which cannot be had:
 * only the members the module calls; parsing and printing are handed on to org.json.
 */
package bof.net.sf.json;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of JSON values.
 */
public class JSONArray {

	private final List<Object> elements = new ArrayList<Object>();

	public JSONArray() {
	}

	public JSONArray(String text) {
		JSONArray parsed = fromString(text);
		elements.addAll(parsed.elements);
	}

	public static JSONArray fromString(String text) {
		Object value = JSONObject.parse(text);
		if (!(value instanceof JSONArray)) {
			throw new JSONException("A JSONArray text must start with '['");
		}
		return (JSONArray) value;
	}

	public int length() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public Object get(int index) {
		if (index < 0 || index >= elements.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return elements.get(index);
	}

	public String getString(int index) {
		return get(index).toString();
	}

	public JSONObject getJSONObject(int index) {
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(int index) {
		Object value = get(index);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
	}

	public JSONArray put(Object value) {
		elements.add(value == null ? JSONNull.getInstance() : value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("[");
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				buff.append(',');
			}
			buff.append(JSONObject.valueToString(elements.get(i)));
		}
		return buff.append(']').toString();
	}
}
