/*
 * Serves one shared instance that passes data-source work to MetaDataServiceImpl.getInstance() and
 * holds no state. That work covers creating, reading, updating and deleting sources, testing
 * connections, browsing schemas, and registering and syncing tables and procedures. It also covers
 * data preview, procedure detection and data formats. The create methods return only the new
 * source's id, not the object. clearClientData alone bypasses MetaDataServiceImpl and removes a
 * session attribute through the state module instead.
 */
package com.galtanor.client.datasource;

import bof.oltp.GaltaNorModule;
import bof.oltp.IDataSource;
import bof.oltp.IDataSourceModule;

import bof.util.ValueType;

import com.galtanor.basicdata.JDBCTable;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.querydata.GridData;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataSource;
import com.galtanor.util.CatalogElementType;

import java.util.List;

/**
 * 数据源服务（远程名 DataSourceService）：数据源的增删改查、测试连接和数据库目录浏览，由 MetaDataServiceImpl 完成。
 */
public class DataSourceService implements IDataSourceModule {

	/** 实例 */
	private static DataSourceService instance = new DataSourceService();

	/**
	 * 获得该类的唯一实例
	 */
	public static DataSourceService getInstance() {
		// Returns the single instance, which is created when the class is initialised.
		return instance;
	}

	/**
	 * The constructor is protected, so other callers use getInstance.
	 */
	protected DataSourceService() {
	}

	/**
	 * Has an empty body; nothing must run before the other methods.
	 */
	public void activate() {
	}

	public void testConnection(IDataSource datasource) {
		MetaDataServiceImpl.getInstance().testConnection(datasource);
	}

	public DataSource getDataSource(String id) {
		return MetaDataServiceImpl.getInstance().getDataSource(id);
	}

	public void deleteDataSource(String id) {
		MetaDataServiceImpl.getInstance().deleteDataSource(id);
	}

	public void updateDataSource(IDataSource datasource) {
		MetaDataServiceImpl.getInstance().updateDataSource(datasource);
	}

	/**
	 * @return 新数据源的 id
	 */
	public String createDataSource(IDataSource datasource) {
		// Only getId() of the created object goes back to the caller.
		return MetaDataServiceImpl.getInstance().createDataSource(datasource).getId();
	}

	public List<DataSource> getAllDataSource() {
		return MetaDataServiceImpl.getInstance().getAllDataSource();
	}

	/**
	 * 创建临时度量数据源（目录树中为 METRICDATASOURCE）
	 *
	 * @return 新数据源的 id
	 */
	public String createMetricDatasource(IDataSource datasource) {
		// Same path as createDataSource(datasource, type), with the catalog-tree type fixed to the
		// name of CatalogElementType.METRICDATASOURCE.
		return MetaDataServiceImpl.getInstance()
				.createDataSource(datasource, CatalogElementType.METRICDATASOURCE.name()).getId();
	}

	public List<String> getSchemas(String datasourceId) {
		return MetaDataServiceImpl.getInstance().getSchemas(datasourceId);
	}

	/**
	 * 数据库某个模式中的表、视图和存储过程
	 */
	public List<JDBCTable> getAllJDBCTables(String datasourceId, String cata) {
		// cata is passed on as the schema argument of the two-argument getTables overload. That
		// overload reads the live database, unlike getTables(String), which lists registered
		// BasicTable objects.
		return MetaDataServiceImpl.getInstance().getTables(datasourceId, cata);
	}

	/**
	 * 数据库表的字段（未保存的 BasicField）
	 */
	public List<BasicField> getAllJDBCFields(String datasourceId, String cata, String table) {
		// cata and table name the database table; the returned fields belong to no registered
		// table yet.
		return MetaDataServiceImpl.getInstance().getAllJDBCFields(datasourceId, cata, table);
	}

	/**
	 * 按目录树类型创建数据源（如 UNIONDATASOURCE，其下有临时表空间）
	 *
	 * @return 新数据源的 id
	 */
	public String createDataSource(IDataSource datasource, String type) {
		// type is a catalog-tree type string taken as given; createMetricDatasource is this call
		// with a fixed type.
		return MetaDataServiceImpl.getInstance().createDataSource(datasource, type).getId();
	}

	// ---- 数据库表、视图和存储过程的登记、同步与浏览（MetaDataServiceImpl） ----

	public List<JDBCTable> getProcedures(String datasourceId, String schema) {
		// Returns JDBCTable entries read for one schema, the same element type that addProcedures
		// accepts.
		return MetaDataServiceImpl.getInstance().getProcedures(datasourceId, schema);
	}

	public void addTables(String datasourceId, List<JDBCTable> tables) {
		// Takes JDBCTable entries from the database side, for example from getAllJDBCTables.
		// removeTables takes registered BasicTable objects instead.
		MetaDataServiceImpl.getInstance().addTables(datasourceId, tables);
	}

	public void removeTables(String datasourceId, List<BasicTable> tables) {
		// Takes registered BasicTable objects, not the JDBCTable entries used when adding.
		MetaDataServiceImpl.getInstance().removeTables(datasourceId, tables);
	}

	public void addProcedures(String datasourceId, List<JDBCTable> procedures) {
		// Takes JDBCTable entries, for example from getProcedures(datasourceId, schema).
		MetaDataServiceImpl.getInstance().addProcedures(datasourceId, procedures);
	}

	public void removeProcedures(String datasourceId, List<BasicProcedure> procedures) {
		// Takes registered BasicProcedure objects, mirroring removeTables.
		MetaDataServiceImpl.getInstance().removeProcedures(datasourceId, procedures);
	}

	/**
	 * 已登记的表
	 */
	public List<BasicTable> getTables(String datasourceId) {
		// The one-argument overload returns registered tables. getAllJDBCTables returns what the
		// database itself holds.
		return MetaDataServiceImpl.getInstance().getTables(datasourceId);
	}

	/**
	 * 已登记的存储过程
	 */
	public List<BasicProcedure> getProcedures(String datasourceId) {
		// The one-argument overload returns registered procedures, while
		// getProcedures(datasourceId, schema) reads the database.
		return MetaDataServiceImpl.getInstance().getProcedures(datasourceId);
	}

	public BasicTable cloneTable(String tableId) {
		return MetaDataServiceImpl.getInstance().cloneTable(tableId);
	}

	public boolean syncTable(String tableId) {
		// Passes back the delegate's boolean unchanged.
		return MetaDataServiceImpl.getInstance().syncTable(tableId);
	}

	/**
	 * @return 新增、修改、删除的表数
	 */
	public int[] syncSchema(String schemaId) {
		// Works on a schema id and returns the delegate's count array as is.
		return MetaDataServiceImpl.getInstance().syncSchema(schemaId);
	}

	// ---- 表与字段的元数据 ----

	public BasicTable getTable(String tableId) {
		return MetaDataServiceImpl.getInstance().getTable(tableId);
	}

	public List<BasicField> getFields(String tableId) {
		return MetaDataServiceImpl.getInstance().getFields(tableId);
	}

	public BasicField getField(String fieldId) {
		return MetaDataServiceImpl.getInstance().getField(fieldId);
	}

	public void updateTable(BasicTable table) {
		MetaDataServiceImpl.getInstance().updateTable(table);
	}

	public void updateField(BasicField field) {
		MetaDataServiceImpl.getInstance().updateField(field);
	}

	// ---- 数据预览 ----

	public int getTableRowCount(String tableId) {
		// Row count of a registered table, looked up by table id.
		return MetaDataServiceImpl.getInstance().getTableRowCount(tableId);
	}

	public GridData getTableDataByPage(String tableId, int pageNum, int rowPerPage) {
		// pageNum and rowPerPage go through unchanged; whether pages count from 0 or 1 is decided
		// by the delegate.
		return MetaDataServiceImpl.getInstance().getTableDataByPage(tableId, pageNum, rowPerPage);
	}

	public GridData getSampleTableData(String tableId, int maxRows) {
		// maxRows is passed on as the row limit for the sample.
		return MetaDataServiceImpl.getInstance().getSampleTableData(tableId, maxRows);
	}

	public GridData getSampleFieldData(String fieldId, boolean distinct, int maxRows) {
		// distinct asks for unique values of the one field; maxRows limits the rows.
		return MetaDataServiceImpl.getInstance().getSampleFieldData(fieldId, distinct, maxRows);
	}

	// ---- 存储过程 ----

	public BasicProcedure getProcedure(String procId) {
		return MetaDataServiceImpl.getInstance().getProcedure(procId);
	}

	public BasicProcedureField getProcedureField(String fieldId) {
		return MetaDataServiceImpl.getInstance().getProcedureField(fieldId);
	}

	public List<BasicProcedureParam> autoDetectProcedure(String procId) {
		// Works from a procedure id and returns the detected parameter list.
		return MetaDataServiceImpl.getInstance().autoDetectProcedure(procId);
	}

	public List<BasicProcedureField> autoDetectProcedureResultSet(BasicProcedure proc, List<String> paramsValue) {
		// Unlike autoDetectProcedure, takes the procedure object plus a list of parameter values
		// as strings, not an id.
		return MetaDataServiceImpl.getInstance().autoDetectProcedureResultSet(proc, paramsValue);
	}

	public void updateProcedure(BasicProcedure proc) {
		MetaDataServiceImpl.getInstance().updateProcedure(proc);
	}

	// ---- 数据格式 ----

	public DataFormat createDataFormat(DataFormat dataFormat) {
		// Returns the DataFormat the delegate gives back, not the argument.
		return MetaDataServiceImpl.getInstance().createDataFormat(dataFormat);
	}

	public DataFormat updateDataFormat(DataFormat dataFormat) {
		return MetaDataServiceImpl.getInstance().updateDataFormat(dataFormat);
	}

	public void deleteDataFormat(String name) {
		MetaDataServiceImpl.getInstance().deleteDataFormat(name);
	}

	public void existDataFormat(String name) {
		MetaDataServiceImpl.getInstance().existDataFormat(name);
	}

	public List<DataFormat> getDataFormatByType(ValueType type) {
		// Selects data formats by ValueType.
		return MetaDataServiceImpl.getInstance().getDataFormatByType(type);
	}

	public DataFormat getDataFormatByName(String name) {
		return MetaDataServiceImpl.getInstance().getDataFormatByName(name);
	}

	/**
	 * 客户端界面关闭时清除其在会话中的数据（不需要登录）
	 *
	 * @param clientId 界面在会话中的 ClientId
	 */
	public void clearClientData(String clientId) {
		// The only method that bypasses MetaDataServiceImpl. It drops the session attribute keyed
		// by clientId through the state module of GaltaNorModule.
		GaltaNorModule.getInstance().getStateModule().removeSessionAttribute(clientId);
	}
}
