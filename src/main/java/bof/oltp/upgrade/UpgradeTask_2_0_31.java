/*
 * Adds a c_tabletype column to t_basicproc. On DB2_V9, DB2 and DB2_400 it then reorganises that
 * table through SYSPROC.ADMIN_CMD; other database types run only the ALTER. Failures are logged
 * and return false.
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
 * t_basicproc 中增加字段 c_tableType 并增加 db2 中执行reorg表
 */
public class UpgradeTask_2_0_31 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_31.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            Statement stmt = conn.createStatement();
            String sql = UpgradeHelper.getAddColumnSQL(type, "t_basicproc", "c_tabletype", ValueType.STRING, true);
            stmt.executeUpdate(sql);
            // ADMIN_CMD lets the reorg command, which is not itself an SQL statement, run as an
            // ordinary CALL over JDBC.
            if (type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400) {
                // DB2 中重组表
                String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_basicproc')";
                stmt = conn.createStatement();
                stmt.execute(updateSql);
            }
            stmt.close();
            return true;
        } catch (SQLException e) {
            log.error("Error", e);
            return false;

        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.32";
    }

}
