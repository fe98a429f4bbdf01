/*
 * Writes a report's rows to the HTTP response as delimited text with a header row of field
 * aliases. When the report holds all its rows, the cells come from its in-memory grid; otherwise
 * the data source is queried again through a pooled connection. That query is the view's built
 * SQL, its raw SQL, or a stored procedure call, with optional statements run before and after it.
 * Each column is then formatted by type, transform rule, data format or calculator. Both paths
 * read delimiter, maxRow, valueType and mode from the request and report progress to an
 * ExportStatus object, which must already be stored in the session under "ExportStatus".
 */
package com.galtanor.export;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import bof.BOFException;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.util.DBType;
import bof.util.JdbcUtil;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.JDBCTableType;
import com.galtanor.config.ConfigService;
import com.galtanor.expression.DateValue;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.NumValue;
import com.galtanor.expression.ParamValue;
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
import com.galtanor.querydata.Calculator;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.calc.CalcExprLexer;
import com.galtanor.querydata.calc.CalcExprParser;
import com.galtanor.querydata.store.DBSQLResultStore;
import com.galtanor.querydata.store.SQLResultStore;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.ReportField;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.util.ExportType;
import com.galtanor.util.SysParams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出数据至CSV
 * 
 */
public class CSVExport extends Export {

	/**
	 * Tells callers that this exporter produces the CSV export type.
	 */
	@Override
	public ExportType getExportType() {
		return ExportType.CSV;
	}

	/**
	 * Chooses the export path from the report's too-many-rows flag. Grid export reuses
	 * already-loaded cell data, while the SQL path re-runs the query so rows beyond the loaded
	 * page can be written.
	 */
	@Override
	public void export(HttpServletRequest request,
			HttpServletResponse response, SimpleReportBO report)
			throws IOException {
		boolean tooMuchRows = report.isTooMuchRows();
		if (!tooMuchRows) {
			// 当前网格组件中的数据
			exportGridData(request, response, report);
		} else {
			// 重新查询全部数据
			exportDataFromSql(request, response, report);
		}
	}

	/**
	 * Writes the header aliases and then every row of grid page 0. Each cell is either its display
	 * string, with quoting and null substitution, or its typed raw value formatted here. The page
	 * size is widened before page 0 is read and put back afterwards, so the report's paging is
	 * left as it was.
	 */
	private void exportGridData(HttpServletRequest request,
			HttpServletResponse response, SimpleReportBO report)
			throws IOException {
		OutputStream os = response.getOutputStream();
		String valueType = request.getParameter("valueType");
		String delimiter = request.getParameter("delimiter");
		// The status object is shared through the session with whatever polls export progress, so
		// the messages and progress set here are visible outside this request.
		ExportStatus status = (ExportStatus) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute("ExportStatus");
		status.setMessage(ExportMessage.GET_GRID_DATA.toString());
		String maxRowStr = request.getParameter("maxRow");
		// An absent or empty maxRow means no limit, and a negative value, such as "-1", is also
		// turned into Integer.MAX_VALUE. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int maxRow = Integer.MAX_VALUE;
		if (!StringUtil.isNullOrEmpty(maxRowStr)) {
			maxRow = Integer.parseInt(maxRowStr);
		}
		if(maxRow < 0) {
			maxRow = Integer.MAX_VALUE;
		}
		// The current page size is saved so it can be restored in both the report and its view
		// state once the grid has been read.
		int rows = report.getRowsPerPage();
		report.setRowsPerPage(65535);
		report.setRowsPerPageToViewState(65535);
		// Page 0 is read only after the page size has been changed in both the report and the view
		// state.
		GridData data = report.getGridData(0);
		List<List<CellData>> cellDataList = data.getData();
		PrintWriter pw = new PrintWriter(os);
		List<ReportField> reportFieldList = data.getHeaders();

		// Aliases are written as they are, with no quoting or escaping, and the delimiter goes
		// between them but not after the last one.
		for (int i = 0; i < reportFieldList.size(); i++) {
			pw.print(reportFieldList.get(i).getAlias());
			if (i != reportFieldList.size() - 1) {
				pw.print(delimiter);
			}
		}
		pw.println();

		status.setMessage(ExportMessage.ADD_TO_FILE.toString());
		for (int i = 0; i < cellDataList.size(); i++) {
			if(status.isInterrupted() || i >= maxRow) {
				continue;
			}
			// Progress is the fraction of maxRow reached; for example, row 500 with maxRow 1000
			// reports 0.5. With no limit the fraction stays close to zero.
			status.setProgress(1.0 * i / maxRow);
			for (int j = 0; j < cellDataList.get(i).size(); j++) {
				String value = "";
				if (valueType != null
						&& valueType.equalsIgnoreCase("displayValue") || cellDataList.get(i).get(j).getDisplayValue() == null) {
					value = cellDataList.get(i).get(j).getDisplayValue();
					// A null display value is replaced by the NULL_SHOW configuration value, or by
					// an empty string when that setting is null or empty.
					if (value == null) {
						String configValue = ConfigService.getInstance()
								.getConfigValue(SysParams.NULL_SHOW);
						if (StringUtil.isNullOrEmpty(configValue)) {
							value = "";
						} else {
							value = configValue;
						}
					} else if (value.indexOf(delimiter) >= 0) {
						value = "\"" + value.replaceAll("\"", "\\\"\\\"")
								+ "\"";
					} else if (value.indexOf("\n") >= 0) {
						value = "\"" + value + "\"";
					} else {
						// In excel mode, a plain value gets a leading tab. This applies only when
						// no quoting was needed.
						String mode = request.getParameter("mode");
						if (mode != null && mode.equalsIgnoreCase("excel")) {
							value = "\t" + value;
						}
					}
				} else {
					// The typed path formats the raw value itself. Numbers are always quoted,
					// because Integer.toString and Double.toString never return an empty string;
					// for example, 42 becomes "42". Dates use fixed patterns and are not quoted. A
					// type not listed in the switch leaves the value empty.
					ValueType dataType = cellDataList.get(i).get(j).getType();
					switch (dataType) {
					case INTEGER:
						int intValue = cellDataList.get(i).get(j).getIntValue();
						value = Integer.toString(intValue);
						if(!StringUtil.isNullOrEmpty(value)){
							value = "\"" + value + "\"";
						}
						break;
					case DOUBLE:
						double doubleValue = cellDataList.get(i).get(j)
								.getDoubleValue();
						value = Double.toString(doubleValue);
						if(!StringUtil.isNullOrEmpty(value)){
							value = "\"" + value + "\"";
						}
						break;
					case STRING:
						value = cellDataList.get(i).get(j).getStringValue();
						if (value == null) {
							String configValue = ConfigService.getInstance()
									.getConfigValue(SysParams.NULL_SHOW);
							if (StringUtil.isNullOrEmpty(configValue)) {
								value = "";
							} else {
								value = configValue;
							}
						} else if (value.indexOf(delimiter) >= 0) {
							value = "\"" + value.replaceAll("\"", "\\\"\\\"")
									+ "\"";
						} else if (value.indexOf("\n") >= 0) {
							value = "\"" + value + "\"";
						} else {
							String mode = request.getParameter("mode");
							if (mode != null && mode.equalsIgnoreCase("excel")) {
								value = "\t" + value;
							}
						}
						break;
					case DATE:
						// A new formatter is created for each cell, so no SimpleDateFormat
						// instance is shared between cells.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date = cellDataList.get(i).get(j).getDateValue();
						value = dateFormat.format(date);
						break;
					case TIME:
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"HH:mm:ss");
						Date time = cellDataList.get(i).get(j).getDateValue();
						value = timeFormat.format(time);
						break;
					case DATETIME:
						SimpleDateFormat datetimeFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date dateTime = cellDataList.get(i).get(j)
								.getDateValue();
						value = datetimeFormat.format(dateTime);
						break;
					}
				}
				pw.print(value);
				if (j != cellDataList.get(i).size() - 1) {
					pw.print(delimiter);
				}
			}
			pw.println();

		}
		// This restores the saved page size in both places where it was changed before page 0 was
		// read.
		report.setRowsPerPage(rows);
		report.setRowsPerPageToViewState(rows);
		status.setMessage(ExportMessage.DOWNLOAD_FILE.toString());
		// The writer is flushed but not closed, so the response output stream stays under the
		// servlet container's control.
		pw.flush();

	}

	/**
	 * Re-runs the report's query and streams every result row to the response. The connection is
	 * taken from the pool, auto-commit is turned off when possible, and the optional prepare SQL
	 * runs first. The main SQL, raw SQL or procedure is then executed and each cell is formatted.
	 * The finally block closes the result set and statement, runs any trailing SQL, drops
	 * temporary tables, and then commits and closes the connection.
	 */
	@SuppressWarnings("resource")
	private void exportDataFromSql(HttpServletRequest request,
			HttpServletResponse response, SimpleReportBO report)
			throws IOException {
		OutputStream os = response.getOutputStream();
		String delimiter = request.getParameter("delimiter");
		String maxRowStr = request.getParameter("maxRow");
		String mode = request.getParameter("mode");
		String valueType = request.getParameter("valueType");
		ExportStatus status = (ExportStatus) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute("ExportStatus");

		status.setMessage(ExportMessage.EXECUTE_REPORT.toString());
		int maxRow = Integer.MAX_VALUE;
		if (!StringUtil.isNullOrEmpty(maxRowStr)) {
			maxRow = Integer.parseInt(maxRowStr);
		}
		if(maxRow < 0) {
			maxRow = Integer.MAX_VALUE;
		}
		
		// The view state carries the parameter values, output fields, charset and database type
		// that the SQL builder and the row loop use.
		BusinessViewState viewState = report.buildViewState();
		String charset = viewState.getCharset();
		Connection dbConn = null;
		Statement dbStat = null;
		ResultSet dbRs = null;
		boolean isProcedureView = report.getBusinessView().isProcedureView();
		boolean isRawSqlView = report.getBusinessView().isRawSqlView();
		String sql = null;
		Expression expr = null;
		// Procedure views have no table expression; for the other views, parameter values are
		// pushed into the expression before any SQL is built from it.
		if (!isProcedureView) {
			expr = report.getBusinessView().getTableExpression();
			SQLBuilder.setParametersValue(expr, viewState);
		}
		// The original, possibly multi-statement expression is kept because expr may be replaced
		// by its output item below. The finally block needs the original to find the trailing
		// statements.
		Expression tableExpr = expr;
		try {
			dbConn = ConnectionPool.getInstance().getConnection(
					report.getBusinessView().getDataSourceID());
			// With auto-commit off, everything runs in one transaction that closeDBObject commits
			// before it restores auto-commit.
			if (dbConn.getMetaData().supportsTransactions()) {
				dbConn.setAutoCommit(false);
			}

			if (!isProcedureView) {
				// For a multi-statement expression, item 0 runs as prepare SQL when the output
				// index is above zero, and the output item becomes the query. For example, with
				// three items and output index 1, item 0 runs here, item 1 is queried, and item 2
				// runs in the finally block.
				if (expr.isMutilSql()) {
					if (expr.getOutputSql() > 0) {
						String prepareSQL = ((IExpressionItem) expr.getExpressionItems().get(0))
								.getSQLPart().getSqlStr();	
						// The regex splits on ';', together with any following spaces that end in
						// line breaks. For example, "a;\nb" gives "a" and "b", while "a; b" gives
						// "a" and " b". Empty pieces are skipped by runPrepareSQL.
						runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
					}
					expr = (Expression) expr.getExpressionItems().get(
							expr.getOutputSql());
				}
				if (!isRawSqlView) {
					sql = SQLBuilder.getSQL(expr, viewState);
					// For every database type except INFORMIX, the built SQL runs as one query on
					// a plain Statement.
					if (viewState.getDbType() != DBType.INFORMIX) {
						dbStat = dbConn.createStatement();
						dbRs = dbStat.executeQuery(sql);
					} else {
						PreparedStatement dbPrep = null;
						// The INFORMIX SQL is split on ';', and every piece except the last is
						// executed with its result set discarded; the last piece is the query. For
						// example, "create ...; insert ...; select ..." runs the create and the
						// insert, then reads from the select.
						List<String> str = StringUtil.split(sql, ";");
						int len = str.size() - 1;
						for (int i = 0; i < len; i++) {
							dbPrep = JdbcUtil.prepareStatement(dbConn,
									str.get(i));
							boolean hasRs = dbPrep.execute();
							if (hasRs) {
								ResultSet tmpRs = dbPrep.getResultSet();
								tmpRs.close();
							}
							dbPrep.close();
						}
						dbPrep = JdbcUtil.prepareStatement(dbConn,
								str.get(str.size() - 1));
						dbRs = dbPrep.executeQuery();
					}
				} else {
					// Raw SQL views take their output columns from the query's own metadata, so
					// those columns are detected before any fields are built.
					sql = SQLBuilder.getRawSQL(expr, viewState);
					dbStat = dbConn.createStatement();
					dbRs = dbStat.executeQuery(sql);
					resetDetectOutputFields(report, dbRs);
				}
			} else {
				// The procedure path gets its statement from the result set so the finally block
				// can close it.
				dbRs = runProcedure(viewState, report.getBusinessView(),
						dbConn, viewState.getDbType());
				dbStat = dbRs.getStatement();
			}

			// For raw SQL views, the report's output fields are rebuilt from the business view's
			// output list, which resetDetectOutputFields has just replaced. The view state then
			// gets the same fields, so the header and the columns match the query.
			if (isRawSqlView) {
				List<BusinessViewOutputFieldBO> fields = report
						.getBusinessView().getOutputFieldList();
				List<ReportField> rfLst = new ArrayList<ReportField>();
				report.getOutputFields().removeAllFields();
				for (BusinessViewOutputFieldBO field : fields) {
					ReportField rField = report.createReportField(field
							.getId());
					rfLst.add(rField);
					report.getOutputFields().addReportField(rField);
				}
				viewState.setOutputFields(rfLst);
			}
			ResultSetMetaData rsMeta = dbRs.getMetaData();
			PrintWriter pw = new PrintWriter(os);
			// The header comes from the view state's output fields, the same list whose positions
			// the row loop uses to find each column's field.
			Iterator<ReportField> it = viewState.getOutputFields().iterator();
			while (it.hasNext()) {
				ReportField field = it.next();
				pw.print(field.getAlias());
				if (it.hasNext()) {
					pw.print(delimiter);
				}
			}
			pw.println();
			new SimpleDateFormat("yyyy-MM-dd");
			new SimpleDateFormat("HH:mm:ss");
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The column count comes from the result metadata. For procedure views it is replaced
			// in each row by the number of mapped output fields.
			int columnCount = rsMeta.getColumnCount();
			int row = 0;
			List<String> rowData = new ArrayList<String>();

			List<Integer> outputIndex = null;
			// For each report field, outputIndex records the zero-based position of every
			// procedure field that has the same id. For example, fields that refer to procedure
			// fields 2 and 0 give [2, 0], which are read from JDBC columns 3 and 1. A field that
			// matches no procedure field adds no entry.
			if (isProcedureView) {
				outputIndex = new ArrayList<Integer>();
				ProcedureQuery query = (ProcedureQuery) report.getBusinessView()
						.getMainQuery();
				BasicProcedure proc = (BasicProcedure) GaltaNorDAOFactory
						.getBasicProcedureDAO().load(query.getProcedureId());
				List<BasicProcedureField> procFields = proc.getFields();
				for (ReportField outputField : report.getAllFields()) {
					for (int i = 0; i < procFields.size(); i++) {
						BasicProcedureField procField = procFields.get(i);
						if (procField.getId().equals(outputField.getRefId())) {
							outputIndex.add(Integer.valueOf(i));
						}
					}
				}
			}
			// One formatter, one rule object and one calculator are reused for every cell; ruleId
			// is looked up again for each cell.
			DataFormatBO format = new DataFormatBO();
			TransformRuleBO ruleBO = new TransformRuleBO();
			String ruleId = null;
			Calculator calculator = new Calculator();
			// The calculator reads row values through a DB-backed result store bound to this view
			// state, and setRow later tells it which row to use.
			SQLResultStore store = DBSQLResultStore.newInstance();
			store.setBusinessViewState(viewState);
			calculator.setResultStore((DBSQLResultStore) store);

			status.setMessage(ExportMessage.ADD_TO_FILE.toString());
			// next() is called before row is incremented. With maxRow 2, rows 1 and 2 are written;
			// the third call to next() moves the cursor, row becomes 3, and the loop ends without
			// writing it.
			while (dbRs.next() && ++row <= maxRow) {
				if(status.isInterrupted()) {
					break;
				}
				// The calculator takes a zero-based row index, while row counts from 1.
				calculator.setRow(row - 1);

				status.setProgress(1.0 * row / maxRow);
				
				// Every 1000 rows, the writer and the response buffer are flushed. This commits
				// the response, so any later failure cannot change the status or headers already
				// sent.
				if (row % 1000 == 0) {
					pw.flush();
					response.flushBuffer();
				}
				rowData.clear();
				if (isProcedureView) {
					columnCount = outputIndex.size();
				}
				// JDBC columns are 1-based, and output field i-1 describes column i.
				for (int i = 1; i <= columnCount; i++) {
					ReportField field = viewState.getOutputFields().get(i - 1);
					AbstractFieldBO innerField = field.getBusinessViewField()
							.getReferencedField();
					boolean useCalculator = false;
					if (!useCalculator) {
						// Calculated fields and attributes whose SQL is not built are computed in
						// Java with the calculator instead of being read from the result set.
						if (innerField instanceof BusinessViewCalcFieldBO) {
							useCalculator = !((BusinessViewCalcFieldBO) innerField)
									.isBuildSql();
						} else if (innerField instanceof CalcFieldBO) {
							useCalculator = !((CalcFieldBO) innerField)
									.getIsBuildSql();
						} else if (innerField instanceof BusinessAttributeBO) {
							useCalculator = !((BusinessAttributeBO) innerField)
									.getIsBuildSql();
						}
					}
					String value = "";
					ValueType dataType = viewState.getOutputFields().get(i - 1)
							.getDataType();
					// rspoint is the JDBC column to read. For procedure views it comes from
					// outputIndex plus 1.
					int rspoint = i;
					if (isProcedureView) {
						rspoint = outputIndex.get(i - 1).intValue() + 1;
					}
					switch (dataType) {
					case INTEGER:
						int tmpInt = 0;
						// Character columns are parsed as integers. A null string leaves 0, and
						// non-numeric text raises SQL_TYPE_ERROR with the field's alias in the
						// detail; wasNull then refers to this last read.
						switch (rsMeta.getColumnType(rspoint)) {
						case java.sql.Types.VARCHAR:
						case java.sql.Types.CHAR:
						case java.sql.Types.LONGVARCHAR:
							try {
								String str = dbRs.getString(rspoint);
								if(str != null) {
									tmpInt = Integer.parseInt(dbRs
											.getString(rspoint));
								}
							} catch (java.lang.NumberFormatException ex) {
								throw new BOFException(
										GaltaNorErrorCode.SQL_TYPE_ERROR)
										.setDetail("把 '"
												+ viewState.getOutputFields()
														.get(i - 1).getAlias()
												+ "' 从字符串型转换成整型");
							}
							break;
						default:
							tmpInt = dbRs.getInt(rspoint);
							break;
						}
						// In displayValue mode, a transform rule is used if the field has one, and
						// otherwise the field's data format; in any other mode the plain number is
						// written. A non-empty result is quoted, for example 7 becomes "7", and
						// the calculator's result replaces it for calculated fields.
						if (!dbRs.wasNull()) {
							if (valueType != null
									&& valueType.equalsIgnoreCase("displayValue")) {
								ruleId = viewState.getOutputFields()
										.get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId)) {
									value = ruleBO.transformInteger(tmpInt,
											ruleId);
								} else {
									value = format
											.formatInteger(
													tmpInt,
													viewState.getOutputFields()
															.get(i - 1)
															.getDataFormat());
								}
							} else {
								value = Integer.toString(tmpInt);
							}
							if(!StringUtil.isNullOrEmpty(value)){
								value = "\"" + value + "\"";
							}
							if (useCalculator) {
								value = calculate(field, calculator);
							}
							break;
						}
						// a null integer value falls through to the DOUBLE handling
					case DOUBLE:
						double tmpDouble = 0;
						switch (rsMeta.getColumnType(rspoint)) {
						case java.sql.Types.VARCHAR:
						case java.sql.Types.CHAR:
						case java.sql.Types.LONGVARCHAR:
							try {
								String str = dbRs.getString(rspoint);
								if(str != null) {
									tmpDouble = Double.parseDouble(dbRs
											.getString(rspoint));
								}
							} catch (java.lang.NumberFormatException ex) {
								throw new BOFException(
										GaltaNorErrorCode.SQL_TYPE_ERROR)
										.setDetail("把 '"
												+ viewState.getOutputFields()
														.get(i - 1).getAlias()
												+ "' 从字符串型转换成整型");
							}
							break;
						// FLOAT and REAL values are converted through Float.toString so the double
						// keeps the float's short decimal form. For example, 0.1f becomes 0.1
						// rather than 0.10000000149011612.
						case java.sql.Types.FLOAT:
						case java.sql.Types.REAL:
							float floatValue = dbRs.getFloat(rspoint);
							tmpDouble = Double
									.parseDouble(Float.toString(floatValue));
							break;
						default:
							tmpDouble = dbRs.getDouble(rspoint);
							break;
						}
						// A SQL NULL leaves the cell empty, but the calculator check below runs
						// whether or not the value was null.
						if (!dbRs.wasNull()) {
							if (valueType != null
									&& valueType.equalsIgnoreCase("displayValue")) {
								ruleId = viewState.getOutputFields()
										.get(i - 1).getTransformRule();
								if (ruleBO.hasTransformRule(ruleId)) {
									value = ruleBO.transformDouble(tmpDouble,
											ruleId);
								} else {
									value = format
											.formatDouble(
													tmpDouble,
													viewState.getOutputFields()
															.get(i - 1)
															.getDataFormat());
								}
							} else {
								value = Double.toString(tmpDouble);
							}
							if(!StringUtil.isNullOrEmpty(value)){
								value = "\"" + value + "\"";
							}
						}
						if (useCalculator) {
							value = calculate(field, calculator);
						}
						break;
					case STRING:
						// Strings are converted from the view state's charset and then always
						// passed through the transform rule or data format, whatever valueType is.
						// After that, the same null, quoting and excel-tab rules as the grid path
						// apply.
						value = dbRs.getString(rspoint);
						value = StringUtil.changeCharsetFrom(value, charset);
						ruleId = viewState.getOutputFields().get(i - 1)
								.getTransformRule();
						if (ruleBO.hasTransformRule(ruleId)) {
							value = ruleBO.transformString(value, ruleId);
						} else {
							value = format
									.formatString(
											value,
											viewState.getOutputFields()
													.get(i - 1).getDataFormat());
						}
						if (value == null) {
							String configValue = ConfigService.getInstance()
									.getConfigValue(SysParams.NULL_SHOW);
							if (StringUtil.isNullOrEmpty(configValue)) {
								value = "";
							} else {
								value = configValue;
							}
						} else if (value.indexOf(delimiter) >= 0) {
							value = "\"" + value.replaceAll("\"", "\\\"\\\"")
									+ "\"";
						} else if (value.indexOf("\n") >= 0) {
							value = "\"" + value + "\"";
						} else if (mode != null && mode.equalsIgnoreCase("excel")) {
							value = "\t" + value;
						}
						if (useCalculator) {
							value = calculate(field, calculator);
						}
						break;
					case DATE:
						// A null date leaves the cell empty. Date, time and timestamp values are
						// written without quoting.
						java.sql.Date d = dbRs.getDate(rspoint);
						if (d != null) {

							ruleId = viewState.getOutputFields().get(i - 1)
									.getTransformRule();
							if (ruleBO.hasTransformRule(ruleId)) {
								value = ruleBO.transformDate(d, ruleId);
							} else {
								value = format
										.formatDate(
												d,
												viewState.getOutputFields()
														.get(i - 1)
														.getDataFormat());
							}
						}
						if (useCalculator) {
							value = calculate(field, calculator);
						}
						break;
					case TIME:
						Time t = dbRs.getTime(rspoint);
						if (t != null) {
							ruleId = viewState.getOutputFields().get(i - 1)
									.getTransformRule();
							if (ruleBO.hasTransformRule(ruleId)) {
								value = ruleBO.transformTime(t, ruleId);
							} else {
								value = format
										.formatTime(
												t,
												viewState.getOutputFields()
														.get(i - 1)
														.getDataFormat());
							}
						}
						if (useCalculator) {
							value = calculate(field, calculator);
						}
						break;
					case DATETIME:
						Timestamp ts = dbRs.getTimestamp(rspoint);
						if (ts != null) {
							ruleId = viewState.getOutputFields().get(i - 1)
									.getTransformRule();
							if (ruleBO.hasTransformRule(ruleId)) {
								value = ruleBO.transformTimestamp(ts, ruleId);
							} else {
								value = format
										.formatTimestamp(
												ts,
												viewState.getOutputFields()
														.get(i - 1)
														.getDataFormat());
							}
							// For timestamps, the calculator is used only when the column value is
							// not null.
							if (useCalculator) {
								value = calculate(field, calculator);
							}
						}

						break;
					}
					// All cells of a row are collected first, so the delimiter can be written
					// between cells and left off after the last one.
					rowData.add(value);
				}
				for (int i = 0; i < rowData.size(); i++) {
					pw.print(rowData.get(i));
					if (i != rowData.size() - 1) {
						pw.print(delimiter);
					}
				}
				pw.println();
			}
			status.setMessage(ExportMessage.DOWNLOAD_FILE.toString());
			pw.flush();
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e)
					.setDetail(sql);
		} finally {
			// Only the result set and statement are closed here. The connection stays open for the
			// trailing SQL and cleanup, and it is closed last.
			closeDBObject(dbRs, dbStat, null);
			expr = tableExpr;
			// When the output item is not the last item, the item right after it runs as trailing
			// SQL. It is split the same way as the prepare SQL, and any SQLException is ignored.
			if (expr != null && expr.isMutilSql()
					&& expr.getOutputSql() < expr.getExpressionItems().size() - 1) {
				String prepareSQL = ((IExpressionItem) expr.getExpressionItems()
						.get(expr.getOutputSql() + 1)).getSQLPart().getSqlStr();
				try {
					runPrepareSQL(dbConn, prepareSQL.split(";(( )*(\\n|\\r)+)?"));
				} catch (SQLException e) {
					// do nothing
				}
			}
			// Temporary tables are dropped before closeDBObject commits the transaction and closes
			// the connection.
			cleanup(report, viewState, dbConn);
			closeDBObject(null, null, dbConn);
		}
	}

	/**
	 * 重设报表视图的输出字段
	 * 
	 * @param report
	 * @param dbRs
	 */
	private void resetDetectOutputFields(SimpleReportBO report, ResultSet dbRs) {
		// Builds the result's column names in column order. A repeated name gets the smallest
		// numeric suffix not yet used; for example, ID, NAME, ID, ID becomes ID, NAME, ID1, ID2.
		// The set then replaces the business view's output fields, and any failure is wrapped as
		// SQL_ERROR.
		ResultSetMetaData rsmd = null;
		Set<String> lst = new LinkedHashSet<String>();
		try {
			report.getBusinessView().getRawOutputFieldIdList();

			rsmd = dbRs.getMetaData();
			int cLen = rsmd.getColumnCount();
			for (int i = 1; i <= cLen; i++) {
				int suffix = 0;
				String cName = rsmd.getColumnName(i);
				if (lst.contains(cName)) {
					// append the first free numeric suffix to a duplicate column name
					while (lst.contains(cName + ++suffix))
						;
					// The suffix loop stops at the first name that is free, so the added name is
					// always new to the set.
					lst.add(cName + suffix);
				} else {
					lst.add(cName);
				}
			}
			report.getBusinessView().setOutputFields(lst);
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e);
		}
	}

	/**
	 * 清除产生的临时表及数据
	 * 
	 * @param report
	 * @param viewState
	 * @param dbConn
	 */
	private void cleanup(SimpleReportBO report, BusinessViewState viewState,
			Connection dbConn) {
		// Procedure views create no temporary table, so there is nothing to drop. MSSQL drops #tb,
		// INFORMIX drops FQIfxTemp, and other database types drop nothing. Any SQLException, such
		// as a table that does not exist, is ignored so the connection can still be closed.
		try {
			if (report.getBusinessView().isProcedureView()) {
				return;
			}
			Statement stat;
			switch (viewState.getDbType()) {
			case MSSQL:
				stat = dbConn.createStatement();
				try {
					stat.executeUpdate("drop table #tb");
				} finally {
					stat.close();
				}
				break;
			case INFORMIX:
				stat = dbConn.createStatement();
				try {
					stat.executeUpdate("drop table FQIfxTemp");
				} finally {
					stat.close();
				}
				break;

			}
		} catch (SQLException e) {
			// do nothing
		}
	}

	/**
	 * 执行存储过程
	 * 
	 * @param viewState
	 * @param view
	 * @param dbConn
	 * @param dbType
	 * @throws SQLException
	 */
	private ResultSet runProcedure(BusinessViewState viewState,
			BusinessViewBO view, Connection dbConn, DBType dbType)
			throws SQLException, ParseException {
		// Loads the procedure's metadata and throws META_PROC_NOT_EXISTS when none is found. The
		// MACRO table type uses the EXEC form, and every other type uses the JDBC call escape.
		ProcedureQuery query = (ProcedureQuery) view.getMainQuery();

		BasicProcedure proc = (BasicProcedure) GaltaNorDAOFactory
				.getBasicProcedureDAO().load(query.getProcedureId());
		if (proc == null) {
			throw new BOFException(GaltaNorErrorCode.META_PROC_NOT_EXISTS)
					.setDetail(query.getProcedureId());
		}
		String sql = "";
		if (proc.getTableType() != null
				&& proc.getTableType() == JDBCTableType.MACRO) {
			sql = getExecableSQL(proc, dbType);
		} else {
			sql = getCallableSQL(proc, dbType);
		}
		CallableStatement call = dbConn.prepareCall(sql);
		// A positive result index adds one extra placeholder in the SQL builders and is registered
		// here as an out parameter at that position.
		if (proc.getResultIndex() > 0) {
			int resultSetType = getResultSetType(dbType);
			call.registerOutParameter(proc.getResultIndex(), resultSetType);
		}
		setProcedureParams(viewState, query, proc, call);

		ResultSet rs = null;
		if (proc.getTableType() != null
				&& proc.getTableType() == JDBCTableType.MACRO) {
			rs = call.executeQuery();
			// KEEP_CURRENT_RESULT keeps earlier result sets open while the loop moves on, and the
			// last result set returned by the call becomes the export source.
			while (call.getMoreResults(Statement.KEEP_CURRENT_RESULT)) {
				rs = call.getResultSet();
			}
			return rs;
		} else {
			boolean hasResultSet = call.execute();
			// For Oracle types with a result index, the rows come from the registered out
			// parameter. Every other case needs execute to report a result set, or it throws "No
			// ResultSet".
			if ((dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI)
					&& proc.getResultIndex() > 0) {
				rs = (ResultSet) call.getObject(proc.getResultIndex());
				return rs;
			} else {
				if (hasResultSet) {
					rs = call.getResultSet();
					return rs;
				} else {
					throw new BOFException(GaltaNorErrorCode.SQL_ERROR)
							.setDetail("No ResultSet");
				}
			}
		}

	}

	/**
	 * Builds a JDBC call escape with one placeholder per parameter, plus one when there is a
	 * result index. For example, schema S, name X.P, two parameters and a result index on a
	 * non-Oracle database give "{ call S.P( ?,?,?)}".
	 */
	private String getCallableSQL(BasicProcedure proc, DBType dbType) {
		StringBuilder buff = new StringBuilder();
		buff.append("{ call ");
		if (!StringUtil.isNullOrEmpty(proc.getSchema())) {
			buff.append(proc.getSchema()).append('.');
		}
		if (dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI) {
			buff.append(proc.getName());
		} else {
			// On non-Oracle databases, everything up to and including the first '.' of the name is
			// dropped. Oracle names are used in full.
			int index = proc.getName().indexOf('.');
			if (index < 0) {
				buff.append(proc.getName());
			} else {
				// keep only the part after the first '.'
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
		// This overwrites the trailing comma, or the space after "(" when there are no
		// placeholders, so an empty list becomes "()".
		buff.setCharAt(buff.length() - 1, ')');
		buff.append("}");
		return buff.toString();
	}

	/**
	 * Builds an EXEC escape. When there are no parameters, no result placeholder is added, and the
	 * parentheses are left out for TERADATA; for example, schema S and macro M give "{ EXEC S.M}".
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
				// keep only the part after the first '.'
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
		return buff.toString();
	}

	/**
	 * Gives the JDBC type used to register a procedure's result out parameter. Non-Oracle
	 * databases use Types.OTHER.
	 */
	private int getResultSetType(DBType dbType) {
		switch (dbType) {
		case ORACLE:
		case ORACLE_OCI:
			// Oracle cursor type
			return -10;
		default:
			return Types.OTHER;
		}
	}

	/**
	 * Binds each output parameter's value to every procedure parameter it maps to through the
	 * query, so one value can fill several positions. How a value is bound depends on its class
	 * (StrValue, NumValue or DateValue) and on the target parameter's data type.
	 */
	private void setProcedureParams(BusinessViewState viewState,
			ProcedureQuery query, BasicProcedure proc, CallableStatement call)
			throws SQLException, ParseException {

		Map<String, BasicProcedureParam> paramIdToProcParam = new HashMap<String, BasicProcedureParam>();
		for (BasicProcedureParam param : proc.getParams()) {
			paramIdToProcParam.put(param.getId(), param);
		}

		Map<String, ParamValue> paramValues = viewState.getParamValues();
		// The date formatters are created on first use and then reused for all later parameters in
		// this call.
		SimpleDateFormat dateFormat = null;
		SimpleDateFormat timeFormat = null;
		SimpleDateFormat datetimeFormat = null;

		for (OutputParameter outputParam : viewState.getOutputParameters()) {
			ParamValue paramValue = paramValues.get(outputParam.getId());
			for (String paramId : outputParam.getChildren()) {
				for (String basicProcParamId : query
						.getBasicProcParamIdByParamId(paramId)) {
					BasicProcedureParam param = paramIdToProcParam
							.get(basicProcParamId);
					int index = param.getIndex();

					if (paramValue instanceof StrValue) {
						String value = ((StrValue) paramValue).getValue();
						if(value != null && value.length() > 0) {
						  // A value that starts with a quote keeps only the text between it and
						  // the last quote. For example, 'abc' becomes abc.
						  if(value.charAt(0) == '\'') {
						  	value = value.substring(1,value.lastIndexOf('\''));
						  }
						}
						
						switch (param.getDataType()) {
						case INTEGER:
							// For numeric and date types, an empty or null string binds SQL NULL.
							// Strings are bound as they are, even when empty.
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.INTEGER);
							} else {
								call.setInt(index, Integer.parseInt(value));
							}

							break;
						case DOUBLE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DOUBLE);
							} else {
								call.setDouble(index, Double.parseDouble(value));
							}
							break;
						case STRING:
							call.setString(index, value);
							break;
						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null) {
									dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd");
								}
								call.setDate(index, new java.sql.Date(
										dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null) {
									timeFormat = new SimpleDateFormat(
											"HH:mm:ss");
								}
								call.setTime(
										index,
										new Time(timeFormat.parse(value)
												.getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null) {
									datetimeFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
								}
								call.setTimestamp(
										index,
										new Timestamp(datetimeFormat
												.parse(value).getTime()));
							}
							break;
						}
					} else if (paramValue instanceof NumValue) {
						switch (param.getDataType()) {
						case INTEGER:
							// The int cast truncates, so 3.9 binds 3. For a STRING parameter, the
							// value is bound as Double.toString output, so 5 becomes "5.0". Any
							// other target type is left unbound.
							call.setInt(index, (int) ((NumValue) paramValue)
									.getNumber());
							break;
						case DOUBLE:
							call.setDouble(index,
									((NumValue) paramValue).getNumber());
							break;
						case STRING:
							call.setString(index, Double
									.toString(((NumValue) paramValue)
											.getNumber()));
							break;
						}
					} else if (paramValue instanceof DateValue) {
						String value = ((DateValue) paramValue).getValue();
						switch (param.getDataType()) {

						case DATE:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.DATE);
							} else {
								if (dateFormat == null) {
									dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd");
								}
								call.setDate(index, new java.sql.Date(
										dateFormat.parse(value).getTime()));
							}
							break;
						case TIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIME);
							} else {
								if (timeFormat == null) {
									timeFormat = new SimpleDateFormat("HH:mm");
								}
								call.setTime(index, new Time(timeFormat.parse(
										value).getTime()));
							}
							break;
						case DATETIME:
							if (StringUtil.isNullOrEmpty(value)) {
								call.setNull(index, Types.TIMESTAMP);
							} else {
								if (datetimeFormat == null) {
									datetimeFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
								}
								call.setTimestamp(
										index,
										new Timestamp(datetimeFormat
												.parse(value).getTime()));
							}
							break;
						}
					} else {
						// Parameter value classes other than StrValue, NumValue and DateValue are
						// rejected with PARAM_TYPE_ERROR, and the class name is given as the
						// detail.
						throw new BOFException(
								GaltaNorErrorCode.PARAM_TYPE_ERROR)
								.setDetail(paramValue.getClass().getName());
					}
				}
			}
		}

	}

	/**
	 * 用于计算表达式，计算从ResultSet的每一行计算
	 * 
	 * @param field
	 *            要计算的字段
	 * @param calculator
	 *            Calculator
	 * @return String 计算的结果
	 */
	private String calculate(ReportField field, Calculator calculator)
			throws SQLException {
		// Takes the preview text of the field's expression and evaluates it with the grammar
		// parser against the calculator. The calculator must already be positioned by setRow, so
		// the result belongs to the current row.
		String exp = "";
		BusinessViewOutputFieldBO output = field.getBusinessViewField();
		Object value = null;
		if (output.getReferencedField() instanceof BusinessViewCalcFieldBO
				|| output.getReferencedField() instanceof CalcFieldBO
				|| output.getReferencedField() instanceof BusinessAttributeBO) {
			if (output.getReferencedField() instanceof BusinessViewCalcFieldBO) {
				BusinessViewCalcFieldBO calcField = (BusinessViewCalcFieldBO) output
						.getReferencedField();
				// 可以使用的表达式
				exp = calcField.getExpression().getPreviewText();
			} else if (output.getReferencedField() instanceof CalcFieldBO) {
				CalcFieldBO calcField = (CalcFieldBO) output.getReferencedField();
				// 可以使用的表达式
				exp = calcField.getExpression().getPreviewText();
			} else if (output.getReferencedField() instanceof BusinessAttributeBO) {
				BusinessAttributeBO attField = (BusinessAttributeBO) output
						.getReferencedField();
				// 可以使用的表达式
				exp = attField.getExpression().getPreviewText();
			}
			exp = exp.trim();
			CalcExprLexer lexer = new CalcExprLexer(new StringReader(exp));
			CalcExprParser parser = new CalcExprParser(lexer);
			// The parser reads field values through the calculator while it parses, so evaluation
			// happens inside expr() and no separate evaluation step follows.
			parser.setCalculator(calculator);
			parser.setExpr(exp);
			try {
				value = parser.expr();

			} catch (RecognitionException e) {
				e.printStackTrace();
			} catch (TokenStreamException e) {
				e.printStackTrace();
			}
		}
		return value.toString();
	}

	/**
	 * 用于执行表达式的Prepare sql
	 * 
	 * @param sqlList
	 *            String[] 要执行的sql
	 * @throws SQLException
	 */
	private void runPrepareSQL(Connection dbConn, String[] sqlList)
			throws SQLException {

		// All pieces run on one Statement, and null or empty pieces are skipped. Any result set is
		// closed at once. The first failure stops the remaining pieces and propagates, and the
		// statement is closed either way.
		Statement dbStat = dbConn.createStatement();
		try {
			int len = sqlList.length;
			for (int i = 0; i < len; i++) {
				if (!StringUtil.isNullOrEmpty(sqlList[i])) {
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
				// do nothing
			}
		}
	}

	/**
	 * 关闭JDBC相关资源
	 * 
	 * @param rs
	 * @param stat
	 * @param dbConn
	 */
	protected void closeDBObject(ResultSet rs, Statement stat, Connection dbConn) {
		// Each resource is closed independently and any SQLException is ignored, so a failure in
		// one does not stop the others. A connection with auto-commit off is committed and
		// switched back to auto-commit before closing. If the commit fails, the connection is
		// still closed by the finally block.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			// do nothing
		}
		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException e) {
			// do nothing
		}
		try {
			if (dbConn != null && dbConn.getMetaData().supportsTransactions()
					&& !dbConn.getAutoCommit()) {
				dbConn.commit();
				dbConn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			// do nothing
		} finally {
			try {
				if (dbConn != null) {
					dbConn.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}
	}
}
