/*
 * Business-view object that wraps a stored BusinessView entity and parses its definition XML into
 * queries, output parameters, warnings, calculated fields and a workspace of output fields; saveAs
 * and overwrite write them back. SQL is built lazily: getExpression joins the main query with its
 * union queries (or a raw/text query's prepare, output and cleanup parts), getTableExpression
 * wraps that as a derived table with a temporary alias, and getSQLPart renders it, with both
 * expressions cached per request under the view id. Each instance registers itself in the runtime
 * businessViewPool, and output parameters are rebuilt from referenced parameters every time they
 * are read.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.catalogtree.AssigneeType;
import bof.catalogtree.IAssignee;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.IResourcePermission;
import bof.catalogtree.ResourceStatus;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.util.JSONFields;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.catalogtree.GaltaNorCatalogTreeHelper;
import com.galtanor.config.ConfigService;
import com.galtanor.config.ResAuditBO;
import com.galtanor.export.ExcelTemplateDefine;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.ParamValue;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.ExcelTemplate;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.FieldType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SessionUUIDGenerator;
import com.galtanor.util.SysParams;
import com.galtanor.util.TableType;
import com.galtanor.util.TakePartInGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Only id, name, alias, desc and fields take part in JSON output; the getters behind them read
 * through to the wrapped entity, and fields goes through getFields, which may rebuild the
 * output-field list.
 */
@JSONFields(fields={"id","name","alias","desc","fields"})
public class BusinessViewBO implements AbstractTable {

	private static final long serialVersionUID = -3649924947696449932L;
	private static final Logger log = Logger.getLogger(BusinessViewBO.class);
	
	private final static String EL_OUTPUTPARAMS = "output-parameters";
	private static final String ATTR_VERSION = "version";
	private static final String ATTR_MULTI_HEADERS = "multiHeaders";
	private static final String ATTR_PARAM_LAYOUT = "paramLayout";
	private static final String ATTR_LAST_QUERY_INDEX = "last_query_index";
	
	private static final String VALUE_VERSION = "1.1";
	
	public static String EL_BUSINESSVIEW="businessview";
	public static String ATTR_DATASOURCEID="datasource-id";
	

	public static String EL_QUERYS = "querys";

	public static String EL_WARNINGS = "warnings";
	public static String EL_CALCFIELDS = "calcfieldss";
	
	// Number used for the next generated query name and alias; it is written to and read back from
	// the last_query_index attribute, so numbering continues across saves instead of restarting at
	// 1.
	public int queryIndex = 1;
	
	private static final char LEFT_KH = '(';
	private static final char RIGHT_KH = ')';
	private static final char COMMA = ',';
	

	private BusinessView businessView;
	
	// Lazily loaded Excel template for this view; null means either not loaded yet or no template
	// stored, and the getters retry the DAO load in both cases.
	private ExcelTemplate et = null;
	
	// Declared as HashMap but built as a LinkedHashMap, so iteration follows insertion order;
	// getMainQuery, getExpression and getXmlNode all depend on that order.
	private HashMap<String,AbstractQuery> querys = new LinkedHashMap<String, AbstractQuery>();
	
	private List<WarningBO> warnings = new ArrayList<WarningBO>();
	
	private List<BusinessViewCalcFieldBO> businessViewCalcFields = new ArrayList<BusinessViewCalcFieldBO>();
	
	private DataSource dataSource;

	private boolean isRunning = false;

	private BusinessViewWorkspaceBO workspace;

	private Map<String, ParamValue> parametersValue = new LinkedHashMap<String, ParamValue>();
	
	private Map<String,OutputParameter> outputParameters = new LinkedHashMap<String, OutputParameter>();

	private Expression completeExpression;

	// Cached output-field list returned by getOutputFieldList while the main query's select fields
	// are unchanged.
	private List<BusinessViewOutputFieldBO> __outputFieldList = null;
	// Snapshot of the workspace outputs taken by getRawOutputFieldIdList before it rebuilds them;
	// setOutputFields reuses matching entries from it.
	private List<BusinessViewOutputFieldBO> __oldOutputFieldList = null;
	
	// JSON text of multi-row column headers, persisted as an XML attribute only when non-empty.
	private String multiHeaders;
	
	// JSON text of the parameter panel grid, persisted as an XML attribute only when non-empty;
	// getParamLayout builds or repairs it.
	private String paramLayout;
	
	private boolean isModifiedByJumpRule = false;
	
	public String getDataSourceID(){
		return this.dataSource.getId();
	}
	
	@Override
	public String toString(){
		// Renders the whole view as SQL, so it builds and caches request-scoped expressions as a
		// side effect.
		return getSQLPart().getSqlStr();
	}

	// Builds SQL for ad hoc text without changing the view's own queries; a blank text returns
	// null before any query object is made.
	public String runTextQuery(Map<String,ParamValue> reportParamValues,String expText){
		if(StringUtil.isNullOrEmpty(expText)){
			return null;
		}
		TextQuery tmpTextQuery = new TextQuery(this);
		tmpTextQuery.setExpressionText(expText);
		
		Map<String,ParamValue> paramValues = new LinkedHashMap<String, ParamValue>();
		// Report values are keyed by output-parameter id, while the expression expects the ids of
		// the underlying parameters, so each value is copied to every child; e.g. output parameter
		// "region" with children p1 and p2 gives both p1 and p2 the same value, and a missing
		// report value is stored as null.
		for(OutputParameter tmp : this.getOutputParameters()){
			ParamValue tmpValue = reportParamValues.get(tmp.getId());
			for(String tmpId : tmp.getChildren()){
				paramValues.put(tmpId, tmpValue);
			}
		}
		tmpTextQuery.getExpression().setParametersValue(paramValues);
		return tmpTextQuery.getSQLPart().getSqlStr();
	}
	
	// Same mapping as runTextQuery, but the text is parsed as a raw SQL query.
	public String runRawSqlQuery(Map<String,ParamValue> reportParamValues,String expText){
		if(StringUtil.isNullOrEmpty(expText)){
			return null;
		}
		RawSqlQuery tmpTextQuery = new RawSqlQuery(this);
		tmpTextQuery.setExpressionText(expText);
		
		Map<String,ParamValue> paramValues = new LinkedHashMap<String, ParamValue>();
		for(OutputParameter tmp : this.getOutputParameters()){
			ParamValue tmpValue = reportParamValues.get(tmp.getId());
			for(String tmpId : tmp.getChildren()){
				paramValues.put(tmpId, tmpValue);
			}
		}
		tmpTextQuery.getExpression().setParametersValue(paramValues);
		return tmpTextQuery.getSQLPart().getSqlStr();
	}
	
	// Loads the data source entity by id and sets it both on this object and on the wrapped
	// entity, so getXmlNode and later saves agree.
	public void setDataSourceID(String DSID){
		this.dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(DSID);
		this.businessView.setDataSource(dataSource);
	}
	
	public DataSource getDataSource(){
		return this.dataSource;
	}
		
	// Discards any existing output-field settings: the current workspace outputs are kept in
	// __oldOutputFieldList, then one fresh output field is created per select field of the main
	// query, in select order; with no main query the old list is returned unchanged.
	public List<BusinessViewOutputFieldBO> getRawOutputFieldIdList(){
		__oldOutputFieldList = getWorkspace().getOutputFieldList();
		AbstractQuery query = getMainQuery();
		
		if(query == null){
			return __oldOutputFieldList;
		}
		
		List<AbstractFieldBO> fields = query.getSelectFields();
		List<String> selectFieldIdList = new ArrayList<String>();
		for(AbstractFieldBO field : fields){
			selectFieldIdList.add(field.getId());
		}
		getWorkspace().clearOutputFields();
		for(String selectFieldId : selectFieldIdList){
			getWorkspace().createOutputField(selectFieldId);
		}
		__outputFieldList = getWorkspace().getOutputFieldList();
		
		return __outputFieldList;
	}
	
	// Reports whether select fields cannot be known without running the SQL; the first pattern
	// matches any '*' in a field id, such as "*" or "t.*".
	public boolean isNeedAutoDetect(){
		AbstractQuery query = getMainQuery();
		
		if(query == null){
			return false;
		}
		
		List<AbstractFieldBO> fields = query.getSelectFields();
		for(AbstractFieldBO field : fields){
			if(Pattern.compile("(\\.)?\\*").matcher(field.getId()).find()){
				return true;
			}
			//存在^P_PARAM.{XXX}^,需要执行自定义SQL，看结果字段
			if(Pattern.compile("\\^P_PARAM\\.[^^]*\\^").matcher(field.getId()).find()){
				return true;
			}
			//字段名为")"或"end"时需要重新检测字段
			if(field.getName().equals(")") || field.getName().equalsIgnoreCase("end")){
				return true;
			}
		}
		return false;
	}


	public boolean isNeedResetAutoDetectOutputFields(){
		return this.isNeedAutoDetect();
	}
	
	// Returns the cached list when the select fields are unchanged and the cache is non-empty;
	// otherwise rebuilds the workspace outputs, keeping existing output-field objects whose
	// referenced field is still selected so their settings survive.
	public List<BusinessViewOutputFieldBO> getOutputFieldList(){
		AbstractQuery query = this.getMainQuery();
		if(query == null){
			return new ArrayList<BusinessViewOutputFieldBO>();
		}
		boolean isFieldsChanged = false;
		// Raw SQL queries never report changed select fields, so for them a non-empty cache is
		// always reused.
		if(query.getQueryType()!=QueryType.RAWSQL){
			isFieldsChanged = query.isSelectFieldsChanged();
		}
		
		if(!isFieldsChanged && __outputFieldList != null && __outputFieldList.size() > 0){
			return __outputFieldList;
		}
		
		if(query.getQueryType()!=QueryType.RAWSQL){
			List<AbstractFieldBO> fields = query.getSelectFields();
			List<BusinessViewOutputFieldBO> oldOutputFields = getWorkspace().getOutputFieldList();
			List<String> referencedFieldIdList = new ArrayList<String>();
			for(BusinessViewOutputFieldBO outputFieldBO : oldOutputFields){
				referencedFieldIdList.add(outputFieldBO.getReferencedFieldId());
			}
			List<String> selectFieldIdList = new ArrayList<String>();
			for(AbstractFieldBO field : fields){
				//不选择空字段名作为输出字段
				if(!field.getName().equals("")){
					selectFieldIdList.add(field.getId());
				}
			}
			
			getWorkspace().clearOutputFields();
			
			for(String selectFieldId : selectFieldIdList){
				if(referencedFieldIdList.contains(selectFieldId)){
					// Example: old outputs referencing [a, b] and new selects [b, c] give b's
					// existing output object followed by a newly created one for c, in select
					// order.
					getWorkspace().putOutputField(oldOutputFields.get(referencedFieldIdList.indexOf(selectFieldId)));
				}else {
					getWorkspace().createOutputField(selectFieldId);
				}
			}
		}else{
			// For raw SQL a single placeholder output field is created only when the workspace
			// holds none; its id has the same TEXT_FIELD prefix that setOutputFields uses.
			if(getWorkspace().getOutputFieldList().size()==0){
				getWorkspace().createOutputField("TEXT_FIELD.");
			}
		}
		__outputFieldList = getWorkspace().getOutputFieldList();
		return __outputFieldList;
	}
	
	public List<String> getFilterList(){
		ArrayList<String> rtn = new ArrayList<String>();
		return rtn;
	}
	
	// Converts each output field to a persistent entity bound to the wrapped BusinessView; the
	// list may be rebuilt first by getOutputFieldList.
	public List<BusinessViewOutputField> getFields(){
		List<BusinessViewOutputFieldBO> fbos = this.getOutputFieldList();
		List<BusinessViewOutputField> rtn = new ArrayList<BusinessViewOutputField>();
		for(BusinessViewOutputFieldBO fbo : fbos){
			rtn.add(fbo.toBusinessViewOutputField(this.businessView));
		}
		return rtn;
	}

	// Creates an unsaved view with a generated id, registers it in the runtime pool and gives it
	// an empty workspace.
	public BusinessViewBO(){
		this.businessView = new BusinessView();
		this.businessView.setId(UUIDGenerator.generate());
		MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool.put(this.getId(), this);
		this.workspace = new BusinessViewWorkspaceBO(getId(),false);
		
	}
	
	// With isTemp the view is created only in memory under the given id, with no database access;
	// otherwise init loads it from storage.
	public BusinessViewBO(String ID,boolean isTemp){
		if(isTemp){
			this.businessView = new BusinessView();
			this.businessView.setId(ID);
			MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool.put(this.getId(), this);
			this.workspace = new BusinessViewWorkspaceBO(getId(),false);
		}
		else{
			this.init(ID);
		}
	}
	
	public BusinessViewBO(String ID){
		this(ID,false);
	}
		
	// Synchronized so that clearing and reloading this object's lists happens as one step; it
	// clears calculated fields and warnings but not the query map, which callers such as saveAs
	// empty themselves.
	private synchronized void init(String ID){
		businessViewCalcFields.clear();
		this.warnings.clear();
		this.businessView = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(ID);
		if(this.businessView == null) {
			// A missing entity means the view was deleted, reported with its id as detail.
			throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED).setDetail(ID);
		}
		try{
			if(this.businessView.getDataSource() == null){
				throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED);
			}
			// Reading the name forces the data-source reference to load, so a dangling reference
			// surfaces here as Hibernate's ObjectNotFoundException and is turned into a
			// data-source-deleted error carrying the missing identifier.
			this.businessView.getDataSource().getName();
		}catch(ObjectNotFoundException ex){
			throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED).setDetail(GaltaNorDAOFactory.getDataSourceDAO().getIdentifier(this.businessView.getDataSource()));
		}
		// The object is put in the pool before the XML is parsed, so it is already registered
		// while queries, parameters and warnings are built.
		MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool.put(this.getId(), this);
		loadFromXml(this.businessView.getDefineXml());
		//触发fields的加载
		if (this.businessView.getFields() != null) {
			this.businessView.getFields().size();
		}
		// Runs after parsing so the output parameters read from XML are replaced by ones derived
		// from the expressions, keeping settings from non-public entries with matching ids.
		this.autoGenerateOutputParameter();
	}
	
	private String getXml(){
		return XmlUtility.save(this.getXmlNode());
	}
	
	private void loadFromXml(String xmlStr){
		// Surrounding whitespace is trimmed before parsing.
		this.loadFromXmlNode(XmlUtility.parse(xmlStr.trim()));
	}
	
	private void loadFromXmlNode(Document doc){
		Element root = (Element) doc.getFirstChild();
		// The data source is loaded from the DAO by the stored id, not taken from the XML itself.
		this.setDataSourceID(root.getAttribute(ATTR_DATASOURCEID));
		
		this.multiHeaders = root.getAttribute(ATTR_MULTI_HEADERS);
		this.paramLayout = root.getAttribute(ATTR_PARAM_LAYOUT);
		String tmpLastQueryIndex = root.getAttribute(ATTR_LAST_QUERY_INDEX);
		// An absent or empty attribute leaves queryIndex at its current value, 1 for a new object.
		if(tmpLastQueryIndex != null && !tmpLastQueryIndex.equals("")){
			queryIndex = Integer.parseInt(tmpLastQueryIndex);
		}
		
		// getElementsByTagName searches all descendants, so the first workspace element anywhere
		// under the root is used; if none exists the current workspace is kept.
		NodeList tmpNodeList = root.getElementsByTagName("workspace");
		if(tmpNodeList.getLength()>0){
			this.workspace = new BusinessViewWorkspaceBO((Element) tmpNodeList.item(0),this.getId());
		}
		
		// The output-parameters element is required; each output-parameter element under it
		// becomes an entry keyed by its id.
		Element outputParamsNode = (Element) root.getElementsByTagName(EL_OUTPUTPARAMS).item(0);
		NodeList outputParamNodeList = outputParamsNode.getElementsByTagName("output-parameter");
		int count = outputParamNodeList.getLength();
		for(int i = 0;i < count;i++){
			Element tmpNode = (Element) outputParamNodeList.item(i);
			OutputParameter tmp = new OutputParameter(tmpNode,this.getId());
			this.outputParameters.put(tmp.getId(), tmp);
		}
		
		//加载计算字段
		NodeList calcfieldsNodeList = root.getElementsByTagName(EL_CALCFIELDS);
		if (null != calcfieldsNodeList && calcfieldsNodeList.getLength() > 0) {
			NodeList calcfieldNodeList = ((Element)calcfieldsNodeList.item(0)).getElementsByTagName("field");
			for(int i=0;i<calcfieldNodeList.getLength();i++)
			{
				businessViewCalcFields.add(new BusinessViewCalcFieldBO((Element)calcfieldNodeList.item(i)));
			}
		}
		
		Element querysNode = (Element) root.getElementsByTagName(EL_QUERYS).item(0);
		NodeList queryNodeList = querysNode.getElementsByTagName("query");
		count = queryNodeList.getLength();
		for(int i = 0;i < count;i++){
			Element tmpNode = (Element) queryNodeList.item(i);
			// Enum.valueOf throws IllegalArgumentException for a type name that is not a QueryType
			// constant; constants not listed below are skipped by the default branch.
			QueryType tmpQueryType = QueryType.valueOf(tmpNode.getAttribute("type"));
			switch(tmpQueryType){
			case SQL:
				SQLQuery sqlQuery = new SQLQuery(tmpNode,this);
				this.querys.put(sqlQuery.getId(), sqlQuery);
				break;
			case TEXT:
				TextQuery textQuery = new TextQuery(tmpNode,this);
				this.querys.put(textQuery.getId(), textQuery);
				break;	
			case RAWSQL:
				RawSqlQuery rawSqlQuery = new RawSqlQuery(tmpNode,this);
				this.querys.put(rawSqlQuery.getId(), rawSqlQuery);
				break;
			case PROC:
				ProcedureQuery procQuery = new ProcedureQuery(tmpNode,this);
				this.querys.put(procQuery.getId(), procQuery);
				break;				
			default:
				break;
			}
		}
		// 解析预警
		NodeList warningsNodeList = root.getElementsByTagName(EL_WARNINGS);
		if (null != warningsNodeList && warningsNodeList.getLength() > 0) {
			NodeList warningNodeList = ((Element)warningsNodeList.item(0)).getElementsByTagName("warning");
			for(int i=0;i<warningNodeList.getLength();i++) {
				this.warnings.add(new WarningBO((Element)warningNodeList.item(i),this));
			}
		}
	}
	
	// Writes the view back into the same layout loadFromXmlNode reads; the reader finds elements
	// by tag name, so the child order here is not significant for reloading.
	private Document getXmlNode(){
		Document doc = null;
		doc = XmlUtility.newDocument();
		Element root = doc.createElement(EL_BUSINESSVIEW);
		root.setAttribute(ATTR_VERSION,VALUE_VERSION);
		root.setAttribute(ATTR_LAST_QUERY_INDEX,String.valueOf(queryIndex));
		doc.appendChild(root);
		
		root.setAttribute(ATTR_DATASOURCEID,this.dataSource.getId());
		if(!StringUtil.isNullOrEmpty(this.multiHeaders)){
			root.setAttribute(ATTR_MULTI_HEADERS,this.multiHeaders);
		}

		if(!StringUtil.isNullOrEmpty(this.paramLayout)){
			root.setAttribute(ATTR_PARAM_LAYOUT,this.paramLayout);
		}
		
		// The workspace must be set before saving, since its node is always written.
		root.appendChild(this.workspace.getXmlNode(doc));
		
		Element parameterMapNode = doc.createElement(EL_OUTPUTPARAMS);
		root.appendChild(parameterMapNode);
		for(OutputParameter tmp : this.outputParameters.values()){
			Element tmpNode = tmp.getXmlNode(doc);
			parameterMapNode.appendChild(tmpNode);
		}
		Element querys = doc.createElement(EL_QUERYS);
		root.appendChild(querys);
		for(AbstractQuery tmpQuery : this.querys.values()){
			querys.appendChild(tmpQuery.getXmlNode(doc));
		}
		
		// 预警 
		Element warns = doc.createElement(EL_WARNINGS);
		root.appendChild(warns);
		for(WarningBO warn : this.getWarnings()) {
			warns.appendChild(warn.getXmlNode(doc));
		}
		
		// 计算字段
		Element calcFields = doc.createElement(EL_CALCFIELDS);
		root.appendChild(calcFields);
		for(BusinessViewCalcFieldBO calcField : this.getBusinessViewCalcFields()) {
			calcFields.appendChild(calcField.getXmlNode(doc));
		}
		
		return doc;
	}
	
	// Returns the first query, in insertion order, whose relation is MAIN, or null when none is.
	public AbstractQuery getMainQuery(){
		for(AbstractQuery tmpQuery : this.querys.values()){
			if(tmpQuery.queryRelation.equals(QueryRelationType.MAIN)){
				return tmpQuery;
			}
		}
		return null;
	}
	public Expression getExpression(){
		// The expression is cached per request under the view id and stored before it is filled,
		// so any later call in the same request, including one made while filling it, gets this
		// same object.
		Expression rtn = (Expression) GaltaNorModule.getInstance().getStateModule().getRequestAttribute(this.getId());
		if(rtn != null){
			return rtn;
		}
		rtn = new Expression("");
		GaltaNorModule.getInstance().getStateModule().setRequestAttribute(getId(), rtn);
		AbstractQuery mainQuery = this.getMainQuery();
		if(mainQuery == null){
			return rtn;
		}
		// Raw SQL and text queries contribute up to three items; setOutputSql records the index of
		// the output item, e.g. with a prepare part the items are [prepare, output, cleanup] and
		// the output index is 1, without it the index is 0.
		if(mainQuery.getQueryType()==QueryType.RAWSQL){
			RawSqlQuery rawSqlQuery = (RawSqlQuery)mainQuery;

			if (rawSqlQuery.getPrepareExp() != null) {
				rtn.addExpressionItem(rawSqlQuery.getPrepareExp());
			}
			rtn.setOutputSql(rtn.getExpressionItems().size());
			rtn.addExpressionItem(rawSqlQuery.getOutputExp());
			if (rawSqlQuery.getCleanUpExp() != null) {
				rtn.addExpressionItem(rawSqlQuery.getCleanUpExp());
			}			
			return rtn;	
		}else if(mainQuery.getQueryType()==QueryType.TEXT){
			TextQuery textQuery = (TextQuery)mainQuery;
			
			if (textQuery.getPrepareExp() != null) {
				rtn.addExpressionItem(textQuery.getPrepareExp());
			}
			rtn.setOutputSql(rtn.getExpressionItems().size());
			rtn.addExpressionItem(textQuery.getOutputExp());
			if (textQuery.getCleanUpExp() != null) {
				rtn.addExpressionItem(textQuery.getCleanUpExp());
			}			
			return rtn;			
		}
		
		// For other query types the main query's items come first, then each UNION query is
		// appended after a literal " union ", in insertion order.
		Expression expr = mainQuery.getExpression();
		if(expr == null){
			return rtn;
		}
		rtn.addAllExpressionItems(expr.getExpressionItems());
		for(AbstractQuery tmpQuery : this.querys.values()){
			if(tmpQuery.queryRelation.equals(QueryRelationType.UNION)){
				rtn.addExpressionItem(new TextExpressionItem(" union "));
				rtn.addExpressionItem(tmpQuery.getExpression());
			}
		}
		return rtn;
	}
	
	public String getId() {
		return this.businessView.getId();
	}

	public TableType getType() {
		return TableType.BUSINESS_VIEW;
	}

	public String getName() {
		return this.businessView.getName();
	}

	public String getDesc() {
		return this.businessView.getDesc();
	}

	public String getSchema() {
		return null;
	}

	public String getAlias() {
		return this.businessView.getAlias();
	}
	
	public void setName(String name){
		this.businessView.setName(name);
	}
	public void setDesc(String desc){
		this.businessView.setDesc(desc);
	}
	public void setAlias(String alias){
		this.businessView.setAlias(alias);
	}

	// Falls back to BUSINESS_VIEW when there is no main query.
	public CatalogElementType getQueryType() {
		AbstractQuery mainQuery = getMainQuery();
		CatalogElementType queryType = CatalogElementType.BUSINESS_VIEW;
		if ( mainQuery == null ){
			return queryType;
		}
		switch (mainQuery.getQueryType()){
		case SQL:
			queryType = CatalogElementType.BUSINESS_VIEW;
			break;
		case TEXT:
			queryType = CatalogElementType.TEXT_BUSINESS_VIEW;
			break;
		case RAWSQL:
			queryType = CatalogElementType.RAWSQL_BUSINESS_VIEW;
			break;
		case PROC:
			queryType = CatalogElementType.PROC_BUSINESS_VIEW;
			break;
		default:
			break;
		}
		return queryType;
	}
	
	/**
	 * @return Expression表达式后面的"(...) T_ID"一系列字符串
	 */
	public Expression getTableExpression(){
		// Cached per request under "T_" plus the view id, separately from getExpression's cache.
		String tid = "T_" + this.getId();
		Expression rtn = (Expression) GaltaNorModule.getInstance().getStateModule().getRequestAttribute(tid);
		if(rtn != null){
			return rtn;
		}
		rtn =  new Expression("");
		
		rtn.setRefViewID(this.getId());
		
		GaltaNorModule.getInstance().getStateModule().setRequestAttribute(tid, rtn);
		
		Expression innerExpression = this.getExpression();
		
		/**mutilSql的Expression,获取输出子表达式的SQL语句,拼接模式
		(      					<--分割点2
		sql1;
		sql2;
		sql3						<--分割点1
		) T_****	<--分割点2
		*/
		if (innerExpression.isMutilSql()) {
			// Example: inner items [prepare, output, cleanup] with output index 1 give [prepare, (
			// output ) tempAlias, cleanup]; the wrapped output is one nested expression, so the
			// output index stays 1.
			int index = innerExpression.getOutputSql();
			
			rtn.addAllExpressionItems(innerExpression.getExpressionItems().subList(0, index));
			//设置output独立SQL位置
			rtn.setOutputSql(rtn.getExpressionItems().size());
			
			Expression tmpExpression = new Expression("");     //作为一个表达式当做一个整体分析
			tmpExpression.addExpressionItem(new TextExpressionItem("(")); //<--分割点2
			tmpExpression.addExpressionItem((IExpressionItem) innerExpression.getExpressionItems().get(index));//<--分割点1
			tmpExpression.addExpressionItem(new TextExpressionItem(") " + SessionUUIDGenerator.buildTableTempID(this.getId())));  //<--分割点2
			rtn.addExpressionItem(tmpExpression);
			
			rtn.addAllExpressionItems(innerExpression.getExpressionItems().subList(index+1, 
					innerExpression.getExpressionItems().size()));	
		}else{
			// Single-statement case: the whole inner expression becomes "( ... ) tempAlias", with
			// the alias built from the view id.
			rtn.addExpressionItem(new TextExpressionItem("("));
			rtn.addExpressionItem(innerExpression);
			rtn.addExpressionItem(new TextExpressionItem(") " + SessionUUIDGenerator.buildTableTempID(this.getId())));	
		}
		
		return rtn;
	}
	
	/**
	 * 解析获取表达式对应的SQL语句{@link #getTableExpression()}
	 */
	public SQLPart getSQLPart(){
		// Copies the SQL into a new part of type SQLTABLE while keeping the prepare and cleanup
		// statements of the rendered table expression.
		SQLPart sqlPart = getTableExpression().getSQLPart();
		String sqlStr = sqlPart.getSqlStr();
		SQLPart rtn = new SQLPart(SQLPartType.SQLTABLE,sqlStr);
		
		rtn.setPrepareSqlStr(sqlPart.getPrepareSqlStr());
		rtn.setCleanupSqlStr(sqlPart.getCleanupSqlStr());
		
		return rtn;
	}
	
	public BusinessViewWorkspaceBO getWorkspace(){
		return this.workspace;
	}
	
	// Adds a query alongside the existing ones without setting its relation; e.g. with queryIndex
	// 3 it is named "query3" with alias "查询3" and the index becomes 4.
	public SQLQuery createSQLQuery(){
		SQLQuery rtn = new SQLQuery(this);
		this.querys.put(rtn.getId(), rtn);
		rtn.setName("query"+this.queryIndex);
		rtn.setAlias("查询"+this.queryIndex);
		this.queryIndex++;
		return rtn;
	}
	
	// The first put is wiped by the clear that follows, so the new text query ends as the only
	// query and is made MAIN.
	public TextQuery createTextQuery(String sql){
		TextQuery rtn = new TextQuery(this);
		this.querys.put(rtn.getId(), rtn);
		rtn.setName("query"+this.queryIndex);
		rtn.setAlias("查询"+this.queryIndex);
		this.getQueries().clear();
		this.querys.put(rtn.getId(), rtn);
		rtn.setExpressionText(sql);
		rtn.setQueryRelation(QueryRelationType.MAIN);
		this.queryIndex++;
		return rtn;
	}

	// Same as createTextQuery for raw SQL: existing queries are dropped and the new one becomes
	// the sole MAIN query.
	public RawSqlQuery createRawSqlQuery(String sql){
		RawSqlQuery rtn = new RawSqlQuery(this);
		this.querys.put(rtn.getId(), rtn);
		rtn.setName("query"+this.queryIndex);
		rtn.setAlias("查询"+this.queryIndex);
		this.getQueries().clear();
		this.querys.put(rtn.getId(), rtn);
		rtn.setExpressionText(sql);
		rtn.setQueryRelation(QueryRelationType.MAIN);
		this.queryIndex++;
		return rtn;
	}
	
	// Same as createTextQuery but returns nothing.
	public void setTextQueryValue(String sql){
		TextQuery rtn = new TextQuery(this);
		this.querys.put(rtn.getId(), rtn);
		rtn.setName("query"+this.queryIndex);
		rtn.setAlias("查询"+this.queryIndex);
		this.getQueries().clear();
		this.querys.put(rtn.getId(), rtn);
		rtn.setExpressionText(sql);
		rtn.setQueryRelation(QueryRelationType.MAIN);
		this.queryIndex++;
	}
	
	// Same as createRawSqlQuery but returns nothing.
	public void setRawSqlQueryValue(String sql){
		RawSqlQuery rtn = new RawSqlQuery(this);
		this.querys.put(rtn.getId(), rtn);
		rtn.setName("query"+this.queryIndex);
		rtn.setAlias("查询"+this.queryIndex);
		this.getQueries().clear();
		this.querys.put(rtn.getId(), rtn);
		rtn.setExpressionText(sql);
		rtn.setQueryRelation(QueryRelationType.MAIN);
		this.queryIndex++;
	}
	
	// Replaces all queries with one MAIN procedure query; it is named with the current queryIndex,
	// which is left unchanged here.
	public ProcedureQuery createProcedureQuery(String procId) {
		ProcedureQuery query = new ProcedureQuery(this);
		query.setProcedureId(procId);
		query.setQueryRelation(QueryRelationType.MAIN);
		this.getQueries().clear();
		this.querys.put(query.getId(),query);
		query.setName("query"+this.queryIndex);
		query.setAlias("查询"+this.queryIndex);
		return query;
	}
	
	public void deleteQuery(String queryID){
		this.querys.remove(queryID);
	}
	
	// Unknown query ids are ignored.
	public void setQueryRelation(String queryID,QueryRelationType queryRelation){
		if(this.querys.get(queryID) != null){
			this.querys.get(queryID).queryRelation = queryRelation;
		}
	}
	
	// Returns the live map, so changes made by callers affect this view directly.
	public HashMap<String,AbstractQuery> getQueries(){
		return this.querys;
	}
	
	public AbstractQuery getQueryById(String queryId){
		return this.querys.get(queryId);
	}
	
	// Linear scan returning the first query, in insertion order, whose name equals the given one.
	public AbstractQuery getQueryByName(String queryName){
		for(AbstractQuery tmpQuery : this.querys.values()){
			if(queryName.equals(tmpQuery.getName())){
				return tmpQuery;
			}
		}
		return null;
	}

	// Copies the view under a new id and reloads this object as the copy; the old id is replaced
	// throughout the definition XML and the Excel define text.
	public void saveAs(String catalogID,String name,String alias,String desc){
		String oldId = this.getId();
		// The template must be loaded before the id changes, because getExcel looks it up by the
		// current id.
		if(this.et==null){
			this.getExcel();
		}
		
		String newId = UUIDGenerator.generate();
		this.businessView.setId(newId);
		
		ExcelTemplate newET = new ExcelTemplate(); 
		newET.setId(this.businessView.getId());
		if(this.et != null){
			if(this.et.getExcelDefine() != null){
				String defineStr = new String(this.et.getExcelDefine());
				//替换
				defineStr = StringUtil.replace(defineStr, oldId, newId);
				newET.setExcelDefine(defineStr.getBytes());
			}else{
				newET.setExcelDefine(null);
			}
			newET.setExcelTemplate(this.et.getExcelTemplate());
		}
		
		// The output fields are gathered before the entity is renamed, and their entities are then
		// bound to the entity carrying the new id.
		List<BusinessViewOutputFieldBO> fieldBos = this.getOutputFieldList();
		this.businessView.setName(name);
		this.businessView.setAlias(alias);
		this.businessView.setDesc(desc);
		this.businessView.setDataSource(this.dataSource);
		this.businessView.setDefineXml(StringUtil.replace(this.getXml(), oldId, this.getId()));
		List<BusinessViewOutputField> fields = new ArrayList<BusinessViewOutputField>();
		for(BusinessViewOutputFieldBO fieldBo : fieldBos){
			BusinessViewOutputField tmpField = fieldBo.toBusinessViewOutputField(this.businessView);
			fields.add(tmpField);
		}
		this.businessView.setFields(fields);
		GaltaNorDAOFactory.getBusinessViewDAO().save(this.businessView);
		
		// A template row is saved for the new id even when the view had none, in which case it
		// holds only the id and the view.
		newET.setView(this.businessView);
		GaltaNorDAOFactory.getExcelTemplateDAO().save(newET);
		
		CatalogElementType catalogType = null;
		// Needs a main query; its type picks the catalog element type of the new tree node.
		switch(this.getMainQuery().getQueryType()){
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
		GaltaNorCatalogTreeHelper.getInstance().createBusinessView(catalogID, this.businessView,catalogType) ;		
		// The old id leaves the pool and the query map is emptied because init does not clear it;
		// init then reloads everything from the saved copy and registers the new id.
		MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool.remove(oldId);
		this.querys.clear();
		this.init(this.getId());
	}
	
	// Writes this view's definition over the stored view with the given ID, keeping that view's
	// name and alias but replacing its description, data source, XML and fields; occurrences of
	// this view's id in the XML and field ids are rewritten to ID.
	public void overwrite(String ID){
		BusinessView tmp = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(ID);
		tmp.setDesc(this.getDesc());
		tmp.setDataSource(this.dataSource);
		tmp.setDefineXml(StringUtil.replace(this.getXml(), this.getId(), ID));
		List<BusinessViewOutputField> fields = new ArrayList<BusinessViewOutputField>();
		List<BusinessViewOutputFieldBO> fieldBos = this.getOutputFieldList();
		for(BusinessViewOutputFieldBO fieldBo : fieldBos){
			BusinessViewOutputField tmpField = fieldBo.toBusinessViewOutputField(tmp);
			tmpField.setId(StringUtil.replace(tmpField.getId(), this.getId(), ID));
			fields.add(tmpField);
		}
		tmp.setFields(fields);
		// 保存Excel模板
		if (this.et != null) {
			ExcelTemplate excelTemplate = (ExcelTemplate)GaltaNorDAOFactory.getExcelTemplateDAO().load(ID);
			if (excelTemplate != null) {
				if(this.et.getExcelDefineBase64() == null && this.et.getExcelTemplateBase64() == null){
					GaltaNorDAOFactory.getExcelTemplateDAO().delete(excelTemplate);
				}else{
					excelTemplate.setExcelDefine(this.et.getExcelDefine());
					excelTemplate.setExcelTemplate(this.et.getExcelTemplate());
					excelTemplate.setId(ID);
					excelTemplate.setView(tmp);
					GaltaNorDAOFactory.getExcelTemplateDAO().update(excelTemplate);					
				}
			}else{
				if(this.et.getExcelDefineBase64() != null || this.et.getExcelTemplateBase64() != null){
					ExcelTemplate newET = new ExcelTemplate();
					newET.setId(ID);
					newET.setView(tmp);
					newET.setExcelDefine(this.et.getExcelDefine());
					newET.setExcelTemplate(this.et.getExcelTemplate());
					GaltaNorDAOFactory.getExcelTemplateDAO().save(newET);
				}
			}
		}
		
		GaltaNorDAOFactory.getBusinessViewDAO().update(tmp);
		GaltaNorCatalogTreeHelper.getInstance().updateBusinessView(tmp);
		
		// The target entity becomes this object's entity and init reloads from it, so afterwards
		// this object represents the view with the given ID.
		this.businessView = tmp;
		this.init(this.getId());
	}

	public SQLPart getRowPermissionSQLPart(){
		throw new UnsupportedOperationException();
	}
	
	public Collection<String> getParameterIDList() {
		// Parameter ids come from the request-cached expression of getExpression.
		Collection<String> allParamId = this.getExpression().getParameterIDsByList();
		return allParamId;
	}
	
	// 预警参数
	private Collection<String> getWarningParameterIDList() {
		// 将所有预警的表达式的参数收集起来
		Expression expUseToGetAllParam = new Expression("");
		// Each warning's text is parsed into a scratch expression whose items are gathered only to
		// collect parameter ids.
		for(WarningBO warn : warnings) {
			Expression warnexp = new Expression(warn.getExpressionText());
			expUseToGetAllParam.addAllExpressionItems(warnexp.getExpressionItems());
		}
		
		Collection<String> warningParamId = expUseToGetAllParam.getParameterIDsByList();
		return warningParamId;
	}

	// Values go into the request-cached expression, so they apply only within the current request.
	public void setParametersValue(Map<String, ParamValue> parametersValue) {
		this.getExpression().setParametersValue(parametersValue);
	}	
	
	public Expression getRowPermissionExp() {
		return null;
	}

	public void setExpression(Expression exp)
	{
		this.completeExpression = exp;
	}

	public BusinessViewOutputFieldBO getOutputFieldById(String fieldId) {
		for (BusinessViewOutputFieldBO field:this.getOutputFieldList())
		{
			if (field.getId().equals(fieldId))
				return field;
		}
		return null;
	}
	@Override
	public boolean equals(Object obj){
		if(obj instanceof BusinessViewBO){
			return StringUtil.equals(this.getId(), ((BusinessViewBO)obj).getId());
		}else{
			return false;
		}
	}
	
	// Keys the parameters by name; a parameter already present as a value gets its name plus the
	// lowest free number, e.g. the same parameter named "p" listed twice yields keys "p" and "p0".
	private Map<String,Parameter> getNotRelatedParameter(List<Parameter> params) {
		Map<String,Parameter> rtn = new LinkedHashMap<String, Parameter>();

		Map<String,Parameter> newrtn = new LinkedHashMap<String, Parameter>();
		
		for(Parameter tmp : params) {
			rtn.put(tmp.getId(), tmp);
		}
		
		for(Parameter tmp : params){
			if(!rtn.containsKey(tmp.getId())) {
				continue;
			}
			
			if(newrtn.containsValue(tmp)){
				int i = 0;
				while(newrtn.containsKey(tmp.getName()+i)){
					i++;
				}
				newrtn.put(tmp.getName()+i, tmp);
			}else{
				newrtn.put(tmp.getName(),tmp);
			}
		}		
		return newrtn;
	}

	// Rebuilds the whole output-parameter map: one entry per parameter used by the view's
	// expression, then one per parameter used by warnings, then settings copied from matching
	// non-public old entries, then each entry's noNull flag written into its component definition
	// JSON.
	private synchronized void autoGenerateOutputParameter(){
		Map<String,OutputParameter> oldOutputParams = this.outputParameters;
		this.outputParameters = new LinkedHashMap<String, OutputParameter>();
		this.outputParameters.clear();
		
		// The map is emptied before the parameter lists are gathered; later each output
		// parameter's first child id is looked up in it.
		Expression.ignorableParamMap.get().clear();
		Map<String,Parameter> notRelatedParameter = this.getNotRelatedParameter(this.getAllParameters(this.getParameterIDList()));
		for(String key : notRelatedParameter.keySet()){
			Parameter tmp = notRelatedParameter.get(key);
			String tmpOutputParameterId = this.createOutputParameter(key,tmp.getAlias(),tmp.getDesc());
			OutputParameter tmpOutputParameter = this.outputParameters.get(tmpOutputParameterId);
			tmpOutputParameter.setParamInfo(tmp);
			tmpOutputParameter.addChild(tmp.getId());
		}
		
		// 收集预警参数
		notRelatedParameter = this.getNotRelatedParameter(this.getAllParameters(this.getWarningParameterIDList()));
		for(String key : notRelatedParameter.keySet()){
			Parameter tmp = notRelatedParameter.get(key);
			// Warning parameters are keyed by the id returned for "WARNING", so they sit apart
			// from expression parameters of the same name.
			String tmpOutputParameterId = this.createWarningOutputParameter(key,tmp.getAlias(),tmp.getDesc());
			OutputParameter tmpOutputParameter = this.outputParameters.get(tmpOutputParameterId);
			tmpOutputParameter.setParamInfo(tmp);
			tmpOutputParameter.addChild(tmp.getId());
		}
		
		//同ID的原有非公共输出参数，复制其属性，包括缺省值等
		Iterator <OutputParameter> iter = this.outputParameters.values().iterator();
		
		while(iter.hasNext()) {
			OutputParameter element = iter.next();
			
			Iterator <OutputParameter> oldIter = oldOutputParams.values().iterator();
			while(oldIter.hasNext()) {
				OutputParameter oldElement = oldIter.next();
				// Only old entries that are not public hand over their settings, and the new entry
				// is then marked non-public; public entries are regenerated from the parameter
				// definitions.
				if(element.getId().equals(oldElement.getId()) && !oldElement.publicParam) {
					oldElement.setDataSource(element.getDataSource());
					element.setParamInfo(oldElement);
					element.setPublicParam(false);
				}
			}
		}
		
		Iterator <OutputParameter> iter1 = this.outputParameters.values().iterator();
		while(iter1.hasNext()) {
			OutputParameter element = iter1.next();
			// 记录哪些非必选
			boolean noNull = Expression.ignorableParamMap.get().get(element.getChildren().get(0));
			JSONObject json = new JSONObject(element.getComponentDefine());
			json.put("noNull", noNull);
			String componentDefine = json.toString();
			element.setComponentDefine(componentDefine);
		}
	}

	// Rebuilds the map on every call, so settings changed through setOutputParamInfo persist
	// across calls only for non-public entries matched by id.
	public List<OutputParameter> getOutputParameters() {
		List<OutputParameter> rtn = new ArrayList<OutputParameter>();
		this.autoGenerateOutputParameter();
		rtn.addAll(outputParameters.values());
		return rtn;
	}

	// Matches by each entry's getId, which for warning entries may differ from the map key used by
	// searchParameter.
	public OutputParameter getOutputParameterById(String paramId) {
		OutputParameter rtn = null;
		Iterator<OutputParameter> iter = this.outputParameters.values().iterator();
		while(iter.hasNext()){
			OutputParameter element = iter.next();
			if(element.getId().equals(paramId)){
				rtn = element;
				break;
			}
		}
		return rtn;
	}

	public String createOutputParameter(String name, String alias,String desc) {
		OutputParameter outputParam = new OutputParameter(this.getId(),name,alias,desc);
		outputParameters.put(outputParam.getId(), outputParam);
		return outputParam.getId();
	}

	// 创建预警时的输出参数，没有添加关联原有参数
	public String createWarningOutputParameter(String name, String alias,String desc) {
        OutputParameter outputParam = new OutputParameter(this.getId(),name,alias,desc);
  	    outputParameters.put(outputParam.getId("WARNING"), outputParam);
		return outputParam.getId("WARNING");
	}
	
	public void removeOutputParameter(String outputParamId) {
		outputParameters.remove(outputParamId);
	}

	public synchronized OutputParameter searchParameter(String id) {
		OutputParameter rtn = outputParameters.get(id);
		return rtn;
	}

	// Overwrites every setting of one output parameter; an unknown id raises META_PARAM_NOT_EXIST.
	public void setOutputParamInfo(String outputParamId, String alias, String desc,
			ValueType type, ParamExprType standByType, String standByValue,
			ParamExprType defaultType, String defaultValue, boolean display, boolean manual,
			ComponentType componentType, String componentDefine) {
		OutputParameter parameter = this.outputParameters.get(outputParamId);
		if(parameter != null){
			parameter.setAlias(alias);
			parameter.setDesc(desc);
			parameter.setType(type);
			parameter.setStandByType(standByType);
			parameter.setStandByValue(standByValue);
			parameter.setDefaultType(defaultType);
			parameter.setDefaultValue(defaultValue);
			parameter.setDisplay(display);
			parameter.setManual(manual);
			parameter.setComponentDefine(componentDefine);
			parameter.setComponentType(componentType);
		}else{
			throw new BOFException(GaltaNorErrorCode.META_PARAM_NOT_EXIST);
		}
	}

	public void setOutputParamInfoByParam(String outputParamId, String paramId) {
		// Copies settings from a parameter looked up in the runtime context onto the output
		// parameter with the given id.
		Parameter param = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchParameter(paramId);
		OutputParameter parameter = this.outputParameters.get(outputParamId);
		
		parameter.setParamInfo(param);
	}

	public void addParamToOutputParam(String paramId, String outputParameterId) {
		OutputParameter parameter = this.outputParameters.get(outputParameterId);
		parameter.addChild(paramId);
	}

	public void removeParamToOutputParam(String paramId, String outputParameterId) {
		OutputParameter parameter = this.outputParameters.get(outputParameterId);
		parameter.removeChild(paramId);
	}
	
	// Looks each id up in the runtime context and keeps the results in input order, including any
	// null results.
	private List<Parameter> getAllParameters(Collection<String> allParamId){
		List<Parameter> rtn = new ArrayList<Parameter>();
		for(String paramId:allParamId) {
			Parameter param = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchParameter(paramId);
			rtn.add(param);
		}
		return rtn;
	}
	
	public List<WarningBO> getWarnings() {
		return this.warnings;
	}
	
	// Adds a warning to the in-memory list; it is stored only when the view's XML is next written.
	public String createWarning(String name, String expr, String format) {
		WarningBO warn = new WarningBO(this);
		warn.setName(name);
		warn.setExpressionText(expr);
		warn.setFormat(format);
		this.warnings.add(warn);
		return warn.getId();
	}
	
	public boolean removeWarning(String warnId) {
		Iterator<WarningBO> it = this.warnings.iterator();
		while(it.hasNext()) {
			WarningBO warn = it.next();
			if(warn.getId().equals(warnId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}
	
	public WarningBO getWarning(String warnId) {
		for(WarningBO warn : this.warnings) {
			if(warn.getId().equals(warnId)) {
				return warn;
			}
		}
		return null;
	}
	
	// Unknown warning ids are ignored.
	public void updateWarning(String warnId,String name, String expr, String format) {
		WarningBO warn = this.getWarning(warnId);
		if(warn != null) {
			warn.setName(name);
			warn.setExpressionText(expr);
			warn.setFormat(format);
		}
	}

	public List<BusinessViewCalcFieldBO> getBusinessViewCalcFields() {
		return this.businessViewCalcFields;
	}
	
	// Picks output fields whose referenced field is a calculated field and returns those
	// referenced objects.
	public List<CalcFieldBO> getCalcFields() {
		List<CalcFieldBO> rtn = new ArrayList<CalcFieldBO>();
		for(BusinessViewOutputFieldBO field :this.getOutputFieldList()){
			if (field.getReferencedFieldType().equals(FieldType.CALC_FIELD)){
				rtn.add((CalcFieldBO) field.getReferencedField());
			}
		}
		return rtn;
	}
	
	// Names must be unique ignoring case; type and takePartInGroup are enum constant names, and an
	// unknown name makes valueOf throw IllegalArgumentException.
	public String createBusinessViewCalcField(String name,String alias,String desc,String expr,String format,String type,String takePartInGroup, boolean buildSql, String condition) {
		
		for (BusinessViewCalcFieldBO calcField:this.businessViewCalcFields)
		{
			if (calcField.getName().equalsIgnoreCase(name))
				throw new BOFException(GaltaNorErrorCode.META_CALC_FIELD_EXIST);
		}

		BusinessViewCalcFieldBO calcField = new BusinessViewCalcFieldBO(this.getId(),name);
		
		calcField.setName(name);
		calcField.setAlias(alias);
		calcField.setDesc(desc);
		calcField.setDataFormat(format);
		calcField.setDataType(ValueType.valueOf(type));
		calcField.setExpressionText(expr);
		calcField.setIsInGroup(TakePartInGroup.valueOf(takePartInGroup));
		calcField.setBuildSql(buildSql);
		calcField.setCondition(condition);
		this.businessViewCalcFields.add(calcField);
		return calcField.getId();
	}
	
	public boolean removeBusinessViewCalcField(String calcFieldId) {
		Iterator<BusinessViewCalcFieldBO> it = this.businessViewCalcFields.iterator();
		while(it.hasNext()) {
			BusinessViewCalcFieldBO calcField = it.next();
			if(calcField.getId().equals(calcFieldId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}
	
	public BusinessViewCalcFieldBO getBusinessViewCalcField(String calcFieldId) {
		for(BusinessViewCalcFieldBO calcField : this.businessViewCalcFields) {
			if(calcField.getId().equals(calcFieldId)) {
				return calcField;
			}
		}
		return null;
	}
	
	// Unknown ids are ignored; unlike createBusinessViewCalcField this does not check the new name
	// against other fields.
	public void updateBusinessViewCalcField(String calcFieldId,String name,String alias,String desc, String expr, String format, String type, String takePartInGroup, boolean buildSql, String condition) {
		BusinessViewCalcFieldBO calcField = this.getBusinessViewCalcField(calcFieldId);
		if(calcField != null) {
			calcField.setName(name);
			calcField.setAlias(alias);
			calcField.setDesc(desc);
			calcField.setExpressionText(expr);
			calcField.setDataFormat(format);
			calcField.setDataType(ValueType.valueOf(type));
			calcField.setIsInGroup(TakePartInGroup.valueOf(takePartInGroup));
			calcField.setBuildSql(buildSql);
			calcField.setCondition(condition);
		}
	}

	// Loads from the DAO on first use and caches the result; a missing template is retried on the
	// next call.
	public ExcelTemplate getExcel(){
		if(this.et == null){
			this.et = (ExcelTemplate)GaltaNorDAOFactory.getExcelTemplateDAO().load(this.getId());
		}
		return this.et;
	}
	
	public ExcelTemplateDefine getExcelTemplateDefine(){
		if(this.et == null){
			this.et = (ExcelTemplate)GaltaNorDAOFactory.getExcelTemplateDAO().load(this.getId());
		}
		
		if(this.et == null){
			return null;
		}else if(this.et.getExcelDefine() == null){
			return null;
		}else{
			// The define bytes are decoded with the platform default charset.
			return new ExcelTemplateDefine(new String(this.et.getExcelDefine()));
		}
	}
	
	public InputStream getExcelTemplate(){
		if(this.et == null){
			this.et = (ExcelTemplate)GaltaNorDAOFactory.getExcelTemplateDAO().load(this.getId());
		}
		
		if(this.et == null){
			return null;
		}else if(this.et.getExcelTemplate() == null){
			return null;
		}else{
			return new ByteArrayInputStream(this.et.getExcelTemplate());
		}
	}
	
	// Changes only the in-memory template; overwrite persists it.
	public void setExcelTemplateDefine(byte[] excelTemplate,byte[] excelDefine){
		if(this.et == null){
			this.et = new ExcelTemplate();
		}
		this.et.setId(this.getId());
		this.et.setView(this.businessView);
		this.et.setExcelTemplate(excelTemplate);
		this.et.setExcelDefine(excelDefine);
	}
	
	// Any exception from the delete makes this return false and leaves the cache as it was; on
	// success the cached template is emptied and dropped.
	public boolean delExcelTemplate() {
		if(this.et == null){
			this.et = (ExcelTemplate)GaltaNorDAOFactory.getExcelTemplateDAO().load(this.getId());
		}
		try {
			GaltaNorDAOFactory.getExcelTemplateDAO().delete(et);
			et.setExcelTemplate(null);
			et.setExcelDefine(null);
			et = null;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public String getMultiHeaders() {
		if (StringUtil.isNullOrEmpty(this.multiHeaders)) {
			return null;
		}
		// The JSON is an array of columns, each holding one header cell per row; the cell in the
		// last row carries the field id.
		JSONArray ja = JSONArray.fromString(this.multiHeaders);
		List<BusinessViewOutputFieldBO> flist = this.getOutputFieldList();
		if(ja.length() < flist.size()){ //字段数目比头的数目有增加
			// Example: headers for 2 fields with 2 rows and 3 output fields add one column of 2
			// cells with id "_newcol_0", labelled with the new field's alias or, if blank, its
			// name; the result is returned but not stored back.
			int newColIndex = 0;
			//获取已经存在的字段
			Set<String> existingFields = new HashSet<String>();
			int rows = ja.getJSONArray(0).length();
			for(int i=0;i<ja.length();i++){
				String fieldid = ja.getJSONArray(i).getJSONObject(rows-1).getString("fieldid");
				existingFields.add(fieldid);
			}
			for(int i=0;i<flist.size();i++){
				BusinessViewOutputFieldBO field = flist.get(i);
				if(!existingFields.contains(field.getId())){
					//添加还不存在的字段
					String fieldId = field.getId();
					String fieldLabel = field.getAlias()==null||0==field.getAlias().trim().length()?field.getName():field.getAlias();
					String id = "_newcol_"+newColIndex++;
					//插入列
					JSONArray newja = new JSONArray();
					for(int j=0;j<rows;j++){
						JSONObject newjo = new JSONObject();
						newjo.put("id", id);
						newjo.put("label", fieldLabel);
						newjo.put("fieldid", fieldId);
						newjo.put("fieldlabel", fieldLabel);
						newja.put(newjo);
					}
					ja.put(newja);
					
				}
				
			}
		}
		return ja.toString();
	}

	public void setMultiHeaders(String multiHeaders) {
		this.multiHeaders = multiHeaders;
	}
	
	public boolean isProcedureView(){
		return this.getMainQuery() instanceof ProcedureQuery;
	}
	public boolean isRawSqlView(){
		return this.getMainQuery() instanceof RawSqlQuery;
	}

	// Builds or repairs the parameter grid, stores it in paramLayout and returns it; cells hold
	// id, name and colspan, and "EMPTY" marks a blank cell.
	public String getParamLayout() {
		if(StringUtil.isNullOrEmpty(this.paramLayout)){
			List<OutputParameter> paramList =  this.getOutputParameters();
			
			JSONArray ja = new JSONArray();
			JSONArray ja2 = new JSONArray();
			int count = 0;
			
			for(Iterator<OutputParameter> it = paramList.iterator(); it.hasNext();){
				JSONObject jo = new JSONObject();
				
				OutputParameter param = it.next();
				jo.put("id", param.getId());
				jo.put("name", param.getAlias()==null?param.getName():param.getAlias());
				jo.put("colspan", 1);
				ja.put(jo);
				count++;
				// New layouts use rows of three; e.g. 4 parameters give [p1, p2, p3] and [p4,
				// EMPTY, EMPTY].
				if(count%3==0){
					ja2.put(ja);
					ja = new JSONArray();
				}
			}
			if(!ja.isEmpty()){
				int len = ja.length();
				for(int k=len;k<3;k++){
					JSONObject jo = new JSONObject();
					jo.put("id", "EMPTY");
					jo.put("name", "&nbsp;");
					jo.put("colspan", 1);
					ja.put(jo);
				}
				ja2.put(ja);
			}else if(ja2.isEmpty()){
				ja2.put(new JSONArray());//保证至少有一行，以便后续插入参数
			}
			this.paramLayout = ja2.toString();
			return ja2.toString();
		}else{
			JSONArray a = JSONArray.fromString(this.paramLayout);
			List<OutputParameter> paramList = this.getOutputParameters();
			//检查现在的列表中的参数是否是已经失效的参数，如果是，需要去掉或者修改
			//-1、所有的控件看看有没有在列表的
			for(int i=0;i<a.length();i++){
				JSONArray b = a.getJSONArray(i);
				for(int j=0;j<b.length();j++){
					JSONObject p = b.getJSONObject(j);
					String id = p.getString("id");
					// Cells whose parameter no longer exists are turned into blank cells rather
					// than removed, so the grid shape is kept.
					if(!id.equals("EMPTY")){
						boolean have = false;
						
						for(Iterator<OutputParameter> it = paramList.iterator(); it.hasNext();){
							JSONObject jo = new JSONObject();
							
							OutputParameter param = it.next();
							if(id.equals(param.getId())){
								have = true;
								break;
							}
						}
						//如果不在列表中，是已经废弃的参数，需要去掉该参数得到空控件
						if(!have){
							p.put("id", "EMPTY");
							p.put("name", "&nbsp;");
							p.put("colspan", 1);
						}
					}
				}
			}
			//-2 所有的参数看看有没有在复制的参数列表
			for(Iterator<OutputParameter> it = paramList.iterator(); it.hasNext();){
				OutputParameter param = it.next();
				
				boolean have = false;
				for(int i=0;i<a.length();i++){
					JSONArray b = a.getJSONArray(i);
					for(int j=0;j<b.length();j++){
						JSONObject p = b.getJSONObject(j);
						String id = p.getString("id");
						if(id.equals(param.getId())){
							have = true;
							break;
						}
					}
					if(have){
						break;
					}
				}
				//如果不在列表中，说明这是新增的参数，需要展现在最后一行
				if(!have){
					// A new parameter goes into the blank cell just after the last filled cell of
					// the last row; e.g. [p1, EMPTY, EMPTY] becomes [p1, pNew, EMPTY].
					JSONArray b = a.getJSONArray(a.length()-1);
					boolean add = false;
					for(int i=b.length()-1;i>=0;i--){
						JSONObject p = b.getJSONObject(i);
						String id = p.getString("id");
						// If the last cell of the last row is filled there is no trailing gap, so
						// the loop stops without placing the parameter.
						if(!id.equals("EMPTY") && i == b.length()-1){
							break;
						}
						if(id.equals("EMPTY") || i == b.length()-1){
							continue;
						}else{
							p = b.getJSONObject(i+1);
							p.put("id", param.getId());
							p.put("name", param.getAlias()==null?param.getName():param.getAlias());
							p.put("colspan", 1);
							add = true;
							break;
						}
					}
					//当最后一行全部都是EMPTY或最后一个是参数的情况，应该增加一个新行
					if(!add){
						// The new row has the width of the current last row, with the parameter
						// first and blank cells after it.
						JSONArray ja = new JSONArray();
						JSONObject jo = new JSONObject();
						jo.put("id", param.getId());
						jo.put("name", param.getAlias()==null?param.getName():param.getAlias());
						jo.put("colspan", 1);
						ja.put(jo);
						
						for(int i=1;i<b.length();i++){
							JSONObject ep = new JSONObject();
							ep.put("id", "EMPTY");
							ep.put("name", "&nbsp;");
							ep.put("colspan", 1);
							ja.put(ep);
						}
						a.put(ja);
					}
				}
			}
			this.paramLayout = a.toString();
			return a.toString();
		}
	}

	public void setParamLayout(String paramLayout) {
		this.paramLayout = paramLayout;
	}
	
	// Applies only when resource auditing is enabled and the session has not set the bypass flag;
	// users without the avoid-audit right cannot use a view that is temporary, waiting for audit
	// or rejected.
	public void assertAudit() {
		if(this.isIgnorePermissionAndStatus()) {
			return;
		}
		// 检查是否在审计模式下不能使用业务视图（临时、待审核和不通过）
		String value = ConfigService.getInstance().getConfigValue(
				SysParams.RESOURCES_AUDIT);
		if ("true".equals(value)) {
			if (!ResAuditBO.getInstance().isCurrentUserHasAvoidAudit()) {
				String nodeId = this.getId();
				ResourceStatus status = GaltaNorModule.getInstance().getCatalogTreeModule()
						.getResourceTreeNodeStatus(nodeId);
				if (status == ResourceStatus.TEMPORARY
						|| status == ResourceStatus.WAITING
						|| status == ResourceStatus.NOPASS) {
					throw new BOFException(
							GaltaNorErrorCode.RESOURCE_NOT_AUDIT)
							.setDetail(nodeId);
				}
			}
		}
	}
	
	// With auditing enabled, a view waiting for audit cannot be deleted; there is no session
	// bypass here.
	public void assertDeletable() {
		String value = ConfigService.getInstance().getConfigValue(
				SysParams.RESOURCES_AUDIT);
		if ("true".equals(value)) {
			String nodeId = this.getId();
			ResourceStatus status = GaltaNorModule.getInstance().getCatalogTreeModule()
					.getResourceTreeNodeStatus(nodeId);
			if (status == ResourceStatus.WAITING) {
				throw new BOFException(
						GaltaNorErrorCode.RESOURCE_CANNOT_DELETE_WHEN_AUDITING)
						.setDetail(nodeId);
			}
		}
	}

	// With auditing enabled, a temporary view may be used only by its owner when the owner is a
	// user; owners of other assignee types are not checked.
	public void assertTemporary() {
		String value = ConfigService.getInstance().getConfigValue(
				SysParams.RESOURCES_AUDIT);
		if ("true".equals(value)) {
			String nodeId = this.getId();
			ResourceStatus resStatus = GaltaNorModule.getInstance().getCatalogTreeModule()
					.getResourceTreeNodeStatus(nodeId);
			if (resStatus == ResourceStatus.TEMPORARY) {
				ICatalogElement element = GaltaNorModule.getInstance().getCatalogTreeModule()
						.getCatalogElementById(nodeId);
				IResourcePermission rp = GaltaNorModule.getInstance().getCatalogTreeModule()
						.getAssignedPermissions(element.getId());
				IAssignee assignee = rp.getOwner();
				if(assignee.getType()==AssigneeType.USER){
					if (!assignee.getId().equals(
							GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId())) {
						throw new BOFException(
								GaltaNorErrorCode.RESOURCE_CAN_OPERATE_BY_CREATOR)
								.setDetail(nodeId);
					}
				}
			}
		}
	}

	// A missing session flag counts as false.
	public boolean isIgnorePermissionAndStatus() {
		Boolean enabled = (Boolean)GaltaNorModule.getInstance().getStateModule().getSessionAttribute("IgnorePermissionAndStatus");
		if(enabled != null) {
			return enabled.booleanValue();
		}
		return false;
	}
	/*
	 * 检查输出项和sql的匹配性
	 */
	public String checkOutputFields() {
		AbstractQuery query = this.getMainQuery();
		if (query!= null&&query.getQueryType().equals(QueryType.TEXT)&&((TextQuery)query).getOutputExp()!=null) {
			String expText = ((TextQuery)query).getOutputExp().getExpressionText();
			if (StringUtil.isNullOrEmpty(expText)) {
				return null;
			}
			//去掉回车键
			expText = expText.replaceAll("[\n\r]", " ");
			int beginIndex = -1;
			int endIndex = -1;
			// Case-insensitive, so "SEL " and "select " both start the select list; the list
			// begins after the whitespace.
			Pattern pattern = Pattern.compile("sel(ect)?\\s+",Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(expText);
			if (matcher.find()) {
				beginIndex = matcher.end();
			}
			if (beginIndex == -1) {
				return null;
			}
			// 获取匹配的"from"位置
			endIndex = getMatchFromIndex(beginIndex,expText);
			if (endIndex == -1) {
				return null;
			}
			String outputFieldPart = expText.substring(beginIndex, endIndex);
			List<String> allOutputFields = this.splitOutputField(outputFieldPart);
			StringBuilder sb = new StringBuilder();
			for (String outputField : allOutputFields) {
				// Example: "select a, b as x, ^P^ from t" splits into [a, b as x, ^P^] and returns
				// "a".
				pattern = Pattern.compile("^\\s*\\^\\S+\\^\\s*$|\\s+as\\s+\\S+\\s*$", Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(outputField);
				if (!matcher.find()) {
					sb.append(outputField).append(";");	
				}
			}
			if (sb.length() > 0) {
				String ret = sb.toString();
				return ret.substring(0, ret.length()-1);
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	   * 根据select语句的位置和from语句位置轮巡
	   */
	  private int getMatchFromIndex(int startIndex,String text) {

	    // Returns the start of the " from " that closes the select list starting at startIndex, or
	    // -1 if there is none.
	    int result = -1;
	    Pattern pattern = Pattern.compile("\\s+from\\s+", Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(text);
	    if (matcher.find()) {
	      result = matcher.start();
	      String txt = text.substring(0, result).toLowerCase();

	      int start = txt.lastIndexOf("select ");
	      if (start == -1) {
	        start = txt.lastIndexOf("sel ");
	      }
	      // A select keyword after startIndex means this from belongs to a nested query; the span
	      // from that select to one character past the from is overwritten with dashes of equal
	      // length so positions stay valid, and the search repeats on the masked text.
	      if (start > startIndex) {
	        //更新from子段中的字符
	        int end = matcher.end() + 1;
	        StringBuilder sb = new StringBuilder();
	        sb.append(text.substring(0, start));
	        for (int count = end - start; count > 0; count--) {
	          sb.append("-");
	        }
	        sb.append(text.substring(end));
	        txt = sb.toString();
	        
	        return getMatchFromIndex(startIndex,txt);
	      }
	    }
	    return result;


	  }

	  private List<String> splitOutputField(String outputText) {
	    if(StringUtil.isNullOrEmpty(outputText)){
	      return null;
	    }
	    
	    List<String> ret = new ArrayList<String>();
	    // Walks right to left and cuts at a comma only when the text between it and the previous
	    // cut has balanced parentheses; e.g. "a, f(b, c)" gives [a, f(b, c)], since " c)" alone is
	    // unbalanced.
	    int lastEndIndex = outputText.length();

	    for ( int i = outputText.length() - 1; i > -1; i--) {
	      char tmp = outputText.charAt(i);
	      if(tmp==COMMA){
	        int num = 0;
	        int beginIndex = i + 1;
	        int endIndex = lastEndIndex;
	        for ( int j = i + 1; j < endIndex; j++) {
	          tmp = outputText.charAt(j);
	          if (tmp == LEFT_KH) {
	            num ++;
	          } else if (tmp == RIGHT_KH) {
	            num --;
	          }
	        }
	        if (num == 0) {
	          String field = outputText.substring(beginIndex, endIndex).trim();
	          ret.add(0, field);
	          lastEndIndex = i;
	        }
	      }
	    }

	    String firstField = outputText.substring(0, lastEndIndex).trim();
	    ret.add(0, firstField);
	    
	    return ret;
	  }


	  public boolean isModifiedByJumpRule() {
		  return isModifiedByJumpRule;
	  }
	    
	  public void setModifiedByJumpRule(boolean isModifiedByJumpRule) {
		  this.isModifiedByJumpRule = isModifiedByJumpRule;
	  }
	  
	  // True when the id is this view's own or any query reports it reachable.
	  public boolean isReachable(String bizViewId){
		  if(bizViewId.equals(this.getId())){
			  return true;
		  }
		  for(AbstractQuery query : this.querys.values()){
			  if(query.isReachable(bizViewId)){
				  return true;
			  }
		  }
		  return false;
	  }

	  // Precondition: getRawOutputFieldIdList has set __oldOutputFieldList; each name becomes
	  // "TEXT_FIELD." plus the name, old outputs with the same referenced id are reused, and a
	  // null or empty set changes nothing and returns false.
	  public boolean setOutputFields(Set<String> lst){
			if(lst != null && lst.size()>0){

				List<BusinessViewOutputFieldBO> oldOutputFields = __oldOutputFieldList;
				List<String> referencedFieldIdList = new ArrayList<String>();
				for(BusinessViewOutputFieldBO outputFieldBO : oldOutputFields){
					referencedFieldIdList.add(outputFieldBO.getReferencedFieldId());
				}
				List<String> selectFieldIdList = new ArrayList<String>();
				for(String fieldName : lst){
					String fieldId = FieldType.TEXT_FIELD.name()+"."+fieldName;
					selectFieldIdList.add(fieldId);
				}
				getWorkspace().clearOutputFields();
				BusinessViewOutputFieldBO outputFieldBO = null;
				for(String selectFieldId : selectFieldIdList){
					if(referencedFieldIdList.contains(selectFieldId)){
						outputFieldBO = oldOutputFields.get(referencedFieldIdList.indexOf(selectFieldId));
						getWorkspace().putOutputField(outputFieldBO);
					}else {
						getWorkspace().createOutputField(selectFieldId);
					}
				}
				__outputFieldList = getWorkspace().getOutputFieldList();
				return true;
			}
			return false;
		}

		// Types are applied by position, so the list needs at least as many entries as the cached
		// output fields.
		public void setOutputFieldsType(List<ValueType> lst){
			int index = 0;
			for(BusinessViewOutputFieldBO outputFieldBO : __outputFieldList){
				ValueType cType = lst.get(index++);
				outputFieldBO.setDataType(cType);
			}
		}	
		// Unlike runTextQuery, the values are passed straight through, so they must already be
		// keyed by parameter id.
		public String runTextQueryInPage(Map<String,ParamValue> reportParamValues,String expText){
			if(StringUtil.isNullOrEmpty(expText)){
				return null;
			}
			TextQuery tmpTextQuery = new TextQuery(this);
			tmpTextQuery.setExpressionText(expText);
			tmpTextQuery.getExpression().setParametersValue(reportParamValues);
			return tmpTextQuery.getSQLPart().getSqlStr();
		}
		
		public String runRawSqlQueryInPage(Map<String,ParamValue> reportParamValues,String expText){
			if(StringUtil.isNullOrEmpty(expText)){
				return null;
			}
			RawSqlQuery tmpTextQuery = new RawSqlQuery(this);
			tmpTextQuery.setExpressionText(expText);
			tmpTextQuery.getExpression().setParametersValue(reportParamValues);
			return tmpTextQuery.getSQLPart().getSqlStr();
		}
}
