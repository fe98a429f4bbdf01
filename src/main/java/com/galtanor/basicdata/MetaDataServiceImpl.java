/*
 * Maintains the metadata repository: registered data sources, base tables, views and their fields,
 * stored procedures and macros, calculated fields, parameters, transform rules, schedule tasks,
 * business themes and data formats. Most write paths follow one pattern: check catalog-tree write
 * access, persist an entity through a DAO from GaltaNorDAOFactory, then create or update a catalog
 * node whose id matches the entity id (for example "TAB.<ds>.<schema>.<table>"). Live structure is
 * read through JDBC DatabaseMetaData on pooled connections. Oracle drivers instead use a direct
 * connection that returns remarks. Several methods turn JDBC type codes into ValueType with
 * near-identical rules. Sync methods compare the database with stored nodes to add, refresh and
 * delete entries. Preview methods build SELECT statements, page them per driver type and format
 * the cells with each field's data format.
 */
package com.galtanor.basicdata;

import bof.BOFException;
import bof.catalogtree.CatalogElement;
import bof.catalogtree.CatalogTreeModule;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.oltp.IDataSource;
import bof.util.DBType;
import bof.util.JdbcUtil;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.JDBCTable.Type;
import com.galtanor.catalogtree.GaltaNorCatalogTreeHelper;
import com.galtanor.metadata.DataFormatBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SQLExecutor;
import com.galtanor.querydata.store.SQLLimits;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicFieldDAO;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.ScheduleTask;
import com.galtanor.repository.ScheduleTaskDAO;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TempTable;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.TransformRuleDAO;
import com.galtanor.repository.URLLink;
import com.galtanor.repository.UserProperty;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.dialect.DB2400Dialect;

/**
 * Singleton service. Every public operation goes through the one instance, and the shared catalog
 * module on it does all access checks and node changes.
 */
public class MetaDataServiceImpl {

	private static final Logger log = Logger
			.getLogger(MetaDataServiceImpl.class);

	/**
	 * Created eagerly when the class loads, so the constructor's module lookup runs at that moment
	 * rather than on the first getInstance call.
	 */
	private static MetaDataServiceImpl meta = new MetaDataServiceImpl();

	/**
	 * Catalog tree module used by every method for permission checks (assertAccessible) and for
	 * creating, renaming, reordering and deleting the nodes that mirror repository entities.
	 */
	private ICatalogTreeModule catalogTreeModule;

	private MetaDataServiceImpl() {
		catalogTreeModule = GaltaNorModule.getInstance()
				.getCatalogTreeModule();
	}

	public static MetaDataServiceImpl getInstance() {
		return meta;
	}

	/**
	 * Uses the DATASOURCE catalog element type. Callers that need a different node type for the
	 * data source use the two-argument overload.
	 */
	public DataSource createDataSource(IDataSource dataSource) {
		return createDataSource(dataSource, CatalogElementType.DATASOURCE
				.name());
	}

	/**
	 * Needs write access on the fixed "DATASOURCES" node. Rejects a name or an alias that is
	 * already registered, and stores the entity under id "DS.<name>", so name "sales" becomes
	 * "DS.sales". It then builds the catalog node through the helper with the given type.
	 */
	public DataSource createDataSource(IDataSource dataSource, String type) {
		catalogTreeModule.assertAccessible("DATASOURCES", PurviewType.WRITE);
		DataSource ds = new DataSource();
		// This random id is only a placeholder on the copy. It is replaced by the name-based id
		// before the save below.
		ds.setId(UUIDGenerator.generate());
		ds.setName(dataSource.getName());
		ds.setDriver(dataSource.getDriver());
		ds.setDesc(dataSource.getDesc());
		ds.setDbCharset(dataSource.getDbCharset());
		ds.setUrl(dataSource.getUrl());
		ds.setUser(dataSource.getUser());
		ds.setDriverType(dataSource.getDriverType());
		ds.setMaxConnection(dataSource.getMaxConnection());
		ds.setValidationQuery(dataSource.getValidationQuery());
		ds.setPassword(dataSource.getPassword());
		ds.setTransactionIsolation(dataSource.getTransactionIsolation());

		// Name uniqueness is checked against the stored data sources before the alias is
		// defaulted. A clash on either the name or the alias raises the same META_DATASOURCE_EXIST
		// code.
		if (GaltaNorDAOFactory.getDataSourceDAO()
				.getByName(ds.getName()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_EXIST);
		}

		// A null or empty alias falls back to the name. For example, name "sales" with no alias
		// gets alias "sales", and that alias must then also be free.
		if (StringUtil.isNullOrEmpty(dataSource.getAlias())) {
			ds.setAlias(dataSource.getName());
		} else {
			ds.setAlias(dataSource.getAlias());
		}
		if (GaltaNorDAOFactory.getDataSourceDAO()
				.getByAlias(ds.getAlias()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_EXIST);
		}

		// The id comes from the name. syncSchema later rebuilds data source ids as "DS." plus the
		// name it parses out of a schema node id, so this form must stay in step with it.
		ds.setId("DS." + dataSource.getName());
		GaltaNorDAOFactory.getDataSourceDAO().save(ds);
		// The catalog node is created by the helper with the caller's type name, after the entity
		// is saved, so the node refers to a stored entity.
		GaltaNorCatalogTreeHelper.getInstance().createDataSource(ds, type);
		// Flushes the DAO's pending work before the new entity is returned.
		GaltaNorDAOFactory.getDataSourceDAO().flush();
		return ds;
	}

	public DataSource getDataSource(String id) {
		return (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(id);
	}

	/**
	 * Copies the input onto a transient DataSource, then applies it to the stored entity inside a
	 * DAO transaction. The stored name is never changed. An empty alias falls back to the stored
	 * name. A null password keeps the stored one. At the end the pool for the data source is
	 * closed, so the changed settings take effect for later connections.
	 */
	public DataSource updateDataSource(IDataSource dataSource) {
		catalogTreeModule.assertAccessible(dataSource.getId(),
				PurviewType.WRITE);
		DataSource ds = new DataSource();
		ds.setId(dataSource.getId());
		ds.setName(dataSource.getName());
		ds.setAlias(dataSource.getAlias());
		ds.setDriver(dataSource.getDriver());
		ds.setDesc(dataSource.getDesc());
		ds.setDbCharset(dataSource.getDbCharset());
		ds.setUrl(dataSource.getUrl());
		ds.setUser(dataSource.getUser());
		ds.setPassword(dataSource.getPassword());
		ds.setDriverType(dataSource.getDriverType());
		ds.setMaxConnection(dataSource.getMaxConnection());
		ds.setValidationQuery(dataSource.getValidationQuery());
		ds.setTransactionIsolation(dataSource.getTransactionIsolation());
		// The transaction starts before the load, so the setter calls on dbDS below happen inside
		// it.
		GaltaNorDAOFactory.getDataSourceDAO().beginTransaction();
		DataSource dbDS = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(
				ds.getId());
		if (dbDS == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		// An empty alias from the client keeps the node label equal to the stored name rather than
		// blank.
		if (StringUtil.isNullOrEmpty(ds.getAlias())) {
			ds.setAlias(dbDS.getName());
		}
		// The alias lookup runs only when the alias differs from the stored one. Re-saving a data
		// source with its own alias therefore does not collide with itself.
		if (!(dbDS.getAlias() != null && dbDS.getAlias().equals(ds.getAlias()))
				&& GaltaNorDAOFactory.getDataSourceDAO().getByAlias(ds.getAlias()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_EXIST);
		}

		dbDS.setAlias(ds.getAlias());
		dbDS.setDesc(ds.getDesc());
		dbDS.setDriverType(ds.getDriverType());
		dbDS.setDriver(ds.getDriver());
		dbDS.setUrl(ds.getUrl());
		dbDS.setUser(ds.getUser());
		dbDS.setDbCharset(ds.getDbCharset());

		// Null means "password unchanged", so edit forms can leave it out. An empty string is not
		// null and does overwrite the stored password.
		if (ds.getPassword() != null) {
			dbDS.setPassword(ds.getPassword());
		}
		dbDS.setMaxConnection(ds.getMaxConnection());
		dbDS.setValidationQuery(ds.getValidationQuery());
		dbDS.setTransactionIsolation(ds.getTransactionIsolation());
		// Keeps the catalog node's label and description in step with the new alias and
		// description.
		catalogTreeModule.updateCatalogElement(dbDS.getId(), dbDS.getAlias(),
				dbDS.getDesc());
		// A failure while closing the pool is reported as CONNECTION_POOL_NOT_INITIAL. At that
		// point the entity changes have already been applied to dbDS.
		try {
			ConnectionPool.getInstance().closePool(ds);
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.CONNECTION_POOL_NOT_INITIAL);
		}
		return dbDS;
	}

	public void deleteDataSource(String dsId) {
		catalogTreeModule.deleteCatalogElement(dsId);
	}

	/**
	 * Opens one connection from a throwaway DataSource built from the form values, then closes it.
	 * No entity or catalog node is created. Any failure to connect comes back as a BOFException
	 * carrying the cause.
	 */
	public void testConnection(IDataSource dataSource) {
		DataSource ds = new DataSource();
		ds.setId(UUIDGenerator.generate());
		ds.setName(dataSource.getName());
		ds.setAlias(dataSource.getAlias());
		ds.setDriver(dataSource.getDriver());
		ds.setDesc(dataSource.getDesc());
		ds.setDbCharset(dataSource.getDbCharset());
		ds.setUrl(dataSource.getUrl());
		ds.setUser(dataSource.getUser());
		ds.setDriverType(dataSource.getDriverType());
		ds.setMaxConnection(dataSource.getMaxConnection());
		ds.setValidationQuery(dataSource.getValidationQuery());
		ds.setPassword(dataSource.getPassword());
		ds.setTransactionIsolation(dataSource.getTransactionIsolation());

		// When editing an existing data source the client may omit the password. The stored
		// password is then borrowed by id, so the test uses the real credentials.
		if (dataSource.getPassword() == null
				&& !StringUtil.isNullOrEmpty(dataSource.getId())) {
			DataSource dbDs = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(
					dataSource.getId());
			ds.setPassword(dbDs.getPassword());
		}
		// The connection stays null if getConnection throws, which the cleanup below checks before
		// closing.
		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection(ds);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.CONNECTION_POOL_NOT_INITIAL, e);
		} finally {
			try {
				if (conn != null)
					conn.close();
				// 测试完连接后关闭为测试创建的连接池(JNDI数据源除外)
				if (!ds.getUrl().startsWith("JNDI:")) {
					// Pools built only for this test are closed afterward. URLs starting with
					// "JNDI:" are skipped because their connections come from a container-managed
					// source.
					ConnectionPool.getInstance().closePool(ds);
				}
			} catch (Throwable e) {
				// Cleanup failures are caught here, so an exception from getConnection reaches the
				// caller instead of being replaced by a close error.
				System.out.println("");
			}
		}

	}

	/**
	 * Returns the tables stored on the data source entity, with no database access and no
	 * permission check. Throws META_DATASOURCE_NOT_EXIST for an unknown id.
	 */
	public List<BasicTable> getTables(String dsId) {
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		return ds.getTables();
	}

	/**
	 * Stored procedures registered on the data source entity. The lookup and the error for an
	 * unknown id are the same as in getTables(String).
	 */
	public List<BasicProcedure> getProcedures(String dsId) {
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		return ds.getProcedures();
	}

	/**
	 * Reads schema names live through DatabaseMetaData.getSchemas and needs read access on the
	 * data source node.
	 */
	public List<String> getSchemas(String dsId) {
		catalogTreeModule.assertAccessible(dsId, PurviewType.READ);
		List<String> result = new ArrayList<String>();
		Connection conn = null;
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		// ACCESS and EXCEL sources return an empty list here. Compare this with the single-null
		// result further down for databases that report no schemas.
		if (ds.getDriverType() == DBType.ACCESS
				|| ds.getDriverType() == DBType.EXCEL) {
			return result; // ACCESS和EXCEL不取schema
		}

		try {
			conn = ConnectionPool.getInstance().getConnection(ds);
			DatabaseMetaData meta = conn.getMetaData();
			ResultSet rs = meta.getSchemas();
			while (rs.next()) {
				result.add(rs.getString("TABLE_SCHEM"));
			}
			rs.close();
		} catch (BOFException e) {
			// A BOFException raised by the pool keeps its own error code. Other failures become
			// META_GET_SCHEMAS_ERROR.
			throw e;
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_SCHEMAS_ERROR, e);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_SCHEMAS_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
		// A database that reports no schemas yields a list holding one null. Callers then still
		// iterate once and pass a null schema, which JDBC treats as "no schema filter".
		if (result.size() == 0) {
			result.add(null);
		}
		return result;
	}

	/**
	 * Lists the tables, views and callable objects of one schema as JDBCTable rows, using a live
	 * connection and read access on the data source node. Regular entries come from
	 * DatabaseMetaData.getTables. TERADATA sources add macros from the DBC.TABLES catalog. EXCEL
	 * sources stop after tables. All other sources add procedures from getProcedures.
	 */
	public List<JDBCTable> getTables(String dsId, String schemaName) {
		catalogTreeModule.assertAccessible(dsId, PurviewType.READ);
		List<JDBCTable> result = new ArrayList<JDBCTable>();
		Connection conn = null;
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		try {
			// Oracle types get a direct driver connection (see getOracleConnection) so that
			// REMARKS columns carry comments. Other drivers use the pool.
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			DatabaseMetaData meta = conn.getMetaData();
			// Object types requested from the driver. A driver that knows none of these types
			// returns nothing for them.
			String[] types = { "TABLE", "VIEW", "MATERIALIZED QUERY TABLE",
					"SYNONYM", "ALIAS" };
			// A null type filter asks the driver for every type. EXCEL sheets are not reported
			// under these names.
			if (ds.getDriverType() == DBType.EXCEL) {
				types = null; // EXCEL不限定表类型
			}
			ResultSet rs = meta
					.getTables(conn.getCatalog(), schemaName, "%", types);
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			String charset = ds.getDbCharset();		//获取数据库设置的字符集
			// Some drivers leave out the REMARKS column entirely, so its presence is checked once
			// by name instead of catching errors per row.
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			// Holds remarks already used as aliases in this listing. When two tables share a
			// remark, the second falls back to its table name: tables A and B both remarked
			// "Orders" give aliases "Orders" and "B".
			List<String> aliasList = new ArrayList<String>();
			while (rs.next()) {
				String type = rs.getString("TABLE_TYPE");
				Type tableType = Type.TABLE;
				// Only a type of "VIEW" (trimmed, any case) becomes Type.VIEW. SYNONYM, ALIAS,
				// materialized query tables and unknown kinds are treated as TABLE.
				if (type != null && type.trim().toUpperCase().equals("VIEW")) {
					tableType = Type.VIEW;
				}
				if (hasRemarks) {
					String alias = rs.getString("REMARKS");
					// The remark is converted from the data source's configured charset before the
					// duplicate check, so comparison uses the converted text.
					alias = StringUtil.changeCharsetFrom(alias, charset); //转换字符集 
					if (!StringUtil.isNullOrEmpty(alias)) {
						if (aliasList.indexOf(alias) > -1) {
							alias = rs.getString("TABLE_NAME");
						}
						aliasList.add(alias);
					}
					result.add(new JDBCTable(
							rs.getString("TABLE_SCHEM"), rs
									.getString("TABLE_NAME"), tableType, alias));
				} else {
					result.add(new JDBCTable(
							rs.getString("TABLE_SCHEM"), rs
									.getString("TABLE_NAME"), tableType, null));
				}
			}
			rs.close();

			// 获取Teradata的宏
			if (ds.getDriverType() == DBType.TERADATA) {
				// TERADATA macros are read with a bound query that uses the schema name as the
				// database name and table kind 'M'. Each macro becomes a PROC entry tagged
				// JDBCTableType.MACRO.
				PreparedStatement pstmt = JdbcUtil.prepareStatement(conn,
						"SELECT TABLENAME,COMMENTSTRING FROM DBC.TABLES WHERE DATABASENAME=? AND TABLEKIND='M'");
				pstmt.setString(1, schemaName);
				rs = pstmt.executeQuery();
				aliasList.clear();
				while (rs.next()) {
					String tableName = rs.getString("tablename").trim();
					String commentString = rs.getString("commentstring");
					// A macro without a comment string gets its own name as description. A
					// non-empty comment is trimmed and converted from the configured charset.
					if (StringUtil.isNullOrEmpty(commentString)) {
						commentString = tableName;
					} else {
						commentString = commentString.trim();
						commentString = StringUtil.changeCharsetFrom(commentString, charset);
						aliasList.add(commentString);
					}
					result.add(new JDBCTable(schemaName, tableName,
							Type.PROC, JDBCTableType.MACRO,
							commentString));
				}
			} else if (ds.getDriverType() == DBType.EXCEL) {
				// EXCEL不取存储过程，直接返回
				return result;
			} else {
				// Procedures are listed with catalog, schema and name. The catalog (such as a
				// package name) is kept, because addProcedures builds the id from it and
				// syncSchema parses it back out.
				rs = meta.getProcedures(conn.getCatalog(), schemaName, "%");
				rsMeta = rs.getMetaData();
				hasRemarks = false;
				for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
					if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
						hasRemarks = true;
					}
				}
				aliasList.clear();
				while (rs.next()) {
					if (hasRemarks) {
						String alias = rs.getString("REMARKS");
						alias = StringUtil.changeCharsetFrom(alias, charset);
						if (!StringUtil.isNullOrEmpty(alias)) {
							if (aliasList.indexOf(alias) > -1) {
								alias = rs.getString("PROCEDURE_NAME");
							}
							aliasList.add(alias);
						}
						// As with tables, a repeated remark falls back to PROCEDURE_NAME.
						// Procedures with no remark get a null description.
						result.add(new JDBCTable(
								rs.getString("PROCEDURE_CAT"), rs
										.getString("PROCEDURE_SCHEM"), rs
										.getString("PROCEDURE_NAME"),
								Type.PROC, alias));
					} else {
						result.add(new JDBCTable(
								rs.getString("PROCEDURE_CAT"), rs
										.getString("PROCEDURE_SCHEM"), rs
										.getString("PROCEDURE_NAME"),
								Type.PROC, null));
					}
				}
				rs.close();
			}
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_TABLES_ERROR, e);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_TABLES_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
		return result;
	}

	/**
	 * Fetches the whole live listing of the schema (tables, views and callable objects), then
	 * returns the first entry whose name matches exactly, or null. Each call makes a fresh round
	 * trip to the database.
	 */
	public JDBCTable getJDBCTable(String dsId, String schemaName,
			String tableName) {
		List<JDBCTable> tables = getTables(dsId, schemaName);
		for (JDBCTable table : tables) {
			if (table.getName().equals(tableName)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Same as getJDBCTable, but the name match ignores case, so "orders" finds "ORDERS".
	 */
	public JDBCTable getJDBCTableIgnoreCase(String dsId, String schemaName,
			String tableName) {
		List<JDBCTable> tables = getTables(dsId, schemaName);
		for (JDBCTable table : tables) {
			if (table.getName().equalsIgnoreCase(tableName)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Registers chosen database tables under a data source. Each one gets a BasicTable entity, a
	 * catalog node below its schema node, and one field entity plus catalog node per column. The
	 * new tables are then appended to the data source's in-memory table list. Needs write access
	 * on the data source node.
	 */
	public void addTables(String dsId, List<JDBCTable> tableList) {
		// Distinct schemas of the requested tables, used only by the bulk column fetch. A null
		// schema is kept as one entry.
		Set<String> schemaList = new HashSet<String>();
		for (JDBCTable t : tableList) {
			schemaList.add(t.getSchema());
		}
		catalogTreeModule.assertAccessible(dsId, PurviewType.WRITE);
		DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (dataSource == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		Map<String, Map<String, List<BasicField>>> basicFieldsMap = null;
		// With more than 100 tables (101 or more), columns are read once per schema instead of
		// once per table, which keeps the number of metadata calls down. Smaller batches use
		// addAllFields per table.
		if (tableList.size() > 100) {
			basicFieldsMap = getAllFields(dataSource, schemaList); // 超过100张表时一次取出所有字段
		}
		ICatalogElement dsCatalog = catalogTreeModule.getCatalogElementById(dsId);
		if (dataSource == null || dsCatalog == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		List<BasicTable> addedTables = new ArrayList<BasicTable>();
		boolean isExcel = (dataSource.getDriverType() == DBType.EXCEL);
		BasicFieldDAO fieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
		for (JDBCTable table : tableList) {
			BasicTable newTable = new BasicTable();
			// Id "TAB.<ds>.<schema>.<table>" uses the unbracketed table name. For example, data
			// source "sales", schema "dbo", table "ORDERS" gives "TAB.sales.dbo.ORDERS". A null
			// schema appears as the text "null".
			newTable.setId("TAB." + dataSource.getName() + "."
					+ table.getSchema() + "." + table.getName());
			// EXCEL table names are stored wrapped in square brackets. addAllFields strips them
			// again before querying columns.
			if (isExcel) {
				// EXCEL表名加[]符号
				newTable.setName("[" + table.getName() + "]");
			} else {
				newTable.setName(table.getName());
			}
			// The alias is the table remark when present, otherwise the table name.
			String alias = StringUtil.isNullOrEmpty(table.getDesc()) ? table
					.getName() : table.getDesc();
			newTable.setAlias(alias);
			newTable.setDesc(table.getDesc());
			newTable.setSchema(table.getSchema());
			newTable.setDataSource(dataSource);
			Type type = table.getType();

			GaltaNorDAOFactory.getBasicTableDAO().save(newTable);

			// The helper resolves the schema node from the table's data source and schema. Table
			// nodes become BASEVIEW or BASETABLE according to the type in the listing.
			ICatalogElement schemaCatalog = GaltaNorCatalogTreeHelper
					.getInstance().getSchemaCatalogElement(newTable);
			ICatalogElement tableNode = catalogTreeModule
					.createResourceNode(
							schemaCatalog.getId(),
							newTable,
							type == Type.VIEW ? CatalogElementType.BASEVIEW
									.name()
									: CatalogElementType.BASETABLE.name());
			if (basicFieldsMap == null) {
				// addAllFields只应该在100表以内使用
				addAllFields(tableNode, dataSource, newTable);
			} else {
				// The bulk map is keyed by schema, then by the exact TABLE_NAME the driver
				// reported. The requested table name must match that value.
				List<BasicField> fields = basicFieldsMap.get(table.getSchema())
						.get(table.getName());
				for (BasicField field : fields) {
					field.setTable(newTable);
				}
				newTable.setFields(fields);
				// Field nodes get descending order values: with 3 fields the first gets 2, the
				// next 1 and the last 0. addAllFields uses the same scheme.
				int index = fields.size();
				for (BasicField field : fields) {
					fieldDAO.save(field);
					catalogTreeModule.createResourceNode(tableNode.getId(),
							field, CatalogElementType.FIELD.name(), --index);
				}
			}
			addedTables.add(newTable);
		}
		// The flush happens once after all tables and fields are saved. The in-memory list on the
		// data source entity is then extended, so later calls to getTables(dsId) see the new
		// tables.
		GaltaNorDAOFactory.getBasicTableDAO().flush();
		if (dataSource.getTables() == null) {
			dataSource.setTables(addedTables);
		} else {
			dataSource.getTables().addAll(addedTables);
		}
	}

	/**
	 * Reads the columns of every table in the given schemas, using one getColumns call per schema
	 * with table pattern "%". Returns schema → table name → fields. The field entities are built
	 * with ids and types but are not saved.
	 */
	private Map<String, Map<String, List<BasicField>>> getAllFields(
			DataSource ds, Set<String> schemaList) {
		Map<String, Map<String, List<BasicField>>> result = new HashMap<String, Map<String, List<BasicField>>>();
		Connection conn = null;
		try {
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			// A null schema from the set is passed as null to getColumns, which JDBC treats as no
			// schema filter.
			for (String schema : schemaList) {
				Map<String, List<BasicField>> tableFields = new HashMap<String, List<BasicField>>();
				result.put(schema, tableFields);

				ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(),
						schema, "%", "%");
				ResultSetMetaData rsMeta = rs.getMetaData();
				boolean hasRemarks = false;
				for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
					if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
						hasRemarks = true;
					}
				}
				List<String> aliasList = new ArrayList<String>();

				// Rows are grouped by watching TABLE_NAME change. JDBC orders getColumns rows by
				// table, so each table's columns arrive together. A table name that reappeared
				// later would replace its earlier list in the map.
				String lastTableName = null;
				List<BasicField> currentFields = null;
				while (rs.next()) {
					String tableName = rs.getString("TABLE_NAME");
					BasicField field = new BasicField();
					if (!tableName.equals(lastTableName)) {
						currentFields = new ArrayList<BasicField>();
						lastTableName = tableName;
						tableFields.put(tableName, currentFields);
					}
					currentFields.add(field);
					field.setName(rs.getString("COLUMN_NAME"));
					field.setAlias(field.getName());
					// Field id "FIELD.<ds>.<schema>.<table>.<column>". For example:
					// "FIELD.sales.dbo.ORDERS.ID".
					field.setId("FIELD." + ds.getName() + "." + schema + "."
							+ tableName + "." + field.getName());
					// In this mapping (and in addAllFields and getAllJDBCFields) BIGINT becomes
					// DOUBLE. syncTable and the procedure detectors map BIGINT to INTEGER.
					switch (rs.getInt("DATA_TYPE")) {
					case Types.SMALLINT:
					case Types.INTEGER:
						field.setDataType(ValueType.INTEGER);
						break;
					case Types.BIGINT:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
						field.setDataType(ValueType.DOUBLE);
						break;
					case Types.NUMERIC:
					case Types.DECIMAL:
						// NUMERIC or DECIMAL with no fractional digits and fewer than 10 digits
						// fits an int. NUMERIC(9,0) gives INTEGER, while NUMERIC(10,0) and
						// NUMERIC(5,2) give DOUBLE.
						if (rs.getInt("DECIMAL_DIGITS") == 0
								&& rs.getInt("COLUMN_SIZE") < 10)
							field.setDataType(ValueType.INTEGER);
						else
							field.setDataType(ValueType.DOUBLE);
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						field.setDataType(ValueType.STRING);
						break;
					case Types.DATE:
						field.setDataType(ValueType.DATE);
						break;
					case Types.TIMESTAMP:
						field.setDataType(ValueType.DATETIME);
						break;
					case Types.TIME:
						field.setDataType(ValueType.TIME);
						break;
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						field.setDataType(ValueType.BINARY);
						break;
					case Types.CLOB:
						field.setDataType(ValueType.ASCII);
						break;
					// Any type code not listed, such as BIT, BOOLEAN or NCHAR, is stored as
					// UNKNOWN.
					default:
						field.setDataType(ValueType.UNKNOWN);
					}
					// The description equals the alias whether or not a remark existed. Without a
					// remark that is the column name.
					if (hasRemarks) {
						String charset = ds.getDbCharset();		//获取数据库设置的字符集
						String alias = rs.getString("REMARKS");
						alias = StringUtil.changeCharsetFrom(alias, charset); //转换字符集 
						if (!StringUtil.isNullOrEmpty(alias)) {
							// For MYSQL the charset-converted text is discarded and the raw
							// REMARKS bytes are decoded as UTF-8 instead.
							if (ds.getDriverType() == DBType.MYSQL) { // MySQL字段一律使用UTF-8
								alias = new String(rs.getBytes("REMARKS"), "UTF-8");
							}
							// This duplicate list lives for the whole schema, not per table. A
							// remark already used by a column of any earlier table in the schema
							// makes this column fall back to its own name.
							if (aliasList.indexOf(alias) > -1) {
								alias = rs.getString("COLUMN_NAME");
							}
							aliasList.add(alias);
							field.setAlias(alias);
						}
						field.setDesc(field.getAlias());
					}
				}
				rs.close();
			}
			return result;
		} catch (BOFException e) {
			throw e;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_COLUMNS_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
	}

	/**
	 * Registers one table in the temporary table space. The steps follow the small-batch path of
	 * addTables, but the id is "TAB.TEMP.<ds>.<schema>.<NAME>" and the node goes under the
	 * temporary schema element. Columns are always read per table through addAllFields. Returns
	 * the stored table.
	 */
	public BasicTable addTableToTempTableSpace(String dsId, JDBCTable table) {

		catalogTreeModule.assertAccessible(dsId, PurviewType.WRITE);
		DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(dsId);
		if (dataSource == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		ICatalogElement dsCatalog = catalogTreeModule
				.getCatalogElementById(dsId);
		if (dataSource == null || dsCatalog == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		List<BasicTable> addedTables = new ArrayList<BasicTable>();
		boolean isExcel = (dataSource.getDriverType() == DBType.EXCEL);

		// 在这里就创建一个临时表
		BasicTable newTable = new BasicTable();
		// Only the name inside the id is upper-cased; the stored name keeps its case. Table
		// "orders" in schema "dbo" of "sales" gets id "TAB.TEMP.sales.dbo.ORDERS" and name
		// "orders".
		newTable.setId("TAB.TEMP." + dataSource.getName() + "."
				+ table.getSchema() + "." + table.getName().toUpperCase());
		if (isExcel) {
			// EXCEL表名加[]符号
			newTable.setName("[" + table.getName() + "]");
		} else {
			newTable.setName(table.getName());
		}
		String alias = StringUtil
				.isNullOrEmpty(table.getDesc()) ? table.getName() : table
				.getDesc();
		newTable.setAlias(alias);
		newTable.setDesc(table.getDesc());
		newTable.setSchema(table.getSchema());
		newTable.setDataSource(dataSource);
		Type type = table.getType();

		GaltaNorDAOFactory.getBasicTableDAO().save(newTable);

		// The helper resolves the temporary schema node. syncSchema looks for it as
		// "SCHEMA.TEMP.<ds>.<schema>" to skip tables already placed there.
		ICatalogElement schemaCatalog = GaltaNorCatalogTreeHelper
				.getInstance().getTempSchemaCatalogElement(newTable);

		ICatalogElement tableNode = catalogTreeModule
				.createResourceNode(
						schemaCatalog.getId(),
						newTable,
						type == Type.VIEW ? CatalogElementType.BASEVIEW
								.name()
								: CatalogElementType.BASETABLE.name());

		// Creates the field entities and their catalog nodes under the new table node before the
		// flush.
		addAllFields(tableNode, dataSource, newTable);

		addedTables.add(newTable);

		GaltaNorDAOFactory.getBasicTableDAO().flush();
		if (dataSource.getTables() == null) {
			dataSource.setTables(addedTables);
		} else {
			dataSource.getTables().addAll(addedTables);
		}
		return newTable;
	}

	/**
	 * JNDI URLs go through the pool. For any other URL the method loads the Oracle driver class
	 * and opens a new, unpooled DriverManager connection, so the caller must close it. Every
	 * caller in this class does so in a finally block.
	 */
	private Connection getOracleConnection(DataSource ds) throws Exception {
		if (ds.getUrl().startsWith("JNDI:"))
			return ConnectionPool.getInstance().getConnection(ds);
		Connection conn = null;
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Properties prop = new Properties();
		prop.setProperty("user", ds.getUser());
		prop.setProperty("password", ds.getPassword());
		// Without this driver property, Oracle leaves REMARKS empty in metadata results, so no
		// alias could be taken from column comments.
		prop.setProperty("remarks", "true"); // 让oracle返回字段备注
		conn = DriverManager.getConnection(ds.getUrl(), prop);
		return conn;
	}

	/**
	 * 只应该在有限的几张表使用
	 */
	private void addAllFields(ICatalogElement tableNode, DataSource ds,
			BasicTable table) {
		// Reads the columns of one table with getColumns and saves a field entity plus a FIELD
		// catalog node for each. Used for small batches and single tables; the inline note
		// restricts it to a few tables because it makes one metadata call per table. The resulting
		// list is set on the table.
		Connection conn = null;
		String tableName = table.getName();
		try {
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			// Strips the brackets that addTables puts around EXCEL names, so "[Orders]" is queried
			// as "Orders". The bracketed form is still used in the field ids.
			if (ds.getDriverType() == DBType.EXCEL) { // Excel需将表名前后的[]符号去掉
				tableName = tableName.substring(1, tableName.length() - 1);
			}
			// The table name is passed as a JDBC name pattern. In JDBC patterns, "_" and "%"
			// inside a name act as wildcards.
			ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(),
					table.getSchema(), tableName, "%");
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<String> aliasList = new ArrayList<String>();
			BasicFieldDAO fieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
			List<BasicField> fields = new ArrayList<BasicField>();
			while (rs.next()) {
				BasicField field = new BasicField();
				field.setTable(table);
				fields.add(field);
				field.setName(rs.getString("COLUMN_NAME"));
				field.setAlias(field.getName());
				// Built from the stored table name, so an EXCEL field looks like
				// "FIELD.ds.<schema>.[Orders].ID". A temporary-space table produces the same
				// "FIELD." form as a regular one.
				field.setId("FIELD." + table.getDataSource().getName() + "."
						+ table.getSchema() + "." + table.getName() + "."
						+ field.getName());
				switch (rs.getInt("DATA_TYPE")) {
				case Types.SMALLINT:
				case Types.INTEGER:
					field.setDataType(ValueType.INTEGER);
					break;
				case Types.BIGINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					field.setDataType(ValueType.DOUBLE);
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					if (rs.getInt("DECIMAL_DIGITS") == 0
							&& rs.getInt("COLUMN_SIZE") < 10)
						field.setDataType(ValueType.INTEGER);
					else
						field.setDataType(ValueType.DOUBLE);
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					field.setDataType(ValueType.STRING);
					break;
				case Types.DATE:
					field.setDataType(ValueType.DATE);
					break;
				case Types.TIMESTAMP:
					field.setDataType(ValueType.DATETIME);
					break;
				case Types.TIME:
					field.setDataType(ValueType.TIME);
					break;
				case Types.BINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					field.setDataType(ValueType.BINARY);
					break;
				case Types.CLOB:
					field.setDataType(ValueType.ASCII);
					break;
				default:
					field.setDataType(ValueType.UNKNOWN);
				}
				// Alias rules match getAllFields. Converted remark, UTF-8 re-read for MYSQL,
				// duplicate remarks fall back to the column name, and the description always
				// copies the alias. Here the duplicate list covers only this one table.
				if (hasRemarks) {
					String charset = ds.getDbCharset();		//获取数据库设置的字符集
					String alias = rs.getString("REMARKS");
					alias = StringUtil.changeCharsetFrom(alias, charset); //转换字符集 
					if (!StringUtil.isNullOrEmpty(alias)) {
						if (ds.getDriverType() == DBType.MYSQL) { // MySQL字段一律使用UTF-8
							alias = new String(rs.getBytes("REMARKS"),
									"UTF-8");
						}
						if (aliasList.indexOf(alias) > -1) {
							alias = rs.getString("COLUMN_NAME");
						}
						aliasList.add(alias);
						field.setAlias(alias);
					}
					field.setDesc(field.getAlias());
				}
			}
			// Saved after all rows are read. Orders count down from size−1 to 0 in column order.
			int index = fields.size();
			for (BasicField field : fields) {
				fieldDAO.save(field);
				catalogTreeModule.createResourceNode(tableNode.getId(), field,
						CatalogElementType.FIELD.name(), --index);
			}
			table.setFields(fields);
			rs.close();
		} catch (BOFException e) {
			throw e;
		} catch (Exception e) {
			// The error detail names "<schema>.<table>" with the unbracketed name, so the failing
			// table can be found in logs.
			throw new BOFException(GaltaNorErrorCode.META_GET_COLUMNS_ERROR, e)
					.setDetail(table.getSchema() + "." + tableName);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
	}

	/**
	 * Reads the live columns of a table into transient BasicField objects. They have no id, no
	 * table link and are never saved. The method makes no permission check, applies no charset
	 * conversion and does not de-duplicate remarks; the MYSQL UTF-8 re-read is the only special
	 * case.
	 */
	public List<BasicField> getAllJDBCFields(String dsId, String schema,
			String tableName) {
		Connection conn = null;
		try {
			DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
			// The pool is used for every driver type here, including Oracle. Column comments
			// therefore depend on the pool's own connection settings.
			conn = ConnectionPool.getInstance().getConnection(ds);
			ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(),
					schema, tableName, "%");
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<BasicField> fields = new ArrayList<BasicField>();
			while (rs.next()) {
				BasicField field = new BasicField();
				fields.add(field);
				field.setName(rs.getString("COLUMN_NAME"));
				field.setAlias(field.getName());
				switch (rs.getInt("DATA_TYPE")) {
				case Types.SMALLINT:
				case Types.INTEGER:
					field.setDataType(ValueType.INTEGER);
					break;
				case Types.BIGINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					field.setDataType(ValueType.DOUBLE);
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					if (rs.getInt("DECIMAL_DIGITS") == 0
							&& rs.getInt("COLUMN_SIZE") < 10)
						field.setDataType(ValueType.INTEGER);
					else
						field.setDataType(ValueType.DOUBLE);
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					field.setDataType(ValueType.STRING);
					break;
				case Types.DATE:
					field.setDataType(ValueType.DATE);
					break;
				case Types.TIMESTAMP:
					field.setDataType(ValueType.DATETIME);
					break;
				case Types.TIME:
					field.setDataType(ValueType.TIME);
					break;
				case Types.BINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					field.setDataType(ValueType.BINARY);
					break;
				case Types.CLOB:
					field.setDataType(ValueType.ASCII);
					break;
				default:
					field.setDataType(ValueType.UNKNOWN);
				}
				if (hasRemarks) {
					String alias = rs.getString("REMARKS");
					// A MYSQL remark is decoded from raw bytes as UTF-8. Other drivers' remarks
					// are used exactly as returned.
					if (!StringUtil.isNullOrEmpty(alias)) {
						if (ds.getDriverType() == DBType.MYSQL) { // MySQL字段一律使用UTF-8
							alias = new String(rs.getBytes("REMARKS"),
									"UTF-8");
						}
						field.setAlias(alias);
					}
					field.setDesc(field.getAlias());
				}
			}
			rs.close();
			return fields;
		} catch (BOFException e) {
			throw e;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_COLUMNS_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
	}

	/**
	 * Needs write access on the data source node. A null list is ignored. Each table's catalog
	 * element is deleted by id, then the tables are taken out of the data source's in-memory table
	 * list using equals.
	 */
	public void removeTables(String dsId, List<BasicTable> tableList) {
		catalogTreeModule.assertAccessible(dsId, PurviewType.WRITE);
		if (tableList == null) {
			return;
		}
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		for (BasicTable table : tableList) {
			catalogTreeModule.deleteCatalogElement(table.getId());
		}
		ds.getTables().removeAll(tableList);
	}

	/**
	 * Same steps as removeTables, applied to procedure catalog elements and the procedures list of
	 * the data source.
	 */
	public void removeProcedures(String dsId,
			List<BasicProcedure> selectProc) {
		catalogTreeModule.assertAccessible(dsId, PurviewType.WRITE);
		if (selectProc == null) {
			return;
		}
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		for (BasicProcedure proc : selectProc) {
			catalogTreeModule.deleteCatalogElement(proc.getId());
		}
		ds.getProcedures().removeAll(selectProc);
	}

	/**
	 * Registers callable objects picked from a schema listing. Each gets a BasicProcedure entity
	 * and a BASEPROCEDURE node under its schema node. An empty list returns right after the access
	 * check, which is how syncSchema passes an empty batch.
	 */
	public void addProcedures(String dsId, List<JDBCTable> addProcList) {
		catalogTreeModule.assertAccessible(dsId, PurviewType.WRITE);
		if (addProcList.size() == 0) {
			return;
		}
		// 再次从数据库查询一遍
		DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		// The data source is loaded again here rather than taken from the caller, so the new
		// entities are attached to a fresh copy.
		if (dataSource == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		ICatalogElement dsCatalog = catalogTreeModule.getCatalogElementById(dsId);
		if (dataSource == null || dsCatalog == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		for (JDBCTable table : addProcList) {
			BasicProcedure newProc = new BasicProcedure();
			// Id "PROC.<ds>.<schema>.<catalog>.<name>", with null parts written as "null":
			// "sales", "dbo", no catalog, "p1" gives "PROC.sales.dbo.null.p1". syncSchema splits
			// this id back apart.
			newProc.setId("PROC." + dataSource.getName() + "."
					+ table.getSchema() + "." + table.getCatalog() + "."
					+ table.getName());
			newProc.setCatalog(table.getCatalog());
			// With a catalog such as a package, the stored name becomes "<catalog>.<name>".
			// getCallableSQL keeps that full form for Oracle types and drops the prefix for
			// others.
			if (StringUtil.isNullOrEmpty(table.getCatalog())) {
				newProc.setName(table.getName());
			} else {
				newProc.setName(table.getCatalog() + "." + table.getName());
			}
			if (StringUtil.isNullOrEmpty(table.getCatalog())) {
				String alias = StringUtil.isNullOrEmpty(table.getDesc()) ? table
						.getName() : table.getDesc();
				newProc.setAlias(alias);
			} else {
				// With a catalog, the alias is the catalog plus the listing alias. Without one it
				// is the remark, or the bare name when there is no remark.
				newProc.setAlias(table.getCatalog() + "." + table.getAlias());
			}
			newProc.setDesc(table.getDesc());
			newProc.setSchema(table.getSchema());
			newProc.setDataSource(dataSource);
			// Carries JDBCTableType.MACRO for TERADATA macros. autoDetectProcedure and
			// autoDetectProcedureResultSet branch on this value.
			newProc.setTableType(table.getTableType());

			GaltaNorDAOFactory.getBasicProcedureDAO().save(newProc);

			ICatalogElement schameCatalogElement = GaltaNorCatalogTreeHelper
					.getInstance().getSchemaCatalogElement(newProc);
			catalogTreeModule.createResourceNode(
					schameCatalogElement.getId(), newProc,
					CatalogElementType.BASEPROCEDURE.name());
		}
	}

	/**
	 * Plain lookups by id through the matching DAO, with no permission check.
	 */
	public TempTable getTempTable(String tempTableID) {
		return (TempTable) GaltaNorDAOFactory.getTempTableDAO().load(tempTableID);
	}

	public BasicTable getTable(String tableId) {
		return (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(tableId);
	}

	public BasicField getField(String field) {
		return (BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(field);
	}

	public BasicProcedure getProcedure(String procId) {
		return (BasicProcedure) GaltaNorDAOFactory.getBasicProcedureDAO().load(procId);
	}

	public BasicProcedureField getProcedureField(String fieldId) {
		return (BasicProcedureField) GaltaNorDAOFactory.getBasicProcedureFieldDAO()
				.load(fieldId);
	}

	/**
	 * Returns the table's fields in catalog order. Fields that have no child node under the table
	 * node are dropped. The remaining ones are sorted by their position in the child list.
	 */
	public List<BasicField> getFields(String tableId) {
		@SuppressWarnings("unchecked")
		List<ICatalogElement> children = (List<ICatalogElement>) catalogTreeModule
				.getChildElements(tableId);
		// Maps each child node id to its position in the list returned by getChildElements, e.g.
		// children [F2, F1] give F2→0 and F1→1. It is final so the comparator below can read it.
		final Map<String, Integer> orders = new HashMap<String, Integer>();
		for (int i = 0; i < children.size(); i++) {
			orders.put(children.get(i).getId(), i);
		}

		BasicTable table = getTable(tableId);
		if (table == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST)
					.setDetail(tableId);
		}
		List<BasicField> fields = new ArrayList<BasicField>(
				table.getFields());
		// A copy of the table's field list is filtered, so the entity's own collection is left
		// untouched.
		Iterator<BasicField> it = fields.iterator();
		while (it.hasNext()) {
			BasicField field = it.next();
			if (!orders.containsKey(field.getId())) { // 忽略未记录到CatalogElement中的field

				it.remove();
			}
		}

		// Sorts by child position. Subtracting two list positions cannot overflow.
		Collections.sort(fields, new Comparator<BasicField>() {
			public int compare(BasicField ca, BasicField cb) {
				Integer orderA = orders.get(ca.getId());
				Integer orderB = orders.get(cb.getId());
				return orderA.intValue() - orderB.intValue();
			}
		});
		return fields;
	}

	/**
	 * Edits alias, description and data format of a stored field inside a DAO transaction, then
	 * relabels its catalog node. Needs write access on the field node.
	 */
	public void updateField(BasicField field) {
		catalogTreeModule.assertAccessible(field.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getBasicFieldDAO().beginTransaction();
		BasicField dbField = (BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(
				field.getId());
		if (dbField == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}

		// An empty alias reverts to the column name.
		if (StringUtil.isNullOrEmpty(field.getAlias())) {
			field.setAlias(dbField.getName());
		}
		// The alias must be unique within the field's table. The lookup runs only when the alias
		// actually changes.
		if (!dbField.getAlias().equals(field.getAlias())
				&& GaltaNorDAOFactory.getBasicFieldDAO().getByAlias(dbField.getTable().getId(),
						field.getAlias()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_FIELD_EXIST);
		}

		dbField.setAlias(field.getAlias());
		dbField.setDesc(field.getDesc());
		dbField.setDataFormat(field.getDataFormat());
		catalogTreeModule.updateCatalogElement(field.getId(),
				dbField.getAlias(), dbField.getDesc());
	}

	/**
	 * Same pattern as updateField for tables: an empty alias falls back to the name, the alias
	 * must be unique within the data source, and only alias and description change.
	 */
	public void updateTable(BasicTable table) {
		catalogTreeModule.assertAccessible(table.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getBasicTableDAO().beginTransaction();
		BasicTable dbTable = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(
				table.getId());
		if (dbTable == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		if (StringUtil.isNullOrEmpty(table.getAlias())) {
			table.setAlias(dbTable.getName());
		}
		if (!dbTable.getAlias().equals(table.getAlias())
				&& GaltaNorDAOFactory.getBasicTableDAO().getByAlias(
						dbTable.getDataSource().getId(), table.getAlias()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_TABLE_EXIST);
		}
		dbTable.setAlias(table.getAlias());
		dbTable.setDesc(table.getDesc());
		catalogTreeModule.updateCatalogElement(table.getId(),
				dbTable.getAlias(), dbTable.getDesc());
	}

	/**
	 * Same pattern for table link views, with the layout also copied. Alias uniqueness is scoped
	 * to the view's data source.
	 */
	public void updateTableLinkView(TableLinkView view) {
		catalogTreeModule.assertAccessible(view.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getTableLinkViewDAO().beginTransaction();
		TableLinkView dbView = (TableLinkView) GaltaNorDAOFactory.getTableLinkViewDAO()
				.load(view.getId());
		if (dbView == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_LINK_VIEW_NOT_EXIST);
		}

		if (StringUtil.isNullOrEmpty(view.getAlias())) {
			view.setAlias(dbView.getName());
		}
		if (!dbView.getAlias().equals(view.getAlias())
				&& GaltaNorDAOFactory.getTableLinkViewDAO().getByAlias(
						dbView.getDataSource().getId(), view.getAlias()) != null) {
			throw new BOFException(
					GaltaNorErrorCode.META_TABLE_LINK_VIEW_EXIST);
		}

		dbView.setAlias(view.getAlias());
		dbView.setDesc(view.getDesc());
		// The catalog label is taken from the incoming view after alias defaulting, which equals
		// what was just copied onto the stored view.
		dbView.setLayout(view.getLayout());
		catalogTreeModule.updateCatalogElement(view.getId(),
				view.getAlias(), view.getDesc());
	}

	public TableLinkView getTableLinkView(String viewId) {
		return (TableLinkView) GaltaNorDAOFactory.getTableLinkViewDAO().load(viewId);
	}

	/**
	 * Starts a new link-view editor for a data source. The data source node must exist and have a
	 * LINK_VIEWS child. Write access is checked on that child node, not on the data source node.
	 */
	public TableLinksViewBO createTableLinkViewBO(String dsId) {
		ICatalogElement element = catalogTreeModule
				.getCatalogElementById(dsId);
		if (element == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST)
					.setDetail(dsId);
		}
		element = catalogTreeModule.getChildElementByType(dsId,
				CatalogElementType.LINK_VIEWS.name());
		if (element == null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND)
					.setDetail(CatalogElementType.LINK_VIEWS.name());
		}
		catalogTreeModule
				.assertAccessible(element.getId(), PurviewType.WRITE);
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		return new TableLinksViewBO(ds);
	}

	/**
	 * Opens an editor over an existing view by id, with no lookup or permission check in this
	 * class.
	 */
	public TableLinksViewBO getTableLinkViewBO(String viewId) {
		return new TableLinksViewBO(viewId);
	}

	/**
	 * Adds a calculated field below parentId. Both the data source node and the parent node must
	 * exist, and the parent needs write access. The name must be unique per data source, and an
	 * empty alias becomes the name.
	 */
	public CalcField createCalcField(String dsId, String parentId,
			CalcField field) {
		ICatalogElement dsCatalog = catalogTreeModule
				.getCatalogElementById(dsId);
		if (dsCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND)
					.setDetail(dsId);
		}
		ICatalogElement parentCatalog = catalogTreeModule
				.getCatalogElementById(parentId);
		if (parentCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND)
					.setDetail(parentId);
		}
		catalogTreeModule.assertAccessible(parentId, PurviewType.WRITE);

		if (StringUtil.isNullOrEmpty(field.getAlias())) {
			field.setAlias(field.getName());
		}

		if (GaltaNorDAOFactory.getCalcFieldDAO().getByName(dsId, field.getName()) != null) {
			throw new BOFException(GaltaNorErrorCode.META_CALC_FIELD_EXIST);
		}

		// The id uses the data source node's catalog name rather than the entity name, e.g.
		// "CALCFIELD.<node name>.profit".
		field.setId("CALCFIELD." + dsCatalog.getName() + "." + field.getName());
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		field.setDataSource(ds);

		GaltaNorDAOFactory.getCalcFieldDAO().save(field);
		catalogTreeModule.createResourceNode(parentId, field,
				CatalogElementType.CALC_FIELD.name());
		return field;
	}

	/**
	 * Copies all editable calculated-field attributes onto the stored entity within a transaction.
	 * An empty alias falls back to the name. No alias uniqueness lookup is made here.
	 */
	public void updateCalcField(CalcField field) {
		catalogTreeModule.assertAccessible(field.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getCalcFieldDAO().beginTransaction();
		CalcField dbField = (CalcField) GaltaNorDAOFactory.getCalcFieldDAO().load(field.getId());
		if (dbField == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_CALC_FIELD_NOT_EXIST);
		}
		if (StringUtil.isNullOrEmpty(field.getAlias())) {
			field.setAlias(dbField.getName());
		}
		dbField.setAlias(field.getAlias());
		dbField.setDesc(field.getDesc());
		dbField.setExpression(field.getExpression());
		dbField.setDataType(field.getDataType());
		dbField.setDataFormat(field.getDataFormat());
		dbField.setCondition(field.getCondition());
		dbField.setIsInGroup(field.getIsInGroup());
		dbField.setIsBuildSql(field.getIsBuildSql());
		catalogTreeModule.updateCatalogElement(field.getId(),
				dbField.getAlias(), dbField.getDesc());
	}

	public CalcField getCalcField(String fieldId) {
		return (CalcField) GaltaNorDAOFactory.getCalcFieldDAO().load(fieldId);
	}

	public List<DataSource> getAllDataSource() {
		return GaltaNorDAOFactory.getDataSourceDAO().findAll();
	}

	/**
	 * Creates a parameter with id "PARAM.<ds name>.<param name>". A duplicate is found by loading
	 * that id, and raises SYSRES_DUPLICATE_NAME. Write access is checked on the parent node.
	 */
	public Parameter createParameter(String dsId, String parentNodeID,
			Parameter param) {
		DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(dsId);
		if (dataSource == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		ICatalogElement parentCatalog = catalogTreeModule.getCatalogElementById(parentNodeID);
		catalogTreeModule.assertAccessible(parentCatalog
				.getId(), PurviewType.WRITE);
		param.setId("PARAM." + dataSource.getName() + "." + param.getName());
		if (GaltaNorDAOFactory.getParameterDAO().load(param.getId()) != null) {
			throw new BOFException(
					GaltaNorErrorCode.SYSRES_DUPLICATE_NAME);
		}
		param.setDataSource(dataSource);
		GaltaNorDAOFactory.getParameterDAO().save(param);
		catalogTreeModule.createResourceNode(parentCatalog.getId(),
				param, CatalogElementType.PARAM.name());
		return param;

	}

	public Parameter getParameter(String id) {
		return (Parameter) GaltaNorDAOFactory.getParameterDAO().load(id);
	}

	/**
	 * Overwrites every editable parameter setting on the stored entity inside a transaction. The
	 * id and name stay the same, and the alias is taken as given, with no default.
	 */
	public void updateParameter(Parameter param) {

		catalogTreeModule.assertAccessible(param.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getParameterDAO().beginTransaction();
		Parameter dbParam = (Parameter) GaltaNorDAOFactory.getParameterDAO().load(
				param.getId());
		if (dbParam == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PARAM_NOT_EXIST);
		}
		dbParam.setAlias(param.getAlias());
		dbParam.setDesc(param.getDesc());
		dbParam.setType(param.getType());
		dbParam.setStandByType(param.getStandByType());
		dbParam.setStandByValue(param.getStandByValue());
		dbParam.setDefaultType(param.getDefaultType());
		dbParam.setDefaultValue(param.getDefaultValue());
		dbParam.setDisplay(param.isDisplay());
		dbParam.setManual(param.isManual());
		dbParam.setComponentType(param.getComponentType());
		dbParam.setComponentDefine(param.getComponentDefine());
		dbParam.setRootType(param.getRootType());
		dbParam.setRootValue(param.getRootValue());
		dbParam.setTreeExtType(param.getTreeExtType());
		dbParam.setCheckedInStandby(param.getCheckedInStandby());
		dbParam.setMultSelect(param.isMultSelect());
		catalogTreeModule.updateCatalogElement(param.getId(),
				dbParam.getAlias(), dbParam.getDesc());
	}

	/**
	 * Creates a transform rule with id "TRANSFORMRULE.<ds>.<name>". It is rejected when the DAO
	 * already finds a rule with the same name or the same alias.
	 */
	public TransformRule createTransformRule(String dsId, String parentNodeId,
			TransformRule rule) {
		DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(dsId);
		if (dataSource == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		ICatalogElement parentCatalog = catalogTreeModule.getCatalogElementById(parentNodeId);
		catalogTreeModule.assertAccessible(parentCatalog
				.getId(), PurviewType.WRITE);
		rule.setId("TRANSFORMRULE." + dataSource.getName() + "." + rule.getName());
		TransformRuleDAO trd = GaltaNorDAOFactory.getTransformRuleDAO();
		// Both lookups go through DAO methods that take only the name or alias, not the data
		// source.
		TransformRule tr = trd.getTransformRuleByName(rule.getName());
		if (tr != null) {
			throw new BOFException(
					GaltaNorErrorCode.SYSRES_DUPLICATE_NAME);
		}
		tr = trd.getTransformRuleByAlias(rule.getAlias());
		if (tr != null) {
			throw new BOFException(
					GaltaNorErrorCode.SYSRES_DUPLICATE_NAME);
		}
		rule.setDataSource(dataSource);
		GaltaNorDAOFactory.getTransformRuleDAO().save(rule);
		catalogTreeModule.createResourceNode(parentCatalog.getId(),
				rule, CatalogElementType.TRANSFORMRULE.name());
		return rule;
	}

	public TransformRule getTransformRule(String id) {
		return (TransformRule) GaltaNorDAOFactory.getTransformRuleDAO().load(id);
	}

	public List<TransformRule> getAllTransformRules() {
		return GaltaNorDAOFactory.getTransformRuleDAO().getAllTransformRules();
	}

	public List<TransformRule> getAllTransformRulesByDataSourceId(
			String dataSourceId) {
		return GaltaNorDAOFactory.getTransformRuleDAO().getTransformRuleByDataSourceId(
				dataSourceId);
	}

	/**
	 * Updates alias, rule type, value, definition and description. A changed alias must not
	 * already be used by another rule.
	 */
	public void updateTransformRule(TransformRule rule) {
		catalogTreeModule.assertAccessible(rule.getId(), PurviewType.WRITE);
		GaltaNorDAOFactory.getTransformRuleDAO().beginTransaction();
		TransformRule dbRule = (TransformRule) GaltaNorDAOFactory.getTransformRuleDAO()
				.load(rule.getId());

		if (dbRule == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PARAM_NOT_EXIST);
		}
		// Skips the alias lookup when the alias is unchanged, so a rule never collides with
		// itself.
		if (!dbRule.getAlias().equals(rule.getAlias())
				&& GaltaNorDAOFactory.getTransformRuleDAO()
						.getTransformRuleByAlias(rule.getAlias()) != null) {

			throw new BOFException(
					GaltaNorErrorCode.SYSRES_DUPLICATE_NAME);
		}
		dbRule.setAlias(rule.getAlias());
		dbRule.setRuleType(rule.getRuleType());
		dbRule.setRuleValue(rule.getRuleValue());
		dbRule.setRuleDefine(rule.getRuleDefine());
		dbRule.setDesc(rule.getDesc());
		catalogTreeModule.updateCatalogElement(dbRule.getId(),
				dbRule.getAlias(), dbRule.getDesc());
	}

	/**
	 * Creates a schedule task with id "SCHEDULETASK.<name>". No data source is part of the id, so
	 * task names must be unique across the whole repository.
	 */
	public ScheduleTask createScheduleTask(String parentNodeId,
			ScheduleTask task) {
		ICatalogElement parentCatalog = catalogTreeModule.getCatalogElementById(parentNodeId);
		catalogTreeModule.assertAccessible(parentCatalog
				.getId(), PurviewType.WRITE);

		task.setId("SCHEDULETASK." + task.getName());
		ScheduleTaskDAO std = GaltaNorDAOFactory.getScheduleTaskDAO();
		ScheduleTask st = (ScheduleTask) std.load(task.getId());
		if (st != null) {
			throw new BOFException(GaltaNorErrorCode.SYSRES_DUPLICATE_NAME);
		}

		std.save(task);
		catalogTreeModule.createResourceNode(parentCatalog.getId(),
				task, CatalogElementType.SCHEDULETASK.name());
		return task;
	}

	public ScheduleTask getScheduleTask(String id) {
		return (ScheduleTask) GaltaNorDAOFactory.getScheduleTaskDAO().load(id);
	}

	public List<ScheduleTask> getAllScheduleTasks() {
		return GaltaNorDAOFactory.getScheduleTaskDAO().findAll();
	}

	/**
	 * Updates alias, description, status and definition of a stored task within a transaction,
	 * then relabels its node.
	 */
	public void updateScheduleTask(ScheduleTask task) {
		catalogTreeModule.assertAccessible(task.getId(), PurviewType.WRITE);
		ScheduleTaskDAO std = GaltaNorDAOFactory.getScheduleTaskDAO();
		std.beginTransaction();
		ScheduleTask dbTask = (ScheduleTask) std.load(task.getId());

		if (dbTask == null) {
			throw new BOFException(GaltaNorErrorCode.META_PARAM_NOT_EXIST);
		}
		dbTask.setAlias(task.getAlias());
		dbTask.setDesc(task.getDesc());
		dbTask.setStatus(task.getStatus());
		dbTask.setDefine(task.getDefine());

		catalogTreeModule.updateCatalogElement(dbTask.getId(), dbTask.getAlias(), dbTask.getDesc());
	}

	// TODO 用load改成只取id
	public boolean isThemeNameExist(BusinessTheme theme) {
		// Existence is tested by loading the id a theme with this name would get,
		// "THEME.<ds>.<theme>". This mirrors the id rebuildTheme assigns.
		BusinessTheme t = (BusinessTheme) GaltaNorDAOFactory.getBusinessThemeDAO().load(
				"THEME." + theme.getDataSource().getName() + "." + theme.getName());
		return (t != null);
	}

	public boolean isBusinessObjectNameExist(BusinessTheme theme,
			String objName) {
		// Object ids leave out the parent chain, "BIZOBJ.<ds>.<theme>.<object>", so object names
		// must be unique within a theme at any depth.
		BusinessObject obj = (BusinessObject) GaltaNorDAOFactory.getBusinessObjectDAO()
				.load("BIZOBJ." + theme.getDataSource().getName() + "."
						+ theme.getName() + "." + objName);
		return (obj != null);
	}

	public boolean isBusinessAttributeNameExist(BusinessTheme theme,
			String attrName) {
		// Attribute ids likewise are "BIZATTR.<ds>.<theme>.<attr>", unique per theme regardless of
		// which object owns them.
		BusinessAttribute attr = (BusinessAttribute) GaltaNorDAOFactory.getBusinessAttributeDAO()
				.load("BIZATTR." + theme.getDataSource().getName()
						+ "." + theme.getName() + "." + attrName);
		return (attr != null);
	}

	/**
	 * Loads a theme for reading. Its root objects are fetched separately through the object DAO,
	 * then the whole object tree and the data source and link view are touched, so those related
	 * objects are read now rather than on later access.
	 */
	public BusinessTheme openBizTheme(String themeId) {
		catalogTreeModule.assertAccessible(themeId, PurviewType.READ);
		BusinessTheme theme = (BusinessTheme) GaltaNorDAOFactory.getBusinessThemeDAO().load(
				themeId);
		theme.setRootObjects(GaltaNorDAOFactory.getBusinessObjectDAO().getRoot(
				themeId));
		if (theme.getRootObjects() != null) {
			for (BusinessObject child : theme.getRootObjects()) {
				initBusinessObject(child);
			}
		}
		// 预先读出所有被依赖的对象(主要是重量级对象,和DataFormat这样的轻量级对象不预先执行了)
		try {
			// The getter results are discarded; the calls exist to read the data source and link
			// view now. Any failure while doing so is reported as META_DATASOURCE_NOT_EXIST.
			theme.getDataSource().getAlias();
			if (theme.getTableLinkView() != null) {
				theme.getTableLinkView().getAlias();
			}
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST,
					e);
		}
		return theme;
	}

	/**
	 * Walks the object tree depth-first, calling getters on each object, its children and its
	 * attributes so they are all read.
	 */
	private void initBusinessObject(BusinessObject obj) {
		obj.getName();
		if (obj.getChildObjects() != null) {
			for (BusinessObject child : obj.getChildObjects()) {
				initBusinessObject(child);
			}
		}
		if (obj.getAttributes() != null) {
			for (BusinessAttribute attr : obj.getAttributes()) {
				attr.getName();
			}
		}
	}

	/**
	 * Saves a new theme under parentId. The parent node must exist and be writable. The client
	 * graph is rebuilt into fresh objects with derived ids before saving, and the generated theme
	 * id is returned.
	 */
	public String saveBizTheme(String parentId, BusinessTheme theme) {
		ICatalogElement parentCatalog = catalogTreeModule
				.getCatalogElementById(parentId);
		if (parentCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.assertAccessible(parentCatalog
				.getId(), PurviewType.WRITE);

		BusinessTheme newTheme = rebuildTheme(theme);
		saveBizTheme(parentCatalog, newTheme);
		// One flush after the whole theme tree and its nodes are saved.
		GaltaNorDAOFactory.getBusinessThemeDAO().flush();
		return newTheme.getId();
	}

	private void saveBizTheme(ICatalogElement parentCatalog,
			BusinessTheme theme) {
		// Themes are unique per "<ds>.<name>"; a second save with the same name raises
		// META_BIZ_THEME_EXIST.
		if (GaltaNorDAOFactory.getBusinessThemeDAO().load(theme.getId()) != null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BIZ_THEME_EXIST);
		}
		GaltaNorDAOFactory.getBusinessThemeDAO().save(theme);
		ICatalogElement themeCatalog = catalogTreeModule
				.createResourceNode(parentCatalog.getId(), theme,
						CatalogElementType.BUSINESS_THEME.name());

		// Root objects get descending node orders: with 3 roots they receive 2, 1 and 0 in list
		// order.
		if (theme.getRootObjects() != null) {
			int index = theme.getRootObjects().size();
			for (BusinessObject obj : theme.getRootObjects()) {
				index--;
				saveBusinessObject(themeCatalog, obj, index);
			}
		}
	}

	/**
	 * Saves one object, then its subtree. Child objects and attributes share one countdown under
	 * the object node, with children first. For 2 children and 3 attributes the counter starts at
	 * 5, giving children 4 and 3 and attributes 2, 1 and 0. Each child's own subtree restarts its
	 * own count.
	 */
	private void saveBusinessObject(ICatalogElement parentCatalog,
			BusinessObject obj, int index) {
		GaltaNorDAOFactory.getBusinessObjectDAO().save(obj);
		ICatalogElement objCatalog = catalogTreeModule.createResourceNode(
				parentCatalog.getId(), obj,
				CatalogElementType.BUSINESS_OBJECT.name(), index);

		// 倒过来计算Index
		int childIndex = (obj.getChildObjects() == null) ? 0 : obj
				.getChildObjects().size();
		childIndex += (obj.getAttributes() == null) ? 0 : obj.getAttributes()
				.size();

		if (obj.getChildObjects() != null) {
			for (BusinessObject child : obj.getChildObjects()) {
				childIndex--;
				saveBusinessObject(objCatalog, child, childIndex);
			}
		}
		if (obj.getAttributes() != null) {
			for (BusinessAttribute attr : obj.getAttributes()) {
				GaltaNorDAOFactory.getBusinessAttributeDAO().save(attr);
				catalogTreeModule.createResourceNode(objCatalog.getId(),
						attr, CatalogElementType.BUSINESS_ATTRIBUTE.name(),
						--childIndex);
			}
		}
	}

	/**
	 * Replaces a stored theme in place. The client graph is rebuilt with derived ids and updated,
	 * every old child node of the theme is deleted, and the object and attribute nodes are
	 * recreated from the rebuilt tree. The theme node's label then follows the incoming alias and
	 * description.
	 */
	public String updateBizTheme(BusinessTheme theme) {
		ICatalogElement themeCatalog = catalogTreeModule
				.getCatalogElementById(theme.getId());
		if (themeCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.assertAccessible(themeCatalog
				.getId(), PurviewType.WRITE);

		GaltaNorDAOFactory.getBusinessThemeDAO().beginTransaction();

		BusinessTheme newTheme = rebuildTheme(theme);
		GaltaNorDAOFactory.getBusinessThemeDAO().update(newTheme);

		// The child list is fetched again after each deletion and the first element removed until
		// none remain, instead of iterating a list that shrinks while it is being read.
		List<? extends ICatalogElement> children = null;
		// 删除旧的子节点
		while ((children = catalogTreeModule.getChildElements(
				themeCatalog.getId())).size() > 0) {
			catalogTreeModule.deleteCatalogElement(children.get(0).getId());
		}

		if (newTheme.getRootObjects() != null) {
			int index = newTheme.getRootObjects().size();
			for (BusinessObject obj : newTheme.getRootObjects()) {
				index--;
				saveBusinessObject(themeCatalog, obj, index);
			}
		}
		catalogTreeModule.updateCatalogElement(themeCatalog.getId(), theme.getAlias(), theme.getDesc());
		return theme.getId();
	}

	/**
	 * Copies a client theme into new objects whose ids derive from data source name and theme
	 * name, e.g. "THEME.sales.Orders". The root object list is always non-null, possibly empty.
	 */
	private BusinessTheme rebuildTheme(BusinessTheme theme) {
		BusinessTheme newTheme = new BusinessTheme();
		newTheme.setId("THEME." + theme.getDataSource().getName() + "."
				+ theme.getName());
		newTheme.setName(theme.getName());
		newTheme.setAlias(theme.getAlias());
		newTheme.setDesc(theme.getDesc());
		newTheme.setDataSource(theme.getDataSource());
		newTheme.setTableLinkView(theme.getTableLinkView());

		List<BusinessObject> rootObjs = new ArrayList<BusinessObject>();
		if (theme.getRootObjects() != null) {
			for (BusinessObject obj : theme.getRootObjects()) {
				BusinessObject newObj = rebuildBusinessObject(newTheme, null,
						obj);
				newObj.setTheme(newTheme);
				rootObjs.add(newObj);
			}
		}
		newTheme.setRootObjects(rootObjs);
		return newTheme;
	}

	/**
	 * Recursively copies an object. Its id comes from the source object's own theme and data
	 * source, "BIZOBJ.<ds>.<theme>.<name>". Parent and theme links point at the new objects.
	 */
	private BusinessObject rebuildBusinessObject(BusinessTheme theme,
			BusinessObject parentObj, BusinessObject obj) {
		BusinessObject newObj = new BusinessObject();
		newObj.setId("BIZOBJ." + obj.getTheme().getDataSource().getName()
				+ "." + obj.getTheme().getName() + "." + obj.getName());
		newObj.setName(obj.getName());
		newObj.setAlias(obj.getAlias());
		newObj.setDesc(obj.getDesc());
		newObj.setParentObject(parentObj);
		newObj.setTheme(theme);
		newObj.setDataSource(obj.getDataSource());
		// The child list is always set, even when empty. The attribute list is set only when the
		// source object had one.
		List<BusinessObject> childObjects = new ArrayList<BusinessObject>();
		if (obj.getChildObjects() != null) {
			for (BusinessObject child : obj.getChildObjects()) {
				childObjects.add(rebuildBusinessObject(theme, newObj, child));
			}
		}
		newObj.setChildObjects(childObjects);

		List<BusinessAttribute> attributes = new ArrayList<BusinessAttribute>();
		if (obj.getAttributes() != null) {
			for (BusinessAttribute attr : obj.getAttributes()) {
				attributes.add(rebuildBusinessAttribute(newObj, attr));
			}
			newObj.setAttributes(attributes);
		}
		return newObj;
	}

	/**
	 * Copies an attribute with id "BIZATTR.<ds>.<theme>.<name>" taken from the source attribute's
	 * theme. The new attribute's theme is taken from its new parent object.
	 */
	private BusinessAttribute rebuildBusinessAttribute(BusinessObject parentObj,
			BusinessAttribute attr) {
		BusinessAttribute newAttr = new BusinessAttribute();
		newAttr.setId("BIZATTR." + attr.getTheme().getDataSource().getName()
				+ "." + attr.getTheme().getName() + "." + attr.getName());
		newAttr.setName(attr.getName());
		newAttr.setAlias(attr.getAlias());
		newAttr.setDesc(attr.getDesc());
		newAttr.setExpressionText(attr.getExpressionText());
		newAttr.setDataType(attr.getDataType());
		newAttr.setDataFormat(attr.getDataFormat());
		newAttr.setCondition(attr.getCondition());
		newAttr.setIsInGroup(attr.getIsInGroup());
		newAttr.setIsBuildSql(attr.getIsBuildSql());
		newAttr.setObject(parentObj);
		newAttr.setDataSource(attr.getDataSource());
		newAttr.setTheme(parentObj.getTheme());
		return newAttr;
	}

	/**
	 * Counts rows with "select count(*) from <schema>.<table>". No permission check is made.
	 * Returns the int in the first cell, or 0 when the executor returns null.
	 */
	public int getTableRowCount(String tableId) {
		BasicTable table = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(
				tableId);
		if (table == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(
				table.getDataSource().getId());
		StringBuilder buff = new StringBuilder("select count(*) ");
		buff.append(" from ");
		if (!StringUtil.isNullOrEmpty(table.getSchema())) {
			buff.append(table.getSchema()).append('.');
		}
		String tabName = null;
		// Reference tables made by cloneTable are stored as "REF<n>.<real name>", so the prefix up
		// to the first dot is dropped: "REF0.ORDERS" is counted as "ORDERS".
		if (table.getId().startsWith("TABREF")) { // 解开引用表的名称
			tabName = table.getName().substring(table.getName().indexOf('.') + 1);
		} else {
			tabName = table.getName();
		}
		buff.append(tabName);
		GridData data = SQLExecutor.execute(ds.getId(), buff.toString());

		if (data != null) {
			return data.get(0, 0).getIntValue();
		} else {
			return 0;
		}
	}

	/**
	 * Returns one page of a base table or view with display values formatted by field settings.
	 * pageNum is zero-based. Only BASETABLE, BASEVIEW and their _REF types are accepted, and the
	 * node needs read access.
	 */
	public GridData getTableDataByPage(String tableId, int pageNum,
			int rowPerPage) {
		// First row of the page. Page 2 with 50 rows per page starts at row 100.
		int fromRowNum = rowPerPage * pageNum;
		ICatalogElement element = catalogTreeModule
				.getCatalogElementById(tableId);
		if (element == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		CatalogElementType type = CatalogElementType.valueOf(element.getType());
		if (type != CatalogElementType.BASETABLE
				&& type != CatalogElementType.BASETABLE_REF
				&& type != CatalogElementType.BASEVIEW
				&& type != CatalogElementType.BASEVIEW_REF) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		catalogTreeModule.assertAccessible(element.getId(), PurviewType.READ);

		BasicTable table = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(
				tableId);
		if (table == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}

		StringBuilder buff = new StringBuilder();
		buff.append("select ");
		List<BasicField> fields = new ArrayList<BasicField>();
		List<? extends ICatalogElement> children = catalogTreeModule
				.getChildElements(element.getId());
		// Columns are selected in catalog child order, and fields gets the matching BasicField at
		// the same position. The formatting loop below pairs cell i with fields.get(i).
		for (ICatalogElement child : children) {
			buff.append(child.getName()).append(',');
			fields.add((BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(
					child.getId()));
		}
		// Removes the trailing comma after the last column name.
		buff.setLength(buff.length() - 1);
		buff.append(" from ");
		if (!StringUtil.isNullOrEmpty(table.getSchema())) {
			buff.append(table.getSchema()).append('.');
		}
		String tabName = null;
		if (table.getId().startsWith("TABREF")) { // 解开引用表的名称
			tabName = table.getName().substring(table.getName().indexOf('.') + 1);
		} else {
			tabName = table.getName();
		}
		buff.append(tabName);
		String sql = buff.toString();
		GridData data = null;
		// FIXME 为什么有的用Limit/SQLExecutor
		// 的,有的只fetchSize返回行数并用GridData手工截取
		switch (table.getDataSource().getDriverType()) {
		// Each driver type below pages the statement its own way. Some add a row-number column
		// that is then sliced away, and the final branch fetches everything up to the page end and
		// slices in memory.
		case MSSQL:
			sql = SQLLimits.sqlserverLimit(buff.toString(), fromRowNum,
					rowPerPage);
			data = SQLExecutor.execute(table.getDataSource().getId(), sql);
			// Only later pages carry the extra row-number column. The slice starts at column 1
			// here and at column 0 in the ORACLE branch, following where each paged statement
			// places that column.
			if (fromRowNum > 0) // 为递增的RowNumber插入了一列
				data = data.getSubGridData(0, data.getRowsCount(), 1,
						data.getColumnsCount() - 1);
			break;
		case ORACLE:
			sql = SQLLimits.oracleLimit(buff.toString(), fromRowNum, rowPerPage);
			data = SQLExecutor.execute(table.getDataSource().getId(), sql);
			if (fromRowNum > 0) // 为递增的RowNumber插入了一列
				data = data.getSubGridData(0, data.getRowsCount(), 0,
						data.getColumnsCount() - 1);
			break;
		// MYSQL paging is done entirely by the rewritten statement, so no columns need removing.
		case MYSQL:
			sql = SQLLimits.mysqlLimit(buff.toString(), fromRowNum, rowPerPage);
			data = SQLExecutor.execute(table.getDataSource().getId(), sql);
			break;
		case DB2:
		case DB2_V9:
			// The first page binds just the row limit. Later pages bind the start row and the end
			// row, e.g. 100 and 150 for page 2 of 50.
			if (pageNum == 0) {
				sql = SQLLimits.db2Limit(sql, false);
				data = SQLExecutor.executePrepareStatement(table.getDataSource().getId(),
						sql, rowPerPage);
			} else {
				sql = SQLLimits.db2Limit(sql, true);
				data = SQLExecutor.executePrepareStatement(table.getDataSource().getId(),
						sql, fromRowNum, fromRowNum + rowPerPage);
			}
			// Both DB2 forms return a leading row-number column, which is sliced off on every
			// page.
			data = data.getSubGridData(0, data.getRowsCount(), 1,
					data.getColumnsCount() - 1); // 去掉行号列
			break;
		case DB2_400:
			if (pageNum == 0) {
				// DB2_400 uses the Hibernate dialect's limit string with the same two binding
				// shapes as DB2. No column is sliced off.
				sql = (new DB2400Dialect()).getLimitString(sql, false);
				data = SQLExecutor.executePrepareStatement(table.getDataSource().getId(),
						sql, rowPerPage);
			} else {
				sql = (new DB2400Dialect()).getLimitString(sql, true);
				data = SQLExecutor.executePrepareStatement(table.getDataSource().getId(),
						sql, fromRowNum, fromRowNum + rowPerPage);
			}
			break;
		// TERADATA row numbers start at 1, so page 2 of 50 asks for rows 101 through 150.
		case TERADATA:
			// 取行号是1,2,3...并不是从0开始
			sql = SQLLimits.teradataLimit(buff.toString(), fromRowNum + 1,
					fromRowNum + rowPerPage);
			data = SQLExecutor.execute(table.getDataSource().getId(), sql);
			break;
		// Other drivers cap the fetch at the page's end row and slice in memory: page 2 of 50
		// fetches 150 rows and keeps rows 100 to 150. Later pages therefore fetch more rows.
		default:
			GridData tempData = null;
			tempData = SQLExecutor.execute(table.getDataSource().getId(), sql,
					fromRowNum + rowPerPage);
			data = tempData.getSubGridData(fromRowNum, fromRowNum + rowPerPage);
			tempData = null;
		}

		// Formatting replaces each non-null display value according to the column's field type and
		// data format.
		DataFormatBO format = new DataFormatBO();
		for (List<CellData> row : data.getData()) {
			for (int i = 0; i < row.size(); i++) {
				CellData cell = row.get(i);
				if (cell.getDisplayValue() != null) {
					BasicField field = fields.get(i);
					switch (field.getDataType()) {
					case INTEGER:
						switch (cell.getType()) {
						case INTEGER:
							cell.setDisplayValue(format.formatInteger(
									cell.getIntValue(), field.getDataFormat()));
							break;
						case DOUBLE:
							// A DOUBLE cell shown under an INTEGER field is truncated by the cast,
							// so 3.9 displays as 3. A STRING cell must parse as an int, or
							// Integer.parseInt throws.
							cell.setDisplayValue(format.formatInteger((int) cell
									.getDoubleValue(), field.getDataFormat()));
							break;
						case STRING:
							cell.setDisplayValue(format.formatInteger(Integer
									.parseInt(cell.getStringValue()),
									field.getDataFormat()));
						}
						break;
					case DOUBLE:
						switch (cell.getType()) {
						case INTEGER:
							cell.setDisplayValue(format.formatDouble(cell
									.getIntValue(), field.getDataFormat()));
							break;
						case DOUBLE:
							cell.setDisplayValue(format.formatDouble(cell
									.getDoubleValue(), field.getDataFormat()));
							break;
						case STRING:
							cell.setDisplayValue(format.formatDouble(Double
									.parseDouble(cell.getStringValue()),
									field.getDataFormat()));
						}
						break;
					case STRING:
						switch (cell.getType()) {
						case INTEGER:
							cell.setDisplayValue(format.formatString(Integer
									.toString(cell.getIntValue()), field
									.getDataFormat()));
							break;
						case DOUBLE:
							cell.setDisplayValue(format.formatString(Double
									.toString(cell.getDoubleValue()),
									field.getDataFormat()));
							break;
						case STRING:
							cell.setDisplayValue(format.formatString(cell
									.getStringValue(), field.getDataFormat()));
						}
						break;
					case DATE:
						// DATE, DATETIME and TIME fields format the cell's date value regardless
						// of the cell's reported type.
						cell.setDisplayValue(format.formatDate(cell
								.getDateValue(), field.getDataFormat()));
						break;
					case DATETIME:
						cell.setDisplayValue(format.formatTimestamp(cell
								.getDateValue(), field.getDataFormat()));
						break;
					case TIME:
						cell.setDisplayValue(format.formatTime(cell
								.getDateValue(), field.getDataFormat()));
						break;
					default:
						// do nothing
					}
				}
			}
		}
		return data;
	}

	/**
	 * The sample is the first page, capped at maxRows rows.
	 */
	public GridData getSampleTableData(String tableId, int maxRows) {
		return getTableDataByPage(tableId, 0, maxRows);
	}

	/**
	 * Returns up to maxRows values of a single column, optionally distinct, formatted by the
	 * field's data format. The node must be of type FIELD and readable.
	 */
	public GridData getSampleFieldData(String fieldId, boolean distinct,
			int maxRows) {
		ICatalogElement element = catalogTreeModule
				.getCatalogElementById(fieldId);
		if (element == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}
		if (!element.getType().equals(CatalogElementType.FIELD.name())) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}
		catalogTreeModule.assertAccessible(element.getId(), PurviewType.READ);

		BasicField field = (BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(
				fieldId);
		if (field == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}

		StringBuilder buff = new StringBuilder();
		buff.append("select ");
		if (distinct) {
			buff.append("distinct ");
		}
		buff.append(field.getName()).append(" from ");
		if (!StringUtil.isNullOrEmpty(field.getTable().getSchema())) {
			buff.append(field.getTable().getSchema()).append('.');
		}
		// 解开引用表的名称
		if (field.getTable().getId().startsWith("TABREF")) {
			// Reference tables are queried under their real name, with the "REF<n>." prefix
			// removed.
			buff.append(field.getTable().getName().substring(
					field.getTable().getName().indexOf('.') + 1));
		} else {
			buff.append(field.getTable().getName());
		}
		// MySQL用limit限制行数
		if (field.getTable().getDataSource().getDriverType() == DBType.MYSQL) {
			// For MYSQL the row cap is also written into the statement as "limit", besides the
			// executor's maxRows argument.
			buff.append(" limit ").append(maxRows);
		}
		GridData data = SQLExecutor.execute(field.getTable().getDataSource().getId(), buff
				.toString(), maxRows);

		DataFormatBO format = new DataFormatBO();
		for (List<CellData> row : data.getData()) {
			CellData cell = row.get(0);
			// Cells with a null display value are left unformatted.
			if (cell.getDisplayValue() == null) {
				continue;
			}
			switch (field.getDataType()) {
			case INTEGER:
				switch (cell.getType()) {
				case INTEGER:
					cell.setDisplayValue(format.formatInteger(cell
							.getIntValue(), field.getDataFormat()));
					break;
				case DOUBLE:
					cell.setDisplayValue(format.formatInteger((int) cell
							.getDoubleValue(), field.getDataFormat()));
					break;
				case STRING:
					cell.setDisplayValue(format.formatInteger(Integer
							.parseInt(cell.getStringValue()), field
							.getDataFormat()));
				}
				break;
			case DOUBLE:
				switch (cell.getType()) {
				case INTEGER:
					cell.setDisplayValue(format.formatDouble(cell
							.getIntValue(), field.getDataFormat()));
					break;
				case DOUBLE:
					cell.setDisplayValue(format.formatDouble(cell
							.getDoubleValue(), field.getDataFormat()));
					break;
				case STRING:
					cell.setDisplayValue(format.formatDouble(Double
							.parseDouble(cell.getStringValue()), field
							.getDataFormat()));
				}
				break;
			case STRING:
				switch (cell.getType()) {
				case INTEGER:
					cell.setDisplayValue(format.formatString(Integer
							.toString(cell.getIntValue()), field
							.getDataFormat()));
					break;
				case DOUBLE:
					cell.setDisplayValue(format.formatString(Double
							.toString(cell.getDoubleValue()), field
							.getDataFormat()));
					break;
				case STRING:
					cell.setDisplayValue(format.formatString(cell
							.getStringValue(), field.getDataFormat()));
				}
				break;
			case DATE:
				cell.setDisplayValue(format.formatDate(cell
						.getDateValue(), field.getDataFormat()));
				break;
			case DATETIME:
				cell.setDisplayValue(format.formatTimestamp(cell
						.getDateValue(), field.getDataFormat()));
				break;
			case TIME:
				cell.setDisplayValue(format.formatTime(cell
						.getDateValue(), field.getDataFormat()));
				break;
			default:
			}
		}
		return data;
	}

	/**
	 * Makes a reference copy of a stored table: a new table entity with id "TABREF<gen>.<rest of
	 * id>", fresh field entities with ids "FIELDREF<gen>.…", and a BASETABLE_REF or BASEVIEW_REF
	 * node under the same schema node. Fields keep their original node orders. No permission check
	 * is made.
	 */
	public BasicTable cloneTable(String tableId) {
		BasicTable table = getTable(tableId);
		if (table == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		BasicTable newTable = (BasicTable) table.clone();
		DataSource dataSource = table.getDataSource();
		ICatalogElement dsCatalog = catalogTreeModule
				.getCatalogElementById(dataSource.getId());
		if (dsCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}

		ICatalogElement tableCatalog = catalogTreeModule
				.getCatalogElementById(tableId);
		ICatalogElement schemaCatalog = null;
		schemaCatalog = GaltaNorCatalogTreeHelper.getInstance()
				.getSchemaCatalogElement(table);
		String genId = "";
		int genIndex = 0;
		// Everything after the first dot of the id, e.g. "sales.dbo.ORDERS" from
		// "TAB.sales.dbo.ORDERS" (or from "TABREF0.sales.dbo.ORDERS").
		String suffix = newTable.getId().substring(newTable.getId().indexOf('.') + 1);
		// Tries "TABREF", then "TABREF0", "TABREF1" and so on until an id is free. The first clash
		// sets genId to "0" and genIndex to 1.
		while (GaltaNorDAOFactory.getBasicTableDAO().load("TABREF" + genId + "." + suffix) != null) {
			genId = Integer.toString(genIndex++);
		}

		newTable.setId("TABREF" + genId + "." + suffix);
		// The name becomes "REF<gen>." plus the real table name. When copying a reference, its own
		// "REF<n>." prefix is dropped first, so prefixes never stack.
		newTable.setName("REF" + genId + "." + table.getName().substring(tableId.startsWith("TABREF") ? table.getName().indexOf('.') + 1 : 0));
		newTable.setAlias(table.getAlias() + "的副本" + genId);
		// While the schema node already holds this name and alias pair, the alias suffix is bumped
		// using genIndex, which continues from the id search.
		while (catalogTreeModule.hasDuplicateName(schemaCatalog.getId(),
				newTable.getName(), newTable.getAlias())) {
			newTable.setAlias(table.getAlias() + "的副本"
					+ Integer.toString(genIndex++));
		}
		newTable.setDesc(table.getDesc());
		newTable.setSchema(table.getSchema());
		newTable.setDataSource(dataSource);

		List<BasicField> cloneFields = new ArrayList<BasicField>();
		newTable.setFields(cloneFields);
		List<CatalogElement> nodeLst = new ArrayList<CatalogElement>();
		if (table.getFields() != null) {
			for (BasicField field : table.getFields()) {
				BasicField cloneField = (BasicField) field.clone();
				// Collects the original field nodes before the clone's id changes, so their order
				// values can be reused in the same sequence below.
				nodeLst.add((CatalogElement) CatalogTreeModule.getInstance()
						.getCatalogElementById(cloneField.getId()));
				// Replaces the part before the first dot: "FIELD.sales.dbo.ORDERS.ID" becomes
				// "FIELDREF0.sales.dbo.ORDERS.ID" when genId is "0", or
				// "FIELDREF.sales.dbo.ORDERS.ID" when it is empty.
				cloneField.setId("FIELDREF" + genId + "."
						+ cloneField.getId().substring(cloneField.getId().indexOf('.') + 1));
				cloneField.setTable(newTable);
				cloneFields.add(cloneField);
			}
		}
		GaltaNorDAOFactory.getBasicTableDAO().save(newTable);
		dataSource.getTables().add(newTable);
		GaltaNorDAOFactory.getDataSourceDAO().update(dataSource);

		// Only a source node of type BASEVIEW gives BASEVIEW_REF. Any other source type, including
		// BASEVIEW_REF, gives BASETABLE_REF.
		ICatalogElement tableNode = catalogTreeModule.createResourceNode(
				schemaCatalog.getId(), newTable,
				tableCatalog.getType().equals(CatalogElementType.BASEVIEW.name()) ? CatalogElementType.BASEVIEW_REF.name()
						: CatalogElementType.BASETABLE_REF.name());
		int index = 0;
		BasicFieldDAO fieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
		for (BasicField field : cloneFields) {
			fieldDAO.save(field);
			// nodeLst and cloneFields were filled in the same loop, so position index pairs each
			// clone with its original's node.
			int order = nodeLst.get(index++).getOrder();
			catalogTreeModule.createResourceNode(tableNode.getId(), field,
					CatalogElementType.FIELD.name(), order);
		}
		return newTable;
	}

	/**
	 * Brings a stored table's field list in line with the live columns. Needs write access on the
	 * table node. New columns become fields and nodes, and fields whose column is gone are
	 * deleted. Existing fields keep their stored types and aliases. Returns true when anything was
	 * added or removed, and always writes an operation log entry on success.
	 */
	public boolean syncTable(String tableId) {
		BasicTable table = getTable(tableId);
		if (table == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		ICatalogElement tableNode = catalogTreeModule
				.getCatalogElementById(tableId);
		catalogTreeModule
				.assertAccessible(tableNode.getId(), PurviewType.WRITE);
		Connection conn = null;
		try {
			DataSource ds = table.getDataSource();
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			// 引用表需将名称中.之前的前缀去掉
			boolean isReference = table.getId().startsWith("TABREF");
			// For reference tables the "REF<n>." prefix is removed, so the live table is looked up
			// by its real name.
			String tableName = null;
			if (isReference) {
				tableName = table.getName().substring(
						table.getName().indexOf(".") + 1);
			} else {
				tableName = table.getName();
			}
			ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(),
					table.getSchema(), tableName, "%");
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<String> aliasList = new ArrayList<String>();
			BasicFieldDAO fieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
			List<BasicField> fields = table.getFields();
			if (fields == null) {
				fields = new ArrayList<BasicField>();
				table.setFields(fields);
			}
			// Starts as every stored field; each live column removes its match by exact name.
			// Whatever remains has no column left in the database.
			List<BasicField> deletedFields = new ArrayList<BasicField>(fields);
			int index = 0;
			List<? extends ICatalogElement> children = catalogTreeModule
					.getChildElements(tableNode.getId());
			if (children.size() > 0) {
				// New field nodes are placed after the existing ones by counting down from one
				// below the last child's order. A last order of 0 gives new fields -1, -2, and so
				// on.
				index = children.get(children.size() - 1).getOrder() - 1;
			}
			boolean modified = false;
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				boolean exist = false;
				Iterator<BasicField> it = deletedFields.iterator();
				while (it.hasNext()) {
					BasicField f = it.next();
					if (f.getName().equals(name)) {
						exist = true;
						it.remove();
						break;
					}
				}
				// Only columns with no stored field of the same name are created. Renamed columns
				// therefore show up as one deletion plus one addition.
				if (!exist) {
					modified = true;
					BasicField field = new BasicField();
					field.setTable(table);
					fields.add(field);
					field.setName(rs.getString("COLUMN_NAME"));
					field.setAlias(field.getName());

					String preffix = null;
					// The id prefix is derived from the table id. "TABREF0.sales.dbo.ORDERS"
					// becomes "FIELDREF0", so a new column ID gets
					// "FIELDREF0.sales.dbo.ORDERS.ID". Regular tables use "FIELD".
					if (isReference) {
						String tempId = table.getId().replaceFirst("TAB",
								"FIELD");
						preffix = tempId.substring(0, tempId.indexOf("."));
					} else {
						preffix = "FIELD";
					}

					field.setId(preffix + "." + table.getDataSource().getName()
							+ "." + table.getSchema() + "." + tableName + "."
							+ field.getName());
					// Unlike addTables, BIGINT maps to INTEGER here.
					switch (rs.getInt("DATA_TYPE")) {
					case Types.BIGINT:
					case Types.SMALLINT:
					case Types.INTEGER:
						field.setDataType(ValueType.INTEGER);
						break;
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
						field.setDataType(ValueType.DOUBLE);
						break;
					case Types.NUMERIC:
					case Types.DECIMAL:
						if (rs.getInt("DECIMAL_DIGITS") == 0
								&& rs.getInt("COLUMN_SIZE") < 10)
							field.setDataType(ValueType.INTEGER);
						else
							field.setDataType(ValueType.DOUBLE);
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						field.setDataType(ValueType.STRING);
						break;
					case Types.DATE:
						field.setDataType(ValueType.DATE);
						break;
					case Types.TIMESTAMP:
						field.setDataType(ValueType.DATETIME);
						break;
					case Types.TIME:
						field.setDataType(ValueType.TIME);
						break;
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						field.setDataType(ValueType.BINARY);
						break;
					case Types.CLOB:
						field.setDataType(ValueType.ASCII);
						break;
					default:
						field.setDataType(ValueType.UNKNOWN);
					}
					// Remark handling follows addAllFields, apart from the MYSQL UTF-8 re-read,
					// which this method does not do.
					if (hasRemarks) {
						String charset = ds.getDbCharset();		//获取数据库设置的字符集
						String alias = rs.getString("REMARKS");
						alias = StringUtil.changeCharsetFrom(alias, charset); //转换字符集 
						if (!StringUtil.isNullOrEmpty(alias)) {
							if (aliasList.indexOf(alias) > -1) {
								alias = rs.getString("COLUMN_NAME");
							}
							aliasList.add(alias);
							field.setAlias(alias);
						}
						field.setDesc(field.getAlias());
					}
					fieldDAO.save(field);
					catalogTreeModule.createResourceNode(tableNode.getId(),
							field, CatalogElementType.FIELD.name(), index--);
				}
			}
			// Removes the catalog nodes of vanished columns, then the fields themselves from the
			// table's collection, before the table is updated.
			for (BasicField f : deletedFields) {
				catalogTreeModule.deleteCatalogElement(f.getId());
			}
			table.getFields().removeAll(deletedFields);
			GaltaNorDAOFactory.getBasicTableDAO().update(table);
			rs.close();
			String logDetail = "{数据源名称:" + ds.getAlias() + ";数据源ID:" + ds.getId()
					+ ";表名称:" + table.getAlias() + "}";
			OperationLog.getInstance().addOperationLog(
					OperationType.DATASOURCES_TABLE_SYNCHRONIZATION, logDetail);
			return modified || deletedFields.size() > 0;
		} catch (BOFException e) {
			throw e;
		} catch (Exception e) {
			// A null schema appears as "DEFAULT" in the error detail.
			String schema = null;
			if (table.getSchema() == null) {
				schema = "DEFAULT";
			} else {
				schema = table.getSchema();
			}
			throw new BOFException(GaltaNorErrorCode.META_GET_COLUMNS_ERROR,
					e).setDetail(schema + "." + table.getName());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
	}

	/**
	 * Re-syncs one schema node with the database. The node id has the form "SCHEMA.<ds>.<schema>".
	 * Table and view nodes that still exist are refreshed through syncTable. Nodes with no live
	 * counterpart are deleted at the end. Live objects with no node are added through addTables
	 * and addProcedures. Returns {added, modified, deleted}.
	 */
	public int[] syncSchema(String schemaId) {
		ICatalogElement scemaCatalog = catalogTreeModule
				.getCatalogElementById(schemaId);
		if (scemaCatalog == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_SCHEMAS_ERROR);
		}
		int addCount = 0, modifyCount = 0, deleteCount = 0;
		// "SCHEMA.sales.dbo" becomes "sales.dbo". The data source name is the text up to the first
		// dot, so "sales", id "DS.sales" and schema "dbo". Any further dots stay in the schema
		// name.
		schemaId = schemaId.substring("SCHEMA.".length());
		int index = schemaId.indexOf('.');
		String dsName = schemaId.substring(0, index);
		String dsId = "DS." + dsName;
		String schemaName = schemaId.substring(index + 1);

		// Schema nodes created for databases without schemas carry the text "null", which is
		// turned back into a real null for JDBC.
		if (schemaName.equals("null")) {
			schemaName = null; // 字符串null表示没有schema
		}
		// This live listing includes callable objects, and it is also where new objects are taken
		// from below.
		List<JDBCTable> tables = getTables(dsId, schemaName);
		List<ICatalogElement> deletedCatalog = new ArrayList<ICatalogElement>();
		List<String> foundNameList = new ArrayList<String>();
		// 检测是否删除或无变化
		for (ICatalogElement element : catalogTreeModule
				.getChildElements(scemaCatalog.getId())) {
			CatalogElementType type = CatalogElementType.valueOf(element
					.getType());
			switch (type) {
			case BASETABLE:
			case BASEVIEW:
			case BASETABLE_REF:
			case BASEVIEW_REF: {
				boolean deleted = true;
				String elementName = element.getName();
				// 引用表去掉名称中的前缀
				if (element.getType().toString().endsWith("_REF")) {
					// Reference nodes are named "REF<n>.<table>", so only the part after the first
					// dot is compared with live names.
					String tempName = element.getName();
					elementName = tempName.substring(tempName.indexOf(".") + 1);
				}

				Iterator<JDBCTable> it = tables.iterator();
				while (it.hasNext()) {
					JDBCTable table = it.next();
					if (table.getName().equals(elementName)) {
						deleted = false;
						// Matched names are collected and removed from the listing only after the
						// loop. A table and its references can then all match the same live entry,
						// instead of the references being counted as deleted.
						foundNameList.add(elementName);
						break;
					}
				}
				if (deleted) {
					deletedCatalog.add(element);
					deleteCount++;
				} else {
					// Existing tables, views and their references are refreshed column by column.
					// Each one that changed adds one to the modified count.
					if (syncTable(element.getId()))
						modifyCount++;
				}
				break;
			}
			case BASEPROCEDURE: {
				boolean deleted = true;
				// Parses "PROC.<ds>.<schema>.<catalog>.<name>". With prefix "PROC.sales.dbo.", the
				// id "PROC.sales.dbo.null.p1" gives catalog null and procedure "p1".
				String prefix = "PROC." + dsName + "." + schemaName + ".";
				int catalogIndex = element.getId().indexOf('.', prefix.length());
				String catalog = element.getId().substring(prefix.length(),
						catalogIndex);
				if ("null".equals(catalog)) {
					catalog = null;
				}
				String procName = element.getId()
						.substring(catalogIndex + 1);

				// Procedures match on both catalog and name. A match is removed from the listing
				// right away because each procedure has a single node.
				Iterator<JDBCTable> it = tables.iterator();
				while (it.hasNext()) {
					JDBCTable table = it.next();
					if (StringUtil.equalsIgnoreNull(catalog, table.getCatalog())
							&& StringUtil.equalsIgnoreNull(procName, table
									.getName())) {
						deleted = false; // 如果找到就不需要创建节点,将其跳过
						it.remove();
						break;
					}
				}
				if (deleted) {
					deletedCatalog.add(element);
					deleteCount++;
				}
			}
			}
		}
		// 移除已经找到的元素
		for (String foundName : foundNameList) {
			// Removes one live entry per found name, so only objects with no node are left.
			Iterator<JDBCTable> it = tables.iterator();
			while (it.hasNext()) {
				JDBCTable table = it.next();
				if (table.getName().equals(foundName)) {
					it.remove();
					break;
				}
			}
		}
		// 去掉临时表空间中已有的表
		String tempSchemaId = "SCHEMA.TEMP." + schemaId;
		// Tables already placed in the schema's temporary space ("SCHEMA.TEMP.<ds>.<schema>") are
		// not added again to the regular schema.
		if (catalogTreeModule.getCatalogElementById(tempSchemaId) != null) {
			List<? extends ICatalogElement> catalogElements = catalogTreeModule
					.getChildElements(tempSchemaId);
			for (ICatalogElement element : catalogElements) {
				String elementName = element.getName();
				Iterator<JDBCTable> it = tables.iterator();
				while (it.hasNext()) {
					JDBCTable table = it.next();
					if (table.getName().equals(elementName)) {
						it.remove();
						break;
					}
				}
			}
		}

		// 剩下的就是新增的
		addCount = tables.size();
		// Whatever remains is new. The added count includes procedures, which are split off here
		// because they are registered through addProcedures.
		List<JDBCTable> procList = new ArrayList<JDBCTable>();
		Iterator<JDBCTable> it = tables.iterator();
		while (it.hasNext()) {
			JDBCTable table = it.next();
			if (table.getType() == Type.PROC) {
				it.remove();
				procList.add(table);
			}
		}

		// Both calls accept empty lists. addProcedures returns early on an empty list, and
		// addTables then only flushes.
		addTables(dsId, tables);
		addProcedures(dsId, procList);

		// Stale nodes are deleted after the additions.
		for (ICatalogElement element : deletedCatalog) {
			catalogTreeModule.deleteCatalogElement(element.getId());
		}
		String logDetail = "{数据源名称:" + dsName + ";数据源ID:" + dsId + ";SCHEMA名称:"
				+ schemaName + "}";
		OperationLog.getInstance().addOperationLog(
				OperationType.DATASOURCES_SCHEMA_SYNCHRONIZATION, logDetail);

		return new int[] { addCount, modifyCount, deleteCount };
	}

	/**
	 * Lists callable objects of one schema without the catalog column and without a permission
	 * check. Remark handling matches getTables: converted charset, and a repeated remark falls
	 * back to the procedure name.
	 */
	public List<JDBCTable> getProcedures(String dsId, String schemaName) {
		List<JDBCTable> result = new ArrayList<JDBCTable>();
		Connection conn = null;
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId);
		if (ds == null) {
			throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
		}
		try {
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			DatabaseMetaData meta = conn.getMetaData();
			ResultSet rs = meta.getProcedures(conn.getCatalog(), schemaName, "%");
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<String> aliasList = new ArrayList<String>();
			while (rs.next()) {
				if (hasRemarks) {
					String charset = ds.getDbCharset();		//获取数据库设置的字符集
					String alias = rs.getString("REMARKS");
					alias = StringUtil.changeCharsetFrom(alias, charset); //转换字符集 
					if (!StringUtil.isNullOrEmpty(alias)) {
						if (aliasList.indexOf(alias) > -1) {
							alias = rs.getString("PROCEDURE_NAME");
						}
						aliasList.add(alias);
					}
					result.add(new JDBCTable(
							rs.getString("PROCEDURE_SCHEM"), rs
									.getString("PROCEDURE_NAME"), Type.PROC,
							alias));
				} else {
					result.add(new JDBCTable(
							rs.getString("PROCEDURE_SCHEM"), rs
									.getString("PROCEDURE_NAME"), Type.PROC,
							null));
				}
			}
			rs.close();
		} catch (SQLException e) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_PROCEDURES_ERROR, e);
		} catch (Exception e) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_PROCEDURES_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}
		return result;
	}

	/**
	 * Reads a stored procedure's parameters from JDBC procedure-column metadata. Result-set
	 * columns and the return value are left out. TERADATA macros are passed to
	 * autoDetectTeradataMacro.
	 */
	public List<BasicProcedureParam> autoDetectProcedure(String procId) {
		BasicProcedure proc = getProcedure(procId);
		if (proc == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PROC_NOT_EXISTS)
					.setDetail(procId);
		}
		DataSource ds = proc.getDataSource();
		if (proc.getTableType() != null
				&& proc.getTableType() == JDBCTableType.MACRO) { // Teradata宏单独处理
			return autoDetectTeradataMacro(procId);
		}
		Connection conn = null;
		ResultSet rs = null;
		try {
			if (ds.getDriverType() == DBType.ORACLE || ds.getDriverType() == DBType.ORACLE_OCI) {
				conn = getOracleConnection(ds);
			} else {
				conn = ConnectionPool.getInstance().getConnection(ds);
			}
			String procName = proc.getName();
			// Drops a catalog or package prefix, so "pkg.p1" is looked up as "p1" using the stored
			// catalog and schema.
			int index = procName.lastIndexOf('.');
			if (index >= 0) {
				procName = procName.substring(index + 1);
			}
			rs = conn.getMetaData().getProcedureColumns(proc.getCatalog(),
					proc.getSchema(), procName, "%");
			// A driver that returns no result set for procedure columns yields an empty parameter
			// list.
			if (rs == null) {
				return new ArrayList<BasicProcedureParam>(); // jdbc不支持
			}
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<String> aliasList = new ArrayList<String>();
			List<BasicProcedureParam> params = new ArrayList<BasicProcedureParam>();
			// Counts every metadata row, including skipped return and result rows, so a
			// parameter's index is its position in the full list. For a return row followed by two
			// IN parameters, the parameters get 2 and 3.
			index = 0;
			while (rs.next()) {
				index++;
				String name = rs.getString("COLUMN_NAME");
				int type = rs.getInt("COLUMN_TYPE");
				ValueType dataType = null;
				switch (rs.getInt("DATA_TYPE")) {
				case Types.BIGINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					dataType = ValueType.INTEGER;
					break;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					dataType = ValueType.DOUBLE;
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					if (rs.getInt("SCALE") == 0
							&& rs.getInt("PRECISION") < 10)
						dataType = ValueType.INTEGER;
					else
						dataType = ValueType.DOUBLE;
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					dataType = ValueType.STRING;
					break;
				case Types.DATE:
					dataType = ValueType.DATE;
					break;
				case Types.TIMESTAMP:
					dataType = ValueType.DATETIME;
					break;
				case Types.TIME:
					dataType = ValueType.TIME;
					break;
				case Types.BINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					dataType = ValueType.BINARY;
					break;
				case Types.CLOB:
					dataType = ValueType.ASCII;
					break;
				default:
					dataType = ValueType.UNKNOWN;
				}
				// The parameter description is the remark after charset conversion. A remark
				// already used falls back to the column name.
				String remark = hasRemarks ? rs.getString("REMARKS") : null;
				String charset = ds.getDbCharset();		//获取数据库设置的字符集
				remark = StringUtil.changeCharsetFrom(remark, charset); //转换字符集 
				if (!StringUtil.isNullOrEmpty(remark)) {
					if (aliasList.indexOf(remark) > -1) {
						remark = rs.getString("COLUMN_NAME");
					}
					aliasList.add(remark);
				}
				switch (type) {
				case DatabaseMetaData.procedureColumnResult: // 结果集列和返回值不作为参数
				case DatabaseMetaData.procedureColumnReturn:
					break;
				default:
					BasicProcedureParam param = new BasicProcedureParam();
					param.setName(name);
					param.setAlias(name);
					param.setDesc(remark);
					param.setDataType(dataType);
					param.setIndex(index);
					if (type == DatabaseMetaData.procedureColumnOut
							|| type == DatabaseMetaData.procedureColumnInOut) {
						// OUT and INOUT parameters are marked by setting the id to "OUT". IN
						// parameters keep a null id.
						param.setId("OUT");
					}
					params.add(param);
					break;
				}
			}
			return params;
		} catch (Exception ex) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_PROCEDURE_COLUMN_ERROR, ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Reads a TERADATA macro's parameters from the DBC.TABLES and DBC.COLUMNS catalogs, binding
	 * the trimmed schema and macro name. Each row becomes a parameter with a one-based index.
	 */
	public List<BasicProcedureParam> autoDetectTeradataMacro(String procId) {
		BasicProcedure proc = getProcedure(procId);
		if (proc == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PROC_NOT_EXISTS)
					.setDetail(procId);
		}
		DataSource ds = proc.getDataSource();
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = ConnectionPool.getInstance().getConnection(ds);
			String procName = proc.getName();
			int index = procName.lastIndexOf('.');
			if (index >= 0) {
				procName = procName.substring(index + 1);
			}
			PreparedStatement pstmt = JdbcUtil.prepareStatement(conn,
					"SELECT C.* FROM DBC.TABLES T,DBC.COLUMNS C WHERE T.DATABASENAME=? AND T.TABLENAME=?  "
							+ "AND T.TABLEKIND='M'"
							+ "AND T.DATABASENAME=C.DATABASENAME AND T.TABLENAME=C.TABLENAME");
			pstmt.setString(1, proc.getSchema().trim());
			pstmt.setString(2, procName.trim());
			rs = pstmt.executeQuery();
			if (rs == null) {
				return new ArrayList<BasicProcedureParam>(); // jdbc不支持
			}
			ResultSetMetaData rsMeta = rs.getMetaData();
			boolean hasRemarks = false;
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				if (rsMeta.getColumnName(i).equalsIgnoreCase("REMARKS")) {
					hasRemarks = true;
				}
			}
			List<String> aliasList = new ArrayList<String>();
			List<BasicProcedureParam> params = new ArrayList<BasicProcedureParam>();
			index = 0;
			while (rs.next()) {
				index++;
				String name = rs.getString("ColumnName").trim();
				String type = rs.getString("ColumnType").trim();
				ValueType dataType = null;
				// Type mapping uses the single- and two-letter ColumnType codes listed here. Any
				// other code gives UNKNOWN.
				if (type.equalsIgnoreCase("I") || type.equalsIgnoreCase("I1")
						|| type.equalsIgnoreCase("I2")) {
					dataType = ValueType.INTEGER;
				} else if (type.equalsIgnoreCase("F")
						|| type.equalsIgnoreCase("D")) {
					dataType = ValueType.DOUBLE;
				} else if (type.equalsIgnoreCase("CV")
						|| type.equalsIgnoreCase("CF")) {
					dataType = ValueType.STRING;
				} else if (type.equalsIgnoreCase("DA")) {
					dataType = ValueType.DATE;
				} else if (type.equalsIgnoreCase("AT")) {
					dataType = ValueType.TIME;
				} else if (type.equalsIgnoreCase("TS")) {
					dataType = ValueType.DATETIME;
				} else if (type.equalsIgnoreCase("BO")) {
					dataType = ValueType.BINARY;
				} else if (type.equalsIgnoreCase("CO")) {
					dataType = ValueType.ASCII;
				} else {
					dataType = ValueType.UNKNOWN;
				}
				String remark = hasRemarks ? rs.getString("REMARKS") : null;
				String charset = ds.getDbCharset();		//获取数据库设置的字符集
				remark = StringUtil.changeCharsetFrom(remark, charset); //转换字符集 
				if (!StringUtil.isNullOrEmpty(remark)) {
					if (aliasList.indexOf(remark) > -1) {
						remark = rs.getString("ColumnName");
					}
					aliasList.add(remark);
				}
				BasicProcedureParam param = new BasicProcedureParam();
				param.setName(name);
				param.setAlias(name);
				param.setDesc(remark);
				param.setDataType(dataType);
				param.setIndex(index);
				// Every macro parameter is given the "OUT" marker id, unlike autoDetectProcedure,
				// which marks only OUT and INOUT parameters.
				param.setId("OUT");
				params.add(param);
			}
			return params;
		} catch (Exception ex) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_PROCEDURE_COLUMN_ERROR, ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Builds a JDBC call escape with one "?" per parameter plus one for the result slot. Schema
	 * dbo, name "p1", two parameters and no result index give "{ call dbo.p1( ?,?)}". With no
	 * parameters the trailing space is replaced instead, giving "{ call dbo.p1()}".
	 */
	private String getCallableSQL(BasicProcedure proc, DBType dbType) {
		StringBuilder buff = new StringBuilder();
		buff.append("{ call ");
		if (!StringUtil.isNullOrEmpty(proc.getSchema()))
			buff.append(proc.getSchema()).append('.');
		// Oracle types keep a "pkg.p1" name whole. Other drivers drop the part before the first
		// dot.
		if (dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI) {
			buff.append(proc.getName());
		} else {
			int index = proc.getName().indexOf('.');
			if (index < 0) {
				buff.append(proc.getName());
			} else {
				buff.append(proc.getName().substring(index + 1));
			}
		}
		buff.append("( ");
		// 每个参数对应一个?
		for (int i = 0; i < proc.getParams().size(); i++)
			buff.append("?,");
		// A positive result index adds one more placeholder, matching the OUT registration in
		// autoDetectProcedureResultSet.
		if (proc.getResultIndex() > 0)
			buff.append("?,");
		buff.setCharAt(buff.length() - 1, ')');
		buff.append("}");
		return buff.toString();
	}

	/**
	 * Builds "{ EXEC <schema>.<macro>( ?,?) }" for macros. With no parameters, TERADATA omits the
	 * parentheses and other drivers add "()".
	 */
	private String getExecableSQL(BasicProcedure proc, DBType dbType) {
		StringBuilder buff = new StringBuilder();
		buff.append("{ EXEC "); // 执行宏需要执行为 EXEC xxxx(p1,p2,..)
		if (!StringUtil.isNullOrEmpty(proc.getSchema())) {
			buff.append(proc.getSchema()).append('.');
		}
		if (dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI) {
			buff.append(proc.getName());
		} else {
			int index = proc.getName().indexOf('.');
			if (index < 0) {
				buff.append(proc.getName());
			} else {
				buff.append(proc.getName().substring(index + 1));
			}
		}
		if (proc.getParams().size() > 0) {
			buff.append("( ");
			// 每个参数对应一个?
			for (int i = 0; i < proc.getParams().size(); i++) {
				buff.append("?,");
			}
			if (proc.getResultIndex() > 0) {
				buff.append("?,");
			}
			buff.setCharAt(buff.length() - 1, ')');
		} else {
			if (dbType != DBType.TERADATA)
				buff.append("()");
		}
		buff.append(" }");
		// TERADATA_V12去掉前后的大括号
		if (dbType == DBType.TERADATA_V12) {
			// TERADATA_V12 drops the first and last character, so "{ EXEC dbo.m1() }" becomes "
			// EXEC dbo.m1() " and is run as a plain statement.
			return buff.substring(1, buff.length() - 1);
		}
		return buff.toString();
	}

	/**
	 * SQL type registered for the result-set OUT parameter. Oracle types use their cursor code,
	 * every other driver uses Types.OTHER.
	 */
	private int getResultSetType(DBType dbType) {
		switch (dbType) {
		case ORACLE:
		case ORACLE_OCI:
			return -10; // Oracle游标类型
		default:
			return Types.OTHER;
		}
	}

	/**
	 * Runs the procedure or macro once with the given string arguments to learn its result
	 * columns, so any side effects of the procedure take place. The stored name, alias, schema and
	 * data source are copied onto proc. Its params and resultIndex come from the caller. Returns
	 * one field per result column, or an empty list when nothing is returned.
	 */
	public List<BasicProcedureField> autoDetectProcedureResultSet(
			BasicProcedure proc, List<String> paramsValue) {
		BasicProcedure dbProc = (BasicProcedure) GaltaNorDAOFactory.getBasicProcedureDAO()
				.load(proc.getId());
		if (dbProc == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PROC_NOT_EXISTS)
					.setDetail(proc.getId());
		}
		proc.setAlias(dbProc.getAlias());
		proc.setName(dbProc.getName());
		proc.setDataSource(dbProc.getDataSource());
		proc.setSchema(dbProc.getSchema());
		DataSource ds = dbProc.getDataSource();
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement call = null;
		PreparedStatement prep = null;
		try {
			conn = ConnectionPool.getInstance().getConnection(ds);
			int index;
			String procName = proc.getName();
			index = procName.lastIndexOf('.');
			if (index >= 0) {
				procName = procName.substring(index + 1);
			}
			String sql = "";
			// Macros are called through the EXEC form and everything else through the JDBC call
			// escape.
			if (dbProc.getTableType() != null
					&& dbProc.getTableType() == JDBCTableType.MACRO) {
				sql = getExecableSQL(proc, ds.getDriverType());
			} else {
				sql = getCallableSQL(proc, ds.getDriverType());
			}
			// Argument text formats: dates as "yyyy-MM-dd", times as "HH:mm", timestamps as
			// "yyyy-MM-dd HH:mm".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			if (ds.getDriverType() == DBType.TERADATA_V12) { // TERADATA_V12用PreparedStatement执行
				prep = conn.prepareStatement(sql);
				// paramsValue.get(i) pairs with proc.getParams().get(i), but the value is bound at
				// the parameter's own index rather than i+1.
				for (int i = 0; i < paramsValue.size(); i++) {
					String value = paramsValue.get(i);
					BasicProcedureParam param = proc.getParams().get(i);
					try {
						switch (param.getDataType()) {
						case INTEGER:
							prep.setInt(param.getIndex(), Integer
									.parseInt(value));
							break;
						case DOUBLE:
							prep.setDouble(param.getIndex(), Double
									.parseDouble(value));
							break;
						case STRING:
							prep.setString(param.getIndex(), value);
							break;
						case DATE:
							prep.setDate(param.getIndex(), new Date(
									dateFormat.parse(value).getTime()));
							break;
						case DATETIME:
							prep.setTimestamp(param.getIndex(),
									new Timestamp(datetimeFormat
											.parse(value).getTime()));
							break;
						case TIME:
							prep.setTime(param.getIndex(), new Time(
									timeFormat.parse(value).getTime()));
							break;
						default:
							break;
						}
					} catch (ParseException e) {
						// A value that cannot be parsed for its type, such as "12x" for an
						// INTEGER, raises SQL_TYPE_ERROR whose detail is the argument position,
						// e.g. "0".
						throw new BOFException(
								GaltaNorErrorCode.SQL_TYPE_ERROR, e)
								.setDetail(Integer.toString(i));
					} catch (NumberFormatException e) {
						throw new BOFException(
								GaltaNorErrorCode.SQL_TYPE_ERROR, e)
								.setDetail(Integer.toString(i));
					}
				}
				boolean hasResultSet = prep.execute();
				// Walks every result of the statement until there are no more result sets or
				// update counts. Each result set found replaces rs, so the last one is described.
				while (hasResultSet || prep.getUpdateCount() != -1) {
					if (hasResultSet) {
						rs = prep.getResultSet();
					}
					hasResultSet = prep.getMoreResults(Statement.KEEP_CURRENT_RESULT);
				}
			} else {
				call = conn.prepareCall(sql);
				for (int i = 0; i < paramsValue.size(); i++) {
					String value = paramsValue.get(i);
					BasicProcedureParam param = proc.getParams().get(i);
					try {
						switch (param.getDataType()) {
						case INTEGER:
							call
									.setInt(param.getIndex(), Integer
											.parseInt(value));
							break;
						case DOUBLE:
							call.setDouble(param.getIndex(), Double
									.parseDouble(value));
							break;
						case STRING:
							call.setString(param.getIndex(), value);
							break;
						case DATE:
							call.setDate(param.getIndex(), new Date(
									dateFormat.parse(value).getTime()));
							break;
						case DATETIME:
							call.setTimestamp(param.getIndex(),
									new Timestamp(datetimeFormat
											.parse(value).getTime()));
							break;
						case TIME:
							call.setTime(param.getIndex(), new Time(
									timeFormat.parse(value).getTime()));
							break;
						default:
							break;
						}
					} catch (ParseException e) {
						throw new BOFException(
								GaltaNorErrorCode.SQL_TYPE_ERROR, e)
								.setDetail(Integer.toString(i));
					} catch (NumberFormatException e) {
						throw new BOFException(
								GaltaNorErrorCode.SQL_TYPE_ERROR, e)
								.setDetail(Integer.toString(i));
					}
				}
				// A positive result index means the rows come back through an OUT cursor at that
				// position.
				if (proc.getResultIndex() > 0) { // 获取ResultSet返回
					int resultSetType = getResultSetType(ds.getDriverType());
					call.registerOutParameter(proc.getResultIndex(),
							resultSetType);
				}
				if (dbProc.getTableType() != null
						&& dbProc.getTableType() == JDBCTableType.MACRO) {
					rs = call.executeQuery();
					// For macros the last of several result sets is used.
					while (call.getMoreResults(Statement.KEEP_CURRENT_RESULT)) {
						rs = call.getResultSet();
					}
				} else {
					boolean hasResultSet = call.execute();
					if (hasResultSet) {
						rs = call.getResultSet();
					} else {
						// When execute reports no result set, the OUT cursor is read if one was
						// registered.
						rs = proc.getResultIndex() > 0 ? (ResultSet) call.getObject(proc.getResultIndex()) : call.getResultSet();
					}
				}
			}
			List<BasicProcedureField> fields = new ArrayList<BasicProcedureField>();
			if (rs == null) // 没有结果集
				return fields;
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				BasicProcedureField field = new BasicProcedureField();
				field.setName(meta.getColumnName(i));
				field.setAlias(field.getName());
				// Result field indexes are one-based, following ResultSetMetaData.
				field.setIndex(i);

				ValueType dataType = null;
				switch (meta.getColumnType(i)) {
				case Types.BIGINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					dataType = ValueType.INTEGER;
					break;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					dataType = ValueType.DOUBLE;
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					// The same fits-in-int rule as the table column mapping, based on scale and
					// precision: (9,0) gives INTEGER, (10,0) gives DOUBLE.
					if (meta.getScale(i) == 0 && meta.getPrecision(i) < 10)
						dataType = ValueType.INTEGER;
					else
						dataType = ValueType.DOUBLE;
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					dataType = ValueType.STRING;
					break;
				case Types.DATE:
					dataType = ValueType.DATE;
					break;
				case Types.TIMESTAMP:
					dataType = ValueType.DATETIME;
					break;
				case Types.TIME:
					dataType = ValueType.TIME;
					break;
				case Types.BINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					dataType = ValueType.BINARY;
					break;
				case Types.CLOB:
					dataType = ValueType.ASCII;
					break;
				default:
					dataType = ValueType.UNKNOWN;
				}
				field.setDataType(dataType);
				fields.add(field);
			}
			return fields;
		} catch (Exception ex) {
			throw new BOFException(
					GaltaNorErrorCode.META_GET_PROCEDURE_COLUMN_ERROR, ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (call != null)
					call.close();
			} catch (SQLException e) {
			}
			try {
				if (prep != null)
					prep.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Merges an edited procedure into the stored one. Parameters and result fields are matched by
	 * name: matches are updated, stored entries with no match are deleted, and the leftovers are
	 * added as new. Field catalog nodes are updated, reordered, deleted or created to match. Needs
	 * write access on the procedure node.
	 */
	public void updateProcedure(BasicProcedure proc) {
		catalogTreeModule.assertAccessible(proc.getId(), PurviewType.WRITE);
		BasicProcedure dbProc = getProcedure(proc.getId());
		if (dbProc == null) {
			throw new BOFException(
					GaltaNorErrorCode.META_PROC_NOT_EXISTS);
		}
		// Read before merging because matched entries are removed from proc.getFields() below.
		// With 3 incoming fields the orders count down 3, 2, 1.
		int order = proc.getFields().size();

		dbProc.setAlias(proc.getAlias());
		dbProc.setResultIndex(proc.getResultIndex());

		Iterator<BasicProcedureParam> it1;
		// Each matched incoming parameter is removed from proc's list, so after this loop only new
		// parameters remain there.
		Iterator<BasicProcedureParam> dbIt = dbProc.getParams().iterator();
		while (dbIt.hasNext()) {
			BasicProcedureParam dbParam = dbIt.next();
			boolean found = false;
			it1 = proc.getParams().iterator();
			while (it1.hasNext()) {
				BasicProcedureParam param = it1.next();
				if (dbParam.getName().equals(param.getName())) {
					found = true;
					dbParam.setAlias(param.getAlias());
					dbParam.setDataType(param.getDataType());
					dbParam.setIndex(param.getIndex());
					it1.remove();
					GaltaNorDAOFactory.getBasicProcedureParamDAO().update(dbParam);
					break;
				}
			}
			if (!found) {
				dbIt.remove();
				dbProc.getParams().remove(dbParam);
				GaltaNorDAOFactory.getBasicProcedureParamDAO().delete(dbParam);
			}
		}
		// New parameter id: "PROCPARAM." plus the procedure id after its first dot, plus the name.
		// "PROC.sales.dbo.null.p1" with parameter "x" gives "PROCPARAM.sales.dbo.null.p1.x".
		for (BasicProcedureParam param : proc.getParams()) { // 新加入的参数
			String prefix = dbProc.getId().substring(dbProc.getId().indexOf('.')
					+ 1);
			param.setId("PROCPARAM." + prefix + "." + param.getName());
			param.setProcedure(dbProc);
			dbProc.getParams().add(param);
			GaltaNorDAOFactory.getBasicProcedureParamDAO().save(param);
		}

		Iterator<BasicProcedureField> it2;
		Iterator<BasicProcedureField> dbIt2 = dbProc.getFields().iterator();
		while (dbIt2.hasNext()) {
			BasicProcedureField dbField = dbIt2.next();
			boolean found = false;
			it2 = proc.getFields().iterator();
			while (it2.hasNext()) {
				BasicProcedureField field = it2.next();
				if (dbField.getName().equals(field.getName())) {
					found = true;
					dbField.setAlias(field.getAlias());
					dbField.setDataType(field.getDataType());
					dbField.setIndex(field.getIndex());
					dbField.setDataFormat(field.getDataFormat());
					it2.remove();
					GaltaNorDAOFactory.getBasicProcedureFieldDAO().update(dbField);
					catalogTreeModule.updateCatalogElement(dbField.getId(),
							dbField.getAlias(), dbField.getDesc());
					// Matched fields take the next order in stored-list sequence. New fields below
					// continue the same countdown.
					catalogTreeModule.changeOrder(dbField.getId(), order--);
					break;
				}
			}
			if (!found) {
				dbIt2.remove();
				dbProc.getFields().remove(dbField);
				catalogTreeModule.deleteCatalogElement(dbField.getId());
				GaltaNorDAOFactory.getBasicProcedureFieldDAO().delete(dbField);
			}
		}
		ICatalogElement procElement = catalogTreeModule
				.getCatalogElementById(dbProc.getId());
		// New fields get ids of the form "PROCFIELD.<rest of procedure id>.<name>" and PROC_FIELD
		// nodes under the procedure node.
		for (BasicProcedureField field : proc.getFields()) { // 新加入的字段
			String prefix = dbProc.getId().substring(dbProc.getId().indexOf('.')
					+ 1);
			field.setId("PROCFIELD." + prefix + "." + field.getName());
			field.setProcedure(dbProc);
			dbProc.getFields().add(field);
			GaltaNorDAOFactory.getBasicProcedureFieldDAO().save(field);
			catalogTreeModule.createResourceNode(procElement.getId(), field,
					CatalogElementType.PROC_FIELD.name(), order--);
		}

		GaltaNorDAOFactory.getBasicProcedureDAO().update(dbProc);
		catalogTreeModule.updateCatalogElement(dbProc.getId(), dbProc
				.getAlias(), dbProc.getDesc());

		String logDetail = "{表名称:" + dbProc.getAlias() + ";表ID:" + dbProc.getId()
				+ "}";
		OperationLog.getInstance().addOperationLog(
				OperationType.DATASOURCES_TABLE_UPDATE, logDetail);
	}

	/**
	 * Deletes a data format by name. Needs write access on the fixed "DATAFORMATS" node. A null or
	 * empty name, or an unknown one, raises DATAFORMAT_NOT_EXIST_NAME. The log entry is written
	 * before the delete.
	 */
	public void deleteDataFormat(String name) {

		catalogTreeModule.assertAccessible("DATAFORMATS", PurviewType.WRITE);
		if (name == null || name.equals("")) {
			throw new BOFException(
					GaltaNorErrorCode.DATAFORMAT_NOT_EXIST_NAME);
		} else {
			DataFormat dataFormat = (DataFormat) GaltaNorDAOFactory
					.getDataFormatDAO().load(name);
			if (dataFormat == null) {
				throw new BOFException(
						GaltaNorErrorCode.DATAFORMAT_NOT_EXIST_NAME);
			}
			String logDetail = "{数据格式类型:" + dataFormat.getType() + ";名称:"
			+ dataFormat.getName() + "}";
			OperationLog.getInstance().addOperationLog(
					OperationType.ADVANCED_SECURITY_DATAFORMATS_DELETE, logDetail);
			GaltaNorDAOFactory.getDataFormatDAO().delete(dataFormat);
		}

	}

	/**
	 * The name is the data format's key. It must be non-empty and must already exist. Every other
	 * attribute is copied over, and the change is logged.
	 */
	public DataFormat updateDataFormat(DataFormat dataFormat) {

		catalogTreeModule.assertAccessible("DATAFORMATS", PurviewType.WRITE);
		if (dataFormat.getName() == null
				|| dataFormat.getName().equals("")) {
			throw new BOFException(
					GaltaNorErrorCode.DATAFORMAT_NAME_IS_NULL);
		} else {
			DataFormat dbDF = (DataFormat) GaltaNorDAOFactory.getDataFormatDAO().load(
					dataFormat.getName());
			if (dbDF == null) {
				throw new BOFException(
						GaltaNorErrorCode.DATAFORMAT_NOT_EXIST_NAME);
			}
			dbDF.setName(dataFormat.getName());

			dbDF.setType(dataFormat.getType());
			dbDF.setPrefix(dataFormat.getPrefix());
			dbDF.setSuffix(dataFormat.getSuffix());
			dbDF.setViewType(dataFormat.getViewType());

			dbDF.setScale(dataFormat.getScale());
			dbDF.setDecimal(dataFormat.getDecimal());
			dbDF.setDate(dataFormat.getDate());
			dbDF.setTime(dataFormat.getTime());

			GaltaNorDAOFactory.getDataFormatDAO().update(dbDF);
			String logDetail = "{数据格式类型:" + dbDF.getType() + ";名称:"
			+ dbDF.getName() + "}";
			OperationLog.getInstance().addOperationLog(
					OperationType.ADVANCED_SECURITY_DATAFORMATS_UPDATE, logDetail);
			return dbDF;
		}

	}

	/**
	 * A name that is empty or already exists is rejected. The format is saved as given and the
	 * creation is logged.
	 */
	public DataFormat createDataFormat(DataFormat dataFormat) {

		catalogTreeModule.assertAccessible("DATAFORMATS", PurviewType.WRITE);
		if (dataFormat.getName() == null
				|| dataFormat.getName().equals("")) {
			throw new BOFException(
					GaltaNorErrorCode.DATAFORMAT_NAME_IS_NULL);
		} else {
			if (GaltaNorDAOFactory.getDataFormatDAO().load(dataFormat.getName()) != null) {
				throw new BOFException(
						GaltaNorErrorCode.META_DATAFORMAT_EXIST);
			}
			GaltaNorDAOFactory.getDataFormatDAO().save(dataFormat);
			String logDetail = "{数据格式类型:" + dataFormat.getType() + ";名称:"
			+ dataFormat.getName() + "}";
			OperationLog.getInstance().addOperationLog(
					OperationType.ADVANCED_SECURITY_DATAFORMATS_CREATE, logDetail);
			return dataFormat;
		}

	}

	public List<DataFormat> getDataFormatByType(ValueType type) {
		return GaltaNorDAOFactory.getDataFormatDAO().getByType(type);
	}

	public DataFormat getDataFormatByName(String name) {
		return GaltaNorDAOFactory.getDataFormatDAO().getByName(name);
	}

	/**
	 * Throws META_DATAFORMAT_EXIST when the name is taken and returns normally when it is free.
	 */
	public void existDataFormat(String name) {
		if (GaltaNorDAOFactory.getDataFormatDAO().load(name) != null) {
			throw new BOFException(
					GaltaNorErrorCode.META_DATAFORMAT_EXIST);
		}
	}

	/**
	 * Plain lookups by id for business and user-level resources, with no permission check.
	 */
	public BusinessTheme getBusinessTheme(String id) {
		return (BusinessTheme) GaltaNorDAOFactory.getBusinessThemeDAO().load(id);
	}

	public BusinessObject getBusinessObject(String id) {
		return (BusinessObject) GaltaNorDAOFactory.getBusinessObjectDAO().load(id);
	}

	public BusinessAttribute getBusinessAttribute(String id) {
		return (BusinessAttribute) GaltaNorDAOFactory.getBusinessAttributeDAO()
				.load(id);
	}

	public List<BusinessAttribute> getBusinessAttributeByThemeId(String themeId) {
		return GaltaNorDAOFactory.getBusinessAttributeDAO().findObjectsByThemeID(
				themeId);
	}

	public UserProperty getUserProperty(String id) {
		return (UserProperty) GaltaNorDAOFactory.getUserPropertyDAO().load(id);
	}

	public JumpRule getJumpRule(String id) {
		return (JumpRule) GaltaNorDAOFactory.getJumpRuleDAO().load(id);
	}

	public URLLink getURLLink(String id) {
		return (URLLink) GaltaNorDAOFactory.getUrlLinkDAO().load(id);
	}

}
