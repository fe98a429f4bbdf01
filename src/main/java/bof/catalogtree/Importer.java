/*
 * Base class for resource importers: subclasses decide through accept which items they handle and
 * import them with importResource. importByType does nothing unless a subclass overrides it.
 * mkdirs rebuilds an item's exported parent chain through the catalog tree module, reusing
 * elements it finds and creating the ones that are missing.
 */
package bof.catalogtree;

import bof.util.StringUtil;

/**
 * 资源导入器：导入文件中被它接受的资源由它导入。
 */
public abstract class Importer {

	protected ICatalogTreeModule catalogTreeModule;

	public Importer(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ImportResourceItem item);

	/**
	 * 把资源导入到上级元素 parent 之下。
	 */
	public abstract void importResource(ImportResourceItem item, ICatalogElement parent);

	/**
	 * 导入上传的内容（如文件）：type 是导入的种类，不是本导入器的种类时什么也不做。
	 */
	public void importByType(String type, Object[] params) {
	}

	/**
	 * 按导出时的上级路径找到（或建立）资源的上级目录：先按标识找，再在上一级下按名称找，都没有时按原标识与名称新建目录。
	 * 路径为空时返回 null。
	 */
	public ICatalogElement mkdirs(ImportResourceItem item) {
		if (StringUtil.isNullOrEmpty(item.getPath2())) {
			return null;
		}
		// getPath2 holds the parent ids and getPath the matching display names, both separated by
		// "/".
		String[] ids = item.getPath2().split("/");
		String[] names = StringUtil.nullToEmpty(item.getPath()).split("/");
		ICatalogElement parent = null;
		for (int i = 0; i < ids.length; i++) {
			// When there are fewer names than ids, the id stands in as the name. For example,
			// path2 "a1/b2" with path "Docs" gives levels named "Docs" and "b2".
			String name = i < names.length ? names[i] : ids[i];
			// The id lookup is not limited to the current parent, so an element with this id is
			// reused wherever it sits in the tree.
			ICatalogElement element = catalogTreeModule.getCatalogElementById(ids[i]);
			// The name fallback only applies below the first level; at the top level only the id
			// lookup is tried.
			if (element == null && parent != null) {
				element = catalogTreeModule.getChildElementByName(parent.getId(), name);
			}
			// A new element keeps the exported id and uses the name for both name and alias. Its
			// folder type is taken from the parent, and the parent id is null at the top level.
			if (element == null) {
				element = catalogTreeModule.createCatalogElement(parent == null ? null : parent.getId(), ids[i],
						name, name, "", 0, CatalogTreeModule.getInstance().getFolderType(parent));
			}
			parent = element;
		}
		return parent;
	}
}
