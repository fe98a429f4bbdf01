/*
 * Seeds the repository with the objects behind a resource-audit report. These are a JDBC data
 * source pointing back at the repository's own database, a combo-box parameter of audit types,
 * three constant-list transform rules, a text-SQL business view over t_resaudit, a simple report
 * on that view, and catalog-tree nodes that list the view and report under a system folder.
 * initResAuditReport runs the steps in a fixed order because later objects load or name earlier
 * ones by their string ids. Each step first looks its object up by id and skips creation when it
 * already exists, so the sequence can be rerun without making duplicates.
 */
package com.galtanor.systemmanager;

import bof.catalogtree.ICatalogElement;
import bof.oltp.GaltaNorModule;
import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewDAO;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.DataSourceDAO;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.ParameterDAO;
import com.galtanor.repository.Report;
import com.galtanor.repository.ReportDAO;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.TransformRuleDAO;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.ParamExprType;

import org.apache.log4j.Logger;

/**
 * Eagerly built singleton whose only working state is the five DAO references obtained once in the
 * constructor.
 */
public class ResAuditOperation {
	private final static String VERSION = "$Revision: 1.13 $";
	private static Logger log = Logger.getLogger(ResAuditOperation.class);
	
	/**
	 * Created during class initialisation, so GaltaNorDAOFactory must be able to hand out DAOs by
	 * then; a failure there surfaces as a class-initialisation error on first use.
	 */
	private static ResAuditOperation resAudit = new ResAuditOperation();
	/**
	 * Each DAO is used both to test whether an id already exists (load returning null means
	 * absent) and to save the new object.
	 */
	private DataSourceDAO dataSourceDAO;
	private ParameterDAO parameterDAO;
	private TransformRuleDAO transformRuleDAO;
	private BusinessViewDAO businessViewDAO;
	private ReportDAO reportDAO;
	
	/**
	 * Returns the shared instance; the private constructor leaves no other way to obtain one.
	 */
	public static ResAuditOperation getInstance(){
		return resAudit;
	}
	
	/**
	 * Caches the factory's DAOs; none are fetched again, so every later step goes through these
	 * same references.
	 */
	private ResAuditOperation(){
		dataSourceDAO = GaltaNorDAOFactory.getDataSourceDAO();
		parameterDAO = GaltaNorDAOFactory.getParameterDAO();
		transformRuleDAO = GaltaNorDAOFactory.getTransformRuleDAO();
		businessViewDAO = GaltaNorDAOFactory.getBusinessViewDAO();
		reportDAO = GaltaNorDAOFactory.getReportDAO();
	}
	
	/**
	 * The data source must exist before the parameter, rules and view load "DS.SYSTEM知识库". The
	 * parameter and rules must exist before the view XML names their ids, and the catalog nodes
	 * come last so they point at objects already saved.
	 */
	public void initResAuditReport() {
		this.addDatasource();//datasource
		this.addParamete();//参数: SYSTEM资源审核类型
		this.addTransformRule(); //转换规则3条
		this.addBusinessView(); //视图1个： 资源审核查询 
		this.addReport();//报表：资源审核报表
		this.addResourceTreeNode();//添加资源树节点
	}
	
	/**
	 * Builds the data source from the repository's own connection settings, so the audit queries
	 * run against the same database the repository uses.
	 */
	private void addDatasource() {
		// An existing data source is kept as is, so later runs do not pick up changed repository
		// connection settings.
		if( dataSourceDAO.load("DS.SYSTEM知识库") != null ){
			return; 
		}
		// User and password are copied into the data source exactly as the repository holds them.
		String serverName   = GaltaNorModule.getInstance().getDaoModule().getRepository().getServerName();
		String databaseName = GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseName();
		String userName    = GaltaNorModule.getInstance().getDaoModule().getRepository().getUsername();
		String userPass    = GaltaNorModule.getInstance().getDaoModule().getRepository().getPass();
		DBType type = GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseType();
		// Both start empty and are filled only by a supported branch; the unsupported branch
		// returns before they are used.
		String driver = "";
		String url = "";
		if( type == DBType.MYSQL ){
			driver = "com.mysql.jdbc.Driver";
			url = "jdbc:mysql://" + serverName + "/" + databaseName + "?useUnicode=true&characterEncoding=GBK";
		}else if( type == DBType.ORACLE || type == DBType.ORACLE_OCI ){
			driver = "oracle.jdbc.driver.OracleDriver";
			// A colon in the server name is read as a port already given; otherwise 1521 is
			// inserted. Example: "dbhost" with database "orcl" gives
			// jdbc:oracle:thin:@dbhost:1521:orcl, while "dbhost:1522" gives
			// jdbc:oracle:thin:@dbhost:1522:orcl. ORACLE and ORACLE_OCI both get this thin-driver
			// URL.
			if( serverName.indexOf(":") == -1 ){
				url = "jdbc:oracle:thin:@" + serverName + ":1521:" + databaseName;
			}else{
				url = "jdbc:oracle:thin:@" + serverName + ":" + databaseName;
			}
		}else if( type == DBType.DB2 || type == DBType.DB2_400 || type == DBType.DB2_V9 ){
			driver = "com.ibm.db2.jcc.DB2Driver";
			url = "jdbc:db2://" + serverName + "/" + databaseName;
		}else{//其他暂不支持
			// For any other database type nothing is saved. The later steps then load
			// "DS.SYSTEM知识库", get null for the absent id as the check above treats it, and pass
			// that null straight to setDataSource.
			return;
		}
		
		DataSource dataSource = new DataSource();
		dataSource.setId( "DS.SYSTEM知识库" );
		dataSource.setName( "SYSTEM知识库" );
		dataSource.setAlias( "SYSTEM知识库" );
		dataSource.setUser( userName );
		dataSource.setPassword( userPass );
		dataSource.setDriverType( type );
		dataSource.setDriver( driver );
		dataSource.setUrl( url );
		// Pool size, validation query, description and charset are set explicitly to zero or empty
		// strings.
		dataSource.setMaxConnection(0);
		dataSource.setValidationQuery( "" );
		dataSource.setDesc( "" );
		dataSource.setDbCharset( "" );
		dataSourceDAO.save( dataSource );
	}
	/**
	 * Creates the audit-type parameter. Its id is listed under the view's output parameter, and
	 * the view's query substitutes its value.
	 */
	private void addParamete() {
		if( parameterDAO.load( "PARAM.SYSTEM知识库.SYSTEM资源审核类型" ) != null ){
			return; 
		}
		Parameter parameter = new Parameter();
		parameter.setId("PARAM.SYSTEM知识库.SYSTEM资源审核类型");
		// Reloads the data source saved by addDatasource, so this step depends on that one having
		// run first.
		parameter.setDataSource((DataSource)dataSourceDAO.load( "DS.SYSTEM知识库"));
		parameter.setName("SYSTEM资源审核类型");
		parameter.setAlias("SYSTEM资源审核类型");
		parameter.setType( ValueType.STRING );
		parameter.setDesc( "" );
		parameter.setStandByType( ParamExprType.SQL );
		// Candidate values come from SQL: a literal 'NONE' row unioned with each distinct
		// c_audittype in t_resaudit. UNION removes duplicate rows, so 'NONE' appears at most once
		// however many rows t_test has.
		parameter.setStandByValue("select 'NONE' as c_audittype from t_test union select distinct c_audittype from t_resaudit");
		parameter.setDefaultType(ParamExprType.SQL);
		parameter.setDefaultValue("");
		parameter.setDisplay( true );
		parameter.setManual( false );
		parameter.setComponentType( ComponentType.COMBOBOX );
		// Binds both the combo box's shown text and its submitted value to the c_audittype column
		// of the candidate query, with width 150 and noNull set. The same JSON, entity-escaped, is
		// repeated in the view XML's output parameter, so the two copies have to be edited
		// together.
		parameter.setComponentDefine("{\"standby_alias\":\"c_audittype\",\"standby_value\":\"c_audittype\",\"default_alias\":\"\",\"default_value\":\"\",\"width\":\"150\",\"noNull\":true}");
		parameter.setRootType( ParamExprType.SQL );
		parameter.setRootValue( "" );
		parameter.setTreeExtType( DropDownTreeExtendType.PARENT_CHILD );
		parameter.setCheckedInStandby( "false" );
		parameter.setMultSelect( false );
		parameterDAO.save( parameter );
	}
	
	/**
	 * Each of the three rules is checked and saved on its own, so a rule removed by hand is
	 * recreated on the next run while the others are left alone. The ids must match the
	 * transform-rule-id attributes on fields c4, c8 and c9 in the view XML.
	 */
	private void addTransformRule() {
		TransformRule transformRule = null;
		if( transformRuleDAO.load("SYSTEM资源类型") == null ){
			transformRule = new TransformRule();
			transformRule.setId("SYSTEM资源类型");
			transformRule.setDataSource( (DataSource)dataSourceDAO.load("DS.SYSTEM知识库") );
			transformRule.setName("SYSTEM资源类型");
			transformRule.setAlias("SYSTEM资源类型");
			transformRule.setDesc("SYSTEM资源类型");
			// A CONSTLIST rule carries its pairs inline as a JSON array of [code, label]. A c4
			// value such as "PARAM" is shown with the label paired with that code.
			transformRule.setRuleType( ParamExprType.CONSTLIST );
			transformRule.setRuleValue( "[[\"DATASOURCE\",\"关系数据源\"],[\"UNIONDATASOURCE\",\"联合数据源\"],[\"CALC_FIELD\",\"计算字段\"],[\"BUSINESS_THEME\",\"业务主题\"],[\"PARAM\",\"参数\"],[\"PROC_BUSINESS_VIEW\",\"存储过程查询\"],[\"TEXT_BUSINESS_VIEW\",\"SQL查询\"],[\"RAWSQL_BUSINESS_VIEW\",\"原生SQL查询\"],[\"BUSINESS_VIEW\",\"可视化查询\"],[\"SIMPLE_REPORT\",\"灵活分析\"],[\"JUMPRULE\",\"跳转规则\"],[\"MACRO\",\"报表宏\"],[\"TRANSFORMRULE\",\"转换规则\"],[\"USER_PROPERTY\",\"用户属性\"],[\"Dashboard\",\"仪表分析\"],[\"DashboardMap\",\"地图分析\"]]");
			// Maps each pair's first element to "value" and its second to "displayvalue"; all
			// three rules use this same definition.
			transformRule.setRuleDefine("{\"sql_value\":\"value\",\"sql_alias\":\"displayvalue\"}");
			transformRuleDAO.save( transformRule );
		}
		
		if( transformRuleDAO.load("SYSTEM资源审核类型") == null ){
			transformRule = new TransformRule();
			transformRule.setId("SYSTEM资源审核类型");
			transformRule.setDataSource( (DataSource)dataSourceDAO.load("DS.SYSTEM知识库") );
			transformRule.setName("SYSTEM资源审核类型");
			transformRule.setAlias("SYSTEM资源审核类型");
			transformRule.setDesc("SYSTEM资源审核类型");
			transformRule.setRuleType( ParamExprType.CONSTLIST );
			// Field c8 in the view translates its raw codes QUERY and IMPORT through this rule.
			transformRule.setRuleValue( "[[\"QUERY\",\"查询资源\"],[\"IMPORT\",\"导入资源\"]]");
			transformRule.setRuleDefine("{\"sql_value\":\"value\",\"sql_alias\":\"displayvalue\"}");
			transformRuleDAO.save( transformRule );
		}
		if( transformRuleDAO.load("SYSTEM资源审核状态") == null ){
			transformRule = new TransformRule();
			transformRule.setId("SYSTEM资源审核状态");
			transformRule.setDataSource( (DataSource)dataSourceDAO.load("DS.SYSTEM知识库") );
			transformRule.setName("SYSTEM资源审核状态");
			transformRule.setAlias("SYSTEM资源审核状态");
			transformRule.setDesc("SYSTEM资源审核状态");
			transformRule.setRuleType( ParamExprType.CONSTLIST );
			// Field c9 translates its raw status codes WAITING, PASSED and NOPASS through this
			// rule.
			transformRule.setRuleValue( "[[\"WAITING\",\"等待审核\"],[\"PASSED\",\"审核通过\"],[\"NOPASS\",\"审核不通过\"]]");
			transformRule.setRuleDefine("{\"sql_value\":\"value\",\"sql_alias\":\"displayvalue\"}");
			transformRuleDAO.save( transformRule );
		}
	}
	/**
	 * Saves a text-SQL business view whose whole definition is the XML below; only id, data
	 * source, names and description are set as separate properties.
	 */
	private void addBusinessView() {
		if( businessViewDAO.load("SYSTEM资源审核查询") != null ){
			return;
		}
		// Twelve output fields c0..c11 map one to one onto the query's column aliases, with c0 an
		// empty-string column. The where clause ORs a match on the chosen audit type, given by the
		// parameter's full id inside ^P_...^, with c_requser equal to the ^F_CurrentUserID ()^
		// token. Field ids take the form BizViewOutField.<view id>.TEXT_FIELD.cN and reappear
		// verbatim in the report XML and its client-config, so renaming the view or a column means
		// editing every copy.
		String tempDefine="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<businessview datasource-id=\"DS.SYSTEM知识库\" last_query_index=\"147\" paramLayout=\"[[],[{&quot;id&quot;:&quot;EMPTY&quot;,&quot;name&quot;:&quot;&amp;nbsp;&quot;,&quot;colspan&quot;:1}],[{&quot;id&quot;:&quot;EMPTY&quot;,&quot;name&quot;:&quot;&amp;nbsp;&quot;,&quot;colspan&quot;:1}],[{&quot;id&quot;:&quot;EMPTY&quot;,&quot;name&quot;:&quot;&amp;nbsp;&quot;,&quot;colspan&quot;:1}],[{&quot;id&quot;:&quot;OutputParameter.SYSTEM资源审核查询.SYSTEM资源审核类型&quot;,&quot;name&quot;:&quot;SYSTEM资源审核类型&quot;,&quot;colspan&quot;:1}]]\" version=\"1.1\">" +
				"<workspace>" +
					"<outputfields>" +
						"<field aggregate-method=\"NULL\" alias=\"\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c0\" name=\"c0\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c0\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"申请人\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c1\" name=\"c1\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c1\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"资源ID\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c2\" name=\"c2\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c2\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"资源名称\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c3\" name=\"c3\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c3\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"资源类型\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c4\" name=\"c4\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c4\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"SYSTEM资源类型\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"申请日期\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"DATETIME\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c5\" name=\"c5\" orderby=\"ASC\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c5\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核者\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c6\" name=\"c6\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c6\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核日期\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"DATETIME\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c7\" name=\"c7\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c7\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核资源类型\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c8\" name=\"c8\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c8\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"SYSTEM资源审核类型\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核状态\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c9\" name=\"c9\" orderby=\"DESC\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c9\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"SYSTEM资源审核状态\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核说明\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c10\" name=\"c10\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c10\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
						"<field aggregate-method=\"NULL\" alias=\"审核ID\" business-view-id=\"SYSTEM资源审核查询\" data-format=\"\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c11\" name=\"c11\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"TEXT_FIELD.c11\" referenced-field-type=\"TEXT_FIELD\" transform-rule-id=\"\" type=\"TEXT_FIELD\"/>" +
					"</outputfields>" +
					"<customparams/>" +
					"<caclfields/>" +
				"</workspace>" +
				"<output-parameters>" +
					"<output-parameter alias=\"SYSTEM资源审核类型\" checkedInStandby=\"false\" componentdefine=\"{&quot;standby_alias&quot;:&quot;c_audittype&quot;,&quot;standby_value&quot;:&quot;c_audittype&quot;,&quot;default_alias&quot;:&quot;&quot;,&quot;default_value&quot;:&quot;&quot;,&quot;width&quot;:&quot;150&quot;,&quot;noNull&quot;:true}\" componenttype=\"COMBOBOX\" defaulttype=\"SQL\" defaultvalue=\"\" desc=\"\" display=\"true\" id=\"OutputParameter.SYSTEM资源审核查询.SYSTEM资源审核类型\" isPublic=\"true\" manual=\"true\" multSelect=\"false\" name=\"SYSTEM资源审核类型\" roottype=\"SQL\" rootvalue=\"\" standbytype=\"SQL\" standbyvalue=\"select 'NONE' as c_audittype from t_test union select distinct c_audittype from t_resaudit \" treeexttype=\"PARENT_CHILD\" type=\"STRING\">" +
						"<children>" +
							"<paraminfo id=\"PARAM.SYSTEM知识库.SYSTEM资源审核类型\"/>" +
						"</children>" +
					"</output-parameter>" +
				"</output-parameters>" +
				"<querys>" +
					"<query alias=\"查询146\" desc=\"\" id=\"TextQuery.SYSTEM资源审核查询.I2c94902b18f447ad0118f4a8a3da00f6\" name=\"query146\" query-relation=\"MAIN\" type=\"TEXT\"><expression " +
						"TextValue=\"select '' as c0,t1.c_requseralias as c1,t1.c_resid as c2,t1.c_resalias as c3,t1.c_restype as c4,&#10;" +
						"t1.c_reqdate as c5,t1.c_audituseralias as c6,t1.c_auditdate as c7,t1.c_audittype as c8,&#10;" +
						"t1.c_status as c9,t1.c_remark as c10,t1.c_id as c11 from t_resaudit t1 &#10;" +
						"where {[t1.c_audittype= ^P_PARAM.SYSTEM知识库.SYSTEM资源审核类型^]} or t1.c_requser= ^F_CurrentUserID  ()^ ;&#10;" +
					"\"/></query>" +
				"</querys>" +
				"<warnings/>" +
				"<calcfieldss/>" +
		"</businessview>";
		
		// The id must equal the business-view-id attributes inside the XML, the view id the report
		// names, and the catalog node created in addResourceTreeNode.
		BusinessView businessView = new BusinessView();
		businessView.setId( "SYSTEM资源审核查询" );
		// Looks the data source up again; no step keeps it from an earlier one.
		businessView.setDataSource((DataSource)dataSourceDAO.load("DS.SYSTEM知识库"));
		businessView.setName("资源审核查询");
		businessView.setAlias("资源审核查询");
		businessView.setDefineXml( tempDefine );
		businessView.setDesc( "资源审核查询" );
		businessViewDAO.save( businessView );
	}
	/**
	 * Saves a simple report built on the view above. It names only the view and its field ids, so
	 * it must be created after addBusinessView.
	 */
	private void addReport() {
		if( reportDAO.load("SYSTEM资源审核查询报表") != null ){
			return; 
		}
		// Lists all twelve view fields, gives the audit-type parameter an empty value, and orders
		// by c9 then c5, both descending, with 20 rows per page. In client-config, c2 and c11 are
		// hidden at width 38, c0 is 24 wide and the rest are 80; the header HTML is stored as
		// escaped entities inside the JSON.
		String tempDefine="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<report layout=\"{&quot;viewState&quot;:[{&quot;id&quot;:&quot;_trParam&quot;,&quot;checked&quot;:false},{&quot;id&quot;:&quot;_query_grid&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_graph&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_trNavigation&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_trOrderByPriority&quot;,&quot;checked&quot;:false},{&quot;id&quot;:&quot;grid_showBtn&quot;,&quot;checked&quot;:true}]}\" rowsPerPage=\"20\">" +
				"<businessviews>" +
					"<businessview id=\"SYSTEM资源审核查询\"/>" +
				"</businessviews>" +
				"<output-fields>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c0\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c1\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c2\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c3\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c4\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c5\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c6\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c7\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c8\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c9\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c10\"/>" +
					"<field aggregate-method=\"NULL\" id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c11\"/>" +
				"</output-fields>" +
				"<params>" +
					"<param display-value=\"\" id=\"OutputParameter.SYSTEM资源审核查询.SYSTEM资源审核类型\" value=\"\"/>" +
				"</params>" +
				"<orderbys>" +
					"<orderby field-id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c9\" type=\"DESC\"/>" +
					"<orderby field-id=\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c5\" type=\"DESC\"/>" +
				"</orderbys>" +
				"<simple-filter>" +
					"<condition-group/>" +
				"</simple-filter>" +
				"<filters/>" +
				"<top/>" +
				"<charts/>" +
				"<client-config>{\"gridProp\":{\"fieldProps\":{\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c0\":{\"width\":24,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c1\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c2\":{\"width\":38,\"align\":\"LEFT\",\"visible\":false},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c3\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c4\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c5\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c6\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c7\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c8\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c9\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c10\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.SYSTEM资源审核查询.TEXT_FIELD.c11\":{\"width\":38,\"align\":\"LEFT\",\"visible\":false}},\"bgColor\":\"#fcfaf6\",\"spColor\":\"#E6EBFF\",\"mergeZ\":false,\"mergeH\":false,\"mergeMaxCol\":1},\"header\":\"&lt;STRONG&gt;&lt;FONT size=2&gt;资源审核&lt;/FONT&gt;&lt;/STRONG&gt;\"}" +
				"</client-config>" +
		"</report>";
		
		Report report = new Report();
		report.setId("SYSTEM资源审核查询报表");
		report.setName("资源审核报表");
		report.setAlias("资源审核报表");
		// The type string matches the resType given to the report's catalog node below.
		report.setType( "SIMPLE_REPORT" );
		report.setContent( tempDefine );
		report.setDesc( "资源审核查询报表" );
		reportDAO.save( report );
	}
	/**
	 * Builds a two-level branch: a folder under DEFAULT_TREENODE, then the view and the report as
	 * its children. Each node is looked up by id and created only when missing.
	 */
	private void addResourceTreeNode() {
		ICatalogElement element = null;
		// The folder id is a fixed literal that is repeated below as the parent id of both
		// children; all copies must stay identical.
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("I2c94902b1636998d011636f11d770081");
		if( element == null ){
			String parentId = "DEFAULT_TREENODE" ;
			String resId = "I2c94902b1636998d011636f11d770081";
			String resName = "SYSTEM目录";
			String resAlias = "系统目录";
			String resDesc = "" ;
			String resType = "SYSTEM_TREENODE";
			// The folder gets order 10000, and both children get 0, so they tie on order with each
			// other.
			int resOrder = 10000;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder, resType );
		}
		
		// The node id equals the business view id, which ties this tree entry to the saved view.
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("SYSTEM资源审核查询");
		if( element == null ){
			// The parent folder exists by this point because the block above creates it whenever
			// the lookup finds nothing.
			String parentId = "I2c94902b1636998d011636f11d770081" ;
			String resId = "SYSTEM资源审核查询";
			String resName = "资源审核查询";
			String resAlias = "资源审核查询";
			String resDesc = "" ;
			String resType = "TEXT_BUSINESS_VIEW";
			int resOrder = 0;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder, resType );
		}
		// The node id equals the report id, and its type matches the report's type
		// "SIMPLE_REPORT".
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("SYSTEM资源审核查询报表");
		if( element == null ){
			String parentId = "I2c94902b1636998d011636f11d770081" ;
			String resId = "SYSTEM资源审核查询报表";
			String resName = "资源审核报表";
			String resAlias = "资源审核报表";
			String resDesc = "" ;
			String resType = "SIMPLE_REPORT";
			int resOrder = 0;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder, resType);
		}
	}
}
