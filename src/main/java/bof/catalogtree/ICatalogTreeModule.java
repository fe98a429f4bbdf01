/*
 * Contract of the catalog tree module, grouped into registration, lookup, creation and change,
 * review status, permission, and export and import. Registration supplies the per-type pieces that
 * deletion, the child flag, folder creation, export and import rely on.
 */
package bof.catalogtree;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import bof.repository.AbstractDAO;
import bof.repository.IEditableResource;

/**
 * 资源树模块：所有资源所在的目录树、资源的权限、审核状态以及资源的导出与导入。
 */
public interface ICatalogTreeModule {

	// ---- 注册

	/**
	 * 登记某类型资源的数据访问对象，删除该类型的节点时用它删除资源。
	 */
	void registerDAO(String type, AbstractDAO<?, ?> dao);

	/**
	 * Registers an importer and an exporter as a pair; export and import scan them in registration
	 * order.
	 */
	void registerExporter(Importer importer, Exporter exporter);

	/**
	 * 登记不能有下级元素的类型。
	 */
	void registerNonChildElementType(String type);

	/**
	 * 登记目录类型。
	 */
	void registerFolderType(String type);

	void clearCache();

	// ---- 查找

	ICatalogElement getCatalogElementById(String id);

	ICatalogElement getResourceNodeById(String id);

	ICatalogElement getParentCatalogElement(String id);

	List<? extends ICatalogElement> getRootElements();

	/**
	 * 下级元素，按顺序号从大到小、再按别名排列。
	 */
	<T extends ICatalogElement> List<T> getChildElements(String parentId);

	/**
	 * 当前用户有指定权限的下级元素。
	 */
	List<? extends ICatalogElement> getChildElementsWithPurviewType(String parentId, String purviewName);

	/**
	 * 所有下级元素（含下级的下级）。
	 */
	List<ICatalogElement> getAllChildren(String id);

	ICatalogElement getChildElementById(String parentId, String childId);

	ICatalogElement getChildElementByName(String parentId, String name);

	ICatalogElement getChildElementByType(String parentId, String type);

	/**
	 * In CatalogTreeModule this is true when any direct child matches the name or the alias.
	 */
	boolean hasDuplicateName(String parentId, String name, String alias);

	/**
	 * 从根到该元素的别名路径，元素不存在时为空串。
	 */
	String getCatalogElementFullPath(String id);

	ICatalogSearchResult getSearchResultByElementId(String id);

	/**
	 * 按资源在树上的顺序排列（就地排列并返回该列表）。
	 */
	<T> List<T> orderResource(List<T> list);

	// ---- 创建、修改、删除

	ICatalogElement createFolder(String parentId, String name, String alias, String desc, String type,
			boolean checkPermission);

	/**
	 * Creates a node under the given id; createFolder generates its id, while createResourceNode
	 * takes the id from the resource.
	 */
	ICatalogElement createCatalogElement(String parentId, String id, String name, String alias, String desc,
			int order, String type);

	/**
	 * Uses the resource's id, name, alias and description, with order 0.
	 */
	ICatalogElement createResourceNode(String parentId, IEditableResource resource, String type);

	ICatalogElement createResourceNode(String parentId, IEditableResource resource, String type, int order);

	void updateCatalogElement(String id, String alias, String desc);

	void updateCatalogElementImage(String id, String customImage);

	void changeCatalogElementType(String id, String type);

	void changeOrder(String id, int order);

	/**
	 * 检查修改权限后删除元素、其所有下级元素以及它们的资源。
	 */
	void deleteCatalogElement(String id);

	/**
	 * 不检查权限地删除元素、其所有下级元素以及它们的资源。
	 */
	void deleteCatalogElementIntern(String id);

	// ---- 审核状态

	ResourceStatus getResourceTreeNodeStatus(String id);

	/**
	 * Passing null or ResourceStatus.NULL clears the stored status in CatalogTreeModule.
	 */
	void updateResourceTreeNodeStatus(String id, ResourceStatus status);

	// ---- 权限

	boolean isAccessible(String id, PurviewType purview);

	/**
	 * The same check as isAccessible, with the purview given by its name.
	 */
	boolean isCatalogElementAccessible(String id, String purviewName);

	/**
	 * 当前用户没有该权限时抛出 NO_PERMISSION；不在目录树中的元素（如报表参数引用的视图输出参数）不受目录权限控制。
	 */
	void assertAccessible(String id, PurviewType purview);

	/**
	 * 元素有效的权限（继承时含上级的权限项）。
	 */
	IResourcePermission getAssignedPermissions(String id);

	/**
	 * 设置元素自己的权限项以及是否继承上级的权限。
	 */
	void setAssignedPermissions(String id, boolean inherited, List<PermissionItem> items);

	// ---- 导出、导入

	/**
	 * 把这些元素（目录时为其下的资源）交给接受它们的导出器，写成一个 XML 文档。
	 */
	void exportResources(List<String> ids, OutputStream out);

	/**
	 * 读入导出的 XML 文档，把每个资源交给接受它的导入器。
	 */
	void importResources(InputStream in);
}
