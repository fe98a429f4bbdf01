/*
 * Data access for merge temp tables: lookup by data source and schema, and creation, which runs
 * the table's DDL on its own data source, registers the new table in that source's temp table
 * space, and only then persists the TempTable under the registered table's id.
 */
package com.galtanor.repository;

import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import com.galtanor.basicdata.JDBCTable;
import com.galtanor.basicdata.MetaDataServiceImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据合并临时表的数据访问
 */
public class TempTableDAO extends AbstractDAO<TempTable, String> {

	private static final Logger log = Logger.getLogger(TempTableDAO.class);

	/**
	 * Package-private; binds to the DAO module of the GaltaNorModule singleton.
	 */
	TempTableDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	@SuppressWarnings("unchecked")
	public List<TempTable> getTempTablesByDsAndSchema(String dsId, String schema) {
		// Positional parameters: data source id first, then schema.
		return findByNamedQuery("TempTable.getTempTablesByDsAndSchema", new Object[] { dsId, schema });
	}

	/**
	 * 在数据源中执行临时表的建表语句，把新表登记到数据源的临时表空间，再保存临时表（id 与登记的表相同）。
	 *
	 * @return 临时表的 id；建表失败时返回 null
	 */
	public String createTempTable(TempTable tempTable) {
		try {
			// The connection comes from the pool for the temp table's own data source.
			Connection conn = ConnectionPool.getInstance().getConnection(tempTable.getDsId());
			try {
				Statement stmt = conn.createStatement();
				stmt.executeUpdate(tempTable.getSql());
				stmt.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			// A DDL failure stops here: nothing is registered or saved, and the caller gets null.
			log.error("Create temp table " + tempTable.getName() + " failed", e);
			return null;
		}
		BasicTable table = MetaDataServiceImpl.getInstance().addTableToTempTableSpace(tempTable.getDsId(),
				new JDBCTable(tempTable.getSchema(), tempTable.getName(), JDBCTable.Type.TABLE, tempTable.getAlias()));
		// The id must be set before save, since the saved row shares the registered table's id.
		tempTable.setId(table.getId());
		save(tempTable);
		return tempTable.getId();
	}
}
