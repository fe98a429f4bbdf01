/*
 * Builds and starts the modules named in an XML configuration from the class path. Startup runs in
 * fixed phases, each over every module: create all, inject properties, setFramework, activate,
 * afterStartup, then commit DAO modules and end the request. Every phase runs in configuration
 * order. A static instance keeps the running framework, and it is only published after startup
 * finishes. Modules find each other by name through getModule.
 */
package bof.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import bof.BOFException;
import bof.repository.IDAOModule;
import bof.util.XmlUtility;

/**
 * 框架：按配置文件创建模块、注入属性，然后依次 setFramework、activate、afterStartup。
 */
public class Framework implements IFramework {

	private static final Logger log = Logger.getLogger(Framework.class);

	public static final String CONFIG_FILE = "bof-config.xml";

	private static Framework instance;

	private final String resource;

	private final FrameworkConfiguration configuration;

	/**
	 * A LinkedHashMap keeps modules in configuration order, which sets the order of every startup
	 * phase.
	 */
	private final Map<String, Object> modules = new LinkedHashMap<String, Object>();

	private Framework(String resource) {
		this.resource = resource;
		// Loading throws BOFException when the file is missing or cannot be parsed, so no
		// Framework is built from a bad configuration.
		this.configuration = FrameworkConfiguration.load(resource);
	}

	/**
	 * 正在运行的框架，没有启动时为 null。
	 */
	public static synchronized Framework getInstance() {
		return instance;
	}

	/**
	 * 按类路径上的 bof-config.xml 启动框架。
	 */
	public static Framework start() {
		return start(CONFIG_FILE);
	}

	/**
	 * 按类路径上的配置文件启动框架；同一文件的框架已在运行时直接返回它。
	 */
	public static synchronized Framework start(String resource) {
		// A different resource starts a new framework that replaces the static instance; the
		// previous modules get no call of any kind.
		if (instance != null && instance.resource.equals(resource)) {
			return instance;
		}
		Framework framework = new Framework(resource);
		// While this runs, getInstance still returns the previous instance or null, so modules
		// must use the reference passed to setFramework.
		framework.startModules();
		instance = framework;
		log.info("Framework started from " + resource);
		return framework;
	}

	public static synchronized void stop() {
		if (instance != null) {
			log.info("Framework stopped (" + instance.resource + ")");
			// Only the static reference is cleared; no module is notified.
			instance = null;
		}
	}

	public IFrameworkConfiguration getFrameworkConfiguraion() {
		return configuration;
	}

	public Object getModule(String name) {
		return modules.get(name);
	}

	/**
	 * 所有模块，按配置文件中的顺序。
	 */
	public List<Object> getModules() {
		// A copy, so callers cannot change the registry.
		return new ArrayList<Object>(modules.values());
	}

	private void startModules() {
		// Expects a modules element holding module elements with name and class attributes, each
		// holding property elements with name and either ref or value.
		Element modulesElement = XmlUtility.getChildElementByTagName(
				configuration.getDocument().getDocumentElement(), "modules");
		List<Element> elements = childElements(modulesElement, "module");
		// Every module is created before any property is injected, so a ref can name a module
		// declared later in the file.
		for (Element element : elements) {
			String name = element.getAttribute("name");
			String className = element.getAttribute("class");
			// A repeated name replaces the earlier module but keeps its place in the map; both
			// elements' properties are then injected into the later module.
			modules.put(name, createModule(name, className));
			log.info("Created module " + name + " (" + className + ")");
		}
		for (Element element : elements) {
			Object module = modules.get(element.getAttribute("name"));
			for (Element property : childElements(element, "property")) {
				injectProperty(element.getAttribute("name"), module, property);
			}
		}
		for (Object module : modules.values()) {
			if (module instanceof IFrameworkAware) {
				((IFrameworkAware) module).setFramework(this);
			}
		}
		for (Map.Entry<String, Object> entry : modules.entrySet()) {
			if (entry.getValue() instanceof IModule) {
				((IModule) entry.getValue()).activate();
				log.info("Activated module " + entry.getKey());
			}
		}
		for (Object module : modules.values()) {
			if (module instanceof IFrameworkListener) {
				((IFrameworkListener) module).afterStartup();
			}
		}
		// 启动时所做的工作如同一个请求：提交并结束
		for (Object module : modules.values()) {
			if (module instanceof IDAOModule) {
				((IDAOModule) module).doCommit();
			}
		}
		for (Object module : modules.values()) {
			if (module instanceof IRequestListener) {
				((IRequestListener) module).doEndRequest();
			}
		}
	}

	/**
	 * Only direct children are collected; a null parent yields an empty list.
	 */
	private static List<Element> childElements(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
					result.add((Element) child);
				}
			}
		}
		return result;
	}

	/**
	 * 有静态 getInstance() 的类取其单例，否则用无参构造方法新建。
	 */
	private static Object createModule(String name, String className) {
		try {
			Class<?> clazz = Class.forName(className);
			for (Method method : clazz.getMethods()) {
				// getMethods only lists public methods, and the declaring-class check ignores a
				// getInstance inherited from a superclass.
				if (method.getName().equals("getInstance") && method.getParameterTypes().length == 0
						&& Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() == clazz) {
					return method.invoke(null);
				}
			}
			// A class without an accessible no-argument constructor fails here with a
			// CONFIG_ERROR.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException e) {
			// The cause is unwrapped, so the detail shows the exception thrown inside getInstance
			// or the constructor.
			throw new BOFException(FrameworkErrorCode.CONFIG_ERROR, e.getCause())
					.setDetail("module " + name + ": " + e.getCause());
		} catch (Exception e) {
			throw new BOFException(FrameworkErrorCode.CONFIG_ERROR, e).setDetail("module " + name + ": " + e);
		}
	}

	/**
	 * ref 调用参数为该模块的设置方法，value 调用参数为 String 的设置方法。
	 */
	private void injectProperty(String moduleName, Object module, Element property) {
		String name = property.getAttribute("name");
		Object value;
		if (property.hasAttribute("ref")) {
			// Any module in the file can be referenced, because all of them already exist at this
			// point.
			value = modules.get(property.getAttribute("ref"));
			if (value == null) {
				throw new BOFException(FrameworkErrorCode.CONFIG_ERROR).setDetail("module " + moduleName
						+ ": no module " + property.getAttribute("ref") + " for property " + name);
			}
		} else {
			// A property with neither attribute injects the empty string.
			value = property.getAttribute("value");
		}
		// Example: name "daoModule" gives "setDaoModule". An empty name makes charAt throw
		// StringIndexOutOfBoundsException.
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : module.getClass().getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0].isInstance(value)) {
				try {
					method.invoke(module, value);
					return;
				} catch (InvocationTargetException e) {
					throw new BOFException(FrameworkErrorCode.CONFIG_ERROR, e.getCause())
							.setDetail("module " + moduleName + ": " + setterName + ": " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new BOFException(FrameworkErrorCode.CONFIG_ERROR, e)
							.setDetail("module " + moduleName + ": " + setterName + ": " + e);
				}
			}
		}
		// The error names the value's class, which shows whether a String was offered to a setter
		// expecting a module.
		throw new BOFException(FrameworkErrorCode.CONFIG_ERROR).setDetail("module " + moduleName + ": no method "
				+ setterName + " for " + value.getClass().getName());
	}
}
