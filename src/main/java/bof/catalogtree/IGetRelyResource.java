package bof.catalogtree;

import java.util.List;

/**
 * 导出时取得其它模块资源（仪表板、OLAP 报表、页面）所依赖的资源。
 */
public interface IGetRelyResource {

	/**
	 * Business view behind the resource with the given id.
	 */
	String getBusinessViewId(String id);

	/**
	 * Ids of the resources the given one refers to, looked up by its type and id.
	 */
	List<String> getReferencedIdsById(String type, String id);

	List<String> getAllResIdInPage(String pageId);

	List<String> getAllInteractByPageId(String pageId);
}
