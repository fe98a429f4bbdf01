package com.galtanor.querydata;

import bof.BOFException;
import bof.connectionpool.ConnectionPool;
import bof.util.JdbcUtil;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 在数据源上执行查询SQL，结果转为 GridData（列名表头 + 按列类型的单元格）。<br>
 * 以 ";" 分隔的多条语句依次执行，返回最后一条的结果。
 */
public class SQLExecutor {

	private static final Logger log = Logger.getLogger(SQLExecutor.class);

	private SQLExecutor() {
	}

	public static GridData execute(String dsId, String sql) {
		return run(dsId, sql, 0, new Object[0]);
	}

	/**
	 * 最多取 maxRows 行.
	 */
	public static GridData execute(String dsId, String sql, int maxRows) {
		return run(dsId, sql, maxRows, new Object[0]);
	}

	/**
	 * 执行带一个整型参数的SQL.
	 */
	public static GridData executePrepareStatement(String dsId, String sql, int param1) {
		return run(dsId, sql, 0, new Object[] { param1 });
	}

	/**
	 * 执行带一个参数的SQL（字符串或数值）.
	 */
	public static GridData executePrepareStatement(String dsId, String sql, Object param1) {
		return run(dsId, sql, 0, new Object[] { param1 });
	}

	/**
	 * 执行带两个整型参数的SQL.
	 */
	public static GridData executePrepareStatement(String dsId, String sql, int param1, int param2) {
		return run(dsId, sql, 0, new Object[] { param1, param2 });
	}

	private static GridData run(String dsId, String sql, int maxRows, Object[] params) {
		List<String> statements = new ArrayList<String>();
		for (String part : StringUtil.split(sql, ";")) {
			if (part.trim().length() > 0) {
				statements.add(part);
			}
		}
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = ConnectionPool.getInstance().getConnection(dsId);
			for (int i = 0; i < statements.size() - 1; i++) {
				stat = JdbcUtil.prepareStatement(conn, statements.get(i));
				stat.execute();
				stat.close();
			}
			stat = JdbcUtil.prepareStatement(conn, statements.get(statements.size() - 1));
			for (int i = 0; i < params.length; i++) {
				stat.setObject(i + 1, params[i]);
			}
			if (maxRows > 0) {
				stat.setMaxRows(maxRows);
			}
			return toGridData(stat.executeQuery(), maxRows);
		} catch (SQLException e) {
			throw new BOFException(GaltaNorErrorCode.SQL_ERROR, e).setDetail(sql);
		} finally {
			close(stat, conn);
		}
	}

	private static GridData toGridData(ResultSet rs, int maxRows) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();
		List<String> headers = new ArrayList<String>();
		for (int i = 1; i <= columns; i++) {
			String name = meta.getColumnLabel(i);
			headers.add(StringUtil.isNullOrEmpty(name) ? meta.getColumnName(i) : name);
		}
		List<List<CellData>> rows = new ArrayList<List<CellData>>();
		while ((maxRows <= 0 || rows.size() < maxRows) && rs.next()) {
			List<CellData> row = new ArrayList<CellData>(columns);
			for (int i = 1; i <= columns; i++) {
				row.add(toCell(rs, i, meta.getColumnType(i)));
			}
			rows.add(row);
		}
		rs.close();
		GridData data = new GridData();
		data.setStringHeaders(headers);
		data.setData(rows);
		return data;
	}

	private static CellData toCell(ResultSet rs, int i, int sqlType) throws SQLException {
		CellData cell = new CellData();
		String display = null;
		switch (sqlType) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			cell.setIntValue(rs.getInt(i));
			display = String.valueOf(cell.getIntValue());
			break;
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			cell.setDoubleValue(rs.getDouble(i));
			display = BigDecimal.valueOf(cell.getDoubleValue()).stripTrailingZeros().toPlainString();
			break;
		case Types.DATE:
			cell.setDateValue(ValueType.DATE, rs.getDate(i));
			display = format("yyyy-MM-dd", cell);
			break;
		case Types.TIME:
			cell.setDateValue(ValueType.TIME, rs.getTime(i));
			display = format("HH:mm:ss", cell);
			break;
		case Types.TIMESTAMP:
			cell.setDateValue(ValueType.DATETIME, rs.getTimestamp(i));
			display = format("yyyy-MM-dd HH:mm:ss", cell);
			break;
		case Types.CLOB:
			cell.setStringValue(readClob(rs.getCharacterStream(i)));
			display = cell.getStringValue();
			break;
		default:
			cell.setStringValue(rs.getString(i));
			display = cell.getStringValue();
			break;
		}
		if (rs.wasNull()) {
			cell.setNull(true);
		} else {
			cell.setDisplayValue(display);
		}
		return cell;
	}

	private static String format(String pattern, CellData cell) {
		return cell.getDateValue() == null ? null : new SimpleDateFormat(pattern).format(cell.getDateValue());
	}

	private static String readClob(Reader reader) throws SQLException {
		if (reader == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		char[] buff = new char[4096];
		try {
			for (int n = reader.read(buff); n > 0; n = reader.read(buff)) {
				result.append(buff, 0, n);
			}
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return result.toString();
	}

	private static void close(PreparedStatement stat, Connection conn) {
		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException e) {
			log.warn("Close statement failed", e);
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			log.warn("Close connection failed", e);
		}
	}
}
