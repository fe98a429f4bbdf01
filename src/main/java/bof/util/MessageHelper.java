/*
 * Caches one helper per class and looks up messages in the resource bundle named after that class,
 * falling back to the key itself. Access to the cache is synchronized, and each helper's bundle is
 * fixed when the helper is built.
 */
package bof.util;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 读取与类同名的消息资源（类名.properties，UTF-8）。
 */
public class MessageHelper {

	private static final Map<Class<?>, MessageHelper> helpers = new HashMap<Class<?>, MessageHelper>();

	private final ResourceBundle bundle;

	private MessageHelper(Class<?> clazz) {
		// A missing bundle is kept as null, so each getMessage on this helper returns its key and
		// the load is not retried.
		ResourceBundle b = null;
		try {
			b = ResourceBundle.getBundle(clazz.getName());
		} catch (MissingResourceException e) {
			b = null;
		}
		this.bundle = b;
	}

	public static synchronized MessageHelper getInstance(Class<?> clazz) {
		MessageHelper helper = helpers.get(clazz);
		if (helper == null) {
			helper = new MessageHelper(clazz);
			helpers.put(clazz, helper);
		}
		return helper;
	}

	/**
	 * 取消息；没有该消息时返回键本身。
	 */
	public String getMessage(String key) {
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		return key;
	}
}
