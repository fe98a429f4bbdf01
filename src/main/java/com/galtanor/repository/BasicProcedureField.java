/*
 * Hibernate entity for one field of a stored procedure's result set, mapped to table
 * t_basicprocfield and cached read-write in the POJO region. Each row points to its procedure
 * through the c_procid foreign key, which is loaded lazily. It carries a name, alias, value type,
 * display format, description and an integer position, and is exposed to other code through IField
 * and IEditableResource.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;
import bof.util.ValueType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 存储过程结果集的字段
 */
@Entity
@Table(name = "t_basicprocfield")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class BasicProcedureField implements IField, IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private BasicProcedure procedure;
	private String name;
	private String alias;
	private ValueType dataType;
	private String dataFormat;
	private String desc;
	private int index;

	@Id
	@Column(name = "c_procfieldid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Lazy many-to-one, so getProcedure may hand back an uninitialized Hibernate proxy that is
	 * only fetched when one of its members is touched.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_procid")
	public BasicProcedure getProcedure() {
		return procedure;
	}

	public void setProcedure(BasicProcedure procedure) {
		this.procedure = procedure;
	}

	@Column(name = "c_procfieldname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_procfieldalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * ValueType goes through Hibernate's EnumType with type parameter 12, java.sql.Types.VARCHAR,
	 * so the column holds the constant's name and not its ordinal; renaming a ValueType constant
	 * leaves existing rows unreadable.
	 */
	@Column(name = "c_datatype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "bof.util.ValueType"),
			@Parameter(name = "type", value = "12") })
	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}

	@Column(name = "c_dataformat")
	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	@Column(name = "c_procfielddesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Primitive int, so a field that has never been set has index 0.
	 */
	@Column(name = "c_index")
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
