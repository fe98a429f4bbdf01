/*
 * Loads the framework configuration file from the class path into a DOM Document and keeps it for
 * Framework to read the module definitions from.
 */
package bof.framework;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import bof.BOFException;

/**
 * 从类路径读入的框架配置文件。
 */
public class FrameworkConfiguration implements IFrameworkConfiguration {

	private final Document document;

	public FrameworkConfiguration(Document document) {
		this.document = document;
	}

	/**
	 * 读入类路径上的配置文件。
	 */
	public static FrameworkConfiguration load(String resource) {
		// The class loader resolves the name from the class path root, so it is given without a
		// leading slash.
		InputStream in = FrameworkConfiguration.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new BOFException(FrameworkErrorCode.CONFIG_ERROR).setDetail(resource + " not found in the class path");
		}
		try {
			// The inner finally closes the stream even when parsing fails; a failure while closing
			// is also reported as a CONFIG_ERROR.
			try {
				// A default DocumentBuilderFactory is used, so parsing is not namespace-aware and
				// does not validate the file.
				return new FrameworkConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new BOFException(FrameworkErrorCode.CONFIG_ERROR, e).setDetail(resource + ": " + e.getMessage());
		}
	}

	public Document getDocument() {
		return document;
	}
}
