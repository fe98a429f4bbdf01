/*
 * Holds one simple report as a DOM tree parsed from its saved XML, keeping handles to the business
 * view, output-field, parameter, order-by, filter, top and chart elements, and wrapping several
 * sections in list objects that read and edit that tree. The report's identity, name, alias,
 * description and content live in a Report record that is loaded and saved through the report DAO,
 * and saveToXml serialises the same tree back into that content. Queries go through a result
 * store. buildViewState gathers fields, order-bys, paging, filter, parameter values and subtotals
 * into a BusinessViewState, and execute, getGridData, getTotalRows and explain hand it to the
 * store together with the business view. Several mutators set needRefresh so callers can tell the
 * shown grid is stale. As a session binding listener, the object drops its transmit temp table
 * when the session unbinds it.
 */
package com.galtanor.report;

import bof.BOFException;
import bof.catalogtree.PurviewType;
import bof.config.ISystemConfig;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.param.IParameterPanel;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.catalogtree.GaltaNorCatalogTreeHelper;
import com.galtanor.client.simplereport.TempTablePool;
import com.galtanor.config.ConfigService;
import com.galtanor.config.ResAuditBO;
import com.galtanor.export.ExcelTemplateDefine;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.ParamValue;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.metadata.SQLPart;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.store.DBSQLResultStore;
import com.galtanor.querydata.store.SQLResultStore;
import com.galtanor.querydata.store.ScheduledResultStore;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Report;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.ConditionGroupType;
import com.galtanor.util.QueryType;
import com.galtanor.util.ReportDumpHelper;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SysParams;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements HttpSessionBindingListener so the servlet container calls valueUnbound when this
 * object is removed from a session or the session ends.
 */
public class SimpleReportBO implements HttpSessionBindingListener{
	private static final Logger log = Logger.getLogger(SimpleReportBO.class);
	
	// 报表XML属性名称
	public static final String EL_REPORT = "report";
	public static final String EL_ORDERBYS = "orderbys";
	public static final String EL_ORDERBY = "orderby";
	public static final String EL_BUSINESSVIEW = "businessview";
	public static final String EL_OUTPUT_FIELDS = "output-fields";
	public static final String EL_SIMPLE_FILTER = "simple-filter";
	public static final String EL_CONDITION_GROUP = "condition-group";
	public static final String EL_CONDITION = "condition";
	public static final String EL_FILTERS = "filters";
	public static final String EL_FILTER = "filter";
	public static final String EL_PARAMS = "params";
	public static final String EL_PARAM = "param";
	public static final String EL_CHARTS = "charts";
	public static final String EL_CHART = "chart";
	public static final String EL_TOP = "top";
	public static final String EL_CLIENT_CONFIG = "client-config";
	public static final String ATTR_NAME = "name";
	public static final String EL_FIELD = "field";
	public static final String ATTR_ID = "id";
	public static final String ATTR_ALIAS = "alias";	
	public static final String ATTR_DESC = "desc";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_AUTO_REFRESH = "auto-refresh";
	public static final String ATTR_LAYOUT = "layout";
	public static final String ATTR_ROWS_PER_PAGE = "rowsPerPage";
	/**
	 * Unlike the other sections, the subtotals element is looked up over the whole document, and
	 * its absence leaves subtotalSetting null.
	 */
	private static final String EL_SUBTOTALS = "subtotals";
	
	/**
	 * Cached view for the id stored on bizViewElem. getBusinessView reloads it whenever the cached
	 * id no longer matches that attribute.
	 */
	private BusinessViewBO businessView;
	private ReportFieldList outputFields;
	private ReportParamList params;
	private OrderByList orderBys;
	private SimpleFilter simpleFilter;
	
	/**
	 * The element handles below are assigned in loadFromXmlNode. chartsElement stays null when the
	 * document has no charts element, and createChart then creates one.
	 */
	private Document doc;
	private Element root;
	private Element bizViewElem;
	private Element outputFieldsElem;
	private Element paramsElem;
	private Element orderbysElem;
	private Element simplefilterElem;
	private Element filtersElem;
	private Element topElem;
	private Element chartsElement;

	/**
	 * A ScheduledResultStore for reports of type STORED_REPORT, whose results come from a
	 * snapshot. Otherwise a new DBSQLResultStore that queries the database.
	 */
	private SQLResultStore store;
	
	/**
	 * -1 means the report sets no page size. getRowsPerPage then falls back to defaultRowsPerPage,
	 * which stays -1 until the system config yields a value.
	 */
	private int rowsPerPage = -1;
	private int defaultRowsPerPage = -1;
	
	private Report report;
	/**
	 * True only between the no-argument constructor and the first saveAs. That first save keeps
	 * the generated id, and every later saveAs generates a new id, so it writes a copy.
	 */
	private boolean isNewReport;
	private String parentNodeId;
	
	private List<Chart> charts = new ArrayList<Chart>();
	
	private boolean autoCloseAfterExported = false;

	private JumpStore colJumpStore;

	/**
	 * Set by setTransmitInfo. execute injects transmitPrepareSql into the view's table expression
	 * only when both fields are set, the store is a DBSQLResultStore and the database is Oracle.
	 */
	private String transmitPrepareSql = null;
	private ReportField transmitRelatedField = null;
	private String transmitTempTableName;
	
	/**
	 * All section objects write into doc, so this output reflects every edit made since loading,
	 * including attributes such as rowsPerPage and auto-refresh.
	 */
	public String saveToXml() {	
		return XmlUtility.save(doc);
	}


	/**
	 * Builds an empty report from a shell document whose businessview element has no id, so
	 * loading sets no business view and businessView stays null until setBusinessViewId receives a
	 * non-blank id.
	 */
	public SimpleReportBO() {
		final String emptyShellXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<report><businessviews><businessview/></businessviews><output-fields/>"
				+ "<params/><orderbys/><simple-filter/><filters/><top/><charts/></report>";
		
		loadFromXml(emptyShellXml);
		
		if (report == null)
			report = new Report();
		{
			// A fresh id for the unsaved report. saveAs keeps this id on the first save because
			// isNewReport is still true.
			report.setId(UUIDGenerator.generate());
		}
		isNewReport = true;
		
		store = DBSQLResultStore.newInstance();
	}

	/**
	 * Opens a stored report. It throws REPORT_NOT_EXIST with the id in the detail when the DAO
	 * returns null, checks REF access, picks the store by report type, parses the content, then
	 * asserts the business view's audit.
	 */
	public SimpleReportBO(String reportID) {		
		report = (Report)GaltaNorDAOFactory.getReportDAO().load(reportID);
		if (report == null) {
			throw new BOFException(GaltaNorErrorCode.REPORT_NOT_EXIST)
				.setDetail("报表ID:" + reportID);
		}
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(reportID, PurviewType.REF);
		
		if(report.getType().equals("STORED_REPORT")) {
			store = ScheduledResultStore.getInstance();
		} else {
			store = DBSQLResultStore.newInstance();
		}
		loadFromXml(report.getContent());
		
		// Runs after loadFromXml because the business view id is only known once the businessview
		// element has been read.
		getBusinessView().assertAudit();
		isNewReport = false;
	}

	public void loadFromXml(String xmlStr) {
		loadFromXmlNode(XmlUtility.parse(xmlStr));
	}
	
	
	/**
	 * The element handles must be assigned before the wrappers and setBusinessViewId use them. A
	 * rowsPerPage attribute that is not a whole number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void loadFromXmlNode(Document doc) {
		this.doc = doc;
		//declare root
		root = (Element)doc.getElementsByTagName(EL_REPORT).item(0);
		//declare businessview
		bizViewElem = (Element)root.getElementsByTagName(EL_BUSINESSVIEW).item(0);
		outputFieldsElem = (Element)root.getElementsByTagName(EL_OUTPUT_FIELDS).item(0);
		paramsElem = (Element)root.getElementsByTagName(EL_PARAMS).item(0);
		orderbysElem = (Element)root.getElementsByTagName(EL_ORDERBYS).item(0);
		simplefilterElem = (Element)root.getElementsByTagName(EL_SIMPLE_FILTER).item(0);
		filtersElem = (Element)root.getElementsByTagName(EL_FILTERS).item(0);
		topElem = (Element)root.getElementsByTagName(EL_TOP).item(0);
		
		
		//declare output-fields,param,orderBys,condition
		outputFields = new ReportFieldList(outputFieldsElem);
		params = new ReportParamList(paramsElem,this);
		orderBys = new OrderByList(orderbysElem);
		simpleFilter = new SimpleFilter(simplefilterElem);

		// Rewrites the attribute with its own value, but this still runs the audit and REF access
		// checks and caches the business view.
		setBusinessViewId(bizViewElem.getAttribute("id"));
		//declare charts		
		NodeList nodeList = doc.getElementsByTagName(EL_CHARTS);
		if (nodeList.getLength() != 0) {
			chartsElement = (Element)nodeList.item(0);
			nodeList = chartsElement.getElementsByTagName(EL_CHART);
			for (int i=0; i<nodeList.getLength(); i++) {
				charts.add(new Chart((Element)nodeList.item(i)));
			}
		}
		
		//declare subtotals
		nodeList = doc.getElementsByTagName(EL_SUBTOTALS);
		if (nodeList != null && nodeList.getLength()>0 ) {
			subtotalSetting = new SubtotalSetting((Element)nodeList.item(0));
		}
		
		String rowsPerPage = root.getAttribute(ATTR_ROWS_PER_PAGE);
		if (!StringUtil.isNullOrEmpty(rowsPerPage)) {
			this.rowsPerPage = Integer.parseInt(rowsPerPage);
		}
		
	}
	
	/**
	 * DOM getAttribute returns an empty string, not null, when the attribute is absent. This is
	 * why callers also test for a blank id.
	 */
	public String getBusinessViewId(){
		return bizViewElem.getAttribute(ATTR_ID);
	}

	/**
	 * The audit check runs before the blank test, so blank ids are passed to it as well. A blank
	 * or null id then leaves the element and the cached view unchanged.
	 */
	public void setBusinessViewId(String id){
		ResAuditBO.getInstance().assertAudit(id);
		if(id ==null || "".equals(id.trim())) return ;
		bizViewElem.setAttribute(ATTR_ID, id);
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(id, PurviewType.REF);
		businessView = getBusinessView();
	}

	
	/* ******* parameter *********** */
	public ReportParameterBO createReportParam(){
		return params.createReportParam();
	}
	
	/**
	 * Returns a report parameter only if the id is among the business view's output parameters.
	 * Any other id gives null, even when the report still holds a parameter with it.
	 */
	public ReportParameterBO getParamById(String paramId){
		List<OutputParameter> bizViewParams = businessView.getOutputParameters();
		for(OutputParameter outputParam:bizViewParams){
			if(outputParam.getId().equals(paramId)){
				return params.getReportParam(paramId);
			}
		}
		return null;
	}
	
	/**
	 * Builds one report parameter per business view output parameter, in the view's order. Each is
	 * matched through its referenced parameter or, when none matches, created with the view
	 * parameter's id and alias. Report parameters the view no longer exposes are left out. The
	 * created ones are recorded in newReportParameters, which is cleared on every call.
	 */
	public List<ReportParameterBO> getAllParams(){
		List<ReportParameterBO> rtn = new ArrayList<ReportParameterBO>();
		List<OutputParameter> bizViewParams = businessView.getOutputParameters();
		List<ReportParameterBO> reportParams = params.toList();
		newReportParameters.clear();
		for(OutputParameter outputParam:bizViewParams){
			ReportParameterBO tmpReportParam = getReportParamByReferencedParam(reportParams, outputParam);
			if(tmpReportParam==null){
				tmpReportParam = createReportParam();
				tmpReportParam.setId(outputParam.getId());

				tmpReportParam.setAlias(outputParam.getAlias());
				
				//保存新增加的参数
				newReportParameters.add(tmpReportParam);
			}
			rtn.add(tmpReportParam);
		}
		return rtn;
	}
	
	/**
	 * Reflects only the most recent getAllParams call.
	 */
	private List<ReportParameterBO> newReportParameters = new ArrayList<ReportParameterBO>();
	public List<ReportParameterBO> getNewReportParameters() {
		return newReportParameters;
	}
	
	/**
	 * Linear search in which the first report parameter whose referenced parameter equals
	 * outputParam wins. It returns null when none matches.
	 */
	private ReportParameterBO getReportParamByReferencedParam(List<ReportParameterBO> reportParams,OutputParameter outputParam){
		for(ReportParameterBO reportParameterBO:reportParams){
			if(outputParam.equals(reportParameterBO.getReferencedParameter())){
				return reportParameterBO;	
			}
		}
		return null;
	}
	
	
	/* ********** field ************* */	
	public ReportField createReportField(String fieldId){
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(fieldId, PurviewType.REF);
		ReportField ret = outputFields.createReportField();
		AbstractFieldBO field = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(fieldId);
		ret.setId(fieldId);		
		String tmpAlias = field.getAlias();
		if(tmpAlias == null || tmpAlias.trim().equals("")){
			tmpAlias = field.getName();
		}
		ret.setAlias(tmpAlias);
		ret.setFormat(field.getDataFormat());
		ret.setAggregateMethod(getBusinessView().getOutputFieldById(fieldId).getAggregateMethod());
		
		if( businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW ){
			ret.setAliasFromRawQuery(getBusinessView().getOutputFieldById(fieldId).getAlias());
		}
		
		setOrderBy(fieldId,getBusinessView().getOutputFieldById(fieldId).getOrderby());
		
		return ret;
	}
	
	public List<ReportField> getAllFields(){
	return	outputFields.toList();
	}
	
	public ReportField getReportFieldById(String id){
		return outputFields.getReportField(id);
	}
	
	/**
	 * Clears the field's ordering before removing it so that no sort entry names a missing field.
	 * It then updates the store's current state, if there is one, so it lists the same fields.
	 */
	public void removeReportFieldById(String id){
		setOrderBy(id, OrderByType.NONE);
		outputFields.removeReportField(id);
		if (store.getBusinessViewState() != null)
			store.getBusinessViewState().setOutputFields(outputFields.toList());
	}
	
	/* ********** report saveAs overwrite ************ */
	public void saveAs(String parentNodeId,String name,String alias, String desc){
		if(businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW)
			resetOutputFields();	
		if(!isNewReport) report.setId(UUIDGenerator.generate());
		else {isNewReport = false; report.setType(CatalogElementType.SIMPLE_REPORT.name());}
	
		report.setAlias(alias);
		report.setName(name);
		report.setDesc(desc);

		report.setContent(saveToXml());
		GaltaNorDAOFactory.getReportDAO().save(report);
		GaltaNorCatalogTreeHelper.getInstance().createSimpleReport(parentNodeId, report);
		
	}
	
	/**
	 * Requires WRITE access on the target report. Content and description are captured before
	 * report is replaced by the loaded target, because after that line getDesc would read the
	 * target's description. Only description and content are copied, so the target keeps its id,
	 * name and alias, and from then on getId returns the target's id.
	 */
	public void overwrite(String replacedReportId){
		if (businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW)
			resetOutputFields();		
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(replacedReportId, PurviewType.WRITE);
		String tmpContent =saveToXml();
		String tmpDesc = this.getDesc();
		report = (Report)GaltaNorDAOFactory.getReportDAO().load(replacedReportId);
		report.setDesc(tmpDesc);
		report.setContent(tmpContent);
		GaltaNorDAOFactory.getReportDAO().update(report);
		
		//save之后清除审核
		ResAuditBO.getInstance().removeAudit(replacedReportId);		
	}
	
	/**
	 * parameterPanel has to be set through setParameterPanel before anything builds a view state,
	 * because this dereferences it.
	 */
	private Map<String, ParamValue> getParamValues() {
		return parameterPanel.getParamValues();
	}
	
	/* ************ execute ******************* */
	public int execute() {
		synchronized (this) {
			synchronized(getBusinessView()) {
				if (getBusinessViewId() != null && !"".equalsIgnoreCase(getBusinessViewId().trim())) {
					businessView = getBusinessView();
				}
				BusinessViewState state = buildViewState();
				
				// Injection needs both transmit values, a database-backed store, and ORACLE or
				// ORACLE_OCI as the state's database type.
				if(transmitPrepareSql != null && transmitRelatedField != null
						&& store instanceof DBSQLResultStore){
					Expression expr = businessView.getTableExpression();
					DBType dbType = state.getDbType();
					if (dbType == DBType.ORACLE || dbType == DBType.ORACLE_OCI) {
						saveTransmitInfo(expr, transmitPrepareSql, transmitRelatedField, transmitTempTableName);
					}
				}
				
				//因为business view 的output field的聚合方式可能被前一次的报表改变了，此处设置之前的值，执行完毕后要还原。
				Map<String, AggregateMethod> backupAggregateInfo = getBizViewBOFieldAggrgateMethod(businessView);
				int num= store.execute(businessView, state);
				setNeedRefresh(false);
				
				if(businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW) {
					List<BusinessViewOutputFieldBO> fields = businessView.getOutputFieldList();
					List<ReportField> rfLst = new ArrayList<ReportField>();
					
					//此处手工sql的情况下，需要删除老的报表字段，更新新的报表字段。
					outputFields.removeAllFields();
					for(BusinessViewOutputFieldBO field : fields) 
					{
						ReportField rField = createReportField(field.getId());
						rfLst.add(rField);
						outputFields.addReportField(rField);
					}
					state.setOutputFields(rfLst);
				} 	
				
				setBizViewBOFieldAggregateMethod(businessView, backupAggregateInfo);
	  			return num;
			}
		}
	}
	
	
	/**
	 * Snapshot of each view field's aggregate method, keyed by field id.
	 */
	private Map<String, AggregateMethod> getBizViewBOFieldAggrgateMethod(BusinessViewBO bizView){
		Map<String, AggregateMethod> ret = new HashMap<String, AggregateMethod>();
		List<BusinessViewOutputFieldBO> outputFieldList = bizView.getOutputFieldList();
		for(BusinessViewOutputFieldBO f : outputFieldList){
			ret.put(f.getId(), f.getAggregateMethod());
		}
		return ret;
	}
	
	/**
	 * Fields that are absent from the snapshot, for example ones added during the run, are set to
	 * AggregateMethod.NULL.
	 */
	private void setBizViewBOFieldAggregateMethod(BusinessViewBO bizView,Map<String, AggregateMethod> aggregateInfo){
		List<BusinessViewOutputFieldBO> outputFieldList = bizView.getOutputFieldList();
		for(BusinessViewOutputFieldBO f : outputFieldList){
			AggregateMethod aggregateMethod = aggregateInfo.get(f.getId());
			if(aggregateMethod == null) aggregateMethod = AggregateMethod.NULL;
			f.setAggregateMethod(aggregateMethod);
		}
	}
	
		
	/**
	 * Replaces all report fields with freshly created ones in the view's field order. Per-field
	 * settings such as changed aliases or aggregate methods are reset to the view's defaults.
	 */
	private void resetOutputFields(){
		List<BusinessViewOutputFieldBO> fields = businessView.getOutputFieldList();
		outputFields.removeAllFields();
		for(BusinessViewOutputFieldBO field : fields) 
		{
			ReportField rField = createReportField(field.getId());
			outputFields.addReportField(rField);
		}
	}
	
	/**
	 * Reads column names and then types through the store, and both calls rebuild the report
	 * fields. The view's output fields are set from the names, and the types are applied only when
	 * that returns true. Returns that flag.
	 */
	public boolean autoDetectOutputFields() {
		Set<String> fieldNameLst = getFieldNamesBySql();
		List<ValueType> fieldTypeLst = getFieldTypesBySql();
		boolean ret = getBusinessView().setOutputFields(fieldNameLst);
		if(ret){
			getBusinessView().setOutputFieldsType(fieldTypeLst);
		}	
		return ret;
	}
	
	public void autoDetectOutputFieldsType() {
		List<ValueType> fieldTypeLst = getFieldTypesBySql();
		getBusinessView().setOutputFieldsType(fieldTypeLst);
	}
	
	/**
	 * A database-backed store counts the rows with getDataRows. Any other store re-executes and
	 * returns its count.
	 */
	public int getTotalRows() {
		if (getBusinessViewId() != null && !"".equalsIgnoreCase(getBusinessViewId().trim())) {
			businessView = getBusinessView();
		}
		BusinessViewState state = buildViewState();
		if (store instanceof DBSQLResultStore) 
			return ((DBSQLResultStore)store).getDataRows(businessView, state, true);
		else 
			return store.execute(businessView, state);	// 存储报表的结果都在快照里
	}
	
	public GridData explain() {
		if (getBusinessViewId() != null && !"".equalsIgnoreCase(getBusinessViewId().trim())) {
			businessView = getBusinessView();
	    }
		BusinessViewState state = buildViewState();		
	    return store.explain(businessView,state);
	}	
	
	/**
	 * Rebuilds the report fields from the view's raw output field list before asking the store, so
	 * the state passed to it lists exactly those fields.
	 */
	public Set<String> getFieldNamesBySql(){
		if (getBusinessViewId() != null && !"".equalsIgnoreCase(getBusinessViewId().trim())) {
			businessView = getBusinessView();
		}
		
		List<BusinessViewOutputFieldBO> fields = businessView.getRawOutputFieldIdList();
		
		BusinessViewState state = buildViewState();
		
		List<ReportField> rfLst = new ArrayList<ReportField>();
		outputFields.removeAllFields();
		for(BusinessViewOutputFieldBO field : fields) 
		{
			ReportField rField = createReportField(field.getId());
			rfLst.add(rField);
			outputFields.addReportField(rField);
		}
		state.setOutputFields(rfLst);
				
		return store.getFieldNamesBySql(businessView, state);
	}
	
	/**
	 * Report fields are rebuilt only when the view's main query is RAWSQL. Otherwise the state
	 * uses the current report fields.
	 */
	public List<ValueType> getFieldTypesBySql(){
		if (getBusinessViewId() != null && !"".equalsIgnoreCase(getBusinessViewId().trim())) {
			businessView = getBusinessView();
		}
		BusinessViewState state = buildViewState();
			
		if ( businessView.getMainQuery().getQueryType() == QueryType.RAWSQL  )
		{
		
			List<BusinessViewOutputFieldBO> fields = businessView.getRawOutputFieldIdList();
			List<ReportField> rfLst = new ArrayList<ReportField>();
			outputFields.removeAllFields();
			for(BusinessViewOutputFieldBO field : fields) 
			{
				ReportField rField = createReportField(field.getId());
				rfLst.add(rField);
				outputFields.addReportField(rField);
			}
			state.setOutputFields(rfLst);			
		}
		
		return store.getFieldTypesBySql(businessView, state);
	}	
	
	/**
	 * Each call builds a new state from the current order-bys, fields, page size, filter,
	 * parameter values and view parameters. For two specific business view ids the database type
	 * comes from the repository database rather than the view's data source. The subtotal setting
	 * is null when the report has none. The transmit field and temp table name are passed even
	 * when they are null.
	 */
	public BusinessViewState buildViewState() {
		BusinessViewState state = new BusinessViewState();
		state.setOrderBys(orderBys.toList());
		state.setOutputFields(outputFields.toList());
		state.setRowsPerPage(getRowsPerPage());
		state.setSimpleFilter(simpleFilter);
		state.setParamValues(getParamValues());
		state.setOutputParameters(businessView.getOutputParameters());
		
		if (businessView.getId().equals("I2c94902b163282dd0116328ec4d90037") ||
				businessView.getId().equals("SYSTEM资源审核查询" )) {
			state.setDbType(GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseType());
		} else {
			state.setDbType(businessView.getDataSource().getDriverType());
		}
		state.setCharset(businessView.getDataSource().getDbCharset());
		state.setSubtotal(subtotalSetting);
		state.setInitiatingReportId(getId());
		
		state.setTransmitRelatedField(transmitRelatedField);
		state.setTransmitTempTableName(transmitTempTableName);
		return state;
	}
	
	/**
	 * Last page returned by getGridData, kept for getLastGridData.
	 */
	private GridData lastgrid;
	/**
	 * Executes lazily when the store has no view yet, under the same lock order as execute, then
	 * asks the store for the given page.
	 */
	public  GridData getGridData(int pageNum) {
		synchronized (this) {
			synchronized(getBusinessView()) {
				if (store.getView() == null)
					execute();
				lastgrid = store.getGridData(pageNum);
				return lastgrid;
			}
		}
	}
	
	public boolean isTooMuchRows() {
		return store.isTooMuchRows();
	}
	
	/**
	 * Returns the cached page without querying. It locks only this object.
	 */
	public GridData getLastGridData() {
		synchronized (this) {
			return lastgrid;
		}
	}	
	
	public String getId(){
		return report.getId();
	}
	
	/**
	 * Resolves the page size lazily. The report attribute is used first, and the system default
	 * QUERY_DEFAULT_ROWS is read only while no default has been cached. For example, an attribute
	 * of "50" gives 50, while no attribute and a config value of "20" gives 20. When neither is
	 * set the result is -1, and the config is read again on the next call.
	 */
	public int getRowsPerPage(){
		if (rowsPerPage < 0) {
			String rowsPerPage = root.getAttribute(SimpleReportBO.ATTR_ROWS_PER_PAGE);
			if (!StringUtil.isNullOrEmpty(rowsPerPage)) {
				this.rowsPerPage = Integer
						.parseInt(rowsPerPage);
			}
		}
		if (defaultRowsPerPage < 0) {			
			ISystemConfig sysConfig = GaltaNorModule.getInstance().getSystemConfigService()
					.getSystemConfig(SysParams.QUERY_DEFAULT_ROWS.name());
			String rowsPerPage = sysConfig == null ? null : sysConfig.getValue();
			if (!StringUtil.isNullOrEmpty(rowsPerPage)) {
				defaultRowsPerPage = Integer
						.parseInt(rowsPerPage);
			}
		}
		
		return rowsPerPage < 0 ? defaultRowsPerPage : rowsPerPage ;
	}
	
	/**
	 * Also writes the attribute so the saved XML keeps the size. setRowsPerPageToViewState changes
	 * only the store's paging.
	 */
	public void setRowsPerPage(int rowsPerPage){
		this.rowsPerPage = rowsPerPage;
		root.setAttribute(ATTR_ROWS_PER_PAGE, Integer.toString(rowsPerPage));
	}

	public void setRowsPerPageToViewState(int rowsPerPage){
		store.setRowsPerPage(rowsPerPage);
	}
	
	/**
	 * OrderByType.NONE is how removeReportFieldById clears a field's sort.
	 */
	public void setOrderBy(String fieldId,OrderByType orderByType){
		orderBys.setOrderBy(fieldId, orderByType);
		setNeedRefresh(true);
	}
	
	/**
	 * A field with no order-by entry reports NONE.
	 */
	public OrderByType getOrderBy(String fieldId) {
		if (orderBys.getOrderBy(fieldId) == null)
			return OrderByType.NONE;			
		return orderBys.getOrderBy(fieldId).getOrderByType();		
	}
	
	public void setAlias(String alias){
		report.setAlias(alias);
	}
	
	public String getAlias(){
		return report.getAlias();
	}
	
	public String getName(){
		return report.getName();
	}

	public void setParentNodeId(String parentId) {
		parentNodeId = parentId;
	}
	
	public String getParentNodeId() {
		return parentNodeId;
	}
	
	public void setDesc(String desc){
		report.setDesc(desc);
	}

	public String getDesc(){
		return report.getDesc();
	}
	
	public Condition createCondition(ConditionGroup parentGroup) {
		return parentGroup.createCondition();
	}
	
	public ConditionGroup createConditionGroup(ConditionGroup parentGroup) {
		return parentGroup.createConditionGroup();
	}
	
	public void removeConditionOrGroup(ConditionGroup parentGroup, int index) {
		parentGroup.remove(index);
	}

	public List<CellData> getDistinctValue(String reportFieldId,int maxLength) {		
		return store.getDistinctValue(reportFieldId, maxLength);
	}	
	
	public ConditionGroup getRootConditionGroup() {
		return simpleFilter.getConditionGroup();		
	}
	
	/**
	 * Returns a flat list with three entries per condition: operator, value and the enclosing
	 * group's type. For example, a single condition ">" "10" in an AND group gives [">", "10",
	 * "AND"]. When the field's group holds only one nested group, as setAutoCondition builds for
	 * an empty value, the method reads that inner OR group instead. Entries that are not
	 * conditions are removed from the working list, and the index steps back so the next entry is
	 * not skipped.
	 */
	public List<String> getAutoConditon(String fieldId) {
		List<String> ret = new ArrayList<String>();
		ConditionGroup autoGroup = simpleFilter.getAutoConditionGroup(fieldId);
		if(autoGroup==null){
			return ret;
		}
		List<Conditionable> conditions = autoGroup.toList();
		if (conditions.size() == 1 && conditions.get(0) instanceof ConditionGroup) {
			autoGroup = (ConditionGroup) conditions.get(0);	// 空值条件在内层的OR组里
			conditions = autoGroup.toList();
		}
		for (int i=0; i<conditions.size(); i++) {
			Conditionable con = conditions.get(i);
			if (!(con instanceof Condition)) {
				conditions.remove(con);
				i--;
			} else {
				Condition tmpCondition = (Condition)con;
				ret.add(tmpCondition.getOperator());
				ret.add(tmpCondition.getValue());
				ret.add(autoGroup.getGroupType().toString());
			}
		}
		return ret;
	}

	/**
	 * Replaces any earlier auto condition for the field with a new AND group tagged with the field
	 * id. A null or empty value puts the condition in an inner OR group together with a second
	 * condition whose operator and value are null. getAutoCondition descends into that inner group
	 * when it reads the filter back.
	 */
	public void setAutoCondition(String fieldId,String operator,String value){
		removeAutoCondition(fieldId);

		ConditionGroup rootGroup = getRootConditionGroup().createConditionGroup();
		rootGroup.setGroupType(ConditionGroupType.AND);
		rootGroup.setFieldId(fieldId);
		setNeedRefresh(true);
		if(StringUtil.isNullOrEmpty(value)){
			//如果value是空的，新创建一个OR条件组。
			ConditionGroup group = rootGroup.createConditionGroup();
			group.setGroupType(ConditionGroupType.OR);
			group.setFieldId(fieldId);
			Condition cond = group.createCondition();
			cond.setType("simple");
			cond.setFieldId(fieldId);
			cond.setOperator(operator);
			cond.setValue(value);			
			cond = group.createCondition();
			cond.setType("simple");
			cond.setFieldId(fieldId);
			cond.setOperator(null);
			cond.setValue(null);		
		} else {
			Condition cond = rootGroup.createCondition();
			cond.setType("simple");
			cond.setFieldId(fieldId);
			cond.setOperator(operator);
			cond.setValue(value);	
		}
		
	}
	
	/**
	 * Always removes the field's existing auto condition first. When operator1 is null or empty
	 * nothing else is added, so the call only clears the filter. The second condition is added
	 * only when operator2 is non-empty, and the caller chooses how the two conditions combine
	 * through groupType.
	 */
	public void setAutoCondition(String fieldId,String operator1,String value1,ConditionGroupType groupType, String operator2,String value2){
		removeAutoCondition(fieldId);
		
		setNeedRefresh(true);

		if(!"".equals(operator1)&&operator1!=null){
			ConditionGroup tmpGroup = getRootConditionGroup().createConditionGroup();
			tmpGroup.setGroupType(groupType);
			tmpGroup.setFieldId(fieldId);
			Condition con1 = tmpGroup.createCondition();
			con1.setType("simple");
			con1.setFieldId(fieldId);
			con1.setOperator(operator1);
			con1.setValue(value1);
			if(!"".equals(operator2) && operator2!=null){
				Condition con2 = tmpGroup.createCondition();
				con2.setType("simple");
				con2.setFieldId(fieldId);
				con2.setOperator(operator2);
				con2.setValue(value2);
			}
		}
	}
	
	public void removeAutoCondition(String fieldId){
		simpleFilter.removeAutoCondition(fieldId);
	}
	
	/**
	 * After reordering, the store's current state, if any, is given the new order so it matches.
	 */
	public void swapFields(List<String> fieldIds){
		outputFields.swapFields(fieldIds);
		setNeedRefresh(true);
		if (store.getBusinessViewState() != null)
			store.getBusinessViewState().setOutputFields(outputFields.toList());
	}
	
	/**
	 * Reloads from the metadata context when nothing is cached or the cached view's id differs
	 * from the businessview element's id.
	 */
	public BusinessViewBO getBusinessView(){
		if(businessView==null || !businessView.getId().equals(getBusinessViewId())){
			businessView = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(getBusinessViewId());
		}
		return businessView;
	}
	
	public ReportParameterBO getOutputParameter(String paramId) {
		return params.getReportParam(paramId);
	}
	
	/**
	 * The value is stored both on the report parameter and on the parameter panel. buildViewState
	 * reads parameter values from the panel.
	 */
	public void setParamValue(ReportParameterBO p, String value, String displayValue) {
		p.setValue(value);
		p.setDisplayValue(displayValue);
		parameterPanel.setParameterValue(p.getId(), value, displayValue);
		setNeedRefresh(true);
	}
	
	/**
	 * 设置聚合方式。
	 * @param fieldId
	 * @param aggregateMethod
	 */
	public void setAggregateMethod(String fieldId, AggregateMethod aggregateMethod){
		getReportFieldById(fieldId).setAggregateMethod(aggregateMethod);
		setNeedRefresh(true);
	}
	
	public void cancelQuery() throws SQLException {
		store.cancenQuery();
	}
	
	public ExcelTemplateDefine getExcelTemplateDefine(){
		return businessView.getExcelTemplateDefine();
	}
	public InputStream getExcelTemplate(){
		return businessView.getExcelTemplate();
	}
	
	
	/**
	 * The report's auto-refresh attribute takes precedence over the system setting
	 * REPORT_AUTO_REFRESH, and a blank system setting means true. Boolean.valueOf yields true only
	 * for "true", ignoring case, so any other text reads as false.
	 */
	public boolean getAutoRefresh() {
		String refresh =root.getAttribute(ATTR_AUTO_REFRESH);
		if(StringUtil.isNullOrEmpty(refresh)) {
			String defaultValue = ConfigService.getInstance().getConfigValue(
					SysParams.REPORT_AUTO_REFRESH);
			return StringUtil.isNullOrEmpty(defaultValue) ? true : Boolean
					.valueOf(defaultValue);
		} else {
			return Boolean.valueOf(refresh);
		}
				
	}
	
	
	public String getLayout() {
		return root.getAttribute(ATTR_LAYOUT);
	}
	
	/**
	 * Creates and appends the client-config element on first access, so even getClientConfig adds
	 * it to the document and to the saved XML.
	 */
	private Element getClientConfigElem() {
		NodeList nodes = root.getElementsByTagName(EL_CLIENT_CONFIG);
		Element configElem = null;
		if (nodes.getLength() == 0) {
			configElem = root.getOwnerDocument().createElement(EL_CLIENT_CONFIG);
			root.appendChild(configElem);
		} else {
			configElem = (Element) nodes.item(0);
		}
		
		return configElem;
	}
	
	public String getClientConfig() {
		return XmlUtility.getTextContent(getClientConfigElem());
	}
	
	public void setClientConfig(String value) {
		Element elem = getClientConfigElem();
		XmlUtility.setTextContent(elem, value);
	}
	
	
	public void setAutoRefresh(boolean b) {
		root.setAttribute(ATTR_AUTO_REFRESH, String.valueOf(b));
	}
	
	public void setLayout(String layout) {
		root.setAttribute(ATTR_LAYOUT, layout);
	}
	
	/**
	 * Adds a charts element to the root when the report has none yet, then creates the chart under
	 * it and returns the new chart's id.
	 */
	public String createChart(ChartDefine setting) {
		if (chartsElement == null) {
			chartsElement = doc.createElement(EL_CHARTS);
			root.appendChild(chartsElement);
		}
		Chart chart = new Chart(chartsElement, setting);
		charts.add(chart);
		return chart.getId();
	}
	
	/**
	 * Linear search by id that returns null for an unknown id.
	 */
	public Chart getChart(String chartId) {
		for (Chart chart : charts) {
			if (chart.getId().equals(chartId)) {
				return chart;
			}
		}
		return null;
	}
	
	/**
	 * Throws NOT_EXIST_QUERY_OBJECT when no chart has the id.
	 */
	public void updateChart(String chartId, ChartDefine setting) {
		Chart chart = getChart(chartId);
		if (chart == null) {
			throw new BOFException(GaltaNorErrorCode.NOT_EXIST_QUERY_OBJECT);
		}

		chart.setDefine(setting);
	}
	
	public List<Chart> getCharts() {
		return charts;
	}
	
	/**
	 * Removes every chart with the id from both the DOM and the list. Removing through the
	 * iterator keeps the loop valid while the list shrinks.
	 */
	public void removeChart(String chartId) {
		for(Iterator<Chart> it = charts.iterator(); it.hasNext(); ) {
			Chart chart = it.next();
			if (chart.getId().equals(chartId)) {
				chartsElement.removeChild(chart.getChartElement());
				it.remove();
			}
		}
	}
	
	public String getMultiHeaders(){
		return businessView.getMultiHeaders();
	}

	public String getParamLayout(){
		return businessView.getParamLayout();
	}
	
	public void close(){
		store.close();
	}
	
	
	// subtotals start
	private SubtotalSetting subtotalSetting;
	public SubtotalSetting getSubtotalSetting() {
		return subtotalSetting;
	}
	
	public void setSubtotalSetting(SubtotalSetting setting) {
		this.subtotalSetting = setting;
		if (subtotalSetting != null)
			subtotalSetting.saveToXml(root);		
	}
	
	/**
	 * Changes only the store's current state, not the report XML, and does nothing before the
	 * store holds a state.
	 */
	public void setSubtotalToStore(SubtotalSetting setting) {
		if(store !=null && store.getBusinessViewState()!=null)
			store.getBusinessViewState().setSubtotal(setting);
	}
	// subtotals end
	
	public void dump(String reportId){
		ReportDumpHelper.doSerial(this.getGridData(0), reportId);
	}
	
	
	/**
	 * Keeps the business view parameters whose component is a combo box, dropdown tree, list
	 * dialog or tree dialog, in the view's order.
	 */
	public List<Parameter> getEnumerableParameters(){
		List<Parameter> ret = new ArrayList<Parameter>();
		BusinessViewBO bv = getBusinessView();
		List<OutputParameter> params = bv.getOutputParameters();
		for(Iterator it = params.iterator(); it.hasNext(); ) {
			Parameter param = (OutputParameter)it.next();
			if(param.getComponentType() == ComponentType.COMBOBOX
					|| param.getComponentType() == ComponentType.DROPDOWNTREE
					|| param.getComponentType() == ComponentType.LISTDIALOG
					|| param.getComponentType() == ComponentType.TREEDIALOG )
				ret.add(param);
		}
		return ret;
	}
	
	public List<Map<String, String>> getAllParameterCombination(List<String> paramIdList){
		return null;
	}
	
	
	/**
	 * Recursive cartesian product in which temp must hold exactly index values on entry. Each
	 * value of list index is appended, then either recorded as a copy at the last list or passed
	 * down a level, and afterwards removed at position index to restore temp. For example,
	 * [[a,b],[1,2]] yields [a,1], [a,2], [b,1], [b,2]. An empty inner list yields no combinations,
	 * and an empty paramList throws IndexOutOfBoundsException.
	 */
	public void doCombination(List<List<String>> paramList,int index,List<String> temp, List<List<String>> combinationList){
		List<String> valueList = paramList.get(index);
		for( String value : valueList ){
			temp.add(value);
			if(paramList.size() -1 == index){
				List<String> combination = new ArrayList<String>();
				combination.addAll(temp);
				combinationList.add(combination);
			}else{
				doCombination(paramList, index+1, temp, combinationList);
			}
			temp.remove(index);
		}
	}
	
	public boolean isAutoCloseAfterExported() {
		return autoCloseAfterExported;
	}

	public void setAutoCloseAfterExported(boolean autoCloseAfterExported) {
		this.autoCloseAfterExported = autoCloseAfterExported;
	}
	
	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	public ReportFieldList getOutputFields() {
		return outputFields;
	}

	public Report getReport() {
		return report;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}
	
	/**
	 * Starts true, so a newly created report counts as stale until execute clears it.
	 */
	private boolean needRefresh = true;
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	 /**
     * <?xml version="1.0" encoding="utf-8"?>
     * <report><businessviews><businessview/></businessviews><output-fields/><params/><orderbys/><simple-filter/><filters/><top/><charts/></report>
     */
   final String emptyShellXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<report><businessviews><businessview/></businessviews><output-fields/>"
            + "<params/><orderbys/><simple-filter/><filters/><top/><charts/></report>";
   
	public JumpStore getColJumpStore() {
		return colJumpStore;
	}
	
	/**
	 * Builds the lookup used when jumping from srcReportBO to this report. Source related ids are
	 * paired with destination ids by position, and lists of different size throw
	 * PARAM_VALUE_ERROR. The first element of each transmitFieldList entry is a field id, and the
	 * whole entry is stored. The source is run with Integer.MAX_VALUE rows per page so page 0
	 * holds every row.
	 */
	public void setColJumpStore(SimpleReportBO srcReportBO
			,List<String> srcRelatedFieldIdList
			,List<String> destRelatedFieldIdList
			,List<List<String>> transmitFieldList ) {
		if(srcRelatedFieldIdList.size() != destRelatedFieldIdList.size())
			throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR);
		
		JumpStore hadSaveColStore = srcReportBO.getColJumpStore();
		JumpStore toSaveColStore = new JumpStore();
		for(int i=0; i<srcRelatedFieldIdList.size(); i++){
			String key = srcRelatedFieldIdList.get(i);
			String value = destRelatedFieldIdList.get(i);
			toSaveColStore.getRelatedFieldIdMap().put(key, value);
		}
		
		List<String> transmitFieldIdList = new ArrayList<String>();
		for(List<String> fieldData : transmitFieldList) {
			toSaveColStore.getTransmitFieldList().add(fieldData);
			transmitFieldIdList.add(fieldData.get(0));
		}
		
		// rpp comes from getRowsPerPage and may therefore be the system default. Restoring it in
		// the finally block writes it to the source's rowsPerPage attribute and re-executes, even
		// when fetching the rows throws.
		int rpp = srcReportBO.getRowsPerPage();
		try {
			srcReportBO.setRowsPerPage(Integer.MAX_VALUE);
			srcReportBO.execute();
			GridData data = srcReportBO.getGridData(0);
			List<ReportField> fields = data.getHeaders();
			List<List<CellData>> dataList = data.getData();
			// For each row, the display values of related fields become the key and those of
			// transmit fields become the value, in header order. For example, with related ids
			// [A], transmit ids [B] and headers [A,B,C], the row [1,2,3] gives key ids [A], key
			// data ["1"] and values ["2"].
			for(int i=0; i<dataList.size(); i++){
				List<CellData> row = dataList.get(i);
				List<String> keyIdList = new ArrayList<String>();
				List<String> keyDataList = new ArrayList<String>();
				List<String> valDataList = new ArrayList<String>();
				
				for(int j=0; j<fields.size(); j++) {
					String tempId =  fields.get(j).getId();
					if(srcRelatedFieldIdList.contains(tempId)) {
						keyIdList.add(tempId);
						keyDataList.add(row.get(j).getDisplayValue());
					}
					
					if(transmitFieldIdList.contains(tempId)) {
						valDataList.add(row.get(j).getDisplayValue());
					}
				}
				
				// When the source was itself reached by a jump, fields that store transmitted are
				// looked up from it. The lookup uses this row's values of the fields that the
				// earlier jump mapped into the source.
				if(hadSaveColStore != null) {
					List<String> keyId = new ArrayList<String>();
					List<String> keyVal = new ArrayList<String>();
					for(int j=0; j<fields.size(); j++) {
						String tempId =  fields.get(j).getId();
						if(hadSaveColStore.getRelatedFieldIdMap().values().contains(tempId)) {
							keyId.add(tempId);
							keyVal.add(row.get(j).getDisplayValue());
						}
					}
					
					for(String fieldId : hadSaveColStore.getTransmitFieldIdList()) {
						if(srcRelatedFieldIdList.contains(fieldId)) {
							keyIdList.add(fieldId);
							keyDataList.add(hadSaveColStore.getDataByFieldId(keyId, keyVal, fieldId));
						}

						if(transmitFieldIdList.contains(fieldId)) {
							valDataList.add(hadSaveColStore.getDataByFieldId(keyId, keyVal, fieldId));
						}
					}
				}
		
				toSaveColStore.putRowData(keyIdList, keyDataList, valDataList);
			}
		} finally{
			srcReportBO.setRowsPerPage(rpp);
			srcReportBO.execute();
		}
		colJumpStore = toSaveColStore;
	}

	/**
	 * Stores the prepare SQL and related field as given. execute later injects them into the table
	 * expression under its Oracle condition.
	 */
	public void setTransmitInfo(String transmitPrepareSql, ReportField transmitRelatedField){
		this.transmitPrepareSql = transmitPrepareSql;
		this.transmitRelatedField = transmitRelatedField;
	}
	
	public String getTransmitPrepareSql() {
		return transmitPrepareSql;
	}

	public ReportField getTransmitRelatedField() {
		return transmitRelatedField;
	}

	/**
	 * When the store reports a non-negative count of all data rows, its data is reused without
	 * querying and only a fresh state is installed. For raw SQL views the fields are also
	 * re-detected and the report fields rebuilt. A negative count falls back to a full execute.
	 */
	public int executeQueryInMemory() {
		int rows = store.getAllDataRowCount();
		if(rows >= 0) {
			BusinessViewState state = buildViewState();
			
			if(businessView.getQueryType() == CatalogElementType.RAWSQL_BUSINESS_VIEW) {	
				autoDetectOutputFields();
				List<BusinessViewOutputFieldBO> fields = businessView.getOutputFieldList();
				List<ReportField> rfLst = new ArrayList<ReportField>();
				outputFields.removeAllFields();
				for(BusinessViewOutputFieldBO field : fields) {
					ReportField rField = createReportField(field.getId());
					rfLst.add(rField);
					outputFields.addReportField(rField);
				}
				state.setOutputFields(rfLst);
			} 	
			store.setBusinessViewState(state);
			return rows;
		}

		return this.execute();
	}

	/**
	 * Runs the prepare SQL at once on a pooled connection of the given data source and logs how
	 * long it took. A failure is logged and rethrown as RuntimeException. The statement and
	 * connection are closed in finally, and an error while closing is only printed. The temp table
	 * name is kept for buildViewState and for cleanup in valueUnbound.
	 */
	public void setTransmitInfo(String transmitPrepareSql, ReportField transmitRelatedField,
			String tempTableName,String dataSourceId) {
    	Connection conn = null;
    	Statement stmt = null;
    	try{
    		log.debug("Writing temp sql: " + transmitPrepareSql); 
        	long start = System.currentTimeMillis();
        	conn = ConnectionPool.getInstance().getConnection(dataSourceId);
        	stmt = conn.createStatement();
        	stmt.executeQuery(transmitPrepareSql);

        	long end = System.currentTimeMillis();
        	log.debug("Writing temp during: " + (end - start));
    	} catch(Exception e){
    		log.error("Writing temp failed: " + transmitPrepareSql, e);
    		throw new RuntimeException(e);
    	} finally{
    		try{
	    		if(null != stmt){
	    			stmt.close();
	        	}
	        	if(null != conn){
	        		conn.close();
	        	}
    		} catch(SQLException e){
    			e.printStackTrace();
    		}
    	}
    	//用占位SQL替换已执行的语句
    	this.transmitPrepareSql = "select 'a' from dual; ";
    	this.transmitRelatedField = transmitRelatedField;
    	this.transmitTempTableName = tempTableName;
	}

	/**
	 * Does nothing for blank SQL. Otherwise it appends an expression item whose SQL part is an
	 * SQLSTR with empty text carrying the prepare SQL through setPrepareSqlStr.
	 */
	private void saveTransmitInfo(Expression tableExpression,
			String sql, final ReportField field, final String tempTableName) {
		if ( StringUtil.isNullOrEmpty(sql)) {
			return;
		}
		
		final String prepareSql = sql;
		
		tableExpression.addExpressionItem(new IExpressionItem() {
			public SQLPart getSQLPart() {
				SQLPart result = new SQLPart(SQLPartType.SQLSTR,"");
				result.setPrepareSqlStr(prepareSql);
				return result;
			}
		});
	}
	
	/**
	 * Binding needs no action. Only unbinding triggers cleanup.
	 */
	public void valueBound(HttpSessionBindingEvent arg0) {
	}

	/**
	 * Only names starting with GALTANOR_TMP_ are cleaned up, on the business view's data source.
	 * Nothing happens when no temp table was recorded.
	 */
	public void valueUnbound(HttpSessionBindingEvent arg0) {
		//Session失效时，删除临时表
		if(null == transmitTempTableName) return;
		if (transmitTempTableName.startsWith("GALTANOR_TMP_")) {
			TempTablePool.cleanupTempTables(transmitTempTableName, getBusinessView().getDataSourceID());
		}
	}
	/** *********** Parameters ************ */
	
	private IParameterPanel parameterPanel;
	/**
	 * Must be called before buildViewState, setParamValue or anything that executes, since those
	 * read values from the panel.
	 */
	public void setParameterPanel(IParameterPanel parameterPanel) {
		this.parameterPanel = parameterPanel;
	}
	

}
