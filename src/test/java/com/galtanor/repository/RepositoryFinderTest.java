package com.galtanor.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bof.oltp.GaltaNorModule;
import bof.repository.DAOModule;
import bof.util.ValueType;

import com.galtanor.metadata.BasicFieldBO;
import com.galtanor.metadata.BasicProcedureFieldBO;
import com.galtanor.publish.PublishTheme;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;
import com.galtanor.util.SysParams;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 各 DAO 自己的查找规则：按别名、按数据源、按表、根与子节点、审核记录。
 */
public class RepositoryFinderTest {

	private DAOModule module;

	@Before
	public void start() {
		// Each test gets a new in-memory repository, so data never carries over between tests.
		module = RepositoryMappingTest.startRepository();
		// The module is set on the shared GaltaNorModule before any GaltaNorDAOFactory DAO is
		// used.
		GaltaNorModule.getInstance().setDaoModule(module);
	}

	@After
	public void end() {
		// Uncommitted work is dropped; committed rows end with this test's own in-memory database.
		module.doRollback();
	}

	private DataSource dataSource(String name) {
		DataSource ds = new DataSource();
		ds.setId("DS." + name);
		ds.setName(name);
		GaltaNorDAOFactory.getDataSourceDAO().save(ds);
		return ds;
	}

	private BasicTable table(DataSource ds, String schema, String name, String alias) {
		BasicTable table = new BasicTable();
		// Ids follow "TAB.<data source>.<schema>.<name>", e.g. TAB.ds1.S.ORDERS.
		table.setId("TAB." + ds.getName() + "." + schema + "." + name);
		table.setDataSource(ds);
		table.setSchema(schema);
		table.setName(name);
		table.setAlias(alias);
		GaltaNorDAOFactory.getBasicTableDAO().save(table);
		return table;
	}

	private BasicField field(BasicTable table, String name, String alias) {
		BasicField field = new BasicField();
		// substring(4) drops "TAB.", so the field id becomes e.g. FIELD.ds1.S.ORDERS.AMOUNT.
		field.setId("FIELD." + table.getId().substring(4) + "." + name);
		field.setTable(table);
		field.setName(name);
		field.setAlias(alias);
		GaltaNorDAOFactory.getBasicFieldDAO().save(field);
		return field;
	}

	private TableLink link(String id, BasicTable src, BasicTable dest) {
		TableLink link = new TableLink();
		link.setId(id);
		link.setSrcTable(src);
		link.setDestTable(dest);
		GaltaNorDAOFactory.getTableLinkDAO().save(link);
		return link;
	}

	@Test
	public void aliasIsLookedUpWithinItsDataSourceOrTable() {
		DataSource ds1 = dataSource("ds1");
		DataSource ds2 = dataSource("ds2");
		BasicTable orders1 = table(ds1, "S", "ORDERS", "订单");
		// Same alias in two data sources: the lookup must stay within the data source it is given.
		BasicTable orders2 = table(ds2, "S", "ORDERS", "订单");
		field(orders1, "AMOUNT", "金额");
		BasicField amount2 = field(orders2, "AMOUNT", "金额");

		assertEquals(orders2, GaltaNorDAOFactory.getBasicTableDAO().getByAlias(ds2.getId(), "订单"));
		assertNull(GaltaNorDAOFactory.getBasicTableDAO().getByAlias(ds2.getId(), "客户"));
		assertEquals(amount2.getId(), GaltaNorDAOFactory.getBasicFieldDAO().getByAlias(orders2.getId(), "金额").getId());
	}

	@Test
	public void tableLinksAreFoundFromEitherEnd() {
		DataSource ds1 = dataSource("ds1");
		BasicTable a = table(ds1, "S", "A", null);
		BasicTable b = table(ds1, "S", "B", null);
		BasicTable c = table(ds1, "S", "C", null);
		// D sits in ds2 with a link to itself, so ds1 holds only L1 and L2 and L3 counts for
		// neither ds1 nor A.
		BasicTable d = table(dataSource("ds2"), "S", "D", null);
		link("L1", a, b);
		link("L2", c, a);
		link("L3", d, d);
		TableLinkDAO dao = GaltaNorDAOFactory.getTableLinkDAO();

		// L1 was saved A to B and is found when asked from B to A.
		assertEquals("L1", dao.getExistLink(b.getId(), a.getId()).getId());
		// B and C have no link between them, though both link to A.
		assertNull(dao.getExistLink(b.getId(), c.getId()));
		// A is the source of L1 and the target of L2.
		assertEquals(2, dao.getByTable(a.getId()).size());
		assertEquals(2, dao.getByDataSource(ds1.getId()).size());
	}

	@Test
	public void linksOfDataSourceAreDeletedBeforeTheyAreImportedAgain() {
		DataSource ds1 = dataSource("ds1");
		BasicTable a = table(ds1, "S", "A", null);
		BasicTable b = table(ds1, "S", "B", null);
		BasicTable d = table(dataSource("ds2"), "S", "D", null);
		link("L1", a, b);
		link("L3", d, d);
		// Committed so the delete below works on stored links, not only on ones pending in the
		// session.
		module.doCommit();

		// 导入：先删除数据源的关联，同一事务中再存入同样 id 的关联
		GaltaNorDAOFactory.getTableLinkDAO().deleteByDataSource(ds1.getId());
		// Same id L1 with its ends reversed, saved in the same transaction as the delete.
		link("L1", b, a);
		module.doCommit();

		TableLinkDAO dao = GaltaNorDAOFactory.getTableLinkDAO();
		assertEquals(b.getId(), dao.load("L1").getSrcTable().getId());
		// The delete is limited to ds1, so L3 of ds2 remains.
		assertEquals("L3", dao.getByTable(d.getId()).get(0).getId());
	}

	@Test
	public void rowPermissionsAreFoundByTableAndBySchema() {
		DataSource ds1 = dataSource("ds1");
		BasicTable a = table(ds1, "S1", "A", null);
		BasicTable b = table(ds1, "S2", "B", null);
		for (BasicTable table : new BasicTable[] { a, b }) {
			RowPermission permission = new RowPermission();
			// The permission's id is its table's id.
			permission.setId(table.getId());
			permission.setTable(table);
			GaltaNorDAOFactory.getRowPermissionDAO().save(permission);
		}
		RowPermissionDAO dao = GaltaNorDAOFactory.getRowPermissionDAO();

		assertEquals(b.getId(), dao.getByTableId(b.getId()).getTable().getId());
		// Only schema S1 is searched, so B of S2 is left out.
		List<RowPermission> inSchema = dao.getByDataSourceId(ds1.getId(), "S1");
		assertEquals(1, inSchema.size());
		assertEquals(a.getId(), inSchema.get(0).getTable().getId());
		assertEquals(2, dao.findObjectsByDsID(ds1.getId()).size());
	}

	@Test
	public void rootsAndChildren() {
		// 业务对象：主题的顶层对象，不含子对象与别的主题的对象
		BusinessTheme theme = new BusinessTheme();
		theme.setId("THEME.ds1.t");
		GaltaNorDAOFactory.getBusinessThemeDAO().save(theme);
		BusinessObject root = new BusinessObject();
		root.setId("BIZOBJ.ds1.t.root");
		root.setTheme(theme);
		BusinessObject child = new BusinessObject();
		child.setId("BIZOBJ.ds1.t.child");
		child.setTheme(theme);
		child.setParentObject(root);
		GaltaNorDAOFactory.getBusinessObjectDAO().save(root);
		GaltaNorDAOFactory.getBusinessObjectDAO().save(child);
		// The child has the same theme but is not a root.
		List<BusinessObject> roots = GaltaNorDAOFactory.getBusinessObjectDAO().getRoot(theme.getId());
		assertEquals(1, roots.size());
		assertEquals(root.getId(), roots.get(0).getId());

		// 地图地区：升级链种下的中国地图
		MapAreaDAO mapAreaDAO = GaltaNorDAOFactory.getMapAreaDAO();
		// These counts rest on the map areas the upgrade chain seeds.
		assertEquals("CN", mapAreaDAO.getRoots().get(0).getId());
		assertEquals(1, mapAreaDAO.getRoots().size());
		assertEquals(34, mapAreaDAO.getChildMapAreas("CN").size());
		assertEquals(35, mapAreaDAO.getHasMapMapAreas().size());

		// 收藏夹：用户的根是没有上级的节点
		MyfavoriteNode favoriteRoot = new MyfavoriteNode();
		favoriteRoot.setId("F1");
		favoriteRoot.setUserid("ADMIN");
		MyfavoriteNode folder = new MyfavoriteNode();
		folder.setId("F2");
		folder.setUserid("ADMIN");
		// Only the child points to its parent; the root is never given a child list, so F2 is
		// found through the parent link.
		folder.setParentNode(favoriteRoot);
		GaltaNorDAOFactory.getMyfavoriteNodeDAO().save(favoriteRoot);
		GaltaNorDAOFactory.getMyfavoriteNodeDAO().save(folder);
		module.doCommit();
		assertEquals("F1", GaltaNorDAOFactory.getMyfavoriteNodeDAO().getRootNode("ADMIN").getId());
		assertEquals("F2", GaltaNorDAOFactory.getMyfavoriteNodeDAO().load("F1").getChildNodes().get(0).getId());
		// A user with no favourite nodes has no root: null.
		assertNull(GaltaNorDAOFactory.getMyfavoriteNodeDAO().getRootNode("USER"));
	}

	private void audit(String id, String resId, ResAuditStatus status, ResAuditType type, Date reqDate) {
		ResAudit audit = new ResAudit();
		audit.setId(id);
		audit.setResId(resId);
		audit.setStatus(status);
		audit.setAuditType(type);
		audit.setReqDate(reqDate);
		GaltaNorDAOFactory.getAuditDAO().save(audit);
	}

	@Test
	public void auditRecordsOfUnauditedResourcesAreKept() throws Exception {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		audit("A1", "R1", ResAuditStatus.PASSED, ResAuditType.QUERY, format.parse("2024-01-10 09:00"));
		// 23:00 on the last day of the range, to show the end date covers the whole day.
		audit("A2", "R1", ResAuditStatus.NOPASS, ResAuditType.QUERY, format.parse("2024-01-31 23:00"));
		audit("A3", "R2", ResAuditStatus.WAITING, ResAuditType.IMPORT, format.parse("2024-01-15 09:00"));
		audit("A4", "R3", ResAuditStatus.PASSED, ResAuditType.IMPORT, format.parse("2024-01-20 09:00"));
		// Midnight starting the next day, just outside the range, so A5 is never deleted.
		audit("A5", "R4", ResAuditStatus.PASSED, ResAuditType.QUERY, format.parse("2024-02-01 00:00"));
		AuditDAO dao = GaltaNorDAOFactory.getAuditDAO();

		// For R1 the NOPASS record A2 is returned, not the PASSED A1.
		assertEquals("A2", dao.getUnAuditResource("R1").getId());
		// R3 has only a PASSED record, so nothing is unaudited.
		assertNull(dao.getUnAuditResource("R3"));
		assertEquals(3, dao.getAuditResultByStatus(ResAuditStatus.PASSED).size());
		// A null status matches every record.
		assertEquals(5, dao.getAuditResultByStatus(null).size());

		// 一月的已审核记录：先删导入类的，再删其余的；等待审核的保留
		assertEquals(1, dao.deleteByType(ResAuditType.IMPORT, "2024-01-01", "2024-01-31"));
		// This deletes A1 and A2; the waiting A3 and February's A5 remain, hence 2 below.
		assertEquals(2, dao.delete("2024-01-01", "2024-01-31"));
		module.doCommit();
		assertEquals("A3", GaltaNorDAOFactory.getAuditDAO().getUnAuditResource("R2").getId());
		assertEquals(2, GaltaNorDAOFactory.getAuditDAO().findAll().size());
	}

	@Test
	public void paramRefsOfThemeAreThoseOfItsAttributes() {
		String[] attrIds = { "BIZATTR.ds1.t.a", "BIZATTR.ds1.t.b", "BIZATTR.ds1.t2.a" };
		for (int i = 0; i < attrIds.length; i++) {
			BusinessAttrRefParam ref = new BusinessAttrRefParam();
			ref.setRelationid("REL" + i);
			ref.setAttrid(attrIds[i]);
			ref.setParamid("PARAM.ds1.p");
			GaltaNorDAOFactory.getBusinessAttrRefParamDAO().save(ref);
		}
		BusinessAttrRefParamDAO dao = GaltaNorDAOFactory.getBusinessAttrRefParamDAO();

		// Only attributes of theme ds1.t count; "BIZATTR.ds1.t2.a" must not match though it starts
		// with the same text.
		assertEquals(2, dao.getByThemeid("ds1.t").size());
		assertEquals("REL2", dao.getOne("BIZATTR.ds1.t2.a").getRelationid());
		assertEquals(3, dao.getByParamid("PARAM.ds1.p").size());
	}

	@Test
	public void namedQueriesOfTheExistingDAOsRun() {
		DataSource ds1 = dataSource("ds1");
		// Saved as zeta then alpha, so the name order asserted below comes from the query, not
		// from insertion.
		for (String name : new String[] { "zeta", "alpha" }) {
			UserProperty property = new UserProperty();
			property.setId("USERPROPERTY." + name);
			property.setName(name);
			property.setDataSource(ds1);
			property.setExpression("select '^P_PARAM.ds1.p^'");
			GaltaNorDAOFactory.getUserPropertyDAO().save(property);
			TransformRule rule = new TransformRule();
			rule.setId("TRANSFORMRULE.ds1." + name);
			rule.setName(name);
			rule.setAlias(name + "别名");
			rule.setDataSource(ds1);
			GaltaNorDAOFactory.getTransformRuleDAO().save(rule);
		}
		UserConfig config = new UserConfig();
		config.setUserId("ADMIN");
		// Any key serves; only the count per user is checked.
		config.setKey(SysParams.values()[0]);
		GaltaNorDAOFactory.getUserConfigDAO().save(config);
		PublishTheme theme = new PublishTheme();
		theme.setId("PUBLISH.T.1");
		theme.setName("t");
		theme.setGroupId("G1");
		GaltaNorDAOFactory.getPublishThemeDAO().save(theme);

		UserPropertyDAO userPropertyDAO = GaltaNorDAOFactory.getUserPropertyDAO();
		assertEquals("alpha", userPropertyDAO.findAllOrderByName().get(0).getName());
		assertEquals("USERPROPERTY.zeta", userPropertyDAO.getByName("zeta").getId());
		assertEquals(2, userPropertyDAO.findObjectsByDsID(ds1.getId()).size());
		TransformRuleDAO ruleDAO = GaltaNorDAOFactory.getTransformRuleDAO();
		assertEquals(2, ruleDAO.getAllTransformRules().size());
		assertEquals(2, ruleDAO.getTransformRuleByDataSourceId(ds1.getId()).size());
		assertEquals(2, ruleDAO.findObjectsByDsID(ds1.getId()).size());
		assertEquals("alpha", ruleDAO.getTransformRuleByName("alpha").getName());
		assertEquals("zeta", ruleDAO.getTransformRuleByAlias("zeta别名").getName());
		assertEquals(1, GaltaNorDAOFactory.getUserConfigDAO().getByUser("ADMIN").size());
		assertEquals(1, GaltaNorDAOFactory.getPublishThemeDAO().getThemesByGroupId("G1").size());
		// 枚举作查询参数：升级链种下的日期格式
		assertEquals("<日期-默认值>", GaltaNorDAOFactory.getDataFormatDAO().getByType(ValueType.DATE).get(0).getName());
	}

	@Test
	public void fieldBOIsBuiltByTheKindOfItsId() {
		BasicTable table = table(dataSource("ds1"), "S", "A", null);
		BasicField field = new BasicField();
		field.setId("FIELDREF1.ds1.S.A.X");
		field.setTable(table);
		GaltaNorDAOFactory.getBasicFieldDAO().save(field);
		BasicProcedureField procField = new BasicProcedureField();
		procField.setId("PROCFIELD.ds1.S.P.X");
		GaltaNorDAOFactory.getBasicProcedureFieldDAO().save(procField);
		CommonDAO dao = GaltaNorDAOFactory.getCommonDAO();

		// The kind of BO follows the id's prefix: FIELDREF1 gives a BasicFieldBO, PROCFIELD a
		// BasicProcedureFieldBO.
		assertTrue(dao.searchAbstractFieldBO(field.getId()) instanceof BasicFieldBO);
		assertEquals(procField.getId(), ((BasicProcedureFieldBO) dao.searchAbstractFieldBO(procField.getId())).getId());
		// An id of any other prefix gives null.
		assertNull(dao.searchAbstractFieldBO("OTHER.ds1.x"));
	}
}
