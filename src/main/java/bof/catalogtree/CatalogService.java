/*
 * A thin service over the catalog tree module that filters or guards each call by the current
 * user's rights before delegating. Root elements are filtered one by one for READ, and child
 * listing first asserts READ on the parent and then returns only readable children. Permission
 * reads and writes assert WRITE on the resource first. Export and import convert between the
 * module's byte streams and strings in UTF-8.
 */
package bof.catalogtree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import bof.framework.IModule;

/**
 * 资源树的远程服务（SDK 的 com.galtanor.sdk.catalog.CatalogService 调用它）：只给出当前用户可浏览的元素。
 */
public class CatalogService implements IModule {

	/**
	 * Must be injected through the setter before any other call, because every method except
	 * activate dereferences it.
	 */
	private ICatalogTreeModule catalogTreeModule;

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public void activate() {
	}

	public List<ICatalogElement> getRootElements() {
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		for (ICatalogElement element : catalogTreeModule.getRootElements()) {
			if (catalogTreeModule.isAccessible(element.getId(), PurviewType.READ)) {
				result.add(element);
			}
		}
		return result;
	}

	public List<? extends ICatalogElement> getChildElements(String nodeId) {
		// assertAccessible lets an id that is not on the tree pass, so an unknown nodeId is not
		// rejected here.
		catalogTreeModule.assertAccessible(nodeId, PurviewType.READ);
		return catalogTreeModule.getChildElementsWithPurviewType(nodeId, PurviewType.READ.getName());
	}

	/**
	 * 在 parentId 下新建目录，要有上级的修改权限；type 为空时取默认的目录类型。
	 */
	public ICatalogElement createFolder(String parentId, String name, String alias, String desc, String type) {
		// Passes true so the module checks WRITE on the parent; the module throws
		// ELEMENT_NOT_FOUND first when the parent does not exist.
		return catalogTreeModule.createFolder(parentId, name, alias, desc, type, true);
	}

	public boolean isCatalogElementAccessible(String elementId, String type) {
		return catalogTreeModule.isCatalogElementAccessible(elementId, type);
	}

	/**
	 * 资源的权限（所有者、是否继承与权限项），要有资源的修改权限。
	 */
	public IResourcePermission getAssignedPermissions(String id) {
		catalogTreeModule.assertAccessible(id, PurviewType.WRITE);
		return catalogTreeModule.getAssignedPermissions(id);
	}

	/**
	 * 设置资源的权限：是否继承上级的权限与自己的权限项，要有资源的修改权限。
	 */
	public void setAssignedPermissions(String id, boolean inherited, List<PermissionItem> items) {
		catalogTreeModule.assertAccessible(id, PurviewType.WRITE);
		catalogTreeModule.setAssignedPermissions(id, inherited, items);
	}

	/**
	 * 把资源（连同它们依赖的资源）导出为 XML 文本，交给资源树登记的导出器。
	 */
	public String exportResources(List<String> ids) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		catalogTreeModule.exportResources(ids, out);
		// Decodes with UTF-8, the same encoding the module's transformer is created with.
		return out.toString("UTF-8");
	}

	/**
	 * 导入 exportResources 给出的 XML 文本，交给资源树登记的导入器。
	 */
	public void importResources(String xml) throws UnsupportedEncodingException {
		catalogTreeModule.importResources(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}
}
