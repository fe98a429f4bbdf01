package bof.metadata;

import java.util.List;

import bof.catalogtree.ICatalogElement;
import bof.metadata.assist.RefResource;

/**
 * 元数据模块：资源的引用分析（由登记的 IReference 回答）。
 */
public interface IMetadataModule {

	/**
	 * Each registered reference answers only for the resource types its accept() takes.
	 */
	void registerReference(IReference reference);

	void setIndexServerUrl(String url);

	/**
	 * 通知某个资源（文档）有了变化。
	 */
	void addDocument(String id);

	/**
	 * 资源的引用分析结果，没有接受其类型的 IReference 时为 null。
	 */
	RefResource getRefResource(String id);

	/**
	 * 引用了该资源的元素。
	 */
	List<ICatalogElement> getReferencingElements(String id);
}
