package bof.framework;

import org.w3c.dom.Document;

/**
 * 框架的配置文件。
 */
public interface IFrameworkConfiguration {

	/**
	 * Parsed configuration file from which the framework creates and wires modules.
	 */
	Document getDocument();
}
