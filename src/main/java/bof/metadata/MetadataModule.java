/*
 * Answers reference questions about catalog elements. The registered IReference objects are asked
 * in registration order, and the first whose accept matches the element's type builds its
 * RefResource. getReferencingElements walks the catalog tree depth first from every root and
 * collects elements whose refIds contain the id. setCatalogTreeModule must be called before any
 * lookup.
 */
package bof.metadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.framework.IModule;
import bof.metadata.assist.RefResource;

/**
 * 元数据模块：保存登记的 IReference，按它们回答资源的引用关系。
 * 没有索引服务器：索引服务器地址与变化的文档只记在日志中。
 */
public class MetadataModule implements IMetadataModule, IModule {

	private static final Logger log = Logger.getLogger(MetadataModule.class);

	private ICatalogTreeModule catalogTreeModule;

	private final List<IReference> references = new ArrayList<IReference>();

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public void activate() {
		// Clearing here drops references registered before activation, so registration has to
		// follow activate.
		references.clear();
	}

	public void registerReference(IReference reference) {
		references.add(reference);
	}

	public void setIndexServerUrl(String url) {
		log.info("Index server url: " + url);
	}

	public void addDocument(String id) {
		log.debug("Document changed: " + id);
	}

	public RefResource getRefResource(String id) {
		ICatalogElement element = catalogTreeModule.getCatalogElementById(id);
		// Gives null for an unknown id and also for an element that no reference accepts.
		return element == null ? null : getRefResource(element);
	}

	private RefResource getRefResource(ICatalogElement element) {
		for (IReference reference : references) {
			if (reference.accept(element.getType())) {
				return reference.getResource(element);
			}
		}
		return null;
	}

	/**
	 * 逐个查看树上各元素的引用分析，找出引用了 id 的元素。
	 */
	public List<ICatalogElement> getReferencingElements(String id) {
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		for (ICatalogElement root : catalogTreeModule.getRootElements()) {
			collectReferencing(root, id, result);
		}
		return result;
	}

	/**
	 * Checks an element before its children, so parents come before descendants in the result. An
	 * element without analysis or refIds is not added, but its children are still visited. Every
	 * element in the tree is analyzed on each call.
	 */
	private void collectReferencing(ICatalogElement element, String id, List<ICatalogElement> result) {
		RefResource resource = getRefResource(element);
		if (resource != null && resource.getRefIds() != null && resource.getRefIds().contains(id)) {
			result.add(element);
		}
		for (ICatalogElement child : catalogTreeModule.<ICatalogElement> getChildElements(element.getId())) {
			collectReferencing(child, id, result);
		}
	}
}
