/*
 * Naming contract for a resource tree entry: id, name, alias and description, each read and
 * written.
 */
package bof.repository;

import java.io.Serializable;

/**
 * 可以放到资源树上的资源。
 */
public interface IEditableResource extends Serializable {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getAlias();

	void setAlias(String alias);

	String getDesc();

	void setDesc(String desc);
}
