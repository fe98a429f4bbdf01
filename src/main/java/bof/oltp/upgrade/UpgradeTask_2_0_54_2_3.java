/*
 * doUpgrade does nothing and returns true; getNewVersion gives 2.0.54.2.4.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;

public class UpgradeTask_2_0_54_2_3 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.54.2.4";
	}

}
