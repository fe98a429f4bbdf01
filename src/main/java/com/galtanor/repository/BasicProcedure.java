/*
 * Hibernate entity for a registered stored procedure, kept in t_basicproc in the read-write "POJO"
 * cache region, with its data source, catalog, schema, name, alias and description. Its parameters
 * and result fields are separate entities that point back through their procedure property and
 * load sorted by their index. Identity rests on the id alone, so two loaded copies of the same row
 * are equal.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import com.galtanor.basicdata.JDBCTableType;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 登记的存储过程（或 Teradata 宏）
 */
@Entity
@Table(name = "t_basicproc")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class BasicProcedure implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private String desc;
	private int resultIndex;
	private JDBCTableType tableType;
	private List<BasicProcedureParam> params;
	private List<BasicProcedureField> fields;

	@Id
	@Column(name = "c_procid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_catalog")
	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	@Column(name = "c_schema")
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Column(name = "c_procname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_procalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_procdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 结果集在输出参数中的位置
	 */
	@Column(name = "c_resultindex")
	public int getResultIndex() {
		return resultIndex;
	}

	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
	}

	@Column(name = "c_tabletype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.basicdata.JDBCTableType"),
			@Parameter(name = "type", value = "12") })
	public JDBCTableType getTableType() {
		return tableType;
	}

	public void setTableType(JDBCTableType tableType) {
		this.tableType = tableType;
	}

	/**
	 * 参数，按位置排列
	 */
	@OneToMany(mappedBy = "procedure")
	@OrderBy("index")
	public List<BasicProcedureParam> getParams() {
		return params;
	}

	public void setParams(List<BasicProcedureParam> params) {
		this.params = params;
	}

	/**
	 * Mapped like params: owned by the procedure property of BasicProcedureField and ordered by
	 * its index. No cascade is set, so saving a procedure does not save these fields.
	 */
	@OneToMany(mappedBy = "procedure")
	@OrderBy("index")
	public List<BasicProcedureField> getFields() {
		return fields;
	}

	public void setFields(List<BasicProcedureField> fields) {
		this.fields = fields;
	}

	@Override
	public boolean equals(Object obj) {
		// An instance whose id is null equals no object and hashes to 0. Assigning the id changes
		// both results, so such an instance should not sit in a hash set while its id changes.
		return obj instanceof BasicProcedure && id != null && id.equals(((BasicProcedure) obj).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
