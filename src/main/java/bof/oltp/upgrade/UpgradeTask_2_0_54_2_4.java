/*
 * Reads the c_perm text of the DATATYPE_REF_PARAM node. Only when it exactly equals the inherited
 * ADMINS permission XML does it write back the same XML with inherited set to false. Any other
 * value, or a missing row, leaves t_restree untouched. SQL and stream-read errors are both logged
 * and yield false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_54_2_4 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_54_2_4.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			String resId = "DATATYPE_REF_PARAM";
			PreparedStatement prep = conn
					.prepareStatement("select c_perm from t_restree where c_resid=?");
			prep.setString(1, resId);
			ResultSet rs = prep.executeQuery();
			String content = "";
			// c_perm is copied from a character stream in 4096-char chunks so long text is read in
			// full. The loop ends when read returns -1 at end of stream.
			if (rs.next()) {
				Reader reader = rs.getCharacterStream("c_perm");
				StringBuilder buff = new StringBuilder(4096);
				char[] charbuf = new char[4096];
				int readed = 0;
				while ((readed = reader.read(charbuf)) > 0) {
					buff.append(charbuf, 0, readed);
				}
				content = buff.toString();
			}
			rs.close();
			prep.close();

			// The comparison is exact, so a different attribute order or extra spacing means no
			// update.
			if (content.equals("<Permissions inherited=\"true\" role=\"ADMINS\"/>")) {
				String newContent = "<Permissions inherited=\"false\" role=\"ADMINS\"/>";
				prep = conn.prepareStatement("update t_restree set c_perm = ? where c_resid = ?");
				// The new value is written as a character stream with its length, mirroring how it
				// was read.
				prep.setCharacterStream(1, new StringReader(newContent), newContent.length());
				prep.setString(2, resId);
				prep.executeUpdate();
				prep.close();
			}

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		} catch (IOException e) {
			log.error("Error", e);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.54.2.5";
	}

}
