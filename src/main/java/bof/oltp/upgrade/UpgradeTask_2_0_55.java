/*
 * Step with no schema change: doUpgrade always succeeds, so only the version advances to 2.0.56.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;

public class UpgradeTask_2_0_55 extends UpgradeTask {

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.56";
	}

}
