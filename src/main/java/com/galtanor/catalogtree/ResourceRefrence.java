/*
 * Describes one resource that refers to another: id, name, alias, full path and type text.
 * Equality and hash use the id alone, so a HashSet keeps one entry per id even when the other
 * fields differ.
 */
package com.galtanor.catalogtree;

/**
 * 引用某个资源的一个资源（影响分析的结果）；同一 id 的资源只算一次。
 */
public class ResourceRefrence {

	private String id;

	private String name;

	private String alias;

	private String fullPath;

	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ResourceRefrence)) {
			return false;
		}
		String otherId = ((ResourceRefrence) obj).id;
		// Two instances with a null id are equal to each other; name, path and type are never
		// compared.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps the hash consistent with equals.
		return id == null ? 0 : id.hashCode();
	}
}
