/*
 * Records a temporary table built for data merging: its name and alias, the data source id and
 * schema it lives in, the create statement, and the id and type of the resource whose data fills
 * it, stored in t_temptable. The data source is kept as a plain id string rather than an entity
 * reference, so the one named query compares dsId and schema directly.
 */
package com.galtanor.repository;

import com.galtanor.util.CatalogElementType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 数据合并的临时表：数据源中的一个物理表，由某个表或业务视图（resId）的数据填充
 */
@Entity
@Table(name = "t_temptable")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "TempTable.getTempTablesByDsAndSchema", query = "from TempTable t where t.dsId = ? and t.schema = ?")
public class TempTable implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private String dsId;
	private String schema;
	private String sql;
	private String resId;
	private CatalogElementType resType;
	private String desc;

	@Id
	@Column(name = "c_tableid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_tablename")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_tablealias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * A plain column rather than a relation, so Hibernate neither loads the data source nor
	 * cascades to it through this value.
	 */
	@Column(name = "c_dsid")
	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	@Column(name = "c_schema")
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * 建表语句
	 */
	@Column(name = "c_sql")
	@Type(type = "bof.repository.StringClobType")
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * 数据来源（表或业务视图）的 id
	 */
	@Column(name = "c_resid")
	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	/**
	 * The resource type is persisted through Hibernate's EnumType with the same enum class and
	 * column type parameters that ResAudit uses.
	 */
	@Column(name = "c_restype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.CatalogElementType"),
			@Parameter(name = "type", value = "12") })
	public CatalogElementType getResType() {
		return resType;
	}

	public void setResType(CatalogElementType resType) {
		this.resType = resType;
	}

	@Column(name = "c_tabledesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
