/*
 * Rewrites view definitions in t_bizview, changing each type="RAWTEXT" attribute to type="RAWSQL".
 * Rows whose c_viewdefine contains RAWTEXT are read one by one. Each definition is read fully into
 * a string, rewritten by replaceAllClassName and written back with an update keyed by c_viewid. On
 * the two Oracle types, content of 3000 characters or more is written through a CLOB obtained by
 * inserting EMPTY_CLOB() into t_emptyclob and selecting it for update. Shorter content, and
 * content on any other database, is written as a character stream. SQL errors are logged, I/O
 * errors are printed, and both return false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.78
 * 
 *
 */
public class UpgradeTask_2_0_77 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_77.class);

	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		ResultSet rs = null;
		try {
			boolean isOracle = (type == DBType.ORACLE) || (type == DBType.ORACLE_OCI);
			
			stat = conn.createStatement();
			rs = stat
					.executeQuery("select c_viewid,c_viewdefine from t_bizview where c_viewdefine like '%RAWTEXT%'");
			while (rs.next()) {
				String viewId = rs.getString("c_viewid");
				Reader reader = rs.getCharacterStream("c_viewdefine");
				StringBuilder buff = new StringBuilder(4096);
				char[] charbuf = new char[4096];
				int readed = -1;
				// read returns -1 at the end of the stream. Reading 4096-character chunks into the
				// growing builder handles definitions of any length.
				while ((readed = reader.read(charbuf)) > 0) {
					buff.append(charbuf, 0, readed);
				}
				String content = buff.toString();
				//replace
				content = replaceAllClassName(content);
				
				//store back				
				PreparedStatement prep = conn
						.prepareStatement("update t_bizview set c_viewdefine = ? where c_viewid = ?");				
				
				// Example: a 5000-character definition on ORACLE takes the CLOB path, while a
				// 2999-character one, or any length on DB2, takes the stream path.
				if(isOracle && content.length() >= 3000){
					Statement statClob = conn.createStatement();
					statClob.executeUpdate("insert into t_emptyclob VALUES (EMPTY_CLOB())");
					statClob.close();
					
					statClob = conn.createStatement();
					ResultSet rsClob = statClob.executeQuery("select c_clob from t_emptyclob for update");
					// truncate(0) empties the selected CLOB before setString writes the content
					// from position 1, the first character in JDBC's one-based CLOB positions.
					if(rsClob.next()){
						Clob c = rsClob.getClob("c_clob");
						c.truncate(0);
						c.setString(1, content);
						prep.setClob(1, c);
						prep.setString(2, viewId);
					}
					rsClob.close();
					statClob.close();
				}else{
					prep.setCharacterStream(1,new StringReader(content),content.length());
					prep.setString(2, viewId);
				}
				
				prep.executeUpdate();
				prep.close();
			}
			rs.close();
			stat.close();

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Replaces every occurrence of type="RAWTEXT" with type="RAWSQL" and returns content without
	 * it unchanged.
	 */
	private String replaceAllClassName(String content) {
		String result = null;
		if (content.contains("type=\"RAWTEXT\"")) {
			result = content.replace("type=\"RAWTEXT\"", "type=\"RAWSQL\"");
		}else{
			result = content;
		}
		return result;
	}

	public String getNewVersion() {
		return "2.0.78";
	}

}
