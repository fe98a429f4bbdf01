/*
 * Converts between Java values and the bundled JSON classes for remote calls. toJSON walks a
 * return value recursively and writes beans through their getters; a per-thread identity map cuts
 * reference cycles. fromJSON goes the other way for a reflected parameter type. It builds arrays,
 * lists, maps and beans through setters, and rawClass and typeArgument read the generic types.
 * Interfaces resolve to a class by naming convention, or else to a class mapped in a DAOModule.
 * Conversion failures surface as IllegalArgumentException, which RMIServlet catches to try another
 * overload.
 */
package bof.framework;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.LazyInitializationException;
import org.hibernate.proxy.HibernateProxy;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONNull;
import bof.net.sf.json.JSONObject;
import bof.repository.DAOModule;
import bof.util.JSONFields;

/**
 * 远程调用的 JSON 转换：返回值转为 JSON 值，JSON 参数转为方法的参数类型。
 */
public class JSONConverter {

	/**
	 * Used for every date written and as the first pattern tried when reading.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private JSONConverter() {
	}

	/**
	 * Java 值转为 JSON 值（JSONObject、JSONArray、String、Number、Boolean 或 JSONNull）：
	 * 对象按其 get/is 方法（类上有 @JSONFields 时只取其中列出的属性），枚举取名称，日期按 DATE_FORMAT。
	 */
	public static Object toJSON(Object value) throws Exception {
		// Java null becomes the JSONNull singleton, so the value is written as JSON null.
		if (value == null) {
			return JSONNull.getInstance();
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray || value instanceof JSONNull) {
			return value;
		}
		// JSON has no character type, so a Character becomes a one-character string; toPrimitive
		// accepts exactly that on the way back.
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// concurrent request threads use this method.
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		}
		// Keys go through String.valueOf, so a null key becomes "null". Distinct keys with the
		// same string form overwrite each other, and the last one in iteration order wins.
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			}
			return json;
		}
		if (value instanceof Iterable) {
			JSONArray json = new JSONArray();
			for (Object item : (Iterable<?>) value) {
				json.put(toJSON(item));
			}
			return json;
		}
		if (value.getClass().isArray()) {
			JSONArray json = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				json.put(toJSON(Array.get(value, i)));
			}
			return json;
		}
		// Reached only for proxies that are neither maps nor collections. The proxy is unwrapped
		// to its initialized entity, so the entity's getters are read rather than the proxy
		// class's.
		if (value instanceof HibernateProxy) {
			return toJSON(((HibernateProxy) value).getHibernateLazyInitializer().getImplementation());
		}
		return beanToJSON(value);
	}

	/**
	 * 当前线程正在写出的对象：对象间相互引用时，回到路径上已有的对象写为 null。
	 */
	private static final ThreadLocal<Map<Object, Object>> path = new ThreadLocal<Map<Object, Object>>() {
		// Identity comparison means two equal but distinct objects are both written; only a
		// revisit of the very same instance counts as a cycle.
		@Override
		protected Map<Object, Object> initialValue() {
			return new IdentityHashMap<Object, Object>();
		}
	};

	/**
	 * The bean counts as on the path only while its own properties are written. So only ancestors
	 * count as cycles: if A has children B and C that both hold D, D is written twice, but a link
	 * from D back to A becomes null.
	 */
	private static Object beanToJSON(Object bean) throws Exception {
		Map<Object, Object> beans = path.get();
		if (beans.containsKey(bean)) {
			return JSONNull.getInstance();
		}
		beans.put(bean, bean);
		try {
			return propertiesToJSON(bean);
		} finally {
			// Removing the bean in finally keeps the thread's map empty after an exception too,
			// which matters because the ThreadLocal outlives the request on pooled threads.
			beans.remove(bean);
		}
	}

	private static JSONObject propertiesToJSON(Object bean) throws Exception {
		Map<String, Method> getters = new TreeMap<String, Method>();
		for (Method method : bean.getClass().getMethods()) {
			String name = propertyName(method);
			if (name != null) {
				getters.put(name, method);
			}
		}
		List<String> names = jsonFields(bean.getClass());
		JSONObject json = new JSONObject();
		// With @JSONFields the listed order is kept, and listed names that have no getter are
		// skipped.
		for (String name : names == null ? getters.keySet() : names) {
			Method getter = getters.get(name);
			if (getter != null) {
				// A public getter on a non-public class fails Method.invoke with
				// IllegalAccessException unless it is made accessible.
				if (!Modifier.isPublic(getter.getDeclaringClass().getModifiers())) {
					getter.setAccessible(true);
				}
				// Any other getter exception arrives wrapped in InvocationTargetException and
				// fails the whole conversion.
				try {
					json.put(name, toJSON(getter.invoke(bean)));
				} catch (LazyInitializationException e) {
					// 上一次请求读出的对象，其未读出的关联已无法读出
					json.put(name, JSONNull.getInstance());
				}
			}
		}
		return json;
	}

	/**
	 * getX()/isX() 的属性名，不是取值方法时为 null。
	 */
	private static String propertyName(Method method) {
		// Skips statics, methods with parameters, Object's own methods such as getClass, and the
		// proxy accessor, so no "class" or "hibernateLazyInitializer" property appears.
		if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
				|| method.getDeclaringClass() == Object.class || method.getName().equals("getHibernateLazyInitializer")) {
			return null;
		}
		String name = method.getName();
		// getUserName gives "userName", while getURL gives "URL", because decapitalize leaves
		// names that start with two capitals unchanged.
		if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
			return Introspector.decapitalize(name.substring(3));
		}
		// The "is" prefix counts only for boolean or Boolean returns, so isEmpty returning int is
		// not a property.
		if (name.startsWith("is") && name.length() > 2
				&& (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
			return Introspector.decapitalize(name.substring(2));
		}
		return null;
	}

	/**
	 * 类或其父类上 @JSONFields 列出的属性名（每项可以用逗号分隔多个），没有时为 null。
	 */
	private static List<String> jsonFields(Class<?> clazz) {
		// Walks superclasses only, not interfaces, and the nearest annotated class wins. If every
		// entry is blank, the list is empty and the bean is written as an empty object, not with
		// all its getters.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			JSONFields fields = c.getAnnotation(JSONFields.class);
			if (fields != null) {
				List<String> names = new ArrayList<String>();
				for (String field : fields.fields()) {
					// For example, fields {"id, name", "desc"} give [id, name, desc].
					for (String name : field.split(",")) {
						if (name.trim().length() > 0) {
							names.add(name.trim());
						}
					}
				}
				return names;
			}
		}
		return null;
	}

	/**
	 * JSON 值转为参数类型：String、基本类型及其包装类、枚举（按名称）、Date、数组、List/Map（按泛型参数）
	 * 以及对象（无参构造方法加设置方法；接口 p.IX 取类 p.X）。不能转换时抛出 IllegalArgumentException。
	 */
	public static Object fromJSON(Object json, Type type) {
		// Generic types such as List<String> are tested through their erased class.
		Class<?> clazz = rawClass(type);
		// Primitives cannot hold null, so only they reject JSON null.
		if (json == null || json instanceof JSONNull) {
			if (clazz.isPrimitive()) {
				throw new IllegalArgumentException("null is not a " + clazz.getName());
			}
			return null;
		}
		// A value that already fits is returned as is. An Object parameter therefore receives the
		// raw JSON classes, and an Integer parameter given an Integer keeps it.
		if (clazz.isInstance(json)) {
			return json;
		}
		// Any other value is stringified, so the number 5 becomes "5".
		if (clazz == String.class) {
			return json.toString();
		}
		// Number subclasses other than the six primitive wrappers, such as BigDecimal, end at
		// toPrimitive's final throw unless the JSON value already is one.
		if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
				|| clazz == Character.class) {
			return toPrimitive(json, clazz);
		}
		if (clazz.isEnum()) {
			return toEnum(json, clazz);
		}
		if (clazz == Date.class) {
			return toDate(json);
		}
		if (clazz.isArray()) {
			JSONArray array = (JSONArray) require(json, JSONArray.class, type);
			// A generic array type keeps element generics, as in List<String>[]. A plain class
			// such as int[] yields int, and Array.set unboxes each converted element.
			Type itemType = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType()
					: clazz.getComponentType();
			Object result = Array.newInstance(rawClass(itemType), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, fromJSON(array.get(i), itemType));
			}
			return result;
		}
		// Every target an ArrayList can be assigned to, such as List, Collection or ArrayList,
		// gets a new ArrayList. The element type is the first type argument, or Object when raw.
		if (clazz.isAssignableFrom(ArrayList.class)) {
			JSONArray array = (JSONArray) require(json, JSONArray.class, type);
			List<Object> result = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				result.add(fromJSON(array.get(i), typeArgument(type, 0)));
			}
			return result;
		}
		// Map targets get a LinkedHashMap in the order of keys(). Keys are converted too, so
		// Map<Integer, String> turns "3" into 3.
		if (clazz.isAssignableFrom(LinkedHashMap.class)) {
			JSONObject object = (JSONObject) require(json, JSONObject.class, type);
			Map<Object, Object> result = new LinkedHashMap<Object, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(fromJSON(key, typeArgument(type, 0)), fromJSON(object.get(key), typeArgument(type, 1)));
			}
			return result;
		}
		return toBean((JSONObject) require(json, JSONObject.class, type), clazz);
	}

	/**
	 * Checking the type first turns a mismatch into an IllegalArgumentException instead of a
	 * ClassCastException, so overload selection in RMIServlet keeps working.
	 */
	private static Object require(Object json, Class<?> jsonClass, Type type) {
		if (!jsonClass.isInstance(json)) {
			throw new IllegalArgumentException("Cannot convert " + json + " to " + type.getTypeName());
		}
		return json;
	}

	private static Object toPrimitive(Object json, Class<?> clazz) {
		// Works on trimmed text, so " 12 " converts. Booleans accept only true or false in any
		// letter case, not 1 or 0.
		String text = json.toString().trim();
		if (clazz == boolean.class || clazz == Boolean.class) {
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
				return Boolean.valueOf(text);
			}
			throw new IllegalArgumentException(text + " is not a boolean");
		}
		if (clazz == char.class || clazz == Character.class) {
			if (text.length() == 1) {
				return text.charAt(0);
			}
			throw new IllegalArgumentException(text + " is not a char");
		}
		// Text goes through Double.valueOf, so "12.7" gives 12 for int by truncation; a JSON
		// Number uses its own narrowing methods.
		Number number = json instanceof Number ? (Number) json : Double.valueOf(text);
		if (clazz == int.class || clazz == Integer.class) {
			return number.intValue();
		}
		if (clazz == long.class || clazz == Long.class) {
			// A long is parsed directly from text rather than through double, which would round
			// "9007199254740993" to an even neighbour. So "12.5" throws NumberFormatException, a
			// subclass of IllegalArgumentException.
			return json instanceof Number ? number.longValue() : Long.valueOf(text);
		}
		if (clazz == double.class || clazz == Double.class) {
			return number.doubleValue();
		}
		if (clazz == float.class || clazz == Float.class) {
			return number.floatValue();
		}
		if (clazz == short.class || clazz == Short.class) {
			return number.shortValue();
		}
		if (clazz == byte.class || clazz == Byte.class) {
			return number.byteValue();
		}
		throw new IllegalArgumentException("Cannot convert " + json + " to " + clazz.getName());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toEnum(Object json, Class<?> clazz) {
		// The name must match exactly, case included, which mirrors the name() that toJSON writes.
		return Enum.valueOf((Class<Enum>) clazz, json.toString());
	}

	private static Date toDate(Object json) {
		// Numbers are taken as epoch milliseconds.
		if (json instanceof Number) {
			return new Date(((Number) json).longValue());
		}
		// The full pattern is tried first. Date-only text fails it and then parses at local
		// midnight, and text matching neither falls through to the throw.
		for (String format : Arrays.asList(DATE_FORMAT, "yyyy-MM-dd")) {
			try {
				return new SimpleDateFormat(format).parse(json.toString());
			} catch (ParseException e) {
				// next format
			}
		}
		throw new IllegalArgumentException(json + " is not a date");
	}

	private static Object toBean(JSONObject json, Class<?> clazz) {
		// The resolved class needs a no-argument constructor that this class can call.
		Class<?> beanClass = clazz.isInterface() ? implementationOf(clazz) : clazz;
		Object bean;
		try {
			bean = beanClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create a " + beanClass.getName() + ": " + e, e);
		}
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// An empty key has no first letter to build a setter name from, so it is skipped.
			if (key.length() == 0) {
				continue;
			}
			// The key "userName" looks for "setUserName". Keys without such a setter are ignored.
			// Only the first one-argument match in getMethods order is tried, and a failure there
			// does not fall back to another overload.
			String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			for (Method method : beanClass.getMethods()) {
				if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
					try {
						method.invoke(bean, fromJSON(json.get(key), method.getGenericParameterTypes()[0]));
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException(beanClass.getName() + "." + setterName + ": " + e, e);
					}
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * 接口 p.IX 的实现类：p.X，否则知识库中登记的、实现该接口的映射类。
	 */
	private static Class<?> implementationOf(Class<?> clazz) {
		// Only names such as IOrder qualify; they map to Order in the same package, provided that
		// class exists and implements the interface.
		String simpleName = clazz.getSimpleName();
		if (simpleName.length() > 1 && simpleName.charAt(0) == 'I' && Character.isUpperCase(simpleName.charAt(1))) {
			String name = clazz.getName().substring(0, clazz.getName().length() - simpleName.length())
					+ simpleName.substring(1);
			try {
				Class<?> implementation = Class.forName(name, true, clazz.getClassLoader());
				if (clazz.isAssignableFrom(implementation)) {
					return implementation;
				}
			} catch (ClassNotFoundException e) {
				// no implementation
			}
		}
		// The fallback takes the first non-interface mapped class that implements the interface,
		// in module order and then class order.
		Framework framework = Framework.getInstance();
		if (framework != null) {
			for (Object module : framework.getModules()) {
				if (module instanceof DAOModule) {
					for (Class<?> mapped : ((DAOModule) module).getPOJOClasses()) {
						if (clazz.isAssignableFrom(mapped) && !mapped.isInterface()) {
							return mapped;
						}
					}
				}
			}
		}
		throw new IllegalArgumentException("No class for the interface " + clazz.getName());
	}

	/**
	 * Maps a type to a class. A parameterized type gives its raw class, and a generic array gives
	 * an array of its component's class. A wildcard or type variable gives its first upper bound,
	 * so "? extends Number" gives Number and an unbounded T gives Object.
	 */
	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof GenericArrayType) {
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		if (type instanceof WildcardType) {
			return rawClass(((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof TypeVariable) {
			return rawClass(((TypeVariable<?>) type).getBounds()[0]);
		}
		return Object.class;
	}

	/**
	 * Raw types give Object, so their elements stay as raw JSON values.
	 */
	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			return ((ParameterizedType) type).getActualTypeArguments()[index];
		}
		return Object.class;
	}
}
