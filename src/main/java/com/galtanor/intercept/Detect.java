/*
 * Gates calls by a per-data-source check stored in table t_detect, reached through the pool's
 * "res" connection. Each row holds a flag, connection details for a target database and a
 * detection query. before() lets a call through unless the flag is "1" and that query runs on the
 * target and returns no rows. Target DataSource objects are built from the row on first use and
 * cached in the static dsMap, which saveSettings refreshes after updates. loadSettings and
 * saveSettings give a settings screen its read and write path. getInstance must run first because
 * it creates dsMap.
 */
package com.galtanor.intercept;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.PurviewType;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.repository.UpgradeHelper;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.repository.DataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Detect {

	private final static String VERSION = "$Revision: 1.4 $";
	private static Logger log = Logger.getLogger(Detect.class);

	private static Detect _instance = null;
	/**
	 * Filled lazily by getDataSource and kept until saveSettings evicts an entry, so built data
	 * sources outlive a single call.
	 */
	private static Map<String,DataSource> dsMap; //Map<数据源名称,连接池的数据源>

	private Detect(){
	}

	/**
	 * Creates dsMap together with the instance, so getDataSource and saveSettings read a null map
	 * until this has run once.
	 */
	public static Detect getInstance(){
		if (_instance == null){
			_instance = new Detect();
			dsMap = new HashMap<String, DataSource>();
		}
		return _instance;
	}

	/**
	 * Asks UpgradeHelper for a dialect-specific create statement for t_detect, with ten string
	 * columns, and runs it. Any exception is discarded, so loadSettings goes on whether or not the
	 * create succeeded.
	 */
	private static void createTableDetect(){
		Connection respConn = null;
		Statement stmt = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			DBType dbType = GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseType();
			stmt = respConn.createStatement();
			// The three arrays line up by position with the column names, so adding a column means
			// adding an entry to each; c_name is the only column given false and the only name in
			// the last array.
			String sql = UpgradeHelper.getCreateSQL(dbType, "t_detect", 
					new String[] {"c_name","c_flag","c_dbserver","c_dbtype","c_dbname","c_dbuser","c_dbpass","c_querysql","c_desc","c_tipInfo"},
					new ValueType[]{ValueType.STRING,ValueType.STRING,ValueType.STRING,ValueType.STRING,ValueType.STRING,ValueType.STRING,
							 ValueType.STRING,ValueType.STRING,ValueType.STRING,ValueType.STRING},
					new boolean[]{false,true,true,true,true,true,true,true,true,true},
					new String[]{"c_name"});
			stmt.executeUpdate(sql);
		} catch (Exception e) {
		} finally{
			try {
				if(stmt != null){
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}
	}
	
	/**
	 * args[0] is read as the data source name. A missing array, empty array, empty name or unset
	 * flag all return true, so a call is blocked only when checkQuerySQL returns false.
	 */
	public boolean before(String[] args) {
		if(args == null || args.length == 0) return true;
		String dsName = args[0];
		if(StringUtil.isNullOrEmpty(dsName)) return true;
		if(!checkFlag(dsName)) return true;
		return checkQuerySQL(dsName);
	}
	/**
	 * No work is done after the call.
	 */
	public void after(String[] args) {
	}
	
	/**
	 * True only when a row for dsName exists and its c_flag equals "1". A missing row, a null or
	 * other flag value, or any exception leaves it false.
	 */
	private boolean checkFlag(String dsName){
		boolean needCheckSql = false;
		Connection respConn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			prep = respConn.prepareStatement("select c_flag from t_detect where c_name = ?");
			prep.setString(1, dsName);
			rs = prep.executeQuery();
			if(rs.next()){
				needCheckSql = "1".equals(rs.getString("c_flag"));
			}
		} catch (Exception e) {
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}
		return needCheckSql;
	}
	
	// Runs the configured detection query; false only when it succeeds and returns no rows
	private boolean checkQuerySQL(String dsName){
		boolean notEmpty = true;
		String querySql = getQuerySQL(dsName);
		if(querySql == null) return notEmpty;	
		// Collapses every whitespace run, including line breaks from a stored multi-line query, to
		// one space: "select *\n  from t" becomes "select * from t".
		querySql = querySql.replaceAll("\\s+", " ");
		DataSource ds = getDataSource(dsName);
		// A null here means the row lacks connection details or its type has no driver mapping,
		// and the call is allowed.
		if(ds == null) return notEmpty;
		Connection conn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
        try {
        	conn = ConnectionPool.getInstance().getConnection(ds);
        	prep = conn.prepareStatement(querySql);
			rs = prep.executeQuery();
			// The result depends only on whether a first row exists; its column values are never
			// read.
			notEmpty = rs.next();
		} catch (Exception e) {
			log.error("Error", e);
		}  finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
			}
		}	
		return notEmpty;
	}

	/**
	 * Returns the row's c_querysql as stored, or null when there is no row or the lookup fails;
	 * checkQuerySQL treats both as nothing to check.
	 */
	private String getQuerySQL(String dsName){
		Connection respConn = null;
		String result = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			prep = respConn.prepareStatement("select c_querysql from t_detect where c_name = ?");
			prep.setString(1, dsName);
			rs = prep.executeQuery();
			if(rs.next()){
				result = rs.getString("c_querysql");				
			}
		} catch (Exception e) {
			log.error("Error", e);
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}
		return result;		
	}
	
	/**
	 * Returns the cached DataSource for dsName or builds one from the t_detect row. The cache is
	 * keyed by the plain name, so a second call with the same name skips the database entirely.
	 */
	private DataSource getDataSource(String dsName) {		
		DataSource result = dsMap.get(dsName);
		if(result != null) return result;
		String[] dsInfos = getQuerySQLInfo(dsName);
		// Index 5 is c_querysql in the array from getQuerySQLInfo, so a row with connection
		// details but no query builds nothing.
		if(dsInfos == null || dsInfos.length < 6 || StringUtil.isNullOrEmpty(dsInfos[5])) return null;		
		// The stored type text is upper-cased and must then match a DBType constant name exactly.
		DBType dbType = DBType.valueOf(dsInfos[1].toUpperCase());
		// getQuerySQLInfo orders the array as server, type, name, user, password, query,
		// description, so indexes 0 and 2 are server and database name.
		String[] driverInfo = translateDriverInfo(dbType, dsInfos[0], dsInfos[2]);
		if(driverInfo == null) return null;
		result = new DataSource();
		result.setDriver(driverInfo[0]);
		result.setDriverType(dbType);
		result.setUrl(driverInfo[1]);
		result.setId(UUIDGenerator.generate());
		result.setMaxConnection(0);
		// Appending a fresh UUID gives each built data source a distinct name, while dsMap is
		// still keyed by the plain dsName.
		result.setName(dsName + UUIDGenerator.generate());
		result.setUser(dsInfos[3]);
		result.setPassword(dsInfos[4]);	
		dsMap.put(dsName, result);
		return result;
	}	
	
	/**
	 * Returns null when there is no row or any of server, type, database name or user is empty. A
	 * null password becomes "", while query and description may stay null.
	 */
	private String[] getQuerySQLInfo(String dsName){
		Connection respConn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			prep = respConn.prepareStatement("select * from t_detect where c_name = ?");
			prep.setString(1, dsName);
			rs = prep.executeQuery();
			if(rs.next()){
				String dbserver = rs.getString("c_dbserver");
				String dbtype = rs.getString("c_dbtype");
				String dbname = rs.getString("c_dbname");
				String dbuser = rs.getString("c_dbuser");
				String dbpass = rs.getString("c_dbpass");
				String querysql = rs.getString("c_querysql");
				String desc = rs.getString("c_desc");
				if(StringUtil.isNullOrEmpty(dbserver) || StringUtil.isNullOrEmpty(dbtype) || StringUtil.isNullOrEmpty(dbname) || StringUtil.isNullOrEmpty(dbuser)) return null;
				if(dbpass == null) dbpass = "";
				String[] ret = new String[]{dbserver,dbtype,dbname,dbuser,dbpass,querysql,desc};
				return ret;
			}
		} catch (Exception e) {
			log.error("Error", e);
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}
		return null;
	}

	/**
	 * Returns a two-element array of driver class and JDBC URL, or null for a type with no case.
	 * Both callers treat null as "no usable data source".
	 */
	private String[] translateDriverInfo(DBType dbType, String dbServer, String dbName) {
		String driverStr = "";
		String urlStr = "";		
		switch(dbType){
		case DB2_400:
		case DB2:
			driverStr = "COM.ibm.db2.jdbc.net.DB2Driver";
			urlStr = "jdbc:db2://" + dbServer + "/" + dbName;
			break;
		case DB2_V9:
			driverStr = "com.ibm.db2.jcc.DB2Driver";
			// A default port is added only when the server text has no colon. For example, server
			// "db1" and name "orcl" in the ORACLE case give "jdbc:oracle:thin:@db1:1521:orcl",
			// while "db1:1522" gives "jdbc:oracle:thin:@db1:1522:orcl".
			if(dbServer.indexOf(":") == -1){
				urlStr = "jdbc:db2://" + dbServer + ":50000/" + dbName + ":deferPrepares=false;";
			}else{
				urlStr = "jdbc:db2://" + dbServer + "/" + dbName + ":deferPrepares=false;";				
			}
			break;
		case MSSQL:
			driverStr = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			if(dbServer.indexOf(":") == -1){
				urlStr = "jdbc:sqlserver://" + dbServer + ":1433;databaseName=" + dbName + ";SelectMethod=cursor";
			}else{
				urlStr = "jdbc:microsoft:sqlserver://" + dbServer + ";databaseName=" + dbName + ";SelectMethod=cursor";				
			}
			break;
		case ORACLE:
			driverStr = "oracle.jdbc.driver.OracleDriver";
			if(dbServer.indexOf(":") == -1){
				urlStr = "jdbc:oracle:thin:@" + dbServer + ":1521:" + dbName;
			}else{
				urlStr = "jdbc:oracle:thin:@" + dbServer + ":" + dbName;
			}
			break;
		case ORACLE_OCI:
			driverStr = "oracle.jdbc.driver.OracleDriver";
			urlStr = "jdbc:oracle:oci:@" + dbServer;
			break;
		case INFORMIX:
			driverStr = "com.informix.jdbc.IfxDriver";
			// For this type and SYBASE the server field must hold the complete JDBC URL, and the
			// database name is not used.
			urlStr = dbServer;
			break;
		case SYBASE: {
			driverStr = "com.sybase.jdbc2.jdbc.SybDriver";
			urlStr = dbServer;
			break;
		}
		case MYSQL:  {
			driverStr = "com.mysql.jdbc.Driver";
			urlStr = "jdbc:mysql://" + dbServer + "/" + dbName ;
			// A "?" in the database name means it already carries URL parameters, so the default
			// parameters are appended only when it is absent.
			if(dbName.indexOf("?") == -1){
				urlStr += "?useUnicode=true&characterEncoding=GBK";
			}
			break;
		}		
		case HSQL: {
			driverStr = "org.hsqldb.jdbcDriver";
			// Only the database name is used here, so the server field is ignored.
			urlStr = "jdbc:hsqldb:" + dbName;
			break;
		}
		case TERADATA: {
			driverStr = "com.ncr.teradata.TeraDriver";
			urlStr = "jdbc:teradata://" + dbServer + "/DataBase=" + dbName + ",client_charset=gbk";
			break;
		}
		default:
			return null;
		}
		String[] result = {driverStr,urlStr};
		return result;
	}
	
	/**
	 * Runs createTableDetect first so the select below has a table to read. Then it lists one item
	 * per catalog element under "DATASOURCES" with write purview, each starting with flag "0".
	 */
	public List<DetectItem> loadSettings(){
		createTableDetect();
		List<DetectItem> result = new ArrayList<DetectItem>();
		for (ICatalogElement element : GaltaNorModule.getInstance().getCatalogTreeModule().getChildElementsWithPurviewType(
				"DATASOURCES", PurviewType.WRITE.getName())) {
			result.add(new DetectItem(element.getName(),"0"));		
		}		
		// With no writable data sources the table is not queried at all.
		if(result.size() == 0) return result;		
		
		Connection respConn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			prep = respConn.prepareStatement("select * from t_detect");
			rs = prep.executeQuery();
			// Stored rows overwrite the defaults of the item with the same name. Rows whose name
			// matches no listed element are ignored, so a row survives in the table but is hidden
			// from the list.
			while(rs.next()){
				String name = rs.getString("c_name");
				for (DetectItem item : result) {
					if(item.getName().equals(name)){
						item.setFlag(rs.getString("c_flag"));
						item.setDbname(rs.getString("c_dbname"));
						item.setDbpass(rs.getString("c_dbpass"));
						item.setDbserver(rs.getString("c_dbserver"));
						item.setDbtype(rs.getString("c_dbtype"));
						item.setDbuser(rs.getString("c_dbuser"));
						item.setDesc(rs.getString("c_desc"));
						item.setQuerysql(rs.getString("c_querysql"));
						item.setTipInfo(rs.getString("c_tipInfo"));
					}					
				}
			}
		} catch (Exception e) {
			log.error("Error", e);
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}
		return result;
	}
	
	/**
	 * Upserts one row per item by name: it selects first, then updates the existing row or inserts
	 * a new one. A SQLException on one item is logged and the loop goes on to the next item.
	 */
	public void saveSettings(List<DetectItem> items){
		if(items == null) return;
		
		Connection respConn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			for (DetectItem item : items) {
				String name = item.getName();
				String flag = item.getFlag();
				String dbserver = item.getDbserver();
				String dbtype = item.getDbtype();
				String dbname = item.getDbname();
				String dbuser = item.getDbuser();
				String dbpass = item.getDbpass();
				String querysql = item.getQuerysql();
				String desc = item.getDesc();
				String tipInfo = item.getTipInfo();
				// prep and rs are replaced on every pass, so the finally block below closes only
				// the last pair.
				prep = respConn.prepareStatement("select * from t_detect where c_name = ?");
				prep.setString(1, name);
				rs = prep.executeQuery();
				if(rs.next()){
					PreparedStatement ps = null;
					try {
						ps = respConn.prepareStatement("update t_detect set c_flag=?,c_dbserver=?,c_dbtype=?,c_dbname=?,c_dbuser=?,c_dbpass=?,c_querysql=?,c_desc=?,c_tipInfo=? where c_name=?");
						ps.setString(1, flag);
						ps.setString(2, dbserver);
						ps.setString(3, dbtype);
						ps.setString(4, dbname);
						ps.setString(5, dbuser);
						ps.setString(6, dbpass);
						ps.setString(7, querysql);
						ps.setString(8, desc);
						ps.setString(9, tipInfo);
						ps.setString(10, name);
						ps.executeUpdate();
						// Only a data source already cached is changed. Its driver, URL and
						// credentials are updated in place so the next checkQuerySQL uses the
						// saved details without rebuilding.
						DataSource ds = dsMap.get(name);
						if(ds != null){
							DBType dbType = DBType.valueOf(dbtype.toUpperCase());
							String[] driverInfo = translateDriverInfo(dbType, dbserver, dbname);
							if(driverInfo == null){
								// Evicting the entry makes the next getDataSource rebuild from the
								// row, and that rebuild also finds no driver mapping and returns
								// null.
								dsMap.remove(name);
							}else{
								ds.setDriver(driverInfo[0]);
								ds.setDriverType(dbType);
								ds.setUrl(driverInfo[1]);
								ds.setUser(dbuser);
								ds.setPassword(dbpass);			
								dsMap.put(name, ds);								
							}
						}
					} catch (SQLException e){
						log.error("Error", e);
					} finally{
						try {
							if(ps != null){
								ps.close();
							}
						} catch (SQLException e) {
						}
					}					
				}else{
					PreparedStatement ps = null;
					try {
						// A new row does not touch dsMap; the next getDataSource call for this
						// name builds its data source from the row.
						ps = respConn.prepareStatement("insert into t_detect(c_name,c_flag,c_dbserver,c_dbtype,c_dbname,c_dbuser,c_dbpass,c_querysql,c_desc,c_tipInfo) values(?,?,?,?,?,?,?,?,?,?)");
						ps.setString(1, name);
						ps.setString(2, flag);
						ps.setString(3, dbserver);
						ps.setString(4, dbtype);
						ps.setString(5, dbname);
						ps.setString(6, dbuser);
						ps.setString(7, dbpass);
						ps.setString(8, querysql);
						ps.setString(9, desc);
						ps.setString(10, tipInfo);
						ps.executeUpdate();	
					} catch (SQLException e){
						log.error("Error", e);
					} finally{
						try {
							if(ps != null){
								ps.close();
							}
						} catch (SQLException e) {
						}
					}					
				}								
			}
		} catch (Exception e) {
			log.error("Error", e);
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if(prep != null){
					prep.close();
				}
			} catch (SQLException e) {
			}			
			try {
				respConn.close();
			} catch (SQLException e) {
			}			
		}		
	}	
}
