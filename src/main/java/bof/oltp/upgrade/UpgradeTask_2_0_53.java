/*
 * doUpgrade performs no database work and always returns true, so running it only yields 2.0.54
 * from getNewVersion.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_53 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_53.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.54";
	}

}
