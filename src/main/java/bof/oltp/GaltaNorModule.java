/*
 * Wires a module's persistence and catalog-tree support into the host framework, then sets up a
 * default runtime context once the framework has started. Collaborator modules are injected
 * through setters into one shared instance. activate() reads the module's XML settings and makes
 * the connection pool ask this module for connection details. It then registers persistent classes
 * with the DAO module and catalog element types with the tree module. afterStartup() opens a
 * request context, fixes the system id and a service user, pushes configured server URLs to the
 * metadata and chart services, and starts scheduling and operation logging.
 */
package bof.oltp;

import bof.catalogtree.ICatalogTreeModule;
import bof.chart.IChartService;
import bof.config.ISystemConfigService;
import bof.connectionpool.ConnectionPool;
import bof.connectionpool.IConnectionInfo;
import bof.connectionpool.IConnectionInfoProvider;
import bof.framework.IFramework;
import bof.framework.IFrameworkAware;
import bof.framework.IFrameworkListener;
import bof.framework.IModule;
import bof.framework.IRequestListener;
import bof.macro.IMacroService;
import bof.metadata.IMetadataModule;
import bof.param.ParamType;
import bof.repository.IDAOModule;
import bof.repository.IOperationLogModule;
import bof.state.IStateModule;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;
import bof.util.XmlUtility;

import com.galtanor.client.config.ConfigClientService;
import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.publish.PublishCatalog;
import com.galtanor.publish.PublishTheme;
import com.galtanor.report.OltpParamValueProvider;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttrRefParam;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.DBFunction;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.DatatypeRefParamConfig;
import com.galtanor.repository.ExcelTemplate;
import com.galtanor.repository.Filter;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.MapArea;
import com.galtanor.repository.MyfavoriteNode;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Portal;
import com.galtanor.repository.Report;
import com.galtanor.repository.ResAudit;
import com.galtanor.repository.RowPermission;
import com.galtanor.repository.ScheduleTask;
import com.galtanor.repository.TableLink;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TempTable;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.URLLink;
import com.galtanor.repository.UserConfig;
import com.galtanor.repository.UserConfigKey;
import com.galtanor.repository.UserProperty;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.FakeHttpRequest;
import com.galtanor.util.ScheduleService;
import com.galtanor.util.SysParams;

import org.w3c.dom.Element;

/**
 * As the connection pool's provider, getConnectionInfo resolves pool ids by loading data source
 * records. The fields are plain injected references with no locking, so all setters must run
 * before activate() and afterStartup().
 */
public class GaltaNorModule implements IModule, IFrameworkAware, IConnectionInfoProvider, IFrameworkListener {

	/**
	 * Created eagerly when the class loads. afterStartup reads its collaborators through
	 * getInstance(), so injection only reaches it if the setters were called on this very
	 * instance.
	 */
	private static GaltaNorModule galtanorModule = new GaltaNorModule();

	/**
	 * Used in activate to register every persistent class; activate throws NullPointerException if
	 * this is still null.
	 */
	private IDAOModule daoModule;
	/**
	 * Receives the DAO mapping, importer/exporter, leaf types and folder types in activate; it
	 * must be set first.
	 */
	private ICatalogTreeModule catalogTreeModule;
	/**
	 * afterStartup casts this to IRequestListener, so the injected object must implement that
	 * interface as well as IStateModule.
	 */
	private IStateModule stateModule;
	/**
	 * Passed to the exporter in activate and used in afterStartup to look up the service user.
	 */
	private IUserManagerModule userManagerModule;
	private IOperationLogModule logModule;
	/**
	 * activate reads the framework configuration document from here, so it must be injected before
	 * activate.
	 */
	private IFramework framework;
	/**
	 * Receives the reference in activate and the index server URL in afterStartup.
	 */
	private IMetadataModule metadataModule;
	
	/**
	 * Null until activate runs; filled from the "galtanor" child of the framework configuration's
	 * root element.
	 */
	private GaltaNorConfiguration configuration;

    private ISystemConfigService systemConfigService;
    private IMacroService macroService;
    /**
     * Optional: when it is null, InitImageServerUrl does nothing and startup goes on.
     */
    private IChartService chartService;

	/**
	 * Protected so that callers outside the package or subclasses use getInstance() rather than
	 * building a second instance.
	 */
	protected GaltaNorModule() {
	}

	public static GaltaNorModule getInstance() {
		return galtanorModule;
	}

	/**
	 * The configuration is loaded and the pool provider is set before any registration. Because of
	 * this, getConfiguration() is non-null and pool lookups go to getConnectionInfo even if a
	 * later registration call fails.
	 */
	public void activate() {
		configuration = new GaltaNorConfiguration();
		// Only the first "galtanor" child of the document element is used; its content is mapped
		// onto the configuration object's properties.
		Element galtanorElement = XmlUtility.getChildElementByTagName(framework.getFrameworkConfiguraion().getDocument().getDocumentElement(), "galtanor");
		XmlUtility.loadObject(galtanorElement, configuration);
		// From now on the shared connection pool resolves connection ids through getConnectionInfo
		// below.
		ConnectionPool.getInstance().setProvider(this);
		
		// Each class the DAO module must persist is registered one at a time. A new persistent
		// type needs its own line here, or the DAO module will not know it.
		daoModule.addPOJOClass(BasicField.class);
		daoModule.addPOJOClass(BasicProcedure.class);
		daoModule.addPOJOClass(BasicProcedureField.class);
		daoModule.addPOJOClass(BasicProcedureParam.class);
		daoModule.addPOJOClass(BasicTable.class);
		daoModule.addPOJOClass(BusinessAttribute.class);
		daoModule.addPOJOClass(BusinessObject.class);
		daoModule.addPOJOClass(BusinessTheme.class);
		daoModule.addPOJOClass(BusinessView.class);
		daoModule.addPOJOClass(BusinessViewOutputField.class);
		daoModule.addPOJOClass(CalcField.class);
		daoModule.addPOJOClass(DataFormat.class);
		daoModule.addPOJOClass(DataSource.class);
		daoModule.addPOJOClass(ExcelTemplate.class);
		daoModule.addPOJOClass(Filter.class);
		daoModule.addPOJOClass(GaltaNorDAOFactory.class);
		daoModule.addPOJOClass(IField.class);
		daoModule.addPOJOClass(ITable.class);
		daoModule.addPOJOClass(ITableLink.class);
		daoModule.addPOJOClass(JumpRule.class);
		daoModule.addPOJOClass(Parameter.class);
		daoModule.addPOJOClass(Portal.class);
		daoModule.addPOJOClass(Report.class);
		daoModule.addPOJOClass(ResAudit.class);
		daoModule.addPOJOClass(RowPermission.class);
		daoModule.addPOJOClass(ScheduleTask.class);
		daoModule.addPOJOClass(TableLink.class);
		daoModule.addPOJOClass(TableLinkView.class);
		daoModule.addPOJOClass(TransformRule.class);
		daoModule.addPOJOClass(URLLink.class);
		daoModule.addPOJOClass(UserConfig.class);
		daoModule.addPOJOClass(UserConfigKey.class);
		daoModule.addPOJOClass(UserProperty.class);
		daoModule.addPOJOClass(BusinessAttrRefParam.class);
		daoModule.addPOJOClass(DatatypeRefParamConfig.class);		
		daoModule.addPOJOClass(DBFunction.class);
		daoModule.addPOJOClass(MapArea.class);
		daoModule.addPOJOClass(MyfavoriteNode.class);
		
		// Classes from the publish package and the temp table class are registered the same way as
		// the repository classes above.
		daoModule.addPOJOClass(PublishTheme.class);
		daoModule.addPOJOClass(PublishCatalog.class);
		daoModule.addPOJOClass(TempTable.class);

		// Maps each catalog element type name (the enum constant's name()) to the DAO that serves
		// nodes of that type. One DAO can back several types. For example, DATASOURCE,
		// UNIONDATASOURCE and METRICDATASOURCE all use the data source DAO, and BASETABLE,
		// BASEVIEW and their _REF forms all use the basic table DAO.
		catalogTreeModule.registerDAO(CatalogElementType.ROW_PERMISSION.name(), GaltaNorDAOFactory.getRowPermissionDAO());
		catalogTreeModule.registerDAO(CatalogElementType.DATASOURCE.name(), GaltaNorDAOFactory.getDataSourceDAO());
		catalogTreeModule.registerDAO(CatalogElementType.UNIONDATASOURCE.name(), GaltaNorDAOFactory.getDataSourceDAO());
		catalogTreeModule.registerDAO(CatalogElementType.METRICDATASOURCE.name(), GaltaNorDAOFactory.getDataSourceDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BASETABLE.name(),GaltaNorDAOFactory.getBasicTableDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BASEVIEW.name(),GaltaNorDAOFactory.getBasicTableDAO());
		catalogTreeModule.registerDAO(CatalogElementType.TEMPTABLE.name(),GaltaNorDAOFactory.getTempTableDAO());			
		catalogTreeModule.registerDAO(CatalogElementType.BASEPROCEDURE.name(), GaltaNorDAOFactory.getBasicProcedureDAO());
		catalogTreeModule.registerDAO(CatalogElementType.FIELD.name(), GaltaNorDAOFactory.getBasicFieldDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BASETABLE_REF.name(),GaltaNorDAOFactory.getBasicTableDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BASEVIEW_REF.name(),GaltaNorDAOFactory.getBasicTableDAO());
		catalogTreeModule.registerDAO(CatalogElementType.LINK_VIEW.name(), GaltaNorDAOFactory.getTableLinkViewDAO());
		catalogTreeModule.registerDAO(CatalogElementType.USER_PROPERTY.name(), GaltaNorDAOFactory.getUserPropertyDAO());
		catalogTreeModule.registerDAO(CatalogElementType.PARAM.name(), GaltaNorDAOFactory.getParameterDAO());
		catalogTreeModule.registerDAO(CatalogElementType.PORTAL_PAGE.name(), GaltaNorDAOFactory.getPortalDAO());
		catalogTreeModule.registerDAO(CatalogElementType.SELF_PORTAL_PAGE.name(), GaltaNorDAOFactory.getPortalDAO());
		catalogTreeModule.registerDAO(CatalogElementType.SELF_PORTAL_REF.name(), GaltaNorDAOFactory.getPortalDAO());
		catalogTreeModule.registerDAO(CatalogElementType.CALC_FIELD.name(), GaltaNorDAOFactory.getCalcFieldDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BUSINESS_THEME.name(), GaltaNorDAOFactory.getBusinessThemeDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BUSINESS_OBJECT.name(), GaltaNorDAOFactory.getBusinessObjectDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BUSINESS_ATTRIBUTE.name(), GaltaNorDAOFactory.getBusinessAttributeDAO());
		catalogTreeModule.registerDAO(CatalogElementType.TEXT_BUSINESS_VIEW.name(), GaltaNorDAOFactory.getBusinessViewDAO());
		catalogTreeModule.registerDAO(CatalogElementType.RAWSQL_BUSINESS_VIEW.name(), GaltaNorDAOFactory.getBusinessViewDAO());
		catalogTreeModule.registerDAO(CatalogElementType.PROC_BUSINESS_VIEW.name(), GaltaNorDAOFactory.getBusinessViewDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BUSINESS_VIEW.name(), GaltaNorDAOFactory.getBusinessViewDAO());
		catalogTreeModule.registerDAO(CatalogElementType.SIMPLE_REPORT.name(), GaltaNorDAOFactory.getReportDAO());
		catalogTreeModule.registerDAO(CatalogElementType.BUSINESS_VIEW_FIELD.name(), GaltaNorDAOFactory.getBusinessViewFieldDAO());
		catalogTreeModule.registerDAO(CatalogElementType.TRANSFORMRULE.name(), GaltaNorDAOFactory.getTransformRuleDAO());
		catalogTreeModule.registerDAO(CatalogElementType.SCHEDULETASK.name(), GaltaNorDAOFactory.getScheduleTaskDAO());
		catalogTreeModule.registerDAO(CatalogElementType.JUMPRULE.name(), GaltaNorDAOFactory.getJumpRuleDAO());
		// MACRO nodes are served by the jump rule DAO, not by a separate macro DAO.
		catalogTreeModule.registerDAO(CatalogElementType.MACRO.name(), GaltaNorDAOFactory.getJumpRuleDAO());
		catalogTreeModule.registerDAO(CatalogElementType.URL.name(), GaltaNorDAOFactory.getUrlLinkDAO());
		// BI3OLAP_REPORT nodes share the URL link DAO.
		catalogTreeModule.registerDAO(CatalogElementType.BI3OLAP_REPORT.name(), GaltaNorDAOFactory.getUrlLinkDAO());
		catalogTreeModule.registerDAO(CatalogElementType.DB_FUNCTION.name(), GaltaNorDAOFactory.getDBFunctionDAO());
		catalogTreeModule.registerDAO(CatalogElementType.FAVORITE_TREENODE.name(), GaltaNorDAOFactory.getMyfavoriteNodeDAO());
		
		// The importer and exporter are registered as a pair. The exporter also takes the user
		// manager module, which is why userManagerModule has to be injected before activate.
		catalogTreeModule.registerExporter(new GaltaNorImporter(catalogTreeModule), new GaltaNorExporter(userManagerModule, catalogTreeModule));
		
		// The type names registered below are leaf types in the catalog tree: elements of these
		// types may not have children created under them.
		catalogTreeModule.registerNonChildElementType(CatalogElementType.BUSINESS_ATTRIBUTE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.BUSINESS_VIEW_FIELD.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.FIELD.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.FUNCTION.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.PARAM.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.SIMPLE_REPORT.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.ROLE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.CALC_FIELD.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.USER.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.USER_PROPERTY.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.ROW_PERMISSION.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.JUMPRULE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.PROC_FIELD.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.SELF_PORTAL_REF.name());
		
		catalogTreeModule.registerNonChildElementType(CatalogElementType.DATAFORMATS.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.MAPAREA_MANAGE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.MACROIDE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.OPTIONS.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.URL.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.BI3OLAP_REPORT.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.TRANSFORMRULE.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.MACRO.name());
		
		
		catalogTreeModule.registerNonChildElementType(CatalogElementType.DB_FUNCTION.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.DATATYPE_REF_PARAM.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.MAPAREA_MANAGE.name());
		//注册macroLib不可创建子元素
		catalogTreeModule.registerNonChildElementType(CatalogElementType.MACRO_LIBRARY.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.RESOURCE_PACK.name());
	

		// These type names are registered as folder types, which group other elements in the tree.
		// This is distinct from the DAO mapping above: a type can be a folder without having a DAO
		// entry here.
		catalogTreeModule.registerFolderType(CatalogElementType.DEFAULT_TREENODE.name());
		catalogTreeModule.registerFolderType(CatalogElementType.SELF_TREENODE.name());
		catalogTreeModule.registerFolderType(CatalogElementType.DATASOURCES.name());
		catalogTreeModule.registerFolderType(CatalogElementType.LINK_VIEWS.name());
		catalogTreeModule.registerFolderType(CatalogElementType.CALC_FIELDS.name());
		catalogTreeModule.registerFolderType(CatalogElementType.FUNCTIONS.name());
		catalogTreeModule.registerFolderType(CatalogElementType.PARAMS.name());
		catalogTreeModule.registerFolderType(CatalogElementType.USER_PROPERTIES.name());
		catalogTreeModule.registerFolderType(CatalogElementType.ADVANCED_SECURITY.name());
		
		catalogTreeModule.registerFolderType(CatalogElementType.MACROS.name());
		
		catalogTreeModule.registerFolderType(CatalogElementType.JUMPRULES.name());
		catalogTreeModule.registerFolderType(CatalogElementType.TRANSFORMRULES.name());
		catalogTreeModule.registerFolderType(CatalogElementType.MACRO_PACKAGE.name());
		catalogTreeModule.registerFolderType(CatalogElementType.OLD_JUMP_RULES.name());

		
		
		// Gives the metadata module this module's reference handler; metadataModule must be
		// non-null by now.
		metadataModule.registerReference(new GaltaNorReference());

        //注册OLTP的参数面板的数据类型提供者
        ClientReportService.getInstance().getParameterPanelService().registerProvider(ParamType.OLTP,OltpParamValueProvider.class);


	}

	public IDAOModule getDaoModule() {
		return daoModule;
	}

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public ICatalogTreeModule getCatalogTreeModule() {
		return catalogTreeModule;
	}

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public IStateModule getStateModule() {
		return stateModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public IUserManagerModule getUserManagerModule() {
		return userManagerModule;
	}

	public void setUserManagerModule(IUserManagerModule userManagerModule) {
		this.userManagerModule = userManagerModule;
	}

	public GaltaNorConfiguration getConfiguration() {
		return configuration;
	}

	public IFramework getFramework() {
		return framework;
	}

	public void setFramework(IFramework framework) {
		this.framework = framework;
	}

	/**
	 * The id is looked up as a data source record, and the result is cast to IConnectionInfo. A
	 * loaded object of another type raises ClassCastException; a null result passes through the
	 * cast unchanged and is returned as null.
	 */
	public IConnectionInfo getConnectionInfo(String id) {
		return (IConnectionInfo) GaltaNorDAOFactory.getDataSourceDAO().load(id);
	}

	public IOperationLogModule getLogModule() {
		return logModule;
	}

	public void setLogModule(IOperationLogModule logModule) {
		this.logModule = logModule;
	}

	public IMetadataModule getMetadataModule() {
		return metadataModule;
	}

	public void setMetadataModule(IMetadataModule metadataModule) {
		this.metadataModule = metadataModule;
	}

	public void setSystemConfigService(ISystemConfigService systemConfigService) {
		this.systemConfigService = systemConfigService;
	}

	public ISystemConfigService getSystemConfigService() {
		return systemConfigService;
	}

	public void setMacroService(IMacroService macroService) {
		this.macroService = macroService;
	}

	public IMacroService getMacroService() {
		return macroService;
	}

	/**
	 * Runs after the framework has started. The steps build a context in a set order: request
	 * first, then system id, then user. Only after that do the services that may rely on that
	 * context start.
	 */
	public void afterStartup() {
		// Starting a request with a FakeHttpRequest gives the state module a current request
		// before setSystemId and setCurrentUser are called; it is not tied to any real client
		// call.
		IRequestListener requestListener = (IRequestListener)getInstance().getStateModule();
		requestListener.doStartRequest(new FakeHttpRequest());
		getInstance().getStateModule().setSystemId("DEFAULT_SYS");
		// If looking up or setting the "SERVICE" user throws a RuntimeException, the exception is
		// dropped. Startup then goes on without that current user being set, and any later steps
		// that need a user run without one.
		try {
			IUser SERVICE = getInstance().getUserManagerModule().getUserById("SERVICE")	;			
			getInstance().getStateModule().setCurrentUser(SERVICE);			
		} catch (RuntimeException e) {
		}
		// The index server URL is read from the config client on each startup and handed to the
		// metadata module as-is.
		String url = ConfigClientService.getInstance().getConfigValue(SysParams.INDEX_SERVER_URL);
		metadataModule.setIndexServerUrl(url);
		
		// The chart image URL is set before the schedule service and operation log start, so all
		// three follow the system id and user already set above.
		InitImageServerUrl();	
		ScheduleService.getInstance().init();
		OperationLog.getInstance().initOperationLog();
	}
	
	   /**
	    * Reads the chart image server URL from the config client and passes it to the chart
	    * service. When no chart service was injected, the config is not read at all. Each call
	    * reads the value afresh, so calling it again picks up a changed setting.
	    */
	   public void InitImageServerUrl()
	   {
	    	if(this.chartService != null){
		    	String value = ConfigClientService.getInstance().getConfigValue(SysParams.CHART_IMAGE_SERVER_URL);
		    	this.chartService.setImageServerUrl(value);
	    	}
	   }

	public IChartService getChartService() {
		return chartService;
	}

	public void setChartService(IChartService chartService) {
		this.chartService = chartService;
	}
}
