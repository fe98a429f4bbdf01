/*
 * MetadataModule uses the first registered reference whose accept matches an element's type.
 */
package bof.metadata;

import bof.catalogtree.ICatalogElement;
import bof.metadata.assist.RefResource;

/**
 * 某些类型资源的引用分析：资源引用了哪些资源、影响哪些资源。
 */
public interface IReference {

	boolean accept(String type);

	RefResource getResource(ICatalogElement element);
}
