package com.galtanor.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bof.catalogtree.ResourceTreeNode;
import bof.framework.Framework;
import bof.framework.FrameworkConfiguration;
import bof.framework.IFramework;
import bof.framework.IFrameworkConfiguration;
import bof.repository.DAOModule;

import com.galtanor.publish.PublishCatalog;
import com.galtanor.publish.PublishTheme;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 登记的类映射到升级链建的知识库上：业务视图的输出字段与 Excel 模板、发布主题的目录随之保存与删除。
 */
public class RepositoryMappingTest {

	/** GaltaNorModule.activate() 登记的类，加上收藏节点指向的资源树节点 */
	static final Class<?>[] REGISTERED = { BasicField.class, BasicProcedure.class, BasicProcedureField.class,
			BasicProcedureParam.class, BasicTable.class, BusinessAttribute.class, BusinessObject.class,
			BusinessTheme.class, BusinessView.class, BusinessViewOutputField.class, CalcField.class, DataFormat.class,
			DataSource.class, ExcelTemplate.class, Filter.class, GaltaNorDAOFactory.class, IField.class, ITable.class,
			ITableLink.class, JumpRule.class, Parameter.class, Portal.class, Report.class, ResAudit.class,
			RowPermission.class, ScheduleTask.class, TableLink.class, TableLinkView.class, TransformRule.class,
			URLLink.class, UserConfig.class, UserConfigKey.class, UserProperty.class, BusinessAttrRefParam.class,
			DatatypeRefParamConfig.class, DBFunction.class, MapArea.class, MyfavoriteNode.class, PublishTheme.class,
			PublishCatalog.class, TempTable.class, ResourceTreeNode.class };

	private DAOModule module;

	/**
	 * 在新的内存知识库上启动数据访问模块（框架的表与升级链），登记全部映射类。
	 */
	static DAOModule startRepository() {
		// nanoTime makes a new database URL per call, so every repository starts empty.
		System.setProperty(DAOModule.URL_PROPERTY, "jdbc:hsqldb:mem:repository" + System.nanoTime());
		try {
			final FrameworkConfiguration configuration = FrameworkConfiguration.load(Framework.CONFIG_FILE);
			DAOModule module = new DAOModule();
			// A minimal framework: only the configuration is given, and no other module is found.
			module.setFramework(new IFramework() {
				public IFrameworkConfiguration getFrameworkConfiguraion() {
					return configuration;
				}

				public Object getModule(String name) {
					return null;
				}
			});
			// The upgrade chain creates the framework tables and seeds data such as map areas and
			// date formats.
			module.setUpgradePackage("bof.oltp.upgrade");
			module.activate();
			// Classes are registered only after activate() has built the repository.
			for (Class<?> clazz : REGISTERED) {
				module.addPOJOClass(clazz);
			}
			return module;
		} finally {
			// Cleared in finally, so the URL never leaks to later code even when activation
			// throws.
			System.clearProperty(DAOModule.URL_PROPERTY);
		}
	}

	@Before
	public void start() {
		module = startRepository();
	}

	@After
	public void end() {
		module.doRollback();
	}

	private long count(String entityName) {
		// The count comes back as a Long.
		return (Long) module.getSession().createQuery("select count(*) from " + entityName).uniqueResult();
	}

	private static List<BusinessViewOutputField> outputFields(BusinessView view, String... ids) {
		List<BusinessViewOutputField> fields = new ArrayList<BusinessViewOutputField>();
		for (String id : ids) {
			BusinessViewOutputField field = new BusinessViewOutputField();
			field.setId(id);
			field.setView(view);
			fields.add(field);
		}
		return fields;
	}

	@Test
	public void businessViewKeepsItsOutputFieldsAndExcelTemplate() {
		BusinessView view = new BusinessView();
		view.setId("V1");
		view.setFields(outputFields(view, "BizViewOutField.V1.a", "BizViewOutField.V1.b"));
		module.getSession().save(view);
		// 输出字段随其目录节点一个个保存（GaltaNorCatalogTreeHelper.createBusinessView）
		for (BusinessViewOutputField field : view.getFields()) {
			module.getSession().save(field);
		}
		ExcelTemplate template = new ExcelTemplate();
		template.setId("V1");
		template.setView(view);
		// Includes zero and negative bytes; the array is compared byte for byte after reload.
		byte[] excel = { 0, 1, (byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, -1 };
		template.setExcelTemplate(excel);
		module.getSession().save(template);
		module.doCommit();
		assertEquals(2, count("BusinessViewOutputField"));

		// 覆盖保存：原字段随其目录节点删除，同 ID 的新字段再保存（updateBusinessView）
		view = (BusinessView) module.getSession().get(BusinessView.class, "V1");
		// Old fields are deleted before new ones with the same id are saved, all in one
		// transaction.
		for (BusinessViewOutputField field : view.getFields()) {
			module.getSession().delete(field);
		}
		view.setFields(outputFields(view, "BizViewOutField.V1.a"));
		module.getSession().save(view.getFields().get(0));
		module.doCommit();
		view = (BusinessView) module.getSession().get(BusinessView.class, "V1");
		assertEquals("BizViewOutField.V1.a", view.getFields().get(0).getId());
		assertEquals(1, count("BusinessViewOutputField"));
		template = (ExcelTemplate) module.getSession().get(ExcelTemplate.class, "V1");
		assertArrayEquals(excel, template.getExcelTemplate());
		// The Excel definition was never set and stays null.
		assertNull(template.getExcelDefine());

		// The fields and the template refer to the view, so they are deleted before it.
		module.getSession().delete(view.getFields().get(0));
		module.getSession().delete(template);
		module.getSession().delete(view);
		module.doCommit();
		assertEquals(0, count("BusinessViewOutputField"));
	}

	private static List<PublishCatalog> catalogs(PublishTheme theme, String... catIds) {
		List<PublishCatalog> catalogs = new ArrayList<PublishCatalog>();
		for (String catId : catIds) {
			PublishCatalog catalog = new PublishCatalog();
			catalog.setId("PUBLISH.C." + catId);
			catalog.setTheme(theme);
			catalog.setCatId(catId);
			catalogs.add(catalog);
		}
		return catalogs;
	}

	@Test
	public void publishThemeSavesReplacesAndDeletesItsCatalogs() {
		PublishTheme theme = new PublishTheme();
		theme.setId("PUBLISH.T.1");
		theme.setName("主题");
		theme.setGroupId("G1");
		theme.setCatalogs(catalogs(theme, "DEFAULT_TREENODE", "SELF_TREENODE"));
		// The catalogs are stored with the theme; no catalog is saved on its own.
		module.getSession().save(theme);
		module.doCommit();
		assertEquals(2, count("PublishCatalog"));

		// 修改主题：删除原来的目录，换上新的目录列表
		theme = (PublishTheme) module.getSession().get(PublishTheme.class, "PUBLISH.T.1");
		for (PublishCatalog catalog : theme.getCatalogs()) {
			module.getSession().delete(catalog);
		}
		// The new list is not saved explicitly; the commit stores it, as the count of 1 shows.
		theme.setCatalogs(catalogs(theme, "DATASOURCES"));
		module.doCommit();
		theme = (PublishTheme) module.getSession().get(PublishTheme.class, "PUBLISH.T.1");
		assertEquals("DATASOURCES", theme.getCatalogs().get(0).getCatId());
		assertEquals(1, count("PublishCatalog"));

		// Deleting the theme removes its catalogs too.
		module.getSession().delete(theme);
		module.doCommit();
		assertEquals(0, count("PublishCatalog"));
	}

	@Test
	public void parameterIsCombinedWhenItsValuesReferToOtherParameters() {
		Parameter parameter = new Parameter();
		parameter.setStandByValue("select name from city");
		assertFalse(parameter.checkCombinPara());
		// A root value referring to another parameter makes the parameter combined; the plain
		// standby value did not.
		parameter.setRootValue("select id from city where province = ^P_PARAM.ds1.province^");
		assertTrue(parameter.checkCombinPara());
	}
}
