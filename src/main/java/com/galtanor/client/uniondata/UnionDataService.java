/*
 * Copies data from a base table, base view or business view into a temporary table in a data
 * source, and offers lookups for data sources, schemas, tables and fields in the catalog tree.
 * fillData loads the temporary-table record and checks access to it and to its source. It then
 * empties the physical table and copies the source page by page through insertDataGrid. Each clear
 * or insert call borrows its own pooled connection and closes it before returning. Business-view
 * sources first get a view state built from a throwaway simple report with default parameter
 * values.
 */
package com.galtanor.client.uniondata;

import bof.BOFException;
import bof.catalogtree.CatalogElement;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.connectionpool.ConnectionPool;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.DBType;
import bof.util.JdbcUtil;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.businessview.BusinessViewService;
import com.galtanor.client.datasource.DataSourceService;
import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.client.simplereport.ClientReportView;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.store.DBSQLResultStore;
import com.galtanor.querydata.store.SQLResultStore;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ResAudit;
import com.galtanor.repository.TempTable;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.uniondata.DBField;
import com.galtanor.uniondata.SQLHelper;
import com.galtanor.util.CatalogElementType;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据合并服务
 */
public class UnionDataService implements IModule {

	/** 实例 */
	private static UnionDataService instance = new UnionDataService();

	/**
	 * Shared by the singleton and replaced on each buildViewState call. Holds the first
	 * default-value entry of each business-view output parameter, in parameter order.
	 */
	private ArrayList<String> paramvalues = new ArrayList<String>();

	/**
	 * 获得该类的唯一实例
	 * 
	 * @return 获得该类的唯一实例
	 */
	public static UnionDataService getInstance() {
		return instance;
	}

	@Override
	public void activate() {
	}

	/**
	 * 获得数据合并路径下的所有数据源列表
	 * 
	 * @return 列表
	 */
	@SuppressWarnings("unchecked")
	public List<ICatalogElement> getUnionDatasourceElements() {
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		List<? extends ICatalogElement> elements = GaltaNorModule
				.getInstance().getCatalogTreeModule()
				.getChildElements("DATASOURCES");
		// Keeps only direct children of the DATASOURCES node whose type is UNIONDATASOURCE. Deeper
		// levels are not searched.
		for (ICatalogElement element : elements) {
			if (element.getType().equals("UNIONDATASOURCE")) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * 获得制定模式下所有的临时表
	 * 
	 * @param dsId
	 *            所属数据源ID
	 * @param schema
	 *            所属数据模式
	 * @return 临时表列表
	 */
	public List<TempTable> getTempTables(String dsId, String schema) {
		return GaltaNorDAOFactory.getTempTableDAO().getTempTablesByDsAndSchema(
				dsId, schema);
	}
	
	
	/**
	 * 根据权限，获得正确的树
	 * 
	 * @param schema
	 *            模式ID
	 * @return 树
	 * 根据获得属特定模式下有权访问的BasicTable
	 */
	public List<ICatalogElement> getTempTablesWithPurview(String schema,String type) {
		List<? extends ICatalogElement> queryCatalogElement = new ArrayList<ICatalogElement>();
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		ICatalogTreeModule cataLogTreeModeule = GaltaNorModule.getInstance()
				.getCatalogTreeModule();
		queryCatalogElement = cataLogTreeModeule.getChildElementsWithPurviewType(schema, type);
		// Only children that pass the purview check and have type BASETABLE are returned. An empty
		// list results when none match.
		for (ICatalogElement elementSchemas : queryCatalogElement) {
			if (elementSchemas.getType().equals("BASETABLE")) {
				result.add(elementSchemas);
			}			
		}		
		return result;
	}
	
	/**
	 * 获得有权限访问的临时表的SchemasList，
	 * @param dsId
	 *            数据源ID
	 * @return List<ICatalogElement>
	 */
	public List<ICatalogElement> getSchemasElementsWithPurviewType(String dsId,String type) {
		List<? extends ICatalogElement> schemasList = new ArrayList<ICatalogElement>();
		ICatalogTreeModule cataLogTreeModeule = GaltaNorModule.getInstance()
				.getCatalogTreeModule();
		List<? extends ICatalogElement> elements = cataLogTreeModeule.getChildElementsWithPurviewType(dsId, type);
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		// Walks two levels: TEMPTABLEWORKSPACE children of the data source, then SCHEMA children
		// of each workspace. Both levels use the same purview type.
		for (ICatalogElement element : elements) {
			if (element.getType().equals("TEMPTABLEWORKSPACE")) {
				schemasList = cataLogTreeModeule.getChildElementsWithPurviewType(element.getId(), type);
				 for (ICatalogElement elementSchemas : schemasList) {
					 if (elementSchemas.getType().equals("SCHEMA")) {
						 result.add(elementSchemas);
					 }			
				 }
			}
		}
		return result;
	}
	
	/**
	 * 获得临时表的TempTable VO
	 * @param tempTableID
	 *            临时表对应的id
	 * @return TempTable
	 */
	public TempTable getTempTable(String tempTableID) {
		return (TempTable) GaltaNorDAOFactory.getTempTableDAO().load(tempTableID);
	}

	/**
	 * 在数据库中创建一个临时表的物理表
	 * 
	 * @param tempTable
	 *            临时表对象
	 * @return 成功则返回创建的临时表的id;否则返回null;
	 */
	public String createTempTable(TempTable tempTable) {
		return GaltaNorDAOFactory.getTempTableDAO().createTempTable(tempTable);
	}

	/**
	 * 根据指定类型，获得它们的字段列表
	 * 
	 * @param resId
	 *            指定类型的ID
	 * @param type
	 *            资源类型
	 * @return 字段列表
	 */
	public List<DBField> getDBFields(String resId, String type) {
		// The four base table and base view types are matched by exact string. Any other type,
		// including an unknown one, is treated as a business view id.
		if (type.equals("BASETABLE") || type.equals("BASEVIEW")
				|| type.equals("BASETABLE_REF") || type.equals("BASEVIEW_REF")) {
			return getDBFieldsByBasicTable(resId);
		}
		return getDBFieldsByBusinessView(resId);
	}

	/**
	 * 根据业务视图id，获得对应的字段
	 * 
	 * @param bvId
	 *            业务视图id
	 * @return 字段列表
	 */
	private List<DBField> getDBFieldsByBusinessView(String bvId) {
		List<DBField> fields = new ArrayList<DBField>();
		// Looks in the runtime context first and falls back to the business-view service only when
		// that returns null.
		BusinessViewBO bo = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchBusinessView(bvId);
		if (bo == null) {
			bo = BusinessViewService.getInstance().getBusinessViewBOById(bvId);
		}
		List<BusinessViewOutputFieldBO> outFields = null;
		List<OutputParameter> outParams = null;
		outFields = bo.getOutputFieldList();
		for (BusinessViewOutputFieldBO outField : outFields) {
			DBField field = new DBField();
			field.setName(outField.getName());
			field.setAlias(outField.getAlias());
			field.setDataType(outField.getDataType());
			// Only STRING fields get a length. Every other type gets -1, which SQLHelper receives
			// unchanged through buildSQL.
			if (field.getDataType() == ValueType.STRING) {
				field.setLength(255); // FIXME set the string length, eg: 255,
				// 最好能获得到
			} else {
				field.setLength(-1);
			}
			fields.add(field);
		}
		return fields;
	}

	/**
	 * 根据基本表的id获得相应的字段
	 * 
	 * @param tableId
	 *            基本表id
	 * @return 字段列表
	 */
	private List<DBField> getDBFieldsByBasicTable(String tableId) {
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance()
				.getCatalogTreeModule();
		// The catalog children are fetched before the table is looked up, and the outer loop runs
		// over them. The result follows catalog order and includes only table fields whose id
		// matches a catalog child.
		List<CatalogElement> elements = catalogTreeModule
				.getChildElements(tableId);
		List<DBField> fields = new ArrayList<DBField>();
		BasicTable table = MetaDataServiceImpl.getInstance().getTable(tableId);
		// If the table is not found, an empty list is returned rather than null.
		if (table != null) {
			for (CatalogElement element : elements) {
				for (BasicField basicField : table.getFields()) {
					if (element.getId().equals(basicField.getId())) {
						DBField field = new DBField();
						field.setName(basicField.getName());
						field.setAlias(basicField.getAlias());
						field.setDataType(basicField.getDataType());
						if (field.getDataType() == ValueType.STRING) {
							field.setLength(255); // FIXME set the string
							// length, eg: 255, 最好能获得到
						} else {
							field.setLength(-1);
						}
						fields.add(field);
					}
				}
			}
		}
		return fields;
	}

	/**
	 * 构造创建物理表的sql
	 * 
	 * @param dsId
	 *            数据源id
	 * @param schema
	 *            模式
	 * @param tableName
	 *            表名
	 * @param fields
	 *            字段列表
	 * @return SQL字符串
	 */
	public String buildSQL(String dsId, String schema, String tableName,
			List<DBField> fields) {
		// Returns null when the data source id is unknown. Otherwise the CREATE statement is built
		// for that data source's driver type.
		DataSource ds = DataSourceService.getInstance().getDataSource(dsId);
		if (ds != null) {
			return SQLHelper.getCreateSQL(ds.getDriverType(), schema,
					tableName, fields);
		}
		return null;
	}

	/**
	 * 填充临时表的数据
	 * 
	 * @param tempTableId
	 *            临时表id
	 */
	public void fillData(String tempTableId) {
		// Also passed to the business-view state as its rows per page, so that the store's pages
		// line up with the page loop below.
		int rowperpage = 2000;// 一页的行数
		int rowcount = 0;// 总行数
		int pagecount = 0;// 总页数
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance()
				.getCatalogTreeModule();
		TempTable tempTable = (TempTable) GaltaNorDAOFactory.getTempTableDAO().load(
				tempTableId);
		if (tempTable == null) {
			throw new BOFException(GaltaNorErrorCode.TABLE_NOT_EXIST);
		}
		// The temporary table is loaded a second time as a BasicTable under the same id. This
		// gives access to its data source, whose driver type is passed on to insertDataGrid.
		BasicTable table = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO()
		.load(tempTableId);
		if(table==null){
			throw new BOFException(GaltaNorErrorCode.TABLE_NOT_EXIST);
		}
		DBType tempTableType = table.getDataSource().getDriverType();
		// Access checks come before clearTable. A caller without REF access to the target or the
		// source gets an exception before any row is deleted.
		catalogTreeModule.assertAccessible(tempTableId, PurviewType.REF);
		catalogTreeModule.assertAccessible(tempTable.getResId(),
				PurviewType.REF);
		// Existing rows are removed first, so every run replaces the table contents instead of
		// appending to them.
		clearTable(tempTable);// 清空表
		if (tempTable.getResType() == CatalogElementType.BASETABLE
				|| tempTable.getResType() == CatalogElementType.BASEVIEW
				|| tempTable.getResType() == CatalogElementType.BASETABLE_REF
				|| tempTable.getResType() == CatalogElementType.BASEVIEW_REF) {// 基本表
			// 行数
			rowcount = MetaDataServiceImpl.getInstance().getTableRowCount(
					tempTable.getResId());
			String tmpId = tempTable.getResId();
			BasicTable tmpTbl = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(
					tmpId);
			if (tmpTbl == null) {
				throw new BOFException(GaltaNorErrorCode.TABLE_NOT_EXIST);
			}
			// mssql 时一次取回所有数据
			if(tmpTbl.getDataSource().getDriverType()==DBType.MSSQL){
				// For an MSSQL source, all rows are requested as a single page starting at index 0
				// with Integer.MAX_VALUE rows, instead of using the paging loop.
				GridData tmpGridData = MetaDataServiceImpl.getInstance()
				.getTableDataByPage(tmpId, 0,
						Integer.MAX_VALUE);
				insertDataGrid(tmpGridData, tempTable, null, tempTableType);
			}else{
				if (rowcount != 0) {
					// Integer division gives the last page index. For example, 4500 rows gives
					// 4500 / 2000 = 2, so pages 0, 1 and 2 are read. 0 rows leaves pagecount at 0,
					// so only page 0 is read.
					pagecount = rowcount / rowperpage;
				}
				for (int i = 0; i <= pagecount; i++) {
					GridData griddata = MetaDataServiceImpl.getInstance()
							.getTableDataByPage(tempTable.getResId(), i,
									rowperpage);
					insertDataGrid(griddata, tempTable, null, tempTableType);
				}
			}
		} else {
			BusinessViewBO businessViewBO = null;
			// Any failure while constructing the business view is reported as a deleted view, and
			// the original exception is not attached.
			try {
				businessViewBO = new BusinessViewBO(tempTable.getResId());
			} catch (Exception e) {
				throw new BOFException(
						GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED);
			}
			// A source that still has a pending audit record stops the copy with
			// RESOURCE_NOT_AUDIT. The target table has already been cleared by this point.
			ResAudit resAudit = GaltaNorDAOFactory.getAuditDAO()
					.getUnAuditResource(tempTable.getResId());
			if (resAudit != null) {
				throw new BOFException(GaltaNorErrorCode.RESOURCE_NOT_AUDIT);
			}
			BusinessViewState defaultState = buildViewState(businessViewBO);
			defaultState.setRowsPerPage(rowperpage);
			// 业务视图
			SQLResultStore store = DBSQLResultStore.newInstance();
			// The store runs the view query once and returns the total row count. The loop below
			// then reads the cached pages by index.
			rowcount = store.execute(businessViewBO, defaultState);// 行数
			if (rowcount != 0) {
				pagecount = rowcount / rowperpage;
			}
			for (int i = 0; i <= pagecount; i++) {
				GridData griddata = null;
				griddata = store.getGridData(i);
				// 没有更多数据时结束
				if (griddata == null || griddata.getRowsCount() == 0) {
					// An empty or missing page ends the whole copy early, because nothing else in
					// the method follows the loop.
					return;
				}
				insertDataGrid(griddata, tempTable, businessViewBO,
						tempTableType);
			}

		}
	}

	/**
	 * 清空表
	 * 
	 * @param tempTable
	 *            临时表对象
	 */
	private void clearTable(TempTable tempTable) {
		Connection tempTableConn = null;
		PreparedStatement tempTableStat = null;
		try {
			tempTableConn = ConnectionPool.getInstance().getConnection(
					tempTable.getDsId());
			// 创建数据库Delete语句
			StringBuilder deleteSQLStringBuilder = new StringBuilder(
					" delete  from ");
			// The schema prefix is added only when the schema is non-empty, for example "delete
			// from S.T" or "delete from T". The statement has no WHERE clause, so every row is
			// removed.
			if (!StringUtil.isNullOrEmpty(tempTable.getSchema())) {
				deleteSQLStringBuilder.append(tempTable.getSchema()).append('.');
			}
			deleteSQLStringBuilder.append(tempTable.getName());
			tempTableStat = JdbcUtil.prepareStatement(tempTableConn,
					deleteSQLStringBuilder.toString());
			tempTableStat.execute();
			tempTableStat.close();
		} catch (Exception e) {
			// Any failure, including getting a connection, is wrapped as SQL_ERROR with the cause
			// attached. The finally block still closes whatever was opened.
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			if (tempTableStat != null) {
				try {
					tempTableStat.close();
				} catch (Exception ex) {
				}
			}
			if (tempTableConn != null) {
				try {
					tempTableConn.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * 为业务视图建立相应的ViewState
	 * 
	 * @param businessViewBO
	 *            业务视图对象
	 * @return 该业务视图对应的ViewState
	 */
	private BusinessViewState buildViewState(BusinessViewBO businessViewBO) {
		// A new simple report is created on each call and is used only to derive the view state
		// from the business view's defaults.
		ClientReportView clientReportView = ClientReportService.getInstance()
				.createSimpleReport();
		String reportid = clientReportView.getClientId();
		BusinessViewState state = null;
		ClientReportService.getInstance().initFromBizView(reportid,
				businessViewBO.getId(), true);
		SimpleReportBO reportBO = ClientReportService.getInstance()
				.getReportObject(reportid);
		String parameterPanelId = reportBO.getParameterPanel().getClientId();
		List<OutputParameter> params = businessViewBO.getOutputParameters();
		paramvalues = new ArrayList<String>();
		for (Iterator<OutputParameter> it = params.iterator(); it.hasNext();) {
			OutputParameter outputpara = it.next();
			ClientReportService.getInstance().addNewParam(reportid,
					outputpara.getId(), outputpara.getAlias());
			// Entry 0 of the default-value list is stored and set as the parameter value, and
			// entry 1 is passed as the next argument to setParamValue. The list must hold at least
			// two entries.
			ArrayList<String> defaultvalue = ClientReportService.getInstance()
					.getParameterPanelService().getParamDefaultValue(
							parameterPanelId, outputpara.getId());
			paramvalues.add(defaultvalue.get(0));// 保存默认值
			ClientReportService.getInstance().setParamValue(reportid,
					outputpara.getId(), defaultvalue.get(0),
					defaultvalue.get(1));
		}
		// The state is built only after every output parameter has been added and given its
		// default value.
		state = reportBO.buildViewState();
		return state;
	}

	/**
	 * 插入数据到数据表
	 * 
	 * @param griddata
	 *            griddata
	 * @param tempTable
	 *            所属的临时表
	 * @param businessViewBO
	 *            业务视图
	 */
	private void insertDataGrid(GridData griddata, TempTable tempTable,
			BusinessViewBO businessViewBO, DBType tempTableType) {
		// 临时表的connection
		Connection tempTableConn = null;
		// 临时表的preparedstatement
		PreparedStatement tempTableStat = null;
		List<OutputParameter> params = null;
		if (businessViewBO != null) {
			params = businessViewBO.getOutputParameters();
		}
		try {
			tempTableConn = ConnectionPool.getInstance().getConnection(
					tempTable.getDsId());
			// 创建数据库Insert语句
			StringBuilder insertSQLStringBuilder = new StringBuilder(
					" insert into ");
			// The statement is built as "insert into [schema.]name values(?,...)" with one
			// placeholder per grid column. Values are bound by position, so the table's column
			// order must match the grid's column order.
			if (!StringUtil.isNullOrEmpty(tempTable.getSchema())) {
				insertSQLStringBuilder.append(tempTable.getSchema()).append('.');
			}
			insertSQLStringBuilder.append(tempTable.getName());
			insertSQLStringBuilder.append(" values(");
			for (int i = 0; i < griddata.getColumnsCount(); i++) {
				insertSQLStringBuilder.append("?,");
			}
			// Replaces the trailing comma with the closing bracket. For 3 columns, "values(?,?,?,"
			// becomes "values(?,?,?)".
			insertSQLStringBuilder.setCharAt(insertSQLStringBuilder.length()
					- 1, ')');
			// 将数据库相应的字段加入创建的PreparedStatement当中
			tempTableStat = JdbcUtil.prepareStatement(tempTableConn,
					insertSQLStringBuilder.toString());
			// One prepared statement is reused for every row, and each row is executed on its own.
			// A 2000-row page therefore makes 2000 executeUpdate calls.
			for (int i = 0; i < griddata.getRowsCount(); i++) {
				for (int j = 0; j < griddata.getColumnsCount(); j++) {
					CellData tempCell = griddata.get(i, j);
					// JDBC parameters are 1-based, hence j + 1. Date-like cells are converted from
					// their millisecond value into the matching java.sql type. A null date value
					// is bound as SQL NULL of that type.
					if (tempCell.getType() == ValueType.INTEGER) {
						tempTableStat.setInt(j + 1, tempCell.getIntValue());
					} else if (tempCell.getType() == ValueType.DOUBLE) {
						tempTableStat.setDouble(j + 1, tempCell
								.getDoubleValue());
					} else if (tempCell.getType() == ValueType.UNKNOWN) {
						// UNKNOWN cells are always inserted as NULL, declared with type BIT.
						tempTableStat.setNull(j + 1, Types.BIT);
					} else if (tempCell.getType() == ValueType.DATE) {
						if (tempCell.getDateValue() == null) {
							tempTableStat.setDate(j + 1, null);
						} else {
							tempTableStat
									.setDate(j + 1, new Date(tempCell
											.getDateValue().getTime()));
						}
					} else if (tempCell.getType() == ValueType.TIME) {
						if (tempCell.getDateValue() == null) {
							tempTableStat.setTime(j + 1, null);
						} else {
							tempTableStat.setTime(j + 1, new Time(tempCell
									.getDateValue().getTime()));
						}
					} else if (tempCell.getType() == ValueType.DATETIME) {
						if (tempCell.getDateValue() == null) {
							tempTableStat.setTimestamp(j + 1, null);
						} else {
							tempTableStat.setTimestamp(j + 1, new Timestamp(
									tempCell.getDateValue().getTime()));
						}
					} else {
						// Every remaining type, STRING included, is bound as the cell's display
						// value.
						tempTableStat.setString(j + 1, tempCell
								.getDisplayValue());
					}
				}
				// 执行向数据库插入一条记录
				tempTableStat.executeUpdate();
			}
			tempTableStat.close();
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			// Closing again here has no effect after a normal run, because closing an already
			// closed JDBC statement does nothing. It matters when an exception skips the close
			// inside the try block.
			if (tempTableStat != null) {
				try {
					tempTableStat.close();
				} catch (Exception ex) {
				}
			}
			if (tempTableConn != null) {
				try {
					tempTableConn.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
