/*
 * The declaration order READ, REF, WRITE is the permission hierarchy that implies compares;
 * reordering the constants changes which permissions include which.
 */
package bof.catalogtree;

/**
 * 资源的权限种类：浏览、引用、修改。修改包含引用，引用包含浏览。
 */
public enum PurviewType {

	READ, REF, WRITE;

	public String getName() {
		return name();
	}

	/**
	 * 有本权限时是否也就有 other 权限。
	 */
	public boolean implies(PurviewType other) {
		return ordinal() >= other.ordinal();
	}
}
