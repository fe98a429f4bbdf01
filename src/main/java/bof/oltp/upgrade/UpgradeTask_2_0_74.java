/*
 * Adds a string column c_refid to t_maparea when it is missing. It probes by selecting the column,
 * and an SQLException from that query is taken to mean the column is absent. Only then does it run
 * the add-column SQL built by UpgradeHelper for the given database type. Errors from the add are
 * logged with the package name and target version and return false, while close errors from the
 * probe are ignored.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.75
 *
 */
public class UpgradeTask_2_0_74  extends UpgradeTask  {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_74.class);
	
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try {
			String sql = null;
			Statement stmt = null;
			boolean isColumnExist = true;
			
			try {
				stmt = conn.createStatement();
				sql = "select c_refid from t_maparea";
				stmt.executeQuery(sql);					
				
			} catch (SQLException ex) {
				// Any failure of the probe, not only an unknown column, sends control to the
				// add-column branch.
				isColumnExist =  false;
			} finally {
				try {
					if(stmt != null){
						stmt.close();
					}
				} catch (SQLException ex) {
					//ignore					
				}
			}

			// When the column already exists nothing is changed and true is still returned, so a
			// second run leaves the table as it is.
			if(!isColumnExist){
				stmt = conn.createStatement();
				sql = UpgradeHelper.getAddColumnSQL(type, "t_maparea", "c_refid", ValueType.STRING, true);
				log.debug(sql);				
				stmt.executeUpdate(sql);	
				stmt.close();
			}			
		
		} catch (SQLException ex) {
			
			log.error("Upgrade module '" + getClass().getPackage().getName() + "' to " 
					+  getNewVersion() + " fail.", ex);
			return false;
		} 
		
		return true;
	}

	public String getNewVersion() {
		return "2.0.75";
	}

}
