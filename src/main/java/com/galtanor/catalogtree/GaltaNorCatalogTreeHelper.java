/*
 * Creates and updates catalog tree nodes for repository resources: reports, macros, jump rules,
 * user properties, transform rules, data sources, schemas and business views. Creation methods
 * that take a parent id resolve it first and throw CATALOG_ELEMENT_NOT_FOUND when it is absent.
 * The business view methods also check WRITE access before changing anything. A new data source
 * gets fixed child folders built from the nested placeholder resources. Those resources return
 * constant names, and their setters ignore input. Schema nodes are looked up by name and created
 * on first use. Business view nodes get one child node per output field, each saved through its
 * DAO first.
 */
package com.galtanor.catalogtree;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.IResourcePermission;
import bof.catalogtree.PurviewType;
import bof.oltp.GaltaNorModule;
import bof.repository.IEditableResource;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Report;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.UserProperty;
import com.galtanor.util.CatalogElementType;

import java.util.List;

/**
 * 关于资源树的帮助类
 *
 *
 */
public class GaltaNorCatalogTreeHelper {

	/**
	 * Eager singleton; with a private constructor, getInstance is the only way to reach it.
	 */
	private static GaltaNorCatalogTreeHelper instance = new GaltaNorCatalogTreeHelper();

	/**
	 * Captured once, when the singleton is built.
	 */
	private ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance()
			.getCatalogTreeModule();

	private GaltaNorCatalogTreeHelper() {
	}

	public static GaltaNorCatalogTreeHelper getInstance() {
		return instance;
	}

	/**
	 * 表关系视图
	 *
	 *
	 */
	public static class LinkViews implements IEditableResource {

		private static final long serialVersionUID = -9113156986826450872L;

		/**
		 * Generated once per instance; setId ignores input, so the id never changes.
		 */
		private String id;

		public LinkViews() {
			id = UUIDGenerator.generate();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			// do nothing
		}

		public String getName() {
			// Constant, so renaming through setName has no effect.
			return "表关系视图";
		}

		public void setName(String name) {
			// do nothing
		}

		public String getAlias() {
			return "表关系视图";
		}

		public void setAlias(String alias) {
			// do nothing
		}

		public String getDesc() {
			return "表关系视图";
		}

		public void setDesc(String desc) {
			// do nothing
		}

	}

	/**
	 * 计算字段资源目录
	 *
	 *
	 */
	public static class CalcFields implements IEditableResource {

		private static final long serialVersionUID = 1L;

		private String id;

		/**
		 * Each folder instance gets a fresh generated id.
		 */
		public CalcFields() {
			id = UUIDGenerator.generate();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			// do nothing
		}

		public String getName() {
			return "计算字段";
		}

		public void setName(String name) {
			// do nothing
		}

		public String getAlias() {
			return "计算字段";
		}

		public void setAlias(String alias) {
			// do nothing
		}

		public String getDesc() {
			return "计算字段";
		}

		public void setDesc(String desc) {
			// do nothing
		}

	}

	/**
	 * Schema资源目录
	 *
	 *
	 */
	public static class Schema implements IEditableResource {

		/**
		 * Supplied by the caller, e.g. "SCHEMA.sales.dbo" for data source sales and schema dbo.
		 */
		private String id;

		private String name;

		public Schema(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			// do nothing
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			// do nothing
		}

		/**
		 * Schema nodes have no alias or description.
		 */
		public String getAlias() {
			return null;
		}

		public void setAlias(String alias) {
			// do nothing
		}

		public String getDesc() {
			return null;
		}

		public void setDesc(String desc) {
			// do nothing
		}

	}

	/** 临时表空间资源目录
	 *
	 *
	 */
	public static class TempTables implements IEditableResource {

		private static final long serialVersionUID = 2L;

		private String id;

		public TempTables() {
			id = UUIDGenerator.generate();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			// do nothing
		}

		public String getName() {
			// getTempSchemaCatalogElement finds this folder by the same literal name, so the two
			// must stay equal.
			return "临时表空间";
		}

		public void setName(String name) {
			// do nothing
		}

		public String getAlias() {
			return "临时表空间";
		}

		public void setAlias(String alias) {
			// do nothing
		}

		public String getDesc() {
			return "临时表空间";
		}

		public void setDesc(String desc) {
			// do nothing
		}

	}

	/**
	 * 创建一个简单报表的资源目录
	 *
	 * @param parentNodeId
	 * @param report
	 */
	public void createSimpleReport(String parentNodeId, Report report) {
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		// Uses the overload without order, leaving placement to the module.
		catalogTreeModule.createResourceNode(catalog.getId(), report,
				CatalogElementType.SIMPLE_REPORT.name());
	}

	public void createSimpleReport(String parentNodeId, Report report, int order) {
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.createResourceNode(catalog.getId(), report,
				CatalogElementType.SIMPLE_REPORT.name(), order);
	}

	/**
	 * @param parentNodeId
	 * @param jumpRule
	 * @param order
	 */
	public void createMacro(String parentNodeId, JumpRule jumpRule, int order) {
		// The payload is a JumpRule, as in createJumpRule; only the MACRO element type sets it
		// apart.
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.createResourceNode(catalog.getId(), jumpRule,
				CatalogElementType.MACRO.name(), order);
	}

	public void createJumpRule(String parentNodeId, JumpRule jumpRule, int order) {
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.createResourceNode(catalog.getId(), jumpRule,
				CatalogElementType.JUMPRULE.name(), order);
	}

	public void createUserProperty(String parentNodeId,
			UserProperty userProperty, int order) {
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.createResourceNode(catalog.getId(), userProperty,
				CatalogElementType.USER_PROPERTY.name(), order);
	}

	/**
	 * 创建转换规则
	 *
	 * @param parentNodeId
	 * @param transformRule
	 * @param order
	 *
	 */
	public void createTransformRule(String parentNodeId,
			TransformRule transformRule, int order) {
		// Parent must exist; otherwise CATALOG_ELEMENT_NOT_FOUND is thrown and nothing is created.
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		catalogTreeModule.createResourceNode(catalog.getId(), transformRule,
				CatalogElementType.TRANSFORMRULE.name(), order);
	}

	/**
	 * 创建数据源目录
	 *
	 * @param dataSource
	 * @param type
	 */
	public void createDataSource(DataSource dataSource, String type) {
		// Delegates with order 0.
		this.createDataSource(dataSource, type, 0);
	}

	public void createDataSource(DataSource dataSource, String type,
			int order) {
		// 创建数据源目录
		ICatalogElement dsElement = catalogTreeModule.createResourceNode("DATASOURCES",
					dataSource, type, order);
		// 默认赋予权限
		IResourcePermission perm = catalogTreeModule.getAssignedPermissions(dsElement.getId());
		catalogTreeModule.setAssignedPermissions(dsElement.getId(), false, perm.getPermissionItems());

		// 在其下加入“表关系视图”
		catalogTreeModule.createResourceNode(dsElement.getId(), new LinkViews(),
				CatalogElementType.LINK_VIEWS.name(), 900);

		// 在其下加入“计算字段”
		catalogTreeModule.createResourceNode(dsElement.getId(), new CalcFields(),
				CatalogElementType.CALC_FIELDS.name(), 800);
		// 若为 UNIONDATASOURCE 类型，新建临时表空间
		if (type.equals("UNIONDATASOURCE")) {
			// type must not be null here, since equals is called on it. Only UNIONDATASOURCE gets
			// the temp space folder, at order 800, the same as calc fields.
			catalogTreeModule.createResourceNode(dsElement.getId(), new TempTables(),
					CatalogElementType.TEMPTABLEWORKSPACE.name(), 800);
		}
	}

	/**
	 * 获取某个数据库表所属的Schema节点，若不存在则新建
	 *
	 * @param table
	 * @return
	 */
	public ICatalogElement getSchemaCatalogElement(BasicTable table) {
		// A null or empty schema maps to the node name DEFAULT.
		String schemaName = StringUtil.isNullOrEmpty(table.getSchema()) ? "DEFAULT"
				: table.getSchema();
		// Schema nodes are direct children of the data source node, matched by name.
		ICatalogElement schemaCatalog = catalogTreeModule.getChildElementByName(
				table.getDataSource().getId(), schemaName);
		// The id uses the raw schema, not DEFAULT. For data source sales and schema dbo, the node
		// is named dbo with id SCHEMA.sales.dbo.
		if (schemaCatalog == null) {
			// 新建Schema节点
			Schema schema = new Schema("SCHEMA." + table.getDataSource().getName()
					+ "." + table.getSchema(), schemaName);
			// Created at order 10000 under the data source node.
			schemaCatalog = catalogTreeModule.createResourceNode(
					table.getDataSource().getId(), schema,
					CatalogElementType.SCHEMA.name(), 10000);
		}
		return schemaCatalog;
	}

	/**
	 * 获取某个数据库表在临时表空间下所属的Schema节点，若不存在则新建
	 *
	 * @param table
	 * @return
	 */
	public ICatalogElement getTempSchemaCatalogElement(BasicTable table) {
		String schemaName = StringUtil.isNullOrEmpty(table.getSchema()) ? "DEFAULT"
				: table.getSchema();
		// Precondition: the data source must have the temp space folder, which createDataSource
		// adds only for UNIONDATASOURCE. Otherwise tempSpace is null and the next call fails.
		ICatalogElement tempSpace = catalogTreeModule.getChildElementByName(
				table.getDataSource().getId(), "临时表空间");
		ICatalogElement schemaCatalog = catalogTreeModule.getChildElementByName(
				tempSpace.getId(), schemaName);
		if (schemaCatalog == null) {
			// 新建Schema节点
			Schema schema = new Schema("SCHEMA.TEMP." + table.getDataSource().getName()
					+ "." + table.getSchema(), schemaName);
			schemaCatalog = catalogTreeModule.createResourceNode(tempSpace.getId(), schema,
					CatalogElementType.SCHEMA.name(), 10000);
		}
		return schemaCatalog;
	}

	/**
	 * 获取某个存储过程所属的Schema节点，若不存在则新建
	 *
	 * @param proc
	 * @return
	 */
	public ICatalogElement getSchemaCatalogElement(BasicProcedure proc) {
		String schemaName = StringUtil.isNullOrEmpty(proc.getSchema()) ? "DEFAULT"
				: proc.getSchema();
		// Procedures share schema nodes with tables, since the lookup is by name under the same
		// data source.
		ICatalogElement schemaCatalog = catalogTreeModule.getChildElementByName(
				proc.getDataSource().getId(), schemaName);
		if (schemaCatalog == null) {
			// 新建Schema节点
			Schema schema = new Schema("SCHEMA." + proc.getDataSource().getName()
					+ "." + proc.getSchema(), schemaName);
			schemaCatalog = catalogTreeModule.createResourceNode(
					proc.getDataSource().getId(), schema,
					CatalogElementType.SCHEMA.name(), 10000);
		}
		return schemaCatalog;
	}

	/**
	 * 创建查询视图的资源目录
	 *
	 * @param parentNodeId
	 * @param view
	 */
	public void createBusinessView(String parentNodeId, BusinessView view,
			CatalogElementType type) {
		// Delegates with order 0.
		this.createBusinessView(parentNodeId, view, type, 0);
	}

	/**
	 * 创建查询视图的资源目录
	 *
	 * @param parentNodeId
	 * @param view
	 * @param order
	 */
	public void createBusinessView(String parentNodeId, BusinessView view,
			CatalogElementType type, int order) {
		ICatalogElement catalog = catalogTreeModule
				.getCatalogElementById(parentNodeId);
		if (catalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		// WRITE access on the parent is checked before any node is created.
		catalogTreeModule.assertAccessible(catalog.getId(), PurviewType.WRITE);

		ICatalogElement viewCatalog = catalogTreeModule
				.getCatalogElementById(view.getId());
		// A view id already in the tree is rejected with CATALOG_DUPLICATE_BIZ_VIEW.
		if (viewCatalog != null) {
			throw new BOFException(
					GaltaNorErrorCode.CATALOG_DUPLICATE_BIZ_VIEW);
		}
		viewCatalog = catalogTreeModule.createResourceNode(catalog.getId(), view,
				type.name(), order);

		// 插入对应的输出字段
		int size = 0;
		// Null fields means the view node is created with no field children.
		if (view.getFields() != null) {
			size = view.getFields().size();
		}
		BusinessViewOutputField field;
		for (int i = 0; i < size; i++) {
			field = (BusinessViewOutputField) view.getFields().get(i);
			// Each field is saved through the DAO before its node is created.
			GaltaNorDAOFactory.getBusinessViewFieldDAO().save(field);
			// Order size - i puts the first field highest; with 3 fields the orders are 3, 2, 1.
			catalogTreeModule.createResourceNode(viewCatalog.getId(), field,
					CatalogElementType.BUSINESS_VIEW_FIELD.name(), size - i);
		}
	}

	/**
	 * update查询视图的资源目录
	 *
	 * @param view
	 */
	public void updateBusinessView(BusinessView view) {
		ICatalogElement viewCatalog = catalogTreeModule
				.getCatalogElementById(view.getId());
		if (viewCatalog == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		// WRITE access is checked on the view node itself, not on its parent.
		catalogTreeModule.assertAccessible(viewCatalog.getId(),
				PurviewType.WRITE);

		// 删除原字段
		List<? extends ICatalogElement> children = catalogTreeModule
				.getChildElements(viewCatalog.getId());
		// Every child is deleted, whatever its type, before the fields are rebuilt.
		for (ICatalogElement child : children) {
			catalogTreeModule.deleteCatalogElement(child.getId());
		}
		// 插入对应的输出字段
		int size = view.getFields().size();
		BusinessViewOutputField field;
		// Unlike createBusinessView, fields must not be null here. Nodes are rebuilt with the same
		// descending orders.
		for (int i = 0; i < size; i++) {
			field = (BusinessViewOutputField) view.getFields().get(i);
			GaltaNorDAOFactory.getBusinessViewFieldDAO().save(field);
			catalogTreeModule.createResourceNode(viewCatalog.getId(), field,
					CatalogElementType.BUSINESS_VIEW_FIELD.name(), size - i);
		}
	}

}
