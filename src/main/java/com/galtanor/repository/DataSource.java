/*
 * Hibernate entity describing one database connection, stored in t_datasource: the driver type and
 * driver string, URL, account, pool size, validation query, charset and isolation level. It also
 * serves as the pool's connection information and as the platform's data source interface. It owns
 * the tables and procedures registered under it through the inverse side of their dataSource
 * associations. Records are cached read-write in the "POJO" region and can be found by name or
 * alias.
 */
package com.galtanor.repository;

import bof.connectionpool.IConnectionInfo;
import bof.oltp.IDataSource;
import bof.repository.IEditableResource;
import bof.util.DBType;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 数据源
 */
@Entity
@Table(name = "t_datasource")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// Each query takes one positional '?'. DataSourceDAO reads both through a unique lookup,
		// so it treats names and aliases as identifying at most one data source.
		@NamedQuery(name = "DataSource.getByName", query = "from DataSource d where d.name = ?"),
		@NamedQuery(name = "DataSource.getByAlias", query = "from DataSource d where d.alias = ?") })
public class DataSource implements IEditableResource, IConnectionInfo, IDataSource {

	private static final long serialVersionUID = 1L;
	// This is the primary key. Filter and Parameter join to it through their c_datasrcid columns.
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String user;
	private String password;
	private DBType driverType;
	private String driver;
	private String url;
	private int maxConnection;
	private String validationQuery;
	private String dbCharset;
	private int transactionIsolation;
	private List<BasicTable> tables;
	private List<BasicProcedure> procedures;

	@Id
	@Column(name = "c_datasrcid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_datasrcname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_datasrcalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_datasrcdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Column(name = "c_user")
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Column(name = "c_password")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// The enum is persisted with Hibernate's EnumType and is stored apart from the driver string
	// in c_driver. Neither value is derived from the other in this class.
	@Column(name = "c_drivertype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "bof.util.DBType"),
			@Parameter(name = "type", value = "12") })
	public DBType getDriverType() {
		return driverType;
	}

	public void setDriverType(DBType driverType) {
		this.driverType = driverType;
	}

	@Column(name = "c_driver")
	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	@Column(name = "c_url")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Column(name = "c_maxconnum")
	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	@Column(name = "c_validation")
	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	@Column(name = "c_dbcharset")
	public String getDbCharset() {
		return dbCharset;
	}

	public void setDbCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	@Column(name = "c_isolation")
	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	public void setTransactionIsolation(int transactionIsolation) {
		this.transactionIsolation = transactionIsolation;
	}

	// This is the inverse side, because BasicTable.dataSource owns the foreign key. Adding a table
	// only to this list persists nothing, so set the table's dataSource as well.
	@OneToMany(mappedBy = "dataSource")
	public List<BasicTable> getTables() {
		return tables;
	}

	public void setTables(List<BasicTable> tables) {
		this.tables = tables;
	}

	// Same inverse mapping as tables: BasicProcedure.dataSource owns the link, so it must be set
	// on the procedure.
	@OneToMany(mappedBy = "dataSource")
	public List<BasicProcedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<BasicProcedure> procedures) {
		this.procedures = procedures;
	}
}
