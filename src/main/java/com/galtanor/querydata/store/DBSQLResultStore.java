/*
 * Runs a business view's query against its source database over a pooled JDBC connection and
 * copies a window of the rows into a table on a per-session in-memory HSQLDB connection. Later
 * page, distinct-value and count requests are answered from that table. execute and getDataRows
 * call setView, then executeInDatabase, which builds the SQL or procedure call, positions the
 * cursor per database type in runSQL, runRawSQL or runProcedure, creates the table through
 * initDataTable and inserts rows in batches. getGridDataInternal reads a page with HSQLDB's
 * "select limit" form and reloads through ensureGridDataInMemDB when the page lies outside
 * [startPage, endPage). The fields viewState, dataTableId, idToTempId, tooMuchRows and the page
 * bounds carry state between these calls.
 */
package com.galtanor.querydata.store;

import bof.BOFException;
import bof.config.ISystemConfig;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.util.DBType;
import bof.util.JdbcUtil;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.JDBCTableType;
import com.galtanor.expression.DateValue;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.InnerParamProxy;
import com.galtanor.expression.MultiValue;
import com.galtanor.expression.NumValue;
import com.galtanor.expression.ParamIgnoreAreaItem;
import com.galtanor.expression.ParamValue;
import com.galtanor.expression.SQLPartBuilder;
import com.galtanor.expression.StrValue;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.BusinessAttributeBO;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewCalcFieldBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.metadata.DataFormatBO;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.metadata.ProcedureQuery;
import com.galtanor.metadata.SQLBuilder;
import com.galtanor.metadata.TransformRuleBO;
import com.galtanor.metadata.WarningBO;
import com.galtanor.querydata.Calculator;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SubtotalCalculator;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.OrderBy;
import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.FieldType;
import com.galtanor.util.GridDataUtil;
import com.galtanor.util.SessionUUIDGenerator;
import com.galtanor.util.SysParams;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.dialect.DB2400Dialect;

/**
 * 采用JDBC从数据库获取数据,并将结果保存到Hsqldb内存数据库。<br/>
 * 针对较大的结果集采用分页读取数据库，并将数据放到内存数据库中。<br/>
 * 处理流程:1,首先：根据query生成相应的SQL语句，2，然后：从数据库获取分页数据，3接着：将其放到Hsqldb库，4,最后：从Hsqldb库获取分页数据再转换成GridData
 */
public class DBSQLResultStore extends SQLResultStore {
	/**
	 * Returns a new store; each instance gets its own dataTableId, so two stores in one session
	 * write to different memory tables on the shared session connection.
	 */
	public static SQLResultStore newInstance() {
		return new DBSQLResultStore();
	}

	private static final Logger log = Logger.getLogger(DBSQLResultStore.class);

	/**
	 * Logger named "bof.trace", used only for the CREATE TABLE text of the memory table.
	 */
	private static final Logger traceLog = Logger.getLogger("bof.trace");

	/**
	 * Name of this store's memory table: "T" followed by a short id. getGridDataInternal and
	 * getAllDataRowCount parse everything after the leading "T" with Integer.valueOf (for example
	 * "T123" gives 123), so the generated suffix must be numeric and fit in an int. It is also the
	 * alias of the derived table in the count queries.
	 */
	protected String dataTableId = "T" + SessionUUIDGenerator.generateShortId();

	/**
	 * Maps each view field id to the column name that field has in the memory table, as built by
	 * SessionUUIDGenerator.buildFieldTempID. It is cleared and refilled before every non-procedure
	 * query. Warning SQL and distinct queries read it, and the filter code parses each value after
	 * its first character as an Integer.
	 */
	protected Map<String,String> idToTempId = new HashMap<String, String>();

	/**
	 * True when the memory table holds only part of the result: at least maxRows rows came back,
	 * or the source is INFORMIX. While it is set, in-memory filtering, in-memory distinct values
	 * and getAllDataRowCount's count are bypassed.
	 */
	protected boolean tooMuchRows;
	/**
	 * True when the simple filter yields an expression for the source database type.
	 * getDistinctValue then goes to the source database, because the memory table already holds
	 * only filtered rows.
	 */
	protected boolean hasFilterWhenExeInDB;

	/**
	 * Half-open range [startPage, endPage) of pages currently held in the memory table. Starting
	 * both at -1 makes the range empty, so the first ensureGridDataInMemDB call always loads.
	 */
	private int startPage = -1;
	private int endPage = -1;

	/**
	 * Loads the first window (page 0) into the memory table and returns executeInDatabase's count.
	 * The count is exact when fewer than maxRows rows were copied; otherwise it is the result of a
	 * count query, or Integer.MAX_VALUE when no count is taken.
	 */
	@Override
	public int execute(BusinessViewBO businessView, BusinessViewState viewState) {
		this.viewState = viewState;

		setView(businessView);

		dataRows = executeInDatabase(0);

		return dataRows;
	}

	/**
	 * With getCountOnly, only a count query runs on the source and the memory table is left
	 * untouched; procedure views then give Integer.MAX_VALUE. Otherwise it behaves like execute.
	 */
	public int getDataRows(BusinessViewBO businessView, BusinessViewState viewState, boolean getCountOnly) {

		this.viewState = viewState;

		setView(businessView);

		if (getCountOnly) {
			dataRows = getResultSetCount();
		} else
			dataRows = executeInDatabase(0);

		return dataRows;
	}

	/**
	 * Returns the database's execution plan for the view's query as a GridData instead of its
	 * rows. A multi-SQL expression is laid out as item 0 for prepare statements (run only when the
	 * output index is above 0), the item at getOutputSql() for the query, and the item after it
	 * for cleanup statements, which run in the finally block.
	 */
	@Override
	public GridData explain(BusinessViewBO businessView, BusinessViewState viewState) {
		String charset = businessView.getDataSource().getDbCharset();

		this.viewState = viewState;

		setView(businessView);

		// INFORMIX is rejected before any connection is taken from the pool.
		if (viewState.getDbType() == DBType.INFORMIX) {
			throw new BOFException(GaltaNorErrorCode.SQL_UNSUPPORTED_TYPE_EXPLAIN).setDetail(
					viewState.getDbType().name());
		}

		Expression expr = getView().getTableExpression();

		SQLBuilder.setParametersValue(expr, viewState);
		String sql = null;

		Connection dbConn = null;
		Statement dbStat = null;
		GridData data = null;
		try {
			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());
			// Auto-commit is switched off only when the driver reports transaction support, so the
			// prepare statements, the query and the cleanup statements share one transaction on
			// this connection.
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			if (expr.isMutilSql() && expr.getOutputSql() > 0) {
				String prepareSQL = expr.getExpressionItems().get(0).getSQLPart().getSqlStr();
				// The split pattern breaks on every ';' and swallows spaces plus line breaks that
				// directly follow it. For example "a;  \r\nb;c" becomes "a", "b", "c". A trailing
				// ';' yields no extra element, and runPrepareSQL skips any empty element.
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			if (expr.isMutilSql()) {
				sql = SQLBuilder.getSQL(
						(Expression) expr.getExpressionItems().get(expr.getOutputSql()), viewState);

			} else
				sql = SQLBuilder.getSQL(expr, viewState);

			// For raw-SQL views the whitespace is collapsed, and the text from the first "(" to
			// the last ")" is taken and unwrapped. This happens only when some non-")" text
			// follows that bracket. For example "select * from (select a from t) x" becomes
			// "select a from t". SQL that ends in ")" stays unchanged.
			if (getView().getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW) {
				Pattern pattern = Pattern.compile("^[^(]*(\\(.+\\))[^)]+$");
				sql = sql.replaceAll("\\s+", " ");
				Matcher matcher = pattern.matcher(sql);
				if (matcher.find()) {
					sql = matcher.group(1);
					sql = sql.substring(1, sql.length() - 1).trim();
				}
			}

			dbStat = dbConn.createStatement();
			switch (viewState.getDbType()) {
			case MSSQL:
				// With showplan_all on, the server returns plan rows instead of running the query.
				// The finally block turns it off again, so the connection does not stay in plan
				// mode for later statements.
				dbStat.executeUpdate("set showplan_all on");
				try {
					ResultSet dbRs = dbStat.executeQuery(sql);
					data = resultSetToGridData(dbRs, charset);
				} finally {
					dbStat.executeUpdate("set showplan_all off");
				}
				break;
			case ORACLE:

				// "explain plan for" writes rows into plan_table; any result set it reports is
				// closed before plan_table is read. The delete after reading keeps old rows out of
				// the next explain, but it runs only when the read succeeded.
				boolean hasRs = dbStat.execute("explain plan for " + sql);
				if (hasRs) {
					dbStat.getResultSet().close();
				}
				ResultSet dbRs = dbStat.executeQuery("select * from plan_table");
				data = resultSetToGridData(dbRs, charset);

				dbStat.executeUpdate("delete from plan_table");
				break;
			case DB2:
			case DB2_400:
			case DB2_V9:
				// In explain mode the statement is compiled and explained rather than run. An
				// SQLException whose class simple name is BugCheckException is swallowed and every
				// other one is rethrown. The mode is reset in finally whatever happens.
				dbStat.executeUpdate("set current explain mode explain");
				try {
					dbStat.execute(sql);
				} catch (SQLException ex) {
					if (!ex.getClass().getSimpleName().equals("BugCheckException")) {
						throw ex;
					}
				} finally {
					dbStat.executeUpdate("set current explain mode no");
				}
				try {
					dbRs = dbStat
							.executeQuery("SELECT OPERATOR_ID, OPERATOR_TYPE, TOTAL_COST, IO_COST, CPU_COST, RE_TOTAL_COST, RE_IO_COST, RE_CPU_COST, COMM_COST, FIRST_COMM_COST, FIRST_ROW_COST, BUFFERS, REMOTE_TOTAL_COST, REMOTE_COMM_COST FROM EXPLAIN_OPERATOR WHERE EXPLAIN_LEVEL = 'P' ORDER BY OPERATOR_ID FOR READ ONLY");

					data = resultSetToGridData(dbRs, charset);

					ResultSet sqlRs = dbStat
							.executeQuery("SELECT STATEMENT_TEXT FROM EXPLAIN_STATEMENT WHERE EXPLAIN_LEVEL = 'P' FOR READ ONLY");
					GridData newSQLData = resultSetToGridData(sqlRs, charset);

					// When exactly one statement row exists, its text becomes a new first row
					// padded with empty cells up to the plan's column count. For example, a
					// 14-column plan gets the text cell plus 13 empty cells.
					if (newSQLData.getRowsCount() == 1) {
						List<CellData> newSQL = newSQLData.getData().get(0);
						for (int i = 1; i < data.getColumnsCount(); i++) {
							CellData empty = new CellData();
							empty.setStringValue("");
							newSQL.add(empty);
						}
						data.getData().add(0, newSQL);
					}
				} finally {
					// Clears all eight explain tables even when reading the plan failed, so rows
					// from this run are never picked up later.
					dbStat.executeUpdate("delete from EXPLAIN_ARGUMENT");
					dbStat.executeUpdate("delete from EXPLAIN_DIAGNOSTIC");
					dbStat.executeUpdate("delete from EXPLAIN_DIAGNOSTIC_DATA");
					dbStat.executeUpdate("delete from EXPLAIN_INSTANCE");
					dbStat.executeUpdate("delete from EXPLAIN_OBJECT");
					dbStat.executeUpdate("delete from EXPLAIN_OPERATOR");
					dbStat.executeUpdate("delete from EXPLAIN_STATEMENT");
					dbStat.executeUpdate("delete from EXPLAIN_STREAM");
				}

				break;
			default:
				// Any other database type gets a plain "explain " prefix.
				dbRs = dbStat.executeQuery("explain " + sql);
				data = resultSetToGridData(dbRs, charset);
			}

		} catch (SQLException ex) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, ex).setDetail(sql);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			closeDBObject(null, dbStat, null);

			// 执行后处理
			if (expr != null && expr.isMutilSql() && expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
				// Finally order: close the statement, run the cleanup item (only when one follows
				// the output item; its failure is only logged), drop the temp tables in cleanup,
				// then close the connection.
				String prepareSQL = expr.getExpressionItems().get(expr.getOutputSql() + 1).getSQLPart().getSqlStr();
				try {
					runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
				} catch (SQLException e) {
					log.warn("Run Clean Up fail.", e);
				}
			}

			cleanup(dbConn);

			closeDBObject(null, null, dbConn);
		}
		return data;
	}

	/**
	 * Returns the column labels of the view's SQL in result order, using the column name when a
	 * label is empty. It builds the SQL with getSQLFromAllFields, so the full field set is listed,
	 * and applies the same raw unwrapping and multi-SQL prepare/cleanup steps as explain.
	 */
	@Override
	public Set<String> getFieldNamesBySql(BusinessViewBO businessView, BusinessViewState viewState) {
		this.viewState = viewState;

		setView(businessView);

		Expression expr = getView().getTableExpression();

		SQLBuilder.setParametersValue(expr, viewState);
		String sql = null;

		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;

		ResultSetMetaData rsmd = null;
		// special order
		Set<String> lst = new LinkedHashSet<String>();
		try {
			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			if (expr.isMutilSql() && expr.getOutputSql() > 0) {
				String prepareSQL = expr.getExpressionItems().get(0).getSQLPart().getSqlStr();
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			if (expr.isMutilSql()) {
				sql = SQLBuilder.getSQLFromAllFields(
						(Expression) expr.getExpressionItems().get(expr.getOutputSql()), viewState, true);

			} else
				sql = SQLBuilder.getSQLFromAllFields(expr, viewState, true);

			// Unlike explain, the outer bracket unwrapping applies to every query type here, not
			// just raw-SQL views.
			Pattern pattern = Pattern.compile("^[^(]*(\\(.+\\))[^)]+$");
			sql = sql.replaceAll("\\s+", " ");
			Matcher matcher = pattern.matcher(sql);
			if (matcher.find()) {
				sql = matcher.group(1);
				sql = sql.substring(1, sql.length() - 1).trim();
			}
			
			if(viewState.getDbType()==DBType.TERADATA){
				// append sample 0 unless the sql already limits its rows
				String regex = "\\s+\\w+\\s+[-]?[0-9]+\\s*$";
				// Example: "select a from t" becomes "select a from t sample 0". "select a from t
				// sample 5" matches the first pattern and "sel top 10 a from t" matches the
				// second, so both stay as they are.
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(sql);

				if(!matcher.find()){
					regex = "^\\s*sel(ect)?\\s+top\\s+[0-9]+\\s+";
					pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
					matcher = pattern.matcher(sql);
					if(!matcher.find()){
						sql = sql+" sample 0";
					}
				}
			}
			
			dbStat = dbConn.createStatement();

			dbRs = dbStat.executeQuery(sql);

			rsmd = dbRs.getMetaData();

			int cLen = rsmd.getColumnCount();
			for (int i = 1; i <= cLen; i++) {

				String cName = rsmd.getColumnLabel(i);
				if (StringUtil.isNullOrEmpty(cName)) {
					cName = rsmd.getColumnName(i);
				}
				// A duplicate label gets the smallest positive suffix not yet used. For example
				// labels A, A, A become A, A1, A2. The LinkedHashSet keeps them in column order.
				if (lst.contains(cName)) {
					int suffix = 0;
					while (lst.contains(cName + ++suffix)) {
						// do nothing
					}
					lst.add(cName + suffix);
				} else
					lst.add(cName);
			}

		} catch (SQLException ex) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, ex).setDetail(sql);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			closeDBObject(dbRs, dbStat, null);

			// 执行后处理
			if (expr != null && expr.isMutilSql() && expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
				String prepareSQL = expr.getExpressionItems().get(expr.getOutputSql() + 1).getSQLPart().getSqlStr();
				try {
					runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
				} catch (SQLException e) {
					log.warn("Run Clean Up fail.", e);
				}
			}

			cleanup(dbConn);

			closeDBObject(null, null, dbConn);
		}
		return lst;
	}

	/**
	 * Same SQL preparation as getFieldNamesBySql, but it returns one ValueType per result column
	 * in column order. BIT, TINYINT and any type not listed map to UNKNOWN, BIGINT maps to DOUBLE
	 * and CLOB maps to ASCII.
	 */
	@Override
	public List<ValueType> getFieldTypesBySql(BusinessViewBO businessView, BusinessViewState viewState) {
		this.viewState = viewState;

		setView(businessView);

		Expression expr = getView().getTableExpression();

		SQLBuilder.setParametersValue(expr, viewState);
		String sql = null;

		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;

		ResultSetMetaData rsmd = null;
		List<ValueType> lst = new ArrayList<ValueType>();
		try {
			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			if (expr.isMutilSql() && expr.getOutputSql() > 0) {
				String prepareSQL = expr.getExpressionItems().get(0).getSQLPart().getSqlStr();
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			if (expr.isMutilSql()) {
				sql = SQLBuilder.getSQLFromAllFields(
						(Expression) expr.getExpressionItems().get(expr.getOutputSql()), viewState, true);

			} else
				sql = SQLBuilder.getSQLFromAllFields(expr, viewState, true);

			Pattern pattern = Pattern.compile("^[^(]*(\\(.+\\))[^)]+$");
			sql = sql.replaceAll("\\s+", " ");
			Matcher matcher = pattern.matcher(sql);
			if (matcher.find()) {
				sql = matcher.group(1);
				sql = sql.substring(1, sql.length() - 1).trim();
			}

			if(viewState.getDbType()==DBType.TERADATA){
				// append sample 0 unless the sql already limits its rows
				String regex = "\\s+\\w+\\s+[-]?[0-9]+\\s*$";
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(sql);

				if(!matcher.find()){
					regex = "^\\s*sel(ect)?\\s+top\\s+[0-9]+\\s+";
					pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
					matcher = pattern.matcher(sql);
					if(!matcher.find()){
						sql = sql+" sample 0";
					}
				}
			}
			
			dbStat = dbConn.createStatement();

			dbRs = dbStat.executeQuery(sql);

			rsmd = dbRs.getMetaData();

			int cLen = rsmd.getColumnCount();
			for (int i = 1; i <= cLen; i++) {

				ValueType cType = ValueType.UNKNOWN;
				switch (rsmd.getColumnType(i)) {
				case Types.BINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					cType = ValueType.BINARY;
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					cType = ValueType.STRING;
					break;
				case Types.BIGINT:
					cType = ValueType.DOUBLE;
					break;
				case Types.SMALLINT:
				case Types.INTEGER:
					cType = ValueType.INTEGER;
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					// Any value of up to 9 digits fits in an int, while 10 digits can exceed
					// 2147483647. So NUMERIC(9,0) maps to INTEGER, and NUMERIC(10,0) or
					// NUMERIC(5,2) map to DOUBLE.
					if(rsmd.getScale(i)==0&&rsmd.getPrecision(i)<10){
						cType = ValueType.INTEGER;
					}else
						cType = ValueType.DOUBLE;
					break;
				case Types.REAL:
					cType = ValueType.DOUBLE;
					break;
				case Types.FLOAT:
				case Types.DOUBLE:
					cType = ValueType.DOUBLE;
					break;
				case Types.DATE:
					cType = ValueType.DATE;
					break;
				case Types.TIME:
					cType = ValueType.TIME;
					break;
				case Types.TIMESTAMP:
					cType = ValueType.DATETIME;
					break;
				case Types.CLOB:
					cType = ValueType.ASCII;
					break;
				default:
					cType = ValueType.UNKNOWN;
				}

				lst.add(cType);
			}

		} catch (SQLException ex) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, ex).setDetail(sql);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			closeDBObject(dbRs, dbStat, null);

			// 执行后处理
			if (expr != null && expr.isMutilSql() && expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
				String prepareSQL = expr.getExpressionItems().get(expr.getOutputSql() + 1).getSQLPart().getSqlStr();
				try {
					runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
				} catch (SQLException e) {
					log.warn("Run Clean Up fail.", e);
				}
			}

			cleanup(dbConn);

			closeDBObject(null, null, dbConn);
		}
		return lst;
	}

	/**
	 * Copies every row of an explain result into a new GridData. Header names fall back to the
	 * column name when the label is empty, values are formatted with a default DataFormatBO and a
	 * null pattern, and strings go through the source charset conversion. Types not listed leave
	 * an empty CellData in place, so every row still has one cell per column.
	 */
	private GridData resultSetToGridData(ResultSet dbRs, String charset) throws SQLException {
		ResultSetMetaData rsMeta = dbRs.getMetaData();

		GridData data = new GridData();
		List<String> header = new ArrayList<String>();
		data.setStringHeaders(header);
		try {
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				String name = rsMeta.getColumnLabel(i);
				if (StringUtil.isNullOrEmpty(name)) {
					name = rsMeta.getColumnName(i);
				}
				header.add(name);
			}
		} catch (NullPointerException e) {
			// A NullPointerException while reading column metadata is reported as
			// SQL_MSSQL_TYPE_ERROR.
			throw new BOFException(GaltaNorErrorCode.SQL_MSSQL_TYPE_ERROR);
		}

		List<List<CellData>> cells = new ArrayList<List<CellData>>();
		data.setData(cells);

		DataFormatBO format = new DataFormatBO();

		while (dbRs.next()) {
			List<CellData> row = new ArrayList<CellData>();
			cells.add(row);
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				CellData cell = new CellData();
				row.add(cell);

				int intValue;
				double doubleValue;
				float floatValue;
				switch (rsMeta.getColumnType(i)) {
				case Types.BIT:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					intValue = dbRs.getInt(i);
					cell.setIntValue(intValue);
					if (!dbRs.wasNull()) {
						cell.setDisplayValue(format.formatInteger(intValue, null));
					} else {
						cell.setNull(true);
					}
					break;
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.FLOAT:
				case Types.DOUBLE:
					doubleValue = dbRs.getDouble(i);
					cell.setDoubleValue(doubleValue);
					if (!dbRs.wasNull()) {
						cell.setDisplayValue(format.formatDouble(doubleValue, null));
					} else {
						cell.setNull(true);
					}
					break;
				case Types.REAL:
					floatValue = dbRs.getFloat(i);
					// A float is converted through its decimal string rather than widened
					// directly. For example 0.1f becomes 0.1 instead of 0.10000000149011612.
					doubleValue = Double.valueOf(Float.toString(floatValue));
					cell.setDoubleValue(doubleValue);
					if (!dbRs.wasNull()) {
						cell.setDisplayValue(format.formatDouble(doubleValue, null));
					} else {
						cell.setNull(true);
					}
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					String oldStr = dbRs.getString(i);
					String newStr = oldStr;
					newStr = StringUtil.changeCharsetFrom(oldStr, charset);
					cell.setStringValue(newStr);
					// The null flag comes from the raw value read before the charset conversion.
					cell.setNull(oldStr == null);
					cell.setDisplayValue(cell.getStringValue());
					break;
				case Types.DATE:
					Date date = dbRs.getDate(i);
					cell.setDateValue(ValueType.DATE, date);
					if (date != null)
						cell.setDisplayValue(format.formatDate(date, null));
					else
						cell.setNull(true);
					break;
				case Types.TIME:
					Time time = dbRs.getTime(i);
					cell.setDateValue(ValueType.TIME, time);
					if (time != null)
						cell.setDisplayValue(format.formatTime(time, null));
					else
						cell.setNull(true);
					break;
				case Types.TIMESTAMP:
					Timestamp dateTime = dbRs.getTimestamp(i);
					cell.setDateValue(ValueType.DATETIME, dateTime);
					if (dateTime != null)
						cell.setDisplayValue(format.formatTimestamp(dateTime, null));
					else
						cell.setNull(true);
					break;
				case Types.CLOB:
					// The CLOB is read in 4096-character chunks until read returns 0 or less. A
					// null reader yields a null cell with an empty string; an IOException leaves
					// the cell without a value.
					Reader reader = dbRs.getCharacterStream(i);
					if (reader == null) {
						// CLOBs may be NULL
						cell.setNull(true);
						cell.setStringValue("");
						break;
					}
					try {
						StringBuilder result = new StringBuilder(4096);
						char[] charbuf = new char[4096];
						for (int z = reader.read(charbuf); z > 0; z = reader.read(charbuf)) {
							result.append(charbuf, 0, z);
						}
						cell.setStringValue(result.toString());
						cell.setDisplayValue(cell.getStringValue());
					} catch (IOException ignore) {
					}
					break;
				default:
					break;
				}
			}
		}

		// Closes the result set only on a normal return; on an exception, the caller's finally
		// block closes the statement.
		dbRs.close();
		return data;
	}

	/**
	 * For raw-SQL views, rebuilds the view's output field names and types from the result set that
	 * actually came back. Names are deduplicated the same way as in getFieldNamesBySql. Each name
	 * forms the id "TEXT_FIELD.<name>"; when an existing output field references that id, its
	 * declared type is kept, otherwise the type is mapped from the JDBC type. It must run before
	 * initDataTable, which creates the memory columns.
	 */
	private void resetDetectOutputFields(ResultSet dbRs) {
		ResultSetMetaData rsmd = null;
		// special order
		Set<String> lst = new LinkedHashSet<String>();
		List<ValueType> tLst = new ArrayList<ValueType>();
		try {
			List<BusinessViewOutputFieldBO> outputFields = getView().getOutputFieldList();
			// referencedFieldIdList runs parallel to outputFields, so an index found in one list
			// selects the matching field in the other.
			List<String> referencedFieldIdList = new ArrayList<String>();
			for (BusinessViewOutputFieldBO outputFieldBO : outputFields) {
				referencedFieldIdList.add(outputFieldBO.getReferencedFieldId());
			}
			getView().getRawOutputFieldIdList();
			rsmd = dbRs.getMetaData();

			int cLen = rsmd.getColumnCount();
			for (int i = 1; i <= cLen; i++) {

				String cName = rsmd.getColumnLabel(i);
				if (StringUtil.isNullOrEmpty(cName)) {
					cName = rsmd.getColumnName(i);
				}
				if (lst.contains(cName)) {
					int suffix = 0;
					while (lst.contains(cName + ++suffix)) {
						// do nothing
					}
					cName = cName + suffix;
				}
				lst.add(cName);

				// FieldType.TEXT_FIELD.name() is the enum constant's name, so a column labelled
				// AMOUNT gives "TEXT_FIELD.AMOUNT".
				String fieldId = FieldType.TEXT_FIELD.name() + "." + cName;

				ValueType cType = ValueType.UNKNOWN;
				if (!referencedFieldIdList.contains(fieldId)) {
					switch (rsmd.getColumnType(i)) {
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						cType = ValueType.BINARY;
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						cType = ValueType.STRING;
						break;
					case Types.BIGINT:
						cType = ValueType.DOUBLE;
						break;
					case Types.SMALLINT:
					case Types.INTEGER:
						cType = ValueType.INTEGER;
						break;
					case Types.DECIMAL:
					case Types.NUMERIC:
						if (rsmd.getScale(i) == 0 && rsmd.getPrecision(i) < 10) {
							cType = ValueType.INTEGER;
						} else
							cType = ValueType.DOUBLE;
						break;
					case Types.REAL:
						cType = ValueType.DOUBLE;
						break;
					case Types.FLOAT:
					case Types.DOUBLE:
						cType = ValueType.DOUBLE;
						break;
					case Types.DATE:
						cType = ValueType.DATE;
						break;
					case Types.TIME:
						cType = ValueType.TIME;
						break;
					case Types.TIMESTAMP:
						cType = ValueType.DATETIME;
						break;
					case Types.CLOB:
						cType = ValueType.ASCII;
						break;
					default:
						cType = ValueType.UNKNOWN;
					}
				} else {
					// indexOf returns the first match, so if two output fields reference the same
					// id, the first one's type is used.
					BusinessViewOutputFieldBO outputFieldBO = outputFields.get(referencedFieldIdList.indexOf(fieldId));
					cType = outputFieldBO.getDataType();
				}

				tLst.add(cType);
			}

			// These setters replace the view's output field list and type list with ones derived
			// from the result set.
			getView().setOutputFields(lst);
			getView().setOutputFieldsType(tLst);

		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		}
	}

	/**
	 * 执行查询保存数据到Hsqldb内存数据库的表中
	 * @param pageNum
	 */
	private int executeInDatabase(int pageNum) {
		// Fills the memory table with the rows starting at page pageNum, up to maxRows of them. It
		// returns the row count, a count from the source when the cap was reached, or
		// Integer.MAX_VALUE when the total is unknown. The flags and page bounds set here are what
		// getGridDataInternal, getDistinctValue and getAllDataRowCount rely on afterwards.
		tooMuchRows = false;
		hasFilterWhenExeInDB = viewState.getSimpleFilter() != null
				&& viewState.getSimpleFilter().getExpression(viewState.getDbType()) != null;
		startPage = pageNum;
		String sql = null;
		String charset = getView().getDataSource().getDbCharset();

		boolean isProcedureView = getView().isProcedureView();
		CatalogElementType queryType = getView().getQueryType();

		Expression expr = getView().getTableExpression();

		// 赋值参数
		SQLBuilder.setParametersValue(expr, viewState);

		// Procedure views use F<i> aliases and procedure column names instead of temp ids, so the
		// map is built only for query views.
		if (!isProcedureView) {
			idToTempId.clear();
			for (BusinessViewOutputField field : getView().getFields()) {
				idToTempId.put(field.getId(), SessionUUIDGenerator.buildFieldTempID(field.getId()));
			}
		}

		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;

		Connection memConn = null;
		PreparedStatement memStat = null;
		ResultSetMetaData rsMeta = null;

		try {
			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			if (!isProcedureView) {
				// 执行预处理sql

				String prepareSQL = expr.getSQLPart().getPrepareSqlStr();
				// Non-procedure views use the expression's own prepare string rather than the
				// multi-SQL item layout used by explain and the count paths.
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			ISystemConfig config = GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(
					SysParams.MEMDB_MAXROW.name());
			// Without a MEMDB_MAXROW setting the cap is 1000. The value must parse as an int,
			// otherwise the outer catch reports SQL_ERROR. The cap never drops below the page
			// size; for example a setting of 500 with 1000 rows per page gives 1000.
			int maxRows = config == null ? 1000 : Integer.parseInt(config.getValue());
			maxRows = Math.max(maxRows, viewState.getRowsPerPage());

			// 执行主SQL
			if (!isProcedureView) {
				if (queryType == CatalogElementType.RAWSQL_BUSINESS_VIEW) {
					sql = SQLBuilder.getRawSQL(expr, viewState);
					sql = sql.replaceAll("\\s+", " ");

					// Raw SQL runs without paging rewrites, and its result decides the view's
					// output fields before the memory table is created.
					dbRs = runRawSQL(dbConn, sql, pageNum);
					resetDetectOutputFields(dbRs);

				} else {
					sql = SQLBuilder.getSQL(expr, viewState);
					dbRs = runSQL(dbConn, sql, pageNum, maxRows);
				}
			} else {
				dbRs = runProcedure(dbConn, viewState.getDbType(), pageNum, maxRows);
			}

			// The statement is taken from the result set so the finally block can close it,
			// whichever of the three paths created it.
			dbStat = dbRs.getStatement();

			rsMeta = dbRs.getMetaData();

			memConn = getCurrentConnection();

			// Procedure views on INFORMIX take their memory columns from the procedure's field
			// definitions; all others use the result set metadata.
			if (viewState.getDbType() == DBType.INFORMIX && isProcedureView) {
				initDataTable();
			} else {
				initDataTable(dbRs.getMetaData());
			}

			// One placeholder per source column, for example "insert into T123 values(?,?,?)" for
			// three columns. This matches the memory table because initDataTable walks the same
			// column list in the same order.
			StringBuilder memSQL = new StringBuilder("insert into ");
			memSQL.append(dataTableId).append(" values(");
			for (int i = 0; i < rsMeta.getColumnCount(); i++) {
				memSQL.append("?,");
			}
			memSQL.setCharAt(memSQL.length() - 1, ')');
			
			memStat = JdbcUtil.prepareStatement(memConn, memSQL.toString());

			// The cursor is already positioned at the page start by the run methods, so this
			// copies at most maxRows rows from there.
			rowsCount = 0;
			while (dbRs.next() && rowsCount < maxRows) {
				rowsCount++;
				// The pending batch is sent when a row whose number is a multiple of the page size
				// begins, before that row is queued. For example, with 20 rows per page, rows 1 to
				// 19 are sent when row 20 starts. Only the sign of getBatchSize matters here.
				if ((rowsCount % getRowsPerPage() == 0) && (getBatchSize() > 0) && rowsCount > 1)
					memStat.executeBatch();
				for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
					int intValue;
					double doubleValue;
					float floatValue;
					switch (rsMeta.getColumnType(i)) {
					case Types.BIT:
					case Types.TINYINT:
					case Types.SMALLINT:
					case Types.INTEGER:
						intValue = dbRs.getInt(i);
						if (dbRs.wasNull()) {
							memStat.setNull(i, Types.INTEGER);
						} else
							memStat.setInt(i, intValue);
						break;
					case Types.BIGINT:
						// BIGINT is read as a double and bound as one, to match the double column
						// that initDataTable creates for it.
						doubleValue = dbRs.getDouble(i);
						if (dbRs.wasNull()) {
							memStat.setNull(i, Types.BIGINT);
						} else
							memStat.setDouble(i, doubleValue);
						break;
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.FLOAT:
					case Types.DOUBLE:
						doubleValue = dbRs.getDouble(i);
						if (dbRs.wasNull()) {
							memStat.setNull(i, Types.DOUBLE);
						} else
							memStat.setDouble(i, doubleValue);
						break;
					case Types.REAL:
						floatValue = dbRs.getFloat(i);
						if (dbRs.wasNull()) {
							memStat.setNull(i, Types.FLOAT);
						} else
							memStat.setFloat(i, floatValue);
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						String oldStr = dbRs.getString(i);
						String newStr = oldStr;
						newStr = StringUtil.changeCharsetFrom(oldStr, charset);
						memStat.setString(i, newStr);
						break;
					case Types.DATE:
						// For DBType.ORACLE, DATE is copied as a timestamp, and initDataTable
						// creates a timestamp column for it, so both places must change together.
						if(getBusinessViewState().getDbType()==DBType.ORACLE){
							// keep the time part of oracle DATE values
							memStat.setTimestamp(i, dbRs.getTimestamp(i));
						}else
							memStat.setDate(i, dbRs.getDate(i));
						break;
					case Types.TIME:
						memStat.setTime(i, dbRs.getTime(i));
						break;
					case Types.TIMESTAMP:
						memStat.setTimestamp(i, dbRs.getTimestamp(i));
						break;
					default:
						// Other types (for example CLOB or BINARY) are stored as an empty string
						// in the varchar column that initDataTable creates for them.
						memStat.setString(i, "");
						break;
					}
				}

				if (getBatchSize() > 0)
					memStat.addBatch();
				else
					memStat.executeUpdate();
			}

			// For INFORMIX the table is always treated as partial, which routes filtering,
			// distinct values and total counts elsewhere.
			if (viewState.getDbType() == DBType.INFORMIX) {
				tooMuchRows = true;
			}

			// Example with 20 rows per page, maxRows 1000 and start page 0. If 1000 rows were
			// copied, endPage is 50 and pages 0 to 49 are cached. If 45 rows were copied, 0+2 is
			// raised to 3 to include the partial page 2. If no rows were copied, it becomes 1. The
			// second check keeps the range from being empty.
			endPage = startPage + rowsCount / viewState.getRowsPerPage();
			if (rowsCount < maxRows) {
				endPage++;
			}
			if (endPage == startPage) {
				endPage++;
			}

			// Sends the rows still queued after the last in-loop flush.
			if (getBatchSize() > 0 && rowsCount > 0)
				memStat.executeBatch();

			// Fewer rows than the cap means the whole result is in memory, so the copied count is
			// exact.
			if (rowsCount < maxRows) {
				return rowsCount;
			} else {
				dbRs.close();
				dbStat.close();
				tooMuchRows = true;

				config = GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(
						SysParams.QUERY_RETRIEVECOUNT.name());
				// Counting is on when QUERY_RETRIEVECOUNT is absent or equals "true" ignoring
				// case; any other value turns it off. Procedure views and raw-SQL views are never
				// counted.
				boolean needCount = (config == null || Boolean.parseBoolean(config.getValue()))
						&& !getView().isProcedureView()
						&& getView().getQueryType() != CatalogElementType.RAWSQL_BUSINESS_VIEW;

				if (getView().getQueryType() != CatalogElementType.RAWSQL_BUSINESS_VIEW
						&& viewState.getDbType() == DBType.INFORMIX) {
					// For INFORMIX the total is read from FQIfxTemp, the same table cleanup drops
					// for that type.
					sql = "select count(*) from FQIfxTemp";
					dbStat = dbConn.createStatement();
					runningStat = dbStat;
					log.debug("Get row count:" + sql);
					dbRs = dbStat.executeQuery(sql);

					if (dbRs.next()) {
						rowsCount = dbRs.getInt(1);
						return rowsCount;
					} else
						return Integer.MAX_VALUE;
				} else if (!needCount) {
					// row count unknown
					return Integer.MAX_VALUE;
				} else {
					// 再次查询所有记录条数
					closeDBObject(dbRs, dbStat, null);
					dbStat = dbConn.createStatement();
					runningStat = dbStat;
					// The search for "order by" is case-sensitive with one space. The text from it
					// up to the next ")" is cut out. For example "select a from (select a from t
					// order by a) x" becomes "select a from (select a from t ) x". Without a later
					// ")", everything from "order by" to the end is dropped. The result is wrapped
					// as "select count(*) from (...) T123".
					int index = sql.indexOf("order by");
					// drop the order by part up to the next closing bracket
					if (index < 0) {
						String countSQL = "select count(*) from (" + sql + ") " + dataTableId;
						log.debug("Get row count:" + countSQL);
						dbRs = dbStat.executeQuery(countSQL);
					} else {
						int nextIndex = sql.indexOf(')', index);
						String sub = "";
						if (nextIndex >= 0) {
							sub = sql.substring(nextIndex);
						}
						String countSQL = "select count(*) from (" + sql.substring(0, index) + sub + ") "
								+ dataTableId;
						log.debug("Get row count:" + countSQL);
						dbRs = dbStat.executeQuery(countSQL);
					}

					if (dbRs.next()) {
						rowsCount = dbRs.getInt(1);
						return rowsCount;
					} else
						return Integer.MAX_VALUE;
				}
			}
		} catch (BOFException ex) {
			// BOFExceptions pass through unchanged; any other exception is wrapped with the SQL
			// text and message as detail.
			throw ex;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e).setDetail(sql + ";" + e.getMessage());
		} finally {
			// The nested try makes sure the source connection is closed even when cleanup throws.
			// The memory connection is not closed here because it belongs to the session.
			try {
				closeDBObject(dbRs, dbStat, null);

				// 执行后处理
				if (expr != null && dbConn != null) {
					try {
						// Cleanup comes from the expression's own cleanup string, the counterpart
						// of getPrepareSqlStr used at the start.
						String cleanupSQL = expr.getSQLPart().getCleanupSqlStr();
						runPrepareSQL(dbConn, cleanupSQL.split(";(( )*(\\n|\\r)+)?"));
					} catch (SQLException e) {
						log.warn("Run Clean Up fail.", e);
					}
				}

				cleanup(dbConn);

				closeDBObject(null, memStat, null);
			} finally {
				closeDBObject(null, null, dbConn);
			}
		}

	}

	/**
	 * 获取结果集的条数
	 * @return
	 */
	private int getResultSetCount() {

		// Counts the view's rows on the source without filling the memory table. Unlike
		// executeInDatabase, it uses the multi-SQL item layout for prepare and cleanup statements
		// and does not register runningStat.
		String sql = null;

		boolean isProcedureView = getView().isProcedureView();

		Expression expr = getView().getTableExpression();

		// 赋值参数
		SQLBuilder.setParametersValue(expr, viewState);

		if (!isProcedureView) {
			idToTempId.clear();
			for (BusinessViewOutputField field : getView().getFields()) {
				idToTempId.put(field.getId(), SessionUUIDGenerator.buildFieldTempID(field.getId()));
			}
		}

		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;

		try {
			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			// 执行预处理sql
			if (isProcedureView) {
				// Procedure views cannot be counted; this return happens after the connection is
				// opened, and the finally block still closes it.
				return Integer.MAX_VALUE;
			} else if (expr.isMutilSql() && expr.getOutputSql() > 0) {
				String prepareSQL = expr.getExpressionItems().get(0).getSQLPart().getSqlStr();
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			// 执行主SQL
			if (expr.isMutilSql()) {
				sql = SQLBuilder.getSQL((Expression) expr.getExpressionItems().get(expr.getOutputSql()),
						viewState);

			} else
				sql = SQLBuilder.getSQL(expr, viewState);

			if (viewState.getDbType() == DBType.INFORMIX) {
				sql = "select count(*) from FQIfxTemp";
				dbStat = dbConn.createStatement();
				log.debug("Get row count:" + sql);
				dbRs = dbStat.executeQuery(sql);

				if (dbRs.next()) {
					rowsCount = dbRs.getInt(1);
					return rowsCount;
				} else
					return Integer.MAX_VALUE;
			} else {
				// 再次查询所有记录条数
				dbStat = dbConn.createStatement();

				// Same order-by stripping as in executeInDatabase; see the example there.
				int index = sql.indexOf("order by");
				// drop the order by part up to the next closing bracket
				if (index < 0) {
					String countSQL = "select count(*) from (" + sql + ") " + dataTableId;
					log.debug("Get row count:" + countSQL);
					dbRs = dbStat.executeQuery(countSQL);
				} else {
					int nextIndex = sql.indexOf(')', index);
					String sub = "";
					if (nextIndex >= 0) {
						sub = sql.substring(nextIndex);
					}
					String countSQL = "select count(*) from (" + sql.substring(0, index) + sub + ") "
							+ dataTableId;
					log.debug("Get row count:" + countSQL);
					dbRs = dbStat.executeQuery(countSQL);
				}

				if (dbRs.next()) {
					rowsCount = dbRs.getInt(1);
					return rowsCount;
				} else
					return Integer.MAX_VALUE;
			}
		} catch (BOFException ex) {
			throw ex;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e).setDetail(sql);
		} finally {
			try {
				closeDBObject(dbRs, dbStat, null);

				// 执行后处理
				if (expr != null && expr.isMutilSql() && expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
					String prepareSQL = expr.getExpressionItems().get(expr.getOutputSql() + 1).getSQLPart().getSqlStr();
					try {
						runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
					} catch (SQLException e) {
						log.warn("Run Clean Up fail.", e);
					}
				}

				cleanup(dbConn);
			} finally {
				closeDBObject(null, null, dbConn);
			}
		}

	}

	/**
	 * Drops the per-connection temporary tables that the generated SQL uses: #tb for MSSQL and
	 * FQIfxTemp for INFORMIX. Procedure views and other database types are skipped, and
	 * SQLExceptions such as a missing table are ignored.
	 */
	private void cleanup(Connection dbConn) {
		if (dbConn == null) {
			return;
		}

		Statement stat;
		try {
			if (getView().isProcedureView()) {
				// do not do anything
				return;
			}
			switch (viewState.getDbType()) {
			case MSSQL:
				stat = dbConn.createStatement();
				stat.executeUpdate("drop table #tb");
				stat.close();
				break;
			case INFORMIX:
				stat = dbConn.createStatement();
				stat.executeUpdate("drop table FQIfxTemp");
				stat.close();
				break;
			}
		} catch (SQLException e) {
			// do nothing
		}
	}

	/**
	 * Calls the view's stored procedure and returns a result set already advanced past the earlier
	 * pages. MACRO procedures use the EXEC form and others the call escape. TERADATA_V12 goes
	 * through a plain PreparedStatement; every other type uses a CallableStatement, with an
	 * optional OUT parameter for the result set.
	 */
	private ResultSet runProcedure(Connection dbConn, DBType dbType, int pageNum, int maxRows) throws SQLException,
	ParseException {
		ProcedureQuery query = (ProcedureQuery) getView().getMainQuery();
		BasicProcedure proc = GaltaNorDAOFactory.getBasicProcedureDAO()
				.load(query.getProcedureId());
		if (proc == null) {
			throw new BOFException(GaltaNorErrorCode.META_PROC_NOT_EXISTS).setDetail(query.getProcedureId());
		}

		String sql = "";
		if (proc.getTableType() != null && proc.getTableType() == JDBCTableType.MACRO) {
			sql = getExecableSQL(proc, dbType);
		} else {
			sql = getCallableSQL(proc, dbType);
		}

		log.debug("Proc:" + sql);

		if (dbType == DBType.TERADATA_V12) {
			PreparedStatement prep = dbConn.prepareStatement(sql);
			runningStat = prep;

			setProcedureParams(query, proc, prep);

			ResultSet rs = null;

			boolean hasResultSet = prep.execute();
			// Walks every result and update count and keeps the last result set seen.
			// KEEP_CURRENT_RESULT leaves that result set open while the statement moves on.
			while (hasResultSet || prep.getUpdateCount() != -1) {
				if (hasResultSet) {
					rs = prep.getResultSet();
				}
				hasResultSet = prep.getMoreResults(Statement.KEEP_CURRENT_RESULT);
			}

			if (rs != null) {
				int index = 0;
				int to = getRowsPerPage() * pageNum;
				// Skips rowsPerPage times pageNum rows and stops early if fewer exist. For example
				// page 3 with 20 rows per page skips 60 rows, so the next call to next() returns
				// row 61.
				while (++index <= to && rs.next()) {
				}
				return rs;
			} else {
				throw new BOFException(GaltaNorErrorCode.SQL_ERROR).setDetail("没有结果集");
			}
		} else {
			CallableStatement call = dbConn.prepareCall(sql);
			runningStat = call;

			// The OUT parameter matches the extra "?" that getCallableSQL appends when
			// getResultIndex() is positive.
			if (proc.getResultIndex() > 0) {
				int resultSetType = getResultSetType(viewState.getDbType());
				call.registerOutParameter(proc.getResultIndex(), resultSetType);
			}

			setProcedureParams(query, proc, call);

			ResultSet rs = null;
			if (proc.getTableType() != null && proc.getTableType() == JDBCTableType.MACRO) {
				rs = call.executeQuery();
				// For a MACRO, the last result set returned is the one kept.
				while(call.getMoreResults(Statement.KEEP_CURRENT_RESULT)){
					rs = call.getResultSet();
				}
				int index = 0;
				int to = getRowsPerPage() * pageNum;
				while (++index <= to && rs.next()) {
				}
				return rs;
			} else {
				call.execute();

				if ((dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI) && proc.getResultIndex() > 0) {
					// With an OUT cursor on ORACLE or ORACLE_OCI, the rows come from the
					// registered parameter, not from getResultSet.
					rs = (ResultSet) call.getObject(proc.getResultIndex());
					int index = 0;
					int to = getRowsPerPage() * pageNum;
					while (++index <= to && rs.next()) {
					}
					return rs;
				} else {
					rs = call.getResultSet();
					if (rs != null) {
						int index = 0;
						int to = getRowsPerPage() * pageNum;
						while (++index <= to && rs.next()) {
						}
						return rs;
					} else {
						throw new BOFException(GaltaNorErrorCode.SQL_ERROR).setDetail("没有结果集");
					}
				}
			}
		}
	}

	/**
	 * Binds each view output parameter to every procedure parameter it maps to, using the value's
	 * class and the procedure parameter's declared type. Child parameter ids go through the query
	 * to procedure parameter ids, and those go through paramIdToProcParam to a positional index.
	 * Each SimpleDateFormat is created on first use and then reused for the rest of the call.
	 */
	private void setProcedureParams(ProcedureQuery query, BasicProcedure proc, CallableStatement call)
	throws SQLException, ParseException {
		Map<String, BasicProcedureParam> paramIdToProcParam = new HashMap<String, BasicProcedureParam>();
		for (BasicProcedureParam param : proc.getParams()) {
			paramIdToProcParam.put(param.getId(), param);
		}

		Map<String, ParamValue> paramValues = viewState.getParamValues();
		SimpleDateFormat dateFormat = null;
		SimpleDateFormat timeFormat = null;
		SimpleDateFormat datetimeFormat = null;

		for (OutputParameter outputParam : viewState.getOutputParameters()) {
			ParamValue paramValue = paramValues.get(outputParam.getId());
			String charset = outputParam.getDataSource().getDbCharset();

			for (String paramId : outputParam.getChildren()) {
				List<String> basicProcParams = query.getBasicProcParamIdByParamId(paramId);
				for (String basicProcParamId : basicProcParams) {
					BasicProcedureParam param = paramIdToProcParam.get(basicProcParamId);

					int index = param.getIndex();

					if (paramValue instanceof StrValue) {
						String value = ((StrValue) paramValue).getValue();
						// A quoted string loses its quotes up to the last quote, for example
						// "'12'" becomes "12" before being parsed as an INTEGER.
						if (value != null && value.length() > 0 && value.charAt(0) == '\'') {
							value = value.substring(1, value.lastIndexOf('\''));
						}

						switch (param.getDataType()) {
						case STRING:

							String newValue = StringUtil.changeCharsetTo(value, charset);
							call.setString(index, newValue);

							break;
						case INTEGER:
							// For numeric and temporal targets, an empty or null string binds SQL
							// NULL instead of being parsed.
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.INTEGER);
							} else
								call.setInt(index, Integer.parseInt(value));
							break;
						case DOUBLE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DOUBLE);
							} else
								call.setDouble(index, Double.parseDouble(value));
							break;
						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null)
									dateFormat = new SimpleDateFormat("yyyy-MM-dd");

								call.setDate(index, new java.sql.Date(dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null)
									timeFormat = new SimpleDateFormat("HH:mm:ss");

								call.setTime(index, new Time(timeFormat.parse(value).getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null)
									datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								call.setTimestamp(index, new java.sql.Timestamp(datetimeFormat.parse(value).getTime()));
							}
							break;
						}
					} else if (paramValue instanceof NumValue) {
						switch (param.getDataType()) {
						case STRING:
							// A number bound to a STRING parameter uses Double.toString, so 5 is
							// sent as "5.0".
							call.setString(index, Double.toString(((NumValue) paramValue).getNumber()));
							break;
						case INTEGER:
							// The cast truncates toward zero, so 12.9 binds as 12. Combinations
							// not listed, such as a number with a DATE parameter, bind nothing.
							call.setInt(index, (int) ((NumValue) paramValue).getNumber());
							break;
						case DOUBLE:
							call.setDouble(index, ((NumValue) paramValue).getNumber());
							break;
						}
					} else if (paramValue instanceof DateValue) {
						// Unlike StrValue, DateValue times and datetimes are parsed without
						// seconds ("HH:mm").
						String value = ((DateValue) paramValue).getValue();
						switch (param.getDataType()) {
						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null)
									dateFormat = new SimpleDateFormat("yyyy-MM-dd");

								call.setDate(index, new java.sql.Date(dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null)
									timeFormat = new SimpleDateFormat("HH:mm");

								call.setTime(index, new Time(timeFormat.parse(value).getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null)
									datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

								call.setTimestamp(index, new java.sql.Timestamp(datetimeFormat.parse(value).getTime()));
							}
							break;
						}
					} else if (paramValue instanceof MultiValue) {
						// A multi-value is passed as its SQL text and only to STRING parameters;
						// any other type raises PARAM_TYPE_ERROR.
						String value = SQLPartBuilder.getSQLPart((MultiValue) paramValue).getSqlStr();
						if (param.getDataType() == ValueType.STRING) {
							call.setString(index, value);
						} else {
							throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR).setDetail(paramValue.getClass()
									.getName()
									+ ":" + param.getDataType());
						}
					} else {
						// Any other value class raises PARAM_TYPE_ERROR naming that class.
						throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR).setDetail(paramValue.getClass()
								.getName());
					}
				}
			}
		}
	}

	/**
	 * Same binding rules for the TERADATA_V12 PreparedStatement path. A CallableStatement argument
	 * binds at compile time to the overload above, because that parameter type is the more
	 * specific one.
	 */
	private void setProcedureParams(ProcedureQuery query, BasicProcedure proc, PreparedStatement call)
	throws SQLException, ParseException {
		Map<String, BasicProcedureParam> paramIdToProcParam = new HashMap<String, BasicProcedureParam>();
		for (BasicProcedureParam param : proc.getParams()) {
			paramIdToProcParam.put(param.getId(), param);
		}

		Map<String, ParamValue> paramValues = viewState.getParamValues();
		SimpleDateFormat dateFormat = null;
		SimpleDateFormat timeFormat = null;
		SimpleDateFormat datetimeFormat = null;

		for (OutputParameter outputParam : viewState.getOutputParameters()) {
			ParamValue paramValue = paramValues.get(outputParam.getId());
			String charset = outputParam.getDataSource().getDbCharset();

			for (String paramId : outputParam.getChildren()) {
				List<String> basicProcParams = query.getBasicProcParamIdByParamId(paramId);
				for (String basicProcParamId : basicProcParams) {
					BasicProcedureParam param = paramIdToProcParam.get(basicProcParamId);

					int index = param.getIndex();

					if (paramValue instanceof StrValue) {
						String value = ((StrValue) paramValue).getValue();
						if (value != null && value.length() > 0 && value.charAt(0) == '\'') {
							value = value.substring(1, value.lastIndexOf('\''));
						}

						switch (param.getDataType()) {
						case STRING:
							String newValue = StringUtil.changeCharsetTo(value, charset);
							call.setString(index, newValue);
							break;
						case INTEGER:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.INTEGER);
							} else
								call.setInt(index, Integer.parseInt(value));
							break;
						case DOUBLE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DOUBLE);
							} else
								call.setDouble(index, Double.parseDouble(value));
							break;
						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null)
									dateFormat = new SimpleDateFormat("yyyy-MM-dd");

								call.setDate(index, new java.sql.Date(dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null)
									timeFormat = new SimpleDateFormat("HH:mm:ss");

								call.setTime(index, new Time(timeFormat.parse(value).getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null)
									datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								call.setTimestamp(index, new java.sql.Timestamp(datetimeFormat.parse(value).getTime()));
							}
							break;
						}
					} else if (paramValue instanceof NumValue) {
						switch (param.getDataType()) {
						case STRING:
							call.setString(index, Double.toString(((NumValue) paramValue).getNumber()));
							break;
						case INTEGER:
							call.setInt(index, (int) ((NumValue) paramValue).getNumber());
							break;
						case DOUBLE:
							call.setDouble(index, ((NumValue) paramValue).getNumber());
							break;
						}
					} else if (paramValue instanceof DateValue) {
						String value = ((DateValue) paramValue).getValue();
						switch (param.getDataType()) {
						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null)
									dateFormat = new SimpleDateFormat("yyyy-MM-dd");

								call.setDate(index, new java.sql.Date(dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null)
									timeFormat = new SimpleDateFormat("HH:mm");

								call.setTime(index, new Time(timeFormat.parse(value).getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null)
									datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

								call.setTimestamp(index, new java.sql.Timestamp(datetimeFormat.parse(value).getTime()));
							}
							break;
						}
					} else if (paramValue instanceof MultiValue) {
						String value = SQLPartBuilder.getSQLPart((MultiValue) paramValue).getSqlStr();
						if (param.getDataType() == ValueType.STRING) {
							call.setString(index, value);
						} else {
							throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR).setDetail(paramValue.getClass()
									.getName()
									+ ":" + param.getDataType());
						}
					} else {
						throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR).setDetail(paramValue.getClass()
								.getName());
					}
				}
			}
		}
	}

	/**
	 * Builds the JDBC call escape. For example schema S, name P, two parameters and a result OUT
	 * parameter give "{ call S.P( ?,?,?)}". With no placeholders, the space after "(" is replaced,
	 * giving "{ call S.P()}".
	 */
	private String getCallableSQL(BasicProcedure proc, DBType dbType) {
		StringBuilder buff = new StringBuilder();
		buff.append("{ call ");
		if (!StringUtil.isNullOrEmpty(proc.getSchema())) {
			buff.append(proc.getSchema()).append('.');
		}

		// ORACLE and ORACLE_OCI keep the full name, for example a dotted package.procedure name.
		// Other types keep only the part after the first '.', so "X.P" becomes "P".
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
		for (int i = 0; i < proc.getParams().size(); i++) {
			buff.append("?,");
		}

		if (proc.getResultIndex() > 0) {
			buff.append("?,");
		}

		buff.setCharAt(buff.length() - 1, ')');
		buff.append("}");
		return buff.toString();
	}

	/**
	 * Builds the EXEC form for MACRO procedures, with the same schema and name rules as
	 * getCallableSQL. With no parameters, TERADATA gets no brackets at all and other types get
	 * "()".
	 */
	private String getExecableSQL(BasicProcedure proc, DBType dbType) {
		StringBuilder buff = new StringBuilder();
		buff.append("{ EXEC ");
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
			for (int i = 0; i < proc.getParams().size(); i++) {
				buff.append("?,");
			}

			if (proc.getResultIndex() > 0) {
				buff.append("?,");
			}

			buff.setCharAt(buff.length() - 1, ')');
		} else {
			if (dbType != DBType.TERADATA) {
				buff.append("()");
			}
		}

		buff.append("}");
		if (dbType == DBType.TERADATA_V12) {
			// TERADATA_V12 drops the outer braces, for example "{ EXEC M( ?)}" becomes " EXEC M(
			// ?)".
			return buff.substring(1, buff.length() - 1);
		} else {
			return buff.toString();
		}
	}

	private int getResultSetType(DBType dbType) {
		switch (dbType) {
		case ORACLE:
		case ORACLE_OCI:
			// oracle cursor type
			return -10;
		// Every type other than the Oracle ones registers the result OUT parameter as Types.OTHER.
		default:
			return Types.OTHER;
		}
	}

	/**
	 * 为各种数据库分页查询,采用不同的limit语法
	 * @param dbConn
	 * @param sql
	 * @param pageNum
	 * @return
	 * @throws SQLException
	 */
	private ResultSet runSQL(Connection dbConn, String sql, int pageNum, int maxRows) throws SQLException {
		// Returns a result set whose next row is the first row of page pageNum, covering at most
		// maxRows rows. The offset is rowsPerPage times pageNum. Some types rewrite the SQL with
		// SQLLimits; the rest cap and skip on the client side.
		PreparedStatement dbPrep = null;
		ResultSet dbRs = null;
		switch (viewState.getDbType()) {
		case MSSQL:
			sql = SQLLimits.sqlserverLimit(sql, getRowsPerPage() * pageNum, maxRows);
			dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
			runningStat = dbPrep;
			dbRs = dbPrep.executeQuery();
			break;
		case ORACLE:
			sql = SQLLimits.oracleLimit(sql, getRowsPerPage() * pageNum, maxRows);
			dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
			runningStat = dbPrep;
			dbRs = dbPrep.executeQuery();
			break;
		case DB2:
		case DB2_V9:
			// DB2 page 0 binds only the row cap. Later pages bind the offset and offset+maxRows;
			// for example page 3 with 20 rows per page and maxRows 1000 binds 60 and 1060.
			if (pageNum == 0) {
				sql = SQLLimits.db2Limit(sql, false);
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;

				dbPrep.setInt(1, maxRows);
			} else {
				sql = SQLLimits.db2Limit(sql, true);
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;

				dbPrep.setInt(1, getRowsPerPage() * pageNum);
				dbPrep.setInt(2, getRowsPerPage() * pageNum + maxRows);
			}
			dbRs = dbPrep.executeQuery();
			break;
		case DB2_400:
			if (pageNum == 0) {
				// DB2_400 uses Hibernate's DB2400Dialect limit string and binds the same two
				// values as DB2.
				sql = new DB2400Dialect().getLimitString(sql, false);
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;

				dbPrep.setInt(1, maxRows);
			} else {
				sql = new DB2400Dialect().getLimitString(sql, true);
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;

				dbPrep.setInt(1, getRowsPerPage() * pageNum);
				dbPrep.setInt(2, getRowsPerPage() * pageNum + maxRows);
			}
			dbRs = dbPrep.executeQuery();
			break;
		case INFORMIX:
			if (pageNum == 0) {

				// 执行预处理sql

				List<String> sqlParts = StringUtil.split(sql, ";");
				// Every ';'-separated part except the last runs as a setup statement, and any
				// result it returns is closed. Only the last part is the query.
				int len = sqlParts.size() - 1;
				for (int i = 0; i < len; i++) {
					dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(i));
					boolean hasRs = dbPrep.execute();
					if (hasRs) {
						ResultSet tmpRs = dbPrep.getResultSet();
						tmpRs.close();
					}
					dbPrep.close();
				}

				// 执行主SQL

				dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(sqlParts.size() - 1));

				dbPrep.setMaxRows(maxRows);

				runningStat = dbPrep;

				dbRs = dbPrep.executeQuery();
				break;
			} else {

				// 执行预处理sql

				List<String> sqlParts = StringUtil.split(sql, ";");
				int len = sqlParts.size() - 1;
				for (int i = 0; i < len; i++) {
					dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(i));
					boolean hasRs = dbPrep.execute();
					if (hasRs) {
						ResultSet tmpRs = dbPrep.getResultSet();
						tmpRs.close();
					}
					dbPrep.close();
				}

				// 执行主SQL
				dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(sqlParts.size() - 1),
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				runningStat = dbPrep;

				// The scroll-insensitive cursor can jump: absolute(offset) puts the cursor on the
				// last row of the previous page. For example page 3 gives absolute(60), so the
				// next row read is row 61. The extra 1 in the row cap keeps the cap from cutting
				// off the final wanted row.
				dbPrep.setMaxRows(maxRows + getRowsPerPage() * pageNum + 1);

				dbRs = dbPrep.executeQuery();
				dbRs.absolute(getRowsPerPage() * pageNum);
				break;
			}
		case MYSQL:
			sql = SQLLimits.mysqlLimit(sql, getRowsPerPage() * pageNum, maxRows);
			dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
			runningStat = dbPrep;
			dbRs = dbPrep.executeQuery();
			break;
		case TERADATA:
			// SQL containing "qualify" in any case is not rewritten; those rows are skipped on the
			// client instead. Otherwise teradataLimit gets 1-based bounds, for example 61 to 1060
			// for page 3 with 20 rows per page and maxRows 1000.
			if(sql.toLowerCase().indexOf("qualify")<0){
				sql = SQLLimits.teradataLimit(sql, getRowsPerPage() * pageNum + 1, getRowsPerPage() * pageNum + maxRows);
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;
				dbRs = dbPrep.executeQuery();
			}else{
				dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
				runningStat = dbPrep;
				dbRs = dbPrep.executeQuery();
				
				
				int index = 0;
				int to = getRowsPerPage() * pageNum;
				while (++index <= to && dbRs.next()) {
				}
			}
			break;
		default:
			dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
			int to = getRowsPerPage() * pageNum;
			ISystemConfig config = GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(
					SysParams.MEMDB_MAXROW.name());
			// This branch reads maxRows again from MEMDB_MAXROW instead of using the argument,
			// with the same default and page-size floor.
			maxRows = config == null ? 1000 : Integer.parseInt(config.getValue());
			maxRows = Math.max(maxRows, viewState.getRowsPerPage());

			try {
				// A driver that rejects setMaxRows is tolerated; the copy loop in
				// executeInDatabase still stops at maxRows.
				dbPrep.setMaxRows(to + maxRows);
			} catch (SQLException e) {
			}

			runningStat = dbPrep;

			dbRs = dbPrep.executeQuery();

			int index = 0;
			to = getRowsPerPage() * pageNum;
			while (++index <= to && dbRs.next()) {
			}
		}
		return dbRs;
	}

	/**
	 * 执行原生sql直接按到分页pager查询
	 * @param dbConn
	 * @param sql
	 * @param pageNum
	 * @return
	 * @throws SQLException
	 */
	private ResultSet runRawSQL(Connection dbConn, String sql, int pageNum) throws SQLException {
		// Runs raw SQL exactly as given, caps the fetched rows at offset plus maxRows, and skips
		// the offset rows on the client. maxRows is computed the same way as in executeInDatabase.
		PreparedStatement dbPrep = null;
		ResultSet dbRs = null;

		dbPrep = JdbcUtil.prepareStatement(dbConn, sql);
		runningStat = dbPrep;

		int to = getRowsPerPage() * pageNum;
		ISystemConfig config = GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(
				SysParams.MEMDB_MAXROW.name());

		int maxRows = config == null ? 1000 : Integer.parseInt(config.getValue());
		maxRows = Math.max(maxRows, viewState.getRowsPerPage());

		try {
			dbPrep.setMaxRows(to + maxRows);
		} catch (SQLException e) {
		}

		dbRs = dbPrep.executeQuery();

		int index = 0;
		while (++index <= to && dbRs.next()) {
		}

		return dbRs;
	}

	/**
	 * 单个/多个预处理语句
	 * @param dbConn
	 * @param sqlList - 预处理SQL字符串
	 * @throws SQLException
	 */
	private void runPrepareSQL(Connection dbConn, String[] sqlList) throws SQLException {
		// Runs the statements in order on one Statement and closes any result set each returns.
		// Empty entries are skipped. The first SQLException stops the run and propagates, and the
		// Statement is closed in every case.
		Statement dbStat = dbConn.createStatement();
		try {
			for (int i = 0; i < sqlList.length; i++) {
				if (!StringUtil.isNullOrEmpty(sqlList[i])) {
					log.info("PrepareSQL[" + i + "]:" + sqlList[i]);

					boolean hasRs = dbStat.execute(sqlList[i]);
					if (hasRs) {
						dbStat.getResultSet().close();
					}
				}
			}
		} finally {
			try {
				dbStat.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Builds one page for display from the memory table. It makes sure the page is loaded, queries
	 * it with an offset relative to startPage, adds warning-flag columns, then converts each data
	 * cell using the output field's type, transform rule or format. Calculated fields and
	 * subtotals are applied last.
	 */
	@Override
	protected GridData getGridDataInternal(int pageNum) {
		ensureGridDataInMemDB(pageNum);

		GridData result = new GridData();

		result.setHeaders(viewState.getOutputFields());
		result.setOrderBys(viewState.getOrderBys());

		// The offset counts from the first cached page; for example startPage 50, page 52 and 20
		// rows per page give an offset of 40.
		int from = getRowsPerPage() * (pageNum - startPage);

		String filterSQL = null;
		// The filter is applied in memory only when the whole result is cached and the view is not
		// a text view.
		if (!tooMuchRows && viewState.getSimpleFilter() != null
				&& getView().getQueryType() != CatalogElementType.TEXT_BUSINESS_VIEW) {

			Expression expr = viewState.getSimpleFilter().getExpression(DBType.HSQL);
			if (expr != null) {
				String filter = "";
				Hashtable<String, Integer> keyCache = (Hashtable<String, Integer>) GaltaNorModule.getInstance().getStateModule()
				.getSessionAttribute("IDMap");
				try {
					Hashtable<String, Integer> keyNew = new Hashtable<String, Integer>();
					// While the filter expression is rendered, the session "IDMap" maps the view
					// id to the table number and each referenced field id to its column number.
					// Both numbers are the part after the first character, for example "T123"
					// gives 123. The previous map is restored in finally.
					keyNew.put(getView().getId(), Integer.valueOf(dataTableId.substring(1)));
					for (ReportField f : viewState.getOutputFields()) {
						String memIdStr = idToTempId.get(f.getId());
						Integer memId = Integer.valueOf(memIdStr.substring(1));
						keyNew.put(f.getBusinessViewField().getReferencedFieldId(), memId);
					}
					GaltaNorModule.getInstance().getStateModule().setSessionAttribute(
							"IDMap", keyNew);

					filter = expr.toString();
				} finally {
					GaltaNorModule.getInstance().getStateModule().setSessionAttribute(
								"IDMap", keyCache);
				}
				if (filter.length() > 0) {
					filterSQL = filter;
				}
			}
		}

		StringBuilder sql = new StringBuilder();
		// HSQLDB's "select limit <offset> <count>" form.
		sql.append("select ").append("limit ");
		sql.append(from).append(' ').append(getRowsPerPage()).append(' ');

		boolean isProcView = getView().isProcedureView();
		boolean isRaw = getView().getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW;

		boolean useCalculator=false;
		if (isProcView) {
			for (int i = 0; i < viewState.getOutputFields().size(); i++) {
				ReportField field = viewState.getOutputFields().get(i);
				// Procedure columns use the text after the last '.' of the field id, aliased F0,
				// F1 and so on in output order; the order-by clause refers to these aliases.
				String colName = field.getId().substring(field.getId().lastIndexOf('.') + 1);
				sql.append(colName).append(" as F").append(i).append(',');
			}
		} else if(isRaw){
			sql.append(" * ");
		} else {
			for (ReportField field : viewState.getOutputFields()) {
				AbstractFieldBO innerField = field.getBusinessViewField().getReferencedField();
				// Any output field whose referenced calc field or business attribute is not built
				// into SQL switches on the Calculator pass after the rows are read.
				if(!useCalculator){
					if(innerField instanceof BusinessViewCalcFieldBO){
						useCalculator = !((BusinessViewCalcFieldBO)innerField).isBuildSql();
					}else if(innerField instanceof CalcFieldBO){
						useCalculator = !((CalcFieldBO)innerField).getIsBuildSql();
					}else if(innerField instanceof BusinessAttributeBO){
						useCalculator = !((BusinessAttributeBO)innerField).getIsBuildSql();
					}
				}
				sql.append(field.getTempId()).append(',');
			}
		}

		// add warning sql
		List<WarningBO> warns = getView().getWarnings();
		List<IExpressionItem> expressionItems = new ArrayList<IExpressionItem>();

		for (int i = 0; i < warns.size(); i++) {
			WarningBO warn = warns.get(i);
			expressionItems.addAll(warn.getWarningExpr());
		}
		Map<String, Integer> params = new LinkedHashMap<String, Integer>();
		String refid = getView().getId();
		// Repeated occurrences of one parameter across warnings get distinct output ids: the first
		// keeps the parameter name "p", the second gets "p0", the third "p1". Combined parameters
		// are left unchanged.
		for (IExpressionItem paramItem : expressionItems) {
			if (paramItem instanceof InnerParamProxy) {
				InnerParamProxy temp = (InnerParamProxy) paramItem;
				String id = temp.getParamId();
				String paramname = id.substring(id.lastIndexOf(".") + 1);
				Parameter tmpParam = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchParameter(id);
				if (tmpParam != null && !tmpParam.checkCombinPara()) {
					if (params.containsKey(id)) {
						int number = params.get(id);
						temp.setOutputParamID(OutputParameter.makeWarningOutputParamID(refid, paramname + number));
						number++;
						params.put(id, number);
					} else {
						temp.setOutputParamID(OutputParameter.makeWarningOutputParamID(refid, paramname));
						params.put(id, 0);
					}
				}
			}
		}

		for (int i = 0; i < warns.size(); i++) {
			WarningBO warn = warns.get(i);
			sql.append('(');
			List<IExpressionItem> items = warn.getWarningExpr();
			buildWarningSQL(sql, isProcView, warn, items);
			// Each warning becomes a column "A<warning id>"; the reading loop recognises these
			// columns by the leading 'A'.
			sql.append(") as A").append(warn.getId()).append(',');
		}

		// Removes the trailing comma of the select list.
		sql.setLength(sql.length() - 1);
		sql.append(" from ").append(dataTableId).append(' ');

		if (filterSQL != null) {
			sql.append(" where ").append(filterSQL).append(" ");
		}

		if (viewState.getOrderBys() != null && viewState.getOrderBys().size() > 0) {
			sql.append("order by ");
			for (OrderBy order : viewState.getOrderBys()) {
				// Procedure views order by the F<i> alias of the output field with the same id;
				// other views order by the field's temp column.
				if (isProcView) {
					for (int i = 0; i < viewState.getOutputFields().size(); i++) {
						ReportField field = viewState.getOutputFields().get(i);
						if (order.getFieldId().equals(field.getId())) {
							sql.append(" F").append(i).append(' ');
							break;
						}
					}
				} else {
					sql.append(SessionUUIDGenerator.buildFieldTempID(order.getFieldId())).append(' ');
				}
				if (order.getOrderByType() != OrderByType.NONE) {
					sql.append(order.getOrderByType().toString());
				}
				sql.append(',');
			}
		}
		// Removes the trailing comma of the order-by list, or only the trailing space when there
		// is no order-by.
		sql.setLength(sql.length() - 1);

		Connection memConn = getCurrentConnection();
		PreparedStatement memStat = null;
		ResultSet memRs = null;
		try {
			memStat = JdbcUtil.prepareStatement(memConn, sql.toString());
			runningStat = memStat;
			memRs = memStat.executeQuery();

			ResultSetMetaData meta = memRs.getMetaData();
			List<List<CellData>> data = new ArrayList<List<CellData>>();

			DataFormatBO format = new DataFormatBO();
			TransformRuleBO ruleBO = new TransformRuleBO();
			String ruleId = null;

			ValueType[] dataTypes = new ValueType[viewState.getOutputFields().size()];
			String[] formats = new String[dataTypes.length];
			for (int i = 0; i < dataTypes.length; i++) {
				dataTypes[i] = viewState.getOutputFields().get(i).getDataType();
				formats[i] = viewState.getOutputFields().get(i).getDataFormat();
			}

			while (memRs.next()) {
				List<CellData> row = new ArrayList<CellData>(viewState.getOutputFields().size());
				data.add(row);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String colName = meta.getColumnLabel(i);
					if (StringUtil.isNullOrEmpty(colName)) {
						colName = meta.getColumnName(i);
					}
					// In non-raw views, any column whose label begins with 'A' is read as a
					// warning flag, never as a data cell, so data column labels must not begin
					// with 'A'. A warning is set for the row when the value is true or greater
					// than zero, using the column name without its 'A'.
					if (!isRaw && !StringUtil.isNullOrEmpty(colName) && colName.charAt(0) == 'A') {
						switch (meta.getColumnType(i)) {
						case Types.BOOLEAN:
							if (memRs.getBoolean(i)) {
								result.setWarning(data.size() - 1, meta.getColumnName(i).substring(1));
							}
							break;
						case Types.TINYINT:
						case Types.SMALLINT:
						case Types.INTEGER:
							if (memRs.getInt(i) > 0) {
								result.setWarning(data.size() - 1, meta.getColumnName(i).substring(1));
							}
							break;
						case Types.BIGINT:
						case Types.DECIMAL:
						case Types.NUMERIC:
						case Types.FLOAT:
						case Types.DOUBLE:
							if (memRs.getDouble(i) > 0) {
								result.setWarning(data.size() - 1, meta.getColumnName(i).substring(1));
							}
							break;
						case Types.REAL:
							if (memRs.getFloat(i) > 0.0F) {
								result.setWarning(data.size() - 1, meta.getColumnName(i).substring(1));
							}
							break;
						}
					} else {
						CellData cell = new CellData();
						// Data cells are typed by position i-1 in the output fields, which holds
						// because the select list puts every field column before the warning
						// columns.
						ValueType dataType = dataTypes[i - 1];
						cell.setType(dataType);
						switch (dataType) {
						case STRING:
							cell.setStringValue(memRs.getString(i));
							if (memRs.wasNull())
								cell.setNull(true);
							ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
							if (ruleBO.hasTransformRule(ruleId))
								cell.setDisplayValue(ruleBO.transformString(cell.getStringValue(), ruleId));
							else
								cell.setDisplayValue(format.formatString(cell.getStringValue(), formats[i - 1]));
							break;
						case INTEGER:
							// A text column can back an INTEGER field; an unparsable value raises
							// SQL_TYPE_ERROR with the field alias, and a null leaves the cell
							// marked null.
							switch (meta.getColumnType(i)) {
							case Types.CHAR:
							case Types.VARCHAR:
							case Types.LONGVARCHAR:
								try {
									String str = memRs.getString(i);
									if (str != null)
										cell.setIntValue(Integer.parseInt(memRs
												.getString(i)));
								} catch (NumberFormatException ex) {
									throw new BOFException(GaltaNorErrorCode.SQL_TYPE_ERROR)
									.setDetail(
											"把 '"
											+ viewState.getOutputFields().get(i - 1)
											.getAlias() + "' 从字符串型转换成整型");
								}
								break;
							default:
								cell.setIntValue(memRs.getInt(i));
							}
							if (!memRs.wasNull()) {
								ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									cell.setDisplayValue(ruleBO.transformInteger(cell.getIntValue(), ruleId));
								else
									cell.setDisplayValue(format.formatInteger(cell.getIntValue(), formats[i - 1]));
							} else
								cell.setNull(true);
							break;
						case DOUBLE:
							switch (meta.getColumnType(i)) {
							case Types.CHAR:
							case Types.VARCHAR:
							case Types.LONGVARCHAR:
								try {
									String str = memRs.getString(i);
									if (str != null)
										cell.setDoubleValue(Double.parseDouble(memRs
												.getString(i)));
								} catch (NumberFormatException ex) {
									throw new BOFException(GaltaNorErrorCode.SQL_TYPE_ERROR)
									.setDetail(
											"把 '"
											+ viewState.getOutputFields().get(i - 1)
											.getAlias() + "' 从字符串型转换成整型");
								}
								break;
							case Types.FLOAT:
							case Types.REAL:
								// FLOAT and REAL go through Float.toString for the same reason as
								// in resultSetToGridData: 0.1f stays 0.1.
								float floatValue = memRs.getFloat(i);
								double doubleValue = Double
								.valueOf(Float.toString(floatValue));
								cell.setDoubleValue(doubleValue);
								break;
							default:
								cell.setDoubleValue(memRs.getDouble(i));
							}
							if (!memRs.wasNull()) {
								ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									cell.setDisplayValue(ruleBO.transformDouble(cell.getDoubleValue(), ruleId));
								else
									cell.setDisplayValue(format.formatDouble(cell.getDoubleValue(), formats[i - 1]));
							} else
								cell.setNull(true);
							break;
						case DATE:
							cell.setDateValue(ValueType.DATE, memRs.getDate(i));
							if (cell.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									cell.setDisplayValue(ruleBO.transformDate(cell.getDateValue(), ruleId));
								else
									cell.setDisplayValue(format.formatDate(cell.getDateValue(), formats[i - 1]));
							} else
								cell.setNull(true);
							break;
						case TIME:
							cell.setDateValue(ValueType.TIME, memRs.getTime(i));
							if (cell.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									cell.setDisplayValue(ruleBO.transformTime(cell.getDateValue(), ruleId));
								else
									cell.setDisplayValue(format.formatTime(cell.getDateValue(), formats[i - 1]));
							} else
								cell.setNull(true);
							break;
						case DATETIME:
							cell.setDateValue(ValueType.DATETIME, memRs.getTimestamp(i));
							if (cell.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									cell.setDisplayValue(ruleBO.transformTimestamp(cell.getDateValue(), ruleId));
								else
									cell.setDisplayValue(format.formatTimestamp(cell.getDateValue(), formats[i - 1]));
							} else
								cell.setNull(true);
							break;
						default:
							// Any other type shows a placeholder such as "<BINARY>" instead of a
							// value.
							cell.setStringValue("");
							cell.setDisplayValue("<" + viewState.getOutputFields().get(i - 1).getDataType().name()
									+ ">");
						}
						row.add(cell);
					}
				}
			}

			result.setData(data);
			
			// The Calculator runs on the finished page, and the SubtotalCalculator after it, so
			// subtotals include calculated values.
			if(useCalculator){
				Calculator cc = new Calculator();
				cc.calculate(this, pageNum, result);
			}
			
			if(viewState.getSubtotal()!=null){
				SubtotalCalculator sc = new SubtotalCalculator(format,ruleBO,
						viewState.getSubtotal(),result);
				sc.calculate();
			}			
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e).setDetail(sql.toString());
		} finally {
			closeDBObject(memRs, memStat, null);
		}

		return result;
	}

	/**
	 * Appends one warning's condition to sql by walking its expression items. Output fields become
	 * column references, parameters get their values first, and other items add their own SQL
	 * text. A null item raises BUSINESSVIEW_WARN_REF_FIELD_NULL with the warning name.
	 */
	private void buildWarningSQL(StringBuilder sql, boolean isProcView, WarningBO warn, List<IExpressionItem> items) {
		for (IExpressionItem item : items) {
			if (item == null) {
				throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_WARN_REF_FIELD_NULL)
				.setDetail(warn.getName());
			}
			if (item instanceof BusinessViewOutputFieldBO) {
				BusinessViewOutputFieldBO field = (BusinessViewOutputFieldBO) item;
				// Procedure views refer to the column name after the last '.'; other views use the
				// field's temp column from idToTempId.
				if (isProcView) {
					sql.append(field.getId().substring(field.getId().lastIndexOf('.') + 1));
				} else {
					sql.append(idToTempId.get(field.getId())); // sql中的fieldId转换成临时id
				}
			} else if (item instanceof InnerParamProxy) {
				SQLBuilder.setParametersValue((InnerParamProxy) item, viewState);
				sql.append(item.getSQLPart().getSqlStr());
			} else if (item instanceof ParamIgnoreAreaItem) {
				SQLBuilder.setParametersValue((ParamIgnoreAreaItem) item, viewState);
				ParamIgnoreAreaItem ignore = (ParamIgnoreAreaItem) item;
				// If a parameter inside an ignore area has no value (EXPR_PARAME_NULL_VALUE), the
				// text appended for that area is cut back to its start and replaced by " 1 = 1 ",
				// so that part always holds. Other errors are rethrown.
				int len = sql.length();
				try {
					buildWarningSQL(sql, isProcView, warn, ignore.getExpression().getExpressionItems());
				} catch (BOFException e) {
					if (e.getErrorCode() == GaltaNorErrorCode.EXPR_PARAME_NULL_VALUE) {
						sql.setLength(len);
						sql.append(" 1 = 1 ");
					} else {
						throw e;
					}
				}
			} else {
				sql.append(item.getSQLPart().getSqlStr());
			}
		}
	}

	private void ensureGridDataInMemDB(int pageNum) {
		// Example: with pages [0, 50) cached, page 50 reloads from the source starting at page 50,
		// and the table is dropped and recreated with that window.
		if (pageNum >= startPage && pageNum < endPage) {
			return;
		}

		executeInDatabase(pageNum);
	}

	/**
	 * 创建内存数据库连接对象
	 */
	protected Connection createConnection() {
		// Opens a private in-memory HSQLDB database named by a fresh UUID, so each session
		// connection has its own tables. With shutdown=true, HSQLDB closes the database when its
		// last connection closes.
		try {
			Class.forName("org.hsqldb.jdbcDriver");

			Properties prop = new Properties();
			prop.setProperty("shutdown", "true");
			String id = UUIDGenerator.generate();

			return DriverManager.getConnection("jdbc:hsqldb:mem:" + id, prop);
		} catch (ClassNotFoundException e) {
			throw new BOFException(GaltaNorErrorCode.CONNECTION_POOL_NOT_INITIAL, e);
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.CONNECTION_POOL_NOT_INITIAL, e);
		}
	}

	/**
	 * Used for procedure views on INFORMIX: drops and recreates the memory table from the
	 * procedure's field definitions, mapping unknown types to varchar. Its column count must equal
	 * the result set's, because the insert statement is sized from the result set metadata.
	 */
	private void initDataTable() throws SQLException {
		Connection conn = getCurrentConnection();

		Statement stat = conn.createStatement();

		stat.executeUpdate("drop table if exists " + dataTableId);

		StringBuilder sql = new StringBuilder();

		sql.append('(');

		ProcedureQuery procQuery = (ProcedureQuery) getView().getMainQuery();
		BasicProcedure proc = GaltaNorDAOFactory.getBasicProcedureDAO().load(procQuery.getProcedureId());
		for (BasicProcedureField field : proc.getFields()) {
			sql.append(field.getName());
			switch (field.getDataType()) {
			case STRING:
				sql.append(" varchar,");
				break;
			case INTEGER:
				sql.append(" integer,");
				break;
			case DOUBLE:
				sql.append(" double,");
				break;
			case DATE:
				sql.append(" date,");
				break;
			case TIME:
				sql.append(" time,");
				break;
			case DATETIME:
				sql.append(" timestamp,");
				break;
			default:
				sql.append(" varchar,");
			}
		}

		sql.setCharAt(sql.length() - 1, ')');

		traceLog.debug("initDataTable:" + sql.toString());
		stat.executeUpdate("create table " + dataTableId + sql.toString());
		stat.close();
	}

	/**
	 * Drops and recreates the memory table from result set metadata. The column types here must
	 * match the setters executeInDatabase uses for each JDBC type.
	 */
	protected void initDataTable(ResultSetMetaData meta) throws SQLException {
		Connection conn = getCurrentConnection();

		Statement stat = conn.createStatement();

		stat.executeUpdate("drop table if exists " + dataTableId);

		StringBuilder sql = new StringBuilder();

		sql.append('(');

		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String columnName = meta.getColumnLabel(i);
			if (StringUtil.isNullOrEmpty(columnName)) {
				columnName = meta.getColumnName(i);
			}

			CatalogElementType queryType = getView().getQueryType();

			if (queryType == CatalogElementType.RAWSQL_BUSINESS_VIEW) {
				// Raw-SQL columns get a name built from the label's letters and digits plus the
				// column position, for example "total amt" in position 3 becomes RAW_totalamt3.
				// Different labels that strip to the same text therefore still get different
				// names.
				columnName = "RAW_" + columnName.replaceAll("[^a-zA-Z0-9]", "") + i;
			}

			sql.append(columnName);

			switch (meta.getColumnType(i)) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				sql.append(" integer,");
				break;
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.NUMERIC:
				sql.append(" double,");
				break;
			case Types.REAL:
				sql.append(" float,");
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				sql.append(" double,");
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				sql.append(" varchar,");
				break;
			case Types.DATE:
				// For ORACLE, DATE columns become timestamp to keep the time part that
				// executeInDatabase copies.
				if(getBusinessViewState().getDbType()==DBType.ORACLE){
					sql.append(" timestamp,");
				}else
					sql.append(" date,");
				break;
			case Types.TIME:
				sql.append(" time,");
				break;
			case Types.TIMESTAMP:
				sql.append(" timestamp,");
				break;
			default:
				sql.append(" varchar,");
			}
		}

		sql.setCharAt(sql.length() - 1, ')');

		traceLog.trace("initDataTable:" + sql.toString());
		stat.executeUpdate("create table " + dataTableId + sql.toString());
		stat.close();
	}

	/**
	 * Returns the session's memory connection, creating it once. The first read avoids locking;
	 * the second read inside the lock on the state module object stops two concurrent callers from
	 * each creating a database.
	 */
	protected Connection getCurrentConnection() {
		Connection conn = (Connection) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(
				"MEM_DB_CONNECTION");
		if (conn != null) {
			return conn;
		}

		synchronized (GaltaNorModule.getInstance().getStateModule()) {
			conn = (Connection) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(
					"MEM_DB_CONNECTION");
			if (conn != null) {
				return conn;
			}

			conn = createConnection();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("MEM_DB_CONNECTION",
					conn);
			return conn;
		}
	}

	/**
	 * Any positive value turns on JDBC batching in executeInDatabase; 0 or less inserts each row
	 * with executeUpdate.
	 */
	public int getBatchSize() {
		return 25;
	}

	/**
	 * 获取某一字段的distinct值,超过maxLength条时在末尾标记“更多”
	 */
	@Override
	public List<CellData> getDistinctValue(String reportFieldId, int maxLength) {
		List<CellData> values = null;
		// A maxLength below 1 means no limit. Integer.MAX_VALUE-1 keeps maxLength+1 from
		// overflowing. One extra row is fetched to detect "more"; for example maxLength 10 fetches
		// 11, and an 11th value becomes the marker.
		if (maxLength < 1)
			maxLength = Integer.MAX_VALUE - 1;
		int dataLength = maxLength + 1;
		
		// The memory table is used only when it holds the full, unfiltered result; otherwise the
		// distinct values come from the source database.
		if (!tooMuchRows && !hasFilterWhenExeInDB) {
			Connection memConn = getCurrentConnection();

			Statement memStat = null;
			ResultSet memRs = null;
			
			boolean useCalculator=false;
			int index=-1;
			// Finds the field's position and checks whether it is calculated outside SQL. In that
			// case the memory column holds no computed values, so the loop adds nothing and the
			// list stays empty.
			for(int i = 0;i<viewState.getOutputFields().size();i++){
				if(viewState.getOutputFields().get(i).getId().equals(reportFieldId)){
					index=i;
					AbstractFieldBO innerField = viewState.getOutputFields().get(i).getBusinessViewField().getReferencedField();
					if(!useCalculator){
						if(innerField instanceof BusinessViewCalcFieldBO){
							useCalculator = !((BusinessViewCalcFieldBO)innerField).isBuildSql();
						}else if(innerField instanceof CalcFieldBO){
							useCalculator = !((CalcFieldBO)innerField).getIsBuildSql();
						}else if(innerField instanceof BusinessAttributeBO){
							useCalculator = !((BusinessAttributeBO)innerField).getIsBuildSql();
						}
					}
					break;
				}
			}

			try {
				StringBuilder sql = new StringBuilder();

				// HSQLDB form: up to dataLength distinct values of the field's temp column.
				sql.append("select limit 0 ").append(dataLength).append(" distinct ").append(
						idToTempId.get(reportFieldId));
				sql.append(" from ").append(dataTableId);

				memStat = memConn.createStatement();
				List<CellData> result = new ArrayList<CellData>();
				runningStat = memStat;
				memRs = memStat.executeQuery(sql.toString());
				int type = memRs.getMetaData().getColumnType(1);
				TransformRuleBO ruleBO = new TransformRuleBO();
				DataFormatBO format = new DataFormatBO();
				String ruleId = null;
				while (memRs.next()) {
					CellData data = new CellData();
					// Each value is formatted like a page cell, using the field's transform rule
					// when one exists and its data format otherwise.
					switch (type) {
						case Types.BIT:
						case Types.TINYINT:
						case Types.BIGINT:
						case Types.SMALLINT:
						case Types.INTEGER:
							data.setIntValue(memRs.getInt(1));
							if (!memRs.wasNull()) {
								ruleId = viewState.getOutputFields().get(index).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									data.setDisplayValue(ruleBO.transformInteger(data.getIntValue(), ruleId));
								else
									data.setDisplayValue(format.formatInteger(data.getIntValue(),
											viewState.getOutputFields().get(index)
													.getDataFormat()));
							} else
								data.setNull(true);
							break;
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.LONGVARCHAR:
							data.setStringValue(memRs.getString(1));
							if (memRs.wasNull())
								data.setNull(true);
							ruleId = viewState.getOutputFields().get(index).getTransformRule();
							if (ruleBO.hasTransformRule(ruleId))
								data.setDisplayValue(ruleBO.transformString(data.getStringValue(), ruleId));
							else
								data.setDisplayValue(format.formatString(data.getStringValue(),
										viewState.getOutputFields().get(index)
												.getDataFormat()));
							break;
						case Types.NUMERIC:
						case Types.DECIMAL:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
							data.setDoubleValue(memRs.getDouble(1));
							if (!memRs.wasNull()) {
								ruleId = viewState.getOutputFields().get(index).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									data.setDisplayValue(ruleBO.transformDouble(data.getDoubleValue(), ruleId));
								else
									data.setDisplayValue(format.formatDouble(data.getDoubleValue(),
											viewState.getOutputFields().get(index)
													.getDataFormat()));
							} else
								data.setNull(true);
							break;
						case Types.DATE:
							data.setDateValue(ValueType.DATE, memRs.getDate(1));
							if (data.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(index).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									data.setDisplayValue(ruleBO.transformDate(data.getDateValue(), ruleId));
								else
									data.setDisplayValue(format.formatDate(data.getDateValue(),
											viewState.getOutputFields().get(index)
													.getDataFormat()));
							} else
								data.setNull(true);
							break;
						case Types.TIME:
							data.setDateValue(ValueType.TIME, memRs.getTime(1));
							if (data.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(index).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									data.setDisplayValue(ruleBO.transformTime(data.getDateValue(), ruleId));
								else
									data.setDisplayValue(format.formatTime(data.getDateValue(),
											viewState.getOutputFields().get(index)
													.getDataFormat()));
							} else
								data.setNull(true);
							break;
						case Types.TIMESTAMP:
							data.setDateValue(ValueType.DATETIME, memRs.getTimestamp(1));
							if (data.getDateValue() != null) {
								ruleId = viewState.getOutputFields().get(index).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId))
									data.setDisplayValue(ruleBO.transformTimestamp(data.getDateValue(), ruleId));
								else
									data.setDisplayValue(format.formatTimestamp(data.getDateValue(),
															viewState.getOutputFields().get(index).getDataFormat()));
							} else
								data.setNull(true);
								break;
						default:
								data.setStringValue("");
								data.setDisplayValue("");
							break;
					}
					if(!useCalculator)
						result.add(data);
				}
				values = result;
			} catch (SQLException e) {
				throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
			} finally {
				closeDBObject(memRs, memStat, null);
			}
		}else{
			// The source path receives dataLength, so it also returns one extra row for the marker
			// check below.
			values = getDistinctValueInDatabase(reportFieldId, dataLength);
		}

		// 返回的数据超过maxLength时,最后一条标记为“更多……”
		if (values != null && values.size() > maxLength) {
			values.get(maxLength).setStringValue("更多……");
			values.get(maxLength).setDisplayValue("更多……");
		}

		return values;
	}
	
	/**
	 * 直接从数据库中查询某一列的distinct值
	 * 
	 * @param reportFieldId
	 * @return
	 */
	private List<CellData> getDistinctValueInDatabase(String reportFieldId, int maxRow) {
		// Reads one field's distinct values straight from the source database, with at most maxRow
		// rows. The field is set as the view state's distinct field while the SQL is built and
		// read, and cleared in finally.
		Map<String, AggregateMethod> map = new HashMap<String, AggregateMethod>();
		map.put(reportFieldId, null);
		List<ReportField> fields = viewState.getOutputFields();
		for (ReportField f : fields) {
			if (f.getId().equals(reportFieldId)) {
				viewState.setDistinctField(f);
				break;
			}
		}

		String sql = null;

		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;
		Expression expr = null;

		try {
			expr = getView().getTableExpression();
			// 赋值参数
			SQLBuilder.setParametersValue(expr, viewState);

			dbConn = ConnectionPool.getInstance().getConnection(getView().getDataSourceID());

			String charset = getView().getDataSource().getDbCharset();

			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			// 执行预处理sql
			if (expr.isMutilSql() && expr.getOutputSql() > 0) {
				// Prepare statements for multi-SQL expressions, as in the count path.
				String prepareSQL = expr.getExpressionItems().get(0).getSQLPart().getSqlStr();
				runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
			}

			// 执行主SQL
			viewState.getSimpleFilter().disabledAutoCondition(reportFieldId);

			// The field's automatic filter condition is turned off only while the SQL text is
			// generated.
			if (expr.isMutilSql()) {
				sql = SQLBuilder.getSQL((Expression) expr.getExpressionItems().get(expr.getOutputSql()),
						viewState);
			} else {
				sql = SQLBuilder.getSQL(expr, viewState);
			}

			viewState.getSimpleFilter().enabledAutoCondition();

			if (viewState.getDbType() != DBType.INFORMIX) {
				dbStat = dbConn.createStatement();
				runningStat = dbStat;
				dbRs = dbStat.executeQuery(sql);
			} else {
				PreparedStatement dbPrep = null;
				// INFORMIX runs every ';'-separated part but the last as setup statements, then
				// runs the last one as the query.
				List<String> sqlParts = StringUtil.split(sql, ";");
				int len = sqlParts.size() - 1;
				for (int i = 0; i < len; i++) {
					dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(i));
					boolean hasRs = dbPrep.execute();
					if (hasRs) {
						ResultSet tmpRs = dbPrep.getResultSet();
						tmpRs.close();
					}
					dbPrep.close();
				}
				dbPrep = JdbcUtil.prepareStatement(dbConn, sqlParts.get(sqlParts.size() - 1));
				runningStat = dbPrep;
				dbRs = dbPrep.executeQuery();
			}

			List<ReportField> tmpFields = new ArrayList<ReportField>();
			tmpFields.add(viewState.getDistinctField());
			// Wraps the single distinct field in a list and converts up to maxRow rows; the first
			// column of each row becomes the result.
			GridData data = GridDataUtil.resultSetToGridData(dbRs, tmpFields, charset, maxRow);
			List<CellData> result = new ArrayList<CellData>();
			for (int i = 0; i < data.getData().size(); i++) {
				result.add(data.get(i, 0));
			}
			return result;

		} catch (BOFException ex) {
			throw ex;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			closeDBObject(dbRs, dbStat, null);

			// 执行后处理
			if (expr != null && expr.isMutilSql() && expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
				String prepareSQL = expr.getExpressionItems().get(expr.getOutputSql() + 1).getSQLPart().getSqlStr();
				try {
					runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
				} catch (SQLException e) {
					log.warn("Run Clean Up fail.", e);
				}
			}

			cleanup(dbConn);

			closeDBObject(null, null, dbConn);

			viewState.setDistinctField(null);
		}
	}

	/**
	 * 删除Hsqldb内存数据库表
	 */
	@Override
	public void close() {
		// Drops only this store's memory table; the session connection stays open for other
		// stores. Errors are logged, not thrown. If no session connection exists yet,
		// getCurrentConnection creates one just to run the drop.
		try {
			Connection conn = getCurrentConnection();
			Statement stat = conn.createStatement();

			stat.executeUpdate("drop table if exists " + dataTableId);
			stat.close();
		} catch (SQLException e) {
			log.error("Close SQLResultStore Fail.", e);
		}
	}

	/**
	 * Counts the rows in the memory table, with the in-memory filter applied when there is one. It
	 * returns -1 for a partial table, for text views, or when that check throws. If the count
	 * query returns no row, the previous dataRows value is returned.
	 */
	@Override
	public int getAllDataRowCount() {
		try{
			if (tooMuchRows || getView().getQueryType() == CatalogElementType.TEXT_BUSINESS_VIEW) {
				return -1;
			}
		}catch(Exception e){
			return -1;
		}
		String filterSQL = null;
		// Renders the filter with the same temporary "IDMap" swap as getGridDataInternal.
		if (!tooMuchRows && viewState.getSimpleFilter() != null) {
			Expression expr = viewState.getSimpleFilter().getExpression(DBType.HSQL);
			if (expr != null) {
				String filter = "";
				Hashtable<String, Integer> keyCache = (Hashtable<String, Integer>) GaltaNorModule.getInstance().getStateModule()
				.getSessionAttribute("IDMap");
				try {
					Hashtable<String, Integer> keyNew = new Hashtable<String, Integer>();
					keyNew.put(getView().getId(), Integer.valueOf(dataTableId.substring(1)));
					for (ReportField f : viewState.getOutputFields()) {
						String memIdStr = idToTempId.get(f.getId());
						Integer memId = Integer.valueOf(memIdStr.substring(1));
						keyNew.put(f.getBusinessViewField().getReferencedFieldId(), memId);
					}
					GaltaNorModule.getInstance().getStateModule().setSessionAttribute(
							"IDMap", keyNew);
					filter = expr.toString();
				} finally {
					GaltaNorModule.getInstance().getStateModule().setSessionAttribute(
								"IDMap", keyCache);
				}
				if (filter.length() > 0) {
					filterSQL = filter;
				}
			}
		}

		Connection memConn = getCurrentConnection();
		PreparedStatement memStat = null;
		ResultSet memRs = null;
		try {
			if (!tooMuchRows) {
				// Example: "select count(*) from T123 where <filter>", or without the where clause
				// when no filter applies.
				memStat = JdbcUtil.prepareStatement(memConn, "select count(*) from "
						+ dataTableId + (filterSQL == null ? "" : (" where " + filterSQL)));
				memRs = memStat.executeQuery();
				if (memRs.next()) {
					dataRows = memRs.getInt(1);
				}
				memRs.close();
				memStat.close();
			}
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		} finally {
			closeDBObject(memRs, memStat, null);
		}
		return dataRows;
	}
	
	/**
	 * Lets callers know whether counts and distinct values come from the full result or only from
	 * the cached window.
	 */
	@Override
	public boolean isTooMuchRows(){
		return tooMuchRows;
	}
}
