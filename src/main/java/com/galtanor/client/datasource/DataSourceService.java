package com.galtanor.client.datasource;

import bof.oltp.GaltaNorModule;
import bof.oltp.IDataSource;
import bof.oltp.IDataSourceModule;

import com.galtanor.basicdata.JDBCTable;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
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
		return instance;
	}

	protected DataSourceService() {
	}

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
		return MetaDataServiceImpl.getInstance().getTables(datasourceId, cata);
	}

	/**
	 * 数据库表的字段（未保存的 BasicField）
	 */
	public List<BasicField> getAllJDBCFields(String datasourceId, String cata, String table) {
		return MetaDataServiceImpl.getInstance().getAllJDBCFields(datasourceId, cata, table);
	}

	/**
	 * 把数据库中的表和视图加入目录树
	 */
	public void addTables(String datasourceId, List<JDBCTable> tables) {
		MetaDataServiceImpl.getInstance().addTables(datasourceId, tables);
	}

	/**
	 * 把数据库中的存储过程加入目录树
	 */
	public void addProcedures(String datasourceId, List<JDBCTable> procedures) {
		MetaDataServiceImpl.getInstance().addProcedures(datasourceId, procedures);
	}

	public List<BasicProcedureParam> autoDetectProcedure(String procId) {
		return MetaDataServiceImpl.getInstance().autoDetectProcedure(procId);
	}

	public List<BasicProcedureField> autoDetectProcedureResultSet(BasicProcedure proc, List<String> paramsValue) {
		return MetaDataServiceImpl.getInstance().autoDetectProcedureResultSet(proc, paramsValue);
	}

	public void updateProcedure(BasicProcedure proc) {
		MetaDataServiceImpl.getInstance().updateProcedure(proc);
	}

	/**
	 * 客户端界面关闭时清除其在会话中的数据（不需要登录）
	 *
	 * @param clientId 界面在会话中的 ClientId
	 */
	public void clearClientData(String clientId) {
		GaltaNorModule.getInstance().getStateModule().removeSessionAttribute(clientId);
	}
}
