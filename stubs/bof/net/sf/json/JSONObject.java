/*
 * Stand-in for the maker's repackaged json-lib 1.x (bof.net.sf.json), which cannot be had:
 * only the members the module calls; parsing and printing are handed on to org.json.
 */
package bof.net.sf.json;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONTokener;

/**
 * An unordered set of name/value pairs that keeps the order in which the names were put.
 */
public class JSONObject {

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	public JSONObject(String text) {
		JSONObject parsed = fromString(text);
		properties.putAll(parsed.properties);
	}

	public static JSONObject fromString(String text) {
		Object value = parse(text);
		if (!(value instanceof JSONObject)) {
			throw new JSONException("A JSONObject text must begin with '{'");
		}
		return (JSONObject) value;
	}

	/**
	 * Copies the JSON object into a new bean of the class: each name calls the setter of the same name.
	 */
	public static Object toBean(JSONObject json, Class<?> beanClass) {
		try {
			Object bean = beanClass.getDeclaredConstructor().newInstance();
			for (Map.Entry<String, Object> entry : json.properties.entrySet()) {
				String name = entry.getKey();
				if (name.length() == 0) {
					continue;
				}
				String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
				for (Method method : beanClass.getMethods()) {
					if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
						method.invoke(bean, convert(entry.getValue(), method.getGenericParameterTypes()[0]));
						break;
					}
				}
			}
			return bean;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException("Cannot make a " + beanClass.getName() + " from JSON", e);
		}
	}

	private static Object convert(Object value, Type type) {
		Class<?> clazz = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
				: (Class<?>) type;
		if (value instanceof JSONNull) {
			return clazz.isPrimitive() ? convert(0, type) : null;
		}
		if (clazz == String.class) {
			return value.toString();
		}
		if (clazz == int.class || clazz == Integer.class) {
			return toNumber(value).intValue();
		}
		if (clazz == long.class || clazz == Long.class) {
			return toNumber(value).longValue();
		}
		if (clazz == double.class || clazz == Double.class) {
			return toNumber(value).doubleValue();
		}
		if (clazz == float.class || clazz == Float.class) {
			return toNumber(value).floatValue();
		}
		if (clazz == boolean.class || clazz == Boolean.class) {
			return toBoolean(value);
		}
		if (List.class.isAssignableFrom(clazz) && value instanceof JSONArray) {
			Type itemType = type instanceof ParameterizedType
					? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(itemType == Object.class ? array.get(i) : convert(array.get(i), itemType));
			}
			return list;
		}
		if (value instanceof JSONObject && clazz != Object.class && clazz != JSONObject.class) {
			return toBean((JSONObject) value, clazz);
		}
		return value;
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException(JSONObject.valueToString(value) + " is not a number.");
		}
	}

	private static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(value.toString())) {
			return true;
		}
		if ("false".equalsIgnoreCase(value.toString())) {
			return false;
		}
		throw new JSONException(JSONObject.valueToString(value) + " is not a Boolean.");
	}

	public boolean has(String key) {
		return properties.containsKey(key);
	}

	/**
	 * The value of the name, or null when there is none.
	 */
	public Object get(String key) {
		return properties.get(key);
	}

	private Object getExisting(String key) {
		Object value = properties.get(key);
		if (value == null) {
			throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.");
		}
		return value;
	}

	public String getString(String key) {
		return getExisting(key).toString();
	}

	public boolean getBoolean(String key) {
		try {
			return toBoolean(getExisting(key));
		} catch (JSONException e) {
			throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a Boolean.");
		}
	}

	public int getInt(String key) {
		return toNumber(getExisting(key)).intValue();
	}

	public JSONObject getJSONObject(String key) {
		Object value = getExisting(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) {
		Object value = getExisting(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONArray.");
	}

	public JSONObject put(String key, Object value) {
		properties.put(key, value == null ? JSONNull.getInstance() : value);
		return this;
	}

	public Object remove(String key) {
		return properties.remove(key);
	}

	public int length() {
		return properties.size();
	}

	public Iterator<String> keys() {
		return properties.keySet().iterator();
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (buff.length() > 1) {
				buff.append(',');
			}
			buff.append(org.json.JSONObject.quote(entry.getKey())).append(':')
					.append(valueToString(entry.getValue()));
		}
		return buff.append('}').toString();
	}

	static String valueToString(Object value) {
		if (value == null || value instanceof JSONNull) {
			return "null";
		}
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Number) {
			return org.json.JSONObject.numberToString((Number) value);
		}
		return org.json.JSONObject.quote(value.toString());
	}

	/**
	 * Parses one JSON text into a JSONObject, a JSONArray or a plain value, keeping the order of names.
	 */
	static Object parse(String text) {
		if (text == null) {
			throw new JSONException("Missing JSON text");
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = readValue(tokener);
			if (tokener.nextClean() != 0) {
				throw new JSONException("Unexpected text after the JSON value");
			}
			return value;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	private static Object readValue(JSONTokener tokener) {
		char c = tokener.nextClean();
		if (c == '{') {
			JSONObject object = new JSONObject();
			c = tokener.nextClean();
			if (c == '}') {
				return object;
			}
			if (c == 0) {
				throw tokener.syntaxError("Missing value");
			}
			tokener.back();
			while (true) {
				Object key = readValue(tokener);
				if (!(key instanceof String)) {
					throw tokener.syntaxError("A JSONObject key must be a string");
				}
				if (tokener.nextClean() != ':') {
					throw tokener.syntaxError("Expected a ':' after a key");
				}
				object.properties.put((String) key, readValue(tokener));
				c = tokener.nextClean();
				if (c == '}') {
					return object;
				}
				if (c != ',') {
					throw tokener.syntaxError("Expected a ',' or '}'");
				}
			}
		}
		if (c == '[') {
			JSONArray array = new JSONArray();
			c = tokener.nextClean();
			if (c == ']') {
				return array;
			}
			if (c == 0) {
				throw tokener.syntaxError("Missing value");
			}
			tokener.back();
			while (true) {
				array.put(readValue(tokener));
				c = tokener.nextClean();
				if (c == ']') {
					return array;
				}
				if (c != ',') {
					throw tokener.syntaxError("Expected a ',' or ']'");
				}
			}
		}
		if (c == 0) {
			throw tokener.syntaxError("Missing value");
		}
		tokener.back();
		Object value = tokener.nextValue();
		if (value == org.json.JSONObject.NULL) {
			return JSONNull.getInstance();
		}
		return value;
	}
}
