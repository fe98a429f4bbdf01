/*
 * Creates a SERVICE user and grants it the ADMINS role. It inserts one t_user row and then one
 * t_user_role row whose c_userid points back at it. Any SQLException is logged and turned into a
 * false result, so the caller learns of failure only through the return value.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_16 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_2_0_16.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            PreparedStatement stmt = conn.prepareStatement("insert into t_user(c_userid, c_username, c_useralias, c_userpwd, c_userdesc, c_isenabled) values(?, ?, ?, ?, ?, ?)");
            // The values follow the insert's column list: id, name, alias, password, description,
            // then the c_isenabled value.
            stmt.setString(1, "SERVICE");
            stmt.setString(2, "service");
            stmt.setString(3, "系统服务");
            stmt.setString(4, "0a");
            stmt.setString(5, "系统服务");
            stmt.setString(6, "1");
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("insert into t_user_role(c_roleid, c_userid) values(?, ?)");
            stmt.setString(1, "ADMINS");
            stmt.setString(2, "SERVICE");
            stmt.executeUpdate();
            stmt.close();

            return true;
        } catch (SQLException e) {
            log.error("Error", e);
            return false;
        }
    }

    /**
     * Version string this task reports, here 2.0.17.
     */
    @Override
    public String getNewVersion() {
        return "2.0.17";
    }
}
