/*
 * Registers an AUDIT function in t_funclist and then grants it to the ADMINS role through
 * t_role_func. The function row goes in first because the grant row names its c_funcid. A failure
 * in either insert is logged and returns false, and this method does not undo the first insert.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_19 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_19.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            PreparedStatement prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?,?,?,?)");
            // The same label fills the name, alias and description columns.
            prep.setString(1, "AUDIT");
            prep.setString(2, "审核");
            prep.setString(3, "审核");
            prep.setString(4, "审核");
            prep.executeUpdate();
            prep.close();
            
            prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
            prep.setString(1, "ADMINS");
            prep.setString(2, "AUDIT");
            prep.executeUpdate();
            prep.close();

            return true;
        } catch (SQLException e) {
            log.error("Error", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "2.0.20";
    }
}
