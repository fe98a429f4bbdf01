/*
 * Records user and system operations in an operation log, and seeds the repository with what is
 * needed to view that log as a report. The detail-building overload of addOperationLog turns a
 * catalog element's type, ID and alias into a detail string and passes it to the two-argument
 * overload, which hands it to the framework's log module together with the current user and
 * session. initOperationLog refreshes the shared DAO fields and then creates, in dependency order,
 * a data source for the repository database, the t_operationlog table and its fields, three query
 * parameters, a business view, a simple report and their catalog tree nodes. Each seeding step
 * first loads its fixed ID and skips what already exists, so running it again adds only what is
 * absent.
 */
package com.galtanor.systemmanager;

import bof.catalogtree.ICatalogElement;
import bof.oltp.GaltaNorModule;
import bof.repository.IOperationLogModule;
import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicFieldDAO;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BasicTableDAO;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewDAO;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.DataSourceDAO;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.ParameterDAO;
import com.galtanor.repository.Report;
import com.galtanor.repository.ReportDAO;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ParamExprType;

import org.apache.log4j.Logger;

/**
 * A single instance is built when the class is initialized; the six DAO fields below are instance
 * state that every seeding helper reads, so they must be current before any helper runs.
 */
public class OperationLog {
	private static final String VERSION = "$Revision: 1.17 $";
	private static Logger log = Logger.getLogger(OperationLog.class);

	/**
	 * Built eagerly, so the DAO field initializers run at class initialization and keep whatever
	 * the factory returned at that moment until initOperationLog replaces them.
	 */
	private static OperationLog operationLog = new OperationLog();
	public static OperationLog getInstance() {
		return operationLog;
	}

	/**
	 * Private so that getInstance is the only way to reach the shared object.
	 */
	private OperationLog() {
	}

	/**
	 * Each seeding helper uses only these fields to load and save, so a helper run with values
	 * from before a framework restart would use the older DAOs.
	 */
	private DataSourceDAO dataSourceDAO = GaltaNorDAOFactory.getDataSourceDAO();
	private BusinessViewDAO businessViewDAO = GaltaNorDAOFactory.getBusinessViewDAO();
	private ReportDAO reportDAO = GaltaNorDAOFactory.getReportDAO();
	private BasicTableDAO basicTableDAO = GaltaNorDAOFactory.getBasicTableDAO();
	private BasicFieldDAO basicFieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
	private ParameterDAO parameterDAO = GaltaNorDAOFactory.getParameterDAO();

	/**
	 * Builds a detail text of label:alias;ID label:id;path:full catalog path and logs it under
	 * operationType. For example, a DATASOURCE with alias A and ID DS.X gives the data-source name
	 * label and A, the ID label and DS.X, then the catalog path found for DS.X, joined by
	 * semicolons. remark is read only by ROW_PERMISSION, as the expression, and DATAFORMATS, as
	 * the data type. ROW_PERMISSION ignores resAlias and DATAFORMATS ignores resId.
	 */
	public void addOperationLog(CatalogElementType resType,String resId,String resAlias,String remark, OperationType operationType){
		String logDetail="";
		// The catalog tree is only queried in the branches that append a path; GROUP, USER, ROLE,
		// ROW_PERMISSION and DATAFORMATS build their text from the arguments alone.
		switch(resType){
		case GROUP:
			logDetail="用户组名称:"+resAlias+";用户组ID:"+resId+"";
			break;
		case USER:
			logDetail="用户名称:"+resAlias+";用户ID:"+resId+"";
			break;
		case ROLE:
			logDetail="角色名称:"+resAlias+";角色ID:"+resId+"";
			break;
		case USER_PROPERTY:
			// The path comes from getCatalogElementFullPath on resId, so it depends on the catalog
			// tree at the moment of logging, not when the element was made.
			logDetail="用户属性名称:"+resAlias+";用户属性ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case ROW_PERMISSION:
			logDetail="数据行权限ID:"+resId +";表达式："+remark;
			break;
		case MACRO:
			logDetail="报表宏名称:"+resAlias+";报表宏ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case JUMPRULE:
			logDetail="跳转规则名称:"+resAlias+";跳转规则ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case TRANSFORMRULE:
			logDetail="转换规则名称:"+resAlias+";转换规则ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case DATAFORMATS:
			logDetail="数据格式名称:"+resAlias +";数据类型:" + remark;
			break;
		case DATASOURCE:
			logDetail="数据源名称:"+resAlias+";数据源ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case SCHEMA:
			logDetail="SCHEMA名称:"+resAlias+";SCHEMA ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case LINK_VIEW:
			// The path is fetched before the text is built so that an empty result can end the
			// method: a link view with an empty catalog path writes no log entry at all, while
			// every other case logs whatever path comes back.
			String path = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			if(path.equals(""))return;
			logDetail="关系图名称:"+resAlias+";关系图ID:"+resId+";路径:"+path;
			break;
		case CALC_FIELD:
			logDetail="计算字段名称:"+resAlias+";计算字段ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case BUSINESS_THEME:
			logDetail="业务主题名称:"+resAlias+";业务主题ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case BUSINESS_OBJECT:
			logDetail="业务主题对象名称:"+resAlias+";业务主题对象ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case BUSINESS_ATTRIBUTE:
			logDetail="业务主题属性名称:"+resAlias+";业务主题属性ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case PARAM:
			logDetail="参数名称:"+resAlias+";参数ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case PROC_BUSINESS_VIEW:
			logDetail="存储过程查询名称:"+resAlias+";存储过程查询ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case TEXT_BUSINESS_VIEW:
			logDetail="SQL查询名称:"+resAlias+";SQL查询ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case RAWSQL_BUSINESS_VIEW:
			logDetail="原生SQL查询名称:"+resAlias+";原生SQL查询ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case BUSINESS_VIEW:
			logDetail="可视化查询名称:"+resAlias+";可视化查询ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case BUSINESS_VIEW_FIELD:
			logDetail="查询计算字段名称:"+resAlias+";查询计算字段ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		case SIMPLE_REPORT:
			logDetail="报表名称:"+resAlias+";报表ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		// URL and BI3OLAP_REPORT fall into one branch, so both are logged with the same URL-link
		// labels.
		case URL:
		case BI3OLAP_REPORT:
			logDetail="URL链接名称:"+resAlias+";URL链接ID:"+resId+";路径:"+GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(resId);
			break;
		// Any type not listed above still produces an entry, with a fixed unknown-type text and no
		// ID, alias or path.
		default:
			logDetail="未认识的资源类型";
			break;
		}
		// Reached by every branch except the empty-path LINK_VIEW case, which returns early.
		this.addOperationLog(operationType, logDetail);
		return;
	}

	/**
	 * Writes one entry through the log module returned by getLogModule. The module receives user
	 * name, user alias, the type's message, the detail and the session ID, in that order.
	 */
	public void addOperationLog(OperationType type,String detail) {
		IOperationLogModule operationLogModule=GaltaNorModule.getInstance().getLogModule();

		// STARTUP and STOP are sent with empty user name, alias and session ID, and with the type
		// message in the detail slot as well, so the detail argument is dropped for them and no
		// current user or session is read.
		if ((type == OperationType.STARTUP) || (type == OperationType.STOP)){
			operationLogModule.addOperationLog("", "", type.getMsg(), type.getMsg(),"");
		}else{
			// For every other type the user and session come from the state module; these calls
			// chain directly on getCurrentUser() and getSession(), so those must return objects
			// when an ordinary operation is logged.
			String userName = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getName();
			String userAlias = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getAlias();
			String sessionId ="";
			sessionId = GaltaNorModule.getInstance().getStateModule().getSession().getId();
			operationLogModule.addOperationLog(userName, userAlias, type.getMsg(), detail,sessionId);
		}

	}
	/**
	 * Removes log entries between start and end and returns the int the module reports. The module
	 * is found by the registered name operationlog, not via getLogModule as in addOperationLog;
	 * the format of start and end and whether the bounds are inclusive are decided by that module.
	 */
	public int delete(String start, String end) {
		IOperationLogModule operationLogModule=(IOperationLogModule) GaltaNorModule.getInstance().getFramework().getModule("operationlog");
		return operationLogModule.delete(start, end);
	}

	/**
	 * Order matters: the table and parameters look the data source up by ID, the fields look up
	 * the table, the business view XML refers to the field and parameter IDs, the report refers to
	 * the view's ID, and the catalog nodes point at the view and report, so each step needs the
	 * ones before it.
	 */
	public void initOperationLog() {
		// 框架重新启动后取新的数据访问对象
		dataSourceDAO = GaltaNorDAOFactory.getDataSourceDAO();
		businessViewDAO = GaltaNorDAOFactory.getBusinessViewDAO();
		reportDAO = GaltaNorDAOFactory.getReportDAO();
		basicTableDAO = GaltaNorDAOFactory.getBasicTableDAO();
		basicFieldDAO = GaltaNorDAOFactory.getBasicFieldDAO();
		parameterDAO = GaltaNorDAOFactory.getParameterDAO();
		this.addDatasource();
		this.addBasictable();
		this.addBasicfield();
		this.addParamete();
		this.addBizview();
		this.addReport();
		this.addResourceTreeNode();
	}

	//=======================================================================
	// 数据源
	//=======================================================================
	private void addDatasource(){
		// Returns at once when the fixed-ID data source exists, so an existing entry is never
		// updated, even if the repository connection settings have since changed.
		if(dataSourceDAO.load("DS.SYSTEM知识库")!=null)return;
		// Credentials and server details are copied from the repository that the DAO module itself
		// connects to, so the seeded data source points at that same database.
		String serverName=GaltaNorModule.getInstance().getDaoModule().getRepository().getServerName();
		String databaseName=GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseName();
		String userName = GaltaNorModule.getInstance().getDaoModule().getRepository().getUsername();
		String userPass = GaltaNorModule.getInstance().getDaoModule().getRepository().getPass();

		DBType type = GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseType();
		String driver="";
		String url="";
		// driver and url stay empty for any DBType not handled below, and the data source is still
		// saved with those empty values.
		if(type==DBType.MYSQL){
			driver="com.mysql.jdbc.Driver";
			url="jdbc:mysql://"+serverName+"/"+databaseName+"?useUnicode=true&characterEncoding=GBK";
		}else if(type==DBType.ORACLE||type==DBType.ORACLE_OCI){
			driver="oracle.jdbc.driver.OracleDriver";
			// Without a colon in serverName the port 1521 is inserted: server dbhost and database
			// db give jdbc:oracle:thin:@dbhost:1521:db, while serverName dbhost:1522 gives
			// jdbc:oracle:thin:@dbhost:1522:db.
			if(serverName.indexOf(":")==-1){//不含":"，则使用默认端口
				url="jdbc:oracle:thin:@"+serverName+":1521:"+databaseName;
			}else{
				url="jdbc:oracle:thin:@"+serverName+":"+databaseName;
			}
		}else if(type==DBType.DB2||type==DBType.DB2_400||type==DBType.DB2_V9){
			driver="com.ibm.db2.jcc.DB2Driver";
			url="jdbc:db2://"+serverName+"/"+databaseName;
		}else if(type==DBType.MSSQL){
			driver="com.microsoft.jdbc.sqlserver.SQLServerDriver";
			url="jdbc:microsoft:sqlserver://"+serverName+";DatabaseName="+databaseName;
		}else if(type==DBType.HSQL){
			driver=GaltaNorModule.getInstance().getDaoModule().getRepository().getDriver();
			url=GaltaNorModule.getInstance().getDaoModule().getRepository().getUrl();
		}

		DataSource datasource = new DataSource();
		datasource.setId("DS.SYSTEM知识库");
		datasource.setName("SYSTEM知识库");
		datasource.setAlias("SYSTEM知识库");
		datasource.setUser(userName);
		datasource.setPassword(userPass);
		datasource.setDriverType(type);
		datasource.setDriver(driver);
		datasource.setUrl(url);
		datasource.setMaxConnection(0);
		datasource.setValidationQuery("");
		datasource.setDesc("");
		datasource.setDbCharset("");
		dataSourceDAO.save(datasource);
	}
	//=======================================================================
	// 基本表
	//=======================================================================
	private void addBasictable(){
		// Skips when the table exists; its ID is also the prefix of every field ID and of the
		// references in the view and report XML, so it must not change alone.
		if(basicTableDAO.load("TAB.SYSTEM知识库.null.t_operationlog")!=null)return;
		BasicTable table = new BasicTable();
		table.setId("TAB.SYSTEM知识库.null.t_operationlog");
		// Links the table to the data source saved by addDatasource, found again by its fixed ID
		// rather than passed in.
		table.setDataSource(((DataSource)dataSourceDAO.load("DS.SYSTEM知识库")));
		table.setSchema("");
		table.setName("t_operationlog");
		table.setAlias("t_operationlog");
		table.setDesc("");
		basicTableDAO.save(table);
	}

	//=======================================================================
	// 基本字段
	//=======================================================================
	private void addBasicfield(){
		// Each row holds field ID, owning table ID, column name, display alias and the name of a
		// ValueType constant, read by index 0 to 4 below.
		String[][] fields={
				{"FIELD.SYSTEM知识库.null.t_operationlog.c_username","TAB.SYSTEM知识库.null.t_operationlog","c_username","用户名称","STRING"},
				{"FIELD.SYSTEM知识库.null.t_operationlog.c_useralias","TAB.SYSTEM知识库.null.t_operationlog","c_useralias","用户别名","STRING"},
				{"FIELD.SYSTEM知识库.null.t_operationlog.c_type","TAB.SYSTEM知识库.null.t_operationlog","c_type","操作类型","STRING"},
				{"FIELD.SYSTEM知识库.null.t_operationlog.c_time","TAB.SYSTEM知识库.null.t_operationlog","c_time","操作时间","DATETIME"},
				{"FIELD.SYSTEM知识库.null.t_operationlog.c_detail","TAB.SYSTEM知识库.null.t_operationlog","c_detail","操作明细","STRING"}
		};
		BasicField field=null;
		// Fields are checked and saved one at a time, so a partly seeded set is completed on a
		// later run without duplicating the fields that already exist.
		for(int ii=0;ii<fields.length;ii++){
			field= new BasicField();
			String[] f=fields[ii];
			if(basicFieldDAO.load(f[0])!=null)continue;
				field.setId(f[0]);
				// The owning table is loaded by the ID in column 1, which is the table saved by
				// addBasictable.
				field.setTable(((BasicTable)basicTableDAO.load(f[1])));
				field.setName(f[2]);
				field.setAlias(f[3]);
				// ValueType.valueOf throws IllegalArgumentException unless column 4 is exactly a
				// constant name such as STRING or DATETIME, so new rows must use those exact
				// names.
				field.setDataType(ValueType.valueOf(f[4]));
				basicFieldDAO.save(field);
		}
	}

	//=======================================================================
	// 参数
	//=======================================================================
	private void addParamete(){
		Parameter parameter=null;
		// Operation-type filter: candidates come from an SQL query that adds a fixed ALL entry to
		// the distinct c_type values, the default is a constant list selecting ALL, and several
		// values may be chosen. The view's where clause treats ALL among the selected values as no
		// filter on type.
		if(parameterDAO.load("PARAM.SYSTEM知识库.SYSTEM操作日志类型")==null){
			parameter = new Parameter();
			parameter.setId("PARAM.SYSTEM知识库.SYSTEM操作日志类型");
			parameter.setDataSource(((DataSource)dataSourceDAO.load("DS.SYSTEM知识库")));
			parameter.setName("SYSTEM操作日志类型");
			parameter.setAlias("操作类型");
			parameter.setType(ValueType.STRING);
			parameter.setDesc("");
			parameter.setStandByType(ParamExprType.SQL);
			parameter.setStandByValue("select '全部' as Alias, 'ALL' as Name from t_test union select distinct c_type as Alias, c_type as Name from t_operationlog");
			parameter.setDefaultType(ParamExprType.CONSTLIST);
			parameter.setDefaultValue("[[\"ALL\",\"全部\"]]");
			parameter.setDisplay(true);
			parameter.setManual(false);
			parameter.setComponentType(ComponentType.COMBOBOX);
			// standby_alias and standby_value name the Alias and Name columns of the candidate
			// query above, so renaming either column there needs the same change here.
			parameter.setComponentDefine("{\"standby_alias\":\"Alias\",\"standby_value\":\"Name\",\"default_alias\":\"displayvalue\",\"default_value\":\"value\",\"width\":\"150\"}");
			parameter.setRootType(ParamExprType.SQL);
			parameter.setRootValue("");
			parameter.setTreeExtType(DropDownTreeExtendType.PARENT_CHILD);
			parameter.setCheckedInStandby("false");
            parameter.setMultSelect(true);
			parameterDAO.save(parameter);
		}
		// The start and end parameters differ only in ID, name and alias: DATETIME values entered
		// by the user (manual is true), single-valued, with empty candidate and default SQL.
		if(parameterDAO.load("PARAM.SYSTEM知识库.SYSTEM操作日志开始时间")==null){
			parameter = new Parameter();
			parameter.setId("PARAM.SYSTEM知识库.SYSTEM操作日志开始时间");
			parameter.setDataSource(((DataSource)dataSourceDAO.load("DS.SYSTEM知识库")));
			parameter.setName("SYSTEM操作日志开始时间");
			parameter.setAlias("开始时间");
			parameter.setType(ValueType.DATETIME);
			parameter.setDesc("");
			parameter.setStandByType(ParamExprType.SQL);
			parameter.setStandByValue("");
			parameter.setDefaultType(ParamExprType.SQL);
			parameter.setDefaultValue("");
			parameter.setDisplay(true);
			parameter.setManual(true);
			parameter.setComponentType(ComponentType.DATETIMEPICK);
			parameter.setComponentDefine("{\"useDateControl\":true,\"dateType\":\"DATETIME\",\"default_value\":\"\",\"default_alias\":\"\",\"standby_alias\":\"\",\"standby_value\":\"\",\"width\":\"150\"}");
			parameter.setRootType(ParamExprType.SQL);
			parameter.setRootValue("");
			parameter.setTreeExtType(DropDownTreeExtendType.PARENT_CHILD);
			parameter.setCheckedInStandby("false");
            parameter.setMultSelect(false);
			parameterDAO.save(parameter);
		}
		// The view's where clause uses this value as the inclusive upper bound on c_time, with the
		// start parameter as the inclusive lower bound.
		if(parameterDAO.load("PARAM.SYSTEM知识库.SYSTEM操作日志结束时间")==null){
			parameter = new Parameter();
			parameter.setId("PARAM.SYSTEM知识库.SYSTEM操作日志结束时间");
			parameter.setDataSource(((DataSource)dataSourceDAO.load("DS.SYSTEM知识库")));
			parameter.setName("SYSTEM操作日志结束时间");
			parameter.setAlias("结束时间");
			parameter.setType(ValueType.DATETIME);
			parameter.setDesc("");
			parameter.setStandByType(ParamExprType.SQL);
			parameter.setStandByValue("");
			parameter.setDefaultType(ParamExprType.SQL);
			parameter.setDefaultValue("");
			parameter.setDisplay(true);
			parameter.setManual(true);
			parameter.setComponentType(ComponentType.DATETIMEPICK);
			parameter.setComponentDefine("{\"useDateControl\":true,\"dateType\":\"DATETIME\",\"default_value\":\"\",\"default_alias\":\"\",\"standby_alias\":\"\",\"standby_value\":\"\",\"width\":\"150\"}");
			parameter.setRootType(ParamExprType.SQL);
			parameter.setRootValue("");
			parameter.setTreeExtType(DropDownTreeExtendType.PARENT_CHILD);
			parameter.setCheckedInStandby("false");
            parameter.setMultSelect(false);
			parameterDAO.save(parameter);
		}
	}

	//=======================================================================
	// 可视化视图
	//=======================================================================
	private void addBizview(){
		// Skips when a view with this fixed ID exists; the same ID is embedded throughout the XML
		// below and is reused by the report content and the catalog node, so all of them must
		// change together.
		if(businessViewDAO.load("I2c94902b163282dd0116328ec4d90037")!=null)return;
		// The definition lists six output fields, a row-number calculated field with expression
		// RowNumber()+1 followed by the five t_operationlog columns, three output parameters each
		// tied by paraminfo to a parameter seeded in addParamete, and one SQL query whose where
		// clause keeps rows whose c_type is in the selected types unless ALL is selected, with
		// c_time between the start and end values inclusive.
		String tempDefine="<?xml version=\"1.0\" encoding=\"UTF-8\"?><businessview datasource-id=\"DS.SYSTEM知识库\" last_query_index=\"2\" version=\"1.1\"><workspace><outputfields><field aggregate-method=\"NULL\" alias=\"序号\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\" name=\"序号\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\" referenced-field-type=\"BUSINESSVIEW_CALC_FIELD\" transform-rule-id=\"\" type=\"BUSINESSVIEW_CALC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"登录用户\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"c_username\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_username\" name=\"c_username\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_username\" referenced-field-type=\"BASIC_FIELD\" transform-rule-id=\"\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"用户别名\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"c_useralias\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_useralias\" name=\"c_useralias\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_useralias\" referenced-field-type=\"BASIC_FIELD\" transform-rule-id=\"\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"操作类型\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"c_type\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_type\" name=\"c_type\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_type\" referenced-field-type=\"BASIC_FIELD\" transform-rule-id=\"\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"描述\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"c_detail\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_detail\" name=\"c_detail\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_detail\" referenced-field-type=\"BASIC_FIELD\" transform-rule-id=\"\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"时间\" business-view-id=\"I2c94902b163282dd0116328ec4d90037\" data-format=\"&lt;日期时间-默认值&gt;\" data-type=\"DATETIME\" desc=\"c_time\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_time\" name=\"c_time\" orderby=\"NONE\" orderby-level=\"-1\" referenced-field-id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_time\" referenced-field-type=\"BASIC_FIELD\" transform-rule-id=\"\" type=\"BASIC_FIELD\"/></outputfields><customparams/><caclfields/></workspace><output-parameters><output-parameter alias=\"操作类型\" checkedInStandby=\"false\" componentdefine=\"{&quot;standby_alias&quot;:&quot;c_type&quot;,&quot;standby_value&quot;:&quot;c_type&quot;,&quot;default_alias&quot;:&quot;c_type&quot;,&quot;default_value&quot;:&quot;c_type&quot;,&quot;width&quot;:&quot;150&quot;}\" componenttype=\"COMBOBOX\" defaulttype=\"SQL\" defaultvalue=\"select distinct ^C_FIELD.SYSTEM知识库.null.t_operationlog.c_type^ from  ^T_TAB.SYSTEM知识库.null.t_operationlog^ limit 1\" desc=\"\" display=\"true\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志类型\" manual=\"false\" multSelect=\"true\" name=\"SYSTEM操作日志类型\" roottype=\"SQL\" rootvalue=\"\" standbytype=\"SQL\" standbyvalue=\"select distinct ^C_FIELD.SYSTEM知识库.null.t_operationlog.c_type^ from  ^T_TAB.SYSTEM知识库.null.t_operationlog^ \" treeexttype=\"PARENT_CHILD\" type=\"STRING\"><children><paraminfo id=\"PARAM.SYSTEM知识库.SYSTEM操作日志类型\"/></children></output-parameter><output-parameter alias=\"开始时间\" checkedInStandby=\"false\" componentdefine=\"{&quot;useDateControl&quot;:true,&quot;dateType&quot;:&quot;DATETIME&quot;,&quot;default_value&quot;:&quot;a&quot;,&quot;default_alias&quot;:&quot;a&quot;,&quot;standby_alias&quot;:&quot;a&quot;,&quot;standby_value&quot;:&quot;a&quot;,&quot;width&quot;:&quot;150&quot;}\" componenttype=\"DATETIMEPICK\" defaulttype=\"SQL\" defaultvalue=\"select now() as a \" desc=\"\" display=\"true\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志开始时间\" manual=\"true\" multSelect=\"false\" name=\"SYSTEM操作日志开始时间\" roottype=\"SQL\" rootvalue=\"\" standbytype=\"SQL\" standbyvalue=\"\" treeexttype=\"PARENT_CHILD\" type=\"STRING\"><children><paraminfo id=\"PARAM.SYSTEM知识库.SYSTEM操作日志开始时间\"/></children></output-parameter><output-parameter alias=\"结束时间\" checkedInStandby=\"false\" componentdefine=\"{&quot;useDateControl&quot;:true,&quot;dateType&quot;:&quot;DATETIME&quot;,&quot;default_value&quot;:&quot;a&quot;,&quot;default_alias&quot;:&quot;a&quot;,&quot;standby_alias&quot;:&quot;a&quot;,&quot;standby_value&quot;:&quot;a&quot;,&quot;width&quot;:&quot;150&quot;}\" componenttype=\"DATETIMEPICK\" defaulttype=\"SQL\" defaultvalue=\"select now() as a \" desc=\"\" display=\"true\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志结束时间\" manual=\"true\" multSelect=\"false\" name=\"SYSTEM操作日志结束时间\" roottype=\"SQL\" rootvalue=\"\" standbytype=\"SQL\" standbyvalue=\"\" treeexttype=\"PARENT_CHILD\" type=\"STRING\"><children><paraminfo id=\"PARAM.SYSTEM知识库.SYSTEM操作日志结束时间\"/></children></output-parameter></output-parameters><querys><query alias=\"查询1\" desc=\"\" distinct=\"false\" id=\"SQLQuery.I2c94902b163282dd0116328ec4d90037.I2c94902b163282dd0116328c2a0a0033\" name=\"query1\" query-relation=\"MAIN\" type=\"SQL\"><relation-graph layout=\"[{&quot;id&quot;:&quot;TAB.SYSTEM知识库.null.t_operationlog&quot;,&quot;x&quot;:0,&quot;y&quot;:0}]\"><added-link/><deleted-link/><tables><table id=\"TAB.SYSTEM知识库.null.t_operationlog\"/></tables></relation-graph><the-select><field aggregate-method=\"NULL\" alias=\"\" buildSql=\"false\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"\" expr-text=\"RowNumber()+1\" id=\"BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\" name=\"序号\" take-part-in-group=\"AUTO\" type=\"BUSINESSVIEW_CALC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"\" data-format=\"\" desc=\"\" id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_username\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"\" data-format=\"\" desc=\"\" id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_useralias\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"\" data-format=\"\" desc=\"\" id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_type\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"\" data-format=\"\" desc=\"\" id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_detail\" type=\"BASIC_FIELD\"/><field aggregate-method=\"NULL\" alias=\"\" data-format=\"\" desc=\"\" id=\"FIELD.SYSTEM知识库.null.t_operationlog.c_time\" type=\"BASIC_FIELD\"/></the-select><the-where><expression TextValue=\"('ALL' in (^P_PARAM.SYSTEM知识库.SYSTEM操作日志类型^) or ^C_FIELD.SYSTEM知识库.null.t_operationlog.c_type^ in ( ^P_PARAM.SYSTEM知识库.SYSTEM操作日志类型^ )) and ^C_FIELD.SYSTEM知识库.null.t_operationlog.c_time^&gt;= ^P_PARAM.SYSTEM知识库.SYSTEM操作日志开始时间^ and ^C_FIELD.SYSTEM知识库.null.t_operationlog.c_time^&lt;= ^P_PARAM.SYSTEM知识库.SYSTEM操作日志结束时间^ \"/></the-where><the-having><expression TextValue=\"\"/></the-having></query></querys><warnings/><calcfieldss><field aggregate-method=\"NULL\" alias=\"\" buildSql=\"false\" data-format=\"&lt;字符串-默认值&gt;\" data-type=\"STRING\" desc=\"\" expr-text=\"RowNumber()+1\" id=\"BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\" name=\"序号\" take-part-in-group=\"AUTO\" type=\"BUSINESSVIEW_CALC_FIELD\"/></calcfieldss></businessview>";
		BusinessView bizview = new BusinessView();
		bizview.setId("I2c94902b163282dd0116328ec4d90037");
		// The view runs against the data source from addDatasource, which the XML also names
		// through its datasource-id attribute.
		bizview.setDataSource(((DataSource)dataSourceDAO.load("DS.SYSTEM知识库")));
		bizview.setName("SYSTEM操作日志视图");
		bizview.setAlias("操作日志视图");
		bizview.setDefineXml(tempDefine);
		bizview.setDesc("操作日志视图");
		businessViewDAO.save(bizview);
	}

	//=======================================================================
	// 普通报表
	//=======================================================================
	private void addReport(){
		// Skips when the report exists, so changes to the content below reach only repositories
		// where the report has not been saved yet.
		if(reportDAO.load("I2c94902b1637b197011637b5e69a0016")!=null)return;
		// Report content: bound to the business view by its fixed ID, shows the view's six output
		// fields under their aliases, 20 rows per page, sorted by c_time descending, with the type
		// parameter preset to ALL and per-column grid widths keyed by the output field IDs.
		String tempContent="<?xml version=\"1.0\" encoding=\"UTF-8\"?><report layout=\"{&quot;viewState&quot;:[{&quot;id&quot;:&quot;_trParam&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_query_grid&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_graph&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_trNavigation&quot;,&quot;checked&quot;:true},{&quot;id&quot;:&quot;_trOrderByPriority&quot;,&quot;checked&quot;:false},{&quot;id&quot;:&quot;grid_showBtn&quot;,&quot;checked&quot;:true}]}\" rowsPerPage=\"20\"><businessviews><businessview id=\"I2c94902b163282dd0116328ec4d90037\"/></businessviews><output-fields><field aggregate-method=\"NULL\" alias=\"序号\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\"/><field aggregate-method=\"NULL\" alias=\"登录用户\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_username\"/><field aggregate-method=\"NULL\" alias=\"用户别名\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_useralias\"/><field aggregate-method=\"NULL\" alias=\"操作类型\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_type\"/><field aggregate-method=\"NULL\" alias=\"描述\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_detail\"/><field aggregate-method=\"NULL\" alias=\"时间\" id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_time\"/></output-fields><params><param display-value=\"全部\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志类型\" value=\"ALL\"/><param display-value=\"\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志开始时间\" value=\"2007-11-01 14:31\"/><param display-value=\"2007-11-13 14:32:56\" id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志结束时间\" value=\"2007-11-13 14:32:56\"/><param id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志开始时间\"/><param id=\"OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志结束时间\"/></params><orderbys><orderby field-id=\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_time\" type=\"DESC\"/></orderbys><simple-filter><condition-group/></simple-filter><filters/><top/><charts/><client-config>{\"gridProp\":{\"fieldProps\":{\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.BizViewCalcField.I2c94902b163282dd0116328ec4d90037.序号\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_username\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_useralias\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_type\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_detail\":{\"width\":80,\"align\":\"LEFT\"},\"BizViewOutField.I2c94902b163282dd0116328ec4d90037.FIELD.SYSTEM知识库.null.t_operationlog.c_time\":{\"width\":114,\"align\":\"LEFT\"}},\"bgColor\":\"#fcfaf6\",\"spColor\":\"#E6EBFF\",\"mergeZ\":false,\"mergeH\":false,\"mergeMaxCol\":1},\"header\":\"CurrentReportName()\"}</client-config></report>";
		Report rep = new Report();
		rep.setId("I2c94902b1637b197011637b5e69a0016");
		rep.setName("SYSTEM操作日志查询");
		rep.setAlias("操作日志查询");
		// The type string matches the SIMPLE_REPORT resource type given to this report's catalog
		// node in addResourceTreeNode.
		rep.setType("SIMPLE_REPORT");
		rep.setContent(tempContent);
		rep.setDesc("操作日志查询");
		reportDAO.save(rep);
	}

	//=======================================================================
	// 加入到目录树
	//=======================================================================
	private void addResourceTreeNode(){
		// The parent node is created first because both child nodes below name its ID as their
		// parentId.
		ICatalogElement element=null;
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("I2c94902b1636998d011636f11d770081");
		if(element==null) {
			// The parent goes under DEFAULT_TREENODE with type SYSTEM_TREENODE, and each node is
			// created only when a lookup by its ID returns null.
			String parentId = "DEFAULT_TREENODE";
			String resId = "I2c94902b1636998d011636f11d770081";
			String resName = "SYSTEM目录";
			String resAlias = "系统目录";
			String resDesc = "";
			String resType = "SYSTEM_TREENODE";
			int resOrder = 10000;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder,resType);
		}
		// Each child node's ID equals the ID of the business view or report seeded above, which is
		// how the catalog entry refers to that object; resType names the kind of object.
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("I2c94902b163282dd0116328ec4d90037");
		if(element==null) {
			String parentId = "I2c94902b1636998d011636f11d770081";
			String resId = "I2c94902b163282dd0116328ec4d90037";
			String resName = "SYSTEM操作日志视图";
			String resAlias = "操作日志视图";
			String resDesc = "";
			String resType = "BUSINESS_VIEW";
			int resOrder = 0;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder,resType);
		}
		// The report node sits beside the view node under the same parent, and both pass resOrder
		// 0.
		element = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById("I2c94902b1637b197011637b5e69a0016");
		if(element==null) {
			String parentId = "I2c94902b1636998d011636f11d770081";
			String resId = "I2c94902b1637b197011637b5e69a0016";
			String resName = "SYSTEM操作日志查询";
			String resAlias = "操作日志查询";
			String resDesc = "";
			String resType = "SIMPLE_REPORT";
			int resOrder = 0;
			GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(parentId, resId, resName, resAlias, resDesc, resOrder,resType);
		}
	}

}
