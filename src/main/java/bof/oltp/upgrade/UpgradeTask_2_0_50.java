/*
 * Replaces the whole contents of table t_maparea with a fixed three-level tree of map areas and
 * reports whether that worked. doUpgrade first deletes every row, then prepares one six-column
 * insert and queues 383 rows on it as a single JDBC batch: one root row CN, 34 rows whose parent
 * is CN, and 348 rows below those. Only the root and its 34 direct children carry a non-empty .swf
 * path, and every row gets width 650 and height 430. Any SQLException is logged and turned into a
 * false result, while getNewVersion supplies a fixed version string that the data steps never use.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Upgrade step that works only through the Connection passed to doUpgrade. It keeps no per-call
 * state in fields, so each call rebuilds the same table contents from scratch, and calling it
 * twice leaves the table as one successful call would.
 */
public class UpgradeTask_2_0_50 extends UpgradeTask{

	/**
	 * Class-wide log4j logger. The catch block in doUpgrade is its only user, and it records the
	 * SQLException together with its stack trace at error level.
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_50.class);

	/**
	 * Returns true only when the delete, every addBatch call and the final executeBatch all finish
	 * without an SQLException. The int[] of update counts from executeBatch is not inspected, so a
	 * row the driver reports as unaffected still yields true. The connection is used as given: no
	 * commit, rollback or auto-commit change is made here. Whether the delete and the inserts land
	 * as one unit therefore depends on the connection's transaction state when the caller hands it
	 * in.
	 */
	@Override
	public boolean doUpgrade(Connection conn,DBType type) {
		// One try covers both statements. A failure in the delete skips the inserts entirely, and
		// a failure anywhere in the insert batch skips the rest of it; either way control goes to
		// the catch and the method returns false.
		try {
			// One variable holds first the delete statement and then the insert statement. On the
			// normal path the first is closed before the second is assigned, so only one statement
			// is open at a time.
			PreparedStatement prep = null;
			
			// No WHERE clause, so every existing row is removed, including rows that this task did
			// not write. This makes the inserts below the complete contents of the table. Without
			// it a rerun would add a second copy of each area or, if c_id is a key, fail the batch
			// on the first repeated id.
			prep = conn.prepareStatement("delete from t_maparea");
			// Runs at once rather than as part of the batch. On an auto-commit connection the
			// table is therefore already empty before the first insert is queued.
			prep.executeUpdate();
			// Releases the delete statement before the variable is reused. After the reassignment
			// below, no reference to it would remain to close it.
			prep.close();
			
			// Parameter order is c_id, c_title, c_parentid, c_swf, c_width, c_height. Each row
			// below sets all six indexes before addBatch. JDBC keeps a parameter's value until it
			// is set again, so a new row that skipped an index would silently take the previous
			// row's value for it. Columns outside this list get whatever default the table
			// defines.
			prep = conn.prepareStatement("insert into t_maparea (c_id,c_title,c_parentid,c_swf,c_width,c_height) values (?,?,?,?,?,?)");
			// Root of the tree. Its c_parentid is its own id rather than null or empty, so a walk
			// up the c_parentid chain ends at a row that points to itself. Worked row: ("CN",
			// title, "CN", "maps/china/FCMap_China.swf", 650.0, 430.0). This row and the 34 rows
			// naming CN as parent make up the 35 rows with a path under maps/china/. The 348
			// deepest rows all pass an empty string for c_swf instead.
			prep.setString(1, "CN");prep.setString(2, "中国");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_China.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// First level-two row: parent CN and its own .swf path. Exactly one child follows, so
			// this branch has a single area below it.
			prep.setString(1, "BEJI");prep.setString(2, "北京市");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_BeiJing.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// Child ids are the parent id, an underscore and a suffix, the form every level-three
			// row in this batch uses. Here the suffix repeats the parent id and the title equals
			// the parent's title, while c_swf is the empty string as on all level-three rows.
			prep.setString(1, "BEJI_BEJI");prep.setString(2, "北京市");prep.setString(3, "BEJI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row with parent CN and exactly one child. Like BEJI_BEJI, that child
			// reuses the parent id as its suffix and copies the parent's title.
			prep.setString(1, "TAJN");prep.setString(2, "天津市");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Tianjin.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "TAJN_TAJN");prep.setString(2, "天津市");prep.setString(3, "TAJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HEBE under CN. The 11 rows that follow, HEBE_HD through HEBE_CD, all
			// name HEBE as parent. A new child added to this area needs parent HEBE and an id
			// starting with HEBE_ to keep the pattern the other groups follow.
			prep.setString(1, "HEBE");prep.setString(2, "河北省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_HeBei.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// First of eleven child rows that differ from one another only in c_id and c_title.
			// Parent, empty c_swf, width and height are the same on each.
			prep.setString(1, "HEBE_HD");prep.setString(2, "邯郸市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_XT");prep.setString(2, "邢台市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_QHD");prep.setString(2, "秦皇岛市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_SJZ");prep.setString(2, "石家庄市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_TS");prep.setString(2, "唐山市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_CZ");prep.setString(2, "沧州市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_LF");prep.setString(2, "廊坊市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_HS");prep.setString(2, "衡水市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_BD");prep.setString(2, "保定市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_ZJK");prep.setString(2, "张家口市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HEBE_CD");prep.setString(2, "承德市");prep.setString(3, "HEBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row SH1X under CN, followed by 11 children, SH1X_LF through SH1X_XZ.
			// Suffixes such as LF and CZ also occur under HEBE. Ids stay distinct only because
			// each carries its parent prefix, so code that keys on the suffix alone would merge
			// areas from different parents.
			prep.setString(1, "SH1X");prep.setString(2, "山西省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Shan1Xi.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_LF");prep.setString(2, "临汾市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_LL");prep.setString(2, "吕梁地区");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_TY");prep.setString(2, "太原市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_DT");prep.setString(2, "大同市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_YQ");prep.setString(2, "阳泉市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_CZ");prep.setString(2, "长治市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_JC");prep.setString(2, "晋城市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_SZ");prep.setString(2, "朔州市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_JZ");prep.setString(2, "晋中市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_YC");prep.setString(2, "运城市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH1X_XZ");prep.setString(2, "忻州市");prep.setString(3, "SH1X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row NEMN under CN, followed by 12 children, NEMN_WL through NEMN_CF. All
			// of them go out in the single executeBatch call below. A rejected row here fails the
			// batch, and which earlier rows were applied depends on the driver and on the
			// connection's commit mode.
			prep.setString(1, "NEMN");prep.setString(2, "内蒙古自治区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_NeiMeng.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_WL");prep.setString(2, "乌兰察布盟");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_BY");prep.setString(2, "巴彦淖尔盟");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_HL");prep.setString(2, "呼伦贝尔市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_AL");prep.setString(2, "阿拉善盟");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_XL");prep.setString(2, "锡林郭勒盟");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_XA");prep.setString(2, "兴安盟");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_WH");prep.setString(2, "乌海市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_BT");prep.setString(2, "包头市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_HH");prep.setString(2, "呼和浩特市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_DS");prep.setString(2, "鄂尔多斯市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_TL");prep.setString(2, "通辽市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NEMN_CF");prep.setString(2, "赤峰市");prep.setString(3, "NEMN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row LANN under CN, with the 14 rows LANN_DD through LANN_PJ as its
			// children. LANN_LY shares its suffix with JILN_LY in the next group, which again
			// works only because the parent prefix is part of the id.
			prep.setString(1, "LANN");prep.setString(2, "辽宁省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_LiaoNing.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_DD");prep.setString(2, "丹东市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_BX");prep.setString(2, "本溪市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_YK");prep.setString(2, "营口市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_JZ");prep.setString(2, "锦州市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_DL");prep.setString(2, "大连市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_SY");prep.setString(2, "沈阳市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_FS");prep.setString(2, "抚顺市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_AS");prep.setString(2, "鞍山市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_FX");prep.setString(2, "阜新市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_CY");prep.setString(2, "朝阳市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_HL");prep.setString(2, "葫芦岛市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_TL");prep.setString(2, "铁岭市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_LY");prep.setString(2, "辽阳市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "LANN_PJ");prep.setString(2, "盘锦市");prep.setString(3, "LANN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row JILN under CN, with 9 children, JILN_LY through JILN_BC. Most titles
			// in this group are three characters, but JILN_YB's runs to eight. Any length limit on
			// c_title must fit the longest title in the whole batch, not a typical one.
			prep.setString(1, "JILN");prep.setString(2, "吉林省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_JiLin.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_LY");prep.setString(2, "辽源市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_TH");prep.setString(2, "通化市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_BS");prep.setString(2, "白山市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_CC");prep.setString(2, "长春市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_JL");prep.setString(2, "吉林市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_SP");prep.setString(2, "四平市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_SY");prep.setString(2, "松原市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_YB");prep.setString(2, "延边朝鲜族自治州");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JILN_BC");prep.setString(2, "白城市");prep.setString(3, "JILN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HELJ under CN, followed by 13 children, HELJ_HG through HELJ_MDJ.
			// Suffixes here are two or three letters long, as in HELJ_SYS and HELJ_XAL. Code that
			// splits ids must cut at the underscore rather than assume a fixed suffix width.
			prep.setString(1, "HELJ");prep.setString(2, "黑龙江省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Heilongjiang.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_HG");prep.setString(2, "鹤岗市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_SYS");prep.setString(2, "双鸭山市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_DQ");prep.setString(2, "大庆市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_HB");prep.setString(2, "哈尔滨市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_QH");prep.setString(2, "齐齐哈尔市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_JX");prep.setString(2, "鸡西市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_YC");prep.setString(2, "伊春市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_HH");prep.setString(2, "黑河市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_SH");prep.setString(2, "绥化市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_XAL");prep.setString(2, "大兴安岭地区");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_JMS");prep.setString(2, "佳木斯市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_QTH");prep.setString(2, "七台河市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HELJ_MDJ");prep.setString(2, "牡丹江市");prep.setString(3, "HELJ");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row SHHI under CN with the single child SHHI_SHHI, which repeats its id
			// and title. This is the same one-child form used for BEJI and TAJN.
			prep.setString(1, "SHHI");prep.setString(2, "上海市");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Shanghai.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHHI_SHHI");prep.setString(2, "上海市");prep.setString(3, "SHHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row JASU under CN, followed by 13 children, JASU_NT through JASU_ZJ. Each
			// row is queued in the order written, so this group's rows reach the table after all
			// rows of the groups above within the same batch.
			prep.setString(1, "JASU");prep.setString(2, "江苏省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Jiangsu.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_NT");prep.setString(2, "南通市");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// JASU_LY reuses a suffix also used under LANN and JILN, so the three rows differ in
			// c_id only through their prefixes.
			prep.setString(1, "JASU_LY");prep.setString(2, "连云港市");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_HA");prep.setString(2, "淮安市");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_XZ");prep.setString(2, "徐州市");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_CZ");prep.setString(2, "常州市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_SZ");prep.setString(2, "苏州市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_SQ");prep.setString(2, "宿迁市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_WX");prep.setString(2, "无锡市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_NJ");prep.setString(2, "南京市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_TZ");prep.setString(2, "泰州市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_YC");prep.setString(2, "盐城市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_YZ");prep.setString(2, "扬州市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JASU_ZJ");prep.setString(2, "镇江市 ");prep.setString(3, "JASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row ZHJA under CN, with 11 children, ZHJA_QZ through ZHJA_JX. Both ZHJA_HZ
			// and ZHJA_HU appear, so two suffixes under one parent can differ by a single letter.
			// A lookup by id must match the whole string.
			prep.setString(1, "ZHJA");prep.setString(2, "浙江省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Zhejiang.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_QZ");prep.setString(2, "衢州市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_JH");prep.setString(2, "金华市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_ZS");prep.setString(2, "舟山市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_LS");prep.setString(2, "丽水市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_TZ");prep.setString(2, "台州市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_WZ");prep.setString(2, "温州市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_NB");prep.setString(2, "宁波市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_HZ");prep.setString(2, "杭州市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_SX");prep.setString(2, "绍兴市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_HU");prep.setString(2, "湖州市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ZHJA_JX");prep.setString(2, "嘉兴市");prep.setString(3, "ZHJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row ANHU under CN, with 17 children, ANHU_LA through ANHU_MAS, tied with
			// SHDN in size. ANHU_CZ, ANHU_CH and ANHU_CI sit side by side, another case where
			// suffixes under one parent differ by one letter.
			prep.setString(1, "ANHU");prep.setString(2, "安徽省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Anhui.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_LA");prep.setString(2, "六安市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_CH");prep.setString(2, "巢湖市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_XC");prep.setString(2, "宣城市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_CI");prep.setString(2, "池州市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_BZ");prep.setString(2, "毫州市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_SZ");prep.setString(2, "宿州市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_AQ");prep.setString(2, "安庆");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_TL");prep.setString(2, "铜陵市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_HB");prep.setString(2, "淮北市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_FY");prep.setString(2, "阜阳市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_CZ");prep.setString(2, "滁州市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_HS");prep.setString(2, "黄山市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_BB");prep.setString(2, "蚌埠市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_WH");prep.setString(2, "芜湖市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_HF");prep.setString(2, "合肥市");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_HN");prep.setString(2, "淮南市 ");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "ANHU_MAS");prep.setString(2, "马鞍山市 ");prep.setString(3, "ANHU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row JAXI under CN, followed by 11 children, JAXI_YT through JAXI_JDZ.
			// JAXI_YC shares its suffix with SH1X_YC and HELJ_YC, kept apart by the parent prefix.
			prep.setString(1, "JAXI");prep.setString(2, "江西省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Jiangxi.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_YT");prep.setString(2, "鹰潭市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_PX");prep.setString(2, "萍乡市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_YC");prep.setString(2, "宜春市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_SR");prep.setString(2, "上饶市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_XY");prep.setString(2, "新余市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_NC");prep.setString(2, "南昌市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_GZ");prep.setString(2, "赣州市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_FZ");prep.setString(2, "抚州市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_JA");prep.setString(2, "吉安市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_JJ");prep.setString(2, "九江市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "JAXI_JDZ");prep.setString(2, "景德镇市");prep.setString(3, "JAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row SHDN under CN, with 17 children, SHDN_JN through SHDN_TA. SHDN_JN and
			// SHDN_JI both occur, so two rows under the same parent may share their first suffix
			// letter.
			prep.setString(1, "SHDN");prep.setString(2, "山东省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Shandong.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_JN");prep.setString(2, "济南市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_JI");prep.setString(2, "济宁市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_LW");prep.setString(2, "莱芜市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_LC");prep.setString(2, "聊城市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_DY");prep.setString(2, "东营市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_BZ");prep.setString(2, "滨州市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_HZ");prep.setString(2, "荷泽市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_DZ");prep.setString(2, "德州市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_LY");prep.setString(2, "临沂市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_YT");prep.setString(2, "烟台市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_WH");prep.setString(2, "威海市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_ZZ");prep.setString(2, "枣庄市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_ZB");prep.setString(2, "淄博市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_WF");prep.setString(2, "潍坊市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_RZ");prep.setString(2, "日照市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_QD");prep.setString(2, "青岛市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SHDN_TA");prep.setString(2, "泰安市");prep.setString(3, "SHDN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HUBE under CN, followed by 14 children, HUBE_ES through HUBE_XG. Every
			// entry in this group, HUBE_ZX included, is a plain level-three row with an empty
			// c_swf and no rows of its own beneath it.
			prep.setString(1, "HUBE");prep.setString(2, "湖北省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_HuBei.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_ES");prep.setString(2, "恩施土家族苗族自治区");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_SZ");prep.setString(2, "随州市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_XN");prep.setString(2, "咸宁市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// Same shape as its siblings: parent HUBE, empty c_swf, width 650, height 430. Nothing
			// in the data marks it apart from the city rows around it.
			prep.setString(1, "HUBE_ZX");prep.setString(2, "省行政直辖单位");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_JM");prep.setString(2, "荆门市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_EZ");prep.setString(2, "鄂州市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_XF");prep.setString(2, "襄樊市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_YC");prep.setString(2, "宜昌市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_SY");prep.setString(2, "十堰市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_HS");prep.setString(2, "黄石市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_WH");prep.setString(2, "武汉市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_JZ");prep.setString(2, "荆州市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_HG");prep.setString(2, "黄冈市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUBE_XG");prep.setString(2, "孝感市");prep.setString(3, "HUBE");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HUNN under CN, followed by 14 children, HUNN_YZ through HUNN_CS.
			// HUNN_YY and HUNN_YI show again that suffixes under one parent may differ in only
			// their last letter.
			prep.setString(1, "HUNN");prep.setString(2, "湖南省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Hunan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_YZ");prep.setString(2, "永州市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_HH");prep.setString(2, "怀化市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_CZ");prep.setString(2, "郴州市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_YY");prep.setString(2, "岳阳市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_SY");prep.setString(2, "邵阳市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_CD");prep.setString(2, "常德市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_YI");prep.setString(2, "益阳市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_ZJJ");prep.setString(2, "张家界市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_HY");prep.setString(2, "衡阳市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_XT");prep.setString(2, "湘潭市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_ZZ");prep.setString(2, "株洲市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_XX");prep.setString(2, "湘西土家族苗族自治区");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_LD");prep.setString(2, "娄底市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HUNN_CS");prep.setString(2, "长沙市");prep.setString(3, "HUNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row CHQN under CN, with 5 children, CHQN_DZ through CHQN_FL. CHQN_CQ
			// carries the same title as CHQN, but unlike BEJI_BEJI its suffix is not the parent
			// id. Matching a parent to its child by title rather than id would therefore give a
			// different pairing here.
			prep.setString(1, "CHQN");prep.setString(2, "重庆市");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_ChongQing.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// CHQN_DZ and SICH_DZ further down share a suffix. Both rows coexist because the full
			// ids differ.
			prep.setString(1, "CHQN_DZ");prep.setString(2, "达州");prep.setString(3, "CHQN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "CHQN_YC");prep.setString(2, "永川");prep.setString(3, "CHQN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "CHQN_WZ");prep.setString(2, "万州");prep.setString(3, "CHQN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// Repeats the parent's title under a different suffix, so a search on c_title alone
			// returns both this row and CHQN.
			prep.setString(1, "CHQN_CQ");prep.setString(2, "重庆市");prep.setString(3, "CHQN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "CHQN_FL");prep.setString(2, "涪陵");prep.setString(3, "CHQN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row GADN under CN, followed by 21 children, GADN_YJ through GADN_ZJ. This
			// is one of the two largest groups, tied with SICH, and it accounts for 21 of the 348
			// level-three rows.
			prep.setString(1, "GADN");prep.setString(2, "广东省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_GuangDong.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_YJ");prep.setString(2, "阳江市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_QY");prep.setString(2, "清远市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_HY");prep.setString(2, "河源市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_MZ");prep.setString(2, "梅州市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_SW");prep.setString(2, "汕尾市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_ZS");prep.setString(2, "中山市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_LZ");prep.setString(2, "连州市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_YF");prep.setString(2, "云浮市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_DG");prep.setString(2, "东莞市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_JY");prep.setString(2, "揭阳市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_ZH");prep.setString(2, "珠海市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_ST");prep.setString(2, "汕头市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_SZ");prep.setString(2, "深圳市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_GZ");prep.setString(2, "广州市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_SG");prep.setString(2, "韶关市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_FS");prep.setString(2, "佛山市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_ZQ");prep.setString(2, "肇庆市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_HZ");prep.setString(2, "惠州市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_MM");prep.setString(2, "茂名市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_JM");prep.setString(2, "江门市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GADN_ZJ");prep.setString(2, "湛江市");prep.setString(3, "GADN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row GAXI under CN, with 14 children, GAXI_HZ through GAXI_GL. GAXI_HZ
			// shares its suffix with ZHJA_HZ and JASU's neighbours, kept distinct only by the
			// prefix.
			prep.setString(1, "GAXI");prep.setString(2, "广西壮族自治区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_GuangXi.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_HZ");prep.setString(2, "贺州市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_BS");prep.setString(2, "百色市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_HC");prep.setString(2, "河池市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_CZ");prep.setString(2, "崇左市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_LB");prep.setString(2, "来宾市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_QZ");prep.setString(2, "钦州市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_FC");prep.setString(2, "防城港市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_YL");prep.setString(2, "玉林市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_GG");prep.setString(2, "贵港市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_BH");prep.setString(2, "北海市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_LZ");prep.setString(2, "柳州市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_NN");prep.setString(2, "南宁市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_WZ");prep.setString(2, "梧州市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GAXI_GL");prep.setString(2, "桂林市");prep.setString(3, "GAXI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HINN under CN, followed by 3 children: HINN_ZX, HINN_SY and HINN_HK.
			// This is the smallest group with more than one child.
			prep.setString(1, "HINN");prep.setString(2, "海南省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_HaiNan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// An ordinary level-three row: parent HINN, empty c_swf and the shared 650 by 430
			// size, with no rows beneath it.
			prep.setString(1, "HINN_ZX");prep.setString(2, "省直辖县级行政单位");prep.setString(3, "HINN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HINN_SY");prep.setString(2, "三亚市");prep.setString(3, "HINN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HINN_HK");prep.setString(2, "海口市");prep.setString(3, "HINN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row SICH under CN, followed by 21 children, SICH_ZG through SICH_DY, tied
			// with GADN as the largest group. Together the two account for 42 of the 348
			// level-three rows.
			prep.setString(1, "SICH");prep.setString(2, "四川省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_SiChuan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_ZG");prep.setString(2, "自贡市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_CD");prep.setString(2, "成都市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_NC");prep.setString(2, "南充市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_MY");prep.setString(2, "绵阳市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_DZ");prep.setString(2, "达州市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_LE");prep.setString(2, "乐山市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_GY");prep.setString(2, "广元市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_BZ");prep.setString(2, "巴中市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_YA");prep.setString(2, "雅安市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_AB");prep.setString(2, "阿坝藏族羌族自治州");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_ZY");prep.setString(2, "资阳市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_GA");prep.setString(2, "广安市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_YB");prep.setString(2, "宜宾市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_SN");prep.setString(2, "遂宁市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_LZ");prep.setString(2, "泸州市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_MS");prep.setString(2, "眉山市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_NJ");prep.setString(2, "内江市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_LS");prep.setString(2, "凉山彝族自治州");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_GZ");prep.setString(2, "甘孜藏族自治州");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_PZH");prep.setString(2, "攀枝花市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SICH_DY");prep.setString(2, "德阳市");prep.setString(3, "SICH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row GUZH under CN, with 9 children, GUZH_BJ through GUZH_ZY. GUZH_XN's
			// title is 11 characters, one of the two longest in the batch. Stored as UTF-8, that
			// is 33 bytes, which a byte-limited c_title column would have to hold.
			prep.setString(1, "GUZH");prep.setString(2, "贵州省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_GuiZhou.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_BJ");prep.setString(2, "毕节地区");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_XN");prep.setString(2, "黔西南布依族苗族自治州");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_QN");prep.setString(2, "黔南布依族苗族自治州");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_DN");prep.setString(2, "黔东南苗族侗族自治州");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_TR");prep.setString(2, "铜仁地区");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_LPS");prep.setString(2, "六盘水市");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_GY");prep.setString(2, "贵阳市");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_AS");prep.setString(2, "安顺市");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GUZH_ZY");prep.setString(2, "遵义市");prep.setString(3, "GUZH");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row YNNN under CN, followed by 16 children, YNNN_WS through YNNN_LJ.
			// Several titles here run to nine or ten characters, so this group holds many of the
			// batch's longest titles.
			prep.setString(1, "YNNN");prep.setString(2, "云南省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_YunNan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_WS");prep.setString(2, "文山壮族苗族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_BN");prep.setString(2, "西双版纳傣族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_CX");prep.setString(2, "楚雄彝族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_HH");prep.setString(2, "红河哈尼族彝族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_DQ");prep.setString(2, "迪庆藏族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_NJ");prep.setString(2, "怒江傈僳族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_DL");prep.setString(2, "大理白族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_DH");prep.setString(2, "德宏傣族景颇族自治州");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_YX");prep.setString(2, "玉溪市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_BS");prep.setString(2, "保山市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_KM");prep.setString(2, "昆明市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_QJ");prep.setString(2, "曲靖市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_SM");prep.setString(2, "思茅地区");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_LC");prep.setString(2, "临沧地区");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_ZT");prep.setString(2, "昭通市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "YNNN_LJ");prep.setString(2, "丽江市");prep.setString(3, "YNNN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row XIZA under CN, followed by 7 children, XIZA_NQ through XIZA_SN. As
			// everywhere else, each child passes the empty string for c_swf rather than null, so a
			// null check on c_swf does not tell these rows apart from the level-two rows.
			prep.setString(1, "XIZA");prep.setString(2, "西藏自治区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_XiZang.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_NQ");prep.setString(2, "那曲地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_RK");prep.setString(2, "日喀则地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_LZ");prep.setString(2, "林芝地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_AL");prep.setString(2, "阿里地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_CD");prep.setString(2, "昌都地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_XZ");prep.setString(2, "拉萨市");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XIZA_SN");prep.setString(2, "山南地区");prep.setString(3, "XIZA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row SH3X under CN, followed by 10 children, SH3X_YL through SH3X_HZ. SH3X
			// and SH1X differ in one digit, so their children's prefixes differ in that digit too.
			// Prefix matching must include the full parent id and the underscore.
			prep.setString(1, "SH3X");prep.setString(2, "陕西省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Shan3Xi.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_YL");prep.setString(2, "榆林市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_SL");prep.setString(2, "商洛市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_XA");prep.setString(2, "西安市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_BJ");prep.setString(2, "宝鸡市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_TC");prep.setString(2, "铜川市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_XY");prep.setString(2, "咸阳市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_WN");prep.setString(2, "渭南市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_AK");prep.setString(2, "安康市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_YA");prep.setString(2, "延安市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "SH3X_HZ");prep.setString(2, "汉中市");prep.setString(3, "SH3X");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row GASU under CN, with 14 children, GASU_JC through GASU_ZY. GASU_JYG is
			// one of the three-letter suffixes in the batch.
			prep.setString(1, "GASU");prep.setString(2, "甘肃省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Gansu.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_JC");prep.setString(2, "金昌市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_TS");prep.setString(2, "天水市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_QY");prep.setString(2, "庆阳市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_GN");prep.setString(2, "甘南藏族自治州");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_DX");prep.setString(2, "定西市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_LN");prep.setString(2, "陇南地区");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_LX");prep.setString(2, "临夏回族自治州");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_LZ");prep.setString(2, "兰州市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_JYG");prep.setString(2, "嘉峪关市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_BY");prep.setString(2, "白银市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_WW");prep.setString(2, "武威市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_JQ");prep.setString(2, "酒泉市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_PL");prep.setString(2, "平凉市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "GASU_ZY");prep.setString(2, "张掖市");prep.setString(3, "GASU");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row QNHI under CN, followed by 8 children, QNHI_HN through QNHI_YS.
			// QNHI_HN and QNHI_HIN both occur here, and HINN exists as a level-two id elsewhere.
			// Only exact comparison of whole ids keeps these apart.
			prep.setString(1, "QNHI");prep.setString(2, "青海省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_QingHai.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_HN");prep.setString(2, "黄南藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_HIN");prep.setString(2, "海南藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_GL");prep.setString(2, "果洛藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_XN");prep.setString(2, "西宁市");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_HD");prep.setString(2, "海东地区");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_HB");prep.setString(2, "海北藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_HX");prep.setString(2, "海西蒙古族藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "QNHI_YS");prep.setString(2, "玉树藏族自治州");prep.setString(3, "QNHI");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row NNXA under CN, with 5 children, NNXA_GY through NNXA_SZS, the same
			// size as the CHQN group.
			prep.setString(1, "NNXA");prep.setString(2, "宁夏回族自治区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_NingXia.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NNXA_GY");prep.setString(2, "固原市");prep.setString(3, "NNXA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NNXA_ZW");prep.setString(2, "中卫市");prep.setString(3, "NNXA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NNXA_WZ");prep.setString(2, "吴忠市");prep.setString(3, "NNXA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NNXA_YC");prep.setString(2, "银川市");prep.setString(3, "NNXA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "NNXA_SZS");prep.setString(2, "石嘴山市");prep.setString(3, "NNXA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row XNJN under CN, followed by 15 children, XNJN_GL through XNJN_MY.
			// XNJN_LS carries the other 11-character title, matching GUZH_XN as the longest
			// c_title value written.
			prep.setString(1, "XNJN");prep.setString(2, "新疆维吾尔自治区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_XinJiang.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_GL");prep.setString(2, "巴音郭楞蒙古自治州");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_TL");prep.setString(2, "博尔塔拉蒙古自治州");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_CJ");prep.setString(2, "昌吉回族自治州");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_TF");prep.setString(2, "吐鲁番地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_HM");prep.setString(2, "哈密地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_LT");prep.setString(2, "阿勒泰地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_TC");prep.setString(2, "塔城地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_HT");prep.setString(2, "和田地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_SH");prep.setString(2, "石河子地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_LS");prep.setString(2, "克孜勒苏柯尔克孜自治洲");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_AK");prep.setString(2, "阿克苏地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_YL");prep.setString(2, "伊犁哈萨克自治州");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_KS");prep.setString(2, "喀什地区");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XNJN_MQ");prep.setString(2, "乌鲁木齐市");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// Last child of XNJN. The next three level-two rows each have a single child.
			prep.setString(1, "XNJN_MY");prep.setString(2, "克拉玛依市");prep.setString(3, "XNJN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row XG with a two-letter id under CN and the single child XG_XG. That
			// child repeats the id and title, like BEJI, TAJN and SHHI.
			prep.setString(1, "XG");prep.setString(2, "香港特别行政区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_XiangGang.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "XG_XG");prep.setString(2, "香港特别行政区");prep.setString(3, "XG");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row TW under CN with the single child TW_TW, again repeating the parent's
			// id as suffix and its title.
			prep.setString(1, "TW");prep.setString(2, "台湾省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_TaiWan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "TW_TW");prep.setString(2, "台湾省");prep.setString(3, "TW");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row AM under CN with the single child AM_AM. With this row, six level-two
			// areas have exactly one child: BEJI, TAJN, SHHI, XG, TW and AM.
			prep.setString(1, "AM");prep.setString(2, "澳门特别行政区");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_AoMen.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "AM_AM");prep.setString(2, "澳门特别行政区");prep.setString(3, "AM");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row FUJA under CN, with 9 children, FUJA_SM through FUJA_NP. It comes
			// after AM, so the batch is not sorted by id. Row order here fixes only insert order,
			// not any order a later query returns.
			prep.setString(1, "FUJA");prep.setString(2, "福建省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Fujian.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_SM");prep.setString(2, "三明市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_QZ");prep.setString(2, "泉州市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_ZZ");prep.setString(2, "漳州市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_XM");prep.setString(2, "厦门市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_LY");prep.setString(2, "龙岩市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_FZ");prep.setString(2, "福州市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_ND");prep.setString(2, "宁德市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_PT");prep.setString(2, "莆田市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "FUJA_NP");prep.setString(2, "南平市");prep.setString(3, "FUJA");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Level-two row HENN under CN, followed by 18 children, HENN_JZ through HENN_PDS. This
			// is the last group queued before the batch is sent.
			prep.setString(1, "HENN");prep.setString(2, "河南省");prep.setString(3, "CN");prep.setString(4, "maps/china/FCMap_Henan.swf");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_JZ");prep.setString(2, "焦作市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_JY");prep.setString(2, "济源市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_LH");prep.setString(2, "漯河市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_KF");prep.setString(2, "开封市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_HB");prep.setString(2, "鹤壁市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_ZMD");prep.setString(2, "驻马店市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_ZZ");prep.setString(2, "郑州市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_AY");prep.setString(2, "安阳市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_ZK");prep.setString(2, "周口市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_XC");prep.setString(2, "许昌市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_XX");prep.setString(2, "新乡市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_SMX");prep.setString(2, "三门峡市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_SQ");prep.setString(2, "商丘市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_XY");prep.setString(2, "信阳市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_NY");prep.setString(2, "南阳市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_LY");prep.setString(2, "洛阳市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			prep.setString(1, "HENN_PY");prep.setString(2, "濮阳市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			// Final row added. Anything placed between here and executeBatch without its own
			// addBatch would not be inserted.
			prep.setString(1, "HENN_PDS");prep.setString(2, "平顶山市");prep.setString(3, "HENN");prep.setString(4, "");prep.setDouble(5, 650d);prep.setDouble(6, 430d);prep.addBatch();
			
			// Sends all queued rows in one executeBatch call. Worked count: 1 root + 34 level-two
			// + 348 level-three = 383 rows. The returned array of update counts is discarded, so
			// success is judged only by the absence of an exception.
			prep.executeBatch();
			// Closes the insert statement on the success path before returning.
			prep.close();
			
			// Reached only after both statements have run and been closed.
			return true;
		} catch (SQLException e) {
			// Logs with the exception attached, then falls through to the false return instead of
			// rethrowing. The caller learns of the failure only through the boolean and the log.
			log.error("Error", e);
		}
		// Reached only through the catch, since the try block returns true whenever it completes.
		return false;
	}

	/**
	 * Fixed version label for this task. doUpgrade neither reads nor depends on it, so changing
	 * the string alters nothing about which rows get written.
	 */
	public String getNewVersion() {
		// A literal, so every call returns the same value whatever the connection or database
		// type.
		return "2.0.51";
	}

}
