package com.galtanor.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 每个登记的类映射到升级链建的知识库上：每个实体存一行、读回、修改、删除。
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

	private static final Date DATE = new Date(1700000000000L);

	private DAOModule module;

	/** 被引用的实体：类 -> 已存的一行的 id */
	private final Map<Class<?>, Serializable> references = new HashMap<Class<?>, Serializable>();

	/**
	 * 在新的内存知识库上启动数据访问模块（框架的表与升级链），登记全部映射类。
	 */
	static DAOModule startRepository() {
		System.setProperty(DAOModule.URL_PROPERTY, "jdbc:hsqldb:mem:repository" + System.nanoTime());
		try {
			final FrameworkConfiguration configuration = FrameworkConfiguration.load(Framework.CONFIG_FILE);
			DAOModule module = new DAOModule();
			module.setFramework(new IFramework() {
				public IFrameworkConfiguration getFrameworkConfiguraion() {
					return configuration;
				}

				public Object getModule(String name) {
					return null;
				}
			});
			module.setUpgradePackage("bof.oltp.upgrade");
			module.activate();
			for (Class<?> clazz : REGISTERED) {
				module.addPOJOClass(clazz);
			}
			return module;
		} finally {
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

	@Test
	public void everyEntitySavesLoadsUpdatesAndDeletes() throws Exception {
		for (Class<?> clazz : REGISTERED) {
			if (!clazz.isAnnotationPresent(Entity.class)) {
				continue;
			}
			String name = clazz.getSimpleName();
			Object entity = newEntity(clazz, "RT");
			Serializable id = module.getSession().save(entity);
			module.doCommit();

			Session session = module.getSession();
			Object loaded = session.get(clazz, id);
			assertNotNull(name, loaded);
			PropertyDescriptor changed = null;
			for (PropertyDescriptor property : properties(clazz)) {
				Object expected = property.getReadMethod().invoke(entity);
				Object actual = property.getReadMethod().invoke(loaded);
				if (references.containsKey(property.getPropertyType())) {
					expected = expected == null ? null : references.get(property.getPropertyType());
					actual = actual == null ? null : session.getIdentifier(actual);
				} else if (actual instanceof Date) {
					actual = new Date(((Date) actual).getTime());
				}
				assertEquals(name + "." + property.getName(), expected, actual);
				if (changed == null && property.getPropertyType() == String.class && !isId(clazz, property)) {
					changed = property;
				}
			}
			changed.getWriteMethod().invoke(loaded, "改过的值");
			module.doCommit();

			session = module.getSession();
			loaded = session.get(clazz, id);
			assertEquals(name + "." + changed.getName(), "改过的值", changed.getReadMethod().invoke(loaded));
			session.delete(loaded);
			module.doCommit();

			assertNull(name, module.getSession().get(clazz, id));
			module.doRollback();
		}
	}

	private long count(String entityName) {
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
		// 输出字段由 GaltaNorCatalogTreeHelper 逐个保存和删除，不随视图
		for (BusinessViewOutputField field : view.getFields()) {
			module.getSession().save(field);
		}
		ExcelTemplate template = new ExcelTemplate();
		template.setId("V1");
		template.setView(view);
		byte[] excel = { 0, 1, (byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, -1 };
		template.setExcelTemplate(excel);
		module.getSession().save(template);
		module.doCommit();
		view = (BusinessView) module.getSession().get(BusinessView.class, "V1");
		assertEquals(2, view.getFields().size());
		template = (ExcelTemplate) module.getSession().get(ExcelTemplate.class, "V1");
		assertArrayEquals(excel, template.getExcelTemplate());
		assertNull(template.getExcelDefine());

		// 覆盖保存时换掉的列表不带动字段的行
		view.setFields(outputFields(view, "BizViewOutField.V1.c"));
		module.doCommit();
		assertEquals(2, count("BusinessViewOutputField"));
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
		module.getSession().save(theme);
		module.doCommit();
		assertEquals(2, count("PublishCatalog"));

		// 修改主题：删除原来的目录，换上新的目录列表
		theme = (PublishTheme) module.getSession().get(PublishTheme.class, "PUBLISH.T.1");
		for (PublishCatalog catalog : theme.getCatalogs()) {
			module.getSession().delete(catalog);
		}
		theme.setCatalogs(catalogs(theme, "DATASOURCES"));
		module.doCommit();
		theme = (PublishTheme) module.getSession().get(PublishTheme.class, "PUBLISH.T.1");
		assertEquals("DATASOURCES", theme.getCatalogs().get(0).getCatId());
		assertEquals(1, count("PublishCatalog"));

		module.getSession().delete(theme);
		module.doCommit();
		assertEquals(0, count("PublishCatalog"));
	}

	@Test
	public void parameterIsCombinedWhenItsValuesReferToOtherParameters() {
		Parameter parameter = new Parameter();
		parameter.setStandByValue("select name from city");
		assertFalse(parameter.checkCombinPara());
		parameter.setRootValue("select id from city where province = ^P_PARAM.ds1.province^");
		assertTrue(parameter.checkCombinPara());
	}

	/**
	 * 一个所有可写属性都有值的实体；引用的实体先存一行。
	 */
	private Object newEntity(Class<?> clazz, String idPrefix) throws Exception {
		Object entity = clazz.newInstance();
		for (PropertyDescriptor property : properties(clazz)) {
			Class<?> type = property.getPropertyType();
			Object value;
			if (type == String.class) {
				value = isId(clazz, property) ? idPrefix + "." + clazz.getSimpleName() : property.getName() + "的值";
			} else if (type == int.class) {
				value = 7;
			} else if (type == double.class) {
				value = 2.5;
			} else if (type == boolean.class) {
				value = true;
			} else if (type == Date.class) {
				value = DATE;
			} else if (type.isEnum()) {
				value = type.getEnumConstants()[0];
			} else if (type == clazz) {
				value = null;
			} else {
				value = reference(type);
			}
			property.getWriteMethod().invoke(entity, value);
		}
		return entity;
	}

	private Object reference(Class<?> type) throws Exception {
		if (!references.containsKey(type)) {
			Object entity = newEntity(type, "REF");
			references.put(type, module.getSession().save(entity));
		}
		return module.getSession().load(type, references.get(type));
	}

	/**
	 * 有读写方法、映射到列的属性（集合与 byte[] 除外）。
	 */
	private static List<PropertyDescriptor> properties(Class<?> clazz) throws Exception {
		List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
			Method getter = property.getReadMethod();
			if (getter == null || property.getWriteMethod() == null || getter.isAnnotationPresent(Transient.class)
					|| Collection.class.isAssignableFrom(property.getPropertyType())
					|| property.getPropertyType() == byte[].class) {
				continue;
			}
			result.add(property);
		}
		return result;
	}

	private static boolean isId(Class<?> clazz, PropertyDescriptor property) {
		if (property.getReadMethod().isAnnotationPresent(Id.class)) {
			return true;
		}
		try {
			Field field = clazz.getDeclaredField(property.getName());
			return field.isAnnotationPresent(Id.class);
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
}
