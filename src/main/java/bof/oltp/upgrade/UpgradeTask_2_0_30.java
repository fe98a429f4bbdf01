/*
 * Reworks resource auditing in ordered steps: drop t_audit, create t_resaudit, and add c_status to
 * t_restree. It then removes the AUDIT grants and the CHART_REFRESH_WITH_GRID setting, registers
 * three functions and grants four to ADMINS. The drop and the column add swallow their own
 * exceptions, so a missing table or an existing column does not stop the later steps. Any
 * SQLException from the other steps is logged and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_30 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_30.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            Statement stmt = conn.createStatement();
            String sql = null;

            // 删除t_audit, 失败时忽略
            try {
                sql = "drop table t_audit";
                stmt.executeUpdate(sql);
            } catch (Exception ex) {
            }
            // 创建t_resaudit
            sql = UpgradeHelper.getCreateSQL(type,
                "t_resaudit",
                new String[] {
                              "c_id",
                              "c_requser",
                              "c_resid",
                              "c_reqdate",
                              "c_auditdate",
                              "c_audituser",
                              "c_status",
                              "c_audittype",
                              "c_remark" },
                new ValueType[] {
                                 ValueType.STRING,
                                 ValueType.STRING,
                                 ValueType.STRING,
                                 ValueType.DATETIME,
                                 ValueType.DATETIME,
                                 ValueType.STRING,
                                 ValueType.STRING,
                                 ValueType.STRING,
                                 ValueType.STRING },
                new boolean[] { false, true, true, true, true, true, true, true, true },
                new String[] { "c_id" });
            // Unlike the drop, a failure here is not caught locally and ends the task with false.
            stmt.executeUpdate(sql);

            // t_restree 增加 c_status, 失败时忽略
            try {
                // This add is also swallowed on failure. Its finally block closes stmt, which is
                // why every later step uses PreparedStatements.
                sql = UpgradeHelper.getAddColumnSQL(type, "t_restree", "c_status", ValueType.STRING, true);
                stmt.executeUpdate(sql);
            } catch (Exception ex) {
            } finally {
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (SQLException ex) {
                }
            }

            // Deleting every AUDIT grant first lets the batch below insert the ADMINS and AUDIT
            // pair without duplicating the grant made in the 2.0.19 task.
            PreparedStatement prep = conn.prepareStatement("delete from t_role_func where c_funcid = ?");
            prep.setString(1, "AUDIT");
            prep.executeUpdate();
            prep.close();

            // Removes the CHART_REFRESH_WITH_GRID key from t_systemconfig; when no row matches,
            // the delete affects zero rows.
            prep = conn.prepareStatement("delete from t_systemconfig where c_key = ?");
            prep.setString(1, "CHART_REFRESH_WITH_GRID");
            prep.executeUpdate();
            prep.close();

            // Three rows go out in one batch, each using the same label for name, alias and
            // description. A failing batch raises BatchUpdateException, a subclass of
            // SQLException, which the outer catch handles.
            prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?,?,?,?)");
            prep.setString(1, "AVOIDAUDIT");
            prep.setString(2, "免审核");
            prep.setString(3, "免审核");
            prep.setString(4, "免审核");
            prep.addBatch();
            prep.setString(1, "QUERYAUDIT");
            prep.setString(2, "查询审核");
            prep.setString(3, "查询审核");
            prep.setString(4, "查询审核");
            prep.addBatch();
            prep.setString(1, "IMPORTAUDIT");
            prep.setString(2, "导入审核");
            prep.setString(3, "导入审核");
            prep.setString(4, "导入审核");
            prep.addBatch();
            prep.executeBatch();
            prep.close();

            // Four grants to ADMINS: AUDIT again, plus the three ids registered just above, which
            // is why this batch runs after that one.
            prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
            prep.setString(1, "ADMINS");
            prep.setString(2, "AUDIT");
            prep.addBatch();
            prep.setString(1, "ADMINS");
            prep.setString(2, "AVOIDAUDIT");
            prep.addBatch();
            prep.setString(1, "ADMINS");
            prep.setString(2, "QUERYAUDIT");
            prep.addBatch();
            prep.setString(1, "ADMINS");
            prep.setString(2, "IMPORTAUDIT");
            prep.addBatch();
            prep.executeBatch();
            prep.close();

            return true;
        } catch (SQLException e) {
            log.error("Error", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.31";
    }
}
