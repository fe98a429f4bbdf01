package com.galtanor.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bof.catalogtree.ResourceTreeNode;
import bof.framework.Framework;
import bof.framework.FrameworkConfiguration;
import bof.framework.IFramework;
import bof.framework.IFrameworkConfiguration;
import bof.oltp.GaltaNorModule;
import bof.repository.DAOModule;
import bof.state.StateModule;
import bof.util.DBType;
import bof.util.ValueType;
import bof.util.XmlUtility;

import com.galtanor.expression.Expression;
import com.galtanor.expression.NumValue;
import com.galtanor.expression.ParamValue;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.OrderBy;
import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.publish.PublishCatalog;
import com.galtanor.publish.PublishTheme;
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
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.ComponentType;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.TableLinkType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 可视化查询：两个有关联的表（员工左连接部门），where 中带参数；报表的SQL及其取得的行，分组汇总，存入XML再读回。
 */
public class SQLQueryTest {

	private DAOModule module;

	private Connection biz;

	private BusinessViewBO view;

	private SQLQuery query;

	@Before
	public void start() throws Exception {
		// A new repository name per test keeps saved rows from reaching other tests; the property
		// is cleared in finally even when activate fails.
		System.setProperty(DAOModule.URL_PROPERTY, "jdbc:hsqldb:mem:repository" + System.nanoTime());
		try {
			final FrameworkConfiguration configuration = FrameworkConfiguration.load(Framework.CONFIG_FILE);
			module = new DAOModule();
			// Only the configuration is given; getModule answers null for every name.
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
		} finally {
			System.clearProperty(DAOModule.URL_PROPERTY);
		}
		// the entities GaltaNorModule.activate() registers
		for (Class<?> clazz : new Class<?>[] { BasicField.class, BasicProcedure.class, BasicProcedureField.class,
				BasicProcedureParam.class, BasicTable.class, BusinessAttribute.class, BusinessObject.class,
				BusinessTheme.class, BusinessView.class, BusinessViewOutputField.class, CalcField.class,
				DataFormat.class, DataSource.class, ExcelTemplate.class, Filter.class, JumpRule.class, Parameter.class,
				Portal.class, Report.class, ResAudit.class, RowPermission.class, ScheduleTask.class, TableLink.class,
				TableLinkView.class, TransformRule.class, URLLink.class, UserConfig.class, UserConfigKey.class,
				UserProperty.class, BusinessAttrRefParam.class, DatatypeRefParamConfig.class, DBFunction.class,
				MapArea.class, MyfavoriteNode.class, PublishTheme.class, PublishCatalog.class, TempTable.class,
				ResourceTreeNode.class }) {
			module.addPOJOClass(clazz);
		}
		// GaltaNorModule is a single instance, so each test points it at its own DAO and state
		// modules before the saves below.
		GaltaNorModule.getInstance().setDaoModule(module);
		GaltaNorModule.getInstance().setStateModule(new StateModule());

		// Business data lives in its own in-memory database, also named per test.
		biz = DriverManager.getConnection("jdbc:hsqldb:mem:biz" + System.nanoTime(), "SA", "");
		Statement stat = biz.createStatement();
		stat.executeUpdate("create table dept(id int, name varchar(20))");
		stat.executeUpdate("create table emp(id int, name varchar(20), dept_id int, salary int)");
		// Salaries: Ann 5000 Sales, Bob 3000 R&D, Cid 2000 Sales; Dan 9000 has a null dept_id.
		stat.executeUpdate("insert into dept values(1, 'Sales'), (2, 'R&D')");
		stat.executeUpdate("insert into emp values(1, 'Ann', 1, 5000), (2, 'Bob', 2, 3000), (3, 'Cid', 1, 2000),"
				+ " (4, 'Dan', null, 9000)");
		stat.close();

		DataSource ds = new DataSource();
		// Ids follow "DS.biz", "TAB.biz.null.emp", "FIELD.biz.null.emp.name"; the select fields
		// and the where text below name fields by these ids.
		ds.setId("DS.biz");
		ds.setName("biz");
		ds.setDriverType(DBType.HSQL);
		GaltaNorDAOFactory.getDataSourceDAO().save(ds);
		BasicTable emp = table(ds, "emp");
		BasicTable dept = table(ds, "dept");
		field(emp, "name", ValueType.STRING);
		field(emp, "salary", ValueType.INTEGER);
		BasicField deptId = field(emp, "dept_id", ValueType.INTEGER);
		field(dept, "name", ValueType.STRING);
		BasicField id = field(dept, "id", ValueType.INTEGER);
		TableLink link = new TableLink();
		link.setId("LINK.emp.dept");
		link.setSrcTable(emp);
		link.setSrcField(deptId);
		link.setDestTable(dept);
		link.setDestField(id);
		// The left join keeps Dan, whose dept_id matches no dept, with a null dept name.
		link.setLinkType(TableLinkType.LeftJoin);
		GaltaNorDAOFactory.getTableLinkDAO().save(link);
		Parameter param = new Parameter();
		// The where text names this parameter by id (^P_PARAM.biz.minSalary^); state() sets its
		// value by the name minSalary.
		param.setId("PARAM.biz.minSalary");
		param.setName("minSalary");
		param.setDataSource(ds);
		param.setType(ValueType.INTEGER);
		param.setComponentType(ComponentType.TEXTINPUT);
		param.setComponentDefine("{}");
		GaltaNorDAOFactory.getParameterDAO().save(param);

		view = new BusinessViewBO();
		view.setDataSourceID("DS.biz");
		query = view.createSQLQuery();
		query.setQueryRelation(QueryRelationType.MAIN);
		query.createSelectField("FIELD.biz.null.emp.name");
		query.createSelectField("FIELD.biz.null.dept.name");
		// ^C_...^ names a field and ^P_...^ a parameter.
		query.setWherePartExpressionText("^C_FIELD.biz.null.emp.salary^ >= ^P_PARAM.biz.minSalary^");
	}

	@After
	public void end() throws Exception {
		// The repository is rolled back and the business database connection closed after every
		// test.
		module.doRollback();
		biz.close();
	}

	private BasicTable table(DataSource ds, String name) {
		BasicTable table = new BasicTable();
		table.setId("TAB.biz.null." + name);
		table.setDataSource(ds);
		table.setName(name);
		GaltaNorDAOFactory.getBasicTableDAO().save(table);
		return table;
	}

	private BasicField field(BasicTable table, String name, ValueType type) {
		BasicField field = new BasicField();
		field.setId("FIELD.biz.null." + table.getName() + "." + name);
		field.setTable(table);
		field.setName(name);
		field.setDataType(type);
		GaltaNorDAOFactory.getBasicFieldDAO().save(field);
		return field;
	}

	// the report's state: every output field of the view, the parameter value, the order
	private BusinessViewState state(Map<String, AggregateMethod> aggregates, String orderFieldName, int minSalary) {
		// Field order here is the column order of the SQL; rows() checks each column label against
		// its field.
		Document doc = XmlUtility.newDocument();
		List<ReportField> fields = new ArrayList<ReportField>();
		List<OrderBy> orders = new ArrayList<OrderBy>();
		for (BusinessViewOutputFieldBO outField : view.getOutputFieldList()) {
			Element el = doc.createElement("field");
			el.setAttribute("id", outField.getId());
			String refId = outField.getReferencedFieldId();
			// Aggregates and the order are keyed by the referenced basic field id, not by the
			// output field id.
			if (aggregates.containsKey(refId)) {
				el.setAttribute("aggregate-method", aggregates.get(refId).name());
			}
			fields.add(new ReportField(el));
			if (refId.equals(orderFieldName)) {
				Element order = doc.createElement("orderby");
				order.setAttribute("field-id", outField.getId());
				order.setAttribute("type", OrderByType.ASC.name());
				orders.add(new OrderBy(order));
			}
		}
		BusinessViewState state = new BusinessViewState();
		state.setDbType(DBType.HSQL);
		state.setOutputFields(fields);
		state.setOrderBys(orders);
		state.setOutputParameters(view.getOutputParameters());
		Map<String, ParamValue> values = new HashMap<String, ParamValue>();
		// The value is keyed by the output parameter id built from the view id and the parameter
		// name.
		values.put(OutputParameter.makeOutputParamID(view.getId(), "minSalary"), new NumValue(minSalary,
				ValueType.INTEGER));
		state.setParamValues(values);
		return state;
	}

	private String sql(BusinessViewState state) {
		Expression expr = view.getTableExpression();
		// Parameter values go into the expression before the SQL is built from it.
		SQLBuilder.setParametersValue(expr, state);
		return SQLBuilder.getSQL(expr, state);
	}

	private List<String> rows(String sql, List<ReportField> fields) throws Exception {
		List<String> rtn = new ArrayList<String>();
		ResultSet rs = biz.createStatement().executeQuery(sql);
		for (int i = 0; i < fields.size(); i++) {
			// the memory table takes its columns from these labels
			assertEquals(fields.get(i).getTempId(), rs.getMetaData().getColumnLabel(i + 1));
		}
		while (rs.next()) {
			// Only the first two columns are read.
			rtn.add(rs.getString(1) + "/" + rs.getString(2));
		}
		rs.close();
		return rtn;
	}

	@Test
	public void joinedTablesFilteredByTheParameter() throws Exception {
		// minSalary 3000 keeps Ann 5000, Bob 3000 (>= keeps equal values) and Dan 9000, drops Cid
		// 2000; ordered by name.
		BusinessViewState state = state(Collections.<String, AggregateMethod> emptyMap(), "FIELD.biz.null.emp.name",
				3000);
		String sql = sql(state);
		assertTrue(sql, sql.contains(" outer join "));
		assertTrue(sql, sql.contains(">= 3000"));
		List<String> expected = new ArrayList<String>();
		Collections.addAll(expected, "Ann/Sales", "Bob/R&D", "Dan/null");
		assertEquals(expected, rows(sql, state.getOutputFields()));
	}

	@Test
	public void aggregatedFieldGroupsByTheOthers() throws Exception {
		// The output becomes dept name and salary, so salary is summed per dept name.
		query.removeSelectField("FIELD.biz.null.emp.name");
		query.createSelectField("FIELD.biz.null.emp.salary");
		Map<String, AggregateMethod> sum = new HashMap<String, AggregateMethod>();
		sum.put("FIELD.biz.null.emp.salary", AggregateMethod.SUM);
		// 2000 keeps all four: Sales 5000+2000=7000, R&D 3000, no dept 9000; the null group comes
		// first in HSQLDB's ascending order.
		BusinessViewState state = state(sum, "FIELD.biz.null.dept.name", 2000);
		List<String> rows = new ArrayList<String>();
		ResultSet rs = biz.createStatement().executeQuery(sql(state));
		while (rs.next()) {
			rows.add(rs.getString(1) + "/" + rs.getInt(2));
		}
		List<String> expected = new ArrayList<String>();
		Collections.addAll(expected, "null/9000", "R&D/3000", "Sales/7000");
		assertEquals(expected, rows);
	}

	@Test
	public void savedQueryReadsBackTheSameSQL() {
		// An alias is set so the XML round trip has more than defaults to carry.
		query.setSelectFieldInfo("FIELD.biz.null.dept.name", "部门", AggregateMethod.NULL, "");
		Document doc = XmlUtility.newDocument();
		Element node = query.getXmlNode(doc);
		// The query is read back from its XML against the same view.
		SQLQuery loaded = new SQLQuery(node, view);
		assertEquals(query.getId(), loaded.getId());
		assertEquals(QueryRelationType.MAIN, loaded.getQueryRelation());
		assertEquals("部门", loaded.getSelectField("FIELD.biz.null.dept.name").getAlias());
		assertEquals(query.getWherePartExpressionText(), loaded.getWherePartExpressionText());
		assertEquals(query.getExpression().getExpressionText(), loaded.getExpression().getExpressionText());
	}
}
