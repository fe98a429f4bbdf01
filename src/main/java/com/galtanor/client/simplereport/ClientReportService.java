/*
 * Serves a client-side simple report whose state lives in the user session. Each client id is the
 * key of a SimpleReportBO stored by the state module, and almost every public method fetches it
 * through getReportObject and delegates to it. Opening a report either loads a stored report or,
 * for ids that start with "MEM.", builds a temporary one from a business view. getClientReportView
 * then binds a parameter panel, applies default parameter values and packs fields, sort orders,
 * warnings, charts and layout into a ClientReportView. Query runs, page size and page data pass
 * through a chain of ISDKGridDataFilter objects built on first use from configured class names,
 * and the parameter panel service must be injected before any method that opens a panel.
 */
package com.galtanor.client.simplereport;

import bof.BOFException;
import bof.framework.IModule;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.param.IParameterPanel;
import bof.param.IParameterPanelService;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.catalogtree.GaltaNorCatalogTreeHelper;
import com.galtanor.client.businessview.BusinessViewService;
import com.galtanor.client.businessview.WarningBean;
import com.galtanor.client.config.ConfigClientService;
import com.galtanor.client.parameter.ParamComboBean;
import com.galtanor.client.parameter.ParamService;
import com.galtanor.config.ConfigService;
import com.galtanor.export.ExcelTemplateDefine;
import com.galtanor.export.ExportStatus;
import com.galtanor.export.TemplateFunction;
import com.galtanor.expression.Expression;
import com.galtanor.extension.ISDKGridDataFilter;
import com.galtanor.facade.impl.SimpleReportServiceImpl;
import com.galtanor.intercept.Detect;
import com.galtanor.jump.JumpRuleBo;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.BusinessAttributeBO;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewCalcFieldBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.metadata.SQLBuilder;
import com.galtanor.metadata.SQLQuery;
import com.galtanor.metadata.TextQuery;
import com.galtanor.metadata.WarningBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.Chart;
import com.galtanor.report.ChartDefine;
import com.galtanor.report.Condition;
import com.galtanor.report.JumpStore;
import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.report.ReportParameterBO;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.report.SubtotalSetting;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Report;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.ConditionGroupType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.SysParams;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps no per-report state of its own: reports live in the session under their client ids, and
 * the only instance state is the shared filter chain and the injected parameter panel service.
 */
public class ClientReportService implements IModule, ISDKClientReportService {
	/**
	 * Built eagerly when the class loads and returned by getInstance; the protected constructor
	 * still allows subclasses.
	 */
	private static ClientReportService instance = new ClientReportService();

	protected ClientReportService() {
	}

	public static ClientReportService getInstance() {
		return instance;
	}

	/**
	 * The IModule activation hook does nothing here.
	 */
	public void activate() {
	}

	private static final Logger log = Logger
			.getLogger(ClientReportService.class);
	/**
	 * Built on first use by executeQuery, executeQueryInMemory, setRowsPerPage or doFilter from
	 * the configured class names. A class that fails to load or construct is logged and skipped,
	 * so the chain can be shorter than the configured list. Once the list exists, even empty, it
	 * is not rebuilt.
	 */
	private List<ISDKGridDataFilter> gridDataFilterChain;

	private SimpleReportServiceImpl getSimpleReport() {
		return SimpleReportServiceImpl.getInstance();
	}

	public ClientReportView createSimpleReport(){
		return createSimpleReportWithPanel(null);
	}
	/**
	 * Creates a new report object under a fresh client id and ensures it has a parameter panel: a
	 * new panel when panelId is null, otherwise the panel already registered under panelId. A
	 * panel the report object already carries is kept as it is.
	 */
	public ClientReportView createSimpleReportWithPanel(String panelId) {
		SimpleReportBO simpleReportBO = getSimpleReport().createReport();
		String clientId = generatClientId();
		// The report must be stored before getQueryDefaultRows runs, because that method looks it
		// up through getReportObject, which throws when nothing is stored under the id.
		addQueryObject(clientId, simpleReportBO);
		ClientReportView view = new ClientReportView();
		view.setClientId(clientId);
		if (simpleReportBO.getParameterPanel() == null) {
			if (panelId == null) {
				IParameterPanel panel = parameterPanelService
						.openParameterPanel();
				simpleReportBO.setParameterPanel(panel);
				view.setParameterPanelId(panel.getClientId());
			} else {
				IParameterPanel panel = parameterPanelService
						.getParameterPanel(panelId);
				simpleReportBO.setParameterPanel(panel);
				view.setParameterPanelId(panel.getClientId());
			}

		} else {
			view.setParameterPanelId(simpleReportBO.getParameterPanel()
					.getClientId());
		}

		view.setRowsPerPage(getQueryDefaultRows(clientId));
		// getReportAutoRefresh yields "true" when the setting is unset, and Boolean.valueOf maps
		// any text other than "true" in any letter case to false, so "yes" becomes false.
		view.getReportBean().setAutoRefresh(
				Boolean.valueOf(getReportAutoRefresh()));
		return view;
	}

	public void setBusinessViewId(String clientId, String viewId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setBusinessViewId(viewId);
	}

	public ReportField createReportField(String clientId, String fieldId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		ReportField reportField = simpleReportBO.createReportField(fieldId);
		return reportField;
	}

	/**
	 * 根据业务视图初始化报表
	 * 
	 * @param clientId
	 * @param bizViewId
	 * @param firstCall
	 *            为true时校验业务视图是否通过审核
	 * @return 6个元素：报表字段、告警、多表头、参数列表、业务视图类型、参数布局
	 */
	public Object[] initFromBizView(String clientId, String bizViewId,
			boolean firstCall) {
		BusinessViewBO bizViewBO = MetaDataRuntimeContext
				.getMetaDataRuntimeContext().searchBusinessView(bizViewId);
		if (firstCall) {
			bizViewBO.assertAudit();
		}
		// Entry 0 is filled first because createReportFieldByBizView also stores bizViewId on the
		// report before entries 1, 2, 3 and 5 are read from that report.
		Object[] ret = new Object[6];
		ret[0] = createReportFieldByBizView(clientId, bizViewId);
		ret[1] = getWarnings(clientId);
		ret[2] = getMultiHeaders(clientId);
		ret[3] = getParameterList(clientId);
		ret[5] = getParamLayout(clientId);
		CatalogElementType catalogType = null;
		if (bizViewBO.getMainQuery() != null) {
			// Maps the main query type to a catalog element type. Any type not listed falls back
			// to BUSINESS_VIEW, and a view without a main query puts null in entry 4.
			switch (bizViewBO.getMainQuery().getQueryType()) {
			case SQL:
				catalogType = CatalogElementType.BUSINESS_VIEW;
				break;
			case TEXT:
				catalogType = CatalogElementType.TEXT_BUSINESS_VIEW;
				break;
			case RAWSQL:
				catalogType = CatalogElementType.RAWSQL_BUSINESS_VIEW;
				break;
			case PROC:
				catalogType = CatalogElementType.PROC_BUSINESS_VIEW;
				break;
			default:
				catalogType = CatalogElementType.BUSINESS_VIEW;
				break;
			}
			ret[4] = catalogType.name();
		} else {
			ret[4] = null;
		}
		return ret;
	}

	/**
	 * Creates one report field for each output field of the view, in the view's order, and pairs
	 * it with its current sort type. The LinkedHashMap keeps that order, and a repeated field id
	 * replaces the earlier entry in place.
	 */
	private Map<String, ReportFieldWrapper> createReportFieldByBizView(
			String clientId, String bizViewId) {
		Map<String, ReportFieldWrapper> ret = new LinkedHashMap<String, ReportFieldWrapper>();
		BusinessViewBO bizViewBO = MetaDataRuntimeContext
				.getMetaDataRuntimeContext().searchBusinessView(bizViewId);
		List<BusinessViewOutputFieldBO> fields = bizViewBO.getOutputFieldList();
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setBusinessViewId(bizViewId);
		for (BusinessViewOutputFieldBO fieldElem : fields) {
			ReportField field = createReportField(clientId, fieldElem.getId());
			OrderByType orderByType = getOrderByType(clientId, field.getId());
			ret.put(field.getId(), new ReportFieldWrapper(field, orderByType));
		}
		return ret;
	}

	/**
	 * Returns the view's output fields as IField values in a new list; a null output field list
	 * gives an empty list.
	 */
	public List<IField> getAvailableFieldList(
			String clientId,
			String bizViewId) {
		BusinessViewBO bo = MetaDataRuntimeContext
				.getMetaDataRuntimeContext().searchBusinessView(bizViewId);
		List<BusinessViewOutputFieldBO> bvOutputFieldList = bo
				.getOutputFieldList();

		// 收集业务视图的输出字段
		List<IField> ret = new ArrayList<IField>();
		if (bvOutputFieldList != null) {
			for (BusinessViewOutputFieldBO outputField : bvOutputFieldList) {
				ret.add(outputField);
			}
		}

		return ret;
	}

	public OrderByType getOrderByType(String clientId, String fieldId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getOrderBy(fieldId);
	}

	/**
	 * Runs the query for the report and then passes the total row count through each filter that
	 * accepts this report, in chain order. Each filter receives the previous filter's result. If
	 * execute returns 120, filter A returns 100 and filter B then receives 100.
	 */
	public int executeQuery(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		int allRows = simpleReportBO.execute();
		// Builds the shared filter chain on its first use from the configured class names.
		if (null == gridDataFilterChain) {
			gridDataFilterChain = new ArrayList<ISDKGridDataFilter>();
			List<String> classNames = GaltaNorModule.getInstance()
					.getConfiguration().getGridDataFilterChain();
			if (classNames != null) {
				Iterator<String> iter = classNames.iterator();
				while (iter.hasNext()) {
					try {
						// Each class needs a public no-argument constructor and must implement
						// ISDKGridDataFilter; otherwise the exception, including a
						// ClassCastException, is caught and logged and that entry is left out.
						Class cls = Class.forName(iter.next());
						Constructor constructor = cls.getConstructor();
						ISDKGridDataFilter filter = (ISDKGridDataFilter) constructor
								.newInstance();
						gridDataFilterChain.add(filter);
					} catch (Exception e) {
						log.error("创建报表数据过滤器出错", e);
					}
				}
			}
		}
		Iterator<ISDKGridDataFilter> iter = gridDataFilterChain.iterator();
		while (iter.hasNext()) {
			ISDKGridDataFilter filter = iter.next();
			// A filter decides whether it applies from the data source id, business view id,
			// report id and report alias.
			if (filter.accept(simpleReportBO.getBusinessView()
					.getDataSourceID(), simpleReportBO.getBusinessViewId(),
					simpleReportBO.getId(), simpleReportBO.getAlias())) {
				allRows = filter.doFilterGetAllRows(allRows);
			}
		}
		return allRows;
	}

	/**
	 * Same row-count filtering as executeQuery, applied to the result of the report's in-memory
	 * execution.
	 */
	public int executeQueryInMemory(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		int allRows = simpleReportBO.executeQueryInMemory();
		if (null == gridDataFilterChain) {
			gridDataFilterChain = new ArrayList<ISDKGridDataFilter>();
			List<String> classNames = GaltaNorModule.getInstance()
					.getConfiguration().getGridDataFilterChain();
			if (classNames != null) {
				Iterator<String> iter = classNames.iterator();
				while (iter.hasNext()) {
					try {
						Class cls = Class.forName(iter.next());
						Constructor constructor = cls.getConstructor();
						ISDKGridDataFilter filter = (ISDKGridDataFilter) constructor
								.newInstance();
						gridDataFilterChain.add(filter);
					} catch (Exception e) {
						log.error("创建报表数据过滤器出错", e);
					}
				}
			}
		}
		Iterator<ISDKGridDataFilter> iter = gridDataFilterChain.iterator();
		while (iter.hasNext()) {
			ISDKGridDataFilter filter = iter.next();
			if (filter.accept(simpleReportBO.getBusinessView()
					.getDataSourceID(), simpleReportBO.getBusinessViewId(),
					simpleReportBO.getId(), simpleReportBO.getAlias())) {
				allRows = filter.doFilterGetAllRows(allRows);
			}
		}
		return allRows;
	}

	public int getTotalRows(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getTotalRows();
	}

	/**
	 * The copy's content comes from the persisted report loaded by the session report's id, not
	 * from the session object itself. The copy gets a new UUID and type STORED_REPORT, and a
	 * catalog node is created for it under parentNodeId.
	 */
	public String cloneQuery(String clientId, String parentNodeId, String name,
			String alias, String desc) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		Report report = (Report) GaltaNorDAOFactory.getReportDAO().load(
				simpleReportBO.getId());
		Report report2 = new Report();
		report2.setId(UUIDGenerator.generate());
		report2.setAlias(alias);
		report2.setContent(report.getContent());
		report2.setDesc(desc);
		report2.setName(name);
		report2.setType("STORED_REPORT");
		GaltaNorDAOFactory.getReportDAO().save(report2);
		GaltaNorCatalogTreeHelper.getInstance().createSimpleReport(parentNodeId,
				report2);
		return report2.getId();
	}

	/**
	 * Returns the report's explain result and records an operation log entry with the view's
	 * alias, id and full catalog path.
	 */
	public GridData explainQuery(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		GridData gridData = simpleReportBO.explain();
		String logDetail = "{视图名称:"
				+ simpleReportBO.getBusinessView().getAlias() + ";视图ID:"
				+ simpleReportBO.getBusinessView().getId() + ";路径:"
				+ GaltaNorModule.getInstance().getCatalogTreeModule()
				.getCatalogElementFullPath(simpleReportBO.getBusinessView().getId()) + "}";
		OperationLog.getInstance().addOperationLog(
				OperationType.BUSINESS_VIEW_EXPLAIN, logDetail);

		return gridData;
	}

	public boolean autoDetectOutputFields(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.autoDetectOutputFields();

	}

	public void autoDetectOutputFieldsType(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.autoDetectOutputFieldsType();
	}

	/**
	 * Returns four entries in this order: display-value rows, warnings, sort orders and real-value
	 * rows. Grid filters act on the grid before it is converted, so both row lists see the
	 * filtered data.
	 */
	public List getReportData(String clientId, int pageNum) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		GridData gdata = simpleReportBO.getGridData(pageNum);
		// 过滤数据
		doFilter(gdata, simpleReportBO.getBusinessView().getDataSourceID(),
				simpleReportBO.getBusinessViewId(), simpleReportBO.getId(),
				simpleReportBO.getAlias());
		List result = new ArrayList();
		ArrayList<ArrayList<String>> dataList = gridDataToList(gdata);
		// The real-value rows are built before any jump columns are appended, so they keep the
		// plain column count.
		ArrayList<ArrayList<String>> realDataList = gridRealDataToList(gdata);
		// When a column-jump store is set, values carried over from a source report are appended
		// to the end of each display row.
		JumpStore jumpStore = simpleReportBO.getColJumpStore();
		if (jumpStore != null) {
			List<ReportField> fields = simpleReportBO.getAllFields();
			for (ArrayList<String> row : dataList) {
				List<String> keyId = new ArrayList<String>();
				List<String> keyVal = new ArrayList<String>();
				// Assumes field i matches column i of the row. With fields [A,B,C], related ids
				// {B} and the row ["x","y","z"], keyId is [B] and keyVal is ["y"]. If the store
				// returns ["p","q"], the row becomes ["x","y","z","p","q"].
				for (int i = 0; i < fields.size(); i++) {
					String tempId = fields.get(i).getId();
					if (jumpStore.getRelatedFieldIdMap().values()
							.contains(tempId)) {
						keyId.add(tempId);
						keyVal.add(row.get(i));
					}
				}
				// A row for which no field is related gets nothing appended.
				if (keyId.size() > 0) {
					List<String> vals = jumpStore.getRowData(keyId, keyVal);
					// 没有对应的传递数据时用空值补齐各传递字段
					if (vals == null) {
						// Padding with one empty string per transmitted field keeps every row the
						// same width as rows that found data.
						int len = jumpStore.getTransmitFieldIdList().size();
						for (int i = 0; i < len; i++) {
							row.add("");
						}
						continue;
					}
					for (String v : vals) {
						row.add(v);
					}
				}
			}
		}
		result.add(dataList);
		result.add(gdata.getWarnings());
		result.add(gdata.getOrderBys());
		result.add(realDataList);
		return result;
	}

	/**
	 * 获取最近一次取得的原始数据(当前页),不做格式包装
	 * 
	 * @param clientId
	 *            客户端编号
	 * @return 单元格数据,尚无数据时返回空列表
	 */
	public List<List<CellData>> getRawReportData(String clientId) {
		List<List<CellData>> re = null;
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		GridData gdata = simpleReportBO.getLastGridData();
		if (gdata != null) {
			re = gdata.getData();
		} else {
			re = new ArrayList<List<CellData>>();
		}
		return re;
	}

	/**
	 * 获取指定页的原始数据
	 * 
	 * @param clientId
	 *            客户端编号
	 * @param pageNum
	 * @return 单元格数据
	 */

	public List<List<CellData>> getRawReportData(String clientId, int pageNum) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		GridData gdata = simpleReportBO.getGridData(pageNum);
		return gdata.getData();
	}

	/**
	 * A failure while cancelling is only logged as a warning, so callers never see it.
	 */
	public void cancelQuery(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		try {
			simpleReportBO.cancelQuery();
		} catch (Exception e) {
			log.warn("Cancel Query Exception", e);
		}
	}

	public String saveAs(String clientId, String name, String alias,
			String desc, String folderId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.saveAs(folderId, name, alias, desc);

		// The log entry is built after saveAs, so it carries the id, alias and catalog path the
		// report has after saving.
		String logDetail = "{报表名称:" + simpleReportBO.getAlias() + ";报表ID:"
				+ simpleReportBO.getId() + ";路径:"
				+ GaltaNorModule.getInstance().getCatalogTreeModule()
				.getCatalogElementFullPath(simpleReportBO.getId()) + "}";

		OperationLog.getInstance().addOperationLog(
				OperationType.SIMPLE_REPORT_CREATE, logDetail);
		return simpleReportBO.getId();
	}

	public String generatClientId() {
		return UUIDGenerator.generate();
	}

	/**
	 * Returns a non-null report or throws REPORT_CLIENT_ERROR when nothing is stored under
	 * clientId. An attribute of another type under that key fails with a ClassCastException.
	 */
	public SimpleReportBO getReportObject(String clientId) {
		SimpleReportBO simpleReportBO = (SimpleReportBO) GaltaNorModule
				.getInstance().getStateModule().getSessionAttribute(clientId);
		if (simpleReportBO == null) {
			throw new BOFException(
					GaltaNorErrorCode.REPORT_CLIENT_ERROR);
		}
		return simpleReportBO;
	}

	/**
	 * Report objects share the session attribute key space with other attributes, such as
	 * parameter panels, that openQueryWithParameterPanel also removes by id.
	 */
	private void addQueryObject(String clientId, SimpleReportBO query) {
		GaltaNorModule.getInstance().getStateModule()
				.setSessionAttribute(clientId, query);
	}

	/**
	 * Rebuilds the view for a report already in the session. panelId is null, so the panel keeps
	 * the parameter values the user set.
	 */
	public ClientReportView getQuery(String clientId) {
		return getClientReportView(clientId, false, null);
	}

	public ClientReportView openQuery(String queryId) {
		return openQueryWithParameterPanel(queryId,null);
	}
	/**
	 * An id such as "MEM.V1" builds a temporary report from business view "V1", the text after the
	 * four-character prefix, with all of its output fields and parameters. Any other id is treated
	 * as a stored report id and opened under a new client id.
	 */
	public ClientReportView openQueryWithParameterPanel(String queryId,String panelId) {
		if (queryId.startsWith("MEM.")) {
			// 由业务视图直接生成临时报表
			ClientReportView clientReportView = createSimpleReportWithPanel(panelId);
			String clientId = clientReportView.getClientId();
			// With no panel given, the panel just opened is used, both for cleanup on failure and
			// for the view build. Because a non-null panelId reaches getClientReportView,
			// parameter values are then reset to their defaults.
			if(panelId==null){
				panelId=clientReportView.getParameterPanelId();
			}
			String bizViewId = queryId.substring(4);
			try {

				BusinessViewBO bizViewBO = BusinessViewService.getInstance()
						.getBusinessViewBOById(bizViewId);
				// When no business view is found, the temporary report is still returned, with no
				// fields and no parameters.
				if (bizViewBO != null) {
					createReportFieldByBizView(clientId, bizViewId);
					List<OutputParameter> params = bizViewBO
							.getOutputParameters();
					for (OutputParameter param : params) {
						addNewParam(clientId, param.getId(), param.getAlias());
					}
				}
			} catch (BOFException e) {
				// On failure both the report and its panel are dropped from the session before the
				// exception is rethrown, so no half-built report stays registered.
				GaltaNorModule.getInstance().getStateModule()
						.removeSessionAttribute(clientId);
				GaltaNorModule.getInstance().getStateModule()
						.removeSessionAttribute(panelId);
				throw e;
			}
			return getClientReportView(clientId, false,panelId);
		}

		return getClientReportView(queryId, true,panelId);

	}

	/**
	 * Returns copies that carry only the id, name and alias of each output parameter of the view.
	 * A view that is not found gives an empty list, and a BOFException passes through unchanged.
	 */
	public List<Parameter> getBusinessViewParams(String bizViewId) {
		try {
			BusinessViewBO bizViewBO = BusinessViewService.getInstance()
					.getBusinessViewBOById(bizViewId);
			if (bizViewBO != null) {
				List<Parameter> params = new ArrayList<Parameter>();
				List<OutputParameter> oparams = bizViewBO
						.getOutputParameters();
				if (oparams != null) {
					for (OutputParameter op : oparams) {
						Parameter p = new Parameter();
						p.setId(op.getId());
						p.setName(op.getName());
						p.setAlias(op.getAlias());
						params.add(p);
					}
				}
				return params;
			}
		} catch (BOFException e) {
			throw e;
		}
		return new ArrayList<Parameter>();
	}

	/**
	 * With isNew, id is a stored report id: a new report object is built from it and registered
	 * under a fresh client id. Otherwise id is an existing client id and the report is taken from
	 * the session.
	 */
	private ClientReportView getClientReportView(String id, boolean isNew,String panelId) {
		String queryId = null;
		String clientId = null;
		SimpleReportBO simpleReportBO = null;
		if (isNew) {
			queryId = id;
			clientId = generatClientId();
			simpleReportBO = new SimpleReportBO(queryId);
			addQueryObject(clientId, simpleReportBO);
		} else {
			clientId = id;
			simpleReportBO = getReportObject(clientId);
			queryId = simpleReportBO.getId();
		}
		ClientReportView view = new ClientReportView();

		view.setClientId(clientId);

		// Reports of type STORED_REPORT get a disabled parameter panel in the view.
		if (simpleReportBO.getReport() != null
				&& simpleReportBO.getReport().getType() != null
				&& simpleReportBO.getReport().getType()
						.equals("STORED_REPORT")) {
			view.setParameterPanelDisable(true);
		}

		List<ReportParameterBO> params = simpleReportBO.getAllParams();
		// A report without a panel gets one, a new panel or the one under panelId, and every
		// report parameter is added to it.
		if (simpleReportBO.getParameterPanel() == null) {
			IParameterPanel panel = null;
			if(panelId==null){
				panel=parameterPanelService.openParameterPanel();
			}else{
				panel=parameterPanelService.getParameterPanel(panelId);
			}
			simpleReportBO.setParameterPanel(panel);
			for (ReportParameterBO param : params) {
				param.getDataSource().getName();
				panel.addParameter(param);
			}
			view.setParameterPanelId(panel.getClientId());
		} else {
			view.setParameterPanelId(simpleReportBO.getParameterPanel().getClientId());
			boolean resetValues = panelId != null;	// getQuery 重新取视图时保留用户设置的参数值
			if(panelId==null){
				panelId=simpleReportBO.getParameterPanel().getClientId();
			}
			IParameterPanel panel = parameterPanelService
					.getParameterPanel(panelId);
			// Only when the caller passed a panelId is each parameter reset to the panel's
			// default. The default list holds the value at index 0 and the display value at index
			// 1.
			if(panel!=null && resetValues){
				for (ReportParameterBO param : params) {
						List<String> defaultValue = panel.getParamDefaultValue(param.getId());
						if (defaultValue != null)	// 取值提供者出错时（如 FUNC 函数不存在）没有默认值
						panel.setParameterValue(param.getId(), defaultValue.get(0),
								defaultValue.get(1));
				}
			}
		}

		//重新设置报表独有的参数值
		List<ReportParameterBO> newReportParameters=simpleReportBO.getNewReportParameters();
		// Parameters that belong only to the report are reset to the panel defaults on every view
		// build, which overwrites any value set earlier.
		for(ReportParameterBO param:newReportParameters){
			ArrayList<String> values=parameterPanelService.getParamDefaultValue(simpleReportBO.getParameterPanel().getClientId(), param.getId());
			param.setValue(values.get(0));
			param.setDisplayValue(values.get(1));
		}
		// Locks the report first and then its business view. Any other code holding both locks
		// must take them in the same order, or two threads can deadlock.
		synchronized (simpleReportBO) {
			synchronized (simpleReportBO.getBusinessView()) {
				view.setRowsPerPage(simpleReportBO.getRowsPerPage());
				view.setReportBean(getReportBean(clientId));
				Iterator<ReportField> fields = simpleReportBO.getAllFields()
						.iterator();
				// Builds the sort-order JSON by hand: fields a and b give
				// [{"id":"a","orderby":"X"},{"id":"b","orderby":"Y"}], where X and Y are the
				// string forms of their sort types. A comma is written only when another field
				// follows.
				StringBuffer sb = new StringBuffer(200);
				sb.append("[");
				while (fields.hasNext()) {
					sb.append("{");
					ReportField field = fields.next();
					sb.append("\"id\":\"");
					sb.append(field.getId());
					sb.append("\",");
					sb.append("\"orderby\":\"");
					sb.append(getOrderByType(clientId, field.getId()));
					sb.append("\"");
					sb.append("}");
					if (fields.hasNext()) {
						sb.append(",");
					}
				}
				sb.append("]");
				view.setOrderBys(sb.toString());
				// Unlike initFromBizView, an unlisted query type leaves the view type null here
				// instead of falling back to BUSINESS_VIEW.
				CatalogElementType catalogType = null;
				if (simpleReportBO.getBusinessView().getMainQuery() != null) {
					switch (simpleReportBO.getBusinessView().getMainQuery()
							.getQueryType()) {
					case SQL:
						catalogType = CatalogElementType.BUSINESS_VIEW;
						break;
					case TEXT:
						catalogType = CatalogElementType.TEXT_BUSINESS_VIEW;
						break;
					case RAWSQL:
						catalogType = CatalogElementType.RAWSQL_BUSINESS_VIEW;
						break;
					case PROC:
						catalogType = CatalogElementType.PROC_BUSINESS_VIEW;
						break;
					default:
						break;
					}
				}
				view.getReportBean().setBusinessViewType(catalogType);
			}
		}

		view.setWarnings(getWarnings(clientId));
		 view.setMultiHeaders(getMultiHeaders(clientId));
		view.setCharts(getCharts(clientId));
		 view.setParamLayout(getParamLayout(clientId));

		// A search log entry is written only for a newly opened stored report, and never for the
		// one fixed report id compared here.
		if (!simpleReportBO.getId().equals("I2c94902b1637b197011637b5e69a0016")
				&& isNew) {
			String logDetail = "{报表名称:" + simpleReportBO.getAlias() + ";报表ID:"
					+ simpleReportBO.getId() + ";路径:"
					+ GaltaNorModule.getInstance().getCatalogTreeModule()
					.getCatalogElementFullPath(simpleReportBO.getId()) + "}";

			OperationLog.getInstance().addOperationLog(
					OperationType.SIMPLE_REPORT_SEARCH, logDetail);
		}

		// 处理参数设置的默认值
		String paramDef = ConfigClientService.getInstance().getConfigValue(SysParams.PARAMETER_DEFAULT);
		String clientConfig = view.getReportBean().getClientConfig();
		// An empty client config is replaced by "{}" in the bean so the JSON parse below succeeds;
		// the bean returned to the caller keeps the "{}".
		if(StringUtil.isNullOrEmpty(clientConfig))
			view.getReportBean().setClientConfig("{}");
		JSONObject json = new JSONObject(view.getReportBean().getClientConfig());
		JSONArray array = null;
		JSONArray noArray = null;
		if(json.has("paramSetting")){
			JSONObject paramSetting = (JSONObject) json.get("paramSetting");
			if(paramSetting.has("applyDefaultValueParams")){
				array = (JSONArray) paramSetting.get("applyDefaultValueParams");
			}
			if(paramSetting.has("noApplyDefaultValueParams")){
				noArray = (JSONArray) paramSetting.get("noApplyDefaultValueParams");
			}
		}
		// With PARAMETER_DEFAULT "false", apply ["P1"] and noApply ["P2"], P1 gets its default, P2
		// is skipped and P3 is left as it is. With "true", P3 also gets its default, and P2 is
		// still skipped. A failure to read a default is logged and the loop goes on.
		for(int ii = 0; ii < params.size(); ii++) {
			ReportParameterBO param = params.get(ii);
			String paramId = param.getId();
			if(arrContains(noArray, paramId)) continue;
			if(arrContains(array, paramId) || "true".equalsIgnoreCase(paramDef)){
				try{
					ArrayList<String> values = parameterPanelService.getParamDefaultValue(simpleReportBO.getParameterPanel().getClientId(), 
						paramId);
					param.setValue(values.get(0));
					param.setDisplayValue(values.get(1));
				}catch(BOFException e){
					log.error("读取参数默认值出错", e);
				}
			}
		}
		return view;
	}
	/**
	 * 判断JSONArray中是否包含某个ID
	 */
	private boolean arrContains(JSONArray arr, String value) {
		boolean result = false;
		
		// A null array never contains anything, and a null value never matches because it is
		// compared with equals.
		if(arr != null) {
			for(int i = 0; i < arr.length(); i++) {
				if(arr.getString(i) != null && arr.getString(i).equals(value)) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Acts only when RESOURCES_AUDIT is exactly "true". Building the report object then checks it,
	 * and a BOFException from that check is rethrown, so a call that returns at all returns true.
	 */
	public boolean queryViewIsIntegrity(String queryId) {
		String value = ConfigService.getInstance().getConfigValue(
				SysParams.RESOURCES_AUDIT);
		boolean ret = true;
		if ("true".equals(value)) {
			try {
				new SimpleReportBO(queryId);
			} catch (BOFException ex) {
				ret = false;
				throw ex;
			}
		}
		return ret;
	}

	public ClientReportBean getReportBean(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		// Copies the report's identity, fields, layout, client config, subtotal setting, report
		// type and parameters into a new bean for the client.
		ClientReportBean clientReportBean = new ClientReportBean();
		clientReportBean.setId(simpleReportBO.getId());
		clientReportBean.setAlias(simpleReportBO.getAlias());
		clientReportBean.setDesc(simpleReportBO.getDesc());
		clientReportBean.setBusinessViewId(simpleReportBO.getBusinessViewId());
		clientReportBean.setAutoRefresh(simpleReportBO.getAutoRefresh());
		clientReportBean.setFields(simpleReportBO.getAllFields());
		clientReportBean.setLayout(simpleReportBO.getLayout());
		clientReportBean.setClientConfig(simpleReportBO.getClientConfig());
		clientReportBean.setSubtotalSetting(simpleReportBO.getSubtotalSetting());
		clientReportBean.setReportType(simpleReportBO.getReport().getType());
		List<ReportParameterBO> params = simpleReportBO.getAllParams();
		for (ReportParameterBO p : params) {
			parameterPanelService.getParamDefaultValue(simpleReportBO
					.getParameterPanel().getClientId(), p.getId());
		}
		clientReportBean.setParams(params);
		return clientReportBean;
	}

	/**
	 * desc must not be null. An empty desc keeps the report's existing description, yet the
	 * catalog element is still updated with desc exactly as it was passed.
	 */
	public boolean overwriteQuery(String clientId, String replacedReportId,
			String desc) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		if (!desc.equals("")) {
			simpleReportBO.setDesc(desc);
		}
		simpleReportBO.overwrite(replacedReportId);
		GaltaNorModule.getInstance().getCatalogTreeModule()
				.updateCatalogElement(replacedReportId,
						simpleReportBO.getAlias(), desc);

		String logDetail = "{报表名称:" + simpleReportBO.getAlias() + ";报表ID:"
				+ simpleReportBO.getId() + ";路径:"
				+ GaltaNorModule.getInstance().getCatalogTreeModule()
				.getCatalogElementFullPath(simpleReportBO.getId()) + "}";

		OperationLog.getInstance().addOperationLog(
				OperationType.SIMPLE_REPORT_UPDATE, logDetail);
		return true;
	}

	public boolean deleteReportById(String queryId) {
		getSimpleReport().deleteReportById(queryId);
		return true;
	}

	public boolean removeField(String clientId, String fieldId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.removeReportFieldById(fieldId);
		return true;
	}

	/**
	 * All ids are copied into an array before any field is removed, so the removal loop does not
	 * depend on the field list staying unchanged while fields are taken out.
	 */
	public boolean removeAllFields(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		List<ReportField> fieldList = simpleReportBO.getAllFields();
		String[] idList = new String[fieldList.size()];

		for (int i = 0; i < idList.length; i++) {
			idList[i] = fieldList.get(i).getId();
		}

		for (int i = 0; i < idList.length; i++) {
			simpleReportBO.removeReportFieldById(idList[i]);
		}

		return true;
	}

	/**
	 * Always closes the report's panel. When the report is marked to close after export, the
	 * method returns early and the report stays in the session. Otherwise the report is closed and
	 * its session attribute removed; with no report stored, only the attribute removal happens.
	 */
	public void removeFromSession(String clientId) {
		SimpleReportBO reportBO = (SimpleReportBO) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute(clientId);
		if (reportBO != null) {
			reportBO.getParameterPanel().close();
			if (reportBO.isAutoCloseAfterExported()) {
				return;
			}
			// A view changed by addExtraFields is evicted from the shared view pool, so the pooled
			// copy with extra select fields is not handed out again.
			if (reportBO.getBusinessView().isModifiedByJumpRule()) {
				String viewId = reportBO.getBusinessView().getId();
				MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool
						.remove(viewId);
			}
			reportBO.close();
		}
		GaltaNorModule.getInstance().getStateModule()
				.removeSessionAttribute(clientId);
	}

	public void setCloseAfterExported(String clientId, boolean closeAfterExported) {
		SimpleReportBO reportBO = (SimpleReportBO) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute(clientId);
		if (reportBO != null) {
			reportBO.setAutoCloseAfterExported(closeAfterExported);
		}
	}

	/**
	 * Each accepting filter may change the requested page size, in chain order, before it is
	 * stored on the report.
	 */
	public boolean setRowsPerPage(String clientId, int rowsPerPage) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);

		if (null == gridDataFilterChain) {
			gridDataFilterChain = new ArrayList<ISDKGridDataFilter>();
			List<String> classNames = GaltaNorModule.getInstance()
					.getConfiguration().getGridDataFilterChain();
			if (classNames != null) {
				Iterator<String> iter = classNames.iterator();
				while (iter.hasNext()) {
					try {
						Class cls = Class.forName(iter.next());
						Constructor constructor = cls.getConstructor();
						ISDKGridDataFilter filter = (ISDKGridDataFilter) constructor
								.newInstance();
						gridDataFilterChain.add(filter);
					} catch (Exception e) {
						log.error("创建报表数据过滤器出错", e);
					}
				}
			}
		}
		Iterator<ISDKGridDataFilter> iter = gridDataFilterChain.iterator();
		while (iter.hasNext()) {
			ISDKGridDataFilter filter = iter.next();
			if (filter.accept(simpleReportBO.getBusinessView()
					.getDataSourceID(), simpleReportBO.getBusinessViewId(),
					simpleReportBO.getId(), simpleReportBO.getAlias())) {
				rowsPerPage = filter.doFilterSetPageRows(rowsPerPage);
			}
		}
		simpleReportBO.setRowsPerPage(rowsPerPage);
		return true;
	}

	/**
	 * orderType must be the exact name of an OrderByType constant; any other text makes valueOf
	 * throw IllegalArgumentException.
	 */
	public boolean setOrderByType(String clientId, String fieldId,
			String orderType) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setOrderBy(fieldId, OrderByType.valueOf(orderType));
		return true;
	}

	public ArrayList<ArrayList<String>> getFieldDistinctValues(String clientId,
			String fieldId) {
		return getFieldUniqueValues(clientId, fieldId, 30);
	}
	/**
	 * Each entry is [value text from cellDataToString, display value]. getFieldDistinctValues
	 * calls this with a limit of 30.
	 */
	public ArrayList<ArrayList<String>> getFieldUniqueValues(String clientId,
			String fieldId,int maxLength) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		List<CellData> cdata = simpleReportBO.getDistinctValue(fieldId,maxLength);

		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		for (CellData data : cdata) {
			ArrayList<String> c_data = new ArrayList<String>();
			c_data.add(cellDataToString(data));
			c_data.add(data.getDisplayValue());
			result.add(c_data);
		}
		return result;
	}

	/**
	 * Adds an equality condition to the root condition group. Each call adds one more condition,
	 * even for the same field.
	 */
	public boolean addFilterCondition(String clientId, String fieldId,
			String value) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		Condition condition = simpleReportBO.createCondition(simpleReportBO
				.getRootConditionGroup());
		condition.setFieldId(fieldId);
		condition.setType("simple");
		condition.setOperator("=");
		condition.setValue(value);
		return true;
	}

	public boolean setAutoCondition(String clientId, String fieldId,
			String operator, String value) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setAutoCondition(fieldId, operator, value);
		return true;
	}

	/**
	 * fieldId must name an output field of the view. If the field it refers to is a calculated
	 * field or business attribute that is not built into SQL, nothing is set and false is
	 * returned. Otherwise both operator and value pairs and the group type are stored as the
	 * automatic condition.
	 */
	public boolean setCustomCondition(String clientId,
			CustomFilterDataBean filterData) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);

		String fieldId = filterData.getFieldId();
		BusinessViewOutputFieldBO field = simpleReportBO.getBusinessView()
				.getOutputFieldById(fieldId);

		AbstractFieldBO innerField = field.getReferencedField();
		boolean useCalculator = false;
		if (!useCalculator) {
			if (innerField instanceof BusinessViewCalcFieldBO) {
				useCalculator = !((BusinessViewCalcFieldBO) innerField)
						.isBuildSql();
			} else if (innerField instanceof CalcFieldBO) {
				useCalculator = !((CalcFieldBO) innerField).getIsBuildSql();
			} else if (innerField instanceof BusinessAttributeBO) {
				useCalculator = !((BusinessAttributeBO) innerField)
						.getIsBuildSql();
			}
		}
		if (useCalculator) {
			return false;

		} else {
			simpleReportBO.setAutoCondition(filterData.getFieldId(),
					filterData.getOperator1(), filterData.getValue1(),
					ConditionGroupType.valueOf(filterData.getGroupType()),
					filterData.getOperator2(), filterData.getValue2());

			return true;
		}
	}

	/**
	 * The stored list is [operator1, value1, groupType, operator2, value2]. With fewer than five
	 * entries the second pair stays unset. An empty list returns a bean with nothing set, not even
	 * the field id.
	 */
	public CustomFilterDataBean getAutoConditon(String clientId, String fieldId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);

		List<String> list = simpleReportBO.getAutoConditon(fieldId);
		CustomFilterDataBean cfd = new CustomFilterDataBean();
		if (list.size() > 0) {
			cfd.setFieldId(fieldId);
			cfd.setOperator1(list.get(0));
			cfd.setValue1(list.get(1));
			cfd.setGroupType(list.get(2));
			if (list.size() >= 5) {
				cfd.setOperator2(list.get(3));
				cfd.setValue2(list.get(4));
			}
		}
		return cfd;
	}

	public boolean removeAutoCondition(String clientId, String fieldId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.removeAutoCondition(fieldId);
		return true;
	}

	public boolean swapFields(String clientId, ArrayList<String> fieldIds) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.swapFields(fieldIds);
		return true;
	}

	public ArrayList<Parameter> getParameterList(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		BusinessViewBO bv = simpleReportBO.getBusinessView();
		List<OutputParameter> params = bv.getOutputParameters();
		ArrayList<Parameter> rtn = new ArrayList<Parameter>();
		rtn.addAll(params);
		return rtn;
	}

	/**
	 * Builds a fresh report object from the persisted report; it is not registered in the session.
	 */
	public ArrayList<Parameter> getParameterListByReportId(String reportId) {
		SimpleReportBO simpleReportBO = new SimpleReportBO(reportId);
		BusinessViewBO bv = simpleReportBO.getBusinessView();
		List<OutputParameter> params = bv.getOutputParameters();
		ArrayList<Parameter> rtn = new ArrayList<Parameter>();
		rtn.addAll(params);
		return rtn;
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String clientId,
			String paramId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);

		return simpleReportBO.getParameterPanel().getParamStandbyValue(paramId);
	}

	/**
	 * Converts the grid into rows of display strings in row-major order.
	 */
	private ArrayList<ArrayList<String>> gridDataToList(GridData gdata) {
		int rows = gdata.getRowsCount();
		int cols = gdata.getColumnsCount();

		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < rows; i++) {
			ArrayList<String> c_data = new ArrayList<String>();
			for (int j = 0; j < cols; j++) {
				c_data.add(gdata.get(i, j).getDisplayValue());
			}
			data.add(c_data);
		}
		return data;
	}

	/**
	 * Integers and doubles are written with String.valueOf, so the double 1.5 becomes "1.5" and
	 * 10000000.0 becomes "1.0E7". Every other type uses its display value.
	 */
	private ArrayList<ArrayList<String>> gridRealDataToList(GridData gdata) {
		int rows = gdata.getRowsCount();
		int cols = gdata.getColumnsCount();

		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < rows; i++) {
			ArrayList<String> c_data = new ArrayList<String>();
			for (int j = 0; j < cols; j++) {
				ValueType valueType = gdata.get(i, j).getType();
				String value = null;

				switch (valueType) {
				case INTEGER:
					value = String.valueOf(gdata.get(i, j).getIntValue());
					break;
				case DOUBLE:
					value = String.valueOf(gdata.get(i, j).getDoubleValue());
					break;
				default:
					value = gdata.get(i, j).getDisplayValue();
					break;

				}
				c_data.add(value);
			}
			data.add(c_data);
		}
		return data;
	}

	/**
	 * The report must already have a parameter panel, because the new parameter is registered on
	 * it right after being created.
	 */
	public boolean addNewParam(String clientId, String paramId,
			String paramAlias) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		ReportParameterBO parameterBO = simpleReportBO.createReportParam();
		parameterBO.setId(paramId);
		parameterBO.setAlias(paramAlias);
		parameterBO.getDataSource().getName();
		simpleReportBO.getParameterPanel().addParameter(parameterBO);
		return true;
	}

	public boolean setParamValue(String clientId, String paramId,
			String paramValue, String paramDisplayValue) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);

		if (simpleReportBO == null) {
			throw new BOFException(
					GaltaNorErrorCode.REPORT_NOT_EXIST);
		}
		ReportParameterBO parameterBO = simpleReportBO.getParamById(paramId);
		// An unknown parameter id fails with REPORT_PARAM_NOT_EXIST and carries the id in the
		// detail.
		if (parameterBO == null) {
			throw new BOFException(
					GaltaNorErrorCode.REPORT_PARAM_NOT_EXIST).setDetail("参数ID:"
					+ paramId);
		}
		simpleReportBO.setParamValue(parameterBO, paramValue, paramDisplayValue);
		return true;
	}

	/**
	 * 获取与参数有关系的下级参数
	 */
	public List<String> getRelatedOutputParameterIdList(String clientId,
			String paramId) {
		List<String> ret = new ArrayList<String>();
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		if (simpleReportBO == null) {
			throw new BOFException(
					GaltaNorErrorCode.REPORT_NOT_EXIST);
		}
		ReportParameterBO parameterBO = simpleReportBO.getParamById(paramId);
		if (parameterBO == null) {
			throw new BOFException(
					GaltaNorErrorCode.REPORT_PARAM_NOT_EXIST).setDetail("参数ID:"
					+ paramId);
		}
		// Only a parameter that refers to an OutputParameter can have related parameters; for any
		// other kind the list is empty.
		if (parameterBO.getReferencedParameter() instanceof OutputParameter) {
			OutputParameter sourceParameter = (OutputParameter) parameterBO
					.getReferencedParameter();
			// The parameter itself is taken out of the candidates, so it is never listed as
			// related to itself.
			List<ReportParameterBO> tmpParams = simpleReportBO.getAllParams();
			for (ReportParameterBO param : tmpParams) {
				if (param.getId().equals(paramId)) {
					tmpParams.remove(param);
					break;
				}
			}
			// This TextQuery serves only to parse each SQL text and list the parameter ids it
			// references.
			TextQuery tmpTextQuery = new TextQuery(
					simpleReportBO.getBusinessView());
			// 遍历所有参数
			for (ReportParameterBO param : tmpParams) {
				// 产生一个List,包含了所有待检查的SQL表达式(可能为0个到3个不等)
				boolean found = false;
				ArrayList<String> sqlList = new ArrayList<String>();
				if (param.getStandByType()
						.equals(ParamExprType.SQL)) {
					sqlList.add(param.getStandByValue());
				}
				if (param.getDefaultType().equals(ParamExprType.SQL)) {
					sqlList.add(param.getDefaultValue());
				}
				// The root type can be null, so it is checked before comparing; standby and
				// default SQL texts are collected without that check.
				if (param.getRootType() != null) {
					if (param.getRootType().equals(ParamExprType.SQL)) {
						sqlList.add(param.getRootValue());
					}
				}
				// Empty texts are skipped. The first match ends the search for a parameter, so
				// each id appears at most once. If the source has child C1 and P's default SQL
				// references C1, P is added.
				for (String sqlText : sqlList) {
					if (StringUtil.isNullOrEmpty(sqlText)) {
						continue;
					}
					tmpTextQuery.setExpressionText(sqlText);
					Set<String> idList = tmpTextQuery.getParameterIDList();
					// 检查源参数的下级参数是否出现在idList中,出现则代表有引用关系
					for (String srcParamId : sourceParameter.getChildren()) {
						if (idList.contains(srcParamId)) {
							ret.add(param.getId());
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * fieldId must name a report field, and aggregate must be the exact name of an AggregateMethod
	 * constant, or valueOf throws IllegalArgumentException.
	 */
	public boolean setFieldAggregate(String clientId, String fieldId,
			String aggregate) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		ReportField reportField = simpleReportBO.getReportFieldById(fieldId);
		simpleReportBO.setAggregateMethod(reportField.getId(),
				AggregateMethod.valueOf(aggregate));
		return true;
	}

	public void setAutoRefresh(String clientId, Boolean autoRefresh) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setAutoRefresh(autoRefresh);
	}

	public void setLayout(String clientId, String layout) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setLayout(layout);
	}

	public void setClientConfig(String clientId, String clientConfig) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setClientConfig(clientConfig);
	}

	/***************************************************************************
	 * @purpose 把单元格的值按其类型转化成字符串
	 * @parameter c 单元格数据
	 * @return String 类型未知时返回其字符串值
	 **************************************************************************/
	public String cellDataToString(CellData c) {
		// New formatters are made on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// 数值类型数据的显示位数
		DecimalFormat decimalFormat = new DecimalFormat("0.00000000");
		switch (c.getType()) {
		case INTEGER:
			return Integer.toString(c.getIntValue());
		case DOUBLE:
			// Doubles always get eight decimal places: 1.5 becomes "1.50000000" and 1/3 becomes
			// "0.33333333".
			return decimalFormat.format(c.getDoubleValue());
		case STRING:
			return c.getStringValue();
		case DATE:
			// A date, time or datetime cell with no value gives an empty string.
			if (c.getDateValue() != null) {
				return dateFormat.format(c.getDateValue());
			} else {
				return "";
			}
		case TIME:
			if (c.getDateValue() != null) {
				return timeFormat.format(c.getDateValue());
			} else {
				return "";
			}
		case DATETIME:
			if (c.getDateValue() != null) {
				return datetimeFormat.format(c.getDateValue());
			} else {
				return "";
			}
		default:
			return c.getStringValue();
		}

	}

	/**
	 * Wraps each warning defined on the report's business view in a WarningBean.
	 */
	public List<WarningBean> getWarnings(String clientId) {

		SimpleReportBO simpleReportBO = getReportObject(clientId);
		List<WarningBean> result = new ArrayList<WarningBean>();
		for (WarningBO warn : simpleReportBO.getBusinessView().getWarnings()) {
			result.add(new WarningBean(warn));
		}
		return result;
	}

	public int getQueryDefaultRows(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getRowsPerPage();
	}

	public String createChart(String clientId, ChartDefine setting) {

		SimpleReportBO simpleReportBO = getReportObject(clientId);

		return simpleReportBO.createChart(setting);
	}

	public void updateChart(String clientId, String chartId,
			ChartDefine setting) {

		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.updateChart(chartId, setting);
	}

	public List<Chart> getCharts(String clientId) {

		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getCharts();
	}

	public void removeChart(String clientId, String chartId) {

		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.removeChart(chartId);
	}

	public String getMultiHeaders(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getMultiHeaders();
	}

	public String getParamLayout(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getParamLayout();
	}

	public String getReportAutoRefresh() {
		String value = ConfigService.getInstance().getConfigValue(
				SysParams.REPORT_AUTO_REFRESH);
		// An unset REPORT_AUTO_REFRESH counts as "true".
		return value == null ? "true" : value;
	}

	public List<JumpRule> getJumpRules(String clientId) {
		List<JumpRule> ret = new ArrayList<JumpRule>();
		ret.addAll(GaltaNorDAOFactory.getJumpRuleDAO().getJumpRuleAll());
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		// Walks backwards so remove(i) does not shift rules that have not been checked yet. A rule
		// stays only if its matcher accepts this report and the user has REF access to it.
		for (int i = ret.size() - 1; i >= 0; i--) {
			JumpRule rule = ret.get(i);
			// 先判断匹配规则是否支持
			if (!rule.getMatcher().match(simpleReportBO)) {
				ret.remove(i);
				// 再判断是否有该跳转规则的引用权限
			} else if (!GaltaNorModule.getInstance().getCatalogTreeModule()
					.isCatalogElementAccessible(rule.getId(), "REF")) {
				ret.remove(i);
			}
		}
		return ret;
	}

	/**
	 * The name is stored as both name and alias. A ruleType of "MACROS" in any letter case is
	 * logged as a macro creation; any other value, null included, is logged as a jump rule
	 * creation.
	 */
	public String createJumpRule(String name, String desc, String matcher,
			String display, String action, String ruleType, String parentID) {
		JumpRuleBo jr = new JumpRuleBo();
		String id = UUIDGenerator.generate();

		jr.setId(id);
		jr.setName(name);
		jr.setAlias(name);
		jr.setDesc(desc);
		jr.setMatcherDefine(matcher);
		jr.setDisplay(display);
		jr.setAction(action);
		jr.setRuleType(ruleType);
		jr.setParentID(parentID);

		jr.save();
		if (ruleType != null && ruleType.equalsIgnoreCase("MACROS"))
			OperationLog.getInstance().addOperationLog(CatalogElementType.MACRO,
					jr.getId(), jr.getAlias(), "",
					OperationType.ADVANCED_SECURITY_MACRO_CREATE);
		else
			OperationLog.getInstance().addOperationLog(
					CatalogElementType.JUMPRULE, jr.getId(), jr.getAlias(), "",
					OperationType.ADVANCED_SECURITY_JUMPRULE_CREATE);
		return id;
	}

	public void updateJumpRule(String id, String name, String desc,
			String matcher, String display, String action) {
		// Loads the rule by id. The new name replaces only the alias, and the log category follows
		// the rule type already stored.
		JumpRuleBo jr = new JumpRuleBo(id);
		jr.setAlias(name);
		jr.setDesc(desc);
		jr.setMatcherDefine(matcher);
		jr.setDisplay(display);
		jr.setAction(action);

		jr.update();
		if (jr.getRuleType() != null
				&& jr.getRuleType().equalsIgnoreCase("MACROS"))
			OperationLog.getInstance().addOperationLog(CatalogElementType.MACRO,
					jr.getId(), jr.getAlias(), "",
					OperationType.ADVANCED_SECURITY_MACRO_UPDATE);
		else
			OperationLog.getInstance().addOperationLog(
					CatalogElementType.JUMPRULE, jr.getId(), jr.getAlias(), "",
					OperationType.ADVANCED_SECURITY_JUMPRULE_UPDATE);
	}

	public JumpRule getJumpRule(String id) {
		JumpRuleBo jrb = new JumpRuleBo(id);
		return jrb.getJumpRule();
	}

	/**
	 * Returns null when no export status is stored in the session.
	 */
	public ExportStatus getExportStatus() {
		return (ExportStatus) GaltaNorModule.getInstance().getStateModule()
				.getSessionAttribute("ExportStatus");
	}

	/**
	 * Only sets the interrupted flag on the status object in the session; nothing happens when no
	 * status is stored.
	 */
	public void interruptExport() {
		ExportStatus status = (ExportStatus) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute("ExportStatus");
		if (status != null) {
			status.setInterrupted(true);
		}
	}

	/**
	 * With a client id the function is evaluated against that report. Without one,
	 * "currentreportname" in any letter case fails with REPORT_NOT_EXIST, because it needs a
	 * report; other functions are evaluated with no current report.
	 */
	public String getFunctionValue(String clientId, String func) {
		TemplateFunction tf = new TemplateFunction();
		if (!StringUtil.isNullOrEmpty(clientId)) {
			tf.setCurrentReport(getReportObject(clientId));
		} else if (func.equalsIgnoreCase("currentreportname")) {
			throw new BOFException(GaltaNorErrorCode.REPORT_NOT_EXIST);
		}
		return tf.execute(func);
	}

	/**
	 * Opens a new session report, runs it and returns [view, the count returned by executeQuery,
	 * the data of page 0]. The session report is not removed afterwards.
	 */
	public Object[] executeQueryReportData(String queryId) {
		ClientReportView view = openQuery(queryId);
		// 执行
		int pages = executeQuery(view.getClientId());
		// 取得数据
		List data = getReportData(view.getClientId(), 0);
		return new Object[] { view, pages, data };
	}

	public Object[] executeQueryReportDataWithParams(String queryId,
			ArrayList<SimpleParamInfo> params) {

		// 打开报表
		ClientReportView view = openQuery(queryId);

		// 设置参数值
		 for(int i=0;i<params.size();i++){
			 SimpleParamInfo param=params.get(i);
			// A parameter named "region" on business view "V1" becomes
			// "OutputParameter.V1.region". A name that matches no parameter makes setParamValue
			// throw.
			String paramId= "OutputParameter." +
	                view.getReportBean().getBusinessViewId()
	                + "." + param.getName();
			 setParamValue(view.getClientId(), paramId, param.getValue(), param.getDisplayValue());
		 }
		// 执行
		int pages = executeQuery(view.getClientId());
		// 取得数据
		List data = getReportData(view.getClientId(), 0);
		return new Object[] { view, pages, data };
	}

	/**
	 * Each filter that accepts the report changes the grid in place, in chain order.
	 */
	private void doFilter(GridData gdata, String dataSourceId,
			String bizViewId, String reportId, String reportName) {
		if (null == gridDataFilterChain) {
			gridDataFilterChain = new ArrayList<ISDKGridDataFilter>();
			List<String> classNames = GaltaNorModule.getInstance()
					.getConfiguration().getGridDataFilterChain();
			if (classNames != null) {
				Iterator<String> iter = classNames.iterator();
				while (iter.hasNext()) {
					try {
						Class cls = Class.forName(iter.next());
						Constructor constructor = cls.getConstructor();
						ISDKGridDataFilter filter = (ISDKGridDataFilter) constructor
								.newInstance();
						gridDataFilterChain.add(filter);
					} catch (Exception e) {
						log.error("创建报表数据过滤器出错", e);
					}
				}
			}
		}
		Iterator<ISDKGridDataFilter> iter = gridDataFilterChain.iterator();
		while (iter.hasNext()) {
			ISDKGridDataFilter filter = iter.next();
			if (filter.accept(dataSourceId, bizViewId, reportId, reportName)) {
				filter.doFilter(gdata);
			}
		}
	}

	public void updateSubtotalSetting(String clientId,
			SubtotalSetting setting) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.setSubtotalSetting(setting);
	}

	public void dump(String clientId, String reportId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		simpleReportBO.dump(reportId);
	}

	public List<Parameter> getEnumerableParameters(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.getEnumerableParameters();
	}

	/**
	 * Returns the view together with only the grid header HTML, while getReportHTML generates the
	 * full HTML for a report already in the session.
	 */
	public Object[] openReportHTML(String queryId) {
		ClientReportView view = openQuery(queryId);
		String html = new SimpleReportHTMLGenerator().generateGridHeader(view);
		return new Object[] { view, html };
	}

	public String getReportHTML(String clientId) {
		ClientReportView view = getQuery(clientId);
		return new SimpleReportHTMLGenerator().generate(view);
	}

	/**
	 * When busy-period checking is off, returns true without loading anything. Otherwise it builds
	 * the report object to find its data source name and asks Detect whether the query may run.
	 */
	public boolean beforeExecute(String queryId) {
		if (!GaltaNorModule.getInstance().getConfiguration().getCheckBusyPeriod()) {
			return true;
		}
		SimpleReportBO simpleReportBO = new SimpleReportBO(queryId);
		String dsName = simpleReportBO.getBusinessView().getDataSource().getName();
		return Detect.getInstance().before(new String[] { dsName });
	}

	/**
	 * Replaces the select list of the report's main query with the fields behind the given output
	 * field ids, in the given order. It returns the output fields created for ids that were not
	 * selected before. The main query must be a SQLQuery, or the cast fails.
	 */
	public List<BusinessViewOutputFieldBO> addExtraFields(String clientId,
			List<String> fieldIdList) {
		List<BusinessViewOutputFieldBO> result = new ArrayList<BusinessViewOutputFieldBO>();
		SimpleReportBO reportBO = (SimpleReportBO) GaltaNorModule.getInstance()
				.getStateModule().getSessionAttribute(clientId);
		BusinessViewBO viewBO = reportBO.getBusinessView();
		if (viewBO == null) {
			return result;
		}
		String lastBizViewId = null;
		BusinessViewBO bizViewBO = null;
		List<String> dsFieldIdList = new ArrayList<String>();
		for (String bizViewOutputFieldId : fieldIdList) {
			// Each id needs at least one dot; its second dot-separated part is the business view
			// id, so "X.V1.F" looks in view "V1". Consecutive ids from the same view reuse the
			// view already found.
			String bizViewId = bizViewOutputFieldId.split("\\.")[1];
			if (!bizViewId.equals(lastBizViewId)) {
				bizViewBO = MetaDataRuntimeContext.getMetaDataRuntimeContext()
						.searchBusinessView(bizViewId);
				lastBizViewId = bizViewId;
			}
			BusinessViewOutputFieldBO fieldBO = bizViewBO
					.getOutputFieldById(bizViewOutputFieldId);
			if (fieldBO == null) {
				// An unknown field id stops the method before the query is touched, and the result
				// is still empty at that point.
				return result;
			}
			dsFieldIdList.add(fieldBO.getReferencedFieldId());
		}

		SQLQuery query = (SQLQuery) viewBO.getMainQuery();
		List<AbstractFieldBO> oldSelectFields = new ArrayList<AbstractFieldBO>();
		oldSelectFields.addAll(query.getSelectFields());
		List<String> oldSelectFieldIdList = new ArrayList<String>();
		for (AbstractFieldBO oldField : oldSelectFields) {
			oldSelectFieldIdList.add(oldField.getId());
		}
		// Select fields whose ids are not requested are dropped. With old select [a,b] and
		// requested fields [b,c], the select becomes [b,c]: b keeps its old field object, and only
		// c's output field is returned.
		query.removeAllSelectField();
		for (String newFieldId : dsFieldIdList) {
			if (oldSelectFieldIdList.contains(newFieldId)) {
				query.addSelectField(oldSelectFields.get(oldSelectFieldIdList
						.indexOf(newFieldId)));
			} else {
				query.createSelectField(newFieldId);
				viewBO.getOutputFieldList();
				BusinessViewOutputFieldBO fieldBO = viewBO.getWorkspace()
						.getOutputFieldByReferencedFieldId(newFieldId);
				if (fieldBO != null) {
					result.add(fieldBO);
				}
			}
		}
		// This flag makes removeFromSession evict the changed view from the shared pool.
		viewBO.setModifiedByJumpRule(true);
		return result;
	}

	public ParamComboBean getParamComboBean(String clientId, String paramId) {
		ParamComboBean paramCombo = null;
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		ReportParameterBO param = simpleReportBO.getOutputParameter(paramId);
		// Only drop-down trees and tree dialogs have a combo definition, parsed from the
		// component's JSON into the bean; any other component type gives null.
		if (param.getComponentType().equals(ComponentType.DROPDOWNTREE)
				|| param.getComponentType().equals(ComponentType.TREEDIALOG)) {
			JSONObject json = new JSONObject(param.getComponentDefine());
			paramCombo = (ParamComboBean) JSONObject.toBean(json,
					ParamComboBean.class);
		}
		return paramCombo;
	}

	/**
	 * Both client ids must be in the session. The column-jump store set on the destination report
	 * is what getReportData later uses to append transmitted columns to its rows.
	 */
	public void saveColJumpData(String srcClientId, String destClientId,
			List<String> srcRelatedFieldIdList,
			List<String> destRelatedFieldIdList,
			List<List<String>> transmitFieldList) {
		SimpleReportBO srcReportBO = (SimpleReportBO) GaltaNorModule
				.getInstance().getStateModule()
				.getSessionAttribute(srcClientId);
		SimpleReportBO destReportBO = (SimpleReportBO) GaltaNorModule
				.getInstance().getStateModule()
				.getSessionAttribute(destClientId);
		destReportBO.setColJumpStore(srcReportBO, srcRelatedFieldIdList,
				destRelatedFieldIdList, transmitFieldList);
	}

	/**
	 * Opens the query as a new session report to learn its view. With reportFieldOnly, output
	 * fields that are not report fields are removed, walking backwards so that removal does not
	 * skip entries.
	 */
	public List<IField> getAvailableFieldListByQueryId(String queryId,
			boolean reportFieldOnly) {
		ClientReportView view = openQuery(queryId);
		String clientId = view.getClientId();
		String bizViewId = view.getReportBean().getBusinessViewId();
		List<IField> result = getAvailableFieldList(clientId, bizViewId);
		if (reportFieldOnly) {
			List<String> fieldIds = new ArrayList<String>();
			for (ReportField rf : view.getReportBean().getFields()) {
				fieldIds.add(rf.getId());
			}
			for (int i = result.size() - 1; i >= 0; i--) {
				if (!fieldIds.contains(result.get(i).getId())) {
					result.remove(i);
				}
			}
		}
		return result;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds an INSERT into a pooled temporary table and hands it to the destination report with
	 * setTransmitInfo; the SQL is not run here. Data sources that do not support row transmission
	 * return at once with nothing stored.
	 */
	public void saveChooseRowIndexs(String srcClientId, String destClientId,
			List<String> relatedValueList, int flag,
			String srcRelatedFieldAlias, String destRelatedFieldAlias) {
		String sql = null;
		SimpleReportBO srcReportBO = (SimpleReportBO) GaltaNorModule
				.getInstance().getStateModule()
				.getSessionAttribute(srcClientId);
		String dataSourceId = srcReportBO.getBusinessView().getDataSourceID();
		if (!TempTablePool.isSupportRowTransmit(dataSourceId)) {
			return;
		}
		List<ReportField> fields = srcReportBO.getAllFields();
		ReportField srcRelatedField = null;
		// Fields are matched by alias and the first match wins; a missing alias fails with
		// BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST and carries the alias in the detail.
		for (ReportField field : fields) {
			String alias = field.getAlias();
			if (alias.equals(srcRelatedFieldAlias)) {
				srcRelatedField = field;
				break;
			}
		}
		if (srcRelatedField == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST)
					.setDetail(srcRelatedFieldAlias);
		}
		// tempId names the related column inside the source report's generated SQL, which is used
		// for the distinct select and the exclusion below.
		String tempId = srcRelatedField.getTempId();
		Expression expr = srcReportBO.getBusinessView().getTableExpression();
		BusinessViewState viewState = srcReportBO.buildViewState();
		String srcReportSQL = SQLBuilder.getSQL(expr, viewState);
		int tempTableColCount = 1;
		// Because the related field was found, fields is not empty and fieldCount is 1, so the
		// column list is just col1.
		int fieldCount = Math.min(tempTableColCount, fields.size());
		StringBuilder sbTemp = new StringBuilder();
		for (int i = 0; i < fieldCount; i++) {
			if (i > 0) {
				sbTemp.append(",");
			}
			sbTemp.append("col").append(i + 1);
		}
		StringBuilder sbSql = new StringBuilder();
		boolean hadChoose = relatedValueList.size() > 0;
		// A table name is taken from the pool before the flag is checked, even when the statement
		// will insert no rows.
		String tempTableName = TempTablePool.getPool(dataSourceId).getNext();

		// With flag 0 and values [a,b], the statement is: insert into T (col1) select 'a' from
		// dual union select 'b' from dual. With no values chosen, the select has a false condition
		// and inserts nothing.
		if (flag == 0) {
			sbSql.append("insert into " + tempTableName + " (col1) ");
			for (int i = 0; i < relatedValueList.size(); i++) {
				if (i > 0) {
					sbSql.append(" union ");
				}
				sbSql.append("select '").append(escapeSqlLiteral(relatedValueList.get(i))).append(
						"' from dual");
			}
			if (!hadChoose) {
				sbSql.append("select '' from dual where 1 = 0");
			}
		} else {
			sbSql.append("insert into " + tempTableName + " ");
			sbSql.append("(").append(sbTemp.toString()).append(") ");
			sbSql.append("select distinct ").append(tempId).append(
					" from (");
			sbSql.append(srcReportSQL);
			sbSql.append(") ");
			if (flag == 2 && hadChoose) {
				sbSql.append(" where ").append(tempId);
				sbSql.append(" not");
				sbSql.append(" in (");
				sbTemp = new StringBuilder();
				for (int i = 0; i < relatedValueList.size(); i++) {
					if (i > 0) {
						sbTemp.append(",");
					}
					sbTemp.append("'").append(escapeSqlLiteral(relatedValueList.get(i))).append(
							"'");
				}
				sbSql.append(sbTemp.toString());
				sbSql.append(")");
			}
		}

		sql = sbSql.toString();
		SimpleReportBO destReportBO = (SimpleReportBO) GaltaNorModule
				.getInstance().getStateModule()
				.getSessionAttribute(destClientId);
		ReportField destRelatedField = null;
		for (ReportField field : destReportBO.getAllFields()) {
			String alias = field.getAlias();
			if (alias.equals(destRelatedFieldAlias)) {
				destRelatedField = field;
				break;
			}
		}
		if (destRelatedField == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST)
					.setDetail(destRelatedFieldAlias);
		}
		destReportBO.setTransmitInfo(sql, destRelatedField, tempTableName,dataSourceId);
	}

	
	/**
	 * Builds a throwaway text business view on the parameter's data source with a query text built
	 * from paramId, then a report from that view carrying the parameter, and returns the report
	 * object. It stays registered in the session. An unknown parameter gives null.
	 */
	public SimpleReportBO dummySimpleReport(String paramId) {
		Parameter parameter = ParamService.getInstance().getParamById(paramId);
		if (parameter == null) {
			return null;
		}
		String dsId=parameter.getDataSource().getId();
		
		Object[] rtn = BusinessViewService.getInstance().createBusinessView(dsId,true);
		String bizViewClientId = (String) rtn[0];
		BusinessViewService.getInstance().setTextQueryValue(bizViewClientId,"select 1 from t where ^P_"+paramId+"^");
		String bizViewBoId=BusinessViewService.getInstance().getBOIdByClientId(bizViewClientId);
		ClientReportView clientReportView = getInstance().createSimpleReport();
		getInstance().initFromBizView(clientReportView.getClientId(),bizViewBoId,true);
		getInstance().addNewParam(clientReportView.getClientId(), paramId, parameter.getAlias());
		return getReportObject(clientReportView.getClientId());
	}

	/**
	 * Injected through setParameterPanelService and null until then; every method that opens,
	 * looks up or reads a panel through it depends on it being set.
	 */
	private IParameterPanelService parameterPanelService;

	public IParameterPanelService getParameterPanelService() {
		return parameterPanelService;
	}

	public void setParameterPanelService(
			IParameterPanelService parameterPanelService) {
		this.parameterPanelService = parameterPanelService;
	}

	/**
	 * Builds a fresh report object from the persisted report just to check whether it has an Excel
	 * template definition.
	 */
	public boolean hasExcelTemplateDefine(String reportId) {
		SimpleReportBO reportBO = new SimpleReportBO(reportId);
		ExcelTemplateDefine excelTemp = reportBO.getExcelTemplateDefine();
		if (excelTemp == null) {
			return false;
		} 
		return true;
		
	}

	public boolean isNeedRefresh(String clientId) {
		SimpleReportBO simpleReportBO = getReportObject(clientId);
		return simpleReportBO.isNeedRefresh();
	}

	
}
