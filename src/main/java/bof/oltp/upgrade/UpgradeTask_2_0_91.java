/*
 * Ensures t_rowpermission has an integer column c_isapplicable, then fills it from each row's
 * c_applyrange text. The value is 0 when the text is empty or equals one fixed XML document with
 * empty groups, roles and users, and 1 otherwise. The column's presence is detected by selecting
 * it, and any SQLException counts as absence. Each row's character stream is read fully into a
 * string, then a per-row update is prepared and executed while the outer ResultSet stays open.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.ValueType;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_91 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_91.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {

		try {
			String sql = null;
			Statement stmt = null;
			boolean isColumnExist = true;
			// A failing select here marks the column as missing. A column that already exists is
			// therefore not added twice when the task reruns.
			try {
				stmt = conn.createStatement();
				sql = "select c_isapplicable from t_rowpermission";
				stmt.executeQuery(sql);
			} catch (SQLException e) {
				isColumnExist = false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException e) {
				}
			}
			if (!isColumnExist) {
				stmt = conn.createStatement();
				sql = UpgradeHelper.getAddColumnSQL(type, "t_rowpermission",
						"c_isapplicable", ValueType.INTEGER, true);
				log.debug(sql);
				stmt.executeUpdate(sql);
				stmt.close();
			}
			stmt = conn.createStatement();
			sql = "select c_id,c_applyrange from t_rowpermission";
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String id = rs.getString("c_id");
				Reader reader = rs.getCharacterStream("c_applyrange");
				// The stream is read in 4096-char chunks, and read returns -1 at end of stream,
				// ending the loop. A null reader (SQL NULL) leaves content as the empty string,
				// which maps to 0.
				StringBuilder buff = new StringBuilder(4096);
				char[] charbuf = new char[4096];
				if (reader != null) {
					int readed;
					while ((readed = reader.read(charbuf)) > 0) {
						buff.append(charbuf, 0, readed);
					}
				}
				String content = buff.toString();
				PreparedStatement prep = conn
						.prepareStatement("update t_rowpermission set c_isapplicable = ? where c_id = ?");
				// The comparison is exact. The same XML with added whitespace, or without the
				// declaration, is not equal and therefore gets 1.
				if (StringUtil.isNullOrEmpty(content)
						|| content
								.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><applyrange><groups/><roles/><users/></applyrange>")) {
					prep.setInt(1, 0);
				} else {
					prep.setInt(1, 1);
				}
				prep.setString(2, id);
				prep.executeUpdate();
				prep.close();
			}
			rs.close();
			stmt.close();
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		} catch (IOException e) {
			log.error("Error", e);
		}
		// Reached only after a logged SQLException or IOException.
		return false;
	}

	@Override
	public String getNewVersion() {
		return "2.0.92";
	}

}
