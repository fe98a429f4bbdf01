package bof.oltp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * The program started from its XML file: every remote service answers once logged in, and not before.
 */
public class GaltaNorModuleTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("GaltaNorModuleTest");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void everyServiceAnswersAfterLoginAndNoneBefore() {
		ClientConnector connector = new ClientConnector(server.getUrl());
		try {
			// Any call made before open fails with CLIENT_USER_NOT_LOGIN.
			connector.remoteInvoke("DataSourceService", "getAllDataSource", new Object[0]);
			fail("answered before login");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CLIENT_USER_NOT_LOGIN"));
		}
		assertTrue(connector.open("admin", "manager"));
		Map<String, Object> dataSource = TestServer.hsqlDataSource("shop");
		// Each row holds a service, a method, then its arguments; only that no RemoteException is
		// thrown is checked. createDataSource comes first because RelationPaneService uses
		// DS.shop.
		Object[][] calls = {
				{ "DataSourceService", "createDataSource", dataSource },
				{ "ResourceAuditService", "getAuditResultByStatus", "WAITING" },
				{ "BusinessThemeService", "getThemeClientIDByName", "x" },
				{ "ClientReportService", "createSimpleReport" },
				{ "ConfigClientService", "getConfigValue", "QUERY_DEFAULT_ROWS" },
				{ "UnionDataService", "getUnionDatasourceElements" },
				{ "MapAreaService", "getRoots" },
				{ "ParamService", "getParamById", "x" },
				{ "ScheduleTaskService", "openScheduleTask", "x" },
				{ "CatalogPublishService", "getAllPublishThemes" },
				{ "RelationPaneService", "createRelationPane", "DS.shop" },
				{ "CommonService", "loadDetectSettings" },
				{ "ResourceRefrenceService", "findRefrenceResourceOfDatasource", "x" },
				{ "ExpressionService", "getExprNodeSequence", "1+2" },
				{ "DataSourceService", "getAllDataSource" },
				{ "CalcFieldService", "getCalcFieldById", "x" },
				{ "RowPermissionService", "isApplyRangeEmpty", "x" },
				{ "TransformRuleService", "getOutputColumns", "select 1 as a from t_test" },
				{ "UserPropertyService", "getAllProperties" },
				{ "BusinessViewService", "createBusinessView", "DS.x", Boolean.FALSE },
				{ "URLLinkService", "createURLLink", "DEFAULT_TREENODE", "home", "Home", "", "http://localhost/", "" },
				{ "PortalService", "getEditRootElements" },
				{ "FilterService", "getExpression", "x" },
				{ "MyFavoriteService", "getUserFavorite", "ADMIN" },
		};
		for (Object[] call : calls) {
			// The arguments are the row minus its first two entries; for example, a row of four
			// gives two arguments.
			Object[] args = new Object[call.length - 2];
			System.arraycopy(call, 2, args, 0, args.length);
			try {
				connector.remoteInvoke((String) call[0], (String) call[1], args);
			} catch (RemoteException e) {
				fail(call[0] + "." + call[1] + ": " + e.getMessage());
			}
		}
		// QUERY_DEFAULT_ROWS defaults to "100", which DAOModuleTest also relies on.
		assertEquals("100", connector.remoteInvoke("ConfigClientService", "getConfigValue",
				new Object[] { "QUERY_DEFAULT_ROWS" }).getResult());
		connector.close();
	}
}
