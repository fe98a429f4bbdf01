/*
 * Pairs a catalog element with a path string; equality and hash code go by the element id alone,
 * so two results for the same id are equal even when their paths differ.
 */
package bof.catalogtree;

/**
 * 资源的查找结果；同一资源的结果相等。
 */
public class CatalogSearchResult implements ICatalogSearchResult {

	private final ICatalogElement element;

	private final String path;

	public CatalogSearchResult(ICatalogElement element, String path) {
		this.element = element;
		this.path = path;
	}

	public String getId() {
		return element.getId();
	}

	public String getName() {
		return element.getName();
	}

	public String getAlias() {
		return element.getAlias();
	}

	public String getType() {
		return element.getType();
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ICatalogSearchResult && getId().equals(((ICatalogSearchResult) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
