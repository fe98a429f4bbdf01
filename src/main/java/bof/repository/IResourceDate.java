/*
 * Creation and last-modification times that a resource exposes for reading and writing.
 */
package bof.repository;

import java.util.Date;

/**
 * 带创建与修改时间的资源。
 */
public interface IResourceDate {

	Date getCreatedDate();

	void setCreatedDate(Date createdDate);

	Date getLastModifiedDate();

	void setLastModifiedDate(Date lastModifiedDate);
}
