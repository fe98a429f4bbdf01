/*
 * Rewrites the c_standby text of the t_parameter row whose c_paramid is
 * PARAM.SYSTEM知识库.SYSTEM操作日志类型. A SELECT first checks that the row exists, and when it does not,
 * the task changes nothing and returns true.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 增加 SYSTEM知识库.SYSTEM操作日志类型 的下拉列表项
 */
public class UpgradeTask_2_0_27 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_27.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try{
            PreparedStatement prep = conn.prepareStatement("select * from t_parameter where c_paramid=?");
            prep.setString(1 , "PARAM.SYSTEM知识库.SYSTEM操作日志类型");
            ResultSet rs = prep.executeQuery();
            // No matching row means there is nothing to update, so the cursor and statement are
            // closed and success is reported.
            if(!rs.next()){
                rs.close();
                prep.close();
                prep = null;
                return true;
            }
            // prep is non-null here, since null is assigned only on the early-return path.
            if(prep != null)
                prep.close();
            prep = conn.prepareStatement("update t_parameter set c_standby=? where c_paramid='PARAM.SYSTEM知识库.SYSTEM操作日志类型'");
            // The stored value is itself a query: a fixed ALL entry read from t_test, unioned with
            // each distinct c_type in t_operationlog, which serves as both alias and name.
            prep.setString(1, "select '全部' as Alias, 'ALL' as Name from t_test union select distinct c_type, c_type from t_operationlog");
            prep.executeUpdate();
            prep.close();
            return true;
        }catch(SQLException e){
            log.error("Error", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.28";
    }

}
