/*
 * Read-only properties that every element of the catalog tree exposes to callers.
 */
package bof.catalogtree;

/**
 * 资源树上的元素（目录或资源）。
 */
public interface ICatalogElement {

	String getId();

	String getName();

	String getAlias();

	String getDesc();

	String getType();

	int getOrder();

	boolean isHasChild();

	String getCustomImage();
}
