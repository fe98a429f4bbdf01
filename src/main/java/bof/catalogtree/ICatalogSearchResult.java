/*
 * Read-only view of a found resource together with its path on the tree.
 */
package bof.catalogtree;

/**
 * 资源的查找结果：资源与它在资源树上的路径。
 */
public interface ICatalogSearchResult {

	String getId();

	String getName();

	String getAlias();

	String getType();

	String getPath();
}
