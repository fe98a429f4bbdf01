/*
 * Keeps one JVM-wide map from module name to that module's rely-resource finder. Other modules put
 * entries into it and read them back through the returned reference.
 */
package com.galtanor.migrate;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源导出时其它模块（仪表板 "Dashboard"、OLAP 报表 "OlapReport"）登记的依赖资源查找器
 * （bof.catalogtree.IGetRelyResource），按模块名取用。
 */
public class ExportResources {

	/**
	 * The static map is returned as it is, so every caller sees and changes the same entries.
	 */
	private static final Map<String, Object> relyResource = new HashMap<String, Object>();

	private ExportResources() {
	}

	/**
	 * 模块名到依赖资源查找器的表，其它模块向其中登记
	 */
	public static Map<String, Object> getRelyResource() {
		return relyResource;
	}
}
