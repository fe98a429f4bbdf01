/*
 * Deletes the t_bizview and t_report records named in the class comment, then adds c_resalias,
 * c_restype, c_requseralias and c_audituseralias to t_resaudit. The deletes run before the ALTERs,
 * so a failing ALTER returns false after the deletes have already executed on the connection.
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
 * 1、删除t_bizview表中的“SYSTEM资源审核查询”记录；
 * 2、删除t_report表中的“SYSTEM资源审核查询报表”记录；
 */
public class UpgradeTask_2_0_32 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_32.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try{
            PreparedStatement prep = null;
            // Each delete matches one exact id; when no row matches, it affects zero rows and no
            // exception is raised.
            prep = conn.prepareStatement("delete from t_bizview where c_viewid=?");
            prep.setString(1, "SYSTEM资源审核查询");
            prep.executeUpdate();
            prep.close();
            prep = conn.prepareStatement("delete from t_report where c_reportid=?");
            prep.setString(1, "SYSTEM资源审核查询报表");
            prep.executeUpdate();
            prep.close();
            
            // Each ALTER is built by UpgradeHelper for the DBType and run in order on one
            // Statement. The first one that throws stops the rest, leaving earlier columns added.
            Statement stmt = conn.createStatement();
            String sql = UpgradeHelper.getAddColumnSQL(type, "t_resaudit", "c_resalias", ValueType.STRING, true);
            stmt.executeUpdate(sql);
            sql = UpgradeHelper.getAddColumnSQL(type, "t_resaudit", "c_restype", ValueType.STRING, true);
            stmt.executeUpdate(sql);
            sql = UpgradeHelper.getAddColumnSQL(type, "t_resaudit", "c_requseralias", ValueType.STRING, true);
            stmt.executeUpdate(sql);
            sql = UpgradeHelper.getAddColumnSQL(type, "t_resaudit", "c_audituseralias", ValueType.STRING, true);
            stmt.executeUpdate(sql);
            stmt.close();
            return true;
        }catch(SQLException e){
            log.error("Error", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.33";
    }

}
