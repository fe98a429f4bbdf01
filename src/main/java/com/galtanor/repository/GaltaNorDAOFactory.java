/*
 * Hands out one shared instance of each DAO class, created on first request and kept in a static
 * map keyed by class. Every getter goes through one synchronized lookup. That lookup first
 * compares the platform's current DAO module with the one the cached DAOs were built against. If
 * the module has changed, the whole cache is dropped, so later DAOs bind to the new module.
 * Getters can be called in any order, and calls from several threads are serialized on the class
 * lock.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.IDAOModule;

import com.galtanor.publish.PublishCatalogDAO;
import com.galtanor.publish.PublishThemeDAO;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 各数据访问对象的单例。DAO 在构造时取 GaltaNorModule 的数据访问模块，所以第一次用到时才创建；
 * 数据访问模块换了（框架重新启动）时重新创建。
 */
public class GaltaNorDAOFactory {

	/**
	 * Holds at most one DAO per class. It is read and written only inside the synchronized get.
	 */
	private static final Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();

	/**
	 * The DAO module the cached DAOs were created with; it stays null until the first call.
	 */
	private static IDAOModule daoModule;

	/**
	 * Synchronized on the class, so two threads asking for the same type at the same time get one
	 * instance rather than two.
	 */
	private static synchronized <D> D get(Class<D> type, Supplier<D> creator) {
		IDAOModule current = GaltaNorModule.getInstance().getDaoModule();
		// This is an identity check, so a replaced module object triggers a reset even if it would
		// compare equal. Clearing drops every cached DAO, not only the requested one, because each
		// was built against the old module. References that callers already hold keep pointing at
		// the old DAOs.
		if (current != daoModule) {
			daos.clear();
			daoModule = current;
		}
		Object dao = daos.get(type);
		// For example, the first getDataSourceDAO() call finds nothing, runs DataSourceDAO::new
		// and stores the result. Later calls return that same object until the module changes.
		if (dao == null) {
			dao = creator.get();
			daos.put(type, dao);
		}
		// Class.cast checks the stored object against the requested type. Each type is stored by
		// its own constructor, so the check passes.
		return type.cast(dao);
	}

	public static AuditDAO getAuditDAO() {
		// Each getter pairs a DAO class with its constructor. A new DAO needs its own getter,
		// using its own class as the key so it does not share an entry with another DAO.
		return get(AuditDAO.class, AuditDAO::new);
	}

	public static BasicFieldDAO getBasicFieldDAO() {
		return get(BasicFieldDAO.class, BasicFieldDAO::new);
	}

	public static BasicProcedureDAO getBasicProcedureDAO() {
		return get(BasicProcedureDAO.class, BasicProcedureDAO::new);
	}

	public static BasicProcedureFieldDAO getBasicProcedureFieldDAO() {
		return get(BasicProcedureFieldDAO.class, BasicProcedureFieldDAO::new);
	}

	public static BasicProcedureParamDAO getBasicProcedureParamDAO() {
		return get(BasicProcedureParamDAO.class, BasicProcedureParamDAO::new);
	}

	public static BasicTableDAO getBasicTableDAO() {
		return get(BasicTableDAO.class, BasicTableDAO::new);
	}

	public static BusinessAttrRefParamDAO getBusinessAttrRefParamDAO() {
		return get(BusinessAttrRefParamDAO.class, BusinessAttrRefParamDAO::new);
	}

	public static BusinessAttributeDAO getBusinessAttributeDAO() {
		return get(BusinessAttributeDAO.class, BusinessAttributeDAO::new);
	}

	public static BusinessObjectDAO getBusinessObjectDAO() {
		return get(BusinessObjectDAO.class, BusinessObjectDAO::new);
	}

	public static BusinessThemeDAO getBusinessThemeDAO() {
		return get(BusinessThemeDAO.class, BusinessThemeDAO::new);
	}

	public static BusinessViewDAO getBusinessViewDAO() {
		return get(BusinessViewDAO.class, BusinessViewDAO::new);
	}

	public static BusinessViewFieldDAO getBusinessViewFieldDAO() {
		return get(BusinessViewFieldDAO.class, BusinessViewFieldDAO::new);
	}

	public static CalcFieldDAO getCalcFieldDAO() {
		return get(CalcFieldDAO.class, CalcFieldDAO::new);
	}

	public static CommonDAO getCommonDAO() {
		return get(CommonDAO.class, CommonDAO::new);
	}

	public static DataFormatDAO getDataFormatDAO() {
		return get(DataFormatDAO.class, DataFormatDAO::new);
	}

	public static DataSourceDAO getDataSourceDAO() {
		return get(DataSourceDAO.class, DataSourceDAO::new);
	}

	public static DatatypeRefParamConfigDAO getDatatypeRefParamConfigDAO() {
		return get(DatatypeRefParamConfigDAO.class, DatatypeRefParamConfigDAO::new);
	}

	public static DBFunctionDAO getDBFunctionDAO() {
		return get(DBFunctionDAO.class, DBFunctionDAO::new);
	}

	public static ExcelTemplateDAO getExcelTemplateDAO() {
		return get(ExcelTemplateDAO.class, ExcelTemplateDAO::new);
	}

	public static JumpRuleDAO getJumpRuleDAO() {
		return get(JumpRuleDAO.class, JumpRuleDAO::new);
	}

	public static MapAreaDAO getMapAreaDAO() {
		return get(MapAreaDAO.class, MapAreaDAO::new);
	}

	public static MyfavoriteNodeDAO getMyfavoriteNodeDAO() {
		return get(MyfavoriteNodeDAO.class, MyfavoriteNodeDAO::new);
	}

	public static ParameterDAO getParameterDAO() {
		return get(ParameterDAO.class, ParameterDAO::new);
	}

	public static PortalDAO getPortalDAO() {
		return get(PortalDAO.class, PortalDAO::new);
	}

	/**
	 * The publish DAOs come from another package but use the same cache and module check.
	 */
	public static PublishCatalogDAO getPublishCatalogDAO() {
		return get(PublishCatalogDAO.class, PublishCatalogDAO::new);
	}

	public static PublishThemeDAO getPublishThemeDAO() {
		return get(PublishThemeDAO.class, PublishThemeDAO::new);
	}

	public static ReportDAO getReportDAO() {
		return get(ReportDAO.class, ReportDAO::new);
	}

	public static RowPermissionDAO getRowPermissionDAO() {
		return get(RowPermissionDAO.class, RowPermissionDAO::new);
	}

	public static ScheduleTaskDAO getScheduleTaskDAO() {
		return get(ScheduleTaskDAO.class, ScheduleTaskDAO::new);
	}

	public static TableLinkDAO getTableLinkDAO() {
		return get(TableLinkDAO.class, TableLinkDAO::new);
	}

	public static TableLinkViewDAO getTableLinkViewDAO() {
		return get(TableLinkViewDAO.class, TableLinkViewDAO::new);
	}

	public static TempTableDAO getTempTableDAO() {
		return get(TempTableDAO.class, TempTableDAO::new);
	}

	public static TransformRuleDAO getTransformRuleDAO() {
		return get(TransformRuleDAO.class, TransformRuleDAO::new);
	}

	public static URLLinkDAO getUrlLinkDAO() {
		return get(URLLinkDAO.class, URLLinkDAO::new);
	}

	public static UserConfigDAO getUserConfigDAO() {
		return get(UserConfigDAO.class, UserConfigDAO::new);
	}

	public static UserPropertyDAO getUserPropertyDAO() {
		return get(UserPropertyDAO.class, UserPropertyDAO::new);
	}
}
