/*
 * Relabels the AVOIDAUDIT row in t_funclist, then drops and re-adds c_tabletype on t_basicproc and
 * repeats the DB2 reorg from the 2.0.31 task. Recreating the column discards whatever values it
 * held.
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

/**
 *  修改 t_funcList 中的 AVOIDAUDIT 功能
 */
public class UpgradeTask_2_0_33 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_33.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try{
            // Name, alias and description all receive the same label, and the WHERE on c_funcid
            // limits the change to the AVOIDAUDIT row.
            PreparedStatement prep = conn.prepareStatement("update t_funclist set c_funcname=?, c_funcalias=?, c_funcdesc=? where c_funcid=?");
            prep.setString(1, "查询免审核");
            prep.setString(2, "查询免审核");
            prep.setString(3, "查询免审核");
            prep.setString(4, "AVOIDAUDIT");
            prep.executeUpdate();
            prep.close();
            // The drop must succeed before the add. Otherwise the SQLException skips the rest and
            // the task returns false with only the relabel done.
            String sql = UpgradeHelper.getDropColumnSQL(type, "t_basicproc", "c_tableType");
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
            
            sql = UpgradeHelper.getAddColumnSQL(type, "t_basicproc", "c_tabletype", ValueType.STRING, true);
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            // Same DB2 check as the 2.0.31 task: the three DB2 types get a reorg of t_basicproc
            // after the column is added back.
            if (type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400) {
                // DB2 中重组表
                String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_basicproc')";
                stmt = conn.createStatement();
                stmt.execute(updateSql);
            }
            stmt.close();
            return true;
        }catch(SQLException e){
            log.error("Error", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.34";
    }

}
